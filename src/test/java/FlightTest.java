/*
 * Drives whole flights through the emulator with key presses and then reads the game's state. A
 * good flight must put its score first in the high-score table under the player's name. A jump
 * with no power must score zero, and the flight must be playable again from the start. Each test
 * opens its own harness, so the table starts empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 6, 9 and 10: a flight from the new-game menu to its score in the high-score table. */
public class FlightTest {

	@Test
	public void aFlightScoresAndTheRightSoftKeyEntersItInTheTable() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		// The name is set directly, so the stored entry at rank 0 can be checked against it.
		game.set("SeagullCanvas", "playerName", "ANN");

		game.startFlight();
		game.flyWell();
		// The score is computed from the distance before the table is shown, so it can be compared
		// with what the table holds.
		final int score = (Short) game.call("SeagullCanvas", "computeScore", game.distance());
		assertTrue("score " + score, score > 0);

		game.pressAndSettle(-7);
		assertSame(game.screen("highScoreMenu"), game.screen());
		assertEquals(0, game.get("SeagullCanvas", "screenId"));
		assertEquals(score, ((int[]) game.get("SeagullCanvas", "highScores"))[0]);
		assertEquals("ANN", game.call("SeagullCanvas", "extractName", ((String[]) game.get("SeagullCanvas", "highScoreNames"))[0]));
		final String[] labels = (String[]) game.get(game.screen(), "labels");
		final String[] values = (String[]) game.get(game.screen(), "values");
		assertEquals("01. ANN", labels[0]);
		// The score is shown in hundredths with two decimals, for example 1234 as "12.34" and 1205
		// as "12.05", which needs the padding zero.
		assertEquals(score / 100 + "." + (score % 100 < 10 ? "0" : "") + score % 100, values[0]);
		// The second row still reads 0.00, so only the one flight entered the table.
		assertEquals("0.00", values[1]);
		assertEquals(0, game.get(game.screen(), "highlight"));
		assertEquals(0, game.get("SeagullCanvas", "bestRank"));
		assertEquals("ANN", game.get("SeagullCanvas", "lastSavedName"));
		assertEquals(false, game.get("SeagullCanvas", "noNameSaved"));
	}

	@Test
	public void aJumpWithNoPowerFallsShortThenTheLeftSoftKeyFliesAgainAndTheRightOneShowsTheTable() throws Exception {
		final GameHarness game = new GameHarness().atMainMenu();
		game.startFlight();
		game.press(50);
		game.waitForPhase(10, 10000);
		assertEquals(0, (short) (Short) game.call("SeagullCanvas", "computeScore", game.distance()));
		assertTrue(game.distance() < 158720);

		// The left soft key restarts the flight: the screen stays at 1, the phase returns to 0 and
		// the distance goes back to its start value of 5120.
		game.press(-6);
		game.waitFrames(2);
		assertEquals(1, game.get("SeagullCanvas", "screenId"));
		assertEquals(0, game.phase());
		assertEquals(5120, game.distance());
		assertEquals(0, ((int[]) game.get("SeagullCanvas", "highScores"))[0]);

		game.waitForPhase(3, 10000);
		game.press(50);
		game.waitForPhase(10, 10000);
		// The right soft key still opens the table after a zero flight, but the top entry stays 0,
		// so the zero score was not entered.
		game.pressAndSettle(-7);
		assertSame(game.screen("highScoreMenu"), game.screen());
		assertEquals(0, ((int[]) game.get("SeagullCanvas", "highScores"))[0]);
	}
}
