/*
 * Describes one record by table name and either an id or a name, as chosen by keyKind. load opens
 * the table's database, queries by the chosen key and fills in the id, name and last update time
 * from the first row. buildKey turns the same fields into a key string.
 */
package com.talnerel;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import format.SqlFormatter;

public final class RecordLookup {
   public String tableName;
   public int idValue;
   public String nameValue;
   public final String keyKind;
   public long lastUpdated;

   public RecordLookup(String keyKind) {
      this.idValue = -1;
      this.lastUpdated = 0L;
      this.keyKind = keyKind;
   }

   public final void load() {
      String tableName = this.tableName;
      // Nothing is loaded without a table and at least one key; -1 and null mark an unset id and
      // name.
      if(tableName != null && (this.idValue != -1 || this.nameValue != null)) {
         AbstractDatabase db = SettingsStore.openDatabase(tableName);
         if(db != null) {
            RSetCursor cursor;
            if(this.keyKind.equals("id")) {
               String command = "15," + this.idValue;
               MemDatabase database = (MemDatabase)db;
               cursor = database.queryCursor(database.buildExecCommand(22, command));
            } else if(this.keyKind.equals("name")) {
               MemDatabase database = (MemDatabase)db;
               cursor = database.queryCursor(database.formatCommand(22, "16,NULL,%s", this.nameValue));
            } else {
               // A keyKind other than "id" or "name" runs no query, but the database is still
               // opened and closed.
               cursor = null;
            }

            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  this.idValue = cursor.getInt(0);
                  // Column 1 is read but its value is discarded.
                  cursor.getInt(1);
                  this.nameValue = cursor.getString(2);
                  this.lastUpdated = cursor.readLong(3);
               }

               cursor.close();
            }

            ((MemDatabase)db).closeHandle(false);
         }
      }
   }

   /**
    * Starts from "/" plus keyKind and, only when a table is set, adds the table and then the id or
    * name, each through SqlFormatter.startWith with "/".
    */
   public final String buildKey() {
      String key = "/" + this.keyKind;
      if(this.tableName != null) {
         key = SqlFormatter.startWith(key, "/").append(this.tableName).toString();
         if(this.keyKind.equals("id")) {
            key = SqlFormatter.startWith(key, "/").append(this.idValue).toString();
         } else if(this.keyKind.equals("name")) {
            key = SqlFormatter.startWith(key, "/").append(this.nameValue).toString();
         }
      }

      return key;
   }
}
