/*
 * Drives the shown game's menus through Phone, which sets mode 1, opens a menu on its first item
 * without a slide and waits two frames after each key, then reads selection, flags, labels and
 * music state, some through reflection on MenuScreen's private fields. Menu 2 is the main menu,
 * menu 3 the settings and menu 4 where a stage is started.
 */
package unnamed;

import static org.junit.Assert.*;

import game.MenuScreen;
import game.SkateGame;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import org.junit.Test;

// The menus of the running MIDlet, played with its keys.
public class MenuTest {
	private final SkateGame game = Phone.shown();

	@Test
	public void mainMenuSelectionWrapsAndTransitionsSlideIn() {
		ListMenu menu = Phone.openMenu(2);
		Phone.press(game.getKeyCode(Canvas.UP));
		// UP from item 0 gives (0 + 5 - 1) % 5 = 4, so menu 2 has five items; DOWN from 4 wraps to
		// 0.
		assertEquals(4, menu.selected);
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(0, menu.selected);
		Phone.press(game.getKeyCode(Canvas.DOWN));
		Phone.press(Canvas.KEY_NUM8);
		// The third item opens menu 3 with a sideways slide that starts offsetX at the width.
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("SOZLAMALAR", 3, menu.currentMenu);
		assertTrue(menu.offsetX > 0 && menu.offsetX < game.width);
		// Integer offsetX * 2 / 3 each menu frame reaches 0; e.g. 240 goes 160, 106, 70, 46, 30,
		// 20, 13, 8, 5, 3, 2, 1, 0.
		Phone.await(() -> menu.offsetX == 0);
		assertEquals(0, menu.offsetX);
		menu.switchMenu(3, 2);
		assertEquals(game.height, menu.offsetY);
	}

	@Test
	public void settingsFlipFlagsAndLabelsThenGoBack() {
		ListMenu menu = Phone.openMenu(3);
		// FIRE on row 0 turns sound on; two DOWNs reach row 2, whose FIRE turns vibration on, and
		// each change relabels its row.
		Phone.press(Canvas.KEY_NUM5);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		assertTrue(game.soundOn);
		assertFalse(game.musicOn);
		assertTrue(game.vibrationOn);
		assertEquals("OVOZ BOR", menu.items[2][0]);
		assertEquals("MUSIQA YO'Q", menu.items[2][1]);
		assertEquals("QALTIRASH BOR", menu.items[2][2]);
		// Firing the same row again turns it back off.
		Phone.press(Canvas.KEY_NUM5);
		assertFalse(game.vibrationOn);
		assertEquals("QALTIRASH YO'Q", menu.items[2][2]);
		Phone.press(Canvas.KEY_NUM8);
		// The fourth row returns to menu 2.
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(2, menu.currentMenu);
	}

	@Test
	public void musicPlaysOnceInTheMenusAndStopsWhenTurnedOffOrAStageStarts() throws Exception {
		Field stream = MenuScreen.class.getDeclaredField("musicStream");
		stream.setAccessible(true);
		Field player = MenuScreen.class.getDeclaredField("player");
		player.setAccessible(true);
		ListMenu menu = Phone.openMenu(3);
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		// Music comes on asynchronously, so the test waits for the label.
		Phone.await(() -> menu.items[2][1].equals("MUSIQA BOR"));
		assertEquals("MUSIQA BOR", menu.items[2][1]);
		Object playing = stream.get(menu);
		assertNotNull(playing);
		Player music = (Player) player.get(menu);
		Phone.press(Canvas.KEY_NUM5);
		// Turning music off clears musicStream and closes the player.
		assertNull(stream.get(menu));
		assertEquals("released when turned off", Player.CLOSED, music.getState());
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> menu.items[2][1].equals("MUSIQA BOR"));
		playing = stream.get(menu);
		music = (Player) player.get(menu);
		Phone.openMenu(4);
		// Opening another menu keeps the same stream, so the music is not restarted.
		assertSame("started once", playing, stream.get(menu));
		game.level = 1;
		// With level 1, FIRE on menu 4's first item starts a stage, and entering play clears the
		// stream and closes the player.
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.mode == 0);
		assertEquals(0, game.mode);
		assertNull(stream.get(menu));
		assertEquals("released when a stage starts", Player.CLOSED, music.getState());
		Phone.openMenu(4);
		assertNotNull("back in the menus", stream.get(menu));
		game.musicOn = false;
		Phone.openMenu(2);
		// With musicOn false, reopening a menu drops the stream.
		assertNull(stream.get(menu));
	}

	@Test
	public void moreGamesOpensThePublishersLink() {
		Phone.openMenu(2);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM2);
		// Two UPs go 0, 4, 3; that item reports the publisher's URL while the frame loop keeps
		// running.
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> Phone.messages.size() > 0);
		assertTrue(Phone.messages.toString(), Phone.messages.toString().contains("http://www.games-publisher.example/?partner=R13"));
		assertTrue(game.running);
	}

	@Test
	public void characterSelectWrapsAndStartsTheStageWithThatRider() throws Exception {
		ListMenu menu = Phone.openMenu(2);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("O'RGANISH", 4, menu.currentMenu);
		// The first main-menu item sets level 0 before opening menu 4.
		assertEquals(0, game.level);
		Phone.openMenu(2);
		game.level = 3;
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM5);
		assertEquals("O'YIN", 4, menu.currentMenu);
		MenuScreen.selectedCharacter = 1;
		// LEFT wraps character 1 to 5; then KEY_NUM6 and RIGHT both move right, 5 wrapping to 1
		// and on to 2.
		Phone.press(game.getKeyCode(Canvas.LEFT));
		assertEquals(5, MenuScreen.selectedCharacter);
		Phone.press(Canvas.KEY_NUM6);
		Phone.press(game.getKeyCode(Canvas.RIGHT));
		assertEquals(2, MenuScreen.selectedCharacter);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> game.mode == 0);
		assertEquals(0, game.mode);
		// The stage comes from level 3 and characterIndex from the chosen character.
		assertEquals(3, game.stage);
		assertEquals(2, game.characterIndex);
		Field names = MenuScreen.class.getDeclaredField("characterNames");
		names.setAccessible(true);
		assertEquals("the name still shows when the menus reopen", "FAZLIDDIN", ((String[]) names.get(menu))[1]);
		Phone.openMenu(2);
	}
}
