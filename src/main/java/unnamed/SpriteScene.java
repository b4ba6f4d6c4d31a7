package unnamed;

import javax.microedition.lcdui.Graphics;

// Sprites that act together; the game updates it each frame while sceneMode is 1.
public abstract class SpriteScene {
	public Sprite[] sprites;
	public int actionsLeft;
	public int sceneMode;

	// line: the level-file line that built the scene, which nothing reads back
	public SpriteScene(Sprite[] sprites, int sceneMode, int line) {
		this.sprites = sprites;
		this.sceneMode = sceneMode;
	}

	public abstract void handleKeys(GameState st, KeyState ks);

	public abstract void updateWorld(GameState st, int frameDelta);

	// Draws sprites[layer], if there is one and it is visible, and says whether it drew.
	public boolean render(GameState st, Graphics g, int layer) {
		if (layer >= sprites.length || !sprites[layer].visible) {
			return false;
		}
		Sprite s = sprites[layer];
		s.paint(g, s.x - st.tileMap.cameraX, s.y - st.tileMap.cameraY);
		return true;
	}
}
