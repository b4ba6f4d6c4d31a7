package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An animated strip: frames cut left to right, then down, from the image that the .sif file names.
public final class Sprite {
	public static final class HitBox {
		// how far the sprite reaches above its feet
		public int top;
	}

	public int x;
	public int y;
	public boolean visible = true;
	public int state;
	public int[] frames;
	public int frameIndex;
	public HitBox hitBox = new HitBox();
	int frameWidth;
	int frameHeight;

	private Image image;
	private int firstFrame;
	private int speed;
	private int transform;
	private int elapsed;
	private Vector registered = new Vector();
	private int[][] stateFrames;
	private int[] delays;

	/**
	 * sif is one line "image.png,frameWidth,frameHeight". frame is drawn while there is no state,
	 * speed is the animation speed in percent and transform a Sprite.TRANS_* value for drawing.
	 */
	public Sprite(GameState st, String sif, int frame, int speed, int transform, int x, int y, int state) {
		String[] fields = Utils.split(new String(Utils.readResource(st, sif)).trim(), ",");
		image = st.getImage(fields[0]);
		frameWidth = Integer.parseInt(fields[1]);
		frameHeight = Integer.parseInt(fields[2]);
		hitBox.top = frameHeight;
		firstFrame = frame;
		this.speed = speed;
		this.transform = transform;
		this.x = x;
		this.y = y;
		this.state = state;
	}

	// Registers the next state, 1-based in call order; last closes the list.
	public void setFrames(int[] frames, int delayMs, boolean last) {
		registered.addElement(new int[][] {frames, {delayMs}});
		if (last) {
			stateFrames = new int[registered.size()][];
			delays = new int[registered.size()];
			for (int i = 0; i < stateFrames.length; i++) {
				int[][] entry = (int[][]) registered.elementAt(i);
				stateFrames[i] = entry[0];
				delays[i] = entry[1][0];
			}
			registered = null;
		}
	}

	// Returns the animation steps that times runs of the state take.
	public int setState(int state, int times) {
		if (this.state != state) {
			setAnimation(state, 0);
		}
		return frames.length * times;
	}

	public void setAnimation(int state, int frame) {
		this.state = state;
		frames = stateFrames[state - 1];
		frameIndex = frame;
		elapsed = 0;
	}

	/**
	 * Runs state for delta ms and says whether it stepped a frame. The last frame wraps when loop,
	 * else it stays and still reports each step.
	 */
	public boolean animate(int state, int frame, int delta, boolean loop) {
		if (this.state != state) {
			setAnimation(state, frame);
		}
		elapsed += delta * speed / 100;
		if (elapsed < delays[state - 1]) {
			return false;
		}
		elapsed = 0;
		if (frameIndex < frames.length - 1) {
			frameIndex++;
		} else if (loop) {
			frameIndex = 0;
		}
		return true;
	}

	void draw(Graphics g, int frame, int x, int y, int anchor) {
		int columns = image.getWidth() / frameWidth;
		g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
				transform, x, y, anchor);
	}

	// Draws the current frame with its feet at (x, y) on the screen.
	void paint(Graphics g, int x, int y) {
		draw(g, state == 0 ? firstFrame : frames[frameIndex], x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
