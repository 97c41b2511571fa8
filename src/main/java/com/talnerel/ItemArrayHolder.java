package com.talnerel;

/**
 * Holds a NoteSummary array in a field that can be reassigned.
 */
public final class ItemArrayHolder{
   public NoteSummary[] items;
}
