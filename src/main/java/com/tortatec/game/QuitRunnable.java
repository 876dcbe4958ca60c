/*
 * Shows the owner's Tron loading screen, then finishes that activity.
 */
package com.tortatec.game;

class QuitRunnable implements Runnable {
	final TronEventHandler owner;

	QuitRunnable(TronEventHandler loseMenuListener) {
		this.owner = loseMenuListener;
	}

	@Override
	public void run() {
		owner.tron.showLoadingScreen();
		owner.tron.finish();
	}
}
