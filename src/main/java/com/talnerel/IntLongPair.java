/*
 * Immutable pair of an int slot and a long offset.
 */
package com.talnerel;

public final class IntLongPair {
    public final int slot;
    public final long offset;
    
    public IntLongPair(final int s, final long o) {this.slot = s;this.offset = o;}
}
