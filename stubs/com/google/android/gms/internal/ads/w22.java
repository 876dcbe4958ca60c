// Stand-in for the Google ads library (its start-up entry), with no ad server.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.p.c_2;
import com.google.android.gms.ads.p.d;

public final class w22 {

	private static final w22 instance = new w22();

	private w22() {
	}

	public static w22 b() {
		return instance;
	}

	/** Starts the library and reports its status to the listener on the main thread. */
	public void a(Context context, String appId, final d listener) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(new c_2());
			}
		});
	}
}
