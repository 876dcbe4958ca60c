package com.tortatec.game;

import android.os.SystemClock;

class RemoveOverlayTask implements Runnable {
	final ReloadTexturesTask owner;

	RemoveOverlayTask(ReloadTexturesTask ReloadTexturesTaskParam) {
		owner = ReloadTexturesTaskParam;
	}

	@Override
	public void run() {
		// Waits only when a start time was recorded (levelStartTime > 0).
		if(owner.owner.tron.levelStartTime>0L){
			// keep the overlay shown for at least 7 seconds
			long remaining = 7000-(SystemClock.elapsedRealtime()-owner.owner.tron.levelStartTime);
			if (remaining > 0L) {
				// Runs again once the time is up instead of blocking the UI thread; 2500 ms after
				// start it comes back 4500 ms later.
				owner.owner.tron.handler.postDelayed(this, remaining);
				return;
			}
		}
		owner.owner.tron.rootLayout.removeView(owner.owner.tron.loadingImage);
       owner.owner.tron.loadingImage = null;
		owner.owner.tron.renderer.setEffectsEnabled(true);
	}

}
