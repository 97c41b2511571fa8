package com.talnerel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import app.base.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * Reminder alarms. The service keeps one AlarmManager alarm at the next reminder time found in
 * the books and, when it goes off, posts a notification for every reminder that fell due; the
 * notification opens ReminderActivity ("StartByNotif"). Times are the app's local-clock seconds.
 */
public class MWMAlarmService extends Service {
    /** Changes of alarm items since the last refresh; the reminder and main screens refresh once on close. */
    public static int alarmCount;

    /**
     * Starts the service with a command: 1 alarm due, 10 refresh, 21 on, 22 off. Commands other
     * than 21 and 22 are sent only while setting 134 is on.
     */
    public static void sendAction(Context context, int cmd, boolean foreground) {
        if (cmd == 21 || cmd == 22 || SettingsStore.getIntFrom(134, 1, SettingsStore.settingsDb) != 0) {
            Intent intent = new Intent(context, MWMAlarmService.class);
            intent.putExtra("cmd", cmd);
            if (foreground && Build.VERSION.SDK_INT >= 26)
                context.startForegroundService(intent);
            else
                context.startService(intent);
        }
    }

    /** Counts a change to the alarms of a book. */
    public static void refresh(AbstractDatabase database) {
        ++alarmCount;
    }

    /** Item types that carry an alarm: the weekday classes and 19. */
    public static boolean supportsAlarm(int type) {
        return ReminderActivity.isWeekdayType(type) || type == 19;
    }

    /** Counts a change of item class that enters or leaves an alarm class. */
    public static void updateCategoryAlarms(int oldType, int newType, AbstractDatabase database) {
        if (oldType != newType && (supportsAlarm(oldType) || supportsAlarm(newType)))
            refresh(database);
    }

    /** Removes the shown alarm of one reminder. */
    public static void cancelAlarm(Context context, String dbName, int oid) {
        clearNotification(context, dbName, oid);
    }

    public static void clearNotification(Context context, String tag, int id) {
        NotificationManagerCompat.from(context).cancel(tag, id);
    }

    public static void createChannel(Context context, String channel, int nameId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(nameId), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /** The notification a location service shows while it runs in the foreground. */
    public static Notification buildForegroundNotification(Context context, int icon) {
        createChannel(context, "02", R.string.geofences_title);
        return new NotificationCompat.Builder(context, "02")
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.location_alarm_started))
                .setOngoing(true)
                .build();
    }

    /** A place notification. Enter and exit notifications (status kinds 1 and 2) are updated in place and alert once. */
    public static Notification buildFenceNotification(Context context, String channel, String title, String text, int icon,
                                                      PendingIntent contentIntent, PendingIntent deleteIntent, long time, int status) {
        createChannel(context, channel, R.string.geofences_title);
        int kind = status & 7;
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setWhen(time)
                .setOnlyAlertOnce(kind == 1 || kind == 2)
                .setAutoCancel(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = intent != null ? intent.getIntExtra("cmd", 10) : 10;
        long now = AppUtils.currentLocalTimeMillis() / 1000L;
        if (cmd == 1) {
            // All reminders due between the scheduling and now (the alarm may come late) are shown.
            notifyDue(intent.getLongExtra("from", now - 60L), Math.max(intent.getLongExtra("to", now), now));
        }
        if (cmd == 22 || SettingsStore.getIntFrom(134, 1, SettingsStore.settingsDb) == 0)
            scheduleNext(-1L, now);
        else
            scheduleNext(nextReminderTime(now), now);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The earliest reminder time after now in every book, or -1. */
    public final long nextReminderTime(long now) {
        long[] next = {-1L};
        forEachReminder(now, Long.MAX_VALUE, (name, row) -> {
            if (next[0] == -1L || row.readLong(2) < next[0])
                next[0] = row.readLong(2);
        });
        return next[0];
    }

    /** Hands each reminder with a time in (from, to] of every book to action, with the book's name. */
    private void forEachReminder(long from, long to, BiConsumer<String, RSetCursor> action) {
        Group[] files = AbstractPagerActivity.listDbFiles(this, new File(SettingsStore.dbPath), false, null);
        if (files == null)
            return;
        for (Group file : files) {
            AbstractDatabase db = SettingsStore.openDatabase(file.name);
            if (db == null)
                continue;
            MemDatabase database = (MemDatabase) db;
            if (database.getFlags(false) >= 2) {
                RSetCursor cursor = database.queryCursor(database.buildExecCommand(45, from + "," + to));
                if (cursor != null) {
                    for (RSetCursor row = database.advanceCursor(cursor); row != null; row = database.advanceCursor(cursor))
                        action.accept(file.name, row);
                    cursor.close();
                }
            }
            database.closeHandle(false);
        }
    }

    /** Sets the alarm at time (local seconds), or cancels it for -1. */
    public final void scheduleNext(long time, long now) {
        Intent intent = new Intent(this, MWMAlarmService.class);
        intent.putExtra("cmd", 1);
        intent.putExtra("from", now);
        intent.putExtra("to", time);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (time == -1L) {
            alarmManager.cancel(pending);
            return;
        }
        // Local seconds less the zone offset give the UTC time AlarmManager takes.
        long triggerAt = time * 1000L - (AppUtils.currentLocalTimeMillis() - System.currentTimeMillis());
        if (Build.VERSION.SDK_INT < 23)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pending);
        else if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms())
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending);
        else
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }

    /**
     * Posts one notification per reminder with a time in (from, to], tagged by book and keyed by oid;
     * a repeating one then moves on to its next time (ReminderActivity.nextAlarmTime).
     */
    public final void notifyDue(long from, long to) {
        createChannel(this, "01", R.string.alarm_list_title);
        NotificationManagerCompat poster = NotificationManagerCompat.from(this);
        ArrayList<String[]> moves = new ArrayList<>();
        forEachReminder(from, to, (name, row) -> {
            int oid = row.getInt(1);
            long next = ReminderActivity.nextAlarmTime(row.readLong(2) * 1000L, row.getInt(3), 1);
            if (next != -1L && next != row.readLong(2))
                moves.add(new String[] {name, oid + "," + next + ",0"});
            Intent intent = new Intent(this, ReminderActivity.class);
            intent.setAction("StartByNotif");
            intent.putExtra("dbname", name);
            intent.putExtra("oid", oid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The data URI keeps the PendingIntents of different reminders apart.
            intent.setData(Uri.parse(name + "?id=" + oid));
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, "01")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(row.getString(0))
                    .setContentText(AppUtils.formatDateTimeLocal(this, row.readLong(2)))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            try {
                poster.notify(name, oid, notification);
            } catch (SecurityException e) {
                // notifications are off for the app
            }
        });
        for (String[] move : moves) {
            MemDatabase database = (MemDatabase) SettingsStore.openDatabase(move[0]);
            if (database != null) {
                database.exec(database.buildExecCommand(35, move[1]));
                database.closeHandle(true);
            }
        }
    }
}
