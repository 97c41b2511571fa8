package com.talnerel;

/**
 * Holds an ImageItem array in a field that can be reassigned.
 */
public final class ItemArrayHolder{
   public ImageItem[] items;
}
