/*
 * Stores app settings as strings in a "settings" MemDatabase and layers typed readers and writers,
 * ';'-separated lists and indexed multi-field records on top of it. Reads go through getStringFrom
 * and queryString. Writes go through putString, which updates the entry, inserts it when nothing
 * changed and then signals listeners via processFlags. Records are reached through an index string
 * at key 848 that pairs each key with an id; getField and setField read and rebuild their
 * ';'-separated fields, and rule lists live in field 4 of those records. init must run first: it
 * fills the shared static paths, opens settingsDb and records the external storage directories
 * that resolvePath later chooses from.
 */
package com.talnerel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import app.base.AppUtils;
import dates.MovableDate;
import dbcore.Checksum;
import format.SqlFormatter;
import logging.Logger;

import java.io.File;
import java.util.Calendar;

public abstract class SettingsStore {
    /**
     * Shared settings database used by every method that takes no database argument; it is null
     * until init or openSettings runs, and until then getStringFrom returns its fallback.
     */
    public static AbstractDatabase settingsDb;
    public static String dbPath;
    public static String cachePath;
    public static String appIdentifier;
    /**
     * Holds up to four app-specific external directories recorded by init, by position; a slot
     * stays null when its volume was absent or not mounted, and resolvePath then uses dbPath
     * instead.
     */
    public static final String[] externalDirs = new String[4];

    /**
     * Key -2 bypasses the index and reads the raw string under key 990; any other key returns
     * field 4 of its indexed record, which starts with ';' when non-empty (see getField).
     */
    public static String getValue(int key) {
        if (key != -2) {
            return getEntryField(key, 4);
        }
        return getStringFrom(990, settingsDb, null);
    }

    // Scans the index (key 848) for entries of type 2 carrying flag 0x40; optionally clears that flag.
    public static int findFlaggedEntry(boolean clearFlag) {
        String index = getStringFrom(848, settingsDb, null);
        int result = -1;
        if (index != null) {
            String rest = index;
            result = -1;
            // Each pass moves past the next space and reads the id after it up to ';', walking the
            // index as ";key id" pairs. The method returns -1 when there is no index and -2 when
            // the walk ends with nothing found.
            while (true) {
                int space = rest.indexOf(32);
                if (space == -1) {
                    if (result == -1) {
                        return -2;
                    }
                    return result;
                }
                space++;
                rest = rest.substring(space);
                int id;
                if (rest != null) {
                    int end = rest.indexOf(";");
                    id = parseIntOr(-1, end != -1 ? rest.substring(0, end) : rest);
                } else {
                    id = -1;
                }
                int flags = parseIntOr(-1, getField(id, 1));
                // An id whose record has no numeric flags field stops the scan and returns
                // whatever key was found so far, possibly -1.
                if (flags == -1) {
                    return result;
                }
                // The low four bits are the entry type; only type 2 with 0x40 set qualifies. For
                // example, flags 0x42 matches, while 0x02 and 0x43 do not.
                if ((flags & 0xf) != 2 || (flags & 0x40) == 0) {
                    continue;
                }
                // indexOfKey maps the id back to its key, because setField looks records up by
                // key, not id.
                result = indexOfKey(id, index);
                // Without clearing, the first match ends the scan. With clearing, each match has
                // 0x40 removed and the scan continues, so the last cleared key is returned; a
                // failed write stops the scan at that key.
                if (!clearFlag || setField(Integer.toString(flags & ~0x40), result, 1) <= 0) {
                    break;
                }
            }
            return result;
        }
        return result;
    }

    public static String[] getStrings(int key, String[] fallback) {
        String value = getStringFrom(key, settingsDb, null);
        if (value != null && value.length() > 0) {
            // The count is one more than the number of ';', so "a;;b;" yields four parts: "a", "",
            // "b" and "". A null or empty value returns fallback unchanged.
            int count = 1;
            for (int pos = 0; pos < value.length(); pos++) {
                if (value.charAt(pos) == ';') {
                    count++;
                }
            }
            String[] parts = new String[count];
            int index = 0;
            while (true) {
                int separator = value.indexOf(59);
                String part = separator == -1 ? value : value.substring(0, separator);
                parts[index] = part;
                index++;
                if (separator == -1) {
                    return parts;
                }
                value = value.substring(separator + 1);
            }
        }
        return fallback;
    }

    public static String getString(int key) {
        return getStringFrom(key, settingsDb, null);
    }

    /**
     * Reverse of lookupId: finds " id;" and parses the text between the preceding ';' and the
     * space, so in ";12 40;" id 40 gives key 12. A null index is reread from key 848; a missing id
     * or a non-numeric key gives -1.
     */
    public static int indexOfKey(int id, String index) {
        if (index == null) {
            index = getStringFrom(848, settingsDb, null);
        }
        int result = -1;
        if (index != null) {
            int pos = index.indexOf(" " + id + ";");
            if (pos != -1) {
                String head = index.substring(0, pos);
                int start = head.lastIndexOf(59);
                if (start != -1) {
                    start++;
                    String number = head.substring(start);
                    try {
                        result = Integer.parseInt(number);
                    } catch (Exception e) {
                        // not a number: keep -1
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when the key is unindexed or the field is missing or not numeric; parseIntOr also
     * accepts a 0x prefix.
     */
    public static int getFieldInt(int key, int field) {
        return parseIntOr(-1, getEntryField(key, field));
    }

    /**
     * Bits 16 to 19 of the flags field pick a block of seven keys, and offset selects within it:
     * flags 0x30002 gives group 3 and key 21 + offset. Missing flags give -1.
     */
    public static int getGroupInt(int key, int offset) {
        int flags = getFieldInt(key, 1);
        if (flags == -1) {
            return -1;
        }
        return getIntFrom(((flags & 0xf0000) >> 16) * 7 + offset, -1, settingsDb);
    }

    /**
     * Finds the ";key " marker in the index at key 848 and parses the id up to the next ';' or the
     * end of the string. It returns -1 when the index or key is absent or the id is not numeric.
     */
    public static int lookupId(int key) {
        String index = getStringFrom(848, settingsDb, null);
        int result = -1;
        if (index != null) {
            String marker = SqlFormatter.wrapInt(key, ";", " ");
            int pos = index.indexOf(marker);
            if (pos != -1) {
                String rest = index.substring(marker.length() + pos);
                if (rest != null) {
                    int end = rest.indexOf(";");
                    result = parseIntOr(-1, end != -1 ? rest.substring(0, end) : rest);
                }
            }
        }
        return result;
    }

    // Returns the field-th ';'-separated part; field 4 returns the whole remainder prefixed with ';'.
    public static String getField(int id, int field) {
        String value = getStringFrom(id, settingsDb, null);
        if (value != null) {
            // Each pass drops one part; once separators run out the value becomes empty, so asking
            // for a field past the end returns "".
            for (int skipped = 0; skipped < field; skipped++) {
                int separator = value.indexOf(";");
                if (separator != -1) {
                    value = value.substring(separator + 1);
                } else {
                    value = "";
                }
            }
            int separator = value.indexOf(";");
            // Field 4 keeps all remaining parts with a leading ';', so setField can append it
            // directly after field 3. For example, "0;2;lbl;3;a;b" gives "lbl" for field 2 and
            // ";a;b" for field 4. An unknown id yields null.
            if (separator != -1 && field != 4) {
                return value.substring(0, separator);
            }
            if (value.length() > 0 && field == 4) {
                value = ";".concat(value);
            }
            return value;
        }
        return value;
    }

    /**
     * Takes field 2 as the label and field 3 as the count; the count is -1 when missing, and the
     * label is null when the key has no record.
     */
    public static LabelCount getLabelCount(int key) {
        String label = getEntryField(key, 2);
        int count = getFieldInt(key, 3);
        LabelCount labelCount = new LabelCount();
        labelCount.label = label;
        labelCount.count = count;
        return labelCount;
    }

    /**
     * Resolves the key to its id through the index, then reads that id's record; an unindexed key
     * reads id -1.
     */
    public static String getEntryField(int key, int field) {
        return getField(lookupId(key), field);
    }

    /**
     * Same command shape as putString's update, but with prefix 3. Statement 25 is used for the
     * database whose file name is "settings" and 23 otherwise, as in every command builder here.
     */
    public static int insertString(int key, AbstractDatabase database, String value) {
        int statement = database.getFileName().equals("settings") ? 25 : 23;
        String command = SqlFormatter.wrapInt(key, "3,", ",NULL,%s");
        MemDatabase memDatabase = (MemDatabase) database;
        return memDatabase.exec(memDatabase.formatCommand(statement, command, value));
    }

    /**
     * A "0x" or "0X" prefix switches to base 16, so "0x1F" gives 31 and "-5" gives -5. Null text
     * returns defaultValue; unparsable text does too, after its stack trace is printed.
     */
    public static int parseIntOr(int defaultValue, String str) {
        if (str != null) {
            int radix;
            if (!str.startsWith("0x") && !str.startsWith("0X")) {
                radix = 10;
            } else {
                str = str.substring(2);
                radix = 16;
            }
            try {
                defaultValue = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Listeners get flag 5 only when notify is set and exec reports more than zero affected rows.
     */
    public static void deleteEntry(int key, AbstractDatabase database, boolean notify) {
        int statement = database.getFileName().equals("settings") ? 25 : 23;
        String command = SqlFormatter.wrapInt(key, "5,", ",NULL,NULL");
        MemDatabase memDatabase = (MemDatabase) database;
        if (memDatabase.exec(memDatabase.buildExecCommand(statement, command)) > 0 && notify) {
            database.processFlags(5);
        }
    }

    public static void remove(int key) {
        deleteEntry(key, settingsDb, true);
    }

    public static void deleteKey(int key, boolean notify) {
        deleteEntry(key, settingsDb, notify);
    }

    /**
     * Stores the decimal text of value and always notifies listeners.
     */
    public static int putInt(int key, int value, AbstractDatabase database) {
        return putString(database, key, Integer.toString(value), true);
    }

    // Updates the entry and inserts it when nothing was updated.
    public static int putString(AbstractDatabase database, int key, String value, boolean notify) {
        int statement = database.getFileName().equals("settings") ? 25 : 23;
        String command = SqlFormatter.wrapInt(key, "4,", ",NULL,%s");
        MemDatabase memDatabase = (MemDatabase) database;
        int result = memDatabase.exec(memDatabase.formatCommand(statement, command, value));
        // Zero means no row changed, so the key is treated as new and inserted with the same
        // value; a negative result is returned without an insert attempt.
        if (result == 0) {
            result = insertString(key, database, value);
        }
        // Notification goes out even when both writes fail. Keys 850 to 8999 add flag 8 to the
        // base flag 4, so key 900 sends 12 and key 20 sends 4.
        if (notify) {
            database.processFlags((key >= 850 && key < 9000 ? 8 : 0) | 4);
        }
        return result;
    }

    /**
     * Joins the values with ';', so {1,2,3} becomes "1;2;3", which getInts reads back. An empty
     * array stores "", and null writes nothing and returns -1.
     */
    public static int putInts(int[] values, int key) {
        AbstractDatabase database = settingsDb;
        int result;
        if (values != null) {
            String joined;
            if (values.length > 0) {
                joined = Integer.toString(values[0]);
            } else {
                joined = "";
            }
            for (int index = 1; index < values.length; index++) {
                joined = SqlFormatter.startWith(joined, ";").append(values[index]).toString();
            }
            result = putString(database, key, joined, true);
        } else {
            result = -1;
        }
        return result;
    }

    public static void setInt(int key, int value) {
        putInt(key, value, settingsDb);
    }

    /**
     * Mirror of getValue: key -2 writes the raw string at 990; otherwise value replaces field 4
     * and needs its own leading ';' for getField to split it again. Returns true only when
     * putString reports more than zero rows.
     */
    public static boolean setValue(int key, String value) {
        if (key != -2) {
            return setField(value, key, 4) > 0;
        }
        return setString(990, value) > 0;
    }

    /**
     * A value that itself contains ';' splits into extra parts when getStrings reads it back; null
     * writes nothing and returns -1.
     */
    public static int putStrings(int key, String[] values) {
        AbstractDatabase database = settingsDb;
        int result;
        if (values != null) {
            String joined;
            if (values.length > 0) {
                joined = values[0];
            } else {
                joined = "";
            }
            for (int index = 1; index < values.length; index++) {
                joined = SqlFormatter.startWith(joined, ";").append(values[index]).toString();
            }
            result = putString(database, key, joined, true);
        } else {
            result = -1;
        }
        return result;
    }

    public static int setString(int key, String value) {
        return putString(settingsDb, key, value, true);
    }

    // Rewrites the entry with the given field replaced by value.
    public static int setField(String value, int key, int field) {
        // Each untouched field is re-read from the current record, and the rebuilt string is
        // stored under the id, not the key. No ';' goes before field 4 because getField returns it
        // with its own leading ';'. An unindexed key returns -1 without writing.
        int id = lookupId(key);
        if (id != -1) {
            return setString(id,
                    (field != 0 ? getEntryField(key, 0) : value) + ";" + (field != 1 ? getEntryField(key, 1) : value) + ";"
                    + (field != 2 ? getEntryField(key, 2) : value) + ";"
                    + (field != 3 ? getEntryField(key, 3) : value) + (field != 4 ? getEntryField(key, 4) : value));
        }
        return -1;
    }

    /**
     * Does work only while settingsDb is null, so later calls change nothing and return true. It
     * sets appIdentifier, dbPath (files dir plus "/db") and cachePath, and makes the cache the
     * database directory before opening the settings store. Returns false when the settings
     * database had to be created.
     */
    public static boolean init(Context context) {
        boolean existed = true;
        if (settingsDb == null) {
            appIdentifier = AppUtils.getAppVersionName(context);
            dbPath = SqlFormatter.concat(context.getFilesDir().getAbsolutePath(), "/db");
            String cache = cachePath = context.getCacheDir().getAbsolutePath();
            java.util.ArrayList<MemDatabase> registry = Checksum.openDatabases;
            AbstractDatabase.dbDirectory = cache;
            existed = openSettings();
            File[] externalFilesDirs = context.getExternalFilesDirs(null);
            int length = externalFilesDirs.length;
            if (length > 4) {
                length = 4;
            }
            for (int i = 0; i < length; i++) {
                File file = externalFilesDirs[i];
                if (file != null) {
                    String externalStorageState = Environment.getExternalStorageState(file);
                    // A slot is filled only for a mounted or read-only mounted volume, so
                    // externalDirs keeps the same positions as getExternalFilesDirs and
                    // resolvePath can map locations 1 to 4 onto it.
                    if (externalStorageState.equals("mounted_ro") || externalStorageState.equals("mounted")) {
                        MemDatabase.writeLog(i, externalDirs[i] = externalFilesDirs[i].getAbsolutePath());
                    }
                }
            }
        }
        return existed;
    }

    /**
     * True only when keys 20 and 21 both hold values and those equal value and text; an unparsable
     * key 20 counts as unset through the -1 fallback.
     */
    public static boolean matchesStored(int value, String text) {
        int storedInt = getIntFrom(20, -1, settingsDb);
        String storedText = getStringFrom(21, settingsDb, null);
        return storedInt != -1 && storedText != null && value == storedInt && text.equals(storedText);
    }

    public static boolean containsRule(int key, int major, int minor, String name) {
        // Rules are searched as ";name major minor;"; requiring a ';' on both sides keeps "a 1 2"
        // from matching inside ";ba 1 23;". A missing list gives false.
        String rule = SqlFormatter.concat(new StringBuilder(";").append(name).append(" ").append(major).append(" "), minor, ";");
        String list = getValue(key);
        if (list == null) {
            return false;
        }
        return list.indexOf(rule) != -1;
    }

    public static boolean containsDefaultRule(String name, int major, int minor) {
        // Key 991 names the default rule list; without it, the -2 fallback makes getValue read the
        // raw string at key 990.
        return containsRule(getIntFrom(991, -2, settingsDb), major, minor, name);
    }

    public static boolean updateRule(int key, String name, int major, int minor, boolean add) {
        // Key -1 selects the default list named by key 991.
        if (key == -1) {
            key = getIntFrom(991, -2, settingsDb);
        }
        String separator = ";";
        // Adding appends "name major minor;" to the list, or to ";" when the list is empty, so a
        // first rule gives ";a 1 2;". Returns false if the rule is already present.
        if (add && !containsRule(key, major, minor, name)) {
            String rule = name + " " + major + " " + minor + ";";
            String list = getValue(key);
            return setValue(key, (list != null && list.length() != 0 ? list : separator) + rule);
        }
        // Removing cuts the rule but keeps its leading ';': ";a 1 2;b 3 4;" minus "a 1 2" becomes
        // ";b 3 4;". An absent rule or missing list returns false.
        if (!add) {
            String rule = SqlFormatter.concat(new StringBuilder(";").append(name).append(" ").append(major).append(" "), minor, ";");
            String list = getValue(key);
            if (list != null) {
                int pos = list.indexOf(rule);
                if (pos != -1) {
                    int end = rule.length() + pos;
                    pos++;
                    return setValue(key, list.substring(0, pos) + list.substring(end));
                }
            }
        }
        return false;
    }

    /**
     * Opens the existing "settings" database under dbPath and takes its registered instance;
     * otherwise it creates a new MemDatabase at dbPath/settings.db and returns false. dbPath must
     * be set first, as init does.
     */
    public static boolean openSettings() {
        settingsDb = null;
        String path = dbPath;
        boolean existed = true;
        if (Checksum.openWithMode(path, "settings", "", true) != 0L) {
            settingsDb = Checksum.findOpenDatabase("settings");
            Log.i("MWMLib", "MWM_202 ");
        } else {
            settingsDb = new MemDatabase(dbPath, SqlFormatter.concat(new StringBuilder(), dbPath, "/settings.db"), "");
            Logger.log("MWM_200 " + dbPath);
            existed = false;
        }
        return existed;
    }

    /**
     * Removes every rule with the given name, whatever its numbers. Each match appends the text
     * before it to kept, and the scan continues from the match's closing ';'. Tracing ";a 1 2;b 3
     * 4;a 5 6;" with name a, kept goes from ";" to ";b 3 4;", the tail ends as ";", and ";b 3 4;"
     * is written. Nothing is written when no rule matched or a match lacks a closing ';'.
     */
    public static void removeRulesFor(int key, String name) {
        String list = getValue(key);
        String prefix = SqlFormatter.concat(";", name, " ");
        if (list != null) {
            boolean removed = false;
            String kept = ";";
            while (true) {
                int pos = list.indexOf(prefix);
                if (pos == -1) {
                    if (!removed) {
                        return;
                    }
                    setValue(key, list.length() > 0 ? SqlFormatter.startWith(kept).append(list.substring(1)).toString() : kept);
                    return;
                }
                pos++;
                int end = list.indexOf(";", pos);
                if (end == -1) {
                    return;
                }
                kept = SqlFormatter.startWith(kept).append(list.substring(1, pos)).toString();
                list = list.substring(end);
                removed = true;
            }
        }
    }

    public static String getDbDirectory() {
        return SqlFormatter.concat(new StringBuilder(), dbPath, "/");
    }

    public static AbstractDatabase openDatabase(String name) {
        // Opens with the last flag false, unlike openSettings; a null name or a failed open
        // returns null.
        return name != null && Checksum.openWithMode(dbPath, name, "", false) != 0L ? Checksum.findOpenDatabase(name) : null;
    }

    public static int getIntFrom(int key, int fallback, AbstractDatabase database) {
        // A missing or non-numeric value returns fallback; the 0x hex form is accepted.
        return parseIntOr(fallback, getStringFrom(key, database, null));
    }

    /**
     * Builds a read command with prefix 2 and runs it through queryString; a null database or an
     * empty result returns fallback. Every typed getter in this class funnels through here.
     */
    public static String getStringFrom(int key, AbstractDatabase database, String fallback) {
        if (database != null) {
            int statement = database.getFileName().equals("settings") ? 25 : 23;
            String command = SqlFormatter.wrapInt(key, "2,", ",NULL,NULL");
            return queryString(((MemDatabase) database).buildExecCommand(statement, command), database, fallback);
        }
        return fallback;
    }

    // Bit 0x400 selects "n-th weekday of month"; otherwise bits 4..8 hold the day, moved when 0x800 is set.
    public static int resolveDay(int rule, int limit, int year) {
        int weekdayRule = rule & 0x400;
        if (weekdayRule == 0) {
            // Bits 4 to 8 hold the day of month and bits 0 to 3 the month; only with bit 0x800
            // does adjustDate move the date, using limit as its packed bound.
            int day = rule >> 4 & 0x1f;
            if ((rule & 0x800) != 0) {
                MovableDate date = new MovableDate(limit, rule & 0xf, day);
                adjustDate(year, date);
                day = date.day;
            }
            return day;
        }
        // In weekday mode, bits 0 to 3 are the zero-based Calendar month, bits 4 to 6 the weekday
        // and bits 7 to 9 the week number, counted from 0.
        int month = rule & 0xf;
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(0L);
        instance.set(2, month);
        instance.set(1, year);
        instance.set(5, 1);
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding 5 modulo 7 makes
        // Monday 0 and Sunday 6.
        int weekday = (instance.get(7) + 5) % 7;
        int week = -1;
        int targetWeekday = weekdayRule == 0 ? -1 : rule >> 4 & 7;
        int day = 1;
        // Counts days from the 1st up to the first target weekday. The loop ends only on a match,
        // so the weekday field must be 0 to 6. If the 1st is a Wednesday (2) and the target is
        // Monday (0), it stops at day 6.
        for (; targetWeekday != weekday; weekday++, weekday %= 7) {
            day++;
        }
        if (weekdayRule != 0) {
            week = rule >> 7 & 7;
        }
        // Week 4 means a fifth occurrence that falls back one week when it passes the month end:
        // day 6 plus 28 is 34, which is over 31, so 27 is returned.
        if (week > 3) {
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(0L);
            monthCalendar.set(1, year);
            monthCalendar.set(2, month);
            if (week * 7 + day > monthCalendar.getActualMaximum(5)) {
                week--;
            }
        }
        return week * 7 + day;
    }

    /**
     * Builds a thumbnail from the first note record loaded for key and index. It returns null when
     * there is no database, no record or no bitmap.
     */
    public static DispatchCallbacks loadThumbnail(AbstractDatabase database, int key, int size, int index) {
        DispatchCallbacks thumbnail = null;
        if (database != null) {
            CacheRecord2[] records = ComplexNoteFragment.loadNotes(key, index, database);
            if (records != null && records.length > 0) {
                CacheRecord2 record = records[0];
                BitmapTaskQueue codec = DataUtils.defaults;
                Bitmap bitmap;
                if (record != null) {
                    boolean isVideo = MediaUtils.isGravityFillVertical(record.flags);
                    String fileName = record.key;
                    long length = record.timestamp;
                    // record.timestamp serves as the content size. Content is read from the
                    // database only up to 32 MiB for records whose flags pass
                    // isGravityFillVertical and 30 MiB for others. Larger video-flagged content is
                    // taken from a file under the journal path; larger other content gives no
                    // bitmap.
                    if (isVideo && length <= 33554432L || !isVideo && length <= 31457280L) {
                        MemDatabase memDatabase = (MemDatabase) database;
                        int handle = memDatabase.writeIntAt(record.rowId, 1, 0);
                        if (handle >= 0) {
                            // The handle is given a path in the cache directory named by
                            // record.key. Unless getFieldCount returns -50, a video thumbnail is
                            // made from that file, which is then deleted.
                            if (isVideo) {
                                File cacheDir = MyContext.getContext().getCacheDir();
                                String path;
                                if (cacheDir != null) {
                                    path = cacheDir.getAbsolutePath() + "/" + fileName;
                                } else {
                                    path = null;
                                }
                                if (path != null) {
                                    memDatabase.writeStringField(path, handle, 0);
                                }
                                if (MemDatabase.getFieldCount(handle, memDatabase.handle) != -50 && path != null) {
                                    bitmap = MediaUtils.createVideoThumbnail(path, size, size);
                                    new File(path).delete();
                                } else {
                                    bitmap = null;
                                }
                            } else {
                                // The size fits an int because of the 30 MiB limit above; decoding
                                // uses only the number of bytes actually read.
                                int byteCount = (int) length;
                                byte[] bytes = new byte[byteCount];
                                int read = memDatabase.writeBytes(bytes, handle, byteCount);
                                MemDatabase.getFieldCount(handle, memDatabase.handle);
                                if (read > 0) {
                                    bitmap = (Bitmap) DataUtils.decodeScaledBitmap(new ByteStreamHolder(bytes, read), size, 0).bitmap;
                                } else {
                                    bitmap = null;
                                }
                            }
                        } else {
                            bitmap = null;
                        }
                    } else if (isVideo) {
                        String path;
                        int status;
                        // A database marked deleteOnClose gives no external video path and so no
                        // bitmap.
                        if (database.deleteOnClose) {
                            path = null;
                            status = -51;
                        } else {
                            path = ((MemDatabase) database).getJournalPath() + fileName;
                            status = -1;
                        }
                        if (status == -51 || path == null) {
                            bitmap = null;
                        } else {
                            bitmap = MediaUtils.createVideoThumbnail(path, size, size);
                        }
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
                String[] extensions = MediaUtils.EXTENSIONS;
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    double scale;
                    // Scales to a width of size while keeping the aspect ratio: 400x300 at size
                    // 100 uses 0.25 and gives 100x75. Size 0 keeps the original dimensions.
                    if (size != 0) {
                        scale = (double) size / width;
                    } else {
                        scale = 1.0;
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (scale * height), true);
                }
                if (bitmap != null) {
                    thumbnail = new DispatchCallbacks(0);
                    thumbnail.bitmap = bitmap;
                }
            }
        }
        return thumbnail;
    }

    /**
     * Parses decimal only, with no 0x form here. One unparsable part, including an empty one as in
     * "1;;2", returns fallback for the whole list.
     */
    public static int[] getInts(int[] fallback, int key) {
        String value = getStringFrom(key, settingsDb, null);
        if (value != null && value.length() > 0) {
            int count = 1;
            for (int pos = 0; pos < value.length(); pos++) {
                if (value.charAt(pos) == ';') {
                    count++;
                }
            }
            int[] numbers = new int[count];
            int index = 0;
            while (true) {
                int separator = value.indexOf(59);
                String part = separator == -1 ? value : value.substring(0, separator);
                int number;
                try {
                    number = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    return fallback;
                }
                numbers[index] = number;
                index++;
                if (separator == -1) {
                    return numbers;
                }
                value = value.substring(separator + 1);
            }
        }
        return fallback;
    }

    /**
     * Fills summary from columns 0 to 4 of the first row and sets the title to the database file
     * name. On success the open cursor is returned and the caller must close it; an empty result
     * is closed here and gives null.
     */
    public static RSetCursor queryItem(AbstractDatabase database, String sql, NoteSummary summary) {
        MemDatabase memDatabase = (MemDatabase) database;
        RSetCursor cursor = memDatabase.queryCursor(sql);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int version = memDatabase.getFlags(false);
                RSetCursor row = memDatabase.advanceCursor(cursor);
                if (row != null) {
                    summary.body = row.getString(0);
                    summary.colorIndex = row.getInt(1);
                    summary.created = row.readLong(2);
                    summary.priority = row.getInt(3);
                    // When getFlags(false) is below 6, column 4 is read as an unsigned int,
                    // otherwise as a long.
                    summary.updated = version < 6 ? row.getUnsignedInt(4) : row.readLong(4);
                    summary.title = memDatabase.getFileName();
                    return cursor;
                }
            }
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Counterpart of resolveDay: only fixed-day rules with 0x800 can change month, since
     * adjustDate may roll past the month end; weekday rules return bits 0 to 3 unchanged.
     */
    public static int resolveMonth(int rule, int limit, int year) {
        int month = rule & 0xf;
        if ((rule & 0x400) == 0 && (rule & 0x800) != 0) {
            MovableDate date = new MovableDate(limit, month, rule >> 4 & 0x1f);
            adjustDate(year, date);
            month = date.month;
        }
        return month;
    }

    // Moves the date past a weekend (weekday 5 or 6) and past the packed limit date.
    public static void adjustDate(int year, MovableDate date) {
        // The weekday is taken once, from the starting date, with the millisecond value divided
        // down to seconds for dayOfWeek.
        int weekday = AppUtils.dayOfWeek((int) (AppUtils.toMillis(date.day, date.month, year) / 1000L));
        int month = date.month;
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(0L);
        instance.set(1, year);
        instance.set(2, month);
        // The month length comes from the starting month and is reused for both steps; rolling
        // past month 11 wraps to 0 without changing the year.
        int daysInMonth = instance.getActualMaximum(5);
        // Weekday 6 moves one day and weekday 5 moves two. For example, day 30 of a 30-day month
        // on weekday 5 becomes day 2 of the next month.
        if (weekday == 6 || weekday == 5) {
            int day = date.day;
            if (daysInMonth == day) {
                date.day = 1;
                if (++date.month > 11) {
                    date.month = 0;
                }
            } else {
                date.day = day + 1;
            }
            if (weekday == 5) {
                int nextDay = date.day;
                if (daysInMonth == nextDay) {
                    date.day = 1;
                    if (++date.month > 11) {
                        date.month = 0;
                    }
                } else {
                    date.day = nextDay + 1;
                }
            }
        }
        // The limit is packed like a rule, with the month in bits 0 to 3 and the day in bits 4 to
        // 8, so month 2 day 10 is 162. A date on or before it moves to the day after: month 2 day
        // 8 becomes month 2 day 11, and a limit on a month's last day gives the 1st of the next
        // month.
        int limit = date.limit;
        int limitMonth = limit & 0xf;
        int limitDay = limit >> 4 & 0x1f;
        int currentMonth = date.month;
        int currentDay = date.day;
        if (currentMonth == limitMonth ? currentDay == limitDay || currentDay < limitDay : currentMonth < limitMonth) {
            date.month = limitMonth;
            date.day = limitDay;
            // The day is set to 1 before the month so that a leftover day such as 31 cannot roll
            // the calendar into the following month before getActualMaximum is read.
            instance.set(5, 1);
            instance.set(2, limitMonth);
            if (instance.getActualMaximum(5) == limitDay) {
                date.day = 1;
                if ((date.month = limitMonth + 1) > 11) {
                    date.month = 0;
                }
            } else {
                date.day = limitDay + 1;
            }
        }
    }

    /**
     * Returns column 0 of the first row, or nullValue when there is no cursor or no row; any
     * cursor obtained is closed before returning.
     */
    public static String queryString(String selectSql, AbstractDatabase abstractDatabase, String nullValue) {
        RSetCursor cursor = ((MemDatabase) abstractDatabase).queryCursor(selectSql);
        String result = nullValue;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result = cursor.getString(0);
                }
            }
            cursor.close();
        }
        return result;
    }

    // Low three bits select the storage location; bit copy into 3..5 when key 142 is set.
    public static int getStorageFlags() {
        // Key 141 defaults to 1 below API level 24 and 0 from 24 on. For example, location 2 with
        // key 142 set to 1 gives 2 | 16 = 18.
        int location = getIntFrom(141, Build.VERSION.SDK_INT < 24 ? 1 : 0, settingsDb) & 7;
        return location != 0 && getIntFrom(142, 0, settingsDb) == 1 ? location | location << 3 : location;
    }

    /**
     * Locations 1 to 4 map to externalDirs[0] to [3] when init recorded them; location 0, 5 to 7
     * or an unrecorded directory keeps the file under dbPath.
     */
    public static String resolvePath(String name) {
        String path = dbPath + "/" + name;
        int location = getStorageFlags() & 7;
        String[] dirs = externalDirs;
        if (location == 1 && dirs[0] != null) {
            path = dirs[0] + "/" + name;
        } else if (location == 2 && dirs[1] != null) {
            path = dirs[1] + "/" + name;
        } else if (location == 3 && dirs[2] != null) {
            path = dirs[2] + "/" + name;
        } else if (location == 4 && dirs[3] != null) {
            path = dirs[3] + "/" + name;
        }
        return path;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onStateChanged(boolean active) {}

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int check() {
        return 0;
    }

    /**
     * Instance behaviour is left to subclasses; none of the static members above call these
     * methods.
     */
    public abstract void refresh();

    public abstract int getCount();

    public abstract DispatchCallbacks createThumbnail(int size, int format, int contentColor, String contentDescription);

    public abstract NoteSummary readItem(int index);
}
