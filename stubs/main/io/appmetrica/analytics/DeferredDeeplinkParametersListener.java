package io.appmetrica.analytics;

import java.util.Map;

/**
 * Stand-in for AppMetrica's DeferredDeeplinkParametersListener (io.appmetrica.analytics, not
 * served by any registry here): receives the query parameters of the deferred deep link.
 */
public interface DeferredDeeplinkParametersListener {
    void onParametersLoaded(Map<String, String> parameters);
}
