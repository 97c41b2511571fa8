/*
 * Holds a float factor and an int count, with no behavior.
 */
package com.talnerel;

public final class ScaleSpec
{
  public float factor;
  public int count;
}
