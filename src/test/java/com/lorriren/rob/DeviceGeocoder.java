/*
 * A Robolectric shadow of Geocoder whose answers come from the static list places. Reverse lookups
 * filter places by distance, and name lookups by address-line prefix; both keep list order and
 * stop adding at maxResults. isPresent() reports the static flag, and lookUps counts reverse
 * lookups. Because these fields are static, tests that install the shadow clear places and reset
 * present and lookUps before use.
 */
package com.lorriren.rob;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for tests that look places up by name, which Robolectric's own shadow
 * does not answer: it knows the places a test gives it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static final List<Address> places = new ArrayList<Address>();
	/**
	 * Returned by isPresent(), so a test can simulate a device without a geocoder.
	 */
	static boolean present = true;
	/** How many times the app asked for the places at a position. */
	static int lookUps;

	@Implementation
	protected static boolean isPresent() {
		return present;
	}

	/** The known places within 50 m. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Counted before any filtering, so calls that find nothing are counted too.
		lookUps++;
		List<Address> found = new ArrayList<Address>();
		float[] metres = new float[1];
		for (Address place : places) {
			Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
			// A place 30 m from the queried point is returned, one 60 m away is not. The loop
			// keeps scanning after maxResults but adds nothing more.
			if (metres[0] <= 50 && found.size() < maxResults) {
				found.add(place);
			}
		}
		return found;
	}

	/** The known places whose first line starts with the name, case aside. */
	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			// Both sides are lower-cased, so "calle mayor" matches "Calle Mayor 1, Madrid". The
			// match is by prefix, so "Mayor" does not match it.
			if (place.getAddressLine(0).toLowerCase().startsWith(name.toLowerCase()) && found.size() < maxResults) {
				found.add(place);
			}
		}
		return found;
	}
}
