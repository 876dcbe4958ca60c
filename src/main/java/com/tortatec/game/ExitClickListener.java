/*
 * Closes the pause dialog, then queues FinishGameRunnable on the game's handler to show the
 * loading screen and finish.
 */
package com.tortatec.game;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	final Tron game;

	ExitClickListener(Tron tronGame) {
		this.game = tronGame;
	}

	@Override
	public void onClick(View v) {
		game.pauseDialog.dismiss();
		game.handler.post(new FinishGameRunnable(this));
	}
}
