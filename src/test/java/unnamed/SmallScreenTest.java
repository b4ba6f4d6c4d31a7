/*
 * Starts Phone on a 128x160 screen and checks that stage 3 runs at scale 2. Tiles are 16 px and
 * fill the height, and the rider position, lanes and stage end are all halved.
 */
package unnamed;

import static org.junit.Assert.*;

import game.SkateGame;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

// A 128x160 phone: the same stage at half size.
public class SmallScreenTest {
	@Test
	public void theStagePlaysAtHalfSize() {
		Phone.start("--resizableDevice", "128", "160");
		SkateGame game = Phone.newGame();
		assertEquals(160, game.height);
		SkateLevel rider = Phone.load(game, 3);
		assertEquals(2, game.screenScale);
		assertEquals(16, game.tileMap.tileWidth);
		assertEquals(game.height, game.tileMap.rows * game.tileMap.tileHeight);
		assertEquals(32, rider.sprites[0].x);
		assertEquals(112, rider.sprites[0].y);
		assertEquals(90, rider.ceiling[3]);
		assertEquals(130, rider.floor[3]);
		game.keyPressed(Canvas.KEY_NUM6);
		Phone.frames(game, 100);
		assertTrue(rider.sprites[0].x > 32 + 50);
		// The end sits at 6400 / 2 = 3200, so x 3200 keeps mode 0 and x 3201 wins the stage.
		rider.sprites[0].x = 3200;
		rider.updateWorld(game, 33);
		assertEquals(0, game.mode);
		rider.sprites[0].x = 3201;
		rider.updateWorld(game, 33);
		assertEquals("past 6400 / 2 the stage is won", 7, game.mode);
	}
}
