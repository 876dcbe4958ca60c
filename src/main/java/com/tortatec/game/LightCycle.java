/*
 * Models one player's cycle as three trail lists, one per level, each holding Rect segments whose
 * right/bottom corner is the moving tip. move stretches the current segment along (dx, dy), and a
 * turn starts a new zero-length segment. handleHit, given a Barrier the tip touches, moves the
 * cycle between levels, tracks progress through a hole, or kills it, and reports to the GameState
 * listener. A fair ReentrantLock guards changes to the trail lists, and readers take it through
 * getLock. reset restores the start point, level and direction.
 */
package com.tortatec.game;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class LightCycle {
	private String label;
	/**
	 * One list per level 0–2; currentTrail indexes into it, so it must stay in that range.
	 */
	private LinkedList[] trails;
	private boolean finished;

	private int dx;
	private int dy;
	private short startTrail;
	private short currentTrail;
	private int startDirection;
	private int direction;
	private Point position;
	private int ticks;
	private int distance;
	private int speed;
	/**
	 * The barrier the tip last entered. It is passed to onTurn and cleared when the hole is left
	 * or on reset.
	 */
	private Barrier pendingHit;
	private int id;
	private short lives;
	private float progress;
	private GameState listener;
	private final ReentrantLock lock = new ReentrantLock(true);

	/**
	 * Update the trails status based on the collision with given barrier.
	 * 
	 * @param bar The barrier that has been hit.
	 */
	public void handleHit(Barrier bar) {
		// In each segment the right/bottom corner is the moving tip, and left/top is where the
		// segment began.
		Rect head = getHead(), oldHead;
		
		if (!bar.contains(head.right, head.bottom)) {
			// the head has left the barrier while the segment start is still inside
			if (bar.threshold == currentTrail && bar.contains(head.left, head.top)) {
				// Directions 0 and 1 must be crossed horizontally and 2 and 3 vertically; crossing
				// the other way kills.
				if ((bar.direction == 0 || bar.direction == 1) && dy != 0) {
					kill();
					return;
				}
				if ((bar.direction == 2 || bar.direction == 3) && dx != 0) {
					kill();
					return;
				}
				int right = head.right;
				int bottom = head.bottom;
				// On exit the level shifts once more in the same sense as on entry, and the
				// segment is clipped at the far edge. Example: direction 0, dx 1, threshold and
				// currentTrail both 1: currentTrail becomes 2 and head.right becomes maxX.
				switch (bar.direction) {
				case 0:
					if (dx != -1) {
						currentTrail++;
						head.right = bar.maxX;
					} else {
						currentTrail--;
						head.right = bar.minX;
					}
					break;
				case 1:
					if (dx != -1) {
						currentTrail--;
						head.right = bar.maxX;
					} else {
						currentTrail++;
						head.right = bar.minX;
					}
					break;
				case 2:
					if (dy != -1) {
						currentTrail++;
						head.bottom = bar.maxY;
					} else {
						currentTrail--;
						head.bottom = bar.minY;
					}
					break;
				case 3:
					if (dy != -1) {
						currentTrail--;
						head.bottom = bar.maxY;
					} else {
						currentTrail++;
						head.bottom = bar.minY;
					}
					break;
				}
				// The clipped part stays on the old level, and the stretch from the edge to the
				// former tip starts the new level's trail.
				oldHead = new Rect(head.right, head.bottom, right, bottom);
				lock.lock();
				trails[currentTrail].add(oldHead);
				lock.unlock();
				progress = 0;
				pendingHit = null;
				if (listener != null) {
					listener.onLevelChanged(id);
				}
			}
			return;
		}
		// Direction 4 marks a barrier that kills on any contact.
		if (bar.direction == 4) {
			kill();
			return;
		}
		if (!bar.contains(head.left, head.top)) {
			// the head has just entered the barrier
			if ((bar.direction == 0 || bar.direction == 1) && dy != 0) {
				kill();
				return;
			}
			if ((bar.direction == 2 || bar.direction == 3) && dx != 0) {
				kill();
				return;
			}
			int right = head.right;
			int bottom = head.bottom;
			boolean blocked = false;
			// Going with the hole's direction needs threshold >= currentTrail, rises one level and
			// starts progress at 0. Going against it needs threshold <= currentTrail, drops one
			// level and starts progress at 100. Example: direction 2, dy 1, currentTrail 0,
			// threshold 0: currentTrail becomes 1 and the segment is clipped at minY.
			switch (bar.direction) {
			case 0:
				if (dx != -1) {
					if (bar.threshold >= currentTrail) {
						currentTrail++;
						head.right = bar.minX;
						progress = 0;
					} else {
						blocked = true;
					}
				} else {
					if (bar.threshold <= currentTrail) {
						currentTrail--;
						head.right = bar.maxX;
						progress = 100;
					} else {
						blocked = true;
					}
				}
				break;
			case 1:
				if (dx == -1) {
					if (bar.threshold >= currentTrail) {
						currentTrail++;
						head.right = bar.maxX;
						progress = 0;
					} else {
						blocked = true;
					}
				} else {
					if (bar.threshold <= currentTrail) {
						currentTrail--;
						head.right = bar.minX;
						progress = 100;
					} else {
						blocked = true;
					}
				}
				break;
			case 2:
				if (dy != -1) {
					if (bar.threshold >= currentTrail) {
						currentTrail++;
						head.bottom = bar.minY;
						progress = 0;
					} else {
						blocked = true;
					}
				} else {
					if (bar.threshold <= currentTrail) {
						currentTrail--;
						head.bottom = bar.maxY;
						progress = 100;
					} else {
						blocked = true;
					}
				}
				break;
			case 3:
				if (dy == -1) {
					if (bar.threshold >= currentTrail) {
						currentTrail++;
						head.bottom = bar.maxY;
						progress = 0;
					} else {
						blocked = true;
					}
				} else {
					if (bar.threshold <= currentTrail) {
						currentTrail--;
						head.bottom = bar.minY;
						progress = 100;
					} else {
						blocked = true;
					}
				}
				break;
			}
			// A blocked entry kills, but pendingHit is still set and onHoleEntered still fires.
			if (blocked) {
				kill();
			} else {
				oldHead = new Rect(head.right, head.bottom, right, bottom);
				lock.lock();
				trails[currentTrail].add(oldHead);
				lock.unlock();
			}
			pendingHit = bar;
			if (listener != null) {
				listener.onHoleEntered(id, bar);
			}
		} else {
			// With the tip inside, progress is its percentage across the barrier in the barrier's
			// direction. Example: direction 0, minX 100, maxX 200, tip at 150 gives 50.
			switch (bar.direction) {
			case 0:		// to right
				progress = (head.right - bar.minX) * 100 / (float) (bar.maxX - bar.minX);
				break;
			case 1:		// to left
				progress = (bar.maxX - head.right) * 100 / (float) (bar.maxX - bar.minX);
				break;
			case 2:		// to bottom
				progress = (head.bottom - bar.minY) * 100 / (float) (bar.maxY - bar.minY);
				break;
			case 3:		// to up
				progress = (bar.maxY - head.bottom) * 100 / (float) (bar.maxY - bar.minY);
				break;
			}
		}		
	}

	/**
	 * dir 0 gives dy 1, 1 gives dx -1, 2 gives dy -1 and 3 gives dx 1; any other value leaves both
	 * at 0, so move never advances the tip.
	 */
	public LightCycle(int lives, int sx, int sy, int dir, short startTrail,
			String label, int id, int speed) {
		trails = new LinkedList[3];
		for (int i = 0; i < 3; i++) {
			trails[i] = new LinkedList();
		}
		
		this.currentTrail = startTrail;
		this.startTrail = startTrail;
		progress = 0f;
		this.direction = dir;
		this.startDirection = dir;
		switch (this.direction) {
		case 1:
			dx = -1;
			dy = 0;
			break;
		case 3:
			dx = 1;
			dy = 0;
			break;
		case 2:
			dx = 0;
			dy = -1;
			break;
		case 0:
			dx = 0;
			dy = 1;
			break;
		}
		// The first segment has zero length at the start point on startTrail, which must be 0–2.
		trails[this.currentTrail].add(new Rect(sx, sy, sx, sy));
		this.label = "";
		position = new Point(sx, sy);
		finished = false;
		this.label = label;
		this.lives = (short) lives;
		this.id = id;
		pendingHit = null;
		this.speed = speed;
		ticks = 0;
		distance = 0;
	}
	
	public void tick() {
		ticks++;
	}
	
	/**
	 * Moves the current segment's tip by distance along (dx, dy) and adds distance to the running
	 * total. Example: dx -1 and distance 14 lower head.right by 14.
	 */
	public void move(int distance) {
		lock.lock();
		Rect head = (Rect) trails[currentTrail].getLast();
		head.right += dx*distance;
		head.bottom += dy*distance;
		this.distance += distance;
		lock.unlock();
	}

	public void setListener(GameState listener) {
		this.listener = listener;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLives(short lives) {
		this.lives = lives;
	}

	/**
	 * @return
	 * 			the progress percentage (0 - 100)
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * @return
	 * 			the currentTrail, this indicates the current trail level.
	 */
	public short getCurrentTrail() {
		return currentTrail;
	}

	/**
	 * @return
	 * 		the position
	 */
	public Point getPosition() {
		Rect head = getHead();
		return new Point(head.right, head.bottom);
	}

	/**
	 * Returns the live segment, not a copy; the lock covers only the lookup.
	 */
	public Rect getHead() {
		lock.lock();
		Rect head = (Rect) trails[currentTrail].getLast();
		lock.unlock();
		return head;
	}
	/**
	 * @return
	 * 		the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return
	 * 		the dx
	 */
	public int getDx() {
		return dx;
	}

	/**
	 * @return
	 * 		the dy
	 */
	public int getDy() {
		return dy;
	}

	/**
	 * @return
	 * 		the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @return
	 * 		the number of lives.
	 */
	public short getLives() {
		return lives;
	}

	/**
	 * @return
	 * 		the number of ticks since start.
	 */
	public int getTicks() {
		return ticks;
	}

	/**
	 * 
	 * @return
	 * 		the lock to acquire before you read the trails.
	 */
	public ReentrantLock getLock() {
		return lock;
	}
	/**
	 * @return
	 * 		the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return
	 * 		the trails
	 */
	public LinkedList<Rect>[] getTrails() {
		// Returns the internal lists; hold getLock() while iterating them.
		return trails;
	}
	
	/**
	 * @return
	 * 		the speed
	 */
	public int getSpeed() {
		return speed;
	}
	
	/**
	 * @return
	 * 		the trail distance
	 */
	public int getDistance() {
		return distance;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Only the first call after construction or reset takes a life (e.g. 3 becomes 2). Later calls
	 * do nothing until reset.
	 */
	public void kill() {
		if (finished)
			return;
		finished = true;
		lives--;
	}
	
	/**
	 * Lives, ticks, distance and speed are kept across a reset.
	 */
	public void reset() {
		Point p = position;
		Rect currentHead = new Rect (p.x, p.y, p.x, p.y);
		lock.lock();
		for (int i = 0; i < 3; i++) {
			trails[i].clear();
		}
		currentTrail = startTrail;
		progress = 0;
		trails[currentTrail].add(currentHead);
		lock.unlock();
		switch (startDirection) {
		case 0:
			dx = 0;
			dy = 1;
			break;
		case 1:
			dx = -1;
			dy = 0;
			break;
		case 3:
			dx = 1;
			dy = 0;
			break;
		case 2:
			dx = 0;
			dy = -1;
			break;
		}
		direction = startDirection;
		finished = false;
		pendingHit = null;
	}

	/**
	 * Starts a zero-length segment at the tip, then rotates: dx 1 becomes dy 1, dx -1 becomes dy
	 * -1, dy 1 becomes dx -1, and anything else becomes dx 1. The listener receives the occupied
	 * barrier, or null.
	 */
	public void turnLeft() {
		lock.lock();
		Rect head = (Rect) trails[currentTrail].getLast();
		Rect curHead = new Rect(head.right, head.bottom, head.right, head.bottom);
		trails[currentTrail].add(curHead);
		lock.unlock();
		if (dx != 0) {
			if (dx > 0) {
				dy = 1;
				direction = 0;
			} else {
				dy = -1;
				direction = 2;
			}
			dx = 0;
		} else {
			if (dy > 0) {
				dx = -1;
				direction = 1;
			} else {
				dx = 1;
				direction = 3;
			}
			dy = 0;
		}
		if (listener != null)
			listener.onTurn(id, pendingHit);
	}
	
	/**
	 * Mirrors turnLeft: dx 1 becomes dy -1, dx -1 becomes dy 1, dy 1 becomes dx 1, and anything
	 * else becomes dx -1.
	 */
	public void turnRight() {
		lock.lock();
		Rect head = (Rect) trails[currentTrail].getLast();
		Rect curHead = new Rect(head.right, head.bottom, head.right, head.bottom);
		trails[currentTrail].add(curHead);
		lock.unlock();
		if (dx != 0) {
			if (dx > 0) {
				dy = -1;
				direction = 2;
			} else {
				dy = 1;
				direction = 0;
			}
			dx = 0;
		} else {
			if (dy > 0) {
				dx = 1;
				direction = 3;
			} else {
				dx = -1;
				direction = 1;
			}
			dy = 0;
		}
		if (listener != null)
			listener.onTurn(id, pendingHit);
	}
}
