/*
 * Pairs a label with an index and orders instances by the supplied Collator, so sorting follows
 * the collator's locale rules rather than raw character codes.
 */
package com.talnerel;

import java.text.Collator;

public final class CollatedName implements Comparable {
    public final Collator collator;
    public final String label;
    public final int index;

    public CollatedName(String label, int index, Collator collator) {
        this.label = label;
        this.index = index;
        this.collator = collator;
    }

    @Override
    public final int compareTo(Object other) {
        // The cast means comparing against any other type throws ClassCastException.
        String otherLabel = ((CollatedName) other).label;
        return collator.compare(label, otherLabel);
    }
}
