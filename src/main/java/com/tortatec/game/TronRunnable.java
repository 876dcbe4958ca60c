package com.tortatec.game;

class TronRunnable implements Runnable {
	final TronEventHandler owner;

	TronRunnable(TronEventHandler loseMenuListener) {
		this.owner = loseMenuListener;
	}

	@Override
	public void run() {
		// Reloads the current level, so the lost level starts again.
		Tron.reloadCurrentLevel(owner.tron);
	}
}
