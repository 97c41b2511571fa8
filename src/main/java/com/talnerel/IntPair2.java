/*
 * Mutable holder for two int values, first and second, with no behavior of its own.
 */
package com.talnerel;

public final class IntPair2
{
    public int first;

    public int second;
}
