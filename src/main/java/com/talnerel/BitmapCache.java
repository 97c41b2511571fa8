/*
 * Caches decoded bitmaps for several named groups, with one recency list across all groups and an
 * index file on disk for each group. Each group in entries holds a key, a record count and a map
 * from an image key to a nine-slot array. Slot 0 of that array packs the stored size, and slots 1
 * to 8 hold one BitmapCacheEntry per downsample level. openEntry registers a group and loads its
 * index, getBitmap picks a level and moves the hit to the newest end, and trimToSize drops bitmaps
 * starting at trimCursor. The list helpers take no lock of their own, so callers must hold the
 * instance lock.
 */
package com.talnerel;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import imaging.DecodedImage;
import logging.Logger;
import tasks.TrimTask;
import app.base.AppUtils;

public final class BitmapCache {
    public final ArrayList entries;
    public long maxBytes;
    public long maxDiskBytes;
    public int maxBitmaps;
    public long bitmapBytes;
    public int bitmapCount;
    public long diskBytes;
    /**
     * Head of the recency list; next links run from here toward newest.
     */
    public BitmapCacheEntry oldest;
    public BitmapCacheEntry newest;
    /**
     * Entry nearest the oldest end that still holds a bitmap; trimming starts here.
     */
    public BitmapCacheEntry trimCursor;
    /**
     * init sets bit 0x1. openEntry sets bit 0x2 when disk caching is on, which lets flushThen save
     * and changes how getBitmap answers a pending hit.
     */
    public int flags;
    public boolean stopRequested;
    public File directory;
    public boolean trimming;
    /**
     * Together with pendingSample and pendingIndex, this names the one image for which getBitmap
     * hands out pendingBitmap once; it then clears all four.
     */
    public int pendingKey;
    public Bitmap pendingBitmap;
    public int pendingSample;
    public int pendingIndex;
    public TrimTask stopTask;

    public BitmapCache() {
        super();
        this.entries =  new ArrayList();
        // Stays -1 until init sets it to zero; loadIndex adds to it.
        this.diskBytes = -1L;
        this.flags = 0;
        this.stopRequested = false;
        this.trimming = false;
    }

    /**
     * Closes each writer from openWriters and keeps the new file only when the writer's kind
     * equals the group's current count. A mismatch deletes the temporary file and makes the result
     * false. Slots line up with entries by index, and null slots are skipped.
     */
    public boolean commitWrites(final ParsedField[] array) throws IOException {
        boolean b = true;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                ((FileOutputStream)array[i].result).close();
                // value holds the lru.bin path, so appending "tmp" names the lru.bintmp file that
                // openWriters opened.
                final File file = new File((String) array[i].value + "tmp");
                if (array[i].kind != ((LookupCache) entries.get(i)).count) {
                    file.delete();
                    b = false;
                }
                else {
                    final File file2 = new File((String) array[i].value);
                    // The old index is removed first, so the rename has no existing target.
                    file2.delete();
                    file.renameTo(file2);
                }
            }
        }
        return b;
    }

    /**
     * Opens one writer per group under file/key and writes the record count as a 4-byte header. A
     * group with no records has its lru.bin deleted and gets a null slot. Each writer starts with
     * kind 0 and carries the final lru.bin path for commitWrites.
     */
    public ParsedField[] openWriters(final File file) throws IOException {
        final byte[] array = new byte[4];
        final ParsedField[] array2 = new ParsedField[entries.size()];
        for (int i = 0; i < entries.size(); ++i) {
            final File file2 = new File(file, ((LookupCache) entries.get(i)).key);
            final File file3 = new File(file2, "lru.bin");
            if (((LookupCache) entries.get(i)).count <= 0) {
                file3.delete();
            }
            else {
                final File file4 = new File(file2, "lru.bintmp");
                final FileOutputStream fileOutputStream = new FileOutputStream(file4);
                final String absolutePath = file3.getAbsolutePath();
                final ParsedField writer = new ParsedField();
                writer.kind = 0;
                writer.result = fileOutputStream;
                writer.value = absolutePath;
                array2[i] = writer;
                ByteBuffer.wrap(array).putInt(((LookupCache) entries.get(i)).count);
                fileOutputStream.write(array);
            }
        }
        return array2;
    }

    /**
     * A new group starts with count -1 and an empty map and is appended at the end, so indices
     * already handed out stay valid until init clears the list.
     */
    public synchronized int findOrAddEntry(final String s) {
        int i;
        for (i = 0; i < entries.size(); ++i) {
            if (((LookupCache) entries.get(i)).key.equals(s)) {
                break;
            }
        }
        if (i == entries.size()) {
            final ArrayList list = entries;
            final LookupCache lookupCache = new LookupCache();
            lookupCache.count = -1;
            lookupCache.key = s;
            lookupCache.cache = new HashMap();
            list.add(lookupCache);
            i = entries.size() - 1;
        }
        return i;
    }

    /**
     * Picks the level for a requested width and height. array[0] holds the stored height in its
     * high 16 bits and the width in its low 16 bits, and level k divides both by 2 to the k-1. The
     * level rises while halving again still meets both requested sizes, up to level 8. Example:
     * for a stored 1600x1200 and a request of 400x300, 800/600 passes and gives level 2, 400/300
     * passes and gives level 3, then 200 < 400 stops the loop, so the result is level 3 at quarter
     * size.
     */
    public static DecodedImage getBitmapInfo(final Object[] array, final int width, final int height) {
        int value = (int)array[0];
        final int lowHalf = value & 0xFFFF;
        value >>= 16;
        final String[] extensions = MediaUtils.EXTENSIONS;
        int samples = 1;
        if (value > height || lowHalf > width) {
            int divisor = 1;
            while (value / 2 / divisor >= height && lowHalf / 2 / divisor >= width && samples != 8) {
                divisor *= 2;
                samples++;
            }
        }
        if (samples > 8) {
            samples = 8;
        }
        else if (samples < 1) {
            samples = 1;
        }
        return new DecodedImage(lowHalf, value, samples);
    }

    /**
     * Needs a non-null cursor. It follows next links until it reaches an entry with a bitmap, or
     * null.
     */
    public void advanceTrimCursor() {
        for (trimCursor = trimCursor.next; trimCursor != null && trimCursor.bitmap == null; trimCursor = trimCursor.next) {}
    }

    /**
     * Leaves the entry's own next link as it is, so the entry must be unlinked first.
     */
    public void linkNewest(final BitmapCacheEntry cacheEntry) {
        if (newest != null) {
            newest.next = cacheEntry;
            cacheEntry.previous = newest;
        }
        newest = cacheEntry;
        if (oldest == null) {
            oldest = newest;
        }
    }

    /**
     * Reads file/lru.bin for group n: a count, then four big-endian ints per record (image key,
     * level, byte count and packed size). A level outside 1 to 8, a non-positive byte count, a
     * packed size of -1, a short read or an exception fails the whole load. On failure the group
     * gets count 0 and the list is left untouched. A missing file creates the directory and also
     * returns false.
     */
    public boolean loadIndex(final int n, final File file) {
        boolean b = true;
        int int1 = 0;
        final HashMap cache = new HashMap();
        final File file2 = new File(file, "lru.bin");
        if (!file2.exists()) {
            b = false;
            if (!file.exists()) {
                file.mkdir();
            }
        }
        BitmapCacheEntry next = null;
        BitmapCacheEntry previous = null;
        long n2 = 0L;
        if (b) {
            try {
                final FileInputStream fileInputStream = new FileInputStream(file2);
                final byte[] array = new byte[4];
                if (fileInputStream.read(array) == array.length) {
                    int1 = ByteBuffer.wrap(array).getInt();
                }
                if (int1 < 0) {
                    b = false;
                }
                int n3 = 0;
                if (b) {
                    while (true) {
                        final int n4 = n3 + 1;
                        if (n3 >= int1) {
                            break;
                        }
                        int int2 = -1;
                        int int3 = -1;
                        int int4 = -1;
                        int int5 = -1;
                        if (fileInputStream.read(array) == array.length) {
                            int2 = ByteBuffer.wrap(array).getInt();
                            if (fileInputStream.read(array) == array.length) {
                                int3 = ByteBuffer.wrap(array).getInt();
                                if (fileInputStream.read(array) == array.length) {
                                    int4 = ByteBuffer.wrap(array).getInt();
                                    if (fileInputStream.read(array) == array.length) {
                                        int5 = ByteBuffer.wrap(array).getInt();
                                    }
                                }
                            }
                        }
                        // A short read leaves the later fields at -1, which this check catches.
                        if (int3 > 8 || int3 <= 0 || int4 <= 0 || int5 == -1) {
                            b = false;
                            break;
                        }
                        final BitmapCacheEntry cacheEntry = new BitmapCacheEntry();
                        cacheEntry.cacheLevel = int2;
                        cacheEntry.cacheIndex = int3;
                        cacheEntry.byteCount = int4;
                        // Stores the group index here; remove and trimToSize recover it from the
                        // low 28 bits.
                        cacheEntry.lastAccess = n;
                        Object[] array2 = (Object[]) cache.get(int2);
                        if (array2 == null) {
                            // Only the first record for a key sets the packed size in slot 0.
                            array2 = new Object[9];
                            array2[0] = int5;
                            cache.put(int2, array2);
                        }
                        array2[int3] = cacheEntry;
                        // Each record is linked in front of the one read before it. Example:
                        // records A then B give the chain B, A.
                        if (next != null) {
                            next.previous = cacheEntry;
                            cacheEntry.next = next;
                        }
                        if (previous == null) {
                            previous = cacheEntry;
                        }
                        n2 += int4;
                        next = cacheEntry;
                        n3 = n4;
                    }
                }
                fileInputStream.close();
            }
            catch (Exception ex) {
                Log.i("MWMLib", "Exception! MWM_193");
                b = false;
            }
        }
        if (b) {
            ((LookupCache) entries.get(n)).cache = cache;
            ((LookupCache) entries.get(n)).count = int1;
            diskBytes += n2;
            // The loaded chain is placed on the oldest side, and the last record read becomes
            // oldest. Example: an existing X with records A then B gives B, A, X.
            if (oldest != null && previous != null) {
                oldest.previous = previous;
                previous.next = oldest;
            }
            if (next != null) {
                oldest = next;
            }
            if (newest == null) {
                newest = previous;
            }
        }
        else {
            Log.i("MWMLib", "MWM_194 ");
            ((LookupCache) entries.get(n)).count = 0;
        }
        return b;
    }

    /**
     * Moves oldest or newest when the entry sat at an end, then clears the entry's own links.
     */
    public void unlink(final BitmapCacheEntry bitmapCacheEntry) {
        if (bitmapCacheEntry.previous != null) {
            bitmapCacheEntry.previous.next = bitmapCacheEntry.next;
        }
        else {
            oldest = bitmapCacheEntry.next;
        }
        if (bitmapCacheEntry.next != null) {
            bitmapCacheEntry.next.previous = bitmapCacheEntry.previous;
        }
        else {
            newest = bitmapCacheEntry.previous;
        }
        bitmapCacheEntry.previous = null;
        bitmapCacheEntry.next = null;
    }

    /**
     * Subtracts the entry from its group's count and from diskBytes, and from the bitmap totals if
     * it holds a bitmap. A non-positive byteCount falls back to the bitmap's allocation size, or
     * to zero when there is no bitmap.
     */
    public void remove(final BitmapCacheEntry bitmapCacheEntry) {
        int byteCount = bitmapCacheEntry.byteCount;
        if (byteCount <= 0) {
            byteCount = 0;
            if (bitmapCacheEntry.bitmap != null) {
                byteCount = bitmapCacheEntry.bitmap.getAllocationByteCount();
            }
        }
        final LookupCache lookupCache = (LookupCache) entries.get(bitmapCacheEntry.lastAccess & 0xFFFFFFF);
        --lookupCache.count;
        diskBytes -= byteCount;
        if (bitmapCacheEntry.bitmap != null) {
            bitmapBytes -= byteCount;
            --bitmapCount;
            // This runs before unlink because advanceTrimCursor follows next, which unlink clears.
            if (trimCursor == bitmapCacheEntry) {
                advanceTrimCursor();
            }
        }
        unlink(bitmapCacheEntry);
    }

    /**
     * Heap still usable: the growth room (max minus total) plus free space in the current heap.
     * Example: 256 MB max, 100 MB total and 20 MB free give 176 MB.
     */
    public static long freeHeap() {
        long n = Runtime.getRuntime().maxMemory();
        final long n2 = Runtime.getRuntime().totalMemory();
        final long n3 = Runtime.getRuntime().freeMemory();
        Logger.log("MWM_190 " + n);
        Logger.log("MWM_191 " + n2);
        Logger.log("MWM_192 " + n3);
        n = n - n2 + n3;
        return n;
    }

    /**
     * Looks up image n2 in group n, picks the level for size n3 by n4 and returns its info. It
     * returns null when the group map, key or level slot is missing. A hit is moved to the newest
     * end, so it is trimmed last.
     */
    public synchronized DecodedImage getBitmap(final int n, final int n2, final int n3, final int n4) {
        if (((LookupCache) entries.get(n)).cache == null) {
            return null;
        }
        final Object[] array = (Object[]) ((LookupCache) entries.get(n)).cache.get(n2);
        if (array == null) {
            return null;
        }
        final DecodedImage bitmapInfo = getBitmapInfo(array, n3, n4);
        final BitmapCacheEntry bitmapCacheEntry = (BitmapCacheEntry) array[bitmapInfo.sampleSize];

        if (bitmapCacheEntry == null)
            return null;

        if (trimCursor == bitmapCacheEntry) {
            advanceTrimCursor();
        }
        this.unlink(bitmapCacheEntry);
        // The top bit of lastAccess must also be set; entries built by loadIndex never have it.
        if (n2 == pendingKey && bitmapCacheEntry.cacheIndex == pendingSample && n == pendingIndex && (bitmapCacheEntry.lastAccess & Integer.MIN_VALUE) != 0x0) {
            final Bitmap pendingBitmap = (Bitmap) (bitmapInfo.bitmap = this.pendingBitmap);
            this.pendingBitmap = null;
            pendingKey = 0;
            pendingSample = 0;
            pendingIndex = 0;
            // Without bit 0x2, an empty pendingBitmap yields null; with it, the info comes back
            // with no bitmap.
            if ((flags & 0x2) == 0x0) {
                this.linkNewest(bitmapCacheEntry);
                if (pendingBitmap == null) {
                    return null;
                }
                return bitmapInfo;
            }
        }
        else if (bitmapCacheEntry.bitmap != null) {
            bitmapInfo.bitmap = bitmapCacheEntry.bitmap;
            // A hit that holds a bitmap seeds the trim cursor when none is set.
            if (trimCursor == null) {
                trimCursor = bitmapCacheEntry;
            }
        }
        this.linkNewest(bitmapCacheEntry);
        return bitmapInfo;
    }

    public synchronized String getName(final int n) {
        if (n < 0 || n >= entries.size()) {
            return null;
        }
        return ((LookupCache) entries.get(n)).key;
    }

    public synchronized int indexOf(final String s) {
        int i;
        for (i = 0; i < entries.size(); ++i) {
            if (((LookupCache) entries.get(i)).key.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * byName reads the key under the lock and the other path reads it without the lock. An index
     * with no group yields the base directory itself.
     */
    public File getEntryFile(final int index, final boolean byName) {
        String name = null;
        if (byName)
            name = getName(index);
        else {
            if (index >= 0 && index < entries.size())
                name = ((LookupCache) entries.get(index)).key;
        }
        if (name == null)
            return directory;
        return new File(directory, name);
    }

    /**
     * Same lookup as getBitmap, but without relinking, moving the cursor or attaching a bitmap.
     */
    public synchronized DecodedImage peekInfo(final int index, final int key, final int reqWidth, final int reqHeight) {
        if (index >= entries.size())
            return null;
        HashMap cache = ((LookupCache) entries.get(index)).cache;
        if (cache == null)
            return null;
        final Object[] array = (Object[]) cache.get(key);
        if (array == null)
            return null;
        return getBitmapInfo(array, reqWidth, reqHeight);
    }

    /**
     * Sets maxDiskBytes from the setting in megabytes times the number of groups. Example: a value
     * of 100 with three groups gives 314572800 bytes. A nonzero limit sets bit 0x2 and loads the
     * group's index, and a failed load passes the group directory to AppUtils.deleteRecursively.
     */
    public synchronized int openEntry(final String subpath) {
        int size = findOrAddEntry(subpath);
        maxDiskBytes = SettingsStore.getIntFrom(145, 100, SettingsStore.settingsDb ) * 0x100000L;
        if (maxDiskBytes != 0) {
            flags |= 0x2;
            maxDiskBytes *= entries.size();
            File file = new File(directory, subpath);
            if (!loadIndex(size, file)) {
                AppUtils.deleteRecursively(file, false);
            }
        }
        else {
            final LookupCache lookupCache = (LookupCache) entries.get(size);
            lookupCache.count = 0;
        }
        return size;
    }

    /**
     * Drops bitmaps while bitmapBytes exceeds three quarters of targetBytes and, at the same time,
     * bitmapCount exceeds maxBitmaps. Example: with integer math, 1001 becomes 750. The trimming
     * flag makes a concurrent second call return at once.
     */
    public void trimToSize(long targetBytes) {
        targetBytes = targetBytes / 4L * 3L;
        synchronized (this) {
            if (trimming) {
                return;
            }
            trimming = true;
        }
        while (true) {
            BitmapCacheEntry cacheEntry = null;
            boolean needsWrite = false;
            // The lock is held only for each step, so writeToDisk runs outside it. The written
            // entry is checked again on the next pass.
            synchronized (this) {
                if (this.bitmapBytes > targetBytes && this.bitmapCount > maxBitmaps) {
                    cacheEntry = trimCursor;
                    if (cacheEntry != null) {
                        // Entries without a known size on disk are written out before their bitmap is dropped.
                        if (cacheEntry.byteCount <= 0 && cacheEntry.bitmap != null) {
                            needsWrite = true;
                        } else {
                            cacheEntry.bitmap = null;
                            this.bitmapBytes -= cacheEntry.byteCount;
                            --this.bitmapCount;
                            this.advanceTrimCursor();
                        }
                    }
                }
            }
            if (cacheEntry == null) {
                trimming = false;
                return;
            }
            if (needsWrite)
                cacheEntry.writeToDisk(flags, getEntryFile(cacheEntry.lastAccess & 0xFFFFFFF, true), cacheEntry.bitmap);
        }
    }

    /**
     * Clears the groups and all totals. maxBytes is half the memory class, so 192 MB gives
     * 100663296 bytes. Setting flags to 0x1 drops bit 0x2 until openEntry sets it again.
     */
    public synchronized void init(final int max, final File dir) {
        directory = dir;
        bitmapCount = 0;
        bitmapBytes = 0L;
        diskBytes = 0L;
        oldest = null;
        newest = null;
        trimCursor = null;
        entries.clear();
        maxBitmaps = max;
        final int memoryClassMB = ((ActivityManager) MyContext.getContext().getSystemService("activity")).getMemoryClass();
        Logger.log("MWM_165 " + memoryClassMB);
        maxBytes = memoryClassMB * 0x100000L / 2L;
        flags = 0x1;
        // 0x9600000 is 150 MB of headroom.
        if (freeHeap() < 0x9600000L) {
            BitmapCacheEntry.logEnabled = true;
        }
        else {
            BitmapCacheEntry.logEnabled = false;
        }
        BitmapCacheEntry.trimEnabled = false;
    }

    /**
     * When bit 0x2 is set and some group's map is non-empty, a TrimTask runs on a new thread and
     * this method does not call releaseCache. Otherwise releaseCache runs at once on the calling
     * thread.
     */
    public synchronized void flushThen(final BitmapTaskQueue queue) {
        boolean saveToDisk = false;
        if (entries != null) {
            for (int i = 0; i < entries.size(); ++i) {
                if (((LookupCache) entries.get(i)).cache.size() > 0) {
                    saveToDisk = ((flags & 0x2) != 0x0);
                    break;
                }
            }
            if (saveToDisk) {
                stopTask = new TrimTask(this, queue, 8, false);
                new Thread((ThreadGroup)null, this.stopTask, "mStopLruThread").start();
                return;
            }
        }
        queue.releaseCache();
    }
}
