package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.base.AppUtils;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import dbcore.Checksum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MWMListenerService watches the places of the books whose setting 6 is on. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    @After
    public void forgetStatics() {
        Checksum.openDatabases.clear();
        SettingsStore.settingsDb = null;
    }

    /** The book "Places" with setting 6 on and one top item; answers its id. */
    private int book(int type, int status, String text) {
        for (String asset : new String[]{"mwn.db", "settings.db", "MNotesProc/settings_sql_proc2_v0.sql",
                "MNotesProc/name_values_op_v0.sql", "MNotesProc/mn_grid_add_v0.sql", "MNotesProc/mn_geofences_rfr_v0.sql",
                "MNotesProc/mn_flags_date_update_v0.sql", "MNotesProc/mn_object_add_v0.sql", "MNotesProc/mn_geotracks_get_v0.sql"}) {
            assertTrue(AppUtils.copyAsset(context, asset, true, "db/" + asset));
        }
        assertTrue(SettingsStore.init(context));
        String dir = SettingsStore.dbPath;
        assertEquals(0, MemDatabase.openAndApply(dir, dir + "/", "Places", "mwn", null));
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        SettingsStore.putString(db, 6, "1", true);
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0," + type + "," + status + ",%s", text));
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.closeHandle(true);
        return id;
    }

    /** Starts the service with a command, then hands it a gps fix near 47 N 8 E when there is a request. */
    private MWMListenerService run(int cmd, boolean permitted) {
        if (permitted) {
            shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MWMListenerService service = Robolectric.buildService(MWMListenerService.class,
                new Intent(context, MWMListenerService.class).putExtra("cmd", cmd)).create().startCommand(0, 1).get();
        shadowOf(service.looper).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.001);
        fix.setLongitude(8.001);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(service.looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void fixInsideFencePostsEnterNotification() {
        int fence = book(31, 1, "geo:47.0,8.0 500 Home");
        run(11, true);

        Notification enter = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(null, -2);
        assertEquals("Home", enter.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GeoFencesActivity.class.getName(),
                shadowOf(enter.contentIntent).getSavedIntent().getComponent().getClassName());
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        RSetCursor row = db.queryCursor(db.buildExecCommand(50, "0,0"));
        row.moveToFirst();
        assertEquals(fence, row.getInt(1));
        // inside (0x200000), notification pending (0x400000), enter type 1
        assertEquals(0x600001, row.getInt(4));
    }

    @Test
    public void startedTrackLogsFixAsPoint() {
        // action bits 0x10000000 (started), delay tier 7: a point every 300 s, logged by the service
        int track = book(29, 0x10000070, "Walk");
        run(11, true);

        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Places");
        RSetCursor points = db.queryCursor(db.buildExecCommand(49, "1," + track));
        assertEquals(1, points.rset.fieldCount);
        points.moveToFirst();
        assertTrue(points.getString(0).startsWith("geo:47.001000,8.001000 "));
    }

    @Test
    public void refusedPermissionReportsLastFixAndRetriesInAMinute() {
        book(31, 1, "geo:47.0,8.0 500 Home");
        long before = System.currentTimeMillis();
        MWMListenerService service = run(10, false);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location fix at "));
        assertNull(service.geofenceState);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long retry = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - before;
        assertTrue(retry >= 60000 && retry < 70000);
    }
}
