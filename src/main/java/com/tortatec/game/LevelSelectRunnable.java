/*
 * When neither the main menu nor the profile menu is shown, relabels profile item 9 with the level
 * as a 1-based number (index 0 shows 1) and shows that menu.
 */
package com.tortatec.game;

class LevelSelectRunnable implements Runnable {
	private final int level;
	private final LevelDismissListener owner;
	
	LevelSelectRunnable(LevelDismissListener owner, int level) {
		this.owner = owner;
		this.level = level;
	}
	
	public void run() {
		if(!this.owner.activity.mainMenu.isShown() && !this.owner.activity.profileMenu.isShown()) {
			this.owner.activity.profileMenu.updateLabel(9, 
					String.format("%s %d", this.owner.activity.getString(R.string.startLevel), 
							this.level + 1));
			this.owner.activity.profileMenu.show();
		}
	}
}
