// Stand-in for the Google ads library (a full-screen ad), with no ad server: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

public final class InterstitialAd {

	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Handler handler;
	private AdListener listener;

	public InterstitialAd(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Ignores the id, unlike the library, which keeps it for loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** There is no ad server to answer: the load fails, reported to the listener on the main thread. */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	/** Nothing is ever loaded, so nothing is shown. */
	public void show() {
	}
}
