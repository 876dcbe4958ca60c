/*
 * Each click moves Tron's speed index down one step, stopping at 0, and sets the camera duration
 * to cameraHeight times the new step's scale factor.
 */
package com.tortatec.game;

import app.engine.Camera;
import app.engine.Updatable;

class DownButtonListener implements Updatable {
	final ButtonLayoutTask owner;

	DownButtonListener(ButtonLayoutTask owner) {
		this.owner = owner;
	}

	public void onClick() {
		if (owner.tron.speedIndex.get() > 0) {
			Camera camera = (Camera) owner.tron.renderer.getCamera();
			camera.setDuration((int) (owner.tron.cameraHeight * owner.tron.scaleFactors[owner.tron.speedIndex
					.decrementAndGet()]));
		}
	}
}
