/*
 * Reloads the renderer's textures when run, then posts a RemoveOverlayTask on tron's handler with
 * zero delay.
 */
package com.tortatec.game;

import android.util.Log;

class ReloadTexturesTask implements Runnable {
	final TronReloadTask owner;

	ReloadTexturesTask(TronReloadTask TronReloadTaskParam) {
		owner = TronReloadTaskParam;
	}

	@Override
	public void run() {
		Log.i("TRON","GL thread reloading textures");
		owner.tron.renderer.loadTextures();
	owner.	tron.handler.postDelayed(
			new RemoveOverlayTask(this), 0);
	}

}
