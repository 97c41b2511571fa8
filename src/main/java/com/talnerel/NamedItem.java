/*
 * Name with a sort index and a mutable id. Instances are ordered by name only, using
 * case-sensitive String comparison.
 */
package com.talnerel;

public final class NamedItem implements Comparable {
    public final int sortIndex;
    public int id;
    public String name = "";

    public NamedItem(String name, int sortIndex) {
        this.name = name;
        this.sortIndex = sortIndex;
    }

    @Override
    public final int compareTo(Object other) {
        NamedItem item = (NamedItem) other;
        return name.compareTo(item.name);
    }
}
