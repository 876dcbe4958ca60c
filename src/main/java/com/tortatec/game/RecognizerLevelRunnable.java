/*
 * Holds one level config and passes it to the recognizer's setupLevel when the runnable is run.
 */
package com.tortatec.game;

class RecognizerLevelRunnable implements Runnable {
	final BoardConfig level;
	final TronRecognizer recognizer;

	RecognizerLevelRunnable(TronRecognizer tronRecognizer,
			BoardConfig boardConfig) {
		this.recognizer = tronRecognizer;
		this.level = boardConfig;
	}

	@Override
	public void run() {
		recognizer.setupLevel(level);
	}
}
