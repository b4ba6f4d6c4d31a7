/*
 * MIDlet entry point on BBSStarter: getGame supplies a SkateGame bound to this starter, and
 * destroyApp defers to the base class.
 */
package game;

import bbs.framework.starter.BBSStarter;

import unnamed.Options;

public class SkateBoard extends BBSStarter {

    /**
     * Destroy Midlet
     */
    protected void destroyApp(boolean unconditional) {    
        super.destroyApp(unconditional);
    }

    /**
     * Creates the game instance.
     */
    public Options getGame () {
        return new SkateGame(this);
    }

    /**
     * Return Url Address
     */
    public String getUrl () {
    	return "http://java-portal.example";
    }

}
