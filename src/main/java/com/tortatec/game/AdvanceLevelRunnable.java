package com.tortatec.game;

/**
 * Loads the level that advanceLevel already selected, on the listener's game, when the queued
 * event runs.
 */
class AdvanceLevelRunnable implements Runnable {
	private final GameStateListener listener;
	
	AdvanceLevelRunnable(GameStateListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		Tron.reloadCurrentLevel(listener.game);
	}
}
