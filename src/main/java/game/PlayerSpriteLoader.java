/*
 * Handles the level-file lines that SkateGame.loadStage feeds in one at a time. A line whose first
 * field is Player builds a SkateLevel holding three sprites at the x and y from fields 1 and 2: a
 * body picked by MenuScreen.selectedCharacter, a shadow and messages. It stores that SkateLevel in
 * SkateGame.playerSprites and adds it to the state.
 */
package game;

import unnamed.CommandHandler;
import unnamed.GameState;
import unnamed.SkateLevel;
import unnamed.Sprite;

public final class PlayerSpriteLoader extends CommandHandler {

    /**
     * Creates the player sprites for a "Player" line of the level file.
     */
    public final void handleCommand(GameState state, String[] split, int line) {
        // Other commands are ignored. A Player line needs numeric fields at indexes 1 and 2, or
        // parsing throws.
        String command = split[0];
        
        if (command.equals("Player")) {
            ((SkateGame) state).playerSprites = new SkateLevel(state, new Sprite[] {
                new Sprite(state, ("sprites/Player" + MenuScreen.selectedCharacter) + ".sif", 0, 100, 0, Integer.parseInt(split[1]), Integer.parseInt(split[2]), 0), 
                new Sprite(state, "sprites/shadow.sif", 0, 100, 0, Integer.parseInt(split[1]), Integer.parseInt(split[2]), 0), 
                new Sprite(state, "sprites/messages.sif", 0, 100, 0, Integer.parseInt(split[1]), Integer.parseInt(split[2]), 0)
            }, 1, line);
            state.addSprite(((SkateGame) state).playerSprites);
        }
    }
}
