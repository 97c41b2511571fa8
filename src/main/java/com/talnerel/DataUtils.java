/*
 * Static helpers for importing a received book database and for decoding images. importDatabase
 * streams the incoming data into the database directory through copyStream. copyStream feeds each
 * buffer to a StreamHeaderParser and writes only the span the parser marks. When the parser
 * reports a non-plain stream, importDatabase hands the still-open input and a new .blo output to a
 * DownloadParams returned through params[0], then builds the book with MemDatabase.openAndApply.
 * decodeScaledBitmap decodes with subsampling and EXIF rotation, and enqueueRequest queues image
 * loads on the shared defaults queue that the static block initialises.
 */
package com.talnerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import android.media.ExifInterface;
import imaging.DecodedImage;
import restore.RestoreRequest;
import storage.DbFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DataUtils {
	/**
	 * Shared queue used by enqueueRequest; the static block at the end starts it empty, with
	 * lastIndex -1.
	 */
	public static final BitmapTaskQueue defaults;
	
	/**
	 * Returns true only if the cursor exists and its result set has at least one field, and in
	 * that case stores column 0 of the next row in tmp[0]. The cursor is closed on every path, so
	 * callers must not reuse it, and a null cursor leaves tmp untouched. db must be a MemDatabase
	 * because of the cast.
	 */
	public static boolean readLongColumn( AbstractDatabase db, RSetCursor cur, long[] tmp ) {
		boolean b;
		if( cur!=null ) {
			b = cur.rset.fieldCount>0;
			if( b ) {
				tmp[0] = ((MemDatabase)db).advanceCursor( cur ).getLong( 0 );
			}
			cur.close();
		} else {
			b = false;
		}
		return b;
	}
	/**
	 * Returns 0 on success, -68 when dbName fails DbFiles.parseName, -57 when a book of that name
	 * exists, -100 when the copy did not start, or the code from openAndApply. params[0] is
	 * written only past the name checks: it holds the DownloadParams on 0 or -14, whose streams
	 * may still be open for the caller to keep copying, and null otherwise.
	 */
	public static int importDatabase( RestoreRequest dbr, DownloadParams[] params, File filesDir, InputStream inputStream, long contentLen ) {
		int res = 0;
		if( DbFiles.parseName( (String) dbr.dbName )!=null ) {
			DownloadParams tp = null;
			boolean startCopy = false;
			// A book of that name is never overwritten: -57, it exists.
			res = DbFiles.findFile( (String) dbr.dbName )==null ? 0 : -57;
			if( res==0 ) {
				// Only the last path segment names the output file; the full path is read only
				// when no input stream was supplied.
				String filePath = filesDir.getAbsolutePath()+"/"+(String) dbr.fileName;
				String dir = SettingsStore.dbPath;
				tp = new DownloadParams();
				tp.input = inputStream;
				tp.totalSize = contentLen;
				String file = filePath;
				FileOutputStream fos = null;
				// There must be at least one character after the last '/': ".../abc" yields "abc",
				// while a path ending in '/' skips the copy, so startCopy stays false and res
				// becomes -100.
				int pos = file.lastIndexOf( 0x2f );
				if( pos!=-1 && (pos+1)<file.length() ) {
					file = file.substring( pos+1 );
					// The name must contain "data.db", and the text before its first occurrence
					// becomes dbPrefix, e.g. "xyzdata.db" gives "xyz", which names the .blo file
					// and directory below.
					pos = file.indexOf( "data.db" );
					if( pos!=-1 ) {
						String dbPrefix = file.substring( 0, pos );
						File localFile = new File( filePath );
						InputStream in = null;
						// set once the header has been read or the whole stream has arrived
						boolean complete = false;
						startCopy = true;
						try {
							fos = new FileOutputStream( new File( dir, file ) );
							in = tp.input;
							if( in==null ) {
								in = new FileInputStream( localFile );
								tp.totalSize = localFile.length();
							} else {
								// Clearing tp.input keeps the stream owned by this block, so the
								// finally closes it unless it is handed back below.
								tp.input = null;
							}
							StreamHeaderParser pobj = new StreamHeaderParser();
							// copyStream returns true when the parser stops early and false when
							// the stream runs out.
							if( !copyStream( null, in, fos, pobj ) ) {
								// the stream ended: complete only if every expected byte was written
								complete = !pobj.isPlain && pobj.position>0 && pobj.position==pobj.dataLength;
							} else if( !pobj.isPlain ) {
								pobj.readString();
								fos.close();

								String dirA = SettingsStore.dbPath;
								// Bits 0x38 of the storage flags pick one of four external
								// directories; any other value, or a null entry, keeps
								// SettingsStore.dbPath.
								switch( SettingsStore.getStorageFlags() & 0x38 ) {
									case 0x8:
										dirA = SettingsStore.externalDirs[0];
										break;
									case 0x10:
										dirA = SettingsStore.externalDirs[1];
										break;
									case 0x18:
										dirA = SettingsStore.externalDirs[2];
										break;
									case 0x20:
										dirA = SettingsStore.externalDirs[3];
								}

								if( dirA!=null ) {
									dir = dirA;
								}
								// localFile must be built before dir is reassigned, since the .blo
								// file goes into the chosen storage directory and not into the
								// per-book directory.
								localFile = new File( dir, dbPrefix+".blo" );
								dir = SettingsStore.getDbDirectory()+dbPrefix;
								File tmp = new File( dir );
								// mkdirs also returns false when the directory already exists, so
								// this is only logged and never stops the import.
								if( !tmp.mkdirs() ) {
									logging.Logger.log( "MWM_164 "+dir );
								}
								FileOutputStream blobStream = new FileOutputStream( localFile );
								tp.source = pobj;
								tp.input = in;
								tp.output = blobStream;
								tp.directory = dir;
								tp.fileName = dbPrefix;
								// the streams now belong to tp and stay open
								fos = null;
								in = null;
								complete = true;
							}
							boolean tailCopied = false;
							// With a trailer, the bytes still held in the parser buffer and
							// everything left in the stream are appended to the output.
							if( pobj.hasTrailer ) {
								long rem = 0;
								byte[] h = pobj.buffer;
								int hc = pobj.bufferLimit;
								if( hc>0 ) {
									fos.write( h, 0, hc );
									rem = hc;
								}
								while( true ) {
									int cc = in.read( h );
									if( cc>0 ) {
										fos.write( h, 0, cc );
										rem += cc;
									} else {
										break;
									}
								}
								tailCopied = rem>0;
							}
							// With trailer bytes copied, startCopy stays true; otherwise it falls
							// back to whether the copy was complete.
							if( !tailCopied ) {
								startCopy = complete;
							}
						} catch( Exception ex ) {
							ex.printStackTrace();
							// Once the streams were handed to tp, complete is already true, so a
							// later exception still counts as a started copy.
							startCopy = complete;
						} finally {
							try {
								if( fos!=null ) {
									fos.close();
								}
								if( in!=null ) {
									in.close();
								}
							} catch( IOException e ) {
								// A failure to close either stream makes the whole copy count as
								// not started.
								startCopy = false;
							}
						}
						logging.Logger.log( "MWM_162 "+startCopy );
					}
				}

				if( !startCopy ) {
					res = -100;
					tp = null;
				}

				if( res==0 ) {
					// The book is made from template options and the data written above (<name>data.db).
					res = MemDatabase.openAndApply( (String) dbr.source, (String) dbr.title, (String) dbr.dbName, (String) dbr.options, "data.db" );
					if( res==0 ) {
						app.viewutils.ViewUtils listener = AbstractDatabase.notifier;
						if( listener!=null ) {
							listener.notifyWidgetDataChanged();
						}
					}
				}

				// A -14 from openAndApply keeps tp and its open streams and does not delete the
				// book; any other error closes the streams and removes the book.
				if( res!=0&&res!=-14 ) {
					if( startCopy ) {
						// Guarded because tp is already null when the copy never started.
						tp.closeStreams();
					}
					MemDatabase.deleteDatabase( SettingsStore.dbPath, (String) dbr.dbName );
					tp = null;
				}
				params[0] = tp;
			}
		} else {
			res = -68;
		}

		return res;
	}
	/**
	 * Builds an ImageLoadTask and a RecordData and queues both on defaults under recordId. When fp
	 * has a nonzero sampleSize, its height and width replace tile_target and tilePageMode.
	 * sortIndex gets fp's sampleSize, or -1 when fp is null.
	 */
	public static void enqueueRequest( CacheRecord2 noteObject, int recordId, int flags, int tilePageMode, int tile_target, DecodedImage fp ) {
		int sampleSize = -1;
		ImageLoadTask rr;
		if( fp==null ) {
			ImageLoadTask full = new ImageLoadTask();
			full.loadState = new ProgressState();
			full.priority = -1;
			full.cancelled = false;
			full.flags = 2;
			full.group = recordId;
			rr = full;
		} else {
			sampleSize = fp.sampleSize;
			if( sampleSize!=0 ) {
				tile_target = fp.height;
				tilePageMode = fp.width;
			}
			ImageLoadTask sized = new ImageLoadTask();
			sized.loadState = new ProgressState();
			sized.priority = -1;
			sized.cancelled = false;
			sized.flags = 2;
			sized.group = recordId;
			rr = sized;
		}
		BitmapTaskQueue tq = defaults;
		// RecordData.text is the cache name for the queue's lastIndex slot, or null when the queue
		// has no cache.
		int imageSlot = tq.lastIndex;
		BitmapCache bc = tq.cache;
		String bcItem = null;
		if( bc!=null ) {
			bcItem = bc.getName( imageSlot );
		}
		RecordData rd = new RecordData();
		rd.startHour = recordId;
		rd.startMinute = flags;
		rd.style = noteObject;
		rd.text = bcItem;
		rd.priority = tq.lastIndex;
		rd.repeatCount = tilePageMode;
		rd.intervalMinutes = tile_target;
		rd.sortIndex = sampleSize;
		tq.enqueue( rr, rd, true, recordId );
	}
	/**
	 * Decodes in two passes: a bounds-only pass, then a decode subsampled by
	 * MediaUtils.calculateInSampleSize. The returned DecodedImage carries the full,
	 * orientation-corrected width and height, the sample size, and the bitmap, which is null if
	 * decoding failed.
	 */
	public static DecodedImage decodeScaledBitmap( ByteStreamHolder bs, int requestedWidth, int requestedHeight ) {
		int orientation = 0;
		boolean acquired = false;

		// ExifInterface can read an InputStream only from API 24, so older devices skip rotation.
		if( Build.VERSION.SDK_INT>23 ) {
			try {
				orientation = new ExifInterface( bs.byteInputStream ).getAttributeInt( "Orientation", 1 );
				// 6 and 8 are the EXIF rotations by 90 and 270 degrees
				switch( orientation ) {
					case 6:
					case 8:
						acquired = true;
				}
			} catch( IOException e ) {
				// without EXIF data the image is left unrotated
			}
		}

		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		int imageWidth, imageHeight;
		InputStream inputStream = bs.inputStream;
		byte[] data = bs.data;
		int dataLen = bs.length;
		if( inputStream!=null ) {
			BitmapFactory.decodeStream( bs.fileInputStream, null, options );
		} else {
			BitmapFactory.decodeByteArray( data, 0, dataLen, options );
		}
		if( acquired ) {
			imageWidth = options.outHeight;
			imageHeight = options.outWidth;
		} else {
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
		}

		// Under a 90 or 270 degree rotation, the requested size is swapped to match the raw
		// bitmap. For example, 800x600 wanted on screen is passed as width 600 and height 800.
		int sampleSize = MediaUtils.calculateInSampleSize( options,
			acquired ? requestedHeight:requestedWidth, acquired ? requestedWidth : requestedHeight);

		options.inJustDecodeBounds = false;

		if( inputStream!=null ) {
			bitmap = BitmapFactory.decodeStream( inputStream, null, options );
		} else {
			bitmap = BitmapFactory.decodeByteArray( data, 0, dataLen, options );
		}

		if( bitmap!=null&&acquired ) {
			int degree;

			switch( orientation ) {
				case 6:
					degree = 90;
					break;
				case 8:
					degree = 270;
					break;
				default:
					degree = 0;
			}

			Matrix rx = new Matrix();
			rx.postRotate( degree );
			// Rotates the subsampled bitmap with filtering; for orientation 6, a 300x400 bitmap
			// becomes 400x300.
			Bitmap rotatedBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rx, true );

			bitmap = rotatedBitmap;
		}

		DecodedImage df = new DecodedImage( imageWidth, imageHeight, sampleSize );
		df.bitmap = bitmap;
		return df;
	}
	/**
	 * Returns <dir>/tmp/<fileName>, or null if the base directory is unavailable; the tmp
	 * directory is not created here. The external files directory is used only below API 24 when
	 * isGravityFillVertical(width) holds; otherwise the cache directory is used.
	 */
	public static File getTempFile( Context context, String fileName, int width ) {
		File external;
		if( !MediaUtils.isGravityFillVertical( width ) || Build.VERSION.SDK_INT>=24 ) {
			external = context.getCacheDir();
		} else {
			external = context.getExternalFilesDir( null );
		}
		if( external!=null ) {
			external = new File( external, "tmp" );
		}
		if( external!=null ) {
			external = new File( external, fileName );
		}
		return external;
	}
	/**
	 * The parser shares its buffer with this loop. After each advance, only the skipped bytes
	 * starting at markPos are written, and position grows by that count. The first advance, with
	 * 0, flushes bytes the parser already holds. Returns true as soon as advance reports it is
	 * done, leaving the rest of the stream unread.
	 */
	public static boolean copyStream( DownloadTask task, InputStream inputStream, FileOutputStream fileOutputStream, StreamHeaderParser streamHeaderParser ) throws IOException {
		boolean flag = StreamHeaderParser.advance( streamHeaderParser, 0 );
		int bufSize;
		byte[] adl;

		bufSize = streamHeaderParser.skipped;
		adl = streamHeaderParser.buffer;
		if( bufSize>0 ) {
			fileOutputStream.write( adl, streamHeaderParser.markPos, bufSize );
			streamHeaderParser.position = streamHeaderParser.skipped+streamHeaderParser.position;
		}
		if( flag ) {
			return true;
		}

		while( true ) {
			bufSize = inputStream.read( adl );
			if( bufSize<=0 ) {
				break;
			}
			flag = StreamHeaderParser.advance( streamHeaderParser, bufSize );
			if( task!=null ) {
				long total = streamHeaderParser.totalRead;
				// progress is reported once per 10 MiB
				long chunkIndex = total/10485760L;
				if( chunkIndex>streamHeaderParser.nextOffset ) {
					streamHeaderParser.nextOffset = chunkIndex;
				} else {
					total = 0;
				}
				if( total>0 ) {
					task.onProgress( total );
				}
			}
			int written = streamHeaderParser.skipped;
			if( written>0 ) {
				fileOutputStream.write( adl, streamHeaderParser.markPos, written );
				streamHeaderParser.position = streamHeaderParser.skipped+streamHeaderParser.position;
			}
			if( !flag ) {
				continue;
			}
			return true;
		}

		return false;
	}
	static {
		defaults = new BitmapTaskQueue();
		defaults.pending = null;
		defaults.workers = null;
		defaults.idZeroCount = 0;
		defaults.idOneCount = 0;
		defaults.cache = null;
		defaults.idOneListener = null;
		defaults.pendingState = 0;
		defaults.sessionLast = -1;
		defaults.lastIndex = -1;
		defaults.sessionTotal = 0;
	}
}
