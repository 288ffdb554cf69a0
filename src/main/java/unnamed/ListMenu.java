package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed list of strings with a scrolling cursor. A confirmed choice (FIRE) is sent to
 * listener.onMenuAction(this, 0, selectedIndex); FIRE is read without consuming it, because
 * several callers test isFireHeld() themselves after update().
 */
public class ListMenu {
	/** Receives the confirmed choices; set by the GameCanvas constructor. */
	static GameCanvas listener;

	static final int PAD = 8;

	String[] items;
	int selectedIndex;
	int scrollTop;
	int visibleCount;
	int x, y, width, rowHeight, textOffset;
	/** BattleScreen's names for x, y, textOffset, visibleCount and rowHeight; paint() uses them when battleRows is set. */
	int posX, posY, cursorOffset, battleRows, spacing;
	boolean active, focused, visible;
	boolean centered, popup, fullWidth, wrap;
	boolean closed, ready;
	boolean paintFlag;

	ListMenu(String title, String[] items, int x, int y, int visibleRows, int cols, int width) {
		setItems(title, items, x, y, visibleRows, cols, width, 0);
		active = true;
		focused = true;
		ready = true;
	}

	/**
	 * Refills and re-lays out the list. The title is always null and there is always one column.
	 * gap is the row height when it is taller than a text row (fontHeight + 4), else ignored.
	 */
	void setItems(String title, String[] items, int x, int y, int visibleRows, int cols, int width, int gap) {
		this.items = items;
		this.x = x;
		this.y = y;
		this.width = width;
		visibleCount = visibleRows;
		// The row height is at least one text row. With a font height of 12 it is 16, unless gap
		// is larger.
		rowHeight = gap > GameCanvas.fontHeight + 4 ? gap : GameCanvas.fontHeight + 4;
		selectedIndex = 0;
		scrollTop = 0;
		visible = true;
	}

	void layout(String title, String[] items, int x, int y, int visibleRows, int cols, int width, int gap) {
		setItems(title, items, x, y, visibleRows, cols, width, gap);
	}

	int getSelected() {
		return selectedIndex;
	}

	int count() {
		return items == null ? 0 : items.length;
	}

	/** Rows shown from scrollTop on. */
	int rows() {
		int n = count() - scrollTop;
		// The result is 0 or less when scrollTop is at or past the item count.
		return n < visibleCount ? n : visibleCount;
	}

	int getHeight() {
		int n = count() < visibleCount ? count() : visibleCount;
		// Three rows of 16 pixels give 3 * 16 + 16 = 64.
		return n * rowHeight + 2 * PAD;
	}

	int getOffsetY() {
		return (selectedIndex - scrollTop) * rowHeight;
	}

	/** Per-frame input: moves the cursor and reports FIRE to the listener. */
	void update() {
		handleInput();
		// Index 16 is the digit '5' and 9 the left soft key. These keys are not consumed, so the
		// listener fires in every frame they stay latched.
		if (active && (InputState.isDown(4, false) || InputState.isDown(16, false) || InputState.isDown(9, false))) {
			listener.onMenuAction(this, 0, selectedIndex);
		}
	}

	/** Moves the cursor with up/down only; the caller handles FIRE. */
	void handleInput() {
		if (active && count() > 0) {
			if (GameCanvas.isUpHeld()) {
				if (selectedIndex > 0) {
					selectedIndex--;
				} else if (wrap) {
					selectedIndex = count() - 1;
				}
			}
			if (GameCanvas.isDownHeld()) {
				if (selectedIndex < count() - 1) {
					selectedIndex++;
				} else if (wrap) {
					selectedIndex = 0;
				}
			}
		}
		// Runs even when inactive, so a selectedIndex set from outside still scrolls into view.
		refresh();
	}

	void updateCursor() {
		handleInput();
	}

	/** Scrolls so that the selected row is visible. */
	void refresh() {
		if (selectedIndex < scrollTop) {
			scrollTop = selectedIndex;
		} else if (selectedIndex >= scrollTop + visibleCount) {
			// With 4 visible rows and selectedIndex 5, scrollTop becomes 2.
			scrollTop = selectedIndex - visibleCount + 1;
		}
	}

	void open() {
		closed = false;
		ready = true;
	}

	void activate() {
		active = true;
		open();
	}

	void show() {
		visible = true;
		activate();
	}

	/** Dismisses the pending choice; the list stays drawable and usable (callers return to it). */
	void close() {
		closed = true;
		ready = false;
	}

	void resetCursor() {
		selectedIndex = 0;
		scrollTop = 0;
	}

	void reset() {
		resetCursor();
	}

	void computeLayout() {
		if (fullWidth) {
			x = 0;
			width = 240;
		}
		if (centered || popup) {
			// Centring runs after fullWidth and replaces its x. This runs again on every draw.
			x = (240 - width) >> 1;
		}
	}

	/** Frame, rows and cursor. */
	void draw(Graphics g) {
		if (!visible) {
			return;
		}
		computeLayout();
		int h = getHeight();
		GameCanvas.drawPanel(g, x, y, width, h);
		g.setClip(x, y, width, h);
		g.setColor(0x784830);
		drawRows(g, x + PAD, y + PAD, width - 2 * PAD, true);
		g.setClip(0, 0, 240, 320);
	}

	void drawPage(Graphics g) {
		draw(g);
	}

	/** Rows and cursor without a frame, in the caller's colour. */
	void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (battleRows > 0) {
			// The battle fields overwrite the layout fields on every paint.
			x = posX;
			y = posY;
			textOffset = cursorOffset;
			visibleCount = battleRows;
			rowHeight = spacing;
		}
		// the callers' last clip is one slot's border (drawBorder/drawSlot)
		g.setClip(0, 0, 240, 320);
		paintItems(g);
	}

	void paintItems(Graphics g) {
		drawRows(g, x, y, width, false);
	}

	void drawRows(Graphics g, int left, int top, int rowWidth, boolean framed) {
		// The caller's colour is read here and restored at the end.
		int color = g.getColor();
		g.setFont(GameCanvas.smallFont);
		int n = rows();
		int mark = framed ? GameCanvas.colorRed : GameCanvas.colorYellow;
		for (int i = 0; i < n; i++) {
			int rowY = top + i * rowHeight;
			boolean selected = focused && active && scrollTop + i == selectedIndex;
			if (selected) {
				g.setColor(mark);
				g.drawRect(left, rowY, rowWidth - 1, rowHeight - 1);
			}
			// In unframed lists the selected row keeps the text colour; only the rectangle marks
			// it.
			g.setColor(selected && framed ? mark : color);
			g.drawString(items[scrollTop + i], left + 2 + textOffset, rowY + 2, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
	}
}
