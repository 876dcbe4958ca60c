/*
 * Shows the loading screen of the listener's recognizer activity, then finishes that activity.
 */
package com.tortatec.game;

class LoadingFinisher implements Runnable {
	final RecognizerDismissListener listener;
	
	LoadingFinisher(RecognizerDismissListener parent) {
		listener = parent;
	}
	
	@Override
	public void run() {
		listener.recognizer.showLoadingScreen();
		listener.recognizer.finish();
	}
}
