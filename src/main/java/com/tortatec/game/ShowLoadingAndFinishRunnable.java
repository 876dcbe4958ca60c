/*
 * Shows the game's loading screen, then finishes the game, in that order.
 */
package com.tortatec.game;

class ShowLoadingAndFinishRunnable implements Runnable {
	final Tron tron;
	
	ShowLoadingAndFinishRunnable(Tron game) {
		this.tron = game;
	}
	
	@Override
	public void run() {
		tron.showLoadingScreen();
		tron.finish();
	}
}
