package unnamed;

/**
 * Key latch. keyPressed latches a virtual key; callers read it once with isDown(idx, true).
 * Unread presses are dropped at the end of each frame (DrawUtil.flush) and on key release.
 * Held movement is kept by GameCanvas's own walk flags, set on the press and cleared on release.
 * Indices: 0 up, 1 down, 2 left, 3 right, 4 fire, 9 left soft, 10 right soft,
 * 11..20 digits '0'..'9', 21 '#', 22 '*'.
 */
public class InputState {
	static int keys;
	static boolean anyKey;
	/** The keys latched when this frame's updateGame began (it asks anyKeyPressed first). */
	static int seen;

	static int index(int keyCode) {
		switch (keyCode) {
		case -1:
			return 0;
		case -2:
			return 1;
		case -3:
			return 2;
		case -4:
			return 3;
		case -5:
			return 4;
		case -6:
			return 9;
		case -7:
			return 10;
		case 35:
			return 21;
		case 42:
			return 22;
		default:
			if (keyCode >= 48 && keyCode <= 57) {
				// Key codes '0'..'9' (48..57) become indices 11..20.
				return keyCode - 48 + 11;
			}
			return -1;
		}
	}

	static void press(int keyCode) {
		int idx = index(keyCode);
		if (idx >= 0) {
			// One bit per index; the highest index, 22, fits in an int.
			keys |= 1 << idx;
		}
	}

	static void update() {
		// Only refreshes anyKey; the latched bits are not changed.
		anyKey = keys != 0;
	}

	static boolean isDown(int idx, boolean consume) {
		boolean down = (keys & (1 << idx)) != 0;
		if (consume) {
			keys &= ~(1 << idx);
		}
		return down;
	}

	static boolean anyKeyPressed() {
		// Snapshot for flush. Keys pressed after this moment survive to the next frame.
		seen = keys;
		return anyKey;
	}

	/** The key was released: un-latch it. */
	static void release(int keyCode) {
		int idx = index(keyCode);
		if (idx >= 0) {
			keys &= ~(1 << idx);
		}
	}

	/** End of frame: drop the presses this frame's updateGame could see; later ones wait for the next frame. */
	static void flush() {
		// Clears only the snapshot bits, so a key pressed while updateGame ran is kept.
		keys &= ~seen;
		anyKey = keys != 0;
	}

	static void clear() {
		keys = 0;
		anyKey = false;
	}
}
