/*
 * A ListItem that also carries a label, a colour and a sort order. It is built either by copying
 * an existing record or from explicit fields, and the second form passes colour 0 and a date2 of
 * Long.MIN_VALUE to the base.
 */
package com.talnerel;

public final class LabeledReminder extends ListItem{
   public final String label;
   /**
    * Hides the base colour field. The copying constructor keeps the record's colour in the base
    * but sets this one to 0.
    */
   public final int color;
   public int sortOrder;
   public LabeledReminder(ListItem record, String label){
      super(record.id, record.type, record.flags, record.color, record.date, record.date2, record.text);
      this.label = label;
      color = 0;
      sortOrder = 0;
   }
   public LabeledReminder(int id, int state, long flags, long startTime, String text, String label, int color, int sortOrder){
      super(id, state, flags, 0, startTime, Long.MIN_VALUE, text);
      this.label = label;
      this.color = color;
      this.sortOrder = sortOrder;
   }
}
