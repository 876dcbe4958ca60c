/*
 * When run, asks the stored recognizer to show the pleaseWaitCalibrating string as a toast.
 */
package com.tortatec.game;

class CalibrateTask implements Runnable {

	final TronRecognizer recognizer;

	CalibrateTask(TronRecognizer TronRecognizerParam) {
		recognizer = TronRecognizerParam;
	}

	@Override
	public void run() {
		recognizer.showToast(R.string.pleaseWaitCalibrating);
	}

}
