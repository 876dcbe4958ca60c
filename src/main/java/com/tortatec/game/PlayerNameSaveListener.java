/*
 * Saves the name typed in the dialog to shared preferences, cut to its first 16 characters. It
 * then queues a task on glView that shows the name on the profile menu, closes the dialog and
 * returns to the profile menu.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

class PlayerNameSaveListener implements View.OnClickListener {
	final MenuActivity activity;

	PlayerNameSaveListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText edit = (EditText) activity.nameDialog
				.findViewById(R.id.edName);
		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getString(R.string.SHARED_PREFS_NAME),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String name = edit.getText().toString();
		if (name.length() > 16) {
			name = name.substring(0, 16);
		}
		prefsEditor.putString(activity.getString(R.string.PLAYER_NAME_PREFS),
				name);
		// commit writes synchronously, so the stored name is in place before the display task is
		// queued.
		prefsEditor.commit();
		activity.glView.queueEvent(new ShowPlayerNameTask(this));
		activity.nameDialog.dismiss();
		activity.profileMenu.show();
	}
}
