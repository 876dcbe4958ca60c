package com.tortatec.game;

import android.util.Log;

/**
 * Empties the renderer's lists and frees the old level's textures, on the GL thread.
 */
class ClearSceneTask implements Runnable {
	final Tron tron;

	ClearSceneTask(Tron TronParam) {
		tron = TronParam;
	}

	@Override
	public void run() {
		Log.i("TRON","GL thread clearing scene");
		tron.renderer.reset(false);
		tron.renderer.releaseTextures();
	}

}
