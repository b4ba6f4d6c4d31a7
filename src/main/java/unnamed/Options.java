package unnamed;

import bbs.framework.starter.BBSStarter;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// The game's canvas: screen size, settings, images, bitmap text and the keys.
public abstract class Options extends GameCanvas implements Runnable {
	public BBSStarter midlet;
	public int width;
	public int height;
	public int screenWidth;
	public int level = 1;
	public int mode = 1;
	public boolean soundOn = false;
	public boolean musicOn = false;
	public boolean vibrationOn = false;
	public volatile boolean running = true;

	// glyphs for chars 32..126, one Sprite a font
	Sprite[] fonts;
	Graphics graphics;
	// held: true while the key is down; pressed: keys that went down since the last frame
	final KeyState held = new KeyState();
	KeyState pressed = new KeyState();
	int keyCode;
	private Hashtable images = new Hashtable();

	public Options(BBSStarter midlet) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		screenWidth = width;
		graphics = getGraphics();
	}

	public Image getImage(String path) {
		Image image = (Image) images.get(path);
		if (image == null) {
			try {
				image = Image.createImage("/res/" + path);
			} catch (java.io.IOException e) {
				throw new RuntimeException("missing image " + path);
			}
			images.put(path, image);
		}
		return image;
	}

	/**
	 * Draws text, or chars where text is null, in the glyphs of fonts[font]. A NUL char takes no room.
	 */
	public void drawText(Graphics g, int x, int y, String text, char[] chars, int font, int anchor) {
		if (text != null) {
			chars = text.toCharArray();
		}
		if (chars == null) {
			return;
		}
		Sprite glyphs = fonts[font];
		int w = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] != 0) w += glyphs.frameWidth;
		}
		if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= w;
		if ((anchor & Graphics.VCENTER) != 0) y -= glyphs.frameHeight / 2;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= glyphs.frameHeight;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 32 && chars[i] <= 126) {
				glyphs.draw(g, chars[i] - 32, x, y, Graphics.TOP | Graphics.LEFT);
			}
			if (chars[i] != 0) x += glyphs.frameWidth;
		}
	}

	protected void keyPressed(int code) {
		setKey(code, true);
	}

	protected void keyReleased(int code) {
		setKey(code, false);
	}

	private synchronized void setKey(int code, boolean down) {
		int action;
		switch (code) {
		case Canvas.KEY_NUM2: action = UP; break;
		case Canvas.KEY_NUM8: action = DOWN; break;
		case Canvas.KEY_NUM4: action = LEFT; break;
		case Canvas.KEY_NUM6: action = RIGHT; break;
		case Canvas.KEY_NUM5: action = FIRE; break;
		default: action = getGameAction(code);
		}
		held.set(action, down);
		if (down) {
			pressed.set(action, true);
			keyCode = code;
		}
	}

	// The keys that went down since the last call; the next frame starts with none.
	synchronized KeyState takePressed() {
		KeyState ks = pressed;
		pressed = new KeyState();
		return ks;
	}
}
