/*
 * Parses a line-based map description into two tile layers, a table of solid tile letters and a
 * list of uninterpreted object lines, and then draws the map and tests movement against a
 * viewport. The lower layer is rendered into the screen-sized mapCache only while dirty is set,
 * which load() and setOffset() do, so drawLower() usually just copies the cache. drawUpper() draws
 * its tiles straight to the target on every call. Passability reads only the lower layer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图：/map<名> 的图块层、通行、事件格与人物。格式见 README 的 "## Formats"。
 * 下层先画进一块屏幕大小的缓存（mapCache），位置变了才重画。
 */
public class TileMap {
	/** 地图像素大小 */
	int width, height;
	int tileWidth, tileHeight;
	int columns, rows;
	/** tiles[0] 下层，tiles[1] 上层；每格一个图块号，-1 为空 */
	byte[][] tiles;
	/** 不能走的下层图块（图块号 0..25 即字母 a..z） */
	boolean[] solid;
	/** 地图里的其余行（人物、事件格……），由 HudController 逐行放进地图 */
	Vector objects;
	/** 图块图片 */
	Image tileImage;
	/** 屏幕大小的下层缓存 */
	Image mapCache;
	boolean dirty;
	int hintTimer;
	String path;
	String imageName;
	int viewWidth, viewHeight;
	int offsetX, offsetY;

	TileMap(String path, int viewW, int viewH, boolean first) {
		viewWidth = viewW;
		viewHeight = viewH;
		load(path, first);
	}

	/** first：第一次载入，建立缓存；之后的地图沿用它 */
	void load(String path, boolean first) {
		this.path = path;
		String[] lines = HudController.readLines(path);
		objects = new Vector();
		// One flag per letter a..z, because a tile id written as letter ch is stored as ch - 'a'.
		solid = new boolean[26];
		for (int i = 0; i < lines.length; i++) {
			String[] w = HudController.split(lines[i], ' ');
			if (w.length == 0 || w[0].startsWith("#")) {
				continue;
			}
			if (w[0].equals("size")) {
				columns = Integer.parseInt(w[1]);
				rows = Integer.parseInt(w[2]);
				tileWidth = Integer.parseInt(w[3]);
				tileHeight = Integer.parseInt(w[4]);
				width = columns * tileWidth;
				height = rows * tileHeight;
				// A size line must come before any lower or upper line, since those loops read
				// rows and columns and write into tiles.
				tiles = new byte[2][columns * rows];
			} else if (w[0].equals("image")) {
				imageName = w[1];
			} else if (w[0].equals("block")) {
				// Each letter after block marks that tile id solid: "block ac" sets solid[0] and
				// solid[2].
				for (int j = 0; j < w[1].length(); j++) {
					solid[w[1].charAt(j) - 'a'] = true;
				}
			} else if (w[0].equals("lower") || w[0].equals("upper")) {
				byte[] layer = tiles[w[0].equals("lower") ? 0 : 1];
				for (int r = 0; r < rows; r++) {
					// Advancing i takes the next rows lines as grid rows, so the outer loop does
					// not parse them as commands. Each row needs at least columns characters, and
					// '.' is stored as -1 for an empty cell.
					String row = lines[++i];
					for (int c = 0; c < columns; c++) {
						char ch = row.charAt(c);
						layer[r * columns + c] = (byte) (ch == '.' ? -1 : ch - 'a');
					}
				}
			} else {
				// Any other non-comment line is kept whole, to be placed in the map later.
				objects.addElement(lines[i]);
			}
		}
		// The cache is created only on the first load, and later maps reuse it, so the view size
		// must not change between them.
		if (first) {
			mapCache = Image.createImage(viewWidth, viewHeight);
		}
		tileImage = GameCanvas.loadImage(imageName, 2, null);
		// Makes the next drawLower() re-render the cache for the new tiles.
		dirty = true;
	}

	/** 战斗后重新取回图块图片与缓存 */
	void reload() {
		mapCache = Image.createImage(viewWidth, viewHeight);
		tileImage = GameCanvas.loadImage(imageName, 2, null);
	}

	/** 视口左上角（地图像素） */
	void setOffset(int x, int y) {
		if (x != offsetX || y != offsetY) {
			offsetX = x;
			offsetY = y;
			dirty = true;
		}
	}

	/**
	 * When dirty, the cache is cleared to black and the lower layer is drawn at the cache's
	 * origin. Only then is the cache copied to (x, y).
	 */
	void drawLower(Graphics g, int x, int y) {
		if (dirty) {
			Graphics b = mapCache.getGraphics();
			b.setColor(0);
			b.fillRect(0, 0, viewWidth, viewHeight);
			drawLayer(b, tiles[0], 0, 0);
			dirty = false;
		}
		g.setClip(x, y, viewWidth, viewHeight);
		g.drawImage(mapCache, x, y, Graphics.TOP | Graphics.LEFT);
	}

	void drawUpper(Graphics g, int x, int y) {
		drawLayer(g, tiles[1], x, y);
	}

	void drawLayer(Graphics g, byte[] layer, int x, int y) {
		// Tile t is cut from column t % perRow and row t / perRow of the image. With a 64-px sheet
		// and 16-px tiles, t = 9 comes from (16, 32).
		int perRow = tileImage.getWidth() / tileWidth;
		g.setClip(x, y, viewWidth, viewHeight);
		// Only tiles that overlap the viewport are drawn. With offsetY 40 and 16-px tiles, drawing
		// starts at row 2 and stops past the view's bottom edge or the map's last row.
		for (int r = offsetY / tileHeight; r < rows && r * tileHeight < offsetY + viewHeight; r++) {
			for (int c = offsetX / tileWidth; c < columns && c * tileWidth < offsetX + viewWidth; c++) {
				int t = layer[r * columns + c];
				if (t >= 0) {
					g.drawRegion(tileImage, t % perRow * tileWidth, t / perRow * tileHeight, tileWidth, tileHeight, 0,
							x + c * tileWidth - offsetX, y + r * tileHeight - offsetY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/** 像素坐标处能否行走 */
	boolean isPassable(int px, int py) {
		// Negative pixels are refused here, because integer division would round -1..-15 to tile
		// 0.
		return px >= 0 && py >= 0 && isTilePassable(px / tileWidth, py / tileHeight);
	}

	/** 格子 (col, row) 能否行走 */
	boolean isTilePassable(int col, int row) {
		// Cells outside the grid block movement. An empty lower cell (-1) passes before solid is
		// read, so -1 is never used as an index.
		return col >= 0 && row >= 0 && col < columns && row < rows
				&& (tiles[0][row * columns + col] < 0 || !solid[tiles[0][row * columns + col]]);
	}
}
