/*
 * Plain mutable record: an active flag, a payload, a kind and two float offsets.
 */
package com.talnerel;

public final class DragState {
    public boolean active;
    public Object payload;
    public int kind;
    public float offsetX;
    public float offsetY;
}
