package com.tortatec.game;

class BeginPlaybackRunnable implements Runnable {
	private final RecognizerCallback callback;
	
	BeginPlaybackRunnable(RecognizerCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Reloads the selected level when the posted event runs.
		TronRecognizer.reloadLevel(callback.recognizer);
	}
}
