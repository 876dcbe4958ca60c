package com.tortatec.game;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final MenuActivity activity;

	DismissDialogListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the name dialog and brings the profile menu back.
		activity.nameDialog.dismiss();
		activity.profileMenu.show();
	}
}
