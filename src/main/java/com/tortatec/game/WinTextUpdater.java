/*
 * Refreshes labels 1 and 2 of tron's win menu with the winner's label and lives left for
 * tron.playerIndex, then attaches and shows the menu.
 */
package com.tortatec.game;

class WinTextUpdater implements Runnable {
	final Tron tron;
	
	WinTextUpdater(Tron tron_) {
		tron = tron_;
	}
	
	@Override
	public void run() {

        tron.winMenu.updateLabel(1, 
        	String.format(tron.getString(R.string.playerWin),
        		tron.gameState.getPlayer(tron.playerIndex).getLabel()));
        
        tron.winMenu.updateLabel(2,
        	String.format(tron.getString(R.string.vehiclesLeft), 
        		tron.gameState.getPlayer(tron.playerIndex).getLives()));

        tron.winMenu.attach();
        tron.winMenu.show();
	}

}
