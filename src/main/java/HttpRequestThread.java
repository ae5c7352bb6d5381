/*
 * Encodes the query as modified UTF-8, posts it with an explicit byte length, sets the canvas
 * screen and label state from the outcome, and closes every stream it opened.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts one query on its own thread, then switches screen: sentMenu after an HTTP 200,
 * notSentMenu after any failure. run ignores the returned body.
 */
public final class HttpRequestThread extends Thread {
	
	private String query;
	
	private GameMidlet midlet;
	
	public HttpRequestThread(final GameMidlet midlet, final String request) {
		
		// Spaces become underscores before encoding.
		this.query = request.replace(' ', '_');
		this.midlet = midlet;
	}
	
	/**
	 * Returns the bytes that writeUTF produces for text, without their length prefix.
	 */
	private static byte[] encodeUtf(String text) {
		
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream      dos  = new DataOutputStream(baos);
		
		try {
			dos.writeUTF(text);
			dos.flush();
			baos.flush();
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}
		
		// drop the two-byte length prefix written by writeUTF
		final byte[] data = baos.toByteArray();
		final byte[] result = new byte[data.length - 2];
		System.arraycopy(data, 2, result, 0, data.length - 2);
		
		return result;
	}
	
	/**
	 * Kept in fields so the finally block can close whatever was opened.
	 */
	public HttpConnection connection;
	public InputStream 	input;
	public OutputStream	output;
	
	private String request() {
		
		connection = null;
		input = null;
		output = null;
		
		try {
			
			connection = (HttpConnection) 
						 Connector.open("http://games.example:8080/gamma/req?", Connector.READ_WRITE, true);
			
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Language", "en-US");
			final byte[] message = HttpRequestThread.encodeUtf(query);
			
			// Byte count of the body: "é" is one character but two bytes.
			connection.setRequestProperty("Content-Length", Integer.toString(message.length));
				
			output = connection.openOutputStream();
							
			output.write(message);
			output.close();

			input = connection.openInputStream();
			
			// Reading the response code completes the exchange; only 200 counts as sent.
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {

				final DataInputStream dis = new DataInputStream(input); 
				final StringBuffer responseBuffer = new StringBuffer();
			
				int c;
				while ((c = dis.read()) != -1) {
					
					responseBuffer.append((char) c);
				}
				
				// Clears sendStarted so another send can start, and restarts track 0 if soundMuted
				// was set.
				GameMidlet.game.sendStarted = false;
				SeagullCanvas.currentScreen = SeagullCanvas.sentMenu;
				SeagullCanvas.rightLabelId = 19;
				
				if(SeagullCanvas.soundMuted) {
				
					SeagullCanvas.soundMuted = false;
					GameMidlet.playSound(0);
				}
				
				System.out.println("ok");
				
				return responseBuffer.toString();
			}
			else {
				// A non-200 code is thrown so that it shares the failure path below.
				throw new IOException(connection.getResponseMessage());
			}
		}
		catch (Exception e) {

			System.out.println("dupa");
			GameMidlet.game.sendStarted = false;
			SeagullCanvas.currentScreen = SeagullCanvas.notSentMenu;
			SeagullCanvas.rightLabelId = 19;
			
			if(SeagullCanvas.soundMuted) {
				
				SeagullCanvas.soundMuted = false;
				GameMidlet.playSound(0);				
			}
		
			return "error";
		}
		finally {
			
			// output is closed here too when writing failed.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				if (connection != null)
					connection.close();
			}
			catch (IOException e) {}
		}
	}
	
	/**
	 * The string returned by request is discarded.
	 */
	@Override
	public final void run() {
		request();
	}

}
