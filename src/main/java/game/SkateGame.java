/*
 * Runs the skate game's levels. loadStage reads objects/stageN.lev, sends each line to a
 * PlayerSpriteLoader, prepares the scene and loads the sounds, advancing the loading overlay after
 * each step. renderFrame paints the tile map. When mode is 7 it rates the finished run by the
 * SkateLevel countdown, adds bonus points and chooses the next level and mode. At level 8 it shows
 * the end screen. Key input goes straight to playerSprites, which loadStage must have created
 * first.
 */
package game;

import bbs.framework.starter.BBSStarter;

import javax.microedition.lcdui.Graphics;

import unnamed.CommandHandler;
import unnamed.GameState;
import unnamed.KeyState;
import unnamed.Menu;
import unnamed.Overlay;
import unnamed.SkateLevel;
import unnamed.SpriteScene;
import unnamed.TileMap;
import unnamed.Utils;

public final class SkateGame extends GameState {

    public SpriteScene   playerSprites;

    /**
     * Written by MenuScreen when a character is picked.
     */
    public int           characterIndex = 1;
    
    /**
     * Bonus points summed across levels. The final total adds the SkateLevel's own totalScore to
     * this.
     */
    private int          totalScore = 0;

    /**
     * Track row count passed to tileMap.load: 5 above level 6, otherwise 4.
     */
    private int          trackRows      = 4;
    

    /**
     * Divisor for the player's floor and ceiling: 2 for heights 116 to 195, otherwise 1.
     */
    public int           screenScale    = 1;

    /**
     * One shared three-char buffer, so each formatScore call overwrites the array the last call
     * returned.
     */
    private char[]       scoreDigits;

    public SkateGame(BBSStarter sm) {
        super(sm);
        scoreDigits = new char[3];
    }

    protected final CommandHandler createController() {
        return new PlayerSpriteLoader();

    }

    public final String[] getSpriteNames() {
        return new String[] {"badaboombbswhite", "badaboombbsred", "badaboombbsblack", "badaboombbsredS"};

    }

    public final Menu createMenuScreen() {
        return new MenuScreen(this);

    }

    public final Overlay createOverlay() {
        return new OverlayScreen(this);

    }

    /**
     * Keeps only the last three digits, and blanks leading positions with char 0. Example: 47
     * gives hundreds 0, tens 4, ones 7, so the buffer is {0, '4', '7'}; 1234 gives {'2', '3',
     * '4'}.
     */
    public final char[] formatScore(int score) {
        int hundreds = score % 1000 / 100;
        int tens = score % 100 / 10;
        int ones = score % 10;
        scoreDigits[2] = (char) (ones + '0');
        if (score >= 10)
            scoreDigits[1] = (char) (tens + '0');

        else
            scoreDigits[1] = 0;
        if (score >= 100)
            scoreDigits[0] = (char) (hundreds + '0');

        else
            scoreDigits[0] = 0;
        return scoreDigits;

    }

    public final void loadStage() {
        if (height >= 116 && height < 196)
            screenScale = 2;

        else
            screenScale = 1;
        tileMap = new TileMap();
        // Each line is one command, split on CRLF and then on commas.
        byte[] levelData = Utils.readResource(this, "objects/stage" + level + ".lev");

        String[] textLines = Utils.split(new String(levelData), "\r\n");

        String[][] lines = new String[textLines.length][];

        for (int i = 0; i < textLines.length; i++)
            lines[i] = Utils.split(textLines[i], ",");
        // Matches the number of advance calls below: one after the tile map, one per line, one
        // after prepareScene and eight after the sounds, so the total is lines + 10.
        overlay.maxProgress = lines.length + 10;

        trackRows = this.level > 6 ? 5 : 4;

        tileMap.load(this, this.level, 6, 0, 0, trackRows, false);
        overlay.advance(this);

        for (int i = 0; i < lines.length; i++) {
            commandHandler.handleCommand(this, lines[i], i);
            overlay.advance(this);
        }

        // floor and ceiling are scaled only after prepareScene, and they need a Player line to
        // have set playerSprites.
        prepareScene();
        overlay.advance(this);
        ((SkateLevel) playerSprites).floor[level] /= screenScale;
        ((SkateLevel) playerSprites).ceiling[level] /= screenScale;

        // cash
        loadSound("_cash");
        overlay.advance(this);

        // ahhgirl
        loadSound("_ahhgirl");
        overlay.advance(this);

        // ahhman
        loadSound("_ahhman");
        overlay.advance(this);

        // cash1
        loadSound("_cash1");
        overlay.advance(this);

        // cash2
        loadSound("_cash2");
        overlay.advance(this);

        loadSound("_skateboardjump");
        overlay.advance(this);

        loadSound("_skatejump");
        overlay.advance(this);

        loadSound("_grind");
        overlay.advance(this);
    }

    public final void renderFrame(Graphics g) {
        tileMap.paint(this, g);
        // Rates the run by countdown: above 34 adds countdown + 50 (40 gives 90), 30 to 34 adds
        // +30, 25 to 29 adds +20, 20 to 24 adds +10, and 19 or less adds nothing.
        if (mode == 7) {
            ((SkateLevel) playerSprites).startTime = 0L;
            if (((SkateLevel) playerSprites).countdown > 34) {
                drawText(g, width / 2, height / 2, "JUDA AJOYIB!", null, 1, Graphics.HCENTER);
                totalScore += ((SkateLevel) playerSprites).countdown + 50;
            } else if (((SkateLevel) playerSprites).countdown > 29) {
                drawText(g, width / 2, height / 2, "Yaxshi", null, 1, Graphics.HCENTER);
                totalScore += ((SkateLevel) playerSprites).countdown + 30;
            } else if (((SkateLevel) playerSprites).countdown > 24) {
                drawText(g, width / 2, height / 2, "O'RTACHA HISOBDA", null, 1, Graphics.HCENTER);
                totalScore += ((SkateLevel) playerSprites).countdown + 20;
            } else if (((SkateLevel) playerSprites).countdown > 19) {
                drawText(g, width / 2, height / 2, "ANCHA KECH KELDING!", null, 1, Graphics.HCENTER);
                totalScore += ((SkateLevel) playerSprites).countdown + 10;
            } else if (((SkateLevel) playerSprites).countdown <= 19) {
                drawText(g, width / 2, height / 2, "Yomon", null, 1, Graphics.HCENTER);
            }

            ((SkateLevel) playerSprites).sprites[0].setAnimation(1, 0);
            flushGraphics();
            pause(3000L);
            // Level 0 leads to level 1 with both scores reset and mode 1. Levels 1 to 7 go to the
            // next level with mode 3. Level 8 sets mode 9, which the block below handles in this
            // same call.
            if (level == 0) {
                level++;
                ((SkateLevel) playerSprites).totalScore = 0L;
                totalScore = 0;
                mode = 1;
            } else if (level < 8) {
                level++;
                mode = 3;
            } else if (level == 8) {
                mode = 9;
            }
        }

        // Shows the combined score, clears both totals, waits 5 s and returns to mode 1 with level
        // 1.
        if (mode == 9) {
            level = 1;
            g.drawImage(getImage("menu/end.png"), width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            drawText(g, width / 2, height / 2, "YUTDING", null, 1, Graphics.HCENTER);
            drawText(g, width / 2, height * 3 / 5, "BARCHA URUNISHLAR: " + (totalScore + ((SkateLevel) playerSprites).totalScore), null, 2, Graphics.HCENTER);
            flushGraphics();
            totalScore = 0;
            ((SkateLevel) playerSprites).totalScore = 0L;
            pause(5000L);
            System.gc();
            mode = 1;
        }
    }

    public final void onKey(KeyState ks, int i) {
            // Passes every key to playerSprites, so it must not run before loadStage.
            playerSprites.handleKeys(this, ks);

    }
}
