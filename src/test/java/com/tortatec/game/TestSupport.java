/*
 * Shared helpers for the Robolectric game tests. field reads private state by reflection,
 * searching up the class chain. fakeGl gives the renderers a GL context that hands out rising
 * texture and buffer names and answers everything else with a zero-like default. hostMedia must
 * run before an activity builds its media players. waitFor polls a condition while draining the
 * main looper, so results posted from the loader, game or GL threads arrive.
 */
package com.tortatec.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Host-side helpers: private state lookups, a GL10 that records nothing, and looper idling. */
final class TestSupport {
	private TestSupport() {}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// The search starts at the runtime class and climbs, so a field declared in a parent class
		// is found; if a subclass declares the same name, its field wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}

	/** A GL context for the renderer to draw into: texture names count up, everything else is a no-op. */
	static GL10 fakeGl() {
		final int[] next = {1};
		return (GL10) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
					// Arguments are (count, array, offset), and one counter serves both calls, so
					// names never repeat: two textures then one buffer get 1, 2, then 3.
					if (method.getName().equals("glGenTextures") || method.getName().equals("glGenBuffers")) {
						int[] out = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							out[(Integer) args[2] + i] = next[0]++;
					}
					Class<?> r = method.getReturnType();
					// A proxy must not return null for a primitive return type (unboxing would
					// throw), so each primitive type gets its own default.
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					if (r == String.class) return "";
					return null;
				});
	}

	/** The host's media player plays every raw sound as a short clip. */
	static void hostMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
	}

	static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits at most 20 s for work on the loader and GL threads or posted to the main looper. */
	static void waitFor(BooleanSupplier done) {
		// The deadline uses wall-clock time, not the shadowed SystemClock, so moving the fake
		// clock neither shortens nor extends the 20 s limit.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idleMain();
			try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}
}
