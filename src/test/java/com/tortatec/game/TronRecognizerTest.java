/*
 * Robolectric tests of TronRecognizer, the game where the player aims a camera and shoots computer
 * cycles, plus direct checks of TronRenderer and DragTouchHandler. launch stores the menu's
 * preferences and builds the activity; loaded waits for the loader thread and then for the GL
 * thread's queue. The game loop reads the fake clock and blocks on the renderer lock, so step
 * holds that lock while moving the clock and releases it once the loop is waiting. Private state
 * is read with TestSupport.field and written with set. The HostClock shadow gives worker threads a
 * short real pause on SystemClock.sleep.
 */
package com.tortatec.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.engine.Sprite;
import app.engine.Vec3;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TronRecognizerTest.HostClock.class)
public class TronRecognizerTest {
	/**
	 * The host's clock: SystemClock.sleep off the main thread also passes real time (at most 300 ms),
	 * so setupLevel's pause lets the GL thread clear the old scene before the new one is built.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class HostClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// The base shadow moves the fake clock on every thread. The extra real sleep is only
			// for non-main threads, and is capped at 300 ms so long game sleeps do not stall the
			// test.
			ShadowPausedSystemClock.sleep(ms);
			if (Looper.myLooper() != Looper.getMainLooper())
				try { Thread.sleep(Math.min(ms, 300)); } catch (InterruptedException e) { }
		}
	}

	private ActivityController<TronRecognizer> ctl;
	private TronRecognizer rec;
	/**
	 * The activity's own TronRenderer instance, read from its private "camera" field. aim and the
	 * assertions move and inspect it.
	 */
	private TronRenderer cam;

	/** As the menu starts it: vehicle 5 and the level stored, then the activity; waits for the level and the intro. */
	private void start(boolean joystick, int level) throws Exception {
		launch(joystick, level);
		loaded();
	}

	private void launch(boolean joystick, int level) {
		TestSupport.hostMedia();
		Context c = RuntimeEnvironment.getApplication();
		// These preferences are written and committed before the activity is built, because
		// onCreate reads them; the same string resources name the keys the game looks up.
		c.getSharedPreferences(c.getString(R.string.SHARED_PREFS_NAME), 0).edit()
				.putInt(c.getString(R.string.PLAYER_VEHICLE_PREFS), 5)
				.putInt(c.getString(R.string.SELECTED_START_LEVEL_PREFS), level)
				.putBoolean(c.getString(R.string.SCREEN_JOYSTICK_PREFS), joystick).commit();
		ctl = Robolectric.buildActivity(TronRecognizer.class).setup();
		rec = ctl.get();
		cam = TestSupport.field(rec, "camera");
	}

	private void loaded() {
		// The level is ready when the loading image is gone and the intro animation is registered
		// as a renderer effect.
		TestSupport.waitFor(() -> rec.loadingImage == null && rec.renderer.getEffects().contains(rec.activeAnimation));
		AtomicBoolean glDone = new AtomicBoolean();
		// GL events run in order, so when this marker runs, every GL task queued during loading
		// has already run.
		rec.glView.queueEvent(() -> glDone.set(true));
		TestSupport.waitFor(glDone::get);
	}

	@After
	public void stop() {
		// A null controller means the test has already torn the activity down.
		if (ctl != null) ctl.pause().stop().destroy();
	}

	private static SensorManager sensors(boolean present) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without the two sensors the manager stays empty; the joystick tests rely on that.
		if (present) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		return sm;
	}

	private static void send(SensorManager sm, float[] gravity, float[] field) {
		// Accelerometer first, then magnetic field, so each pair of readings reaches the listeners
		// in the same order.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field).build());
	}

	/**
	 * Moves the fake clock by ms and lets the game loop take that one step (it waits at the renderer
	 * lock). A loop that has just started may have read the clock after the move: it gets another.
	 */
	private void step(int ms) throws InterruptedException {
		// The loop thread is read from the private "gameThread" field; it must already be running,
		// or hasQueuedThread never becomes true.
		ReentrantLock lock = rec.renderer.getLock();
		Thread loop = TestSupport.field(rec, "gameThread");
		lock.lock();
		try {
			// Each pass moves the clock by ms and then waits up to 500 ms of real time for the
			// loop to block on the held lock. After 100 passes the test fails, so a loop that
			// never steps cannot hang it.
			for (int i = 0; !lock.hasQueuedThread(loop); i++) {
				assertTrue("game loop steps", i < 100);
				ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
				for (int j = 0; j < 500 && !lock.hasQueuedThread(loop); j++)
					Thread.sleep(1);
			}
		} finally {
			lock.unlock();
		}
		// Taking the lock again blocks until the lock is free. The loop is queued ahead of this
		// thread, so with a lock that grants in queue order the loop finishes its step before step
		// returns.
		lock.lock();
		lock.unlock();
	}

	/** The first touch ends the intro and starts the game loop; this waits for its first step. */
	private void play() throws InterruptedException {
		// (100, 100) is away from the pause button and the joystick, so this touch only ends the
		// intro.
		touch(100, 100);
		step(25);
	}

	private boolean touch(float x, float y) {
		// The event has ACTION_DOWN, no meta state, and event and down times of 0; the return
		// value reports whether onTouch consumed it.
		return rec.onTouch(rec.glView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Places the player's camera (looking along -z) dz behind cycle v and dx beside it. */
	private void aim(Vehicle v, float dx, float dz) {
		// The lock keeps the game loop from reading the camera while its position changes. Height
		// 1 is used throughout. Example: aim(v, 0, 3) puts the camera 3 units toward +z from the
		// cycle, so the cycle lies 3 units ahead on the view ray.
		rec.renderer.getLock().lock();
		cam.setPosition(v.getOffset().x + dx, 1, v.getOffset().z + dz);
		rec.renderer.getLock().unlock();
	}

	private int hits() {
		return TestSupport.field(rec, "hitCount");
	}

	/**
	 * Unlike TestSupport.field, only the object's own class is searched; hitCount is set this way.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** R1: computer cycles with model, trail and explosion, the exit; shot mesh and camera bounded by the arena; the intro flight, then the player's view; the sensors steer. */
	@Test
	public void levelLoadsThenIntroFlightThenSensorsSteer() throws Exception {
		// Register the sensors before start, so the activity finds them when it registers its
		// listeners.
		SensorManager sm = sensors(true);
		start(false, 3);
		List<?> layers = TestSupport.field(rec.renderer, "layers");
		ComputerPlayer[] cpus = TestSupport.field(rec, "computerPlayers");
		for (int i = 0; i < rec.vehicles.length; i++) {
			Vehicle v = rec.vehicles[i];
			assertSame(v.getCycle(), TestSupport.field(cpus[i], "player"));
			assertTrue(layers.contains(v.getModel()) && layers.contains(TestSupport.field(v, "trailGroup")));
			assertNotNull(v.getRenderable());
		}
		assertTrue(layers.contains(TestSupport.field(cam, "shotMesh")));
		BoardConfig level = new BoardConfig();
		level.loadFromResource(rec, GameConstants.levelResources[3]);
		// Expected layer count: two layers, plus a model and a trail group per player, plus one
		// per exit, all taken from the same level resource that the activity loaded.
		assertEquals(2 + 2 * level.playerTypes.length + level.exits.length, layers.size());
		// The camera's x limit is half the scaled arena width, less 2 units, so the camera stays
		// inside the walls.
		assertEquals(0.5f * level.logicalWidth * level.scaleFactor - 2, (float) TestSupport.field(cam, "maxX"), 0);
		assertEquals(2f * level.boardLevelDistance, (float) TestSupport.field(cam, "maxY"), 0);
		assertNull(rec.joystickWidget);

		// The test draws the intro frames itself on this thread, using the fake GL.
		// SystemClock.sleep here only moves the fake clock, because HostClock adds no real pause
		// on the main thread.
		GL10 gl = TestSupport.fakeGl();
		rec.renderer.onSurfaceCreated(gl, null);
		rec.renderer.onSurfaceChanged(gl, 320, 470);
		Vec3 eye = TestSupport.field(rec.renderer.getCamera(), "position");
		SystemClock.sleep(1000);
		rec.renderer.onDrawFrame(gl);
		float y = eye.y;
		SystemClock.sleep(1000);
		rec.renderer.onDrawFrame(gl);
		// Over two simulated seconds the intro camera is below 400 and still coming down.
		assertTrue(y < 400 && eye.y < y);

		// The touch that ends the intro hands the view to the player's camera, removes the intro
		// effect and shows the sight.
		assertTrue(touch(100, 100));
		assertSame(cam, rec.renderer.getCamera());
		assertFalse(rec.renderer.getEffects().contains(rec.activeAnimation));
		assertTrue(rec.sight.isVisible());
		// Gravity lies straight along z (device flat), and the field has no x part. Sending the
		// same readings twice gives the calibration base.
		float[] flat = {0, 0, 9.81f}, north = {0, 30, -40};
		send(sm, flat, north);
		step(25);
		TestSupport.idleMain();
		// The toast is posted to the main looper from the game loop, so the looper must be idled
		// before the toast can be read.
		assertEquals("Please wait, calibrating...", ShadowToast.getTextOfLatestToast());
		step(25);
		assertEquals(0f, (float) TestSupport.field(cam, "yaw"), 0);
		// Tilting gravity onto y and turning the field onto x must move both yaw and roll by more
		// than 0.1 from zero.
		send(sm, new float[] {0, 3, 9.3f}, new float[] {30, 0, -40});
		step(25);
		assertNotEquals(0f, (float) TestSupport.field(cam, "yaw"), 0.1f);
		assertNotEquals(0f, (float) TestSupport.field(cam, "roll"), 0.1f);
	}

	/** R1: with the joystick setting on, the on-screen joystick steers: dragging its stick turns the camera and moves the stick, and never fires. */
	@Test
	public void joystickSettingSteers() throws Exception {
		start(true, 0);
		// With the joystick preference on, start passes no sensors, so the joystick sprites are
		// the only way to steer.
		assertTrue(rec.useScreenJoystick);
		List<?> sprites = TestSupport.field(rec.renderer, "sprites");
		assertTrue(sprites.contains(rec.joystickWidget) && sprites.contains(rec.joystickOuter));
		play();
		int h = rec.glView.getHeight();
		// Screen y counts from the top, so this lands 75 px above the bottom edge. The move drags
		// the stick 20 px to the right, to x = 95.
		touch(75, h - 75);
		rec.onTouch(rec.glView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 95, h - 75, 0));
		step(25);
		// A joystick drag must not fire, so the camera is not animating a shot.
		assertFalse(cam.isAnimating());
		assertTrue((float) TestSupport.field(cam, "yaw") > 0);
		assertEquals(95f, rec.joystickWidget.getX(), 0);
	}

	/** R2: a touch fires the shot; a hit cycle explodes with vibration and comes back; leaving adds the hits to the recognizer score. */
	@Test
	public void shotDestroysCycleWhichComesBackAndScoreIsStored() throws Exception {
		// The store starts with a count of 4 for TRON, so one hit must leave 5 after the activity
		// closes.
		PlayerStore store = new PlayerStore("TronPrefs", RuntimeEnvironment.getApplication());
		store.setCounts(4, store.getOrAddPlayer("TRON"));
		store.save();
		start(true, 0);
		Vehicle v = rec.vehicles[1];
		play();
		// The first touch in play only ended the intro; this second touch fires.
		touch(100, 100);
		assertTrue(cam.isAnimating());
		Object pool = TestSupport.field(TestSupport.field(rec, "soundManager"), "soundPool");
		assertTrue(shadowOf((android.media.SoundPool) pool).wasResourcePlayed(R.raw.laser_sfx));
		assertTrue(TestSupport.field(TestSupport.field(cam, "shotMesh"), "visible"));

		// The shot is still flying when the camera is moved, so the next step can register the hit
		// on v.
		aim(v, 0, 3);
		step(25);
		assertFalse(v.getModel().isEnabled());
		assertTrue(TestSupport.<List<?>>field(rec.renderer, "layers").contains(v.getRenderable()));
		assertTrue(rec.renderer.getEffects().contains(v.getRenderable()));
		assertArrayEquals(GameConstants.vibrationPattern, shadowOf((android.os.Vibrator) TestSupport.field(rec, "vibrator")).getPattern());
		assertTrue(shadowOf((android.media.SoundPool) pool).wasResourcePlayed(R.raw.death_sfx));

		// The comeback is timed on the main looper, so advancing it by the explosion's full
		// lifetime brings the cycle back and removes the explosion effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(v.getRenderable().getMaxLife()));
		assertTrue(v.getModel().isEnabled() && !v.getCycle().isFinished());
		assertFalse(rec.renderer.getEffects().contains(v.getRenderable()));

		ctl.pause().stop().restart().start().stop(); // a return to a stopped game closes it
		// Already closed, so @After must not stop the controller again.
		ctl = null;
		store = new PlayerStore("TronPrefs", RuntimeEnvironment.getApplication());
		assertEquals(5, store.getCounts(store.indexOfPlayer("TRON")));
	}

	/** R2 rule: a shot hits a live cycle ahead of the camera within 4 units of its ray; a wreck is not hit again. */
	@Test
	public void hitNeedsLiveCycleAheadNearTheRay() throws Exception {
		start(true, 0);
		Vehicle v = rec.vehicles[1];
		play();
		touch(100, 100);
		// 5 units to the side is more than the 4-unit limit: no hit.
		aim(v, 5, 3);
		step(25);
		assertEquals(0, hits());
		// The camera is now 3 units past the cycle toward -z, so the cycle is behind it: no hit.
		aim(v, 0, -3);
		step(25);
		assertEquals(0, hits());
		// 3 units off the ray is within 4: one hit. Moving back onto the ray then finds the same
		// cycle wrecked, and the shot keeps flying.
		aim(v, 3, 3);
		step(25);
		assertEquals(1, hits());
		aim(v, 0, 3);
		step(25);
		assertTrue(cam.isAnimating());
		assertEquals(1, hits());
	}

	/** R2 rule: the tenth hit unlocks the next level with the toast; the eleventh does not again. */
	@Test
	public void tenthHitUnlocksNextLevelOnce() throws Exception {
		start(true, 0);
		set(rec, "hitCount", 9);
		play();
		touch(100, 100);
		aim(rec.vehicles[1], 0, 3);
		step(25);
		TestSupport.idleMain();
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(1, c.getSharedPreferences("TronPrefs", 0).getInt("ReachedLevel", 0));
		assertEquals("Next level unlocked!", ShadowToast.getTextOfLatestToast());
		// The second hit, on cycle 0, brings the count to 11. It must not show another toast or
		// write ReachedLevel again.
		aim(rec.vehicles[0], 0, 3);
		step(25);
		TestSupport.idleMain();
		assertEquals(11, hits());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, c.getSharedPreferences("TronPrefs", 0).getInt("ReachedLevel", 0));
	}

	/** R3: the pause button sprite and the back key open the pause dialog (not while loading); play resumes it, menu leaves. */
	@Test
	public void pauseButtonAndBackKeyOpenPauseDialog() throws Exception {
		launch(true, 0);
		// During loading the back key is still consumed, but no dialog opens.
		assertTrue(rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(ShadowDialog.getLatestDialog());
		loaded();
		play();
		Sprite b = rec.pauseButton;
		float d = Sprite.density;
		// Sprites are placed in density-independent units from the bottom left, less their origin.
		// The touch lands 2 units inside that corner, scaled by density and flipped to top-down
		// screen y.
		assertTrue(touch((b.getX() - b.originX + 2) * d, rec.glView.getHeight() - (b.getY() - b.originY + 2) * d));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && !(boolean) TestSupport.field(rec, "running"));
		dialog.findViewById(R.id.btnPlay).performClick();
		assertTrue(!dialog.isShowing() && (boolean) TestSupport.field(rec, "running"));

		assertTrue(rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog.isShowing() && !(boolean) TestSupport.field(rec, "running"));
		dialog.findViewById(R.id.btnMenu).performClick();
		TestSupport.idleMain();
		assertTrue(!dialog.isShowing() && rec.isFinishing());
	}

	/** R1 rule: pitch and yaw speeds are capped, pitch stays within 45 degrees, yaw wraps at 360, the position stays in the bounds. */
	@Test
	public void rendererLimitsPitchYawAndPosition() throws Exception {
		// A bare renderer with no activity. The update arguments are elapsed milliseconds.
		TronRenderer r = new TronRenderer();
		r.setBounds(-5, 1, -6, 5, 3, 6);
		r.setPitchSpeed(9);
		r.setYawSpeed(9);
		r.update(1000);
		// A requested speed of 9 turns into 25 degrees of pitch and 85 of yaw per second, so both
		// rates are capped. The next second would give pitch 50, which is clamped to 45.
		assertEquals(25f, (float) TestSupport.field(r, "pitch"), 0.01f);
		assertEquals(85f, (float) TestSupport.field(r, "yaw"), 0.01f);
		r.update(1000);
		assertEquals(45f, (float) TestSupport.field(r, "pitch"), 0);
		r.update(3000);
		// Yaw reaches 170 + 3 × 85 = 425, which wraps to 65.
		assertEquals(65f, (float) TestSupport.field(r, "yaw"), 0.01f);
		r.setPitchSpeed(-9);
		r.setYawSpeed(-9);
		r.update(4000);
		assertEquals(-45f, (float) TestSupport.field(r, "pitch"), 0);
		// 65 − 4 × 85 = −275 is still above −360, so it is kept. Pitch is clamped at −45.
		assertEquals(-275f, (float) TestSupport.field(r, "yaw"), 0.01f);
		r.update(2000);
		// −275 − 170 = −445 wraps to −85.
		assertEquals(-85f, (float) TestSupport.field(r, "yaw"), 0.01f);
		// Each row is yaw, pitch, and the expected x, y, z. One second of movement always runs
		// into a bound: yaw 0 ends at z −6, 90 at x 5, 180 at z 6, and 270 at x −5; pitch −45
		// lifts y to the top bound 3, and pitch 0 leaves it at the bottom bound 1.
		float[][] moves = {{0, -45, 0, 3, -6}, {90, 0, 5, 1, 0}, {180, 0, 0, 1, 6}, {270, -45, -5, 3, 0}};
		for (float[] m : moves) {
			r = new TronRenderer();
			r.setBounds(-5, 1, -6, 5, 3, 6);
			r.setYaw(m[0]);
			r.setPitch(m[1]);
			r.update(1000);
			Vec3 p = TestSupport.field(r, "cameraPosition");
			assertArrayEquals(new float[] {m[2], m[3], m[4]}, new float[] {p.x, p.y, p.z}, 1e-3f);
		}
	}

	private static MotionEvent pointers(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			// Pointer ids equal their indexes, so in the test below index 1 is also id 1.
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** R1 rule: the joystick captures only a pointer landing near its centre, keeps it while others come and go, and lets go on its lift. */
	@Test
	public void joystickCapturesAndReleasesItsPointer() {
		// The first touch, at (200, 100), is not captured. A second pointer, index 1 at (80, 320),
		// is captured.
		DragTouchHandler h = new DragTouchHandler(60, 40, 75, 75, 400);
		h.onTouchEvent(pointers(MotionEvent.ACTION_DOWN, 200, 100));
		assertEquals(MotionEvent.INVALID_POINTER_ID, h.getActivePointerId());
		h.onTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 80, 320));
		assertEquals(1, h.getActivePointerId());
		// Moving the captured pointer 20 px in x reads as −0.5.
		h.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 200, 100, 100, 320));
		assertEquals(-0.5f, h.getNormalizedDeltaX(), 0);
		// Without an index shift this lifts pointer 0; the captured pointer 1 keeps both its
		// capture and its delta.
		h.onTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP, 200, 100, 100, 320));
		assertEquals(1, h.getActivePointerId());
		assertEquals(-0.5f, h.getNormalizedDeltaX(), 0);
		// Lifting pointer 1 itself frees the capture and resets the delta to 0.
		h.onTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 100, 320));
		assertEquals(MotionEvent.INVALID_POINTER_ID, h.getActivePointerId());
		assertEquals(0f, h.getNormalizedDeltaX(), 0);
		// A disabled handler ignores even a touch on the spot that was captured before.
		h.setEnabled(false);
		h.onTouchEvent(pointers(MotionEvent.ACTION_DOWN, 80, 320));
		assertEquals(MotionEvent.INVALID_POINTER_ID, h.getActivePointerId());
	}
}
