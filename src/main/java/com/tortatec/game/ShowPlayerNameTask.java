/*
 * Reads the saved player name, with TRON as the default when none is stored, and writes it into
 * profile menu label 6 after the playerName string and a space.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.SharedPreferences;

class ShowPlayerNameTask implements Runnable {
	final PlayerNameSaveListener owner;

	ShowPlayerNameTask(PlayerNameSaveListener owner) {
		this.owner = owner;
	}

	public void run() {
		SharedPreferences prefs = owner.activity.getSharedPreferences(
				owner.activity.getString(R.string.SHARED_PREFS_NAME),
				Context.MODE_PRIVATE);
		owner.activity.profileMenu.updateLabel(6, String.format("%s %s",
				owner.activity.getString(R.string.playerName),
				prefs.getString(
						owner.activity.getString(R.string.PLAYER_NAME_PREFS),
						"TRON")));
	}
}
