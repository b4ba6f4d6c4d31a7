/*
 * Holds which game keys are down; Options maps key codes to game actions and calls set on press
 * and release.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

// The keys the game reads: arrows or 2/4/6/8 and FIRE or 5.
public final class KeyState {
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean push;
	public boolean brake;
	public boolean jump;

	void set(int gameAction, boolean on) {
		switch (gameAction) {
		case Canvas.UP: up = on; break;
		case Canvas.DOWN: down = on; break;
		// LEFT and RIGHT each drive two flags, so brake and push follow the arrows.
		case Canvas.LEFT: left = on; brake = on; break;
		case Canvas.RIGHT: right = on; push = on; break;
		case Canvas.FIRE: jump = on; break;
		default: break;
		}
	}
}
