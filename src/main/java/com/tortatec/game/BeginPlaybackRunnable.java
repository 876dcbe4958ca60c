package com.tortatec.game;

class BeginPlaybackRunnable implements Runnable {
	private final RecognizerCallback callback;
	
	BeginPlaybackRunnable(RecognizerCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Starts recognizer playback when the queued event runs.
		TronRecognizer.beginPlayback(callback.recognizer);
	}
}
