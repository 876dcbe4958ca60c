/*
 * Keeps a recognizer and a BoardConfig, and calls setupLevel with that config when run.
 */
package com.tortatec.game;

class LevelSetupRunnable implements Runnable {
	final TronRecognizer recognizer;
	final BoardConfig level;
	
	LevelSetupRunnable(TronRecognizer recognizer, BoardConfig level) {
		this.recognizer = recognizer;
		this.level = level;
	}
	
	@Override
	public void run() {
		this.recognizer.setupLevel(level);
	}
}
