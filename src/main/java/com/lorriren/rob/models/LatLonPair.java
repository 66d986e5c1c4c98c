/*
 * Holds one immutable latitude/longitude pair in float degrees, and converts it to the integer
 * microdegrees the map library uses.
 */
package com.lorriren.rob.models;

import com.google.android.maps.GeoPoint;

/**
 * Latitude and longitude of one POI, in degrees.
 */
public class LatLonPair {
	private final float latitude;
	private final float longitude;

	public LatLonPair(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	/** The same point in microdegrees, for a map marker. */
	public GeoPoint getGeoPoint() {
		// Each coordinate is multiplied by 1E6 and truncated toward zero: 40.4168 becomes about
		// 40416800. Float precision can shift the last digits.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
