/*
 * Lets the user set the date and time of ItemSettingsActivity's item with a DatePicker and a
 * 24-hour TimePicker. When bit 0x8000000 of the activity's mode is set, a radio group chooses
 * absolute, custom or none and only custom shows the pickers; otherwise the group is hidden and
 * the clear button depends on maxDays and reminder mode. onCreateView finds the views and applies
 * stored colors, onActivityCreated fills them from the activity, and the picked time is saved as
 * seconds and shown again in onViewStateRestored. getMillis and updateDisplay both treat stored
 * time as UTC wall-clock fields.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.base.AppUtils;

public class DatesSettingsFragment extends androidx.fragment.app.Fragment
  implements RadioGroup.OnCheckedChangeListener
{
  public RadioButton absoluteRadio;
  public RadioButton customRadio;
  /**
   * Copied from the activity's mode; bit 0x8000000 selects the radio-group layout and the date2
   * value.
   */
  public int flags = 2;
  public ListItem item;
  public Button clearButton;
  public LinearLayout pickerLayout;
  public RadioButton noneRadio;
  public TextView titleView;
  public DatePicker datePicker;
  public RadioGroup modeGroup;
  public TimePicker timePicker;
  /**
   * Read through the database's getFlags(false), -1 without a database; below 6 the clear button
   * is hidden, and getMillis passes it to year validation.
   */
  public int maxDays = 1;
  /**
   * -1 means no stored color, here and for textColor.
   */
  public int backgroundColor = -1;
  public int textColor = -1;
  public ColorStateList textTint = null;
  
  @Override
  public final void onActivityCreated(Bundle paramBundle)
  {
    // Runs after onCreateView, so every view field is set; the activity's database is opened only
    // to read maxDays and is closed again.
    super.onActivityCreated(paramBundle);
    ItemSettingsActivity activity = (ItemSettingsActivity)getActivity();
    int[] colors = activity.txtColors_;
    if (!ComplexNoteActivityLight.isReminderMode())
    {
      this.clearButton.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
      this.clearButton.setTextColor(colors[1]);
    }
    this.flags = activity.mode;
    AbstractDatabase handle = SettingsStore.openDatabase(activity.dbName);
    MemDatabase database = (MemDatabase)handle;
    this.maxDays = (database != null ? database.getFlags(false) : -1);
    if (database != null) {
      database.closeHandle(false);
    }
    // Only a fresh start fills pickers and radios from the item; after recreation
    // onViewStateRestored shows the saved time.
    if (paramBundle == null)
    {
      this.item = activity.item;
      if ((this.pickerLayout != null) && (this.item != null)) {
        // date2 is shown in the 0x8000000 layout, date otherwise.
        updateDisplay((this.flags & 0x8000000) != 0 ? this.item.date2 : this.item.date);
      }
      if ((this.flags & 0x8000000) != 0)
      {
        activity = (ItemSettingsActivity)getActivity();
        // A local copy of the item's flags: when none of 0x1000000, 0x2000000 and 0x4000000 is set
        // it counts as 0x2000000, so the absolute radio is checked; the item itself is not
        // changed.
        long flags = this.item.flags;
        if (((flags & 0x2000000) == 0) && ((0x4000000 & flags) == 0) && ((0x1000000 & flags) == 0)) {
          flags |= 33554432;
        }
        // Absolute wins, then none when date2 is Long.MIN_VALUE, else custom; checking a radio
        // also fires onCheckedChanged.
        if ((flags & 0x2000000) != 0) {
          this.absoluteRadio.setChecked(true);
        } else if (this.item.date2 == Long.MIN_VALUE) {
          this.noneRadio.setChecked(true);
        } else {
          this.customRadio.setChecked(true);
        }
        if (!this.customRadio.isChecked())
        {
          this.datePicker.setVisibility(View.GONE);
          this.timePicker.setVisibility(View.GONE);
        }
      }
      else
      {
        // Without the flag, maxDays below 6 hides the clear button, reminder mode disables it, and
        // the radio group is hidden.
        if (this.maxDays < 6) {
          this.clearButton.setVisibility(View.GONE);
        }
        this.clearButton.setEnabled(!ComplexNoteActivityLight.isReminderMode());
        this.modeGroup.setVisibility(View.GONE);
      }
    }
    else
    {
      this.item = activity.item;
    }
    // The title resource is chosen by the same bit.
    int i = 2131820825;
    if ((this.flags & 0x8000000) != 0) {
      i = 2131820824;
    }
    this.titleView.setText(getString(i));
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    int i = getResources().getConfiguration().orientation;
    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; it picks which content layout is shown
    // and which picker pair the fields point to.
    boolean isWide = i == 2;
    ViewGroup viewGroup = (ViewGroup)paramLayoutInflater.inflate(R.layout.itemdate_settings, paramViewGroup, false);
    
    this.pickerLayout = ((LinearLayout)viewGroup.findViewById(R.id.datepicker_layout));
    if (isWide) {
      viewGroup.findViewById(R.id.ItemDateContentLayoutWide).setVisibility(View.VISIBLE);
    } else {
      viewGroup.findViewById(R.id.ItemDateContentLayout).setVisibility(View.VISIBLE);
    }
    this.datePicker = ((DatePicker)viewGroup.findViewById(isWide ? R.id.digitaldatepicker2 : R.id.digitaldatepicker));
    this.timePicker = ((TimePicker)viewGroup.findViewById(isWide ? R.id.digitaltimepicker2 : R.id.digitaltimepicker));
    this.titleView = ((TextView)viewGroup.findViewById(R.id.item_date_title));
    this.modeGroup = ((RadioGroup)viewGroup.findViewById(R.id.rem_mode_group));
    this.modeGroup.setOnCheckedChangeListener(this);
    this.absoluteRadio = ((RadioButton)viewGroup.findViewById(R.id.abs_mode));
    this.customRadio = ((RadioButton)viewGroup.findViewById(R.id.custom_mode));
    this.noneRadio = ((RadioButton)viewGroup.findViewById(R.id.none_mode));
    
    this.clearButton = ((Button)viewGroup.findViewById(R.id.date_clear));
    this.clearButton.setOnClickListener(new MergedButtonListener(2, this));
    
    // Colors 101 and 102 come from settingsDb; the text color is resolved against the background
    // and, when set, tints the title and radios.
    this.backgroundColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
    this.textColor = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
    this.textColor = ComplexNoteFragment.resolveColor(this.textColor, this.backgroundColor);
    if (this.textColor != -1)
    {
      this.titleView.setTextColor(this.textColor);
      this.textTint = ItemListFragment.getTintList(getActivity(), this.textColor);
      if (this.textTint != null)
      {
        this.absoluteRadio.setTextColor(this.textTint);
        this.customRadio.setTextColor(this.textTint);
        this.noneRadio.setTextColor(this.textTint);
      }
    }
    if ((this.datePicker != null) && (this.backgroundColor != -1))
    {
      int backColor1 = this.backgroundColor;
      // backColor2 and backColor3 are 0xFFFFFF and 0 in one order or the other, by isEvenSetting.
      // When pickOverlayColor differs for the stored background and for backColor3 over
      // backColor2, both pickers get backColor3 at alpha 0x33.
      int backColor2 = AbstractPagerActivity.isEvenSetting() ? 16777215 : 0;
      int backColor3 = AbstractPagerActivity.isEvenSetting() ? 0 : 16777215;
      if (AppUtils.pickOverlayColor(backColor1, backColor2) != AppUtils.pickOverlayColor(backColor3, backColor2))
      {
        this.datePicker.setBackgroundColor(backColor3 | 0x33000000);
        this.timePicker.setBackgroundColor(backColor3 | 0x33000000);
      }
    }
    // Forced visible and 24-hour whatever the layout holds.
    this.timePicker.setVisibility(View.VISIBLE);
    this.timePicker.setIs24HourView(Boolean.TRUE);
    
    return viewGroup;
  }
  
  @Override
  public final void onSaveInstanceState(Bundle paramBundle)
  {
    // Saved as seconds, the unit updateDisplay takes; false skips year validation.
    long tmpData1 = getMillis(false);
    // Long.MIN_VALUE is kept as is, since dividing it would turn the marker into an ordinary
    // value.
    tmpData1 = tmpData1 != Long.MIN_VALUE ? tmpData1 / 1000L : tmpData1;
    paramBundle.putLong("curDate", tmpData1);
  }
  
  @Override
  public final void onViewStateRestored(Bundle paramBundle)
  {
    super.onViewStateRestored(paramBundle);
    if (paramBundle != null)
    {
      // The restore path in onActivityCreated sets only item, so visibility is set again here before the saved
      // date is shown.
      if ((this.flags & 0x8000000) == 0)
      {
        if (this.maxDays < 6) {
          this.clearButton.setVisibility(View.GONE);
        }
        this.clearButton.setEnabled(!ComplexNoteActivityLight.isReminderMode());
        this.modeGroup.setVisibility(View.GONE);
      }
      else if (!this.customRadio.isChecked())
      {
        this.datePicker.setVisibility(View.GONE);
        this.timePicker.setVisibility(View.GONE);
      }
      updateDisplay(paramBundle.getLong("curDate", Long.MIN_VALUE));
    }
  }
  
  /**
   * Takes seconds; Long.MIN_VALUE shows the current date and time. A stored value is read in
   * UTC, so the stored date's own wall-clock fields are shown: a stored 12:00 UTC displays as 12:00.
   */
  public final void updateDisplay(long paramLong)
  {
    Calendar c = Calendar.getInstance();
    if (paramLong != Long.MIN_VALUE)
    {
      c.setTimeZone(TimeZone.getTimeZone("UTC"));
      c.setTimeInMillis(1000L * paramLong);
    }
    // Fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
    this.datePicker.updateDate(c.get(1), c.get(2), c.get(5));
    this.timePicker.setCurrentHour(Integer.valueOf(c.get(11)));
    this.timePicker.setCurrentMinute(Integer.valueOf(c.get(12)));
  }
  
  /**
   * Returns milliseconds whose UTC fields equal the picked local fields: ZONE_OFFSET (15) plus
   * DST_OFFSET (16) is added, so 12:00 picked in a zone at +3 hours is 09:00 UTC plus 3 hours,
   * read as 12:00 UTC. With paramBoolean true, a year failing AppUtils.validateYear against
   * maxDays gives Long.MIN_VALUE.
   */
  public final long getMillis(boolean paramBoolean)
  {
    int year = this.datePicker.getYear();
    if ((!paramBoolean) || (AppUtils.validateYear(year, getActivity(), this.maxDays)))
    {
      Calendar c = new GregorianCalendar(year
    		  , this.datePicker.getMonth()
    		  , this.datePicker.getDayOfMonth()
    		  , this.timePicker.getCurrentHour().intValue()
    		  , this.timePicker.getCurrentMinute().intValue());
      int timeZoneOffset = c.get(15) + c.get(16);
      return c.getTimeInMillis() + timeZoneOffset;
    }
    return Long.MIN_VALUE;
  }
  
  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // Acts only when checkedId is still the group's checked button; custom shows both pickers and
    // any other choice hides them.
    if (group.getCheckedRadioButtonId() == checkedId) {
      int visibility = checkedId == R.id.custom_mode ? View.VISIBLE : View.GONE;
      this.datePicker.setVisibility(visibility);
      this.timePicker.setVisibility(visibility);
    }
  }
}
