// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
// only the members that the app calls, drawn plainly with no map tiles. See README.md.
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	/**
	 * Unlike the add-on's MapActivity, this sets up no map services.
	 */
	protected abstract boolean isRouteDisplayed();
}
