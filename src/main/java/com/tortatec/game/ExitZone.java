package com.tortatec.game;

public class ExitZone {
	public int right;
	public int bottom;
	public int top;
	public int left;
	public int x;
	public int y;
	public int index;

	public ExitZone(int x, int y, int index, float density, int scrSize) {
		// Half-width of the zone. Example: density 2 and scrSize 40 give 20, so the zone is 40
		// wide around x,y.
		int size = (int) (1.0F / density * scrSize);
		left = x - size;
		right = x + size;
		top = y - size;
		bottom = y + size;
		this.index = index;
		this.x = x;
		this.y = y;
	}
}
