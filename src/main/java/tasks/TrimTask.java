package tasks;

import android.util.Log;

import com.talnerel.BitmapCache;
import com.talnerel.BitmapCacheEntry;
import com.talnerel.BitmapTaskQueue;
import com.talnerel.LookupCache;
import com.talnerel.ParsedField;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Saves the bitmap cache's index before the queue lets the cache go (BitmapCache.flushThen, on the
 * thread "mStopLruThread"): every record with a file on disk goes into its store's lru.bin,
 * newest first, as the four ints loadIndex reads back (key, slot, byte count, packed sizes).
 * Records not written out yet are written first. Then the queue's releaseCache ends the
 * handshake.
 */
public final class TrimTask implements Runnable {
    public final BitmapCache cache;
    public final BitmapTaskQueue queue;
    // highest sample slot a record may have (slots 1..levels)
    public final int levels;
    // false: the bitmaps are dropped once the index is written
    public final boolean keepBitmaps;

    public TrimTask(BitmapCache cache, BitmapTaskQueue queue, int levels, boolean keepBitmaps) {
        this.cache = cache;
        this.queue = queue;
        this.levels = levels;
        this.keepBitmaps = keepBitmaps;
    }

    @Override
    public void run() {
        try {
            synchronized (cache) {
                // a store's folder is gone when its index didn't load (BitmapCache.openEntry)
                for (int store = 0; store < cache.entries.size(); store++) {
                    cache.getEntryFile(store, false).mkdirs();
                }
                ParsedField[] writers = cache.openWriters(cache.directory);
                byte[] record = new byte[16];
                for (BitmapCacheEntry entry = cache.newest; entry != null; entry = entry.previous) {
                    int store = entry.lastAccess & 0xFFFFFFF;
                    if (store >= writers.length || writers[store] == null || entry.cacheIndex > levels) {
                        continue;
                    }
                    if (entry.byteCount <= 0 && entry.bitmap != null) {
                        entry.writeToDisk(cache.flags, cache.getEntryFile(store, false), entry.bitmap);
                    }
                    Object[] slots = (Object[]) ((LookupCache) cache.entries.get(store)).cache.get(entry.cacheLevel);
                    if (entry.byteCount <= 0 || slots == null) {
                        continue;
                    }
                    ByteBuffer.wrap(record).putInt(entry.cacheLevel).putInt(entry.cacheIndex)
                            .putInt(entry.byteCount).putInt((Integer) slots[0]);
                    ((FileOutputStream) writers[store].result).write(record);
                    writers[store].kind++;
                    if (!keepBitmaps) {
                        entry.bitmap = null;
                    }
                }
                cache.commitWrites(writers);
            }
        } catch (IOException e) {
            Log.i("MWMLib", "MWM_189 " + e);
        }
        queue.releaseCache();
    }
}
