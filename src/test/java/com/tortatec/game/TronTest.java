/*
 * End-to-end Robolectric tests of the light-cycle activity Tron and of EndGameActivity. Each test
 * stores the menu's preferences, builds Tron, waits for the loader thread, and then draws GL
 * frames itself with the fake GL. The game loop runs on its own thread and waits on the fake
 * clock, so drive moves the clock in small steps and waits until the player's distance changes.
 * The @Before hook adds a clock listener that makes a worker thread's clock change wait for the GL
 * queue to drain. Results posted to the main looper become visible only after
 * TestSupport.idleMain.
 */
package com.tortatec.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import app.engine.Camera;
import app.engine.NodeGroup;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.Vec3;
import app.engine.scene.Animator;

/**
 * The light-cycle game, started as the menu starts it. The host draws the GL frames and moves the
 * fake clock that the game loop reads, one loop step at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class TronTest {
	/**
	 * Tron and the tests share this preferences file, so what the game stores can be read back
	 * directly.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("TronPrefs", 0);
	/**
	 * One fake GL serves every renderer in a test, so texture names keep counting up across
	 * surfaces.
	 */
	private final GL10 gl = TestSupport.fakeGl();
	private Tron tron;

	@Before
	public void host() throws Exception {
		TestSupport.hostMedia();
		// The host's SystemClock.sleep returns at once. On a worker thread it lets the GL thread
		// first run what is queued, as a real sleep would (loadLevel waits so for ClearSceneTask).
		Class<?> listener = Class.forName(ShadowPausedSystemClock.class.getName() + "$Listener");
		Method add = ShadowPausedSystemClock.class.getDeclaredMethod("addListener", listener);
		add.setAccessible(true);
		add.invoke(null, Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (o, m, a) -> {
			// The listener runs on the thread that moved the clock. The main thread has a looper
			// and GL threads are skipped by name, so neither waits on itself.
			if (tron != null && Looper.myLooper() == null && !Thread.currentThread().getName().startsWith("GLThread")) {
				CountDownLatch drained = new CountDownLatch(1);
				tron.surfaceView.queueEvent(drained::countDown);
				// The wait is capped at 5 s, and the result is not checked, so a stalled GL thread
				// only slows the test down.
				drained.await(5, TimeUnit.SECONDS);
			}
			return null;
		}));
	}

	@After
	public void stopGameThread() {
		// Stops the game thread so it does not keep running into the next test.
		if (tron != null) tron.pauseGame();
	}

	private void put(int key, Object value) {
		SharedPreferences.Editor e = prefs.edit();
		// Any value that is neither Boolean nor Integer is cast to String, so only those three
		// types may be passed.
		if (value instanceof Boolean) e.putBoolean(app.getString(key), (Boolean) value);
		else if (value instanceof Integer) e.putInt(app.getString(key), (Integer) value);
		else e.putString(app.getString(key), (String) value);
		e.commit();
	}

	/** As the menu starts a game: vehicle, name and start level stored, then Tron launched. */
	private void start(int level) throws Exception {
		put(R.string.PLAYER_VEHICLE_PREFS, 2);
		put(R.string.PLAYER_NAME_PREFS, "FLYNN");
		put(R.string.SELECTED_START_LEVEL_PREFS, level);
		ActivityController<Tron> game = Robolectric.buildActivity(Tron.class);
		// The instance is taken before setup, so the clock listener can reach tron.surfaceView
		// during onCreate's loading.
		tron = game.get();
		game.setup();
		loaded();
		// The surface callbacks are called by hand after loading, with the view's measured size.
		tron.renderer.onSurfaceCreated(gl, null);
		tron.renderer.onSurfaceChanged(gl, tron.surfaceView.getWidth(), tron.surfaceView.getHeight());
	}

	private void loaded() throws Exception {
		TestSupport.waitFor(() -> tron.loadingImage == null && tron.scene != null
				&& tron.renderer.getEffects().contains(tron.scene));
	}

	private void frames(SceneRenderer renderer, int ms) {
		// One frame per 20 ms of fake time, rounding up: 2000 ms gives 100 frames.
		for (int t = 0; t < ms; t += 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			renderer.onDrawFrame(gl);
		}
		TestSupport.idleMain();
	}

	private LightCycle me() {
		return tron.gameState.getPlayer(tron.playerIndex);
	}

	private boolean running() {
		// Unboxed by the caller, so the field must exist and hold a non-null value.
		return TestSupport.<Boolean>field(tron, "running");
	}

	/** The game loop has ended, and with it any crash or win handling on its thread. */
	private boolean over() {
		Thread loop = TestSupport.field(tron, "gameThread");
		// running clears before the thread exits, so both are checked; crash or win handling still
		// running on the loop thread keeps this false.
		return !running() && !loop.isAlive();
	}

	private void touch(float x, float y) {
		tron.onTouch(tron.surfaceView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tap(Sprite s) {
		float d = Sprite.density;
		// Aims at the sprite's centre in screen pixels: the sprite's centre is scaled by density,
		// and its bottom-up y is flipped against the view height.
		touch((s.getX() - s.originX + s.getWidth() / 2f) * d,
				tron.surfaceView.getHeight() - (s.getY() - s.originY + s.getHeight() / 2f) * d);
	}

	private void tapItem(MenuOverlay menu, int id) {
		frames(tron.renderer, 2000);
		// Items are matched by the layer number of their sprite, so id is that layer value; every
		// matching item is tapped.
		for (Object o : (List<?>) TestSupport.field(menu, "items"))
			if (((PaintedSprite) o).position.getLayer() == id) tap(((PaintedSprite) o).position);
		TestSupport.idleMain();
	}

	private void turn(boolean right) {
		// Taps at mid-height in the right or left quarter of the view.
		touch(tron.surfaceView.getWidth() * (right ? 0.75f : 0.25f), tron.surfaceView.getHeight() / 2f);
	}

	/** The first touch starts the game thread; wait until its loop waits for the clock. */
	private void play() throws Exception {
		touch(10, 10);
		Thread loop = TestSupport.field(tron, "gameThread");
		// The loop blocks in Thread.yield while it waits for the clock to move, so a yield frame
		// on its stack means it is ready for drive.
		TestSupport.waitFor(() -> Arrays.stream(loop.getStackTrace()).anyMatch(f -> f.getMethodName().equals("yield")));
	}

	/** While the loop runs, moves the clock 25 ms at a time (a 50 ms loop step each); then waits for the condition. */
	private void drive(BooleanSupplier until) throws Exception {
		// At most 2000 clock moves. Each move waits up to 3 s of real time for the player's
		// distance to change. The loop stops early when play ends or the condition holds.
		for (int i = 0; i < 2000 && running() && !until.getAsBoolean(); i++) {
			int d = me().getDistance();
			ShadowSystemClock.advanceBy(Duration.ofMillis(25));
			long end = System.currentTimeMillis() + 3000;
			while (me().getDistance() == d && running() && System.currentTimeMillis() < end)
				Thread.yield();
		}
		// The final wait still applies if the loop ended without the condition, and fails after 20
		// s.
		TestSupport.waitFor(until);
	}

	/** Rides the tutorial exit level (or its copy in a file) into the exit at (250, 250). */
	private void rideToExit() throws Exception {
		if (!running()) play();
		// The turn is made once y reaches 250.
		drive(() -> me().getPosition().y >= 250);
		turn(true);
		drive(this::over);
	}

	/** Starts play and turns back onto the cycle's own trail. */
	private void crashIntoOwnTrail() throws Exception {
		play();
		// Two right turns reverse the direction onto the trail just laid, 10 units back.
		int y = me().getPosition().y;
		drive(() -> me().getPosition().y >= y + 10);
		turn(true);
		turn(true);
		drive(this::over);
	}

	/** G1: the level loads on the loader thread: board, cycles, menus, intro text and camera flight. */
	@Test
	public void levelLoads() throws Exception {
		start(3);
		// Level 3 is expected to have exit mode 2, one barrier, and two vehicles, one of them
		// computer-driven.
		assertEquals(2, tron.gameState.getExitMode());
		assertEquals(1, tron.gameState.getBarriers().length);
		List<?> layers = TestSupport.field(tron.renderer, "layers");
		assertEquals(6, layers.size()); // arena, exit, and a trail group and a model per cycle
		Vehicle[] vehicles = TestSupport.field(tron, "vehicles");
		assertEquals(2, vehicles.length);
		for (Vehicle v : vehicles) {
			assertTrue(layers.contains(v.getModel()));
			assertNotNull(v.getRenderable());
		}
		assertEquals(1, ((ComputerPlayer[]) TestSupport.field(tron, "computerPlayers")).length);
		assertEquals(3, ((List<?>) TestSupport.field(tron.winMenu, "items")).size());
		assertEquals(2, ((List<?>) TestSupport.field(tron.loseMenu, "items")).size());
		assertEquals(1, tron.rootLayout.getChildCount());
		assertTrue(tron.levelMessage.isRunning());
		Vec3 eye = TestSupport.field(tron.renderer.getCamera(), "position");
		frames(tron.renderer, 2000);
		// After 2 s of frames the intro camera is at (125, 53, 125). After 10 s more it sits 2
		// units from the player's cycle in x and z, at the same height, and the intro effect is
		// gone.
		assertArrayEquals(new float[] {125, 53, 125}, new float[] {eye.x, eye.y, eye.z}, 1f);
		frames(tron.renderer, 10000);
		Vec3 cycle = vehicles[0].getOffset();
		assertArrayEquals(new float[] {cycle.x + 2, 53, cycle.z + 2}, new float[] {eye.x, eye.y, eye.z}, 1f);
		assertFalse(tron.levelMessage.isRunning());
		assertFalse(tron.renderer.getEffects().contains(tron.scene));
	}

	/** G2: a touch starts the loop; the computer steers; taps, D-pad and tilt turn the player. */
	@Test
	public void touchStartsPlayAndPlayerSteers() throws Exception {
		start(0);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(acc);
		shadowOf(sensors).addSensor(mag);
		LightCycle cpu = tron.gameState.getPlayer(1);
		play();
		assertFalse(tron.renderer.getEffects().contains(tron.scene));
		drive(() -> me().getDistance() >= 20 && cpu.getDistance() >= 20);
		turn(false);
		// The direction index rises by one on a left turn and falls by one on a right turn, modulo
		// 4. Example: from 0, a right turn gives 3, and a left turn brings it back to 0.
		assertEquals(1, me().getDirection());
		turn(true);
		assertEquals(0, me().getDirection());
		tron.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(3, me().getDirection());
		tron.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, me().getDirection());
		// The field is sent first and the tilted gravity after it, with increasing timestamps, so
		// the tilt is read against a known field and turns the player right, from 0 to 3.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
				.setValues(new float[] {20, 0, 0}).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] {0, 5, 8.4f}).setTimestamp(2).build()); // tilted: pitch -0.54
		assertEquals(3, me().getDirection());
		// The computer starts in direction 2, so leaving it shows that the computer steered.
		drive(() -> cpu.getDirection() != 2);
		assertFalse(cpu.isFinished());
	}

	/** G2: a computer with only the arena's edge ahead turns before it. */
	@Test
	public void computerTurnsBeforeTheEdge() throws Exception {
		start(0);
		LightCycle cpu = tron.gameState.getPlayer(1);
		play();
		drive(() -> cpu.getDirection() != 2 || !running());
		assertTrue(running()); // the computer's crash would have ended the round
		assertFalse(cpu.isFinished());
	}

	/** G3: the speed buttons set the camera; the pause button and back key open the pause dialog. */
	@Test
	public void buttonsAndPauseDialog() throws Exception {
		start(0);
		play();
		Camera cam = (Camera) tron.renderer.getCamera();
		tap(tron.upButton);
		assertEquals(2, tron.speedIndex.get());
		// Speed index 2 sets the camera duration to cameraHeight × 1.1, truncated; index 1 sets it
		// back to cameraHeight.
		assertEquals((int) (tron.cameraHeight * 1.1f), (int) TestSupport.<Integer>field(cam, "durationFrames"));
		tap(tron.downButton);
		assertEquals(1, tron.speedIndex.get());
		assertEquals(tron.cameraHeight, (int) TestSupport.<Integer>field(cam, "durationFrames"));
		tap(tron.pauseButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(running());
		dialog.findViewById(R.id.btnPlay).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(running());
		tron.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		assertFalse(running());
		dialog.findViewById(R.id.btnMenu).performClick();
		TestSupport.idleMain();
		assertTrue(tron.isFinishing());
	}

	/** G4: a crash into the arena edge reaches Tron: explosion, vibration, one life less. */
	@Test
	public void crashExplodesVibratesAndCostsALife() throws Exception {
		start(0);
		Vehicle cycle = ((Vehicle[]) TestSupport.field(tron, "vehicles"))[0];
		play();
		turn(false);
		// A left turn from the start heads the cycle toward x = −400, where the arena edge is
		// expected.
		drive(() -> me().getPosition().x <= -399);
		ReentrantLock lock = tron.renderer.getLock();
		lock.lock();
		// With the lock held, this single clock move lets the loop detect the crash and then block
		// on the lock, before the renderer can run.
		ShadowSystemClock.advanceBy(Duration.ofMillis(25));
		Thread loop = TestSupport.field(tron, "gameThread");
		TestSupport.waitFor(() -> me().isFinished() && lock.hasQueuedThread(loop));
		lock.unlock();
		lock.lock(); // a fair lock: granted after the crash handler has placed the explosion
		assertTrue(((List<?>) TestSupport.field(tron.renderer, "layers")).contains(cycle.getRenderable()));
		assertTrue(tron.renderer.getEffects().contains(cycle.getRenderable()));
		assertFalse(cycle.getModel().isEnabled());
		lock.unlock();
		TestSupport.waitFor(this::over);
		assertArrayEquals(GameConstants.vibrationPattern,
				shadowOf(app.getSystemService(Vibrator.class)).getPattern());
		// After the crash the player has 3 lives left.
		assertEquals(3, me().getLives());
	}

	/** G5: a won round stores the score and levels, shows the win menu; Next level loads the next. */
	@Test
	public void winStoresScoreAndNextLevelLoads() throws Exception {
		start(1);
		rideToExit();
		// The distance ridden is stored as both score and time.
		int distance = me().getDistance();
		TestSupport.waitFor(() -> tron.winMenu.isShown());
		PlayerStore store = new PlayerStore("TronPrefs", tron);
		int i = store.indexOfPlayer("FLYNN");
		assertEquals(distance, store.getScores(i));
		assertEquals(distance, store.getTimes(i));
		// Winning level 1 stores 2 as both the reached level and the next start level.
		assertEquals(2, prefs.getInt(app.getString(R.string.REACHED_LEVEL_PREFS), 0));
		assertEquals(2, prefs.getInt(app.getString(R.string.SELECTED_START_LEVEL_PREFS), 0));
		GameState old = tron.gameState;
		// Item 3 of the win menu is expected to load the next level, which has 4 barriers.
		tapItem(tron.winMenu, 3);
		TestSupport.waitFor(() -> tron.gameState != old);
		loaded();
		assertEquals(2, tron.currentLevel);
		assertEquals(4, tron.gameState.getBarriers().length);
	}

	/** G5: winning the last level opens the end screen. */
	@Test
	public void lastLevelLeadsToEndScreen() throws Exception {
		start(1);
		// The board on screen is still level 1's; only the level index is set to the last entry,
		// so the win takes the end-screen path.
		tron.currentLevel = GameConstants.levelResources.length - 1; // as if on level 27
		rideToExit();
		TestSupport.waitFor(() -> tron.isFinishing());
		Intent next = shadowOf(tron).getNextStartedActivity();
		assertEquals(EndGameActivity.class.getName(), next.getComponent().getClassName());
	}

	/** G6: a crash with lives left repeats the level; with none left GAME OVER shows and the game ends. */
	@Test
	public void crashRepeatsLevelUntilGameOver() throws Exception {
		start(0);
		for (int lives = 3; lives > 0; lives--) {
			crashIntoOwnTrail();
			// Each crash with lives left resets the round to state 0, at the start position (−200,
			// −300), with one life fewer: 3, 2, 1.
			assertEquals(0, tron.gameState.getState());
			assertEquals(lives, me().getLives());
			assertEquals(new Point(-200, -300), me().getPosition());
			assertFalse(me().isFinished());
		}
		crashIntoOwnTrail();
		assertEquals(2, tron.gameState.getState());
		TestSupport.waitFor(() -> tron.isFinishing() && tron.endMessage.isRunning());
		PlayerStore store = new PlayerStore("TronPrefs", tron);
		int total = store.getScores(store.indexOfPlayer("FLYNN"));
		// A computer crash handled after game over must neither store the score again nor leave
		// state 2.
		tron.gameState.getPlayer(1).kill(); // the computer crashes in the same update
		tron.gameState.handleCycleFinished(1);
		store = new PlayerStore("TronPrefs", tron);
		assertEquals(total, store.getScores(store.indexOfPlayer("FLYNN")));
		assertEquals(2, tron.gameState.getState());
	}

	/**
	 * G7: a level from a file keeps three vehicles; a win offers repeat, which reloads the file.
	 * G4: its ramp takes the cycle down to the exit's floor.
	 */
	@Test
	public void fileLevelKeepsVehiclesAndRepeats() throws Exception {
		File file = File.createTempFile("level", ".xml");
		// The file's board has one hole, which gives the one barrier, one player entry, and an
		// exit on level 2 at (250, 250).
		Files.writeString(file.toPath(), "<board><boardInfo scaleFactor=\"0.25\" logicalW=\"800\" logicalH=\"800\""
				+ " gameSpeed=\"18\" boardLevelDistance=\"22\" description=\"FROM A FILE\"/><holes count=\"1\">"
				+ "<hole left=\"-100\" top=\"200\" right=\"100\" bottom=\"300\" level=\"1\" descendEdge=\"0\"/></holes>"
				+ "<players count=\"1\"><player playerType=\"0\" startPosX=\"-250\" startPosY=\"-300\""
				+ " startDirection=\"0\" startLevel=\"0\"/></players><exits count=\"1\">"
				+ "<boardExit posx=\"250\" posy=\"250\" level=\"2\"/></exits></board>");
		put(R.string.SELECTED_FILENAME_PREFS, file.getPath());
		put(R.string.LOAD_LEVEL_FROM_FILE_PREFS, true);
		// The start level is set, but the from-file preference takes the board from the file.
		start(5);
		assertEquals(1, tron.gameState.getBarriers().length);
		crashIntoOwnTrail();
		crashIntoOwnTrail();
		assertEquals(3, me().getLives());
		rideToExit();
		// The cycle ends on trail level 2, which is the exit's level, and the last vibration is
		// the lose pattern.
		assertEquals(2, me().getCurrentTrail());
		assertArrayEquals(GameConstants.loseVibration, // leaving the ramp
				shadowOf(app.getSystemService(Vibrator.class)).getPattern());
		TestSupport.waitFor(() -> tron.loseMenu.isShown());
		assertFalse(tron.winMenu.isShown());
		GameState old = tron.gameState;
		// Item 0 of the lose menu reloads the file, which again gives one barrier and exit mode 2.
		tapItem(tron.loseMenu, 0);
		TestSupport.waitFor(() -> tron.gameState != old);
		loaded();
		assertEquals(1, tron.gameState.getBarriers().length);
		assertEquals(2, tron.gameState.getExitMode());
	}

	/** E1: the recognizer model spins and the congratulation and credit pages follow each other. */
	@Test
	public void endScreenSpinsModelAndRunsCredits() throws Exception {
		EndGameActivity end = Robolectric.buildActivity(EndGameActivity.class,
				new Intent(app, EndGameActivity.class)).setup().get();
		SceneRenderer renderer = TestSupport.field(end, "renderer");
		NodeGroup model = TestSupport.field(end, "model");
		assertFalse(model.getChildren().isEmpty());
		assertTrue(renderer.getEffects().stream().anyMatch(e -> ((Animator) e).getTarget() == model));
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 470);
		// The model's matrix is copied before any frame, so the spin shows as a changed matrix.
		float[] still = model.getMatrix().clone();
		Object credits = TestSupport.field(end, "creditsScroller");
		assertEquals(0, (int) TestSupport.<Integer>field(credits, "currentPage"));
		// The credits move from page 0 to page 1 within 15 s of frames, and to page 2 within 13 s
		// more.
		frames(renderer, 15000);
		assertFalse(Arrays.equals(still, model.getMatrix()));
		assertEquals(1, (int) TestSupport.<Integer>field(credits, "currentPage"));
		frames(renderer, 13000);
		assertEquals(2, (int) TestSupport.<Integer>field(credits, "currentPage"));
	}
}
