/*
 * A mutable holder for a record's start time, text, style, ordering, priority and repeat values;
 * it contains no logic.
 */
package com.talnerel;

public final class RecordData {
   public int startHour;
   public int startMinute;
   public String text;
   public CacheRecord2 style;
   public int sortIndex;
   public int priority;
   public int repeatCount;
   public int intervalMinutes;
   public RecordData(){
      super();
   }
}
