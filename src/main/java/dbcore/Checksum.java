package dbcore;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import java.util.ArrayList;

/**
 * The registry of open databases, one MemDatabase per name, moved here from
 * com.braladex.lib.MemDatabase. Its class lock also guards MemDatabase.closeHandle.
 */
public final class Checksum {

    public static ArrayList<MemDatabase> openDatabases = new ArrayList<MemDatabase>();

    static public synchronized MemDatabase findOpenDatabase(String name)
    {
        for (int i = 0; i < openDatabases.size(); i++)
        {
            if (openDatabases.get(i).getFileName().equals(name))
                return openDatabases.get(i);
        }
        return null;
    }

    public static void removeOpenDatabase(MemDatabase db)
    {
        // Removes by identity and only the first match.
        for (int i = 0; i < openDatabases.size(); i++)
        {
            if (openDatabases.get(i) == db)
            {
                openDatabases.remove(i);
                break;
            }
        }
    }

    /**
     * Looks up by getFileName only, so the same name in another directory, or with another
     * key, returns the object already listed. This method is not synchronized; its synchronized
     * callers guard the list.
     */
    public static MemDatabase openOrCreate(String userHome, String dbName, String key)
    {
        for (int i = 0; i < openDatabases.size(); i++)
        {
            if (openDatabases.get(i).getFileName().equals(dbName))
            {
                return openDatabases.get(i);
            }
        }
        MemDatabase database = new MemDatabase(userHome, userHome  +  '/' + dbName + ".db", key);
        openDatabases.add(database);
        return database;
    }

    /**
     * Opens a connection and returns the native handle
     */
    static public long openAndCheck(String userHome, String dbName, String key){
        return openWithMode(userHome, dbName, key, true);
    }

    static public synchronized long openWithMode(String userHome, String dbName, String key, boolean encrypted)
    {
        MemDatabase database = openOrCreate(userHome, dbName, key);
        long handle = database.acquireHandle(key, encrypted);
        // Drops the entry openOrCreate just added when the open failed and nobody else holds it,
        // so a later call tries again with a new object.
        if (handle == 0 && database.refCount == 0)
            removeOpenDatabase(database);
        return handle;
    }

    /**
     * Opens a connection and returns 0 or a native error code
     */

    static public synchronized int openSetup(String userHome, String dbName, String key, boolean encrypted)
    {
        MemDatabase database = openOrCreate(userHome, dbName, key);
        int error = database.acquireRef(key, encrypted);
        if (error != 0 && database.refCount == 0)
            removeOpenDatabase(database);
        return error;
    }

    /**
     * Returns the row count of the result, or -1 when the database cannot be opened or the
     * query yields no result. Only the first row is read: ints fill columns 0 to n-1 and strings
     * follow, so 2 ints and 1 string read columns 0, 1 and 2. intValues must not be null, while
     * stringValues may be.
     */
    public static int queryRow(String userHome, String dbName, String sql, int[] intValues, String[] stringValues)
    {
        int intValueCount = intValues.length;
        int stringValueCount = (stringValues != null)? stringValues.length: 0;
        int rtn = -1;

        MemDatabase db = null;
        if (dbName != null){
            if (openWithMode(userHome, dbName, "", false) != 0 )
                db = findOpenDatabase(dbName);
        }

        if (db != null)
        {
            RSetCursor cursorRow = db.queryCursor(sql);
            if (cursorRow != null)
            {
                int cursorCount = cursorRow.rset.fieldCount;
                rtn = cursorCount;
                if (cursorCount > 0)
                {
                    cursorRow.moveToFirst();

                    int index = 0;
                    for (int i = 0; i < intValueCount; i++)
                    {
                        intValues[i] = cursorRow.getInt(index++);
                    }

                    for (int i = 0; i < stringValueCount; i++)
                    {
                        stringValues[i] = cursorRow.getString(index++);
                    }
                }
                cursorRow.close();
            }
            // Releases the reference taken by openWithMode above.
            db.closeHandle(false);
        }
        return rtn;
    }

    public static int queryFirstInt(String userHome, String DBName, String sql)
    {
        int[] returnValue = new int[1];
        int rowCount = Checksum.queryRow(userHome, DBName, sql, returnValue, null);
        if (rowCount > 0)
            return returnValue[0];
        return -1;
    }
}
