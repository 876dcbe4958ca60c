/*
 * Shows the nextLevelUnlocked string as a toast through the recognizer when run.
 */
package com.tortatec.game;

class NextLevelToastRunnable implements Runnable {
	final TronRecognizer recognizer;

	NextLevelToastRunnable(TronRecognizer tronRecognizer) {
		this.recognizer = tronRecognizer;
	}

	@Override
	public void run() {
		recognizer.showToast(R.string.nextLevelUnlocked);
	}
}
