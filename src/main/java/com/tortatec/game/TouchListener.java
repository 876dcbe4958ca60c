package com.tortatec.game;

/**
 * Callbacks per pointer index; the At variants also receive VehicleInput codes.
 */
public interface TouchListener {
	public void onPointerMove(int pointer);
	public void onPointerDown(int pointer);
	public void onPointerDownAt(int pointer,VehicleInput codes);
	public void onPointerUp(int pointer);
	public void onPointerUpAt(int pointer,VehicleInput codes);
}
