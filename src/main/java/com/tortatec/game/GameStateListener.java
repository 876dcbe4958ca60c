package com.tortatec.game;

class GameStateListener implements MenuActionListener {
	final Tron game;

	GameStateListener(Tron tronGame) {
		this.game = tronGame;
	}

	@Override
	public void onAction(int item) {
		// Other items are ignored. For 3 the win menu is hidden and detached before
		// AdvanceLevelRunnable is posted.
		switch (item) {
		case 3:
			game.winMenu.hide();
			game.winMenu.detach();
			game.handler.post(new AdvanceLevelRunnable(this));
			break;
		}
	}
}
