/*
 * Restores a game view: shows the surface, restarts the level intro with the board description and
 * refreshes the screen size. It then queues a texture reload on the surface view and requests
 * garbage collection.
 */
package com.tortatec.game;

import android.util.Log;
import android.view.View;

class TronReloadTask implements Runnable {
	final Tron tron;
	final BoardConfig session;

	TronReloadTask(Tron tron, BoardConfig session) {
		this.tron = tron;
		this.session = session;
	}

	public void run() {
		tron.surfaceView.setVisibility(View.VISIBLE);
		Tron.startLevelIntro(tron, session.description);
		tron.updateScreenSize();
		Log.i("TRON","queue to reload textures");
		tron.surfaceView.queueEvent(new ReloadTexturesTask(this));
		System.gc();
	}
}
