package com.tortatec.game;

class TronRunnable implements Runnable {
	final LoseMenuListener owner;

	TronRunnable(LoseMenuListener loseMenuListener) {
		this.owner = loseMenuListener;
	}

	@Override
	public void run() {
		// Reloads the current level, so the lost level starts again.
		Tron.reloadCurrentLevel(owner.tron);
	}
}
