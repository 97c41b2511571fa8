package metrics;

/**
 * A task run by DecodeTask: onRun on a pool thread, then onFinish on the main thread.
 */
public interface TimerListener {
    void onRun();

    void onFinish();
}
