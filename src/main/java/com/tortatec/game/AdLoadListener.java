/*
 * Receives the mobile ads SDK initialization-complete callback. The constructor keeps nothing from
 * its Tron argument, and the callback does nothing.
 */
package com.tortatec.game;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdLoadListener implements OnInitializationCompleteListener {

    AdLoadListener(Tron tron) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
