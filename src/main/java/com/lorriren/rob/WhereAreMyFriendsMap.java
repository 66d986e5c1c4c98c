/*
 * Shows a map with a live position overlay and a marker for every contact near the newest fix.
 * Contacts are selected with the list screen's helpers (here, friends, metres), and their markers
 * are collected in one HelloItemizedOverlay; tapping a marker shows the contact's address line.
 * MyLocationOverlay follows the lifecycle: it is enabled in onResume and disabled in onPause, so
 * position updates stop while the screen is hidden. onCreate runs before the first onResume, so
 * the overlay exists when it is enabled.
 */
package com.lorriren.rob;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

/**
 * "Contactos Gmail en Mapa": the current position and a marker for each contact within 10 km of it,
 * titled with the contact's name.
 */
public class WhereAreMyFriendsMap extends MapActivity {
	/**
	 * The limit is 10 km. Because metres() truncates, a contact 10000.9 m away still gets a
	 * marker.
	 */
	private static final int RADIUS_METRES = 10000;

	private MyLocationOverlay mLocOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_map);
		MapView map = (MapView) findViewById(R.id.FriendsMapView);
		map.setBuiltInZoomControls(true);
		// The overlay is given the application context, not the activity.
		mLocOverlay = new MyLocationOverlay(getApplicationContext(), map);
		map.getOverlays().add(mLocOverlay);

		HelloItemizedOverlay markers = new HelloItemizedOverlay(getResources().getDrawable(R.drawable.map_marker), this);
		Location here = WhereAreMyFriends.here(this);
		for (Address friend : WhereAreMyFriends.friends(this, new Geocoder(this))) {
			if (WhereAreMyFriends.metres(here, friend) <= RADIUS_METRES) {
				// GeoPoint takes integer microdegrees: 40.4168 becomes 40416800 and -3.7038
				// becomes -3703800.
				GeoPoint point = new GeoPoint((int) (friend.getLatitude() * 1E6), (int) (friend.getLongitude() * 1E6));
				markers.addOverlay(new OverlayItem(point, friend.getFeatureName(), friend.getAddressLine(0)));
			}
		}
		// The marker overlay is added once, after every qualifying item has gone through
		// addOverlay.
		map.getOverlays().add(markers);
		map.getController().setZoom(12);
		// The map is zoomed to 12 and then animated to the fix that was used for the distance
		// filter.
		map.getController().animateTo(new GeoPoint((int) (here.getLatitude() * 1E6), (int) (here.getLongitude() * 1E6)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		// Location updates are disabled before super.onPause.
		mLocOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
}
