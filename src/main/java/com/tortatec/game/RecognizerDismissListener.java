/*
 * Closes the recognizer's pause dialog, then posts a LoadingFinisher built from this listener on
 * the recognizer's handler.
 */
package com.tortatec.game;

import android.view.View;

class RecognizerDismissListener implements View.OnClickListener {
	final TronRecognizer recognizer;

	RecognizerDismissListener(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void onClick(View v) {
		recognizer.pauseDialog.dismiss();
		recognizer.handler.post(new LoadingFinisher(this));
	}
}
