/*
 * On click, clears every entry of the PlayerStore under the shared-preferences name, then queues
 * GameRestartRunnable on the GL view's thread to rebuild the scores display.
 */
package com.tortatec.game;

import android.view.View;

class MenuStartListener implements View.OnClickListener {
	final MenuActivity activity;

	MenuStartListener(MenuActivity menuActivity) {
		this.activity = menuActivity;
	}

	@Override
	public void onClick(View v) {
		PlayerStore scorePrefManager = new PlayerStore(
				activity.getString(R.string.SHARED_PREFS_NAME), activity);
		scorePrefManager.clearAll();

		this.activity.glView.queueEvent(new GameRestartRunnable(this));
	}
}
