package com.tortatec.game;

/**
 * Events of the cycles on the board, each with the cycle's index; the hole events also receive
 * the hole (Barrier).
 */
public interface TouchListener {
	public void onLevelChanged(int cycle);
	public void onVehicleCrashed(int cycle);
	public void onHoleEntered(int cycle,Barrier hole);
	public void onExitReached(int cycle);
	public void onTurn(int cycle,Barrier hole);
}
