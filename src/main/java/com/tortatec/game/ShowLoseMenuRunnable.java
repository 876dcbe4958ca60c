/*
 * Attaches the lose menu before showing it, so its sprites are in the renderer.
 */
package com.tortatec.game;

class ShowLoseMenuRunnable implements Runnable {
	final Tron tron;
	
	ShowLoseMenuRunnable(Tron game) {
		this.tron = game;
	}
	
	@Override
	public void run() {
		tron.loseMenu.attach();
		tron.loseMenu.show();
	}
}
