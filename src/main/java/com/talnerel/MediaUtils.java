package com.talnerel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import android.content.Context;

import compat.FrameRetrieverCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// Helpers for media files: thumbnails, file types and camera capture
public abstract class MediaUtils {

  // File extensions by type code; each block of 16 codes is one kind of file
  public static final String[] EXTENSIONS = {"", "", "", "", "", "",
          "", "", "", "", "", "", "",
          "", "", "",
          "png", "jpg", "dng", "gif", "jpeg", "bmp", "tif", "tiff", "ico", "ai", "webp", "", "", "", "", "",
          "mp4", "ts", "avi", "mov",
          "wmv", "flv", "3gp", "mkv", "mpg", "mpeg", "rm", "vob", "m4v", "mlv",
          "", "",
          "mp3", "wav", "mid", "ra", "m4a", "wma", "flac", "aif", "cda", "ogg",
          "", "", "", "", "", "",
          "txt", "pdf", "csv", "log",
          "", "", "", "", "", "", "",
          "", "", "", "", "", "sql",
          "cpp","hh","c","h","java",
          "xml", "mk", "bat", "gradle", "svg", "db",
          "", "", "", "",
          "apk", "jar", "py", "", "", "", "", "",
          "", "", "", "", "", "", "", "",
          "htm", "html", "js", "asp", "aspx", "cer", "cfm", "cgi", "pl", "css",
          "", "jsp", "php", "rss", "xhtml", "part"};

    // CREATE/LOAD THUMBNAILS
	
	/** 
	  * Creates a thumbnail with the image in the middle cell of a 3x3 grid.
	  * @param width width of the thumbnail
	  * @param height height of the thumbnail
	  * @param bmp image
	  * @param text text drawn below the image
	  * @param columnText text drawn in the top left corner (optional)
	  * @return output bitmap
	  */	
	public static Bitmap drawThumbnail(int width, int height, Bitmap bmp,
			String text, String columnText) {
	    int middle, vmiddle, middlex2;

		// The output is always ARGB_8888 at the requested size, whatever config bmp has.
		Bitmap definiteImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Rect destRect = new Rect(0, 0, width, height);
		
		Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // SRC replaces the destination pixels, alpha included, instead of blending. The image in
        // the middle cell is drawn without this paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		Canvas canvas = new Canvas(definiteImage);

		// 1. DRAW BACKGROUND
		paint.setColor(0xffffea81);
		canvas.drawRect(destRect, paint);

		// One grid cell: width 300 and height 150 give cells of 100 by 50.
		middle = width/3;
		vmiddle = height/3;
		
		if (columnText != null) {
			// 2. DRAW COLUMN TEXT
            paint.setTextSize(height/5f);
            paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff666666); // pseudo-gray
            // The left margin is a twelfth of a cell, and the baseline sits half way down the top
            // row.
            canvas.drawText(columnText, middle/12, vmiddle/2, paint);

			// 3. LINES AROUND THE TEXT
			float lineY = (vmiddle + vmiddle)/3;
			// With 100 by 50 cells, lineY is 100/3 = 33 and lineX is 50 + 200 = 250. The two lines
			// frame the text against the left edge and the top.
			float lineX = middle/2 + (middle + middle);
			canvas.drawLine(0, lineY, lineX, lineY, paint);
			canvas.drawLine(lineX, lineY, lineX, 0, paint);
		}
		
		// 4. DRAW IMAGE FROM NOTE
		middlex2 = vmiddle + vmiddle;
		// A null source rect scales the whole bitmap into the centre cell.
		canvas.drawBitmap(bmp, null, new Rect(middle, vmiddle, middle + middle, middlex2), null);

		// 5. DRAW TEXT
		paint.setTextSize(height/5f);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff666666); // pseudo-gray
		// The baseline sits half way into the bottom row, shifted right by one cell.
		canvas.drawText(text, middle/12 + middle, vmiddle/2 + middlex2, paint);
		return definiteImage;
	}
	
	// WRITE FILES API
	
	private static final Bitmap.Config[] fileConfigs = {
		Bitmap.Config.ALPHA_8,
		Bitmap.Config.RGB_565,
		Bitmap.Config.ARGB_4444,
		Bitmap.Config.ARGB_8888
	};

	// Writes a 16 byte header and the raw pixels; deletes the file on failure
	public static boolean saveBitmap(Bitmap bmp, File fi) {
		// The header and the pixel block use the allocation size, which can exceed the pixel
		// bytes. The zero-filled buffer pads the rest.
		int capacity = bmp.getAllocationByteCount();
		Bitmap.Config conf = bmp.getConfig();
		boolean ok = false;
		FileOutputStream out = null;
		try {
		    ByteBuffer ret;
		    
		    // Four big-endian ints: capacity, config ordinal, width and height.
		    ret = ByteBuffer.allocate(4*4);
			out = new FileOutputStream(fi);
			int x1 = bmp.getWidth();
			int y1 = bmp.getHeight();

			// header stored first
	        ret.putInt(capacity);
            // This is the Bitmap.Config ordinal, not an index into fileConfigs. A null config
            // throws here, and the method returns false.
            ret.putInt(conf.ordinal());
            ret.putInt(x1);
            ret.putInt(y1);
            ((Buffer) ret).rewind();
            
            // array() yields all 16 bytes whatever the buffer position is.
            out.write(ret.array());

            // Copy bitmap byte data
            ByteBuffer bbuf = ByteBuffer.allocate(capacity);
            bmp.copyPixelsToBuffer(bbuf);
            out.write(bbuf.array());

            // The stream is closed inside the try, so a failing close also counts as failure.
            out.close();
            ok = true;
        } catch (Exception e) {
		} finally {
			// On success the stream is already closed.
			try { if (out != null && !ok) out.close(); } catch (Exception e) { }
		}
		// Any failure, including one while opening the stream, leaves no partial file behind.
		if (!ok) fi.delete();
		return ok;
	}

	/** Picks a power-of-two inSampleSize for the requested size; returns the number of steps plus one. */ 
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int inSample = 1;
        // An image already within the requested size keeps factor 1 and returns 1.
        if (height > reqHeight || width > reqWidth) {
            // Doubles while half the image at the current factor still covers both requested
            // sides, and stops at factor 128. Example: 4000x3000 for 500x500 gives factor 4
            // (1000x750) and returns 3.
            while((height/2 / inSampleSize >= reqHeight && width/2 / inSampleSize >= reqWidth) 
                            && inSample != 8) {
                inSampleSize *= 2;
                inSample += 1;
            }
        }
        options.inSampleSize = inSampleSize;
        return inSample;
    }

    // CAMERA INTENTS
    
    static public void dispatchTakePicture(ListenerHolder activity, File stroke) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // only when some camera app can handle it
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The camera app writes the full picture to stroke through this URI. The authority is
            // the package name plus ".files".
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext()
            		.getPackageName() + ".files", stroke));
            activity.startActivityForResult(takePictureIntent, 5); // camera request code
        }
    }
    
    // Type code of the file's extension, or the given default
    static public int findExtensionCode(int no, String fileNameOrPath) {
    	int i;
        String ext = getFileExtension(fileNameOrPath);
        // Without this check, an empty extension would match the first empty slot and return 0.
        if (ext != null && ext.length() > 0) {
	    	// Scans all 128 codes. A miss leaves i at 128 and falls back to no.
	    	for (i = 0; i <= 0x7f; i++) {
	    		if (EXTENSIONS[i].equals(ext)) {
	    			break;
	    		}
	    	}
	    	if (i <= 0x7f) {
	    		return i;
	    	}
        }
    	return no;
    }

	
    // UI INTERACTION

    /** 
	  * Computes the number of grid columns, at least 2, each about 75dp wide
	  * @param acontext is needed for getting display metrics
	  * @param minWidth width taken away from the screen width
	  * @param colWidthRef receives the column width at index 0
	  * @return number of columns
	  */
    public static int computeColumns(Context acontext, int minWidth, int[] colWidthRef) {
        // There are at least 2 columns, each at least 75dp wide. Example: 1080 px at density 2.75
        // is about 393dp, so 5 columns of 216 px.
        int cols = 2;
		DisplayMetrics metrics = acontext.getResources().getDisplayMetrics();    			
		int cellWidth = metrics.widthPixels - minWidth;
        float dpi = metrics.density;
        if (cellWidth/dpi / 75 >= cols) {
        	cols = (int)(cellWidth/dpi / 75);
        }   				     		
        // colWidthRef needs at least one element. The width is in pixels, not dp.
        colWidthRef[0] = cellWidth/cols;
        return cols;
    }
	
    /**
     * True for codes 32 to 47, the block from mp4 to mlv.
     */
    public static boolean isGravityFillVertical(int gravity) {
        return (gravity & 0xfff0) == 32;
    }
    
    /**
     * True for codes 16 to 31, the block from png to webp.
     */
    public static boolean isGravityCenterVertical(int gravity) {
        return (gravity & 0xfff0) == 16;
    }
    
    
    public static String getMimeType(int imgId, String name) {
		// Only the low 16 bits hold the type code. Code 0, codes above 127 and empty slots fall
		// back to the extension of name, then to dat.
		int pos = (imgId & 0xFFFF);
		String mime;
		String fileExtension = "";

		if (pos > 0 && pos <= 0x7f) {
			fileExtension = EXTENSIONS[pos];
		}
		if (fileExtension.length() == 0) {
			fileExtension = getFileExtension(name);
			if (fileExtension == null) fileExtension = "dat";
		}
	    // The extension is lowercase and has no dot, as getFileExtension returns it.
	    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
	    if (mime == null && fileExtension.equals("fb2")) {
	    	// fb2 is not known, fall back to the zip type
         	mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip");
		}
		if (mime == null) {
			mime = "application/octet-stream";
		}
		return mime;
	}
    
	/**
	 * Returns the lowercased text after the last dot. It is null for a null path, no dot or a
	 * trailing dot; "IMG.JPG" gives "jpg".
	 */
	public static String getFileExtension(String path) {
		String ext = null;
		int pos;
        if (path != null) {
            pos = path.lastIndexOf('.');
            if (pos != -1 && ++pos < path.length()) {
            	ext = path.substring(pos);
            }
            if (ext != null) {
            	ext = ext.toLowerCase();
            }
        }
		return ext;
	}

    public static String getExtensionOrEmpty(String path) {
        String ext = getFileExtension(path);
        if (ext != null) {
        	return ext;
        }
		return "";
	}

    // Icon resource for the type group of the code
    static public Integer getIconResource(int imgId) {
        // Dropping the low 4 bits makes each block of 16 codes share one icon: jpg (17) maps to
        // 16.
        imgId = imgId & 0xfff0;
        if (imgId == 16) return 2131230954;
        if (imgId == 32) return 2131231039;
		if (imgId == 64 || imgId == 80) return 2131231032;
		return 2131230888;
	}
	
    // Name of the type group of the code
    public static String describeGravity(int gravity) {
    	int resId;
    	// Uses the same 16-code blocks as getIconResource. Blocks 16 and 32 go through the two
    	// checks above, and any unlisted block gives an empty string.
    	gravity = gravity & 0xfff0;
    	if (gravity == 64) {
            resId = 2131820590;
        } else if (gravity == 80) {
            resId = 2131820587;
        } else if (gravity == 112) {
            resId = 2131820584;
        } else if (gravity == 48) {
            resId = 2131820576;
        } else if (MediaUtils.isGravityFillVertical(gravity)) {
            resId = 2131820591;
        } else if (MediaUtils.isGravityCenterVertical(gravity)) {
            resId = 2131820583;
        } else if (gravity == 96) {
            resId = 2131820581;
        } else {
            return "";
        }
        return MyContext.getContext().getString(resId);
    }

    /**
     * create a bitmap thumbnail for video
     * @param filePath file path of video
     * @param targetWidth bitmap width
     * @param targetHeight bitmap height
     * @return bitmap
     */
    public static Bitmap createVideoThumbnail(final String filePath, int targetWidth, int targetHeight) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Any failure, such as an unreadable path, yields null.
            media.setDataSource(filePath);
            bitmap = extractFrame(media, targetWidth, targetHeight);
        } catch (Exception ignored) {}
        return bitmap;
    }

    // Tries any frame first, then frames from the start in 3 second steps
    public static Bitmap extractFrame(MediaMetadataRetriever media, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        long index = -1;
        // Up to five tries: any frame, then 0, 3, 6 and 9 seconds. getFrameAtTime takes
        // microseconds.
        for (int i = 0; i < 5; i++ ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                bitmap = FrameRetrieverCompat.getScaledFrame(media, index, targetWidth, targetHeight);
            }
            else {
                if (index == -1) {
                    bitmap = media.getFrameAtTime();
                }
                else {
                    // Takes the sync frame at or after the time, else the one before it.
                    bitmap = media.getFrameAtTime(index, MediaMetadataRetriever.OPTION_NEXT_SYNC);// frame at specified time position
                    if (bitmap == null) {
                        bitmap = media.getFrameAtTime(index, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);// frame at specified time position
                    }
                }
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    BitmapFactory.Options extraOptions = new BitmapFactory.Options();
                    extraOptions.outHeight = height;
                    extraOptions.outWidth = width;
                    MediaUtils.calculateInSampleSize(extraOptions, targetWidth, targetHeight);
                    // Scales by the power-of-two factor: 1920x1080 for 320x240 uses factor 4 and
                    // gives 480x270.
                    bitmap = Bitmap.createScaledBitmap(bitmap, width / extraOptions.inSampleSize, height / extraOptions.inSampleSize, /*filter =*/true);
                }
            }
            if (bitmap != null) break;
            if (index == -1) index = 0;
            else {
                index += 3000000; // 3 secs
            }
        }
        try {
            // The retriever is released here, so callers cannot use it afterwards.
            media.release();
        } catch (IOException ignored) {}
        return bitmap;
    }
    
}
