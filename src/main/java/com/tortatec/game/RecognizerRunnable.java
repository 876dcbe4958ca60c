package com.tortatec.game;

class RecognizerRunnable implements Runnable {
	final ViewSwapTask owner;

	RecognizerRunnable(ViewSwapTask viewSwapTask) {
		this.owner = viewSwapTask;
	}

	@Override
	public void run() {
		// Uploads the registered textures on the GL thread.
		owner.view.renderer.loadTextures();
	}
}
