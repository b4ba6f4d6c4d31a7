/*
 * An overlay that passes 1 to BasicOverlay and leaves reset and update empty.
 */
package game;

import unnamed.BasicOverlay;
import unnamed.Options;

public final class OverlayScreen extends BasicOverlay {

    public OverlayScreen(Options game) {
        super(game, 1);
    }

    public final void reset() {
    }

    public final void update(Options g) {
    }

}
