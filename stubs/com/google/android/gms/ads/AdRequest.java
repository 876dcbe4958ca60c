// Stand-in for the Google ads library (an ad request), with no ad server.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Builder has only build(), unlike the library's, which also takes targeting options.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
