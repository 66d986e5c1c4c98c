/*
 * Exercises the ProximityDisplay map screen under Robolectric, with DeviceGeocoder registered as a
 * shadow. Each test seeds rows through DBAdapter and then calls start() to build and resume the
 * activity. It then drives the screen through view clicks, menu items and the open dialog's
 * buttons and fields. It checks the rows, toasts, dialog texts, started intents, registered
 * receivers and pending alerts that result. The geocoder's places and presence flag are static, so
 * the @Before method resets them for every test. Cursor columns are read by index, in the order
 * the last test pins down.
 */
package com.lorriren.rob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lorriren.rob.receivers.ProximityAlert;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ProximityDisplayTest {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 = 86,400 is computed as an int, then × 1000L gives
	 * 86,400,000 as a long. Seven days, the expiry used below, is 604,800,000.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;
	/** The screen's menu items, numbered from Menu.FIRST in the order it adds them. */
	private static final int AYUDA = 1, LISTADO_POIS = 2, FOTOS_POIS = 3, BACKUP = 4, RESTORE = 5;

	/**
	 * The Robolectric application for the current test. The database, the registered receivers and
	 * the notification service are all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start(). Tests drive the lifecycle through it, and a second start() in the same test
	 * replaces both fields with a new activity.
	 */
	private ActivityController<ProximityDisplay> controller;
	private ProximityDisplay activity;

	@Before
	public void aDeviceThatKnowsTwoPlaces() {
		// The places list and the present flag are static on DeviceGeocoder. Without this reset, a
		// value left by an earlier test, such as present = false, would carry into the next one.
		DeviceGeocoder.places.clear();
		DeviceGeocoder.present = true;
		// The two places an address lookup here can resolve to, each with an address line, a
		// locality and coordinates. Tests expect a saved address to be the line and the locality
		// joined by a newline.
		DeviceGeocoder.places.add(Device.address("Calle Mayor 1, Madrid", "Madrid", 40.4168, -3.7038));
		DeviceGeocoder.places.add(Device.address("Gran Via 10, Vigo", "Vigo", 42.2314, -8.7124));
		// The network provider is switched on but no last-known location is set, so saving from my
		// location is expected to fail until a test sets one.
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Opens and closes its own adapter. The arguments follow the cursor's column order from
	 * latitude to expiration. The returned row id is what alertOf and getTitle take. An expiration
	 * of -1 matches what the screen stores when no days are typed.
	 */
	private long save(String name, float lat, float lng, long radius, long expiration) {
		DBAdapter db = new DBAdapter(app).open();
		long id = db.insertTitle(lat, name, lng, "Calle " + name, "1-1-2026", radius, expiration);
		db.close();
		return id;
	}

	/**
	 * A fresh adapter on every call; the cursor lists every row.
	 */
	private Cursor rows() {
		return new DBAdapter(app).open().getAllTitles();
	}

	private void start() {
		// setup() runs create, start, postCreate, resume and visible in turn, so POIs saved before
		// this call are already on the screen when the test goes on.
		controller = Robolectric.buildActivity(ProximityDisplay.class).setup();
		activity = controller.get();
	}

	private MapView map() {
		return (MapView) activity.findViewById(R.id.MapDisplayMapView);
	}

	private void menu(int id) {
		// ShadowActivity.clickMenuItem hands the activity a menu item with this id, as if it were
		// picked from the options menu. The ids are the constants above.
		shadowOf(activity).clickMenuItem(id);
		Device.idle();
	}

	/** Types into the open dialog's fields, in order, and presses "Aceptar". */
	private void fill(String... texts) {
		// The dialog's custom view is expected to be a LinearLayout whose first children are
		// EditTexts, in the order the texts are given.
		LinearLayout form = (LinearLayout) shadowOf(Device.dialog()).getView();
		// Only as many fields as there are texts get written; the rest keep what they hold, so
		// fill("Casa") sets just the first field. A text past the last field makes getChildAt
		// return null, and setText then throws.
		for (int i = 0; i < texts.length; i++) {
			((EditText) form.getChildAt(i)).setText(texts[i]);
		}
		Device.click(DialogInterface.BUTTON_POSITIVE);
	}

	private long proximityReceivers() {
		// Counts receivers registered with the application whose object is a ProximityAlert,
		// whatever their filters.
		return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof ProximityAlert).count();
	}

	private PendingIntent alertOf(long rowId) {
		// FLAG_NO_CREATE returns the existing broadcast PendingIntent with this request code and
		// action, or null when none was registered, so a missing alert makes shadowOf fail in the
		// caller. The request code is the row id cast to int. Extras play no part in the match.
		return PendingIntent.getBroadcast(app, (int) rowId, new Intent("com.lorriren.rob.action.PROXIMITY_ALERT"), PendingIntent.FLAG_NO_CREATE);
	}

	@Test
	public void startRegistersAnAlertAndAMarkerPerPoi() {
		// Casa has a 300 m radius and no expiry (-1). Faro has radius 0 and a seven-day expiry.
		long casa = save("Casa", 40.4168f, -3.7038f, 300, -1);
		long faro = save("Faro", 42.2314f, -8.7124f, 0, 7 * DAY_MS);
		start();

		// The screen is expected to open at zoom 10, which lies inside the 1..21 range the MapView
		// clamps to.
		assertEquals(10, map().getZoomLevel());
		// The saved broadcast intent is expected to carry the POI's name in "keyword".
		assertEquals("Casa", shadowOf(alertOf(casa)).getSavedIntent().getStringExtra("keyword"));
		// Faro, saved with radius 0, is expected to carry 0 in "keyword1". If the extra were
		// absent, the default of -1 would come back and fail the check.
		assertEquals(0L, shadowOf(alertOf(faro)).getSavedIntent().getLongExtra("keyword1", -1));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aguarda"));
		assertTrue(map().getOverlays().stream().anyMatch(o -> o instanceof HelloItemizedOverlay));

		// One receiver however often the screen comes back, and none once it is gone.
		controller.pause().resume().pause().resume();
		assertEquals(1, proximityReceivers());
		controller.pause().stop().destroy();
		assertEquals(0, proximityReceivers());
	}

	@Test
	public void myLocationButtonCentresTheMapOnTheDevice() {
		start();
		// A gps fix at Casa's coordinates. 40.4168° is 40,416,800 microdegrees and -3.7038° is
		// -3,703,800, the values the map centre must hold after the click.
		Device.moveTo(Device.fix("gps", 40.4168, -3.7038));
		// The view with id satellite is the one expected to recentre the map on the device's fix.
		activity.findViewById(R.id.satellite).performClick();
		assertEquals(40416800, map().getMapCenter().getLatitudeE6());
		assertEquals(-3703800, map().getMapCenter().getLongitudeE6());
	}

	@Test
	public void savesAPoiFromMyLocationWithDefaultRadiusAndExpiryInDays() {
		start();
		// First try: an empty name is expected to raise an "Aviso" dialog and save nothing.
		activity.findViewById(R.id.save_point_button).performClick();
		fill("");
		assertEquals("Aviso", Device.dialogTitle());
		// Second try: a name but no last-known location on either provider, so the screen is
		// expected to say the location service is off.
		activity.findViewById(R.id.save_point_button).performClick();
		fill("Casa");
		assertTrue(Device.dialogMessage().startsWith("No tienes el servicio de ubicaci\u00f3n"));

		// With fixes on both gps and network, the next two saves go through, and the test expects
		// the Madrid place as the address.
		shadowOf(Device.locationManager()).setLastKnownLocation("gps", Device.fix("gps", 40.4168, -3.7038));
		shadowOf(Device.locationManager()).setLastKnownLocation("network", Device.fix("network", 40.4168, -3.7038));
		activity.findViewById(R.id.save_point_button).performClick();
		fill("Casa");
		activity.findViewById(R.id.save_point_button).performClick();
		// Second field blank, third field "7". The expiry is stored in milliseconds: 7 ×
		// 86,400,000 = 604,800,000, checked on the second row below.
		fill("Trabajo", "", "7");
		assertEquals("Informaci\u00f3n", Device.dialogTitle());
		// The negative button of the "Información" dialog is expected to start ProximityDisplay
		// again.
		Device.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ProximityDisplay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Cursor c = rows();
		assertTrue(c.moveToFirst());
		// Column 2 is the name and column 4 the address as line plus locality. Column 6 is the
		// radius, 250 when none is typed, and column 7 the expiry, -1 when none is typed.
		assertEquals("Casa", c.getString(2));
		assertEquals("Calle Mayor 1, Madrid\nMadrid", c.getString(4));
		assertEquals(250, c.getLong(6));
		assertEquals(-1, c.getLong(7));
		assertTrue(c.moveToNext());
		assertEquals(7 * DAY_MS, c.getLong(7));
		// Columns 1 and 3 hold the fix's latitude and longitude as floats, compared within 1e-6.
		assertEquals(40.4168f, c.getFloat(1), 1e-6);
		assertEquals(-3.7038f, c.getFloat(3), 1e-6);
	}

	@Test
	public void savesAPoiFromAnAddressOrWarns() {
		start();
		// The address dialog's fields are address, name, then optionally radius. "Gran" with an
		// empty name is expected to raise "Aviso".
		activity.findViewById(R.id.save_point_button_address).performClick();
		fill("Gran", "");
		assertEquals("Aviso", Device.dialogTitle());
		activity.findViewById(R.id.save_point_button_address).performClick();
		// Reopening the dialog is expected to keep the address typed last time in its first field.
		assertEquals("Gran", ((EditText) ((LinearLayout) shadowOf(Device.dialog()).getView()).getChildAt(0)).getText().toString());
		// A two-letter address is expected to be refused with the same warning.
		fill("Gr", "Faro");
		assertEquals("Aviso", Device.dialogTitle());
		activity.findViewById(R.id.save_point_button_address).performClick();
		// An address that matches none of DeviceGeocoder's places is expected to end in the
		// R.string.geocoder toast, leaving no row.
		fill("Plaza Nueva", "Faro");
		assertEquals(activity.getString(R.string.geocoder), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.save_point_button_address).performClick();
		// Lower-case "gran via 10" is expected to resolve to the Vigo place. The third field sets
		// the radius, 1000 m in column 6.
		fill("gran via 10", "Faro", "1000");
		assertEquals("Informaci\u00f3n", Device.dialogTitle());
		Cursor c = rows();
		assertTrue(c.moveToFirst());
		assertEquals("Gran Via 10, Vigo\nVigo", c.getString(4));
		assertEquals(1000, c.getLong(6));
	}

	@Test
	public void withoutPlatformGeocoderTheAddressGoesToTheWebLookUp() {
		// With present false, the screen is expected to go past the platform geocoder. The
		// executor override runs any AsyncTask work on the calling thread, so it finishes within
		// the click.
		DeviceGeocoder.present = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		activity.findViewById(R.id.save_point_button_address).performClick();
		fill("gran via 10", "Faro");
		// ParseLatitudeLng cannot reach the web service from here: nothing is saved.
		assertEquals(activity.getString(R.string.geocoder), ShadowToast.getTextOfLatestToast());
		assertFalse(rows().moveToFirst());
		// The look-up itself is expected to return an empty result for this address.
		assertEquals(0, ParseLatitudeLng.getLocationInfo("gran via 10").length());
	}

	@Test
	public void tappingAMarkerShowsItsInfo() {
		save("Casa", 40.4168f, -3.7038f, 300, -1);
		start();
		// A tap exactly on Casa's point in microdegrees, 40,416,800 and -3,703,800.
		Device.tap(map(), new GeoPoint(40416800, -3703800));
		assertEquals("Info POI", Device.dialogTitle());
		assertTrue(Device.dialogMessage().startsWith("Mi POI 'Casa'"));
	}

	@Test
	public void listShowsDistanceAndModifiesAndDeletes() {
		// Casa expires in seven days and Faro never. The list is expected to show Casa first.
		long casa = save("Casa", 40.4168f, -3.7038f, 300, 7 * DAY_MS);
		save("Faro", 42.2314f, -8.7124f, 250, -1);
		start();
		// The fix sits on Casa, hence "0 m.". Faro in Vigo is expected at 465.1 km.
		Device.moveTo(Device.fix("gps", 40.4168, -3.7038));
		menu(LISTADO_POIS);
		assertTrue(Device.dialogMessage().contains("Estás a 0 m."));
		assertTrue(Device.dialogMessage().contains("Alerta caduca en 7 días"));
		// The positive button steps to the next POI. After the last one, a toast says there are no
		// more.
		Device.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.dialogMessage().startsWith("Nombre: Faro"));
		assertTrue(Device.dialogMessage().contains("Estás a 465.1 km."));
		Device.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ya no hay más POIs", ShadowToast.getTextOfLatestToast());

		menu(LISTADO_POIS);
		// The negative button opens the modify form for the POI shown. Three empty fields are
		// expected to change nothing.
		Device.click(DialogInterface.BUTTON_NEGATIVE);
		fill("", "", "");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No modificado"));
		menu(LISTADO_POIS);
		Device.click(DialogInterface.BUTTON_NEGATIVE);
		// A new name, a blank radius and "0" days: the name changes, the radius stays 300 and the
		// expiry becomes -1, as the row read back shows.
		fill("Hogar", "", "0");
		assertEquals("Resultado POI actualizado", Device.dialogTitle());
		Cursor c = new DBAdapter(app).open().getTitle(casa);
		assertTrue(c.moveToFirst());
		assertEquals("Hogar", c.getString(2));
		assertEquals(300, c.getLong(6));
		assertEquals(-1, c.getLong(7));

		menu(LISTADO_POIS);
		// The neutral button deletes the shown POI, here Casa, after which getTitle finds no row.
		Device.click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("borrado. Actualizando BD y Mapa..."));
		assertFalse(new DBAdapter(app).open().getTitle(casa).moveToFirst());
	}

	@Test
	public void photosOpenStreetViewOrSayItIsMissing() {
		// Starts with an empty database, where the photos item is expected to toast that no POI
		// exists.
		menuWithNoPoisToasts(FOTOS_POIS);
		save("Casa", 40.4168f, -3.7038f, 300, -1);
		// A second start() builds a fresh activity that loads the newly saved Casa.
		start();
		menu(FOTOS_POIS);
		// The neutral button asks for Street View at the POI's coordinates through a
		// google.streetview URI.
		Device.click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("google.streetview:cbll=40.4168,-3.7038"));
		// From here on, startActivity throws when no activity resolves the intent. Nothing in the
		// test environment handles the streetview URI, so the screen is expected to fall back to a
		// dialog.
		shadowOf(app).checkActivities(true);
		Device.click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Street View de Google", Device.dialogTitle());
	}

	/**
	 * Starts the screen with whatever the database holds and expects the no-POI toast, so callers
	 * use it before saving anything.
	 */
	private void menuWithNoPoisToasts(int id) {
		start();
		menu(id);
		assertEquals("No tienes ningún POI creado", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupAndRestoreBringADeletedPoiBack() {
		start();
		// Restoring before any backup exists is expected to fail with an error toast.
		menu(RESTORE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: ¡No se pudo restaurar la BD!"));
		long casa = save("Casa", 40.4168f, -3.7038f, 300, -1);
		// The backup is expected under the external storage directory, at the folder and file name
		// checked next.
		menu(BACKUP);
		assertEquals("¡Backup realizado con éxito en tu sdcard!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Backup_BD _POIs/donde_estoy.backup").exists());

		DBAdapter db = new DBAdapter(app).open();
		// Deleting through a separate adapter leaves the backup as the only copy of Casa for the
		// restore to bring back.
		db.deleteTitle(casa);
		db.close();
		menu(RESTORE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("¡Base de Datos restaurada"));
		Cursor c = rows();
		assertTrue(c.moveToFirst());
		assertEquals("Casa", c.getString(2));

		// A backup that cannot be opened is told, and the database stays as it was.
		File backup = new File(Environment.getExternalStorageDirectory(), "Backup_BD _POIs/donde_estoy.backup");
		// Replacing the file with a directory of the same name leaves a backup path that exists
		// but cannot be read as a file.
		assertTrue(backup.delete() && backup.mkdir());
		menu(RESTORE);
		// This failure has its own message, distinct from the one for a missing backup above.
		assertEquals("Error: ¡No se pudo restaurar la Base de Datos!", ShadowToast.getTextOfLatestToast());
		assertTrue(rows().moveToFirst());
	}

	@Test
	public void helpShowsItsDialog() {
		// With no POIs, the list item is expected to toast before the help item opens its dialog.
		menuWithNoPoisToasts(LISTADO_POIS);
		menu(AYUDA);
		assertEquals("Ayuda - Mis POIs con Alerta", Device.dialogTitle());
	}

	@Test
	public void theAlertNotifiesEnteringAndLeavingWithVibration() throws Exception {
		long casa = save("Casa", 40.4168f, -3.7038f, 300, -1);
		start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// send() with a fill-in Intent adds KEY_PROXIMITY_ENTERING to the saved broadcast, the
		// extra LocationManager uses to report entering or leaving the radius.
		alertOf(casa).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		Device.idle();
		// The notification is expected under the row id, so the leaving one replaces the entering
		// one.
		Notification entering = shadowOf(nm).getNotification((int) casa);
		assertTrue(shadowOf(entering).getContentText().toString().contains("'Casa' está próximo"));

		alertOf(casa).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		Device.idle();
		Notification leaving = shadowOf(nm).getNotification((int) casa);
		assertTrue(shadowOf(leaving).getContentText().toString().startsWith("Estás saliendo del POI 'Casa'"));
		// Element 1 of a vibrate pattern is the first on-time after the initial delay, so entering
		// is expected to buzz longer than leaving.
		assertTrue(entering.vibrate[1] > leaving.vibrate[1]);
		assertNotEquals(0, leaving.ledARGB);
	}

	@Test
	public void cursorColumnsComeInTheOrderTheScreenReads() {
		// Pins the index every getString, getLong and getFloat above relies on, from 0 for _id to
		// 7 for expiration.
		assertEquals(Arrays.asList("_id", "latitude", "name", "longitude", "address", "date", "radius", "expiration"), Arrays.asList(rows().getColumnNames()));
	}
}
