/*
 * Dispatches a click to one of three handlers chosen by the kind code fixed at construction,
 * casting the generic owner and slot fields to whatever that handler expects. Kind 0 reads four
 * text fields and passes each to the pager activity at offsets 0, 4, 8 and 12. It then throttles
 * repeated accepted submissions through a static timestamp and counter shared with that activity.
 * Kind 1 and every other kind read a date picker and time picker pair and compare the result with
 * the original calendar. When it changed, they hand a zone-shifted timestamp to a list fragment or
 * a calendar fragment, then dismiss the dialog held in the fourth slot.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import app.viewutils.ViewUtils;

import com.braladex.MemDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import app.base.AppUtils;

/**
 * The slots change meaning with kind: first and second are views, third is a text view for kind 0
 * but the original Calendar otherwise, and fourth is a text view for kind 0 but an AlertDialog
 * otherwise.
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final View first;
    public final View second;
    public final Object third;
    public final KeyEvent.Callback fourth;

    public ClickAction(Object owner, View first, View second, Object third, KeyEvent.Callback fourth, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ViewUtils.getInstance().getClass();
                ViewUtils.loadConfig().trackEvent(797);
                String text0 = ((TextView) first).getText().toString();
                AbstractPagerActivity activity = (AbstractPagerActivity) owner;
                // The && chain stops at the first applyPendingText that returns false, so later
                // fields are not applied, and any failure falls through to the toast in the else
                // branch.
                if (AbstractPagerActivity.applyPendingText(activity, text0, 0)
                        && AbstractPagerActivity.applyPendingText(activity, ((TextView) second).getText().toString(), 4)
                        && AbstractPagerActivity.applyPendingText(activity, ((TextView) third).getText().toString(), 8)
                        && AbstractPagerActivity.applyPendingText(activity, ((TextView) fourth).getText().toString(), 12)) {
                    Date now = new Date();
                    // While lastTimestamp2 is zero the wait check is skipped and the attempt is
                    // accepted at once.
                    if (AbstractPagerActivity.lastTimestamp2 != 0) {
                        // Repeated attempts must wait longer before the next one is accepted
                        int countExt = AbstractPagerActivity.pendingCount;
                        // Up to 10 recorded attempts the wait is 12 seconds, and beyond that it is
                        // 12 plus the count, e.g. pendingCount 15 gives 27 seconds, so diff is
                        // 27000 ms.
                        long tolerance = countExt > 10 ? 12 + countExt : 12L;
                        long delta = now.getTime() - AbstractPagerActivity.lastTimestamp2;
                        long diff = tolerance * 1000;
                        // Too soon: show dialog 0 and schedule a task for the remaining wait,
                        // repeating each second, e.g. diff 12000 and delta 5000 give a first run
                        // after 7000 ms; returning here leaves the counter and timestamp
                        // unchanged, so the wait is still measured from the last accepted attempt.
                        if (delta < diff) {
                            activity.showDialog(0);
                            // The timer is created on first need and reused, so later throttled
                            // clicks add tasks to the same timer.
                            if (activity.refreshTimer == null) {
                                activity.refreshTimer = new Timer();
                            }
                            activity.refreshTimer.schedule(new ActionTimerTask(activity.refreshTimer), diff - delta, 1000L);
                            return;
                        }
                    }
                    // Only accepted attempts advance the shared counter and timestamp that the
                    // throttle above reads.
                    AbstractPagerActivity.pendingCount++;
                    AbstractPagerActivity.lastTimestamp2 = now.getTime();
                } else {
                    String msg = activity.getString(2131821760);
                    AppUtils.showToastAndLog(MyContext.getContext(), msg);
                }
                return;
            }

            case 1: {
                DatePicker pickerD = (DatePicker) first;
                int year = pickerD.getYear();
                TimePicker pickerT = (TimePicker) second;
                // Built in the default time zone from the picker fields, with seconds and
                // milliseconds left at zero.
                GregorianCalendar cal = new GregorianCalendar(year, pickerD.getMonth(), pickerD.getDayOfMonth(), pickerT.getCurrentHour(), pickerT.getCurrentMinute());
                Calendar originCal = (Calendar) third;
                // When the picked moment equals the original calendar's, nothing is saved, but the
                // dialog is still dismissed below.
                if (originCal.getTimeInMillis() != cal.getTimeInMillis()) {
                    // Adding the zone and daylight offsets turns the instant into local wall-clock
                    // time counted as epoch milliseconds, e.g. 10:00 in a UTC+2 zone yields the
                    // value for 10:00 UTC.
                    long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                    long timeMillis = cal.getTimeInMillis() + offset;
                    ItemListFragment listFrag = (ItemListFragment) owner;
                    int pos = listFrag.listView.getCheckedItemPosition();
                    // getItemIdAtPosition returns Long.MIN_VALUE (AdapterView.INVALID_ROW_ID) when
                    // the checked position has no valid row; that case leaves item null and takes
                    // the generic query path.
                    long id = listFrag.listView.getItemIdAtPosition(pos);
                    int flags = ((MemDatabase) AbstractPagerActivity.selectDatabase(listFrag.pagePosition)).getFlags(false);
                    // All further work depends on validateYear accepting the picked year for this
                    // database's flags.
                    if (AppUtils.validateYear(year, listFrag.getActivity(), flags)) {
                        int sort = -1;
                        ListItem item;
                        int scheduled;
                        if (id != Long.MIN_VALUE) {
                            item = (ListItem) listFrag.listView.getAdapter().getItem(pos);
                            int k = item.type;
                            // Types 1 to 5 and 10 to 18 are rescheduled through ReminderActivity,
                            // giving scheduled 1 on success and -1 on failure; any other type
                            // gives 0, so the generic query below runs instead.
                            if (k >= 1 && k <= 5 || k >= 10 && k < 19) {
                                if (ReminderActivity.rescheduleReminder(listFrag.getActivity(), AbstractPagerActivity.selectDatabase(listFrag.pagePosition), item, timeMillis, 0)) {
                                    scheduled = 1;
                                } else {
                                    scheduled = -1;
                                }
                            } else {
                                scheduled = 0;
                            }
                        } else {
                            item = null;
                            scheduled = 0;
                        }
                        if (scheduled == 0) {
                            int page = listFrag.pagePosition;
                            // The parameter string holds the contact id, the time in seconds with
                            // an LL suffix, and 0, e.g. id 7 and 86400000 ms give "7,86400LL,0".
                            String params = listFrag.selectedContactId + "," + timeMillis / 1000L + "LL,0";
                            FragmentActivity ctx = listFrag.getActivity();
                            // Query 35 runs on the page's database; any result other than -1
                            // counts as success, shows a toast and sets sort to 0 so the refresh
                            // below can run.
                            if (-1 != AbstractPagerActivity.executeOrReport(AbstractPagerActivity.selectDatabase(page), 35, params, null, null, ctx)) {
                                AppUtils.showToastAndLog(listFrag.getActivity(), listFrag.getString(2131820822));
                                sort = scheduled;
                            }
                        } else {
                            sort = scheduled;
                        }
                        // sort stays -1 after a failed reschedule or a failed query, skipping the
                        // alarm and page refresh; the id check also guarantees item is non-null
                        // here.
                        if (sort >= 0 && id != Long.MIN_VALUE) {
                            com.braladex.AbstractDatabase db2 = AbstractPagerActivity.selectDatabase(listFrag.pagePosition);
                            if (MWMAlarmService.supportsAlarm(item.type)) MWMAlarmService.refresh(db2);
                            com.braladex.AbstractDatabase db3 = AbstractPagerActivity.selectDatabase(listFrag.pagePosition);
                            int listKind = item.type;
                            int rowId = item.id;
                            int counter = MWMListenerService.alertCount;
                            // && binds tighter than ||, so type 31 always counts an alert, while
                            // type 29 counts only when SettingsStore matches the row id with this
                            // database's file name.
                            if (listKind == 31 || listKind == 29 && SettingsStore.matchesStored(rowId, db3.getFileName())) {
                                MWMListenerService.countAlert(db3);
                            }
                            ((AbstractPagerActivity) listFrag.getActivity()).updatePages(0, false);
                        }
                    }
                }
                ((AlertDialog) fourth).dismiss();
                return;
            }

            // Any kind other than 0 and 1 applies the same picker handling to a calendar fragment
            // entry, passing the zone-shifted time, the fragment's context position and the year,
            // then refreshes the fragment's list.
            default: {
                DatePicker pickerN = (DatePicker) first;
                int year_n = pickerN.getYear();
                TimePicker pickerT_n = (TimePicker) second;
                GregorianCalendar cal_n = new GregorianCalendar(year_n, pickerN.getMonth(), pickerN.getDayOfMonth(), pickerT_n.getCurrentHour(), pickerT_n.getCurrentMinute());
                Calendar originCal_n = (Calendar) third;
                if (originCal_n.getTimeInMillis() != cal_n.getTimeInMillis()) {
                    long offset_n = cal_n.get(Calendar.ZONE_OFFSET) + cal_n.get(Calendar.DST_OFFSET);
                    long timeMillis_n = cal_n.getTimeInMillis() + offset_n;
                    CalendarFragment listFrag = (CalendarFragment) owner;
                    CalendarFragment.handleItemClick(listFrag, timeMillis_n, listFrag.contextPosition, 0, year_n);
                    ((CalendarFragment) owner).refreshList(false);
                }
                ((AlertDialog) fourth).dismiss();
                return;
            }
        }
    }
}
