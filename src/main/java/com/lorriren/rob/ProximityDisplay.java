/*
 * Shows a map with the user's position and one marker per saved point of interest (POI), and
 * registers a LocationManager proximity alert for every row read from the database. On creation,
 * cogerdb walks the rows, and transferir copies each row's columns into shared fields (lat_def,
 * lon_def, nombrebd, radiobd, expiracionbd and others). createPositions, registerIntents and
 * initMapView then read those fields, so they must run in that order right after each copy. New
 * POIs come from two dialogs, one for the current location and one for a typed address. Each
 * geocodes on the device, can fall back to an AsyncTask web lookup, fills shared fields
 * (latitud_map, longitud_map, addressString, radiodelpoi, expiracion_cuenta, fecha) and ends in
 * agregardb. The options menu lists, edits, deletes, backs up and restores rows, and most changes
 * finish with reload, which restarts the activity so markers and alerts are rebuilt from the
 * database.
 */
package com.lorriren.rob;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriren.rob.models.LatLonPair;
import com.lorriren.rob.receivers.ProximityAlert;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MapActivity needs isRouteDisplayed to be overridden. Nearly all state lives in instance fields
 * that dialogs, AsyncTasks and helper methods write and read in turn, instead of being passed as
 * parameters.
 */
public class ProximityDisplay extends MapActivity  {
	
	/** Entrada, tabla */
	private ArrayList<LatLonPair> mPositions;
	
	/** API vista del mapa */
	private MapView mMapView;
	
	/**
	 * The button with id satellite. A click recentres the map on the overlay's current fix.
	 */
	private Button myLocationButton;
	
	/** capa de control de la situación en el mapa */
	private MyLocationOverlay mLocOverlay;
	
	/** Filtro de intents de alerta de proximidad */
	private IntentFilter mIntentFilter;
	
	/** Receptor de las alertas de proximidad, registrado una sola vez */
	private ProximityAlert mProximityAlert;
	
	/** controlador del mapa */
	MapController mapController;
	
	/**
	 * setProximityAlert and removeProximityAlert must both build their Intent with this action and
	 * the same request code, because PendingIntent matching compares action and request code and
	 * ignores extras.
	 */
	private static final String PROXIMITY_INTENT_ACTION =
			"com.lorriren.rob.action.PROXIMITY_ALERT";
	 
	private AdView adView;
	
	/**
	 * The fields below carry data between dialogs, AsyncTasks and helpers. A value set in one
	 * callback is read in another, so call order decides which value is used.
	 */
	String poiName_async;
	Double ubicacion_lat, ubicacion_long;
	StringBuilder sbu;
	/**
	 * addressString is the address text stored with a new POI. The dialogs, GetLatLngAsyncTask or
	 * Maps set it, and agregardb reads it.
	 */
	String addressString, descrip, texto_distancia, str1;
	Context cotexto;
	Geocoder gc;
	/**
	 * aguarda is 0 until the first onResume shows the waiting toast and then stays 1, so the toast
	 * appears once per activity instance. ident is the int request code derived from identidad.
	 */
	int ident, aguarda = 0;
	private LocationManager locationManager;
	private Criteria criteria;
	private Button savePointButton, savePointButtonAddress;
	/**
	 * radiodelpoi is the alert radius in metres. expiracion_cuenta is the expiry in milliseconds,
	 * or -1 for never. rowid, exp and radioget hold the row shown by DisplayTitle, so modificarbd
	 * and borrarbd act on that row.
	 */
	long identidad, radiobd, expiracionbd, fila, filaaborrar, expiraciondelpoi, expiracion_cuenta, exp, rowid, radiodelpoi, expiracion_cuenta_update;
	long expiracionget;
	String nombrebd, direccionbd, fechabd, locationName_async, radiodelpois, expiraciondelpois, info_poi, fila_nombre, nombredelpoi;
	String fecham, distanceName_async, expireName_async;
	/**
	 * These hold the edit dialog's three texts. An empty string means keep the stored value.
	 */
	private String nombre_poi_modificarbd, distancia_poi_modificarbd, expira_poi_modificarbd;
	Geocoder geocoder = null;
	String direccionget, fechaget, nombreaborrar;
	private String recordatorio_direccion;
	
	TextView nota;
	/**
	 * latitudget and longitudget are the coordinates of the row shown in the list dialogs.
	 * latitud_map and longitud_map are the coordinates of a POI being created, cut to six decimal
	 * places. lat_def and lon_def are the row being loaded.
	 */
	float latitudget, longitudget, lat_def, lon_def, latitud_map, longitud_map;
	long radioget;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mYearm;
	private int mMonthm;
	private int mDaym;
	String fecha;
	/**
	 * Menu item ids run consecutively from Menu.FIRST, and onOptionsItemSelected switches on them.
	 */
	private static final int AYUDA = Menu.FIRST;
	private static final int LISTADO_POIS = Menu.FIRST + 1;
	private static final int FOTOS_POIS = Menu.FIRST +2;
	private static final int BACKUP = Menu.FIRST +3;
	private static final int RESTORE = Menu.FIRST +4;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.map_display);
		
		// Starts empty so the address dialog opens blank. Only a rejected address dialog fills it.
		recordatorio_direccion = "";
		
		
		adView = (AdView) this.findViewById(R.id.adView);
		// The ad view is shown only after an ad loads and is set to GONE on failure, so the layout
		// gives it no space when no ad is available.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				
			}
			@Override
			public void onAdFailedToLoad(int errorcode) {
				adView.setVisibility(View.GONE);
			}
		});
		
		myLocationButton = (Button) this.findViewById(R.id.satellite);
		myLocationButton.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				// getMyLocation returns null until the overlay has a fix. The click then does
				// nothing.
				GeoPoint punto= mLocOverlay.getMyLocation();

				if (punto != null) { 		
					mapController.animateTo(punto);
				}
			}
			
		});
		
		gc = new Geocoder(this, Locale.getDefault());
		
		// Disponemos el LocationManager en el obtener el proveedor de ubicación que creamos más conveniente
		// Usamos Criteria para ello
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Altitude and bearing are not required, cost is allowed and power should be low.
		// getBestProvider with true considers only enabled providers.
		criteria = new Criteria();
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Chosen once when the activity is created and marked final so the current-location
		// listener can read it. A provider enabled later is only picked up after reload.
		final String provider = locationManager.getBestProvider(criteria, true);
		
		// Configuramos el filtro de intents que se utilizará para escuchar eventos de proximidad
		mIntentFilter = new IntentFilter(PROXIMITY_INTENT_ACTION);
		this.savePointButton = (Button) findViewById(R.id.save_point_button);
		this.savePointButtonAddress = (Button)
				
				findViewById(R.id.save_point_button_address);
				geocoder = new Geocoder(this);
				
				nota = (TextView) this.findViewById(R.id.notainfo);

		// cogerdb must run before enableMyLocation, because mLocOverlay is created inside
		// initMapView, which transferir reaches once per row.
		this.cogerdb();
		// With an empty table no row made the map, so it is made here, without a marker, and
		// mLocOverlay exists before enableMyLocation below.
		if (mLocOverlay == null) {
			mPositions = new ArrayList<LatLonPair>();
			this.initMapView();
		}
		
		// Starts location updates on the overlay. onResume calls this again and onPause stops
		// them.
		mLocOverlay.enableMyLocation();
		
		// Dialog for a POI at a typed address. It has an address field, a required name, an
		// optional radius and optional expiry days.
		savePointButtonAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A defensive reset so setText and length below always get a string.
				if (recordatorio_direccion == null) {
					recordatorio_direccion = "";
				}
				
				AlertDialog.Builder adbfinal = new AlertDialog.Builder(ProximityDisplay.this);
				final LinearLayout lila1= new LinearLayout(ProximityDisplay.this);
				lila1.setOrientation(LinearLayout.VERTICAL);
				final EditText alert_nombre = new EditText(ProximityDisplay.this);
				// Length filters cap the name at 20 characters, the radius at 6 digits and the
				// days at 4. With TYPE_CLASS_NUMBER the numeric fields take digits only, so
				// Long.parseLong sees at most 999999 or 9999.
				InputFilter[] FilterArray_nombre = new InputFilter[1];
				FilterArray_nombre[0] = new InputFilter.LengthFilter(20);
				final EditText alert_distancia = new EditText(ProximityDisplay.this);
				InputFilter[] FilterArray_distancia = new InputFilter[1];
				FilterArray_distancia[0] = new InputFilter.LengthFilter(6);
				final EditText alert_expira = new EditText(ProximityDisplay.this);
				InputFilter[] FilterArray_expira = new InputFilter[1];
				FilterArray_expira[0] = new InputFilter.LengthFilter(4);
				final EditText direccion = new EditText(ProximityDisplay.this);
				
				lila1.addView(direccion);
				direccion.setHint(" thyssen,madrid o gran via,10,vigo");
				direccion.setInputType(InputType.TYPE_CLASS_TEXT);
				// Refills the address typed before the last rejected attempt and puts the cursor
				// at its end.
				direccion.setText(recordatorio_direccion);
				if (!(direccion.equals(""))) {
					direccion.setSelection(recordatorio_direccion.length());
				}
				lila1.addView(alert_nombre);
				alert_nombre.setFilters(FilterArray_nombre);
				alert_nombre.setHint(" Nombre del POI (obligatorio)");
				alert_nombre.setInputType(InputType.TYPE_CLASS_TEXT);
				lila1.addView(alert_distancia);
				alert_distancia.setFilters(FilterArray_distancia);
				alert_distancia.setHint(" Distancia de alerta (opc.) - 250m.");
				alert_distancia.setInputType(InputType.TYPE_CLASS_NUMBER);
				lila1.addView(alert_expira);
				alert_expira.setFilters(FilterArray_expira);
				alert_expira.setHint(" Días que expira (opc.) - Nunca");
				alert_expira.setInputType(InputType.TYPE_CLASS_NUMBER);
				adbfinal.setView(lila1);
				adbfinal.setTitle("POI de una dirección");
				adbfinal.setCancelable(true);
				adbfinal.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A save needs a non-empty name and an address of at least three
						// characters. Otherwise the else branch keeps the address and shows a
						// warning.
						if (!(alert_nombre.getText().toString().equals("")) && direccion.length() >= 3) { 

						locationName_async = "";
						
				try {	
					
					// Asks the device geocoder for up to five matches, and only the first is used.
					// An IOException, for example when the service is unreachable, is caught below
					// and shown as an error dialog.
					List<Address> addressList = geocoder.getFromLocationName(
							direccion.getText().toString(), 5);
			
					StringBuilder sbu_address = new StringBuilder();
					
					if (addressList != null && addressList.size()>0) {
						// Coordinates are cut to six decimals through integer microdegrees. For
						// example, 40.4168347 × 1E6 gives 40416834, which is stored as 40.416834f.
						int lat_address = (int) (addressList.get(0).getLatitude()*1E6);
						int lng_address = (int) (addressList.get(0).getLongitude()*1E6);
	
						ubicacion_lat = addressList.get(0).getLatitude();
						ubicacion_long = addressList.get(0).getLongitude();
						latitud_map= lat_address/1e6f;
						longitud_map= lng_address/1e6f;
						Address address = addressList.get(0);
						sbu_address.append(address.getAddressLine(0)).append("\n");
						sbu_address.append(address.getLocality());
						
						addressString = sbu_address.toString();
						
						nombredelpoi = alert_nombre.getText().toString();
						
						// An empty radius means the default of 250 metres. Otherwise the digits
						// are parsed, so "500" gives 500.
						if (alert_distancia.getText().toString().equals("")) {
							radiodelpoi = 250;
						} else {
							radiodelpois = alert_distancia.getText().toString();
							radiodelpoi = Long.parseLong(radiodelpois);
						}
						
						// -1 is the never-expire value that addProximityAlert accepts. Days become
						// milliseconds, so 3 days gives 3 × 24 × 60 × 60 × 1000 = 259,200,000. The
						// first factor is a long, so even 9999 days (863,913,600,000 ms) fits.
						if (alert_expira.getText().toString().equals("")) {
							expiracion_cuenta = -1;
						} else {
							expiraciondelpois = alert_expira.getText().toString();
							expiraciondelpoi = Long.parseLong(expiraciondelpois);
							expiracion_cuenta = expiraciondelpoi * 24 * 60 * 60 *1000;
						}
						// Builds the creation date as day-month-year without zero padding.
						// Calendar.MONTH counts from zero, which is why 1 is added: index 2 is
						// written as 3.
						Calendar c = Calendar.getInstance();
				        mYear = c.get(Calendar.YEAR);
				        mMonth = c.get(Calendar.MONTH);
				        mDay = c.get(Calendar.DAY_OF_MONTH);
				        StringBuilder date = new StringBuilder();
				        date.append(mDay).append("-");
				        date.append(mMonth + 1).append("-");
				        date.append(mYear);
				        fecha=date.toString();
				        
				        // Sin Geocoder o sin dirección se busca la ubicación en segundo plano
				        if (!Geocoder.isPresent() || (addressString.equals("")) || addressString == null) {
				        	locationName_async = direccion.getText().toString();
				        	new GetLatLngAsyncTask().execute();
				        	
				        } else {
						agregardb();
				        }
		}
				else {
					Toast textos=Toast.makeText(ProximityDisplay.this,getString(R.string.geocoder), Toast.LENGTH_LONG);
					textos.setGravity(Gravity.CENTER, 0, 0);
					textos.show();
					
				}	
				
				} catch (IOException e) {
					AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
					adb.setTitle("Error");
					adb.setIcon(R.drawable.icon);
					adb.setMessage("No se ha podido dar con una ubicación mínimamente concreta. Vuelve a intentarlo.\nPor favor, cerciórate de que tienes GPS o al menos cierta cobertura de teléfono o conexión Wi-Fi. Bajas señales no son suficientes.");
					adb.setPositiveButton("Volver", null);
					
					adb.show();
				} catch (Exception e) { e.printStackTrace(); }

			} else {
				
				// Keeps an address longer than two characters, so reopening the dialog after this
				// warning shows it again.
				if(direccion.length() > 2) {
					recordatorio_direccion = direccion.getText().toString();
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
				adb.setTitle("Aviso");
				
				adb.setIcon(R.drawable.icon);
				adb.setMessage("Por favor, el nombre y/o la dirección no están cumplimentadas.");
				adb.setPositiveButton("Volver", null);
				adb.show();
			
			}
		
					}});
				adbfinal.setNeutralButton("Cancelar", null);
				adbfinal.show();
		}
	});
		
		
		// Dialog for a POI at the current location. It has a required name, an optional radius and
		// optional expiry days.
		savePointButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
				AlertDialog.Builder adbfinal = new AlertDialog.Builder(ProximityDisplay.this);
				final LinearLayout lila1= new LinearLayout(ProximityDisplay.this);
				lila1.setOrientation(LinearLayout.VERTICAL);
				final EditText alert_nombre = new EditText(ProximityDisplay.this);
				InputFilter[] FilterArray_nombre = new InputFilter[1];
				FilterArray_nombre[0] = new InputFilter.LengthFilter(20);
				final EditText alert_distancia = new EditText(ProximityDisplay.this);
				InputFilter[] FilterArray_distancia = new InputFilter[1];
				FilterArray_distancia[0] = new InputFilter.LengthFilter(6);
				final EditText alert_expira = new EditText(ProximityDisplay.this);
				InputFilter[] FilterArray_expira = new InputFilter[1];
				FilterArray_expira[0] = new InputFilter.LengthFilter(4);
				lila1.addView(alert_nombre);
				alert_nombre.setFilters(FilterArray_nombre);
				alert_nombre.setHint(" Nombre del POI (obligatorio)");
				alert_nombre.setInputType(InputType.TYPE_CLASS_TEXT);
				lila1.addView(alert_distancia);
				alert_distancia.setFilters(FilterArray_distancia);
				alert_distancia.setHint(" Distancia de alerta (opc.) - 250m.");
				alert_distancia.setInputType(InputType.TYPE_CLASS_NUMBER);
				lila1.addView(alert_expira);
				alert_expira.setFilters(FilterArray_expira);
				alert_expira.setHint(" Días que expira (opc.) - Nunca");
				alert_expira.setInputType(InputType.TYPE_CLASS_NUMBER);
				adbfinal.setView(lila1);
				adbfinal.setTitle("POI de mi ubicación");
				adbfinal.setCancelable(true);
				adbfinal.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				
	            // Reads the last fix of the provider chosen in onCreate. This can be null when
	            // that provider has no fix yet, which the second branch handles.
	            Location location = locationManager.getLastKnownLocation(provider);
				
				// The name is checked before the location, so an empty name shows its own warning
				// even when there is no fix.
				if ((alert_nombre.getText().toString().equals(""))) {
					AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
					adb.setTitle("Aviso");
					adb.setIcon(R.drawable.icon);
					adb.setMessage("Por favor, vuelve a repetir la operación y rellena el campo 'Nombre del POI'.");
					adb.setPositiveButton("Volver", null);
					adb.show();
				} else if (location == null) {
					AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
					adb.setTitle("Aviso");
					adb.setIcon(R.drawable.icon);
					adb.setMessage("No tienes el servicio de ubicación activado en este momento o no te es posible ubicar.\n\nInténtalo más tarde o cerciórate de que el sevicio de Ubicación está activado.");
					adb.setPositiveButton("Volver", null);
					adb.show();
				} else 
			
				{
	       			try {
	       				ubicacion_lat = location.getLatitude();
	       				ubicacion_long = location.getLongitude();
	       				int latitude = (int)(location.getLatitude()*1e6);
	       				int longitude = (int)(location.getLongitude()*1e6);
	       				latitud_map = latitude/1e6f;
	       				longitud_map = longitude/1e6f;
	       			// Reverse geocodes the fix into one address on the device. An IOException goes
	       			// to the error dialog below, and an empty list goes to the else branch.
	       			List<Address> addresses = gc.getFromLocation(ubicacion_lat, ubicacion_long, 1);
	       			StringBuilder sbu = new StringBuilder();

	       			if (addresses.size() >0) {
	       				Address address = addresses.get(0);
	       				sbu.append(address.getAddressLine(0)).append("\n");
	       				sbu.append(address.getLocality());
						addressString = sbu.toString();
		       			nombredelpoi = alert_nombre.getText().toString();

		       			
						if (alert_distancia.getText().toString().equals("")) {
							radiodelpoi = 250;
						} else {
							radiodelpois = alert_distancia.getText().toString();
							radiodelpoi = Long.parseLong(radiodelpois);
						}
						
						if (alert_expira.getText().toString().equals("")) {
							expiracion_cuenta = -1;
						} else {
							expiraciondelpois = alert_expira.getText().toString();
							expiraciondelpoi = Long.parseLong(expiraciondelpois);
							expiracion_cuenta = expiraciondelpoi * 24 * 60 * 60 *1000;
						}
						
						Calendar c = Calendar.getInstance();
				        mYear = c.get(Calendar.YEAR);
				        mMonth = c.get(Calendar.MONTH);
				        mDay = c.get(Calendar.DAY_OF_MONTH);
				        StringBuilder date = new StringBuilder();
				        date.append(mDay).append("-");
				        date.append(mMonth + 1).append("-");
				        date.append(mYear);
				        fecha=date.toString();
				        
				        // Without a device geocoder, the Maps task reverse geocodes on the web.
				        // Its onPostExecute calls agregardb whatever the lookup returned, using
				        // the address it set or the one already here.
				        if (!Geocoder.isPresent() || (addressString.equals("")) || addressString == null) {
				        	
				    	new Maps().execute();
				        } else {
						agregardb();
					}
	       			
	       			} else {
	       						AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
	       						adb.setTitle("Error");
	        					adb.setIcon(R.drawable.icon);
	        					adb.setMessage("No se ha podido dar con una ubicación mínimamente concreta. Vuelve a intentarlo.\nPor favor, cerciórate de que tienes GPS o al menos cierta cobertura de teléfono o conexión Wi-Fi. Bajas señales no son suficientes.");
	        					adb.setPositiveButton("Volver", null);
	        					adb.show();
	        		
	       			}

	       			
	       			} catch (IOException e) {
	       				AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
	       				adb.setTitle("Error");
	       				adb.setIcon(R.drawable.icon);
	       				adb.setMessage("No se ha podido dar con una ubicación mínimamente concreta. Vuelve a intentarlo.\nPor favor, cerciórate de que tienes GPS o al menos cierta cobertura de teléfono o conexión Wi-Fi. Bajas señales no son suficientes.");
	       				adb.setPositiveButton("Volver", null);
	       				adb.show();
	       			}
				}
				}});
				
				adbfinal.setNeutralButton("Cancelar", null);
				adbfinal.show();
					
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}
	
	
	/**
	 * Restarts the activity with its own intent and no transition animation. finish leads to
	 * onDestroy, which unregisters the receiver and removes an alert. The new instance then
	 * reloads every row and registers the alerts again.
	 */
	public void reload() {
	    Intent intent = getIntent();
	    overridePendingTransition(0, 0);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    finish();

	    overridePendingTransition(0, 0);
	    startActivity(intent);
	}
	
/**
 * Opens the database and calls transferir once for each row. An empty cursor skips the loop, and
 * onCreate then builds the map without markers. The cursor and adapter are closed afterwards.
 */
private void cogerdb() {
    	
    	// Open the database.
		DBAdapter cogerdb = new DBAdapter(this);
    	cogerdb.open();
    	
    	// Recorre todos los POIs guardados
    	Cursor c = cogerdb.getAllTitles();
    	if (c.moveToFirst())
    	{
    	    do {
    	    	transferir(c);
    	    } while (c.moveToNext());
    	}
    	c.close();
    	cogerdb.close();
    }

/**
 * Column order is 0 id, 1 latitude, 2 name, 3 longitude, 4 address, 5 date, 6 radius and 7 expiry,
 * which is the argument order agregardb passes to insertTitle. The three calls after the copy read
 * these fields, so each row gets its own alert, a new location overlay and a marker overlay.
 */
private void transferir(Cursor c) {
	identidad = c.getLong(0);
    lat_def = (c.getFloat(1));
    lon_def = (c.getFloat(3));
    nombrebd = (c.getString(2));
    direccionbd = (c.getString(4));
    fechabd = (c.getString(5));
    radiobd = (c.getLong(6));
    expiracionbd = (c.getLong(7));
    this.createPositions();
	this.registerIntents();
	this.initMapView();
}

/**
 * Shows the cursor's current row. It also stores that row's id, coordinates, radius and expiry in
 * fields, so the Modificar and Borrar buttons act on the row on screen. Expiry is shown in whole
 * days, so 259,200,000 ms becomes 3.
 */
public void DisplayTitle(final Cursor cu)
{
	// Makes sure location updates are running so distancia can find a fix.
	mLocOverlay.enableMyLocation();
	exp = cu.getLong(7);
	Long expir = exp/(24*60*60*1000);
	fila_nombre = cu.getString(2);
	rowid = (cu.getLong(0));
	latitudget = (cu.getFloat(1));
	longitudget = (cu.getFloat(3));
	direccionget = cu.getString(4);
	fechaget = cu.getString(5);
	radioget = (cu.getLong(6));
	// distancia reads latitudget and longitudget, so it must run after they are set above. It
	// fills texto_distancia for the message.
	distancia();
	if (exp != -1) {
		info_poi = "Nombre: "+ cu.getString(2)+ "\nDirección: "+ cu.getString(4)+"\n"+texto_distancia+"\nFecha de creación/modificación:  "+ cu.getString(5) + "\nRango salto de alerta: "+ cu.getLong(6)+ " m."+"\nAlerta caduca en " + expir + " días tras creación/modificación.";
	} else {
		info_poi = "Nombre: "+ cu.getString(2)+ "\nDirección: "+ cu.getString(4)+"\n"+texto_distancia+"\nFecha creación/modificación:  "+ cu.getString(5) + "\nRango salto de alerta: "+ cu.getLong(6)+ " m."+"\nCaducidad de la alerta: Nunca caduca";
	}
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Mis POIs");
	builder.setIcon(R.drawable.icon);
	builder.setMessage(info_poi);
	builder.setCancelable(true);
	builder.setPositiveButton("Ver otro", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	  
	        	   // On the last row the cursor is closed. Otherwise the cursor moves on and a new
	        	   // dialog shows the next row, so each click steps forward once.
	        	   if (cu.isLast() == true) {
	        		   Toast.makeText(ProximityDisplay.this, "Ya no hay más POIs", Toast.LENGTH_LONG).show();
	        		   cu.close();
	        		   cerrarbd();
	        		   dialog.cancel();
	        	   } else {
	        	   cu.moveToNext();
	        	   	DisplayTitle (cu);
	        	   }
	           }
	           });
	// At least one of the three fields must be filled. An empty field keeps the stored value, and
	// "0" days means never expire. modificarbd merges the values with the row in the fields.
	builder.setNegativeButton("Modificar POI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					nombre_poi_modificarbd = "";
					distancia_poi_modificarbd = "";
					expira_poi_modificarbd = "";

				
					AlertDialog.Builder adbfinal = new AlertDialog.Builder(ProximityDisplay.this);
					final LinearLayout lila1= new LinearLayout(ProximityDisplay.this);
					lila1.setOrientation(LinearLayout.VERTICAL);
					final EditText alert_nombre = new EditText(ProximityDisplay.this);
					InputFilter[] FilterArray_nombre = new InputFilter[1];
					FilterArray_nombre[0] = new InputFilter.LengthFilter(20);
					final EditText alert_distancia = new EditText(ProximityDisplay.this);
					InputFilter[] FilterArray_distancia = new InputFilter[1];
					FilterArray_distancia[0] = new InputFilter.LengthFilter(6);
					final EditText alert_expira = new EditText(ProximityDisplay.this);
					InputFilter[] FilterArray_expira = new InputFilter[1];
					FilterArray_expira[0] = new InputFilter.LengthFilter(4);
					lila1.addView(alert_nombre);
					alert_nombre.setFilters(FilterArray_nombre);
					alert_nombre.setHint(" Nombre del POI");
					alert_nombre.setInputType(InputType.TYPE_CLASS_TEXT);
					lila1.addView(alert_distancia);
					alert_distancia.setFilters(FilterArray_distancia);
					alert_distancia.setHint(" Distancia de alerta (metros");
					alert_distancia.setInputType(InputType.TYPE_CLASS_NUMBER);
					lila1.addView(alert_expira);
					alert_expira.setFilters(FilterArray_expira);
					alert_expira.setHint(" Días que expira ('0' para nunca)");
					alert_expira.setInputType(InputType.TYPE_CLASS_NUMBER);
					adbfinal.setView(lila1);
					adbfinal.setTitle("Modificar POI");

					adbfinal.setCancelable(true);
					adbfinal.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							if (alert_nombre.getText().toString().equals("") && alert_distancia.getText().toString().equals("") && alert_expira.getText().toString().equals("")) {
								Toast.makeText(ProximityDisplay.this, "No modificado, debes rellenar al menos 1 campo de los 3", Toast.LENGTH_LONG).show();
							} else {
								nombre_poi_modificarbd = alert_nombre.getText().toString();
								distancia_poi_modificarbd = alert_distancia.getText().toString();
								expira_poi_modificarbd = alert_expira.getText().toString();
								modificarbd();
							}
							
						}});
						adbfinal.setNeutralButton("Cancelar", null);
						adbfinal.show();
	           		}
				});	   

	// Deletes rowid, which is the row of the dialog on screen.
	builder.setNeutralButton("Borrar POI", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			borrarbd();
       		}
	});
	builder.show();

}


/**
 * The same row-by-row walk as DisplayTitle, but it shows only name and address. It stores the
 * coordinates that streetview opens.
 */
public void DisplayTitle_foto(final Cursor cf)
{
	latitudget = (cf.getFloat(1));
	longitudget = (cf.getFloat(3));
	fila_nombre = cf.getString(2);
	rowid = (cf.getLong(0));
	direccionget = cf.getString(4);
	String mensaje = "Nombre: "+ cf.getString(2)+ "\nDirección: "+ cf.getString(4)+"\n";
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Mis POIs");
	builder.setIcon(R.drawable.icon);
	builder.setMessage(mensaje);
	builder.setCancelable(true);
	builder.setPositiveButton("Ver otro", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	  
	        	   if (cf.isLast() == true) {
	        		   Toast.makeText(ProximityDisplay.this, "Ya no hay más POIs", Toast.LENGTH_LONG).show();
	        		   cf.close();
	        		   cerrarbd();
	        		   dialog.cancel();
	        	   } else {
	        	   cf.moveToNext();
	        	   	DisplayTitle_foto (cf);
	        	   }
	           }
	           });
	builder.setNeutralButton("Ver foto (Beta)", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id)
		{
			streetview();
		}
		
	});
	builder.show();
}

	/**
	 * Opens a google.streetview view URI whose cbll part is "latitude,longitude" built from the
	 * shown row. If no app handles it, startActivity throws and a dialog lists the likely reasons.
	 * In either case the map then animates to the POI.
	 */
	private void streetview() {
		Uri uri = Uri.parse(latitudget + "," + longitudget);
		String streetview = "google.streetview:cbll=" + uri + "&cbp=12,322.95,,0,-8.81";
		final Intent streetIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(streetview));
		try {
			startActivity(streetIntent);
		} catch (Exception e) {
			AlertDialog.Builder adb = new AlertDialog.Builder(ProximityDisplay.this);
			adb.setTitle("Street View de Google");
			adb.setMessage("Error por una de estas razones:\n\n1.La ubicación del POI no es válida o ambigua.\n\n2. 'Street View' de Google no está instalado en este dispositivo (instálalo gratuitamente desde 'Market').\n\n3.No dispones de conexión a Internet.");
			adb.setPositiveButton("Volver", null);
			adb.show();
		}
		int pt_lat_esp_streetview = (int) (latitudget * 1e6);
		int pt_lng_esp_streetview = (int) (longitudget * 1e6);
		GeoPoint punto_streetview = new GeoPoint(pt_lat_esp_streetview, pt_lng_esp_streetview);		
		mapController.animateTo(punto_streetview);
		
	}

	/**
	 * Needs latitudget and longitudget set first. Location objects with an empty provider name
	 * exist only for distanceTo, which gives metres truncated to an int. From 1000 m upwards the
	 * text uses km with one decimal, so 1534 m gives 1.5 with the locale's decimal mark. 999 m
	 * stays "999 m.", and with no fix a fixed message is used.
	 */
	private void distancia() {
		
		Location poilocation = new Location("");
		poilocation.setLatitude(latitudget);
		poilocation.setLongitude(longitudget);
		
		if (mLocOverlay.getMyLocation() == null) {
			texto_distancia = "Imposible calcular la distancia; revisa GPS, etc...";
		}else {
			Location milocation = new Location("");
			milocation.setLatitude(mLocOverlay.getMyLocation().getLatitudeE6()/1e6);
			milocation.setLongitude(mLocOverlay.getMyLocation().getLongitudeE6()/1e6);
			
			int distancia = (int) milocation.distanceTo(poilocation);
			if (distancia >= 1000) {
				float distancia_km = distancia / (float)1000;
				DecimalFormat df = new DecimalFormat("0.0");
				String sPi = df.format(distancia_km);
				texto_distancia = "Estás a " + sPi  + " km." ;
			} else {
			 texto_distancia = "Estás a " + String.valueOf(distancia) + " m.";
			}
		}
	}

/**
 * Creates a new DBAdapter and calls close on it.
 */
private void cerrarbd() {
	 DBAdapter cerrarbd = new DBAdapter(this);
	 cerrarbd.close();
}

/**
 * An empty name falls back to fila_nombre and an empty radius to radioget. Expiry uses exp when
 * empty, -1 for "0", and otherwise days × 86,400,000, so "7" gives 604,800,000. Coordinates and
 * address are written back unchanged, and the date becomes today. Registered alerts keep their old
 * values until a reload re-registers them.
 */
private void modificarbd() {
	
	String nombredelpoi_update;
	if (nombre_poi_modificarbd.equals("")) {
		nombredelpoi_update = fila_nombre;
	} else {
		nombredelpoi_update = nombre_poi_modificarbd;
	}
	long radiodelpoi_update;
	if (distancia_poi_modificarbd.equals("")) {
		radiodelpoi_update = radioget;
	} else {
		radiodelpoi_update = Long.parseLong(distancia_poi_modificarbd);
	}

	if (expira_poi_modificarbd.equals("")) {
		expiracion_cuenta_update = exp;
	} else {
		// "0" is tested before parsing, so it becomes -1 (never) rather than zero milliseconds.
		if (expira_poi_modificarbd.equals("0")) {
			exp = -1;
			expiracion_cuenta_update = exp;
		} else {
		long expiraciondelpoi_update = Long.parseLong(expira_poi_modificarbd);
		expiracion_cuenta_update = expiraciondelpoi_update * 24 * 60 * 60 * 1000;
		}
	}
		
	
	Calendar ca = Calendar.getInstance();
    mYearm = ca.get(Calendar.YEAR);
    mMonthm = ca.get(Calendar.MONTH);
    mDaym = ca.get(Calendar.DAY_OF_MONTH);
    StringBuilder date = new StringBuilder();
    date.append(mDaym).append("-");
    date.append(mMonthm + 1).append("-");
    date.append(mYearm);
    fecham=date.toString();
	
	DBAdapter actualizar = new DBAdapter(this);
	actualizar.close();
	actualizar.open();
	
	boolean didUpdate = actualizar.updateTitle(rowid, latitudget, nombredelpoi_update, longitudget, direccionget, fecham, radiodelpoi_update, expiracion_cuenta_update);
	// On success the row is read again by id and shown. If it isn't found, the user is sent back
	// to the list.
	if (didUpdate) {
		Toast.makeText(ProximityDisplay.this, "POI " + "'" + fila_nombre + "'" +" modificado", Toast.LENGTH_LONG).show();
		Cursor c = actualizar.getTitle(rowid);
    	if (c.moveToFirst()) {
			DisplayTitleUpdated(c);
			} else {
				Toast.makeText(this, "No se encuentra el POI modificado. Vuelve a la opción 'Ver y Editar Mis POIs'", Toast.LENGTH_LONG).show();
		}
		c.close();
		actualizar.close();
	} else	
		Toast.makeText(ProximityDisplay.this, "POI sin modificar. Recuerda: En la ventana principal debes editar los campos que quieras actualizar", Toast.LENGTH_LONG).show();
}
	/**
	 * The expiry line uses expiracion_cuenta_update from modificarbd rather than column 7. Its
	 * button reloads the activity so the map and alerts pick up the change.
	 */
	private void DisplayTitleUpdated(Cursor c) {

		if (expiracion_cuenta_update != -1) {
			Long expir = expiracion_cuenta_update / (24 * 60 * 60 * 1000);
			info_poi = "Nombre: " + c.getString(2) + ".\nDirección: " + c.getString(4) + ".\nFecha modificación:  " + c.getString(5) + "\nRango salto de alerta: " + c.getLong(6) + " m." + "\nAlerta caduca en " + expir + " días tras creación/modificación.";
		} else {
			info_poi = "Nombre: " + c.getString(2) + ".\nDirección: " + c.getString(4) + ".\nFecha modificación:  " + c.getString(5) + "\nRango salto de alerta: " + c.getLong(6) + " m." + "\nCaducidad de la alerta: Nunca caduca.";
		}

		AlertDialog.Builder builder_updated = new AlertDialog.Builder(this);
		builder_updated.setTitle("Resultado POI actualizado");
		builder_updated.setIcon(R.drawable.icon);
		builder_updated.setMessage(info_poi);
		builder_updated.setCancelable(true);
		builder_updated.setPositiveButton("Cargar BD actualizada",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cerrarbd();
						reload();

					}
				});
		builder_updated.show();
	}


/**
 * Deletes the row shown in the list dialog. On success the activity reloads, so the map is rebuilt
 * from the remaining rows. On failure only a toast is shown.
 */
private void borrarbd() {
	DBAdapter borrar = new DBAdapter(this);
	borrar.close();
	borrar.open();
	boolean didBorrar = borrar.deleteTitle(rowid);
	if (didBorrar) {
		Toast.makeText(ProximityDisplay.this, "POI " + "'" + fila_nombre + "'" +" borrado. Actualizando BD y Mapa...", Toast.LENGTH_LONG).show();

	borrar.close();
	reload();
}
	else	
	Toast.makeText(ProximityDisplay.this, "No se puede borrar este POI. Sal del listado y vuelve a intentarlo", Toast.LENGTH_LONG).show();
}

/**
 * Inserts the new POI with arguments in the order latitude, name, longitude, address, date, radius
 * and expiry, which matches the columns transferir reads. The dialog can't be cancelled, and its
 * button reloads so the new row gets its marker and alert. show returns at once, so the map
 * animates to the point while the dialog is open.
 */
private void agregardb() {
	
	DBAdapter db = new DBAdapter(this);
	db.open();
		db.insertTitle(latitud_map,nombredelpoi, longitud_map, addressString, fecha, radiodelpoi, expiracion_cuenta);
	db.close();
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Información");
	builder.setIcon(R.drawable.icon);
	builder.setMessage("El POI "+ "'" + nombredelpoi + "'"+"\nse ha guardado correctamente.\n\n" +"Este POI está en:\n" + addressString  + ".\n\n" +"Pulsa 'Volver' para actualizar el Mapa de visión Global. Es importante usar GPS para que el POI quede fijado en su ubicación exacta.")
	       .setCancelable(false)
	       .setNegativeButton("Volver", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	                    reload();
	           }
	       });
	builder.show();
	int pt_lat_esp = (int)(latitud_map *1e6);
	int pt_lng_esp = (int)(longitud_map *1e6);
	GeoPoint punto = new GeoPoint(pt_lat_esp,pt_lng_esp);		
	mapController.animateTo(punto);

}


    
    /**
     * Resumes the ad, shows the waiting toast once, restarts location updates and registers the
     * proximity receiver if it isn't registered yet.
     */
    @Override
	protected void onResume() {
		super.onResume();
		adView.resume();
        
		if (recordatorio_direccion == null) {
			 recordatorio_direccion = "";
		}

        if (aguarda==0) {
		Toast waittoast = Toast.makeText(this, "Aguarda a que aparezca el círculo azul con tu ubicación; puede tardar varios segundos", Toast.LENGTH_LONG);
		waittoast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		waittoast.show();	
		aguarda = 1;
        } 
		// Usamos el Overlay para mostrar la ubicación actual
		mLocOverlay.enableMyLocation();
		
		// Registramos el BroadcastReceiver que recibe las notificaciones
		if (mProximityAlert == null) {
			// While registered, broadcasts with PROXIMITY_INTENT_ACTION reach this receiver,
			// including those fired by the alerts from setProximityAlert.
			mProximityAlert = new ProximityAlert();
			registerReceiver(mProximityAlert, mIntentFilter);
		}
	}
	/**
	 * Stops location updates while the activity is not in the foreground. onResume starts them
	 * again.
	 */
	@Override
	protected void onPause() {
		adView.pause();
		mLocOverlay.disableMyLocation();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Location updates are stopped again here, the same as in onPause.
		mLocOverlay.disableMyLocation();
	}
	
	/**
	 * Crea la lista de posiciones con el POI actual
	 */
	private void createPositions() {
		// Always exactly one pair, built from lat_def and lon_def of the row transferir is
		// loading.
		mPositions = new ArrayList<LatLonPair>();
		
		mPositions.add(new LatLonPair(lat_def, lon_def));
	}
	
	/**
	 * registramos intents paralelamente a las carteras 
	 */
	private void registerIntents() {
		// The row id, cast to int, is the PendingIntent request code, so each row id gets its own
		// PendingIntent. Registering the same id again replaces the extras because of
		// FLAG_UPDATE_CURRENT.
		ident = (int) identidad;
		for (int i = 0; i < mPositions.size(); i++) {
			LatLonPair latLon = mPositions.get(i);
			setProximityAlert( latLon.getLatitude(), latLon.getLongitude(), ident);
		}
	}

	/**
	 * desregistramos todos los que hemos registrado, iterando sobre todo el conjunto de datos paralelo al de los intents
	 */
	private void unregisterIntents() {
		// identidad holds the id last copied by transferir, which after cogerdb is the last row.
		// The loop runs once per entry of mPositions.
		ident = (int) identidad;
		for (int i = 0; i < mPositions.size(); i++) {
			removeProximityAlert(ident) ;
		}
	}
	
	/**
	 * Set a proximity alert
	 * @param lat
	 * @param lon
	 * @param requestCode 
	 */
	private void setProximityAlert(double lat, double lon, int requestCode) {
		
		// The row's radius in metres as a float. A stored 0 is raised to 10 m below.
		float radius_alert = radiobd;
		
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
		// Extras for the receiver: the request code under EventIDIntentExtraKey, the POI name
		// under keyword and the radius under keyword1.
		intent.putExtra("EventIDIntentExtraKey", requestCode);
		intent.putExtra("keyword", nombrebd);
		intent.putExtra("keyword1", radiobd);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same action and request
		// code and replaces its extras with these.
		PendingIntent proximityIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		if (radius_alert == 0) {
			radius_alert = 10;
		}
		// -1: modo de expiración nunca

		locManager.addProximityAlert(lat_def, lon_def, radius_alert, expiracionbd, proximityIntent);
	}

	 /**
	 * Inicializar el MapView para tener el comportamiento adecuado
	 */
	private void initMapView() {
		// Each call creates and adds a new MyLocationOverlay, turns on zoom controls, takes the
		// controller, sets zoom 10 and adds the current row's marker.
		mMapView = (MapView) findViewById(R.id.MapDisplayMapView);
		
		// Configurar Overlay para mostrar la posición actual
		mLocOverlay = new MyLocationOverlay(getApplicationContext(), mMapView);

		
		List<Overlay> overlays = mMapView.getOverlays();
		overlays.add(mLocOverlay);
		
		// Mostrar controles de zoom
		mMapView.setBuiltInZoomControls(true);
		
		// Controlador
		mapController = mMapView.getController();
		int zoomLevel = 10;
		mapController.setZoom(zoomLevel);
		
		addPositionOverlays();
	}
	
	private void addPositionOverlays()
	{
		
		   // Converts stored milliseconds to whole days for the marker text, so 604,800,000 gives
		   // 7. The value is unused when expiry is -1.
		   Long expir = expiracionbd/(24*60*60*1000);
		   
		   if (expiracionbd != -1) {
			   descrip = "Mi POI " + "'" + nombrebd + "'" + "\nestá situado en:\n" + direccionbd + ".\n\n" + "Se creó/modificó el:\n" + fechabd + ".\n\n" + "Su Alerta salta a los " + 
				   radiobd + " metros y expira en " + expir + " días tras su creación/modificación.\n\n" + "Las coordenadas son:\nLat: " + lat_def+"\n"+ "Long: "+
				   lon_def;
	   } else {
			   descrip = "Mi POI " + "'" + nombrebd + "'" + "\nestá situado en:\n" + direccionbd + ".\n\n" + "Se creó/modificó el:\n" + fechabd + ".\n\n" + "Su Alerta salta a los " +
		   	   radiobd + " metros y no expira nunca.\n\n" + "Las coordenadas son:\nLat: " + lat_def + "\n"+ "Long: " + lon_def;
	   }
				 
		// descrip is built from the current row's fields, so it must be computed before the
		// markers are added, and it describes only this row.
		List<Overlay> mapOverlays = mMapView.getOverlays();
		Drawable drawable = getResources().getDrawable(R.drawable.map_marker);

		OverlayItem overlayitem;

		// One itemized overlay per call, using the map_marker drawable. Each position becomes an
		// item titled Info POI with descrip as its text. Because mPositions has one entry, the
		// overlay is added to the map once.
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
		
		for (int i = 0; i < mPositions.size(); i++) {
			
		LatLonPair latLon = mPositions.get(i);
		overlayitem = new OverlayItem(latLon.getGeoPoint(), "Info POI",
		descrip);
		
		itemizedoverlay.addOverlay(overlayitem);

		mapOverlays.add(itemizedoverlay);
		
	
}
	}
	
	/**
	 * Adds the five items in group 0 with order 0, so they appear in the order added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, AYUDA, 0, R.string.menu_ayuda);
		menu.add(0, LISTADO_POIS, 0, R.string.menu_listado_pois);
		menu.add(0, FOTOS_POIS, 0, R.string.menu_fotos);
		menu.add(0, BACKUP, 0, R.string.menu_backup);
		menu.add(0, RESTORE, 0, R.string.menu_restore);
		return true;
}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored. Known ids return true and the default case returns
		// false.
		super.onOptionsItemSelected(item);
		boolean result;
		
		switch (item.getItemId()) {
		
		case AYUDA:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("Ayuda - Mis POIs con Alerta");
			builder2.setIcon(R.drawable.icon);
			builder2.setMessage("1. Ante todo, es altamente recomendable utilizar GPS en lugar de Red de telefonía o WiFi, de manera que la ubicación de un POI sea la más precisa posible. Además te permitiría disponer de plena Navegación GPS.\n2. Tu ubicación queda marcada con un circulo azul que según qué circunstancias, tarda varios segundos en aparecer.\n3. Para crear un POI utilizando tu ubicación actual, debes al menos rellenar el campo de 'Nombre del POI'. Los otros campos son opcionales. El de 'Metros hasta el POI' sirve para indicar el rango o radio de metros desde tu ubicación al POI en el que quieres que salte la Alerta, ya sea al entrar en ese rango o cuando salgas de él. Si no lo rellenas, el rango por defecto es de 250 metros. Por otro lado, el campo de 'Días en el que expira' sirve para indicar durante cuántos días tiene validez la alerta. No lo rellenes si quieres que no caduque nunca la alerta del POI vas a crear. Si no quieres que tenga alerta, indica un '0'. Recuerda que para modificar, el '0' significará que nunca expira la alerta.\n4. Puedes crear también POIs de direcciones o lugares de interés; intenta especificar para evitar ambiguedades, p.ej.: gran via,10,madrid o camp nou,barcelona.\n5. Para ver la información de todos tus POIs, incluyendo la distanacia a la que te encuentras en ese momento con respecto a cada uno de los POIs (para ver la info no hace falta GPS, pero sí para que te haga cálculo de la distancia), además de ubicar las coordenadas sobre una dirección postal, simplemente selecciona el menú 'Ver y Editar Mis POIs'.\n6. Para modificar un POI, primero has de rellenar los campos que quieres modificar, ya sea el nombre, el rango de metros o los días en los que expira (si antes tenías x días de expiración, y quieres que ahora nunca expire, en este caso marca un cero '0'). Una vez los campos a modificar están rellenados (obviamente ni las coordenadas, ni la dirección, ni la fecha de creación del POI no son modificables), has de ir al menú 'Ver y Editar Mis POIs' y en POI que quieras modificar, debes marcar el botón 'Modificar POI'. Te aparecerá el resultado final que pasará a actualizarse en la Base de Datos.\n7. Para borrar un POI, selecciona 'Ver y Editar Mis POIs'. Te irán apareciendo todos tus POIs. El que quieras borrar, localízalo y si estás seguro, selecciona 'Borrar POI'. A continuación se actualizará la Base de Datos.\n8. Para borrar todos los POIs, lo mejor es borrar la Base de Datos de Mis POIs. Para ello sal de programa y acude a 'Ajustes'-'Aplicaciones'-'Administrar aplicaciones', selecciona '¿Dónde estoy?' y aparecerá el botón 'Borrar datos' con el cual podrás borrar todos los POIs guardados.\nTen en cuenta que ya no habría marcha atrás si aceptas la pregunta de seguridad.\n9. Igualmente tienes la opción 'Ver Foto (Beta)' para visualizar la facahada, el portal y la calle del POI creado. Se requiere instalar 'Street View', que lo puedes encontrar en 'Market' y que es gratuito. Está en formato Beta y no dispone de fotos de absolutamente todas las ubicaciones posibles. Debes disponer de conexión a Internet\n10. Los POIs no desaparecen por el hecho de reinstalar el programa. Si reinstalas '¿Dónde estoy?', la Base de Datos de Mis POIs seguiría intacta. No obstante siempre se recomienda hacer previamente un backup con '¿Dónde estoy?'.\n" +
					"11. El mapa, al contrario que en otros módulos de '¿Dónde estoy?', tiene una visión más global para ubicar más cantidad de POIs sobre el mapa. No obstante, tocando la pantalla, como siempre, podrás acercarte o alejarte a tu gusto.\n" +
				"12. La alerta de cada uno de los POIs \"salta\" según los datos introducidos por ti. Cuando tu ubicación pase desde afuera hacia dentro del rango indiciado de alerta de x POI o al revés, desde dentro hacia afuera, aparecerá una notificación de cada tipo indicando que el nombre del POI en cuestión está próximo o estás saliendo de él. Además de la notificación, se producirá un aviso por vibración del dispositivo, ligeramente más prolongada cuando la notificación es que te estás acercando, y por LED. Esta monitorización de alerta por POI queda sujeta en cada uno de ellos por la configuración de expiración que les hayas dado. Recuerda que siempre se puede modificar dicha configuración con respecto a la configuración indicada cuando se creó el POI." +
				"13. En caso de que añadas, modifiques o borres un POI por descuido (incluso si has borrado toda la base de datos desde la opción "+
				"'Borrar datos' del Administrador de tareas), siempre podrás restaurar tu base de datos de POIs fácilmente al estado de como lo hicieras "+
				"cuando generaste su copia de seguridad (Backup), que es la otra opción que podrás encontrar en el menú ('Backup BD de POIs'). "+
				"Es más, esa copia que se guarda en tu tarjeta SD ('sdcard'), puedes sacarla a otra plataforma de almacenamiento, p.ej. a un PC, en caso "+
				"de que hicieras un hard reset o cambiaras de móvil, guardándolo nuevamente en el mismo lugar ('sdcard/Backup_BD _POIs') "+
				"y luego volviendo a utilizar la función de 'Restaurar BD de POIs' dentro el programa '¿Dónde estoy?'.");
			builder2.setCancelable(false)
			.setNegativeButton("Volver", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			dialog.cancel();
			}
			});
			builder2.show();
			result = true;
			break;
			
		// Opens a cursor on all rows and shows the first. The cursor stays with the dialog for Ver
		// otro. show doesn't block, so the adapter is closed right after the first dialog appears.
		case LISTADO_POIS:
				DBAdapter listado_todos_db = new DBAdapter(this);
				listado_todos_db.open();
			
    	Cursor c = listado_todos_db.getAllTitles();
    	if (c.moveToFirst()) {
    		DisplayTitle (c);
    	} else	
    		  Toast.makeText(this, "No tienes ningún POI creado", Toast.LENGTH_LONG).show();
    	
		listado_todos_db.close();
			result = true;
			break;
			
		// The same flow as the listing, using DisplayTitle_foto.
		case FOTOS_POIS:
			DBAdapter listado_todos_db_foto = new DBAdapter(this);
			listado_todos_db_foto.open();
    	Cursor cf = listado_todos_db_foto.getAllTitles();
    	if (cf.moveToFirst()) {
    		DisplayTitle_foto (cf);
    	} else	
    		  Toast.makeText(this, "No tienes ningún POI creado", Toast.LENGTH_LONG).show();
    	
		listado_todos_db_foto.close();

			result = true;
			break;
			
		// Copies the database file positions byte for byte to external storage as Backup_BD
		// _POIs/donde_estoy.backup, creating the folder if needed. read returns -1 at end of file,
		// which ends the 1 KiB copy loop. A missing source or unwritable target raises
		// FileNotFoundException and shows an error toast.
		case BACKUP:
			File sdcard = Environment.getExternalStorageDirectory();
			String dbfile = sdcard.getAbsolutePath();
			try {
				File dbase = this.getApplicationContext().getDatabasePath("positions");
				String resultdbase = dbase.getAbsolutePath();
				InputStream myInput = new FileInputStream(resultdbase);
				
				File directory = new File(dbfile + File.separator
				+ "Backup_BD _POIs");
				if (!directory.exists()) {
				directory.mkdirs();
				}
				OutputStream myOutput = new FileOutputStream(directory.getPath() + "/donde_estoy.backup");
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				}
				
				myOutput.flush();
				myOutput.close();
				myInput.close();
				Toast.makeText(this, "¡Backup realizado con éxito en tu sdcard!", Toast.LENGTH_LONG).show();
			} catch(FileNotFoundException f) {
					Toast.makeText(this, "Error: ¡No se pudo realizar el Backup!", Toast.LENGTH_LONG).show();
					f.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "Error: ¡No se puedo realizar el Backup!", Toast.LENGTH_LONG).show();
			}
			result = true;
			break;	
			
		// Stops with a toast if no backup file exists. Otherwise it overwrites the positions
		// database file with the backup and reloads.
		case RESTORE:
			File sdcardrestore = Environment.getExternalStorageDirectory();
			String dbfilerestore = sdcardrestore.getAbsolutePath();
			File restorefile = new File(dbfilerestore + File.separator
					+ "Backup_BD _POIs" + File.separator + "donde_estoy.backup");
			if (!restorefile.exists()) {
				Toast.makeText(this, "Error: ¡No se pudo restaurar la BD! No se encuentran datos de un Backup previo", Toast.LENGTH_LONG).show();  
				} else {
				try {
					File dbaserestore = this.getApplicationContext().getDatabasePath("positions");
					String resultdbaserestore = dbaserestore.getAbsolutePath();
					File directory = new File(dbfilerestore + File.separator
					+ "Backup_BD _POIs");

						InputStream myInputs = new FileInputStream(directory.getPath() + "/donde_estoy.backup");
					// The backup is opened first, so the live "positions" database file is only
					// replaced once it can be read. The activity is then reloaded so the map and
					// alerts are rebuilt from the restored file.
					OutputStream myOutput = new FileOutputStream(resultdbaserestore);

					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInputs.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
					}
					
					myOutput.flush();
					myOutput.close();
					myInputs.close();
						Toast.makeText(this, "¡Base de Datos restaurada con éxito! Actualizando...", Toast.LENGTH_LONG).show();

						reload();
					
					
					} catch (FileNotFoundException e1) {
						Toast.makeText(this, "Error: ¡No se pudo restaurar la Base de Datos!", Toast.LENGTH_LONG).show();
						e1.printStackTrace();
					} catch (IOException e1) {
						Toast.makeText(this, "Error: ¡No se pudo restaurar la Base de Datos!", Toast.LENGTH_LONG).show();
					e1.printStackTrace();
					}
				}
				result = true;
			break;
		default:
			result = false;
		}
		
		return result;
	}
	/**
	 * MapActivity requires this method. false because no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Removes a proximity alert
	 *
	 * @param requestCode
	 */
	private void removeProximityAlert(int requestCode) {
	    LocationManager locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
	    intent.putExtra("EventIDIntentExtraKey", requestCode);
	    PendingIntent proximityIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    locManager.removeProximityAlert(proximityIntent);
	}
	
    /**
     * The receiver is unregistered only when it was registered, since onResume creates it lazily.
     * unregisterIntents then removes the alert whose code comes from identidad.
     */
    @Override 
    public void onDestroy() {
    	super.onDestroy();
        if (adView != null) {
            adView.destroy();
         }
        if (mProximityAlert != null) {
            unregisterReceiver(mProximityAlert);
        }
    	unregisterIntents();
    }
	
    /**
     * Web forward geocoding for the address dialog. It reads the typed text from
     * locationName_async and the first result's geometry.location and formatted_address in the
     * JSON.
     */
    class GetLatLngAsyncTask extends AsyncTask<String, String, String> {
    	double lati_async, long_async;
    	JSONObject places = null;
    	String address_async;
    	

    	@Override
    	protected void onPreExecute()
        {

    		// Zeroed before each run so a value from an earlier lookup can't be taken as a match.
    		lati_async = 0;
    		long_async = 0;
        }
    	
    	@Override
		protected String doInBackground(String... args) {
        	// Any failure, such as no results, a missing key or a network error, is only logged
        	// and leaves the coordinates at zero, which onPostExecute treats as not found.
        	try{
        		places = ParseLatitudeLng.getLocationInfo(locationName_async);
            
        		long_async = places.getJSONArray("results").getJSONObject(0)
        				.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
        		
        		lati_async = places.getJSONArray("results").getJSONObject(0)
        				.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            
        		address_async = places.getJSONArray("results").getJSONObject(0)
        				.getString("formatted_address");
        	} catch (Exception e) {
        		Log.d("Exception", e.toString());
        	}
			return null;

        }

    	@Override
    	protected void onPostExecute(String result) {
    		
    		// Runs on the UI thread after doInBackground. Both coordinates must be non-zero, so a
    		// result exactly on the equator or the prime meridian also counts as not found.
    		if((lati_async != 0 && long_async != 0)) {
				
				// Uses the service's formatted address when present, otherwise the text the user
				// typed.
				if (address_async != null && !address_async.equals("")) {
					addressString = address_async;
				} else {
					addressString = locationName_async;
				}
			
				ubicacion_lat = lati_async;
				ubicacion_long = long_async;
				// The same six-decimal truncation as the dialogs, then the shared fields are saved
				// through agregardb.
				int lat_address = (int) (lati_async*1E6);
				int lng_address = (int) (long_async*1E6);
	
				latitud_map= lat_address/1e6f;
				longitud_map= lng_address/1e6f;
			
				agregardb();	
			} else {
							Toast textos=Toast.makeText(ProximityDisplay.this,getString(R.string.geocoder), Toast.LENGTH_LONG);
							textos.setGravity(Gravity.CENTER, 0, 0);
							textos.show();
							
				}

    	}
    }
    
    
   /**
    * Web reverse geocoding of ubicacion_lat and ubicacion_long for the current-location dialog. It
    * only changes addressString, and onPostExecute always saves.
    */
   class Maps extends AsyncTask<String, String, String>{
	   
	   @Override
	   protected void onPreExecute(){
		   super.onPreExecute();
	   }
	   
	   @Override
	   protected String doInBackground(String... args) {
		   // Locale.ENGLISH makes %f use a dot as the decimal mark on any device, with six
		   // decimals, so 40.4168347 becomes 40.416835. The language parameter is the device's
		   // default language.
		   String address = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault().getLanguage(), ubicacion_lat, ubicacion_long);
		   HttpGet httpGet = new HttpGet(address);
		   HttpClient client = new DefaultHttpClient();
		   client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
		   // The connection timeout is 50,000 ms and the socket timeout 250,000 ms.
		   client.getParams().setIntParameter("http.connection.timeout", 50000);
		   client.getParams().setIntParameter("http.socket.timeout", 250000);

		   try {
			   HttpResponse response = client.execute(httpGet);

			   String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			   JSONObject jsonObject = new JSONObject(json);

			   // Only status OK with at least one result changes addressString. The loop bound i <
			   // 1 takes just the first formatted_address. Otherwise addressString keeps the value
			   // set before the task started.
			   if("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
				   JSONArray results = jsonObject.getJSONArray("results");
				   if(results.length() > 0) {
				   for (int i=0; i < results.length() && i < 1; i++){
					   JSONObject result = results.getJSONObject(i);
					   addressString = result.getString("formatted_address");
					   }
				   }
			   }
		   } catch (ClientProtocolException e) {
			   Log.e("Donde estas","Error calling Google geocode webservice.",e);
		   } catch (IOException e) {
			   Log.e("Donde estas","Error calling Google geocode webservice.",e);
		   } catch (JSONException e) {
			   Log.e("Donde estas","Error parsing Google geocode webservice response.",e);
		   }
		   return null;
   }
    @Override
    protected void onPostExecute(String file_url) {
    	
    	// Runs on the UI thread after the lookup, whether it succeeded or failed, and stores the
    	// POI with the current shared fields.
    	agregardb();
    
    }
    
}
   
}
