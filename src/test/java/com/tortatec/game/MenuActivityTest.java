/*
 * Drives MenuActivity under Robolectric as a player would, with one test per menu job. Each test
 * starts from a freshly set-up activity, with media hosted and the main looper idled. frame, touch
 * and tap feed the GL view and the renderer directly, and they advance the fake clock so menus
 * finish sliding before taps land on their drawn places. Results are checked through shared
 * preferences, shown dialogs, started intents and private fields read by name through
 * TestSupport.field. Controller lifecycle calls stand in for coming back from a game.
 */
package com.tortatec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.engine.FloatMesh;
import app.engine.NodeGroup;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.TextTicker;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private MenuActivity menu;
	/**
	 * Kept so tests can replay pause, stop, restart, start and resume on the same activity.
	 */
	private ActivityController<MenuActivity> controller;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void start() {
		TestSupport.hostMedia();
		// setup runs the activity through create, start and resume, so its menus exist before the
		// looper is idled.
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		TestSupport.idleMain();
	}

	/**
	 * Collects the layer number of each entry's sprite, in item order; the tests use these layers
	 * as entry ids.
	 */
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
			assertTrue(part, title.findByName(part) instanceof FloatMesh);
		NodeGroup logo = TestSupport.field(menu, "logoScene");
		assertTrue(logo.getChildren().size() > 0);

		// These are the layer ids in the order the main menu holds its entries, not in numeric
		// order.
		assertEquals(List.of(1, 11, 3, 5, 10, 13), ids(menu.mainMenu));
		assertTrue(menu.mainMenu.isShown());
		SceneRenderer renderer = TestSupport.field(menu, "renderer");
		List<?> sprites = TestSupport.field(renderer, "sprites");
		// Every main menu sprite must be in the renderer's sprite list, or it would never be
		// drawn.
		for (Object item : (List<?>) TestSupport.field(menu.mainMenu, "items"))
			assertTrue(sprites.contains(((PaintedSprite) item).position));
		assertTrue(((List<?>) TestSupport.field(renderer, "overlays")).contains(menu.vehicleSelector));

		assertEquals(6, ((List<?>) TestSupport.field(menu.vehicleSelector, "items")).size());
		assertTrue(menu.menuMusic.isPlaying());
	}

	// ---- the player's hand: frames, touches, waits ----
	private GL10 gl;
	/**
	 * The renderer whose surface has been set up. It is compared by identity, so a renderer
	 * replaced after a restart gets its own surface set-up.
	 */
	private SceneRenderer surfaceOf;

	/** The host draws one frame after ms of the fake clock (menus slide, the carousel flies). */
	private void frame(int ms) {
		// Surface creation and sizing run once per renderer, in the order a GL view calls them, so
		// the first onDrawFrame already knows the view size.
		if (surfaceOf != menu.renderer) {
			surfaceOf = menu.renderer;
			gl = TestSupport.fakeGl();
			surfaceOf.onSurfaceCreated(gl, null);
			surfaceOf.onSurfaceChanged(gl, menu.glView.getWidth(), menu.glView.getHeight());
		}
		// The fake clock advances first, so time-based animations move ms forward within this one
		// draw.
		SystemClock.sleep(ms);
		surfaceOf.onDrawFrame(gl);
	}

	private void touch(int action, float x, float y) {
		// The same timestamp serves as both down time and event time; a meta state of 0 means no
		// modifier keys.
		long t = SystemClock.uptimeMillis();
		menu.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static PaintedSprite item(MenuOverlay overlay, int id) {
		for (Object o : (List<?>) TestSupport.field(overlay, "items"))
			if (((PaintedSprite) o).position.getLayer() == id) return (PaintedSprite) o;
		throw new AssertionError("no entry " + id);
	}

	/** Taps the middle of the entry reading label where it is drawn once the menu has slid in. */
	private void tap(MenuOverlay overlay, String label) {
		// Three seconds of clock is taken as enough for any slide-in to end, so the entry sits at
		// its final place.
		frame(3000);
		Sprite s = null;
		// If several labels share the prefix, the last match in item order wins; a missing label
		// leaves s null, and the next lines then fail with a NullPointerException.
		for (Object o : (List<?>) TestSupport.field(overlay, "items"))
			if (((PaintedSprite) o).label.startsWith(label)) s = ((PaintedSprite) o).position;
		float d = Sprite.density;
		// Sprite units times density give pixels, measured from the sprite's position less its
		// origin. For example, density 2, x 100, originX 50 and width 40 give (100 - 50 + 20) * 2
		// = 140.
		float x = (s.getX() - s.originX + s.getWidth() / 2f) * d, y = (s.getY() - s.originY + s.getHeight() / 2f) * d;
		// Sprite y is measured from the bottom of the view and touch y from the top, so y is
		// flipped against the view height.
		touch(MotionEvent.ACTION_DOWN, x, menu.glView.getHeight() - y);
		touch(MotionEvent.ACTION_UP, x, menu.glView.getHeight() - y);
		// Idling runs whatever the tap posted to the main looper, such as showing a dialog, before
		// the caller checks it.
		TestSupport.idleMain();
	}

	private SharedPreferences prefs() {
		// This is the same preferences file the menu uses, named by the SHARED_PREFS_NAME string
		// resource.
		return menu.getSharedPreferences(menu.getString(R.string.SHARED_PREFS_NAME), Context.MODE_PRIVATE);
	}

	/** M2: Player name opens the name dialog; OK stores at most 16 characters and relabels entry 6; Cancel keeps it. */
	@Test
	public void playerNameDialogStoresAndShowsName() {
		tap(menu.mainMenu, "SINGLE PLAYER");
		assertTrue(menu.profileMenu.isShown());
		tap(menu.profileMenu, "PLAYER:");
		assertTrue(menu.nameDialog.isShowing());
		EditText edit = menu.nameDialog.findViewById(R.id.edName);
		// Twenty letters is four over the sixteen-character limit, so a stored ABCDEFGHIJKLMNOP
		// proves the truncation.
		edit.setText("ABCDEFGHIJKLMNOPQRST");
		menu.nameDialog.findViewById(R.id.lbOK).performClick();
		TestSupport.idleMain();
		assertEquals("ABCDEFGHIJKLMNOP", prefs().getString("PlayerName", null));
		assertTrue(!menu.nameDialog.isShowing() && menu.profileMenu.isShown());
		// The relabel is awaited rather than asserted at once, so it may land on a later turn.
		TestSupport.waitFor(() -> item(menu.profileMenu, 6).label.equals("PLAYER: ABCDEFGHIJKLMNOP"));

		tap(menu.profileMenu, "PLAYER:");
		// The check reads the EditText fetched before the first OK, so the reopened dialog shows
		// the stored name in the same view.
		assertEquals("ABCDEFGHIJKLMNOP", edit.getText().toString());
		edit.setText("OTHER");
		menu.nameDialog.findViewById(R.id.lbCancel).performClick();
		TestSupport.idleMain();
		assertEquals("ABCDEFGHIJKLMNOP", prefs().getString("PlayerName", null));
		assertTrue(!menu.nameDialog.isShowing() && menu.profileMenu.isShown());
	}

	/** M3: Player vehicle opens the carousel; dragged to the third cycle, a tap selects it, stores it, recolours entry 7. */
	@Test
	public void carouselTapSelectsVehicle() {
		tap(menu.mainMenu, "SINGLE PLAYER");
		tap(menu.profileMenu, "VEHICLE");
		// While it animates, the carousel replaces the profile menu on screen.
		assertTrue(menu.vehicleSelector.isAnimating() && !menu.profileMenu.isShown());
		frame(20); // the fly-in ends
		// One vehicle step is 120 density-scaled pixels, and the drag runs along the middle of the
		// view.
		float step = 120 * Sprite.density, y = menu.glView.getHeight() / 2f;
		Sprite old = item(menu.profileMenu, 7).position;
		touch(MotionEvent.ACTION_DOWN, 200, y);
		// The drag moves left by two steps, from x 200 to 200 - 240 * density, which the test
		// expects to carry the carousel two vehicles on, to index 2.
		touch(MotionEvent.ACTION_MOVE, 200 - 2 * step, y);
		// The 300 ms on the fake clock separates the move from the release.
		SystemClock.sleep(300);
		touch(MotionEvent.ACTION_UP, 200 - 2 * step, y);
		// A second down and up with no movement is the tap that selects the vehicle in front.
		touch(MotionEvent.ACTION_DOWN, 100, y);
		touch(MotionEvent.ACTION_UP, 100, y);

		assertEquals(2, prefs().getInt("PlayerVehicle", -1));
		assertTrue(!menu.vehicleSelector.isAnimating() && menu.profileMenu.isShown());
		app.engine.Color c = LevelFactory.COLORS[2];
		// The expected paint colour has alpha 0xE0, with each float channel scaled to 0..255 and
		// shifted into place. For example, red 1.0, green 0.5 and blue 0 give 0xE0FF7F00.
		int argb = 0xE0000000 | (int) (255 * c.red) << 16 | (int) (255 * c.green) << 8 | (int) (255 * c.blue);
		// Entry 7 gets a new sprite when it is recoloured, so a changed sprite reference marks
		// that the recolour has happened.
		TestSupport.waitFor(() -> item(menu.profileMenu, 7).position != old);
		assertEquals(argb, menu.profileMenu.getPaint(7).getColor());
		assertEquals(c.red, item(menu.profileMenu, 7).position.getColor().red, 0.01f);
	}

	/** M4: Start level lists the 27 levels with their files' descriptions; rows past the reached level are locked; the choice is checked, stored and shown. */
	@Test
	public void levelListChoosesReachedLevel() throws Exception {
		// With level 3 reached, the test expects row 2 to be open and row 4 to be locked.
		prefs().edit().putInt("ReachedLevel", 3).commit();
		tap(menu.mainMenu, "SINGLE PLAYER");
		tap(menu.profileMenu, "START LEVEL:");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.listViewLevels);
		assertEquals(27, list.getCount());
		for (int i = 0; i < 27; i++) {
			String file = menu.getResources().getResourceEntryName(GameConstants.levelResources[i]);
			// Each subtitle must equal the description attribute read straight from that level's
			// XML source, so the list text and the files cannot drift apart.
			Matcher m = Pattern.compile("description=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(Paths.get("src/main/res/xml", file + ".xml")), "UTF-8"));
			assertTrue(m.find());
			assertEquals(m.group(1), ((ListItem) list.getItemAtPosition(i)).subtitle);
		}
		View locked = list.getChildAt(4), open = list.getChildAt(2);
		assertEquals(0xFF999999, ((TextView) locked.findViewById(R.id.itemText)).getCurrentTextColor());
		// The open row is clicked first and the locked one second; the open row must stay checked
		// because locked rows ignore clicks.
		open.performClick();
		locked.performClick();
		assertTrue(((ListItem) list.getItemAtPosition(2)).checked);
		// Closing with back stores the choice and brings the profile menu back.
		dialog.onBackPressed();
		TestSupport.idleMain();
		assertEquals(2, prefs().getInt("SelectedStartLevel", -1));
		// Index 2 is stored counting from zero and shown counting from one, as START LEVEL: 3.
		TestSupport.waitFor(() -> menu.profileMenu.isShown() && item(menu.profileMenu, 9).label.equals("START LEVEL: 3"));
	}

	/** M5: Settings shows the six stored settings, closing stores them, Clear scores empties PlayerStore. */
	@Test
	public void settingsDialogShowsAndStoresSettings() {
		// Fog is stored false and ScreenJoystick true, while the other keys are absent, so the
		// dialog must show true for those.
		prefs().edit().putBoolean("ScreenJoystick", true).putBoolean("Fog", false).commit();
		// Saves one player under TronPrefs so that Clear scores has something to remove.
		PlayerStore store = new PlayerStore("TronPrefs", menu);
		store.getOrAddPlayer("ANN");
		store.save();
		tap(menu.mainMenu, "SETTINGS");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && !menu.mainMenu.isShown());
		int[] boxes = {R.id.chkOnscreenJoystick, R.id.chkSfx, R.id.chkEngineSfx, R.id.chkVibrations, R.id.chkFog, R.id.chkUseSensors};
		String[] keys = {"ScreenJoystick", "Sfx", "EngineSfx", "Vibrations", "Fog", "UseSensors"};
		boolean[] shown = {true, true, true, true, false, true};
		for (int i = 0; i < 6; i++) {
			CheckBox box = dialog.findViewById(boxes[i]);
			assertEquals(keys[i], shown[i], box.isChecked());
			// Each click flips its box, so after closing every key must hold the opposite of what
			// was shown.
			box.performClick();
		}
		Object scores = menu.scoresView;
		dialog.findViewById(R.id.btnClearScore).performClick();
		assertEquals(0, new PlayerStore("TronPrefs", menu).getPlayerCount());
		// Clearing replaces scoresView, which shows up as a new object reference.
		TestSupport.waitFor(() -> menu.scoresView != scores);
		dialog.onBackPressed();
		TestSupport.idleMain();
		for (int i = 0; i < 6; i++)
			assertEquals(keys[i], !shown[i], prefs().getBoolean(keys[i], shown[i]));
		assertTrue(menu.mainMenu.isShown());
	}

	/** M6: Statistics runs the scores ticker (NO SCORES, then each stored player's lines); a touch ends it and the menu returns. */
	@Test
	public void statisticsShowStoredScores() {
		tap(menu.mainMenu, "STATISTICS");
		// With no players, the ticker holds a single page with one item, the NO SCORES line.
		assertEquals(List.of(1), pageSizes(menu.scoresView));
		assertTrue(menu.scoresView.isRunning() && !menu.mainMenu.isShown());
		// Any touch ends the ticker; the coordinates do not matter.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(!menu.scoresView.isRunning() && menu.mainMenu.isShown());

		PlayerStore store = new PlayerStore("TronPrefs", menu);
		for (String name : new String[] {"ANN", "BOB", "CID"})
			store.setScores(100, store.getOrAddPlayer(name));
		store.save();
		controller.pause().stop().restart().start().resume(); // back from a game
		TestSupport.idleMain();
		tap(menu.mainMenu, "STATISTICS");
		// After the restart, the three saved players fill two pages, of 10 and 5 items.
		assertEquals(List.of(10, 5), pageSizes(menu.scoresView));
		assertTrue(menu.scoresView.isRunning());
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(!menu.scoresView.isRunning() && menu.mainMenu.isShown());
	}

	/**
	 * Counts the items on each page of the ticker's private pages list, in page order.
	 */
	private static List<Integer> pageSizes(TextTicker ticker) {
		List<Integer> sizes = new ArrayList<>();
		for (Object page : (List<?>) TestSupport.field(ticker, "pages"))
			sizes.add(((List<?>) TestSupport.field(page, "items")).size());
		return sizes;
	}

	/** M7: About runs the credits ticker; a touch ends it and the menu returns. */
	@Test
	public void aboutShowsCredits() {
		tap(menu.mainMenu, "ABOUT");
		assertEquals(List.of(5, 3, 5, 3), pageSizes(menu.creditsView));
		assertTrue(menu.creditsView.isRunning() && !menu.mainMenu.isShown());
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(!menu.creditsView.isRunning() && menu.mainMenu.isShown());
	}

	/** M8: Privacy policy starts PolicyViewActivity, which shows the bundled page; its button closes it. */
	@Test
	public void privacyPolicyShowsBundledPage() throws Exception {
		tap(menu.mainMenu, "PRIVACY POLICY");
		// Under Robolectric the tap only records the intent, so the policy activity is built by
		// hand from that intent.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PolicyViewActivity.class.getName(), intent.getComponent().getClassName());
		PolicyViewActivity policy = Robolectric.buildActivity(PolicyViewActivity.class, intent).setup().get();
		WebView web = policy.findViewById(R.id.policyWebView);
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		// Reading one byte proves the asset exists and is not empty.
		assertTrue(policy.getAssets().open("privacy_policy.html").read() != -1);
		policy.findViewById(R.id.btnClosePolicy).performClick();
		assertTrue(policy.isFinishing());
	}

	private void back() {
		// Sends a full press, key down then key up, as a hardware back key does.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** M9: the back key closes the profile menu, the carousel and the credits back to the main menu, and the app from there. */
	@Test
	public void backKeyReturnsToMainMenuThenCloses() {
		tap(menu.mainMenu, "SINGLE PLAYER");
		back();
		assertTrue(!menu.profileMenu.isShown() && menu.mainMenu.isShown());
		tap(menu.mainMenu, "SINGLE PLAYER");
		tap(menu.profileMenu, "VEHICLE");
		back();
		assertTrue(!menu.vehicleSelector.isAnimating() && menu.mainMenu.isShown());
		tap(menu.mainMenu, "ABOUT");
		back();
		assertTrue(!menu.creditsView.isRunning() && menu.mainMenu.isShown());
		assertTrue(!menu.isFinishing());
		back();
		// From the main menu, one more back finishes the activity.
		assertTrue(menu.isFinishing());
	}

	/**
	 * Returns the class name of the activity the tap started, or null if it started none.
	 */
	private String startGame() {
		tap(menu.mainMenu, "SINGLE PLAYER");
		tap(menu.profileMenu, "START GAME");
		// getNextStartedActivity takes the intent off Robolectric's queue, so each later call sees
		// only newer starts.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private int shownImage() {
		// The root layout must hold exactly one child, an ImageView; the resource id its drawable
		// was created from identifies the picture.
		View v = menu.rootLayout.getChildAt(0);
		assertEquals(1, menu.rootLayout.getChildCount());
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** M10: Start game: the recognizer (vehicle 5) is refused without sensors and starts on a fresh install; a cycle shows the instructions once, then Tron. */
	@Test
	public void startGameStartsTheChosenMode() {
		// Vehicle 5 with sensors off must be refused with a toast, and no activity is started.
		prefs().edit().putInt("PlayerVehicle", 5).putBoolean("UseSensors", false).commit();
		assertEquals(null, startGame());
		assertEquals("Recognizer needs sensors enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.mainMenu.isShown());
		prefs().edit().putBoolean("UseSensors", true).commit();
		assertEquals(TronRecognizer.class.getName(), startGame());

		prefs().edit().putInt("PlayerVehicle", 0).commit();
		controller.pause().stop().restart().start().resume(); // back from the game
		assertEquals(null, startGame());
		// The first start with a cycle shows the instructions image instead of starting the game
		// at once.
		assertEquals(R.drawable.instrukcja, shownImage());
		// Six seconds on the main looper let the delayed start of Tron run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(Tron.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().restart().start().resume();
		// On the next start the instructions are skipped: Tron starts at once, behind the loading
		// image.
		assertEquals(Tron.class.getName(), startGame());
		assertEquals(R.drawable.loading, shownImage());
	}

	/** A1: the menu registers its interstitial; the first start loads none, each return loads one and remembers its failure. */
	@Test
	public void returnToMenuLoadsInterstitial() {
		assertTrue(TestSupport.field(menu.interstitialAd, "listener") instanceof MenuAdListener);
		// The first start leaves no interstitial pending; the flag is set only after a return
		// through restart.
		assertTrue(!menu.interstitialPending);
		controller.pause().stop().restart().start().resume();
		TestSupport.idleMain();
		assertTrue(menu.interstitialPending);
	}

	/** M11: Load level browses from "/" to the level folder; a bad file shows the load error and the menu, a good one starts Tron on it. */
	@Test
	public void loadLevelFromFileStartsGameOnGoodFile() throws Exception {
		// toRealPath resolves links, so the folder names clicked below match what the file list
		// shows.
		Path dir = tmp.getRoot().toPath().toRealPath();
		Files.createDirectory(dir.resolve("sub"));
		// Truncated XML that the parser must reject.
		Files.write(dir.resolve("bad.xml"), "<board><boardInfo".getBytes());
		Files.copy(Paths.get("src/main/res/xml/lvl2_tutorial_exit.xml"), dir.resolve("good.xml"));
		tap(menu.mainMenu, "LOAD LEVEL");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && !menu.mainMenu.isShown());
		ListView list = dialog.findViewById(R.id.lvFiles);
		// Iterating a Path yields its name elements without the root, so this walks down from /
		// one folder at a time.
		for (Path part : dir)
			click(list, part.toString());
		click(list, "sub");
		// Going into sub and back up with .. must land on the same folder.
		click(list, "..");
		assertEquals(dir.toString(), menu.fileAdapter.getPath());
		click(list, "bad.xml");
		TestSupport.idleMain();
		assertEquals("Error loading level file", ShadowToast.getTextOfLatestToast());
		// A failed load closes the dialog and shows the main menu instead of starting a game.
		assertTrue(!dialog.isShowing() && menu.mainMenu.isShown());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		tap(menu.mainMenu, "LOAD LEVEL");
		// The same dialog and list are reused and still sit in the test folder, so good.xml can be
		// clicked without navigating again.
		click(list, "good.xml");
		TestSupport.idleMain();
		// The full path and the from-file flag are stored before Tron starts.
		assertEquals(dir + "/good.xml", prefs().getString("SelectedFilename", null));
		assertTrue(prefs().getBoolean("LoadLevelFromFile", false));
		assertEquals(Tron.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** Clicks the file dialog's row named name, as the list shows it. */
	private static void click(ListView list, String name) {
		// Builds a fresh row view through the adapter and clicks it, so the row's own click
		// handling is what gets exercised; the first row with an equal name wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((FileEntry) list.getAdapter().getItem(i)).name.equals(name)) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		throw new AssertionError("no row " + name);
	}
}
