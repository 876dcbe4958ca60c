/*
 * Closes the pause dialog and then toggles the game's pause state.
 */
package com.tortatec.game;

import android.view.View;

class GameDismissListener implements View.OnClickListener {
	final Tron game;
	

	GameDismissListener(Tron tronGame) {
		this.game = tronGame;
	}

	@Override
	public void onClick(View v) {
		game.pauseDialog.dismiss();
		game.togglePause();
	}
}
