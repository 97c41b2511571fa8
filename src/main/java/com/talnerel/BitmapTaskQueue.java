/*
 * Schedules bitmap-related SelectionHost tasks onto a fixed array of worker slots, parks
 * conflicting or overflow tasks in a pending list, and fronts a lazily created BitmapCache of
 * bitmaps grouped by name, key and slot. enqueue puts a task in a free slot or queues it;
 * releaseSlot frees a slot and promotes pending tasks in order until one conflicts or no slot is
 * left. A conflict is found by ANDing a task's getType() with each running worker's getPosition().
 * Listener holders with ids 0 and 1 are reference-counted and pushed onto the workers. putBitmap
 * stores and accounts for bitmaps, trim evicts the oldest entries, and requestTrim, releaseCache
 * and openGroup share pendingState under this object's lock to decide whether the cache survives a
 * flush.
 */
package com.talnerel;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class BitmapTaskQueue {
    /**
     * Number of addListener calls with id 1 not yet matched by removeListener; the holder is
     * dropped when it reaches 0. idZeroCount below does the same for id 0.
     */
    public int idOneCount;
    public int idZeroCount;
    public CachedQuery lastRequest;
    /**
     * Group index from the last openGroup call, read by lookupCurrent; set to -1 when
     * removeListener clears images.
     */
    public int lastIndex;
    public BitmapCache cache;
    /**
     * FIFO of TaskHandle objects waiting for a worker slot; created on first need, so null means
     * nothing was ever queued.
     */
    public LinkedList pending;
    public ArrayList sessionIds;
    /**
     * Running tasks by slot index, with null entries free. Allocated on the first enqueue with one
     * slot per processor, clamped to 1..8.
     */
    public SelectionHost[] workers;
    public ListenerHolder idZeroListener;
    public ListenerHolder idOneListener;
    // synchronization state (0 = idle, >0 = pending)
    public int pendingState;
    /**
     * Reset to 0, and sessionLast to -1, by endSession and by removeListener when images are
     * cleared; sessionLast is the value endSession returns.
     */
    public int sessionTotal;
    public int sessionLast;
    // temporary file ref list
    public ArrayList tempFiles;

    /**
     * True if a running worker or a pending task has exactly this getType(); unlike hasRunningType
     * this tests equality, not shared bits.
     */
    public final boolean hasTaskOfType(int type) {
        if (this.workers != null) {
            int i = 0;
            while (true) {
                SelectionHost[] selectionHostArr = this.workers;
                if (i >= selectionHostArr.length) {
                    break;
                }
                SelectionHost selectionHost = selectionHostArr[i];
                if (selectionHost != null && selectionHost.getType() == type) {
                    return true;
                }
                i++;
            }
        }
        if (this.pending != null) {
            int i2 = 0;
            while (i2 < this.pending.size()) {
                // Each pending handle's task must be a SelectionHost, or this cast throws.
                if (((SelectionHost) ((TaskHandle) this.pending.get(i2)).task).getType() == type) {
                    return true;
                }
                i2++;
            }
        }
        return false;
    }

    /**
     * Drops every pending task whose getType() equals type; running workers are left alone.
     */
    public final void removePendingType(int type) {
        if (this.pending != null) {
            int i = 0;
            while (i < this.pending.size()) {
                if (((SelectionHost) ((TaskHandle) this.pending.get(i)).task).getType() == type) {
                    // The index is not advanced after a removal because the next element has
                    // shifted into position i.
                    this.pending.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * Asks the cache to flush, but only in the caller that moves pendingState from 0 to 1; while
     * it is non-zero, later calls do nothing until releaseCache resets it to 0.
     */
    public final void requestTrim() {
        if (this.cache == null) {
            return;
        }
        int count;
        synchronized (this) {
            count = this.pendingState;
            if (count == 0) {
                this.pendingState = count + 1;
            }
        }
        // flushThen is called outside the lock with this queue passed in, so only the state change
        // is synchronized.
        if (count == 0) {
            this.cache.flushThen(this);
        }
    }

    /**
     * Returns the slot the task started in, -1 if it was queued, or -2 if it conflicts and replace
     * is false. Example: with 4 slots, slots 0 and 1 busy and no conflict, the task lands in slot
     * 2 and 2 is returned; with all 4 busy it is queued and -1 returned.
     */
    public final int enqueue(SelectionHost receiver, Object task, boolean replace, int bitmapFlags) {
		// needQueue is true when there is no conflict, so the task may take a free slot. With
		// replace set, only running workers are checked for conflicts; otherwise pending tasks
		// count too.
		boolean needQueue = !hasRunningType(receiver.getType(), replace);
        int i = 0;
        // a conflicting task is present: queue this one, or refuse it unless replace is set
        if (!needQueue) {
            if (replace) {
                needQueue = false;
            } else {
                return -2;
            }
        }

        // Example: 12 processors give 8 slots and 4 give 4.
        if (this.workers == null) {
            int RTsize = Runtime.getRuntime().availableProcessors();
            if (RTsize > 8) {
                RTsize = 8;
            }
            if (RTsize < 1) {
                RTsize = 1;
            }
            this.workers = new SelectionHost[RTsize];
			logging.Logger.log("MWM_185 " + RTsize);
        }

        // i becomes the first free index, or workers.length when every slot is taken.
        if (needQueue) {
            int j = 0;
            while (true) {
                SelectionHost[] selectionHostArr = this.workers;
                if (j >= selectionHostArr.length) {
                    i = j;
                    break;
                } else if (selectionHostArr[j] == null) {
                    selectionHostArr[j] = receiver;
                    i = j;
                    break;
                } else {
                    j++;
                }
            }
        }

        // Conflicting tasks let through by replace, and tasks finding no free slot, go to pending.
        // receiver is cast to AsyncTask here, so it must be one.
        if (!needQueue || i >= this.workers.length) {
            if (this.pending == null) {
                this.pending = new LinkedList();
            }
            TaskHandle pendingTask=new TaskHandle();
			pendingTask.task = (AsyncTask) receiver;
            pendingTask.payload = task;
            pendingTask.state = bitmapFlags;
            // A receiver whose size() is 0 jumps to the front of the queue; others wait at the
            // back.
            if (receiver.size() == 0) {
                this.pending.addFirst(pendingTask);
            } else {
                this.pending.add(pendingTask);
            }
            return -1;
        }
        // Listeners go on before setMode and setItem hand the task its slot and payload, the same
        // order releaseSlot uses.
        if (this.idOneListener != null) {
            receiver.addListener((IdentifiedListener)this.idOneListener);
        }
        if (this.idZeroListener != null) {
            receiver.addListener((IdentifiedListener)this.idZeroListener);
        }
        receiver.setMode(i);
        receiver.setItem(task);
        return i;
    }

    /**
     * Undoes one addListener. For ids 0 and 1 nothing else happens until the matching count
     * reaches 0; a listener with any other id is removed from the workers at once. With
     * clearImages, image work is cancelled, a cache flush is requested, session state is reset and
     * temporary files are deleted.
     */
    public final void removeListener(IdentifiedListener listener, boolean clearImages) {
        int i;
        if (listener.getId() == 0) {
            i = this.idZeroCount - 1;
            this.idZeroCount = i;
            if (i != 0) {
                return;
            }
            this.idZeroListener = null;
        } else if (listener.getId() == 1) {
            i = this.idOneCount - 1;
            this.idOneCount = i;
            if (i != 0) {
                return;
            }
            this.idOneListener = null;
        }
        if (this.workers != null) {
            for (i = 0; i < this.workers.length; i++) {
                SelectionHost receiver = this.workers[i];
                if (receiver != null) {
                    receiver.removeListener(listener);
                }
            }
        }
        if (clearImages) {
            // With cancelAll false and -1 as the flag value, pending tasks whose state is not -1
            // are removed and running workers whose count() is not -1 are cleared.
            cancelTasks(-1, false, true);
            // Type 8192 tasks are dropped from pending here and cleared in their worker slots
            // below.
            removePendingType(8192);
            if (this.workers != null) {
                i = 0;
                while (true) {
                    SelectionHost[] recS = this.workers;
                    if (i >= recS.length) {
                        break;
                    }
                    SelectionHost receiver = recS[i];
                    if (receiver != null && receiver.getType() == 8192) {
                        this.workers[i].clear();
                    }
                    i++;
                }
            }
            requestTrim();

			this.sessionIds = null;
            this.sessionTotal = 0;
            this.sessionLast = -1;
            this.lastIndex = -1;

			// tempFiles is guarded by this object's lock; only refs with resId 1 have the file at
			// resName deleted, but the whole list is emptied.
			synchronized (this) {
				if (this.tempFiles != null) {
					i = 0;
					while (i < this.tempFiles.size()) {
						if (((ResourceRef) this.tempFiles.get(i)).resId == 1) {
							new File(((ResourceRef) this.tempFiles.get(i)).resName).delete();
						}
						i++;
					}
					this.tempFiles.clear();
				}
			}
			
			this.lastRequest = null;
        }
    }

    /**
     * Matches pending tasks by their state and running workers by count() against bitmpaFlags.
     * With cancelAll true, matching pending tasks are removed after bit 30 of their RecordData
     * payload's style.hits is cleared, and matching workers are cleared; with cancelAll false, the
     * non-matching ones are removed or cleared instead and style.hits is untouched. includePending
     * only decides whether workers are processed.
     */
    public final void cancelTasks(int bitmpaFlags, boolean cancelAll, boolean includePending) {
        if (this.pending != null) {
            int i = 0;
            while (i < this.pending.size()) {
                // Reached when cancelAll is false or the state differs; the entry stays if
                // cancelAll is true or its state equals bitmpaFlags, otherwise it is removed.
                if (!cancelAll || ((TaskHandle) this.pending.get(i)).state != bitmpaFlags) {
                    if (cancelAll || ((TaskHandle) this.pending.get(i)).state == bitmpaFlags) {
                        i += 1;
                    } else {
                        this.pending.remove(i);
                    }
                } else {
                    ((RecordData) ((TaskHandle) this.pending.get(i)).payload).style.hits &= -1073741825;
                    this.pending.remove(i);
                }
            }
        }
        if (includePending && this.workers != null) {
            int i2 = 0;
            while (i2 < this.workers.length) {
                if (this.workers[i2] != null) {
                    // clear() does not empty the slot; releaseSlot is what nulls it.
                    if (cancelAll && this.workers[i2].count() == bitmpaFlags) {
                        this.workers[i2].clear();
                    } else if (!cancelAll && this.workers[i2].count() != bitmpaFlags) {
                        this.workers[i2].clear();
                    }
                }
                i2++;
            }
        }
    }

    /**
     * Frees slot mask (a slot index, not a bitmask) and fills free slots from the head of pending.
     * If the head's getType() shares a bit with any running worker's getPosition(), promotion
     * stops and every later pending task waits too, keeping queue order.
     */
    public final void releaseSlot(int mask) {
        int i;
        this.workers[mask] = null;
        // Each pass promotes one task into slot mask, then moves mask to the next free slot.
        while (this.pending != null) {
            TaskHandle recordTask=(TaskHandle) this.pending.peek();
            if (recordTask != null) {
                	i = 0;
                    // stop while a running worker conflicts with the next pending task's type
                    while (i < this.workers.length) {
                        if (this.workers[i] != null
                                && (((SelectionHost) recordTask.task).getType() & this.workers[i].getPosition()) != 0) {
                            break;
                        }
                        i++;
                    }
                    // A conflict stopped the scan early, so nothing more starts now.
                    if (i < this.workers.length) {
                        return;
                    }
                    // The promoted task gets the same setup as in enqueue: its slot through
                    // setMode, both listener holders, then its payload.
                    recordTask = (TaskHandle) this.pending.poll();
                    this.workers[mask] = (SelectionHost) recordTask.task;
                    ((SelectionHost) recordTask.task).setMode(mask);
                    if (this.idOneListener != null) {
                        ((SelectionHost) recordTask.task).addListener((IdentifiedListener)this.idOneListener);
                    }
                    if (this.idZeroListener != null) {
                        ((SelectionHost) recordTask.task).addListener((IdentifiedListener)this.idZeroListener);
                    }
                    ((SelectionHost) recordTask.task).setItem(recordTask.payload);
                    boolean available = false;
                    // Example: with 4 slots and slot 3 the only null one, mask becomes 3 and the
                    // next pending task is tried; with none null the method returns.
                    for (i = 0; i < this.workers.length; i++) {
                        if (this.workers[i] == null) {
							mask = i;
                            available = true;
                            break;
                        }
                    }
                    if (available) {
                        continue;
                    } else {
                        return;
                    }
            } else {
                return;
            }
        }
    }

    /**
     * True if any running worker's getPosition() shares a bit with mask, or, when returnImmediate
     * is false, any pending task's does. Example: mask 0x6 matches a position of 0x4 but not 0x1.
     */
    public final boolean hasRunningType(int mask, boolean returnImmediate) {
        int i;
        if (this.workers != null) {
            i = 0;
            while (i < this.workers.length) {
                if (this.workers[i] == null || (this.workers[i].getPosition() & mask) == 0) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        if (!returnImmediate && this.pending != null) {
            i = 0;
            while (i < this.pending.size()) {
                if ((((SelectionHost) ((TaskHandle) this.pending.get(i)).task).getPosition() & mask) == 0) {
                    i++;
                } else {
                    return true;
                }
            }
        }
        // When nothing is queued and no workers exist, the static trimEnabled flag that putBitmap
        // sets for large bitmaps is switched off; the result is false either way.
        if (!BitmapCacheEntry.trimEnabled) {
            return false;
        }
        if (this.pending == null || this.pending.size() == 0) {
            if (this.workers == null || this.workers.length == 0) {
                BitmapCacheEntry.trimEnabled = false;
            }
        }
        return false;
    }

    /**
     * Stores bitmap in slot pageFBASize under key entryIndex of the group in the low 28 bits of
     * cacheIndex; slot 0 holds the Integer header, so pageFBASize must be 1..8. Returns 0 when
     * stored within limits or when cache, bitmap, group or key map is missing, 16 when the slot
     * already holds a bitmap, otherwise bit 1 for memory over maxBytes and bit 2 for disk bytes
     * over maxDiskBytes. Large bitmaps go to the cache's single pendingBitmap slot, not the entry.
     */
    public final int putBitmap(int cacheIndex, int entryIndex, Bitmap bitmap, int audienceRep, int mode, int pageFBASize) {
        BitmapCache cache = this.cache;
        int result = 0;
        if (cache == null || bitmap == null) {
            return 0;
        }
        BitmapCacheEntry toStore;
        int flags;
        boolean waitForLarge;
        int largeKey;
        int largeSlot;
        int largeGroup;
        synchronized (cache) {
            // The top 4 bits of cacheIndex are masked off here but kept in lastAccess. Example:
            // 0x80000003 selects group 3.
            int group = cacheIndex & 0xfffffff;
            if (group >= cache.entries.size()) {
                return result;
            }
            LookupCache cacheGroup = (LookupCache) cache.entries.get(group);
            HashMap entries = cacheGroup.cache;
            if (entries == null) {
                return result;
            }
            Object[] slots = (Object[]) entries.get(entryIndex);
            if (slots == null) {
                // slot 0 holds the packed header, the other slots hold entries
                slots = new Object[9];
                // Example: mode 2 and audienceRep 5 give 0x20005; an audienceRep above 0xFFFF
                // would overlap the mode bits.
                slots[0] = mode << 16 | audienceRep;
                cacheGroup.cache.put(entryIndex, slots);
            }
            int byteCount = bitmap.getAllocationByteCount();
            boolean large = false;
            if (BitmapCacheEntry.logEnabled) {
                // Bitmaps over 1 MiB (1048576 bytes) count as large only while
                // BitmapCacheEntry.logEnabled is set.
                large = byteCount > 1048576;
                if (large) {
                    BitmapCacheEntry.trimEnabled = true;
                }
            }
            BitmapCacheEntry entry = (BitmapCacheEntry) slots[pageFBASize];
            toStore = null;
            // A new entry goes to the newest end of the cache's list and its bytes count toward
            // diskBytes even when large; the group's count grows by one.
            if (entry == null) {
                entry = new BitmapCacheEntry();
                entry.cacheLevel = entryIndex;
                entry.cacheIndex = pageFBASize;
                entry.bitmap = large ? null : bitmap;
                entry.lastAccess = cacheIndex;
                slots[pageFBASize] = entry;
                cache.linkNewest(entry);
                cache.diskBytes += byteCount;
                cacheGroup.count++;
            } else {
                // A filled slot is not replaced: the caller's bitmap is recycled and 16 returned,
                // so the caller must not use it afterwards.
                if (entry.bitmap != null) {
                    bitmap.recycle();
                    return 16;
                }
                if (!large) {
                    entry.bitmap = bitmap;
                }
                // Re-linking marks an existing entry as newest, so trim reaches it last.
                cache.unlink(entry);
                cache.linkNewest(entry);
            }
            flags = cache.flags;
            // Disk overflow is reported only when cache flag 2 is set, and never while a trim is
            // running.
            if ((flags & 2) != 0 && !cache.trimming && cache.diskBytes > cache.maxDiskBytes) {
                result = 2;
            } else {
                result = 0;
            }
            if (large) {
                // Only one large bitmap is parked at a time; if the slot is taken, its current
                // owner's key, slot and group are remembered and this call waits below.
                if (cache.pendingBitmap == null) {
                    cache.pendingBitmap = bitmap;
                    cache.pendingKey = entryIndex;
                    cache.pendingSample = pageFBASize;
                    cache.pendingIndex = cacheIndex;
                    waitForLarge = false;
                    largeKey = 0;
                    largeSlot = 0;
                    largeGroup = 0;
                } else {
                    largeKey = cache.pendingKey;
                    largeSlot = cache.pendingSample;
                    largeGroup = cache.pendingIndex;
                    toStore = entry;
                    waitForLarge = true;
                }
                // An entry with byteCount 0 has not been written, so it is written to disk below.
                if (entry.byteCount == 0) {
                    toStore = entry;
                }
                // Bit 31 of lastAccess is set for large bitmaps; the group is read back as
                // lastAccess & 0xfffffff, which ignores it.
                entry.lastAccess |= 0x80000000;
            } else {
                // Only non-large bitmaps count in bitmapBytes and bitmapCount; the first one also
                // seeds trimCursor.
                long resident = cache.bitmapBytes += byteCount;
                cache.bitmapCount++;
                if (cache.trimCursor == null) {
                    cache.trimCursor = entry;
                }
                if (!cache.trimming && resident > cache.maxBytes) {
                    result |= 1;
                }
                waitForLarge = false;
                largeKey = 0;
                largeSlot = 0;
                largeGroup = 0;
            }
        }
        // Disk writing and the wait loop run outside the cache lock so other threads can change
        // pendingBitmap meanwhile.
        if (toStore != null) {
            if (toStore.byteCount == 0) {
                toStore.writeToDisk(flags, cache.getEntryFile(toStore.lastAccess & 0xfffffff, true), bitmap);
            }
            // wait for the large bitmap slot to clear, or take it over once its owner stays the same for three polls
            int waits = 0;
            while (waitForLarge) {
                synchronized (cache) {
                    Bitmap current = cache.pendingBitmap;
                    // waits counts 50 ms sleeps since the owner last changed, so a takeover needs
                    // three sleeps, about 150 ms, with the same owner; the old bitmap is recycled
                    // first.
                    if (current == null || waits > 2) {
                        if (current != null) {
                            current.recycle();
                        }
                        cache.pendingBitmap = bitmap;
                        cache.pendingKey = entryIndex;
                        cache.pendingSample = pageFBASize;
                        cache.pendingIndex = cacheIndex;
                        break;
                    }
                    int key = cache.pendingKey;
                    // A different owner restarts the count.
                    if (key != largeKey || cache.pendingSample != largeSlot || cache.pendingIndex != largeGroup) {
                        largeSlot = cache.pendingSample;
                        largeGroup = cache.pendingIndex;
                        waits = 0;
                        largeKey = key;
                    }
                }
                try {
                    Thread.sleep(50L);
                    waits++;
                } catch (Exception e) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Ids 0 and 1 replace the stored holder and add to its count, so such a listener must be a
     * ListenerHolder; a listener of any id is added to each running worker. Tasks started later
     * receive only the two holders.
     */
    public final void addListener(IdentifiedListener listener) {
        if (listener.getId() == 0) {
            this.idZeroListener = (ListenerHolder) listener;
            this.idZeroCount++;
        } else if (listener.getId() == 1) {
            this.idOneListener = (ListenerHolder) listener;
            this.idOneCount++;
        }
        if (this.workers != null) {
            for (int i = 0; i < this.workers.length; i++) {
                SelectionHost receiver = this.workers[i];
                if (receiver != null) {
                    receiver.addListener(listener);
                }
            }
        }
    }

    /**
     * Appends id even if already present and returns the new list size.
     */
    public final int addSessionId(int id) {
        if (this.sessionIds == null) {
            this.sessionIds = new ArrayList();
        }
        this.sessionIds.add(Integer.valueOf(id));
        return this.sessionIds.size();
    }

    /**
     * Returns sessionLast, then clears the ids and resets the counters.
     */
    public final int endSession() {
        int last = this.sessionLast;
        this.sessionIds = null;
        this.sessionLast = -1;
        this.sessionTotal = 0;
        return last;
    }

    /**
     * Returns the bitmap from the group last opened by openGroup, or an empty DecodedImage(0, 0,
     * 0) when there is no cache or lastIndex is outside the group list. The range check runs under
     * the cache lock, getBitmap after it.
     */
    public final imaging.DecodedImage lookupCurrent(int x, int y, int level) {
        BitmapCache cache = this.cache;
        if (cache != null) {
            int index = this.lastIndex;
            int count;
            synchronized (cache) {
                if (index >= 0 && index < cache.entries.size()) {
                    count = ((LookupCache) cache.entries.get(index)).count;
                } else {
                    count = -1;
                }
            }
            if (count != -1) {
                return cache.getBitmap(this.lastIndex, x, y, level);
            }
        }
        return new imaging.DecodedImage(0, 0, 0);
    }

    /**
     * Linear search: returns the first position of id, or -1 when it is absent or no session
     * exists.
     */
    public final int indexOfSessionId(int id) {
        if (this.sessionIds == null) {
            return -1;
        }
        for (int i = 0; i < this.sessionIds.size(); i++) {
            if (((Integer) this.sessionIds.get(i)).intValue() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the ids into a new array; returns null, not an empty array, when no session has
     * started.
     */
    public final int[] getSessionIds() {
        ArrayList ids = this.sessionIds;
        if (ids == null) {
            return null;
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < this.sessionIds.size(); i++) {
            result[i] = (Integer) this.sessionIds.get(i);
        }
        return result;
    }

    public final int getSessionIdCount() {
        ArrayList ids = this.sessionIds;
        if (ids == null) {
            return 0;
        }
        return ids.size();
    }

    public final boolean hasSessionId(int id) {
        return indexOfSessionId(id) != -1;
    }

    /**
     * Drops the cache only if pendingState is still 1, meaning requestTrim ran and no openGroup
     * has raised it to 2 since; either way the state returns to 0 so the next requestTrim can
     * flush again.
     */
    public final void releaseCache() {
        synchronized (this) {
            if (this.cache != null) {
                if (this.pendingState == 1) {
                    this.cache = null;
                }
                this.pendingState = 0;
            }
        }
    }

    /**
     * Removes the entry at slot of key in the group named name, evicts its file, and drops the key
     * once no other slot 1..8 holds anything. A slot outside 1..8 or a negative group index does
     * nothing.
     */
    public final void removeEntry(String name, int key, int slot) {
        BitmapCache cache = this.cache;
        if (cache != null) {
            int group = cache.indexOf(name);
            synchronized (cache) {
                int i = 1;
                if (slot >= 1 && slot <= 8 && group >= 0) {
                    Object[] slots = (Object[]) ((LookupCache) cache.entries.get(group)).cache.get(key);
                    if (slots != null) {
                        BitmapCacheEntry entry = (BitmapCacheEntry) slots[slot];
                        if (entry != null) {
                            cache.remove(entry);
                            entry.evictFile(cache.flags, null);
                            // drop the key once no other slot is in use
                            for (; i <= 8 && (i == slot || slots[i] == null); i++) {}
                            // i passes 8 only if every other slot is null; the removed slot itself
                            // is skipped by the i == slot test.
                            if (i > 8) {
                                ((LookupCache) cache.entries.get(group)).cache.remove(Integer.valueOf(key));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the named group and stores its index in lastIndex. The cache is created lazily under
     * this lock with a re-check, and only once an id-1 listener is registered, else -1 is
     * returned. If a flush is pending (state 1) the state goes to 2 so releaseCache keeps the
     * cache.
     */
    public final int openGroup(String name) {
        if (name == null) {
            return -1;
        }
        if (this.cache == null) {
            synchronized (this) {
                if (this.cache == null) {
                    if (this.idOneListener == null) {
                        return -1;
                    }
                    this.cache = new BitmapCache();
                    this.cache.init(0, MyContext.getContext().getCacheDir());
                    this.pendingState = 0;
                } else if (this.pendingState == 1) {
                    this.pendingState++;
                }
            }
        } else {
            synchronized (this) {
                if (this.pendingState == 1) {
                    this.pendingState++;
                }
            }
        }
        return this.lastIndex = this.cache.openEntry(name);
    }

    /**
     * Flag 2 evicts the oldest entries until diskBytes is at most half of maxDiskBytes; flag 1
     * then trims memory to maxBytes. Example: maxDiskBytes of 100 MB gives a 50 MB target.
     */
    public final void trim(int flags) {
        BitmapCache cache = this.cache;
        if (cache == null) {
            return;
        }
        trimTotal:
        if ((flags & 2) != 0) {
            long target = cache.maxDiskBytes / 2L;
            synchronized (cache) {
                // The trimming flag keeps a second disk trim from running at once; the labeled
                // break skips to the memory step.
                if (cache.trimming) {
                    break trimTotal;
                }
                cache.trimming = true;
            }
            // evict from the tail until the total size drops to half the limit
            while (true) {
                // The lock is taken once per eviction, so other threads can use the cache between
                // removals.
                synchronized (cache) {
                    long total = cache.diskBytes;
                    if (total < 0L) {
                        cache.trimming = false;
                        break;
                    }
                    int freed = 0;
                    if (total > target) {
                        BitmapCacheEntry head = cache.newest;
                        BitmapCacheEntry tail = cache.oldest;
                        // With cache flag 4 set, the last remaining entry (newest equals oldest)
                        // is kept.
                        if ((head != tail || (cache.flags & 4) == 0) && tail != null) {
                            // The low 28 bits of lastAccess drop the large-bitmap bit 31 and give
                            // the group.
                            int group = tail.lastAccess & 0xfffffff;
                            if (group < cache.entries.size()) {
                                LookupCache cacheGroup = (LookupCache) cache.entries.get(group);
                                HashMap entries = cacheGroup.cache;
                                // A missing key map, or an empty one while bytes are still
                                // counted, ends the trim.
                                if (entries == null || entries.isEmpty() && cache.diskBytes != 0L) {
                                    cache.trimming = false;
                                    break;
                                }
                                int key = tail.cacheLevel;
                                Object[] slots = (Object[]) entries.get(key);
                                if (slots != null) {
                                    // With more than one entry the tail is unlinked and its slot
                                    // cleared; the key goes only when slots 1..8 are all null,
                                    // slot 0 being the header.
                                    if (cache.newest != cache.oldest) {
                                        (cache.oldest = tail.next).previous = null;
                                        slots[tail.cacheIndex] = null;
                                        int i = 1;
                                        while (i < slots.length && slots[i] == null) {
                                            i++;
                                        }
                                        if (i == slots.length) {
                                            entries.remove(Integer.valueOf(key));
                                        }
                                    } else {
                                        // Removing the only entry empties the list and drops its
                                        // key.
                                        cache.oldest = null;
                                        cache.newest = null;
                                        entries.remove(Integer.valueOf(key));
                                    }
                                    // The bytes freed are the stored size when known, otherwise
                                    // the bitmap's allocation; the memory counters shrink only if
                                    // a bitmap was held.
                                    int stored = tail.byteCount;
                                    if (stored > 0) {
                                        freed = stored;
                                    } else if (tail.bitmap != null) {
                                        freed = tail.bitmap.getAllocationByteCount();
                                    }
                                    cache.diskBytes -= freed;
                                    if (tail.bitmap != null) {
                                        cache.bitmapBytes -= freed;
                                        cache.bitmapCount--;
                                    }
                                    cacheGroup.count--;
                                }
                                // The file is evicted even when the key had no slot array.
                                tail.evictFile(cache.flags, cache.getEntryFile(group, true));
                            }
                            continue;
                        }
                    }
                }
                // Reached when the total is at or under target or no entry can be evicted.
                cache.trimming = false;
                break;
            }
        }
        // Runs whether the disk step ran or was skipped.
        if ((flags & 1) != 0) {
            cache.trimToSize(cache.maxBytes);
        }
    }
}
