package com.tortatec.game;

class GameUpdateTask implements Runnable {
	final Tron tron;

	GameUpdateTask(Tron tron) {
		this.tron = tron;
	}

	public void run() {
		// The finished intro animator is removed only while the renderer's lock is held.
		tron.renderer.getLock().lock();
		tron.renderer.removeEffect(tron.scene);
		tron.renderer.getLock().unlock();
	}
}
