/*
 * Fragment that edits one reminder through a text field, date and time pickers, and
 * checkbox-plus-spinner pairs for a repeat interval and for weekday, month-day, month and year
 * repeat fields. bindNote copies a ListItem into the widgets, decoding its type into the interval
 * spinner and its flag bit fields into the other spinners; buildReminder does the reverse and
 * packs the widgets into a new ListItem. Times are held as seconds of local wall-clock time
 * written as if they were UTC; computeTimeMillis produces them and setDateTime reads them.
 * ReminderActivity.mode changes the behaviour. Mode 2 shows the exception box and the upper save
 * button, hides the add button, and carries over the bound note's other flag bits, while mode 1
 * also shows the options when a noteLoader is present. inflateView must run before any other
 * method touches the widget fields.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import adapter.SpinnerColorAdapter;
import state.StateHolder;
import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.talnerel.light.ComplexNoteActivityLight;
import androidx.core.widget.CompoundButtonCompat;
import app.base.AppUtils;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ReminderEditFragment extends NoteFragment {
    /**
     * Set when the view is destroyed and cleared again by inflateView, so it tells whether the
     * widget fields belong to a live view.
     */
    public boolean viewDetached;
    public LinearLayout optionsLayout;
    public CheckBox intervalCheck;
    public CheckBox weekdayCheck;
    public CheckBox monthdayCheck;
    public CheckBox monthCheck;
    public CheckBox yearCheck;
    public CheckBox exceptionCheck;
    public Spinner intervalSpinner;
    public Spinner weekdaySpinner;
    public Spinner monthdaySpinner;
    public Spinner monthSpinner;
    public Spinner yearSpinner;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public MonitoringEditText noteText2;
    /**
     * Number of leading note characters shown for editing when the markup has a first-text span;
     * -1 means the whole text is shown, and isChangedFrom compares against the same prefix.
     */
    public int prefixLength = -1;
    /**
     * Result of the last text replacement in buildValidReminder; null when it failed or has not
     * run.
     */
    public String matchResult[] = null;
    public ColorStateList tintList;
    /**
     * Text color resolved for the option widgets; -1 means none was resolved and the widgets keep
     * their default styling.
     */
    public int textColor2 = -1;
    public Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflateView(inflater, container);
        // A saved state means the widgets already hold the user's choices, so bindNote is told to
        // re-apply only their visibility.
        bindNote(note, savedInstanceState != null);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        viewDetached = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EditMode", noteText2.hasChanged);
        // The date is saved in seconds to match stored reminder times; Long.MIN_VALUE is left
        // unscaled so setDateTime still treats it as having no date.
        long d = computeTimeMillis(false);
        if (d != Long.MIN_VALUE)
            d /= 1000;
        outState.putLong("curDate", d);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the edited flag, so a draft typed before rotation still counts as a user
            // edit for saveState.
            boolean edit = savedInstanceState.getBoolean("EditMode");
            if (edit)
                noteText2.markUserEdit();
            else noteText2.hasChanged = false;
            // A missing key yields Long.MIN_VALUE, which leaves the pickers on the current time.
            long d = savedInstanceState.getLong("curDate", Long.MIN_VALUE);
            setDateTime(d);
        }
    }

    @Override
    public void bindNote(ListItem item, boolean returnedFromRotate) {
        super.bindNote(item, returnedFromRotate);
        // Options are shown when a note is bound, or in mode 1 when a noteLoader carries state; in
        // mode 2 with neither they are hidden, and buildReminder then returns null.
        if (optionsLayout != null &&
                (item != null || (noteLoader != null && ReminderActivity.mode == 1))) {
            optionsLayout.setVisibility(View.VISIBLE);
            // After rotation the widgets keep their checks, so only visibility is re-applied: a
            // checked exception box hides every repeat control, and an unchecked weekday box hides
            // its sub-options.
            if (returnedFromRotate) {
                if (exceptionCheck.isChecked()) {
                    setRepeatOptionsVisible(true);
                } else if (!weekdayCheck.isChecked()) {
                    setWeekdayOptionsVisible(false);
                }
                return;
            }
            // State held in the loader replaces the passed item.
            if (noteLoader != null)
                item = (ListItem) noteLoader.item;
            setDateTime(item.date);
            String text = ComplexNoteActivityLight.loadNoteMarkup(((ReminderActivity) getActivity()).currentDb, item.id);
            // When the markup has a first-text span, indexes[1] marks its end and only the text
            // before it is put in the editor.
            int[] indexes = SpanLayout.findFirstText(text);
            if (indexes != null) {
                prefixLength = indexes[1];
                noteText2.setText(item.text.substring(0, prefixLength));
            } else {
                prefixLength = -1;
                noteText2.setText(item.text);
            }
            // Types 2..5 and 10..18 are interval types, and any other type leaves the interval box
            // off. Types 2..5 map to positions 0..3 and types 10..18 to positions 4..12; for
            // example, type 3 selects position 1 and type 12 selects position 6.
            if ((item.type < 10 || item.type >= 19) && (item.type <= 1 || item.type > 5)) {
                intervalSpinner.setVisibility(View.GONE);
                intervalCheck.setChecked(false);
            } else {
                int n = item.type;
                if (n > 9)
                    n -= 6;
                else n -= 2;
                intervalCheck.setChecked(true);
                intervalSpinner.setVisibility(View.VISIBLE);
                intervalSpinner.setSelection(n);
            }
            // The low three bits hold the weekday field as spinner position plus one. Zero means
            // no weekday repeat, and then the month-day, month and year options are all cleared as
            // well, whatever their bits hold.
            long n = item.flags & 0x7;
            if (n != 0) {
                n--;
                weekdayCheck.setChecked(true);
                weekdaySpinner.setVisibility(View.VISIBLE);
                monthdayCheck.setVisibility(View.VISIBLE);
                monthCheck.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    yearCheck.setVisibility(View.VISIBLE);
                weekdaySpinner.setSelection((int) n);
                // The month-day, month and year fields sit in bits 8-11, 16-19 and 24-27, each
                // also stored as position plus one. For example, flags 0x30502 give weekday
                // position 1, month-day position 4 and month position 2.
                n = item.flags & 0xf00;
                if (n != 0) {
                    int m = (int) (n >> 8);
                    if (m != 0)
                        m--;
                    monthdayCheck.setChecked(true);
                    monthdaySpinner.setVisibility(View.VISIBLE);
                    monthdaySpinner.setSelection(m);
                } else {
                    monthdayCheck.setChecked(false);
                    monthdaySpinner.setVisibility(View.GONE);
                }
                n = item.flags & 0xf0000;
                if (n != 0) {
                    int m = (int) (n >> 16);
                    if (m != 0)
                        m--;
                    monthCheck.setChecked(true);
                    monthSpinner.setVisibility(View.VISIBLE);
                    monthSpinner.setSelection(m);
                } else {
                    monthCheck.setChecked(false);
                    monthSpinner.setVisibility(View.GONE);
                }
                n = item.flags & 0xf000000;
                // The year option is offered only below Android 8.0 (API 26); on newer versions a
                // stored year field is shown as unchecked.
                if (n != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    int m = (int) (n >> 24);
                    if (m != 0)
                        m--;
                    yearCheck.setChecked(true);
                    yearSpinner.setVisibility(View.VISIBLE);
                    yearSpinner.setSelection(m);
                } else {
                    yearCheck.setChecked(false);
                    yearSpinner.setVisibility(View.GONE);
                }
            } else {
                monthdayCheck.setChecked(false);
                monthCheck.setChecked(false);
                yearCheck.setChecked(false);
                weekdayCheck.setChecked(false);
                weekdaySpinner.setVisibility(View.GONE);
                monthdayCheck.setVisibility(View.GONE);
                monthdaySpinner.setVisibility(View.GONE);
                monthCheck.setVisibility(View.GONE);
                monthSpinner.setVisibility(View.GONE);
                yearCheck.setVisibility(View.GONE);
                yearSpinner.setVisibility(View.GONE);
            }
            if (intervalCheck.isChecked())
                intervalSpinner.setVisibility(View.VISIBLE);
            else intervalSpinner.setVisibility(View.GONE);
            n = item.type;
            // Types 19 and 32 mark an exception; checking the box also hides all repeat controls.
            if (n == 19 || n == 32) {
                exceptionCheck.setChecked(true);
                setRepeatOptionsVisible(true);
            } else {
                exceptionCheck.setChecked(false);
            }
            // A draft saved by saveState overrides the note text and counts as a user edit. Its
            // slot is cleared so it is applied only once, and a loader with a one-slot array is
            // dropped entirely after use.
            if (noteLoader != null) {
                String m[] = (String[]) noteLoader.values;
                if (m.length > 0) {
                    String draft = m[0];
                    if (draft != null) {
                        noteText2.setText(draft);
                        noteText2.markUserEdit();
                        ((String[]) noteLoader.values)[0] = null;
                    }
                }
                if (((String[]) noteLoader.values).length == 1) {
                    noteLoader = null;
                }
            }
        } else if (optionsLayout != null && ReminderActivity.mode == 2) {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the edited flag so saveState stops storing a draft, and empties the field when
     * clearText is set.
     */
    public void resetText(boolean clearText) {
        noteText2.hasChanged = false;
        if (clearText)
            noteText2.setText("");
    }

    /**
     * d is in seconds, shifted forward by the zone offset. Long.MIN_VALUE leaves the current time.
     * In a UTC+2 zone, a stored 12:00 is read in UTC, so the calendar shows it as 12:00.
     */
    public final void setDateTime(long d) {
        // Without a stored time the calendar stays in the default zone at the current instant, so
        // the pickers show the local time now.
        Calendar cal = Calendar.getInstance();
        if (d != Long.MIN_VALUE) {
            // stored times are in seconds and shifted by the zone offset of that date, so read
            // them in UTC to get the local wall-clock fields back
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            d = d * 1000;
            cal.setTimeInMillis(d);
        }
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, which is what DatePicker.updateDate expects.
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Packs the widgets into a new ListItem, or returns null when the options are hidden or the
     * year check rejects the date.
     */
    public ListItem buildReminder() {
        if (optionsLayout.getVisibility() != View.VISIBLE)
            return null;
        int n;
        // Reverses the type decoding in bindNote: positions 0..3 give types 2..5, and positions
        // from 4 give position plus 6, so position 4 gives 10. Type 1 means no interval.
        if (intervalCheck.isChecked()) {
            int rel = intervalSpinner.getSelectedItemPosition();
            n = rel + 2;
            if (n > 5)
                n = rel + 6;
        } else n = 1;
        // Only in mode 2 with a bound note are the note's other flag bits carried over; otherwise
        // the mask starts empty.
        long repeatMask = 0;
        // keep every bit outside the weekday, month-day, month and year fields
        if (ReminderActivity.mode == 2 && note != null)
            repeatMask = note.flags & ~0xf0f0f07L;
        // Each checked field is stored as spinner position plus one, which keeps zero free to mean
        // off. For example, weekday position 2 with month position 0 gives 0x3 | 0x10000 =
        // 0x10003.
        if (weekdayCheck.isChecked()) {
            int i = weekdaySpinner.getSelectedItemPosition();
            repeatMask |= i + 1;
        }
        if (monthdayCheck.isChecked()) {
            int i = monthdaySpinner.getSelectedItemPosition();
            repeatMask |= ((long) (i + 1)) << 8;
        }
        if (monthCheck.isChecked()) {
            int i = monthSpinner.getSelectedItemPosition();
            repeatMask |= ((long) (i + 1)) << 16;
        }
        if (yearCheck.isChecked()) {
            int i = yearSpinner.getSelectedItemPosition();
            repeatMask |= ((long) (i + 1)) << 24;
        }
        // Validates the year against its borders; Long.MIN_VALUE means the year was rejected.
        long d = computeTimeMillis(true);
        if (d == Long.MIN_VALUE)
            return null;
        // The exception box overrides any interval with type 19, which bindNote reads back as an
        // exception.
        if (ReminderActivity.mode == 2 && exceptionCheck.isChecked()) {
            n = 19;
        }
        long adjust = d;
        // A new reminder gets id -1, and its time is stored in seconds.
        ListItem r = new ListItem(note != null ? note.id : -1,
                n, repeatMask, 0, adjust / 1000, Long.MIN_VALUE,
                noteText2.getText().toString());
        return r;
    }

    /**
     * Returns the picked date and time as local wall-clock milliseconds written as if they were
     * UTC. It returns Long.MIN_VALUE when testBorders is set and the year fails validation.
     */
    public final long computeTimeMillis(boolean testBorders) {
        int y = datePicker.getYear();
        // The first check passes -1 as borders; only if that fails are border flags read from a
        // database and the check retried with them.
        if (testBorders && !AppUtils.validateYear(y, getActivity(), -1)) {
            int borders = -1;
            ReminderActivity e = (ReminderActivity) getActivity();
            if (ReminderActivity.mode == 1) {
                // Mode 1 opens the database named by setting 0 and closes its handle after reading
                // the flags; mode 2 uses the activity's current database and leaves it open.
                AbstractDatabase db = SettingsStore.openDatabase(SettingsStore.getString(0));
                if (db != null) {
                    borders = ((MemDatabase) db).getFlags(false);
                    ((MemDatabase) db).closeHandle(true);
                }
            } else if (ReminderActivity.mode == 2) {
                AbstractDatabase db = e.currentDb;
                if (db != null)
                    borders = ((MemDatabase) db).getFlags(false);
            }
            if (!AppUtils.validateYear(y, getActivity(), borders))
                return Long.MIN_VALUE;
        }
        Calendar calendar = new GregorianCalendar(y, datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        // Adding the zone and daylight offsets to the instant turns the local fields into the same
        // fields in UTC. For example, 12:00 in a UTC+2 zone is 10:00 UTC, and adding two hours
        // stores 12:00 UTC.
        int adjust = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return calendar.getTimeInMillis() + adjust;
    }

    /**
     * Chooses one of three layout resources by ReminderActivity.popupCloseCount; any value other
     * than 1 or 2 falls back to the third.
     */
    public int getLayoutId() {
        if (ReminderActivity.popupCloseCount == 1)
            return 2131493073;
        else if (ReminderActivity.popupCloseCount == 2)
            return 2131493074;
        return 2131493072;
    }

    /**
     * Returns null if the reminder cannot be built, nothing changed, or the text replacement
     * fails. matchResult is only updated when a note exists.
     */
    public final ListItem buildValidReminder() {
        ListItem pair = buildReminder();
        if (pair == null)
            return null;
        if (!isChangedFrom(pair))
            return null;
        if (note != null) {
            // pair.id equals note.id here, so this loads the bound note's markup, and the note's
            // old text inside it is replaced by the edited text.
            String scene = ComplexNoteActivityLight.loadNoteMarkup(((ReminderActivity) getActivity()).currentDb, pair.id);
            matchResult = SpanLayout.replaceText(scene, note.text, pair.text, null);
            if (matchResult == null)
                return null;
        }
        return pair;
    }

    /**
     * Fills a holder in the same shape bindNote reads from noteLoader. Slot 0 of its string array
     * keeps the text only if the user edited it, and item keeps the built reminder, which may be
     * null.
     */
    public StateHolder saveState(StateHolder state) {
        if (state == null) {
            // A new holder gets a one-slot array, and bindNote drops a one-slot loader once its
            // draft is restored.
            state = new StateHolder(8, false);
            state.values = new String[1];
        }
        if (noteText2.hasChanged) {
            ((String[]) state.values)[0] = noteText2.getText().toString();
        } else {
            ((String[]) state.values)[0] = null;
        }
        state.item = buildReminder();
        return state;
    }

    /**
     * In mode 2, a reminder counts as changed when no note is bound. With the same text, compared
     * to the edited prefix when prefixLength is 0 or more, it counts as changed only if date,
     * flags or type differ; different text always counts as changed. Outside mode 2, only empty
     * text counts as unchanged.
     */
    public boolean isChangedFrom(ListItem note2) {
        if (ReminderActivity.mode == 2) {
            if (note == null)
                return true;
            if (prefixLength >= 0) {
                if (note2.text.equals(note.text.substring(0, prefixLength)))
                    return note2.date != note.date || note2.flags != note.flags || note2.type != note.type;
            } else if (note2.text.equals(note.text))
                return note2.date != note.date || note2.flags != note.flags || note2.type != note.type;
        } else if (note2.text.length() == 0)
            return false;
        return true;
    }

    /**
     * Inflates the layout, caches every widget and resets them to defaults: the current time, a
     * 24-hour clock, no interval, and weekday checked at position 0 with its sub-options visible
     * but unchecked. The year option is visible only below Android 8.0.
     */
    public final ViewGroup inflateView(LayoutInflater inflater, ViewGroup container) {
        final int orientation = getResources().getConfiguration().orientation;
        boolean orientationLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        viewDetached = false;
        View v = inflater.inflate(getLayoutId(),
                container, false);
        noteText2 = (MonitoringEditText) v.findViewById(R.id.reminderText);
        optionsLayout = v.findViewById(R.id.reminderOptions);
        // Landscape and portrait layouts use different date picker ids.
        datePicker = v.findViewById(orientationLandscape ? R.id.dateSelector :
                R.id.dateSelector2);
        timePicker = v.findViewById(R.id.timeSelector);
        exceptionCheck = v.findViewById(R.id.ignoreCheck);
        intervalCheck = v.findViewById(R.id.repeatCheck);
        weekdayCheck = v.findViewById(R.id.weekdayCheck);
        monthdayCheck = v.findViewById(R.id.monthdayCheck);
        monthCheck = v.findViewById(R.id.monthCheck);
        yearCheck = v.findViewById(R.id.yearCheck);
        intervalSpinner = (Spinner) v.findViewById(R.id.repeatSpinner);
        weekdaySpinner = (Spinner) v.findViewById(R.id.weekdaySpinner);
        monthdaySpinner = (Spinner) v.findViewById(R.id.monthdaySpinner);
        monthSpinner = (Spinner) v.findViewById(R.id.monthSpinner);
        yearSpinner = (Spinner) v.findViewById(R.id.yearSpinner);
        int spinnerFlag = -1;
        datePicker.setVisibility(View.VISIBLE);
        timePicker.setIs24HourView(true);
        setDateTime(Long.MIN_VALUE);
        exceptionCheck.setVisibility(ReminderActivity.mode == 2 ? View.VISIBLE : View.GONE);
        exceptionCheck.setChecked(false);
        intervalSpinner.setVisibility(View.GONE);
        intervalCheck.setChecked(false);
        weekdayCheck.setChecked(true);
        weekdaySpinner.setVisibility(View.VISIBLE);
        weekdaySpinner.setSelection(0);
        monthdayCheck.setChecked(false);
        monthdayCheck.setVisibility(View.VISIBLE);
        monthdaySpinner.setVisibility(View.GONE);
        monthCheck.setChecked(false);
        monthCheck.setVisibility(View.VISIBLE);
        monthSpinner.setVisibility(View.GONE);
        yearCheck.setChecked(false);
        yearCheck.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        yearSpinner.setVisibility(View.GONE);
        applyTextStyle(noteText2, true);
        textColor2 = ComplexNoteFragment.resolveColor(backgroundColor, textColor);
        // A value of -1 means no custom text color, so the checkboxes, spinners and tints keep
        // their defaults.
        if (textColor2 != spinnerFlag) {
            exceptionCheck.setTextColor(textColor2);
            intervalCheck.setTextColor(textColor2);
            weekdayCheck.setTextColor(textColor2);
            monthdayCheck.setTextColor(textColor2);
            monthCheck.setTextColor(textColor2);
            yearCheck.setTextColor(textColor2);
            intervalSpinner.setAdapter(new SpinnerColorAdapter(getActivity(),
                    2130903076, textColor2, textColor | 0xff000000));
            weekdaySpinner.setAdapter(new SpinnerColorAdapter(getActivity(),
                    2130903046, textColor2, textColor | 0xff000000));
            monthdaySpinner.setAdapter(new SpinnerColorAdapter(getActivity(),
                    2130903049, textColor2, textColor | 0xff000000));
            monthSpinner.setAdapter(new SpinnerColorAdapter(getActivity(),
                    2130903052, textColor2, textColor | 0xff000000));
            yearSpinner.setAdapter(new SpinnerColorAdapter(getActivity(),
                    2130903048, textColor2, textColor | 0xff000000));
            tintList = ItemListFragment.getTintList(getActivity(), textColor2);
            if (tintList != null) {
                CompoundButtonCompat.setButtonTintList(exceptionCheck, tintList);
                CompoundButtonCompat.setButtonTintList(intervalCheck, tintList);
                CompoundButtonCompat.setButtonTintList(weekdayCheck, tintList);
                CompoundButtonCompat.setButtonTintList(monthdayCheck, tintList);
                CompoundButtonCompat.setButtonTintList(monthCheck, tintList);
                CompoundButtonCompat.setButtonTintList(yearCheck, tintList);
            }
        }
        if (datePicker != null) {
            if (textColor != -1) {
                // When the text color and the base color pick different overlays, both pickers get
                // the base color at alpha 0x33 as background.
                int adjust = AbstractPagerActivity.isEvenSetting() ? 0xffffff : 0;
                int base = AbstractPagerActivity.isEvenSetting() ? 0 : 0xffffff;
                if (AppUtils.pickOverlayColor(textColor, adjust) != AppUtils.pickOverlayColor(base, adjust)) {
                    datePicker.setBackgroundColor(base | 0x33000000);
                    timePicker.setBackgroundColor(base | 0x33000000);
                }
            }
        }
        // Each checkbox gets a listener tagged with its own index, from 0 for the exception box to
        // 5 for the year box; the three buttons likewise use tags 0 to 2.
        exceptionCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 0));
        intervalCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 1));
        weekdayCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 2));
        monthdayCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 3));
        monthCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 4));
        yearCheck.setOnCheckedChangeListener(
                new CheckedToggleListener(this, 5));
        ImageButton addButton = v.findViewById(R.id.addComplex);
        addButton.setOnClickListener(new ReminderClickListener(this, 0));
        int[] colors = ((ReminderActivity) getActivity()).textColors;
        Button upperButton = (Button) v.findViewById(R.id.saveButton);
        upperButton.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
        upperButton.setTextColor(colors[1]);
        upperButton.setOnClickListener(new ReminderClickListener(this, 1));
        // Mode 2 swaps the add button for the upper save button.
        addButton.setVisibility(ReminderActivity.mode == 2 ? View.GONE : View.VISIBLE);
        upperButton.setVisibility(ReminderActivity.mode == 2 ? View.VISIBLE : View.GONE);
        saveButton = (Button) v.findViewById(R.id.saveComplex);
        saveButton.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
        saveButton.setTextColor(colors[1]);
        saveButton.setOnClickListener(new ReminderClickListener(this, 2));
        noteText2.setOnEditorActionListener(
                new EditorActionHandler(3, this));
        noteText2.addTextChangedListener(
                new MultiTextWatcher(3, this));
        return (ViewGroup) v;
    }

    /**
     * Passing true hides every repeat control, as bindNote does while the exception box is
     * checked. Passing false shows the boxes again, shows only the spinners whose boxes are
     * checked, and shows the weekday sub-options only under a checked weekday box.
     */
    public void setRepeatOptionsVisible(boolean visible) {
        if (visible) {
            intervalCheck.setVisibility(View.GONE);
            intervalSpinner.setVisibility(View.GONE);
            weekdayCheck.setVisibility(View.GONE);
            weekdaySpinner.setVisibility(View.GONE);
            monthdayCheck.setVisibility(View.GONE);
            monthCheck.setVisibility(View.GONE);
            yearCheck.setVisibility(View.GONE);
            monthdaySpinner.setVisibility(View.GONE);
            monthSpinner.setVisibility(View.GONE);
            yearSpinner.setVisibility(View.GONE);
        } else {
            intervalCheck.setVisibility(View.VISIBLE);
            if (intervalCheck.isChecked())
                intervalSpinner.setVisibility(View.VISIBLE);
            weekdayCheck.setVisibility(View.VISIBLE);
            if (weekdayCheck.isChecked()) {
                weekdaySpinner.setVisibility(View.VISIBLE);
                monthdayCheck.setVisibility(View.VISIBLE);
                if (monthdayCheck.isChecked())
                    monthdaySpinner.setVisibility(View.VISIBLE);
                monthCheck.setVisibility(View.VISIBLE);
                if (monthCheck.isChecked())
                    monthSpinner.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    yearCheck.setVisibility(View.VISIBLE);
                    if (yearCheck.isChecked())
                        yearSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows or hides the weekday spinner and the month-day, month and year options that depend on
     * it. When shown, each sub-spinner follows its box, and on Android 8.0 and later the year pair
     * is left untouched.
     */
    public final void setWeekdayOptionsVisible(boolean expand) {
        weekdaySpinner.setVisibility(expand ? View.VISIBLE : View.GONE);
        if (expand) {
            monthdayCheck.setVisibility(View.VISIBLE);
            if (monthdayCheck.isChecked())
                monthdaySpinner.setVisibility(View.VISIBLE);
            else
                monthdaySpinner.setVisibility(View.GONE);
            monthCheck.setVisibility(View.VISIBLE);
            if (monthCheck.isChecked())
                monthSpinner.setVisibility(View.VISIBLE);
            else monthSpinner.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                yearCheck.setVisibility(View.VISIBLE);
                if (yearCheck.isChecked())
                    yearSpinner.setVisibility(View.VISIBLE);
                else yearSpinner.setVisibility(View.GONE);
            }
        } else {
            monthdayCheck.setVisibility(View.GONE);
            monthdaySpinner.setVisibility(View.GONE);
            monthCheck.setVisibility(View.GONE);
            monthSpinner.setVisibility(View.GONE);
            yearCheck.setVisibility(View.GONE);
            yearSpinner.setVisibility(View.GONE);
        }
    }
}
