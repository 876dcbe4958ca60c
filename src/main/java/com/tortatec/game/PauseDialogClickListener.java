/*
 * On a click, dismisses the recognizer's pause dialog first and then toggles pause.
 */
package com.tortatec.game;

import android.view.View;

class PauseDialogClickListener implements View.OnClickListener {
	private final TronRecognizer recognizer;
	
	PauseDialogClickListener(TronRecognizer recognizer) {
		this.recognizer = recognizer;
	}
	
	public void onClick(View v) {
		recognizer.pauseDialog.dismiss();
		recognizer.togglePause();
	}
}
