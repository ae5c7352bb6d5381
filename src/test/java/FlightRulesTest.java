import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a flight rests on: the score, the table, the run-up presses, the jump and take-off. */
public class FlightRulesTest {

	private static GameHarness game;

	@BeforeClass
	public static void start() throws Exception {
		game = new GameHarness().atMainMenu();
	}

	private static int score(int distance) {
		return (Short) game.call("SeagullCanvas", "computeScore", distance);
	}

	@Test
	public void theScoreIsTheDistancePastTheRampInHundredths() {
		assertEquals(0, score(5120));
		assertEquals(0, score(189440));
		assertEquals(0, score(189440 + 4999));
		assertEquals(100, score(189440 + 5000));
		assertEquals(246, score(189440 + 2 * 5000 + 2345));
	}

	@Test
	public void aScoreRanksAboveLowerOnesAndShiftsTheRestDown() {
		final int[] scores = (int[]) game.get("SeagullCanvas", "highScores");
		final String[] names = (String[]) game.get("SeagullCanvas", "highScoreNames");
		for (int i = 0; i < 10; i++) {
			scores[i] = 900 - 100 * i;
			names[i] = "N" + i;
		}
		assertEquals(1, game.call("SeagullCanvas", "insertHighScore", 850, "NEW"));
		assertArrayEquals(new int[] {900, 850, 800, 700, 600, 500, 400, 300, 200, 100}, scores);
		assertEquals("NEW", names[1]);
		assertEquals("N1", names[2]);
		assertEquals("N8", names[9]);

		// A tie ranks below the score it ties; a score under the whole table is left out.
		assertEquals(3, game.call("SeagullCanvas", "insertHighScore", 800, "TIE"));
		assertEquals(10, game.call("SeagullCanvas", "insertHighScore", 100, "LOW"));
		assertEquals(200, scores[9]);
		assertEquals("N7", names[9]);
	}

	/** One press of 5 in the run-up at the given point of the swing, from no power and the slowest run. */
	private static void pressInRunUp(int swingPhase, int power, int speed) {
		game.set("SeagullCanvas", "introPlaying", false);
		game.set("SeagullCanvas", "gamePhase", 3);
		game.set("SeagullCanvas", "swingPhase", swingPhase);
		game.set("SeagullCanvas", "horizonOffset", 0);
		game.set(game.canvas(), "power", power);
		game.set(game.canvas(), "scrollSpeed", speed);
		game.call(game.canvas(), "handleGameKey", 53);
	}

	@Test
	public void aRunUpPressGivesMorePowerTheNearerTheMiddleOfTheSwing() {
		final int[] swing = {128, 96, 160, 64, 32, 0, 256};
		final int[] gain = {32, 16, 16, 8, 2, 1, 1};
		for (int i = 0; i < swing.length; i++) {
			pressInRunUp(swing[i], 0, 1024);
			assertEquals("swing " + swing[i], gain[i], game.get(game.canvas(), "power"));
			assertEquals(-32, game.get("SeagullCanvas", "swingPhase"));
		}

		// In time with the power so far, the run speeds up by six times the timing and the view
		// leads; out of time it slows by twice the timing and the view falls back.
		pressInRunUp(128, 0, 1024);
		assertEquals(1024 + 6 * 128, game.get(game.canvas(), "scrollSpeed"));
		assertEquals(-4, game.get("SeagullCanvas", "horizonOffset"));
		pressInRunUp(64, 200, 2048);
		assertEquals(2048 - 2 * 64, game.get(game.canvas(), "scrollSpeed"));
		assertEquals(4, game.get("SeagullCanvas", "horizonOffset"));

		// Power and speed stay within their bounds.
		pressInRunUp(128, 250, 3000);
		assertEquals(256, game.get(game.canvas(), "power"));
		assertEquals(3072, game.get(game.canvas(), "scrollSpeed"));
		pressInRunUp(32, 250, 1024);
		assertEquals(1024, game.get(game.canvas(), "scrollSpeed"));
	}

	@Test
	public void theSecondJumpKeyTakesOffOnlyWhileTheJumpWindowIsOpen() {
		game.set("SeagullCanvas", "introPlaying", false);
		final int[][] cases = {
				// flight index, distance, phase after the key
				{12, 150000, 8}, {31, 150000, 8}, {0, 150000, 9}, {0, 170000, 5}};
		for (int[] c : cases) {
			game.set("SeagullCanvas", "gamePhase", 1);
			game.set("SeagullCanvas", "flightIndex", c[0]);
			game.set(game.canvas(), "distanceTravelled", c[1]);
			game.call(game.canvas(), "handleGameKey", 50);
			assertEquals("index " + c[0] + ", distance " + c[1], c[2], game.phase());
		}
	}

	/** Lifts off from phase 8 at the end of the ramp, the power shown 5 above the power left. */
	private static void takeOff(int flightIndex, int power) {
		game.set("SeagullCanvas", "gamePhase", 8);
		game.set("SeagullCanvas", "flightIndex", flightIndex);
		game.set("SeagullCanvas", "turbulence", 0);
		game.set(game.canvas(), "distanceTravelled", 180000);
		game.set(game.canvas(), "power", power + 5);
		game.set(game.canvas(), "displayedPower", power + 5);
		game.call(game.canvas(), "updateFlight");
	}

	@Test
	public void takeOffTurnsPowerAndTheWindOfTheJumpMomentIntoTheBonus() {
		final int[] wind = (int[]) game.get("SeagullCanvas", "windTable");

		takeOff(16, 100);
		assertEquals(2, game.phase());
		assertEquals(((100 >> 1) + (wind[16] * 105 / 20 << 1)) * 6 >> 8, game.get("SeagullCanvas", "bonusCount"));
		assertEquals(-wind[16] * 105 / 128 / 2, game.get("SeagullCanvas", "turbulence"));
		assertEquals(0, game.get(game.canvas(), "wingTilt"));

		// A late jump meets a head wind: it takes from the bonus and makes no turbulence.
		takeOff(1, 100);
		assertEquals(0, game.get("SeagullCanvas", "bonusCount"));
		assertEquals(0, game.get("SeagullCanvas", "turbulence"));
		assertEquals(15 * 2048 / 16, game.get(game.canvas(), "wingTilt"));

		takeOff(16, 256);
		assertEquals(5, game.get("SeagullCanvas", "bonusCount"));
	}
}
