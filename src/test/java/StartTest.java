/*
 * Starts the suite and checks the main menu it reaches and the assets loaded on the way. The menu
 * must hold six items, with the sound toggle first and the ad button last. The text bundle must
 * have 96 entries, including a non-empty options text, and the images must be loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 1: the suite starts in the emulator and reaches the main menu with the bundle loaded. */
public class StartTest {

	@Test
	public void startReachesMainMenuWithItsSixItemsAndTheBundleTexts() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();

		final Vector<?> items = (Vector<?>) game.get(game.screen("mainMenu"), "items");
		assertEquals(6, items.size());
		assertSame(game.screen("soundToggle"), items.elementAt(0));
		assertSame(game.screen("adButton"), items.elementAt(5));
		assertEquals(0, game.get("SeagullCanvas", "screenId"));

		final String[][] texts = (String[][]) game.get("AssetLoader", "texts");
		// The other tests index this table up to entry 94, so its size must cover them.
		assertEquals(96, texts.length);
		assertTrue(texts[16].length > 0);
		assertNotNull(game.get("AssetLoader", "images"));
		assertTrue((Boolean) game.get(game.canvas(), "assetsLoaded"));
	}
}
