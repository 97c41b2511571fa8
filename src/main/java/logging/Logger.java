package logging;

import android.util.Log;

/**
 * Writes the app's coded messages (MWM_..., MWME_...) to the system log under the library tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.i("BralaDexLib", message);
    }
}
