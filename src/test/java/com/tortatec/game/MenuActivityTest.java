package com.tortatec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.engine.Mesh2;
import app.engine.NodeGroup;
import app.engine.SceneRenderer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private MenuActivity menu;

	@Before
	public void start() {
		TestSupport.hostMedia();
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TestSupport.idleMain();
	}

	private static List<Integer> ids(MenuOverlay overlay) {
		List<Integer> ids = new ArrayList<>();
		for (Object item : (List<?>) TestSupport.field(overlay, "items"))
			ids.add(((PaintedSprite) item).position.getLayer());
		return ids;
	}

	/** M1: the title scene, the main menu and the vehicle carousel are built, and the music plays. */
	@Test
	public void startsWithTitleSceneMenuAndCarousel() {
		NodeGroup title = TestSupport.field(menu, "titleScene");
		for (String part : new String[] {"floor", "Torus01", "wheel_fr"})
			assertTrue(part, title.findByName(part) instanceof Mesh2);
		NodeGroup logo = TestSupport.field(menu, "logoScene");
		assertTrue(logo.getChildren().size() > 0);

		assertEquals(List.of(1, 11, 3, 5, 10, 13), ids(menu.mainMenu));
		assertTrue(menu.mainMenu.isShown());
		SceneRenderer renderer = TestSupport.field(menu, "renderer");
		List<?> sprites = TestSupport.field(renderer, "sprites");
		for (Object item : (List<?>) TestSupport.field(menu.mainMenu, "items"))
			assertTrue(sprites.contains(((PaintedSprite) item).position));
		assertTrue(((List<?>) TestSupport.field(renderer, "overlays")).contains(menu.vehicleSelector));

		assertEquals(6, ((List<?>) TestSupport.field(menu.vehicleSelector, "items")).size());
		assertTrue(menu.menuMusic.isPlaying());
	}
}
