package com.tortatec.game;

import app.engine.ClickListener;

/**
 * Click listener for the pause button; toggles pause on the recognizer.
 */
class PauseListener implements ClickListener {
	final ControlsSetupTask owner;

	PauseListener(ControlsSetupTask ControlsSetupTaskParam) {
		owner = ControlsSetupTaskParam;
	}

	@Override
	public void onClick() {
		owner.recognizer.togglePause();
	}

}
