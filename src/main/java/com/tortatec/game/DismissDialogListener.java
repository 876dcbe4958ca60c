package com.tortatec.game;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final MenuActivity activity;

	DismissDialogListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cancel closes both the name dialog and the profile menu.
		activity.nameDialog.dismiss();
		activity.profileMenu.dismiss();
	}
}
