/*
 * Carries the menu activity so a file pick can reach its dialog, adapter and handler.
 */
package com.tortatec.game;

class MenuFileCallback implements FileSelectionCallback {
	final MenuActivity activity;

	MenuFileCallback(MenuActivity menuActivity) {
		this.activity = menuActivity;
	}
}
