/*
 * Checks that a save survives a MIDlet restart. The test walks off the start tile, sets gold,
 * items, stats, experience, a mission state and a script value, then saves into an empty slot. It
 * saves again through the overwrite confirmation, first cancelling it and then accepting it. Next
 * it stops the MIDlet, clears two values in the shared statics and starts a new MIDlet on the same
 * in-memory RecordStores. Finally it loads from the title and compares every value with what was
 * saved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 7 through the real MIDlet: save from the game menu (empty slot, overwrite confirm), restart, load from the title. */
class SaveLoadTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	MidletHarness h;

	@AfterEach
	void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/**
	 * Waits for at most 6 s here, shorter than the harness's 10 s default.
	 */
	static void until(BooleanSupplier cond, String what) {
		assertTrue(MidletHarness.waitUntil(cond, 6000), what);
	}

	GameCanvas toTitle(boolean keepStores) {
		h = MidletHarness.toTitle(keepStores, RIGHT_SOFT);
		return h.canvas();
	}

	/** Map → game menu → system tab → 储存进度 (state 6). */
	void openSaveList() {
		h.press(LEFT_SOFT);
		until(() -> GameCanvas.screenState == 7, "game menu");
		// From the menu, LEFT selects the system tab, and FIRE, DOWN, DOWN, FIRE picks the save
		// entry.
		h.press(LEFT, FIRE, DOWN, DOWN, FIRE);
		until(() -> GameCanvas.screenState == 6, "save list");
	}

	void saved() {
		until(() -> GameCanvas.screenState == 11, "message");
		assertEquals("游戏已保存", GameCanvas.messageLines[0]);
		until(() -> GameCanvas.screenState == 18 && HudController.mode == 5, "back on the map");
	}

	@Test
	void saveOverwriteRestartAndLoadFromTheTitle() {
		GameCanvas c = toTitle(false);
		h.newGameToMap();
		h.press(RIGHT, RIGHT, UP);
		MidletHarness.sleep(300);
		int x = GameCanvas.player.posX, y = GameCanvas.player.posY, dir = GameCanvas.player.direction;
		// Positions are in pixels of 16-pixel tiles, so this checks that the hero is not on tile
		// (9, 15).
		assertTrue(x != 9 * 16 || y != 15 * 16, "walked away from the script's start tile");
		c.gold = 345;
		GameCanvas.itemCounts[45] = 3;
		GameCanvas.levelStats[0][2] = 99;
		GameCanvas.roleExp[0][0] = 55;
		GameCanvas.missionStates[1] = 2;
		HudController.setValue("ST", 7);

		openSaveList();
		assertTrue(GameCanvas.archiveStatus[0].endsWith("没有存档"));
		h.press(FIRE);
		saved();

		// Changing gold after the first save means that reading back 888 proves the second,
		// overwriting save was the one kept.
		c.gold = 888;
		openSaveList();
		assertTrue(GameCanvas.archiveStatus[0].endsWith("灵魂村"), "the slot shows the save's label");
		h.press(FIRE);
		until(() -> c.overwriteConfirmShown, "overwrite confirmation");
		assertEquals("确定覆盖存档", c.overwriteConfirmMenu.items[0]);
		h.press(DOWN, FIRE);
		until(() -> !c.overwriteConfirmShown, "cancelled");
		assertEquals(6, GameCanvas.screenState);
		// The first fire reopens the confirmation, and the second accepts its top entry, which
		// overwrites the slot.
		h.press(FIRE, FIRE);
		saved();

		h.stop();
		// These statics outlive the MIDlet, so they are zeroed here. Reading back 99 and 55 then
		// proves the values came from the store.
		GameCanvas.levelStats[0][2] = 0;
		GameCanvas.roleExp[0][0] = 0;
		GameCanvas d = toTitle(true);
		h.press(RIGHT, FIRE);
		until(() -> GameCanvas.screenState == 5, "load list");
		h.press(DOWN, FIRE);
		assertTrue(GameCanvas.archiveStatus[1].endsWith("没有存档"));
		// Checked right after the key presses end: a fire on an empty slot must neither show a
		// confirmation nor leave the list.
		assertTrue(!d.loadConfirmShown && GameCanvas.screenState == 5, "an empty slot does nothing");
		h.press(UP, FIRE);
		until(() -> d.loadConfirmShown, "load confirmation");
		assertEquals("读取", d.loadConfirmMenu.items[0]);
		h.press(FIRE);
		until(() -> GameCanvas.screenState == 18 && HudController.mode == 5, "loaded map");
		assertEquals("/to1.s", d.currentMapName);
		assertEquals(x, GameCanvas.player.posX);
		assertEquals(y, GameCanvas.player.posY);
		assertEquals(dir, GameCanvas.player.direction);
		assertEquals(888, d.gold);
		assertEquals(3, GameCanvas.itemCounts[45]);
		assertEquals(99, GameCanvas.levelStats[0][2]);
		assertEquals(55, GameCanvas.roleExp[0][0]);
		assertEquals(2, GameCanvas.missionStates[1]);
		assertEquals(7, HudController.getValue("ST"));
	}
}
