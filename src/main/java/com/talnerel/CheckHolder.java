/*
 * Holder linking a row's check box to the list position it currently displays.
 */
package com.talnerel;

public final class CheckHolder {
   public android.widget.CheckBox checkBox;
   public int position;
}
