package com.talnerel;

/**
 * The name under which the service, the map and the geofence list create the tracker; every
 * member is in LocationHelper, the name MessageHandler casts it to.
 */
public class LocationTracker extends LocationHelper {
    public LocationTracker(LocationCallback callback) {
        super(callback);
    }
}
