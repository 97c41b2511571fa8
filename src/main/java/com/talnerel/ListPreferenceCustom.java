/*
 * A ListPreference whose storage depends on its key. A key that parses as an integer becomes
 * keyId, and reads and writes then go to SettingsStore under that id. Any other key leaves keyId
 * at -1, and the stock preference storage is used. The three overrides each check keyId in the
 * same way.
 */
package com.talnerel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceCustom
extends ListPreference
{
    /**
     * -1 means the key is not numeric and the default storage applies.
     */
    public int keyId = -1;

    public ListPreferenceCustom(Context context) {
        super(context);
        try {
            // A preference built from a Context alone usually has no key yet. parseInt then throws
            // NumberFormatException on the null and keyId stays -1.
            String s = getKey();
            keyId = Integer.parseInt(s);
        }
        catch (NumberFormatException ex) {
            /* non-numeric key: use the default preference storage */
        }
    }

    public ListPreferenceCustom(Context context, AttributeSet attribute_set) {
        super(context, attribute_set);
        try {
            keyId = Integer.parseInt(getKey());
        }
        catch (NumberFormatException ex) {
        }
    }

    public ListPreferenceCustom(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ListPreferenceCustom(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs);
        try {
            keyId = Integer.parseInt(getKey());
        }
        catch (NumberFormatException ex) {
        }
    }

    @Override
    public final String getPersistedString(String default_value) {
        if (keyId == -1) {
            return super.getPersistedString(default_value);
        }
        else {
            // Numeric keys read from SettingsStore.settingsDb by id and fall back to
            // default_value.
            return SettingsStore.getStringFrom(keyId, SettingsStore.settingsDb, default_value);
        }
    }

    @Override
    public final SharedPreferences getSharedPreferences() {
        if (keyId == -1) {
            return super.getSharedPreferences();
        }
        else {
            // Each call returns a new IdPreferences bound to keyId.
            return new IdPreferences(keyId);
        }
    }

    @Override
    public final boolean persistString(String value) {
        if (keyId == -1) {
            return super.persistString(value);
        }
        else {
            // A write counts as persisted only when SettingsStore.setString returns a positive
            // result.
            return (SettingsStore.setString(keyId, value) > 0);
        }
    }
}
