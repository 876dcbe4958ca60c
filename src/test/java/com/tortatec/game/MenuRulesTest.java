/*
 * Checks the pieces under the menu directly, without the activity. These are PlayerStore's
 * preference keys, FileListAdapter's listing and navigation, PlayerListAdapter's lock and check
 * rules, and BoardConfig's level file parser. Each test builds its object on the Robolectric
 * application context or on files in a temporary folder. Results are read back through the public
 * API or shared preferences.
 */
package com.tortatec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the menu jobs rest on: stored scores, the file browser, the level rows, the level file parser. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The Robolectric application context, which supplies shared preferences and resources to
	 * every object under test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** M6/M5/G5: each player keeps three keys under the name list; a new store reads them back; clearAll removes them. */
	@Test
	public void playerStoreKeepsThreeKeysPerPlayerUntilCleared() {
		PlayerStore store = new PlayerStore("TronPrefs", context);
		store.getOrAddPlayer("ANN");
		int bob = store.getOrAddPlayer("BOB");
		// Adding a name that already exists returns its index instead of making a duplicate.
		assertEquals(0, store.getOrAddPlayer("ANN"));
		store.setScores(500, bob);
		store.setTimes(200, bob);
		store.setCounts(7, bob);
		store.save();
		SharedPreferences prefs = context.getSharedPreferences("TronPrefs", Context.MODE_PRIVATE);
		// The names are stored as one string, with each name followed by a semicolon.
		assertEquals("ANN;BOB;", prefs.getString("RecordedPlayerNames", null));
		// Scores, times and counts live under the keys _NAME, _NAME_ and #_NAME_; for BOB these
		// hold 500, 200 and 7.
		assertEquals(List.of(500, 200, 7), List.of(prefs.getInt("_BOB", 0), prefs.getInt("_BOB_", 0), prefs.getInt("#_BOB_", 0)));

		PlayerStore again = new PlayerStore("TronPrefs", context);
		assertEquals(1, again.indexOfPlayer("BOB"));
		assertEquals(List.of(500, 200, 7), List.of(again.getScores(1), again.getTimes(1), again.getCounts(1)));
		again.clearAll();
		assertEquals(0, new PlayerStore("TronPrefs", context).getPlayerCount());
		// clearAll removes the per-player keys as well as the name list.
		assertFalse(prefs.contains("_BOB") || prefs.contains("_BOB_") || prefs.contains("#_BOB_"));
	}

	private static List<String> names(FileListAdapter files) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getCount(); i++)
			names.add(((FileEntry) files.getItem(i)).name);
		return names;
	}

	private void click(FileListAdapter files, String name) {
		// Clicks a freshly built row view for the named entry, so the row's own click handling
		// moves the adapter.
		files.getView(names(files).indexOf(name), null, new ListView(context)).performClick();
	}

	/** M11: folders then .xml files, each sorted, ".." first except at "/"; folder rows go down, ".." goes up, back to "/". */
	@Test
	public void fileListShowsFoldersThenLevelFilesAndNavigates() throws Exception {
		// The canonical path is used so the adapter's paths compare equal to the expected strings.
		File dir = tmp.getRoot().getCanonicalFile();
		new File(dir, "b").mkdir();
		new File(dir, "A").mkdir();
		// notes.txt is there to be left out by the xml extension filter.
		for (String name : new String[] {"z.xml", "a.xml", "notes.txt"})
			new File(dir, name).createNewFile();
		FileListAdapter files = new FileListAdapter(context, dir.getPath(), "xml");
		// Folders come before files, and each group is sorted; A sorts before b.
		assertEquals(List.of("..", "A", "b", "a.xml", "z.xml"), names(files));
		click(files, "A");
		assertEquals(dir + "/A", files.getPath());
		assertEquals(List.of(".."), names(files));
		click(files, "..");
		assertEquals(dir.getPath(), files.getPath());

		// This is the first folder under / on the way to the temporary folder, so it must appear
		// in the root listing.
		String top = dir.toPath().getName(0).toString();
		files = new FileListAdapter(context, "/", "xml");
		assertFalse(names(files).contains(".."));
		click(files, top);
		assertEquals("/" + top, files.getPath());
		click(files, "..");
		// Going up from a top-level folder lands on / itself, where no .. row is offered.
		assertEquals("/", files.getPath());
		assertFalse(names(files).contains(".."));
	}

	/** M4: rows up to the reached level are white and selectable, later ones grey and ignore clicks; the check mark follows the choice. */
	@Test
	public void levelRowsPastReachedLevelAreLocked() {
		PlayerListAdapter levels = new PlayerListAdapter(context);
		View[] rows = new View[4];
		for (int i = 0; i < rows.length; i++)
			levels.addItem("LEVEL " + (i + 1), "");
		// Rows 0 and 1 are selectable, and rows 2 and 3 are locked.
		levels.setMaxSelectable(1);
		for (int i = 0; i < rows.length; i++)
			rows[i] = levels.getView(i, null, new ListView(context));
		assertEquals(Color.WHITE, ((TextView) rows[1].findViewById(R.id.itemText)).getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) rows[2].findViewById(R.id.itemText)).getCurrentTextColor());
		rows[2].performClick();
		// The click on the locked row leaves the selection at index 0.
		assertEquals(0, levels.getSelectedIndex());
		rows[1].performClick();
		assertEquals(1, levels.getSelectedIndex());
		// Only the selected row shows its check mark.
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.imgChecked).getVisibility());
		assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.imgChecked).getVisibility());
	}

	/** M11/G7: a level file loads into the board; a broken or incomplete one throws, which the menu reports. */
	@Test
	public void levelFileLoadsAndMalformedOnesThrow() throws Exception {
		String level = "src/main/res/xml/lvl2_tutorial_exit.xml";
		File indented = tmp.newFile(); // the same level with one element a line
		// Each >< is replaced with a newline and tabs, which puts whitespace text between the
		// elements; the parser must still produce the same board.
		Files.write(indented.toPath(), Files.readString(new File(level).toPath()).replace("><", ">\n\t\t<").getBytes());
		for (String file : new String[] {level, indented.getPath()}) {
			BoardConfig board = new BoardConfig();
			board.loadFromFile(file);
			assertEquals("TUTORIAL: DRIVE INTO THE EXIT", board.description);
			assertEquals(800, board.logicalWidth);
			// The first hole spans x from -60 to 60, with direction 4.
			assertEquals(List.of(-60, 60, 4), List.of(board.holes[0].minX, board.holes[0].maxX, board.holes[0].direction));
			assertEquals(List.of(-250, -300), List.of(board.startPosXs[0], board.startPosYs[0]));
			assertEquals(1, board.exits.length);
		}

		// A truncated document and a board holding only a players element must both throw.
		for (String text : new String[] {"<board><boardInfo", "<board><players count=\"1\"/></board>"}) {
			File bad = tmp.newFile();
			Files.write(bad.toPath(), text.getBytes());
			try {
				new BoardConfig().loadFromFile(bad.getPath());
				fail(text);
			} catch (Exception expected) {
				// the menu shows errorLoadFile
			}
		}
	}
}
