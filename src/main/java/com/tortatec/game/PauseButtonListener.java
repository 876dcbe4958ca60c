package com.tortatec.game;

import app.engine.ClickListener;

class PauseButtonListener implements ClickListener {
	final ButtonLayoutTask owner;

	PauseButtonListener(ButtonLayoutTask owner) {
		this.owner = owner;
	}

	/**
	 * Each activation flips the pause state.
	 */
	public void onClick() {
		owner.tron.togglePause();
	}
}
