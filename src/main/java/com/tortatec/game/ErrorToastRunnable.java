/*
 * Shows the recognizerWontWork string as a toast through the menu activity.
 */
package com.tortatec.game;

class ErrorToastRunnable implements Runnable {
	final MenuActivity activity;

	ErrorToastRunnable(MenuActivity menuActivity) {
		this.activity = menuActivity;
	}

	@Override
	public void run() {
		activity.showToast(R.string.recognizerWontWork);
	}
}
