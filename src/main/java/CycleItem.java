/*
 * A menu row that also shows one of several value sprites beside its label; next and previous step
 * through the values with wrap-around.
 */
import javax.microedition.lcdui.Graphics;

public final class CycleItem extends MenuItem {
	public int frameCount;
	public int current = 1;
	/**
	 * Value sprites come in pairs starting at this index: baseIndex + current * 2 is the
	 * highlighted look and the index after it is the plain look.
	 */
	public int baseIndex;
	public int[] widths;
	
	public CycleItem(int imageIndex, int cycledImageId, int frameCount, int ySpacing, int paddingWidth) {
		
		super(imageIndex, ySpacing, paddingWidth);
		
		baseIndex = cycledImageId;
		this.frameCount = frameCount;
		current = 0;
		widths = new int[frameCount];
		int biggest = 0;
		
		for(int i = 0; i < frameCount; i++){
			
			widths[i] = AssetLoader.frameWidth(baseIndex + i, 0);
			biggest = Math.max(biggest, widths[i]);
		}
	}
	
	public final void paint(final Graphics g, final boolean isHighlighted) {

		super.paint(g, isHighlighted);

		// The value is drawn past the label at xOffset + 4 + halfWidth * 2; a width of 41 with the
		// default xOffset gives 10 + 4 + 40 = 54.
		if(isHighlighted)
			AssetLoader.drawSprite(baseIndex + (current << 1), 0, xOffset + 4 + (halfWidth << 1), 0, g);
		else
			AssetLoader.drawSprite(baseIndex + (current << 1) + 1, 0, xOffset + 4 + (halfWidth << 1), 0, g);
	}
	
	/**
	 * Wraps to 0 after frameCount - 1; previous wraps the other way.
	 */
	public final void next() {
		current++;
		
		if(current >= frameCount)
			current = 0;
	}
	
	public final void previous() {
		current--;
		
		if(current < 0)
			current = frameCount - 1;
	}

}
