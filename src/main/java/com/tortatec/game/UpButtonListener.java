/*
 * Each click raises Tron's speed index one step, up to speedValues.length - 1, and sets the camera
 * duration to cameraHeight times the new step's scale factor.
 */
package com.tortatec.game;

import app.engine.Camera;
import app.engine.Updatable;

class UpButtonListener implements Updatable {
	final ButtonLayoutTask owner;

	UpButtonListener(ButtonLayoutTask owner) {
		this.owner = owner;
	}

	public void onClick() {
		if (owner.tron.speedIndex.get() < owner.tron.speedValues.length - 1) {
			Camera camera = (Camera) owner.tron.renderer.getCamera();
			camera.setDuration((int) (owner.tron.cameraHeight * owner.tron.scaleFactors[owner.tron.speedIndex
					.incrementAndGet()]));
		}
	}
}
