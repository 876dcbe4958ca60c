/*
 * Queues a main-menu show on the GL view when the activity's dialogPrepared equals 1 at dismissal;
 * otherwise does nothing.
 */
package com.tortatec.game;

import android.content.DialogInterface;

class FileDismissListener implements DialogInterface.OnDismissListener {
	final MenuActivity activity;
	
	FileDismissListener(MenuActivity owner) {
		activity = owner;
	}
	
	public void onDismiss(DialogInterface dialog) {
		if(activity.dialogPrepared != 1) return;
		
		activity.glView.queueEvent(new MainMenuShowRunnable(this));
	}
}
