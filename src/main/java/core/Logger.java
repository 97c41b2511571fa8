package core;

import com.talnerel.MetricsSyncer;

/**
 * Holds the process-wide usage metrics once ViewUtils.loadConfig has built them.
 */
public final class Logger {
    public static MetricsSyncer syncer;

    private Logger() {
    }
}
