/*
 * Runs the geofence and track variant of ReminderActivity, whose list has three tabs. The
 * constructor only fills the base class's resource ids and preference keys. The static
 * ReminderActivity.mode and sortOrder choose the menu, the visible tabs and what each action does.
 * On a fresh create in list mode 0, onResume starts a LocationTracker and onPause stops and drops
 * it. Its callbacks refresh the list on the first fix and put the GPS clock offset in the title on
 * the twelfth. Menu actions open GeoLocationActivity. Request 4 returns a picked item or point,
 * which selects a row, and request 1 returns geofence text for the editor; onActivityResult
 * handles both.
 */
package com.talnerel;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import app.base.AppUtils;
import com.mwmemo.light.R;

import geo.DisplayTextResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeoFencesActivity extends ReminderActivity implements LocationCallback
{
    /**
     * Set only on a fresh create, so a recreated activity such as one after rotation does not
     * restart tracking; the first onResume consumes it.
     */
    public boolean startPending = false;
    public LocationTracker locationTracker;
    public int updateCount = 0;
    /**
     * Zero until the first update, so the first measured gap is the whole epoch time and never
     * passes the one-second check.
     */
    public long lastUpdateTime = 0;
    /**
     * The point picked on the map under request 4. When set, it replaces the item id returned by
     * the confirm action; a tab change resets it to -1.
     */
    public int subobjectId = -1;

    public GeoFencesActivity()
    {
        firstOrderEmptyText = R.string.geofences_no_active_results;
        secondOrderEmptyText = R.string.geofences_no_dismissed_results;
        thirdOrderEmptyText = R.string.geofences_no_stopped_tracks_results;

        addTitleId = R.string.geofences_add_title;
        editTitleId = R.string.geofences_edit_title;
        showTitleId = R.string.geofences_dismiss_title;
        listTitleId = R.string.geofences_title;
        alertTextId = R.string.lmbgeofences_menu;
        listActivityClass = GeoFencesActivity.class;
        repeatPrefKey = 6;
        startPrefKey = 133;
        startPrefDefault = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupTabs();
        if (savedInstanceState == null)
            startPending = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (startPending)
        {
            startPending = false;
            if (ReminderActivity.mode == 0)
            {
                // The tracker is kept even when initProviders fails, so onPause still stops it;
                // configure is then skipped.
                locationTracker = new LocationTracker(this);
                if (locationTracker.initProviders(this))
                {
                    updateCount = 0;
                    LocationTracker tracker = locationTracker;
                    tracker.updateCount = 0;
                    // The 12 matches the twelfth update at which onLocationUpdate reads the clock
                    // offset.
                    tracker.maxUpdates = 12;
                    tracker.configure(1552, 1000, 1, 0);
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        if (locationTracker != null)
        {
            locationTracker.stop();
            locationTracker = null;
        }
        super.onPause();
    }

    @Override
    public void onFailure(int status, String provider)
    {
    }

    @Override
    public void onLocationUpdate(Location location, int status, int providerMask)
    {
        // Updates that arrive after onPause dropped the tracker, or while finishing, are ignored.
        if (locationTracker == null)
            return;
        if (isFinishing())
            return;

        updateCount++;
        // The list is refreshed once, on the first update, and only in list mode 0 and not on the
        // tracks tab (sortOrder 2).
        if ((updateCount == 1) && (ReminderActivity.mode == 0) && (ReminderActivity.sortOrder != 2))
            ((CalendarFragment) getFragment(1)).refreshList(false);
        Date dateNow = new Date();
        long now = dateNow.getTime();

        // The gap in milliseconds since the previous update.
        long diffTime100 = now - lastUpdateTime;
        lastUpdateTime = now;

        // Once the updates arrive at a steady one second rate, show the GPS clock offset
        if ((status == 1) && (updateCount == 12))
        {
            // Steady means a gap strictly within 50 ms of one second, that is 951 to 1049 ms. The
            // offset shown is the device clock minus the fix time.
            long dif = diffTime100 - 1000L;
            if (dif < 0)
                dif = -dif;
            if (dif < 50)
            {
                long locTime = location.getTime();
                now = dateNow.getTime();
                long difTime = now - locTime;
                String sign = "+";
                if (difTime < 0)
                {
                    sign = "-";
                    difTime = -difTime;
                }
                // For an offset of -1234 ms the sign becomes "-", giving 1 s and 234 ms and so
                // "-1.234". For 5 ms the remainder is padded to "005", giving "+0.005".
                long difSec = difTime / 1000;
                long difOst = difTime % 1000;
                String difMs = (difOst < 10 ? "00" : difOst < 100 ? "0" : "") + difOst;
                sign += difSec + "." + difMs;
                sign += getString(R.string.time_unit_sec) + " " + getString(R.string.gps_time_diff);
                setTitle(sign);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 4 selects the returned row by database name and id. A changed marker text
        // refreshes with true and counts as a change. subobject_id is stored even when no row
        // matched.
        if ((requestCode == 4) && (resultCode == RESULT_OK))
        {
            CalendarFragment reminderFragment = (CalendarFragment) getFragment(1);
            String database = data.getStringExtra("dbname");
            int id = data.getIntExtra("object_id", -1);
            if ((database != null) && (id != -1))
            {
                if (reminderFragment.selectPosition(database, id, -1))
                {
                    boolean changed = data.getBooleanExtra("MarkerTextChanged", false);
                    if (changed)
                    {
                        reminderFragment.refreshList(true);
                        changeCount++;
                    }
                    else
                        reminderFragment.refreshList(false);
                }
            }
            subobjectId = data.getIntExtra("subobject_id", -1);
        }
        else if ((requestCode == 1) && (resultCode == RESULT_OK))
        {
            // Request 1 puts the new geofence text in the editor. In mode 2 the reminder is
            // rebuilt and rescheduled at once, and then the editor text is reset.
            String geoLocation = data.getStringExtra("newgeofence");
            ReminderEditFragment2 geoFragment = (ReminderEditFragment2) getFragment(2);
            geoFragment.noteEditText.setExternalText(geoLocation);
            if (ReminderActivity.mode == 2)
            {
                ListItem item = geoFragment.buildValidReminder();
                if ((item != null) && (item.id != -1))
                {
                    scheduleFromNote(item, true, geoFragment.matchResult);
                    geoFragment.resetText(false);
                }
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.reminder_add)
        {
            checkNoteCount(4);
        }

        else if (id == R.id.map_locations)
        {
            // Mode 0 opens the map for the checked list item, using the current tab as the filter.
            // Modes 1 and 2 open it from the editor under request 1.
            int mode = ReminderActivity.mode;
            if (mode == 0)
            {
                CalendarFragment fragment = (CalendarFragment) getFragment(1);
                LabeledReminder itemInfo = fragment.getCheckedItem();
                startGeoLocationActivity(this, 0, ReminderActivity.sortOrder, itemInfo, -1);
            }
            else if ((mode == 1) || (mode == 2))
            {
                ReminderEditFragment2 fragment = (ReminderEditFragment2) getFragment(2);
                Intent intent = new Intent(fragment.getActivity(), GeoLocationActivity.class);
                intent.putExtra("mode", mode);
                if (mode != 1)
                {
                    // Mode 2 (edit) needs a loaded note, whose id and database it sends; mode 1
                    // (add) sends neither.
                    if (fragment.note == null)
                    {
                        AppUtils.showToastAndLog(fragment.getActivity(), fragment.getString(R.string.nothing_to_edit));
                        return true;
                    }
                    GeoFencesActivity activity = (GeoFencesActivity) fragment.getActivity();
                    intent.putExtra("filter", ReminderActivity.sortOrder);
                    intent.putExtra("oid", fragment.note.id);
                    intent.putExtra("dbname", ((GeoFencesActivity) fragment.getActivity()).currentDb.getFileName());
                }
                String text = fragment.noteEditText.getText().toString();
                String geo = "";
                if (text.length() > 0)
                {
                    // The map opens only when the editor is empty or its text yields a geo part,
                    // so text without one does nothing.
                    geo = (String) LocationTracker.parseGeoUri(text, true).name;
                    if (geo.length() > 0)
                        intent.putExtra("geo", geo + " " + fragment.noteText2.getText().toString());
                }
                if ((geo.length() > 0) || (text.length() == 0))
                    fragment.getActivity().startActivityForResult(intent, 1);
            }
        }
        else if ((id == R.id.reminder_ok) && (ReminderActivity.mode == 0))
        {
            CalendarFragment fragment = (CalendarFragment) getFragment(1);
            LabeledReminder itemInfo = fragment.getCheckedItem();
            if (itemInfo != null)
            {
                // Returns the checked item's database label with its id, or with the picked
                // point's id when one was chosen on the map.
                setResult(RESULT_OK, new Intent().putExtra("dbname", itemInfo.label).putExtra("object_id", (subobjectId == -1) ? itemInfo.id : subobjectId));
                finish();
            }
        }
        else if (id == R.id.track_add_start)
        {
            long newStartTime = AppUtils.currentLocalTimeMillis();
            String startName = getString(R.string.default_track_name);
            Date date = new Date();
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
            DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);
            String dateString = dateFormat.format(date) + " " + timeFormat.format(date);
            String caption = startName + " " + dateString;
            // A new track is type 29 and starts now, in seconds. Its date2 is Long.MIN_VALUE and
            // its caption is the default name, then the localized date and the medium time.
            ListItem newItem = new ListItem(-1, 29, 0, 0, newStartTime / 1000, Long.MIN_VALUE, caption);
            if (startTracking(newItem, false))
                ItemListFragment.startSaveTask(getApplicationContext(), R.string.tracking_activated, true, 96, newItem, currentDb);
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public int getMenuResId()
    {
        // The tab picks the base menu: 0 geofences, 1 deactivated, 2 tracks. Then modes 1 to 4
        // override it, so mode 0 on tab 2 gives the tracks menu while mode 2 always gives the edit
        // menu.
        int id = R.menu.geofences;
        int value = ReminderActivity.mode;
        int thisFilter = ReminderActivity.sortOrder;

        if (thisFilter == 1)
            id = R.menu.geofences_deactivated;
        else if (thisFilter == 2)
            id = R.menu.tracks;

        if ((value == 3) || (value == 4))
            id = R.menu.geofences_deactivate;
        else if (value == 2)
            id = R.menu.geofences_edit;
        else if (value == 1)
            id = R.menu.geofences_add;
        return id;
    }

    /** A page of the pager: 1 the list (CalendarFragment), 2 the editor. */
    public Object getFragment(int index)
    {
        return pagerAdapter.instantiateItem(pager, index);
    }

    /** Saves a new track (type 29) in the book, as a reminder is saved; false when it isn't. */
    public boolean startTracking(ListItem item, boolean needRefresh)
    {
        return saveCurrentNote(item, needRefresh);
    }

    /**
     * The map for a list item of the main screen (ItemListFragment's geofence and track rows): -1
     * shows it among all places and tracks, 2 with those of its own list. Either opens the map's
     * mode 0, the one that answers request 4 with the point picked (subobject_id).
     */
    public static void launch(Activity activity, int mode, LabeledReminder item, int subobjectId)
    {
        // Unless mode is -1, the filter follows the item type: 29 gives 2, 32 gives 1 and any
        // other type gives 0.
        startGeoLocationActivity(activity, 0, mode == -1 ? -1 : item.type == 29 ? 2 : item.type == 32 ? 1 : 0, item, subobjectId);
    }

    public static void startGeoLocationActivity(Activity activity, int requestCode, int filter, LabeledReminder itemInfo, int subobjectId)
    {
        Intent intent = new Intent(activity, GeoLocationActivity.class);
        if (itemInfo != null)
        {
            intent.putExtra("oid", itemInfo.id);
            intent.putExtra("suboid", subobjectId);
            intent.putExtra("dbname", itemInfo.label);

            intent.putExtra("filter", filter);

            // For filters other than 2, geo is sent only when the item text parses to points; for
            // tracks the raw text goes as it is.
            if (filter != 2)
            {
                DisplayTextResult geoParts = LocationTracker.parseGeoUri(itemInfo.text, true);
                if (geoParts.points != null)
                    intent.putExtra("geo", geoParts.label + " " + geoParts.name);
            }
            else
            {
                intent.putExtra("geo", itemInfo.text);
                // The map pairs "flags" with the lists as the filter does: 2 the tracks.
                intent.putExtra("flags", filter);
            }
        }

        // The "mode" extra carries the requestCode argument, while the activity request itself is
        // always 4.
        intent.putExtra("mode", requestCode);
        activity.startActivityForResult(intent, 4);
    }

    @Override
    public NoteFragment createNoteFragment()
    {
        return new ReminderEditFragment2();
    }

    @Override
    public CalendarFragment createReminderFragment()
    {
        return new ReminderListFragment();
    }

    public void onQueryChanged(String query, int tab, boolean fromReminder)
    {
        // Changing the tab drops any point picked earlier.
        subobjectId = -1;
        setSortOrder(tab);
    }

    public void setupTabs()
    {
        String txt;
        int id;
        int mode;
        mode = ReminderActivity.mode;
        id = R.id.sortModified;
        txt = getString(R.string.geofences_tab1);
        setTabLabel(id, txt, 0);
        id = R.id.sortCreated;
        txt = getString(R.string.geofences_tab2);
        setTabLabel(id, txt, 0);

        id = R.id.sortAlarm;
        txt = getString(R.string.geofences_tab3);
        // The third tab, tracks, is shown in every mode except add and edit (1 and 2), where it is
        // gone; the first two tabs keep their visibility because they get state 0.
        boolean nofix = (mode != 1) && (mode != 2);
        setTabLabel(id, txt, nofix ? 1 : -1);
    }

    /**
     * State 0 sets the text only, a positive state makes the button visible and a negative one
     * sets it to GONE. Missing views and views that are not RadioButtons are ignored.
     */
    public final void setTabLabel(int viewId, String txt, int state)
    {
        View view = findViewById(viewId);
        if (view != null)
        {
            if (view instanceof RadioButton)
            {
                RadioButton radio = (RadioButton) view;
                radio.setText(txt);
                if (state != 0)
                    radio.setVisibility((state > 0) ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public ListItem adjustNote(ListItem item)
    {
        // Null passes through. Otherwise the item keeps the label as its text, and the geo part
        // moves into the wrapper's label (the editor's geo field).
        if (item == null)
            return null;
        DisplayTextResult parts = LocationTracker.parseGeoUri(item.text, true);
        LabeledNote note = new LabeledNote(item.id, item.type, item.flags, item.color, item.date, item.date2, (String) parts.label);
        note.label = (String) parts.name;
        return note;
    }
}
