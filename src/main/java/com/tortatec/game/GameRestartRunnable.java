package com.tortatec.game;

class GameRestartRunnable implements Runnable {
	final MenuStartListener owner;

	GameRestartRunnable(MenuStartListener clearScoresListener) {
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
