package com.tortatec.game;

public class TouchZone {
	public int right;
	public int bottom;
	public int top;
	public int left;
	public int x;
	public int y;
	public int level;

	public TouchZone(int x, int y, int level, float scale, int extent) {
		// Half-width of the zone. Example: scale 2 and extent 40 give 20, so the zone is 40
		// wide around x,y.
		int size = (int) (1.0F / scale * extent);
		left = x - size;
		right = x + size;
		top = y - size;
		bottom = y + size;
		this.level = level;
		this.x = x;
		this.y = y;
	}
}
