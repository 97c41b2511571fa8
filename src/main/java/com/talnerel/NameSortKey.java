/*
 * Sorts pinned entries first, then by case-sensitive String order of name; rank plays no part.
 */
package com.talnerel;

public final class NameSortKey implements Comparable
{
  public boolean pinned;

  public int rank;

  public String name;

  public NameSortKey()
  {
  }

  public final int compareTo(Object object)
  {
    NameSortKey other = (NameSortKey) object;
    return this.pinned == other.pinned ? this.name.compareTo(other.name) : (this.pinned ? -1 : 1);
  }
}
