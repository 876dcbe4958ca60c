/*
 * Sets profile menu label 7 to the playerVehicle string resource, with no stored value added.
 */
package com.tortatec.game;

class ShowVehicleNameTask implements Runnable {
	final MenuActivity activity;

	ShowVehicleNameTask(MenuActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.profileMenu.updateLabel(7, activity
				.getString(R.string.playerVehicle));
	}
}
