package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's AppMetricaConfig (io.appmetrica.analytics, not served by any registry
 * here), with only the members the app calls: a config that holds the API key it was built with.
 */
public final class AppMetricaConfig {
    public final String apiKey;

    private AppMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey);
        }
    }
}
