/*
 * Orders keys by page, then by bits of flags; order plays no part in the comparison. Pages compare
 * by their low four bits first and then by whole value, so 0x21 sorts before 0x12.
 */
package com.talnerel;

public final class SortKey implements Comparable {
    public int order;
    public int flags;
    public int page;

    public final int compareKey(SortKey anotherKey) {
        if (this.page == anotherKey.page) {
            // Among equal pages, keys without bit 0x800 come first and compare equal. Keys with
            // the bit compare by low nibble and then by the 0x1ff field, so 0x803 follows 0x812.
            if ((this.flags & 0x800) == (anotherKey.flags & 0x800)) {
                if ((this.flags & 0x800) == 0) {
                    return 0;
                }
                if ((this.flags & 0x1ff) == (anotherKey.flags & 0x1ff)) {
                    return 0;
                }
                if ((this.flags & 0xf) == (anotherKey.flags & 0xf)) {
                    return (this.flags & 0x1ff) < (anotherKey.flags & 0x1ff) ? -1 : 1;
                }
                return (this.flags & 0xf) < (anotherKey.flags & 0xf) ? -1 : 1;
            }
            return (this.flags & 0x800) < (anotherKey.flags & 0x800) ? -1 : 1;
        }
        if ((this.page & 0xf) == (anotherKey.page & 0xf)) {
            return this.page < anotherKey.page ? -1 : 1;
        }
        return (this.page & 0xf) < (anotherKey.page & 0xf) ? -1 : 1;
    }

    @Override
    public final int compareTo(Object another) {
        return compareKey((SortKey) another);
    }
}
