/*
 * Receives location outcomes: a failure with a number and message, or an update.
 */
package com.talnerel;

import android.location.Location;

public abstract interface LocationCallback
{
  public abstract void onFailure(int miliseconds, String message);

  public abstract void onLocationUpdate(Location location, int accuracy, int timestamp);
}
