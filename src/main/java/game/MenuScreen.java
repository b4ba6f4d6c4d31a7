/*
 * Drives the front-end menus for the skate game, numbered 1 to 4 by currentMenu: 1 shows a single
 * image, 2 is the main list, 3 is the settings list and 4 is the character picker. handleInput and
 * handleSelect move between menus with switchMenu. In menu 4 the character choice is kept in the
 * static selectedCharacter, which other classes read. Background MIDI music is shared state in
 * player and musicStream. Each time a handler or render sees a change, it starts or tears down the
 * music to match options.musicOn.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.KeyState;
import unnamed.ListMenu;
import unnamed.Options;
import unnamed.Utils;

public final class MenuScreen extends ListMenu {

    /**
     * Indexed by selectedCharacter - 1, so its five entries cover the values 1 to 5.
     */
    private String[]        characterNames    = new String[] {"JAMSHID", "FAZLIDDIN", "ISLOM", "LOLA", "SOBIT"};

    /**
     * Static so PlayerSpriteLoader can build the player sprite file name from it without a
     * MenuScreen reference; handleInput keeps it within 1 to 5.
     */
    public static int       selectedCharacter = 1;

    private Player          player;

    /**
     * Works as the "music is set up" marker: every start path checks this for null, and every
     * teardown sets it back to null.
     */
    private InputStream     musicStream;

    /**
     * Row spacing passed to drawItems; the constructor lowers it to 15 on screens narrower than
     * 300 pixels.
     */
    private int             rowHeight         = 35;

    public MenuScreen(Options game) {
        super(game);
        if (game.width < 300)
            rowHeight = 15;

    }

    /**
     * The base class handles list navigation first. Only in the character menu (4) do left and
     * right cycle the choice, wrapping at the ends: left from 1 gives 5, right from 5 gives 1.
     */
    public final void handleInput(Options options, KeyState ks, int state) {
        super.handleInput(options, ks, state);

        if (ks.left && currentMenu == 4) {
            if (selectedCharacter > 1)
                selectedCharacter--;

            else if (selectedCharacter == 1)
                selectedCharacter = 5;
        }
        if (ks.right && currentMenu == 4) {
            if (selectedCharacter < 5)
                selectedCharacter++;

            else
                selectedCharacter = 1;
        }

    }

    /**
     * render reads this as items[currentMenu - 1], so menus 1 and 4 have no list rows. Index 2 is
     * the settings list, whose first three labels handleSelect rewrites.
     */
    public final String[][] getMenuItems() {
        return new String[][] {new String[] {}, {"O'RGANISH", "O'YIN", "SOZLAMALAR", "BOSHQA O'YINLAR", "CHIQISH"}, {"OVOZ YO'Q", "MUSIQA YO'Q", "QALTIRASH YO'Q", "ORQA"}, new String[] {}};

    }

    /**
     * Loads the MIDI resource and plays it with a loop count of 100. Failures are caught and
     * ignored. musicStream is assigned before the player is created, so if createPlayer fails,
     * musicStream stays non-null and the later null checks will not try again.
     */
    private void startMusic() {
        try {
            musicStream = getClass().getResourceAsStream("/res/sounds/kaykay.mid");
            player = Manager.createPlayer(musicStream, "audio/midi");
            player.setLoopCount(100);
            player.start();

        } catch (IOException e1) {
            
        } catch (MediaException e1) {
            
        }
    }

    /**
     * i is the 1-based position of the chosen row within the current menu.
     */
    public final void handleSelect(Options options, int i) {
        switch (currentMenu) {
        case 1:
            switchMenu(2, 1);
            break;

        case 2:
            switch (i) {
            case 1:
                // Row 1 resets options.level to 0 before going to the character picker; row 2 goes
                // there with the current level kept.
                options.level = 0;
                switchMenu(4, 2);
                break;

            case 2:
                switchMenu(4, 2);
                break;

            case 3:
                switchMenu(3, 1);
                break;

            case 4:
                Utils.openUrl(options.midlet, "http://www.games-publisher.example/?partner=R13");
                break;

            case 5:
                // Leaves the menus with switchMenu(-1, 2), then brings the music into line with
                // options.musicOn.
                switchMenu(-1, 2);

                if (options.musicOn) {
                    if (musicStream == null)
                        startMusic();

                } else if (player != null) {
                    try {
                        player.stop();
                        player.close();
                        player = null;
                        // The player is stopped and closed before its source stream is closed.
                        // Clearing musicStream lets a later startMusic call run again.
                        musicStream.close();
                        musicStream = null;
                    } catch (MediaException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.gc();
                }
                break;
            default:
                break;
            }

            break;

        // OPTION
        case 3:
            switch (i) {
            case 1:
                options.soundOn = !options.soundOn;
                break;

            case 2:
                options.musicOn = !options.musicOn;
                if (options.musicOn) {
                    if (musicStream == null)
                        startMusic();

                } else if (player != null) {
                    try {
                        player.stop();
                        player.close();
                        player = null;
                        musicStream.close();
                        musicStream = null;
                        System.gc();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:
                options.vibrationOn = !options.vibrationOn;
                break;

            case 4:
                switchMenu(2, 1);
                break;

            default:
                break;
            }
            
            // After any settings choice, the first three labels are rebuilt from soundOn, musicOn
            // and vibrationOn, so the list always shows the current flags.
            if (options.soundOn)
                items[2][0] = "OVOZ BOR";

            else
                items[2][0] = "OVOZ YO'Q";

            if (options.musicOn)
                items[2][1] = "MUSIQA BOR";

            else
                items[2][1] = "MUSIQA YO'Q";

            if (options.vibrationOn)
                items[2][2] = "QALTIRASH BOR";

            else
                items[2][2] = "QALTIRASH YO'Q";
            break;

        // Casts options to SkateGame, so this menu only works when the game instance is a
        // SkateGame. It stores the pick in characterIndex, syncs the music and then switches to
        // menu 0.
        case 4:
            ((SkateGame) options).characterIndex = selectedCharacter;

            if (options.musicOn) {
                if (musicStream == null)
                    startMusic();

            } else if (player != null) {
                try {
                    player.stop();
                    player.close();
                    player = null;
                    musicStream.close();
                    musicStream = null;
                } catch (MediaException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            switchMenu(0, 2);
        }

    }

    public final void onLeave(Options options) {

        // Music is stopped here only when musicOn is set and a player exists; in every case the
        // mode then becomes 3.
        if (options.musicOn && player != null)
            try {
                player.stop();
                player.close();
                player = null;
                musicStream.close();
                musicStream = null;
                System.gc();
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        options.mode = 3;

    }

    /**
     * Clears to black, then draws per menu: a single centred image for menu 1; for menu 4, the
     * background, the character image and its name (selectedCharacter 3 loads menu/char_3.png and
     * characterNames[2]); otherwise the list screen.
     */
    public final void render(Options g, Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, g.width, g.height);
        if (currentMenu == 1) {
            graphics.drawImage(g.getImage("menu/jarbull.png"), g.width / 2 + offsetX, g.height / 2 - offsetY, Graphics.VCENTER | Graphics.HCENTER);
        } else if (currentMenu == 4) {
            if (g.musicOn) {
                // Only the first render with musicStream null starts playback, so repeated renders
                // do not create a new player each time.
                if (musicStream == null)
                    startMusic();
            }
            graphics.drawImage(g.getImage("menu/bg.png"), g.width / 2 + offsetX, g.height / 2 - offsetY, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(g.getImage(("menu/char_" + selectedCharacter) + ".png"), g.width / 2 + offsetX, g.height / 2 - offsetY, Graphics.VCENTER | Graphics.HCENTER);
            g.drawText(graphics, g.width * 2 / 5, 0, characterNames[selectedCharacter - 1], null, 2, Graphics.TOP);
        } else {
            if (g.musicOn) {
                if (musicStream == null)
                    startMusic();
            } else if (player != null) {
                try {
                    player.stop();
                    player.close();
                    player = null;
                    musicStream.close();
                    musicStream = null;
                    System.gc();
                } catch (MediaException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            graphics.drawImage(g.getImage("menu/menu.png"), g.width / 2 + offsetX, g.height / 2 - offsetY, Graphics.VCENTER | Graphics.HCENTER);
            // Anchors the list's bottom edge to the screen bottom. Example: height 320, offsetY 0,
            // the five main items and rowHeight 35 give a start y of 320 - 175 = 145.
            drawItems(g, graphics, -offsetX, (g.height + offsetY) - (items[currentMenu - 1].length * rowHeight), 4, rowHeight, 1, 2, 3);
        }

    }
}
