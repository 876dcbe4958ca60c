package com.tortatec.game;

public class Barrier {
	public float scale;
	public int minX = 0;
	public int minY = 0;
	public int maxX = 0;
	public int maxY = 0;
	/**
	 * Direction that the blocker will allow through
	 */
	public int direction = 1;
	/**
	 * Virtual layer that the barrier is on.
	 */
	public short threshold = 1;

	/**
	 * All four edges are inclusive. The zero defaults contain only (0, 0).
	 */
	public boolean contains(int x, int y) {
		return !(x < minX || x > maxX || y < minY || y > maxY);
	}
}
