package com.tortatec.game;

class GameUpdateTask implements Runnable {
	final Tron tron;

	GameUpdateTask(Tron tron) {
		this.tron = tron;
	}

	public void run() {
		// The scene is swapped only while the renderer's lock is held.
		tron.renderer.getLock().lock();
		tron.renderer.setScene(tron.scene);
		tron.renderer.getLock().unlock();
	}
}
