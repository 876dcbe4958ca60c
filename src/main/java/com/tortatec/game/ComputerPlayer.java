/*
 * Steers a computer-controlled light cycle. When the steps passed to advance complete a tick, a
 * look-ahead box in front of the head is tested in turn against trail segments on the cycle's
 * current layer, then barriers, then the stored turnPosition, and the first hit calls
 * pickRandomTurn. pickRandomTurn compares the free distance on both sides using the four measure
 * methods, turns toward the larger one and draws a new random turnPosition on the new heading.
 */
package com.tortatec.game;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.Random;

public class ComputerPlayer {
	private LightCycle player;
	private GameState board;
	private Rect candidate;
	/**
	 * Coordinate on the heading's axis (x when dx is nonzero, y otherwise) past which the cycle
	 * turns even when its path is clear.
	 */
	private int turnPosition;

	public ComputerPlayer(LightCycle player, GameState board) {
		this.player = player;
		this.board = board;
		candidate = new Rect(0, 0, 0, 0);
		// Until a turn is picked, the cycle turns at the board's middle line when it heads toward it,
		// else at the edge in its start heading.
		Point start = player.getPosition();
		Point edge = player.getDx() + player.getDy() > 0 ? board.getMaxCorner() : board.getMinCorner();
		turnPosition = player.getDx() != 0
				? start.x * player.getDx() < 0 ? 0 : edge.x
				: start.y * player.getDy() < 0 ? 0 : edge.y;
	}

	public void advance(int steps) {
		// Runs only once elapsed plus steps reaches a full tick, as in GameState.update. A finished
		// player is never steered.
		if (!player.isFinished() && board.getElapsed() + steps >= board.getTickInterval()) {
			Rect head = player.getHead();
			// look three times the ticks about to be moved ahead of the head
			int moved = (board.getElapsed() + steps) / board.getTickInterval() * 2
					+ (board.getElapsed() + steps) / board.getTickInterval();
			// Example: elapsed 10 + steps 30 with tick interval 16 gives 2 ticks, so moved is 6 and
			// the box ends 6 * dx or dy past the head. Only right and bottom move.
			candidate.left = head.left;
			candidate.top = head.top;
			candidate.right = head.right + player.getDx() * moved;
			candidate.bottom = head.bottom + player.getDy() * moved;

			boolean trail = false;
			LightCycle[] cycles = board.getCycles();
			int layer = player.getCurrentTrail();
			for (LightCycle cycle : cycles) {
				LinkedList<Rect> list = cycle.getTrails()[layer];
				// Each cycle's lock is held only while that cycle's own segments are walked, and
				// it is released before the next cycle is read.
				cycle.getLock().lock();
				for (Rect segment : list) {
					// the own segment being drawn right now does not count
					if (segment.overlaps(candidate)
							&& (cycle.getId() != player.getId() || segment != list.getLast())) {
						trail = true;
						break;
					}
				}
				cycle.getLock().unlock();
				if (trail) {
					break;
				}
			}
			if (trail) {
				this.pickRandomTurn();
				return;
			}

			boolean barrier = false;
			for (Barrier block : board.getBarriers()) {
				if (block.contains(candidate.right, candidate.bottom)) {
					// Moved corner (right, bottom) inside the barrier: it blocks only if it is on
					// another layer, the head corner (left, top) is outside it, and none of the
					// eight direction, heading-sign and layer-side pairs lets the cycle through.
					// Example: direction 2, dy 1 and layer 1 under threshold 2 is let through.
					if (block.threshold != player.getCurrentTrail()
							&& !block.contains(candidate.left, candidate.top)
							&& !(block.direction == 2
									&& player.getDy() > 0
									&& player.getCurrentTrail() < block.threshold)
							&& !(block.direction == 2
									&& player.getDy() < 0
									&& player.getCurrentTrail() > block.threshold)
							&& !(block.direction == 3
									&& player.getDy() > 0
									&& player.getCurrentTrail() > block.threshold)
							&& !(block.direction == 3
									&& player.getDy() < 0
									&& player.getCurrentTrail() < block.threshold)
							&& !(block.direction == 0
									&& player.getDx() > 0
									&& player.getCurrentTrail() < block.threshold)
							&& !(block.direction == 0
									&& player.getDx() < 0
									&& player.getCurrentTrail() > block.threshold)
							&& !(block.direction == 1
									&& player.getDx() > 0
									&& player.getCurrentTrail() > block.threshold)
							&& !(block.direction == 1
									&& player.getDx() < 0
									&& player.getCurrentTrail() < block.threshold)) {
						barrier = true;
						break;
					}
				} else if (block.threshold == player.getCurrentTrail()
						&& block.contains(candidate.left, candidate.top)
						&& (block.direction != 2 && block.direction != 3
								|| player.getDy() == 0)
						&& (block.direction != 1 && block.direction != 0
								|| player.getDx() == 0)) {
					// Moved corner outside: a barrier on the player's layer that holds the head
					// corner blocks. Directions 2 and 3 block only when dy is 0, directions 0 and
					// 1 only when dx is 0, and any other direction value always blocks.
					barrier = true;
					break;
				}
			}

			if (barrier) {
				this.pickRandomTurn();
				return;
			}

			// passing the turn position turns the cycle
			if (player.getDx() != 0
					? player.getDx() > 0 ? candidate.right > turnPosition : candidate.right < turnPosition
					: player.getDy() > 0 ? candidate.bottom > turnPosition : candidate.bottom < turnPosition) {
				// Example: with dx 1 and turnPosition 100 the turn comes once candidate.right
				// reaches 101; with dx -1 it must fall to 99.
				this.pickRandomTurn();
				return;
			}
		}
	}

	/**
	 * Returns the free distance from p toward smaller y on the given layer. It starts at the gap
	 * to the board's min corner and shrinks it to the nearest horizontal segment above p whose x
	 * span covers p.x, and to barriers covering p.x. Example: p.y 50, min y 0 and a covering
	 * segment with top 30 give 20.
	 */
	private int measureUp(Point p, int layer) {
		int dist = p.y - board.getMinCorner().y;

		for (LightCycle cycle : board.getCycles()) {
			cycle.getLock().lock();
			for (Rect trail : cycle.getTrails()[layer]) {
				// Segments with no x extent are vertical, so they cannot cross the path upward.
				if (trail.left == trail.right) {
					continue;
				}
				if (p.y > trail.top
						&& p.x >= Math.min(trail.left, trail.right)
						&& p.x <= Math
								.max(trail.left, trail.right)) {
					int tDist = p.y - trail.top;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
			cycle.getLock().unlock();
		}
		for (Barrier block : board.getBarriers()) {
			if (p.x > block.maxX || p.x < block.minX) {
				continue;
			} else if (p.y > block.maxY) {
				// A barrier wholly above p is ignored for direction 3 with the layer at or below
				// its threshold, and for direction 2 at or above it. Otherwise the gap to maxY
				// counts.
				if (block.direction == 3 && layer <= block.threshold
						|| block.direction == 2
						&& layer >= block.threshold) {
					continue;
				}
				int tDist = p.y - block.maxY;
				if (tDist < dist) {
					dist = tDist;
				}
			} else if (p.y > block.minY) {
				// When p is within the barrier's y range, the gap to minY counts unless the
				// direction is 2 or 3.
				if (block.direction != 2
						&& block.direction != 3) {
					int tDist = p.y - block.minY;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
		}
		return dist;
	}

	/**
	 * Mirror of measureUp toward smaller x: vertical segments left of p that span p.y, and
	 * barriers covering p.y, shrink the gap from the min corner.
	 */
	private int measureLeft(Point p, int layer) {
		int dist = p.x - board.getMinCorner().x;
		for (LightCycle cycle : board.getCycles()) {
			cycle.getLock().lock();
			for (Rect trail : cycle.getTrails()[layer]) {
				if (trail.top == trail.bottom) {
					continue;
				}
				if (p.x > trail.left
						&& p.y >= Math.min(trail.top, trail.bottom)
						&& p.y <= Math.max(trail.top, trail.bottom)) {
					int tDist = p.x - trail.left;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
			cycle.getLock().unlock();
		}
		for (Barrier block : board.getBarriers()) {
			if (p.y > block.maxY || p.y < block.minY) {
				continue;
			} else if (p.x > block.maxX) {
				// A barrier wholly to the left is ignored for direction 0 at or above its
				// threshold and for direction 1 at or below it.
				if (block.direction == 0 && layer >= block.threshold
						|| block.direction == 1
						&& layer <= block.threshold) {
					continue;
				} else {
					int tDist = p.x - block.maxX;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			} else if (p.x > block.minX) {
				if (block.direction != 0
						&& block.direction != 1) {
					int tDist = p.x - block.minX;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
		}
		return dist;
	}

	/**
	 * Same as measureLeft toward larger x, measured from the max corner, with the exempt layer
	 * sides swapped for directions 0 and 1.
	 */
	private int measureRight(Point p, int layer) {
		int dist = board.getMaxCorner().x - p.x;
		for (LightCycle cycle : board.getCycles()) {
			cycle.getLock().lock();
			for (Rect trail : cycle.getTrails()[layer]) {
				if (trail.top == trail.bottom) {
					continue;
				}
				if (p.x < trail.left
						&& p.y >= Math.min(trail.top, trail.bottom)
						&& p.y <= Math.max(trail.top, trail.bottom)) {
					int tDist = trail.left - p.x;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
			cycle.getLock().unlock();
		}
		for (Barrier block : board.getBarriers()) {
			if (p.y > block.maxY || p.y < block.minY) {
				continue;
			}
			if (p.x < block.minX) {
				if (block.direction == 0 && layer <= block.threshold
						|| block.direction == 1 && layer >= block.threshold) {
					continue;
				} else {
					int tDist = block.minX - p.x;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			} else if (p.x < block.maxX
					&& block.direction != 0
					&& block.direction != 1) {
				int tDist = block.maxX - p.x;
				if (tDist < dist) {
					dist = tDist;
				}
			}
		}
		return dist;
	}

	/**
	 * Same as measureUp toward larger y, measured from the max corner. A barrier below p is
	 * ignored for direction 3 at or above its threshold and for direction 2 at or below it.
	 */
	private int measureDown(Point p, int layer) {
		int dist = board.getMaxCorner().y - p.y;

		for (LightCycle cycle : board.getCycles()) {
			cycle.getLock().lock();
			for (Rect trail : cycle.getTrails()[layer]) {
				if (trail.left == trail.right) {
					continue;
				}
				if (p.y < trail.top
						&& p.x >= Math.min(trail.left, trail.right)
						&& p.x <= Math
								.max(trail.left, trail.right)) {
					int tDist = trail.top - p.y;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			}
			cycle.getLock().unlock();
		}
		for (Barrier block : board.getBarriers()) {
			if (p.x > block.maxX || p.x < block.minX) {
				continue;
			}
			if (p.y < block.minY) {
				if (block.direction == 3 && layer >= block.threshold
						|| block.direction == 2
						&& layer <= block.threshold) {
					continue;
				} else {
					int tDist = block.minY - p.y;
					if (tDist < dist) {
						dist = tDist;
					}
				}
			} else if (p.y < block.maxY
					&& block.direction != 2
					&& block.direction != 3) {
				int tDist = block.maxY - p.y;
				if (tDist < dist) {
					dist = tDist;
				}
			}
		}
		return dist;
	}

	private void pickRandomTurn() {
		Random gen = new Random(System.currentTimeMillis());

		int leftMeasure = 0, rightMeasure = 0;
		Point pos = player.getPosition();
		int trailIndex = player.getCurrentTrail();
		// Each direction maps the turnLeft and turnRight sides to two opposite measures; any other
		// direction value leaves both at 0.
		switch (player.getDirection()) {
		case 1:
			leftMeasure = measureUp(pos, trailIndex);
			rightMeasure = measureDown(pos, trailIndex);
			break;
		case 0:
			leftMeasure = measureLeft(pos, trailIndex);
			rightMeasure = measureRight(pos, trailIndex);
			break;
		case 3:
			leftMeasure = measureDown(pos, trailIndex);
			rightMeasure = measureUp(pos, trailIndex);
			break;
		case 2:
			leftMeasure = measureRight(pos, trailIndex);
			rightMeasure = measureLeft(pos, trailIndex);
			break;
		}
		// Ties, including both measures at 0, go to turnRight.
		if (leftMeasure > rightMeasure) {
			player.turnLeft();
		} else {
			player.turnRight();
		}

		// pick a random point on the new heading where the next turn happens
		pos = player.getPosition();
		if (player.getDx() != 0) {
			Point limit = player.getDx() > 0 ? board.getMaxCorner() : board.getMinCorner();
			// delta is the signed gap to the board edge ahead. A zero gap is bumped to 1 because
			// nextInt needs a positive bound, which leaves turnPosition at pos. Example: pos.x 30,
			// dx 1 and max x 130 give a turnPosition from 30 to 129.
			int delta = limit.x - pos.x;
			turnPosition = pos.x
					+ gen.nextInt(Math.abs(delta == 0 ? 1 : delta))
					* player.getDx();
		} else {
			Point limit = player.getDy() > 0 ? board.getMaxCorner() : board.getMinCorner();
			// Example on y: pos.y 80, dy -1 and min y 0 give delta -80 and a turnPosition from 80
			// down to 1.
			int delta = limit.y - pos.y;
			turnPosition = pos.y
					+ gen.nextInt(Math.abs(delta == 0 ? 1 : delta))
					* player.getDy();
		}
	}
}
