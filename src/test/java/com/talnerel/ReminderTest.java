package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.base.AppUtils;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import dbcore.Checksum;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/** A reminder added for a note is listed, gets its AlarmManager alarm and, when that fires, a notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountExternalDirs() {
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
    }

    @After
    public void forgetStatics() {
        Checksum.openDatabases.clear();
        SettingsStore.settingsDb = null;
        MWMAlarmService.alarmCount = 0;
        ReminderActivity.mode = 0;
    }

    @Test
    public void addedReminderIsListedScheduledAndNotified() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).get();
        for (String asset : new String[]{"mwn.db", "settings.db", "MNotesProc/settings_sql_proc2_v0.sql",
                "MNotesProc/name_values_op_v0.sql", "MNotesProc/mn_grid_add_v0.sql", "MNotesProc/mn_grid_rfr_v0.sql",
                "MNotesProc/mn_reminder_add_v0.sql", "MNotesProc/mn_reminder_rfr_v0.sql", "MNotesProc/mn_get_reminder_events_v0.sql"}) {
            assertTrue(AppUtils.copyAsset(activity, asset, true, "db/" + asset));
        }
        assertTrue(SettingsStore.init(context));
        String dir = SettingsStore.dbPath;
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", "Plans", "mwn", null));
        AbstractDatabase book = SettingsStore.openDatabase("Plans");
        MemDatabase db = (MemDatabase) book;
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Dentist"));
        cursor.moveToFirst();
        int noteId = cursor.getInt(0);
        cursor.close();

        long at = (AppUtils.currentLocalTimeMillis() / 60000L + 120L) * 60L;
        ListItem reminder = new ListItem(noteId, 1, 0L, 0, at, Long.MIN_VALUE, "Dentist at ten");
        assertTrue(ReminderActivity.saveReminder(activity, book, reminder, -1));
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
    }
}
