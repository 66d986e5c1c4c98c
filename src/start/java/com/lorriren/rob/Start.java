/*
 * Boots the app under Robolectric and prints what its first screen shows. It finds the launcher
 * activity through the package's launch intent, then builds it with setup(), which takes it
 * through create, start and resume. If -Dfix is given, it registers a place with DeviceGeocoder
 * and pushes that position. It then prints the title, walks the view tree for visible texts, and
 * fills a menu through the activity's own onCreateOptionsMenu.
 */
package com.lorriren.rob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as Android does, with Robolectric as its host: the manifest's launcher activity,
 * then, given -Dfix=LAT,LNG (and -Daddress=..., what the device's geocoder answers there), that
 * fix. Prints the screen's title, its texts and the menu's titles. No part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class Start {

	@Test
	public void start() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The network provider is enabled before launch, so the activity finds an enabled provider
		// when it registers for updates; Device.moveTo later delivers the fix to it.
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launch intent's component and is loaded by reflection.
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		String fix = System.getProperty("fix");
		if (fix != null) {
			// -Dfix=40.4168,-3.7038 splits into latitude 40.4168 and longitude -3.7038. A value
			// without a comma throws ArrayIndexOutOfBoundsException on the second index.
			double latitude = Double.parseDouble(fix.split(",")[0]);
			double longitude = Double.parseDouble(fix.split(",")[1]);
			// The place is registered before the move, so the lookups that the fix triggers can
			// find it.
			DeviceGeocoder.places.add(Device.address(System.getProperty("address", ""), null, latitude, longitude));
			Device.moveTo(Device.fix(LocationManager.NETWORK_PROVIDER, latitude, longitude));
		}

		System.out.println(activity.getTitle());
		print(activity.findViewById(android.R.id.content));
		// RoboMenu is filled by calling the activity's onCreateOptionsMenu directly, so the items
		// appear in the order the activity adds them.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("[men\u00fa] " + menu.getItem(i).getTitle());
		}
	}

	private static void print(View view) {
		// Depth-first walk. isShown() also requires every ancestor to be visible, so texts inside
		// hidden containers are skipped. Buttons are TextViews, so their labels print too.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
