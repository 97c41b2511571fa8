/*
 * Mutable data holder tying a typed entry to its parent record, tags, path and title.
 */
package com.talnerel;

public final class ItemEntry {
   public int type;
   public CacheRecord2 parent;
   public String[] tags;
   public String path;
   public String title;
}
