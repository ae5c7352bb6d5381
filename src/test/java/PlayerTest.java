/*
 * Exercises the player's settings through key presses: name entry from the new-game menu, cycling
 * through three flyers, and saving to a file record store. The last test writes a name, the sound
 * setting and a table entry, quits, then opens a fresh harness that must read them all back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

/** Jobs 5, 7, 8 and 13: the player's name, the flyer, the table and what is kept across starts. */
public class PlayerTest {

	/**
	 * The text shown is the committed letters followed by the letter still being cycled.
	 */
	private static String shown(GameHarness game) {
		return (String) game.get("SeagullCanvas", "enteredCode") + game.get("SeagullCanvas", "pendingChar");
	}

	/** From the main menu to the new-game menu's item at the given index. */
	private static void newGameItem(GameHarness game, int index) {
		// Main-menu item 1 opens the new-game menu, whose item is then chosen by index.
		game.select(1);
		game.pressAndSettle(-5);
		game.select(index);
	}

	@Test
	public void nameEntryCyclesLettersCapsTheLengthDeletesAndKeeps() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		newGameItem(game, 1);
		game.press(-5);
		assertEquals(1, game.get("SeagullCanvas", "sceneMode"));

		// Key 2 pressed twice cycles to B, and key 3 commits B and shows D. The right soft key
		// then removes the last letter and -8 removes the rest.
		game.press(50, 50);
		assertEquals("B", shown(game));
		game.press(51);
		assertEquals("BD", shown(game));
		game.press(-7);
		assertEquals("B", shown(game));
		game.press(-8);
		assertEquals("", shown(game));

		// Key 4 three times gives I, and key 7 five times wraps back to P. Six key groups are
		// pressed, but the name stays at five letters.
		game.press(52, 52, 52, 53, 54, 55, 55, 55, 55, 55, 56, 57);
		assertEquals("IJMPW", shown(game));
		// Select keeps the name and leaves entry mode, so sceneMode returns to 0.
		game.press(-5);
		assertEquals("IJMPW", game.get("SeagullCanvas", "playerName"));
		assertEquals(0, game.get("SeagullCanvas", "sceneMode"));

		// A second entry starts afresh and the left soft key keeps it too.
		game.press(-5, 57, 57);
		assertEquals("X", shown(game));
		game.press(-6);
		assertEquals("X", game.get("SeagullCanvas", "playerName"));
	}

	@Test
	public void leftAndRightOnTheFlyerItemCycleTheThreeFlyers() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		newGameItem(game, 2);
		// Starting from flyer 0, keys 6 and -4 step forward and keys 4 and -3 step back, wrapping
		// within 0 to 2. The trace is 1, 2, 0, 2, 1, and -5 then steps forward to 2.
		final int[] after = {1, 2, 0, 2, 1, 2};
		final int[] keys = {54, -4, 54, 52, -3, -5};
		for (int i = 0; i < keys.length; i++) {
			game.press(keys[i]);
			assertEquals("after key " + keys[i], after[i], game.get(game.canvas(), "seagullIndex"));
		}
	}

	@Test
	public void quittingAFlightWithZeroSavesWhatTheNextStartReadsBack() throws Exception {
		final File store = new File(System.getProperty("user.home"), ".microemulator/suite-Seagull/LotDaVinci.rs");
		store.delete();
		GameHarness game = new GameHarness("--rms", "file").atMainMenu();
		// Up reaches the sound toggle, and select turns the sound off, so the save holds the off
		// setting.
		game.press(-1, -5);
		assertEquals(false, game.get("GameMidlet", "playSound"));
		newGameItem(game, 1);
		// Key 6 three times gives O and key 8 gives T, and select keeps the name OT.
		game.press(-5, 54, 54, 54, 56, -5);
		// The entry is stored with fields after the name, yet the table shows only "OT".
		game.call("SeagullCanvas", "insertHighScore", 1234, "OT;1;2;0");
		game.set("SeagullCanvas", "bestRank", 0);
		game.pressAndSettle(-7);
		game.startFlight();
		final GameHarness first = game;
		// Key 48 during the flight quits the game and saves the settings.
		game.press(48);
		GameHarness.waitFor("the game to end", () -> first.get(first.midlet, "destroyed").equals(true) && store.length() > 0, 10000);
		// A few frames pass after the first instance ends before the second instance opens the
		// same store.
		first.waitFrames(5);

		// A new harness loads the suite again and reads the saved name, sound setting and table
		// from the file.
		game = new GameHarness("--rms", "file").atMainMenu();
		assertEquals("OT", game.get("SeagullCanvas", "playerName"));
		assertEquals(false, game.get("GameMidlet", "playSound"));
		assertEquals(1, game.get(game.screen("soundToggle"), "current"));
		game.press(-2, -5);
		game.settle();
		assertSame(game.screen("highScoreMenu"), game.screen());
		assertEquals("01. OT", ((String[]) game.get(game.screen(), "labels"))[0]);
		// The stored 1234 is shown in hundredths as 12.34.
		assertEquals("12.34", ((String[]) game.get(game.screen(), "values"))[0]);
		assertEquals(0, game.get(game.screen(), "highlight"));
		game.pressAndSettle(-7);
		assertSame(game.screen("mainMenu"), game.screen());
	}
}
