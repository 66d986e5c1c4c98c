/*
 * Tests the contacts screens: a list of each contact's geocoded postal address with its distance,
 * and a map of contacts. A ContentProvider registered under the contacts authority serves three
 * postal rows. DeviceGeocoder, as a Robolectric shadow, knows a Madrid place and a Vigo place, and
 * the last network fix is near Madrid. The list is expected to drop the contact without a locality
 * and to show distances in metres or kilometres. A tap on a list row opens Street View, or a
 * fallback dialog when nothing handles it. The map is expected to answer a tap on the Madrid
 * contact and not on the Vigo one.
 */
package com.lorriren.rob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class WhereAreMyFriendsTest {

	/** The device's address book: the name, street and locality of each postal address. */
	public static class AddressBook extends ContentProvider {
		static final List<String[]> postals = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Answers every query with all postal rows, ignoring the URI, selection, arguments and
			// sort order. The projection must be non-null, and any requested column other than
			// display name, street and city comes back null. For example, a projection of
			// DISPLAY_NAME and CITY gives Ana's row as "Ana", "Madrid".
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] postal : postals) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = projection[i].equals(StructuredPostal.DISPLAY_NAME) ? postal[0]
							: projection[i].equals(StructuredPostal.STREET) ? postal[1]
							: projection[i].equals(StructuredPostal.CITY) ? postal[2] : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void contactsInMadridAndVigoAndOneWithoutLocality() {
		AddressBook.postals.clear();
		AddressBook.postals.add(new String[] { "Ana", "Calle Mayor 1", "Madrid" });
		AddressBook.postals.add(new String[] { "Luis", "Gran Via 10", "Vigo" });
		// Eva's locality is null, and the list is expected to leave her out: two rows, not three.
		AddressBook.postals.add(new String[] { "Eva", "Calle Mayor 1", null });
		// Routes resolver queries for the contacts authority to a new AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		DeviceGeocoder.places.clear();
		DeviceGeocoder.places.add(Device.address("Calle Mayor 1, Madrid", "Madrid", 40.4168, -3.7038));
		DeviceGeocoder.places.add(Device.address("Gran Via 10, Vigo", "Vigo", 42.2314, -8.7124));
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// This fix is the one the list is expected to place 479 m from Ana's Madrid address.
		shadowOf(Device.locationManager()).setLastKnownLocation("network", Device.fix("network", 40.42, -3.70));
	}

	@Test
	public void listShowsEachContactWithItsDistanceAndATapOpensStreetView() {
		WhereAreMyFriends list = Robolectric.buildActivity(WhereAreMyFriends.class).setup().get();
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		// Each row is expected to hold the name, then the address line with its locality, then the
		// distance: metres for Ana and kilometres with one decimal for Luis.
		assertEquals("Ana\nCalle Mayor 1, Madrid\nA 479 m.", rows.getAdapter().getItem(0));
		assertEquals("Luis\nGran Via 10, Vigo\nA 465.3 km.", rows.getAdapter().getItem(1));

		shadowOf(rows).performItemClick(0);
		assertEquals("google.streetview:cbll=40.4168,-3.7038&cbp=12,322.95,,0,-8.81", shadowOf(list).getNextStartedActivity().getDataString());
		// With resolution checked, no activity handles the streetview URI, so Luis's tap is
		// expected to show the fallback dialog.
		shadowOf(list.getApplication()).checkActivities(true);
		shadowOf(rows).performItemClick(1);
		assertEquals("Street View de Google", Device.dialogTitle());
	}

	@Test
	public void mapMarksOnlyTheContactsWithin10Km() {
		WhereAreMyFriendsMap screen = Robolectric.buildActivity(WhereAreMyFriendsMap.class).setup().get();
		MapView map = (MapView) screen.findViewById(R.id.FriendsMapView);
		// Luis's point in Vigo is expected to bring up no dialog.
		Device.tap(map, new GeoPoint(42231400, -8712400));
		assertNull(Device.dialog());
		Device.tap(map, new GeoPoint(40416800, -3703800));
		assertEquals("Ana", Device.dialogTitle());
	}
}
