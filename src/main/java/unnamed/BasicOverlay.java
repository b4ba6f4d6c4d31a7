/*
 * Paints the loading screen as a black background with a white outlined bar, three quarters of the
 * screen wide at mid-height, filled to the load percent, with the percent written centred just
 * below it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The loading screen: a bar filled progress/maxProgress and the percent in the given font.
public abstract class BasicOverlay extends Overlay {
	private int font;

	public BasicOverlay(Options opt, int font) {
		this.font = font;
	}

	protected void paint(Options opt, Graphics g) {
		// Integer percent, 0 while maxProgress is 0; e.g. 3 of 8 steps gives 300 / 8 = 37.
		int percent = maxProgress > 0 ? progress * 100 / maxProgress : 0;
		int barWidth = opt.width * 3 / 4;
		int x = (opt.width - barWidth) / 2;
		int y = opt.height / 2;
		g.setColor(0x000000);
		g.fillRect(0, 0, opt.width, opt.height);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, barWidth, 8);
		g.fillRect(x, y, barWidth * percent / 100, 8);
		opt.drawText(g, opt.width / 2, y + 12, percent + "%", null, font, Graphics.TOP | Graphics.HCENTER);
	}
}
