/*
 * Fills the whole screen with a WebView built in code, with no layout file, and loads the URL
 * passed in the "key" intent extra. The extra is read once, in onCreate.
 */
package com.lorriren.rob;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows in a web view the page whose address comes in the extra "key". enciclopedia_wv and
 * autor_wv are the same screen under their own names.
 */
public class tiempo_wv extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("key"));
	}
}
