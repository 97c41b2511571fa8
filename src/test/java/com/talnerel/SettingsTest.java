/*
 * Robolectric tests of the settings screen. Each test prepares the storage and the settings
 * database through TestStorage, opens SettingsActivity and taps one preference by its key, the
 * setting's number as text. It then answers the dialog that opens and checks what SettingsStore
 * holds and what the screen started afterwards. The statics are reset after each test, so every
 * test opens a fresh SettingsStore.
 */
package com.talnerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen: its preferences store into SettingsStore and act on a change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application under Robolectric; the tests read services started on it through its shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by tap, so a test can read the activities the screen started after the tap.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every tap finds the settings database already opened by
        // SettingsStore.init.
        TestStorage.prepare(context);
    }

    @After
    public void forgetStatics() {
        // Robolectric keeps statics between tests of a class, so a database left open by one test
        // would leak into the next.
        TestStorage.forgetStatics();
    }

    /** Opens the screen and taps the preference of the key, as the list does. */
    private Preference tap(String key) {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference preference = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(key);
        // Preference.onClick is protected, so reflection calls it as a list-row click would.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        // Draining the main looper lets any dialog the click posted show before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    @Test
    public void aThemeChoiceIsStoredAndRestartsTheScreen() {
        Preference contrast = tap("205");
        // Picks the second item, so the stored value is its index, 1, and the summary becomes that
        // item's label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SettingsStore.getIntFrom(205, -1, SettingsStore.settingsDb));
        assertEquals("Dark", contrast.getSummary().toString());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(SettingsActivity.restartPending);
    }

    @Test
    public void aNumberOutOfRangeStartsAtItsMinimumAndTheChoiceIsStored() {
        SettingsStore.setInt(136, 99);
        NumberPreference delay = (NumberPreference) tap("136");
        // The stored 99 is outside the picker's range, so the picker opens at its minimum, 0.
        assertEquals(0, delay.picker.getValue());
        // Simulates a scroll from 0 to 12; only the positive button stores the value.
        delay.onValueChange(delay.picker, 0, 12);
        ((AlertDialog) delay.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, SettingsStore.getIntFrom(136, -1, SettingsStore.settingsDb));
        // A delay resets the repeat count.
        assertEquals(0, SettingsStore.getIntFrom(137, -1, SettingsStore.settingsDb));
    }

    @Test
    public void turningTheListenerServiceOnStartsIt() {
        // Storing 0 first makes the tap turn the box on rather than off.
        SettingsStore.setInt(135, 0);
        CheckBoxPreference listener = (CheckBoxPreference) tap("135");
        assertTrue(listener.isChecked());
        assertEquals(1, SettingsStore.getIntFrom(135, -1, SettingsStore.settingsDb));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(MWMListenerService.class.getName(), started.getComponent().getClassName());
        // The service is started with the command extra the listener expects, here 21.
        assertEquals(21, started.getIntExtra("cmd", -1));
    }

    @Test
    public void aDateAddedToADateListIsStoredAsTheRemindersReadIt() {
        AlertDialog list = (AlertDialog) ((DatesListPreference) tap("106")).getDialog();
        list.findViewById(R.id.button_add).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so 2 is the third month.
        picker.updateDate(2040, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] rules = SettingsStore.getInts(null, 106);
        // Only day and month are stored: 5 << 4 | 2 = 82, the day above the low four bits and the
        // month in them. The year is not kept.
        assertArrayEquals(new int[] {5 << 4 | 2}, rules);
        // Resolving 82 for 2040 gives back day 5 and month 2.
        assertEquals(5, SettingsStore.resolveDay(rules[0], 0, 2040));
        assertEquals(2, SettingsStore.resolveMonth(rules[0], 0, 2040));
    }

    @Test
    public void aDateSwipedOffTheListIsRemoved() {
        // Two dates, 82 and 99 (6 << 4 | 3), so removing the first one leaves the second alone.
        SettingsStore.putInts(new int[] {5 << 4 | 2, 6 << 4 | 3}, 106);
        AlertDialog list = (AlertDialog) ((DatesListPreference) tap("106")).getDialog();
        ListView rows = list.findViewById(R.id.listview);
        int[] at = new int[2];
        rows.getLocationOnScreen(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Screen coordinates, as the listener reads them, offset to the list's own.
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + (action == MotionEvent.ACTION_DOWN ? 1 : rows.getWidth()), at[1] + 5, 0);
            // The raw coordinates stay on the screen while the view coordinates become relative to
            // the list.
            event.offsetLocation(-at[0], -at[1]);
            rows.dispatchTouchEvent(event);
            // Each event gets a second of looper time, so timed swipe handling sees a real
            // gesture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The row slides out, then collapses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The removal is stored only when the list dialog is confirmed.
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {6 << 4 | 3}, SettingsStore.getInts(null, 106));
    }
}
