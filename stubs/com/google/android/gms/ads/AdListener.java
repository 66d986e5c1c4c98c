// Stand-in for the AdMob SDK (com.google.android.gms.ads), which this build cannot have:
// only the members that the app calls. See README.md.
package com.google.android.gms.ads;

/** Told how a banner load ended. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
