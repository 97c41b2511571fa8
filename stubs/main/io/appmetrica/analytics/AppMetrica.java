package io.appmetrica.analytics;

import android.content.Context;

/**
 * Stand-in for AppMetrica's AppMetrica facade (io.appmetrica.analytics, not served by any registry
 * here), with only the members the app calls. It records what it is given and sends nothing: no
 * request goes to any server, so no deferred deep link ever arrives.
 */
public final class AppMetrica {
    public static Context context;
    public static AppMetricaConfig config;
    public static DeferredDeeplinkListener deeplinkListener;
    public static DeferredDeeplinkParametersListener deeplinkParametersListener;

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        AppMetrica.context = context.getApplicationContext();
        AppMetrica.config = config;
    }

    public static void requestDeferredDeeplink(DeferredDeeplinkListener listener) {
        deeplinkListener = listener;
    }

    public static void requestDeferredDeeplinkParameters(DeferredDeeplinkParametersListener listener) {
        deeplinkParametersListener = listener;
    }
}
