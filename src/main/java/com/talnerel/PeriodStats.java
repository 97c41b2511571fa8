/*
 * Plain mutable holder for a start time, two totals with their counts, and an enabled flag.
 */
package com.talnerel;

public final class PeriodStats {
    
    public long startTime = 0;
    public double totalA = 0;
    public double totalB = 0;
    public int countA = 0;
    public int countB = 0;

    public boolean enabled = true;
    
    public PeriodStats() {
        super();
    }
}
