package unnamed;

import javax.microedition.lcdui.Graphics;

// What is shown while a stage loads: progress steps out of maxProgress.
public abstract class Overlay {
	public int maxProgress;
	public int progress;

	// One step more, drawn and shown at once.
	public void advance(GameState st) {
		progress++;
		paint(st, st.graphics);
		st.flushGraphics();
	}

	protected abstract void paint(Options opt, Graphics g);

	// before a stage loads
	public abstract void reset();

	// each play frame
	public abstract void update(Options opt);
}
