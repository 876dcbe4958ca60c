package com.tortatec.game;

class ReloadLevelRunnable implements Runnable {
	private final RecognizerCallback callback;
	
	ReloadLevelRunnable(RecognizerCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Reloads the selected level when the posted event runs.
		TronRecognizer.reloadLevel(callback.recognizer);
	}
}
