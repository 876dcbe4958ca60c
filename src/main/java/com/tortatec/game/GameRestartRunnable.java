package com.tortatec.game;

class GameRestartRunnable implements Runnable {
	final MenuStartListener owner;

	GameRestartRunnable(MenuStartListener menuStartListener) {
		this.owner = menuStartListener;
	}

	@Override
	public void run() {
		// Calls activity.showScores() when run.
		owner.activity.showScores();
	}
}
