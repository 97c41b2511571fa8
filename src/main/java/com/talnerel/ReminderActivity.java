/*
 * Runs the reminder screens in a paged view and converts a reminder's type, repeat mode and day
 * mask into its next alarm time, in seconds. The pager has 4 pages, or 3 in modes 1 and 2. Page 1
 * holds a CalendarFragment list, and the other pages bind single notes or the edit form. The
 * static mode field decides whether the next instance behaves as a list, add, edit or show screen.
 * Saving goes through saveReminder, scheduleAndSave or rescheduleReminder, and each one follows
 * the same steps. It computes the time with nextAlarmTime, runs a MemDatabase command, cancels
 * alarms the new repeat mode replaces, and bumps counters in MWMAlarmService or
 * MWMListenerService. finishAndCleanup later flushes those counters and changeCount before the
 * screen is left.
 */
package com.talnerel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import state.StateHolder;
import format.SqlFormatter;
import app.base.AppUtils;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;

import java.util.Calendar;

/**
 * Most state that must survive switching screens is static, because finishWithMode starts a fresh
 * instance of listActivityClass and that instance's onCreate reads mode, launchFlags and sortOrder
 * as they were left.
 */
public class ReminderActivity extends ListenerHolder implements OnIndexSelectedListener, BooleanResultCallback, RadioGroup.OnCheckedChangeListener, Marker {
    /**
     * Screen mode: 0 is the list, 1 uses the add title, 2 the edit title, and 3 and 4 the show
     * title. Modes 3 and 4 also hide the sort bar and lock paging.
     */
    public static int mode;
    /**
     * Bit 1 is set when the activity was opened by an "AddReminder" or "AddEditReminder" intent;
     * finishing then returns to the caller instead of restarting the list. Bit 2 comes from the
     * "nohome" extra.
     */
    public static int launchFlags;
    /**
     * Counts database changes made on the default database; finishAndCleanup resets it and posts
     * message 3 to AbstractPagerActivity.activeSession when it is positive.
     */
    public static int changeCount;
    /**
     * Cycles through 0, 1 and 2 each time the edit page is rebuilt from saved state.
     */
    public static int popupCloseCount;
    /**
     * 0, 1 or 2 to match the sortModified, sortCreated and sortAlarm radio buttons; it also
     * chooses the list-mode menu in getMenuResId.
     */
    public static int sortOrder;
    /**
     * Handler of the newest instance, used by onResult; cleared in onDestroy only by the instance
     * that installed it.
     */
    public static MessageHandler mHandler;
    public NotePagerAdapter pagerAdapter;
    /**
     * Owned by this activity; openDatabase closes it before opening another file, and onDestroy
     * closes it.
     */
    public AbstractDatabase currentDb;
    public RadioGroup sortGroup;
    /**
     * Accent and text colours fetched in onCreate for the toolbar's context.
     */
    public int[] textColors;
    /**
     * Remembers which handler this instance put into mHandler, so that onDestroy does not clear a
     * handler installed by a newer instance.
     */
    public MessageHandler handlerHolder;
    public InfinitViewPager pager;
    /**
     * 2 when the configuration reports landscape at creation, otherwise 1.
     */
    public int orientation = 1;
    /**
     * Database named by the "CNDBName" extra of an "AddReminder" launch; saveCurrentNote prefers
     * it over the default database from setting 0.
     */
    public String noteDbName = null;
    /**
     * Id to save the reminder under; -1 makes saveCurrentNote take the id from setting 5 of the
     * open database.
     */
    public int editOid = -1;
    /**
     * Settings key toggled by the repeat menu item and read back in onPrepareOptionsMenu.
     */
    public int repeatPrefKey = 4;
    /**
     * Title resource ids chosen in loadNotes by mode; listTitleId also decides whether
     * MWMAlarmService or MWMListenerService is notified.
     */
    public int reminderTitleId = 2131821580;
    public int reminderSubtitleId = 2131821582;
    public int reminderHintId = 2131821581;
    public int addTitleId = 2131821555;
    public int editTitleId = 2131821577;
    public int showTitleId = 2131821573;
    public int listTitleId = 2131821592;
    /** Empty-list texts for sort orders 0, 1 and 2 (CalendarFragment.reloadAdapter). */
    public int firstOrderEmptyText = 2131820896;
    public int secondOrderEmptyText = 2131820896;
    public int thirdOrderEmptyText = 2131820896;
    /**
     * Passed to saveReminder as the alert text stored with a new reminder.
     */
    public int alertTextId = 2131821090;
    /**
     * Activity started by finishWithMode.
     */
    public Class listActivityClass = ReminderActivity.class;
    /**
     * When the setting under this key (default startPrefDefault) is non-zero, a "StartByNotif"
     * launch opens in mode 4.
     */
    public int startPrefKey = 126;
    public int startPrefDefault = 1;
    /**
     * Filled in onCreate from setting 0, with "" when that is null, and appended to the title in
     * mode 1.
     */
    public String defaultDbName = "";

    /**
     * Stores a reminder through database command 6 and shows the outcome as a toast. Returns false
     * without a toast when matchResult is null. Returns false with a toast when no alarm time can
     * be found. Returns true after a successful exec.
     */
    public static boolean scheduleAndSave(FragmentActivity activity, AbstractDatabase db, ListItem note, String[] matchResult) {
        int type = note.type;
        int repeatMode;
        // Type 19 becomes repeat mode 2 and type 32 becomes 4; nextAlarmTime returns the stored
        // time unchanged for both modes, so only other types can be moved forward here.
        if (type == 19) {
            repeatMode = 2;
        } else if (type == 32) {
            repeatMode = 4;
        } else {
            repeatMode = 0;
        }
        // note.date is in seconds, so it is scaled to milliseconds for nextAlarmTime, which
        // divides it back.
        long nextTime = nextAlarmTime(note.date * 1000L, type, repeatMode);
        boolean res;
        if (nextTime != -1L && matchResult != null) {
            String command = "0xFFF00000," + note.id + "," + note.type + "," + note.flags + "," + nextTime + ",%s";
            // The caller's array is modified: an empty first slot is filled with the note text.
            // Only when the slot already holds a value does the command get a second %s
            // placeholder, so both strings are substituted.
            if (matchResult[0] == null) {
                matchResult[0] = note.text;
            } else {
                command = SqlFormatter.concat(command, ",%s");
            }
            MemDatabase database = (MemDatabase) db;
            command = database.formatCommandWithArgs(6, command, matchResult[0], matchResult[1]);
            res = database.exec(command) != -1;
        } else {
            res = false;
        }
        // A time of -1 comes only from computeNextOccurrence, for masks that select no weekday,
        // parity or date list.
        if (nextTime == -1L) {
            AppUtils.showToastAndLog(activity, String.format(activity.getString(R.string.cannot_schedule_msg), getTypeLabel(activity, note.type)));
        } else if (res) {
            int noteType = note.type;
            // For types other than 31 and 32, an existing alarm is cancelled only when a repeat
            // mode applies and the low three flag bits equal 2. For types 31 and 32 the same
            // happens when those bits equal 3, 4 or 5.
            if (noteType != 31 && noteType != 32) {
                if (repeatMode != 0 && (note.flags & 7L) == 2L) {
                    MWMAlarmService.cancelAlarm(activity, db.getFileName(), note.id);
                }
            } else if (repeatMode != 0) {
                long kind = note.flags & 7L;
                if (kind == 4L || kind == 5L || kind == 3L) {
                    MWMAlarmService.cancelAlarm(activity, db.getFileName(), note.id);
                }
            }
            // Reports the count change and the toast with the chosen repeat mode, so mode 2 or 4
            // takes the fixed-message branch of showAlarmToast.
            showAlarmToast(activity, db, nextTime, note.date, note.type, repeatMode, note.flags);
            return true;
        }
        // Reached only when the exec failed or matchResult was null; no toast is shown in that
        // case.
        return res;
    }

    /**
     * Returns the next alarm time in seconds. Types 2 to 5 repeat daily, weekly, monthly and yearly,
     * types 10 to 18 use the day masks stored in the settings.
     */
    public static long nextAlarmTime(long timeMillis, int type, int repeatMode) {
        // Both now and the result are in seconds. Repeat modes 2 and 4 skip all computation and
        // return the input unchanged.
        long now = AppUtils.currentLocalTimeMillis() / 1000L;
        long time = timeMillis / 1000L;
        if (repeatMode == 2 || repeatMode == 4) {
            return time;
        }
        long period;
        // Types 2 and 3 only pick a fixed period here and are handled by the shared arithmetic
        // after the type chain; types 4 and 5 need calendar arithmetic because months and years
        // differ in length.
        if (type == 2) {
            period = 86400L;
        } else if (type == 3) {
            period = 604800L;
        } else if (type == 4) {
            // A past monthly time is moved to the current month and year, keeping day and clock
            // time; if that is still before now it goes one month further. For example, a time on
            // the 10th checked on the 20th of month 5 becomes the 10th of month 6.
            if (time < now) {
                Calendar calendar = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                // The current zone and DST offset is subtracted before the Calendar fields are
                // read and added back afterwards, so the fields are read in the same frame as the
                // stored value.
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(timeMillis - offset);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                if (calendar.before(current)) {
                    int nextMonth = month + 1;
                    // Calendar months run from 0 to 11 in the Gregorian calendar, so month 11 plus
                    // one moves to month 0 of the following year.
                    if (nextMonth > calendar.getMaximum(Calendar.MONTH)) {
                        calendar.set(Calendar.YEAR, year + 1);
                        nextMonth = calendar.getMinimum(Calendar.MONTH);
                    }
                    calendar.set(Calendar.MONTH, nextMonth);
                }
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            // With a future time, repeat mode 1 steps one month forward and mode 3 one month back;
            // any other mode keeps the time.
            if (repeatMode == 1) {
                Calendar calendar = Calendar.getInstance();
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                calendar.setTimeInMillis(timeMillis - offset);
                int nextMonth = calendar.get(Calendar.MONTH) + 1;
                if (nextMonth > calendar.getMaximum(Calendar.MONTH)) {
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                    nextMonth = 0;
                }
                calendar.set(Calendar.MONTH, nextMonth);
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            if (repeatMode == 3) {
                Calendar calendar = Calendar.getInstance();
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                calendar.setTimeInMillis(timeMillis - offset);
                int month = calendar.get(Calendar.MONTH);
                int previousMonth;
                // Stepping back from the first month wraps to the last month of the previous year.
                if (month == calendar.getMinimum(Calendar.MONTH)) {
                    int year = calendar.get(Calendar.YEAR);
                    previousMonth = calendar.getMaximum(Calendar.MONTH);
                    calendar.set(Calendar.YEAR, year - 1);
                } else {
                    previousMonth = month - 1;
                }
                calendar.set(Calendar.MONTH, previousMonth);
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            return time;
        } else if (type == 5) {
            // Yearly works like the monthly branch: a past time moves to this year, then to next
            // year if it is still before now. Mode 1 adds a year and mode 3 subtracts one.
            if (time < now) {
                Calendar calendar = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                int year = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(timeMillis - offset);
                calendar.set(Calendar.YEAR, year);
                if (calendar.before(current)) {
                    calendar.set(Calendar.YEAR, year + 1);
                }
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            if (repeatMode == 1) {
                Calendar calendar = Calendar.getInstance();
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                calendar.setTimeInMillis(timeMillis - offset);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            if (repeatMode == 3) {
                Calendar calendar = Calendar.getInstance();
                long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                calendar.setTimeInMillis(timeMillis - offset);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
                return (calendar.getTimeInMillis() + offset) / 1000L;
            }
            return time;
        } else {
            // Types 10 to 18 each read a day mask from settings keys 112 to 120, falling back to
            // the default shown, and let computeNextOccurrence search for a matching day. Other
            // types keep their time.
            switch (type) {
                case 10:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(112, 4127, SettingsStore.settingsDb), repeatMode, now);
                case 11:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(113, 2144, SettingsStore.settingsDb), repeatMode, now);
                case 12:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(114, 1, SettingsStore.settingsDb), repeatMode, now);
                case 13:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(115, 2, SettingsStore.settingsDb), repeatMode, now);
                case 14:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(116, 4, SettingsStore.settingsDb), repeatMode, now);
                case 15:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(117, 8, SettingsStore.settingsDb), repeatMode, now);
                case 16:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(118, 16, SettingsStore.settingsDb), repeatMode, now);
                case 17:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(119, 32, SettingsStore.settingsDb), repeatMode, now);
                case 18:
                    return computeNextOccurrence(time, SettingsStore.getIntFrom(120, 64, SettingsStore.settingsDb), repeatMode, now);
                default:
                    return time;
            }
        }
        // A past time is advanced by whole periods to the first slot after now. For example, with
        // time 1000, now 200000 and a daily period: (199000 / 86400) + 1 = 3 periods, giving
        // 260200.
        if (time < now) {
            return time + ((now - time) / period + 1L) * period;
        }
        // A future time moves one period forward for mode 1 and one period back for mode 3.
        if (repeatMode == 1) {
            return time + period;
        }
        if (repeatMode == 3) {
            return time - period;
        }
        return time;
    }

    /**
     * Returns true when any resolved entry of the list falls on the given day and month. A null
     * list excludes nothing.
     */
    public static boolean isExcluded(int day, int month, int year, int[] dates) {
        if (dates != null) {
            int previous = 0;
            for (int index = 0; index < dates.length; index++) {
                // Entries are resolved with SettingsStore using the previous entry's packed form
                // and the year, so every entry must be read in list order.
                int entryMonth = SettingsStore.resolveMonth(dates[index], previous, year);
                int entryDay = SettingsStore.resolveDay(dates[index], previous, year);
                if (entryMonth == month && entryDay == day) {
                    return true;
                }
                // Packs day and month as day << 4 | month. For example, day 17 of month 3 gives
                // 275.
                previous = entryDay << 4 | entryMonth;
            }
        }
        return false;
    }

    /**
     * Returns, in seconds, the first list date in list order that is on or after the given day and
     * month, wrapping to next year's first entry. The result is used only if it comes before
     * limit, unless limit is -1. An empty or null list gives -1.
     */
    public static long nextForwardTime(int day, int month, int year, long limit, int[] dates) {
        long result;
        if (dates != null && dates.length > 0) {
            int index = 0;
            int previous = 0;
            int foundDay;
            boolean found;
            while (true) {
                if (index >= dates.length) {
                    foundDay = day;
                    found = false;
                    break;
                }
                int entryMonth = SettingsStore.resolveMonth(dates[index], previous, year);
                foundDay = SettingsStore.resolveDay(dates[index], previous, year);
                // The earliest match is found only if the list is in ascending date order, because
                // the scan stops at the first qualifying entry.
                if (entryMonth == month && foundDay >= day || entryMonth > month) {
                    found = true;
                    month = entryMonth;
                    break;
                }
                previous = foundDay << 4 | entryMonth;
                index++;
            }
            if (!found) {
                // wrap around to the first date of the next year
                year++;
                // Resolved with a previous value of 0 and the incremented year, the same way the
                // forward scan resolves its first entry.
                month = SettingsStore.resolveMonth(dates[0], 0, year);
                foundDay = SettingsStore.resolveDay(dates[0], 0, year);
            }
            result = AppUtils.toMillis(foundDay, month, year) / 1000L;
        } else {
            result = -1L;
        }
        // A limit of -1 means no competing candidate. computeNextOccurrence passes its weekday
        // result here, so a date from the list wins only when it is strictly earlier.
        return limit == -1L || result < limit ? result : -1L;
    }

    /**
     * Mirror of nextForwardTime: returns the last list date on or before the given day, wrapping
     * to the previous year's last entry. The result is used only if it lies after limit, unless
     * limit is -1.
     */
    public static long nextBackwardTime(int day, int month, int year, long limit, int[] dates) {
        long result;
        if (dates != null && dates.length > 0) {
            int length = dates.length;
            // each entry packs the day in bits 4-8 and the month in bits 0-3
            int[] packed = new int[length];
            // All entries are resolved up front, because the scan runs from the end while each
            // resolution depends on the entry before it.
            for (int index = 0; index < dates.length; index++) {
                int previous = index > 0 ? packed[index - 1] : 0;
                int entryMonth = SettingsStore.resolveMonth(dates[index], previous, year);
                packed[index] = SettingsStore.resolveDay(dates[index], previous, year) << 4 | entryMonth;
            }
            boolean found = false;
            // Unpacks with masks 0xf for the month and 0x1f for the day, matching day << 4 |
            // month.
            for (int index = dates.length - 1; index >= 0; index--) {
                int entry = packed[index];
                int entryMonth = entry & 0xf;
                int entryDay = entry >> 4 & 0x1f;
                if (entryMonth == month && entryDay <= day || entryMonth < month) {
                    day = entryDay;
                    month = entryMonth;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // wrap around to the last date of the previous year
                year--;
                // Resolution depends on the year, so the whole list is resolved again for the
                // earlier year before its last entry is taken.
                for (int index = 0; index < dates.length; index++) {
                    int previous = index > 0 ? packed[index - 1] : 0;
                    int entryMonth = SettingsStore.resolveMonth(dates[index], previous, year);
                    packed[index] = SettingsStore.resolveDay(dates[index], previous, year) << 4 | entryMonth;
                }
                int last = packed[length - 1];
                month = last & 0xf;
                day = last >> 4 & 0x1f;
            }
            result = AppUtils.toMillis(day, month, year) / 1000L;
        } else {
            result = -1L;
        }
        // Only a candidate strictly later than the limit replaces it, since the backward search
        // wants the nearest earlier date.
        return limit == -1L || result > limit ? result : -1L;
    }

    /**
     * True for types 1 to 5 and 10 to 18.
     */
    public static boolean isWeekdayType(int type) {
        return type >= 1 && type <= 5 || type >= 10 && type < 19;
    }

    /**
     * Both branches start the entry activity named by the app_entry_class string and finish this
     * one. When shouldUpRecreateTask is false, a launch flag is added to the intent first.
     */
    public static void restartToHome(Activity activity) {
        Intent intent = new Intent()
                .setComponent(new ComponentName(activity.getPackageName(), activity.getString(R.string.app_entry_class)));
        // shouldUpRecreateTask reports whether going up needs a new task for the target.
        if (activity.shouldUpRecreateTask(intent)) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            intent.addFlags(67108864);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Updates service counters for a stored or rescheduled reminder and toasts the result. time
     * and nextTime are both in seconds; a repeatMode of -1 comes from saveReminder.
     */
    public static void showAlarmToast(Context context, AbstractDatabase db, long nextTime, long time, int type, int repeatMode, long flags) {
        // Types 31 and 32 are tracked by MWMListenerService and all other types by
        // MWMAlarmService. With a repeat mode the counter is only incremented, to be flushed in
        // finishAndCleanup; otherwise the service is refreshed or counted right away.
        if (type != 31 && type != 32) {
            if (repeatMode > 0) {
                MWMAlarmService.alarmCount++;
            } else {
                MWMAlarmService.refresh(db);
            }
        } else if (repeatMode > 0) {
            MWMListenerService.alertCount++;
        } else {
            MWMListenerService.countAlert(db);
        }
        String warningMsg = "";
        // For a database with deleteOnClose, the warning depends on note flags: the low three bits
        // or bits 28 to 30 for type 31, and the low three bits for types other than 29.
        if (db.deleteOnClose) {
            int warningId;
            if (type == 31 && ((flags & 7L) != 0L || (flags & 0x70000000L) != 0L)) {
                warningId = R.string.not_once_when_opened;
            } else if (type != 29 && (flags & 7L) != 0L) {
                warningId = R.string.not_onclose_when_opened;
            } else {
                warningId = 0;
            }
            if (warningId != 0) {
                warningMsg = " " + context.getString(warningId);
            }
        } else if ((repeatMode == 0 || repeatMode == -1) && Build.VERSION.SDK_INT >= 31
                && !((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
            // Only without a repeat mode, on API level 31 or higher, and when exact alarms cannot
            // be scheduled does this warning apply. Types 31 and 29 get a different text.
            if (type != 31 && type != 29) {
                warningMsg = " " + context.getString(R.string.noalarm_wm_permission);
            } else {
                warningMsg = " " + context.getString(2131820923);
            }
        }
        // When the computed time differs from the entered one, the toast shows the formatted time
        // and type label. The warning goes after it, whereas the other branches put the warning
        // first.
        if (type != 31 && time != nextTime && (repeatMode == 0 || repeatMode == -1)) {
            AppUtils.showToastAndLog(context,
                    String.format(context.getString(repeatMode == 0 ? R.string.alarm_set_msg : R.string.alarm_reschedule_msg),
                            AppUtils.formatDateTimeLocal(context, nextTime), getTypeLabel(context, type)) + warningMsg);
        } else if (repeatMode != 0 && repeatMode != -1) {
            // Repeat modes other than 0 and -1 get a fixed message, and any warning is left out.
            // One text is used for mode 4 or for modes 1 and 3 on types 31 and 32. Another is used
            // for mode 2 or type 1, and a third for everything else.
            if (repeatMode != 4 && (repeatMode != 1 && repeatMode != 3 || type != 31 && type != 32)) {
                if (repeatMode != 2 && type != 1) {
                    AppUtils.showToastAndLog(context, context.getString(2131821574));
                } else {
                    AppUtils.showToastAndLog(context, context.getString(2131821575));
                }
            } else {
                AppUtils.showToastAndLog(context, context.getString(2131821003));
            }
        } else if (type == 31) {
            // Repeat mode 0 picks repeat_alert or repeat_alarm, and -1 picks alert_added or
            // alarm_added.
            AppUtils.showToastAndLog(context, SqlFormatter.startWith(warningMsg)
                    .append(context.getString(repeatMode == 0 ? R.string.repeat_alert : R.string.alert_added)).toString());
        } else if (type == 29) {
            AppUtils.showToastAndLog(context, SqlFormatter.startWith(warningMsg).append(context.getString(R.string.birthday_added)).toString());
        } else {
            AppUtils.showToastAndLog(context, SqlFormatter.startWith(warningMsg)
                    .append(context.getString(repeatMode == 0 ? R.string.repeat_alarm : R.string.alarm_added)).toString());
        }
    }

    /**
     * Moves an existing reminder to a new time through database command 35 and returns true only
     * when that exec succeeds. timeMillis is in milliseconds. Flags 0 are passed to
     * showAlarmToast, so the deleteOnClose flag warnings never apply here.
     */
    public static boolean rescheduleReminder(FragmentActivity activity, AbstractDatabase db, ListItem note, long timeMillis, int repeatMode) {
        long nextTime = nextAlarmTime(timeMillis, note.type, repeatMode);
        if (nextTime != -1L) {
            if (db != null) {
                // The status code is ",3" for repeat mode 4, or for modes 1 and 3 on type 31. It
                // is ",2" for mode 2, or for modes 1 and 3 on type 1, and ",0" otherwise.
                String status = repeatMode != 4 && (repeatMode != 1 && repeatMode != 3 || note.type != 31)
                        ? repeatMode != 2 && (repeatMode != 1 && repeatMode != 3 || note.type != 1) ? ",0" : ",2" : ",3";
                // For example, id 12, next time 90000 and repeat mode 2 give "12,90000,2".
                String args = note.id + "," + nextTime + status;
                MemDatabase database = (MemDatabase) db;
                if (database.exec(database.buildExecCommand(35, args)) != -1) {
                    int type = note.type;
                    // Uses the same cancel rules as scheduleAndSave: low flag bits 3, 4 or 5 for
                    // types 31 and 32, and bits equal to 2 for any type, in both cases only with a
                    // repeat mode.
                    if ((type == 31 || type == 32) && repeatMode != 0) {
                        long kind = note.flags & 7L;
                        if (kind == 4L || kind == 5L || kind == 3L) {
                            MWMAlarmService.cancelAlarm(activity, db.getFileName(), note.id);
                        }
                    }
                    if (repeatMode != 0 && (note.flags & 7L) == 2L) {
                        MWMAlarmService.cancelAlarm(activity, db.getFileName(), note.id);
                    }
                    showAlarmToast(activity, db, nextTime, timeMillis / 1000L, note.type, repeatMode, 0L);
                    return true;
                }
            }
        } else {
            AppUtils.showToastAndLog(activity, String.format(activity.getString(R.string.cannot_schedule_msg), getTypeLabel(activity, note.type)));
        }
        return false;
    }

    /**
     * Hands the database name and oid to the next ReminderActivity through static fields, because
     * onCreate reads mode and the CalendarFragment selection from statics.
     */
    public static void startAddEdit(ComplexNoteActivityLight activity, String dbName, int oid, int newMode, int flags) {
        // Sort order is reset so the new instance opens with sortModified checked.
        mode = newMode;
        sortOrder = 0;
        CalendarFragment.lastSelectedPosition = -1;
        CalendarFragment.pendingSearch = dbName;
        CalendarFragment.pendingPosition = oid;
        Intent intent = new Intent(activity, ReminderActivity.class);
        intent.setAction("AddEditReminder");
        // Only mode 1 sends the oid extra, and onCreate stores it in editOid for "AddEditReminder"
        // launches.
        if (newMode == 1) {
            intent.putExtra("oid", oid);
        }
        // Becomes bit 2 of launchFlags, which skips actionBar.setDisplayHomeAsUpEnabled(true) in onCreate.
        if ((flags & 2) != 0) {
            intent.putExtra("nohome", true);
        }
        activity.startActivity(intent);
    }

    /**
     * Finds the next (or, for repeat mode 3, previous) day matching the day mask and returns it plus
     * the time of day, in seconds. Bits 0-6 select weekdays, 0x80/0x100 odd/even days, 0x200/0x400
     * exclude even/odd days, and the upper bits add or exclude the stored date lists.
     */
    public static long computeNextOccurrence(long time, int days, int repeatMode, long now) {
        // Splits the time into time of day and a day start, both in seconds. The search runs over
        // whole days, and the time of day is added back on return.
        long timeOfDay = time % 86400L;
        long day;
        boolean backward;
        // A past time starts at today, or at tomorrow when today's slot has already passed. For
        // example, with now at 3 days plus 50000 seconds and time of day 40000, the search starts
        // at day 4.
        if (time < now) {
            day = now / 86400L * 86400L;
            if (timeOfDay < now % 86400L) {
                day += 86400L;
            }
            backward = false;
        } else {
            // For a future time, mode 1 starts one day later and mode 3 one day earlier and
            // searches backwards; other modes include the start day itself.
            if (repeatMode == 1) {
                time += 86400L;
                backward = false;
            } else if (repeatMode == 3) {
                time -= 86400L;
                backward = true;
            } else {
                backward = false;
            }
            day = time / 86400L * 86400L;
        }
        // Each pass finds the weekday or parity candidate and the nearest date-list candidate,
        // keeps the closer one, and returns it if no exclusion bit rejects it. Otherwise it steps
        // one day and tries again.
        while (true) {
            int offset;
            // The current weekday bit is rotated around bits 0 to 6 until it hits the mask, and
            // offset counts the days moved. For example, with mask 0x41 and a current bit of 4,
            // going forward passes 8, 16 and 32 before reaching 64, giving an offset of 4.
            if ((days & 0x7f) != 0) {
                int bit = 1 << AppUtils.dayOfWeek((int) day);
                offset = 0;
                while ((bit & days) == 0) {
                    if (backward) {
                        if (bit == 1) {
                            bit = 64;
                        } else {
                            bit >>= 1;
                        }
                        offset--;
                    } else {
                        if (bit == 64) {
                            bit = 1;
                        } else {
                            bit <<= 1;
                        }
                        offset++;
                    }
                }
            } else if ((days & 0x180) == 0) {
                // With no weekday or parity bits, only the date lists can give a candidate;
                // without them the mask matches nothing, and -1 is returned.
                if ((days & 0xa800) == 0) {
                    return -1L;
                }
                // Integer.MAX_VALUE marks "no weekday candidate", and it becomes a weekdayTime of
                // -1.
                offset = Integer.MAX_VALUE;
            } else {
                // With 0x80, the search walks day by day until the day of month is even. Otherwise
                // an even day moves one day, forward or backward, so the candidate is odd.
                int dayOfMonth = AppUtils.dayOfMonth(day * 1000L);
                if ((days & 0x80) != 0) {
                    offset = 0;
                    while (dayOfMonth % 2 != 0) {
                        if (backward) {
                            offset--;
                        } else {
                            offset++;
                        }
                        dayOfMonth = AppUtils.dayOfMonth((offset * 86400L + day) * 1000L);
                    }
                } else if (dayOfMonth % 2 == 0) {
                    offset = backward ? -1 : 1;
                } else {
                    offset = 0;
                }
            }
            long weekdayTime;
            if (offset == Integer.MAX_VALUE) {
                weekdayTime = -1L;
            } else {
                weekdayTime = offset * 86400L + day;
            }
            int dayOfMonth;
            int month;
            int year;
            // The start day's date fields are needed only to query the date lists, which are
            // selected by bits 0x800, 0x2000 and 0x8000.
            if ((days & 0xa800) != 0) {
                long millis = day * 1000L;
                dayOfMonth = AppUtils.dayOfMonth(millis);
                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.setTimeInMillis(millis - (monthCalendar.get(Calendar.ZONE_OFFSET) + monthCalendar.get(Calendar.DST_OFFSET)));
                month = monthCalendar.get(Calendar.MONTH);
                Calendar yearCalendar = Calendar.getInstance();
                yearCalendar.setTimeInMillis(millis - (yearCalendar.get(Calendar.ZONE_OFFSET) + yearCalendar.get(Calendar.DST_OFFSET)));
                year = yearCalendar.get(Calendar.YEAR);
            } else {
                month = 0;
                year = 0;
                dayOfMonth = 0;
            }
            long dateTime;
            // List 106 is queried with weekdayTime as its limit. List 108 and list 110 can then
            // only replace the result with a nearer date: an earlier one going forward, or a later
            // one going backward.
            if ((days & 0x800) != 0) {
                int[] dates = SettingsStore.getInts(null, 106);
                if (backward) {
                    dateTime = nextBackwardTime(dayOfMonth, month, year, weekdayTime, dates);
                } else {
                    dateTime = nextForwardTime(dayOfMonth, month, year, weekdayTime, dates);
                }
                if (dateTime == -1L) {
                    dateTime = -1L;
                }
            } else {
                dateTime = -1L;
            }
            if ((days & 0x2000) != 0) {
                int[] dates = SettingsStore.getInts(null, 108);
                if (backward) {
                    long candidate = nextBackwardTime(dayOfMonth, month, year, weekdayTime, dates);
                    if (candidate != -1L && (dateTime == -1L || candidate > dateTime)) {
                        dateTime = candidate;
                    }
                } else {
                    long candidate = nextForwardTime(dayOfMonth, month, year, weekdayTime, dates);
                    if (candidate != -1L && (dateTime == -1L || candidate < dateTime)) {
                        dateTime = candidate;
                    }
                }
            }
            if ((0x8000 & days) != 0) {
                int[] dates = SettingsStore.getInts(null, 110);
                if (backward) {
                    long candidate = nextBackwardTime(dayOfMonth, month, year, weekdayTime, dates);
                    if (candidate != -1L && (dateTime == -1L || candidate > dateTime)) {
                        dateTime = candidate;
                    }
                } else {
                    long candidate = nextForwardTime(dayOfMonth, month, year, weekdayTime, dates);
                    if (candidate != -1L && (dateTime == -1L || candidate < dateTime)) {
                        dateTime = candidate;
                    }
                }
            }
            // If neither candidate exists, day is left as it is; the exclusion check below then
            // judges that day.
            if (dateTime != -1L) {
                day = dateTime;
            } else if (weekdayTime != -1L) {
                day = weekdayTime;
            }
            long millis = 1000L * day;
            int candidateDay = AppUtils.dayOfMonth(millis);
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(millis - (monthCalendar.get(Calendar.ZONE_OFFSET) + monthCalendar.get(Calendar.DST_OFFSET)));
            int candidateMonth = monthCalendar.get(Calendar.MONTH);
            Calendar yearCalendar = Calendar.getInstance();
            yearCalendar.setTimeInMillis(millis - (yearCalendar.get(Calendar.ZONE_OFFSET) + yearCalendar.get(Calendar.DST_OFFSET)));
            int candidateYear = yearCalendar.get(Calendar.YEAR);
            // Rejects the candidate when 0x200 is set and its day is even, or when 0x400 is set
            // and its day is odd. It is also rejected when 0x1000, 0x4000 or 0x10000 is set and
            // the day appears in list 106, 108 or 110.
            if (((days & 0x200) == 0 || candidateDay % 2 != 0) && ((days & 0x400) == 0 || candidateDay % 2 == 0)
                    && ((days & 0x1000) == 0 || !isExcluded(candidateDay, candidateMonth, candidateYear, SettingsStore.getInts(null, 106)))
                    && ((days & 0x4000) == 0 || !isExcluded(candidateDay, candidateMonth, candidateYear, SettingsStore.getInts(null, 108)))
                    && ((0x10000 & days) == 0 || !isExcluded(candidateDay, candidateMonth, candidateYear, SettingsStore.getInts(null, 110)))) {
                return day + timeOfDay;
            }
            // A rejected candidate moves the search one day on in the current direction, and the
            // loop recomputes every candidate from there.
            if (backward) {
                day -= 86400L;
            } else {
                day += 86400L;
            }
        }
    }

    /**
     * Maps types 2 to 5 to entries 0 to 3 of reminder_types, and types 10 to 18 to entries 4 to
     * 12. For example, type 10 gives index 8 minus 4, which is 4. Types 6 to 9 and out-of-range
     * types return "".
     */
    public static String getTypeLabel(Context context, int type) {
        if (type >= 2 && type <= 18) {
            if (type > 5 && type < 10) {
                return "";
            }
            int index;
            if (type > 1) {
                index = type - 2;
            } else {
                index = type;
            }
            int labelIndex = type > 9 ? index - 4 : index;
            return context.getResources().getTextArray(R.array.reminder_types)[labelIndex].toString();
        }
        return "";
    }

    /**
     * Inserts a reminder through query command 31. When the result has fields, the new id and
     * date2 are copied back into note from its first row. The method returns true whenever a
     * cursor came back, even an empty one. A null db or cursor returns false without a toast.
     */
    public static boolean saveReminder(FragmentActivity activity, AbstractDatabase db, ListItem note, int addedReminderAlertTextId) {
        long nextTime = nextAlarmTime(note.date * 1000L, note.type, 0);
        if (nextTime != -1L) {
            if (db != null) {
                // An id of -1 stores the literal NULL. Otherwise the resolved string is placed
                // between single quotes in the command.
                String alert = addedReminderAlertTextId != -1 ? "'" + activity.getString(addedReminderAlertTextId) + "'" : "NULL";
                String command = note.id + "," + note.type + "," + note.flags + "," + nextTime + ",%s," + alert;
                MemDatabase database = (MemDatabase) db;
                RSetCursor cursor = database.queryCursor(database.formatCommand(31, command, note.text));
                if (cursor != null) {
                    if (cursor.rset.fieldCount > 0) {
                        RSetCursor row = database.advanceCursor(cursor);
                        note.id = row.getInt(0);
                        note.date2 = row.readLong(1);
                    }
                    cursor.close();
                    // A repeat mode of -1 makes the toast use the reschedule text when the time
                    // was adjusted.
                    showAlarmToast(activity, db, nextTime, note.date, note.type, -1, note.flags);
                    return true;
                }
            }
        } else {
            AppUtils.showToastAndLog(activity, String.format(activity.getString(R.string.cannot_schedule_msg), getTypeLabel(activity, note.type)));
        }
        return false;
    }

    /**
     * Saves a new or edited reminder into noteDbName, or into the default database from setting 0,
     * and can refresh the list page.
     */
    public final boolean saveCurrentNote(ListItem note, boolean needRefresh) {
        boolean saved = false;
        String dbname = SettingsStore.getString(0);
        String noteDb = noteDbName;
        // openDatabase reuses currentDb when it already has that file name, so switching databases
        // closes the previous one.
        openDatabase(noteDb != null ? noteDb : dbname);
        AbstractDatabase db = currentDb;
        if (db != null) {
            int oid = editOid;
            // A new reminder takes its id from setting 5 of the target database, with -1 as the
            // fallback.
            if (oid == -1) {
                note.id = SettingsStore.getIntFrom(5, -1, db);
            } else {
                note.id = oid;
            }
            if (saveReminder(this, currentDb, note, alertTextId)) {
                if (needRefresh) {
                    ((CalendarFragment) pagerAdapter.instantiateItem(this.pager, 1)).refreshList(false);
                }
                saved = true;
            }
        }
        return saved;
    }

    /**
     * Unlike saveCurrentNote, this uses whatever database is already open in currentDb.
     */
    public final void scheduleFromNote(ListItem note, boolean needRefresh, String[] matchResult) {
        if (scheduleAndSave(this, currentDb, note, matchResult) && needRefresh) {
            ((CalendarFragment) pagerAdapter.instantiateItem(this.pager, 1)).refreshList(true);
        }
    }

    /**
     * Sets the static mode before starting listActivityClass, so the new instance's onCreate and
     * menus see it.
     */
    public final void finishWithMode(int newMode) {
        mode = newMode;
        startActivity(new Intent(this, listActivityClass));
        finish();
    }

    /**
     * Flushes pending change counts and service counters, then either restarts the list screen or
     * only resets mode to 0.
     */
    public final void finishAndCleanup(boolean restart) {
        AbstractDatabase db = currentDb;
        // processFlags(3) returning a positive value counts as a change, but only on the default
        // database from setting 0.
        if (db != null && db.processFlags(3) > 0 && currentDb.getFileName().equals(SettingsStore.getString(0))) {
            changeCount++;
        }
        // the alarm list uses this title; other lists are served by the listener service
        if (listTitleId == 2131821592) {
            // The counter is reset even when sendAction throws, because the exception is
            // swallowed.
            if (MWMAlarmService.alarmCount != 0) {
                try {
                    MWMAlarmService.sendAction(this, 10, false);
                } catch (Exception ignored) {
                }
                MWMAlarmService.alarmCount = 0;
            }
        } else if (MWMListenerService.alertCount != 0) {
            MWMListenerService.sendRefreshCommand(this);
            MWMListenerService.alertCount = 0;
        }
        if (changeCount > 0) {
            changeCount = 0;
            Handler handler = AbstractPagerActivity.activeSession;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(3));
            }
        }
        // With restart, the list activity is started and this one finishes; without it, the caller
        // decides whether to finish.
        if (restart) {
            finishWithMode(0);
        } else {
            mode = 0;
        }
    }

    /**
     * Skipped while finishing, since instantiateItem would touch the adapter of an activity being
     * torn down.
     */
    public final void setPagerVisible(boolean enabled) {
        if (isFinishing()) {
            return;
        }
        ((CalendarFragment) pagerAdapter.instantiateItem(this.pager, 1)).refreshList(enabled);
    }

    /**
     * Hook applied by loadNotes to notes on pager pages other than 0 and 3; here it returns the
     * note unchanged.
     */
    public ListItem adjustNote(ListItem note) {
        return note;
    }

    public NoteFragment createNoteFragment() {
        return new ReminderEditFragment();
    }

    public CalendarFragment createReminderFragment() {
        return new CalendarFragment();
    }

    /**
     * Modes 3 and 4 share one menu, modes 2 and 1 each have their own, and list mode picks between
     * two menus by sort order, with orders 1 and 2 sharing one.
     */
    public int getMenuResId() {
        int order = sortOrder;
        int listMenu = order != 1 && order != 2 ? 2131623970 : 2131623973;
        int current = mode;
        return current == 3 || current == 4 ? 2131623972 : current == 2 ? 2131623974 : current == 1 ? 2131623971 : listMenu;
    }

    /**
     * The listener is attached after the radio button is checked, so restoring the selection does
     * not call setSortOrder.
     */
    public void syncRadioSelection() {
        int order = sortOrder;
        if (order == 0) {
            sortGroup.check(R.id.sortModified);
        } else if (order == 1) {
            sortGroup.check(R.id.sortCreated);
        } else if (order == 2) {
            sortGroup.check(R.id.sortAlarm);
        }
        sortGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Keeps at most one open database in currentDb; a different name closes the old handle before
     * opening the new one.
     */
    public final void openDatabase(String dbName) {
        AbstractDatabase db = currentDb;
        if (db == null || !db.getFileName().equals(dbName)) {
            AbstractDatabase previous = currentDb;
            if (previous != null) {
                int current = mode;
                // Changes are counted only in modes 1 to 4 and only for the default database,
                // matching finishAndCleanup.
                if ((current == 1 || current == 2 || current == 3 || current == 4) && previous.processFlags(3) > 0
                        && currentDb.getFileName().equals(SettingsStore.getString(0))) {
                    changeCount++;
                }
                ((MemDatabase) currentDb).closeHandle(true);
                currentDb = null;
            }
            currentDb = SettingsStore.openDatabase(dbName);
        }
    }

    /**
     * Sets the title, clears the note pages and binds the notes returned by database command 8. In
     * list mode it also sizes the pager by which pages were found. A null dbname stops after
     * clearing.
     */
    public void loadNotes(String dbname, int startfromorder, boolean initMode) {
        int current = mode;
        // Mode 1 picks addTitleId, mode 2 editTitleId, modes 3 and 4 showTitleId, and anything
        // else listTitleId.
        int titleId = current != 1 ? current != 2 ? current != 3 && current != 4 ? listTitleId : showTitleId : editTitleId : addTitleId;
        String title = new StringBuilder().append(dbname != null ? dbname.concat(" - ") : "").append(getString(titleId)).toString();
        setTitle(mode == 1 ? SqlFormatter.startWith(title, " ").append(defaultDbName).toString() : title);
        // page 1 holds the reminder list, the other pages show single notes
        for (int i = 0; i < 4; ++i) {
            if (i == 1) {
                continue;
            }
            ((NoteFragment) pagerAdapter.instantiateItem(this.pager, i)).bindNote(null, initMode);
        }
        if (dbname == null) {
            return;
        }
        openDatabase(dbname);
        boolean foundFirstPage = false;
        boolean foundLastPage = false;
        AbstractDatabase db = currentDb;
        if (db != null) {
            String args = SqlFormatter.wrapInt(startfromorder, "", ",3");
            MemDatabase database = (MemDatabase) db;
            RSetCursor cursor = database.queryCursor(database.buildExecCommand(8, args));
            if (cursor != null) {
                if (cursor.rset.fieldCount >= 0) {
                    for (RSetCursor row = ((MemDatabase) currentDb).advanceCursor(cursor); row != null;
                         row = ((MemDatabase) currentDb).advanceCursor(cursor)) {
                        // Column 6 gives a note page, and values of 1 and above are shifted by one
                        // so page 1 stays free for the list. For example, 0 stays 0, 1 becomes 2
                        // and 2 becomes 3.
                        int page = cursor.getInt(6);
                        if (page == 0) {
                            foundFirstPage = true;
                        } else if (page == 2) {
                            foundLastPage = true;
                        }
                        if (page >= 1) {
                            page++;
                        }
                        NoteFragment fragment = (NoteFragment) pagerAdapter.instantiateItem(this.pager, page);
                        ListItem note;
                        // Databases whose getFlags value is below 6 have no column 7 and read
                        // column 5 as unsigned, so the missing value is filled with
                        // Long.MIN_VALUE.
                        if (((MemDatabase) currentDb).getFlags(false) < 6) {
                            note = new ListItem(row.getInt(1), row.getInt(4), row.getUnsignedInt(5), row.getInt(3), row.readLong(2), Long.MIN_VALUE,
                                    row.getString(0));
                        } else {
                            note = new ListItem(row.getInt(1), row.getInt(4), row.readLong(5), row.getInt(3), row.readLong(2), row.readLong(7),
                                    row.getString(0));
                        }
                        if (page != 3 && page != 0) {
                            note = adjustNote(note);
                        }
                        fragment.bindNote(note, initMode);
                    }
                }
                cursor.close();
            }
        }
        // Only list mode resizes the pager: 4 pages when a note with page value 2 exists,
        // otherwise 3. Page 0 stays reachable only when a page-0 note exists.
        if (mode == 0) {
            NotePagerAdapter adapter = pagerAdapter;
            if (foundLastPage) {
                if (adapter.count != 4) {
                    adapter.count = 4;
                    adapter.notifyDataSetChanged();
                }
            } else if (adapter.count != 3) {
                adapter.count = 3;
                adapter.notifyDataSetChanged();
            }
            if (foundFirstPage) {
                this.pager.scrollToPage(1);
            } else {
                this.pager.setLeftBound(1);
            }
        }
    }

    /**
     * Does nothing when the order is unchanged. Otherwise it refreshes the list and, in list mode
     * with a non-zero order, clears two backgrounds. invalidateOptionsMenu lets getMenuResId pick
     * the menu for the new order.
     */
    public final void setSortOrder(int order) {
        if (sortOrder != order) {
            sortOrder = order;
            CalendarFragment listFragment = (CalendarFragment) pagerAdapter.instantiateItem(pager, 1);
            listFragment.refreshList(true);
            if (sortOrder != 0 && mode == 0) {
                listFragment.addButton.setBackgroundDrawable(null);
            }
            if (sortOrder != 0 && mode == 0) {
                View container = ((NoteFragment) pagerAdapter.instantiateItem(pager, 2)).container;
                if (container != null) {
                    container.setBackgroundDrawable(null);
                }
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Intentionally empty implementation of OnIndexSelectedListener.
     */
    @Override
    public final void onIndexSelected(int index) {
    }

    /**
     * Forwards the result to the current static handler as message 2, with arg1 set to 1 or 0;
     * nothing is sent when no instance has a handler.
     */
    @Override
    public final void onResult(boolean boolResult) {
        Handler handler = mHandler;
        if (handler != null) {
            Message message = handler.obtainMessage(2);
            message.arg1 = boolResult ? 1 : 0;
            mHandler.sendMessage(message);
        }
    }

    /**
     * In modes 1 and 2, a valid unsaved reminder opens the discard dialog instead of leaving. In
     * other cases, screens opened normally restart the list, while screens opened by an add intent
     * fall through to the default back behaviour.
     */
    @Override
    public final void onBackPressed() {
        int current = mode;
        boolean callSuper = true;
        boolean showing = current == 4;
        if (current != 0) {
            ListItem note;
            // A note counts as pending only when buildValidReminder returns one whose type is not
            // -1.
            if ((current == 2 || current == 1)
                    && (note = ((ReminderEditFragment) pagerAdapter.instantiateItem(pager, 2)).buildValidReminder()) != null
                    && note.type != -1) {
                showDialog(1);
                callSuper = false;
            } else {
                // Mode 4 never restarts the list. For example, mode 3 with launchFlags 0 restarts
                // the list and skips super, while mode 4 cleans up and then lets super close the
                // screen.
                finishAndCleanup(!showing && (launchFlags & 1) == 0);
                if ((launchFlags & 1) == 0) {
                    callSuper = false;
                }
            }
        }
        if (showing || callSuper) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int i) {
        // Acts only when the reported id is the group's current checked id, then maps it to sort
        // order 0, 1 or 2.
        if (group.getCheckedRadioButtonId() == i) {
            if (i == R.id.sortModified) {
                setSortOrder(0);
            } else if (i == R.id.sortCreated) {
                setSortOrder(1);
            } else if (i == R.id.sortAlarm) {
                setSortOrder(2);
            }
        }
    }

    /**
     * The theme is applied before super.onCreate so it takes effect for the inflated views. Intent
     * extras are read only on a fresh start; after recreation the static fields keep their
     * previous values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AbstractPagerActivity.initSampleName(this);
        AbstractPagerActivity.applyTheme(this);
        super.onCreate(savedInstanceState);

        if (getResources().getConfiguration().orientation == 2) {
            this.orientation = 2;
        } else {
            this.orientation = 1;
        }

        // launchFlags is reset for every fresh launch that has an intent, before the action may
        // set it again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                launchFlags = 0;
                if (action != null) {
                    // "Start" clears any pending selection in CalendarFragment but leaves mode
                    // unchanged.
                    if (action.equals("Start")) {
                        CalendarFragment.lastSelectedPosition = -1;
                        CalendarFragment.pendingSearch = null;
                        CalendarFragment.pendingPosition = -1;
                    } else if (action.equals("StartByNotif")) {
                        if (SettingsStore.getIntFrom(startPrefKey, startPrefDefault, SettingsStore.settingsDb) != 0) {
                            mode = 4;
                        }
                        sortOrder = 0;
                        String dbName = intent.getStringExtra("dbname");
                        int oid = intent.getIntExtra("oid", -1);
                        CalendarFragment.lastSelectedPosition = -1;
                        CalendarFragment.pendingSearch = dbName;
                        CalendarFragment.pendingPosition = oid;
                    } else if (action.equals("AddReminder")) {
                        // noteDbName makes saveCurrentNote write into the named database instead
                        // of the default one.
                        noteDbName = intent.getStringExtra("CNDBName");
                        mode = 1;
                        launchFlags = 1;
                    } else if (action.equals("AddEditReminder")) {
                        // editOid stays -1 when the extra is absent, and a new id is then assigned
                        // on save.
                        launchFlags = 1;
                        editOid = intent.getIntExtra("oid", -1);
                        if (intent.getBooleanExtra("nohome", false)) {
                            launchFlags |= 2;
                        }
                    }
                }
            }
        }

        setContentView(R.layout.activity_slide);
        FragmentManager manager = getSupportFragmentManager();
        pagerAdapter = new NotePagerAdapter(this, manager);
        this.pager = (InfinitViewPager) findViewById(R.id.pager);
        sortGroup = (RadioGroup) findViewById(R.id.sortGroup);
        // Must run before the pager listener and adapter setup, since it registers this activity
        // for sort changes.
        syncRadioSelection();
        this.pager.setOnPageChangeListener(this);
        int background = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        // Stored colours are forced opaque by OR-ing 0xff000000 into them. For example, 0x336699
        // becomes 0xff336699. A value of -1 means no colour is set.
        if (background != -1) {
            this.pager.setBackgroundColor(background | 0xff000000);
        }
        this.pager.setOffscreenPageLimit(3);
        this.pager.setAdapter(pagerAdapter);
        NotePagerAdapter adapter = pagerAdapter;
        // Add and edit modes drop to 3 pages and open on page 2, the edit form; other modes open
        // on page 1, the list.
        int pageCount = (mode == 1 || mode == 2) ? 3 : 4;
        if (adapter.count != pageCount) {
            adapter.count = pageCount;
            adapter.notifyDataSetChanged();
        }
        this.pager.setCurrentItem(mode != 1 && mode != 2 ? 1 : 2);
        if (mode != 0) {
            this.pager.setLeftBound(1);
        }
        // Show modes lock the pager and hide the sort bar.
        if (mode == 3 || mode == 4) {
            sortGroup.setVisibility(View.GONE);
            this.pager.setEnabled(false);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is hidden when launchFlags bit 2 is set.
        if (actionBar != null && (2 & launchFlags) == 0) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        int barColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
        if (barColor != -1 && actionBar != null) {
            int color = barColor | 0xff000000;
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            sortGroup.setBackgroundColor(color);
        }
        textColors = AppUtils.getAccentAndTextColors(toolbar.getContext(), AbstractPagerActivity.isEvenSetting());
        if ((defaultDbName = SettingsStore.getString(0)) == null) {
            defaultDbName = "";
        }
        // Installs this instance's handler as the static mHandler and remembers it in
        // handlerHolder for onDestroy.
        handlerHolder = mHandler = new MessageHandler(5, this);
    }

    /**
     * Ids 1, used by back, and 2, used by home, both build the discard-changes dialog. The router
     * receives the dialog id with 1 for continue or 0 for discard, and any other id returns null.
     */
    @Override
    public final Dialog onCreateDialog(int id) {
        if (id != 1 && id != 2) {
            return null;
        }
        return new AlertDialog.Builder(this).setTitle(R.string.discard_changes_title).setMessage(R.string.discard_changes_msg)
                .setPositiveButton(R.string.prompt_continue, new DialogClickRouter(this, id, 1))
                .setNegativeButton(R.string.discard, new DialogClickRouter(this, id, 0))
                .setNeutralButton(android.R.string.cancel, new DismissClickListener(4)).create();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes the owned database, and clears the static handler only if this instance still owns
     * it.
     */
    @Override
    public final void onDestroy() {
        AbstractDatabase db = currentDb;
        if (db != null) {
            ((MemDatabase) db).closeHandle(true);
        }
        currentDb = null;
        if (handlerHolder == mHandler) {
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Every branch ends by consuming the event, except unknown items, which are cleaned up without
     * restarting and then passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These menu items restart the list screen in mode 2 or mode 3.
        if (item.getItemId() == R.id.action_update_reminder) {
            finishWithMode(2);
        } else if (item.getItemId() == R.id.action_show_reminder) {
            finishWithMode(3);
        } else if (item.getItemId() == R.id.action_reminder_done) {
            // In list mode, "done" opens the checked list item through launchMain and finishes;
            // with nothing checked it does nothing.
            int current = mode;
            if (current == 0) {
                LabeledReminder checked = ((CalendarFragment) pagerAdapter.instantiateItem(this.pager, 1)).getCheckedItem();
                if (checked != null) {
                    int noteOid = checked.id;
                    AbstractPagerActivity.launchMain(this, checked.label, noteOid);
                    finish();
                }
            } else if (current != 2 && current != 1) {
                if (current == 3 || current == 4) {
                    finishAndCleanup(true);
                }
            } else {
                // In add or edit mode, a valid reminder is saved: edit mode reschedules it with
                // the fragment's matchResult and add mode inserts it. Screens opened by an intent
                // then finish back to their caller instead of restarting the list.
                ReminderEditFragment editFragment = (ReminderEditFragment) pagerAdapter.instantiateItem(this.pager, 2);
                ListItem note = editFragment.buildValidReminder();
                if (note != null) {
                    if (note.type != -1) {
                        if (mode == 2) {
                            scheduleFromNote(note, false, editFragment.matchResult);
                        } else {
                            saveCurrentNote(note, false);
                        }
                        finishAndCleanup((launchFlags & 1) == 0);
                    }
                } else {
                    finishAndCleanup((launchFlags & 1) == 0);
                }
                if ((launchFlags & 1) != 0) {
                    finish();
                }
            }
        } else if (item.getItemId() == R.id.action_new_note) {
            // Switches to add mode only if the default database's getFlags value is at least 2.
            checkNoteCount(2);
        } else if (item.getItemId() == R.id.action_gohome) {
            // Rebuilds the edit page from its own saved state when that state holds a reminder
            // item.
            ReminderEditFragment editFragment = (ReminderEditFragment) pagerAdapter.instantiateItem(this.pager, 2);
            StateHolder state = editFragment.saveState(null);
            if ((ListItem) state.item != null) {
                popupCloseCount = (popupCloseCount + 1) % 3;
                NotePagerAdapter adapter = pagerAdapter;
                adapter.pendingState = state;
                FragmentManager manager = adapter.manager;
                // recreate the edit page from the saved state
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(editFragment);
                transaction.commit();
                adapter.stale = true;
                // The removal must complete before notifyDataSetChanged, so that the adapter,
                // marked stale, creates page 2 again using pendingState.
                manager.executePendingTransactions();
                adapter.notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_repeat) {
            // Stores the inverse of the item's current check state, then restarts the list and
            // asks the matching service to refresh.
            SettingsStore.setInt(repeatPrefKey, !item.isChecked() ? 1 : 0);
            finishWithMode(0);
            if (listTitleId == 2131821592) {
                try {
                    MWMAlarmService.sendAction(this, 10, false);
                } catch (Exception ignored) {
                }
            } else {
                MWMListenerService.sendRefreshCommand(this);
            }
        } else {
            if (item.getItemId() != android.R.id.home) {
                finishAndCleanup(false);
                return super.onOptionsItemSelected(item);
            }
            int current = mode;
            // Like back, a pending valid reminder in modes 1 and 2 opens discard dialog 2 instead
            // of going home.
            if (current == 2 || current == 1) {
                ListItem note = ((ReminderEditFragment) pagerAdapter.instantiateItem(this.pager, 2)).buildValidReminder();
                if (note != null && note.type != -1) {
                    showDialog(2);
                    return true;
                }
            }
            finishAndCleanup(false);
            restartToHome(this);
        }
        return true;
    }

    /**
     * Shows the repeat item as checked when the setting under repeatPrefKey is non-zero.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem repeatItem = menu.findItem(R.id.action_repeat);
        if (repeatItem != null) {
            repeatItem.setChecked(SettingsStore.getIntFrom(repeatPrefKey, 0, SettingsStore.settingsDb) != 0);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opens its own handle to the default database just to read its getFlags value, shows a toast
     * when it is below requiredVersion, and closes the handle in both cases.
     */
    public final void checkNoteCount(int requiredVersion) {
        AbstractDatabase db = SettingsStore.openDatabase(SettingsStore.getString(0));
        if (db != null) {
            MemDatabase database = (MemDatabase) db;
            int version = database.getFlags(false);
            if (version < requiredVersion) {
                AppUtils.showToastAndLog(this,
                        SqlFormatter.startWith(String.format(getString(R.string.opt_notes_needed_msg), Integer.valueOf(version), db.getFileName()))
                                .append(getString(R.string.open_another_msg)).toString());
            } else {
                finishWithMode(1);
            }
            database.closeHandle(true);
        }
    }
}
