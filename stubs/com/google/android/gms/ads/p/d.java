// Stand-in for the Google ads library (the start-up listener), with no ad server.
package com.google.android.gms.ads.p;

public interface d {

	void a(c_2 status);
}
