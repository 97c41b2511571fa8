package com.talnerel;

import android.os.CountDownTimer;

/**
 * The map menu's animated radius change: grows (false) or shrinks (true) the selected fence one
 * step every 200 ms until GeoLocationActivity.zoomMapBy refuses a step or the map cancels it.
 */
public final class AnimationTimer extends CountDownTimer {
    public final GeoLocationActivity activity;
    public final boolean shrink;

    public AnimationTimer(GeoLocationActivity activity, boolean shrink) {
        super(Long.MAX_VALUE, 200L);
        this.activity = activity;
        this.shrink = shrink;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!activity.zoomMapBy(shrink)) {
            cancel();
            activity.animating = false;
            activity.animationTimer = null;
        }
    }

    @Override
    public void onFinish() {
        activity.animating = false;
    }
}
