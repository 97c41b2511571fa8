/*
 * Presents one numeric SettingsStore entry as a SharedPreferences; NumberPreference returns it
 * from getSharedPreferences when its key parses as an integer. contains checks only whether
 * SettingsStore holds a string for prefId, whatever key is passed. Each typed getter returns the
 * caller's default, listener registration does nothing, and edit and getAll return null.
 */
package com.talnerel;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class IdPreferences implements SharedPreferences
{
  public final int prefId;

  public IdPreferences(int prefId)
  {
    this.prefId = prefId;
  }

  public final boolean contains(String key)
  {
    return SettingsStore.getString(this.prefId) != null;
  }

  public final Editor edit()
  {
    return null;
  }

  public final Map getAll()
  {
    return null;
  }

  public final boolean getBoolean(String key, boolean defValue)
  {
    return defValue;
  }

  public final float getFloat(String key, float defValue)
  {
    return defValue;
  }

  public final int getInt(String key, int defValue)
  {
    return defValue;
  }

  public final long getLong(String key, long defValue)
  {
    return defValue;
  }

  public final String getString(String key, String defValue)
  {
    return defValue;
  }

  public final Set getStringSet(String key, Set defValue)
  {
    return defValue;
  }

  public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
  {}

  public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
  {}
}
