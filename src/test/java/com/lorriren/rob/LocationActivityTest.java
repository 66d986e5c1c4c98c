/*
 * Tests LocationActivity under Robolectric by acting on the device around it. Before every test
 * the network provider is enabled. The activity is built through setup(), fixes arrive through
 * Device.moveTo, and geocoder answers come from a shadow. Assertions read the activity's
 * package-visible fields (proveedor, location, enlace, localidad and others) directly, along with
 * the latest toast, started intents, dialogs and the MapView. Menu items are clicked through the
 * shadow and followed by idle(), so each handler's effects are visible to the next assertion.
 */
package com.lorriren.rob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	/**
	 * The full-map link expected for the Puerta del Sol fix used throughout, at zoom 15. The
	 * share, clipboard, SMS and email tests all compare against it.
	 */
	private static final String MAP_LINK = "http://maps.google.com/?q=40.4168,-3.7038&z=15";

	/**
	 * Taken from the application, so it is the same LocationManager the activity gets.
	 */
	private final LocationManager lm = Device.locationManager();
	private ActivityController<LocationActivity> controller;
	private LocationActivity activity;

	@Before
	public void networkOn() {
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private void start() {
		// setup() runs create, start, postCreate, resume and visible, so the activity has
		// registered for location updates before a test acts.
		controller = Robolectric.buildActivity(LocationActivity.class).setup();
		activity = controller.get();
	}

	/** A live fix at Puerta del Sol, which the device's geocoder names. */
	private void locate() {
		// The geocoder shadow is given this answer for reverse lookups first. The fix comes next,
		// so the activity's lookup triggered by it receives the Madrid address and locality.
		shadowOf(activity.geocoder).setFromLocation(Arrays.asList(Device.address("Calle Mayor 1, Madrid", "Madrid", 40.4168, -3.7038)));
		Device.moveTo(Device.fix("network", 40.4168, -3.7038));
	}

	private void menu(int id) {
		// ShadowActivity.clickMenuItem sends the item with this id to the activity's option
		// handler.
		shadowOf(activity).clickMenuItem(id);
		Device.idle();
	}

	private MapView map() {
		return (MapView) activity.findViewById(R.id.mapview);
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.lblLocationInfo)).getText().toString();
	}

	private Intent started() {
		// Takes one started intent off the shadow's record, so a second call does not return the
		// same one. Returns null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startWithGpsOffListensToTheNetworkAndShowsItsLastFix() {
		// With GPS off and only a cached network fix, the activity should warn by toast, choose
		// "network", show the cached fix without an address, and listen to that provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation("network", Device.fix("network", 40.4168, -3.7038));
		start();

		assertEquals("GPS apagado, puedes activarlo desde el men\u00fa", ShadowToast.getTextOfLatestToast());
		assertEquals("network", activity.proveedor);
		assertEquals(40.4168, activity.location.getLatitude(), 1e-9);
		assertEquals("Est\u00e1s en:", label());
		assertTrue(shadowOf(lm).getLocationUpdateListeners("network").contains(activity));
		// These last asserts check the start-up map state: zoom 16, street view not satellite, and
		// the ad view gone.
		assertEquals(16, map().getZoomLevel());
		assertFalse(map().isSatellite());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void aFixShowsItsAddressBuildsTheLinksAndCentresTheMap() {
		start();
		locate();

		assertEquals("Est\u00e1s en:\nCalle Mayor 1, Madrid", label());
		// Every link is derived from the one fix 40.4168,-3.7038. The static map is built at zoom
		// 14 and the full map at zoom 15.
		assertEquals("http://maps.google.com/maps/api/staticmap?center=40.4168,-3.7038&zoom=14&size=350x350&sensor=false&markers=40.4168,-3.7038", activity.enlace);
		assertEquals(MAP_LINK, activity.enlace1);
		assertEquals("google.streetview:cbll=40.4168,-3.7038&cbp=12,322.95,,0,-8.81", activity.foto_calle);
		// %2C is the URL-encoded comma between latitude and longitude.
		assertEquals("http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query=40.4168%2C-3.7038#conditions", activity.enlace_weatherbug);
		assertEquals("http://es.mobile.wikipedia.org/transcode.php?go=Madrid", activity.localidad);
		// The centre is checked in microdegrees: 40.4168 × 1E6 = 40416800.
		assertEquals(40416800, map().getMapCenter().getLatitudeE6());
		assertEquals(-3703800, map().getMapCenter().getLongitudeE6());
		// After a fix the map holds exactly one overlay.
		assertEquals(1, map().getOverlays().size());
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void aFixAsksTheGeocoderOnceForTheAddressAndTheLocality() {
		DeviceGeocoder.places.clear();
		DeviceGeocoder.present = true;
		DeviceGeocoder.places.add(Device.address("Calle Mayor 1, Madrid", "Madrid", 40.4168, -3.7038));
		start();
		// lookUps is reset after start(), so only lookups caused by the fix are counted. One
		// lookup must supply both the address and the locality used for the encyclopedia link.
		DeviceGeocoder.lookUps = 0;
		Device.moveTo(Device.fix("network", 40.4168, -3.7038));
		assertEquals(1, DeviceGeocoder.lookUps);
		assertEquals("http://es.mobile.wikipedia.org/transcode.php?go=Madrid", activity.localidad);
	}

	@Test
	public void withoutPlatformGeocoderTheWebLookUpStillCentresTheMap() {
		ShadowGeocoder.setIsPresent(false);
		// With the platform geocoder reported absent, the activity takes the web route. The
		// executor override runs AsyncTasks on the calling thread, so that lookup finishes inside
		// moveTo.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		Device.moveTo(Device.fix("network", 40.4168, -3.7038));

		// No web service can be reached here: the label keeps "Estás en:" and no link is built.
		assertEquals("Est\u00e1s en:", label());
		assertNull(activity.enlace);
		// The map is still centred on the raw fix even though no address came back.
		assertEquals(40416800, map().getMapCenter().getLatitudeE6());
		assertEquals(1, map().getOverlays().size());
	}

	@Test
	public void checkBoxesSwitchSatelliteAndTraffic() {
		// Each check box toggles its own map mode. A second satellite click turns satellite off,
		// and traffic is not affected by it.
		start();
		activity.findViewById(R.id.satellite).performClick();
		assertTrue(map().isSatellite());
		activity.findViewById(R.id.traffic).performClick();
		assertTrue(map().isTraffic());
		activity.findViewById(R.id.satellite).performClick();
		assertFalse(map().isSatellite());
	}

	@Test
	public void shareNeedsALocationThenSendsAddressAndMapLink() {
		start();
		// Without a fix, sharing shows a toast and starts nothing.
		activity.findViewById(R.id.sharing_button).performClick();
		assertEquals("No se puede compartir tu ubicaci\u00f3n", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		locate();
		activity.findViewById(R.id.sharing_button).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT. Its text is the address, a blank
		// line, then the map link.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Calle Mayor 1, Madrid\n\n" + MAP_LINK, shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void activarGpsOpensLocationSettings() {
		start();
		menu(R.id.activar_gps);
		// Location settings are opened for a result, so they are read from the for-result record
		// rather than from started().
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void copiesMapLinkAndAddressOnceThereIsALocation() {
		start();
		// Before any fix, both copy items only toast. After locate(), each copy replaces the
		// clipboard text: first the map link, then the address.
		menu(R.id.Portapapeles);
		assertEquals("No hay ubicaci\u00f3n que copiar", ShadowToast.getTextOfLatestToast());
		menu(R.id.Address_Portapapeles);
		assertEquals("No hay direcci\u00f3n que copiar", ShadowToast.getTextOfLatestToast());

		locate();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		menu(R.id.Portapapeles);
		assertEquals(MAP_LINK, clipboard.getText().toString());
		menu(R.id.Address_Portapapeles);
		assertEquals("Calle Mayor 1, Madrid", clipboard.getText().toString());
	}

	@Test
	public void smsNeedsTelephonyAndALocation() {
		start();
		// The shadow package manager reports no telephony feature by default, so the SMS item
		// refuses. Once the feature is set, the next refusal is about the missing location
		// instead.
		menu(R.id.SMS_Simple);
		assertEquals("Este dispositivo no dispone de servicio de SMS", ShadowToast.getTextOfLatestToast());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		menu(R.id.SMS_Tiempo);
		assertEquals("No hay ninguna ubicaci\u00f3n que enviar", ShadowToast.getTextOfLatestToast());

		locate();
		// Every SMS body starts with this address block. Each menu item appends its own links
		// after it.
		String address = "Estoy en:\n\nCalle Mayor 1, Madrid";
		menu(R.id.SMS_Simple);
		assertEquals(address, started().getStringExtra("sms_body"));
		menu(R.id.SMS_Mapa);
		assertEquals(address + "\n\nEnlace mapa simple:\n" + activity.enlace, started().getStringExtra("sms_body"));
		menu(R.id.SMS_Mapas);
		assertEquals(address + "\n\nEnlace mapa simple:\n" + activity.enlace + "\n\nEnlace mapa completo:\n" + MAP_LINK, started().getStringExtra("sms_body"));
		menu(R.id.SMS_Foto_Calle);
		assertEquals(address + "\n\nEnlace Foto de la calle:\n" + activity.sms_foto_calle, started().getStringExtra("sms_body"));
		menu(R.id.SMS_Tiempo);
		Intent sms = started();
		// SMS intents are recognised by this MIME type. The weather body ends in #forecast, unlike
		// the #conditions link checked after a fix.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("query=40.4168%2C-3.7038#forecast"));
	}

	@Test
	public void emailCarriesEveryLinkAndTheGeoData() {
		start();
		locate();
		menu(R.id.Email);
		Intent email = started();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		// Each part is passed as the assertion message, so a failure names the piece missing from
		// the email body.
		for (String part : new String[] { activity.enlace, MAP_LINK, activity.sms_foto_calle, activity.enlace_weatherbug2, activity.localidad, activity.datos_geo }) {
			assertTrue(part, text.contains(part));
		}
	}

	@Test
	public void streetViewOpensTheAppOrSaysItIsMissing() {
		start();
		locate();
		menu(R.id.Ver_Foto_Calle);
		assertEquals("google.streetview:cbll=40.4168,-3.7038&cbp=12,322.95,,0,-8.81", started().getDataString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent.
		// The second click therefore reaches the activity's error dialog.
		shadowOf(activity.getApplication()).checkActivities(true);
		menu(R.id.Ver_Foto_Calle);
		assertEquals("Street View de Google", Device.dialogTitle());
	}

	@Test
	public void geoDataDialogShowsTheFixAndSendsIt() {
		start();
		locate();
		menu(R.id.Datos_GEO);
		// The dialog shows the coordinates in decimal degrees, latitude first.
		assertTrue(Device.dialogMessage().contains("Latitud dec: 40.4168\nLongitud dec : -3.7038"));
		// The positive button sends the geodata in a send intent. The neutral button sends an SMS
		// whose body starts with the locality and a blank line.
		Device.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains(activity.datos_geo));

		menu(R.id.Datos_GEO);
		Device.click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(started().getStringExtra("sms_body").startsWith("Madrid\n\n"));
	}

	@Test
	public void saveToSdWritesADatedTextFileOrSaysWhyNot() throws Exception {
		start();
		menu(R.id.Guardar_SD);
		assertEquals("No hay datos que guardar", ShadowToast.getTextOfLatestToast());

		locate();
		// The state is set to mounted and the storage directory is created so that the write can
		// succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		Calendar now = Calendar.getInstance();
		menu(R.id.Guardar_SD);
		// The expected name follows Donde_Estoy-day-month-year_hour-minute.TXT with unpadded
		// fields. One is added to the month because Calendar.MONTH counts from 0.
		String name = "Donde_Estoy-" + now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.YEAR) + "_" + now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE) + ".TXT";
		File saved = new File(Environment.getExternalStorageDirectory(), name);
		String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Direcci\u00f3n:\n\nCalle Mayor 1, Madrid\n\nEnlace Fotograf\u00eda:\n" + activity.sms_foto_calle));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Datos de ubicaci\u00f3n guardados"));

		// With read-only storage, saving refuses with a toast instead of writing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		menu(R.id.Guardar_SD);
		assertEquals("No hay tarjeta SD o est\u00e1 contra escritura", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void poisAndContactsScreensOpenFromTheMenu() {
		start();
		menu(R.id.alert);
		// The POI screen opens without a fix. The contacts screens need one first.
		assertEquals(ProximityDisplay.class.getName(), started().getComponent().getClassName());
		menu(R.id.Contactos);
		assertEquals("Primero has de estar ubicado, y a\u00fan no lo est\u00e1s", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// The first fix arrives live, not from the cache.
		Device.moveTo(Device.fix("network", 40.4168, -3.7038));
		menu(R.id.Contactos);
		assertEquals(WhereAreMyFriends.class.getName(), started().getComponent().getClassName());
		menu(R.id.Contactos_Mapa);
		assertEquals(WhereAreMyFriendsMap.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void refreshRestartsAndTheTextItemsShowTheirDialogs() {
		start();
		menu(R.id.Ayuda);
		assertEquals("Ayuda", Device.dialogTitle());
		menu(R.id.troubleshooting);
		assertEquals("Soluci\u00f3n a problemas", Device.dialogTitle());
		menu(R.id.Acuerdo);
		assertEquals("Acuerdo de Licencia final", Device.dialogTitle());
		menu(R.id.Acerca);
		Device.click(DialogInterface.BUTTON_POSITIVE);
		// The about dialog's positive button starts an email intent to the author.
		assertEquals("autor@correo.example", started().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		menu(R.id.Privacy);
		assertEquals("http://privacidad.example/donde_estoy/privacypolicy.htm", started().getDataString());

		menu(R.id.refresh);
		// Refresh finishes this activity and starts a new LocationActivity in its place.
		assertTrue(activity.isFinishing());
		assertEquals(LocationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void pauseStopsUpdatesAndALostGpsFallsBackToTheNetwork() {
		// Both providers have cached fixes and GPS is left enabled, so the activity listens to
		// "gps" first.
		shadowOf(lm).setLastKnownLocation("gps", Device.fix("gps", 40.0, -3.0));
		shadowOf(lm).setLastKnownLocation("network", Device.fix("network", 40.4168, -3.7038));
		start();
		assertTrue(shadowOf(lm).getLocationUpdateListeners("gps").contains(activity));

		controller.pause();
		// Pausing removes the activity from every provider's listeners. Resuming registers it with
		// "gps" again.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(activity));
		controller.resume();
		assertTrue(shadowOf(lm).getLocationUpdateListeners("gps").contains(activity));

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Disabling GPS notifies the activity. idle() runs that callback, after which the activity
		// switches to "network", takes its cached fix, and toasts that the signal was lost.
		Device.idle();
		assertEquals("network", activity.proveedor);
		assertTrue(shadowOf(lm).getLocationUpdateListeners("network").contains(activity));
		assertEquals(40.4168, activity.location.getLatitude(), 1e-9);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se\u00f1al perdida"));
	}
}
