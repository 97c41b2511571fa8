/*
 * Loads one record's image on the thread pool into the shared DataUtils.defaults bitmap cache and
 * reports a LoadResult status. The background step checks a size limit, opens the record's
 * database, and then takes one of two paths. For items where MediaUtils.isGravityFillVertical
 * holds, it copies the data to a cache file and builds a thumbnail with createVideoThumbnail. For
 * other items, it reads the data into memory and decodes it with DataUtils.decodeScaledBitmap. A
 * bitmap stored in the cache is delivered early through publishProgress and marked -59, so
 * onPostExecute does not deliver it again. clear sets the volatile cancelled flag, which the
 * background code checks between stages; onPostExecute then releases the cache slot numbered by
 * priority.
 */
package com.talnerel;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import imaging.DecodedImage;

import java.io.File;

public final class ImageLoadTask extends AsyncTask implements SelectionHost {
    /**
     * While a store is open, doInBackground records the database handle, id and store here and
     * resets id to 0 when copying ends; clear calls release on it.
     */
    public ProgressState loadState;
    /**
     * Set only through addListener, and cleared by removeListener for id 1.
     */
    public ListenerHolder listener;
    /**
     * Set by setMode; onPostExecute uses it as the slot number passed to releaseSlot.
     */
    public int priority;
    public int group;
    public int flags;
    /**
     * Volatile because clear writes it from another thread while doInBackground reads it.
     */
    public volatile boolean cancelled;

    @Override
    public final int count() {
        return this.group;
    }

    @Override
    public final void setItem(Object item) {
        RecordData[] records = new RecordData[1];
        records[0] = (RecordData) item;
        // AsyncTask parameters are varargs, so the single record is wrapped in a one-element
        // array.
        executeOnExecutor(THREAD_POOL_EXECUTOR, records);
    }

    @Override
    public final void setMode(int mode) {
        this.priority = mode;
    }

    @Override
    public final int size() {
        return 16;
    }

    @Override
    public final void clear() {
        this.cancelled = true;
        this.loadState.release();
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getPosition() {
        return BitmapCacheEntry.trimEnabled ? 65545 : 65536;
    }

    @Override
    public final void removeListener(IdentifiedListener searchRequest) {
        // In effect only a listener with id 1 detaches; the non-zero check is implied by the
        // equality.
        if (searchRequest.getId() != 0 && searchRequest.getId() == 1) {
            this.listener = null;
        }
    }

    @Override
    public final void addListener(IdentifiedListener searchRequest) {
        // Any listener with a non-zero id attaches, but only while flags has bit 2 set; flags
        // starts at 0.
        if (searchRequest.getId() != 0 && (this.flags & 2) != 0) {
            this.listener = (ListenerHolder) searchRequest;
        }
    }

    /**
     * result starts at -1 and ends as 0 (a cache put that returned 0), -59 (already delivered), a
     * negative error code or -50 for cancellation.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        boolean success = true;
        RecordData[] records = (RecordData[]) params;
        CacheRecord2 item = records[0].style;
        int result = -1;
        if (item != null) {
            boolean gravityFillVertical = MediaUtils.isGravityFillVertical(item.flags);
            // item.timestamp serves as the data length, as the byte array below shows. The limit
            // is 33554432 bytes (32 MiB) for items where isGravityFillVertical holds and 31457280
            // bytes (30 MiB) for the rest.
            if ((gravityFillVertical && item.timestamp <= 33554432L) || (!gravityFillVertical && item.timestamp <= 31457280L)) {
                if (!this.cancelled) {
                    AbstractDatabase openDatabase = SettingsStore.openDatabase(records[0].text);
                    if (openDatabase != null) {
                        MemDatabase memDatabase = (MemDatabase) openDatabase;
                        // A negative return is an error code; it becomes the task result, and the
                        // database is still closed afterwards.
                        int store = memDatabase.writeIntAt(item.rowId, 1, 0);
                        if (store >= 0) {
                            this.loadState.handle = dbcore.Checksum.findOpenDatabase(openDatabase.getFileName());
                            this.loadState.id = openDatabase.handle;
                            this.loadState.kind = store;
                            if (gravityFillVertical) {
                                // File items are extracted to the cache directory and decoded from there
                                File externalCacheDir = MyContext.getContext().getCacheDir();
                                String path;
                                if (!this.cancelled) {
                                    if (externalCacheDir != null) {
                                        // The extracted file is named after item.key inside the
                                        // app cache directory.
                                        path = externalCacheDir.getAbsolutePath() + "/" + item.key;
                                    } else {
                                        path = null;
                                    }
                                    if (path != null) {
                                        // A null path leaves result 0, so the field count below
                                        // becomes the result.
                                        result = memDatabase.writeStringField(path, store, 0);
                                    } else {
                                        result = 0;
                                    }
                                } else {
                                    result = 0;
                                    path = null;
                                }
                                int dataSize = MemDatabase.getFieldCount(store, memDatabase.handle);
                                // -50 from getFieldCount is treated as cancellation, the same code
                                // the task reports for a cancelled load.
                                if (dataSize == -50) {
                                    this.cancelled = true;
                                }
                                if (result == 0) {
                                    result = dataSize;
                                }
                                if (!this.cancelled && path != null) {
                                    Bitmap ivThumb = MediaUtils.createVideoThumbnail(path, records[0].repeatCount, records[0].intervalMinutes);
                                    if (ivThumb != null) {
                                        BitmapTaskQueue imageCache = DataUtils.defaults;
                                        RecordData recordData = records[0];
                                        // A returned slot of 0 keeps result 0 and success true, so
                                        // onPostExecute delivers the result; any other slot takes
                                        // the early-delivery path.
                                        int slot = imageCache.putBitmap(recordData.priority, recordData.style.rowId, ivThumb, 0, 0, 1);
                                        if (slot == 0) {
                                            result = 0;
                                        } else {
                                            // -1073741825 is ~(1 << 30), so this clears bit 30 of
                                            // hits before the listener sees the item.
                                            item.hits &= -1073741825;
                                            publishProgress(new LoadResult[]{new LoadResult(0, records[0].startHour, records[0].startMinute, records[0].style, records[0].priority)});
                                            imageCache.trim(slot);
                                            success = false;
                                            // -59 tells onPostExecute not to notify again and
                                            // stops the later bit-30 clear from repeating.
                                            result = -59;
                                        }
                                    } else if (result == 0) {
                                        success = false;
                                        result = -47;
                                    } else {
                                        success = false;
                                    }
                                    // The temporary copy is removed once a thumbnail was tried,
                                    // whatever the outcome.
                                    new File(path).delete();
                                } else {
                                    success = false;
                                }
                            } else {
                                byte[] data;
                                int written;
                                if (!this.cancelled) {
                                    // The size check above keeps this length within 30 MiB, so the
                                    // int cast and allocation stay bounded.
                                    int length = (int) item.timestamp;
                                    data = new byte[length];
                                    written = memDatabase.writeBytes(data, store, length);
                                } else {
                                    written = 0;
                                    data = null;
                                }
                                result = MemDatabase.getFieldCount(store, memDatabase.handle);
                                if (result == -50) {
                                    this.cancelled = true;
                                }
                                int readError;
                                // A short read that cancellation did not cause is reported as -44,
                                // unless getFieldCount returned -65, which takes precedence.
                                if (written != ((int) item.timestamp) && !this.cancelled) {
                                    readError = -44;
                                } else {
                                    readError = 0;
                                }
                                if (readError != 0 && result != -65) {
                                    result = readError;
                                }
                                // Only the bytes actually written are passed to the decoder.
                                if (!this.cancelled && written > 0) {
                                    ByteStreamHolder byteStreamHolder = new ByteStreamHolder(data, written);
                                    RecordData recordData2 = records[0];
                                    DecodedImage decodedImage = DataUtils.decodeScaledBitmap(byteStreamHolder, recordData2.repeatCount, recordData2.intervalMinutes);
                                    Bitmap bitmap = (Bitmap) decodedImage.bitmap;
                                    if (bitmap != null) {
                                        BitmapTaskQueue imageCache2 = DataUtils.defaults;
                                        RecordData recordData3 = records[0];
                                        int putBitmap = imageCache2.putBitmap(recordData3.priority, recordData3.style.rowId, bitmap, decodedImage.width, decodedImage.height, decodedImage.sampleSize);
                                        if (putBitmap == 0) {
                                            result = 0;
                                        } else {
                                            item.hits &= -1073741825;
                                            publishProgress(new LoadResult[]{new LoadResult(0, records[0].startHour, records[0].startMinute, records[0].style, records[0].priority)});
                                            imageCache2.trim(putBitmap);
                                            success = false;
                                            result = -59;
                                        }
                                    } else if (result == 0) {
                                        success = false;
                                        result = -47;
                                    } else {
                                        success = false;
                                    }
                                } else {
                                    success = false;
                                }
                            }
                            this.loadState.id = 0L;
                        } else {
                            result = store;
                            success = false;
                        }
                        // The database handle is closed on both the success and the failure path
                        // of writeIntAt.
                        memDatabase.closeHandle(false);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else if (!gravityFillVertical) {
                // An oversized item of the other kind is rejected with -51 without opening the
                // database.
                success = false;
                result = -51;
            } else {
                // Oversized file items are decoded in place from the database's storage path
                AbstractDatabase openDatabase = SettingsStore.openDatabase(records[0].text);
                String path;
                if (openDatabase != null) {
                    // A database marked deleteOnClose yields -51 and no path, so no decode is
                    // tried.
                    if (openDatabase.deleteOnClose) {
                        result = -51;
                        path = null;
                    } else {
                        path = ((MemDatabase) openDatabase).getJournalPath() + item.key;
                    }
                    ((MemDatabase) openDatabase).closeHandle(false);
                } else {
                    path = null;
                }
                // result is still -1 unless the -51 case set it, so this checks only that case,
                // cancellation and the path.
                if (result != -51 && !this.cancelled && path != null) {
                    Bitmap ivThumb = MediaUtils.createVideoThumbnail(path, records[0].repeatCount, records[0].intervalMinutes);
                    if (ivThumb != null) {
                        BitmapTaskQueue imageCache = DataUtils.defaults;
                        RecordData recordData = records[0];
                        int slot = imageCache.putBitmap(recordData.priority, recordData.style.rowId, ivThumb, 0, 0, 1);
                        if (slot == 0) {
                            result = 0;
                        } else {
                            item.hits &= -1073741825;
                            publishProgress(new LoadResult[]{new LoadResult(0, records[0].startHour, records[0].startMinute, records[0].style, records[0].priority)});
                            imageCache.trim(slot);
                            success = false;
                            result = -59;
                        }
                    } else {
                        success = false;
                        result = -47;
                    }
                } else {
                    success = false;
                }
            }
        } else {
            success = false;
        }
        // Cancellation overrides every outcome except a cache put that returned slot 0.
        if (this.cancelled && !success) {
            result = -50;
        }
        // Every result except -59 clears bit 30 here, so the mask is applied on every path.
        if (result != -59) {
            item.hits &= -1073741825;
        }
        return new LoadResult(result, records[0].startHour, records[0].startMinute, records[0].style, records[0].priority);
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        // Receives the single early LoadResult published after a successful cache put.
        LoadResult[] loadResultArr = (LoadResult[]) objArr;
        if (this.listener != null) {
            ((IdentifiedListener) this.listener).onEvent(this, loadResultArr[0]);
        }
    }

    @Override
    public final void onPostExecute(Object loadResult) {
        LoadResult loadResult2 = (LoadResult) loadResult;
        CacheRecord2 item = loadResult2.item;
        // Status 0 is forwarded as is. -50 and -59 are not forwarded. Other errors store their
        // negated low byte in hits first, so -47 becomes 47. hits is set only when a listener is
        // attached.
        if (loadResult2.status == 0) {
            if (this.listener != null) {
                ((IdentifiedListener) this.listener).onEvent(this, loadResult2);
            }
        } else if (loadResult2.status != -50 && loadResult2.status != -59 && this.listener != null) {
            item.hits = (-loadResult2.status) & 255;
            ((IdentifiedListener) this.listener).onEvent(this, loadResult2);
        }
        // The slot is released on every path, even when no listener was notified.
        DataUtils.defaults.releaseSlot(this.priority);
    }
}
