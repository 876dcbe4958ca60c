/*
 * Fills the game's endMessage with "GAME OVER", sets its duration to 5000, then builds its
 * animations and starts it, in that order.
 */
package com.tortatec.game;

class GameOverRunnable implements Runnable {
	final Tron tron;
	
	GameOverRunnable(Tron game) {
		this.tron = game;
	}
	
    @Override
	public void run() {
		tron.endMessage.addText("GAME OVER", 0, 40, true);
		tron.endMessage.setDuration(5000);
		tron.endMessage.buildAnimations(true);
		tron.endMessage.start();
	}
}
