package common;

import app.viewutils.ViewUtils;

import com.braladex.AbstractDatabase;
import com.talnerel.MyContext;
import com.talnerel.SettingsStore;

/**
 * The metrics sink and device info that ViewUtils.getDeviceInfo builds once (kind 14). Metric
 * key k is kept in the settings store under key 9000 + k, the range that the first loadConfig
 * run prepares (so 9002 is key 2, the tick interval). Writes made between beginSession and
 * endSession are committed once, at the end of the outermost session.
 */
public final class GeoUriParseResult {
    public static GeoUriParseResult instance;

    public final int kind;
    public ViewUtils viewUtils;
    public MyContext appContext;
    public String deviceId;
    public int sessionDepth;
    public boolean changed;

    public GeoUriParseResult(int kind) {
        this.kind = kind;
    }

    /**
     * Returns "" when the key holds nothing.
     */
    public String getValue(int key) {
        return SettingsStore.getStringFrom(9000 + key, SettingsStore.settingsDb, "");
    }

    public void putInt(int key, int value) {
        putString(key, Integer.toString(value));
    }

    public void putString(int key, String value) {
        SettingsStore.putString(SettingsStore.settingsDb, 9000 + key, value, sessionDepth == 0);
        if (sessionDepth > 0) {
            changed = true;
        }
    }

    public void beginSession() {
        sessionDepth++;
    }

    public void endSession() {
        sessionDepth--;
        AbstractDatabase database = SettingsStore.settingsDb;
        if (sessionDepth == 0 && changed && database != null) {
            changed = false;
            database.processFlags(4);
        }
    }
}
