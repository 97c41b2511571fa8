/*
 * Plain data holder for a labelled geographic point given by latitude, longitude and altitude.
 */
package com.talnerel;

final public class GeoFence
{
	public String label;
	public double latitude;
	public double longitude;
	public double altitude;
}
