package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped to a width, drawn with an outline. Text taller than the box
 * scrolls up one pixel per tick when drawn clipped.
 */
public class TextLabel {
	String text;
	/** Scroll position in pixels; while negative the text holds at the top (a new text starts at -height). */
	int scrollY;
	int width, height, lineHeight, lineGap;
	String[] lines;

	TextLabel(String text, int width, int height, int lineHeight, int lineGap, Font font) {
		setText(text, width, height, lineHeight, lineGap, font);
		layout();
	}

	/** font is always smallFont, which wrapText measures with; lineGap is added between lines. */
	void setText(String text, int width, int height, int lineHeight, int lineGap, Font font) {
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
		this.lineGap = lineGap;
		// Only a different String object resets the scroll. Setting the same object again keeps
		// the position.
		if (text != this.text) {
			this.text = text;
			reset();
		}
	}

	/** b is false at every caller. */
	void setText(String text, int width, int height, int lineHeight, int lineGap, Font font, boolean b) {
		setText(text, width, height, lineHeight, lineGap, font);
	}

	int getWidth() {
		return width;
	}

	/** Wraps the text into lines. */
	void layout() {
		lines = GameCanvas.wrapText(text, width);
	}

	/** Per-frame: re-wraps and advances the scroll by one tick. */
	void update() {
		layout();
		scroll();
	}

	void reset() {
		// Starting at -height holds the text still for height ticks before it moves.
		scrollY = -height;
	}

	/** One scroll tick; after the last line has come up, holds at the top and starts again. */
	void scroll() {
		// The limit is how far the text overhangs the box. For example, 5 lines of 12+2 px in a 40
		// px box give 70-40 = 30. When the text fits, the limit is zero or below, so scrollY stops
		// there and no offset is ever shown.
		if (scrollY < lines.length * (lineHeight + lineGap) - height) {
			scrollY++;
		} else if (scrollY > 0) {
			reset();
		}
	}

	/** scrolling: clip to the box and apply the scroll offset; otherwise all lines from the top. */
	void draw(Graphics g, int x, int y, int color, int outlineColor, boolean scrolling) {
		int top = y;
		if (scrolling) {
			g.setClip(x - 1, y - 1, width + 2, height + 2);
			// Negative positions are the hold at the top, so no offset is applied.
			if (scrollY > 0) {
				top -= scrollY;
			}
		}
		for (int i = 0; i < lines.length; i++) {
			DrawUtil.drawText(g, lines[i], x, top + i * (lineHeight + lineGap), color, outlineColor);
		}
	}

	void paint(Graphics g, int x, int y, int color, int outlineColor, boolean scrolling) {
		draw(g, x, y, color, outlineColor, scrolling);
	}
}
