// Stand-in for the Google ads library (the start-up status), with no ad server.
package com.google.android.gms.ads.initialization;

/**
 * Has no members, unlike the library's, which gives getAdapterStatusMap.
 */
public final class InitializationStatus {
}
