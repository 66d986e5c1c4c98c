// Stand-in for the AdMob SDK (com.google.android.gms.ads), which this build cannot have:
// only the members that the app calls. See README.md.
package com.google.android.gms.ads;

/** A request for one banner; it carries nothing here. */
public class AdRequest {
	/** The code a load ends with when no ad network can be reached. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
