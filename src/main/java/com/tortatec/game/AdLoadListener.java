package com.tortatec.game;

/**
 * Ads callback whose handler ignores the reported status.
 */
class AdLoadListener implements com.google.android.gms.ads.p.d {

    AdLoadListener(Tron tron) {
    }

    @Override
    public void a(com.google.android.gms.ads.p.c_2 status) {
    }
}
