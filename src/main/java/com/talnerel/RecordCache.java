/*
 * Serves note summaries by list position from databases, paging them in blocks of blockSize
 * records ordered by created stamp. Two boundary lists map positions to stamps: forwardRanges
 * starts at position 0 with the highest stamp and descends, and backwardRanges starts at count - 1
 * with the lowest. readItem answers from the last saved block when it can; otherwise fetchRange
 * gets a range from locate, which reuses a known boundary or has extendRange step block by block,
 * then loads, merges, cuts and sorts items gathered through scanDatabases and processDatabase.
 * getCount must run first, since it sets count and blockSize and, after a state change, clears all
 * cached blocks. Boundary lists change only under lock, and lastResult is swapped under the
 * instance monitor.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public final class RecordCache extends DatabaseScanner {
    /**
     * Stays -1 until getCount has summed the databases; readItem returns null while it is -1, and
     * a backward walk with no boundary starts at count - 1.
     */
    public int count = -1;
    /**
     * Set by getCount to total/100, clamped to 50..200; it drives the index guess in findRange,
     * the full-block test on fetched arrays and the cache keys.
     */
    public int blockSize = 0;
    /**
     * Last block fully loaded by fetchRange; readItem serves from a snapshot of it while n lies
     * inside.
     */
    public RangeBounds lastResult = new RangeBounds();
    /**
     * IntLongPair boundaries with slot rising from 0; offset is the highest stamp of the block
     * that starts at that slot. Entries are only appended, under lock.
     */
    public final Vector forwardRanges = new Vector();
    /**
     * Mirror of forwardRanges: slots fall from count - 1 and each offset is the lowest stamp of
     * its block.
     */
    public final Vector backwardRanges = new Vector();
    /**
     * Item at position 0, kept so readItem can answer position 0 without a fetch.
     */
    public NoteSummary firstRecord = null;
    /**
     * Set by onStateChanged; the next getCount drops every cached block and boundary.
     */
    public boolean dirty = false;
    public final Object lock = new Object();
    /**
     * Time in ms of the last fetch or refused read; readItem's burst test and check both measure
     * from it.
     */
    public long lastQueryTime = 0L;
    /**
     * Start time and position of a run of requests under 100 ms apart; 0 means no run is active.
     */
    public long burstStart = 0L;
    public int burstPosition = 0;
    /**
     * Items served since the last reset; check returns 0 once this reaches 30.
     */
    public int readCount = 0;
    public boolean throttled = false;

    /**
     * Marks the cache stale and clears timing so throttling and check start fresh; the boundaries
     * stay until the next getCount.
     */
    @Override
    public final void onStateChanged(boolean bl) {
        super.onStateChanged(bl);
        this.dirty = bl;
        this.lastQueryTime = 0L;
        this.burstStart = 0L;
        this.readCount = 0;
    }

    @Override
    public final void processDatabase(AbstractDatabase abstractDatabase, String string, int n, Object object) {
        switch (n) {
            // Modes 4 and 5 load full summaries for one block; a null load adds nothing to the
            // list.
            case 4: 
            case 5: {
                ArrayList list = (ArrayList) object;
                NoteSummary[] imageItemArray = DatabaseScanner.loadItemsFromDb(abstractDatabase, string);
                if (imageItemArray == null) break;
                ItemArrayHolder holder = new ItemArrayHolder();
                holder.items = imageItemArray;
                list.add(holder);
                break;
            }
            // Modes 2 and 3 read only the first column as longs, taking fieldCount as the row
            // count.
            case 2: 
            case 3: {
                ArrayList list = (ArrayList) object;
                RSetCursor rSetCursor = ((MemDatabase) abstractDatabase).queryCursor(string);
                long[] lArray = null;
                if (rSetCursor != null) {
                    int n2 = rSetCursor.rset.fieldCount;
                    if (n2 > 0) {
                        rSetCursor.moveToFirst();
                        long[] lArray2 = new long[n2];
                        int n3 = 0;
                        while (n3 < n2) {
                            lArray2[n3] = rSetCursor.readLong(0);
                            ++n3;
                            if (!rSetCursor.moveToNext()) {
                                break;
                            }
                        }
                        // The array is kept only if exactly that many rows were read, so a cursor
                        // that runs short adds nothing instead of a truncated block.
                        if (n3 == n2) {
                            lArray = lArray2;
                        }
                    }
                    rSetCursor.close();
                }
                if (lArray == null) break;
                LongArrayHolder holder = new LongArrayHolder();
                holder.values = lArray;
                list.add(holder);
                break;
            }
            // Mode 1 adds this database's count to nArray[0], so scanning every database builds
            // the total getCount uses.
            case 1: {
                int[] nArray = (int[]) object;
                MemDatabase memDatabase = (MemDatabase) abstractDatabase;
                RSetCursor rSetCursor = memDatabase.queryCursor(memDatabase.buildExecCommand(51, "5"));
                if (rSetCursor == null) break;
                if (rSetCursor.rset.fieldCount <= 0) {
                    rSetCursor.close();
                    break;
                }
                rSetCursor.moveToFirst();
                nArray[0] = rSetCursor.getInt(0) + nArray[0];
                rSetCursor.close();
                break;
            }
        }
    }

    /**
     * Looks up the stored boundary at or before position n in the given direction (4 forward, 5 backward).
     * nArray[0] receives the last stored slot, or -1 when there is none.
     */
    public final RangeBounds findRange(int n, Vector vector, int[] nArray, int n2) {
        int n3 = vector.size();
        int index = 0;
        int nextLast = -1;
        nArray[0] = -1;
        if (n3 > 0) {
            int lastSlot = ((IntLongPair) vector.get(n3 - 1)).slot;
            nArray[0] = lastSlot;
            boolean bl;
            long l;
            // Forward, a position counts as reachable up to one block past the last boundary: with
            // blockSize 50 and last slot 100, n up to 149 qualifies.
            if (n2 == 4) {
                bl = n < lastSlot + this.blockSize;
                l = Long.MAX_VALUE;
            } else {
                bl = n > lastSlot - this.blockSize;
                l = Long.MIN_VALUE;
            }
            if (bl) {
                // n/blockSize guesses the boundary index, and the loop steps back to the last
                // boundary not past n; with slots 0, 50, 100 and n = 73 the guess is 1 and slot 50
                // ≤ 73, so index is 1.
                int n4 = n / this.blockSize;
                if (n4 >= vector.size()) {
                    n4 = vector.size() - 1;
                }
                if (n2 == 4) {
                    while (n < ((IntLongPair) vector.get(n4)).slot) {
                        if (--n4 < 0) {
                            break;
                        }
                    }
                } else {
                    while (n > ((IntLongPair) vector.get(n4)).slot) {
                        if (--n4 < 0) {
                            break;
                        }
                    }
                }
                // If no boundary qualifies, index stays 0.
                if (n4 >= 0) {
                    index = n4;
                }
                // A following boundary makes the block exact: in the example lastIndex is 99 and
                // minStamp that boundary's offset plus one. Without one, lastIndex stays -1 for
                // fetchRange to work out.
                if (index < vector.size() - 1) {
                    int next = index + 1;
                    int nextSlot = ((IntLongPair) vector.get(next)).slot;
                    long nextOffset = ((IntLongPair) vector.get(next)).offset;
                    if (n2 == 4) {
                        nextLast = nextSlot - 1;
                        l = nextOffset + 1L;
                    } else {
                        nextLast = nextSlot + 1;
                        l = nextOffset - 1L;
                    }
                }
                RangeBounds rangeBounds = new RangeBounds();
                rangeBounds.firstIndex = ((IntLongPair) vector.get(index)).slot;
                rangeBounds.maxStamp = ((IntLongPair) vector.get(index)).offset;
                rangeBounds.lastIndex = nextLast;
                rangeBounds.minStamp = l;
                rangeBounds.depth = n2;
                return rangeBounds;
            }
        }
        // Null means n lies beyond the walked area or the list is empty, leaving locate to extend.
        return null;
    }

    /**
     * Looks in both lists without locking, then again under lock because another thread may have
     * added boundaries meanwhile, and extends while still holding the lock so walks are
     * serialized.
     */
    public final RangeBounds locate(int n) {
        int[] nArray = new int[1];
        RangeBounds forwardMatch = this.findRange(n, this.forwardRanges, nArray, 4);
        if (forwardMatch != null) {
            return forwardMatch;
        }
        forwardMatch = this.findRange(n, this.backwardRanges, nArray, 5);
        if (forwardMatch != null) {
            return forwardMatch;
        }
        Object object = this.lock;
        synchronized (object) {
            RangeBounds match = this.findRange(n, this.forwardRanges, nArray, 4);
            if (match != null) {
                return match;
            }
            // nArray[0] holds the last forward slot here; it is copied before the backward call
            // overwrites it, with 0 used for an empty list.
            int n2 = nArray[0] == -1 ? 0 : nArray[0];
            match = this.findRange(n, this.backwardRanges, nArray, 5);
            if (match != null) {
                return match;
            }
            int n4 = nArray[0] == -1 ? this.count - 1 : nArray[0];
            // extend from whichever known end is closer
            boolean useForward = n - n2 <= n4 - n;
            return this.extendRange(n, useForward ? 2 : 3);
        }
    }

    /**
     * Loads items for the range locate finds: scanDatabases, keyed by the range's direction and
     * maxStamp, fills arrayList2 with item arrays, which are merged, cut at a stamp limit, sorted
     * and saved if the count fits the span. Returns the range without entries when n lies outside
     * it, and null when nothing loads or the counts disagree.
     */
    public final RangeBounds fetchRange(int n) {
        ArrayList arrayList = new ArrayList();
        RangeBounds rangeBounds2 = this.locate(n);
        if (rangeBounds2 == null) {
            return null;
        }
        ArrayList arrayList2 = new ArrayList();
        int n4 = rangeBounds2.depth;
        this.scanDatabases(n4, this.buildCacheKey(n4, rangeBounds2.maxStamp), n, arrayList2);
        if (n4 == 4) {
            // With the block end unknown the floor comes from the data. A full array may have more
            // items below its last stamp, so the floor is the highest last stamp among full
            // arrays; only if all are short is the lowest one taken. Full arrays ending at 900 and
            // 950 plus a short one ending at 800 give 950.
            if (rangeBounds2.lastIndex == -1) {
                long l = Long.MAX_VALUE;
                long l2 = Long.MIN_VALUE;
                for (int n2 = 0; n2 < arrayList2.size(); ++n2) {
                    NoteSummary[] items = ((ItemArrayHolder) arrayList2.get(n2)).items;
                    if (items.length >= this.blockSize) {
                        if (l2 < items[items.length - 1].created) {
                            l2 = items[items.length - 1].created;
                        }
                    } else if (l > items[items.length - 1].created) {
                        l = items[items.length - 1].created;
                    }
                }
                if (l2 == Long.MIN_VALUE) {
                    if (l == Long.MAX_VALUE) {
                        return null;
                    }
                    l2 = l;
                }
                rangeBounds2.minStamp = l2;
            }
            // Each array is read from its start up to the first item under the floor.
            for (int n2 = 0; n2 < arrayList2.size(); ++n2) {
                NoteSummary[] items = ((ItemArrayHolder) arrayList2.get(n2)).items;
                for (int n3 = 0; n3 < items.length && items[n3].created >= rangeBounds2.minStamp; ++n3) {
                    arrayList.add(items[n3]);
                }
            }
            // The block end follows from how many items were taken, and a boundary for the next
            // block, one stamp under the floor, is appended only if it lies past the last forward
            // slot.
            if (rangeBounds2.lastIndex == -1) {
                rangeBounds2.lastIndex = rangeBounds2.firstIndex + arrayList.size() - 1;
                synchronized (this.lock) {
                    int n3 = rangeBounds2.lastIndex + 1;
                    Vector forward = this.forwardRanges;
                    if (forward.size() > 0 && ((IntLongPair) forward.get(forward.size() - 1)).slot < n3) {
                        this.forwardRanges.add(new IntLongPair(n3, rangeBounds2.minStamp - 1L));
                    }
                }
            }
            // A range that does not reach n goes back unsorted and unsaved.
            if (n < rangeBounds2.firstIndex || n > rangeBounds2.lastIndex) {
                return rangeBounds2;
            }
        } else {
            // Backward mirror: minStamp becomes a stamp ceiling, the lowest last stamp among full
            // arrays, and positions count down from firstIndex.
            if (rangeBounds2.lastIndex == -1) {
                long l = Long.MIN_VALUE;
                long l4 = Long.MAX_VALUE;
                for (int n3 = 0; n3 < arrayList2.size(); ++n3) {
                    NoteSummary[] items = ((ItemArrayHolder) arrayList2.get(n3)).items;
                    if (items.length >= this.blockSize) {
                        if (l4 > items[items.length - 1].created) {
                            l4 = items[items.length - 1].created;
                        }
                    } else if (l < items[items.length - 1].created) {
                        l = items[items.length - 1].created;
                    }
                }
                if (l4 == Long.MAX_VALUE) {
                    if (l == Long.MIN_VALUE) {
                        return null;
                    }
                    l4 = l;
                }
                rangeBounds2.minStamp = l4;
            }
            for (int n2 = 0; n2 < arrayList2.size(); ++n2) {
                NoteSummary[] items = ((ItemArrayHolder) arrayList2.get(n2)).items;
                for (int n3 = 0; n3 < items.length && items[n3].created <= rangeBounds2.minStamp; ++n3) {
                    arrayList.add(items[n3]);
                }
            }
            if (rangeBounds2.lastIndex == -1) {
                // For example, firstIndex 999 and 50 items give lastIndex 950 and a next boundary
                // at 949.
                rangeBounds2.lastIndex = rangeBounds2.firstIndex - arrayList.size() + 1;
                synchronized (this.lock) {
                    int n3 = rangeBounds2.lastIndex - 1;
                    Vector backward = this.backwardRanges;
                    if (backward.size() > 0 && ((IntLongPair) backward.get(backward.size() - 1)).slot > n3) {
                        this.backwardRanges.add(new IntLongPair(n3, rangeBounds2.minStamp + 1L));
                    }
                }
            }
            if (rangeBounds2.firstIndex < n || rangeBounds2.lastIndex > n) {
                return rangeBounds2;
            }
        }
        rangeBounds2.entries = DatabaseScanner.sortItems(arrayList, rangeBounds2.depth);
        int depth = rangeBounds2.depth;
        // Saved only when the entry count equals the span; forward 50..99 needs 50 entries,
        // backward 999..950 needs 50.
        if (depth == 4 && rangeBounds2.entries.length == rangeBounds2.lastIndex - rangeBounds2.firstIndex + 1 || depth == 5 && rangeBounds2.entries.length == rangeBounds2.firstIndex - rangeBounds2.lastIndex + 1) {
            if (this.firstRecord == null && rangeBounds2.firstIndex == 0 && rangeBounds2.entries.length > 0) {
                this.firstRecord = rangeBounds2.entries[0];
            }
            this.saveResult(rangeBounds2);
            return rangeBounds2;
        }
        return null;
    }

    /**
     * Walks block by block from the last known boundary (2 forward, 3 backward),
     * recording each new boundary, until position n is covered.
     */
    public final RangeBounds extendRange(int n, int n2) {
        Vector vector = this.backwardRanges;
        Vector vector2 = this.forwardRanges;
        int slot;
        long offset;
        // Starts from the chosen list's last boundary; with none, slot -1 tells the first scan to
        // set the start, and the offset is the widest stamp limit.
        if (n2 == 2) {
            if (vector2.size() > 0) {
                slot = ((IntLongPair) vector2.get(vector2.size() - 1)).slot;
                offset = ((IntLongPair) vector2.get(vector2.size() - 1)).offset;
            } else {
                offset = Long.MAX_VALUE;
                slot = -1;
            }
        } else if (vector.size() > 0) {
            slot = ((IntLongPair) vector.get(vector.size() - 1)).slot;
            offset = ((IntLongPair) vector.get(vector.size() - 1)).offset;
        } else {
            offset = Long.MIN_VALUE;
            slot = -1;
        }
        int lastIndex;
        long bound;
        while (true) {
            ArrayList arrayList = new ArrayList();
            this.scanDatabases(n2, this.buildCacheKey(n2, offset), -1, arrayList);
            // With no boundary, the start stamp is the highest (forward) or lowest (backward)
            // first value across the arrays, placed at position 0 or count - 1; no values gives
            // null.
            if (slot == -1) {
                if (n2 == 2) {
                    offset = Long.MIN_VALUE;
                    for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                        long l3 = ((LongArrayHolder) arrayList.get(n4)).values[0];
                        if (offset < l3) {
                            offset = l3;
                        }
                    }
                    if (offset == Long.MIN_VALUE) {
                        return null;
                    }
                    slot = 0;
                } else {
                    offset = Long.MAX_VALUE;
                    for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                        long l4 = ((LongArrayHolder) arrayList.get(n4)).values[0];
                        if (offset > l4) {
                            offset = l4;
                        }
                    }
                    if (offset == Long.MAX_VALUE) {
                        return null;
                    }
                    slot = this.count - 1;
                }
            }
            // Same floor rule as fetchRange: highest last stamp among full arrays, else the lowest
            // among short ones.
            if (n2 == 2) {
                bound = Long.MIN_VALUE;
                long partial = Long.MAX_VALUE;
                for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                    long[] lArray = ((LongArrayHolder) arrayList.get(n4)).values;
                    if (lArray.length >= this.blockSize) {
                        if (bound < lArray[lArray.length - 1]) {
                            bound = lArray[lArray.length - 1];
                        }
                    } else if (partial > lArray[lArray.length - 1]) {
                        partial = lArray[lArray.length - 1];
                    }
                }
                if (bound == Long.MIN_VALUE) {
                    if (partial == Long.MAX_VALUE) {
                        return null;
                    }
                    bound = partial;
                }
                // found counts the stamps at or above the floor, the size of this block; slot 0
                // and found 50 give next slot 50 and lastIndex 49.
                int found = 0;
                for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                    long[] lArray = ((LongArrayHolder) arrayList.get(n4)).values;
                    for (int n3 = 0; n3 < lArray.length && lArray[n3] >= bound; ++n3) {
                        ++found;
                    }
                }
                int nextSlot = found + slot;
                lastIndex = nextSlot - 1;
                // The start boundary is stored only when the list is empty, so the forward list
                // begins at position 0.
                if (vector2.size() == 0) {
                    vector2.add(new IntLongPair(slot, offset));
                }
                long nextOffset = bound - 1L;
                vector2.add(new IntLongPair(nextSlot, nextOffset));
                if (n >= slot && n <= lastIndex) {
                    break;
                }
                // Scanning continues from the new boundary unless n lies in the block right after
                // it; with blockSize 50 and lastIndex 49, n = 70 ends the walk on that next block
                // while n = 120 scans again.
                if (n <= lastIndex || n > lastIndex + this.blockSize) {
                    slot = nextSlot;
                    offset = nextOffset;
                    continue;
                }
                // For that next block only its start is known; lastIndex becomes -1 below, so
                // fetchRange works out its real floor.
                slot = nextSlot;
                offset = nextOffset;
                bound = Long.MAX_VALUE;
            } else {
                long partial = Long.MIN_VALUE;
                bound = Long.MAX_VALUE;
                for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                    long[] lArray = ((LongArrayHolder) arrayList.get(n4)).values;
                    if (lArray.length >= this.blockSize) {
                        if (bound > lArray[lArray.length - 1]) {
                            bound = lArray[lArray.length - 1];
                        }
                    } else if (partial < lArray[lArray.length - 1]) {
                        partial = lArray[lArray.length - 1];
                    }
                }
                if (bound == Long.MAX_VALUE) {
                    if (partial == Long.MIN_VALUE) {
                        return null;
                    }
                    bound = partial;
                }
                int found = 0;
                for (int n4 = 0; n4 < arrayList.size(); ++n4) {
                    long[] lArray = ((LongArrayHolder) arrayList.get(n4)).values;
                    for (int n3 = 0; n3 < lArray.length && lArray[n3] <= bound; ++n3) {
                        ++found;
                    }
                }
                // Slot 999 and found 50 give next slot 949 and lastIndex 950.
                int nextSlot = slot - found;
                lastIndex = nextSlot + 1;
                if (vector.size() == 0) {
                    vector.add(new IntLongPair(slot, offset));
                }
                long nextOffset = bound + 1L;
                vector.add(new IntLongPair(nextSlot, nextOffset));
                if (slot >= n && lastIndex <= n) {
                    break;
                }
                if (lastIndex <= n || lastIndex + this.blockSize > n) {
                    slot = nextSlot;
                    offset = nextOffset;
                    continue;
                }
                slot = nextSlot;
                offset = nextOffset;
                bound = Long.MIN_VALUE;
            }
            // n lies in the block right after the new boundary; its end is still unknown
            lastIndex = -1;
            break;
        }
        RangeBounds rangeBounds = new RangeBounds();
        rangeBounds.firstIndex = slot;
        rangeBounds.maxStamp = offset;
        rangeBounds.lastIndex = lastIndex;
        rangeBounds.minStamp = bound;
        // Modes 2 and 3 turn into depths 4 and 5, the modes fetchRange loads full items with.
        rangeBounds.depth = n2 == 2 ? 4 : 5;
        return rangeBounds;
    }

    /**
     * Prefix chosen by mode, then blockSize and the stamp in hex: mode 4, blockSize 50 and stamp
     * 255 give "6,0,50,0xff". Long.toHexString prints a negative stamp as its two's-complement
     * digits.
     */
    public final String buildCacheKey(int n, long l) {
        String prefix = n != 2 && n != 3 ? (n == 4 ? "6,0," : "7,0,") : (n == 2 ? "10,0," : "11,0,");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix).append(this.blockSize).append(",").append("0x").append(Long.toHexString(l));
        return stringBuilder.toString();
    }

    /**
     * Stores a copy, so later edits to the caller's range leave lastResult alone; the monitor is
     * the one readItem snapshots under, so a reader gets the fields of a single block.
     */
    public final synchronized void saveResult(RangeBounds rangeBounds) {
        RangeBounds rangeBounds2 = new RangeBounds();
        rangeBounds2.firstIndex = rangeBounds.firstIndex;
        rangeBounds2.maxStamp = rangeBounds.maxStamp;
        rangeBounds2.lastIndex = rangeBounds.lastIndex;
        rangeBounds2.minStamp = rangeBounds.minStamp;
        rangeBounds2.depth = rangeBounds.depth;
        rangeBounds2.entries = rangeBounds.entries;
        this.lastResult = rangeBounds2;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final int getCount() {
        // The saved block is emptied in place; depth 0 with firstIndex -1 makes readItem's
        // coverage test fail for every n ≥ 0.
        if (this.dirty) {
            this.dirty = false;
            synchronized (this) {
                RangeBounds rangeBounds = this.lastResult;
                rangeBounds.depth = 0;
                rangeBounds.firstIndex = -1;
                rangeBounds.maxStamp = Long.MIN_VALUE;
                rangeBounds.lastIndex = -1;
                rangeBounds.minStamp = Long.MAX_VALUE;
                rangeBounds.entries = null;
                this.firstRecord = null;
                this.count = -1;
                synchronized (this.lock) {
                    this.forwardRanges.clear();
                    this.backwardRanges.clear();
                }
            }
        }
        int[] nArray = new int[]{0};
        // Mode 1 collects the summed count in nArray[0].
        this.scanDatabases(1, null, -1, nArray);
        int total = nArray[0];
        this.count = total;
        // Totals of 12000, 3000 and 50000 give blockSize 120, 50 and 200.
        int size = total / 100;
        this.blockSize = size;
        if (size < 50) {
            this.blockSize = 50;
        } else if (size > 200) {
            this.blockSize = 200;
        }
        return total;
    }

    /**
     * Opens the named database, loads its thumbnail at 256, then closes the handle; returns null
     * when the database cannot be opened.
     */
    @Override
    public final DispatchCallbacks createThumbnail(int n, int n2, int n3, String string) {
        AbstractDatabase abstractDatabase = SettingsStore.openDatabase(string);
        if (abstractDatabase != null) {
            DispatchCallbacks callbacks = SettingsStore.loadThumbnail(abstractDatabase, n, n3, 256);
            ((MemDatabase) abstractDatabase).closeHandle(false);
            return callbacks;
        }
        return null;
    }

    @Override
    public final NoteSummary readItem(int n) {
        if (this.count == -1) {
            return null;
        }
        RangeBounds rangeBounds;
        // The block is copied under the monitor so a reset in getCount or a swap in saveResult is
        // never seen half done.
        synchronized (this) {
            rangeBounds = new RangeBounds();
            rangeBounds.firstIndex = this.lastResult.firstIndex;
            rangeBounds.maxStamp = this.lastResult.maxStamp;
            rangeBounds.lastIndex = this.lastResult.lastIndex;
            rangeBounds.minStamp = this.lastResult.minStamp;
            rangeBounds.depth = this.lastResult.depth;
            rangeBounds.entries = this.lastResult.entries;
        }
        // Forward blocks cover firstIndex ≤ n ≤ lastIndex; backward ones cover firstIndex ≥ n ≥
        // lastIndex.
        boolean bl = rangeBounds.depth == 4 ? n >= rangeBounds.firstIndex && n <= rangeBounds.lastIndex : rangeBounds.firstIndex >= n && rangeBounds.lastIndex <= n;
        if (!bl && n == 0) {
            NoteSummary first = this.firstRecord;
            if (first != null) {
                // Revision is set to 1 when bit 32 of updated is set or the body is empty, the
                // same rule applied further down.
                if ((first.updated & 0x100000000L) != 0L || first.body.length() == 0) {
                    first.revision = 1;
                }
                return first;
            }
        }
        if (!(bl || n == 0)) {
            // rapid requests that jump far away are treated as fast scrolling and not loaded
            long l = new Date().getTime();
            // A gap over 500 ms ends a run. Requests under 100 ms apart start one; if it is over
            // 2500 ms old and n has moved more than 90 from its start, say from 200 to 300, the
            // read is refused and readCount reset.
            if (l - this.lastQueryTime > 500L) {
                this.burstStart = 0L;
            } else if (this.burstStart == 0L) {
                if (l - this.lastQueryTime < 100L) {
                    this.burstStart = l;
                    this.burstPosition = n;
                }
            } else {
                int n2 = this.burstPosition - n;
                if (l - this.burstStart > 2500L && Math.abs(n2) > 90) {
                    this.lastQueryTime = l;
                    this.readCount = 0;
                    this.throttled = true;
                    return null;
                }
            }
            this.throttled = false;
        }
        // Only a miss fetches and updates lastQueryTime.
        if (!bl) {
            rangeBounds = this.fetchRange(n);
            this.lastQueryTime = new Date().getTime();
        }
        NoteSummary imageItem = null;
        if (rangeBounds != null && rangeBounds.entries != null && rangeBounds.entries.length > 0) {
            // Backward blocks hold position firstIndex at entries[0] and count down, so the index
            // is reversed.
            imageItem = rangeBounds.depth == 4 ? rangeBounds.entries[n - rangeBounds.firstIndex] : rangeBounds.entries[rangeBounds.firstIndex - n];
        }
        if (imageItem != null) {
            if ((imageItem.updated & 0x100000000L) != 0L || imageItem.body.length() == 0) {
                imageItem.revision = 1;
            }
            ++this.readCount;
        }
        return imageItem;
    }

    /**
     * Reports from timing: when throttled, 3 after more than 1000 ms since the last query and 1
     * before; otherwise, with fewer than 30 reads, 2 after more than 1000 ms and 1 before, and 0
     * once 30 reads are reached.
     */
    @Override
    public final int check() {
        long l = new Date().getTime();
        if (this.throttled) {
            if (l - this.lastQueryTime > 1000L) {
                return 3;
            }
            return 1;
        }
        long elapsed = l - this.lastQueryTime;
        if (this.readCount < 30) {
            if (elapsed > 1000L) {
                return 2;
            }
            return 1;
        }
        return 0;
    }
}
