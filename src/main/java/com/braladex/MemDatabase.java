/*
 * Wraps a native database library that is loaded when the class initializes, and adds handle
 * lifecycle, query helpers and management of the files on disk. Each instance keeps one native
 * handle in the inherited handle field: openHandle, ensureOpen, acquireHandle and acquireRef open
 * it or add references, and closeHandle drops one reference, closing the handle and unregistering
 * from dbcore.Checksum when the count reaches zero. Most instance methods pass this.handle to a
 * private native method, and those that check for a closed handle return -1, null or 0 instead.
 * Query results arrive as RSet objects, which the query methods wrap in RSetCursor. Static helpers
 * delete, repair and rename the files that share a database's base name, and renameDatabase works
 * with the open-database registry under the class lock, retrying while the database is still
 * referenced. The native side calls back into ProgressUpdate, which routes progress to the static
 * sinks held by AbstractDatabase.
 */
package com.braladex;

import format.SqlFormatter;

import app.base.AppUtils;

import android.os.AsyncTask;

import com.braladex.Int.DBBLOB$BlobOpenResult;
import com.talnerel.ProgressCallback;

import java.io.File;

import tasks.ProgressSink;

/**
 * Concrete native-backed database; AbstractDatabase.dispatchFlags and getJournalDir cast this to
 * MemDatabase, so it is the type those base methods expect at runtime.
 */
public class MemDatabase extends AbstractDatabase {

    /**
     * Reset to false once the library loads, then set to true by every constructor, so it records
     * whether any instance has been built since class load.
     */
    public static boolean initialized;

    static {
        // Every native method below is resolved against this library, so the class cannot
        // initialize if loading fails.
        System.loadLibrary("BralaDexLib");
        initialized = false;
    }

    /**
     * -1 means not yet read; getFlags fills it from the native side the first time it is called on
     * an open handle.
     */
    public int cachedFlags;

    public MemDatabase(String libDir, String dbPath, String dbKey) {
        super(dbPath, dbKey);
        this.cachedFlags = -1;
        // The one-time directory and header setup runs only when Int5 returns 0; any other value
        // skips straight to marking the class initialized.
        if (MemDatabase.Int5() == 0) {
            String trimmed = libDir;
            // Only one trailing slash is removed: "/data/lib/" becomes "/data/lib", but
            // "/data/lib//" becomes "/data/lib/". An empty libDir gives len -1, so both native
            // setup calls are skipped.
            int len = trimmed.length() - 1;
            if (len >= 0) {
                if (trimmed.charAt(len) == '/') {
                    trimmed = trimmed.substring(0, len);
                }
                MemDatabase.Int27(SqlFormatter.concat(trimmed, "/MNotesProc"));
                MemDatabase.Int4(trimmed, "MWM\r\n00000001\r\n");
            }
            MemDatabase.Int5();
        }
        MemDatabase.initialized = true;
    }

    // Result set built by the native query calls.
    public static class RSet {
        /**
         * Set from extraBuffer's length by the constructors; it is 0 when no extra buffer is
         * supplied.
         */
        public int dataLength;
        public final int fieldCount;
        public final int flags;
        public final int lengthLimit;
        public byte[] dataBuffer;
        public String[] columnNames;
        public int[] columnTypes;
        /**
         * The query wrappers treat a value of 0 or less as an empty result and return no cursor.
         */
        public final int recordCount;
        public final int rowCount;
        public final int columnCount;
        public final int recordSize;
        public final int columnOffset;
        public final int rowOffset;
        public final int[] offsets;
        /**
         * Derived as dataBuffer.length / recordSize, so a 120-byte buffer with 12-byte records
         * gives 10. A null buffer gives 0, and a non-null buffer with recordSize 0 throws
         * ArithmeticException.
         */
        public int recordTotal;
        public final int windowSize;
        public byte[] extraBuffer;

        /**
         * Shorter form used when no column metadata is supplied, which leaves columnNames and
         * columnTypes null.
         */
        public RSet(int colCount, int rowCount, int colOffset, int rowOffset,
                int recCount, int fieldCount, int[] offsets, byte[] dataBuf,
                byte[] extraBuf, int lengthLimit, int recordSize, int flags, int windowSize) {
            this.dataLength = 0;
            this.columnCount = colCount;
            this.rowCount = rowCount;
            this.columnOffset = colOffset;
            this.rowOffset = rowOffset;
            this.recordCount = recCount;
            this.fieldCount = fieldCount;
            this.recordSize = recordSize;
            this.flags = flags;
            this.offsets = offsets;
            this.dataBuffer = dataBuf;
            this.extraBuffer = extraBuf;
            this.lengthLimit = lengthLimit;
            this.recordTotal = dataBuf != null ? dataBuf.length / recordSize : 0;
            this.dataLength = extraBuf != null ? extraBuf.length : 0;
            this.windowSize = windowSize;
        }

        /**
         * Same derivation as the shorter constructor, with column names and types also stored for
         * callers that need them.
         */
        public RSet(int colCount, int rowCount, int colOffset, int rowOffset,
                int recCount, int fieldCount, int[] offsets, byte[] dataBuf,
                byte[] extraBuf, int lengthLimit, int recordSize, int flags, int windowSize,
                String[] colNames, int[] colTypes) {
            this.dataLength = 0;
            this.columnCount = colCount;
            this.rowCount = rowCount;
            this.columnOffset = colOffset;
            this.rowOffset = rowOffset;
            this.recordCount = recCount;
            this.fieldCount = fieldCount;
            this.recordSize = recordSize;
            this.flags = flags;
            this.offsets = offsets;
            this.dataBuffer = dataBuf;
            this.extraBuffer = extraBuf;
            this.lengthLimit = lengthLimit;
            this.recordTotal = dataBuf != null ? dataBuf.length / recordSize : 0;
            this.dataLength = extraBuf != null ? extraBuf.length : 0;
            this.columnNames = colNames;
            this.columnTypes = colTypes;
            this.windowSize = windowSize;
        }
    }

    /**
     * Pairs a byte array with a starting offset into it; the array reference is stored as given.
     */
    public static class RSetWnd {
        public final byte[] data;
        public final int offset;

        public RSetWnd(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }
    }

    public static class CSVOpt {
        public CSVOpt(byte[] data) {
        }

        public CSVOpt(int a, int b, int c, int d, byte[] data, byte[] data2) {
        }
    }

    /**
     * Deletion job run as a tasks.DBTask; doDBTask always returns 0 whatever the individual
     * deletes report.
     */
    public static class DBDeleter implements tasks.DBTask {

        public final String dirPath;

        public final String dbName;

        /**
         * When true, only the main, log and temp files go, and data.db, the .blo file and the
         * folders stay on disk.
         */
        public final boolean keepData;

        public final String bloPath;

        public final String extraPath;

        public DBDeleter(String dirPath, String dbName, String bloPath, String extraPath,
                boolean keepData) {
            this.dirPath = dirPath;
            this.dbName = dbName;
            this.keepData = keepData;
            this.bloPath = bloPath;
            this.extraPath = extraPath;
        }

        @Override
        public int doDBTask() {
            boolean keepData = this.keepData;
            String dbName = this.dbName;
            String dirPath = this.dirPath;
            // The keepData branch relies on removeDatabaseFiles to ignore null or empty names.
            if (keepData) {
                MemDatabase.removeDatabaseFiles(dirPath, dbName);
            } else if (dirPath != null && dbName != null && dbName.length() != 0) {
                // Both the plain name and the "copy"-prefixed name are cleared, e.g. dirPath "/d"
                // and dbName "n" remove files based on "/d/n" and "/d/copyn".
                MemDatabase.deleteDbFiles(dirPath + "/" + dbName, false);
                MemDatabase.deleteDbFiles(dirPath + "/copy" + dbName, false);
                String bloPath = this.bloPath;
                if (bloPath != null) {
                    // The .blo path is plain concatenation, so bloPath must already end with a
                    // separator, e.g. "/b/" + "n" + ".blo".
                    new File(SqlFormatter.concat(bloPath, dbName, ".blo")).delete();
                }
                String extraPath = this.extraPath;
                if (extraPath != null) {
                    AppUtils.deleteRecursively(new File(extraPath), true);
                }
                // If dbDirectory is null, java.io.File takes the name alone, which resolves
                // against the process working directory.
                File settingsSubdir = new File(AbstractDatabase.dbDirectory, dbName);
                AppUtils.deleteRecursively(settingsSubdir, true);
            }
            return 0;
        }

        @Override
        public String getDBName() {
            return dbName;
        }
    }

    /**
     * Builds "EXEC " plus the procedure name, then appends a space and the suffix if it is not
     * empty; commandId 39 with "" gives "EXEC COMMIT". A null suffix throws, and the index must
     * fall inside commandNames.
     */
    public final String buildExecCommand(int commandId, String suffix) {
        boolean noSuffix = suffix.length() == 0;
        String base = "EXEC " + AbstractDatabase.commandNames[commandId];
        return noSuffix ? base : SqlFormatter.concat(base, " ", suffix);
    }

    /**
     * Returns 0 when the handle is closed or the cached flags equal the minimum, -5 when they
     * exceed it, and when below it returns -28 if status bit 0x100 is set, else 1. Example: flags
     * 3, minimum 5, status 0x104 gives -28.
     */
    public final int checkSchemaVersion(int minimumFlags) {
        if (this.handle == 0L) {
            return 0;
        }
        int flags = this.getFlags(false);
        if (flags < minimumFlags) {
            int statusFlags = this.getStatus();
            // getStatus returns -1 for a closed handle; mapping it to 0 stops that all-ones value
            // from passing the 0x100 test.
            if (statusFlags == -1) {
                statusFlags = 0;
            }
            return (statusFlags & 0x100) != 0 ? -28 : 1;
        }
        if (flags > minimumFlags) {
            return -5;
        }
        return 0;
    }

    /**
     * Returns true if any of the files was deleted; the non-short-circuit | makes every delete run
     * even after one succeeds. For base "/d/n" it targets /d/n.db, /d/ndata.db, /d/n.blo,
     * /d/nllog.db, /d/nslog.db and /d/ntemp.db, and skipExtra leaves ndata.db and n.blo alone.
     */
    public static boolean deleteDbFiles(String basePath, boolean skipExtra) {
        File dbFile = new File(SqlFormatter.concat(basePath, ".db"));
        boolean deleted = dbFile.delete();
        if (!skipExtra) {
            File dataFile = new File(SqlFormatter.concat(basePath, "data.db"));
            deleted = dataFile.delete() | deleted;
        }
        if (!skipExtra) {
            File bloFile = new File(SqlFormatter.concat(basePath, ".blo"));
            deleted = bloFile.delete() | deleted;
        }
        File llogFile = new File(SqlFormatter.concat(basePath, "llog.db"));
        File slogFile = new File(SqlFormatter.concat(basePath, "slog.db"));
        deleted = deleted | llogFile.delete() | slogFile.delete();
        File tempFile = new File(SqlFormatter.concat(basePath, "temp.db"));
        deleted = tempFile.delete() | deleted;
        return deleted;
    }

    /**
     * Locking on the instance stops two threads from both seeing a zero handle and opening twice.
     * An already open handle is left as is, and its refCount is not raised.
     */
    public final void ensureOpen() {
        synchronized (this) {
            if (this.handle == 0L) {
                this.openHandle();
            }
        }
    }

    // Called from native code; a negative slot reports to the active progress task.
    private static int ProgressUpdate(long progressId, int slotIndex) {

        AsyncTask activeTask;
        // A negative slot goes to the single static progressTask set by setProgress or
        // runWithProgress, and only if one is set.
        if (slotIndex < 0 && (activeTask = AbstractDatabase.progressTask) != null) {
            ((ProgressSink) activeTask).onProgress(progressId);
            return 0;
        }

        // Non-negative slots index the 8-entry progressTasks array; an empty slot or an index of 8
        // or more is ignored, and every path returns 0.
        if (slotIndex >= 0 && slotIndex < 8) {
            ProgressSink pending = AbstractDatabase.progressTasks[slotIndex];
            if (pending != null) {
                pending.onProgress(progressId);
            }
            return 0;
        }

        return 0;
    }

    /**
     * A negative position means the cursor has not moved yet, so the first call goes to the first
     * row. Returns null once no row is left, so repeated calls step through all rows.
     */
    public final RSetCursor advanceCursor(RSetCursor cursor) {
        if (cursor.getPosition() < 0) {
            return cursor.moveToFirst() ? cursor : null;
        }
        return cursor.moveToNext() ? cursor : null;
    }

    public static int getLibraryVersion() {
        return MemDatabase.Int23();
    }

    /**
     * The built command is used as a String.format template, so the suffix's format specifiers
     * receive the quoted argument, and a literal % in the suffix must be written as %%.
     */
    public final String formatCommand(int commandId, String suffix, String arg) {
        String template = this.buildExecCommand(commandId, suffix);
        return String.format(template, AppUtils.quoteString(arg));
    }

    public final String formatCommandWithArgs(int commandId, String suffix, String arg1, String arg2) {
        String template = this.buildExecCommand(commandId, suffix);
        return String.format(template, AppUtils.quoteString(arg1), AppUtils.quoteString(arg2));
    }

    /**
     * Uses the handle passed in, not this instance's own, so it works on any native handle the
     * caller holds.
     */
    public final int getRecordCount(long handle2) {
        return MemDatabase.Int33(handle2);
    }

    /**
     * Renames dir+oldName+".blo" to dir+newName+".blo", e.g. "/d/" with "a" and "b" moves /d/a.blo
     * to /d/b.blo. A null directory or a missing old file counts as success (0), and only a failed
     * rename returns -1.
     */
    public static int renameBlobFile(String newPath, String oldName, String newName) {
        if (newPath == null) {
            return 0;
        }
        File oldFile = new File(SqlFormatter.concat(newPath, oldName, ".blo"));
        if (oldFile.exists()) {
            File newFile = new File(SqlFormatter.concat(newPath, newName, ".blo"));
            if (!oldFile.renameTo(newFile)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Native entry points bound to the library loaded above. The wrappers that check for a zero
     * handle return early; the rest pass this.handle through unchecked.
     */
    private static native RSet Int49(long handle, String query);

    private static native int Int32(long handle, long recordId);

    private static native int Int45(long handle, int colIndex);

    private static native long Int7(String dbPath, String libDir);

    private static native int Int52(long handle, int index);

    private static native int Int33(long handle);

    private static native String Int1();

    private static native String Int51();

    private static native int Int21(long handle);

    private static native int Int42(long handle, int rowIndex, int colIndex, int value);

    private static native long Int28(long handle, String tableName);

    private static native RSet Int12(long handle);

    private static native int Int47(long handle, int rowIndex, int colIndex);

    private static native DBBLOB$BlobOpenResult Int37(long handle, int a, int b, long c, String blobName, int d);

    private static native int Int41(long handle, int colIndex, String value);

    private static native RSet Int11(long handle, String query);

    private static native void Int27(String dirPath);

    private static native int Int40(long handle, int offset, int size, long flags);

    private static native int Int57(long handle, int index, long value, int column, int mode);

    private static native int Int43(long handle, int offset, byte[] data, int length);

    private static native int Int13(long handle, String sql);

    private static native int Int61(long handle);

    private static native void Int63(int level, String message);

    private static native long Int6(String dbPath, String libDir);

    private static native int Int16(long handle, String filePath);

    private static native int Int58(long handle, int offset);

    private static native long Int54(long handle, int mode, long progressId);

    private static native void Int62(long value);

    private static native int Int24(long handle, String newName);

    private static native int Int15(long handle);

    private static native void Int71(long handle);

    private static native int Int53(long handle);

    private static native void Int4(String dirPath, String header);

    private static native int Int39(long handle, int offset, byte[] buffer, int length);

    private static native int Int3(String path0, String path1, String key);

    private static native int Int8(long handle, int flags);

    private static native int Int44(long handle, int rowIndex, String value, int colIndex);

    private static native String Int64(long handle, int pathType);

    private static native int Int59(long handle, int rowIndex, int colIndex);

    private static native int Int5();

    private static native int Int26(long handle);

    private static native int Int9(long handle, String key, String name);

    private static native int Int23();

    /**
     * Holds the dbcore.Checksum class lock so that decrementing the count and unregistering happen
     * together. With refCount 2, one call leaves it at 1 and the handle open; only the call that
     * reaches 0 closes the native handle, committing when commit is true. A closed handle is only
     * unregistered.
     */
    public final void closeHandle(boolean commit) {
        synchronized (dbcore.Checksum.class) {
            if (this.handle != 0L) {
                this.refCount--;
                if (this.refCount == 0) {
                    MemDatabase.Int8(this.handle, commit ? 1 : 0);
                    this.handle = 0L;
                    logging.Logger.log("MWM_94 " + dbPath);
                    if (this.deleteOnClose && dbDirectory != null) {
                        // getFileName strips the folder and extension, so "/x/notes.db" removes
                        // the folder dbDirectory/notes.
                        File dbFile = new File(dbDirectory, this.getFileName());
                        if (dbFile.exists()) {
                            AppUtils.deleteRecursively(dbFile, false);
                        }
                    }
                    dbcore.Checksum.removeOpenDatabase(this);
                }
            } else {
                dbcore.Checksum.removeOpenDatabase(this);
            }
        }
    }

    /**
     * Does no locking itself; ensureOpen supplies the lock. On success refCount is set to 1, not
     * incremented, and a non-empty key marks the folder for deletion on close.
     */
    public final void openHandle() {
        this.handle = MemDatabase.Int6(this.dbPath, this.key);
        if (this.handle == 0L) {
            logging.Logger.log("MWM_201 " + this.dbPath);
        } else {
            if (this.key != null && this.key.length() > 0) {
                this.deleteOnClose = true;
            }
            this.refCount = 1;
            logging.Logger.log("MWM_92 " + this.dbPath);
        }
        // The key is cleared even when the open fails, so a later open passes null instead of the
        // original value.
        this.key = null;
    }

    public final long getLinkId() {
        if (this.handle != 0L) {
            // Asks the native side with the fixed argument "LINK"; a closed database gives 0.
            return MemDatabase.Int28(this.handle, "LINK");
        }
        return 0L;
    }

    public final String getLastError() {
        return MemDatabase.Int1();
    }

    public final String getVersionString() {
        return MemDatabase.Int51();
    }

    /**
     * This getter and the ones after it return -1 for a closed handle, so -1 cannot be told apart
     * from a native -1.
     */
    public final int getCount() {
        if (this.handle != 0L) {
            return MemDatabase.Int21(this.handle);
        }
        return -1;
    }

    public final int getChangeCount() {
        if (this.handle != 0L) {
            return MemDatabase.Int53(this.handle);
        }
        return -1;
    }

    public final int getStatus() {
        if (this.handle == 0L) {
            return -1;
        }
        return MemDatabase.Int15(this.handle);
    }

    /**
     * Reads through to the native side only on the first call or when forceRefresh is set. On a
     * closed handle the cached value is returned unchanged, which is -1 if nothing was ever read.
     */
    public final int getFlags(boolean forceRefresh) {
        if (this.cachedFlags == -1 || forceRefresh) {
            if (this.handle != 0L) {
                this.cachedFlags = MemDatabase.Int26(this.handle);
            }
        }
        return this.cachedFlags;
    }

    public final int getTotalBytes() {
        if (this.handle == 0L) {
            return -1;
        }
        return MemDatabase.Int61(this.handle);
    }

    public final int getDataFileSize() {
        if (this.handle == 0L) {
            return -1;
        }
        // Passes the fixed name "data.db", the same suffix deleteDbFiles removes next to the main
        // file.
        return MemDatabase.Int16(this.handle, "data.db");
    }

    /**
     * Once cached, the path is returned even after the handle closes; before the first read, a
     * closed handle gives null.
     */
    public final String getFilePath() {
        if (this.filePath != null) {
            return this.filePath;
        }
        if (this.handle == 0L) {
            return null;
        }
        this.filePath = MemDatabase.Int64(this.handle, 1);
        return this.filePath;
    }

    public final String getJournalPath() {
        if (this.journalPath != null) {
            return this.journalPath;
        }
        if (this.handle == 0L) {
            return null;
        }
        // Type 2 path, cached like the type 1 path; getJournalDir strips its trailing slash for
        // use as a folder.
        this.journalPath = MemDatabase.Int64(this.handle, 2);
        return this.journalPath;
    }

    public final void flushDatabase() {
        if (this.handle == 0L) {
            return;
        }
        MemDatabase.Int71(this.handle);
    }

    @Override
    public final void runTask(int taskId) {
        // Receives the step value that setProgress has already divided by 100 and capped at
        // 10485760.
        MemDatabase.Int62(taskId);
    }

    /**
     * dispatchFlags reads a positive result as rows changed and 0 as none when deciding whether to
     * notify widgets.
     */
    public final int exec(String cmd) {
        if (this.handle == 0L) {
            return -1;
        }
        return MemDatabase.Int13(this.handle, cmd);
    }

    public final RSetCursor queryCursor(String cmd) {
        RSetCursor cursor = null;
        if (this.handle == 0L) {
            return null;
        }
        RSet result = MemDatabase.Int11(this.handle, cmd);
        // A native null and an empty result set both give null, so callers cannot tell a failure
        // from zero rows.
        if (result == null || result.recordCount <= 0) {
            return cursor;
        }
        cursor = new RSetCursor(result, this);
        return cursor;
    }

    public final RSetCursor queryCursorByName(String name) {
        RSetCursor cursor = null;
        if (this.handle == 0L) {
            return null;
        }
        RSet result = MemDatabase.Int49(this.handle, name);
        if (result == null || result.recordCount <= 0) {
            return cursor;
        }
        cursor = new RSetCursor(result, this);
        return cursor;
    }

    public final RSetCursor queryAll() {
        RSetCursor cursor = null;
        if (this.handle == 0L) {
            return null;
        }
        RSet result = MemDatabase.Int12(this.handle);
        if (result == null || result.recordCount <= 0) {
            return cursor;
        }
        cursor = new RSetCursor(result, this);
        return cursor;
    }

    /**
     * Reads column 0 of the first row; -1 comes back when the query fails or returns no rows, and
     * also when the value itself is -1.
     */
    public final int queryInt(String sql) {
        int[] out = new int[1];
        int rowCount = this.queryRows(sql, out, null);
        return rowCount > 0 ? out[0] : -1;
    }

    /**
     * Returns the field count, or -1 if the handle is closed or the query yields no rows. Only the
     * first row is read: with intOut of length 2 and stringOut of length 1, columns 0 and 1 fill
     * intOut and column 2 fills stringOut. intOut must not be null.
     */
    public final int queryRows(String sql, int[] intOut, String[] stringOut) {
        int intSlots = intOut.length;
        int stringSlots = stringOut != null ? stringOut.length : 0;
        if (this.handle == 0L) {
            return -1;
        }
        RSetCursor cursor = this.queryCursor(sql);
        if (cursor == null) {
            return -1;
        }
        int columnCount = cursor.rset.fieldCount;
        // With zero fields, both output arrays stay untouched and 0 is returned after the cursor
        // is closed.
        if (columnCount > 0) {
            cursor.moveToFirst();
            int idx = 0;
            int intIdx = 0;
            int strIdx = 0;
            // Integer slots are filled first, then string slots, from consecutive columns.
            while (true) {
                if (intIdx < intSlots) {
                    int col = idx++;
                    int val = cursor.getInt(col);
                    intOut[intIdx++] = val;
                    continue;
                }
                if (strIdx >= stringSlots) {
                    break;
                }
                int col = idx++;
                String val = cursor.getString(col);
                stringOut[strIdx++] = val;
            }
        }
        cursor.close();
        return columnCount;
    }

    public final boolean hasRecord(long recordId) {
        // The && skips the native call when the handle is closed, which gives false.
        return this.handle != 0L && MemDatabase.Int32(this.handle, recordId) != 0;
    }

    /**
     * Passes skipExtra true, so data.db and the .blo file survive for both the plain and the
     * "copy" names.
     */
    public static void removeDatabaseFiles(String path, String basename) {
        if (path != null && basename != null && basename.length() != 0) {
            MemDatabase.deleteDbFiles(path + "/" + basename, true);
            MemDatabase.deleteDbFiles(path + "/copy" + basename, true);
        }
    }

    /**
     * All four deletions run even after an earlier one succeeds, and the result is true if any
     * removed something. Null or empty names return false before touching the disk.
     */
    public static boolean deleteDatabase(String libDir, String dbName) {
        boolean deleted = false;
        if (libDir == null || dbName == null) {
            return deleted;
        }
        if (dbName.length() == 0) {
            return deleted;
        }
        String originalPath = libDir + "/" + dbName;
        boolean deletedOriginal = MemDatabase.deleteDbFiles(originalPath, false);

        String copyPath = libDir + "/copy" + dbName;
        boolean deletedCopy = MemDatabase.deleteDbFiles(copyPath, false);

        File libSubdir = new File(libDir, dbName);
        boolean deletedLib = AppUtils.deleteRecursively(libSubdir, true);
        File settingsSubdir = new File(AbstractDatabase.dbDirectory, dbName);
        boolean deletedSettings = AppUtils.deleteRecursively(settingsSubdir, true);

        deleted = deletedOriginal | deletedCopy | deletedLib | deletedSettings;
        return deleted;
    }

    /**
     * This read and several writes below pass this.handle without checking it for zero.
     */
    public final int readIntValue(int offset) {
        return MemDatabase.Int58(this.handle, offset);
    }

    public final int readBlobPart(int offset, int size) {
        return MemDatabase.Int40(this.handle, offset, size, 0L);
    }

    public final int writeValue(long value, int index, int column, int mode) {
        return MemDatabase.Int57(this.handle, index, value, column, mode);
    }

    /**
     * Returns -1 on a closed handle instead of calling the native side.
     */
    public final int writeIntAt(int a, int b, int c) {
        return this.handle == 0L ? -1 : MemDatabase.Int42(this.handle, a, b, c);
    }

    public final int writeStringField(String value, int rowIndex, int colIndex) {
        return this.handle == 0L ? -1 : MemDatabase.Int44(this.handle, rowIndex, value, colIndex);
    }

    public final int writeString(int rowIndex, String value) {
        return MemDatabase.Int41(this.handle, rowIndex, value);
    }

    public final int writeBytes(byte[] buffer, int offset, int length) {
        if (this.handle == 0L) {
            return -1;
        }
        return MemDatabase.Int43(this.handle, offset, buffer, length);
    }

    public final int readBytes(byte[] buffer, int offset, int length) {
        return MemDatabase.Int39(this.handle, offset, buffer, length);
    }

    public final int getIntValue(int colIndex) {
        return MemDatabase.Int45(this.handle, colIndex);
    }

    public final int getIntValueAt(int rowIndex, int colIndex) {
        return MemDatabase.Int59(this.handle, rowIndex, colIndex);
    }

    public static int getFieldCount(int index, long handle) {
        return MemDatabase.Int52(handle, index);
    }

    public final int getFieldValue(int rowIndex, int colIndex) {
        return MemDatabase.Int47(this.handle, rowIndex, colIndex);
    }

    /**
     * The Java parameter order differs from the native one: the String d is passed as the native
     * fifth argument and int b as the second.
     */
    public final DBBLOB$BlobOpenResult openBlob(int a, String d, long c, int b, int e) {
        return MemDatabase.Int37(this.handle, a, b, c, d, e);
    }

    public final long runWithProgress(ProgressCallback cb, long progressId, int mode) {
        if (this.handle == 0L) {
            return -1L;
        }
        // The static progressTask is shared by all databases, so the most recent call decides
        // which callback receives negative-slot progress from ProgressUpdate.
        AbstractDatabase.progressTask = cb;
        return MemDatabase.Int54(this.handle, mode, progressId);
    }

    /**
     * A closed database is opened with refCount 1. An open one only gains a reference, unless
     * forceNew asks for a second native handle, opened with libDir as the open parameter and
     * returned without being stored. The caller then owns that handle, and refCount still rises
     * when it is non-zero.
     */
    public final long acquireHandle(String libDir, boolean forceNew) {
        if (this.handle == 0L) {
            this.openHandle();
        } else if (forceNew) {
            long newHandle = MemDatabase.Int6(this.dbPath, libDir);
            if (newHandle != 0L) {
                this.refCount++;
            }
            return newHandle;
        } else {
            this.refCount++;
        }
        return this.handle;
    }

    /**
     * Returns 0 on success or the native error code. Example: a result of -3 on a closed database
     * returns -3 and leaves handle 0 and refCount untouched.
     */
    public final int acquireRef(String libDir, boolean forceNew) {
        long localHandle = this.handle;
        int localRef = 0;
        long result;
        int diff;
        if (localHandle == 0L) {
            result = MemDatabase.Int7(this.dbPath, this.key);
            // Values from -200 to -1 are error codes, anything else is the handle.
            diff = result < 0 ? (result >= -200 ? 1 : 0) : 0;
            if (diff != 0) {
                localRef = (int) result;
            } else {
                this.handle = result;
            }
            if (this.handle != 0L) {
                if (this.key != null && this.key.length() > 0) {
                    this.deleteOnClose = true;
                }
                this.refCount = 1;
                logging.Logger.log("MWM_93 " + this.dbPath);
            }
            this.key = null;
        } else {
            // On an open database, forceNew only checks the native open result: an error code is
            // returned without a reference, and any other value bumps refCount while the returned
            // value itself is not kept.
            if (forceNew) {
                result = MemDatabase.Int7(this.dbPath, libDir);
                diff = result < 0 ? (result >= -200 ? 1 : 0) : 0;
                if (diff != 0) {
                    localRef = (int) result;
                }
            }
            if (localRef == 0) {
                this.refCount++;
            }
        }
        return localRef;
    }

    /**
     * Rejects names that File would split at a separator, then allows only space, '-' to '9', '@'
     * to 'Z', '_' to 'z' and chars from 0x80 up. For example "My Notes" passes, while "a:b" and
     * "a\b" fail. "." and ".." are refused explicitly, while an empty name passes these checks.
     */
    public static boolean isValidName(String name) {
        boolean invalid;
        if (new File((File) null, name).getName().equals(name)) {
            invalid = false;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c != ' ' && (c < '-' || c > '9' && c < '@' || c > 'Z' && c < '_' || c > 'z' && c < '\u0080')) {
                    invalid = true;
                    break;
                }
            }
            if (name.contains("`/") || name.equals(".") || name.equals("..")) {
                invalid = true;
            }
        } else {
            invalid = true;
        }
        return !invalid;
    }

    public static int openAndApply(String libDir, String dirPath, String key, String val, String libDir3) {
        // Only the key is checked with isValidName; dirPath and val go into the file path
        // unchecked.
        if (!MemDatabase.isValidName(key)) {
            return -101;
        }
        // A non-null libDir replaces dirPath entirely, with a slash added, e.g. "/lib" gives
        // "/lib/".
        if (libDir != null) {
            dirPath = libDir.concat("/");
        }

        // An empty open parameter keeps deleteOnClose false, so closing this temporary instance
        // leaves its folder alone.
        MemDatabase db = new MemDatabase(dirPath, SqlFormatter.concat(dirPath, val, ".db"), "");
        db.ensureOpen();
        long handle = db.handle;
        // -1 reports a failed open; otherwise the native result is returned after the handle is
        // closed with commit.
        int result = handle == 0L ? -1 : MemDatabase.Int9(handle, key, libDir3);
        db.closeHandle(true);
        return result;
    }

    public static int repairDatabase(String libDir, String bloPath, String dbPath, String dirPath, String key, String val) {
        String fullPath = SqlFormatter.concat(dbPath, dirPath, ".db");
        // Only a positive result starts the repair; 0 or a negative value is returned as is.
        int result = MemDatabase.Int3(key, fullPath, val);
        if (result > 0) {
            removeDatabaseFiles(bloPath, dirPath);
            // The positive result is appended to "mwnmv" to name the file that is opened, so
            // result 2 opens dbPath+"mwnmv2.db" (or under libDir), with dirPath as the name
            // checked by isValidName and "data.db" passed through.
            result = MemDatabase.openAndApply(libDir, dbPath, dirPath, "mwnmv" + result, "data.db");
            if (result == 0) {
                // The first call is repeated only when the apply step returned 0; otherwise the
                // apply error is returned.
                result = MemDatabase.Int3(key, fullPath, val);
            }
        }
        return result;
    }

    // Retries up to three times while the database is still referenced.
    public static int renameDatabase(String libDir, String bloPath, String dbPath, String dirPath) {
        // bloPath is the current name and dbPath the new one; the same name returns -2 and an
        // invalid new name returns -101.
        if (bloPath.equals(dbPath)) {
            return -2;
        }
        if (!MemDatabase.isValidName(dbPath)) {
            return -101;
        }

        int attempts = 0;
        int resultCode = -1;

        while (attempts < 3) {
            boolean shouldDelete = false;
            renameBlock:
            synchronized (MemDatabase.class) {
                // The class lock keeps two renames from taking the same registry entry at once; a
                // null entry ends with -1.
                AbstractDatabase rawDb = dbcore.Checksum.openOrCreate(libDir, bloPath, dirPath);
                if (rawDb == null) {
                    resultCode = -1;
                    break renameBlock;
                }
                MemDatabase db = (MemDatabase) rawDb;
                // A database that is still referenced cannot be renamed, and -103 is the only code
                // that leads to a retry.
                if (db.refCount != 0) {
                    resultCode = -103;
                    break renameBlock;
                }

                db.ensureOpen();
                // If ensureOpen left the handle closed, acquireRef is tried and its code becomes
                // the result; an open handle starts from -1 and is overwritten below.
                resultCode = db.handle == 0L ? db.acquireRef(dirPath, false) : -1;
                if (db.handle == 0L) {
                    dbcore.Checksum.removeOpenDatabase(db);
                } else {
                    int status = db.getStatus();
                    if (status == -1) status = 0;
                    resultCode = 0x100;
                    // A status with bit 0x100 set ends with result 0x100 after a non-committing
                    // close, before any rename is tried.
                    if ((status & 0x100) != 0) {
                        db.closeHandle(false);
                        dbcore.Checksum.removeOpenDatabase(db);
                        break renameBlock;
                    }

                    String oldDbPath = db.getFilePath();
                    String oldBloPath = db.getJournalDir();
                    int renameResult = MemDatabase.Int24(db.handle, dbPath);
                    dbcore.Checksum.removeOpenDatabase(db);
                    if (renameResult == 0) {
                        // After the native rename succeeds, the .blo file in the main file's
                        // folder is renamed to the new name.
                        int bloResult = MemDatabase.renameBlobFile(oldDbPath, bloPath, dbPath);
                        if (oldBloPath != null) {
                            File oldBloDir = new File(oldBloPath);
                            if (oldBloDir.exists()) {
                                int slashIndex = oldBloPath.lastIndexOf('/');
                                if (slashIndex != -1) {
                                    String rename = oldBloPath.substring(0, slashIndex);
                                    File newBloDir = new File(rename, dbPath);
                                    // The journal folder moves to a sibling with the new name; if
                                    // that fails, the .blo rename is undone and the result becomes
                                    // -1.
                                    if (!oldBloDir.renameTo(newBloDir)) {
                                        MemDatabase.renameBlobFile(oldDbPath, dbPath, bloPath);
                                        bloResult = -1;
                                    }
                                }
                            }
                        }
                        renameResult = bloResult;
                    }
                    resultCode = renameResult;
                    // Any failure other than -2 marks the new name's files for deletion after the
                    // lock is released.
                    if (resultCode != 0 && resultCode != -2) {
                        shouldDelete = true;
                    }
                }

                // On success, the old name's folder under dbDirectory is removed.
                if (resultCode == 0 && AbstractDatabase.dbDirectory != null) {
                    File oldSyncDir = new File(AbstractDatabase.dbDirectory, bloPath);
                    AppUtils.deleteRecursively(oldSyncDir, true);
                }
            }

            if (resultCode != -103) {
                if (resultCode == 0 || shouldDelete) {
                    // Success removes what is left under the old name, and a failure removes
                    // partial files under the new name.
                    String deleteName = (resultCode == 0) ? bloPath : dbPath;
                    MemDatabase.deleteDatabase(libDir, deleteName);
                }
                return resultCode;
            }

            try {
                // Waits 200 ms between tries, for three tries at most; an interrupt returns -103
                // at once.
                Thread.sleep(200);
            } catch (Exception e) {
                return resultCode;
            }
            ++attempts;
        }

        // Reached only when all three tries found the database still referenced, so this is -103.
        return resultCode;
    }

    public static void writeLog(int level, String message) {
        // Hands the level and message to the native logger unchanged.
        Int63(level, message);
    }
}
