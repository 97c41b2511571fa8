/*
 * Keeps static, lazily loaded caches of saved page ids and counts for AbstractPagerActivity,
 * backed by numbered database exec commands and SettingsStore keys. Each SavedPosition wraps one
 * page id. pageList holds the primary sequence, and altPageList holds the alternate one used when
 * viewMode2 is 3 and the request type is 1. The three counts use -2 to mean not yet read; they are
 * filled from keys 2, 3 and 8, and reset to -2 after a list changes. In autoAdvance mode page ids
 * come from the lists; otherwise they are derived from the pager's current item and the cached
 * counts.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.util.ArrayList;

public final class SavedPosition {
    public static ArrayList pageList = null;
    public static ArrayList altPageList = null;
    public final int pageNumber;
    /**
     * -1, not -2, is the default passed to SettingsStore when a key is missing.
     */
    public static int primaryCount = -2;
    public static int altCount = -2;
    public static int tertiaryCount = -2;

    public SavedPosition(int n) {
        this.pageNumber = n;
    }

    public static ArrayList loadPageList(AbstractDatabase dbTemp) {
        ArrayList src = null;
        // The selector is built from 1 when viewMode2 is 3 and from 0 otherwise.
        String selector = format.SqlFormatter.prefixInt((AbstractPagerActivity.viewMode2 == 3) ? 1 : 0, "");
        MemDatabase database = (MemDatabase) dbTemp;
        RSetCursor recordset = database.queryCursor(database.buildExecCommand(36, selector));
        if (recordset != null) {
            // Returns null, not an empty list, when there is no cursor or no fields; once fields
            // exist, the first row is read before the loop checks isAfterLast.
            if (recordset.rset.fieldCount > 0) {
                src = new ArrayList();
                recordset.moveToFirst();
                src.add(new SavedPosition(recordset.getInt(0)));
                recordset.moveToNext();
                while (!recordset.isAfterLast()) {
                    src.add(new SavedPosition(recordset.getInt(0)));
                    recordset.moveToNext();
                }
            }
            recordset.close();
        }
        return src;
    }

    public static boolean truncatePages(int requestType, int pageNo, int pageId) {
        String msg;
        boolean truncated = false;
        if (AbstractPagerActivity.autoAdvance) {
            AbstractDatabase dbTemp = AbstractPagerActivity.selectDatabase(requestType);
            ArrayList pages = pageList;
            int q2 = 0;
            int flags = 2;
            // Key 8 is used when no secondary database is open, and q2 is set to 1 when the
            // secondary is reported missing.
            if (AbstractPagerActivity.viewMode2 == 3 && requestType == 1) {
                pages = altPageList;
                if (AbstractPagerActivity.secondaryDatabase == null) {
                    flags = 8;
                }
                if (AbstractPagerActivity.isSecondaryMissing()) {
                    q2 = 1;
                }
            }
            // With no list loaded, autoAdvance mode falls through to return false without touching
            // the database.
            if (pages != null) {
                if (pageNo < pages.size()) {
                    if (pageNo == 0) {
                        pages.clear();
                    } else {
                        int size = pages.size();
                        // Removes entries from the end down to index pageNo, so size 5 with pageNo
                        // 2 drops indices 4, 3 and 2 and keeps two entries.
                        while (--size >= pageNo) {
                            pages.remove(size);
                        }
                    }
                    msg = q2 + "," + pageNo + "," + pageId;
                    ((MemDatabase) dbTemp).exec(((MemDatabase) dbTemp).buildExecCommand(56, msg));
                    truncated = true;
                } else if (pageId != -1) {
                    SettingsStore.putString(dbTemp, flags, Integer.toString(pageId), true);
                }
                if (AbstractPagerActivity.viewMode2 == 3 && requestType == 1) {
                    altCount = -2;
                } else {
                    primaryCount = -2;
                }
                return truncated;
            }
        } else if (pageNo < 0) {
            int primary = getPrimaryCount();
            int tertiary = getTertiaryCount();
            msg = primary + "," + tertiary;
            MemDatabase database = (MemDatabase) AbstractPagerActivity.currentDb;
            RSetCursor recordset = database.queryCursor(database.buildExecCommand(30, msg));
            int pg;
            int pn;
            if (recordset != null) {
                if (recordset.rset.fieldCount > 0 && recordset.moveToFirst()) {
                    pg = recordset.getInt(0);
                    pn = recordset.getInt(1);
                } else {
                    // An empty or missing result reads as 0 and -1, the same values the getters
                    // give for an empty store.
                    pg = 0;
                    pn = -1;
                }
                recordset.close();
            } else {
                pg = 0;
                pn = -1;
            }
            // && binds tighter than ||, so a changed first value always saves, while a changed
            // second value saves only for pageNo -1; pageNo -2 with only pn differing returns
            // false.
            if (pg != primary || pn != tertiary && pageNo == -1) {
                saveCounts(pg, pn);
                return true;
            }
        }
        return false;
    }

    public static void appendPage(int n, int pg, int tag) {
        if (AbstractPagerActivity.autoAdvance) {
            AbstractDatabase dbTemp = AbstractPagerActivity.selectDatabase(n);
            int flags = 0;
            ArrayList pages = pageList;
            if (AbstractPagerActivity.viewMode2 == 3 && n == 1) {
                if (altPageList == null) {
                    altPageList = new ArrayList();
                }
                pages = altPageList;
                if (AbstractPagerActivity.isSecondaryMissing()) {
                    flags = 1;
                }
            } else if (pages == null) {
                pages = new ArrayList();
                pageList = pages;
            }
            // Appends only the next page in sequence: with three entries, pg 4 appends, while pg 2
            // or 6 is ignored.
            if (pg - 1 == pages.size()) {
                pages.add(new SavedPosition(tag));
                String msg = flags + "," + tag;
                ((MemDatabase) dbTemp).exec(((MemDatabase) dbTemp).buildExecCommand(38, msg));
                if (AbstractPagerActivity.viewMode2 == 3 && n == 1) {
                    altCount = -2;
                } else {
                    primaryCount = -2;
                }
            }
        }
    }

    /**
     * Updates both cached counts and persists them under keys 2 and 3 of the current database.
     */
    public static void saveCounts(int primary, int tertiary) {
        primaryCount = primary;
        tertiaryCount = tertiary;
        SettingsStore.putString(AbstractPagerActivity.currentDb, 2, Integer.toString(primary), true);
        SettingsStore.putString(AbstractPagerActivity.currentDb, 3, Integer.toString(tertiary), true);
    }

    public static int loadCount(boolean reset) {
        // 5000 is returned unchanged when autoAdvance is off.
        int count = 5000;
        if (reset) {
            clearCache();
        }
        if (AbstractPagerActivity.autoAdvance) {
            if (pageList == null) {
                pageList = loadPageList(AbstractPagerActivity.currentDb);
            }
            if (pageList != null) {
                count = pageList.size();
            } else {
                count = 0;
            }
            // Reading with a default of -1 instead of -2 marks the primary count as loaded even
            // when the key is missing.
            primaryCount = SettingsStore.getIntFrom(2, -1, AbstractPagerActivity.currentDb);
            if (AbstractPagerActivity.viewMode2 == 3) {
                if (altPageList == null) {
                    // On first use in view mode 3, the alternate list is loaded as a separate list
                    // from the current database and takes the primary count, which is persisted
                    // under key 8.
                    if (pageList != null) {
                        altPageList = loadPageList(AbstractPagerActivity.currentDb);
                    }
                    altCount = primaryCount;
                    SettingsStore.putString(AbstractPagerActivity.currentDb, 8, Integer.toString(altCount), true);
                } else {
                    // Later calls read the alternate count from key 2 of the secondary database,
                    // or from key 8 of the current one when no secondary is open.
                    AbstractDatabase dbTemp = AbstractPagerActivity.secondaryDatabase != null ? AbstractPagerActivity.secondaryDatabase : AbstractPagerActivity.currentDb;
                    altCount = SettingsStore.getIntFrom(AbstractPagerActivity.secondaryDatabase != null ? 2 : 8, -1, dbTemp);
                }
            }
        } else if (pageList == null) {
            primaryCount = -2;
            tertiaryCount = -2;
        }
        return count;
    }

    public static void switchDatabase(AbstractDatabase dbTemp) {
        // Closes the previous secondary handle before replacing it; passing null points the
        // alternate list and count back at the current database.
        if (AbstractPagerActivity.secondaryDatabase != null) {
            ((MemDatabase) AbstractPagerActivity.secondaryDatabase).closeHandle(true);
        }
        AbstractPagerActivity.secondaryDatabase = dbTemp;
        altPageList = loadPageList(AbstractPagerActivity.secondaryDatabase != null ? AbstractPagerActivity.secondaryDatabase : AbstractPagerActivity.currentDb);
        dbTemp = AbstractPagerActivity.secondaryDatabase != null ? AbstractPagerActivity.secondaryDatabase : AbstractPagerActivity.currentDb;
        int flags = AbstractPagerActivity.secondaryDatabase != null ? 2 : 8;
        altCount = SettingsStore.getIntFrom(flags, -1, dbTemp);
    }

    public static int getTertiaryCount() {
        int count = tertiaryCount;
        if (count == -2) {
            // A stored -1 is cached as is, so a missing key is read only once.
            count = SettingsStore.getIntFrom(3, -1, AbstractPagerActivity.currentDb);
            tertiaryCount = count;
        }
        return count;
    }

    public static int getPrimaryCount() {
        int n = primaryCount;
        if (n == -2) {
            n = SettingsStore.getIntFrom(2, -1, AbstractPagerActivity.currentDb);
            // Unlike the tertiary count, a missing primary value becomes 0.
            if (n == -1) {
                n = 0;
            }
            primaryCount = n;
        }
        return n;
    }

    public static int getPageId(int pageType, int pageNo, AbstractPagerActivity dbTemp) {
        int id;
        int currentPage;
        int offset;
        if (AbstractPagerActivity.autoAdvance) {
            // Page 0 maps to id 0 and page n reads entry n-1; pages beyond the list give -1.
            if (pageNo == 0) {
                return 0;
            }
            id = -1;
            ArrayList src = pageList;
            if (AbstractPagerActivity.viewMode2 == 3 && pageType == 1) {
                src = altPageList;
            }
            if (src != null && pageNo > 0) {
                if (pageNo <= src.size()) {
                    id = ((SavedPosition) src.get(pageNo - 1)).pageNumber;
                }
            }
        } else if (dbTemp == null) {
            id = -1;
        } else {
            currentPage = dbTemp.pager.getCurrentItem();
            if (currentPage <= 7) {
                id = -1;
            } else {
                // Offsets 0 and 2 give the primary count and 1 and 3 the tertiary: with current
                // item 10, pages 9 to 12 map to primary, tertiary, primary, tertiary, and page 13
                // gives -1.
                offset = (pageNo - currentPage) + 1;
                if (offset != 0) {
                    switch (offset) {
                        case 1:
                            id = getTertiaryCount();
                            break;
                        case 2:
                            id = getPrimaryCount();
                            break;
                        case 3:
                            id = getTertiaryCount();
                            break;
                        default:
                            id = -1;
                            break;
                    }
                } else {
                    id = getPrimaryCount();
                }
            }
        }
        return id;
    }

    public static int takePendingPageId(int pageType, int pageNo, AbstractPagerActivity dbTemp) {
        int id;
        int currentPage;
        int offset;
        if (AbstractPagerActivity.autoAdvance) {
            id = -1;
            ArrayList src = pageList;
            if (AbstractPagerActivity.viewMode2 == 3 && pageType == 1) {
                src = altPageList;
            }
            // At the end of the list, or with no list, the cached count is handed out once and
            // reset to -2, so a repeat call returns -1 until it is reloaded.
            if (src == null || pageNo == src.size()) {
                if (AbstractPagerActivity.viewMode2 == 3 && pageType == 1) {
                    if (altCount != -2) {
                        id = altCount;
                        altCount = -2;
                    }
                } else if (primaryCount != -2) {
                    id = primaryCount;
                    primaryCount = -2;
                }
            } else if (pageNo >= 0) {
                if (pageNo <= src.size()) {
                    id = ((SavedPosition) src.get(pageNo)).pageNumber;
                }
            }
        } else {
            id = -1;
            currentPage = dbTemp.pager.getCurrentItem();
            if (currentPage <= 7) {
                id = -1;
            } else {
                // With current item 10, page 10 gives the primary count, page 11 the tertiary, and
                // other pages -1.
                offset = (pageNo - currentPage) + 1;
                if (offset != 1) {
                    if (offset == 2) {
                        id = getTertiaryCount();
                    }
                } else {
                    id = getPrimaryCount();
                }
            }
        }
        return id;
    }

    /**
     * Only the lists and the secondary database are dropped; the counts keep their values.
     */
    public static void clearCache() {
        pageList = null;
        altPageList = null;
        if (AbstractPagerActivity.secondaryDatabase != null) {
            ((MemDatabase) AbstractPagerActivity.secondaryDatabase).closeHandle(true);
            AbstractPagerActivity.secondaryDatabase = null;
        }
    }
}
