/*
 * Reads the preference key once, at construction, into keyId, where -1 means platform storage.
 * Reading, writing and getSharedPreferences all branch on keyId, so a box with a numeric key never
 * touches the default preferences file.
 */
package com.talnerel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A check box whose numeric key stores its state in SettingsStore under that id, 1 checked and 0
 * not. Any other key uses CheckBoxPreference's normal storage.
 */
public class CheckBoxPreferenceCustom
extends CheckBoxPreference
{
    public int keyId = -1;

    public CheckBoxPreferenceCustom(Context context, AttributeSet attribute_set) {
        super(context, attribute_set);
        try {
            // A key of "12" gives 12, while a null or non-numeric key throws and leaves -1; a key
            // of "-1" also falls back to platform storage.
            keyId = Integer.parseInt(getKey());
        }
        catch (NumberFormatException ex) {
        }
    }

    @Override
    public final boolean getPersistedBoolean(boolean default_value) {
        if (keyId == -1) {
            return super.getPersistedBoolean(default_value);
        }
        else {
            // Any nonzero stored value counts as checked, and the default is passed as 1 or 0, so
            // a missing entry yields default_value.
            return SettingsStore.getIntFrom(keyId, default_value ? 1 : 0, SettingsStore.settingsDb) != 0;
        }
    }

    @Override
    public final SharedPreferences getSharedPreferences() {
        if (keyId == -1) {
            return super.getSharedPreferences();
        }
        else {
            // A new IdPreferences for keyId is built on each call.
            return new IdPreferences(keyId);
        }
    }

    @Override
    public final boolean persistBoolean(boolean value) {
        if (keyId == -1) {
            return super.persistBoolean(value);
        }
        else {
            // A result above zero from putInt is reported as a successful write.
            return SettingsStore.putInt(keyId, value ? 1 : 0, SettingsStore.settingsDb) > 0;
        }
    }
}
