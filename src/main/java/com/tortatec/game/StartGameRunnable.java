/*
 * Starts the Tron game activity from the menu activity with an explicit intent when run.
 */
package com.tortatec.game;

import android.content.Intent;

class StartGameRunnable implements Runnable {
	final MenuActivity activity;

	StartGameRunnable(MenuActivity menuActivity) {
		this.activity = menuActivity;
	}

	@Override
	public void run() {
		Intent startApplication = new Intent(activity, Tron.class);
		activity.startActivity(startApplication);
	}
}
