/*
 * Shows the about screen: a version label, two link-styled text views, and colors read from stored
 * settings. Tapping the support link writes a plain-text report to MWM_Log.txt in the external
 * files directory. The report holds the app version, device and build details, install and update
 * times, the APK path and then the current logcat dump. Only if every write succeeded does it
 * offer that file as an email attachment, through a chooser and a FileProvider URI. The site link
 * opens the resource URL through a chooser.
 */
package com.talnerel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.base.AppUtils;
import logging.Logger;
import com.braladex.MemDatabase;
import com.mwmemo.light.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate so that it is in effect when the layout below
        // is inflated.
        AbstractPagerActivity.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lmbabout_activity);
        int orientation = getResources().getConfiguration().orientation;

        ScrollView mainLayout = findViewById(R.id.main_layout);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        TextView txt = findViewById(R.id.AboutApplicationVersion);
        // Label is the app_version string, a space, the version name, and "(D)" with no space when
        // MemDatabase.getLibraryVersion() returns nonzero.
        txt.setText(new StringBuilder()
                .append(getString(R.string.app_version))
                .append(" ")
                .append(AppUtils.getAppVersionName(this))
                .append(MemDatabase.getLibraryVersion() != 0 ? "(D)" : "").toString());

        TextView tv = findViewById(R.id.tech_support_logs_send);
        // Wrapping the text in an anchor only makes it look like a link; the click is handled by
        // the listener set next, not by the href.
        tv.setText(Html.fromHtml("<a href=\"mailto:\">" + tv.getText().toString() + "</a>"));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context ctx = AboutActivity.this;

                // Stays false when there is no external files directory, when the file can't be
                // opened or when the writer reports an error, and in each of those cases no email
                // is offered.
                boolean success = false;
                PrintWriter writer = null;
                String dir = AppUtils.getExternalFilesDirPath(ctx);
                if (dir != null)
                {
                    String fullPath = dir + "/MWM_Log.txt";
                    try
                    {
                        // PrintWriter(String) creates or truncates the file, so each tap replaces
                        // the previous report.
                        writer = new PrintWriter(fullPath);
                    }
                    catch (Exception e)
                    {
                        Logger.log(e.toString());
                        writer = null;
                    }
                    if (writer != null)
                    {
                        // The version name, a dot and the version code, so name 2.1 with code 47
                        // gives "Version: 2.1.47".
                        String info = "Version: " + AppUtils.getAppVersionName(ctx) + "." + SupportClickListener.getAppVersionCode(ctx);
                        writer.println(info);
                        writer.println("Device model: " + android.os.Build.MODEL);
                        writer.println("Firmware version: " + android.os.Build.VERSION.RELEASE);
                        writer.println("Android OS build number: " + android.os.Build.DISPLAY);
                        writer.println("Installed: " + AppUtils.formatInstallTime(ctx, false));
                        writer.println("Updated: " + AppUtils.formatInstallTime(ctx, true));
                        String path;
                        try
                        {
                            // sourceDir is the installed APK path; if the package lookup fails,
                            // the line reads "error" and the report continues.
                            path = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.sourceDir;
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            Logger.log(e.toString());
                            path = "error";
                        }
                        writer.println("InstallPath: " + path);

                        // Append the current system log
                        ArrayList<String> commandLine = new ArrayList<String>();
                        // With -d, logcat dumps the current buffer and exits, so the read loop
                        // ends at the end of its output; -v threadtime prefixes each line with
                        // date, time, pid and tid.
                        commandLine.add("logcat");
                        commandLine.add("-d");
                        commandLine.add("-v");
                        commandLine.add("threadtime");
                        try
                        {
                            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String line;
                            while ((line = bufferedReader.readLine()) != null)
                            {
                                writer.println(line);
                            }
                        }
                        catch (IOException e)
                        {
                            // The exception text follows the message with no separator between
                            // them.
                            String error = new StringBuilder().append("Error reading system log").append(e.toString()).toString();
                            writer.println(error);
                        }
                        writer.close();
                        // PrintWriter swallows IOExceptions, so checkError is the only way to
                        // learn whether any println or the close failed.
                        success = !writer.checkError();
                    }
                    else
                        success = false;
                }
                if (success)
                {
                    AboutActivity activity = AboutActivity.this;
                    String emailAddress = "support@mail.example";
                    String[] address = new String[]{emailAddress};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/partial");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, address);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MWM log");
                    // The attachment must be the file written above; here its path is rebuilt from
                    // getExternalFilesDir(null) rather than from AppUtils.
                    String path = activity.getExternalFilesDir(null).getAbsolutePath() + "/MWM_Log.txt";
                    Context providerContext = MWMFileProvider.sharedActivity;
                    File outputFile = new File(path);
                    try
                    {
                        // The authority is the package name plus ".files" and must match a
                        // provider declared for this app. The read-grant flag lets the chosen mail
                        // app open the content URI. Any exception, such as a file outside the
                        // provider's paths, is printed and nothing is sent.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".files", outputFile);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(emailIntent, "Email:"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        tv = findViewById(R.id.AboutWebSite);
        tv.setText(Html.fromHtml("<a href=\"https://\">" + tv.getText().toString() + "</a>"));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url = getString(R.string.mwm_site_url);
                final Uri uri = Uri.parse(url);
                Intent chrome = new Intent(Intent.ACTION_VIEW, uri);
                // The chooser is shown with an empty title.
                startActivity(Intent.createChooser(chrome, ""));
            }
        });

        // -1 means that no color is stored. Stored colors are ORed with 0xFF000000 to make them
        // opaque, so 0x336699 is drawn as 0xFF336699.
        int colorMain = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int colorDividerVert = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);

        if (colorMain != -1)
        {
            mainLayout.setBackgroundColor(0xFF000000 | colorMain);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The mask includes DISPLAY_USE_LOGO but the options do not, so the logo is cleared
            // while home and up are shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        }
        int colorToolbar = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
        if ((colorToolbar != -1) && (actionBar != null))
        {
            ColorDrawable backDrawable = new ColorDrawable(0xFF000000 | colorToolbar);
            actionBar.setBackgroundDrawable(backDrawable);
        }

        setTitle(getString(R.string.about_dialog_title));
    }
}
