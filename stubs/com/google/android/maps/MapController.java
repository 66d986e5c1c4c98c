// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// only the members that the app calls, drawn plainly with no map tiles. See README.md.
package com.google.android.maps;

/** Moves and zooms one MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.zoomTo(zoomLevel);
	}

	/** Centres the map on the point at once: the stand-in has no animation. */
	public void animateTo(GeoPoint point) {
		mapView.centreOn(point);
	}
}
