package fallback;

import metrics.MetricsRecorder;

/**
 * What ViewUtils.loadConfig returns while the settings store is not open: it records nothing, and
 * a later loadConfig call tries again to build the real MetricsSyncer.
 */
public final class FallbackRecorder implements MetricsRecorder {
    public final int kind;

    public FallbackRecorder(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void putString(int key, String value) {
    }

    @Override
    public void trackEvent(int key) {
    }

    @Override
    public void resetSlot(int key) {
    }

    @Override
    public void updateSlot(int key) {
    }

    @Override
    public void showItem(int key) {
    }

    @Override
    public void hideItem(int key) {
    }

    @Override
    public void setItemState(int key, int state) {
    }

    @Override
    public void record(int key, double value, double peak) {
    }

    @Override
    public void onHostPaused(int key) {
    }

    @Override
    public void onHostDestroyed() {
    }
}
