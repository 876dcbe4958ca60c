// Stand-in for the Google ads library (its start-up entry), with no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

	private MobileAds() {
	}

	/** Starts the library and reports its status to the listener on the main thread. */
	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Status is empty, unlike the library's, which maps each adapter's state.
				listener.onInitializationComplete(new InitializationStatus());
			}
		});
	}
}
