package com.tortatec.game;

import app.engine.Listener;
import app.engine.TextTicker;

/**
 * Stops the level message when the ticker fires its event, so the intro text plays once.
 */
class SceneUpdateListener implements Listener {
	final Tron tron;

	SceneUpdateListener(Tron TronParam) {
		tron = TronParam;
	}

	@Override
	public void onEvent(
			TextTicker eventSource) {
		tron.levelMessage.stop();
	}

}
