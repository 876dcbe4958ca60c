/*
 * Keeps the chosen file path and, when run, has the menu activity load a level from that file.
 */
package com.tortatec.game;

class ShowFileRunnable implements Runnable {
	final String path;
	final MenuFileCallback callback;

	ShowFileRunnable(MenuFileCallback menuFileCallback, String filePath) {
		this.callback = menuFileCallback;
		this.path = filePath;
	}

	@Override
	public void run() {
		callback.activity.loadLevelFromFile(this.path);
	}
}
