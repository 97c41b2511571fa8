/*
 * Shows and edits the reminder settings of the item held by ItemSettingsActivity: a date and time,
 * an on/off switch, a repeat checkbox with its spinner, and three option checkbox-and-spinner
 * pairs. onCreateView inflates the layout, picks the landscape or portrait pickers, colors the
 * controls from stored settings and attaches a DateTimeClickListener to each checkbox.
 * onActivityCreated then reads the database version and, on first creation only, fills the
 * controls from the item's date and flag bits. Across recreation, onSaveInstanceState stores the
 * picked time as seconds under "curDate" and onViewStateRestored puts it back. The third option is
 * hidden on API 26 and above.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import adapter.SpinnerColorAdapter;
import android.widget.CheckBox;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import app.base.AppUtils;

public class ReminderSettingsFragment extends androidx.fragment.app.Fragment {
	/**
	 * Copied from the activity's mode in onActivityCreated.
	 */
	public int sourceId = 2;
	/**
	 * Database version read from getFlags, or -1 when the database could not be opened;
	 * readTimestamp passes it to the year check.
	 */
	public int dbVersion = 1;
	public ListItem reminder;
	public DatePicker datePicker;
	public TimePicker timePicker;
	public ColorStateList tintList;
	public CheckBox reminderSwitch, repeatCheck, firstOptionCheck, secondOptionCheck, thirdOptionCheck;
	public LinearLayout settingsLayout;
	public TextView titleText;
	public Spinner repeatSpinner, firstOptionSpinner, secondOptionSpinner, thirdOptionSpinner;
	/**
	 * A value of -1 means no color. A textColor of -1 skips the text, spinner and tint styling,
	 * and an accentColor of -1 skips the picker background.
	 */
	public int accentColor = -1, textColor = -1;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ItemSettingsActivity activity = (ItemSettingsActivity) getActivity();
		sourceId = activity.mode;
		// The database is opened only to read its version and is closed right away.
		AbstractDatabase database = SettingsStore.openDatabase(activity.dbName);
		int dbVersion = -1;
		if (database != null) {
			MemDatabase db = (MemDatabase) database;
			dbVersion = db.getFlags(false);
			db.closeHandle(false);
		}
		this.dbVersion = dbVersion;
		// The controls are filled from the item only on first creation. On recreation, onViewStateRestored restores
		// the picked date from the bundle instead.
		if (savedInstanceState == null) {
			ListItem item = activity.item;
			reminder = item;
			// settingsLayout is set in onCreateView, so this check also skips filling when the
			// view was not created or the activity has no item.
			if (settingsLayout != null && item != null) {
				applyTimestamp(item.date);
				// Bit 23 (mask 8388608) holds the reminder switch.
				reminderSwitch.setChecked((item.flags & 8388608) != 0);
				// the low three bits hold the repeat mode, the higher nibbles the option selections
				long bits = item.flags & 7;
				if (bits != 0) {
					// Stored repeat values start at 1 while spinner positions start at 0, so a
					// repeat value of 3 selects position 2.
					int selection = (int) bits - 1;
					repeatCheck.setChecked(true);
					repeatSpinner.setVisibility(View.VISIBLE);
					firstOptionCheck.setVisibility(View.VISIBLE);
					secondOptionCheck.setVisibility(View.VISIBLE);
					int ver = Build.VERSION.SDK_INT;
					if (ver < 26)
						thirdOptionCheck.setVisibility(View.VISIBLE);
					repeatSpinner.setSelection(selection);
					// Bits 8–11 (mask 3840) hold the first option. For example, 0x300 gives 3 and
					// selects position 2, and zero leaves the option unchecked.
					bits = item.flags & 3840;
					if (bits != 0) {
						selection = (int) (bits >> 8);
						if (selection != 0)
							selection = selection - 1;
						firstOptionCheck.setChecked(true);
						firstOptionSpinner.setVisibility(View.VISIBLE);
						firstOptionSpinner.setSelection(selection);
					} else {
						firstOptionCheck.setChecked(false);
						firstOptionSpinner.setVisibility(View.GONE);
					}
					// Bits 16–19 hold the second option and are decoded the same way.
					bits = item.flags & 983040;
					if (bits != 0) {
						selection = (int) (bits >> 16);
						if (selection != 0)
							selection = selection - 1;
						secondOptionCheck.setChecked(true);
						secondOptionSpinner.setVisibility(View.VISIBLE);
						secondOptionSpinner.setSelection(selection);
					} else {
						secondOptionCheck.setChecked(false);
						secondOptionSpinner.setVisibility(View.GONE);
					}
					// Bits 24–27 hold the third option, which is applied only below API 26, where
					// its control is shown.
					bits = item.flags & 251658240;
					if (bits != 0 && ver < 26) {
						selection = (int) (bits >> 24);
						if (selection != 0)
							selection = selection - 1;
						thirdOptionCheck.setChecked(true);
						thirdOptionSpinner.setVisibility(View.VISIBLE);
						thirdOptionSpinner.setSelection(selection);
					} else {
						thirdOptionCheck.setChecked(false);
						thirdOptionSpinner.setVisibility(View.GONE);
					}
				} else {
					// With no repeat mode set, every dependent control is unchecked and hidden.
					firstOptionCheck.setChecked(false);
					secondOptionCheck.setChecked(false);
					thirdOptionCheck.setChecked(false);
					repeatCheck.setChecked(false);
					repeatSpinner.setVisibility(View.GONE);
					firstOptionCheck.setVisibility(View.GONE);
					firstOptionSpinner.setVisibility(View.GONE);
					secondOptionCheck.setVisibility(View.GONE);
					secondOptionSpinner.setVisibility(View.GONE);
					thirdOptionCheck.setVisibility(View.GONE);
					thirdOptionSpinner.setVisibility(View.GONE);
				}
			}
		} else reminder = activity.item;
		// Runs on every creation, whether restored or not.
		titleText.setText(activity.loadNote());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Landscape and portrait layouts carry separate pickers and caption views, and only those
		// for the current orientation are used.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.reminder_settings, container, false);
		settingsLayout = (LinearLayout) layout.findViewById(R.id.reminderSettings);
		if (isLandscape)
			layout.findViewById(R.id.datePeriodLandscapeText).setVisibility(View.VISIBLE);
		else layout.findViewById(R.id.datePeriodText).setVisibility(View.VISIBLE);
		datePicker = (DatePicker) layout.findViewById(isLandscape ? R.id.datePickerLandscape : R.id.datePicker);
		timePicker = (TimePicker) layout.findViewById(isLandscape ? R.id.timePickerLandscape : R.id.timePicker);
		reminderSwitch = (CheckBox) layout.findViewById(R.id.dateSwitch);
		repeatCheck = (CheckBox) layout.findViewById(R.id.repeatCheck);
		firstOptionCheck = (CheckBox) layout.findViewById(R.id.firstOptionCheck);
		secondOptionCheck = (CheckBox) layout.findViewById(R.id.secondOptionCheck);
		thirdOptionCheck = (CheckBox) layout.findViewById(R.id.thirdOptionCheck);
		repeatSpinner = (Spinner) layout.findViewById(R.id.repeatSpinner);
		firstOptionSpinner = (Spinner) layout.findViewById(R.id.firstOptionSpinner);
		secondOptionSpinner = (Spinner) layout.findViewById(R.id.secondOptionSpinner);
		thirdOptionSpinner = (Spinner) layout.findViewById(R.id.thirdOptionSpinner);
		titleText = (TextView) layout.findViewById(R.id.dateTitleText);
		// Reads stored settings 101 and 102; ComplexNoteFragment.resolveColor resolves the second
		// against the first.
		accentColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
		int bgColor = ComplexNoteFragment.resolveColor(SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb), accentColor);
		textColor = bgColor;
		if (bgColor != -1) {
			titleText.setTextColor(bgColor);
			reminderSwitch.setTextColor(textColor);
			repeatCheck.setTextColor(textColor);
			firstOptionCheck.setTextColor(textColor);
			secondOptionCheck.setTextColor(textColor);
			thirdOptionCheck.setTextColor(textColor);
			// OR-ing with 0xFF000000 makes the accent fully opaque for the spinner adapters.
			repeatSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.week_days, textColor, accentColor | 0xFF000000));
			firstOptionSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.spinner_all_numbers, textColor, accentColor | 0xFF000000));
			secondOptionSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.spinner_custom_numbers, textColor, accentColor | 0xFF000000));
			thirdOptionSpinner.setAdapter(new SpinnerColorAdapter(getActivity(), R.array.spinner_all_short_numbers, textColor, accentColor | 0xFF000000));
			// Checkbox tints are applied only when getTintList returns a list.
			if ((tintList = ItemListFragment.getTintList(getActivity(), textColor)) != null) {
				CompoundButtonCompat.setButtonTintList(reminderSwitch, tintList);
				CompoundButtonCompat.setButtonTintList(repeatCheck, tintList);
				CompoundButtonCompat.setButtonTintList(firstOptionCheck, tintList);
				CompoundButtonCompat.setButtonTintList(secondOptionCheck, tintList);
				CompoundButtonCompat.setButtonTintList(thirdOptionCheck, tintList);
			}
		}
		if (datePicker != null && accentColor != -1) {
			// The two colors swap according to isEvenSetting, so one is white (0xFFFFFF) and the
			// other black (0).
			int baseColor = AbstractPagerActivity.isEvenSetting() ? 0xFFFFFF : 0;
			int pickerColor = AbstractPagerActivity.isEvenSetting() ? 0 : 0xFFFFFF;
			// tint the pickers' background when the accent color would blend into the default one
			if (AppUtils.pickOverlayColor(accentColor, baseColor) != AppUtils.pickOverlayColor(pickerColor, baseColor)) {
				// Adding alpha 0x33 gives a light veil, so 0xFFFFFF becomes 0x33FFFFFF, and both
				// pickers share that color.
				datePicker.setBackgroundColor(pickerColor |= 0x33000000);
				timePicker.setBackgroundColor(pickerColor);
			}
		}
		timePicker.setVisibility(View.VISIBLE);
		// The picker shows 24-hour time whatever the device setting is.
		timePicker.setIs24HourView(true);
		// Each checkbox gets its own listener instance, numbered 0 to 3.
		repeatCheck.setOnCheckedChangeListener(new DateTimeClickListener(this, 0));
		firstOptionCheck.setOnCheckedChangeListener(new DateTimeClickListener(this, 1));
		secondOptionCheck.setOnCheckedChangeListener(new DateTimeClickListener(this, 2));
		thirdOptionCheck.setOnCheckedChangeListener(new DateTimeClickListener(this, 3));
		// Matches the flag decoding, which skips the third option from API 26 on.
		if (Build.VERSION.SDK_INT >= 26)
			thirdOptionCheck.setVisibility(View.GONE);
		return layout;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		long value = readTimestamp(false);
		// readTimestamp returns milliseconds while applyTimestamp takes seconds, so the value is
		// divided by 1000. Long.MIN_VALUE is kept as it is, so it still means "keep the current
		// time".
		outState.putLong("curDate", value == Long.MIN_VALUE ? value : value / 1000);
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			applyTimestamp(savedInstanceState.getLong("curDate", Long.MIN_VALUE));
			// Hides the repeat-dependent controls when repeat is unchecked after restoration.
			boolean value = repeatCheck.isChecked();
			if (!value) setRepeatEnabled(value);
		}
	}

	// value is in seconds of local wall-clock time; Long.MIN_VALUE keeps the current time
	public final void applyTimestamp(long value) {
		// A stored value is read in UTC, so the target date's own wall-clock fields are shown.
		Calendar calendar = Calendar.getInstance();
		// Reads local wall-clock seconds as UTC millis. 7200 gives 7,200,000 ms,
		// which displays as 02:00.
		if (value != Long.MIN_VALUE) { calendar.setTimeZone(TimeZone.getTimeZone("UTC")); calendar.setTimeInMillis(value * 1000); }
		// DatePicker months are zero-based like Calendar.MONTH, so the field passes straight
		// through.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	// returns the picked local wall-clock time in milliseconds
	public final long readTimestamp(boolean check) {
		int year = datePicker.getYear();
		// With check set, a year rejected by AppUtils.validateYear yields Long.MIN_VALUE instead
		// of a time; without check, the year is not tested.
		if (check && !AppUtils.validateYear(year, getActivity(), dbVersion)) return Long.MIN_VALUE;
		// Built in the default time zone from the picker fields.
		Calendar c = new GregorianCalendar(year, datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour().intValue(), timePicker.getCurrentMinute().intValue());
		int zone = c.get(Calendar.ZONE_OFFSET);
		int dst = c.get(Calendar.DST_OFFSET);
		// Adding the zone and DST offsets gives the wall-clock time counted as UTC. Picking 02:00
		// on the epoch day returns 7,200,000, which becomes 02:00 again after division by 1000 and
		// a pass through applyTimestamp.
		return c.getTimeInMillis() + (zone + dst);
	}

	/**
	 * Enabling shows the repeat spinner and the option checkboxes, and each option spinner only
	 * when its checkbox is checked; the third pair appears only below API 26. Disabling hides all
	 * six option controls on every API level.
	 */
	public final void setRepeatEnabled(boolean enable) {
		repeatSpinner.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			firstOptionCheck.setVisibility(View.VISIBLE);
			if (firstOptionCheck.isChecked())
				firstOptionSpinner.setVisibility(View.VISIBLE);
			else firstOptionSpinner.setVisibility(View.GONE);
			secondOptionCheck.setVisibility(View.VISIBLE);
			if (secondOptionCheck.isChecked())
				secondOptionSpinner.setVisibility(View.VISIBLE);
			else secondOptionSpinner.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT < 26) {
				thirdOptionCheck.setVisibility(View.VISIBLE);
				if (thirdOptionCheck.isChecked())
					thirdOptionSpinner.setVisibility(View.VISIBLE);
				else thirdOptionSpinner.setVisibility(View.GONE);
			}
		} else {
			firstOptionCheck.setVisibility(View.GONE);
			firstOptionSpinner.setVisibility(View.GONE);
			secondOptionCheck.setVisibility(View.GONE);
			secondOptionSpinner.setVisibility(View.GONE);
			thirdOptionCheck.setVisibility(View.GONE);
			thirdOptionSpinner.setVisibility(View.GONE);
		}
	}
}
