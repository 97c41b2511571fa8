package com.talnerel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;

import app.base.AppUtils;
import geo.DisplayTextResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * The location tracker of the listener service, the map and the geofence list. Callers name it
 * LocationHelper (MessageHandler kind 2), LocationTracker (the subclass every caller creates) and
 * GeoLocationTracker. It asks the gps and network providers for fixes (LocationFixListener), hands
 * each fix to its LocationCallback and, while flag 1 is set with a book open (the service's active
 * track), logs the fix as a track point of item oid. Its statics read geo texts
 * ("geo:lat,lon [radius] [label] lat,lon ...") and pick the best known location.
 */
public class LocationHelper {
    /** The last best fix, kept by MessageHandler kind 2 when no live fix came. */
    public static LocationWithIndex cachedFix;

    public Context context;
    public LocationManager locationManager;
    public LocationCallback callback;
    public boolean gpsEnabled;
    public boolean networkEnabled;
    public Location lastGpsLocation;
    public Location lastNetworkLocation;
    public double lastLatitude;
    public double lastLongitude;
    public double latitudeSum;
    public double longitudeSum;
    /** Network fixes averaged into lastNetworkLocation; 1 after a gps fix. */
    public int sampleCount;
    /**
     * Bit 1: a book is open for logging (database, oid). The others come from configure: 16 reports
     * only once a sample exists, 512 keeps listening, 1024 waits for maxUpdates fixes.
     */
    public int flags;
    public int updateCount;
    public int maxUpdates;
    public int interval;
    public int minTime = Integer.MAX_VALUE;
    /** The step of the last request. */
    public int spare;
    public int minDistance;
    /** Interval, distance and step the service asked for. */
    public int[] request = new int[3];
    public int taskCount = -1;
    public int taskLimit = Integer.MAX_VALUE;
    public boolean pendingNotify;
    public boolean limitReached;
    public LocationFixListener gpsListener;
    public LocationFixListener networkListener;
    /** Gets message 0 from the timeout timer (ActionTimerTask kind 0). */
    public MessageHandler delayedTask;
    public Timer timeoutTimer;
    public AbstractDatabase database;
    public int oid = -1;
    public int pointCount;

    public LocationHelper(LocationCallback callback) {
        this.callback = callback;
        gpsListener = new LocationFixListener((LocationTracker) this);
        networkListener = new LocationFixListener((LocationTracker) this);
        delayedTask = new MessageHandler(2, this);
    }

    /** False when the location permission is refused or no provider is on. */
    public final boolean initProviders(Context context) {
        this.context = context;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * Asks the enabled providers for fixes every intervalMs ms and distance m. If no fix ends the
     * request first, the timer hands the best known fix over (MessageHandler kind 2).
     */
    public final void configure(int options, int intervalMs, int step, int distance) {
        stop();
        flags = (flags & 1) | options;
        interval = intervalMs;
        minTime = intervalMs;
        minDistance = distance;
        spare = step;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        try {
            if (gpsEnabled)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, distance, gpsListener, looper);
            if (networkEnabled)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalMs, distance, networkListener, looper);
        } catch (SecurityException e) {
            flags &= 1;
            return;
        }
        // The timer waits step intervals, or maxUpdates + 1 intervals for a request of 1024.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new ActionTimerTask(0, this),
                (long) intervalMs * ((options & 1024) != 0 ? maxUpdates + 1 : Math.max(1, Math.abs(step))));
    }

    /** True while a request is configured. */
    public final boolean hasFlags() {
        return (flags & ~1) != 0;
    }

    public final void stop() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
        flags &= 1;
    }

    /** Closes the book of the active track, with a change notice. */
    public final void releaseDatabase() {
        if (database != null) {
            database.processFlags(1);
            ((MemDatabase) database).closeHandle(false);
            database = null;
        }
        flags &= ~1;
    }

    /**
     * A fix from provider source (1 gps, 2 network). With a book open it is logged as a point of
     * track oid (mn_object_add, type 28); past taskLimit points the track is stopped through the
     * callback, as the service does for scheduled tracks.
     */
    public final void reportLocation(Location location, int source) {
        updateCount++;
        if (location != null) {
            lastLatitude = location.getLatitude();
            lastLongitude = location.getLongitude();
            if ((flags & 1) != 0 && database != null && oid != -1) {
                MemDatabase memDatabase = (MemDatabase) database;
                String args = oid + ",28,0," + AppUtils.toLocalTime(location.getTime()) / 1000L + ",'"
                        + describeLocation(context, location, source, sampleCount) + "'";
                if (memDatabase.exec(memDatabase.buildExecCommand(43, args)) != -1) {
                    pointCount++;
                    if (taskCount != -1)
                        taskCount++;
                    if (taskCount > taskLimit) {
                        limitReached = true;
                        callback.onFailure(oid, database.getFileName());
                    }
                    database.processFlags(1);
                }
            }
        }
        if (callback != null)
            callback.onLocationUpdate(location, source, sampleCount);
    }

    /** The best fix known (loadCachedFix); with none, a fix at 0,0 of no provider and time 0 (index 0). */
    public static LocationWithIndex getBestLocation(Context context) {
        LocationWithIndex known = knownLocation(context);
        return known != null ? known : new LocationWithIndex(new Location((String) null), 0);
    }

    /** The newer of the gps and network fixes known to the system; null when none is known. */
    static LocationWithIndex knownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = null, network = null;
        try {
            gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission: nothing is known
        }
        // As MessageHandler kind 2: gps wins unless the network fix is two minutes newer.
        if (gps != null && (network == null || network.getTime() - gps.getTime() < 120000L))
            return new LocationWithIndex(gps, 1);
        return network != null ? new LocationWithIndex(network, 2) : null;
    }

    public static LocationWithIndex loadCachedFix() {
        return knownLocation(MyContext.getContext());
    }

    /** The text of a track point: "geo:lat,lon time provider ±accuracy m [(samples)]". */
    public static String describeLocation(Context context, Location location, int count, int depth) {
        String text = String.format(Locale.US, "geo:%.6f,%.6f %s", location.getLatitude(), location.getLongitude(),
                AppUtils.formatDateTime(context, location.getTime()));
        if (location.getProvider() != null)
            text = text + " " + location.getProvider();
        if (location.hasAccuracy())
            text = text + String.format(Locale.US, " \u00b1%.0f m", location.getAccuracy());
        return depth > 1 ? text + " (" + depth + ")" : text;
    }

    /** The distance request for a fence this far away: 1, 2, 5, 10, 20, 50 ... m, rounded down. */
    public static int roundToStep(int distance) {
        int step = 1;
        while (step * 10 <= distance)
            step *= 10;
        if (distance >= step * 5)
            return step * 5;
        if (distance >= step * 2)
            return step * 2;
        return distance >= 1 ? step : 0;
    }

    /** A fence text; its points are the fences, the label their description. */
    public static DisplayTextResult parseShape(String text, boolean withRadius) {
        return parseGeoUri(text, withRadius);
    }

    /**
     * Reads "geo:lat,lon[?…] [radius] [label] lat,lon [radius] [label] …", or the same after a
     * label ("label geo:…", as the places list sends it). points are GeoFence entries (altitude =
     * radius in m, label = the words after the point, or before the first); label is the labels
     * joined, name the geo part without them. A text that holds no point gives points null and
     * the text as label.
     */
    public static DisplayTextResult parseGeoUri(String text, boolean withRadius) {
        DisplayTextResult result = new DisplayTextResult();
        result.label = text == null ? "" : text;
        result.name = "";
        int start = text == null ? -1 : (" " + text).indexOf(" geo:");
        if (start < 0)
            return result;
        String ahead = text.substring(0, start).trim();
        String[] words = text.substring(start + 4).trim().split("\\s+");
        ArrayList<GeoFence> points = new ArrayList<>();
        StringBuilder label = new StringBuilder(ahead), name = new StringBuilder("geo:");
        GeoFence point = null;
        for (int i = 0; i < words.length; i++) {
            GeoFence found = parsePoint(words[i]);
            if (found != null) {
                String geo = words[i];
                if (withRadius) {
                    if (i + 1 >= words.length || !words[i + 1].matches("\\d+(\\.\\d+)?"))
                        return result;
                    found.altitude = Double.parseDouble(words[++i]);
                    geo = geo + " " + words[i];
                }
                if (points.isEmpty() && ahead.length() > 0)
                    found.label = ahead;
                name.append(points.isEmpty() ? "" : " ").append(geo);
                point = found;
                points.add(point);
            } else if (point != null) {
                point.label = point.label == null ? words[i] : point.label + " " + words[i];
                label.append(label.length() == 0 ? "" : " ").append(words[i]);
            }
        }
        if (points.isEmpty())
            return result;
        result.points = points;
        result.label = label.toString();
        result.name = name.toString();
        return result;
    }

    static GeoFence parsePoint(String word) {
        int query = word.indexOf('?');
        String[] parts = (query >= 0 ? word.substring(0, query) : word).split(",");
        if (parts.length != 2)
            return null;
        try {
            GeoFence point = new GeoFence();
            point.latitude = Double.parseDouble(parts[0]);
            point.longitude = Double.parseDouble(parts[1]);
            return Math.abs(point.latitude) <= 90 && Math.abs(point.longitude) <= 180 ? point : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
