package com.talnerel;

/**
 * Track whose points are copied from a list of GeoFence points. points stays null when no list is
 * given.
 */
public final class TrackRecord
{


    public final String name;

    public long timestamp;

    public final String description;
    public int status;
    public final int id;
    public final int color;


    public TrackPoint[] points;

    public TrackRecord(java.lang.String name, int id, int color, int status, long timestamp, java.util.ArrayList points3, java.lang.String desc)
    {
        this.name = name;
        this.id = id;
        this.color = color;


        this.status = status;
        this.timestamp = timestamp;
        this.description = desc;

        // Every element must be a GeoFence, else ClassCastException. An empty list gives an
        // empty array.
        if( points3 != null)
        {
            this.points = new com.talnerel.TrackPoint[points3.size()];
            for( int l = 0; l < points3.size(); l++)
            {
                double latitude2 = ((GeoFence)points3.get(l)).latitude;
                double longitude2 = ((GeoFence)points3.get(l)).longitude;
                double altitude = ((GeoFence)points3.get(l)).altitude;
                double tmp = ((GeoFence)points3.get(l)).latitude;
                // mercatorY stores latitudeFactor of the same point's latitude.
                double mercatorFactor = com.talnerel.MWMListenerService.latitudeFactor( tmp);
                com.talnerel.TrackPoint point = new com.talnerel.TrackPoint();

                point.latitude = latitude2;
                point.longitude = longitude2;
                point.altitude = altitude;
                point.mercatorY = mercatorFactor;
                this.points[l] = point;
            }
        }
    }

}
