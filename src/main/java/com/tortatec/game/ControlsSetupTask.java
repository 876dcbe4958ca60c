package com.tortatec.game;

/**
 * Builds the HUD sprites: the optional on-screen joystick, the pause button, and a sight marker
 * that starts hidden.
 */
class ControlsSetupTask implements Runnable {
	final TronRecognizer recognizer;
	final float pauseX;
	final float sightX;
	final float sightY;

	ControlsSetupTask(TronRecognizer TronRecognizerParam,float pauseXParam,float sightXParam,float sightYParam) {
		recognizer = TronRecognizerParam;
		pauseX = pauseXParam;
		sightX = sightXParam;
		sightY = sightYParam;
	}

	@Override
	public void run() {
		if (recognizer.useScreenJoystick) {
			recognizer.spareSprite = recognizer.renderer.getTextures().loadResourceTexture(R.raw.joystick_outer,		recognizer);
			// Both joystick sprites share position (75, 75) and centred origins, so they stay
			// concentric.
			recognizer.spareSprite.setPosition2d(75.0f,75.0f);
			recognizer.spareSprite.setPivot(recognizer.spareSprite.getWidth()/2,recognizer.spareSprite.getHeight()/2);
			recognizer.spareSprite.setBlended(true);
			recognizer.renderer.addSprite(recognizer.spareSprite);
			recognizer.joystickWidget = recognizer.renderer.getTextures().loadResourceTexture(R.raw.joystick_inner,recognizer);
			recognizer.joystickWidget.setPosition2d(75.0f,75.0f);
			recognizer.joystickWidget.setPivot(recognizer.joystickWidget.getWidth()/2,recognizer.joystickWidget.getHeight()/2);
			recognizer.joystickWidget.setBlended(true);
			recognizer.renderer.addSprite(recognizer.joystickWidget);
		}
		recognizer.hudEntity = recognizer.renderer.getTextures().loadResourceTexture(R.raw.btn_pause,recognizer);
		recognizer.hudEntity.setLayer(1);
		//offset this by 20 pixels from the right
		recognizer.hudEntity.setPosition2d(pauseX - 20 - recognizer.hudEntity.getWidth(),20);
		recognizer.hudEntity.setPivot(1,1);
		recognizer.hudEntity.setBlended(true);
		// A click toggles pause through this task's recognizer.
		recognizer.hudEntity.setClickListener(
			new PauseListener(this)
		);
		recognizer.renderer.addSprite(recognizer.hudEntity);
		recognizer.pauseEntity = recognizer.renderer.getTextures().loadResourceTexture(R.raw.sight2,recognizer);
		recognizer.pauseEntity.setPosition2d(sightX,sightY);
		recognizer.pauseEntity.setPivot(recognizer.pauseEntity.getWidth()/2,recognizer.pauseEntity.getHeight()/2);
		recognizer.pauseEntity.setBlended(true);
		recognizer.renderer.addSprite(recognizer.pauseEntity);
		// The sight is registered with the renderer but starts invisible.
		recognizer.pauseEntity.setVisible(false);
	}

}
