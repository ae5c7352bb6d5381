/*
 * Checks the menus through real key presses in the emulator. It covers wrap-around and disabled
 * items on the main menu, the sound toggle and the menu music, and the scrolling text screens. It
 * also covers the more-games path, which ends the MIDlet after saving, and the pause when another
 * Displayable covers the canvas. Every test builds a fresh harness, so no test's state carries
 * into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 2, 3, 4, 12 and 14: the main menu, sound, the text screens, more games and the pause. */
public class MenuTest {

	private static int selected(GameHarness game) {
		return (Integer) game.get(game.screen(), "selectedIndex");
	}

	/**
	 * Music counts as playing only when a player exists and is in the STARTED state; the pause
	 * test expects no player at all while paused.
	 */
	private static boolean musicPlaying(GameHarness game) {
		final Player player = (Player) game.get("GameMidlet", "player");
		return player != null && player.getState() == Player.STARTED;
	}

	@Test
	public void upAndDownWrapThroughTheSixItemsAndTheRightSoftKeyJumpsToMoreGames() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		assertEquals(1, selected(game));
		// Key 56 moves down like -2, so four downs take the selection from 1 to 5.
		game.press(-2, 56, -2, 56);
		assertEquals(5, selected(game));
		// Down from the last item wraps to 0, and up from 0 wraps back to 5.
		game.press(-2);
		assertEquals(0, selected(game));
		game.press(-1);
		assertEquals(5, selected(game));
		// Key 50 moves up, so five presses take the selection from 5 to 0.
		game.press(50, 50, 50, 50, 50);
		assertEquals(0, selected(game));
		// The right soft key jumps straight to item 5 and leaves the main menu on screen.
		game.press(-7);
		assertEquals(5, selected(game));
		assertSame(game.screen("mainMenu"), game.screen());
	}

	@Test
	public void upAndDownSkipADisabledItemAndOtherKeysOnOneOrWithAllDisabledLeaveTheGameRunning() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		final Vector<?> items = (Vector<?>) game.get(game.screen(), "items");
		// With item 2 disabled, down from 1 skips it and lands on 3.
		game.set(items.elementAt(2), "enabled", false);
		game.press(-2);
		assertEquals(3, selected(game));
		// The selection is forced onto the disabled item, and a key other than up or down leaves
		// it there.
		game.set(game.screen(), "selectedIndex", 2);
		game.press(-3);
		assertEquals(2, selected(game));
		// With every item disabled, down still moves the selection from 2 to 3 and the right soft
		// key still jumps to 5, so the menu keeps answering keys.
		for (Object item : items)
			game.set(item, "enabled", false);
		game.press(-2);
		assertEquals(3, selected(game));
		game.press(-7);
		assertEquals(5, selected(game));
	}

	@Test
	public void theSoundItemFlipsTheSettingAndStopsOrStartsTheMenuMusic() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		game.press(-1);
		final Object item = game.screen("soundToggle");
		assertTrue(musicPlaying(game));
		// The four keys alternate off and on. Key -5 turns the sound off, -3 turns it on, -4 off
		// and 53 on. The toggle's current value is 1 for off and 0 for on.
		final int[] keys = {-5, -3, -4, 53};
		for (int i = 0; i < keys.length; i++) {
			game.press(keys[i]);
			final boolean on = i % 2 == 1;
			assertEquals("after key " + keys[i], on, game.get("GameMidlet", "playSound"));
			assertEquals(on ? 0 : 1, game.get(item, "current"));
			assertEquals(on, musicPlaying(game));
		}
	}

	@Test
	public void optionsAndCreditsScrollAsFarAsTheirLinesGoAndGoBack() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		final String[][] texts = (String[][]) game.get("AssetLoader", "texts");
		// Each row holds the main-menu index, the screen's field name, its text index and the key
		// that returns to the main menu.
		final Object[][] screens = {{3, "optionsMenu", 16, -5}, {4, "creditsMenu", 20, -7}};
		for (Object[] s : screens) {
			game.select((Integer) s[0]);
			game.pressAndSettle(-5);
			final Object screen = game.screen();
			assertSame(game.screen((String) s[1]), screen);
			assertEquals(s[2], game.get(screen, "textIndex"));
			final int rows = (Integer) game.get(screen, "visibleRows");
			// The last scroll position is the line count minus the visible rows, floored at 0; for
			// example, 30 lines and 12 rows give 18.
			final int last = Math.max(0, texts[(Integer) s[2]].length - rows);
			// The key is held four frames longer than the scroll needs, so the position must stop
			// at its bound rather than pass it.
			game.hold(-2, last + 4);
			assertEquals(s[1] + " scrolled down", last, game.get(screen, "scrollPos"));
			game.hold(-1, last + 4);
			assertEquals(0, game.get(screen, "scrollPos"));
			game.pressAndSettle((Integer) s[3]);
			assertSame(game.screen("mainMenu"), game.screen());
		}
		// The options text must be longer than the screen, or the scroll checks above would prove
		// nothing.
		assertTrue("options scroll", texts[16].length > (Integer) game.get(game.screen("optionsMenu"), "visibleRows"));
	}

	@Test
	public void moreGamesShowsTheAdThenTheSplashAndTheNextKeyEndsTheGameAfterSaving() throws Exception {
		// The file record store is deleted first, so a non-empty file later shows that the game
		// saved on exit.
		final File store = new File(System.getProperty("user.home"), ".microemulator/suite-Seagull/LotDaVinci.rs");
		store.delete();
		final GameHarness game = new GameHarness("--rms", "file").atMainMenu();
		game.press(-7);
		game.pressAndSettle(-5);
		assertSame(game.screen("adMenu"), game.screen());
		assertEquals(94, game.get(game.screen(), "textIndex"));
		game.pressAndSettle(-7);
		assertSame(game.screen("mainMenu"), game.screen());

		// Two selects from the more-games item lead to screen 3, which shows a splash image with
		// the music stopped.
		game.pressAndSettle(-5);
		game.pressAndSettle(-5);
		assertEquals(3, game.get("SeagullCanvas", "screenId"));
		assertNotNull(game.get("SeagullCanvas", "splashImage"));
		assertTrue(!musicPlaying(game));
		// The marquee's x changes over three frames, so the splash is still being animated.
		final int x = (Integer) game.get("SeagullCanvas", "marqueeX");
		game.waitFrames(3);
		assertTrue((Integer) game.get("SeagullCanvas", "marqueeX") != x);

		// Key 49 ends the game; the wait needs both the destroyed flag and a written store.
		game.press(49);
		GameHarness.waitFor("the game to end", () -> game.get(game.midlet, "destroyed").equals(true) && store.length() > 0, 10000);
	}

	@Test
	public void whenTheCanvasIsHiddenTheMusicStopsAndTheGameWaitsUntilAKey() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		final Display display = Display.getDisplay(game.midlet);
		final Displayable canvas = (Displayable) game.canvas();
		// Showing a Form covers the canvas, which pauses the game.
		final Form call = new Form("call");

		display.setCurrent(call);
		GameHarness.waitFor("the pause", () -> game.get("SeagullCanvas", "soundMuted").equals(true), 5000);
		assertNull(game.get("GameMidlet", "player"));
		// The frame counter stays frozen after the canvas returns, until a key is pressed.
		final Object frame = game.get("SeagullCanvas", "frameCounter");
		display.setCurrent(canvas);
		game.waitFrames(3);
		assertEquals(frame, game.get("SeagullCanvas", "frameCounter"));
		game.press(-2);
		assertEquals(false, game.get("SeagullCanvas", "soundMuted"));
		assertTrue(musicPlaying(game));
		assertTrue(!frame.equals(game.get("SeagullCanvas", "frameCounter")));
		// The resuming key only wakes the game: the down press does not move the selection from 1.
		assertEquals("the resuming key is not acted on", 1, selected(game));

		// The same pause during a flight freezes the distance until a key resumes it.
		game.startFlight();
		display.setCurrent(call);
		GameHarness.waitFor("the pause", () -> game.get("SeagullCanvas", "soundMuted").equals(true), 5000);
		final int distance = game.distance();
		display.setCurrent(canvas);
		game.waitFrames(3);
		assertEquals(distance, game.distance());
		game.press(-2);
		assertTrue(musicPlaying(game));
		assertTrue(game.distance() > distance);
	}
}
