package com.talnerel;

/**
 * The tail item of a SpanLayout: the attachment room left (freeSpace), the room the segments use
 * (usedSpace) and the number of grid rows the rest takes (spanCount).
 */
public final class SpannedLayoutInfo extends ValueSelector {

    public int freeSpace;
    public int usedSpace;
    public int spanCount;

    public SpannedLayoutInfo(int min, int max, int def) {
        super(min, max, def);
    }
}
