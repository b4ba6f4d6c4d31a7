/*
 * Drives a SkateGame from Phone through whole stages with key presses and frames, then checks the
 * rider's sprites, lanes, score, sounds and screen pixels. Phone.load hands back the SkateLevel
 * whose sprites[0] is the rider, and the tests change its fields directly to put it at a chosen
 * spot. rideInto reuses stage 0 by dropping the rider just before an obstacle and pushing until
 * its state changes. JUnit builds a new instance for each test, so the game field starts fresh
 * each time, but the static MenuScreen.selectedCharacter keeps whatever value a test sets.
 */
package unnamed;

import static org.junit.Assert.*;

import game.MenuScreen;
import game.SkateGame;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.Test;

// Stage loading and riding, frame by frame, 33 ms apart.
public class RidingTest {
	private final SkateGame game = Phone.newGame();

	/**
	 * Reads a single pixel and masks off alpha, so colors compare as plain 0xRRGGBB.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void loadingFillsTheBarAndBuildsTheChosenRider() {
		// Set before load, because load builds the rider from this static.
		MenuScreen.selectedCharacter = 3;
		SkateLevel rider = Phone.load(game, 2);
		assertEquals(0, game.mode);
		assertEquals(2, game.stage);
		assertEquals("1 level-file line + 10", 11, game.overlay.maxProgress);
		assertEquals(game.overlay.maxProgress, game.overlay.progress);
		assertEquals(64, rider.sprites[0].x);
		assertEquals(224, rider.sprites[0].y);
		assertEquals(40, rider.sprites[0].hitBox.top);
		// ceiling and floor are read here at the loaded stage's index, 2.
		assertEquals(180, rider.ceiling[2]);
		assertEquals(260, rider.floor[2]);
		assertEquals(32, game.tileMap.tileWidth);
		assertEquals(10, game.tileMap.rows);
	}

	@Test
	public void pushBrakeLanesJumpCameraAndTheTimeAndStageOnScreen() {
		SkateLevel rider = Phone.load(game, 1);
		Sprite body = rider.sprites[0];
		// Holding 6 pushes. 90 frames are 2970 ms, two whole seconds, so a countdown from 70 shows
		// 68.
		game.keyPressed(Canvas.KEY_NUM6);
		Phone.frames(game, 90);
		assertTrue("the first push starts the clock", rider.startTime != 0L);
		assertEquals(68, rider.countdown);
		int x = body.x;
		Phone.frames(game, 10);
		// Ten frames at 3 px each add 30.
		assertEquals("speed 3 after 60 held frames", x + 30, body.x);
		assertTrue("the camera follows", game.tileMap.cameraX > body.x - game.width);
		game.keyReleased(Canvas.KEY_NUM6);
		// LEFT and DOWN are game actions mapped through getKeyCode, while 2, 5 and 6 are raw
		// number keys.
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		Phone.frames(game, 40);
		x = body.x;
		Phone.frames(game, 10);
		assertEquals("braked to a stop", x, body.x);
		game.keyReleased(game.getKeyCode(Canvas.LEFT));
		// 2 lifts the rider to this stage's ceiling and DOWN brings it back to the floor; DOWN
		// stays held while 5 jumps.
		game.keyPressed(Canvas.KEY_NUM2);
		Phone.frames(game, 40);
		assertEquals(rider.ceiling[1], body.y);
		game.keyReleased(Canvas.KEY_NUM2);
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		Phone.frames(game, 60);
		assertEquals(rider.floor[1], body.y);
		game.keyPressed(Canvas.KEY_NUM5);
		Phone.frames(game, 10);
		assertEquals("jumping", 4, body.state);
		assertTrue(body.y < rider.floor[1] - 10);

		// Renders one frame off screen so the HUD corners can be sampled.
		Image screen = Image.createImage(game.width, game.height);
		game.renderFrame(screen.getGraphics());
		assertEquals("TIME top right", 0xDC2828, pixel(screen, game.width - 7, 2));
		assertEquals("STAGE top left", 0xDC2828, pixel(screen, 2, 2));
		// After stage 0 is loaded, the top-left pixel must be the background color, because that
		// stage draws no STAGE label.
		Phone.load(game, 0);
		game.renderFrame(screen.getGraphics());
		assertEquals("no STAGE on stage 0", 0x808890, pixel(screen, 2, 2));
	}

	// Puts the rider at (x, y) on stage 0, pushing, and runs frames until it takes state.
	private SkateLevel rideInto(int x, int y, int state) {
		SkateLevel rider = Phone.load(game, 0);
		rider.sprites[0].x = x;
		rider.sprites[0].y = y;
		game.keyPressed(Canvas.KEY_NUM6);
		// The loop stops after 100 frames, and the assert below fails if the state never came.
		for (int i = 0; i < 100 && rider.sprites[0].state != state; i++) {
			Phone.frames(game, 1);
		}
		assertEquals(state, rider.sprites[0].state);
		return rider;
	}

	@Test
	public void fallerKnocksTheRiderDownBooksMinusTenAndBlinksForThreeSeconds() {
		// 55 * 32 - 20 = 1740, which is 20 px before tile column 55 of 32-px tiles.
		SkateLevel rider = rideInto(55 * 32 - 20, 224, 6);
		game.keyReleased(Canvas.KEY_NUM6);
		Phone.frames(game, 12);
		assertEquals(-10L, rider.totalScore);
		boolean hidden = false;
		// The rider must be hidden in at least one of these 80 frames (about 2.6 s), then show
		// again after 112 frames in all (about 3.7 s).
		for (int i = 0; i < 80; i++) {
			Phone.frames(game, 1);
			hidden |= !rider.sprites[0].visible;
		}
		assertTrue("blinks", hidden);
		Phone.frames(game, 20);
		assertTrue(rider.sprites[0].visible);
	}

	@Test
	public void kickerFlipsForTwoHundredAStep() {
		// 30 * 32 - 20 = 940. Ten more frames must book at least two 200-point steps.
		rideInto(30 * 32 - 20, 224, 5);
		Phone.frames(game, 10);
		assertTrue(game.score >= 400 && game.score % 200 == 0);
	}

	@Test
	public void railJumpedOntoGrindsAndTheBadgeShowsItsAirTime() {
		SkateLevel rider = Phone.load(game, 0);
		rider.sprites[0].x = 2300;
		game.keyPressed(Canvas.KEY_NUM6);
		Phone.frames(game, 80);
		game.keyPressed(Canvas.KEY_NUM5);
		boolean grinding = false;
		// The loop stops as soon as sprites[2], the badge, shows, and it records whether state 12
		// came up on the way.
		for (int i = 0; i < 120 && !rider.sprites[2].visible; i++) {
			Phone.frames(game, 1);
			grinding |= rider.sprites[0].state == 12;
		}
		assertTrue(grinding);
		assertTrue(rider.sprites[2].visible);
		assertEquals("badge 1 for 101..200", 1, rider.sprites[2].state);
		assertTrue(rider.totalScore > 100 && rider.totalScore <= 200);
	}

	@Test
	public void holdLiftsTheRiderOffItsBoardAndSlidesMoveTheLane() {
		// 3350 and 4150 sit 10 px before tile columns 105 and 130. Each rideInto reloads stage 0.
		SkateLevel rider = rideInto(105 * 32 - 10, 224, 10);
		assertFalse(rider.sprites[1].visible);
		rider = rideInto(130 * 32 - 10, 224, 15);
		// Stage 0's lane bounds move down by 64, two 32-px tiles.
		assertEquals(180 + 64, rider.ceiling[0]);
		assertEquals(260 + 64, rider.floor[0]);
		Phone.frames(game, 40);
		assertTrue("slid down", rider.sprites[0].y > 224 + 32);
	}

	@Test
	public void soundEffectsPlayWhenSoundIsOnAndNeverStopTheGame() {
		final Vector<Object> played = new Vector<Object>();
		SkateLevel rider = rideInto(55 * 32 - 20, 224, 6);
		// No players are loaded, yet with sound on the knock must still leave the game in mode 0.
		assertTrue("no audio device here", ((GameState) game).sounds.isEmpty());
		game.soundOn = true;
		Phone.frames(game, 12);
		assertEquals(0, game.mode);
		// Each proxy Player records its name on start, answers 0 to long-returning calls and null
		// to the rest.
		for (String name : new String[] {"_ahhman", "_ahhgirl"}) {
			((GameState) game).sounds.put(name, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
					(proxy, method, args) -> {
						if (method.getName().equals("start")) played.add(name);
						return method.getReturnType() == long.class ? Long.valueOf(0) : null;
					}));
		}
		// With sound off nothing plays. With sound on, the default character plays _ahhman and
		// characterIndex 4 plays _ahhgirl, in that order.
		game.soundOn = false;
		rider = rideInto(55 * 32 - 20, 224, 6);
		Phone.frames(game, 12);
		assertTrue(played.isEmpty());
		game.soundOn = true;
		rider = rideInto(55 * 32 - 20, 224, 6);
		Phone.frames(game, 12);
		game.characterIndex = 4;
		rider = rideInto(55 * 32 - 20, 224, 6);
		Phone.frames(game, 12);
		assertEquals("[_ahhman, _ahhgirl]", played.toString());
	}
}
