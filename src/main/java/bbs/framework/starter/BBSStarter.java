package bbs.framework.starter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Options;
import unnamed.Utils;

public abstract class BBSStarter extends MIDlet {

    private Options game;

    public abstract Options getGame();

    public abstract String getUrl();

    /**
     * The first start shows the game and starts its frame loop; a resume shows the same game again.
     */
    protected void startApp() {
        if (game == null) {
            game = getGame();
            new Thread(game).start();
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    /**
     * Stops the frame loop and opens getUrl(). The host may call it again after exit(), which does nothing.
     */
    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.running = false;
            game = null;
            Utils.openUrl(this, getUrl());
        }
    }

    /**
     * Ends the MIDlet: the menu's exit.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
