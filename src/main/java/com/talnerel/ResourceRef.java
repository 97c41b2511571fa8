/*
 * Pairs a resource id with a resource name, with no behavior.
 */
package com.talnerel;

public final class ResourceRef
{
  public int resId;
  public String resName;

  public ResourceRef()
  {
  }
}
