// Stand-in for the Google ads library (the ad event listener), with no ad server.
package com.google.android.gms.ads;

/**
 * Has only three callbacks, unlike the library's, which also reports opened and clicked ads.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	/** The ad has loaded. */
	public void onAdLoaded() {
	}
}
