package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and image helpers. Transforms are the Sprite.TRANS_* values (0..7).
 */
public class DrawUtil {
	/** Anchor used by GameCanvas.drawOutlinedText (TOP | LEFT). */
	static int anchor = Graphics.TOP | Graphics.LEFT;

	static Random random = new Random();

	/**
	 * Draws a region of img with a Sprite transform, its top-left at (x,y).
	 * The region is cut to the image, so smaller placeholder art does not throw.
	 */
	static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		if (img == null) {
			return;
		}
		// A negative source offset shrinks the region. For example, sx -3 with w 10 becomes sx 0
		// with w 7.
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		// Cuts the region to the image's right edge. On a 16-pixel-wide image, sx 10 with w 10
		// becomes w 6.
		if (sx + w > img.getWidth()) {
			w = img.getWidth() - sx;
		}
		if (sy + h > img.getHeight()) {
			h = img.getHeight() - sy;
		}
		// An empty region is skipped, because Graphics.drawRegion rejects zero or negative sizes.
		if (w <= 0 || h <= 0) {
			return;
		}
		// An unknown transform falls back to 0, no transform.
		if (transform < 0 || transform > 7) {
			transform = 0;
		}
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void drawRegionAt(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		drawRegion(g, img, sx, sy, w, h, transform, x, y);
	}

	static void drawImage(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		drawRegion(g, img, sx, sy, w, h, transform, x, y);
	}

	/** Draws the whole image with a transform, its top-left at (x,y). */
	static void drawImage(Graphics g, Image img, int x, int y, int transform) {
		if (img != null) {
			drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
		}
	}

	static void drawTile(Graphics g, Image img, int x, int y, int transform) {
		drawImage(g, img, x, y, transform);
	}

	/** Small-font text with a 1-pixel outline, top-left at (x,y). */
	static void drawText(Graphics g, String s, int x, int y, int color, int outlineColor) {
		g.setFont(GameCanvas.smallFont);
		g.setColor(outlineColor);
		// The outline copies go first, one pixel off on each side, so the text drawn last sits on
		// top of them.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** The caller already computes the left x, so align is not used. */
	static void drawTextAligned(Graphics g, String s, int x, int y, int color, int outlineColor, int align) {
		drawText(g, s, x, y, color, outlineColor);
	}

	/** Fills a rectangle with a colour whose alpha byte gives the transparency (e.g. 0x66000000). */
	static void fillTranslucentRect(Graphics g, int argb, int x, int y, int w, int h) {
		// Builds a fresh w*h pixel array on every call. w and h must be positive, because
		// createRGBImage rejects a zero size.
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = argb;
		}
		g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Loads a .p resource (a PNG); throws when it is missing. */
	static Image createImage(String path) throws Exception {
		return Image.createImage(path);
	}

	/** The .pt palettes are not shipped, so the palette is ignored and the image is loaded as is. */
	static Image createImage(String path, String palettePath) throws Exception {
		return createImage(path);
	}

	/** Random int in [lo, hi). */
	static int randomInt(int lo, int hi) {
		// hi must be greater than lo, or nextInt throws. randomInt(3, 6) gives 3, 4 or 5.
		return lo + random.nextInt(hi - lo);
	}

	/** Random int in [lo, hi]. */
	static int randomRange(int lo, int hi) {
		// hi may equal lo, which always gives lo.
		return lo + random.nextInt(hi - lo + 1);
	}

	static void logError(Exception e) {
		e.printStackTrace();
	}

	static void collectGarbage() {
		System.gc();
	}

	/** Drops all key latches and frees memory (new game, load, leaving help). */
	static void reset() {
		// Drops all latched keys, including presses no frame has seen yet.
		InputState.clear();
		System.gc();
	}

	/** Called once per frame after updateGame: drops the key presses nobody consumed this frame. */
	static void flush() {
		InputState.flush();
	}
}
