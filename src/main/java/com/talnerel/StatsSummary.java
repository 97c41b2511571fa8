package com.talnerel;

/**
 * The usage statistics of all note databases, filled by StatsCollector.onRun and reported by
 * StatsCollector.reportStats. state stays -1 until a scan has visited every file; only state 0 is
 * reported. Each sum* is a total over the databases read, each max* the largest single-database
 * value, and scale the number of databases read.
 */
public final class StatsSummary {
    public int state = -1;
    public int noteCount;
    public int skipped;
    public int scale;
    public int countA;
    public int maxCountA;
    public int countB;
    public int maxCountB;
    public int sumWeekday;
    public int maxWeekday;
    public int sum19;
    public int max19;
    public int sum31;
    public int max31;
    public int sum29;
    public int max29;
    public int sum28;
    public int max28;
    public int sum20to26;
    public int max20to26;
    public int sum27;
    public int max27;
    public int sum100;
    public int max100;
    public int sum99;
    public int max99;
    public int sumTypeAlt;
    public int maxTypeAlt;
}
