/*
 * Holds one cached bitmap with its cache level, index and links to its neighbour entries, and can
 * mirror that bitmap to a file named lru<level>_<index>.bmp. Both writeToDisk and evictFile act on
 * that file only when bit 2 of mode is set, and both build the name from cacheLevel and
 * cacheIndex. Those two fields must therefore stay unchanged between writing and evicting, or the
 * delete misses the file.
 */
package com.talnerel;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

public final class BitmapCacheEntry
{
    public int cacheLevel;											   
    public int cacheIndex;
    public int lastAccess;
	//thick pointers		
	public BitmapCacheEntry next;
	public BitmapCacheEntry previous;	
    public Bitmap bitmap;
    public int byteCount;

    public static boolean logEnabled;

    public static boolean trimEnabled;


	public BitmapCacheEntry()
	{
	}
	public final void evictFile(int mode, java.io.File intentFileResources)
	{
		// The in-memory reference is dropped whatever the mode; only the file delete depends on
		// the mode bit and a non-null directory.
		if ( bitmap != null)
		{
			bitmap = null;
		}
		if (intentFileResources != null )
		{
			if ( (mode & 2) != 0)
			{
				File file =
					new File(intentFileResources,
						"/lru" + cacheLevel + "_" + cacheIndex + ".bmp" );

				file.delete();
			}				
		}
	}
	public final synchronized void writeToDisk(int mode, File imageFileDir, Bitmap img_not_null)
	{
		if ( (mode & 2) != 0)
		{				
			if ( img_not_null != null )
			{
				File saved =
					new File(imageFileDir,"lru"+ cacheLevel +"_"+ cacheIndex  +".bmp");	
				boolean success = MediaUtils.saveBitmap(img_not_null, saved);
				if ( success==false )
					Log.i("MWMLib", "MWM_189 ");
				// byteCount is updated after every save attempt, whether saveBitmap reported
				// success or not.
				byteCount = img_not_null.getAllocationByteCount();
			}
		}
	}


}
