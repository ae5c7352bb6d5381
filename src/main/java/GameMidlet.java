/*
 * Creates the game canvas, shows it and starts its thread, and also owns looping MIDI playback and
 * the saving of settings and high scores. save serialises a fixed sequence of canvas statics into
 * a record store record that replaces the latest one. load reads the same fields back in the same
 * order, so the two lists must change together. destroyApp stops music and saves before exiting.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet {
	public static SeagullCanvas game;
	
	public GameMidlet() {
		
		// instance must be set before anything calls playSound, which loads its resource through
		// it.
		instance = this;
		game = new SeagullCanvas(this);
		Display.getDisplay(this).setCurrent(game);
		game.startGameThread();
	}
	
	public void startApp() 		{}
	public void pauseApp() 		{}
	
	public void destroyApp(boolean unconditional) {
		
		stopSound();
		save();
		notifyDestroyed();
	}
	
	public static final boolean DEBUG = false;
	
	/**
	 * The single current player; stopSound releases it and sets it back to null.
	 */
	public static Player player;
	public static GameMidlet instance;
	public static boolean playSound = true;
	
	public static void initSound() {
	}
	
	/**
	 * Stops any current track first, so the start condition below holds and the track for id is
	 * loaded fresh as "/" + id + ".mid". With sound off, it only stops.
	 */
	public static void playSound(final int id) {
		
		if(!playSound) {
			
			stopSound();
			return;
		}
		
		stopSound();
		
		try {
			
			if(player == null || player.getState() != Player.STARTED) {
				
				player = Manager.createPlayer(instance.getClass().getResourceAsStream("/" + id + ".mid"), "audio/midi");
				
				player.realize();
				player.prefetch();
				
				// Plays the track 255 times.
				player.setLoopCount(255);
				player.start();
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Errors are ignored, including having no player, so callers may call it at any time.
	 */
	public static void stopSound() {
		
		try {
			
			player.stop();
			player.deallocate();
			player.close();
			player = null;
		}
		catch (Exception e) {}
	}
	
	/**
	 * The order of fields here is the record format, with ten name and score pairs. load must read
	 * the same types in the same order.
	 */
	public static void save() {
		
		
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.writeUTF(SeagullCanvas.textType);
			
			dos.writeBoolean(GameMidlet.playSound);
			dos.writeBoolean(SeagullCanvas.firstLaunch);
			dos.writeBoolean(SeagullCanvas.showTutorial);
			
			dos.writeInt(SeagullCanvas.volumeCursor);
			dos.writeInt(SeagullCanvas.effectCursor);
			dos.writeInt(SeagullCanvas.soundCursor);
			dos.writeInt(SeagullCanvas.musicCursor);
			
			dos.writeUTF(SeagullCanvas.playerName);
			
			for(int i = 0; i < 10; i++) {
				
				dos.writeUTF(SeagullCanvas.highScoreNames[i]);
				dos.writeInt(SeagullCanvas.highScores[i]);
			}
			
			dos.writeUTF(SeagullCanvas.lastSavedName);
			dos.writeBoolean(SeagullCanvas.noNameSaved);
			dos.writeInt(SeagullCanvas.bestRank);
			dos.writeBoolean(SeagullCanvas.scoreRecorded);
		}
		catch (IOException e) {}
		
		RecordStore recordStore = null;
		
		try {
			
			// Opens or creates the store, deletes the record with the highest ID and adds the new
			// bytes in its place.
			recordStore = RecordStore.openRecordStore("LotDaVinci", true);
			
			if (recordStore.getNumRecords() != 0)
				recordStore.deleteRecord(recordStore.getNextRecordID() - 1);
			
			final byte[] b = baos.toByteArray();
			
			recordStore.addRecord(b, 0, b.length);
			recordStore.closeRecordStore();
			
			dos.close();
			baos.close();
			
		} catch (Exception e) {
			
			// A failed delete or add still closes the store.
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception closeFailed) {}
		}
	}

	/**
	 * Returns false when the store cannot be read or the record cannot be parsed; fields read
	 * before a parse failure keep their new values.
	 */
	public static boolean load() {
		byte[] buffer = null;
		
		try {
			
			RecordStore recordStore = RecordStore.openRecordStore("LotDaVinci", true);
			// Reads only the record with the highest ID, the one save replaces.
			if (recordStore.getNumRecords() != 0)
				buffer = recordStore.getRecord(recordStore.getNextRecordID() - 1);
			
			recordStore.closeRecordStore();
			
		} catch (Exception e) {
			
			return false;
		}
		
		try {
			
			final ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			final DataInputStream dis = new DataInputStream(bais);
			
			SeagullCanvas.textType = dis.readUTF();
			
			GameMidlet.playSound = dis.readBoolean();
			SeagullCanvas.firstLaunch = dis.readBoolean();
			SeagullCanvas.showTutorial = dis.readBoolean();
			
			SeagullCanvas.volumeCursor = dis.readInt();
			SeagullCanvas.effectCursor = dis.readInt();
			SeagullCanvas.soundCursor = dis.readInt();
			SeagullCanvas.musicCursor = dis.readInt();
			
			SeagullCanvas.playerName = dis.readUTF();
			
			for(int i = 0; i < 10; i++) {
				
				SeagullCanvas.highScoreNames[i] = dis.readUTF();
				SeagullCanvas.highScores[i] = dis.readInt();
			}
			
			SeagullCanvas.lastSavedName = dis.readUTF();
			SeagullCanvas.noNameSaved = dis.readBoolean();
			SeagullCanvas.bestRank = dis.readInt();
			SeagullCanvas.scoreRecorded = dis.readBoolean();
			
		}
		catch (Exception e) {
			
			return false;
		}
		
		return true;
	}
}
