package com.tortatec.game;

/**
 * Calls Tron.advanceLevel on the listener's game when the queued event runs.
 */
class AdvanceLevelRunnable implements Runnable {
	private final GameStateListener listener;
	
	AdvanceLevelRunnable(GameStateListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		Tron.advanceLevel(listener.game);
	}
}
