package com.tortatec.game;

class ShowScoresRunnable implements Runnable {
	final ClearScoresListener owner;

	ShowScoresRunnable(ClearScoresListener clearScoresListener) {
		this.owner = clearScoresListener;
	}

	@Override
	public void run() {
		// Calls activity.showScores() when run, then uploads the new ticker's text textures on
		// this GL thread.
		owner.activity.showScores();
		owner.activity.renderer.loadTextures();
	}
}
