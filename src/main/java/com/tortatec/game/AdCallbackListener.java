package com.tortatec.game;

/**
 * The constructor ignores its activity and a() does nothing.
 */
class AdCallbackListener implements com.google.android.gms.ads.p.d {

	AdCallbackListener(MenuActivity menuActivity) {
	}
	
	@Override
	public void a(com.google.android.gms.ads.p.c_2 placements) {
	}
}
