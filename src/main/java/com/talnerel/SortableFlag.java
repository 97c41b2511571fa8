/*
 * Sorts selected flags before unselected ones; rank plays no part, so any two selected flags
 * compare equal.
 */
package com.talnerel;

public final class SortableFlag implements Comparable
{
	public boolean selected;
	public int rank;
	
	@Override
	public final int compareTo(Object arg)
	{
		return (((SortableFlag) arg).selected ==
			this.selected)? 0 : (this.selected ? -1 : 1);
	}
}
