// Stand-in for the Google ads library (the start-up listener), with no ad server.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus status);
}
