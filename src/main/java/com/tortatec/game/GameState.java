/*
 * Runs one round of cycles on a board bounded by the config's logical size. update turns frame
 * time into whole ticks, moves unfinished cycles, then tests barriers, board edges and trails.
 * Each finish goes through handleCycleFinished, which sets the round state (0 while running; 1 or
 * 2 once over) and notifies every non-null listener added with addListener. Exits are tested only
 * for the cycle at currentIndex. reset restores all cycles and reopens the round unless the state
 * is 2.
 */
package com.tortatec.game;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;

public class GameState {
	private Barrier[] barriers;
	private LightCycle[] cycles;
	private ArrayList<TouchListener> listeners;
	private Point minCorner;
	private Point maxCorner;
	private int currentIndex;
	private TouchZone[] exits;
	private int exitMode;
	private int tickInterval;
	private int elapsed;
	private int state;
	
	public Point getMinCorner() { return this.minCorner; }
	public Point getMaxCorner() { return this.maxCorner; }
	
	public int getState() { return this.state; }
	public void setState(int state) { this.state = state; }
	
	public GameState(BoardConfig config, int lives) {
		// Unary minus binds before the shift, so the minimum corner rounds down: a logical width
		// of 101 gives x from -51 to 50, while 100 gives -50 to 50.
		this.minCorner = new Point(-config.logicalWidth >> 1, -config.logicalHeight >> 1);
		this.maxCorner = new Point(config.logicalWidth >> 1, config.logicalHeight >> 1);
		// Must be positive, because update divides the accumulated time by it once a full interval
		// has built up.
		this.tickInterval = config.gameSpeed;
		this.state = 0;
		this.listeners = new ArrayList<TouchListener>();
		this.barriers = config.holes;
		this.exits = config.exits;
		
		if(exits == null || exits.length == 0)
			this.exitMode = 0;
		else
			this.exitMode = 2;
		
		// One cycle per player type; the start position, direction and level arrays must be at
		// least this long.
		this.cycles = new LightCycle[config.playerTypes.length];
		for(int i = 0; i < cycles.length; i++) {
			int startX = config.startPosXs[i], startY = config.startPosYs[i];
			int startDir = config.startDirections[i];
			short startDist = config.startLevels[i];
			cycles[i] = new LightCycle(lives, startX, startY, startDir, startDist, String.format("Player %d", i + 1), i, config.playerTypes[i]);
			cycles[i].setListener(this);
			
			// The last cycle created with speed 0 becomes currentIndex, the only cycle tested
			// against exits; if none has speed 0, it stays 0.
			if(cycles[i].getSpeed() == 0)
				this.currentIndex = i;
		}
	}
	
	public int getExitMode() { return this.exitMode; }
	
	public void addListener(TouchListener listener) {
		this.listeners.add(listener);
	}
	
	public int getTickInterval() {
		return tickInterval;
	}
	
	public LightCycle getPlayer(int id) {
		return cycles[id];
	}
	
	public void onTurn(int id, Barrier hole) {
		for(TouchListener l : listeners) {
			if(l != null)
				l.onTurn(id, hole);
		}
	}
	
	public void onHoleEntered(int id, Barrier hole) {
		for(TouchListener l : listeners) {
			if(l != null)
				l.onHoleEntered(id, hole);
		}
	}
	
	/**
	 * Clamps negative lives to 0. A speed-0 cycle finishing sets state 1 if lives remain, else 2.
	 * In mode 0, another cycle finishing ends the round once at most one is unfinished, unless
	 * the round has already ended.
	 */
	public void handleCycleFinished(int id) {
		int numFinished = 0;
		for(LightCycle cycle : cycles) {
			if(cycle.isFinished())
				numFinished++;
			if(cycle.getLives() <= 0)
				cycle.setLives((short)0);
		}
		
		LightCycle q = cycles[id];
		
		if(this.exitMode == 0) {
			if(q.getSpeed() != 0) {
				// With three cycles this fires once two are finished; the state check stops a
				// later crash from ticking the current cycle a second time.
				if(numFinished >= cycles.length - 1 && this.state == 0) {
					this.state = 1;
					cycles[currentIndex].tick();
				}
			}
			else {
				if(q.getLives() != 0)
					this.state = 1;
				else
					this.state = 2;
			}
		}
		else if(this.exitMode == 2) {
			if(q.getSpeed() == 0) {
				if(q.getLives() != 0)
					this.state = 1;
				else
					this.state = 2;
			}
		}
		
		for(TouchListener l : listeners) {
			if(l != null)
				l.onVehicleCrashed(id);
		}
	}
	
	public void onLevelChanged(int id) {
		for(TouchListener l : listeners) {
			if(l != null)
				l.onLevelChanged(id);
		}
	}
	
	public Barrier[] getBarriers() { return barriers; }
	public LightCycle[] getCycles() { return cycles; }
	
	public int getElapsed() { return elapsed; }
	
	public void update(int elapsed) {
		// Don't simulate once the round is over
		if(state == 2 || state == 1) return;
		
		// Handle tick updates
		this.elapsed += elapsed;
		if(this.elapsed < tickInterval)
			return;

		// Counts whole ticks: with tickInterval 50 and 120 accumulated, cycles move 2 steps, and
		// the leftover 20 is dropped when elapsed is reset at the end.
		int timeDelta = this.elapsed / this.tickInterval;
		
		// Move movable cycles
		for(LightCycle c : cycles) {
			if(c.isFinished()) continue;
			c.move(timeDelta);
		}
		
		// Check for hole collisions
		for(LightCycle c : cycles) {
			if(c.isFinished()) continue;
			// Stops at the first barrier that finishes the cycle, so handleCycleFinished runs only
			// once for it.
			for(Barrier b : barriers) {
				c.handleHit(b);
				if(c.isFinished()) {
					handleCycleFinished(c.getId());
					break;
				}
			}
		}
		
		// Check for boundary collisions
		for(LightCycle c : cycles) {
			if(c.isFinished()) continue;
			Rect head = c.getHead();

			// Check X-bounds
			boolean hit = false;
			// Only the head's right and bottom edges are compared and clamped; leaving the board
			// on any side counts as a hit.
			if(head.right < minCorner.x) {
				head.right = minCorner.x;
				hit = true;
			}
			if(head.right > maxCorner.x) {
				head.right = maxCorner.x;
				hit = true;
			}
			
			// Check Y-bounds
			if(head.bottom < minCorner.y) {
				head.bottom = minCorner.y;
				hit = true;
			}
			if(head.bottom > maxCorner.y) {
				head.bottom = maxCorner.y;
				hit = true;
			}
		
			// Check trail collisions
			if(!hit) {
				// Get the layer where the cycle's head ended up
				int trailIdx = c.getCurrentTrail();
				
				// Look for intersections on that layer
				Rect headRect = c.getHead();
				trailCheck:
				for(LightCycle other : cycles) {
					// Each trail list is read under its owner's lock, which is released both on
					// the hit path and on the normal loop exit.
					other.getLock().lock();
					// Every cycle's trail is searched on the layer the moving cycle's head is on.
					LinkedList<Rect> trail = other.getTrails()[trailIdx];
					for(Rect r : trail) {
						if(!r.overlaps(headRect))
							continue;
						
						// Ignore the segment the cycle itself just laid
						if((other.getId() == c.getId()) && (r == trail.getLast()))
							continue;
						
						// Ignore overlaps farther from the head than
						// the distance travelled this tick
						Point pos = c.getPosition();
						int dist;
						// Equal left and right means a vertical segment, so the gap is measured
						// along x; otherwise along y. A vertical segment at x 10 with the head at
						// x 12 is 2 away and is skipped when only 1 tick passed.
						if(r.left == r.right)
							dist = Math.abs(r.right - pos.x);
						else
							dist = Math.abs(r.bottom - pos.y);
						
						// elapsed has not been reset yet, so this equals timeDelta.
						if(dist > this.elapsed / this.tickInterval)
							continue;
		
						// Mark a hit
						other.getLock().unlock();
						hit = true;
						break trailCheck;
					}
					other.getLock().unlock();
				}
			}
			
			// Cycle hit something, kill the cycle
			if(hit) {
				c.kill();
				handleCycleFinished(c.getId());
			}
		}
		
		// Check for hits on exits
		if(exits != null) {
			// A match needs the head tip inside the inclusive zone and on the exit's layer;
			// listeners hear about it at most once per update.
			LightCycle current = cycles[currentIndex];
			Rect head = current.getHead();
			
			for(TouchZone exit : exits) {
				if(head.right >= exit.left && head.right <= exit.right &&
				   head.bottom >= exit.top && head.bottom <= exit.bottom &&
				   current.getCurrentTrail() == exit.level) {
					for(TouchListener l : listeners) {
						if(l != null)
							l.onExitReached(this.currentIndex);
					}
					break;
				}
			}
		}
		
		this.elapsed = 0;
	}

	public void reset() {
		for(LightCycle c : cycles)
			c.reset();
		// State 2 survives a reset, while state 1 returns to 0 so update simulates again.
		if(state != 2)
			state = 0;
	}
}
