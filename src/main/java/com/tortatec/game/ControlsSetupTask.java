/*
 * Builds the on-screen control sprites for a TronRecognizer: optional joystick rings, a pause
 * button and a sight. Each is loaded from a raw resource, positioned, blended and added to the
 * recognizer's renderer. Results are stored back into the recognizer's fields, so joystickOuter,
 * joystickWidget, pauseButton and sight hold the new sprites only after run has finished.
 */
package com.tortatec.game;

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
		// Joystick sprites are created only when the screen joystick is enabled; otherwise
		// joystickOuter and joystickWidget are left as they were.
		if (recognizer.useScreenJoystick) {
			recognizer.joystickOuter = recognizer.renderer.getTextures().loadResourceTexture(R.raw.joystick_outer,		recognizer);
			// Both rings sit at (75, 75) with the pivot at their centre, so the inner widget
			// starts centred on the outer ring.
			recognizer.joystickOuter.setPosition2d(75.0f,75.0f);
			recognizer.joystickOuter.setPivot(recognizer.joystickOuter.getWidth()/2,recognizer.joystickOuter.getHeight()/2);
			recognizer.joystickOuter.setBlended(true);
			recognizer.renderer.addSprite(recognizer.joystickOuter);
			recognizer.joystickWidget = recognizer.renderer.getTextures().loadResourceTexture(R.raw.joystick_inner,recognizer);
			recognizer.joystickWidget.setPosition2d(75.0f,75.0f);
			recognizer.joystickWidget.setPivot(recognizer.joystickWidget.getWidth()/2,recognizer.joystickWidget.getHeight()/2);
			recognizer.joystickWidget.setBlended(true);
			recognizer.renderer.addSprite(recognizer.joystickWidget);
		}
		recognizer.pauseButton = recognizer.renderer.getTextures().loadResourceTexture(R.raw.btn_pause,recognizer);
		// pauseX acts as the right edge: for pauseX 800 and a 64-pixel-wide button, x = 800 - 20 -
		// 64 = 716.
		recognizer.pauseButton.setLayer(1);
		//offset this by 20 pixels from the right
		recognizer.pauseButton.setPosition2d(pauseX - 20 - recognizer.pauseButton.getWidth(),20);
		recognizer.pauseButton.setPivot(1,1);
		recognizer.pauseButton.setBlended(true);
		recognizer.pauseButton.setClickListener(
			new PauseListener(this)
		);
		recognizer.renderer.addSprite(recognizer.pauseButton);
		recognizer.sight = recognizer.renderer.getTextures().loadResourceTexture(R.raw.sight2,recognizer);
		recognizer.sight.setPosition2d(sightX,sightY);
		recognizer.sight.setPivot(recognizer.sight.getWidth()/2,recognizer.sight.getHeight()/2);
		recognizer.sight.setBlended(true);
		recognizer.renderer.addSprite(recognizer.sight);
		// The sight is added to the renderer but starts hidden.
		recognizer.sight.setVisible(false);
	}

}
