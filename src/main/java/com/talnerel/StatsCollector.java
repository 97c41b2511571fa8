/*
 * Gathers statistics over all note databases and reports them as metrics. onRun lists the database
 * files under SettingsStore.dbPath and opens each one. For every usable database it adds
 * per-category score sums and two queried counts into a StatsSummary, keeping the largest
 * per-database value of each. Databases marked deleteOnClose, and files whose open fails with -14,
 * count as skipped. onFinish, which relies on onRun having stored stats, hands the summary to
 * reportStats and clears the static instance. reportStats records totals and per-database
 * averages, then stores a time one day ahead.
 */
package com.talnerel;

import app.viewutils.ViewUtils;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import common.GeoUriParseResult;

import dbcore.Checksum;
import metrics.MetricsRecorder;
import metrics.TimerListener;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public final class StatsCollector implements TimerListener {
    /**
     * Static handle to the collector. onFinish sets it back to null once the report is made.
     */
    public static StatsCollector instance;

    /**
     * Assigned by onRun only after the whole scan. onFinish reads it, so it must run after onRun.
     */
    public StatsSummary stats;

    public static void reportStats(StatsSummary summary) {
        // A state other than 0 reports nothing. onRun sets state to 0 only after scanning a
        // non-empty file list; with no files, it keeps StatsSummary's initial value.
        if (summary.state != 0) {
        } else {
            MetricsRecorder recorder = ViewUtils.loadConfig();

            GeoUriParseResult parser = ViewUtils.getDeviceInfo();
            // beginSession and endSession bracket all records and the stored time.
            parser.beginSession();
            double average;
            // scale counts the databases actually scanned. It can be 0 when every file was
            // skipped, and each double division below then gives NaN or infinity rather than
            // throwing.
            if (summary.noteCount > 0) {
                // countA, countB and skipped are recorded as totals, with the same value passed in
                // both slots.
                recorder.record(312, summary.countA, summary.countA);
                recorder.record(314, summary.countB, summary.countB);
                recorder.record(310, summary.skipped, summary.skipped);
                // The sum is loaded into a double first, so the division is not integer division.
                // For example, countA 30 over scale 4 records 7.5 alongside the largest
                // single-database countA.
                average = summary.countA;
                average = average / summary.scale;
                recorder.record(316, average, summary.maxCountA);
                average = summary.countB;
                average = average / summary.scale;
                recorder.record(318, average, summary.maxCountB);
                average = summary.sumWeekday;
                average /= summary.scale;
                recorder.record(322, average, summary.maxWeekday);
                average = summary.sum19;
                average /= summary.scale;
                recorder.record(324, average, summary.max19);
                average = summary.sum31;
                average /= summary.scale;
                recorder.record(326, average, summary.max31);
                average = summary.sum29;
                average /= summary.scale;
                recorder.record(328, average, summary.max29);
                average = summary.sum28;
                average /= summary.scale;
                recorder.record(330, average, summary.max28);
                average = summary.sum20to26;
                average /= summary.scale;
                recorder.record(332, average, summary.max20to26);
                average = summary.sum27;
                average /= summary.scale;
                recorder.record(334, average, summary.max27);
                average = summary.sum100;
                average /= summary.scale;
                recorder.record(336, average, summary.max100);
                average = summary.sum99;
                average /= summary.scale;
                recorder.record(338, average, summary.max99);
                average = summary.sumTypeAlt;
                average /= summary.scale;
                recorder.record(340, average, summary.maxTypeAlt);
            }

            // The file count is recorded even when it is 0.
            recorder.record(308, summary.noteCount, summary.noteCount);
            Date date = new Date();
            Locale locale = Locale.US;
            // Now plus 86,400,000 ms, one day ahead. It is stored as a decimal string under key 42
            // of the settings database.
            Long dueTime = date.getTime() + 86400000L;
            String dueText = "" + dueTime;
            SettingsStore.putString(SettingsStore.settingsDb, 42, dueText, true);
            parser.endSession();
        }
    }

    @Override
    public final void onRun() {
        StatsSummary summary = new StatsSummary();
        File dbDir = new File(SettingsStore.dbPath);
        // Every listed file counts toward noteCount, whether or not it opens later.
        Group[] entries = AbstractPagerActivity.listDbFiles(MyContext.getContext(), dbDir, false, (String[]) null);
        summary.noteCount = entries.length;
        if (summary.noteCount > 0) {
            int index = 0;

            while (true) {
                if (index >= summary.noteCount) {
                    // state becomes 0 only here, after every file has been visited.
                    summary.state = 0;
                    break;
                }

                String fileName = entries[index].name;
                AbstractDatabase db = SettingsStore.openDatabase(fileName);
                if (db != null) {
                    // Databases marked deleteOnClose are counted as skipped and left out of scale
                    // and all sums.
                    if (!db.deleteOnClose) {
                        ++summary.scale;
                        Candidate[] rows = AbstractPagerActivity.loadItemRows(db);
                        int sum19 = 0;
                        int sum31 = 0;
                        int sum29 = 0;
                        int sum28 = 0;
                        int sum20to26 = 0;
                        int sum27 = 0;
                        int sum100 = 0;
                        int sum99 = 0;
                        int sumTypeAlt = 0;
                        int sumWeekday = 0;

                        // The endOffset buckets overlap. A row with endOffset 20 and score 3 adds
                        // 3 to sum20to26 and also 3 to sumTypeAlt. isWeekdayType is tested
                        // independently, so a row may also land in that bucket.
                        for (int row = 0; row < rows.length; ++row) {
                            if (ReminderActivity.isWeekdayType(rows[row].endOffset)) {
                                sumWeekday += rows[row].score;
                            }

                            if (rows[row].endOffset == 19) {
                                sum19 += rows[row].score;
                            }

                            if (rows[row].endOffset == 31) {
                                sum31 += rows[row].score;
                            }

                            if (rows[row].endOffset == 29) {
                                sum29 += rows[row].score;
                            }

                            if (rows[row].endOffset == 28) {
                                sum28 += rows[row].score;
                            }

                            if (rows[row].endOffset >= 20 && rows[row].endOffset <= 26) {
                                sum20to26 += rows[row].score;
                            }

                            if (rows[row].endOffset == 27) {
                                sum27 += rows[row].score;
                            }

                            if (rows[row].endOffset >= 100) {
                                sum100 += rows[row].score;
                            }

                            if (rows[row].endOffset == 99) {
                                sum99 += rows[row].score;
                            }

                            if (rows[row].endOffset == 20 || rows[row].endOffset >= 6 && rows[row].endOffset <= 9) {
                                sumTypeAlt += rows[row].score;
                            }
                        }

                        // For each category, the database's sum is added to the running total, and
                        // the largest single-database sum is kept as that category's max.
                        summary.sumWeekday += sumWeekday;
                        if (summary.maxWeekday < sumWeekday) {
                            summary.maxWeekday = sumWeekday;
                        }

                        summary.sum19 += sum19;
                        if (summary.max19 < sum19) {
                            summary.max19 = sum19;
                        }

                        summary.sum31 += sum31;
                        if (summary.max31 < sum31) {
                            summary.max31 = sum31;
                        }

                        summary.sum29 += sum29;
                        if (summary.max29 < sum29) {
                            summary.max29 = sum29;
                        }

                        summary.sum28 += sum28;
                        if (summary.max28 < sum28) {
                            summary.max28 = sum28;
                        }

                        summary.sum20to26 += sum20to26;
                        if (summary.max20to26 < sum20to26) {
                            summary.max20to26 = sum20to26;
                        }

                        summary.sum27 += sum27;
                        if (summary.max27 < sum27) {
                            summary.max27 = sum27;
                        }

                        summary.sum100 += sum100;
                        if (summary.max100 < sum100) {
                            summary.max100 = sum100;
                        }

                        summary.sum99 += sum99;
                        if (summary.max99 < sum99) {
                            summary.max99 = sum99;
                        }

                        summary.sumTypeAlt += sumTypeAlt;
                        if (summary.maxTypeAlt < sumTypeAlt) {
                            summary.maxTypeAlt = sumTypeAlt;
                        }

                        Locale locale = Locale.US;
                        // Every opened database is cast to MemDatabase. Any other AbstractDatabase
                        // subclass throws ClassCastException here.
                        MemDatabase memDb = (MemDatabase) db;
                        // -1 from queryInt means no usable value, so such a database adds
                        // nothing to countA.
                        int countA = memDb.queryInt(memDb.buildExecCommand(22, "1,NULL,NULL"));
                        if (countA != -1) {
                            summary.countA += countA;
                            if (summary.maxCountA < countA) {
                                summary.maxCountA = countA;
                            }
                        }

                        // countB is queried only when getFlags reports 5 or more. Otherwise this
                        // database adds nothing to countB or maxCountB.
                        if (memDb.getFlags(false) >= 5) {
                            int countB = memDb.queryInt(memDb.buildExecCommand(22, "2,NULL,NULL"));
                            if (countB != -1) {
                                summary.countB += countB;
                                if (summary.maxCountB < countB) {
                                    summary.maxCountB = countB;
                                }
                            }
                        }
                    } else {
                        ++summary.skipped;
                    }

                    ((MemDatabase) db).closeHandle(false);
                } else {
                    // A file that fails to open is counted as skipped only when openSetup returns
                    // -14. Other results leave it uncounted, and such a file never adds to scale.
                    if (Checksum.openSetup(SettingsStore.dbPath, fileName, "", false) == -14) {
                        ++summary.skipped;
                    }
                }

                ++index;
            }
        }

        this.stats = summary;
    }

    @Override
    public final void onFinish() {
        StatsSummary summary = this.stats;
        // instance is cleared only after the report has been made.
        reportStats(summary);
        instance = null;
    }
}
