/*
 * Wraps a native database library: each instance keeps a path, an optional key and a native
 * handle, and the static IntN methods do the native work on that handle. A connection opens lazily
 * through ensureOpen, getHandle or acquireStatus, and refCount counts its users so that close()
 * releases the native handle only when the last user is gone. commit runs a COMMIT at once, hands
 * it to a background thread or leaves it to a thread already running, and reports changes through
 * the shared static dataUpdateListener. Query results arrive as RSet objects and are exposed as
 * Cursors.
 */
package com.braladex.lib;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import logging.Logger;
import util.PathUtils;
import app.base.AppUtils;

public class MemDatabase {

    /**
     * Base folder used by close(): when deleteOnClose is set, the subfolder named after
     * getDatabaseName() is deleted recursively; if this is null nothing is deleted.
     */
    public static String dataDirectory;
    /**
     * Returns 0 when dir is null or dir/oldName.blo does not exist, and -1 only when renameTo
     * fails. For example, renaming "a" to "b" in a folder that has no a.blo still returns 0.
     */
    public static int renameBlobFile(String dir, String oldName, String newName)
    {

        int rtn=0;
        if (dir != null ){
            File file = new File(PathUtils.buildPath(dir,oldName, ".blo"));
            if (file.exists()){
                File file2 = new File(PathUtils.buildPath(dir,newName, ".blo"));
                if (!file.renameTo(file2))
                    rtn = -1;
            }
        }
        return rtn;
    }

    // Nested classes

    public static class SyncData {
        public SyncData(int rec, String drive, String file){}
    }

    public interface DataUpdateListener{
            void NotifyDataChanged();
    }

    /**
     * Shared by all instances; notified by notifyListener() and by commit() depending on its
     * flags.
     */
    public static DataUpdateListener dataUpdateListener;

    // Data


    // Global open references

    public static boolean enabled = true;
    public static ProgressCallback progressCallback;
    // Open db infos cached
    public int cachedCount = -1;
    /**
     * The name and directory caches are filled on the first call while a handle is open and kept
     * afterwards, even after close() resets the handle.
     */
    public String cachedFileName;
    public String cachedDirPath;

    // Fields
    public String path = "";
    public long handle = 0;
    /**
     * Set to 1 on a successful open, raised by getHandle, acquireStatus and threaded commits, and
     * lowered by close(); the native handle is released only when this reaches 0.
     */
    public volatile int refCount = 0;
    public String key = "";
    public boolean deleteOnClose = false;  // Databases opened with a key are deleted on close after use

    // Inits
    static {
        // Runs at class initialisation, so the library is loaded before any native method or the
        // constructor runs.
        System.loadLibrary("BralaDexLib");
    }

    // Constructor

    public MemDatabase(String dataDir, String dbPath, String key){
        // The constructor does not open the database; handle stays 0 until ensureOpen, getHandle
        // or acquireStatus is called.
        path = dbPath;
        this.key = key;
        // Native layer not initialized yet: create the data directory and init file, then retry
        if (Int5() == 0 ){
            Int27(dataDir  + "/MNotesProc");
            Int4(dataDir, "MWM\r\n00000001\r\n");
            // The result of this second Int5() call is not checked.
            Int5();
        }
    }
    // --- helpers
    /**
     *  Called from native code to report progress of database actions
     */
    private static int ProgressUpdate(long count)
    {
        // Returning the callback's value lets it answer the native caller; with no callback
        // registered the answer is 0.
        if (progressCallback != null)
            return progressCallback.onProgress(count);
        else
            return 0;
    }

    public static boolean isValidName(String name)
    {
        // getName() returns only the last path segment, so any name containing '/' fails here. An
        // empty name passes this test and the loop below.
        boolean notvalid = !new File((File)null, name).getName().equals(name);
        if (!notvalid)
        {
            for (int i = 0; i < name.length(); i++)
            {
                char ch = name.charAt(i);
                // Allowed characters are space, '-' through '9', '@' through 'Z', '_' through 'z',
                // and anything from code 128 up. For example "notes 1" passes, while "a:b" fails
                // on ':' and "x~" fails on '~'.
                if (ch != ' ' && (ch < '-' || (ch > '9' && ch < '@') || (ch > 'Z' && ch < '_') || (ch > 'z' && ch < 128)))
                {
                    notvalid = true;
                    break;
                }
            }
            if (name.contains("`/")) notvalid = true;
        }
        return notvalid == false;
    }

    public static int executeSqlOnce(String path, String dbName, String fileName, String sql)
    {
        // Returns -101 for an invalid dbName, -1 when the database cannot be opened, and otherwise
        // the result of Int9.
        if (!isValidName(dbName))
            return -101;

        // The empty key leaves deleteOnClose false, so closing does not delete any files.
        MemDatabase database = new MemDatabase(path, path + "/" + fileName + ".db", "");
        database.ensureOpen();
        if (database.handle != 0)
        {
            int rtn = Int9(database.handle, dbName, sql);
            // After the successful open refCount is 1, so this close drops it to 0 and releases
            // the native handle at once.
            database.close(false);
            return rtn;
        }
        else
            return -1;
    }

    public static void notifyListener(){
        if (dataUpdateListener != null)
            dataUpdateListener.NotifyDataChanged();
    }

    // -- nonstatic methods

    // flags: 2 = commit now, 4 = commit in a thread; 9 / 0x10 select when listeners are notified
    public int commit(int flags){
        int rtn;
        if ((flags & 2) !=0) {
             rtn = this.execute("COMMIT");
            if (dataUpdateListener != null){
                // A positive result notifies when bit 0x1 or 0x8 is set, and a zero result
                // notifies when 0x10 is set. For example, flags 0x3 notify only after a positive
                // COMMIT, while 0x12 notify only after a zero one.
                if ((rtn > 0 && (flags & 9 ) !=0) ||
                        (rtn == 0 && (flags & 0x10 ) !=0))
                    dataUpdateListener.NotifyDataChanged();
            }
            return rtn;
        }
        else{ // commit through thread
            if ((flags & 4) !=0){
                if (commitTask.isStartNew(flags)){
                    // An extra reference is counted for the started thread, so a single close()
                    // from the caller does not bring refCount to 0.
                    refCount++;
                    new Thread(null, commitTask, "DBComm").start();
                }
            }
            else{ // if a commit thread is running it takes over this commit
                if (!commitTask.isStartedDoAsync(flags)){
                    rtn = this.execute("COMMIT");
                    if (dataUpdateListener != null){
                        if ((rtn > 0 && (flags & 9 ) !=0) ||
                             (rtn == 0 && (flags & 0x10 ) !=0))
                            dataUpdateListener.NotifyDataChanged();
                    }
                    return rtn;
                }
                // The running commit thread does the commit and the close
                return 0;
            }
        }
        return 0;
    }

    /**
     * Called when done with the db - decrements the reference count and disposes the connection
     */
    public void close(boolean updated){
        // The lock is on the class, so closes on any instance are serialised. The openers that
        // raise refCount take no such lock.
        synchronized (MemDatabase.class) {
            if (handle != 0) {
                /* close counter for the handle the method is called - only if down to 0 the handle will really closed */
                refCount -= 1;
                if (refCount == 0) {
                    // The updated argument is passed to the native close as 1 or 0.
                    Int8(handle, updated ? 1 :0);
                    handle = 0; /* Reset the handle so the next getHandle opens it again */
                    Logger.log("MWM_94 " + path);
                    if (deleteOnClose && dataDirectory != null)
                        AppUtils.deleteRecursively(new File(dataDirectory, getDatabaseName()), false);

                    removeOpenDatabase(this);
                }
            }
        }
     }

    /**
     * Opens the native connection and keeps its handle in this object
     */
    public final void openNative(){
        // When disabled, the handle stays as it was, so callers keep seeing 0 for a database that
        // was never opened.
        if (!enabled) return;
        handle = Int6(path, key);
        if (handle == 0)
            Logger.log("MWM_201 " + path); /* Log open Error */
        else{
            if (key !=null && key.length() > 0) /* A Key specified */
                deleteOnClose = true;
            refCount = 1;
            Logger.log("MWM_92 " + path ); /* Log open Successfully  */
         }
        // The key is cleared after every attempt, whether or not it succeeded, so a later open
        // goes through with a null key.
        key = null;
    }

    /**
     * On the first call the database is opened with the stored key and refCount becomes 1. Later
     * calls count one more reference and return the stored handle, or, when encrypted is set, a
     * new handle opened with openKey that is not stored in the handle field. The result is 0 on
     * failure, and failures are not counted.
     */
    public final long getHandle(boolean encrypted, String openKey){
        long rtnHandle = handle;

        if (handle == 0) { /* if handle was not retrieved yet do it now */
            openNative();
            rtnHandle = handle;
        }
        else{
            if (encrypted) {
                if (enabled)
                    rtnHandle = Int6(path, openKey);
                else
                    rtnHandle=0;
            }

            if (rtnHandle !=0)
                refCount +=1;  /* Counter for adapters with open connections */
        }
        return rtnHandle;
    }

    /*
        Adds reference counter in valid connect -on error no incementing
     */
    public final int acquireStatus(boolean encrypted, String openKey){
        // Returns 0 on success, or an error code, with -200 used when nothing was attempted or the
        // database is disabled.
        long rtnHandle = handle;
        int error = -200;

        if (rtnHandle == 0) { /* if handle was not retrieved yet do it now */

            // Same method - not using openNative()
            if (enabled){
                // The first open uses the stored key, not openKey.
                rtnHandle = Int7(path, key);
                // Int7 results from -200 to -1 are error codes returned to the caller. Any other
                // value counts as success and becomes the handle. For example, -5 returns -5 with
                // handle still 0, while 0 returns 0 but leaves refCount unchanged, because the
                // check below sees no handle.
                if (rtnHandle >= 0 || rtnHandle < -200) {
                    handle = rtnHandle;
                    error = 0;
                }
                else
                    error =(int) rtnHandle;
            }
            if (handle != 0) {
                if (key != null && key.length() > 0)
                    deleteOnClose = true;
                refCount = 1;
                Logger.log("MWM_93 " + path);
            }
            key = null;
        }
        else{
            if (encrypted) {
                if (enabled){
                    rtnHandle = Int7(path, openKey);
                    if (rtnHandle >= 0 || rtnHandle < -200)
                        error = 0;
                    else
                        error = (int)rtnHandle;
                }
            }
            else
                error = 0;
            // A non-encrypted call on an open database always adds a reference. An encrypted call
            // on a disabled database keeps -200 and adds none.
            if (error == 0)
                refCount +=1;  /* Counter for adapters with open connections */
        }
        return error;
    }

    /**
     * Synchronized so that two threads cannot both see handle 0 and open the database twice. It
     * adds no reference when the database is already open.
     */
    public final synchronized long ensureOpen(){
        if (handle == 0) {
         /* Handle native */
            openNative();
        }
        return handle;
    }

    public String getFileName(){
        if (cachedFileName == null){
            long h = handle;
            if (h ==0) return null;
            // Select value 1 gives the file name here, and getRawDirectory uses 2 for the
            // directory.
            cachedFileName = Int64(h, 1);
        }
        return cachedFileName;
    }
    public String getDatabaseName(){
        String result;
        // 47 and 46 are the codes for '/' and '.'. Only the last extension is removed, so
        // "/data/notes.v2.db" gives "notes.v2".
        int index = path.lastIndexOf(47);
        if (index != -1)
            result = path.substring(index + 1);
        else
            result = path;
        index = result.lastIndexOf(46);
        if (index != -1)
            result = result.substring(0, index);
        return result;
    }
    public String getDirectory(){
        String dir = getRawDirectory();
        if (dir != null && dir.endsWith("/"))
            dir = dir.substring(0, dir.length() - 1);
        return dir;
    }
    public String getRawDirectory(){
        if (cachedDirPath == null){
            long h = handle;
            if (h ==0) return null;
            cachedDirPath = Int64(h, 2);
        }
        return cachedDirPath;
    }
    public int getPageCount(boolean force){
        // -1 marks "not fetched yet". With no open handle, the cached value is returned unchanged,
        // which may be -1.
        if (cachedCount == -1  || force == true){
            long h = handle;
            if (h !=0)
             cachedCount = Int26( h );
        }
        return cachedCount;
    }
    public int getVersion(){
        long h = handle;
        if (h ==0) return -1;
        int version = Int15(h);
        return version;

    }
    public Cursor queryAll(){
        long h = handle;
        if (h ==0) return null;
        RSetCursor cursor = null;
        RSet set = Int12(h);
        // Both a closed database and an empty result give null rather than an empty cursor, so
        // callers must check for null.
        if (set != null && set.rowCount > 0)
            cursor = new RSetCursor(set);
        return cursor;
    }
    public int execute(String sql){
        long h = handle;
        if (h ==0) return -1;
        // -1 means the database is not open; any other value comes from Int13, which commit() also
        // uses for COMMIT.
        return Int13(h, sql);
    }
    public Cursor query(String sql){
        long h = handle;
        if (h ==0) return null;
        RSetCursor cursor = null;
        RSet set = Int11(h, sql);
        if (set != null && set.rowCount > 0)
            cursor = new RSetCursor(set);
        return cursor;
    }

    // Natives

    public static native String Int64(long dbHandle, int select);

    /**
     * close() passes 1 or 0 here, depending on its updated argument.
     */
    public static native int Int8(long dbHandle, int closeFlags);

    public static native int Int26(long dbHandle);

    public static native String Int1();

    public static native  void Int63(int level, String path);

    public static native  void Int27(String dataDir);

    public static native  long Int6( String path, String key);

    public static native int Int5();

    public static native  int Int3(String dataDir, String version, String timestamp);

    public static native  void Int4(String path, String content);

    public static native  int Int32(long handle1, long handle2);

    public static native  int Int16(long dbHandle, String text);

    /**
     * acquireStatus treats results from -200 to -1 as error codes and any other value as a handle.
     */
    public static native  long Int7(String path, String key);

    public static native  int Int21(long dbHandle);

    public static native String Int51();

    public static native void Int62(long dbHandle);

    public static native RSet  Int11(long dbHandle, String sql);

    public static native RSet  Int12(long dbHandle);

    public static native int Int13(long dbHandle, String sql);

    public static native int Int15(long dbHandle);

    public static native int Int24( long dbHandle, String text );

    public static native int Int33(long dbHandle);

    public static native int Int53( long dbHandle );

    public static native int  Int45(long dbHandle, int ord);


    public static native RSet Int49(long dbHandle, String sql);

    public static native int Int57(long dbHandle, int where, long key, int records, int table);

    public static native long Int54(long dbHandle, int index, long id);

    public static native int Int42(long dbHandle, int ord, int value);

    /**
     * Returns its result packed in a BlobOpenResult, which holds a result code, a size and an
     * offset.
     */
    public static native BlobOpenResult Int37(long dbHandle, int ord, int table,long id, String dataDir,int scan);

    public static native int Int39(long dbHandle, int ord, byte[] data, int length);

    public static native int Int43(long dbHandle, int ord, byte[] data, int length);

    public static native int Int52( long dbHandle, int ord );

    public static native  int Int44(long dbHandle, int ord,  String data, int length);

    public static native  int Int41(long dbHandle, int ord, String data);

    public static native  int Int420(long dbHandle, int ord, int value);

    public static native  int Int40(long dbHandle, int ord, int nLen, long nNum);

    public static native  int Int61(long dbHandle, String text);

    public static native  int Int58(long dbHandle, int ord);

    public static native  long  Int28(long dbHandle,String tableName);
    
    public static native int Int23();

    public static native int Int47(long dbHandle, int ord, int value);

    public static native int Int59(long dbHandle, int ord, int value);

    public static native int Int9(long dbHandle, String table, String sqlContent);

    public static class BlobOpenResult {
        public int resultCode;
        public int size;
        public int offset;

        public BlobOpenResult(int result, int size, int offset) {
            this.resultCode = result;
            this.size = size;
            this.offset = offset;
        }
    }

    public static class RSet {
        /**
         * dataLength follows the length of blobData, and stays 0 when blobData is null. This
         * constructor leaves stringValues and extraIntValues null.
         */
        public RSet(int subclass, int idx, int count, int columnCount, int[] intValues, byte[] keyData, byte[] blobData, int dataOffset, int flags)
        {
            this.rowCount = count;
            this.columnCount = columnCount;
            this.flags = flags;
            this.intValues = intValues;
            this.keyData = keyData;
            this.blobData = blobData;
            this.dataOffset = dataOffset;
            if (blobData != null)
                dataLength = blobData.length;
        }

        public RSet(int subclass, int idx, int count, int columnCount, int[] intValues, byte[] keyData, byte[] blobData, int dataOffset, int flags, String[] stringValues, int[] extraIntValues){
            this.rowCount = count;
            this.columnCount = columnCount;
            this.flags = flags;
            this.intValues = intValues;
            this.keyData = keyData;
            this.blobData = blobData;
            this.dataOffset = dataOffset;
            if (blobData != null)
                dataLength = blobData.length;
            this.stringValues = stringValues;
            this.extraIntValues = extraIntValues;
        }



        public int[] intValues;
        public byte[] keyData;
        public byte[] blobData;
        public  int dataOffset;
        /**
         * query() and queryAll() wrap a set in a cursor only when this is greater than 0.
         */
        public int rowCount;
        public int columnCount;
        public int flags;
        public int dataLength = 0;
        public String[] stringValues;
        public int[] extraIntValues;

    }
}
