/*
 * Click handler for the about screen, choosing its action by mode. Mode 0 writes a support log to
 * a text file in the app's external files directory. The log holds the version and version code,
 * device and build details, install and update times, install path and app name, followed by the
 * full system log from running logcat. If the writer reports no error, the file is shared through
 * MWMFileProvider with a prefilled email SEND intent. Any other mode opens the app URL from
 * resources through a chooser. getAppVersionCode supplies the numeric version, falling back to 0.
 */
package com.talnerel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.talnerel.light.AboutActivityLight;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import logging.Logger;
import app.base.AppUtils;

public final class SupportClickListener implements View.OnClickListener {
    public final int mode;

    public final AboutActivityLight activity;

    public SupportClickListener(AboutActivityLight activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:

                AboutActivityLight context = this.activity;

                String dirPath = AppUtils.getExternalFilesDirPath(context);
                // Without an external files directory, nothing is written or sent.
                if (dirPath != null) {
                    PrintWriter printWriter = null;
                    String filePath = dirPath + "/MWM_Log.txt";
                    try {
                        // A failure to create the file is only logged. printWriter then stays null
                        // and the rest is skipped.
                        printWriter = new PrintWriter(filePath);
                    } catch (Exception e) {
                        Logger.log(e.toString());
                    }
                    if (printWriter != null) {
                        // The version name and code are joined with a dot; for example, name 2.1
                        // with code 57 gives Version: 2.1.57.
                        printWriter.println("Version: " + AppUtils.getAppVersionName(context) + "." + SupportClickListener.getAppVersionCode(context));
                        printWriter.println("Device model: " + android.os.Build.MODEL);
                        printWriter.println("Firmware version: " + android.os.Build.VERSION.RELEASE);
                        printWriter.println("Android OS build number: " + android.os.Build.DISPLAY);
                        printWriter.println("Installed: " + AppUtils.formatInstallTime(context, false));
                        printWriter.println("Updated: " + AppUtils.formatInstallTime(context, true));
                        String sourceDir = "error";
                        try {
                            // If the package lookup fails, the line reads error instead of the
                            // path.
                            sourceDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.sourceDir;
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.log(e.toString());
                        }
                        printWriter.println("InstallPath: " + sourceDir);
                        printWriter.println("AppName: " + context.getString(R.string.app_name));
                        printWriter.println("Subversion: " + "GP");
                        // logcat -d dumps the current log buffer and exits instead of following
                        // it, so the read loop ends. -v threadtime adds date, time, process and
                        // thread ids to each line.
                        ArrayList commandLine = new ArrayList();
                        commandLine.add("logcat");
                        commandLine.add("-d");
                        commandLine.add("-v");
                        commandLine.add("threadtime");
                        try {
                            Process process = Runtime.getRuntime().exec((String[]) commandLine.toArray(new String[0]));
                            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                            String line;
                            // Every log line is copied into the same file after the header. An
                            // IOException while starting or reading writes an error line instead,
                            // and the file can still be sent.
                            while ((line = reader.readLine()) != null) {
                                printWriter.println(line);
                            }
                        } catch (IOException e) {
                            printWriter.println("Error reading system log" + e.toString());
                        }

                        // Closing first flushes the file. checkError then reports any earlier
                        // write failure, and the file is shared only if none occurred.
                        printWriter.close();
                        if (!printWriter.checkError()) {
                            String[] recipients = new String[]{"support@notes.example"};
                            Intent sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("message/partial");
                            sendIntent.putExtra("android.intent.extra.EMAIL", recipients);
                            sendIntent.putExtra("android.intent.extra.SUBJECT", "MWM log");
                            MWMFileProvider.shareFile(context,
                                    context.getExternalFilesDir((String) null).getAbsolutePath() + "/MWM_Log.txt",
                                    sendIntent,
                                    "Email:"
                            );
                        }
                    }
                }
                return;
            default:
                Context mContext = this.activity;
                Intent shareIntent;

                // Opens app_url through a chooser with an empty title, so the user picks the app
                // that views it.
                Uri shareUri = Uri.parse(mContext.getString(R.string.app_url));
                shareIntent = new Intent(Intent.ACTION_VIEW, shareUri);
                mContext.startActivity(Intent.createChooser(shareIntent, ""));

        }


    }

    /**
     * Returns PackageInfo.versionCode, or prints the stack trace and returns 0 when the lookup
     * fails.
     */
    static int getAppVersionCode(Context ctx) {
        int versionCode;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }

}
