/*
 * Reacts to a POI's proximity broadcast. It reads the notification id, POI name and radius from
 * the intent extras, plus the entering flag that LocationManager adds, and builds the text for the
 * entering or leaving case. It then posts one auto-cancelling notification under that id. A later
 * alert with the same id therefore replaces the earlier notification instead of stacking.
 */
package com.lorriren.rob.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;

import com.lorriren.rob.R;

/**
 * Receives the proximity alert of a POI and tells the user with a notification naming it, a
 * vibration (a little longer when entering its radius than when leaving it) and the LED.
 */
public class ProximityAlert extends BroadcastReceiver {
	/**
	 * Each pattern is a delay of 0 ms followed by a single vibration of 800 ms (entering) or 500
	 * ms (leaving).
	 */
	private static final long[] VIBRATION_ENTERING = { 0, 800 };
	private static final long[] VIBRATION_LEAVING = { 0, 500 };

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra defaults to 0, so such alerts all share notification slot 0. A
		// missing radius reads as 0 m.
		int id = intent.getIntExtra("EventIDIntentExtraKey", 0);
		String poi = intent.getStringExtra("keyword");
		long radius = intent.getLongExtra("keyword1", 0);
		// LocationManager sets this extra to true on entry and false on exit. The default of false
		// treats a missing flag as leaving.
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);

		String text;
		if (entering) {
			text = "El POI '" + poi + "' est\u00e1 pr\u00f3ximo: a menos de " + radius + " m.";
		} else {
			text = "Est\u00e1s saliendo del POI '" + poi + "'";
		}
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Alerta de proximidad")
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setVibrate(entering ? VIBRATION_ENTERING : VIBRATION_LEAVING)
				.setLights(Color.BLUE, 500, 500)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notify replaces any shown notification that has the same id.
		notificationManager.notify(id, notification);
	}
}
