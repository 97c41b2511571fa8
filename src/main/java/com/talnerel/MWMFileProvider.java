/*
 * Shares files with other apps through content URIs from the "<package>.files" FileProvider
 * authority. shareFile puts the URI in EXTRA_STREAM and the clip data, while startFileIntent sets
 * it as the intent's data and type; both wrap the intent in a chooser with read permission.
 * shareExternalFile turns several path forms into a File on external storage and then calls
 * startFileIntent. When another app opens a file through this provider, openFile first grants that
 * caller read access to each non-null pendingPath via sharedActivity, then clears sharedActivity.
 */
package com.talnerel;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;

import app.base.AppUtils;

public class MWMFileProvider extends FileProvider
{
    /**
     * Must be set before a share for openFile to issue the pending grants; openFile nulls it, so
     * the grants happen on the first open after it is set.
     */
    public static Activity sharedActivity;
    /**
     * Each non-null path gets a read grant in openFile and must lie under the provider's roots;
     * openFile leaves these fields set after granting.
     */
    public static String pendingPath1;   
    public static String pendingPath2;   
    public static String pendingPath3;   
    public static String pendingPath4;   
    public static String pendingPath5;   
    public static String pendingPath6;   
    public static String pendingPath7;   
    public static String pendingPath8;   
    public static String pendingPath9;   
    public static String pendingPath10;   
    public static String pendingPath11;   
    public static String pendingPath12;   

	public static void shareFile(Context context,String p, 
            Intent intent, CharSequence chooserTitle)
	{
		File file = new File(p);
		// Any exception is only printed, and the share then does nothing. This includes the
		// IllegalArgumentException from getUriForFile for a path outside the provider's roots.
		try 
	    {
		    Uri uri = FileProvider.getUriForFile(
                    context, 
                    context.getApplicationContext().getPackageName() + ".files", 
                    file);

			intent.putExtra(Intent.EXTRA_STREAM, uri);
			
			String mimeType = intent.getType();

			// The first clip item carries the URI with the intent's MIME type as its description,
			// and a second item carries the plain URI. The read-permission flag then applies to
			// the URIs in the clip data.
			ClipData.Item item = new ClipData.Item(null, null, null, uri);
            ClipData clip = new ClipData(null, new String[] { mimeType }, item);
            clip.addItem(new ClipData.Item(uri));
            intent.setClipData(clip);
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			context.startActivity(Intent.createChooser(intent, chooserTitle));

	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}


	public static void shareFileWithType(Activity activity, String path,
						   String mimeType, Intent intent, CharSequence title)
	{
		// Unlike shareExternalFile, this performs no existence check before building the intent.
		File file = new File(path);
		startFileIntent(activity, file, mimeType, intent, title);

	}

    public static boolean startFileIntent(final Activity activity, final File sharableFile,
                                   String mimeType, Intent intent, CharSequence chooserTitle)
	{                    
		boolean success = true;
		try 
		{
			Uri uri;

            if(mimeType.startsWith("video")
                    && Build.VERSION.SDK_INT < 24)
            {
                uri = Uri.fromFile(sharableFile.getAbsoluteFile());
            }
            else
            {
                uri = FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext().getPackageName()  + ".files",
                        sharableFile);
            }

			intent.setDataAndType(uri, mimeType);

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			activity.startActivity(Intent.createChooser(intent, chooserTitle));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// false only when an exception was thrown; true means the chooser was started, not
			// that a target app was picked.
			success = false;
		}
		return success;
	}

    public static void shareExternalFile(FragmentActivity activity, String pathExternal,
								  String mimeType, Intent intent, CharSequence title)
	{

        String externalPrefix =
                "content://" + activity.getApplicationContext().getPackageName()
                        + ".files/external";

        final File sharableFile;
		if (pathExternal.startsWith("file://"))
		{
			pathExternal = pathExternal.substring("file://".length());
			sharableFile = new File(pathExternal);
		}
        else if (pathExternal.startsWith(externalPrefix + "/"))
        {
            sharableFile = new File(Environment.getExternalStorageDirectory(),
                    pathExternal.substring(externalPrefix.length()+1));
        }
        else if (pathExternal.startsWith("/external/"))
        {
            sharableFile = new File(
                    Environment.getExternalStorageDirectory(),
                    pathExternal.substring("/external/".length()));
        }
        else if (pathExternal.startsWith(externalPrefix + "_files/"))
        {
            sharableFile = new File(activity.getExternalFilesDir(null),
                    pathExternal.substring(externalPrefix.length() + "_files/".length()));
        }
        else if (pathExternal.startsWith("/external_files/"))
        {
            sharableFile = new File(activity.getExternalFilesDir(null),
                    pathExternal.substring("/external_files/".length()));
        }
		else
        {
            // Any other path, including an absolute one, is joined to the external storage root;
            // File(parent, child) treats a leading slash in child as relative.
            sharableFile = new File(Environment.getExternalStorageDirectory(),
                    pathExternal);
		}


    	if (sharableFile.exists())
        {
            startFileIntent(activity, sharableFile, mimeType, intent, title);
        }
        else
        {
            // A missing file only shows a toast; no chooser is opened.
            AppUtils.showToastAndLog(activity,
                    activity.getString(
                            R.string.textNoFileToShare));
        }
	}

	/**
	 * The path must lie under the provider's roots, or getUriForFile throws and the exception
	 * propagates out of openFile before the file is opened.
	 */
	public static void grantPermission(String packageName,
									   Activity activity,
									   String newPathInterne)
	{
        final File newFileInterne = new File(newPathInterne);
        Uri uriInterne = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".files",
		        newFileInterne);

	    activity.grantUriPermission(packageName, uriInterne, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}
	
	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode) 
			throws FileNotFoundException 
	{
		String cPackageName = getCallingPackage();
		// getCallingPackage returns null when the caller's identity is unknown; a fixed package
		// name then receives the grants.
		if(cPackageName==null)
		{
			//fallback if something go wrong 
			cPackageName="com.android.chrome";
		}

        if(sharedActivity != null)
        {
            if(pendingPath1 != null)
                grantPermission(cPackageName, sharedActivity, pendingPath1);
            if(pendingPath2 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath2);
            if(pendingPath3 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath3);
            if(pendingPath4 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath4);
            if(pendingPath5 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath5);
            if(pendingPath6 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath6);
            if(pendingPath7 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath7);
            if(pendingPath8 != null)
                grantPermission(cPackageName,sharedActivity, pendingPath8);
            if(pendingPath9 != null)

                grantPermission(cPackageName,sharedActivity, pendingPath9);

            if(pendingPath10 != null)

                grantPermission(cPackageName,sharedActivity, pendingPath10);

            if(pendingPath11 != null)

                grantPermission(cPackageName,sharedActivity, pendingPath11);
            if(pendingPath12 != null)

                grantPermission(cPackageName,sharedActivity, pendingPath12);

            // Cleared so that the pending grants run once; later opens skip straight to the file.
            sharedActivity = null;
        }
		// FileProvider maps the URI back to a file under its roots and opens it with the requested
		// mode.
		return super.openFile(uri, mode);
	}

}
