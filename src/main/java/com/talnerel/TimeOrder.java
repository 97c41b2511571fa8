/*
 * Orders entries by timestamp alone, ascending; rank is stored but never affects the order.
 */
package com.talnerel;

public final class TimeOrder implements Comparable
{
  public final long timestamp;
  public final int rank;

  public TimeOrder(int rank, long timestamp)
  {
    this.timestamp = timestamp;
    this.rank = rank;
  }

  public final int compareTime(TimeOrder other)
  {
    // Explicit comparisons avoid the overflow that subtracting two longs and casting to int could
    // cause.
    return this.timestamp == other.timestamp ? 0 : (this.timestamp < other.timestamp ? -1 : 1);
  }

  public final int compareTo(Object object)
  {
    return this.compareTime((TimeOrder) object);
  }
}
