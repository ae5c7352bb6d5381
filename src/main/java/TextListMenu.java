/*
 * A scrolling panel drawn in the system font. It shows either a two-column table of labels and
 * right-aligned values joined by dotted leaders, or the strings of one loaded text entry.
 * scrollPos is the first row shown, and scrollDown and scrollUp keep it between 0 and the row
 * count minus visibleRows. Lists shorter than the panel are centred vertically through offset.
 * Select and back keys hand control to parent through an exit transition.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextListMenu extends Menu {
	
	public int	itemCount;
	public int	scrollPos;
	public int scrollRange;
	public int visibleRows;
	public int rowHeight;
	public int rowGap;
	
	public int offset;
	public int[] labelWidths;
	public int[] valueWidths;
	public int margin;
	public int drawnRows;
	public int labelColumnX;

	/**
	 * The table row drawn in red; -1 draws every value in red instead.
	 */
	public int highlight;
	// -1 for the label/value table, otherwise an index into AssetLoader.texts
	public int textIndex;
	public String[] labels;
	public String[] values;
	
	/**
	 * values is indexed row by row alongside labels, so it needs at least as many entries.
	 */
	public TextListMenu(final int width, final int height, String[] labels, String[] values, int rows, int rowHeight, int rowGap, int highlight) {
		
		super(width, height, rowGap);
		textIndex = 0xffffffff;
		this.labels = labels;
		this.values = values;
		
		this.highlight = highlight;
		
		visibleRows	= rows;
		this.rowHeight = rowHeight;
		this.rowGap	 = rowGap;
		scrollPos = 0;
		itemCount = labels.length;
		scrollRange = itemCount - rows;
		
		if(scrollRange < 0) {
			
			// Example: 3 rows with 5 visible, rowHeight 20 and rowGap 4 give scrollRange -2 and
			// offset 2 * 24 / 2 = 24, which centres the rows.
			offset = (((-scrollRange) * (rowHeight + rowGap)))>> 1;
		}
		else {
			
			offset = 0;
		}
		
		labelWidths = new int[itemCount];
		valueWidths = new int[itemCount];
		
		labelColumnX = 0;
		
		for (int i = 0; i < itemCount; i++) {
			
			// totalHeight counts only the rows that fit on screen.
			if (i < rows)
				totalHeight += rowHeight + rowGap;
			labelWidths[i] = font.stringWidth(labels[i]);
			valueWidths[i] = font.stringWidth(values[i]);
			
			if (labelWidths[i] > labelColumnX)
				labelColumnX = labelWidths[i];
		}
		labelColumnX = (width / 2) - 6 - 2;
		margin = 2;
		drawnRows = rows > itemCount ? itemCount : rows;
	}
	
	/**
	 * Shows AssetLoader.texts[texts], one string per row.
	 */
	public TextListMenu(final int width, final int height, int texts, int rows, int rowHeight, int rowGap) {
		
		super(width, height, rowGap);
		
		visibleRows	= rows;
		this.rowHeight = rowHeight;
		this.rowGap	 = rowGap;
		
		textIndex  = texts;
		scrollPos = 0;
		itemCount = AssetLoader.texts[texts].length;
		scrollRange = itemCount - rows;
		
		if(scrollRange < 0) {
			
			offset = (((-scrollRange) * (rowHeight + rowGap)))>> 1;
		}
		else {
			
			offset = 0;
		}
		
		labelWidths = new int[itemCount];
		labelColumnX = 0;
		
		for (int i = 0; i < itemCount; i++) {
			
			if (i < rows)
				totalHeight += rowHeight + rowGap;
			labelWidths[i] = font.stringWidth(AssetLoader.texts[texts][i]) >> 1;
			
			if (labelWidths[i] > labelColumnX)
				labelColumnX = labelWidths[i];
		}
		labelColumnX = (width / 2) - 6 - 2;
		margin = 2;
		drawnRows = rows > itemCount ? itemCount : rows;
	}

	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final int spaceWidth = font.stringWidth(" ");
	
	public final void paint(Graphics g, int localX, int localY) {
		g.translate(0, localY + offset);
		g.translate(localX, 0);
		
		// drawnRows is recomputed on every paint, so it follows any change to visibleRows.
		drawnRows = visibleRows > itemCount ? itemCount : visibleRows;
		
		g.setFont(font);
		
		for (int i = 0; i < drawnRows; i++) {
			
			if(textIndex != 0xffffffff) {
				
				// A string that starts with a space is drawn in red and shifted left by one space
				// width, so its visible text lines up with the other rows.
				if(AssetLoader.texts[textIndex][i + scrollPos].length() > 0 && AssetLoader.texts[textIndex][i + scrollPos].charAt(0) == ' ') {
					
					g.setColor(0xff0000);
					g.drawString(AssetLoader.texts[textIndex][i + scrollPos], -90 - spaceWidth, i * (rowHeight + rowGap), Graphics.LEFT | Graphics.TOP);	
				}
				else {
					
					g.setColor(0);
					g.drawString(AssetLoader.texts[textIndex][i + scrollPos], -90, i * (rowHeight + rowGap), Graphics.LEFT | Graphics.TOP);
				}
			}
			else {
				
				if(highlight == i + scrollPos) {
					
					g.setColor(0xff0000);
				}
				else {
					
					g.setColor(0);
				}
				
				// An empty label skips the whole row, value included.
				if(labels[i + scrollPos].length() <= 0)
					continue;
				g.drawString(labels[i + scrollPos], -90, i * (rowHeight + rowGap), Graphics.LEFT | Graphics.TOP);
				
				g.setStrokeStyle(Graphics.DOTTED);
				// The dotted leader runs from 3 pixels after the label to 3 pixels before the
				// value, 3 pixels above the next row's top.
				g.drawLine(-90 + labelWidths[i + scrollPos] + 3, -3 + (i + 1) * (rowHeight + rowGap), 90 - valueWidths[i + scrollPos] - 3, -3 + (i + 1) * (rowHeight + rowGap));
				g.setStrokeStyle(Graphics.SOLID);
				
				if(highlight == 0xffffffff) {
					
					g.setColor(0xff0000);
				}
				
				g.drawString(values[i + scrollPos], 90 - valueWidths[i + scrollPos], i * (rowHeight + rowGap), Graphics.LEFT | Graphics.TOP);
			}
		}
		
		if(scrollRange > 0)
			g.setClip(-240, -320, 480, 640);
	}
	
	public final void handleKey(int key) {
		
		// Select keys and -7 all return to parent; pendingScreen and the exit transition perform
		// the switch, and the current screen's visibleCount is set back to 5.
		if(key == -5 || key == -6 || key == Canvas.KEY_NUM5 || key == -7) {
			
			SeagullCanvas.pendingScreen = parent;
			SeagullCanvas.currentScreen.visibleCount = 5;
			
			SeagullCanvas.leftLabelId = 17;
			SeagullCanvas.rightLabelId = -1;
			SeagullCanvas.startExitTransition();
		}
	}
	
	public final void scrollDown() {
		
		// The limit is the row count minus visibleRows. When that is negative, the increment is
		// always undone, so short lists never scroll.
		int maxRange = textIndex == 0xffffffff ? labels.length-visibleRows : AssetLoader.texts[textIndex].length - visibleRows;
		scrollPos++;
		
		if(scrollPos > maxRange)
			scrollPos--;
	}
	
	public final void scrollUp() {
		
		scrollPos--;
		
		if(scrollPos < 0)
			scrollPos = 0;
	}
}
