/*
 * Mutable holder for one long array, which is null until assigned.
 */
package com.talnerel;

public final class LongArrayHolder {
    public long[] values;
}
