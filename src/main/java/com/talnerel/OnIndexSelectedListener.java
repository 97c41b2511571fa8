/*
 * Callback receiving the integer index of a selection.
 */
package com.talnerel;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
