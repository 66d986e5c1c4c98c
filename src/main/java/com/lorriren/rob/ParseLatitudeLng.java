/*
 * Sends an address to the public geocode web service and returns its JSON reply. The method
 * URL-encodes the address, adds the device's language, and sends a GET with the Apache HttpClient.
 * It then parses the whole body as one JSON object. Any network or parse failure is only logged,
 * and the object created at the start (empty) is returned. Callers must therefore test for the
 * keys they need rather than catch exceptions.
 */
package com.lorriren.rob;

import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web forward geocoding, used when the platform Geocoder gives nothing for an address.
 */
public class ParseLatitudeLng {

	/**
	 * Asks the web geocoding service for the address. The answer holds
	 * results[0].geometry.location and results[0].formatted_address; when no answer can be had it
	 * is an empty object.
	 */
	public static JSONObject getLocationInfo(String address) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The address is encoded as UTF-8 so spaces and accents survive: "Calle Mayor 1"
			// becomes "Calle+Mayor+1". The language is the default locale's code, for example
			// "es".
			String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&sensor=false&language=" + Locale.getDefault().getLanguage();
			HttpGet httpGet = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			// Sends a fixed user-agent string with every request.
			client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Java) Gecko/20081007 java-geocoder");
			// Both timeouts are in milliseconds: up to 50 s to connect, and up to 250 s of silence
			// while reading the reply.
			client.getParams().setIntParameter("http.connection.timeout", 50000);
			client.getParams().setIntParameter("http.socket.timeout", 250000);

			HttpResponse response = client.execute(httpGet);
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			// A body that is not a JSON object throws JSONException here. jsonObject then keeps
			// the empty object it was given at the start.
			jsonObject = new JSONObject(json);
		} catch (ClientProtocolException e) {
			Log.e("Donde estas", "Error calling Google geocode webservice.", e);
		} catch (IOException e) {
			Log.e("Donde estas", "Error calling Google geocode webservice.", e);
		} catch (JSONException e) {
			Log.e("Donde estas", "Error parsing Google geocode webservice response.", e);
		}
		return jsonObject;
	}
}
