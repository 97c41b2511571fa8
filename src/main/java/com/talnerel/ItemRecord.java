/*
 * Mutable record of a kind and level with two flag words and two optional names.
 */
package com.talnerel;

public final class ItemRecord {
   public int kind;
   public long flags = 0L;
   public String name = null;
   public String label = null;
   public int level;
   public long extraFlags = 0L;
}
