package com.tortatec.game;

class TronRunnable implements Runnable {
	final TronEventHandler owner;

	TronRunnable(TronEventHandler tronEventHandler) {
		this.owner = tronEventHandler;
	}

	@Override
	public void run() {
		// Resumes the owner's game when run.
		Tron.resumeGame(owner.tron);
	}
}
