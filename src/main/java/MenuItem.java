/*
 * A menu row drawn as a sprite; its width comes from the sprite's first frame and its height is
 * the spacing plus the padding.
 */
import javax.microedition.lcdui.Graphics;

public class MenuItem{		
		public int imageId;
		public int yOffset;
		public boolean enabled = true;
		public int xOffset = 10;

		public int width;
		public int halfWidth;		
		public int height;
		
		public MenuItem(int imageIndex, int ySpacing, int paddingWidth){

			imageId = imageIndex;
			width	 = AssetLoader.frameWidth(imageId, 0);
			halfWidth = width>>1;
			height   = ySpacing + paddingWidth;
		}
			
		public void paint(final Graphics g, final boolean isHighlighted){
			
			// Sprite imageId is the highlighted look and imageId + 1 is the plain one; yOffset
			// picks the frame.
			if(isHighlighted)
				AssetLoader.drawSprite(imageId, yOffset, xOffset, 0, g);
			else
				AssetLoader.drawSprite(imageId + 1, yOffset, xOffset, 0, g);
		}
	}
