/*
 * Holds start and end times, a state and a flag, which start at zero and enabled.
 */
package com.talnerel;

public final class SyncStatus
{
  public long startTime;
  public int state;
  public long endTime;
  public boolean enabled;

  public SyncStatus()
  {
    this.startTime = 0L;
    this.state = 0;
    this.endTime = 0L;
    this.enabled = true;
  }
}
