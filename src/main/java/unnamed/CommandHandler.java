package unnamed;

// Builds the stage from the level file: one call a line, fields split on commas.
public abstract class CommandHandler {
	public abstract void handleCommand(GameState state, String[] fields, int line);
}
