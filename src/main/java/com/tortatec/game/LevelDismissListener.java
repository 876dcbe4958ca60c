/*
 * When the level dialog closes, saves the adapter's selected index to shared preferences and
 * commits it synchronously. It then queues a LevelSelectRunnable with that same index on the GL
 * view.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class LevelDismissListener implements DialogInterface.OnDismissListener {
	final MenuActivity activity;
	
	LevelDismissListener(MenuActivity owner) {
		this.activity = owner;
	}
	
	public void onDismiss(DialogInterface dialog) {
		SharedPreferences.Editor editor = this.activity.getSharedPreferences(this.activity.getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE).edit();
		final int idx = activity.levelAdapter.getSelectedIndex();
		editor.putInt(this.activity.getString(R.string.SELECTED_START_LEVEL_PREFS), idx);
		// Committed before the event is queued, so the stored index is already written when the
		// label updates.
		editor.commit();
		
		activity.glView.queueEvent(new LevelSelectRunnable(this, idx));
	}
}
