// Stand-in for the AdMob SDK (com.google.android.gms.ads), which this build cannot have:
// only the members that the app calls. See README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner view. There is no ad network here, so every load fails and the listener is told so
 * at once, as a device without a connection to the ad service would tell it.
 */
public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		}
	}

	/**
	 * These do nothing here, while the SDK's AdView pauses, resumes and destroys the banner.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
