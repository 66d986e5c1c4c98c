// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// only the members that the app calls, drawn plainly with no map tiles. See README.md.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Follows the device's position through its LocationManager and marks it with a blue dot. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	/** Listens to every enabled provider; false when there is none. */
	public boolean enableMyLocation() {
		boolean listening = false;
		// Registers for every provider enabled right now, whereas the Maps add-on requests only
		// the GPS and network providers; it returns true once any one registration is made.
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 0L, 0f, this);
			listening = true;
		}
		return listening;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/** The last position heard while enabled, or null before the first one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || myLocation == null) {
			return;
		}
		Point pixel = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(pixel.x, pixel.y, 8, paint);
	}
}
