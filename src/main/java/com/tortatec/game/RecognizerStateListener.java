package com.tortatec.game;

import app.engine.TickerListener;
import app.engine.TextTicker;

class RecognizerStateListener implements TickerListener {
	final TronRecognizer recognizer;

	RecognizerStateListener(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void onEvent(TextTicker ticker) {
		// Hides the overlay for any ticker event. The ticker is not read.
		recognizer.messageOverlay.stop();
	}
}
