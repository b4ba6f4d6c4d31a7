/*
 * Shows the game through Phone and checks that it opens on menu 1 in mode 1 with sound, music and
 * vibration off. FIRE then opens menu 2, whose items[1] holds 5 entries.
 */
package unnamed;

import static org.junit.Assert.*;

import game.SkateGame;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheSplashThenTheMainMenuOnFire() {
		SkateGame game = Phone.shown();
		ListMenu menu = (ListMenu) ((GameState) game).menu;
		assertEquals(1, game.mode);
		assertEquals(1, menu.currentMenu);
		assertFalse(game.soundOn || game.musicOn || game.vibrationOn);
		Phone.press(game.getKeyCode(Canvas.FIRE));
		assertEquals(2, menu.currentMenu);
		assertEquals(5, menu.items[1].length);
	}
}
