/*
 * Checks the screens that show web pages and the LocationActivity menus that open them. A screen
 * given a link in the "key" extra is expected to load it into the WebView that makes up its
 * content. The menu test answers every HTTP request with an empty 200 from a local socket, reached
 * through the JVM-wide default ProxySelector. It also makes AsyncTask work run at once and sets a
 * connected Wi-Fi network and a geocoded fix. It then expects each menu to start its screen with
 * the right link, and expects a toast and no new screen once no network is active.
 */
package com.lorriren.rob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Test
	public void eachScreenLoadsThePageItIsGiven() {
		Intent intent = new Intent().putExtra("key", "http://es.mobile.wikipedia.org/transcode.php?go=Madrid");
		enciclopedia_wv screen = Robolectric.buildActivity(enciclopedia_wv.class, intent).setup().get();
		// The WebView is expected to be the content view itself, the first child of
		// android.R.id.content.
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertEquals("http://es.mobile.wikipedia.org/transcode.php?go=Madrid", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}

	/** The menus check the site first: every site answers 200 through a proxy on this machine. */
	@Test
	public void menusOpenTheirScreenOnTheLinkWhenTheSiteAnswersAndToastWhenNot() throws IOException {
		// Port 0 takes any free port. The socket is bound to loopback only, with a backlog of 50
		// waiting connections.
		ServerSocket site = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Writes the fixed reply to each connection without reading the request, and
		// try-with-resources closes the socket. Once site.close() runs, accept throws, the
		// exception is swallowed and the loop ends on isClosed.
		Thread answering = new Thread(() -> {
			while (!site.isClosed()) {
				try (Socket asked = site.accept()) {
					asked.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (IOException closed) {
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive while it is still blocked in accept.
		answering.setDaemon(true);
		answering.start();
		// The default selector is shared by the whole JVM, so the finally block puts it back for
		// later tests.
		ProxySelector previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its host, goes to the local socket as an HTTP proxy.
				// Connections that consult the default selector therefore get the 200 without a
				// real network.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, site.getLocalSocketAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			shadowOf(Device.locationManager()).setProviderEnabled("network", true);
			LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
			ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A connected Wi-Fi network is set before the menus are tried, so the connectivity
			// check is expected to pass.
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
			// The shadow of the activity's own geocoder field returns the Madrid address for any
			// lookup.
			shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(Device.address("Calle Mayor 1, Madrid", "Madrid", 40.4168, -3.7038)));
			Device.moveTo(Device.fix("network", 40.4168, -3.7038));

			shadowOf(activity).clickMenuItem(R.id.Tiempo_Actual);
			Device.idle();
			Intent weather = shadowOf(activity).getNextStartedActivity();
			assertEquals(tiempo_wv.class.getName(), weather.getComponent().getClassName());
			assertEquals(activity.enlace_weatherbug, weather.getStringExtra("key"));
			shadowOf(activity).clickMenuItem(R.id.Enciclopedia);
			Device.idle();
			// The encyclopedia link is expected to end with the locality from that address,
			// Madrid.
			assertEquals("http://es.mobile.wikipedia.org/transcode.php?go=Madrid", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
			shadowOf(activity).clickMenuItem(R.id.Acerca);
			// The Acerca item opens a dialog whose neutral button starts autor_wv.
			Device.click(DialogInterface.BUTTON_NEUTRAL);
			Intent author = shadowOf(activity).getNextStartedActivity();
			assertEquals(autor_wv.class.getName(), author.getComponent().getClassName());
			assertEquals("http://autor.example", author.getStringExtra("key"));

			// With no active network, the weather item is expected to toast and start nothing.
			// getNextStartedActivity removes each intent it returns, so null means nothing new
			// started since the last read.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			shadowOf(activity).clickMenuItem(R.id.Tiempo_Actual);
			Device.idle();
			assertEquals("No hay conexi\u00f3n a Internet o el servidor no est\u00e1 disponible", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			ProxySelector.setDefault(previous);
			site.close();
		}
	}
}
