/*
 * Each pause button click calls togglePause on the Tron instance reached through the layout task.
 */
package com.tortatec.game;

import app.engine.Updatable;

class PauseButtonListener implements Updatable {
	final ButtonLayoutTask owner;

	PauseButtonListener(ButtonLayoutTask owner) {
		this.owner = owner;
	}

	public void onClick() {
		owner.tron.togglePause();
	}
}
