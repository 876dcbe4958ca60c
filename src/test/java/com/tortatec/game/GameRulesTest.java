/*
 * Robolectric tests for game logic and level data: LightCycle turns and ramps, GameState ticking,
 * crashes, trails and round end, ComputerPlayer steering, Rect segment overlap, BoardConfig
 * parsing and LevelFactory's floor. board builds a small BoardConfig in code and hooks recorder
 * up, so a test can assert both state and the reported events. Level files come through the real
 * application context, while xmlResources feeds inline XML for parser edge cases. Headings 0 to 3
 * mean +y, -x, -y and +x, as cycleTurns and ride show.
 */
package com.tortatec.game;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import app.engine.Mesh;
import app.engine.NodeGroup;
import app.engine.TextureManager;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the light-cycle game rests on: cycles, ramps, the board, the computer, the levels. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	/**
	 * JUnit makes a new instance per test, so this starts empty, but games built by several board
	 * calls in one test share it.
	 */
	private final List<String> events = new ArrayList<>();

	/** Records what the board reports to Tron. */
	private final TouchListener recorder = new TouchListener() {
		public void onLevelChanged(int p) { events.add("move " + p); }
		public void onVehicleCrashed(int p) { events.add("down " + p); }
		public void onHoleEntered(int p, Barrier b) { events.add("downAt " + p); }
		public void onExitReached(int p) { events.add("up " + p); }
		public void onTurn(int p, Barrier b) { events.add("upAt " + p); }
	};

	/**
	 * Direction 0 to 3 makes a ramp whose descend edge is that number; 4 makes a wall.
	 */
	private static Barrier box(int minX, int minY, int maxX, int maxY, int direction) {
		Barrier b = new Barrier();
		b.minX = minX;
		b.minY = minY;
		b.maxX = maxX;
		b.maxY = maxY;
		b.direction = direction;
		return b;
	}

	/** A 200 x 200 board, one tick per 10 ms; players as {type, x, y, direction, level}. */
	private GameState board(Barrier[] holes, TouchZone[] exits, int lives, int[]... players) {
		BoardConfig c = new BoardConfig();
		// Coordinates are centred on 0, so the edges of a 200 board lie at -100 and 100, where the
		// bounds test stops at y = 100.
		c.logicalWidth = c.logicalHeight = 200;
		// Milliseconds per tick, with one unit of travel per tick: 32 ms give 3 units.
		c.gameSpeed = 10;
		c.holes = holes;
		c.exits = exits;
		int n = players.length;
		c.playerTypes = new int[n];
		c.startPosXs = new int[n];
		c.startPosYs = new int[n];
		c.startDirections = new int[n];
		c.startLevels = new short[n];
		for (int i = 0; i < n; i++) {
			c.playerTypes[i] = players[i][0];
			c.startPosXs[i] = players[i][1];
			c.startPosYs[i] = players[i][2];
			c.startDirections[i] = players[i][3];
			c.startLevels[i] = (short) players[i][4];
		}
		GameState game = new GameState(c, lives);
		game.addListener(recorder);
		return game;
	}

	/** LightCycle: a left turn goes 0 -> 1 -> 2 -> 3 -> 0, a right turn back; the trail keeps the corner. */
	@Test
	public void cycleTurns() {
		LightCycle c = new LightCycle(4, 0, 0, 0, (short) 0, "P", 0, 0);
		c.move(5);
		for (int dir : new int[] {1, 2, 3, 0}) {
			c.turnLeft();
			assertEquals(dir, c.getDirection());
		}
		for (int dir : new int[] {3, 2, 1, 0}) {
			c.turnRight();
			assertEquals(dir, c.getDirection());
		}
		c.turnLeft();
		c.move(3);
		// The left turn set heading 1, -x, so three units from (0, 5) end at (-3, 5).
		assertEquals(new android.graphics.Point(-3, 5), c.getPosition());
		Rect corner = c.getTrails()[0].get(c.getTrails()[0].size() - 1);
		assertEquals(0, corner.left);
		assertEquals(5, corner.top);
	}

	/**
	 * Rides into a ramp square [10,20]x[10,20] in the given heading; returns the trail level after
	 * entering, halfway and after leaving (-1: killed), and the progress halfway.
	 */
	private static int[] ride(int rampDir, int heading, int fromLevel, float[] progress) {
		// Each start lies 10 units before the ramp on its centre line, facing it: (15, 0) going
		// +y, (30, 15) going -x, and so on.
		int[][] starts = {{15, 0}, {30, 15}, {15, 30}, {0, 15}};
		LightCycle c = new LightCycle(4, starts[heading][0], starts[heading][1], heading, (short) fromLevel,
				"P", 0, 0);
		Barrier ramp = box(10, 10, 20, 20, rampDir);
		int[] levels = new int[3];
		// 12 units put the cycle 2 inside the ramp, 3 more reach its middle, and 10 more leave it
		// 5 beyond the far edge.
		int[] steps = {12, 3, 10};
		for (int i = 0; i < 3; i++) {
			c.move(steps[i]);
			// handleHit runs after every move, on or off the ramp, so the same call also handles
			// leaving it.
			c.handleHit(ramp);
			// Odd levels mean on a ramp between floors: 1 while on it, 0 or 2 once off.
			levels[i] = c.isFinished() ? -1 : c.getCurrentTrail();
			if (i == 1) progress[0] = c.getProgress();
		}
		return levels;
	}

	/** LightCycle.handleHit: each ramp takes a cycle down its descend edge, up the other way; other entries kill. */
	@Test
	public void rampsMoveCyclesBetweenFloors() {
		int[] descendHeading = {3, 1, 0, 2}; // +x, -x, +y, -y for descendEdge 0..3
		// Each climb heading is the reverse of the descend heading for the same edge.
		int[] climbHeading = {1, 3, 2, 0};
		float[] progress = new float[1];
		for (int dir = 0; dir < 4; dir++) {
			assertArrayEquals("down " + dir, new int[] {1, 1, 2}, ride(dir, descendHeading[dir], 0, progress));
			assertEquals(50f, progress[0], 0.01f);
			assertArrayEquals("up " + dir, new int[] {1, 1, 0}, ride(dir, climbHeading[dir], 2, progress));
			assertEquals(50f, progress[0], 0.01f);
			// blocked: the descend way from the lower floor, the climb way from the upper floor
			assertEquals(-1, ride(dir, descendHeading[dir], 2, progress)[0]);
			assertEquals(-1, ride(dir, climbHeading[dir], 0, progress)[0]);
			// across the ramp's side
			assertEquals(-1, ride(dir, descendHeading[(dir + 2) % 4], 0, progress)[0]);
		}
		assertEquals(-1, ride(4, 3, 0, progress)[0]); // a wall
	}

	/**
	 * GameState: time turns into whole ticks; the arena edge and walls kill and end the round, state 1
	 * with lives left, 2 without.
	 */
	@Test
	public void boundsTicksAndRoundEnd() {
		// Human (type 0) at (0, 90) heading +y, 10 units from the edge; computer (type 1) at (50,
		// 0) heading -y, 100 units from its edge.
		GameState game = board(new Barrier[0], null, 4, new int[] {0, 0, 90, 0, 0}, new int[] {1, 50, 0, 2, 0});
		LightCycle me = game.getPlayer(0);
		// Under one 10 ms tick nothing moves, but the 5 ms stay and the next update counts 32.
		game.update(5);
		assertEquals(0, me.getDistance());
		game.update(27); // 32 ms: 3 ticks, the rest is dropped
		assertEquals(new android.graphics.Point(0, 93), me.getPosition());
		game.update(8);
		assertEquals(93, me.getPosition().y);
		// 80 ms is 8 ticks, one more than the 7 that reach y = 100.
		game.update(80);
		assertEquals(100, me.getPosition().y); // held at the edge
		assertTrue(me.isFinished());
		assertEquals(3, me.getLives());
		assertEquals(1, game.getState());
		// Only the human's crash shows; the computer, 100 units from its edge, has not reached it.
		assertEquals(List.of("down 0"), events);
		game.update(100);
		assertEquals(100, me.getPosition().y); // no moves once the round is over
		assertEquals(0, me.getTicks());
		game.reset();
		assertEquals(0, game.getState());
		assertEquals(new android.graphics.Point(0, 90), me.getPosition());

		// A wall across x 5 to 15 lies straight ahead of a cycle at the origin heading +x, with a
		// single life.
		game = board(new Barrier[] {box(5, -5, 15, 5, 4)}, null, 1, new int[] {0, 0, 0, 3, 0});
		game.update(100); // into a wall, the last life
		assertEquals(2, game.getState());
		game.reset();
		assertEquals(2, game.getState());

		game = board(new Barrier[] {box(5, -5, 15, 5, 4)}, null, 1, new int[] {0, 0, 0, 3, 0}, new int[] {1, 0, 95, 0, 0});
		game.update(100); // the last life, and the computer hits the edge in the same step
		assertEquals(2, game.getState());
	}

	/** GameState: a cycle crossing another's trail dies (touching its end does not); the last one standing wins. */
	@Test
	public void trailsKillAndLastOneStandingWins() {
		// Human at (0, -10) heading +y, computer at (-30, 0) heading +x, 10 units each per 100 ms
		// update.
		GameState game = board(new Barrier[0], null, 4, new int[] {0, 0, -10, 0, 0}, new int[] {1, -30, 0, 3, 0});
		game.update(100);
		game.update(100); // human at (0, 10), computer at (-10, 0)
		game.update(100); // the computer's head touches the human's trail
		// Nothing yet: an end lying on a trail is a touch, not a crossing, like Rect(0, 0, 5, 0)
		// in segmentsOverlap.
		assertEquals(List.of(), events);
		game.update(100); // and crosses it
		assertTrue(game.getPlayer(1).isFinished());
		assertFalse(game.getPlayer(0).isFinished());
		assertEquals(1, game.getState());
		assertEquals(1, game.getPlayer(0).getTicks());
	}

	/** GameState: the human reaching an exit on its own floor ends the level; on another floor nothing happens. */
	@Test
	public void exitsOnTheirFloor() {
		// The first exit is on a floor other than the human's floor 0; the second, further along
		// its path, is on floor 0.
		TouchZone[] exits = {new TouchZone(0, 30, 2, 0.25f, 4), new TouchZone(0, 60, 0, 0.25f, 4)};
		GameState game = board(new Barrier[0], exits, 4, new int[] {0, 0, 0, 0, 0}, new int[] {1, 90, 90, 3, 0});
		assertEquals(2, game.getExitMode());
		game.update(200); // y = 20: inside the first exit, but on floor 0
		assertEquals(List.of("down 1"), events); // the computer hit the edge; the round goes on
		game.update(200); // y = 40
		assertEquals(0, game.getState());
		// 60 more ms bring y to 46, inside the second exit on the human's floor, which ends the
		// level.
		game.update(60);
		assertEquals(List.of("down 1", "up 0"), events);
	}

	/** ComputerPlayer: a wall in its look-ahead turns the computer toward the side with more room. */
	@Test
	public void computerAvoidsWallAhead() {
		Barrier wall = box(-46, -90, -40, 90, 4);
		for (Barrier[] holes : new Barrier[][] {{}, {wall}}) {
			GameState game = board(holes, null, 4, new int[] {1, -50, 60, 3, 0});
			new ComputerPlayer(game.getPlayer(0), game).advance(20); // looks 6 ahead, to x = -44
			// With the wall it turns to 2, -y: from y = 60 there are 160 units down to the edge
			// and 40 up.
			assertEquals(holes.length == 0 ? 3 : 2, game.getPlayer(0).getDirection());
			game.update(20);
			assertFalse(game.getPlayer(0).isFinished());
		}
	}

	/** ComputerPlayer: heading away from the middle line with nothing ahead, it turns just before the edge. */
	@Test
	public void computerHeadingOutTurnsAtTheEdge() {
		// Heading +x at x = 50, away from the middle line, with 50 units to the edge and nothing
		// ahead.
		GameState game = board(new Barrier[0], null, 4, new int[] {1, 50, 60, 3, 0});
		LightCycle c = game.getPlayer(0);
		ComputerPlayer cpu = new ComputerPlayer(c, game);
		while (c.getDirection() == 3 && !c.isFinished()) {
			cpu.advance(20);
			game.update(20);
		}
		assertFalse(c.isFinished());
		assertTrue(c.getPosition().x >= 94);
	}

	/** Rect.overlaps: crossing and collinear overlapping segments meet; touching ends and parallel ones don't. */
	@Test
	public void segmentsOverlap() {
		// Rect holds a segment's end points: here x = 0 from y = -10 to 10.
		Rect vertical = new Rect(0, -10, 0, 10);
		Rect[] meet = {new Rect(-5, 0, 5, 0), new Rect(0, 5, 0, 15), new Rect(0, 15, 0, 5), new Rect(0, -2, 0, 2)};
		// An end on the interior, an end-to-end touch at (0, 10), a parallel line one unit off,
		// and a horizontal just past the end at y = 11.
		Rect[] apart = {new Rect(0, 0, 5, 0), new Rect(0, 10, 0, 20), new Rect(1, -10, 1, 10), new Rect(-5, 11, 5, 11)};
		for (Rect r : meet)
			assertTrue(vertical.overlaps(r) && r.overlaps(vertical));
		for (Rect r : apart)
			assertFalse(vertical.overlaps(r) || r.overlaps(vertical));
		// End points may come in any order: (15, 0) to (5, 0) still overlaps (0, 0) to (10, 0).
		assertTrue(new Rect(0, 0, 10, 0).overlaps(new Rect(15, 0, 5, 0)));
	}

	/** BoardConfig: a level resource gives the board, players, exits and ramps. */
	@Test
	public void parsesLevelResource() {
		BoardConfig c = new BoardConfig();
		c.loadFromResource(RuntimeEnvironment.getApplication(), R.xml.lvl4_go_around_ramp);
		assertEquals("GO AROUND THE RAMP, NOT ACROSS", c.description);
		assertEquals(0.25f, c.scaleFactor, 0f);
		assertArrayEquals(new int[] {1000, 1000, 16, 22},
				new int[] {c.logicalWidth, c.logicalHeight, c.gameSpeed, c.boardLevelDistance});
		assertArrayEquals(new int[] {0, 1}, c.playerTypes);
		assertArrayEquals(new int[] {0, 380}, c.startPosXs);
		assertArrayEquals(new int[] {-380, -150}, c.startPosYs);
		assertArrayEquals(new int[] {0, 0}, c.startDirections);
		assertArrayEquals(new short[] {0, 0}, c.startLevels);
		assertEquals(1, c.countActivePlayers());
		TouchZone exit = c.exits[0];
		// The exit at (0, 340) reaches 16 units to each side: x from -16 to 16, y from 324 to 356.
		assertArrayEquals(new int[] {0, 340, 0, -16, 16, 324, 356},
				new int[] {exit.x, exit.y, exit.level, exit.left, exit.right, exit.top, exit.bottom});
		Barrier ramp = c.holes[0];
		assertArrayEquals(new int[] {-200, -60, 200, 60, 1, 0},
				new int[] {ramp.minX, ramp.minY, ramp.maxX, ramp.maxY, ramp.threshold, ramp.direction});
	}

	/** A context whose every XML resource reads the given text. */
	private static Context xmlResources(String xml) {
		Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						org.xmlpull.v1.XmlPullParser parser = Xml.newPullParser();
						try {
							parser.setInput(new StringReader(xml));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						AttributeSet attrs = Xml.asAttributeSet(parser);
						// AttributeSet methods go to the attribute view, all other
						// XmlResourceParser methods to the pull parser, and close does nothing.
						return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
								new Class[] {XmlResourceParser.class}, (proxy, m, args) -> m.getName().equals("close") ? null
										: m.invoke(m.getDeclaringClass() == AttributeSet.class ? attrs : parser, args));
					}
				};
			}
		};
	}

	/** BoardConfig: an empty section (count 0) leaves the sections after it to be read. */
	@Test
	public void emptyResourceSectionsKeepTheRest() {
		BoardConfig c = new BoardConfig();
		// Exits and holes are empty elements with count 0 placed before players, so reading them
		// must not end the parse.
		c.loadFromResource(xmlResources("<board><boardInfo description=\"OPEN\"/><exits count=\"0\"/><holes count=\"0\"/>"
				+ "<players count=\"2\"><player playerType=\"0\"/><player playerType=\"1\" startPosX=\"50\"/></players></board>"), 0);
		assertEquals("OPEN", c.description);
		assertEquals(0, c.exits.length);
		assertEquals(0, c.holes.length);
		assertArrayEquals(new int[] {0, 1}, c.playerTypes);
		assertArrayEquals(new int[] {0, 50}, c.startPosXs);
	}

	/** LevelFactory: the floor leaves every ramp open, also where ramps touch (level 23). */
	@Test
	public void floorLeavesRampsOpen() {
		BoardConfig c = new BoardConfig();
		c.loadFromResource(RuntimeEnvironment.getApplication(), R.xml.lvl23_fake_exit);
		NodeGroup level = new LevelFactory(new TextureManager()).buildLevel(c.logicalWidth, c.logicalHeight, c.holes, 1, 1,
				false, 0);
		// Child 2 of the level is taken as the floor group and its first mesh as the floor; the
		// test depends on that order.
		IntBuffer floor = ((Mesh) ((NodeGroup) level.getChildren().get(2)).getChildren().get(0)).getVertices();
		long area = 0, open = (long) c.logicalWidth * c.logicalHeight;
		// The test reads each quad as 12 ints, four x, y, z vertices: its width is x of vertex 2
		// minus x of vertex 1, its depth z of vertex 3 minus z of vertex 1.
		for (int q = 0; q < floor.capacity(); q += 12)
			area += (long) (floor.get(q + 3) - floor.get(q)) * (floor.get(q + 8) - floor.get(q + 2));
		for (Barrier b : c.holes) // these ramps touch but don't overlap
			open -= (long) (b.maxX - b.minX) * (b.maxY - b.minY);
		assertEquals(open, area);
	}

	/** All 27 levels load into a GameState and keep the rules the game relies on. */
	@Test
	public void everyLevelLoads() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(27, GameConstants.levelResources.length);
		for (int i = 0; i < 27; i++) {
			String at = "level " + (i + 1);
			BoardConfig c = new BoardConfig();
			c.loadFromResource(context, GameConstants.levelResources[i]);
			int w = c.logicalWidth / 2, h = c.logicalHeight / 2;
			assertNotNull(at, c.description);
			assertTrue(at, c.scaleFactor > 0 && c.scaleFactor <= 0.3f); // the camera settles (Camera.advance)
			assertEquals(at, 0, c.playerTypes[0]); // the human first, and only once
			assertEquals(at, c.playerTypes.length - 1, c.countActivePlayers());
			for (Barrier b : c.holes) {
				assertTrue(at, -w <= b.minX && b.minX < b.maxX && b.maxX <= w
						&& -h <= b.minY && b.minY < b.maxY && b.maxY <= h);
				assertTrue(at, b.direction == 4 || b.threshold == 1); // ramps keep cycles on floors 0..2
				// thicker than one loop step (125 ms of ticks), or GameState.update steps over it
				assertTrue(at, Math.min(b.maxX - b.minX, b.maxY - b.minY) > 125 / c.gameSpeed);
			}
			for (int p = 0; p < c.playerTypes.length; p++) {
				int x = c.startPosXs[p], y = c.startPosYs[p];
				// Starts lie strictly inside the board, on an even floor no higher than 2, and
				// outside every ramp and wall.
				assertTrue(at, Math.abs(x) < w && Math.abs(y) < h && c.startLevels[p] % 2 == 0 && c.startLevels[p] <= 2);
				for (Barrier b : c.holes)
					assertFalse(at, b.contains(x, y));
			}
			if (c.exits != null)
				for (TouchZone e : c.exits) {
					assertTrue(at, Math.abs(e.x) < w && Math.abs(e.y) < h && (e.level == 0 || e.level == 2));
					for (Barrier b : c.holes)
						assertFalse(at, b.direction == 4 && b.contains(e.x, e.y));
				}
			GameState game = new GameState(c, 4);
			// Five ticks must end no cycle, so no level starts a cycle facing an immediate crash.
			game.update(c.gameSpeed * 5);
			for (LightCycle cycle : game.getCycles())
				assertFalse(at, cycle.isFinished());
		}
	}
}
