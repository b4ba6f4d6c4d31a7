/*
 * Checks what happens once the rider passes x 6400. On normal stages, the time left is rated into
 * the game's private totalScore and the next stage loads a frame later. Stage 0 and stage 8 lead
 * back to the menus and clear the scores. crossTheEnd sets the start time so the countdown reads a
 * chosen value on the very next frame, and totalScore reads the private field by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import game.SkateGame;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// The end of a stage: its rating, the next stage, the tutorial's end and the end screen.
public class StageEndTest {
	private final SkateGame game = Phone.newGame();

	private int totalScore() throws Exception {
		Field total = SkateGame.class.getDeclaredField("totalScore");
		total.setAccessible(true);
		return total.getInt(game);
	}

	// Puts the rider past the stage's end with countdown seconds left at the next frame.
	private void crossTheEnd(SkateLevel rider, int countdown) {
		// At the next frame, lastFrame + 33, the elapsed time is (70 - countdown) s plus 500 ms.
		// For 40 that is 30500 ms, which keeps the count halfway inside a second.
		rider.startTime = ((GameState) game).lastFrame + 33 - (70 - countdown) * 1000L - 500;
		rider.sprites[0].x = 6401;
	}

	@Test
	public void stageEndRatesTheTimeLeftThenTheNextStageLoads() throws Exception {
		SkateLevel rider = Phone.load(game, 1);
		crossTheEnd(rider, 40);
		Phone.frames(game, 1);
		assertEquals("JUDA AJOYIB!: 40 + 50", 90, totalScore());
		assertEquals(2, game.level);
		// Mode 3 lasts one frame, and the next frame loads stage 2 as a new SkateLevel.
		assertEquals(3, game.mode);
		Phone.frames(game, 1);
		assertEquals(0, game.mode);
		assertEquals(2, game.stage);
		assertNotSame(rider, game.playerSprites);
	}

	@Test
	public void ratingBonusFollowsTheTimeLeft() throws Exception {
		// Each pair is a countdown and the expected gain. Below 20 seconds, nothing at all is
		// added.
		int[][] bonusAfter = {{30, 60}, {25, 45}, {20, 30}, {19, 0}};
		for (int i = 0; i < bonusAfter.length; i++) {
			int before = totalScore();
			crossTheEnd(Phone.load(game, 7), bonusAfter[i][0]);
			Phone.frames(game, 1);
			assertEquals("countdown " + bonusAfter[i][0], bonusAfter[i][1], totalScore() - before);
		}
	}

	@Test
	public void tutorialShowsItsMessagesAsTheCameraPassesThenReturnsToTheMenus() throws Exception {
		SkateLevel rider = Phone.load(game, 0);
		Field field = SkateLevel.class.getDeclaredField("dialog");
		field.setAccessible(true);
		Dialog dialog = (Dialog) field.get(rider);
		assertEquals(0, dialog.getStep());
		int[] cameraPasses = {500, 1500, 3000, 4500};
		for (int i = 0; i < cameraPasses.length; i++) {
			rider.sprites[0].x = cameraPasses[i];
			// 40 frames let the camera reach each x, and the dialog advances one step each time.
			Phone.frames(game, 40);
			assertEquals(i + 1, dialog.getStep());
		}
		rider.totalScore = 50L;
		crossTheEnd(rider, 40);
		Phone.frames(game, 1);
		assertEquals(1, game.mode);
		assertEquals(1, game.level);
		assertEquals(0L, rider.totalScore);
		assertEquals(0, totalScore());
	}

	@Test
	public void endScreenAfterStageEightShowsTheTotalThenTheMenus() throws Exception {
		SkateLevel rider = Phone.load(game, 8);
		rider.totalScore = 100L;
		crossTheEnd(rider, 40);
		rider.updateWorld(game, 33);
		assertEquals(7, game.mode);
		Image screen = Image.createImage(game.width, game.height);
		game.renderFrame(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 2, 2, 1, 1);
		// Rendering the end screen also returns to the menus and clears both totals, as the
		// asserts right after check.
		assertEquals("menu/end.png", 0x145A28, rgb[0] & 0xFFFFFF);
		assertEquals(1, game.mode);
		assertEquals(1, game.level);
		assertEquals(0L, rider.totalScore);
		assertEquals(0, totalScore());
	}
}
