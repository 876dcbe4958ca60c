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
			recognizer.joystickOuter = recognizer.renderer.getSpriteLoader().load(R.raw.joystick_outer,		recognizer);
			// Both joystick sprites share position (75, 75) and centred origins, so they stay
			// concentric.
			recognizer.joystickOuter.setPosition(75.0f,75.0f);
			recognizer.joystickOuter.setOrigin(recognizer.joystickOuter.getWidth()/2,recognizer.joystickOuter.getHeight()/2);
			recognizer.joystickOuter.setFixed(true);
			recognizer.renderer.addSprite(recognizer.joystickOuter);
			recognizer.joystickWidget = recognizer.renderer.getSpriteLoader().load(R.raw.joystick_inner,recognizer);
			recognizer.joystickWidget.setPosition(75.0f,75.0f);
			recognizer.joystickWidget.setOrigin(recognizer.joystickWidget.getWidth()/2,recognizer.joystickWidget.getHeight()/2);
			recognizer.joystickWidget.setFixed(true);
			recognizer.renderer.addSprite(recognizer.joystickWidget);
		}
		recognizer.hudEntity = recognizer.renderer.getSpriteLoader().load(R.raw.btn_pause,recognizer);
		recognizer.hudEntity.setLayer(1);
		//offset this by 20 pixels from the right
		recognizer.hudEntity.setPosition(pauseX - 20 - recognizer.hudEntity.getWidth(),20);
		recognizer.hudEntity.setOrigin(1,1);
		recognizer.hudEntity.setFixed(true);
		// A click toggles pause through this task's recognizer.
		recognizer.hudEntity.setClickListener(
			new PauseListener(this)
		);
		recognizer.renderer.addSprite(recognizer.hudEntity);
		recognizer.pauseEntity = recognizer.renderer.getSpriteLoader().load(R.raw.sight2,recognizer);
		recognizer.pauseEntity.setPosition(sightX,sightY);
		recognizer.pauseEntity.setOrigin(recognizer.pauseEntity.getWidth()/2,recognizer.pauseEntity.getHeight()/2);
		recognizer.pauseEntity.setFixed(true);
		recognizer.renderer.addSprite(recognizer.pauseEntity);
		// The sight is registered with the renderer but starts invisible.
		recognizer.pauseEntity.setVisible(false);
	}

}
