package com.talnerel;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

/**
 * The tag that a map marker and its circle share: the object's id, type (28 point, 31/32 fence),
 * flag bits and database name. text is the label shown for the fence; it starts null.
 */
public final class GeofenceEntry {
    public Marker marker;
    public Circle circle;
    public final int objectId;
    public final int type;
    public int flags;
    public final String dbName;
    public String text;

    public GeofenceEntry(Marker marker, Circle circle, int objectId, int type, int flags, String dbName) {
        this.marker = marker;
        this.circle = circle;
        this.objectId = objectId;
        this.type = type;
        this.flags = flags;
        this.dbName = dbName;
    }
}
