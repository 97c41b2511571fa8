/*
 * Receives location updates for a LocationTracker and decides which ones to report. GPS fixes are
 * reported with source 1. Network fixes are averaged into the stored network location and reported
 * with source 2 when GPS is disabled, when GPS has no fix yet but updates have already been
 * reported, or when the GPS fix is stale. In flags, bit 0x400 keeps reporting until updateCount
 * reaches maxUpdates. The tracker stops when bit 0x200 is clear, or when 0x400 is set and the run
 * is finished. The provider callbacks keep the enabled flags and last known locations up to date.
 */
package com.talnerel;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Timer;

public final class LocationFixListener implements LocationListener {
    public final LocationTracker tracker;

    public LocationFixListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationTracker t = this.tracker;
        boolean finished = false;
        if (location.getProvider().equals("gps")) {
            t.lastGpsLocation = location;
            // Setting sampleCount to 1 means the next network fix, if a network location is
            // stored, is averaged in as the second sample.
            t.sampleCount = 1;
            t.reportLocation(location, 1);
            // Finished means either a single fix was asked for (0x400 clear) or updateCount has
            // reached maxUpdates. Either way the timeout timer is cancelled.
            if ((t.flags & 0x400) == 0 || t.updateCount >= t.maxUpdates) {
                finished = true;
            }
            if (finished) {
                Timer timer = t.timeoutTimer;
                if (timer != null) {
                    timer.cancel();
                    t.timeoutTimer = null;
                }
            }
            int options = t.flags;
            // With 0x200 set and 0x400 clear, the timer is cancelled but the tracker keeps
            // running.
            if ((options & 0x200) == 0 || (options & 0x400) != 0 && finished) {
                t.stop();
            }
        } else if (location.getProvider().equals("network")) {
            // successive network fixes are averaged into the last network location
            if (t.sampleCount++ != 0 && t.lastNetworkLocation != null) {
                // The count is tested before it increases. For example, a stored 10.0 followed by
                // a new 10.2 gives sums of 20.2 over 2, so the stored latitude becomes 10.1. Only
                // the stored object changes, not the incoming location.
                t.latitudeSum += location.getLatitude();
                t.longitudeSum += location.getLongitude();
                t.lastNetworkLocation.setLatitude(t.latitudeSum / t.sampleCount);
                t.lastNetworkLocation.setLongitude(t.longitudeSum / t.sampleCount);
            } else {
                // The first sample, or one with no stored location, restarts the sums from this
                // fix.
                t.sampleCount = 1;
                t.lastNetworkLocation = location;
                t.latitudeSum = location.getLatitude();
                t.longitudeSum = location.getLongitude();
            }
            if (!t.gpsEnabled) {
                // The raw incoming fix is reported, not the averaged stored location.
                t.reportLocation(location, 2);
                if ((t.flags & 0x400) == 0 || t.updateCount >= t.maxUpdates) {
                    finished = true;
                }
                if (finished) {
                    Timer timer = t.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                        t.timeoutTimer = null;
                    }
                }
                int options = t.flags;
                if ((options & 0x200) == 0 || (options & 0x400) != 0 && finished) {
                    t.stop();
                }
            } else if (t.lastGpsLocation != null && t.updateCount > 0) {
                // use the network fix only when the gps fix has become stale
                long age = location.getTime() - t.lastGpsLocation.getTime();
                // The network fix is used only when it is both more than 2 minutes newer than the
                // GPS fix and more than twice minTime newer; with minTime 90000 it must be over
                // 180000 ms newer.
                if (age > 120000L && age > t.minTime * 2) {
                    t.reportLocation(location, 2);
                }
            } else if (t.updateCount > 0) {
                t.reportLocation(location, 2);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals("gps")) {
            // Only the flag changes here. Stored locations and running timers are left as they
            // are.
            this.tracker.gpsEnabled = false;
        } else if (provider.equals("network")) {
            this.tracker.networkEnabled = false;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationTracker t = this.tracker;
        if (provider.equals("gps")) {
            t.gpsEnabled = true;
            // Re-enabling a provider replaces its stored fix with the system's last known
            // location, which may be null.
            t.lastGpsLocation = t.locationManager.getLastKnownLocation(provider);
        } else if (provider.equals("network")) {
            t.networkEnabled = true;
            t.lastNetworkLocation = t.locationManager.getLastKnownLocation(provider);
        }
    }
}
