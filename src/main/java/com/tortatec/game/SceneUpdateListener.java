package com.tortatec.game;

import app.engine.Listener;
import app.engine.TextTicker;

/**
 * Advances the level message each time the ticker fires an event.
 */
class SceneUpdateListener implements Listener {
	final Tron tron;

	SceneUpdateListener(Tron TronParam) {
		tron = TronParam;
	}

	@Override
	public void onEvent(
			TextTicker eventSource) {
		tron.levelMessage.advance();
	}

}
