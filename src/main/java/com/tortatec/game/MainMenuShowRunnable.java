/*
 * Shows the activity's main menu when run, unless it is already shown.
 */
package com.tortatec.game;

class MainMenuShowRunnable implements Runnable {
	final FileDismissListener listener;
	
	MainMenuShowRunnable(FileDismissListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		if(!this.listener.activity.mainMenu.isShown())
			this.listener.activity.mainMenu.show();
	}
}
