/*
 * Checks reminders from saving through to the alarm and the notification, and the reminder editor
 * from the reminders screen and from the note editor. Each test prepares its own Plans book, and
 * the helpers create reminders through ReminderActivity's editor page. After a reminder is added,
 * the book is reopened by name to read what was stored. The alarm counter and TestStorage's
 * statics are cleared after each test so that counts start at zero.
 */
package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.base.AppUtils;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A reminder added for a note is listed, gets its AlarmManager alarm and, when that fires, a notification (a daily one its next alarm). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetStatics() {
        // The static alarm count is zeroed so the next test's assertion of exactly one alarm
        // holds.
        MWMAlarmService.alarmCount = 0;
        TestStorage.forgetStatics();
    }

    @Test
    public void addedReminderIsListedScheduledAndNotified() {
        // Built without setup, this activity only serves as the context that saveReminder is
        // given.
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).get();
        TestStorage.prepare(context);
        MemDatabase db = TestStorage.newBook("Plans");
        // The first row's column 0 is the id of the note just created.
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Dentist"));
        cursor.moveToFirst();
        int noteId = cursor.getInt(0);
        cursor.close();

        // This is a time in local seconds, rounded to whole minutes and two hours ahead. For
        // example, local 02:00:30 is 7,230,000 ms; divided by 60,000 that is 120, plus 120 is 240,
        // and times 60 is 14,400 s, which is 04:00.
        long at = (AppUtils.currentLocalTimeMillis() / 60000L + 120L) * 60L;
        ListItem reminder = new ListItem(noteId, 2, 0L, 0, at, Long.MIN_VALUE, "Dentist at ten");
        // Saving returns true and counts exactly one alarm.
        assertTrue(ReminderActivity.saveReminder(activity, db, reminder, -1));
        assertEquals(1, MWMAlarmService.alarmCount);

        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).setAction("Start")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 of the pager holds the reminder list.
        CalendarFragment list = (CalendarFragment) screen.pagerAdapter.instantiateItem(screen.pager, 1);
        assertEquals(1, list.reminderList.getCount());
        LabeledReminder row = (LabeledReminder) list.reminderList.getItemAtPosition(0);
        assertEquals("Dentist at ten", row.text);
        assertEquals(reminder.id, row.id);

        // After a service start with command extra 10, the alarm manager holds the next alarm.
        Robolectric.buildService(MWMAlarmService.class,
                new Intent(context, MWMAlarmService.class).putExtra("cmd", 10)).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // This is local time minus UTC in ms. Because the stored time is local seconds, at * 1000
        // - offset is the trigger in UTC epoch ms, and it is checked to within a second.
        long offset = AppUtils.currentLocalTimeMillis() - System.currentTimeMillis();
        assertEquals(at * 1000L - offset, alarm.getTriggerAtMs(), 1000L);

        // The alarm's PendingIntent holds the intent the service receives when the alarm fires,
        // and the service is started with that intent directly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(MWMAlarmService.class, fired).create().startCommand(0, 2);
        List<Notification> shown =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's content intent opens the reminder with action StartByNotif, the book
        // name and the reminder's id.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("StartByNotif", opens.getAction());
        assertEquals("Plans", opens.getStringExtra("dbname"));
        assertEquals(reminder.id, opens.getIntExtra("oid", -1));
        // The next alarm must lie 86,400,000 ms (one day) after the first, to within a second.
        long next = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(alarm.getTriggerAtMs() + 86400000L, next, 1000L);
    }

    // The editor's repeat list has its entries with no colours set: a weekly reminder is stored as type 3, in its class's colour.
    @Test
    public void repeatingReminderMadeInTheEditorIsStoredWithItsRepeat() {
        TestStorage.prepare(context);
        // The book is created and its handle closed, and setting 0 makes it the book the screens
        // open by name.
        TestStorage.newBook("Plans").closeHandle(false);
        SettingsStore.setString(0, "Plans");
        MemDatabase db = addOnRemindersScreen("Water the plants", 1, -1);
        assertEquals(3, db.queryInt("SELECT type FROM objects WHERE text = 'Water the plants'"));
        // it and the reminders folder made for it take their classes' colours
        assertEquals(2, db.queryInt("SELECT COUNT(*) FROM objects o JOIN classes c ON c.id = o.type AND c.color = o.color"));
    }

    // In a daylight-saving zone, the editor shows a reminder dated in the other period than today at its stored 9:30 and saves it so.
    @Test
    public void editorKeepsTheTimeOfADateInTheOtherDaylightSavingPeriod() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin switches between standard and summer time, so a date half a year away from today
        // falls in the other period.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            TestStorage.prepare(context);
            TestStorage.newBook("Plans").closeHandle(false);
            SettingsStore.setString(0, "Plans");
            ReminderActivity screen = newReminderScreen();
            ReminderEditFragment editor = (ReminderEditFragment) screen.pagerAdapter.instantiateItem(screen.pager, 2);
            // The stored value is local wall time counted as if it were UTC, so a UTC calendar
            // builds it directly as 9:30 on the 15th.
            Calendar stored = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            stored.clear();
            // January is used when today is in summer time and July otherwise, so the date's
            // offset always differs from today's.
            stored.set(2040, TimeZone.getDefault().inDaylightTime(new Date()) ? Calendar.JANUARY : Calendar.JULY, 15, 9, 30);
            editor.setDateTime(stored.getTimeInMillis() / 1000L);
            // The picker must show 9, not an hour shifted by the other period's offset, and
            // computeTimeMillis must return exactly the stored value.
            assertEquals(9, (int) editor.timePicker.getCurrentHour());
            assertEquals(stored.getTimeInMillis(), editor.computeTimeMillis(false));
        } finally {
            // The previous default zone is restored even after a failure, so later tests keep the
            // zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    // The reminders screen's New menu: the screen that opens, on its editor page.
    private ReminderActivity newReminderScreen() {
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).setAction("Start")).setup().get();
        // The New menu item starts another ReminderActivity, and that started intent is built as
        // the screen returned.
        shadowOf(list).clickMenuItem(R.id.action_new_note);
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // A reminder added on the reminders screen (repeat: the editor's repeat entry, weekday its row, -1 none); gives the book.
    private MemDatabase addOnRemindersScreen(String text, int repeat, int weekday) {
        ReminderActivity screen = newReminderScreen();
        // Page 2 of the pager is the editor.
        ReminderEditFragment editor = (ReminderEditFragment) screen.pagerAdapter.instantiateItem(screen.pager, 2);
        editor.noteText2.setText(text);
        if (repeat != -1) {
            // The repeat check is clicked first, and then the repeat entry is chosen.
            editor.intervalCheck.performClick();
            editor.intervalSpinner.setSelection(repeat);
        }
        if (weekday != -1)
            editor.weekdaySpinner.setSelection(weekday);
        // Lets the spinners' selection callbacks run before the add button reads the editor.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.addComplex).performClick();
        // The book is reopened by name so the caller reads what the add wrote.
        return (MemDatabase) SettingsStore.openDatabase("Plans");
    }

    // Opened in the note editor (Edit, the Type and date pane) and Done, a reminder keeps its type and flags and a
    // plain note made weekly there (its reminder editor answered) is saved as that reminder: all stay listed.
    @Test
    public void typePaneKeepsRemindersAndMakesThem() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestStorage.prepare(context);
        TestStorage.newBook("Plans").closeHandle(false);
        SettingsStore.setString(0, "Plans");
        addOnRemindersScreen("Dentist", -1, -1);
        MemDatabase db = addOnRemindersScreen("Water the plants", 0, -1);
        // A plain note made with the same command as in ReminderTest's first test, which the items
        // query below does not list.
        db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Bins out")).close();
        // Lists every object with a type above zero, in id order, as text, type and flags joined
        // by commas.
        String items = "SELECT group_concat(text || ' ' || type || ' ' || flags, ', ') FROM (SELECT * FROM objects WHERE type > 0 ORDER BY id)";
        String[] before = new String[1];
        db.queryRows(items, new int[0], before);
        // Only the two reminders appear, with types 1 and 2. Their flags may be any number.
        assertTrue(before[0], before[0].matches("Dentist 1 \\d+, Water the plants 2 \\d+"));
        for (String text : new String[]{"Dentist", "Water the plants", "Bins out"}) {
            ComplexNoteActivityLight note = Robolectric.buildActivity(ComplexNoteActivityLight.class, new Intent(context, ComplexNoteActivityLight.class)
                    .putExtra("CompNoteOid", db.queryInt("SELECT id FROM objects WHERE text = '" + text + "'")).putExtra("CNDBName", "Plans")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Each note is put into edit mode, and then the pane for nav_events is shown.
            note.toolbar.getMenu().performIdentifierAction(R.id.menu_new, 0);
            shadowOf(Looper.getMainLooper()).idle();
            note.bottomNav.setSelectedItemId(R.id.nav_events);
            shadowOf(Looper.getMainLooper()).idle();
            if (text.equals("Bins out")) {
                // the spinner's rows go by class: Item, No repeat, Daily alarm, Weekly alarm...
                ((ItemFragment) note.textEditFragment).m_spin.setSelection(3);
                shadowOf(Looper.getMainLooper()).idle();
                // Choosing that entry starts ItemSettingsActivity for a result. It is built from
                // that intent and saved, and its result is handed back to the note.
                ShadowActivity.IntentForResult asked = shadowOf(note).getNextStartedActivityForResult();
                ItemSettingsActivity reminder = Robolectric.buildActivity(ItemSettingsActivity.class, asked.intent).setup().get();
                shadowOf(reminder).clickMenuItem(R.id.save_it);
                shadowOf(note).receiveResult(asked.intent, shadowOf(reminder).getResultCode(), shadowOf(reminder).getResultIntent());
            }
            note.toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        db = (MemDatabase) SettingsStore.openDatabase("Plans");
        String[] after = new String[1];
        db.queryRows(items, new int[0], after);
        // After Done on all three notes, the two reminders read exactly as before and Bins out is
        // added with type 3 and flags 2.
        assertEquals(before[0] + ", Bins out 3 2", after[0]);
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).setAction("Start")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // All three items now show on the reminders list.
        assertEquals(3, ((CalendarFragment) screen.pagerAdapter.instantiateItem(screen.pager, 1)).reminderList.getCount());
    }

    // A weekly reminder on Saturdays (flags 7) opens its settings page from the note editor's Type pane, which shows Saturday.
    @Test
    public void settingsPageShowsTheReminderWeekday() {
        TestStorage.prepare(context);
        TestStorage.newBook("Plans").closeHandle(false);
        SettingsStore.setString(0, "Plans");
        // Repeat entry 1 with weekday row 6.
        MemDatabase db = addOnRemindersScreen("Team meeting", 1, 6);
        ComplexNoteActivityLight note = Robolectric.buildActivity(ComplexNoteActivityLight.class, new Intent(context, ComplexNoteActivityLight.class)
                .putExtra("CompNoteOid", db.queryInt("SELECT id FROM objects WHERE text = 'Team meeting'")).putExtra("CNDBName", "Plans")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        note.toolbar.getMenu().performIdentifierAction(R.id.menu_new, 0);
        shadowOf(Looper.getMainLooper()).idle();
        note.bottomNav.setSelectedItemId(R.id.nav_events);
        shadowOf(Looper.getMainLooper()).idle();
        // btn_prev starts the settings page for a result, and that intent is built as the page.
        note.findViewById(R.id.btn_prev).performClick();
        ItemSettingsActivity page = Robolectric.buildActivity(ItemSettingsActivity.class, shadowOf(note).getNextStartedActivityForResult().intent).setup().get();
        ReminderSettingsFragment settings = (ReminderSettingsFragment) page.getSupportFragmentManager().findFragmentById(R.id.reminderSettings);
        assertEquals("Saturday", settings.repeatSpinner.getSelectedItem());
    }
}
