import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 11: the top score sent from the high-score table to the score server's stand-in. */
public class SendScoreTest {

	private ScoreServer server;
	private GameHarness game;

	@Before
	public void start() throws Exception {
		server = new ScoreServer(0);
		proxyTo(server.port());
		game = new GameHarness().atMainMenu();

		// The player holds first place, as after a record flight.
		game.set("SeagullCanvas", "playerName", "ANN");
		game.set(game.canvas(), "distanceTravelled", 189440 + 12 * 5000 + 1700);
		assertEquals(1234, game.call(game.canvas(), "submitScore"));
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The emulator's HttpConnection goes through java.net, so the game's host name is reached through this. */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** From the main menu: High scores, select (text 77), select again (the sending screen). */
	private void send() {
		game.select(2);
		game.pressAndSettle(-5);
		assertSame(game.screen("highScoreMenu"), game.screen());
		game.press(-5);
		assertSame(game.screen("sendInfoMenu"), game.screen());
		assertEquals(77, game.get(game.screen(), "textIndex"));
		game.press(-5);
		GameHarness.waitFor("the end of the send", () -> game.screen() != game.screen("sendingMenu"), 10000);
	}

	@Test
	public void theTopScoreIsPostedAndTheSentScreenShows() {
		send();
		assertSame(game.screen("sentMenu"), game.screen());
		assertEquals(82, game.get(game.screen(), "textIndex"));
		assertEquals(Collections.singletonList("ANN 1234"), server.records());
	}

	@Test
	public void aFailedSendShowsTheNotSentScreenAndSendingAgainPosts() throws Exception {
		server.stop();
		send();
		assertSame(game.screen("notSentMenu"), game.screen());
		assertEquals(83, game.get(game.screen(), "textIndex"));

		server = new ScoreServer(0);
		proxyTo(server.port());
		game.pressAndSettle(-5);
		assertSame(game.screen("mainMenu"), game.screen());
		send();
		assertSame(game.screen("sentMenu"), game.screen());
		assertEquals(Arrays.asList("ANN 1234"), server.records());
	}
}
