package com.tortatec.game;

import android.util.Log;

/**
 * Disables rendering before clearing, so no frame draws a half-cleared scene.
 */
class ClearSceneTask implements Runnable {
	final Tron tron;

	ClearSceneTask(Tron TronParam) {
		tron = TronParam;
	}

	@Override
	public void run() {
		Log.i("TRON","GL thread clearing scene");
		tron.renderer.setRenderEnabled(false);
		tron.renderer.clear();
	}

}
