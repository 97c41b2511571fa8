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

import location.LocationListenerCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Geofence and track list built on ReminderActivity. It also listens for location updates only to
 * show the device clock offset from GPS time in the title.
 */
public class GeoFencesActivity extends ReminderActivity implements LocationListenerCallback
{
    /**
     * Set only on a fresh create, so tracking starts once on the first resume. It does not restart
     * after a pause or a recreation from saved state.
     */
    public boolean startPending = false;
    public GeoLocationTracker locationTracker;
    public int updateCount = 0;
    public long lastUpdateTime = 0;
    public int subobjectId = -1;

    /**
     * Configures the base class fields before its onCreate reads them.
     */
    public GeoFencesActivity()
    {
        emptyActiveText = R.string.geofences_no_active_results;
        emptyDismissedText = R.string.geofences_no_dismissed_results;
        emptyStoppedText = R.string.geofences_no_stopped_tracks_results;

        addTitle = R.string.geofences_add_title;
        editTitle = R.string.geofences_edit_title;
        dismissTitle = R.string.geofences_dismiss_title;
        title = R.string.geofences_title;
        menuRes = R.string.lmbgeofences_menu;
        activityClass = GeoFencesActivity.class;
        rowLimit = 6;
        notificationId = 133;
        defaultTab = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
                locationTracker = new GeoLocationTracker(this);
                if (locationTracker.connect(this))
                {
                    // Counting restarts so that the first update refreshes the list and the
                    // twelfth checks the offset.
                    updateCount = 0;
                    GeoLocationTracker tracker = locationTracker;
                    tracker.state = 0;
                    tracker.stateMask = 12;
                    tracker.requestUpdates(1552, 1000, 1, 0);
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        // Nulling the tracker makes onLocationChanged ignore callbacks that arrive after the stop.
        if (locationTracker != null)
        {
            locationTracker.stop();
            locationTracker = null;
        }
        super.onPause();
    }

    @Override
    public void onProviderChanged(String provider, int status)
    {
    }

    @Override
    public void onLocationChanged(Location location, int status, int providerMask)
    {
        if (locationTracker == null)
            return;
        if (isFinishing())
            return;

        updateCount++;
        // The list is refreshed on the first update only, and not for the tracks filter.
        if ((updateCount == 1) && (ReminderActivity.mode == 0) && (filter != 2))
            refreshItems(false);
        Date dateNow = new Date();
        long now = dateNow.getTime();

        // lastUpdateTime starts at 0, so the first interval is huge; only the interval before the
        // twelfth update is used.
        long diffTime100 = now - lastUpdateTime;
        lastUpdateTime = now;

        // Once the updates arrive at a steady one second rate, show the GPS clock offset
        if ((status == 1) && (updateCount == 12))
        {
            // The interval passes only when it is between 951 and 1049 ms. The check runs just
            // once, so an off-rate twelfth update means no offset is shown.
            long dif = diffTime100 - 1000L;
            if (dif < 0)
                dif = -dif;
            if (dif < 50)
            {
                long locTime = location.getTime();
                now = dateNow.getTime();
                // Device clock minus fix time. For example, -2007 ms becomes "-2.007" plus the
                // seconds unit; the padding turns 5 ms into "005".
                long difTime = now - locTime;
                String sign = "+";
                if (difTime < 0)
                {
                    sign = "-";
                    difTime = -difTime;
                }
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
        // Request code 4 comes from startGeoLocationActivity and openEditor(1, 4).
        if ((requestCode == 4) && (resultCode == RESULT_OK))
        {
            ReminderFragment reminderFragment = (ReminderFragment) getFragment(1);
            String database = data.getStringExtra("dbname");
            int id = data.getIntExtra("object_id", -1);
            if ((database != null) && (id != -1))
            {
                if (reminderFragment.selectObject(database, id, -1))
                {
                    boolean changed = data.getBooleanExtra("MarkerTextChanged", false);
                    if (changed)
                    {
                        reminderFragment.markChanged(true);
                        dataVersion++;
                    }
                    else
                        reminderFragment.refreshList(false);
                }
            }
            // Kept even when the selection fails. reminder_ok returns it instead of the item id
            // until onQueryChanged clears it.
            subobjectId = data.getIntExtra("subobject_id", -1);
        }
        else if ((requestCode == 1) && (resultCode == RESULT_OK))
        {
            String geoLocation = data.getStringExtra("newgeofence");
            GeoNoteFragment geoFragment = (GeoNoteFragment) getFragment(2);
            // Monitoring is off only while the text is set programmatically.
            geoFragment.searchText.monitoringEnabled = false;
            geoFragment.searchText.setText(geoLocation);
            geoFragment.searchText.enableMonitoring();
            // In mode 2, an item that has a subId is saved immediately with the new location.
            if (ReminderActivity.mode == 2)
            {
                ReminderStore.ReminderItem item = geoFragment.getCurrentItem();
                if ((item != null) && (item.subId != -1))
                {
                    saveItem(item, true, geoFragment.selectedPosition);
                    geoFragment.setEnabledState(false);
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
            openEditor(1, 4);
        }

        else if (id == R.id.map_locations)
        {
            int mode = ReminderActivity.mode;
            if (mode == 0)
            {
                ReminderFragment fragment = (ReminderFragment) getFragment(1);
                ReminderFragment.ItemInfo itemInfo = fragment.getSelectedInfo();
                startGeoLocationActivity(this, 0, filter, itemInfo, -1);
            }
            else if ((mode == 1) || (mode == 2))
            {
                GeoNoteFragment fragment = (GeoNoteFragment) getFragment(2);
                Intent intent = new Intent(fragment.getActivity(), GeoLocationActivity.class);
                intent.putExtra("mode", mode);
                // Mode 2 edits the current item, so one must exist; mode 1 adds and needs none.
                if (mode != 1)
                {
                    if (fragment.itemInfo == null)
                    {
                        AppUtils.showToastAndLog(fragment.getActivity(), fragment.getString(R.string.nothing_to_edit));
                        return true;
                    }
                    GeoFencesActivity activity = (GeoFencesActivity) fragment.getActivity();
                    intent.putExtra("filter", filter);
                    intent.putExtra("oid", fragment.itemInfo.id);
                    intent.putExtra("dbname", ((GeoFencesActivity) fragment.getActivity()).database.getName());
                }
                String text = fragment.searchText.getText().toString();
                String geo = "";
                if (text.length() > 0)
                {
                    // Non-empty text must resolve to a location, or the map is not opened. Empty
                    // text opens the map with no "geo" extra.
                    geo = GeoNoteFragment.findGeoLocation(fragment.getActivity(), text);
                    if (geo.length() > 0)
                        intent.putExtra("geo", geo + " " + fragment.labelText.getText().toString());
                }
                if ((geo.length() > 0) || (text.length() == 0))
                    fragment.getActivity().startActivityForResult(intent, 1);
            }
        }
        else if ((id == R.id.reminder_ok) && (ReminderActivity.mode == 0))
        {
            ReminderFragment fragment = (ReminderFragment) getFragment(1);
            ReminderFragment.ItemInfo itemInfo = fragment.getSelectedInfo();
            if (itemInfo != null)
            {
                ThemeUtils.setResult(this, itemInfo.dbName, "", (subobjectId == -1) ? itemInfo.id : subobjectId);
                finish();
            }
        }
        else if (id == R.id.track_add_start)
        {
            // The caption is the default track name plus the localized date and medium time. The
            // notification starts only if tracking actually started.
            long newStartTime = AppUtils.currentLocalTimeMillis();
            String startName = getString(R.string.default_track_name);
            Date date = new Date();
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
            DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);
            String dateString = dateFormat.format(date) + " " + timeFormat.format(date);
            String caption = MonitoringEditText.normalizeName(startName + " " + dateString);
            ReminderStore.ReminderItem newItem = new ReminderStore.ReminderItem(-1, 29, 0, 0, newStartTime, caption);
            if (startTracking(newItem, false))
                ReminderStore.startNotification(getApplicationContext(), R.string.tracking_activated, true, 96, newItem, database);
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public int getMenuResId()
    {
        // The filter picks the base menu, then any mode from 1 to 4 overrides it. For example,
        // filter 2 with mode 0 gives tracks, and with mode 2 gives geofences_edit.
        int id = R.menu.geofences;
        int value = ReminderActivity.mode;
        int thisFilter = filter;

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

    /**
     * requestCode is sent as the "mode" extra; the result always comes back under request code 4.
     */
    public static void startGeoLocationActivity(Activity activity, int requestCode, int filter, ReminderFragment.ItemInfo itemInfo, int subobjectId)
    {
        Intent intent = new Intent(activity, GeoLocationActivity.class);
        if (itemInfo != null)
        {
            intent.putExtra("oid", itemInfo.id);
            intent.putExtra("suboid", subobjectId);
            intent.putExtra("dbname", itemInfo.dbName);

            intent.putExtra("filter", filter);

            // Tracks pass the raw geo string and flags. Other items send "label geo" only when
            // splitGeo finds a prefix.
            if (filter != 2)
            {
                GeoLocationTracker.GeoParts geoParts = GeoLocationTracker.splitGeo(itemInfo.geo, true);
                if (geoParts.prefix != null)
                    intent.putExtra("geo", geoParts.label + " " + geoParts.geo);
            }
            else
            {
                intent.putExtra("geo", itemInfo.geo);
                intent.putExtra("flags", itemInfo.flags);
            }
        }

        intent.putExtra("mode", requestCode);
        activity.startActivityForResult(intent, 4);
    }

    @Override
    public NoteFragment createNoteFragment()
    {
        return new GeoNoteFragment();
    }

    @Override
    public ReminderFragment createReminderFragment()
    {
        return new GeoReminderFragment();
    }

    @Override
    public void onQueryChanged(String query, int tab, boolean fromReminder)
    {
        // Clears a stale sub-object pick so reminder_ok returns the item id.
        subobjectId = -1;
        super.onQueryChanged(query, tab, fromReminder);
    }

    @Override
    public void setupTabs()
    {
        super.setupTabs();
        String txt;
        int id;
        int mode;
        mode = ReminderActivity.mode;
        id = R.id.reminder_tab1;
        txt = getString(R.string.geofences_tab1);
        setTabLabel(id, txt, 0);
        id = R.id.reminder_tab2;
        txt = getString(R.string.geofences_tab2);
        setTabLabel(id, txt, 0);

        id = R.id.reminder_tab3;
        txt = getString(R.string.geofences_tab3);
        // The third tab is shown except in modes 1 and 2, where it is hidden.
        boolean nofix = (mode != 1) && (mode != 2);
        setTabLabel(id, txt, nofix ? 1 : -1);
    }

    /**
     * state 0 leaves visibility unchanged, positive shows, negative hides with GONE. Views that
     * are not RadioButtons are ignored.
     */
    public final void setTabLabel(int viewId, String txt, int state)
    {
        View view = rootView.findViewById(viewId);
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
    public ReminderStore.ReminderItem parseGeoLocation(ReminderStore.ReminderItem item)
    {
        // Null passes through. Otherwise the item's geo is overwritten with the label-free part,
        // and the label moves into the wrapper.
        if (item == null)
            return null;
        GeoLocationTracker.GeoParts parts = GeoLocationTracker.splitGeo(item.geo, true);
        item.geo = parts.geo;
        return new GeoNoteFragment.GeoItem(item, parts.label);
    }
}
