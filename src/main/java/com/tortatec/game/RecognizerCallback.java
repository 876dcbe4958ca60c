package com.tortatec.game;

class RecognizerCallback implements MenuActionListener {
	final TronRecognizer recognizer;

	RecognizerCallback(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void onAction(int item) {
		// Only item 3 is handled: the win text is hidden and reset before BeginPlaybackRunnable is
		// posted.
		switch (item) {
		case 3:
			recognizer.winText.hide();
			recognizer.winText.detach();
			recognizer.handler.post(new BeginPlaybackRunnable(this));
			break;
		}
	}
}
