/*
 * Edits one integer setting through a NumberPicker dialog. readAttributes takes the bounds, the
 * summary resource and an optional reference key from XML attributes. A key that parses as an
 * integer routes storage to SettingsStore under that id; any other key uses standard
 * SharedPreferences storage. Opening the dialog sets the picker's bounds, then starts pendingValue
 * at value. Picker changes update pendingValue, and only OK commits it through setValue, which
 * persists it, notifies listeners and rewrites the summary.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

public class NumberPreference extends DialogPreference implements NumberPicker.OnValueChangeListener
{
  /**
   * Current value; -1 is shown with the "never" label.
   */
  public int value = 0;
  public int pendingValue = 0;
  /**
   * Names a setting id; when that setting is stored as 0, zeroKeyMinValue replaces minValue as the
   * picker's lower bound.
   */
  public String refZeroKey = "";
  public int minValue = -1;
  public int zeroKeyMinValue = -1;
  public int maxValue = -1;
  public int summaryResId = -1;
  /**
   * Stays -1 unless the key parses as an integer, and -1 selects the framework's own storage.
   */
  public int prefId = -1;

  public NumberPicker picker;

  public NumberPreference(Context context)
  {
    super(context);
    // With no attributes the bounds and the summary resource stay at -1.
    readAttributes(null);
  }

  public final void readAttributes(AttributeSet attrs)
  {
    //set icon and text here
    setDialogLayoutResource(R.layout.dialog_number);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
    setDialogIcon(null);

    if (attrs != null)
    {
      for (int i = 0; i < attrs.getAttributeCount(); i++)
      {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);

            if (name.equalsIgnoreCase("minvalue"))
            {
              // Integer.valueOf throws NumberFormatException for a non-numeric attribute value.
              Integer intValue = Integer.valueOf(value);

              if (intValue != null)
              {
                this.minValue = intValue;
              }
            }

            if (name.equalsIgnoreCase("zerokeyminvalue"))
            {
              Integer intValue = Integer.valueOf(value);

              if (intValue != null)
              {
                this.zeroKeyMinValue = intValue;
              }
            }
            else if (name.equalsIgnoreCase("refzerokey"))
            {
              this.refZeroKey = value;
            }
            else if (name.equalsIgnoreCase("maxvalue"))
            {
              Integer intValue = Integer.valueOf(value);

              if (intValue != null)
              {
                this.maxValue = intValue;
              }
            }
            else if (name.equalsIgnoreCase("summary"))
            {
              // Keeps the resource id, not the text, and -1 when the value is not a resource
              // reference.
              summaryResId = attrs.getAttributeResourceValue(i, -1);
            }
      }
    }

    try
    {
      // A non-numeric key fails to parse and leaves prefId at -1.
      this.prefId = Integer.parseInt(getKey());
    }
    catch (NumberFormatException e) {
    }
  }

  public final void setValue(int newValue)
  {
    if (shouldPersist())
    {
      persistInt(newValue);
    }

    // The listener and notifyChanged run only on a real change, but the summary is rewritten on
    // every call.
    if (newValue != this.value)
    {
      this.value = newValue;

      try
      {
        // Any exception is swallowed, including the one thrown when no listener is set, and the
        // listener's boolean result is ignored.
        getOnPreferenceChangeListener().onPreferenceChange(this, newValue);
      }
      catch (Exception e)
      {

      }

      notifyChanged();
    }

    // Example: 15 shows the summary text followed by " 15".
    if (newValue == -1)
    {
      setSummary(getContext().getString(R.string.label_never));
    }
    else
    {
      setSummary(getContext().getString(summaryResId) + " " + newValue);
    }
  }

  public NumberPreference(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public NumberPreference(Context context, AttributeSet attrs, int defStyleAttr)
  {
    this(context, attrs, defStyleAttr, 0);
  }

  public NumberPreference(Context context, AttributeSet attrs, int defStyle, int param)
  {
    super(context, attrs);
    readAttributes(attrs);
  }

  @Override
  public final void onBindDialogView(View view)
  {
    super.onBindDialogView(view);
    picker = (NumberPicker) view.findViewById(R.id.minute_picker);

    int min = this.minValue;

    // An absent reference setting reads as -1, so only a stored 0 switches to zeroKeyMinValue.
    if ((this.refZeroKey.length() > 0) && SettingsStore.getIntFrom(Integer.valueOf(this.refZeroKey).intValue(), -1, SettingsStore.settingsDb) == 0)
    {
      min = this.zeroKeyMinValue;
    }

    picker.setMinValue(min);
    picker.setMaxValue(this.maxValue);
    picker.setOnValueChangedListener(this);
  }

  @Override
  public final void onDialogClosed(boolean positiveResult)
  {
    // Cancel leaves value and storage untouched.
    if (positiveResult)
    {
      setValue(pendingValue);
    }
  }

  @Override
  public final Object onGetDefaultValue(TypedArray a, int index)
  {
    // An undefined default reads as 0.
    return a.getInt(index, 0);
  }

  @Override
  public final void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    // DialogPreference binds the dialog view before this runs, so picker is set. An out-of-range
    // value, such as -1, starts at the picker's lower bound.
    this.pendingValue = this.value;

    if ((this.pendingValue < picker.getMinValue()) || (this.pendingValue > this.maxValue))
    {
      this.pendingValue = picker.getMinValue();
    }

    picker.setValue(this.pendingValue);
  }

  @Override
  public final void onSetInitialValue(boolean restore, Object defaultValue)
  {
    // A restore reads the stored value, or -1 ("never") when none is stored; otherwise the XML
    // default is applied and persisted.
    setValue(restore ? this.getPersistedInt(-1) : ((Integer) defaultValue).intValue());
  }

  @Override
  public final void onValueChange(NumberPicker picker, int oldVal, int newVal)
  {
    pendingValue = newVal;
  }

  @Override
  public final boolean persistInt(int value)
  {
    // A SettingsStore write counts as success only when putInt returns a positive number.
    if (this.prefId == -1)
    {
      return super.persistInt(value);
    }
    else
    {
      return SettingsStore.putInt(this.prefId, value, SettingsStore.settingsDb) > 0;
    }
  }

  @Override
  public final int getPersistedInt(int defaultReturnValue)
  {
    if (this.prefId == -1)
    {
      return super.getPersistedInt(defaultReturnValue);
    }

    return SettingsStore.getIntFrom(this.prefId, defaultReturnValue, SettingsStore.settingsDb);
  }

  @Override
  public final SharedPreferences getSharedPreferences()
  {
    if (this.prefId == -1)
    {
      return super.getSharedPreferences();
    }

    // Each call returns a new wrapper bound to prefId.
    return new IdPreferences(this.prefId);
  }
}
