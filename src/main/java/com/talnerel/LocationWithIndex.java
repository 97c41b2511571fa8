package com.talnerel;

import android.location.Location;

/** A fix with the provider it came from: 1 gps, 2 network (LocationHelper.getBestLocation). */
public final class LocationWithIndex extends Location {
    public final int index;

    public LocationWithIndex(Location location, int index) {
        super(location);
        this.index = index;
    }
}
