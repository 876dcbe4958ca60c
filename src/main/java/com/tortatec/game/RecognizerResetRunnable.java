package com.tortatec.game;

class RecognizerResetRunnable implements Runnable {
	final TronRecognizer recognizer;

	RecognizerResetRunnable(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void run() {
		// The animations are built before the page is added.
		recognizer.renderer.buildAnimations(false);
		recognizer.renderer.addPage();
	}
}
