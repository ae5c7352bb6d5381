/*
 * A vertical list of MenuItem rows drawn around the selection with wrap-around, plus key handling
 * that skips disabled items and steps CycleItem values. addItem accumulates the size figures paint
 * uses, and paint leaves the translation reset and the clip set to the menu size.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Menu {
	
	// Selection
	public int selectedIndex = 0;
	public Vector items = new Vector();
	public int visibleCount = 0;
	public int maxItemWidth = 0; 
	public int totalHeight = 0;
	public int pad;
	
	// Size
	public int width;
	public int height;
	public Menu parent;

	public Menu(final int width, final int height, final int pad) {
		
		this.width  = width;
		this.height = height;
		this.pad    = pad;
	}
	
	public final void addItem(final MenuItem item) {
	    // Every added item is counted as visible; callers may lower visibleCount afterwards.
	    visibleCount++;
	    maxItemWidth = Math.max(item.width, maxItemWidth);
	    totalHeight += item.height;
	    items.addElement(item);
	    
	    // Each CycleItem's width is raised to the widest item so far, so adding a wider item
	    // widens earlier ones too.
	    for(int i = 0; i < items.size(); i++){
	    	if(items.elementAt(i) instanceof CycleItem){
	    		((CycleItem)items.elementAt(i)).width = maxItemWidth;
	    	}
	    }
	}
	
	public void paint(final Graphics g, final int localX, final int localY) {
        
		g.translate(localX, localY);
		// Centres the column on the widest item.
		g.translate(-(maxItemWidth >> 1), 0);
		
		int start;

		// Example: 5 items, visibleCount 3 and selection 0 give start 4, so rows 4, 0 and 1 are
		// drawn with 0 in the middle.
		if((start = selectedIndex - (visibleCount >> 1)) < 0)
			start += items.size();
		
		for (int i = 0; i < visibleCount; i++) {
			
			final int cursor = (i + start) % items.size();
			MenuItem currItem = (MenuItem) items.elementAt(cursor);
			currItem.paint(g, selectedIndex == cursor);
			
			g.translate(0, currItem.height);
		}
		
		g.translate(-g.getTranslateX(), 
					-g.getTranslateY());
		g.setClip(0, 0, width, height);
	}
	

	/**
	 * Only the sound toggle acts: it flips playSound and calls playSound(0), which just stops when
	 * sound is now off.
	 */
	public static void toggleSound(CycleItem item){
		
		if(item == SeagullCanvas.soundToggle){
				
			GameMidlet.playSound = !GameMidlet.playSound;
			
			GameMidlet.stopSound();
			GameMidlet.playSound(0); 
				
		}
	}
	
	public void handleKey(int keyCode) {
		
		final int previousIndex = selectedIndex;
		
		// Keys -2 and 8 move down and -1 and 2 move up, both wrapping. -3 steps the selected cycle
		// item back, and -4, -5, -6 or 5 step it forward.
		if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
		
			selectedIndex++;
			
			if (selectedIndex > items.size() - 1)
				selectedIndex = 0;
		}
		else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
			
			selectedIndex--;
			
			if  (selectedIndex < 0)
				selectedIndex = items.size() - 1;
		}
		if(keyCode == -3 && selectedItem() instanceof CycleItem) {
			
			((CycleItem)selectedItem()).previous();
			toggleSound((CycleItem)selectedItem());
		
		} else if((keyCode == -4 || keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) && selectedItem() instanceof CycleItem) {
					
			((CycleItem)selectedItem()).next();
			toggleSound((CycleItem)selectedItem());
		}
		// Disabled items are skipped by repeating a key that moved the selection, while any item
		// is enabled
		boolean anyEnabled = false;
		for (int i = 0; i < items.size(); i++)
			anyEnabled |= ((MenuItem)items.elementAt(i)).enabled;
		
		// Recursion ends once an enabled item is reached. Left and right keys never recurse,
		// because they do not move the selection.
		if(!((MenuItem)items.elementAt(selectedIndex)).enabled && anyEnabled && selectedIndex != previousIndex)
			handleKey(keyCode);
	}
	public final MenuItem selectedItem() {
		
		if(items.size() > 0)
			return (MenuItem) items.elementAt(selectedIndex);
	
		return null;
	}
}
