// Stand-in for the Google ads library (the start-up status), with no ad server.
package com.google.android.gms.ads.p;

public final class c_2 {
}
