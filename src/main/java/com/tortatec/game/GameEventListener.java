package com.tortatec.game;

/**
 * Callbacks per pointer index; the At variants also receive Barrier codes.
 */
public interface GameEventListener {
	public void onPointerMove(int pointer);
	public void onPointerDown(int pointer);
	public void onPointerDownAt(int pointer,Barrier codes);
	public void onPointerUp(int pointer);
	public void onPointerUpAt(int pointer,Barrier codes);
}
