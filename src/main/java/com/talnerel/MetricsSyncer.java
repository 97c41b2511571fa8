package com.talnerel;

import common.GeoUriParseResult;

import metrics.MetricsRecorder;

/**
 * The process-wide usage metrics that ViewUtils.loadConfig builds and loads from the settings
 * store. Every change is written back through the sink at once, as the ';'-separated fields that
 * loadConfig parses: texts value;time;enabled, rates total;count;total;time;enabled;count,
 * states time-on;state;time;enabled, timers start;end;count, events time;count. Times are in
 * seconds (currentTickTime).
 * The sync fields (intervals, pending, counts, xorKeyA/B, the encoded query parameters) belong to
 * the stats-sync request, whose server is not in the code: nothing here sends a request, so
 * remoteState stays -1.
 */
public final class MetricsSyncer implements MetricsRecorder {
    public ViewSettings[] textSlots;
    public ListItemState[] intSlots;
    public PeriodStats[] rateSlots;
    public SyncStatus[] accumSlots;
    public SunTimesCalculator[] timerSlots;
    public PositionState[] hitSlots;
    public long lastSyncMicros;
    public long lastTickTime;
    public int tickInterval;
    public int lastRemoteInterval;
    public int fallbackInterval;
    public int sampleCount;
    public SelectionState2 pending;
    public long nextSyncTime;
    public int successCount;
    public int failCount;
    public int remoteState;
    public boolean busy;
    public boolean syncPending;
    public byte[] xorKeyA;
    public byte[] xorKeyB;
    public GeoUriParseResult sink;

    public static long currentTickTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Moves the text of rest[0] up to the next separator into token[0] and keeps the remainder in
     * rest[0]; false once rest[0] is used up. "a;1" gives "a", then "1", then false.
     */
    public static boolean nextToken(String[] rest, String[] token, char separator) {
        String text = rest[0];
        if (text == null) {
            return false;
        }
        int at = text.indexOf(separator);
        if (at < 0) {
            token[0] = text;
            rest[0] = null;
        } else {
            token[0] = text.substring(0, at);
            rest[0] = text.substring(at + 1);
        }
        return true;
    }

    public void putLong(int key, long value) {
        sink.putString(key, Long.toString(value));
    }

    /**
     * The answer of the stats server, which is never asked here.
     */
    @Override
    public boolean isActive() {
        return remoteState > 0;
    }

    @Override
    public void putString(int key, String value) {
        ViewSettings slot = textSlots[key - 10];
        slot.title = value;
        slot.timestamp = currentTickTime();
        sink.putString(key, value + ";" + slot.timestamp + ";" + (slot.enabled ? "1" : "0"));
    }

    @Override
    public void trackEvent(int key) {
        PositionState slot = hitSlots[key - 750];
        slot.count++;
        slot.timestamp = currentTickTime();
        sink.putString(key, slot.timestamp + ";" + slot.count);
    }

    @Override
    public void resetSlot(int key) {
        PositionState slot = hitSlots[key - 750];
        slot.count = 0;
        slot.timestamp = currentTickTime();
        sink.putString(key, slot.timestamp + ";" + slot.count);
    }

    /**
     * A timer runs while its start is later than its end.
     */
    @Override
    public void updateSlot(int key) {
        SunTimesCalculator slot = timerSlots[key - 600];
        slot.sunriseMillis = currentTickTime();
        slot.status++;
        storeTimer(key, slot);
    }

    @Override
    public void showItem(int key) {
        SunTimesCalculator slot = timerSlots[key - 600];
        if (slot.sunriseMillis <= slot.sunsetMillis) {
            updateSlot(key);
        }
    }

    @Override
    public void hideItem(int key) {
        SunTimesCalculator slot = timerSlots[key - 600];
        if (slot.sunriseMillis > slot.sunsetMillis) {
            slot.sunsetMillis = currentTickTime();
            storeTimer(key, slot);
        }
    }

    private void storeTimer(int key, SunTimesCalculator slot) {
        sink.putString(key, slot.sunriseMillis + ";" + slot.sunsetMillis + ";" + slot.status);
    }

    /**
     * startTime holds the seconds spent in a non-zero state, endTime the time of the last change.
     */
    @Override
    public void setItemState(int key, int state) {
        SyncStatus slot = accumSlots[key - 500];
        long now = currentTickTime();
        if (slot.state != 0) {
            slot.startTime += now - slot.endTime;
        }
        slot.state = state;
        slot.endTime = now;
        sink.putString(key, slot.startTime + ";" + slot.state + ";" + slot.endTime + ";" + (slot.enabled ? "1" : "0"));
    }

    @Override
    public void record(int key, double value, double peak) {
        PeriodStats slot = rateSlots[(key - 300) / 2];
        if (slot.countA == 0) {
            slot.startTime = currentTickTime();
        }
        slot.totalA += value;
        slot.countA++;
        slot.totalB += peak;
        slot.countB++;
        sink.putString(key, slot.totalA + ";" + slot.countA + ";" + slot.totalB + ";" + slot.startTime + ";"
                + (slot.enabled ? "1" : "0") + ";" + slot.countB);
    }

    @Override
    public void onHostPaused(int key) {
        trackEvent(key);
    }

    /**
     * Stops every running timer.
     */
    @Override
    public void onHostDestroyed() {
        for (int i = 0; i < timerSlots.length; i++) {
            hideItem(600 + i);
        }
    }
}
