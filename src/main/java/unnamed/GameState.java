package unnamed;

import bbs.framework.starter.BBSStarter;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The frame loop. Modes: 1 menus, 3 load stage level, 0 play, 7 stage won and 9 game won; the
 * last two are drawn by renderFrame.
 */
public abstract class GameState extends Options {
	private static final int FRAME_MS = 33;

	public TileMap tileMap;
	public Overlay overlay;
	public CommandHandler commandHandler;
	public int stage;
	public long now;
	public int score;

	Vector scenes = new Vector();
	Menu menu;
	Hashtable sounds = new Hashtable();
	long lastFrame;

	public GameState(BBSStarter midlet) {
		super(midlet);
		commandHandler = createController();
		menu = createMenuScreen();
		overlay = createOverlay();
		String[] names = getSpriteNames();
		fonts = new Sprite[names.length];
		for (int i = 0; i < names.length; i++) {
			fonts[i] = new Sprite(this, "sprites/" + names[i] + ".sif", 0, 100, 0, 0, 0, 0);
		}
	}

	protected abstract CommandHandler createController();

	public abstract String[] getSpriteNames();

	public abstract Menu createMenuScreen();

	public abstract Overlay createOverlay();

	public abstract void loadStage();

	public abstract void renderFrame(Graphics g);

	public abstract void onKey(KeyState ks, int key);

	public void run() {
		lastFrame = System.currentTimeMillis();
		while (running) {
			frame(System.currentTimeMillis());
			long wait = FRAME_MS - (System.currentTimeMillis() - now);
			pause(wait > 0 ? wait : 1);
		}
	}

	// One frame of the current mode at time ms, drawn and shown.
	void frame(long time) {
		now = time;
		int frameDelta = (int) (now - lastFrame);
		lastFrame = now;
		KeyState pressedNow = takePressed();
		if (mode == 1) {
			menu.handleInput(this, pressedNow, keyCode);
			if (mode == 1) {
				menu.render(this, graphics);
			}
		} else if (mode == 3) {
			stage = level;
			scenes.removeAllElements();
			mode = 0;
			overlay.progress = 0;
			overlay.reset();
			loadStage();
		} else {
			onKey(held, keyCode);
			for (int i = 0; i < scenes.size(); i++) {
				SpriteScene scene = (SpriteScene) scenes.elementAt(i);
				if (scene.sceneMode == 1) {
					scene.updateWorld(this, frameDelta);
				}
			}
			renderFrame(graphics);
			overlay.update(this);
		}
		flushGraphics();
	}

	public void addSprite(SpriteScene scene) {
		scenes.addElement(scene);
	}

	// Moves every scene sprite from tiles to pixels and restarts the frame clock.
	public void prepareScene() {
		for (int i = 0; i < scenes.size(); i++) {
			Sprite[] sprites = ((SpriteScene) scenes.elementAt(i)).sprites;
			for (int j = 0; j < sprites.length; j++) {
				sprites[j].x *= tileMap.tileWidth;
				sprites[j].y *= tileMap.tileHeight;
			}
		}
		lastFrame = System.currentTimeMillis();
	}

	// A player for "/res/sounds/NAME.wav"; with no audio device the sound stays silent.
	public void loadSound(String name) {
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/" + name + ".wav"), "audio/x-wav");
			player.realize();
			player.prefetch();
			sounds.put(name, player);
		} catch (Exception e) {
			// no audio device: the game goes on silently
		}
	}

	public void playSound(String name) {
		Player player = (Player) sounds.get(name);
		if (soundOn && player != null) {
			try {
				player.stop();
				player.setMediaTime(0L);
				player.start();
			} catch (Exception e) {
			}
		}
	}

	public void addScore(int points) {
		score += points;
	}

	// Blocks the loop for ms.
	public void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
