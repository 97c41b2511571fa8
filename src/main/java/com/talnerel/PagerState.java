package com.talnerel;

/**
 * Whether the main screen's pager has been built since the activity was created; onCreate marks
 * it not ready while it restores a saved pager.
 */
public final class PagerState {
    public static boolean ready;

    public static void setReady(boolean value) {
        ready = value;
    }
}
