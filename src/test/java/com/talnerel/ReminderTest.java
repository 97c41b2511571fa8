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

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder added for a note is listed, gets its AlarmManager alarm and, when that fires, a notification (a daily one its next alarm). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetStatics() {
        MWMAlarmService.alarmCount = 0;
        TestStorage.forgetStatics();
    }

    @Test
    public void addedReminderIsListedScheduledAndNotified() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).get();
        TestStorage.prepare(context);
        MemDatabase db = TestStorage.newBook("Plans");
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Dentist"));
        cursor.moveToFirst();
        int noteId = cursor.getInt(0);
        cursor.close();

        long at = (AppUtils.currentLocalTimeMillis() / 60000L + 120L) * 60L;
        ListItem reminder = new ListItem(noteId, 2, 0L, 0, at, Long.MIN_VALUE, "Dentist at ten");
        assertTrue(ReminderActivity.saveReminder(activity, db, reminder, -1));
        assertEquals(1, MWMAlarmService.alarmCount);

        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).setAction("Start")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarFragment list = (CalendarFragment) screen.pagerAdapter.instantiateItem(screen.pager, 1);
        assertEquals(1, list.reminderList.getCount());
        LabeledReminder row = (LabeledReminder) list.reminderList.getItemAtPosition(0);
        assertEquals("Dentist at ten", row.text);
        assertEquals(reminder.id, row.id);

        Robolectric.buildService(MWMAlarmService.class,
                new Intent(context, MWMAlarmService.class).putExtra("cmd", 10)).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        long offset = AppUtils.currentLocalTimeMillis() - System.currentTimeMillis();
        assertEquals(at * 1000L - offset, alarm.getTriggerAtMs(), 1000L);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(MWMAlarmService.class, fired).create().startCommand(0, 2);
        List<Notification> shown =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("StartByNotif", opens.getAction());
        assertEquals("Plans", opens.getStringExtra("dbname"));
        assertEquals(reminder.id, opens.getIntExtra("oid", -1));
        long next = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(alarm.getTriggerAtMs() + 86400000L, next, 1000L);
    }

    // The editor's repeat list has its entries with no colours set: a weekly reminder is stored as type 3.
    @Test
    public void repeatingReminderMadeInTheEditorIsStoredWithItsRepeat() {
        TestStorage.prepare(context);
        TestStorage.newBook("Plans").closeHandle(false);
        SettingsStore.setString(0, "Plans");
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(context, ReminderActivity.class).setAction("Start")).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_new_note);
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderEditFragment editor = (ReminderEditFragment) screen.pagerAdapter.instantiateItem(screen.pager, 2);
        editor.noteText2.setText("Water the plants");
        editor.intervalCheck.performClick();
        editor.intervalSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.addComplex).performClick();
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Plans");
        assertEquals(3, db.queryInt("SELECT type FROM objects WHERE text = 'Water the plants'"));
    }
}
