/*
 * Holds one level config and hands it to the game's loadLevel when run.
 */
package com.tortatec.game;

class LevelLoaderRunnable implements Runnable {
	final Tron game;
	final BoardConfig level;

	LevelLoaderRunnable(Tron tron, BoardConfig boardConfig) {
		this.game = tron;
		this.level = boardConfig;
	}

	@Override
	public void run() {
		this.game.loadLevel(level);
	}
}
