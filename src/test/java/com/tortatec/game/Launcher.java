/*
 * Boots the app in Robolectric the way a device launcher would and prints the menu state,
 * asserting nothing. start asks the package manager for the launch intent, builds that activity
 * through its setup lifecycle and idles the main looper so posted work runs. It then prints each
 * overlay's entries and the carousel size. print reads an overlay's private items list through
 * TestSupport.field.
 */
package com.tortatec.game;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the host: resolves the launcher activity from the manifest, drives
 * it through its start and prints what the menu screen shows. Run with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		TestSupport.hostMedia();
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String name = launch.getComponent().getClassName();
		// The cast holds only while the manifest's launcher activity is MenuActivity; any other
		// launcher fails here with ClassCastException.
		MenuActivity menu = (MenuActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), launch).setup().get();
		TestSupport.idleMain();

		System.out.println("Started " + name);
		print("Main menu", menu.mainMenu);
		print("Profile menu (Single player)", menu.profileMenu);
		List<?> vehicles = TestSupport.field(menu.vehicleSelector, "items");
		System.out.println("Vehicle carousel: " + vehicles.size() + " vehicles, selected " + menu.vehicleSelector.getSelectedIndex());
	}

	private static void print(String title, MenuOverlay overlay) {
		System.out.println(title + (overlay.isShown() ? " (shown):" : ":"));
		for (Object item : (List<?>) TestSupport.field(overlay, "items")) {
			PaintedSprite entry = (PaintedSprite) item;
			System.out.println("  [" + entry.position.getLayer() + "] " + entry.label);
		}
	}
}
