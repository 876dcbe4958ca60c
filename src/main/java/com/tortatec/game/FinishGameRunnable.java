/*
 * For ExitClickListener: shows the game's loading screen, then finishes the game activity.
 */
package com.tortatec.game;

class FinishGameRunnable implements Runnable {
	final ExitClickListener owner;

	FinishGameRunnable(ExitClickListener exitClickListener) {
		owner = exitClickListener;
	}

	@Override
	public void run() {
		this.owner.game.showLoadingScreen();
		owner.game.finish();
	}
}
