/*
 * Shows the device's current position on a map, turns it into a street address and a set of map,
 * street-photo, weather and encyclopedia links, and lets the user copy, share, text, email or save
 * that data from the options menu. onCreate picks the gps or network provider, feeds the last
 * known fix straight into onLocationChanged and registers for updates; onPause removes them and
 * onResume registers again. Each fix is reverse-geocoded either synchronously with the platform
 * Geocoder or, when none is present, by the Maps task against the Google geocoding web service.
 * Both paths fill the same shared fields and redraw a single marker overlay. Most menu handlers
 * read those fields and treat a null enlace as "no address yet". Three small tasks check that a
 * web server answers, through static ok/ko flags, before opening a web-view screen with the URL in
 * the "key" extra.
 */
package com.lorriren.rob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends MapActivity implements LocationListener {
	
/**
 * Tag for the debug log written on every fix in onLocationChanged.
 */
private static final String TAG = "LocationActivity";
	
/**
 * Text shared by the menu handlers. clipboard_direccion is the plain address copied by the address
 * item, foto_calle is the street-view URI opened on the device, sms_foto_calle is the web form of
 * the same view used in texts, email and the saved file, and datos_geo is the multi-line
 * coordinate summary rebuilt on every fix.
 */
String clipboard_direccion, foto_calle, sms_foto_calle, datos_geo;
/**
 * Created once in onCreate and used only when Geocoder.isPresent() is true.
 */
Geocoder geocoder;
/**
 * Most recent fix; null until the first one arrives. The contacts items test this field rather
 * than enlace, so they open as soon as any fix exists, even if no address was found.
 */
Location location;
LocationManager locationManager;
TextView locationText;
Canvas canvas;
/**
 * Shared by the three reachability tasks: each onPreExecute replaces it and each onPostExecute
 * dismisses whichever dialog the field holds at that moment.
 */
private ProgressDialog pDialog;
/**
 * Mirrored onto the map by SetSatellite and SetTraffic.
 */
private CheckBox mySatellite, myTraffic;

/**
 * Static "ok"/"ko" flags, written on background threads by the reachability checks and read on the
 * UI thread; being static, they are shared by every instance of this activity.
 */
static String ok_tiempo = "ok";
static String ok_tiempo1 = "ok";
static String ok_enciclopedia = "ok";
/**
 * ok and ok_wiki are written only by isSiteAvailable_weather and isSiteAvailable_localidad; the
 * other flags belong to the IsReachable methods and their tasks.
 */
static String ok = "ok";
static String ok_wiki = "ok";
static String ok_google = "ok";
static String ok_autor = "ok";

/**
 * Filled only by the save-to-SD item, to name the output file.
 */
private int mYear;
private int mMonth;
private int mDay;
private int mHour;
private int mMinute;
// Fecha y hora para los datos geográficos
private int mmYear;
private int mmMonth;
private int mmDay;
private int mmHour;
private int mmMinute;
// ---------------------
StringBuilder texto_direccion;
StringBuilder dateBuilder; // Para el nombre del archivo con datos guardados en SD
StringBuilder dateBuilder1; // Para los datos geográficos,...
private ImageView sharingButton;
/**
 * enlace is the static map image link. It stays null until an address has been geocoded, and most
 * menu handlers and the share button use that as their "no location yet" test. el_texto and
 * el_texto1 carry the address from the Maps task's worker thread to its onPostExecute.
 */
String direccion, el_texto, el_texto1, popup, popup_no_provider,
		enlace, enlace1, proveedor, enlace_weatherbug, enlace_weatherbug1,
		enlace_weatherbug2, enlace_wiki, localidad, dateString, resultado_localidad;
String pois = "http://www.google.es/m/places?source=mog&gl=es#ipd:mode=home";
private AdView adView;

//Inicio: Para la interfaz map
MapView map;
/**
 * latitud_map and longitud_map hold the fix truncated to six decimals and are used to build every
 * link; velocidad is the speed in km/h.
 */
float latitud_map, longitud_map, velocidad;
MapController mapController;
/**
 * Input of the Maps task, copied from the fix just before it starts, because that task ignores
 * execute() arguments.
 */
double latitud_asyntask, longitud_asyntask;
/**
 * Marker position. Both overlay classes read this field each time they draw, so assigning it and
 * invalidating the map moves the marker.
 */
GeoPoint point;
//Fin: Para la interfaz map

long minTime = 50000; // 50 s

/**
 * minTime (milliseconds) and minDist (metres) go to every requestLocationUpdates call here, so a
 * change affects onCreate, onResume and onProviderDisabled at once.
 */
float minDist = 200; // 200 m

// Control de Satellite
private void SetSatellite() {
	// Reads the checkbox on each call, so the map follows the box whether it was ticked by the
	// user or restored by the layout.
	map.setSatellite(mySatellite.isChecked());
}

/**
 * Each click re-applies the box's new state to the map.
 */
private View.OnClickListener mySatelliteOnClickListener = new View.OnClickListener() {
	public void onClick(View v) {
		SetSatellite();
	}
};

// Control de Traffic
private void SetTraffic() {
	// Same pattern as SetSatellite, for the traffic layer.
	map.setTraffic(myTraffic.isChecked());
}

private View.OnClickListener myTrafficOnClickListener = new View.OnClickListener() {
	public void onClick(View v) {
		SetTraffic();
	}
};
//-------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById below, which would otherwise find no views.
		setContentView(R.layout.main);

		setTitle("D\u00f3nde estoy-Autor Ejemplo");

		// The share button acts only after enlace is set; before that it shows a toast.
		sharingButton = (ImageView) findViewById(R.id.sharing_button);
        sharingButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// Same guard as the menu items: enlace is null until the first address is found.
            	if (enlace == null){ 
    			Toast smstoast = Toast.makeText(LocationActivity.this, "No se puede compartir tu ubicaci\u00f3n", Toast.LENGTH_LONG);
    			smstoast.setGravity(Gravity.CENTER, 0, 0);
    			smstoast.show(); }
            	else {
                shareIt();
            	}
            }

        });
        
		// Inicio: Utilización AdMob - Banner
		adView = (AdView) findViewById(R.id.adView);

		// Muestra el banner sólo si se ha cargado un anuncio
		adView.setAdListener(new AdListener() {
			// The banner becomes visible only once an ad has loaded; on failure it is set to GONE
			// so it takes no space in the layout.
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				adView.setVisibility(View.GONE);
			}
		});
		// Fin: Utilización AdMob - Banner

		// Verifica si el GPS está activado
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Initial provider choice: gps when enabled, otherwise network, with a toast pointing to
		// the menu item that opens location settings.
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			setTitle("D\u00f3nde estoy-Autor Ejemplo");
			proveedor = "network";
			Toast textos = Toast.makeText(this, "GPS apagado, puedes activarlo desde el men\u00fa", Toast.LENGTH_LONG);
			textos.setGravity(Gravity.BOTTOM, 0, 0);
			textos.show();			
		} else {
			setTitle("D\u00f3nde estoy-Autor Ejemplo");
			proveedor = "gps";
		}
		
		// Header label under which onLocationChanged lists the addresses.
		locationText = (TextView) findViewById(R.id.lblLocationInfo);

		// Inicio: Para interfaz map
		map = (MapView) findViewById(R.id.mapview); // use id of <MapView> from
												// main.xml
		map.setBuiltInZoomControls(true);
		mySatellite = (CheckBox) findViewById(R.id.satellite);
		mySatellite.setOnClickListener(mySatelliteOnClickListener);
		// Called once here so the map matches the checkbox's initial state before any click.
		SetSatellite();

		myTraffic = (CheckBox) findViewById(R.id.traffic);
		myTraffic.setOnClickListener(myTrafficOnClickListener);
		SetTraffic();

		// Kept in a field so onLocationChanged and the Maps task can pan the map.
		mapController = map.getController();
		// Zoom 16 is set before the first fix, so later animateTo calls only move the centre.
		mapController.setZoom(16);
		// Fin: Para interfaz map

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		geocoder = new Geocoder(this);
		// Returns null when the provider has no cached fix, for example when gps has not fixed
		// since boot.
		location = locationManager.getLastKnownLocation(proveedor);
		
		//-----
		//Si no hay ubicación en el proveedor elegido, se prueba con la red
		if (location != null) {
			// Calling the listener directly shows the cached fix at once, with address and marker,
			// instead of waiting for the first live update; it also sets this.location.
			onLocationChanged(location);
	    } else {
	    		// No cached fix on the chosen provider: switch to network for both the cached
	    		// lookup and the update request that follows. If network has none either, the
	    		// screen stays empty until a live fix comes.
	    		proveedor = "network";
	    		location = locationManager.getLastKnownLocation(proveedor);
	    		if (location != null) {
	    			// The network fix is shown right away, just as a gps fix would be.
	    			onLocationChanged(location);
	    		}
	    }
	    //-----
		
		locationManager.requestLocationUpdates(proveedor, minTime, minDist,
				this);

		// Inicio: Utilización AdMob - Banner
		// Créese un objeto adRequest.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Empezar a buscar un anuncio.
		adView.loadAd(adRequest);
		// Fin: Utilización AdMob - Banner
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the items whose ids are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu, menu);

		return super.onPrepareOptionsMenu(menu);
	}// fin onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Most items first check enlace == null and show a toast instead of acting; the SMS items
		// check the telephony feature before that; the contacts items check location.
		switch (item.getItemId()) {

		case R.id.activar_gps:
			// The provider is chosen again in onResume when the user returns from settings, so
			// this value only matters until then.
			proveedor = "gps";

			// The request code is 0 and no result is handled; the effect reaches this screen
			// through onResume.
			startActivityForResult(new Intent(
					"android.settings.LOCATION_SOURCE_SETTINGS"), 0);
			break;

		case R.id.Portapapeles:
			// The check uses enlace, but enlace1, the interactive map link that gets copied, is
			// assigned in the same step, so both are set together.
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay ubicaci\u00f3n que copiar", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				ClipboardManager _clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				_clipboard.setText(enlace1);
				Toast smstoast = Toast.makeText(this, "Ubicaci\u00f3n copiada en el portapapeles", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}
			break;
		case R.id.Address_Portapapeles:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay direcci\u00f3n que copiar", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				ClipboardManager _clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// In the Geocoder path this is all address lines joined by newlines; in the web
				// path it is the single formatted_address.
				_clipboard.setText(clipboard_direccion);
				Toast smstoast = Toast.makeText(this, "Direcci\u00f3n copiada en el portapapeles", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); 
			}
			break;
		case R.id.SMS_Simple:
			// The telephony check comes first, so a device without it gets the no-SMS message even
			// when no location exists.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (enlace == null){ 
				Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
				else {
				// The message count in the toast is fixed text, not computed from the body length.
				Toast smstoast = Toast.makeText(this, "Se enviar\u00e1 1 SMS con: Direcci\u00f3n" , Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
				// ACTION_VIEW with the SMS MIME type opens the messaging app with the body filled
				// in; the user still sends it there.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				// texto_direccion holds the address lines, each prefixed with "\n".
				sendIntent.putExtra("sms_body", "Estoy en:\n" + texto_direccion);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
				}
			} else {
				Toast smstoast = Toast.makeText(this, "Este dispositivo no dispone de servicio de SMS", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}

			break;
		case R.id.Ver_Foto_Calle:
			if (enlace == null){ 
			Toast streetview = Toast.makeText(this, "No hay direcci\u00f3n que mostrar", Toast.LENGTH_LONG);
			streetview.setGravity(Gravity.CENTER, 0, 0);
			streetview.show(); }
			else {
				Toast streetview1 = Toast.makeText(this, "Ojo, aplicaci\u00f3n externa. Puede no disponer de 100% de cobertura", Toast.LENGTH_LONG);
				streetview1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				streetview1.show();
				// foto_calle is a google.streetview: URI, which only an installed street-view
				// handler can open.
				Intent streetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(foto_calle));

				// With no handler, startActivity throws ActivityNotFoundException; the generic
				// catch turns it, and any other failure, into the dialog below.
				try {
				    startActivity(streetIntent);
				} catch(Exception e){

				    // Avisa al usuario de que no se pudo abrir Street View
					AlertDialog.Builder adb1 = new AlertDialog.Builder(this);
					adb1.setTitle("Street View de Google");
					adb1.setMessage("Se ha producido un error inesperado o 'Street View' de Google no est\u00e1 instalado en este dispositivo. Inst\u00e1lalo gratuitamente desde 'Market'.");
					adb1.setPositiveButton("Ok", null);    	 	
					adb1.show();
				}
			}
			break;
		case R.id.alert:
			// Opens without any location check.
			startActivity(new Intent(this, ProximityDisplay.class));
			break;
			
		case R.id.Contactos:
			// Tests location instead of enlace, so it passes after any fix even when geocoding
			// failed.
			if (location == null){
				Toast smstoast = Toast.makeText(this, "Primero has de estar ubicado, y a\u00fan no lo est\u00e1s" , Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
			else {
			startActivity(new Intent(this, WhereAreMyFriends.class));
			}
			break;
		case R.id.Tiempo_Actual:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay localidad de la que mostrar el tiempo", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				// The weather page opens only after a background check that the weather server
				// answers; see CheckInternetTask_Weather1.
				new CheckInternetTask_Weather1().execute();
				
			}
			break;
		case R.id.Enciclopedia:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay localidad de la que mostrar informaci\u00f3n", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				// Same flow for the encyclopedia page, which receives the localidad link.
				new CheckInternetTask_Enciclopedia().execute();
			}
			break;
			
		case R.id.Datos_GEO:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay datos que mostrar", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				//Inicio: Captura fecha y hora system
				final Calendar c = Calendar.getInstance();
				// The timestamp is taken when the dialog opens, so it is the time of viewing, not
				// the time of the fix.
				mmYear = c.get(Calendar.YEAR);
				mmMonth = c.get(Calendar.MONTH);
				mmDay = c.get(Calendar.DAY_OF_MONTH);
				mmHour = c.get(Calendar.HOUR_OF_DAY);
				mmMinute = c.get(Calendar.MINUTE);

				dateBuilder1 = new StringBuilder();
				dateBuilder1.append(mmDay).append("/");
				// Calendar.MONTH counts from 0, hence the +1: month value 2 is written as 3.
				// Numbers are not zero-padded, so 9:05 is written as 9:5.
				dateBuilder1.append((mmMonth + 1)).append("/");
				dateBuilder1.append(mmYear).append("  ");				
				dateBuilder1.append(mmHour).append(":");
				dateBuilder1.append(mmMinute).append("");
				//Fin: Captura fecha y hora system
		
		AlertDialog.Builder builder_datos_geo = new AlertDialog.Builder(this);
		builder_datos_geo.setTitle("Datos geogr\u00e1ficos");
		// Location returns 0.0 for altitude, bearing and speed when the fix lacks them, which is
		// what the note at the start of the message warns about.
		builder_datos_geo.setMessage("Nota: Si hay desajustes o datos a cero, se debe a no estar con GPS.\n\nFecha: "+dateBuilder1+"\n"+datos_geo);
		builder_datos_geo.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setPositiveButton("Enviar Email", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
						emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, "'\u00bfD\u00f3nde estoy?' - Datos geogr\u00e1ficos de donde me encuentro");
						emailIntent.setType("text/plain");
						emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, "Hola:\nTe indico los datos geogr\u00e1ficos de la ubicaci\u00f3n en la que me encuentro. La direcci\u00f3n es la que te indico tambi\u00e9n a continuaci\u00f3n:\nDirecci\u00f3n:\n"+texto_direccion+"\n\nDatos geogr\u00e1ficos:\n"+dateBuilder1+"\n\n"+datos_geo+"\n\n\u00a1Saludos!\n\n\nSoftware v15.10: \u00bfD\u00f3nde estoy? Autor Ejemplo.\nautor@correo.example\nhttp://autor.example");
					startActivity(emailIntent);
				}
			})
			.setNegativeButton("Volver", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();					
				}
			})
			.setNeutralButton("2 SMS", new DialogInterface.OnClickListener() {
				// resultado_localidad is assigned only once geocoding returns a result; until then
				// the concatenation writes the text null at the start of the message.
				public void onClick(DialogInterface dialog, int id) {
					Intent sendIntent_geo = new Intent(Intent.ACTION_VIEW);
					sendIntent_geo.putExtra("sms_body", resultado_localidad + "\n\n" + dateBuilder1 + "\n" + datos_geo );
					sendIntent_geo.setType("vnd.android-dir/mms-sms");
						startActivity(sendIntent_geo);					
				}
			});
		
		builder_datos_geo.show();
		
		}
			break;
			
		case R.id.Guardar_SD:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay datos que guardar", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				//Inicio: Captura fecha y hora system
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);

				// The file-name timestamp uses '-' and '_' in place of '/' and ':', since '/'
				// would be read as a directory separator.
				dateBuilder = new StringBuilder();
				dateBuilder.append(mDay).append("-");
				dateBuilder.append((mMonth + 1)).append("-");
				// For day 7, Calendar.MONTH 2 and 14:30 the name becomes
				// Donde_Estoy-7-3-<year>_14-30.TXT; two saves in the same minute share one name
				// and the second replaces the first.
				dateBuilder.append(mYear).append("_");				
				dateBuilder.append(mHour).append("-");
				dateBuilder.append(mMinute).append("");
				//Fin: Captura fecha y hora system

				String state = Environment.getExternalStorageState();
				// MEDIA_MOUNTED means mounted with read and write access; read-only or absent
				// storage goes to the else toast.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					
					String extStorageDirectory = Environment.getExternalStorageDirectory().toString();					
					// The saved text bundles the address, street-photo link, timestamp, datos_geo
					// and encyclopedia link.
					String recopilatorio = "Datos generados por '\u00bfD\u00f3nde estoy?'\nSe indica 'Direcci\u00f3n' y enlace a 'Street View' de Google para ver Fotograf\u00eda de ese lugar, 'Datos geogr\u00e1ficos' y enlace sobre informaci\u00f3n de la localidad ubicada.\n\nDirecci\u00f3n:\n"+texto_direccion+"\n\nEnlace Fotograf\u00eda:\n"+sms_foto_calle+"\n\nDatos geogr\u00e1ficos:\n"+dateBuilder+"\n\n"+datos_geo+"\n\nEnlace con informaci\u00f3n de la localidad:\n"+localidad+"\n\n\nSoftware v15.10: \u00bfD\u00f3nde estoy? Autor Ejemplo.\nautor@correo.example\nhttp://autor.example" ;
					// Written to the root of external storage, not to an app folder.
					File file = new File(extStorageDirectory, "Donde_Estoy-"+dateBuilder+".TXT");
					try (FileOutputStream fos = new FileOutputStream(file)) {
						// Explicit UTF-8 keeps the accented Spanish text intact whatever the
						// platform default charset is.
						byte[] buffer = recopilatorio.getBytes("UTF-8");   
						fos.write(buffer);
						fos.flush();
						fos.close();

						// Reached only after the write and flush succeeded.
						Toast fichero = Toast.makeText(this, "Datos de ubicaci\u00f3n guardados en la ra\u00edz de la tarj.SD con nombre de fecha y hora actuales", Toast.LENGTH_LONG);
						fichero.setGravity(Gravity.CENTER, 0, 0);
						fichero.show();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast smstoast = Toast.makeText(this, "Error: No se pudo guardar el archivo", Toast.LENGTH_LONG);
						smstoast.setGravity(Gravity.CENTER, 0, 0);
						smstoast.show();
						
					} catch (IOException e) {
						Toast smstoast = Toast.makeText(this, "Error al guardar el archivo", Toast.LENGTH_LONG);
						smstoast.setGravity(Gravity.CENTER, 0, 0);
						smstoast.show();
					}
				}
				else {
					Toast smstoast = Toast.makeText(this, "No hay tarjeta SD o est\u00e1 contra escritura", Toast.LENGTH_LONG);
					smstoast.setGravity(Gravity.CENTER, 0, 0);
					smstoast.show();
				}
			}
			
			break;
			
		case R.id.Contactos_Mapa:
			// Same location guard as the contacts list item.
			if (location == null){
				Toast smstoast = Toast.makeText(this, "Primero has de estar ubicado, y a\u00fan no lo est\u00e1s" , Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
			else {
			startActivity(new Intent(this, WhereAreMyFriendsMap.class));
			}
			break;

		case R.id.Email:
			if (enlace == null){ 
			Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
			smstoast.setGravity(Gravity.CENTER, 0, 0);
			smstoast.show(); }
			else {
				Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
				emailIntent.putExtra (android.content.Intent.EXTRA_SUBJECT, "Mi ubicaci\u00f3n");
				emailIntent.setType("text/plain");
				// The body pulls every link built at the last geocoded fix, plus datos_geo from
				// the most recent fix, which may be newer if geocoding has failed since.
				emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, "Hola,\nme encuentro en la siguiente direcci\u00f3n:\n"+texto_direccion+"\n\nA continuaci\u00f3n adjunto el enlace a un mapa simple ubicando la direcci\u00f3n arriba indicada:\n"+enlace+"\n\nAbajo tambi\u00e9n indico el enlace a un mapa mucho m\u00e1s detallado, con zoom, vista sat\u00e9lite, etc.:\n"+enlace1+"\n\n"+"As\u00ed es donde estoy, a\u00f1ado enlace donde se muestra la foto de la calle en la que estoy y que puedes ver desde cualquier \u00e1ngulo:\n"+sms_foto_calle+"\n\nEn el siguiente enlace ver\u00e1s el tiempo que hace donde estoy, adem\u00e1s de otros datos como el viento, humedad, cu\u00e1ndo se pone el sol, etc,...:\n"+enlace_weatherbug2+"\n\nVamos, que para que sepas todo de la localidad en la que estoy, tambi\u00e9n te adjunto en este enlace toda esa informaci\u00f3n:\n"+localidad+"\n\nAdjunto datos geogr\u00e1ficos de latitud, altitud con respecto al nivel del mar,...:"+datos_geo+"\n\n\u00a1Saludos!\n\n\nSoftware v15.10: \u00bfD\u00f3nde estoy? Autor Ejemplo.\nautor@correo.example\nhttp://autor.example");
				startActivity(emailIntent);
			}
			break;

		case R.id.SMS_Mapa:
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (enlace == null){ 
				Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
				else {
				Toast smstoast = Toast.makeText(this, "Se enviar\u00e1n 2 SMS con: Direcci\u00f3n + Mapa sencillo", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
				Intent sendIntent1 = new Intent(Intent.ACTION_VIEW);
				// Sends the address plus the static map image link enlace.
				sendIntent1.putExtra("sms_body", "Estoy en:\n" + texto_direccion +  "\n\nEnlace mapa simple:\n" + enlace);
				sendIntent1.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent1);
			} 
			} else {
				Toast smstoast = Toast.makeText(this, "Este dispositivo no dispone de servicio de SMS", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}			
			break;

		case R.id.SMS_Mapas:
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (enlace == null){ 
				Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
				else {
				Toast smstoast2 = Toast.makeText(this, "Se enviar\u00e1n 2 \u00f3 3 SMS con: Direcci\u00f3n + Mapas sencillo y detallado", Toast.LENGTH_LONG);
				smstoast2.setGravity(Gravity.CENTER, 0, 0);
				smstoast2.show();
				Intent sendIntent2 = new Intent(Intent.ACTION_VIEW);
				// Adds enlace1, the interactive map link, after the static one.
				sendIntent2.putExtra("sms_body", "Estoy en:\n" + texto_direccion + "\n\nEnlace mapa simple:\n" + enlace + "\n\nEnlace mapa completo:\n" + enlace1);
				sendIntent2.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent2);
			    }
			} else {
				Toast smstoast = Toast.makeText(this, "Este dispositivo no dispone de servicio de SMS", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}
			break;
			
		case R.id.SMS_Foto_Calle:
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (enlace == null){ 
				Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
				else {
				Toast smstoast2 = Toast.makeText(this, "Se enviar\u00e1n 2 SMS con: Direcci\u00f3n + Foto de fachada y calle", Toast.LENGTH_LONG);
				smstoast2.setGravity(Gravity.CENTER, 0, 0);
				smstoast2.show();
				Intent sendIntent2 = new Intent(Intent.ACTION_VIEW);
				// sms_foto_calle is the web form of the street view, so recipients can open it
				// without the app.
				sendIntent2.putExtra("sms_body", "Estoy en:\n" + texto_direccion + "\n\nEnlace Foto de la calle:\n" + sms_foto_calle);
				sendIntent2.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent2);
			    }
			} else {
				Toast smstoast = Toast.makeText(this, "Este dispositivo no dispone de servicio de SMS", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}
			break;
			
		case R.id.SMS_Tiempo:
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				if (enlace == null){ 
				Toast smstoast = Toast.makeText(this, "No hay ninguna ubicaci\u00f3n que enviar", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show(); }
				else {
				Toast smstoast2 = Toast.makeText(this, "Se enviar\u00e1 1 \u00f3 2 SMS con: Direcci\u00f3n + El Tiempo" , Toast.LENGTH_LONG);
				smstoast2.setGravity(Gravity.CENTER, 0, 0);
				smstoast2.show();
				Intent sendIntent2 = new Intent(Intent.ACTION_VIEW);
				// enlace_weatherbug1 is the forecast-anchored variant of the weather link.
				sendIntent2.putExtra("sms_body", "Estoy en:\n" + texto_direccion + "\n\nEnlace del tiempo:\n" + enlace_weatherbug1);
				sendIntent2.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent2);
			    }
			} else {
				Toast smstoast = Toast.makeText(this, "Este dispositivo no dispone de servicio de SMS", Toast.LENGTH_LONG);
				smstoast.setGravity(Gravity.CENTER, 0, 0);
				smstoast.show();
			}			
			break;
			
		case R.id.refresh:
			// Reinicia la actividad sin animación para refrescar la ubicación
			Intent intent = getIntent();
			// The overridePendingTransition(0, 0) calls around finish and the NO_ANIMATION flag on
			// the relaunch intent together suppress the closing and opening animations, so the
			// restart looks like an in-place refresh.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			break;

		case R.id.Ayuda:
			// Static help text; its single button just cancels.
			AlertDialog.Builder bui = new AlertDialog.Builder(this);
			bui.setTitle("Ayuda");
			bui.setIcon(R.drawable.ic_ayuda);
			bui
					.setMessage("\u00bfCu\u00e1ntas veces has querido saber d\u00f3nde est\u00e1s o, mejor dicho, decir a alguien por d\u00f3nde andas?\n"
							+ "Ahora, con '\u00bfD\u00f3nde estoy?', podr\u00e1s en menos de un minuto saber d\u00f3nde est\u00e1s exactamente mediante una direcci\u00f3n y un mapa; siempre gracias a coordenadas de latitud, longitud y altitud, informaci\u00f3n a la que tambi\u00e9n podr\u00e1s acceder. "
							+ "El mapa incluye zoom al tocar la pantalla, vista sat\u00e9lite, vista del estado del tr\u00e1fico, podr\u00e1s moverte por \u00e9l, etc...\n"
							+ "En relaci\u00f3n al tr\u00e1fico, las indicaciones suelen estar disponibles en la gran mayor\u00eda de carreteras y v\u00edas r\u00e1pidas. "
							+ "Principalmente las indicaciones ilustradas con l\u00ednea verde significan que el tr\u00e1fico es fluido, con l\u00edne amarilla que \u00e9ste es moderado, y, si sobre una carretera se superpone una l\u00ednea roja, querr\u00e1 decir que el tr\u00e1fico es lento, probablemente con retenciones. "
							+ "Por tanto una informaci\u00f3n muy \u00fatil, ya que con la indicaci\u00f3n de tu posici\u00f3n, si mueves el mapa hacia adelante, ver\u00e1s c\u00f3mo est\u00e1 el tr\u00e1fico y si conviene tomar otro camino como alternativa.\n"							
							+ "\n"
							+ "Pero lo mejor es la opci\u00f3n de, en segundos, de comunicarlo mediante SMS o Email a otras personas\n"
							+ "Autom\u00e1ticamente la direcci\u00f3n en la que est\u00e1s e incluso a\u00f1adiendo un mapa detallado quedan indicados en el SMS o Email.\n"
							+ "\n"
							+ "Puedes guardar esa informaci\u00f3n para ti mismo en tu m\u00f3vil con la opci\u00f3n 'Guardar_SD'; un archivo de texto con nombre de la fecha y la hora en el se cre\u00f3, se guardar\u00e1 en tu la ra\u00edz de tu tarjeta SD con toda la informaci\u00f3n sobre tu ubicaci\u00f3n.\n"							
							+ "\n"
							+ "Con el sistema GPS podr\u00e1s obtener una ubicaci\u00f3n exacta; no obstante el GPS no puede utilizarse pr\u00e1cticamente en interiores.\n"							
							+ "Por ello, '\u00bfD\u00f3nde estoy?' tambi\u00e9n te ubica mediante cobertura de telefon\u00eda, que tiene menor precisi\u00f3n, o estando conectado a una Red WiFi!!, que sin ser GPS, s\u00ed da una mejor precisi\u00f3n que la telefon\u00eda.\n"
							+ "\n"
							+ "Adicionalmente tendr\u00e1s la opci\u00f3n de ver qu\u00e9 tiempo hace justo donde est\u00e9s y el que har\u00e1 en los pr\u00f3ximos d\u00edas, adem\u00e1s de mostrar otros datos como el viento, humedad, a qu\u00e9 hora sale el sol o se pone, etc...\n"
							+ "Esa informaci\u00f3n tambi\u00e9n se podr\u00e1 enviar por SMS o Email.\n"
							+ "Si no cononces el lugar donde est\u00e1s, la funci\u00f3n 'Enciclopedia' te ayudar\u00e1 a saber de todo lo que concierna a esa localidad y tambi\u00e9n se a\u00f1adir\u00e1 autom\u00e1ticamente en el Email que quisieras enviar a alguien.\n"
							+ "\n"
							+ "Mencionar la nueva opci\u00f3n '\u00bfY mis Contactos Gmail?', con la cual podr\u00e1s ver a cu\u00e1nta distancia se encuentran tus contactos de Gmail con respecto a tu posici\u00f3n actual, bien a trav\u00e9s de un listado bien a trav\u00e9s del Mapa, apareciendo aquellos que se encuentren a 10km a la redonda respecto a tu posici\u00f3n actual. Esta \u00faltima funci\u00f3n, que encontrar\u00e1s en el Men\u00fa como  'Contactos Gmail en Mapa', tiene un fin de Navegaci\u00f3n adem\u00e1s de tu mera Ubicaci\u00f3n; se recomienda encarecidamente estar con GPS, de manera que en tiempo real te muevas siguiendo la direcci\u00f3n en la que se te muestra en el Mapa el Contacto al que te quieras dirigir.\n"					
							+ "\n"
							+ "Cerci\u00f3rate de que tienes rellenado el campo 'Direcci\u00f3n postal' de tus contactos con 'calle, n\u00famero' y el campo 'Localidad'.\n" 
							+ "Tu ubicaci\u00f3n quedar\u00e1 marcada con un c\u00edrulo parpadeante, y si la se\u00f1al no es precisa, tendr\u00e1 a su vez un c\u00edrculo de mayor di\u00e1metro indicando la zona posible de tu ubicaci\u00f3n.\n"							
							+ "La visualizaci\u00f3n de los datos tardar\u00e1 unos segundos.\n"
							+ "\n"
							+ "Actualizaci\u00f3n Junio'11: Ahora podr\u00e1s ver foto real del lugar donde te encuentras desde todos los angulos y con zoom incluido mediante la opci\u00f3n 'Ver Foto Fachada y Calle'. Has de tener instalada la aplicaci\u00f3n gratuita de Google 'Street View' que puedes descargar e instalar en segundos desde 'Market'.\n"
							+ "Tambi\u00e9n podr\u00e1s enviar el enlace por SMS para que los destinatarios puedan ver por Internet la foto del lugar donde te encuentras.\n"
							+ "Otra novedad y tambi\u00e9n con la ayuda de 'Street View' podr\u00e1s ver la foto del portal, fachada y calle de tus contactos de Gmail dentro de la opci\u00f3n '\u00bfY mis Contactos Gmail?' con s\u00f3lo tocar sobre sobre cualquiera de ellos (debajo de cada contacto hay un enlace sobre el que deber\u00e1s tocar); en el men\u00fa 'Ayuda' de dicha opci\u00f3n sabr\u00e1s c\u00f3mo agregar correctamente la direcci\u00f3n de tus contactos para se muestren correctamente.\n"
							+ "\n"
							+ "Con la opci\u00f3n 'Mis POIs con Alerta' (actualizaci\u00f3n Julio'11) podr\u00e1s crear m\u00faltiples puntos de inter\u00e9s tuyo y poder verlos en cualquier momento en tu mapa; adem\u00e1s, cuando te acerques a cualquiera de esos POIs a la distancia que elijas, recibir\u00e1s una alerta de proximidad.\n"
							+ "Es muy recomendable tener GPS activado para que el POI que se cree quede ubicado exactamente, no obstante para la funci\u00f3n de visualizar los POIs ya creados, no es necesario tener GPS activado necesariamente, a menos que quieras saber la distancia que te separa de un POI determinado. Tambi\u00e9n con GPS puedes tener funci\u00f3n de Navegaci\u00f3n. En su propio men\u00fa de 'Ayuda' podr\u00e1s acceder a m\u00e1s consejos y opciones extra.\n"
							+ "\n"
							+ "\u00a1Disfruta de este software!\n"
							+ "Autor Ejemplo.")
			        .setCancelable(false)
					.setNegativeButton("Volver",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			bui.show();

			break;
			
		case R.id.troubleshooting:
			// Static troubleshooting text with the same single cancel button.
			AlertDialog.Builder builder_t = new AlertDialog.Builder(this);
			builder_t.setTitle("Soluci\u00f3n a problemas");
			builder_t.setIcon(R.drawable.ic_ayuda);
			builder_t.setMessage(
					"Soluci\u00f3n a posibles problemas y eventos:\n"
					+ "\n"
					+ "Ante cualquier problema, especialmente que no refresca la ubicaci\u00f3n o el sistema de ubicaci\u00f3n (GPS, etc...), utiliza la opci\u00f3n 'Refrescar ubicaci\u00f3n...' que encontrar\u00e1s en el men\u00fa.\n" 
					+ "Si estando conectado con un sistema de ubicaci\u00f3n, lo cambias con el programa abierto, p.ej. de Wi-Fi a GPS, es recomendable utilizar la comentada opci\u00f3n.\n" 
					+ "\n"
					+ "Antes de coger se\u00f1al, '\u00bfD\u00f3nde estoy?' mostrar\u00e1 la ubicaci\u00f3n \u00faltima conocida del mismo sistema de ubicaci\u00f3n con la que se est\u00e9 en ese momento; dicha ubicaci\u00f3n permanecer\u00e1 hasta que se da con la ubicaci\u00f3n en tiempo real.\n"
					+ "\n"
					+ "Por \u00faltimo, mencionar que es l\u00f3gico que el refresco de una ubicaci\u00f3n tarde unos segundos, especialmente si se te ubica con se\u00f1al baja bien de GPS, telefon\u00eda o WiFi.\n"
					+ "El m\u00f3dulo principal de este software no est\u00e1 dise\u00f1ado como Navegaci\u00f3n, sino de ubicar puntualmente cada x tiempo y cada x metros recorridos respecto a la \u00faltima ubicaci\u00f3n.\n"
					+ "No obstante, el m\u00f3dulo 'Contactos Gmail en Mapa' s\u00ed tiene funci\u00f3n de Navegaci\u00f3n como antes se ha comentado.\n"
					+ "\n"
					+ "Si un usuario no puede visualizar los mapas, puede significar que el dispositivo carece de alguna firma propia de Google para ver sus propios mapas desde apps de terceros.\n"
					+ "\n"
					+ "Habiendo entrado a alg\u00fan punto de men\u00fa, para volver a una pantalla anterior simplemente pulsa el bot\u00f3n de hardware 'Atr\u00e1s' de tu m\u00f3vil Android; en los men\u00fas del programa no ver\u00e1s por tanto la entrada 'Atr\u00e1s'.\n"
					+ "\n"					
					+ "Ante cualquier falta de refresco del mapa o mal rendimiento en general, fuerza la detenci\u00f3n del programa a trav\u00e9s del Administrador de tareas de tu m\u00f3vil e incluso puedes hacer uso de su opci\u00f3n 'Borrar los datos' para que el proceso se inicie desde cero; pero ojo, si borras los datos, borrar\u00e1s toda tu base de datos de 'Mis POIs'.\n"
					+ "En cambio, con la desinstalaci\u00f3n, o reinstalaci\u00f3n, dichos datos se mantienen.\n"
					+ "\n"
					+ "La opci\u00f3n de 'Ver Foto Fachada y Calle' conduce a un plug-in de terceros, de Google, cuyo rendimiento es ajeno a '\u00bfD\u00f3nde estoy?'.No obstante, los tests han demostrado que su funcionamiento es \u00f3ptimo pese a que alguna vez la ubicaci\u00f3n muestra una direcci\u00f3n postal ligeramente distinta a la real; eso s\u00ed, mostrando la foto de la fachada y/o calle correctamente.\n"
					+ "\n"
					+ "En la opci\u00f3n de 'Mis POIs con Alerta' puede darse el caso de que borres o modifiques alg\u00fan POI; y aunque se actualice la Base de Datos, su alerta a\u00fan est\u00e1 registrada en el programa de manera temporal. Ya la siguiente vez que entres a esa opci\u00f3n, dicha alerta ya habr\u00e1 desaparecido, registr\u00e1ndose todas seg\u00fan lo especificado en tu Base de Datos de POIs con Alerta.\n"
					+ "\n"
					+ "\u00a1Disfruta de este software!\n"
					+ "Autor Ejemplo.")
    		        .setCancelable(false)
		  .setNegativeButton("Volver",
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog,
		 int id) {
		 dialog.cancel();
		 }
		 });
		 builder_t.show();
			break;
		case R.id.Acerca:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Acerca de...");
			builder1.setMessage(
					"\u00a1Gracias por haber adquirido el Software: \u00bfD\u00f3nde estoy? ver. 15.10!\n"
							+ "Desarrollado para Android en Java y Google APIs por Autor Ejemplo.\n"
							+ "M\u00e1s SW:\n"
							+ "Para Windows Mobile 6.x & 5.x en C# y SQL:\n"
							+ "SmartApp FTP Client y SmartApp Quiniela\n"
							+ "\n"
							+ "Para Windows Phone 7.5 o sup. como webapp a nativa en HTML5 y Javascript:\n"
							+ "El Quinielista\n"
							+ "\n"
							+ "Para Android 2.2 y 2.3 o sup. en Java y SQL:\n"
							+ "El Tiempo, The Weather, Ap\u00fantalo!, Pen-it!, Lo sabes Pro, Quiniela, El Quinielista, Noticias, Metro+, Compartir Coche (4.0.3 o sup.), AppTrueque (4.0.3 o sup.) y ContactApp (4.0.3 o sup.).\n"
							+ "\n"
							+ "Para iOS 5 o sup. basado en Objective C:\n"
							+ "Lo sabes y El Quiniel\u00f3n.\n"
							+ "\n"
							+ "Para Blackberry 10 - 10.2 o sup. y Playbook basado en \"Android Run Time tool\":\n"
							+ "Lo sabes Pro, Metro+, Compartir Coche, AppTrueque, ContactApp y El Quinielista.\n"
							+ "\n"
							+ "autor@correo.example\n"
							+ "http://autor.example\n"
							+ "Skype: autor.ejemplo\n"
							+ "Twitter: @Autor_SW\n"
							+ "Google+: AutorEjemplo\n"
							+ "\n"
							+ "Nota: El n\u00facleo de este sofware est\u00e1 desarrollado por m\u00ed mismo y garantizo su funcionamiento. No obstante hay ciertas funciones que dependen de servicios Web de terceros y su funcionamiento dependen de \u00e9stos.\n"
							+ "En el momento de la publicaci\u00f3n de este software, dichos servicios funcionan perfectamente.");
			// Enviar Email fills in two recipients and a subject; Web checks the site in the
			// background first.
			builder1.setIcon(R.drawable.icon).setCancelable(false).setPositiveButton(
					"Enviar Email", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							final Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							final String aEmailList[] = {
									"autor@correo.example",
									"contacto@correo.example" };
							emailIntent.putExtra(
									android.content.Intent.EXTRA_EMAIL,
									aEmailList);
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											"'\u00bfD\u00f3nde estoy?' - Contactar con el desarrollador");
							emailIntent.setType("text/plain");
							startActivity(emailIntent);
						}
					}).setNegativeButton("Volver",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					}).setNeutralButton("Web",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The site opens only if CheckInternetTask_Autor finds the server
							// answering.
							new CheckInternetTask_Autor().execute();							
						}
					});
			builder1.show();

			break;
		case R.id.Acuerdo:
			AlertDialog.Builder ayuda = new AlertDialog.Builder(this);
			ayuda.setTitle("Acuerdo de Licencia final");
			ayuda.setIcon(R.drawable.icon);
			ayuda.setMessage(
							"El software '\u00bfD\u00f3nde estoy?' est\u00e1 destinado para un uso particular, y no comercial, por parte del usuario que ha adquirido dicho software, sin estar permitido el traspaso de \u00e9ste a otros usuarios o entidades a menos que se acuerde lo contrario con el desarrollador.\n"
							+ "\n"
							+ "A 8 de julio de 2011\n"
							+ "(Editado el 17 de diciembre de 2014)\n"
							+ "El desarrollador:\n"
							+ "Autor Ejemplo.\n" 
							+ "autor@correo.example\n"
							+ "http://autor.example");
			// A null listener just closes the dialog.
			ayuda.setPositiveButton("Aceptar", null);	 	
			ayuda.show();

			break;
			
		case R.id.Privacy:
			String url = "http://privacidad.example/donde_estoy/privacypolicy.htm";
			// Opens the privacy page in whatever app handles http links.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		}				
		
		// Returning true marks the item as handled for every id, including ones not listed in the
		// switch.
		return true;
	}// fin onOptionsItemSelected

	@Override
	protected void onPause() {
		// Updates are removed while paused so no fixes, and no geocoding, run in the background;
		// onResume registers again.
		adView.pause();
		locationManager.removeUpdates(this);

		super.onPause();
	}// fin onPause

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();

		// Verifica si el GPS está activado
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// On resume gps is used only if it is enabled and already has a cached fix; otherwise
		// network, so the screen can update without waiting for a first satellite fix.
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			proveedor = "network";
		} else {
			proveedor = "gps";
			// Used only to test whether gps already has a cached fix.
			Location loca = locationManager.getLastKnownLocation(proveedor);

		    if (loca != null) {
				proveedor = "gps";
		    } else {
		    	proveedor = "network";
		    }
		}		
		// onResume also runs right after onCreate, so this call can change the provider chosen
		// there.
		locationManager.requestLocationUpdates(proveedor, minTime, minDist, this);
		

	}// fin onResume

	/**
	 * Required by MapActivity; false because no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}// fin isRouteDisplayed


	@Override
	public void onLocationChanged(Location location) {
		// Stored first, so the contacts items see a fix even if geocoding below fails.
		this.location = location;
		// Cleared at each fix so the address-copy item never offers the address of an earlier fix;
		// the Geocoder loop or the Maps task fills it again.
		clipboard_direccion = "";
		Log.d(TAG, "onLocationChanged with location " + location.toString());
		
		// Inicio: Datos geográficos
		velocidad = location.getSpeed() * 3.6f;
		// One decimal, with the default locale's separator: 12.345 km/h prints as 12,3 under a
		// Spanish locale.
		DecimalFormat decf = new DecimalFormat("0.0");
		String vel = decf.format(velocidad);
		// Rebuilt on every fix, even when geocoding later fails, so it can be newer than the links
		// and the address. getExtras may be null and then prints as null.
		datos_geo = "Latitud dec: "+ location.getLatitude()+"\nLongitud dec : "+location.getLongitude()+"\nAltitud metros: "+location.getAltitude()+"\nPrecisi\u00f3n metros: "+location.getAccuracy()+"\nOrientaci\u00f3n \u00baEs/No: "+location.getBearing()+"\nVelocidad km/h: "+ vel +"\nProveedor se\u00f1al: "+ location.getProvider()+"\nExtras misc: "+ location.getExtras();
		// Fin: Datos geográficos
		
		String text = "Est\u00e1s en:";
		
		// Resets the label to its header; the Geocoder branch appends address lines and the web
		// branch replaces the whole text.
		locationText.setText(text);
		
		if (!Geocoder.isPresent()){ // No hay Geocoder: se usa el servicio web de Google en un AsyncTask
			// texto_direccion is rebuilt on every fix, so text from a previous location never
			// carries over.
			texto_direccion = new StringBuilder(10);
			// The coordinates go into fields because the Maps task reads them there; a second fix
			// arriving before the task finishes overwrites them.
			latitud_asyntask = location.getLatitude();
			longitud_asyntask = location.getLongitude();			
			// Runs in the background; the address and links change later, when the task completes.
			new Maps().execute(); 
		}
		else {
			try {				
				texto_direccion = new StringBuilder(10);
				// Asks for at most 10 addresses. An IOException from the service skips everything
				// below, leaving the label with only its header and the links from the previous
				// fix.
				List<Address> addresses = geocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 10);

				// Inicio: Extraer localidad para Enciclopedia
				List<Address> direcciones = addresses;
				// With no results the encyclopedia link points to an unknown place, and the loop
				// below adds nothing, so enlace keeps its old value, or stays null on the first
				// fix.
				if (direcciones.size()==0) {
					localidad = "http://es.mobile.wikipedia.org/transcode.php?go=unknown"; }	
				else {
					Address ad = direcciones.get(0);
					// Every pass assigns the same values, so the outcome is the first address's
					// locality; getLocality can return null, which then appears as "null" in the
					// link.
					for (int i = 0; i <= ad.getMaxAddressLineIndex(); i++) {
						resultado_localidad = ad.getLocality();
						localidad = "http://es.mobile.wikipedia.org/transcode.php?go="+resultado_localidad;
					}
				}
				// Fin: Extraer localidad para Enciclopedia


				for (Address address : addresses) {
					// One line per result, using each address's first line only: three results add
					// three lines.
					locationText.append("\n" + address.getAddressLine(0));
					texto_direccion.append("\n" + address.getAddressLine(0));
					// Recomputed each pass, so it ends up as all lines joined, with the leading
					// newline trimmed.
					clipboard_direccion = texto_direccion.toString().trim();
					// Inicio: para interfaz map	
					int latitude = (int) (location.getLatitude() * 1000000);
					int longitude = (int) (location.getLongitude() * 1000000);					
					// Dividing back gives the value trimmed to six decimals, as a float, for use
					// in the links.
					latitud_map = latitude/1000000f;
					longitud_map = longitude/1000000f;
					
					// Used only to produce the text "lat,lng" when concatenated into the links
					// below.
					Uri uri = Uri.parse(latitud_map+","+longitud_map);
					// The three weather links share the same query, with the comma URL-encoded as
					// %2C; they differ only in the #conditions, #forecast or absent anchor.
					enlace_weatherbug = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map+"#conditions";
					enlace_weatherbug1 = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map+"#forecast";
					enlace_weatherbug2 = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map;
					// Assigned on every loop pass from the same fix, so with several results all
					// links are the same as after the first. enlace being set is what unlocks most
					// menu items.
					enlace = "http://maps.google.com/maps/api/staticmap?center=" + uri + "&zoom=14&size=350x350&sensor=false&markers="+uri;
					enlace1 = "http://maps.google.com/?q="+uri+"&z=15";
					foto_calle = "google.streetview:cbll="+uri+"&cbp=12,322.95,,0,-8.81";
					sms_foto_calle = "http://maps.google.es/maps?ll="+uri+"&spn="+uri+"&z=4&layer=c&cbll="+uri+"&cbp=12,322.95,,0,-8.81&source=embed&hl=es";
					// The marker and the map centre follow the fix; animateTo pans smoothly
					// instead of jumping.
					point = new GeoPoint(latitude,longitude);
					mapController.animateTo(point);
					
					//---ADD A MARKER---
					class MapOverlay extends com.google.android.maps.Overlay
					{
					    @Override
					    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) 
					    {
					        super.draw(canvas, mapView, shadow);                   

					        //---translate the GeoPoint to screen pixels---
					        Point screenPts = new Point();
					        // The projection is queried on every draw, so the marker stays on its
					        // spot while the map is panned or zoomed.
					        mapView.getProjection().toPixels(point, screenPts);

					        //---add the marker---
					        Bitmap bmp = BitmapFactory.decodeResource(
					            getResources(), R.drawable.marker);            
					        // Drawn with its top-left corner at the point's x and 50 pixels above
					        // its y.
					        canvas.drawBitmap(bmp, screenPts.x, screenPts.y-50, null);         
					        return true;
					    }
					} 
					
					// A fresh overlay is created on each pass, but the clear below keeps just one.
					MapOverlay mapOverlay = new MapOverlay();
					List<Overlay> listOfOverlays = map.getOverlays();
					// Clearing first keeps a single marker; it also removes any other overlay on
					// this map.
					listOfOverlays.clear();
					listOfOverlays.add(mapOverlay);        

					// Forces a redraw so the new overlay appears at once.
					map.invalidate();

					// Fin: para interfaz map
				}
			} catch (IOException e) {
				// The label is left with just its header in this case.
				Log.e("Error", "No se puede obtener tu ubicaci\u00f3n.", e);
			}
		}
	}// fin onLocationChanged

	@Override
	public void onProviderDisabled(String provider) {
		// The toast appears for any provider; the switch below happens only when gps was in use.
		Toast smstoast = Toast.makeText(this, "Se\u00f1al perdida. Recuper\u00e1ndola o selecciona 'Refrescar Ubicaci\u00f3n...", Toast.LENGTH_LONG);
		smstoast.setGravity(Gravity.CENTER, 0, 0);
		smstoast.show();
		if ("gps".equals(proveedor)) {
			proveedor = "network";
			// Network updates are requested, and the cached network fix, if any, is shown at once.
			locationManager.requestLocationUpdates(proveedor, minTime, minDist, this);
			
			location = locationManager.getLastKnownLocation(proveedor);
		    if (location != null) {
		            onLocationChanged(location);
		    }
		}
	
	}// fin onProviderDisabled

	@Override
	public void onProviderEnabled(String provider) {
	}// fin onProviderEnabled

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}// fin onStatusChanged
	
	//referido a verificar existencia de Internet y sitios Web
		public static void isSiteAvailable_weather() {

			// Probes the weather site and leaves the result in the static ok flag. The connect
			// timeout is set before getResponseCode, which opens the connection and performs the
			// request on the calling thread.
			String url = "http://m.wund.com";
			HttpURLConnection connection = null;
			
			try {
			    connection = (HttpURLConnection) new URL(url).openConnection();
			    ok = "ok";
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			    ok = "ko";
			} catch (IOException e) {
			    e.printStackTrace();  
			    ok = "ko";  
			}

			// Stays 0 if getResponseCode throws, which falls through to the final else and gives
			// "ko".
			int responseCode = 0;
			try {
			    connection.setConnectTimeout(5000);		    
			    responseCode = connection.getResponseCode();
			    ok = "ok";
			    Log.i("METRO", " " + responseCode);
			} catch (IOException e) {		    
			    e.printStackTrace();
			    ok = "ko";
			}
			
			// Mapping: 200, 201 to 208, 226 and 501 give "ok"; the listed error codes and anything
			// else, such as a 301 redirect, give "ko". For example 404 gives "ko" and 204 gives
			// "ok".
			if (responseCode==200){
				ok = "ok";
			} else if (responseCode == 400 || responseCode == 401 || responseCode == 403 || responseCode == 404 || responseCode == 408 || responseCode == 504 || responseCode == 500 || responseCode == 502 || responseCode == 503) {
			    ok = "ko";
			    
				
			} else if (responseCode == 501 || responseCode == 201 || responseCode == 202 || responseCode == 203 || responseCode == 204 || responseCode == 205 || responseCode == 206 || responseCode == 207 || responseCode == 208 || responseCode == 226) {
			    ok = "ok";
			    
			}
			else {
			    ok = "ko";
			    
			}
		}
		
		//referido a verificar existencia de Internet y sitios Web
		public static void isSiteAvailable_localidad() {

			// Same probe as isSiteAvailable_weather, against the encyclopedia site, writing
			// ok_wiki instead.
			String url = "http://wikipedia.org";
			HttpURLConnection connection = null;
			
			try {
			    connection = (HttpURLConnection) new URL(url).openConnection();
			    ok_wiki = "ok";
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			    ok_wiki = "ko";
			} catch (IOException e) {
			    e.printStackTrace();  
			    ok_wiki = "ko";  
			}

			int responseCode = 0;
			try {
			    connection.setConnectTimeout(5000);		    
			    responseCode = connection.getResponseCode();
			    ok_wiki = "ok";
			    Log.i("METRO", " " + responseCode);
			} catch (IOException e) {		    
			    e.printStackTrace();
			    ok_wiki = "ko";
			}
			
			if (responseCode==200){
				ok_wiki = "ok";
			} else if (responseCode == 400 || responseCode == 401 || responseCode == 403 || responseCode == 404 || responseCode == 408 || responseCode == 504 || responseCode == 500 || responseCode == 502 || responseCode == 503) {
			    ok_wiki = "ko";
			    
				
			} else if (responseCode == 501 || responseCode == 201 || responseCode == 202 || responseCode == 203 || responseCode == 204 || responseCode == 205 || responseCode == 206 || responseCode == 207 || responseCode == 208 || responseCode == 226) {
			    ok_wiki = "ok";
			    
			}
			else {
			    ok_wiki = "ko";
			    
			}
		}
		
		//referido a verificar existencia de Internet y sitios Web
		public static boolean IsReachable_Weather(Context con) {
			// Returns true only when there is an active connected network and the weather server
			// answers with one of the accepted codes: 200, 201 to 208, 226 or 501. Without a
			// network it also sets ok_tiempo1 to "ko" and returns false.
			ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		    // getActiveNetworkInfo returns null when no network is active; the null test covers
		    // that before isConnected is called.
		    if (netInfo != null && netInfo.isConnected()) {
		      try {
		        URL url = new URL("http://m.wund.com");
		        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		        urlc.setRequestProperty("User-Agent", "Android Application");
		        // Asks the server to close the socket after this single response.
		        urlc.setRequestProperty("Connection", "close");
		        // Connect timeout of 30 s; it bounds only establishing the connection, not the
		        // wait for the response.
		        urlc.setConnectTimeout(30000); 
		        urlc.connect();
		        
		        // HttpURLConnection keeps the status code after the first getResponseCode, so the
		        // repeated calls do not send new requests.
		        if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226 || urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201 || urlc.getResponseCode() == 202 || urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204 || urlc.getResponseCode() == 205 || urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207 || urlc.getResponseCode() == 208)
		        {
		        	// Disconnecting in both branches releases the connection before returning.
		        	urlc.disconnect();
		        	return (true);
		        } else {
		        	urlc.disconnect();
		        	return(false);
		        }
		      } catch (IOException e) {
		    	  // Timeouts, unknown hosts and refused connections all arrive here as IOException
		    	  // and count as unreachable.
		    	  return(false);
		      }
		    } else 
		    	ok_tiempo1 = "ko";
		    	
		      
		    return(false);
		  }
		
		//referido a verificar existencia de Internet y sitios Web
		public static boolean IsReachable_Enciclopedia(Context con) {
			// Same check as IsReachable_Weather against the mobile encyclopedia host, setting
			// ok_enciclopedia when there is no network.
			ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnected()) {
		      try {
		        URL url = new URL("http://es.mobile.wikipedia.org");
		        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		        urlc.setRequestProperty("User-Agent", "Android Application");
		        urlc.setRequestProperty("Connection", "close");
		        urlc.setConnectTimeout(30000); 
		        urlc.connect();
		        
		        if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226 || urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201 || urlc.getResponseCode() == 202 || urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204 || urlc.getResponseCode() == 205 || urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207 || urlc.getResponseCode() == 208)
		        {
		        	urlc.disconnect();
		        	return (true);
		        } else {
		        	urlc.disconnect();
		        	return(false);
		        }
		      } catch (IOException e) {
		    	  return(false);
		      }
		    } else 
		    	ok_enciclopedia = "ko";
		    	
		      
		    return(false);
		  }
		
		//referido a verificar existencia de Internet y sitios Web
		public static boolean IsReachable_Autor(Context con) {
			// Same check against the author's site, setting ok_autor when there is no network.
			ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnected()) {
		      try {
		        URL url = new URL("http://autor.example");
		        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		        urlc.setRequestProperty("User-Agent", "Android Application");
		        urlc.setRequestProperty("Connection", "close");
		        urlc.setConnectTimeout(30000); 
		        urlc.connect();
		        
		        if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 226 || urlc.getResponseCode() == 501 || urlc.getResponseCode() == 201 || urlc.getResponseCode() == 202 || urlc.getResponseCode() == 203 || urlc.getResponseCode() == 204 || urlc.getResponseCode() == 205 || urlc.getResponseCode() == 206 || urlc.getResponseCode() == 207 || urlc.getResponseCode() == 208)
		        {
		        	urlc.disconnect();
		        	return (true);
		        } else {
		        	urlc.disconnect();
		        	return(false);
		        }
		      } catch (IOException e) {
		    	  return(false);
		      }
		    } else 
		    	ok_autor = "ko";
		    	
		      
		    return(false);
		  }
			
			/**
			 * Inner class, so it reads the activity's fields and pDialog directly. The steps run
			 * in AsyncTask order: dialog on the UI thread, network check on a worker thread, then
			 * dismissal and either a toast or the tiempo_wv screen.
			 */
			class CheckInternetTask_Weather1 extends AsyncTask<String, String, String> {

				/**
				 * Before starting background thread Show Progress Dialog
				 * */
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Non-cancelable, so the user waits for the check to finish, which with a 30 s
					// connect timeout can take a while.
					pDialog = new ProgressDialog(LocationActivity.this);
					pDialog.setMessage("Cargando datos meteorol\u00f3gicos...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}

				/**
				 * Checks whether the weather server is reachable
				 * **/
				@Override
				protected String doInBackground(String... args) {
					
					
					// Reset first so a "ko" left by an earlier run does not outlive a successful
					// check.
					ok_tiempo1 = "ok";
					if (IsReachable_Weather(LocationActivity.this))
						ok_tiempo1 = "ok";
			        else
			            ok_tiempo1 = "ko";
			      
						
					return null;
				}

				/**
				 * After completing background task Dismiss the progress dialog
				 * **/
				@Override
				protected void onPostExecute(String file_url) {
					// Dismissed before either outcome, so the dialog never stays up.
					pDialog.dismiss();

					// Reads the static flag set in doInBackground; AsyncTask makes that write
					// visible here on the UI thread.
					if (!ok_tiempo1.equals("ok")) { // sin conexion al servidor
						Toast smstoast = Toast.makeText(LocationActivity.this, "No hay conexi\u00f3n a Internet o el servidor no est\u00e1 disponible", Toast.LENGTH_LONG);
						smstoast.setGravity(Gravity.CENTER, 0, 0);
						smstoast.show();
					} else {
						// Launching tiempo_wv Activity
						Intent i = new Intent().setClass(LocationActivity.this, tiempo_wv.class);

						// sending the weather url to next activity
						i.putExtra("key", enlace_weatherbug);  

						// The target screen receives the #conditions weather link in the key extra
						// set just above.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
			        	}
				}
			}
				
				/**
				 * Same structure as CheckInternetTask_Weather1, using IsReachable_Enciclopedia and
				 * ok_enciclopedia, and opening enciclopedia_wv with localidad.
				 */
				class CheckInternetTask_Enciclopedia extends AsyncTask<String, String, String> {

					/**
					 * Before starting background thread Show Progress Dialog
					 * */
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						pDialog = new ProgressDialog(LocationActivity.this);
						pDialog.setMessage("Cargando datos...");
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(false);
						pDialog.show();
					}

					/**
					 * Checks whether the encyclopedia server is reachable
					 * **/
					@Override
					protected String doInBackground(String... args) {
																
						// Reset before the check, as in the weather task.
						ok_enciclopedia = "ok";
						if (IsReachable_Enciclopedia(LocationActivity.this))
							ok_enciclopedia = "ok";
				        else
				            ok_enciclopedia = "ko";
				      
							
						return null;
					}

					/**
					 * After completing background task Dismiss the progress dialog
					 * **/
					@Override
					protected void onPostExecute(String file_url) {
						pDialog.dismiss();

						if (!ok_enciclopedia.equals("ok")) { // sin conexion al servidor
							Toast smstoast = Toast.makeText(LocationActivity.this, "No hay conexi\u00f3n a Internet o el servidor no est\u00e1 disponible", Toast.LENGTH_LONG);
							smstoast.setGravity(Gravity.CENTER, 0, 0);
							smstoast.show();
						} else {
							// Launching enciclopedia_wv Activity
							Intent i = new Intent().setClass(LocationActivity.this, enciclopedia_wv.class);

							// sending the locality url to next activity
							i.putExtra("key", localidad); 							

							// localidad holds the link built from the locality at the last
							// geocoded fix.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
				        	}
					}
				}
					
					/**
					 * Same structure for the author's site, opening autor_wv with a fixed URL
					 * rather than one built from the location.
					 */
					class CheckInternetTask_Autor extends AsyncTask<String, String, String> {

						/**
						 * Before starting background thread Show Progress Dialog
						 * */
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							pDialog = new ProgressDialog(LocationActivity.this);
							pDialog.setMessage("Cargando web de Autor SW...");
							pDialog.setIndeterminate(false);
							pDialog.setCancelable(false);
							pDialog.show();
						}

						/**
						 * Checks whether the author's web server is reachable
						 * **/
						@Override
						protected String doInBackground(String... args) {
							
							
							// Reset before the check, as in the other two tasks.
							ok_autor = "ok";
							if (IsReachable_Autor(LocationActivity.this))
								ok_autor = "ok";
					        else
					            ok_autor = "ko";
					      
								
							return null;
						}

						/**
						 * After completing background task Dismiss the progress dialog
						 * **/
						@Override
						protected void onPostExecute(String file_url) {
							pDialog.dismiss();

							if (!ok_autor.equals("ok")) { // sin conexion al servidor
								Toast smstoast = Toast.makeText(LocationActivity.this, "No hay conexi\u00f3n a Internet o el servidor no est\u00e1 disponible", Toast.LENGTH_LONG);
								smstoast.setGravity(Gravity.CENTER, 0, 0);
								smstoast.show();
							} else {
							Intent i = new Intent().setClass(LocationActivity.this, autor_wv.class);

							// sending the web url to next activity
							i.putExtra("key", "http://autor.example"); 							

							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							}
						}
					}
					
					
			/**
			 * Member version of the marker overlay, used by the Maps task; draws the same bitmap
			 * at the point field with the same 50-pixel upward shift.
			 */
			class MapOverlays extends com.google.android.maps.Overlay {
			    @Override 
			    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
					super.draw(canvas, mapView, shadow);                   
					//---translate the GeoPoint to screen pixels---
			        Point screenPts = new Point();
			        mapView.getProjection().toPixels(point, screenPts);
					//---add the marker---
			        Bitmap bmp = BitmapFactory.decodeResource( getResources(), R.drawable.marker);            
					canvas.drawBitmap(bmp, screenPts.x, screenPts.y-50, null);         
			        return true;   
			    }
			}
			
			/**
			 * Sends the address text and the full map link through the system share chooser. It is
			 * only reached when enlace is set, and enlace1 is assigned alongside it. A null
			 * texto_direccion gives an empty address line.
			 */
			private void shareIt() {
				String linea_direccion = "";
				// texto_direccion stays null until the first fix reaches onLocationChanged.
				if (texto_direccion != null) {
				    // trim drops the leading newline that every stored address line starts with.
				    linea_direccion = texto_direccion.toString().trim();
				}
					  
				// Address text, a blank line, then the interactive map link.
				String sharingLinks = linea_direccion + "\n\n"+ enlace1;

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"\u00bfD\u00f3nde estoy?");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,sharingLinks);
				// The chooser always shows the list of apps, even when one is set as default.
				startActivity(Intent.createChooser(sharingIntent, "Comparte ubicaci\u00f3n v\u00eda..."));
			}
			
			@Override
	        public void onDestroy() {
	            super.onDestroy();
	            // Releases the banner's resources when the activity goes away.
	            if (adView != null) {
	                adView.destroy();
	            }
	        }
			
			/**
			 * Web reverse-geocoding, used only when no platform Geocoder is present. It takes its
			 * input from latitud_asyntask and longitud_asyntask, not from execute() arguments.
			 * doInBackground fills the address and link fields on a worker thread. onPostExecute
			 * then updates the label, texto_direccion and the marker on the UI thread.
			 */
			class Maps extends AsyncTask<String, String, String> {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Cleared so onPostExecute can tell whether this run found an address.
					// el_texto1 is not cleared, so after a failed request onPostExecute copies
					// whatever the previous run left there, or null on the first run, which
					// StringBuilder writes as "null".
					el_texto = "";
				}

				@Override
				protected String doInBackground(String... params) {
					
					// Locale.ENGLISH keeps '.' as the decimal separator in %f. Under a Spanish
					// default locale, 40.416775 would be formatted as "40,416775" and the latlng
					// parameter would be malformed. %f always writes six decimals. The language
					// parameter takes the default locale's language code, for example "es".
					String address = String.format(Locale.ENGLISH,"http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language=" + Locale.getDefault().getLanguage(), latitud_asyntask, longitud_asyntask);
					// A plain HTTP GET, sent on the worker thread by client.execute below.
					HttpGet httpGet = new HttpGet(address);
					HttpClient client = new DefaultHttpClient();
					// Timeouts are in milliseconds: 50 s to connect and 250 s waiting for data.
					client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");	
					client.getParams().setIntParameter("http.connection.timeout", 50000);
				    client.getParams().setIntParameter("http.socket.timeout", 250000);
					String direccion = null;
					
					try {
						HttpResponse response = client.execute(httpGet);
						HttpEntity entity = response.getEntity();
						// The whole body is read into memory as UTF-8 before parsing.
						String json = EntityUtils.toString(entity, "UTF-8");

						JSONObject jsonObject = new JSONObject(json);

						// Let's check if service was response OK
						if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
							JSONArray results = jsonObject.getJSONArray("results");
		
							if (results.length() > 0) {
								// The i < 1 bound limits the loop to the first result.
								for (int i = 0; i < results.length()  && i < 1; i++) {

									JSONObject result = results.getJSONObject(i);

									// formatted_address is the single-line address shown on screen
									// and sent in texts.
									direccion = result.getString("formatted_address");
									// Written on the worker thread; the address-copy item reads it
									// later on the UI thread.
									clipboard_direccion = direccion;
									
									JSONArray components = result.getJSONArray("address_components");

									String la_poblacion = "";

									// Every component is scanned; when several carry the locality
									// type the last one wins, and with none the encyclopedia link
									// ends in go= with an empty name.
									for (int a = 0; a < components.length(); a++) {
										JSONObject component = components.getJSONObject(a);
										JSONArray types = component.getJSONArray("types");
										for (int j = 0; j < types.length(); j++) {
											String type = types.getString(j);
											if (type.equals("locality")) {
												la_poblacion = component.getString("long_name");
											}
										}

									}
								
									// Inicio: Extraer localidad para Enciclopedia
									if (results.length()==0) {
										localidad = "http://es.mobile.wikipedia.org/transcode.php?go=unknown"; }							
									else {
										resultado_localidad = la_poblacion;
										localidad = "http://es.mobile.wikipedia.org/transcode.php?go="+resultado_localidad; }									
									// Fin: Extraer localidad para Enciclopedia
	
									el_texto = "\n" + direccion;
									// Copied into texto_direccion by onPostExecute, which then
									// feeds the SMS, email and share text.
									el_texto1 = "\n" + direccion;

									// Inicio: para interfaz map
									int latitude = (int) (latitud_asyntask * 1000000);
									int longitude = (int) (longitud_asyntask * 1000000);					
									// Same six-decimal truncation as in onLocationChanged, so both
									// paths build identical links for the same fix.
									latitud_map = latitude/1000000f;
									longitud_map = longitude/1000000f;										
									
									// These links are assigned only when a result exists, which is
									// what sets enlace in the no-Geocoder path.
									Uri uri = Uri.parse(latitud_map+","+longitud_map);
									enlace_weatherbug = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map+"#conditions";
									enlace_weatherbug1 = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map+"#forecast";
									enlace_weatherbug2 = "http://m.wund.com/cgi-bin/findweather/getForecast?brand=mobile&query="+latitud_map+"%2C"+longitud_map;
									enlace = "http://maps.google.com/maps/api/staticmap?center=" + uri + "&zoom=14&size=350x350&sensor=false&markers="+uri;
									enlace1 = "http://maps.google.com/?q="+uri+"&z=15";
									foto_calle = "google.streetview:cbll="+uri+"&cbp=12,322.95,,0,-8.81";
									sms_foto_calle = "http://maps.google.es/maps?ll="+uri+"&spn="+uri+"&z=4&layer=c&cbll="+uri+"&cbp=12,322.95,,0,-8.81&source=embed&hl=es";
									// Fin: para interfaz map
								}
							}
						}
						
					} catch (ClientProtocolException e) {
						// Failures are only logged; el_texto stays empty and onPostExecute leaves
						// the label as it is.
						Log.e("Donde estas",
								"Error calling Google geocode webservice.", e);	
					} catch (IOException e) {
						Log.e("Donde estas",
								"Error calling Google geocode webservice.", e);	
					} catch (JSONException e) {
						Log.e("Donde estas",
								"Error parsing Google geocode webservice response.", e);						
					}
					return null;
				}
				
				/**
				 * Shows the address and places the marker on the map
				 */
				@Override
				protected void onPostExecute(String file_url) {
					
					// The label changes only when this run found an address.
					if (!el_texto.equals(""))
						locationText.setText("Est\u00e1s en:" + el_texto);

					// Inicio: Datos para interfaz map
					texto_direccion.setLength(0);
					// texto_direccion was created in onLocationChanged before this task started,
					// so it is non-null here. Its address text is replaced with the web result.
					texto_direccion.append(el_texto1);
					
					// The marker moves to the fix even when the request failed, since these
					// coordinates come from the fix, not from the response.
					int latitudex = (int) (latitud_asyntask * 1000000);
					int longitudex = (int) (longitud_asyntask * 1000000);
					
					// GeoPoint in microdegrees, as in the Geocoder branch.
					point = new GeoPoint(latitudex,longitudex);
					mapController.animateTo(point);
					
					//--- MapOverlays ---
					MapOverlays mapOverlay = new MapOverlays();
					List<Overlay> listOfOverlays = map.getOverlays();
					// Clearing then adding leaves one marker overlay, as in onLocationChanged.
					listOfOverlays.clear();
					listOfOverlays.add(mapOverlay);        
					// Forces a redraw so the moved marker shows at once.
					map.invalidate();
					// Fin datos interfaz map

				}
			}
			
	 }
