/*
 * Mutable coordinate record of latitude, longitude and altitude, plus a mercatorY value that
 * TrackRecord derives from the latitude.
 */
package com.talnerel;

public final class TrackPoint {

    public double altitude;

    public double latitude;

    public double longitude;

    public double mercatorY;
}
