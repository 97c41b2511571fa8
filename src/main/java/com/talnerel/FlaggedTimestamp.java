/*
 * Sorts pinned entries before unpinned ones, then by ascending timestamp within each group; rank
 * is carried but never compared.
 */
package com.talnerel;

public final class FlaggedTimestamp implements Comparable
{
  public boolean pinned;

  public int rank;

  public long timestamp;

  public FlaggedTimestamp()
  {
  }

  public final int compareOrder(FlaggedTimestamp other)
  {
    if (this.pinned == other.pinned)
    {
      // Explicit comparisons avoid the overflow that subtracting two longs and casting to int
      // could cause.
      return this.timestamp == other.timestamp ? 0 : (this.timestamp < other.timestamp ? -1 : 1);
    }
    else
    {
      return this.pinned ? -1 : 1;
    }
  }

  public final int compareTo(Object object)
  {
    return this.compareOrder((FlaggedTimestamp) object);
  }
}
