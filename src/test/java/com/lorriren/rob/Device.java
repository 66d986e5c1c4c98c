/*
 * Static helpers through which tests act on the emulated device: they get the LocationManager,
 * build fixes and Address objects, push a fix, drain the main looper, read the latest dialog, and
 * tap or click. Every action that triggers callbacks ends with idle(), so work posted to the main
 * looper, such as location callbacks and dialog listeners, has run before the test asserts.
 */
package com.lorriren.rob;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do to the device: its position, its geocoder's answers, its dialogs. */
final class Device {
	private Device() {
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Wall-clock time and elapsed realtime are both set to now, so the fix counts as fresh.
	 * WhereAreMyFriends.here() picks among fixes by getTime().
	 */
	static Location fix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	/** The device moves there: every listener of the fix's provider hears it. */
	static void moveTo(Location fix) {
		// After the shadow hands the fix over, idle() runs whatever the listeners posted, so the
		// test sees its effects at once.
		shadowOf(locationManager()).simulateLocation(fix);
		idle();
	}

	static Address address(String line, String locality, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setLocality(locality);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		return address;
	}

	static void idle() {
		// Runs every task due on the main looper right now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// Returns the latest dialog shown in this test. dialogTitle(), dialogMessage() and click()
		// assume one has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogTitle() {
		return shadowOf(dialog()).getTitle().toString();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** A finger lifted just above the point, where a marker stands. */
	static void tap(MapView map, GeoPoint point) {
		// toPixels maps the point through the map's current projection, so it depends on the zoom
		// and centre at this moment.
		Point pixel = map.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is dispatched, with down time and event time both set to now. Moving 5
		// px up puts the touch inside a bottom-anchored marker image.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pixel.x, pixel.y - 5, 0));
		idle();
	}

	static void click(int whichButton) {
		// whichButton is one of the DialogInterface.BUTTON_* constants. performClick runs its
		// listener, and idle() lets anything that listener posted finish.
		dialog().getButton(whichButton).performClick();
		idle();
	}
}
