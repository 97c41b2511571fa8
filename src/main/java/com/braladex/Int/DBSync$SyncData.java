/*
 * Built from a table id, a table name and an action string.
 */
package com.braladex.Int;

public class DBSync$SyncData {
    public DBSync$SyncData(int tableId1, String table1, String action1) { }
}
