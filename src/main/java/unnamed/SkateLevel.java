/*
 * Runs one side-scrolling skate stage. handleKeys turns the pressed keys into a rider animation
 * state and a cycle count in actionsLeft, and updateWorld plays that state out each frame.
 * updateWorld also reads the tile just above the rider's feet to start falls, grinds, flips and
 * lane shifts. When a state's cycles run out, updateWorld picks the follow-up state and books the
 * gathered air time through tricks, which adds it to totalScore and may start the rating badge.
 * groundY, speed, airTime and the per-stage ceiling and floor arrays are shared by these paths.
 * render draws the time and stage text, the stage 0 tutorial dialog and then the sprites.
 */
package unnamed;

import game.SkateGame;
import javax.microedition.lcdui.Graphics;

// Side-scrolling skateboard level: the rider, an optional separate board sprite and the trick badge.
public final class SkateLevel extends SpriteScene {
	/**
	 * Registers the animation sequences of the three sprites. The board sprite is set up only at
	 * screenScale 1, and every later use of it in this class sits behind the same screenScale
	 * test.
	 */
	public SkateLevel(Options opt, Sprite[] sprites, int mode, int line) {
		super(sprites, mode, line);
		sceneMode = 1;
		if (opt.mode == 0) {
			// Java runs the field initializers for messages and dialog after super returns and
			// before this line, so both are already set here. The dialog width is 80% of the
			// screen, for example 192 px on a 240 px screen. Only opt.mode 0 builds the tutorial
			// dialog.
			this.dialog.init(opt,messages,opt.screenWidth*8/10,100000,2);
		}
		// Seventeen sequences follow, one for each RUNNER_ constant from 1 to 17, so inserting or
		// reordering a call shifts the meaning of every later constant. The sixth (FALL) and
		// sixteenth (HOLD_UP) use the same frames.
		this.sprites[0].setFrames(new int[]{0}, 30, false);
		this.sprites[0].setFrames(new int[]{10,11,12,13}, 240, false);
		this.sprites[0].setFrames(new int[]{1,1,1,1,1,1,1,1,10,11,12,13}, 120, false);
		this.sprites[0].setFrames(new int[]{14,14,15,15,16,16,17,17,17,17,17}, 60, false);
		this.sprites[0].setFrames(new int[]{4,5,5}, 120, false);
		this.sprites[0].setFrames(new int[]{5,5,6,6,6,6,6,6,6,6,6}, 120, false);
		this.sprites[0].setFrames(new int[]{1,5,5,5,5}, 240, false);
		this.sprites[0].setFrames(new int[]{3}, 240, false);
		this.sprites[0].setFrames(new int[]{4}, 240,false);
		this.sprites[0].setFrames(new int[]{7,2}, 30, false);
		this.sprites[0].setFrames(new int[]{17}, 30, false);
		this.sprites[0].setFrames(new int[]{16,16,16}, 30, false);
		this.sprites[0].setFrames(new int[]{7,17,9,9,9,9}, 120, false);
		this.sprites[0].setFrames(new int[]{15,7,2,8,8,8,8,8}, 120, false);
		this.sprites[0].setFrames(new int[]{8,15,16,16,16}, 30, false);
		this.sprites[0].setFrames(new int[]{5,5,6,6,6,6,6,6,6,6,6}, 120, false);
		this.sprites[0].setFrames(new int[]{18,18,19,19}, 120, true);
		// The rider starts in the stand state with a zero frame delta.
		this.sprites[0].animate(RUNNER_STAND, 0, 0, true);
		
		if (((SkateGame) opt).screenScale == 1) {
			this.sprites[1].setFrames(new int[]{0}, 30, false);
			this.sprites[1].setFrames(new int[]{1}, 30, true);
			// The board starts in state 2, the same state it returns to when a bail finishes in
			// updateWorld.
			this.sprites[1].animate(2, 0, 0, true);
		}
		
		// Four badge sequences follow, matching the states 1 to 4 that tricks picks by rating. The
		// count returned by setState in tricks feeds cashLeft, which updateWorld counts down.
		this.sprites[2].setFrames(new int[]{0,1,0,1,0,1,0,1,0,1}, 120, false);
		this.sprites[2].setFrames(new int[]{2,3,4,5,2,3,4,5,2,3,4,5}, 120, false);
		this.sprites[2].setFrames(new int[]{6,7,8,6,7,8,6,7,8}, 120, false);
		this.sprites[2].setFrames(new int[]{9,10,11,9,10,11,9,10,11}, 120, true);
		// The badge stays hidden until tricks shows it, and updateWorld hides it again once
		// cashLeft reaches zero.
		this.sprites[2].visible = false;
	}

	private static final int SPRITE_CHARACTER = 0;
	private static final int SPRITE_SKATEBOARD = 1;
	private static final int SPRITE_CASH = 2;

	// rider animation states, numbered in the order their frames are registered
	private static final int RUNNER_STAND = 1;
	private static final int RUNNER_PUSH = 2;
	private static final int RUNNER_ROLL = 3;
	private static final int RUNNER_JUMP = 4;
	private static final int RUNNER_FLIP_UP = 5;
	private static final int RUNNER_FALL = 6;
	private static final int RUNNER_BRAKE = 7;
	private static final int RUNNER_UP = 8;
	private static final int RUNNER_DOWN = 9;
	private static final int RUNNER_HOLD = 10;
	private static final int RUNNER_CROUCH = 11;
	private static final int RUNNER_SPECIAL = 12;
	private static final int RUNNER_SLIDE_DOWN = 13;
	private static final int RUNNER_SLIDE_UP = 14;
	private static final int RUNNER_SLIDE_FORWARD = 15;
	private static final int RUNNER_HOLD_UP = 16;
	private static final int RUNNER_HOLD_DOWN = 17;

	/**
	 * This st.mode value is set once the rider passes the end x. Every sound call in updateWorld
	 * checks for it.
	 */
	private static final int MODE_STAGE_WON = 7;
	/**
	 * tricks zeroes any air time at or below this value, and the follow-up branches book with a
	 * badge only above it.
	 */
	private static final int NORMAL_BAIL_AIRTIME = 20;
	/**
	 * This is the upper bound of the lowest positive badge tier (1 to 100).
	 */
	private static final int POINTS_AIRTIME = 100;
	/**
	 * Air time above this value gets badge state 2. Values from 101 up to this one get state 1.
	 */
	private static final int FULL_BAIL_AIRTIME = 200;
	/**
	 * This is the actionsLeft value at which a fall or HOLD_UP books the air time and plays the
	 * cry. It runs once per bail, as the count passes through it.
	 */
	private static final int BAIL_STEP = 10;

	/**
	 * Holds the badge cycles left. tricks sets it from setState, and updateWorld lowers it once
	 * per finished badge cycle. At zero the badge is hidden.
	 */
	private int cashLeft = 4;
	/**
	 * Sets the horizontal step per frame. Pushing raises it from 0 to 3, ramps and flips lift 0 to
	 * 1, and a finished fall cycle sets -1, which at scale 1 moves the rider back one pixel per
	 * frame.
	 */
	private int speed = 0;
	/**
	 * Recomputed at the start of each handleKeys call. It is true within 5 px of groundY or while
	 * groundY is still 0.
	 */
	private boolean onGround = true;
	/**
	 * strike and canBounce together let shiftLane act on only the first frame of each ramp
	 * contact.
	 */
	private boolean strike = true;
	private boolean canBounce = true;
	/**
	 * Stores the lane height the rider lands on. It is 0 until first set, and it is updated on
	 * takeoff, in ground states, by grinds, by slide landings and by shiftLane.
	 */
	private int groundY = 0;
	/**
	 * Counts push frames since the last speed step. pushRampFrames is the number of frames per
	 * step.
	 */
	private int pushFrames = 0;
	private int pushRampFrames = 30;
	private int jumpStep = 2;
	/**
	 * Both values are in milliseconds. Within hitCooldown of lastHitTime, hazard tiles start no
	 * new fall and the rider blinks.
	 */
	private long lastHitTime = 0L;
	private int hitCooldown = 3000;
	/**
	 * Holds the seconds left, shown as TIME. The countdown starts only once the first push sets
	 * startTime.
	 */
	public int countdown = 70;
	public long startTime = 0L;
	/**
	 * Collects air time from grinds and slides. tricks adds it to totalScore and resets it to 0.
	 */
	private long airTime = 0L;
	public long totalScore = 0L;

	/**
	 * One entry per stage, so st.stage must stay in 0..8 or the lane checks and shiftLane index out
	 * of range.
	 */
	public int[] ceiling = new int[]{180, 180, 180, 180, 180, 210, 210, 210, 210}; // upper lane bound for each stage
	public int[] floor = new int[]{260, 260, 260, 260, 260, 290, 290, 290, 290}; // lower lane bound for each stage

	private String[] messages = new String[]{
			"Oldinga yurish <6> tugmasi", "Tepaga <2> tugmasi,pastga <8> tugmasi ", 
			"Sakrash uchun <5> tugmasini bosing!","Bu o'yinda <8> ta stage(yo'l)dan iborat. ",
			"Marhamat bu yog'ini o'zingiz o'ynang" };
	private Dialog dialog = new Dialog();

	/**
	 * These buffers are refilled on each layer 0 render. timeText fits "TIME:" plus three digits,
	 * and stageText fits "STAGE:" plus one digit.
	 */
	private char[] scoreDigits = new char[3];
	private char[] timeText = new char[8];
	private char[] stageText = new char[7];
	
	/**
	 * Only chooses states and sets actionsLeft, speed, startTime and groundY; the motion itself
	 * happens in updateWorld. Later setState calls in this method replace earlier ones in the same
	 * frame.
	 */
	public final void handleKeys(GameState st, KeyState ks) {
		// A groundY of 0 means no lane has been recorded yet, so the rider counts as grounded.
		if (Math.abs(sprites[SPRITE_CHARACTER].y-groundY)>=5 && groundY != 0) {
			onGround = false;
		}
		else {
			onGround = true;
		}
		// Far enough off the ground line, brake and up start the two slide states.
		if (Math.abs(groundY - sprites[SPRITE_CHARACTER].y) > 15) {
			// Slides start only from JUMP or CROUCH. Brake has priority over up.
			if (ks.brake) {
				if ((sprites[SPRITE_CHARACTER].state == RUNNER_JUMP || sprites[SPRITE_CHARACTER].state == RUNNER_CROUCH)
						&& sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_DOWN && sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_UP
						&& sprites[SPRITE_CHARACTER].state != RUNNER_FALL && sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_UP
						&& sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN && sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD) {
					if (sprites[SPRITE_CHARACTER].frameIndex == sprites[SPRITE_CHARACTER].frames.length - 1 && sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_DOWN) return;
					actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_DOWN, 1);
				}
			} else if (ks.up && (sprites[SPRITE_CHARACTER].state == RUNNER_JUMP || sprites[SPRITE_CHARACTER].state == RUNNER_CROUCH)
					&& sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_DOWN && sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_UP
					&& sprites[SPRITE_CHARACTER].state != RUNNER_FALL && sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_UP
					&& sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN && sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD) {
				if (sprites[SPRITE_CHARACTER].frameIndex == sprites[SPRITE_CHARACTER].frames.length - 1 && sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_UP) return;
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_UP, 1);
			}
		}
		
		// Ground controls are ignored while an air, fall or grind state is running.
		if (sprites[SPRITE_CHARACTER].state != RUNNER_FALL && sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_UP
				&& sprites[SPRITE_CHARACTER].state != RUNNER_JUMP && sprites[SPRITE_CHARACTER].state != RUNNER_FLIP_UP
				&& sprites[SPRITE_CHARACTER].state != RUNNER_CROUCH && sprites[SPRITE_CHARACTER].state != RUNNER_HOLD
				&& sprites[SPRITE_CHARACTER].state != RUNNER_SPECIAL && sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD
				&& sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN) {
			// Pushing needs ground contact with neither up nor down held.
			if (ks.push && (!ks.up) && (!ks.down) && onGround) {
				// speed grows by one every pushRampFrames frames of pushing, capped at 3
				if (speed < 3) {
					// The first push frame also starts the clock. Trace: frame 1 sets speed 1 and
					// pushFrames 1, frame 30 reaches pushRampFrames and gives speed 2, and frame
					// 60 gives speed 3, which then holds.
					if (startTime == 0L) {
						startTime = st.now;
					}
					++pushFrames;
					if (speed == 0) {
						speed = 1;
					} else if (pushFrames == pushRampFrames) {
						++speed;
						pushFrames = 0;
					}
				} else {
					speed = 3;
				}
				// PUSH runs for one cycle, so holding the key renews it each frame.
				actionsLeft = 1;
				sprites[SPRITE_CHARACTER].setState(RUNNER_PUSH,1);
			} 
			// Braking needs forward speed. Each finished BRAKE cycle in updateWorld lowers speed
			// by one.
			if (ks.brake && (onGround) && speed > 0 && (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_DOWN)) {
				actionsLeft = 1;
				sprites[SPRITE_CHARACTER].setState(RUNNER_BRAKE,1);
			} 
			if (ks.up  && (onGround) && (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_UP || sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_DOWN) ) {
				actionsLeft = 1;
				sprites[SPRITE_CHARACTER].setState(RUNNER_UP,1);
			} 
			if (ks.down  && (onGround)&& (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_UP || sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_DOWN)) {
				actionsLeft = 1;
				sprites[SPRITE_CHARACTER].setState(RUNNER_DOWN,1);
			}  
			// Pressing push, jump or down during an airborne slide turns it into a crouch, which
			// drops the rider back to the lane.
			if ((ks.push ||ks.jump|| ks.down) && ((sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_DOWN )|| (sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_UP)) && (!onGround)) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_CROUCH, 1);
			}
		}
		// This test runs after the ground controls, so a jump replaces a push, brake, up or down
		// chosen in the same frame.
		if (ks.jump && (sprites[SPRITE_CHARACTER].state == RUNNER_ROLL || sprites[SPRITE_CHARACTER].state == RUNNER_UP || sprites[SPRITE_CHARACTER].state == RUNNER_DOWN || sprites[SPRITE_CHARACTER].state == RUNNER_PUSH)) {
			// The takeoff height is saved so that the descents in updateWorld stop at it.
			groundY = sprites[SPRITE_CHARACTER].y;
			actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_JUMP, 1);
		}
	}

	/**
	 * Steps in order: win check, lane tracking and sprite placement, clock, tile reactions, then
	 * either the running state or the choice of follow-up. After that come the badge, blink,
	 * horizontal move and camera. A SLIDE_DOWN or SLIDE_UP cycle can return early and skip
	 * everything after the switch for that frame.
	 */
	public final void updateWorld(GameState st, int frameDelta) {

		// Past x = 6400/screenScale, so 3200 at scale 2, the mode turns 7 and the stage is won. From
		// then on every playSound call in this class is skipped.
		if (sprites[SPRITE_CHARACTER].x > 6400 / ((SkateGame) st).screenScale) {
			st.mode = MODE_STAGE_WON;
		}

		// In ground states groundY follows the rider's height, so later descents land here. ROLL
		// counts only while actionsLeft is under 20.
		if (sprites[SPRITE_CHARACTER].state == RUNNER_ROLL && actionsLeft < 20 ||sprites[SPRITE_CHARACTER].state == RUNNER_UP || 
				sprites[SPRITE_CHARACTER].state == RUNNER_DOWN || sprites[SPRITE_CHARACTER].state == RUNNER_PUSH || 
				sprites[SPRITE_CHARACTER].state == RUNNER_FLIP_UP) {
			groundY = sprites[SPRITE_CHARACTER].y;
		} 

		// The board is placed on the ground line under the rider, so it keeps its height during
		// jumps.
		if (((SkateGame) st).screenScale == 1){
			sprites[SPRITE_SKATEBOARD].x = sprites[SPRITE_CHARACTER].x;
			sprites[SPRITE_SKATEBOARD].y = groundY;
		}
		sprites[SPRITE_CASH].x = sprites[SPRITE_CHARACTER].x + st.screenWidth / 4;
		// The badge sits a quarter screen ahead of the rider and is raised by 2/5 of the camera's y.
		// For example, cameraY 50 lifts it 20 px.
		sprites[SPRITE_CASH].y = sprites[SPRITE_CHARACTER].y - (st.tileMap.cameraY<<1)/5;

		// remaining time in seconds
		if (this.startTime != 0L && countdown > 0) {
			// For example, 12,400 ms after the first push gives 70 - 12 = 58. Updates stop once
			// countdown is 0 or less.
			countdown = 70 - (int) (st.now - this.startTime) / 1000;
		}

		// Tile ids below come in three sets: stages 1-2, stages 0/3/4 and stages 5 and up.
		if (st.now - lastHitTime > hitCooldown && 
				(st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 225 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 151 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 226 && st.stage >= 5)
				&& Math.abs(sprites[SPRITE_CHARACTER].y - groundY) < 10) {
			actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
			lastHitTime = st.now;
		}
		// Flip tiles start FLIP_UP with at least speed 1, and no cooldown applies. Each finished
		// FLIP_UP cycle adds 200 via addScore.
		if ((st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 227 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 153 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 228 && st.stage >= 5)
				&& Math.abs(sprites[SPRITE_CHARACTER].y-groundY) < 10) {
			actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FLIP_UP,1);
			if (speed == 0) speed = 1;
		}

		// Grind tiles start or continue the special grind, or make the rider bail when it reaches
		// one at lane height without grinding.
		if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 226 && (st.stage == 1 || st.stage == 2) 
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 152 && (st.stage == 0 || st.stage == 3 || st.stage == 4) 
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 227 && st.stage >= 5) {
			// This applies only within one tile row of the lane (32/screenScale px, 16 at scale 2)
			// and when not already grinding.
			if (Math.abs(groundY - (sprites[SPRITE_CHARACTER].y - 10)) < 32/((SkateGame) st).screenScale && 
					sprites[SPRITE_CHARACTER].state != RUNNER_SPECIAL) {
				// When the rider is more than 10 px above the lane, it is snapped onto the tile
				// row. At scale 1 with y 150: (140/32)*32 + 20 = 148.
				if (groundY - sprites[SPRITE_CHARACTER].y > 10) {
					// snap onto the tile row before starting the special slide
					sprites[SPRITE_CHARACTER].y = (sprites[SPRITE_CHARACTER].y - 10)/
						(32/((SkateGame) st).screenScale)*(32/((SkateGame) st).screenScale)
							+ 20/((SkateGame) st).screenScale;
					actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SPECIAL, 1);
				} else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, groundY) == 226 && (st.stage == 1 || st.stage == 2)
						|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, groundY) == 152 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
						|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, groundY) == 227 && st.stage >= 5) {
					// At lane height on a grind tile, an ongoing grind is renewed. Otherwise the
					// rider falls, unless the hit cooldown is still running.
					if (sprites[SPRITE_CHARACTER].state == RUNNER_SPECIAL) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SPECIAL, 1);
					} else if (st.now - lastHitTime > hitCooldown) {
						lastHitTime = st.now;
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
					} 				
				}
			}
			if (sprites[SPRITE_CHARACTER].state == RUNNER_SPECIAL && 
					(st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 226 && (st.stage == 1 || st.stage == 2)
					|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 152 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
					|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 227 && st.stage >= 5)) {
				// While grinding, the lane is set 25/screenScale px below the rider, so the
				// landing follow-up has a height to descend to.
				groundY = sprites[SPRITE_CHARACTER].y + 25/((SkateGame) st).screenScale;
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SPECIAL, 1);
			}
		} 

		// ramp and rail tiles: start a slide and shift the lane by the tile's row offset
		if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 229 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 155 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 230 && st.stage >= 5) {
			// Only the first matching case of this chain runs. strike drops to false only while
			// canBounce is set, so shiftLane acts on the first frame of a contact. shiftLane then
			// clears canBounce, and both flags come back only in the final else, once the rider is
			// off all these tiles.
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			}
			// Six rows down is 192 px at scale 1 or 96 px at scale 2.
			shiftLane(6, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 230 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 156 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 231 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			}
			shiftLane(6, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x + 5, sprites[SPRITE_CHARACTER].y - 10) == 231 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 157 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 232 && st.stage >= 5) {
			if (canBounce) strike = false;

			// This test must come before shiftLane, which sets strike back to true.
			if (sprites[SPRITE_CHARACTER].state != RUNNER_JUMP && sprites[SPRITE_CHARACTER].state != RUNNER_CROUCH && !strike) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_UP,1);
			}
			// Negative rows move the lane up, here by one tile row.
			shiftLane(-1, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 234 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 160 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 235 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			}
			shiftLane(5, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 233 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 159 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 234 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			}
			shiftLane(4, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 232 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 158 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 233 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_HOLD_DOWN) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			}
			shiftLane(2, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 237 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 163 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 238 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			}
			shiftLane(5, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 236 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 162 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 237 && st.stage >= 5) {
			if (canBounce) strike = false;

			if (speed == 0) speed = 1;
			if (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			}
			shiftLane(4, st);
		}
		else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 235 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 161 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 236 && st.stage >= 5) {
			if (canBounce) strike = false;
			if (speed == 0) speed = 1;

			if (sprites[SPRITE_CHARACTER].state != RUNNER_SLIDE_FORWARD && Math.abs(sprites[SPRITE_CHARACTER].y-groundY) < 10) {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD_DOWN,1);
			} else {
				actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_SLIDE_FORWARD,1);
			}
		}
		else {
			// Off every ramp and rail tile, this arms shiftLane for the next contact.
			strike = true;
			canBounce = true;
		}

		// Hold tiles hide the board and keep the rider in HOLD. In HOLD each finished cycle lifts
		// the rider by speed.
		if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 228 && (st.stage == 1 || st.stage == 2)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 154 && (st.stage == 0 || st.stage == 3 || st.stage == 4)
				|| st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, sprites[SPRITE_CHARACTER].y - 10) == 229 && st.stage >= 5) {
			if (((SkateGame) st).screenScale == 1) {
				sprites[SPRITE_SKATEBOARD].visible = false;
			}
			actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD,1);
			if (Math.abs(sprites[SPRITE_CHARACTER].y - groundY) < 5 && 
					sprites[SPRITE_CHARACTER].state != RUNNER_HOLD && 
					sprites[SPRITE_CHARACTER].state != RUNNER_JUMP && 
					sprites[SPRITE_CHARACTER].state != RUNNER_SPECIAL) {
				groundY = sprites[SPRITE_CHARACTER].y + 5;
			}
		} 

		// Runs the current state while cycles remain. animate returning true marks a finished
		// cycle, and most cases lower actionsLeft once per such cycle.
		if (actionsLeft > 0) {
			switch (sprites[SPRITE_CHARACTER].state) {
			case RUNNER_PUSH: {
				// The sound plays only on the last push cycle.
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_PUSH, 0, frameDelta, true) ) {
					if (actionsLeft == 1  && st.mode != MODE_STAGE_WON) {
						st.playSound("_skatejump");
					} 
					actionsLeft--;}
				break;
			}
			case RUNNER_ROLL: {
				// Roll animates at half the frame delta. Its sound plays once, as the count
				// reaches 3.
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_ROLL, 0, frameDelta / 2, true)) {
					actionsLeft--;
					if (actionsLeft == 3 && st.mode != MODE_STAGE_WON) st.playSound("_skatejump");
				}
				break;
			}	
			case RUNNER_JUMP: {
				// The rider rises jumpStep px every frame, not per cycle, so more jump cycles
				// climb higher. Landing is handled in the follow-up branch below.
				sprites[SPRITE_CHARACTER].y -= jumpStep;
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_JUMP, 0, frameDelta, true) ) actionsLeft--;
				break;
			} 
			case RUNNER_FLIP_UP: {
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_FLIP_UP, 0, frameDelta, false) ) {
					actionsLeft--;
					st.addScore(200);
				}
				break;
			}
			case RUNNER_FALL: {
				// The rider sinks 1 px per frame until it reaches the lane.
				if (sprites[SPRITE_CHARACTER].y < groundY) {
					sprites[SPRITE_CHARACTER].y++;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_FALL, 0, frameDelta, false)) {
					// Each finished fall cycle sets speed to -1, which moves the rider backwards.
					speed = -1;
					actionsLeft--;
					// Air time is booked once, as the count passes BAIL_STEP. characterIndex 4
					// picks the other cry clip.
					if (actionsLeft == BAIL_STEP) {
						if (airTime > NORMAL_BAIL_AIRTIME) {
							airTime = -10L;
							tricks(true);
						} else {
							airTime = -10L;
							tricks(false);
						}

						if (((SkateGame) st).characterIndex == 4) {
							if  (st.mode != MODE_STAGE_WON) st.playSound("_ahhgirl");
						} else if (st.mode != MODE_STAGE_WON) {
							st.playSound("_ahhman");
						} 
					}
					if (((SkateGame) st).screenScale == 1) {
						sprites[SPRITE_SKATEBOARD].animate(1, 0, frameDelta, false);
					}
					// Each finished fall cycle also adds 300 through addScore, apart from
					// totalScore.
					st.addScore(300);
				}
				break;
			}
			// Each finished brake cycle lowers speed by one.
			case RUNNER_BRAKE:
			{
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_BRAKE, 0, frameDelta, false)) {
					if (speed != 0) 
					{
						speed--;
					} else {
						speed = 0;
					}
					actionsLeft--;
				}
				break;
			}
			case RUNNER_UP: {
				// UP and DOWN move the rider 2 px per frame, only while it is inside the stage's
				// ceiling or floor.
				if (sprites[SPRITE_CHARACTER].y > ceiling[st.stage]) {
					sprites[SPRITE_CHARACTER].y -= 2;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_UP, 0, frameDelta, true)) actionsLeft--;
				break;
			} 
			case RUNNER_DOWN: {
				if (sprites[SPRITE_CHARACTER].y < floor[st.stage]) {
					sprites[SPRITE_CHARACTER].y += 2;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_DOWN, 0, frameDelta, true)) actionsLeft--;
				break;
			}

			case  RUNNER_HOLD: {
				if (((SkateGame) st).screenScale == 1) {
					sprites[SPRITE_SKATEBOARD].visible = false;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_HOLD, 0, frameDelta, false)){
					// Each finished HOLD cycle lifts the rider by the current speed.
					sprites[SPRITE_CHARACTER].y -= speed;
					actionsLeft--;
				}
				break;
			}

			case RUNNER_CROUCH: {
				// CROUCH counts down every frame, not per cycle, and drops 2 px per frame toward
				// the lane. Any air time above the threshold is booked first.
				if (airTime > NORMAL_BAIL_AIRTIME) {
					tricks(true);
				} 
				sprites[SPRITE_CHARACTER].animate(RUNNER_CROUCH, 0, frameDelta,false);
				if (sprites[SPRITE_CHARACTER].y < groundY) {
					sprites[SPRITE_CHARACTER].y += 2;
				} 
				actionsLeft--;
				break;
			}
			case RUNNER_SPECIAL: {
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_SPECIAL, 0, frameDelta,false)) {
					if (st.mode != MODE_STAGE_WON) st.playSound("_grind");
					// Grind air time grows by speed per cycle. At speed 3, seven cycles give 21,
					// just past the booking threshold of 20.
					airTime += speed;
					actionsLeft--;
				}
				break;
			}
			case RUNNER_SLIDE_DOWN: {
				// Slides sink 2 px per frame, and each finished cycle adds 2*speed of air time.
				sprites[SPRITE_CHARACTER].y += 2;
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_SLIDE_DOWN, 0, frameDelta,false)) {
					airTime += 2 * speed;
					// Near the lane (under 5 px away) the slide turns into a fall.
					if (Math.abs(sprites[SPRITE_CHARACTER].y - groundY) < 5) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
						break;
					}
					actionsLeft--;
					// A step that would leave the count at 1 is undone, so the slide keeps going
					// until the rider nears the lane or a key changes the state. Trace: 2 drops to
					// 1 and goes back to 2.
					if (actionsLeft == 1) {
						actionsLeft++;
						break;
					}
					// Other counts leave updateWorld here, skipping the badge, blink, movement and
					// camera for this frame.
					return;
				}
				break;
			} 
			case RUNNER_SLIDE_UP: {
				sprites[SPRITE_CHARACTER].y += 2;
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_SLIDE_UP, 0, frameDelta, false)) {
					airTime += 2 * speed;
					if (Math.abs(sprites[SPRITE_CHARACTER].y-groundY) < 5) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
						break;
					}
					actionsLeft--;
					if (actionsLeft == 1) {
						actionsLeft++;
						break;
					}
					return;
				}
				break;
			} 
			case RUNNER_SLIDE_FORWARD:
			{
				if (((SkateGame) st).screenScale == 1) {
					sprites[SPRITE_SKATEBOARD].visible = false;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_SLIDE_FORWARD, 0, frameDelta,false)) {
					actionsLeft--;
					if (st.mode != MODE_STAGE_WON) st.playSound("_grind");
					airTime += speed;
				}
				// A forward slide can lower the count by up to three per frame: once for a
				// finished cycle, once more while it is above 1, and once on reaching the lane.
				if (actionsLeft > 1) {
					actionsLeft--;
				}
				// The rider descends by speed each frame and snaps to groundY once at or below it.
				if (sprites[SPRITE_CHARACTER].y < groundY) {
					sprites[SPRITE_CHARACTER].y += speed;
					break;
				}
				sprites[SPRITE_CHARACTER].y = groundY;
				actionsLeft--;
				break;
			}
			case RUNNER_HOLD_UP: {
				if (sprites[SPRITE_CHARACTER].y < groundY) {
					sprites[SPRITE_CHARACTER].y++;
				}
				if (sprites[SPRITE_CHARACTER].animate( RUNNER_HOLD_UP, 0, frameDelta, false)) {
					speed = 1;
					// As in FALL, air time is booked and the cry plays when the count is at
					// BAIL_STEP. Each finished cycle sets speed to 1.
					if (actionsLeft == BAIL_STEP) {	
						if (airTime > NORMAL_BAIL_AIRTIME) {
							airTime = -10L;
							tricks(true);
						} else {
							airTime = -10L;
							tricks(false);
						}

						if (((SkateGame) st).characterIndex == 4) {
							if  (st.mode != MODE_STAGE_WON) 
								st.playSound("_ahhgirl");
						} else if (st.mode != MODE_STAGE_WON) {
							st.playSound("_ahhman");
						} 
					}
					actionsLeft--;
				}
				break;
			}
			case RUNNER_HOLD_DOWN:
			{
				if (((SkateGame) st).screenScale == 1) {
					sprites[SPRITE_SKATEBOARD].visible = false;
				}
				if (sprites[SPRITE_CHARACTER].animate(RUNNER_HOLD_DOWN, 0, frameDelta, true)) 
				{
					if (actionsLeft == 1) airTime = -20L;
					if (actionsLeft > 1 ) {
						// Each finished cycle above the last plays the landing sound and counts
						// down.
						if (st.mode != MODE_STAGE_WON) st.playSound("_skateboardjump");
						actionsLeft--;
					} 
				}
				// The rider descends by speed per frame and snaps to the lane at the bottom, which
				// costs one more cycle.
				if (sprites[SPRITE_CHARACTER].y < groundY) {
					sprites[SPRITE_CHARACTER].y += speed;
					break;
				}
				sprites[SPRITE_CHARACTER].y = groundY;
				actionsLeft--;
				break;
			}

			default:
				break;
			}
		} else if ((sprites[SPRITE_CHARACTER].state != RUNNER_STAND) && (sprites[SPRITE_CHARACTER].state != RUNNER_PUSH)
				&& (sprites[SPRITE_CHARACTER].state != RUNNER_BRAKE) && (sprites[SPRITE_CHARACTER].state != RUNNER_UP)
				&& (sprites[SPRITE_CHARACTER].state != RUNNER_DOWN) && (sprites[SPRITE_CHARACTER].state != RUNNER_ROLL)) {
			// an animation has finished: decide what follows it
			if (sprites[SPRITE_CHARACTER].state == RUNNER_JUMP) {
				// When a jump ends, unless tile 194 is above the rider, the rider turns to crouch
				// and descends 2 px. At the lane it stands if stopped or rolls if moving.
				if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x,sprites[SPRITE_CHARACTER].y-10) != 194) {
					actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_CROUCH,1);
					if (sprites[SPRITE_CHARACTER].y < groundY) {
						sprites[SPRITE_CHARACTER].y += 2;
					} else if (speed == 0) {
						pushFrames = 0;
						sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
					} else {
						sprites[SPRITE_CHARACTER].animate(RUNNER_ROLL, 0, 0, true);
					}
				}
			} else if (sprites[SPRITE_CHARACTER].state  == RUNNER_SPECIAL) {
				// When a grind ends, air time above 20 is booked with a badge, and smaller amounts
				// are dropped without booking.
				if (airTime > NORMAL_BAIL_AIRTIME) {
					tricks(true);
				} else {
					airTime = 0L;
				}
				if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x,sprites[SPRITE_CHARACTER].y-10) != 194) {
					actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_CROUCH,1);
					if (sprites[SPRITE_CHARACTER].y < groundY) {
						sprites[SPRITE_CHARACTER].y += 2;
					} else if (speed == 0) {
						pushFrames = 0;
						sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
					} else {
						sprites[SPRITE_CHARACTER].animate(RUNNER_ROLL, 0, 0, true);
					}
				}
			} else if (sprites[SPRITE_CHARACTER].state != RUNNER_FLIP_UP && sprites[SPRITE_CHARACTER].state != RUNNER_FALL) {
				if (sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_FORWARD) {
					if (airTime > NORMAL_BAIL_AIRTIME) {
						tricks(true);
					}
					if (((SkateGame) st).screenScale == 1) {
						sprites[SPRITE_SKATEBOARD].visible = true;
					}
					pushFrames = 0;
					// After a forward slide, the new lane is 25/screenScale px below the rider
					// while groundY is more than 25 px above the floor, otherwise 5 px above the
					// floor. Example, stage 0 at scale 1 with floor 260: groundY 200 gives y + 25,
					// and groundY 240 gives 255.
					if (groundY < floor[st.stage]-25) {
						groundY = sprites[SPRITE_CHARACTER].y + 25/((SkateGame) st).screenScale;
					} else {
						groundY = floor[st.stage]-5;
					}
					if (groundY > sprites[SPRITE_CHARACTER].y ) {
						sprites[SPRITE_CHARACTER].animate(RUNNER_CROUCH, 0, 0, false);
					} else if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, 
							sprites[SPRITE_CHARACTER].y - 10) == 0)  {
						sprites[SPRITE_CHARACTER].animate(RUNNER_ROLL, 0, 0, false);
					}
				} else if (sprites[SPRITE_CHARACTER].state == RUNNER_HOLD_DOWN) {
					// When HOLD_DOWN ends, the air time is booked, the rider stops, and the lane
					// moves to the rider's height.
					tricks(true);
					speed = 0;
					pushFrames = 0;
					groundY = sprites[SPRITE_CHARACTER].y;
					if (((SkateGame) st).screenScale == 1) {
						sprites[SPRITE_SKATEBOARD].visible = true;
					}
					if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, 
							sprites[SPRITE_CHARACTER].y - 10) == 0) {
						sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
					}
				} else if (sprites[SPRITE_CHARACTER].state  == RUNNER_HOLD_UP) {
					if (airTime > NORMAL_BAIL_AIRTIME) {
						airTime = -10L;
						tricks(true);
					} else {
						airTime = -10L;
						tricks(false);
					}
					speed = 0;
					pushFrames = 0;
					groundY = sprites[SPRITE_CHARACTER].y;
					sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
				} else if (sprites[SPRITE_CHARACTER].state == RUNNER_HOLD) {
					// HOLD repeats while tile 196 is above the rider. Otherwise the board is shown
					// again and the rider is launched into JUMP.
					if (st.tileMap.getTile(sprites[SPRITE_CHARACTER].x, 
							sprites[SPRITE_CHARACTER].y - 10) != 196) {
						if (((SkateGame) st).screenScale == 1) {
							sprites[SPRITE_SKATEBOARD].visible = true;
						}
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_JUMP,1);
					} else {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_HOLD,1);
					}
				} else if (sprites[SPRITE_CHARACTER].state == RUNNER_CROUCH) {		
					if (sprites[SPRITE_CHARACTER].y < groundY) {
						sprites[SPRITE_CHARACTER].y += 2;
					} else if (speed == 0) {
						pushFrames = 0;
						sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
					} else {
						sprites[SPRITE_CHARACTER].animate(RUNNER_ROLL, 0, 0, true);
					}
				} else if (sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_DOWN) {
					if (sprites[SPRITE_CHARACTER].y < groundY) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_CROUCH,1);
					} else if (sprites[SPRITE_CHARACTER].y >= groundY) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
					}
				} else if (sprites[SPRITE_CHARACTER].state == RUNNER_SLIDE_UP) {
					if (sprites[SPRITE_CHARACTER].y < groundY) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_CROUCH,1);
					} else if (sprites[SPRITE_CHARACTER].y >= groundY) {
						actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_FALL,1);
					} 
				}
			} else {
				// Reached when FLIP_UP or FALL ends: air time is booked, the rider stops and
				// stands at its height, and the board goes back to state 2.
				if (airTime > NORMAL_BAIL_AIRTIME) {
					airTime = -10L;
					tricks(true);
				} else {
					airTime = -10L;
					tricks(false);
				}
				speed = 0;
				pushFrames = 0;
				groundY = sprites[SPRITE_CHARACTER].y;
				if (((SkateGame) st).screenScale == 1) {
					sprites[SPRITE_SKATEBOARD].animate(2, 0, frameDelta, false);
				}
				sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, false);
			}
		} else if (speed == 0) {
			pushFrames = 0;
			sprites[SPRITE_CHARACTER].animate(RUNNER_STAND, 0, 0, true);
		} else {
			actionsLeft = sprites[SPRITE_CHARACTER].setState(RUNNER_ROLL, 1);
		}
		
		// trick badge countdown
		if (cashLeft > 0) {
			// The badge state picks which sequence runs. The cash sound plays once, when cashLeft
			// is at 9, 11 or 8 for states 1, 2 or 3. State 4 is silent.
			switch (sprites[SPRITE_CASH].state) {
			case 1: {
				if (sprites[SPRITE_CASH].animate(1, 0, frameDelta, false) ) {
					if (cashLeft == 9 && st.mode != MODE_STAGE_WON) st.playSound("_cash");
					cashLeft--;
				}
				break;
			}
			case 2: {
				if (sprites[SPRITE_CASH].animate(2, 0, frameDelta, false) ) {
					if (cashLeft == 11 && st.mode != MODE_STAGE_WON) st.playSound("_cash");
					cashLeft--;
				}
				break;
			}
			case 3: {
				if (sprites[SPRITE_CASH].animate(3, 0, frameDelta,false)){
					if (cashLeft == 8 && st.mode != MODE_STAGE_WON) st.playSound("_cash");
					cashLeft--;
				}
				break;
			}
			case 4: {
				if (sprites[SPRITE_CASH].animate(4, 0, frameDelta, false) ) cashLeft--;
				break;
			}
			default:
				break;
			}
		} else {
			// Once the count is spent, the badge stays hidden until tricks shows it again.
			sprites[SPRITE_CASH].visible = false;
		}

		// blink after a hit
		if (st.now - lastHitTime <= hitCooldown) {
			// The blink phase comes from st.now: the rider shows and hides in turn every 300 ms.
			sprites[SPRITE_CHARACTER].visible = st.now / 300 % 2 == 0;
		} else {
			sprites[SPRITE_CHARACTER].visible = true;
		}

		// At scale 1, x grows by speed. At scale 2 it grows by speed*13/20 with integer division:
		// speed 3 or 2 gives 1, while speed 1 or -1 gives 0.
		if (((SkateGame) st).screenScale == 1) {
			sprites[SPRITE_CHARACTER].x += speed;
		} else {
			sprites[SPRITE_CHARACTER].x += speed*13/20;
		}

		{
			TileMap map = st.tileMap;
			// The camera target is half a screen ahead of the rider.
			int focusX = sprites[SPRITE_CHARACTER].x + st.screenWidth / 2;
			int focusY = sprites[SPRITE_CHARACTER].y;
			long now = st.now;
			// camera follows the player
			if (map.followCamera) {
				// A negative clock value aims the camera at the map origin.
				if (now < 0L) {
					focusX = 0;
					focusY = 0;
				}
				// The dead zone runs from 2/5 to 3/5 of the view. Outside it, the camera moves 1/8
				// of the distance past the edge, at least 1 px and at most 50 px per frame.
				// Example: viewWidth 240, cameraX 0, focusX 200 gives an edge of 144, and (200 -
				// 144)/8 = 7, so cameraX becomes 7.
				if (focusX < map.cameraX + 2 * map.viewWidth / 5) 
					map.cameraX += Math.min(-1, Math.max((focusX - map.cameraX - 2 * map.viewWidth / 5) / 8, -50));
				if (focusX > map.cameraX + 3 * map.viewWidth / 5) 
					map.cameraX += Math.max(1, Math.min((focusX - map.cameraX - 3 * map.viewWidth / 5) / 8, 50));
				if (focusY < map.cameraY + 2 * map.viewHeight / 5) 
					map.cameraY += Math.min(-1, Math.max((focusY - map.cameraY - 2 * map.viewHeight / 5) / 8, -50));
				if (focusY > map.cameraY + 3 * map.viewHeight / 5) 
					map.cameraY += Math.max(1, Math.min((focusY - map.cameraY - 3 * map.viewHeight / 5) / 8, 50));
				// Clamping keeps the view inside the map, from 0 up to the map size minus the view
				// size.
				map.cameraX = Math.min(map.cols * map.tileWidth - map.viewWidth, Math
				.max(0, map.cameraX));
				map.cameraY = Math.min(map.rows * map.tileHeight - map.viewHeight, Math
				.max(0, map.cameraY));
			}
		}
	}

	/**
	 * Draws only on layer 0, yet returns true for every layer.
	 */
	public final boolean render(GameState st, Graphics g, int layer) {
		if (layer == 0) {
			// timeText is "TIME:" plus three digits, so formatScore must return at least three
			// chars.
			scoreDigits = ((SkateGame) st).formatScore(countdown);
			// formatScore output for countdown is copied after the "TIME:" prefix.
			timeText[0] = 'T';
			timeText[1] = 'I';
			timeText[2] = 'M';
			timeText[3] = 'E';
			timeText[4] = ':';
			timeText[5] = scoreDigits[0];
			timeText[6] = scoreDigits[1];
			timeText[7] = scoreDigits[2];

			stageText[0] = 'S';
			stageText[1] = 'T';
			stageText[2] = 'A';
			stageText[3] = 'G';
			stageText[4] = 'E';
			stageText[5] = ':';
			// Writes one character, '0' plus stage, for example '3' for stage 3.
			stageText[6] = (char)('0'+st.stage);
			
			// tutorial messages advance as the camera moves along stage 0
			if (st.stage == 0) {
				// Thresholds are tested from the farthest down, and only the first one the
				// camera's right edge has passed is checked in a frame. Each one advances the
				// dialog only from its matching step, so the messages move on one at a time as the
				// edge passes 500, 1500, 3000 and 4500 px (halved at scale 2).
				if (4500/((SkateGame)st).screenScale < st.tileMap.cameraX + st.screenWidth) {
					if (dialog.getStep() == 3) {
						System.out.println(dialog.getStep());
						dialog.advance(st);
					}		
				} else if (3000/((SkateGame)st).screenScale < st.tileMap.cameraX + st.screenWidth) {
					if (dialog.getStep() == 2) {
						System.out.println(dialog.getStep());
						dialog.advance(st);
					}

				} else if (1500/((SkateGame)st).screenScale < st.tileMap.cameraX + st.screenWidth) {
					if (dialog.getStep() == 1) {
						System.out.println(dialog.getStep());
						dialog.advance(st);
					}

				} else if (500/((SkateGame)st).screenScale< st.tileMap.cameraX + st.screenWidth && dialog.getStep() == 0) {
					System.out.println(dialog.getStep());
					dialog.advance(st);
				} 
				// The dialog is drawn above the rider's head in screen coordinates: the rider's y
				// minus cameraY, minus hitBox.top, minus 20.
				dialog.draw(st, g, 60/((SkateGame)st).screenScale, sprites[SPRITE_CHARACTER].y - st.tileMap.cameraY - sprites[SPRITE_CHARACTER].hitBox.top - 20, true);
			}
			
			// Time is right-aligned at the top right. The stage label is drawn at the top left on
			// every stage but 0.
			st.drawText(g, st.screenWidth-5, 0, null, timeText, 3, Graphics.RIGHT);
			if (st.stage != 0){
			st.drawText(g, 0, 0, null, stageText, 3, Graphics.LEFT);
			}
			// The three base render calls run after the text, with arguments 2, 1 and 0 in that
			// order.
			super.render(st, g, 2);
			super.render(st, g, 1);
			super.render(st, g, 0);
		}
		return true;
	}

	// Shifts the lane (ground line and bounds) by whole tile rows once per contact.
	private void shiftLane(int rows, GameState st) {
		// Acts only when strike has been cleared by a fresh ramp contact, and not while falling.
		if (!(strike) && sprites[SPRITE_CHARACTER].state != RUNNER_FALL) {
			// The shift in px is rows times the tile height: rows 5 at scale 2 gives 80. The
			// ceiling and floor entries stay changed for this instance, so later UP and DOWN
			// limits follow the new lane.
			int direction = rows*(32/((SkateGame) st).screenScale);
			groundY += direction;
			ceiling[st.stage] += direction;
			floor[st.stage] += direction;
			// The rider is carried along only for shifts under 40 px that leave it outside the new
			// bounds. For example, rows -1 at scale 1 gives -32 and moves the rider, while rows 6
			// gives 192 and does not.
			if (direction < 40 && (ceiling[st.stage] > sprites[SPRITE_CHARACTER].y || floor[st.stage] < sprites[SPRITE_CHARACTER].y)) 
			{
				sprites[SPRITE_CHARACTER].y += direction;
			}    

			// Disarms the shift until the rider leaves all ramp and rail tiles.
			canBounce = false;
			strike = true;
		}
	}

	// Books the collected air time into the total score, optionally showing the rating badge.
	private void tricks(boolean showBadge) {
		
		// Any amount at or below 20, negatives included, becomes 0 here.
		if (airTime <= NORMAL_BAIL_AIRTIME)
			airTime = 0L;

		// In FALL the amount is forced to -10, which selects badge 4 and takes 10 off totalScore.
		if (sprites[SPRITE_CHARACTER].state  == RUNNER_FALL) {
			airTime = -10L;
		}	

		// Badge tiers: over 200 gives state 2, 101 to 200 gives state 1, 1 to 100 gives state 3,
		// and negative gives state 4. Zero shows nothing. For example, 150 gives state 1.
		if (showBadge) {
			if (airTime > FULL_BAIL_AIRTIME) {
				cashLeft = sprites[SPRITE_CASH].setState(2,1);
				sprites[SPRITE_CASH].visible = true;
				sprites[SPRITE_CASH].animate(2, 0, 0, true);

			} else if (airTime > POINTS_AIRTIME && airTime <= FULL_BAIL_AIRTIME) {
				cashLeft = sprites[SPRITE_CASH].setState(1,1);
				sprites[SPRITE_CASH].visible = true;
				sprites[SPRITE_CASH].animate(1, 0, 0, true);
			} else if (airTime > 0L && airTime <= POINTS_AIRTIME) {
				cashLeft = sprites[SPRITE_CASH].setState(3,1);
				sprites[SPRITE_CASH].visible = true;
				sprites[SPRITE_CASH].animate(3, 0, 0, true);
			} else if (airTime < 0L) {
				cashLeft = sprites[SPRITE_CASH].setState(4,1);
				sprites[SPRITE_CASH].visible = true;
				sprites[SPRITE_CASH].animate(4, 0, 0, true);
			}
		}

		// The amount is booked even when no badge is shown. For example, 150 adds 150, while a
		// fall takes off 10.
		totalScore += airTime;
		airTime = 0L;
	}
}
