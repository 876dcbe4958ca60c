package com.tortatec.game;

class RecognizerResetRunnable implements Runnable {
	final TronRecognizer recognizer;

	RecognizerResetRunnable(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void run() {
		// The scene lists are emptied before the old level's textures are released.
		recognizer.renderer.reset(false);
		recognizer.renderer.releaseTextures();
	}
}
