package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// Messages shown one after another, each for showMs, wrapped to a width.
public final class Dialog {
	private String[] messages;
	private int width;
	private int showMs;
	private int font;
	private int step;
	private long shownAt;

	// Shows the first message from now.
	public void init(Options opt, String[] messages, int width, int showMs, int font) {
		this.messages = messages;
		this.width = width;
		this.showMs = showMs;
		this.font = font;
		step = 0;
		shownAt = System.currentTimeMillis();
	}

	public int getStep() {
		return step;
	}

	// Shows the next message from now.
	public void advance(GameState st) {
		step++;
		shownAt = st.now;
	}

	/**
	 * Draws the current message wrapped to the width, its last line ending above y, while it is
	 * younger than showMs; boxed puts a box behind it.
	 */
	public void draw(GameState st, Graphics g, int x, int y, boolean boxed) {
		if (messages == null || step >= messages.length || st.now - shownAt >= showMs) {
			return;
		}
		Sprite glyphs = st.fonts[font];
		int perLine = Math.max(1, width / glyphs.frameWidth);
		Vector lines = new Vector();
		String text = messages[step].trim();
		while (text.length() > perLine) {
			int cut = text.lastIndexOf(' ', perLine);
			if (cut <= 0) {
				cut = perLine;
			}
			lines.addElement(text.substring(0, cut));
			text = text.substring(cut).trim();
		}
		lines.addElement(text);
		int top = y - lines.size() * glyphs.frameHeight;
		if (boxed) {
			g.setColor(0xFFFFFF);
			g.fillRect(x - 2, top - 2, width + 4, lines.size() * glyphs.frameHeight + 4);
			g.setColor(0x000000);
			g.drawRect(x - 2, top - 2, width + 4, lines.size() * glyphs.frameHeight + 4);
		}
		for (int i = 0; i < lines.size(); i++) {
			st.drawText(g, x, top + i * glyphs.frameHeight, (String) lines.elementAt(i), null, font, Graphics.TOP | Graphics.LEFT);
		}
	}
}
