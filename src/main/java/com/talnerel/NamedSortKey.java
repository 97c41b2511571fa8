/*
 * Pairs a name with an int; instances sort by name alone, so the int plays no part in comparisons.
 */
package com.talnerel;

public final class NamedSortKey implements Comparable {
	public NamedSortKey(String str, int priority){
		name = str;
		order = priority;
	}
	@Override public final int compareTo(Object oth) {
		NamedSortKey other = (NamedSortKey)oth;
		return name.compareTo(other.name);
	}

	public final String name;
	public final int order;
}
