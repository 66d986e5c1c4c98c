/*
 * Builds a list of the device's contacts that have a usable postal address, each placed by the
 * geocoder and shown with its distance from the newest known fix. here(), friends(), metres() and
 * distancia() are static package-level helpers that the map screen also calls, so both screens
 * select and place contacts the same way. The friends list is kept in a field so that a click's
 * position maps straight back to its Address: row i of the adapter is friends.get(i).
 */
package com.lorriren.rob;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "¿Y mis Contactos Gmail?": each contact whose postal address has its street and number and its
 * locality, with the distance from the current position. Tapping one shows its street in Street
 * View.
 */
public class WhereAreMyFriends extends ListActivity {
	private List<Address> friends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);
		// The fix is taken before geocoding; every row's distance is measured from this one point.
		Location here = here(this);
		friends = friends(this, new Geocoder(this));
		List<String> rows = new ArrayList<String>();
		for (Address friend : friends) {
			// Each row has three lines: the contact's name, the "street, city" text that was
			// geocoded, and "A " plus the distance, for example "A 1,2 km.".
			rows.add(friend.getFeatureName() + "\n" + friend.getAddressLine(0) + "\nA " + distancia(metres(here, friend)));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Address friend = friends.get(position);
		// Uri.parse of "40.4168,-3.7038" gives the same text back when concatenated, so the link
		// carries cbll=40.4168,-3.7038.
		Uri uri = Uri.parse(friend.getLatitude() + "," + friend.getLongitude());
		Intent streetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + uri + "&cbp=12,322.95,,0,-8.81"));
		// startActivity throws when no installed app handles the google.streetview scheme. The
		// catch turns that failure into an explanatory dialog instead of a crash.
		try {
			startActivity(streetIntent);
		} catch (Exception e) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Street View de Google");
			adb.setMessage("Se ha producido un error inesperado o 'Street View' de Google no est\u00e1 instalado en este dispositivo. Inst\u00e1lalo gratuitamente desde 'Market'.");
			adb.setPositiveButton("Ok", null);
			adb.show();
		}
	}

	/** The newest fix that any enabled provider holds, or null. */
	static Location here(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = null;
		// getProviders(true) lists only enabled providers. Each provider's cached fix is compared
		// by getTime(), and the newest wins. Providers with no cached fix are skipped, so the
		// result is null when none has one.
		for (String provider : locationManager.getProviders(true)) {
			Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (here == null || fix.getTime() > here.getTime())) {
				here = fix;
			}
		}
		return here;
	}

	/**
	 * The contacts with both "calle, número" and "Localidad" filled in, each where the geocoder
	 * places it: the contact's name as feature name, its postal address as line 0.
	 */
	static List<Address> friends(Context context, Geocoder geocoder) {
		List<Address> friends = new ArrayList<Address>();
		// The projection order fixes the indexes used below: 0 is the name, 1 the street, 2 the
		// city. A null cursor yields an empty list.
		Cursor c = context.getContentResolver().query(StructuredPostal.CONTENT_URI,
				new String[] { StructuredPostal.DISPLAY_NAME, StructuredPostal.STREET, StructuredPostal.CITY }, null, null, null);
		if (c == null) {
			return friends;
		}
		while (c.moveToNext()) {
			// TextUtils.isEmpty treats null and "" alike, so a row missing either the street or
			// the city is skipped without calling the geocoder.
			if (TextUtils.isEmpty(c.getString(1)) || TextUtils.isEmpty(c.getString(2))) {
				continue;
			}
			// The geocoder query joins street and city, for example "Calle Mayor 1, Madrid". The
			// same text becomes the row's address line.
			String postal = c.getString(1) + ", " + c.getString(2);
			try {
				// Asks for at most one match. Only that match's coordinates are kept.
				List<Address> found = geocoder.getFromLocationName(postal, 1);
				if (found != null && found.size() > 0) {
					Address friend = new Address(Locale.getDefault());
					friend.setFeatureName(c.getString(0));
					friend.setAddressLine(0, postal);
					friend.setLatitude(found.get(0).getLatitude());
					friend.setLongitude(found.get(0).getLongitude());
					friends.add(friend);
				}
			} catch (IOException e) {
				Log.e("WhereAreMyFriends", "No se puede ubicar " + postal, e);
			}
		}
		c.close();
		return friends;
	}

	static int metres(Location here, Address friend) {
		float[] results = new float[1];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), friend.getLatitude(), friend.getLongitude(), results);
		// distanceBetween writes the distance in metres into results[0]. The cast truncates it, so
		// 1234.9 m becomes 1234.
		return (int) results[0];
	}

	/** Metres below 1000; from there, km with one decimal. */
	static String distancia(int metres) {
		// 999 gives "999 m.". 1234 gives 1234 / 1000f = 1.234, formatted as "1.2 km." (or "1,2
		// km." under a Spanish default locale, since DecimalFormat uses the default locale's
		// separator).
		if (metres >= 1000) {
			return new DecimalFormat("0.0").format(metres / 1000f) + " km.";
		}
		return metres + " m.";
	}
}
