/*
 * Groups a state code, a payload and an AsyncTask in one holder.
 */
package com.talnerel;

import android.os.AsyncTask;

public final class TaskHandle
{
  public int state;
  public Object payload;
  public AsyncTask task;

  public TaskHandle()
  {
  }
}
