import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which is not rebuilt: a plain HTTP server on this
 * machine. It takes the POST that HttpRequestThread sends to /gamma/req, reads its line
 * MAXX/R/<name>/DaVinci/<score>, keeps and prints each name and score, and answers 200; a line
 * it cannot read gets 400. The game reaches it through the emulator's HTTP proxy setting (see
 * README). Start: java stubs/ScoreServer.java [port], 8080 by default.
 */
public final class ScoreServer {

	private final HttpServer server;
	private final List<String> received = new ArrayList<String>();

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gamma/req", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The records received so far, each as name and score separated by a space. */
	public synchronized List<String> records() {
		return new ArrayList<String>(received);
	}

	private void handle(HttpExchange exchange) throws IOException {
		final InputStream in = exchange.getRequestBody();
		final String line = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		final String[] parts = line.split("/", -1);
		int status = 400;
		if ("POST".equals(exchange.getRequestMethod()) && parts.length == 5 && parts[0].equals("MAXX")
				&& parts[1].equals("R") && parts[3].equals("DaVinci") && parts[4].matches("-?[0-9]+")) {
			final String record = parts[2] + " " + Integer.parseInt(parts[4]);
			synchronized (this) {
				received.add(record);
			}
			System.out.println("score received: " + record);
			status = 200;
		} else {
			System.out.println("unreadable line: " + line);
		}
		final byte[] reply = (status == 200 ? "OK" : "BAD REQUEST").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	public static void main(String[] args) throws IOException {
		final ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server stand-in on 127.0.0.1:" + server.port() + ", POST /gamma/req");
	}
}
