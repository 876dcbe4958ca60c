package com.tortatec.game;

class QuitRunnable implements Runnable {
	final TronEventHandler owner;

	QuitRunnable(TronEventHandler tronEventHandler) {
		this.owner = tronEventHandler;
	}

	@Override
	public void run() {
		// Shows the loading screen before the activity finishes.
		owner.tron.showLoadingScreen();
		owner.tron.finish();
	}
}
