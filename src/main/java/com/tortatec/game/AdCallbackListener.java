package com.tortatec.game;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The constructor ignores its activity and onInitializationComplete does nothing.
 */
class AdCallbackListener implements OnInitializationCompleteListener {

	AdCallbackListener(MenuActivity menuActivity) {
	}
	
	@Override
	public void onInitializationComplete(InitializationStatus status) {
	}
}
