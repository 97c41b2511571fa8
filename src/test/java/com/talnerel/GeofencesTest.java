/*
 * Drives the places and tracks features end to end under Robolectric. Each test first calls book,
 * which prepares storage, creates the book "Places" and inserts top items through command 14.
 * Tests then open GeoFencesActivity, GeoLocationActivity or MainActivityLight from captured
 * intents, or start MWMListenerService through run, which feeds it simulated gps fixes. Results
 * are read back through fences (command 50), notifications, toasts and scheduled alarms.
 * forgetStatics resets the static state the screens share after each test, so values set by one
 * test do not carry into the next.
 */
package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.google.android.gms.maps.model.LatLng;
import com.talnerel.light.MainActivityLight;

import java.util.Arrays;

import maprenderer.MapRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Places (geofences) and tracks: the geofences screen, its map and the listener service. */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {
    /**
     * The Robolectric application; the service, screens and permission grants all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager supplies the enabled provider, the last known fix and the
     * simulated fixes the tests feed in.
     */
    private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @After
    public void forgetStatics() {
        TestStorage.forgetStatics();
        // Both are statics the screens set, so they are put back to their starting values here.
        ReminderActivity.sortOrder = 0;
        AbstractPagerActivity.lastTimestamp = Long.MIN_VALUE;
    }

    /** The default book "Places", setting 6 on, with top items "type,status,text"; answers the last id. */
    private int book(String... items) {
        TestStorage.prepare(context);
        String dir = SettingsStore.dbPath;
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", "Places", "mwn", null));
        SettingsStore.setString(0, "Places");
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        SettingsStore.putString(db, 6, "1", true);
        int id = -1;
        for (String item : items) {
            // A limit of 3 keeps the commas of the text part: "31,1,geo:47.0,8.0 500 Home" gives
            // "31", "1" and "geo:47.0,8.0 500 Home".
            String[] parts = item.split(",", 3);
            // Parent 0 puts each item at the top level. The text is filled into %s by
            // formatCommand, and the first column of the answer is the new id, so id ends up as
            // the last item's id.
            RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0," + parts[0] + "," + parts[1] + ",%s", parts[2]));
            cursor.moveToFirst();
            id = cursor.getInt(0);
            cursor.close();
        }
        // The helper's handle is closed before any screen or the service opens the book.
        db.closeHandle(true);
        return id;
    }

    private Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, like a live fix.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The fences of the book, as the list pages read them (page 0: active fences). */
    private RSetCursor fences() {
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        // Callers read the columns of the first row: 0 the place text "geo:lat,lon radius ...", 1
        // the fence id, 3 the type, 4 the state flags. The cursor is returned still open.
        RSetCursor rows = db.queryCursor(db.buildExecCommand(50, "0,0"));
        rows.moveToFirst();
        return rows;
    }

    /** Starts the service with a command, then hands it a gps fix near 47 N 8 E. */
    private MWMListenerService run(int cmd, boolean permitted) {
        if (permitted) {
            // The permission is granted only on request, so the refused-permission test runs
            // without it.
            shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MWMListenerService service = Robolectric.buildService(MWMListenerService.class,
                new Intent(context, MWMListenerService.class).putExtra("cmd", cmd)).create().startCommand(0, 1).get();
        // The service looper is idled before the fix, so the work the command posted has run. It
        // is idled again afterwards so the fix is handled, and the main looper is idled for work
        // posted back to it.
        shadowOf(service.looper).idle();
        // The fix at 47.001, 8.001 is about 111 m north and 76 m east of 47.0, 8.0, about 135 m in
        // all, inside a 500 m fence there.
        shadowOf(locations).simulateLocation(fix(47.001, 8.001));
        shadowOf(service.looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private GeoFencesActivity fencesScreen() {
        GeoFencesActivity screen = Robolectric.buildActivity(GeoFencesActivity.class,
                new Intent(context, GeoFencesActivity.class).setAction("Start")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void mapTapAddsFenceToBook() throws Exception {
        book();
        // This fix at 47.0, 8.0 is the only location known when the screen opens.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.0, 8.0));
        ReminderActivity.mode = 1;
        GeoFencesActivity screen = fencesScreen();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.map_locations));
        // The map is built from the captured intent, and its result is handed back with
        // receiveResult, as the platform would do.
        ShadowActivity.IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();
        GeoLocationActivity mapScreen = Robolectric.buildActivity(GeoLocationActivity.class, map.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap places the new fence at 48.0, 11.0, which the first field of the place text must
        // show.
        MapRenderer.current.tapMap(new LatLng(48.0, 11.0));
        mapScreen.onOptionsItemSelected(new RoboMenuItem(2131296615));
        shadowOf(screen).receiveResult(map.intent, Activity.RESULT_OK, shadowOf(mapScreen).getResultIntent());
        // Only this action stores the fence in the book; the map result alone does not.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reminder_done));

        // a fence 1e7 / 2^8 m across, the map's start zoom (39062.5, whose rounding differs between machines)
        RSetCursor fence = fences();
        String[] place = fence.getString(0).split(" ");
        assertEquals("geo:48.0,11.0", place[0]);
        assertEquals(39062.5, Integer.parseInt(place[1]), 1.0);
        // 31 is the same type that book gives the fences it inserts.
        assertEquals(31, fence.getInt(3));
    }

    @Test
    public void placeSavedWithAlertChoiceIsListedWithIt() {
        book();
        ReminderActivity.mode = 1;
        GeoFencesActivity screen = fencesScreen();
        ReminderEditFragment2 editor = (ReminderEditFragment2) screen.getFragment(2);
        // The editor takes the place text "geo:lat,lon radius"; here it is a 500 m fence at 47.0,
        // 8.0.
        editor.noteEditText.setText("geo:47.0,8.0 500");
        // Position 3 is an alert choice other than the first, so the list must show the choice
        // that was actually saved.
        editor.weekdaySpinner.setSelection(3);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reminder_done));
        // A second screen is opened to read the list back from the book rather than from the
        // editor.
        ListView rows = ((CalendarFragment) fencesScreen().getFragment(1)).reminderList;
        TextView alert = rows.getAdapter().getView(0, null, rows).findViewById(R.id.subTitle);
        assertEquals(editor.weekdaySpinner.getSelectedItem().toString(), alert.getText().toString());
    }

    @Test
    public void listRanksFencesByDistance() {
        // Far is inserted first, so the order checked below cannot come from insertion. From the
        // fix at 47.01, 8.0, Near is about 1.1 km away and Far about 250 km.
        book("31,1,geo:48.0,11.0 500 Far", "31,1,geo:47.0,8.0 500 Near");
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.01, 8.0));
        ListView rows = ((CalendarFragment) fencesScreen().getFragment(1)).reminderList;
        assertTrue(((LabeledReminder) rows.getItemAtPosition(0)).text.endsWith("Near"));
        assertTrue(((LabeledReminder) rows.getItemAtPosition(1)).text.endsWith("Far"));
    }

    // With no fix known the location marker stands at 0,0.
    @Test
    public void mapOpensWithoutKnownFix() {
        // No last known fix is set here, unlike the map-tap test.
        book();
        GeoFencesActivity screen = fencesScreen();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.map_locations));
        GeoLocationActivity map = Robolectric.buildActivity(GeoLocationActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(0, 0), map.locationMarker.getPosition());
    }

    // A place handed to the map with an item (suboid) opens selected.
    @Test
    public void mapOpensWithTheGivenPlaceSelected() {
        // track is the id of "Walk", the last item inserted (type 29); the fence is read back for
        // its id.
        int track = book("31,1,geo:47.0,8.0 500 Home", "29,96,Walk");
        int home = fences().getInt(1);
        GeoFencesActivity screen = fencesScreen();
        // The reminder carries the track id and its 96, and home is the place to be selected once
        // the map opens.
        GeoFencesActivity.startGeoLocationActivity(screen, 0, 2, new LabeledReminder(track, 96, 0, 0, "Walk", "Places", 0, 0), home);
        GeoLocationActivity map = Robolectric.buildActivity(GeoLocationActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each marker's tag is the GeofenceEntry it draws, and objectId is the fence id read from
        // column 1.
        assertEquals(home, ((GeofenceEntry) map.selectedMarker.getTag()).objectId);
    }

    @Test
    public void fixInsideFencePostsEnterNotification() {
        int fence = book("31,1,geo:47.0,8.0 500 Home");
        // Command 11 with the permission granted; the fix lands about 135 m from Home.
        run(11, true);

        Notification enter = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(null, -2);
        // The notification text is the fence's label, the part after "500 " in the place text.
        assertEquals("Home", enter.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GeoFencesActivity.class.getName(),
                shadowOf(enter.contentIntent).getSavedIntent().getComponent().getClassName());
        RSetCursor row = fences();
        assertEquals(fence, row.getInt(1));
        // inside (0x200000), notification pending (0x400000), enter type 1
        assertEquals(0x600001, row.getInt(4));
    }

    // The menu entry saves a track and starts it (settings 20, 21); the service makes it the active item (setting 11) and logs the fixes under
    // it, which the tracks page's map draws as the track's line.
    @Test
    public void startedTrackLogsFixesAsPointsItsMapDraws() {
        book();
        // AsyncTasks run at once on the calling thread, so the track is saved before the service
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GeoFencesActivity screen = fencesScreen();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.track_add_start));
        MWMListenerService service = run(11, true);
        // A second fix after the one run feeds; both must end up in the drawn line, in order.
        shadowOf(locations).simulateLocation(fix(47.002, 8.002));
        shadowOf(service.looper).idle();
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        // The active item (setting 11 in the settings store) must be the only type 29 item in the
        // book.
        assertEquals(db.queryInt("SELECT id FROM objects WHERE type = 29"), SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb));

        screen.findViewById(R.id.sortAlarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CalendarFragment) screen.getFragment(1)).reminderList.setItemChecked(0, true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.map_locations));
        Robolectric.buildActivity(GeoLocationActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first polyline's points must equal the two simulated fixes, in the order they
        // arrived.
        assertEquals(Arrays.asList(new LatLng(47.001, 8.001), new LatLng(47.002, 8.002)), MapRenderer.current.polylines.get(0).get("Points"));
    }

    // The main screen's item menu opens the map's mode 0: "Show on the map" all of it, "Edit on the map" the
    // item's list; a point picked on the track's map comes back selected on the next page. A link to the
    // track pasted there (copied as the search screen copies) is no row of the tracks page.
    @Test
    public void itemEntriesOpenTheMapAndItsPickSelectsOnTheNextPage() throws Exception {
        int track = book("31,1,geo:47.0,8.0 500 Home", "29,96,Walk");
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        // Two type 28 children under the track give its map two points to show.
        db.exec(db.formatCommand(14, track + ",28,0,%s", "geo:47.0,8.0"));
        db.exec(db.formatCommand(14, track + ",28,0,%s", "geo:47.1,8.1"));
        db.closeHandle(true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivityLight main = TestStorage.startMainScreen(null);
        ItemListFragment first = main.getCurrentPage();
        AbstractPagerActivity.updateLastSync2(track, 0, "Places");
        // Set again on each pass, so every menu action acts on this page.
        main.currentPage2 = first.pagePosition;
        first.onContextItemSelected(new RoboMenuItem(2131296727));
        GeoLocationActivity map = null;
        for (int row = 0; row < 2; row++) {
            // The row is clicked with its own item id before its menu entry is chosen.
            first.listView.performItemClick(null, row, ((ListItem) first.listView.getAdapter().getItem(row)).id);
            shadowOf(Looper.getMainLooper()).idle();
            main.currentPage2 = first.pagePosition;
            first.selectedPosition = row;
            first.onContextItemSelected(new RoboMenuItem(row == 0 ? 2131296616 : 2131297212));
            map = Robolectric.buildActivity(GeoLocationActivity.class,
                    shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Each entry must open the map with its own title.
            assertEquals(row == 0 ? "Map" : "Map: tracks", map.getTitle().toString());
        }
        // The last fence object is one of the track's points, so picking it tests the hand-back to
        // the next page.
        GeofenceEntry point = (GeofenceEntry) map.fenceObjects.get(map.fenceObjects.size() - 1);
        map.onMarkerClick(point.marker);
        map.onOptionsItemSelected(new RoboMenuItem(2131296615));
        // The map's result goes to the main screen, which selects the picked item on the page at
        // position 1.
        shadowOf(main).receiveResult(map.getIntent(), Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals(point.objectId, ((ItemListFragment) main.pagerAdapter.getFragmentAt(1)).getSelectedItem().id);
        GeoFencesActivity screen = fencesScreen();
        screen.findViewById(R.id.sortAlarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After all these steps the tracks page still lists exactly one row.
        assertEquals(1, ((CalendarFragment) screen.getFragment(1)).reminderList.getCount());
    }

    @Test
    public void refusedPermissionReportsLastFixAndRetriesInAMinute() {
        book("31,1,geo:47.0,8.0 500 Home");
        // Taken before the service starts, so the measured delay includes the test's own run time.
        long before = System.currentTimeMillis();
        MWMListenerService service = run(10, false);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location fix at "));
        // Without the permission no fence state is built.
        assertNull(service.geofenceState);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long retry = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - before;
        // The retry must fall between 60000 and 70000 ms after before; the extra 10 s allows for
        // the time the test itself takes.
        assertTrue(retry >= 60000 && retry < 70000);
    }
}
