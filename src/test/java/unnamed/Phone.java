package unnamed;

import bbs.framework.starter.BBSStarter;
import game.SkateGame;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

// Runs game.SkateBoard in MicroEmulator without a window, once a JVM, and plays it as a player would.
final class Phone {
	static final Vector<String> messages = new Vector<String>();
	private static BBSStarter midlet;

	static synchronized BBSStarter start(String... deviceArgs) {
		if (midlet == null) {
			Message.addListener((level, title, text, error) -> messages.add(text));
			String[] args = new String[deviceArgs.length + 3];
			System.arraycopy(deviceArgs, 0, args, 0, deviceArgs.length);
			args[deviceArgs.length] = "--appclassloader";
			args[deviceArgs.length + 1] = "system";
			args[deviceArgs.length + 2] = "game.SkateBoard";
			Headless.main(args);
			midlet = (BBSStarter) MIDletBridge.getCurrentMIDlet();
			await(() -> Display.getDisplay(midlet).getCurrent() != null);
		}
		return midlet;
	}

	// The menus of the shown game, opened on menu: its first item, with no slide.
	static ListMenu openMenu(int menu) {
		SkateGame game = shown();
		game.mode = 1;
		ListMenu menus = (ListMenu) ((GameState) game).menu;
		menus.switchMenu(menu, 0);
		long openedAt = ((GameState) game).lastFrame;
		await(() -> ((GameState) game).lastFrame > openedAt);
		return menus;
	}

	// The game on the screen, run by its own frame loop.
	static SkateGame shown() {
		return (SkateGame) Display.getDisplay(start()).getCurrent();
	}

	// Presses and releases a key, then waits until the frame loop has handled it.
	static void press(int keyCode) {
		GameState game = shown();
		long pressedAt = System.currentTimeMillis();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		await(() -> game.lastFrame > pressedAt);
		long takenAt = game.lastFrame;
		await(() -> game.lastFrame > takenAt);
	}

	// Waits up to 5 s for the frame loop to make done true.
	static void await(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			sleep(50);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// A game of its own, not shown and with no loop: a test runs its frames.
	static SkateGame newGame() {
		return new SkateGame(start());
	}

	// Loads stage level and enters play; the next frames run 33 ms apart.
	static SkateLevel load(SkateGame game, int level) {
		game.level = level;
		game.mode = 3;
		frames(game, 1);
		return (SkateLevel) game.playerSprites;
	}

	static void frames(GameState game, int count) {
		for (int i = 0; i < count; i++) {
			game.frame(game.lastFrame + 33);
		}
	}
}
