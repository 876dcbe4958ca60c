package com.tortatec.game;

class RecognizerRunnable implements Runnable {
	final ViewSwapTask owner;

	RecognizerRunnable(ViewSwapTask viewSwapTask) {
		this.owner = viewSwapTask;
	}

	@Override
	public void run() {
		// Renders one recognizer frame when run.
		owner.recognizer.renderer.renderFrame();
	}
}
