package unnamed;

import javax.microedition.lcdui.Graphics;

// Menus of text items: up and down move the selection, FIRE picks it.
public abstract class ListMenu extends Menu {
	public String[][] items;

	public ListMenu(Options options) {
		super(options);
		items = getMenuItems();
	}

	public abstract String[][] getMenuItems();

	// item is 1-based, and 1 on a menu without items.
	public abstract void handleSelect(Options opt, int item);

	public void handleInput(Options opt, KeyState ks, int key) {
		super.handleInput(opt, ks, key);
		int count = items[currentMenu - 1].length;
		if (ks.up && count > 0) {
			selected = (selected + count - 1) % count;
		} else if (ks.down && count > 0) {
			selected = (selected + 1) % count;
		} else if (ks.jump) {
			handleSelect(opt, selected + 1);
		}
	}

	/**
	 * Draws the current items from (x + margin, y), rowHeight apart, in font; the selected one in
	 * selectedFont behind a '>' in markerFont.
	 */
	protected void drawItems(Options opt, Graphics g, int x, int y, int margin, int rowHeight, int font,
			int selectedFont, int markerFont) {
		String[] list = items[currentMenu - 1];
		for (int i = 0; i < list.length; i++) {
			int rowY = y + i * rowHeight;
			if (i == selected) {
				opt.drawText(g, x + margin, rowY, ">", null, markerFont, Graphics.TOP | Graphics.LEFT);
				opt.drawText(g, x + 2 * margin + opt.fonts[markerFont].frameWidth, rowY, list[i], null, selectedFont,
						Graphics.TOP | Graphics.LEFT);
			} else {
				opt.drawText(g, x + margin, rowY, list[i], null, font, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
