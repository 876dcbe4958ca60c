/*
 * Stops the recognizer's message overlay whenever a text ticker reports an event to this listener.
 */
package com.tortatec.game;

import app.engine.Listener;
import app.engine.TextTicker;

class RecognizerStateListener implements Listener {
	final TronRecognizer recognizer;

	RecognizerStateListener(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void onEvent(TextTicker ticker) {
		recognizer.messageOverlay.stop();
	}
}
