/*
 * Holds a flag, a label and an order number; entries compare and print by their label alone,
 * ignoring flag and order.
 */
package com.talnerel;

public final class NameEntry2 implements Comparable {
    public boolean checked;
    public String label;
    public int order;

    @Override
    public final int compareTo(Object other) {
        NameEntry2 o = (NameEntry2) other;
        return this.label == o.label ? 0 : this.label.compareTo(o.label);
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
