/*
 * Mutable holder of a timestamp and a count, both starting at zero.
 */
package com.talnerel;

public final class PositionState {

    public long timestamp;
    public int count;

    public PositionState() {
        timestamp = 0;
        count = 0;
    }
}
