/*
 * Engine click callback for the pause sprite; each click toggles pause on the owning task's
 * recognizer.
 */
package com.tortatec.game;

import app.engine.Updatable;

class PauseListener implements Updatable {
	final ControlsSetupTask owner;

	PauseListener(ControlsSetupTask ControlsSetupTaskParam) {
		owner = ControlsSetupTaskParam;
	}

	@Override
	public void onClick() {
		owner.recognizer.togglePause();
	}

}
