/*
 * Exits from the running MIDlet's main menu by wrapping up to its last item and firing, then
 * checks that the frame loop stopped and that the exit URL was reported just once.
 */
package unnamed;

import static org.junit.Assert.*;

import game.SkateGame;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheMidletAndOpensItsUrl() {
		SkateGame game = Phone.shown();
		Phone.openMenu(2);
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM5);
		Phone.await(() -> Phone.messages.size() > 0);
		assertFalse("the frame loop stops", game.running);
		assertTrue(Phone.messages.toString(), Phone.messages.toString().contains("http://java-portal.example"));
		assertEquals("opened once", Phone.messages.toString().indexOf("java-portal"), Phone.messages.toString().lastIndexOf("java-portal"));
	}
}
