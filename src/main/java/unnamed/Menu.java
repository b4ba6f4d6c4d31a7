package unnamed;

import javax.microedition.lcdui.Graphics;

// The menus, numbered from 1; a transition slides the next one in.
public abstract class Menu {
	public int currentMenu = 1;
	public int offsetX;
	public int offsetY;
	protected int selected;
	protected Options options;

	public Menu(Options options) {
		this.options = options;
	}

	/**
	 * menu > 0 opens that menu on its first item, 0 leaves the menus and -1 ends the MIDlet.
	 * Transition 1 slides in sideways, 2 vertically.
	 */
	public void switchMenu(int menu, int transition) {
		if (transition == 1) {
			offsetX = options.width;
		} else if (transition == 2) {
			offsetY = options.height;
		}
		if (menu > 0) {
			currentMenu = menu;
			selected = 0;
		} else if (menu == 0) {
			onLeave(options);
		} else {
			options.midlet.exit();
		}
	}

	// Each menu frame: the slide eases back to 0.
	public void handleInput(Options opt, KeyState ks, int key) {
		offsetX = offsetX * 2 / 3;
		offsetY = offsetY * 2 / 3;
	}

	public abstract void render(Options opt, Graphics g);

	public abstract void onLeave(Options opt);
}
