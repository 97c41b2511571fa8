/*
 * Runs an Android service that checks the device position against a list of geofences, keeps each
 * fence's status flags current, posts enter and exit notifications and decides how often the next
 * location fix is needed. Start commands come in through sendCommand or alarms and are passed by
 * onStart to a handler on a background looper. Location results arrive in onLocationUpdate. That
 * method walks fenceList, which readFence fills, and writes changed status words through
 * saveEntryFlag. It logs positions for the active fence, then either configures geofenceState with
 * an interval, step and distance, or stops it, schedules an alarm and stops the service. The
 * active fence is held both in fields and in SettingsStore keys, and setActiveFence keeps the two
 * in step.
 */
package com.talnerel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationManagerCompat;
import geo.DisplayTextResult;
import app.base.AppUtils;
import app.viewutils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The LocationCallback contract is met by onLocationUpdate, which handles each fix, and onFailure,
 * which clears the action bits of one fence.
 */
public class MWMListenerService extends Service implements LocationCallback {
    /**
     * Indexed by bits 12-15 of the active fence status. For example, status 0x3000 gives index 3
     * and 100. Indexes 8-15 fall outside the array and leave the distance at Integer.MAX_VALUE.
     */
    public static final int[] distanceTiersM =
            {
             0,    1,     10,     100,    200,     500,     1000,     10000
            };
    /**
     * Indexed by bits 4-7 of a fence status. For example, status 0x50 gives index 5 and 30000 ms.
     * Indexes 12-15 fall outside the 12 entries and leave the delay at Integer.MAX_VALUE, which
     * onLocationUpdate treats as having no active fence.
     */
    public static final int[] delayTiersMs =
            {
             0, 500, 1000, 2000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000, 7200000
            };

    /**
     * Set to true in the constructor, so every onStartCommand return is START_REDELIVER_INTENT.
     */
    public final boolean stickyRestart;

    /**
     * Built without a looper. Start messages go to handler, which onCreate creates on the
     * background thread's looper.
     */
    public final ServiceMessageHandler defaultHandler;
    public volatile Looper looper;
    public volatile ServiceMessageHandler handler;

    /**
     * Earliest timestamp among rows with color -1 seen by readFence; Long.MAX_VALUE means none.
     * Once the clock passes it, onLocationUpdate sends a refresh command, and it caps the wake-up
     * alarm time, which then switches to command 11.
     */
    public long nextCheckMillis;

    /**
     * Set once by onStartCommand after initSampleName has run.
     */
    public boolean initialized;

    public boolean started = false;
    /**
     * Passed to stopSelf at the end of onLocationUpdate; -1 until it is assigned.
     */
    public int lastStartId = -1;

    /**
     * Object id of the active geofence
     */
    public int activeOid;
    /**
     * Tracked geofences. List of TrackRecord objects
     * describing each geofence
     */
    public ArrayList fenceList;

    /**
     * Database name of the active geofence
     */
    public String activeDbName;

    /**
     * Holds the fence database kept open for short delays, the point count, the task count and
     * limit, and the request array. onLocationUpdate uses it without a null check, while
     * setActiveFence checks for null.
     */
    public LocationTracker geofenceState;
    /**
     * Limits the 120-second keep-alive alarm (command 12) to one scheduling per 120 s while
     * tracking runs.
     */
    public long lastRefreshMillis;
    public boolean alarmPending;

    /**
     * Every active-fence field starts at its "none" value: oid -1, null database name and
     * nextCheckMillis at Long.MAX_VALUE.
     */
    public MWMListenerService() {
        stickyRestart = true;
        nextCheckMillis = Long.MAX_VALUE;
        initialized = false;

        activeOid = -1;
        activeDbName = null;

        lastRefreshMillis = 0;
        alarmPending = false;

        defaultHandler = new ServiceMessageHandler(this);
    }

    /**
     * Command 11 is subject to the setting 135 gate in sendCommand.
     */
    static public void sendRefreshCommand(Context context) {
        sendCommand(context, 11);
    }

    /**
     * Starts the service with a command. Commands other than 21 and 22 are sent
     * only while setting 135 is on.
     */
    public static void sendCommand(Context context, int cmd) {
        // Setting 135 defaults to 1 when it is absent, so the gate is open unless the setting has
        // been stored as 0.
        if (cmd == 21 || cmd == 22 || SettingsStore.getIntFrom(135, 1, SettingsStore.settingsDb) != 0) {
            Intent intent = new Intent(context, MWMListenerService.class);
            intent.putExtra("cmd", cmd);
            // From API 26 the service is started as a foreground service, and onCreate calls
            // startForeground to meet the obligation this creates.
            if (Build.VERSION.SDK_INT >= 26)
                ContextCompat.startForegroundService(context, intent);
            else
                context.startService(intent);
        }
    }

    /**
     * Stores the status flags of a geofence in its database
     * @param db database name
     * @param id object id
     * @param status status flags
     * @param timestamp time in seconds
     */
    public static void saveEntryFlag(long timestamp, int id, String db, int status) {
        // A null database name or id -1 means there is no fence row to update, so nothing is
        // written.
        if (db != null && id != -1) {
            AbstractDatabase database = SettingsStore.openDatabase(db);
            if (database != null) {
                // The argument is the comma-joined id, status and timestamp. For example, id 7,
                // status 0x400001 and timestamp 1200 give "7,4194305,1200".
                String sqlCommand = Integer.toString(id) + "," + Integer.toString(status) + "," + Long.toString(timestamp);
                MemDatabase memDatabase = (MemDatabase) database;
                boolean saved = memDatabase.exec(memDatabase.buildExecCommand(2, sqlCommand)) != -1;
                // exec returns -1 on failure, and the result decides the flag handed to
                // closeHandle.
                memDatabase.closeHandle(saved);
            }
        }
    }

    /**
     * An alert is counted only on a real status change, and only when the old status was 31, or
     * the old status was 29 and the fence matches the stored one, or the new status is 31.
     */
    public static void checkAlarmTransition(AbstractDatabase database, int oldStatus, int currentStatus, int fileOid) {
        if (oldStatus != currentStatus)
            if (oldStatus == 31 ||
                    oldStatus == 29 && SettingsStore.matchesStored(fileOid, database.getFileName()) ||
                    currentStatus == 31)
                countAlert(database);
    }

    /**
     * alertCount is static, so the count is shared by all instances. It rises only when setting 6
     * of that database is nonzero, and the setting defaults to 0.
     */
    public static void countAlert(AbstractDatabase database) {
        if (SettingsStore.getIntFrom(6, 0, database) != 0)
            ++alertCount;
    }

    /**
     * Planar distance computed from coordinate differences in degrees, minus a correction.
     *
     * @param dfiLat  - latitude difference in degrees
     * @param dfiLong - longitude difference in degrees
     * @param correction - value subtracted from the result
     * @param mercatorFactor - conversion factor for the longitude difference
     * @return computed distance
     */
    public static double weightedDistance(double dfiLat, double dfiLong, double correction, double mercatorFactor) {
        // Both differences are made absolute and turned into radians. The longitude term is scaled
        // by mercatorFactor and the latitude term by a fixed constant, then the correction is
        // subtracted from the square root.
        final double toRadians = Math.PI / 180.0;
        double deltaMercatorY = (dfiLong < 0.0 ? -dfiLong : dfiLong) * toRadians;
        double deltaPhi = (dfiLat < 0.0 ? -dfiLat : dfiLat) * toRadians;

        // Example: dfiLat 0.001 and dfiLong 0 give deltaPhi ≈ 1.745e-5, squared ≈ 3.046e-10, times
        // the constant ≈ 12364, root ≈ 111.2. With correction 50 the result is about 61.2; a
        // correction of 120 would make it negative.
        return Math.sqrt(deltaMercatorY * deltaMercatorY * mercatorFactor + deltaPhi * deltaPhi * 4.0589641e13) - correction;
    }

    /**
     * sin(90° − lat) equals cos(lat), so the result is the constant times cos²(lat). At lat 0 it
     * is the constant itself, weighting both axes equally; at lat 60 it is a quarter of that.
     */
    public static double latitudeFactor(double lat)
    {
        double sinPhi = Math.sin(Math.PI / 2 - lat * (Math.PI / 180.0));
        return 4.0589641e13*sinPhi*sinPhi;
    }

    @Override
    public final void onLocationUpdate(Location location, int count, int depth) {
        double testLatitude = 0, testLongitude = 0;
        long enterTime = 0, exitTime = 0, currentTime, refreshMillis = 0;
        String enterName = "", enterDescription = "", exitName = "", exitDescription = "";

        // Enter and exit events are summed into counts, and each keeps the name, id, description
        // and status of its newest pending fence.
        int activeGeofenceIx = -1, enterId = -1, exitId = -1;
        int enterCount=0, exitCount=0, enterStatus=0, exitStatus=0;
        // Nearest boundary distance over every point of every color-31 fence, with minDistanceIx
        // holding the fence index rather than the point index.
        double minDistance = Double.MAX_VALUE;
        int minDistanceIx = -1;

        if (location != null) {
            testLatitude = location.getLatitude();
            testLongitude = location.getLongitude();
        }

        // With no fence list, both aggregate notifications are cleared and the active fence is
        // reset to none.
        if (fenceList != null) {
            for (int ix = 0; ix < fenceList.size(); ix++) {
                int color = ((TrackRecord) fenceList.get(ix)).color;
                // A color-29 fence with any action bit set becomes the active fence immediately,
                // and a later such fence replaces it. Color-31 fences claim the slot only while it
                // is still -1.
                if (color == 29
                        && (((TrackRecord) fenceList.get(ix)).status & 0x70000000) != 0)
                    activeGeofenceIx = ix;
                else if (color == 31) {
                    TrackPoint[] is = ((TrackRecord) fenceList.get(ix)).points;
                    if (is != null) {
                        ///then test point with points in geofences
                        int pointIx = -1;
                        double deltaMercator;
                        if (location != null)
                            for (int ix2 = 0; ix2 < is.length; ix2++) {
                                //get coordinates relative to a test point
                                TrackPoint trackPoint = is[ix2];
                                double deltaLat = trackPoint.latitude - testLatitude;
                                double deltaLong = trackPoint.longitude - testLongitude;

                                // The point's altitude field acts as its reach and mercatorY as
                                // its longitude factor, so a negative result means the location
                                // lies inside that point's reach.
                                deltaMercator = weightedDistance(deltaLat, deltaLong, trackPoint.altitude, trackPoint.mercatorY);
                                // a negative value means the location is within this point's reach
                                if (deltaMercator < 0)
                                {
                                    // Inside distances are made positive so that minDistance
                                    // measures the distance to the nearest boundary from either
                                    // side.
                                    deltaMercator = -deltaMercator;
                                    pointIx = ix2;
                                }
                                if (deltaMercator < minDistance) {
                                    minDistanceIx = ix;
                                    minDistance = deltaMercator;
                                }
                            }
                        // When lastChange is 0 there is no fix time, and every non-default branch
                        // below leaves the status unchanged.
                        long lastChange = 0;

                        if (location != null)
                            lastChange = location.getTime();

                        TrackRecord track = (TrackRecord) fenceList.get(ix);

                        boolean testResult = pointIx >= 0;
                        int status = track.status;
                        // action bits decide the 0x800000 (active) flag
                        switch (status & 0x70000000) {
                            case 0x10000000:
                                if (lastChange != 0) {
                                    if (testResult)
                                        status |= 0x800000;
                                    else
                                        status &= ~0x800000;
                                }
                                break;
                            case 0x20000000:
                                if (lastChange != 0) {
                                    if (testResult)
                                        status &= ~0x800000;
                                    else
                                        status |= 0x800000;
                                }
                                break;
                            case 0x30000000:
                                if (lastChange != 0 && testResult)
                                    status |= 0x800000;
                                break;
                            case 0x40000000:
                                if (lastChange != 0) {
                                    if (testResult) {
                                        // Example: with 5 points, pointIx 4 sets 0x900000 and
                                        // pointIx 2 sets only 0x800000. Being outside clears both
                                        // bits only when 0x100000 was already set.
                                        if (pointIx == track.points.length - 1) // last point reached
                                            status |= 0x900000;
                                        else
                                            status |= 0x800000;
                                    } else if ((status & 0x100000) != 0)
                                        status &= ~0x900000;
                                }
                                break;
                            // Status words with no action bits, and combinations
                            // 0x50000000-0x70000000, drop both the active and last-point bits.
                            default:
                                status &= ~0x900000;
                        }

                        // type bits decide the 0x400000 (notification pending) flag; 0x200000 marks "was inside"
                        boolean wasIn = (status & 0x200000) != 0;
                        boolean notify = false;
                        // Types 1 and 2 notify on every fix while inside or outside, and clear the
                        // pending bit otherwise. Type 3 notifies on any change against wasIn, type
                        // 4 on entering and type 5 on leaving. In this method, types 3-5 never
                        // clear a pending bit once it is set.
                        switch (status & 7) {
                            case 1: // enter
                                if (lastChange != 0) {
                                    if (testResult)
                                        notify = true;
                                    else
                                        status &= ~0x400000;
                                }
                                break;
                            case 2: // exit
                                if (lastChange != 0) {
                                    if (!testResult)
                                        notify = true;
                                    else
                                        status &= ~0x400000;
                                }
                                break;
                            case 3:
                                // Example: wasIn true and now outside gives notify true; inside on
                                // both fixes gives false.
                                notify = lastChange != 0 && testResult != wasIn;
                                break;
                            case 4:
                                notify = lastChange != 0 && testResult && !wasIn;
                                break;
                            case 5:
                                notify = lastChange != 0 && !testResult && wasIn;
                                break;
                            default:
                                status &= ~0x400000;
                        }
                        if (notify) {
                            status |= 0x400000;
                            // The fix time, not the local time, is kept in memory and later picks
                            // the newest enter or exit event.
                            track.timestamp = lastChange;
                        }
                        // Updated after the notify decision, so types 3-5 compare this fix with
                        // the previous one.
                        if (lastChange != 0) {
                            if (testResult)
                                status |= 0x200000;
                            else
                                status &= ~0x200000;
                        }

                        long timeStamp = 0;
                        if (notify) {
                            // The saved timestamp is in local-time seconds; it stays 0 when
                            // nothing is being notified.
                            timeStamp = AppUtils.toLocalTime(lastChange) / 1000;
                        }
                        // The database is written only when the status word changed, so repeated
                        // fixes with no change cost no writes.
                        if (track.status != status) {
                            track.status = status;
                            String dbName = track.name;
                            saveEntryFlag(timeStamp, track.id, dbName, status);
                        }
                        // Re-reads the record, which now holds the status just computed.
                        status = ((TrackRecord) fenceList.get(ix)).status;
                        // Types 1 and 2 are folded into one enter and one exit notification. Every
                        // other type gets its own notification, keyed by fence id and database
                        // tag.
                        if ((status & 0x400000) != 0) {
                            switch (status & 7) {
                                case 1:
                                    ++enterCount;
                                    if (((TrackRecord) fenceList.get(ix)).timestamp > enterTime) {
                                        enterTime = ((TrackRecord) fenceList.get(ix)).timestamp;
                                        enterName = ((TrackRecord) fenceList.get(ix)).name;
                                        enterId = ((TrackRecord) fenceList.get(ix)).id;
                                        enterDescription = ((TrackRecord) fenceList.get(ix)).description;
                                        enterStatus = status;
                                    }
                                    break;
                                case 2:
                                    ++exitCount;
                                    if (((TrackRecord) fenceList.get(ix)).timestamp > exitTime) {
                                        exitTime = ((TrackRecord) fenceList.get(ix)).timestamp;
                                        exitName = ((TrackRecord) fenceList.get(ix)).name;
                                        exitId = ((TrackRecord) fenceList.get(ix)).id;
                                        exitDescription = ((TrackRecord) fenceList.get(ix)).description;
                                        exitStatus = status;
                                    }
                                    break;
                                default:
                                    postFenceNotification(((TrackRecord) fenceList.get(ix)).name, ((TrackRecord) fenceList.get(ix)).id, ((TrackRecord) fenceList.get(ix)).description, ((TrackRecord) fenceList.get(ix)).timestamp, status, 0);
                            }
                        }
                        // A color-31 fence whose active bit is set becomes the active fence only
                        // if none has been chosen yet.
                        if (activeGeofenceIx == -1 && (status & 0x800000) != 0)
                            activeGeofenceIx = ix;
                    }
                }
            }
        }
        // Passing enterCount makes postFenceNotification show the count and mark the notification
        // ongoing. With no pending entry, the same id -2 is cleared.
        if (enterCount > 0)
        {
            postFenceNotification(enterName, enterId, enterDescription, enterTime, enterStatus, enterCount);
        }
        else
            MWMAlarmService.clearNotification(this, null, -2);
        // Exit events mirror the enter handling, using id -3.
        if (exitCount > 0)
        {
            postFenceNotification(exitName, exitId, exitDescription, exitTime, exitStatus, exitCount);
        }
        else
            MWMAlarmService.clearNotification(this, null, -3);
        currentTime = new Date().getTime();
        // Integer.MAX_VALUE means there is no active fence or no usable tier.
        int delay = Integer.MAX_VALUE, distance = Integer.MAX_VALUE;
        {
            int geofenceId;
            String dbname = null;

            if (activeGeofenceIx != -1) {
                // Example: active status 0x3050 gives delay index 5, so 30000 ms, and distance
                // index 3, so 100.
                int tagIx = (((TrackRecord) fenceList.get(activeGeofenceIx)).status & 0xf0) >> 4;
                if (tagIx < delayTiersMs.length)
                    delay = delayTiersMs[tagIx];
                tagIx = (((TrackRecord) fenceList.get(activeGeofenceIx)).status & 0xf000) >> 12;
                if (tagIx < distanceTiersM.length)
                    distance = distanceTiersM[tagIx];
            }

            // An active fence whose delay index is 12 or above ends up here as "no active fence"
            // as well.
            if (delay != Integer.MAX_VALUE) {
                dbname = ((TrackRecord) fenceList.get(activeGeofenceIx)).name;
                geofenceId = ((TrackRecord) fenceList.get(activeGeofenceIx)).id;

                // Runs before the logging decisions below, because a fence change clears the
                // stored coordinates and slot times that they read.
                setActiveFence(geofenceId, dbname);
                // Delays up to 60 s (indexes 0-6) leave point recording to the tracker, which
                // keeps the fence database open with flag bit 1. Longer delays log at most one row
                // per delay period from this method.
                if (delay <= 60000)
                {
                    // keep the fence database open in the tracker
                    if (dbname != null && geofenceId != -1) {
                        AbstractDatabase trackerDatabase = geofenceState.database;
                        // The same database file is reused; the point count is reset only when the
                        // fence id changes.
                        if (trackerDatabase != null && trackerDatabase.getFileName().equals(dbname)) {
                            if (geofenceState.oid != geofenceId) {
                                geofenceState.pointCount = 0;
                                geofenceState.oid = geofenceId;
                            }
                            geofenceState.flags |= 1;
                        } else {
                            if (trackerDatabase != null) {
                                // The previously open database is processed and closed before the
                                // new one is opened.
                                geofenceState.database.processFlags(1);
                                ((MemDatabase) geofenceState.database).closeHandle(false);
                                geofenceState.database = null;
                            }
                            // If the open fails, the tracker is left with no database and its
                            // flags unchanged.
                            if ((geofenceState.database = SettingsStore.openDatabase(dbname)) != null) {
                                geofenceState.oid = geofenceId;
                                geofenceState.flags |= 1;
                                geofenceState.pointCount = 0;
                            }
                        }
                    }
                }
                else
                {
                    // On the long-delay path, rows are written here directly, so the tracker gives
                    // up its database.
                    geofenceState.releaseDatabase();
                    if (location != null) {
                        long locationTime = location.getTime();
                        // Setting 8 holds the slot, in seconds, of the last logged fix. Example:
                        // 1000 s with a delay of 300000 ms requires a fix time of at least 1300000
                        // ms.
                        int pushSeconds = SettingsStore.getIntFrom(8, 0, SettingsStore.settingsDb);
                        long delayMillis = delay;
                        boolean validate;
                        if (pushSeconds * 1000L + delayMillis <= locationTime) {
                            ///we update the geofence only if we've come far enough
                            if (distance != Integer.MAX_VALUE && distance != 0) {
                                //see if coordinates different enough from the last pair of coordinates written to database
                                String s = SettingsStore.getStringFrom(9, SettingsStore.settingsDb, null);
                                // The previous pair comes from settings 9 and 10. Missing or
                                // unparsable values count as 0, and the pair (0,0) is treated as
                                // having no previous point.
                                double prevLatitude = 0.0;
                                if (s != null)
                                    try {
                                        prevLatitude = Double.parseDouble(s);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        prevLatitude = 0.0;
                                    }

                                s = SettingsStore.getStringFrom(10, SettingsStore.settingsDb, null);
                                double prevLongitude = 0.0;
                                if (s != null)
                                    try {
                                        prevLongitude = Double.parseDouble(s);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        prevLongitude = 0.0;
                                    }

                                // Weighted with the previous latitude's factor and no correction,
                                // then compared with the tier distance.
                                double distanceSQ = weightedDistance(prevLatitude - testLatitude, prevLongitude - testLongitude, 0, latitudeFactor(prevLatitude));

                                // Example: tier 100 and a distance of 40 skip logging. The stored
                                // pair is not moved, so small steps add up until they pass the
                                // tier distance.
                                if ((prevLatitude != 0. || prevLongitude != 0.) && distanceSQ < distance) {
                                    validate = false;
                                } else {
                                    SettingsStore.putString(SettingsStore.settingsDb, 9, Double.toString(testLatitude), true);
                                    SettingsStore.putString(SettingsStore.settingsDb, 10, Double.toString(testLongitude), true);
                                    validate = true;
                                }
                            } else
                                //simply update the geofence on every event
                                validate = true;
                            if (validate) {
                                // log the location into the fence database
                                AbstractDatabase database = SettingsStore.openDatabase(dbname);
                                if (database != null) {
                                    // The row argument is "id,28,0,localSeconds,'text'"; for
                                    // example, fence 7 gives "7,28,0,<seconds>,'...'".
                                    String sqlCommand = format.SqlFormatter.concat(new StringBuilder("").append(geofenceId).append(",28,0,")
                                                    .append(AppUtils.toLocalTime(location.getTime()) / 1000L).append(",'"),
                                            LocationTracker.describeLocation(geofenceState.context, location, count, depth), "'");
                                    MemDatabase memDatabase = (MemDatabase) database;
                                    int result = memDatabase.exec(memDatabase.buildExecCommand(43, sqlCommand));
                                    if (result != -1) {
                                        // A task count of -1 means counting is off; setActiveFence
                                        // sets this when no fence is active.
                                        int taskCount = geofenceState.taskCount;
                                        if (taskCount != -1) {
                                            geofenceState.taskCount = taskCount + 1;
                                        }
                                        // Once the count passes the limit, a fence matching the
                                        // stored one has keys 20 and 21 deleted. Otherwise its row
                                        // gets status 1879048192, which is 0x70000000, and
                                        // timestamp -1. In both cases the tracker callback is told
                                        // and limitReached is set.
                                        if (geofenceState.taskCount > geofenceState.taskLimit) {
                                            if (SettingsStore.matchesStored(geofenceId, dbname)) {
                                                SettingsStore.deleteKey(20, false);
                                                SettingsStore.deleteKey(21, true);
                                            } else {
                                                memDatabase.exec(memDatabase.buildExecCommand(2, geofenceId + ",1879048192,-1"));
                                            }
                                            geofenceState.callback.onFailure(geofenceId, dbname);
                                            geofenceState.limitReached = true;
                                        }
                                        database.processFlags(1);
                                        ViewUtils.getInstance();
                                    }
                                    // The handle is closed with the insert's success flag.
                                    memDatabase.closeHandle(result != -1);
                                }
                            }
                        } else {
                            // A fix inside the delay window is not logged, and setting 8 is not
                            // advanced below.
                            validate = false;
                        }

                        // Setting 17 holds, in seconds, the start of the latest refresh slot.
                        refreshMillis = SettingsStore.getIntFrom(17, 0, SettingsStore.settingsDb) * 1000L;

                        // Slots sit on a grid of delay steps. Example: stored slot 1000000 ms,
                        // delay 300000 and now 1750000 step through 1300000, 1600000 and 1900000,
                        // so the slot becomes 1600000 and 1600 is saved.
                        if (refreshMillis + delayMillis <= currentTime) {
                            if (refreshMillis != 0L)
                                locationTime = refreshMillis;
                            do {
                                locationTime += delayMillis;
                            } while (locationTime <= currentTime);
                            //get the last viable one
                            refreshMillis = locationTime - delayMillis;
                            int refreshSeconds = (int) (refreshMillis / 1000L);
                            SettingsStore.setInt(17, refreshSeconds);
                            // Setting 8 moves only when this fix was logged, so the next log must
                            // wait a full delay after this slot.
                            if (validate) {
                                SettingsStore.setInt(8, refreshSeconds);
                            }
                        }
                    }
                }
            }
            else
            {
                // With no active fence, the stored fence id and name are cleared through
                // setActiveFence.
                geofenceState.releaseDatabase();
                setActiveFence(-1, null);
            }
        }
        // For a null fix, notifications and active-fence bookkeeping are done, but the tracker and
        // alarms keep their previous state.
        if (location == null)
            return;
        // The 10 s default is what remains when the time to the nearest fence falls between 10000
        // and 29999 ms, because no branch below matches that range.
        int interval = 10000;
        int deltaTimeMillis;

        // Example: minDistance 500 gives 18000 ms. The floor is the nearest fence's delay tier
        // capped at 10 s, so a 2000 ms tier leaves 18000.
        if (minDistance != Double.MAX_VALUE) {
            // time to reach the nearest fence at 100 km/h
            deltaTimeMillis = (int) (1000.0 * (minDistance / 27.777777778));
            // The nearest fence's delay tier is used here, not the active fence's; an index of 12
            // or above ends up capped at 10000.
            int tagIx = (((TrackRecord) fenceList.get(minDistanceIx)).status & 0xf0) >> 4;
            int lowestDelay = (tagIx < delayTiersMs.length) ? delayTiersMs[tagIx] : Integer.MAX_VALUE;

            if (lowestDelay > 10000)
                lowestDelay = 10000;
            if (deltaTimeMillis < lowestDelay)
                deltaTimeMillis = lowestDelay;
        } else {
            deltaTimeMillis = Integer.MAX_VALUE;
        }

        LocationTracker tracker = geofenceState;
        // With no fence, Double.MAX_VALUE narrows to Integer.MAX_VALUE, which the distance rules
        // below test for.
        int precision = (int) minDistance;
        // When bit 0x200 is clear, the tracker's interval is reset so that no earlier value takes
        // part in the choice below.
        boolean eavesdrop = (tracker.flags & 0x200) != 0;
        if (!eavesdrop)
            tracker.interval = Integer.MAX_VALUE;
        // At 90 s or more, updates stop. From 60 s to 90 s they stop too, unless the bit is set;
        // exactly 60000 gives 60 s. Values of 30000-59999 give 30 s, 2000-9999 give 2 s, 1000-1999
        // give 1 s and below 1000 gives 500 ms. With the bit set, the tracker's own interval wins
        // above 60 s or whenever it is not longer than the time to the fence.
        if (deltaTimeMillis < 90000) {
            if (eavesdrop && deltaTimeMillis > 60000)
                interval = tracker.interval;
            else if (eavesdrop && tracker.interval <= deltaTimeMillis)
                interval = tracker.interval;
            else if (deltaTimeMillis > 60000)
                interval = Integer.MAX_VALUE;
            else if (deltaTimeMillis >= 60000)
                interval = 60000;
            else if (deltaTimeMillis >= 30000)
                interval = 30000;
            else if (deltaTimeMillis < 10000) {
                interval = 2000;
                if (deltaTimeMillis < 2000) {
                    interval = 1000;
                    if (deltaTimeMillis < 1000)
                        interval = 500;
                }
            }
        } else {
            interval = Integer.MAX_VALUE;
        }

        int step;
        // Only active delays up to 60 s reshape the interval. With no interval, the delay is used
        // and step = time/delay. A delay longer than the interval gives a negative step; for
        // example, 30000 and 2000 give -15. Equal values give step 1. A delay shorter than the
        // interval becomes the interval; for example, 10000 and 2000 give step 5.
        if (delay <= 60000) {
            if (interval == Integer.MAX_VALUE) {
                // When the time is Integer.MAX_VALUE, a 1000 ms delay gives step 2147483. A delay
                // of 0 gives step 1 and interval 0.
                step = delay != 0 ? deltaTimeMillis / delay : 1;
                interval = delay;
            } else if (delay >= interval) {
                if (interval < delay) {
                    // With bit 0x200 set, a shorter tracker interval is adopted with step 1.
                    if (eavesdrop && interval > tracker.interval) {
                        interval = tracker.interval;
                        step = 1;
                    } else {
                        step = -(delay / interval);
                    }
                } else {
                    step = 1;
                }
            } else {
                step = delay != 0 ? interval / delay : 1;
                interval = delay;
            }
        } else {
            step = 1;
        }

        // The tracker's request array is filled in place as interval, distance and step.
        int[] request = tracker.request;
        request[0] = interval;
        // With no active delay, the rounded nearest-fence distance is used. With neither a tier
        // distance nor a fence, the distance is 0. A fence nearer than the tier distance replaces
        // it with its rounded distance; otherwise the tier distance stays. Stopped updates use 0.
        if (interval != Integer.MAX_VALUE) {
            if (precision != Integer.MAX_VALUE && delay == Integer.MAX_VALUE)
                distance = LocationTracker.roundToStep(precision);
            else if (distance == Integer.MAX_VALUE || precision != Integer.MAX_VALUE) {
                if (distance == Integer.MAX_VALUE && precision == Integer.MAX_VALUE)
                    distance = 0;
                else if (precision < distance)
                    distance = LocationTracker.roundToStep(precision);
            }
        } else {
            distance = 0;
        }
        request[1] = distance;
        request[2] = step;
        int requestedInterval = request[0];
        // 512 is the same 0x200 bit tested above.
        if (requestedInterval == Integer.MAX_VALUE)
            tracker.stop();
        else
            tracker.configure(512, requestedInterval, step, distance);

        // While tracking continues, the service stays alive. It sends a refresh once
        // nextCheckMillis has passed and re-arms a 120-second command-12 alarm at most once per
        // 120 s.
        if (requestedInterval != Integer.MAX_VALUE) {
            if (currentTime >= nextCheckMillis)
                sendRefreshCommand(this);
            if (currentTime - lastRefreshMillis >= 120000L) {
                lastRefreshMillis = currentTime;
                scheduleAlarm(12, currentTime + 120000L);
            }
            return;
        }
        // With tracking off, the wake-up time is the earliest of three: reaching the nearest
        // fence, the next refresh slot, and nextCheckMillis. Command 11 is used only when
        // nextCheckMillis is the earliest.
        long triggerMillis;
        if (deltaTimeMillis != Integer.MAX_VALUE)
            triggerMillis = currentTime + deltaTimeMillis;
        else
            triggerMillis = Long.MAX_VALUE;
        if (delay != Integer.MAX_VALUE) {
            long refreshDue = refreshMillis + delay;
            if (triggerMillis > refreshDue)
                triggerMillis = refreshDue;
        }
        int cmd = 10;
        if (triggerMillis > nextCheckMillis) {
            triggerMillis = nextCheckMillis;
            cmd = 11;
        }
        // When every candidate is Long.MAX_VALUE no alarm is set, but the service still stops.
        if (triggerMillis != Long.MAX_VALUE)
            scheduleAlarm(cmd, triggerMillis);
        //then we should stop right here in order to avoid extra power use
        stopSelf(lastStartId);
    }

    @Override
    public final void onFailure(int id, String db) {
        // The mask keeps every bit except the action bits, so on the next pass this fence no
        // longer counts as active. Setting 18 is set to -1.
        clearFenceFlags(db, id, ~0x70000000);
        SettingsStore.setInt(18, -1);
    }
    /**
     * Only the first record matching both id and database name is changed; its status is ANDed
     * with the given mask. With no match, nothing changes.
     */
    public final void clearFenceFlags(String db, int id, int status) {
        if (fenceList != null)
            for (int ix = 0; ix < fenceList.size(); ix++) {
                TrackRecord trackRecord = ((TrackRecord) fenceList.get(ix));
                if (trackRecord.id == id
                        && trackRecord.name.equals(db)) {
                    trackRecord.status &= status;
                    break;
                }
            }
    }

    public final void scheduleAlarm(int cmd, long trigger) {
        // Long.MAX_VALUE means no alarm.
        if (trigger != Long.MAX_VALUE) {
            PendingIntent pi = buildAlarmIntent(cmd);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // Exact alarms may be disallowed from Android 12 on
            if (android.os.Build.VERSION.SDK_INT >= 31)
                if (!alarmManager.canScheduleExactAlarms()) {
                    // Without exact-alarm permission, the alarm is set inexact, so the system may
                    // deliver it late.
                    Log.i("MWMLib", "MWM_214");
                    alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, pi);
                    return;
                }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigger, pi);
        }
    }

    public final void cancelAlarms() {
        // All three commands produce the same PendingIntent (see buildAlarmIntent), so these calls
        // cancel a single alarm.
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildAlarmIntent(10));
        alarmManager.cancel(buildAlarmIntent(11));
        alarmManager.cancel(buildAlarmIntent(12));
    }

    /**
     * Reads a geofence from the cursor row into the fence list and moves to the next row
     */
    public final void readFence(RSetCursor cursor, AbstractDatabase database) {
        // Row columns are 0 for the shape text, 1 for the id, 2 for the local time in seconds, 3
        // for the color and 4 for the status.
        int color = cursor.getInt(3);
        long localMillis = cursor.getInt(2) * 1000L;
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        // Local time is turned into UTC using the current zone and DST offsets. Example: 3600 s at
        // +1 h with no DST gives 0 ms.
        long timestamp = localMillis - (calendar.get(Calendar.DST_OFFSET) + zoneOffset);
        boolean added = false;
        String shapeText;
        int id;
        int status;
        // Rows with color -1 are not fences; they only lower nextCheckMillis. Color-29 rows are
        // added without points. Other colors need a parsed shape with points, or they are skipped.
        // fenceList must already exist.
        if (color != -1) {
            shapeText = cursor.getString(0);
            id = cursor.getInt(1);
            status = cursor.getInt(4);
            if (color == 29) {
                fenceList.add(new TrackRecord(database.getFileName(), id, color, status, timestamp, null, null));
                added = true;
            }
        } else {
            if (timestamp < nextCheckMillis)
                nextCheckMillis = timestamp;
            shapeText = "";
            added = true;
            id = 0;
            status = 0;
        }
        if (!added) {
            DisplayTextResult shape = LocationTracker.parseShape(shapeText, true);
            if ((ArrayList) shape.points != null) {
                fenceList.add(new TrackRecord(database.getFileName(), id, color, status, timestamp, (ArrayList) shape.points, (String) shape.label));
            }
        }
        // The cursor advances in every case, so callers can loop over rows with this method.
        cursor.moveToNext();
    }

    /**
     * Extras take no part in PendingIntent matching and the request code is always 0. Each command
     * therefore yields one PendingIntent whose cmd is rewritten by FLAG_UPDATE_CURRENT, and
     * scheduling any command replaces the alarm already set.
     */
    public final PendingIntent buildAlarmIntent(int cmd) {
        Intent intent = new Intent(this, MWMListenerService.class);
        intent.putExtra("cmd", cmd);

        PendingIntent pi = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) 
            pi = PendingIntent.getForegroundService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Static, so it is shared by every instance; within this class it is only incremented.
     */
    public static int alertCount;

    /**
     * Makes the given geofence the active one and stores it in the settings
     */
    public final void setActiveFence(int id, String db) {
        boolean dbnameChanged;
        boolean dbnameSet = false;
        int taskCount = 0;

        // Null-aware comparison: both null means unchanged, and exactly one null means changed.
        dbnameChanged = db == null && activeDbName != null || db != null && activeDbName == null;
        if (!dbnameChanged)
            if (db != null && activeDbName != null)
                dbnameChanged = !db.equals(activeDbName);
        // Setting 12 mirrors activeDbName, and is removed when there is no fence.
        if (dbnameChanged) {
            if (db == null) {
                SettingsStore.remove(12);
            } else {
                SettingsStore.setString(12, db);
                dbnameSet = true;
            }
            activeDbName = db;
        }
        // A new database name, or a switch to a different real id, clears settings 9, 10, 17 and
        // 8, so the new fence starts with no previous position or slots. Switching to no fence
        // leaves them in place.
        if (dbnameSet || id != -1 && id != activeOid) {
            SettingsStore.remove(9);
            SettingsStore.remove(10);
            SettingsStore.remove(17);
            SettingsStore.remove(8);
            if (db != null && id != -1) {
                AbstractDatabase database = SettingsStore.openDatabase(db);
                if (database != null) {
                    // The stored task count is read through query 49, taking the first column of
                    // the first row. No fields, or no cursor, give 0.
                    String sqlCommand = format.SqlFormatter.prefixInt(id, "4,");
                    MemDatabase memDatabase = (MemDatabase) database;
                    RSetCursor callCursor = memDatabase.queryCursor(memDatabase.buildExecCommand(49, sqlCommand));
                    if (callCursor != null) {
                        if (callCursor.rset.fieldCount > 0) {
                            callCursor.moveToFirst();
                            taskCount = callCursor.getInt(0);
                        } else
                            taskCount = 0;
                        callCursor.close();
                    } else
                        taskCount = 0;
                    // The handle was only read from, so it is closed with false.
                    memDatabase.closeHandle(false);
                }
            }
            if (geofenceState != null)
                geofenceState.taskCount = taskCount;
            // The count goes to both the tracker and setting 18.
            SettingsStore.setInt(18, taskCount);
        }
        // Setting 11 mirrors activeOid. Clearing it also sets the tracker's task count to -1,
        // which turns counting off.
        if (id != activeOid) {
            if (id != -1) {
                SettingsStore.setInt(11, id);
            } else {
                SettingsStore.remove(11);
                if (geofenceState != null)
                    geofenceState.taskCount = -1;
            }
            activeOid = id;
        }
    }



    @Override
    public final void onCreate() {
        super.onCreate();
        // Foreground id -5 with the location service type on API 34 and above. A null notification
        // skips startForeground.
        Notification notification = MWMAlarmService.buildForegroundNotification(this, R.drawable.ic_geofence);

        if (notification != null) {
            if (android.os.Build.VERSION.SDK_INT >= 34)
                startForeground(-5, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
                startForeground(-5, notification);
        }

        // Start intents are handled on this background thread, not on the main thread.
        HandlerThread thread = new HandlerThread("MWMGeofence");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceMessageHandler(this, looper);
    }

    @Override
    public final void onDestroy() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            stopForeground(true /* remove notification */);
        // Quitting the looper drops any start messages still queued.
        looper.quit();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onStart(Intent intent, int id) {
        // The start id travels in arg1 and the intent in obj to the background handler.
        Message msg = handler.obtainMessage();
        msg.arg1 = id;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The first intent runs initSampleName once, and only when a base context exists.
        if (intent != null) {
            if (initialized) {
                onStart(intent, startId);
                return stickyRestart ? START_REDELIVER_INTENT : START_NOT_STICKY;
            }
            if (getBaseContext() != null)
            {
                AbstractPagerActivity.initSampleName(this);
                initialized = true;
                onStart(intent, startId);
                return stickyRestart ? START_REDELIVER_INTENT : START_NOT_STICKY;
            }
        }
        // Reached with a non-null intent only when there is no base context. A null intent with
        // fences loaded leaves the service running.
        if (intent != null || fenceList == null)
            stopSelf();
        return stickyRestart ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        ///the service doesn't support binding
        return null;
    }

    /**
     * Shows a notification for a geofence event
     */
    public final void postFenceNotification(String db, int id, String description, long timestamp, int status, int count) {

        // Types 1 and 2 use the fixed ids -2 and -3 with a null tag, so each aggregate replaces
        // the previous one. Other types use the fence id with the database name as tag, and need
        // both to be set.
        PendingIntent contentIntent, deleteIntent = null;
        String name;
        Intent intent;
        String tag = db;
        boolean clearNotif = true;
        int icon, notificationId = 0;
        int type = status & 7;
        if (type == 1) {
            notificationId = -2;
            clearNotif = false;
        } else if (type == 2) {
            notificationId = -3;
            clearNotif = false;
        }
        NotificationManagerCompat notificationPoster = NotificationManagerCompat.from(this);
        if (clearNotif) {
            if (db == null || id == -1)
                return;
            notificationId = id;
        } else {
            tag = null;
        }

        intent = new Intent(this, GeoFencesActivity.class);
        intent.putExtra("Filter", 0);
        intent.putExtra("oid", id);
        intent.putExtra("dbname", db);
        intent.setAction("StartByNotif");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The data URI differs for each fence, so PendingIntents that share request code 0 stay
        // distinct for each fence.
        Uri uri = Uri.parse(db + "?id=" + id);
        intent.setData(uri);
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The database name fills the format argument; aggregate notifications use the "active"
        // title followed by the count.
        name = this.getString(R.string.geofences, db);
        if (count > 0) {
            name = this.getString(R.string.active_geofences) + count;
        }

        // Only per-fence notifications get a dismiss broadcast, which carries command 20 with the
        // fence's database and id.
        if (clearNotif) {
            intent = new Intent(this, AppBroadcastReceiver.class);
            intent.setAction("com.talnerel.intent.action.GEOFENCE_NOTIF_DISMISS");
            intent.putExtra("cmd", 20);
            intent.putExtra("dbname", db);
            intent.putExtra("oid", id);
            intent.setData(uri);
            deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        switch (type) {
            case 1:
                icon = R.drawable.ic_geofence_in;
                break;
            case 2:
                icon = R.drawable.ic_geofence_out ;
                break;
            default:
                icon = R.drawable.ic_geofence;
        }
        Notification notification =
                MWMAlarmService.buildFenceNotification
                        (this, "02",
                        name,
                        description,
                        icon,
                        contentIntent,
                        deleteIntent,
                        timestamp,
                        status);
        // The assignment leaves FLAG_ONGOING_EVENT as the only flag on aggregate notifications.
        if (count > 0)
            notification.flags = Notification.FLAG_ONGOING_EVENT;

        // A SecurityException from posting is dropped; the status flags have already been saved by
        // then.
        try {
            notificationPoster.notify(tag, notificationId, notification);
        } catch (SecurityException e) {
            //do not let us crash
        }
    }
}
