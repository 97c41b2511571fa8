package com.talnerel;

// Computes when the sun is 6 degrees below the horizon for a place and a moment
public final class SunTimesCalculator {

	public static SunTimesCalculator instance;

	public long sunriseMillis;
	public long sunsetMillis;

	public int status;

	public SunTimesCalculator() {
		sunriseMillis = 0;
		sunsetMillis = 0;
		status = 0;
	}

	public void computeSunTimes(long wallClock,
			                    final double latitude, final double longitude) {
		// days since 2000-01-01 12:00 UTC
		float daysSinceStart = (wallClock - 946728000000L) / 8.64E07F;

		// mean solar anomaly
		float M = 0.01720197F * daysSinceStart + 6.24006F;

		// true anomaly
		double t = Math.sin(M) * 0.03341960161924362 + M;
		t = Math.sin(2.0F * M) * 0.00034906598739326 + t;

		// ecliptic longitude
		double L = Math.sin(M * 3.0F) * 5.236000106378924e-06 + t + 1.796593063 + Math.PI;

		// solar transit in days since 2000-01-01 12:00 UTC
		double lw = -longitude / 360.0;
		// Counts whole days to the transit nearest daysSinceStart at this longitude. lw is in
		// days, so 90 degrees east gives -0.25.
		double Jnoon = Math.round(daysSinceStart - 0.0009F - lw) + 0.0009F + lw;
		Jnoon = Math.sin(M) * 0.0053 + Jnoon;
		Jnoon = Math.sin(2.0 * L) * -0.0069 + Jnoon;

		// sun declination
		double dec = Math.asin(Math.sin(0.4092797040939331) * Math.sin(L));

		double latRad = 0.01745329238474369 * latitude;

		// hour angle for the sun 6 degrees below the horizon
		double cosHourAngle = (Math.sin(-0.10471975803375244) - Math.sin(dec) * Math.sin(latRad))
				/ (Math.cos(dec) * Math.cos(latRad));

		// check if sun does not set or does not rise at this latitude
		if (cosHourAngle >= 1) {
			// The sun never rises to -6 degrees: status 1.
			status = 1;
			sunriseMillis = sunsetMillis = -1;
			return;
		} 
		else if (cosHourAngle <= -1) {
			// The sun never sinks to -6 degrees: status 0.
			status = 0;
			sunriseMillis = sunsetMillis = -1;
			return;
		}

		// Half the time above -6 degrees, as a fraction of a day: an angle of pi/2 gives 0.25, or
		// 6 hours.
		double hourAngle = (float) (Math.acos(cosHourAngle) / (2 * Math.PI));

		// store results
		sunriseMillis = Math.round((Jnoon + hourAngle) * 8.64E07) + 946728000000L;
		sunsetMillis  = Math.round((Jnoon - hourAngle) * 8.64E07) + 946728000000L;
		// Status 0 means wallClock lies in the window around transit; 1 means it lies outside.
		if (sunsetMillis < wallClock && sunriseMillis > wallClock) {
			status = 0;
		} else {
			status = 1;
		}
	}

	public SunTimesCalculator(int ignored) {}
}
