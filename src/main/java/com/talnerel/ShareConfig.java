/*
 * Bundles a context, a label, a mode and two flags, with no behavior.
 */
package com.talnerel;

import android.content.Context;

public final class ShareConfig
{
  public Context context;
  public String label;
  public int mode;
  public boolean enabled;
  public boolean visible;

  public ShareConfig()
  {
  }
}
