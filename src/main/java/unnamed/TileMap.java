package unnamed;

import game.SkateGame;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The stage's tiles: 32 px, 16 px at screenScale 2, under a camera that follows the rider.
public final class TileMap {
	private static final int BACKGROUND = 0x808890;

	public boolean followCamera = true;
	public int viewWidth;
	public int viewHeight;
	public int cameraX;
	public int cameraY;
	public int cols;
	public int rows;
	public int tileWidth;
	public int tileHeight;

	private int[][] tiles;
	private boolean repeat;

	/**
	 * Reads "maps/stageN.map", the track: CR LF lines of comma-separated tile ids, a short line
	 * ending in 0s. emptyRows empty rows stand above its trackRows rows. The camera starts at
	 * (cameraX, cameraY); repeat makes the map start again past its last column.
	 */
	public void load(GameState st, int stage, int emptyRows, int cameraX, int cameraY, int trackRows, boolean repeat) {
		tileWidth = 32 / ((SkateGame) st).screenScale;
		tileHeight = tileWidth;
		viewWidth = st.width;
		viewHeight = st.height;
		this.cameraX = cameraX;
		this.cameraY = cameraY;
		this.repeat = repeat;
		String[] lines = Utils.split(new String(Utils.readResource(st, "maps/stage" + stage + ".map")), "\r\n");
		String[][] track = new String[Math.min(lines.length, trackRows)][];
		cols = 0;
		for (int i = 0; i < track.length; i++) {
			track[i] = Utils.split(lines[i], ",");
			cols = Math.max(cols, track[i].length);
		}
		rows = emptyRows + trackRows;
		tiles = new int[rows][cols];
		for (int i = 0; i < track.length; i++) {
			for (int j = 0; j < track[i].length; j++) {
				tiles[emptyRows + i][j] = Integer.parseInt(track[i][j].trim());
			}
		}
	}

	// The id of the tile under that world pixel, 0 outside the map.
	public int getTile(int x, int y) {
		int col = x / tileWidth;
		int row = y / tileHeight;
		if (x < 0 || y < 0 || row >= rows || col >= cols && !repeat) {
			return 0;
		}
		return tiles[row][col % cols];
	}

	// The background, the visible tiles (id N is cell N of tiles/tiles.png), then the scenes.
	public void paint(GameState st, Graphics g) {
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, viewWidth, viewHeight);
		Image image = st.getImage("tiles/tiles.png");
		int cells = image.getWidth() / tileWidth;
		for (int y = cameraY / tileHeight * tileHeight; y < cameraY + viewHeight; y += tileHeight) {
			for (int x = cameraX / tileWidth * tileWidth; x < cameraX + viewWidth; x += tileWidth) {
				int id = getTile(x, y);
				if (id != 0) {
					g.drawRegion(image, id % cells * tileWidth, id / cells * tileHeight, tileWidth, tileHeight,
							Sprite.TRANS_NONE, x - cameraX, y - cameraY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; i < st.scenes.size(); i++) {
			((SpriteScene) st.scenes.elementAt(i)).render(st, g, 0);
		}
	}
}
