package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's DeferredDeeplinkListener (io.appmetrica.analytics, not served by any
 * registry here): receives the deferred deep link of the install.
 */
public interface DeferredDeeplinkListener {
    void onDeeplinkLoaded(String deeplink);
}
