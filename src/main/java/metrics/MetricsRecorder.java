package metrics;

/**
 * The usage metrics that ViewUtils.loadConfig returns: MetricsSyncer when the settings store is
 * open, FallbackRecorder before. Keys are the metric slots: 10-16 texts, 300-342 (even) rates,
 * 500-508 states, 600-619 timers, 750-807 events.
 */
public interface MetricsRecorder {
    boolean isActive();

    void putString(int key, String value);

    /** Counts one event (keys 750-807). */
    void trackEvent(int key);

    /** Clears an event count (keys 750-807). */
    void resetSlot(int key);

    /** Restarts a timer (keys 600-619). */
    void updateSlot(int key);

    /** Starts a timer unless it runs (keys 600-619). */
    void showItem(int key);

    /** Stops a running timer (keys 600-619). */
    void hideItem(int key);

    /** Sets a state and adds the time spent in a non-zero state (keys 500-508). */
    void setItemState(int key, int state);

    /** Adds a value and its peak to a rate slot (even keys 300-342). */
    void record(int key, double value, double peak);

    void onHostPaused(int key);

    void onHostDestroyed();
}
