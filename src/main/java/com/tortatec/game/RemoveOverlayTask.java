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
				// Blocks the running thread; 2500 ms after start it sleeps 4500 ms.
				SystemClock.sleep(remaining);
			}
		}
		owner.owner.tron.rootLayout.removeView(owner.owner.tron.loadingImage);
       owner.owner.tron.loadingImage = null;
		owner.owner.tron.renderer.setEffectsEnabled(true);
	}

}
