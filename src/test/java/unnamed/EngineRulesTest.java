/*
 * Checks engine rules on a separate game from Phone.newGame that has no frame loop of its own:
 * Sprite timing and frame stepping, TileMap edges and wrapping, Utils.split, and Options.drawText
 * placement read back from drawn pixels. The tile test loads stage 0 through load mode 3, so it
 * rests on that map's contents.
 */
package unnamed;

import static org.junit.Assert.*;

import game.SkateGame;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// The rules the jobs rest on: animation steps, tiles at the map's edges, splitting and text.
public class EngineRulesTest {
	private final SkateGame game = Phone.newGame();

	@Test
	public void setStateCountsStepsAndAnimateStepsAtEachDelay() {
		Sprite sprite = new Sprite(game, "sprites/shadow.sif", 1, 100, 0, 0, 0, 0);
		sprite.setFrames(new int[] {0, 1, 0}, 60, false);
		sprite.setFrames(new int[] {1}, 30, true);
		// State 1 has 3 frames, so two runs take 6 steps.
		assertEquals(6, sprite.setState(1, 2));
		// 59 ms stays under the 60 ms delay; one more ms reaches it, steps to frame 1 and resets
		// elapsed.
		assertFalse(sprite.animate(1, 0, 59, false));
		assertTrue(sprite.animate(1, 0, 1, false));
		assertEquals(1, sprite.frameIndex);
		assertEquals("the same state keeps its frame", 3, sprite.setState(1, 1));
		assertEquals(1, sprite.frameIndex);
		assertTrue(sprite.animate(1, 0, 60, false));
		// Frame 2 is the last, so without loop the index stays at 2 yet animate still returns
		// true.
		assertTrue("the last frame still reports its steps", sprite.animate(1, 0, 60, false));
		assertEquals(2, sprite.frameIndex);
		assertTrue(sprite.animate(1, 0, 60, true));
		assertEquals("wraps when looping", 0, sprite.frameIndex);
		// Switching state restarts it at the given frame.
		sprite.animate(2, 0, 0, true);
		assertEquals(2, sprite.state);
		assertEquals(0, sprite.frameIndex);
		Sprite slow = new Sprite(game, "sprites/shadow.sif", 0, 50, 0, 0, 0, 0);
		slow.setFrames(new int[] {0, 1}, 60, true);
		// At speed 50, 100 ms counts as 50, still under the 60 ms delay.
		assertFalse("speed 50 halves the time", slow.animate(1, 0, 100, false));
	}

	@Test
	public void getTileIsZeroOutsideTheMapAndShortLinesEndInZeros() {
		Phone.load(game, 0);
		TileMap map = game.tileMap;
		// The widest track line sets cols.
		assertEquals(210, map.cols);
		assertEquals(153, map.getTile(30 * 32, 6 * 32));
		// Any pixel inside the 32 px cell maps to the same tile.
		assertEquals(153, map.getTile(30 * 32 + 31, 7 * 32 + 31));
		assertEquals(0, map.getTile(-1, 6 * 32));
		assertEquals(0, map.getTile(30 * 32, -1));
		// Row 10 lies past rows and column 210 past cols, so both give 0.
		assertEquals(0, map.getTile(30 * 32, 10 * 32));
		assertEquals(0, map.getTile(210 * 32, 6 * 32));
		assertEquals("line 3 stops at column 180", 0, map.getTile(200 * 32, 8 * 32));
		// Reloaded with 6 empty rows, 4 track rows and repeat, column 240 wraps to 240 % 210 = 30.
		map.load(game, 0, 6, 0, 0, 4, true);
		assertEquals("a repeating map starts again", 153, map.getTile((210 + 30) * 32, 6 * 32));
	}

	@Test
	public void splitTakesSeveralCharSeparatorsAndDropsAnEmptyEnd() {
		assertArrayEquals(new String[] {"Player,2,7", "", "x"}, Utils.split("Player,2,7\r\n\r\nx\r\n", "\r\n"));
		assertArrayEquals(new String[] {"a", "b\r"}, Utils.split("a\nb\r", "\n"));
		assertArrayEquals(new String[] {"", "1"}, Utils.split(",1", ","));
	}

	@Test
	public void drawTextAnchorsAndSkipsNulChars() {
		Image screen = Image.createImage(100, 20);
		Graphics g = screen.getGraphics();
		game.drawText(g, 100, 0, null, new char[] {0, 0, '7'}, 2, Graphics.RIGHT | Graphics.TOP);
		// The black span 44..55 is 12 px for two chars, so glyphs are 6 px: HCENTER moves x from
		// 50 to 44, and the NUL-free '7' above ends at 100, covering 94..99.
		game.drawText(g, 50, 20, "ab", null, 2, Graphics.HCENTER | Graphics.BOTTOM);
		int[] row = new int[100];
		screen.getRGB(row, 0, 100, 0, 3, 100, 1);
		assertEquals("'7' alone, at the right", 0, row[94] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[93] & 0xFFFFFF);
		screen.getRGB(row, 0, 100, 0, 15, 100, 1);
		assertEquals("\"ab\" centred at 50, ending at the bottom", 0, row[44] & 0xFFFFFF);
		assertEquals(0, row[55] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[56] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[43] & 0xFFFFFF);
	}
}
