/*
 * Reads one packed resource into static tables that the drawing and measuring methods then index:
 * sheet images, per-sheet row heights, glyph offsets and glyph characters, and, for one chosen
 * language block, its strings and sprite frames. load must run first, because drawSprite,
 * drawText, textWidth and frameWidth read these tables without checking them. Each glyph is a run
 * inside a sheet laid out as rows of equal height. Its linear offset is split into a row and a
 * column, and the whole sheet is drawn shifted under a clip that is one glyph in size.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AssetLoader {
	
	/**
	 * For each sprite index, the frames each list glyph indices drawn left to right; text entries
	 * leave their slot null.
	 */
	public static int[][][]  frames;
	public static Image[] 	 images;
	public static String[][] texts;
	
	public static void load(final MIDlet midlet, final String textType, final boolean withImages) {
		
		DataInputStream dis = null;
		
		try {
			
			dis = new DataInputStream(midlet.getClass().getResourceAsStream("s"));
			
			// The same count also sizes the glyph tables below, one glyph set per image.
			final int imageCount = dis.readInt();

			if (withImages) {
				
				images = new Image[imageCount];
			}
			
			// Images are decoded even when withImages is false, because their bytes must be
			// consumed to reach the data after them.
			for (int i = 0; i < imageCount; i++) {
				
				final byte[] 	  bytes  = new byte[dis.readInt()];
				for (int j = 0; j < bytes.length; j++)	bytes[j] = dis.readByte();
				
				final Image		  img  = Image.createImage(bytes, 0, bytes.length);
				if (withImages)			images[i] = img;
			}
			
			// With a null textType, reading stops after the images and leaves the glyph and text
			// tables untouched.
			if (textType == null)
				return;
			
			imageHeights  = new int[imageCount];
			glyphChars	  = new char[imageCount][];
			glyphOffsets   = new int[imageCount][];

			for (int i = 0; i < imageCount; i++) {
				
				imageHeights[i] = dis.readInt();
				
				glyphOffsets[i] =  new int[dis.readInt()];
				
				// Glyph n spans from offset n to offset n + 1, so drawing reads one entry past
				// every glyph it uses.
				for (int j = 0; j < glyphOffsets[i].length; j++)	glyphOffsets[i][j] = dis.readInt();
				
				glyphChars[i] = new char[dis.readInt()];
				
				// glyph characters are stored XOR-ed with their index
				for (int j = 0; j < glyphChars[i].length; j++)		glyphChars[i][j] = (char) (dis.readChar() ^ j);
			}
			
			int txtCount = dis.readInt(), frmCount = 0;
			
			// Each block replaces texts, imageIndex, spacing and frames. The loop stops after the
			// block whose type equals textType, so that block's data is kept; when no block
			// matches, the last block's data is kept.
			for (int k = 0; k < txtCount; k++) {
				
				final String currType = dis.readUTF();
				
				texts  = new String[frmCount = dis.readInt()][];
				
				imageIndex  = new int[frmCount];
				spacing	  = new int[frmCount];
				frames	  = new int[frmCount][][];
				
				for (int i = 0, l = 0; i < frmCount; i++) {
					
					// Kinds 0 and 1 hold strings. Any other value l is a sprite whose image index
					// is l - 2, so 5 selects image 3.
					switch (l = dis.readInt()) {
						
						case 0:
						case 1: {
							
							texts[i] = new String[dis.readInt()];
							
							for (int j = 0; j < texts[i].length; j++)	
								texts[i][j] = new String(decode(dis.readUTF()));
						}
							break;
							
						default: {
							
							imageIndex[i] = l - 2;
							spacing[i]   = dis.readInt();
							// l is reused here as the frame count.
							frames[i] = new int[(l = dis.readInt())][];

							for (int j = 0; j < l; j++) {
								
								frames[i][j] = new int[dis.readInt()];
								for (int m = 0; m < frames[i][j].length; m++) {
									
									frames[i][j][m] = dis.readInt();
								}
							}
						}
					}
				}
				
				if(currType.equals(textType)) {
					break;
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			
			// Any read failure ends loading silently, leaving the tables filled as far as they
			// got. Closing is guarded as well, which also covers a null stream when the resource
			// could not be opened.
			try {
				dis.close();
			}
			catch (Exception e) {
			}
		}
		
		System.gc();
	}
	
	private static char[][] glyphChars;
	private static int[][]  glyphOffsets;
	public  static int[]  imageHeights;
	private static int[]  imageIndex;
	private static int[]  spacing;
	
	/**
	 * Undoes the XOR of each character with its position, the same scheme used for the glyph
	 * characters.
	 */
	private static char[] decode(final String s) {
		
		final char[] cs = new char[s.length()];
		
		for (char i = 0; i < s.length(); i++)	cs[i] = (char) (s.charAt(i) ^ i);
		return cs;
	}
	
	public static void drawSprite(final int index, final int frame, final int x, final int y, final Graphics g) {
		
		try {
			
			// A bad index or an unfilled table is caught and printed, and the clip is still reset
			// below.
			final int[] data 	 = frames[index][frame];
			final int	imgIndex = imageIndex[index];
			final int	imgWidth = images[imgIndex].getWidth();
			
			int offset, width, currX, currY;
			
			int currentX = x;
			
			for (int i = 0; i < data.length; i++) {
				
				offset = glyphOffsets[imgIndex][data[i]];
				width = glyphOffsets[imgIndex][data[i] + 1] - offset;
				// Example: with imgWidth 100, offset 250 gives row 2 and column 50, so the sheet
				// is drawn at x - 50 and y - 2 * height, putting that glyph inside the clip.
				currY = offset / imgWidth;
				currX = offset - currY * imgWidth;
				
				// Subtracting the glyph's position overlaps each glyph with the one before it by
				// one pixel, so the visible step is width + spacing - 1, which matches frameWidth.
				g.setClip(currentX - i, y, width, imageHeights[imgIndex]);
				g.drawImage(images[imgIndex], currentX - i - currX, y - currY * imageHeights[imgIndex], Graphics.LEFT | Graphics.TOP);
				currentX += width + spacing[index];
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Restores a full 240 by 320 clip in screen coordinates, whatever translation is active.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
	}

	public static void drawText(final String text, final int x, final int y, final int imgIndex, final int space, final Graphics g) {
		
		final int imgWidth = images[imgIndex].getWidth();
		int charWidth, currX, currY, glyphIndex;
		int currentX = x;
		
		for (int i = 0; i < text.length(); i++) {
			
			glyphIndex = 0;
			
			// A character not in the table leaves glyphIndex at the glyph count.
			for (final char c = text.charAt(i); glyphIndex < glyphChars[imgIndex].length; glyphIndex++)
				if (glyphChars[imgIndex][glyphIndex] == c)
					break;	
			
			final int offset = glyphOffsets[imgIndex][glyphIndex];
			charWidth = glyphOffsets[imgIndex][glyphIndex + 1] - offset;
			currY  = offset / imgWidth;
			currX = offset - currY * imgWidth;
			
			// Uses the same one-pixel overlap per character as drawSprite.
			g.setClip(currentX - i, y, charWidth, imageHeights[imgIndex]);
			g.drawImage(images[imgIndex], currentX - currX - i, y - currY * imageHeights[imgIndex], Graphics.LEFT | Graphics.TOP);
			currentX += charWidth + space;
		}
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), 240, 320);
	}
	
	/**
	 * Sums each glyph's width plus space - 1, then removes the trailing gap. Widths 5 and 7 with
	 * space 2 give 6 + 8 - 1 = 13, the span drawText covers.
	 */
	public static int textWidth(final String text, final int imgIndex, final int space) {
		
		int totalWidth = 0, glyphIndex, charWidth;
		
		for (int i = 0; i < text.length(); i++, totalWidth += charWidth) {
			
			glyphIndex = 0;
			
			for (final char c = text.charAt(i); glyphIndex < glyphChars[imgIndex].length; glyphIndex++)
				if (glyphChars[imgIndex][glyphIndex] == c)
					break;
			
			charWidth = glyphOffsets[imgIndex][glyphIndex + 1] - glyphOffsets[imgIndex][glyphIndex] + (space - 1);
		}
		
		return totalWidth - (space - 1);
	}
	/**
	 * Measures a sprite frame the same way as textWidth, using that sprite's own spacing.
	 */
	public static int frameWidth(final int index, final int frame) {
		
		int frameWidth = 0;
		final int  imgIndex = imageIndex[index];
		final int[] data = frames[index][frame];

		for (int i = 0; i < data.length; i++)
			frameWidth 
			+= glyphOffsets[imgIndex][data[i] + 1] - glyphOffsets[imgIndex][data[i]] + (spacing[index] - 1);
		
		return frameWidth - spacing[index] + 1;
	}
}
