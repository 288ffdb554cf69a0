/*
 * Starts the MIDlet through MidletHarness and checks the path from boot to the title. The cases
 * cover the sound prompt (state 38), the splash (37), title menu movement, the about and help
 * pages, the sound setting, exit and pausing. toTitle() brings each test to the title. Its
 * keepStores flag decides whether settings saved by an earlier start are still present.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 2 jobs through the real MIDlet: boot, title menu, help/about, sound settings, exit, pause. */
class BootTest {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, LEFT = -3, RIGHT = -4;
	MidletHarness h;

	@AfterEach
	void stop() {
		// Covers a test that failed before toTitle() assigned a harness.
		if (h != null) {
			h.stop();
		}
	}

	/** Starts the MIDlet and answers the sound prompt (state 38) with the given soft key; ends on the title. */
	GameCanvas toTitle(boolean keepStores, int soundKey) {
		h = MidletHarness.start(keepStores);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 38, 5000), "sound prompt");
		h.press(soundKey);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 37, 2000), "splash");
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 6000), "title");
		return h.canvas();
	}

	@Test
	void bootAsksForSoundAndTheChoiceIsReadBackAtTheNextStart() {
		toTitle(false, LEFT_SOFT);
		assertEquals(1, GameCanvas.musicState);
		h.stop();
		// Cleared so that the value seen at the next prompt can only come from the stored setting.
		GameCanvas.musicState = 0;
		h = MidletHarness.start(true);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 38, 5000));
		assertEquals(1, GameCanvas.musicState, "GameSet_datang read back");
		// Right soft answers no and sets musicState to 0.
		h.press(RIGHT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 37, 2000));
		assertEquals(0, GameCanvas.musicState);
	}

	@Test
	void titleMenuMovesWithArrowsAndDigitsSkippingItemTwo() {
		GameCanvas c = toTitle(false, RIGHT_SOFT);
		assertEquals(0, c.titleMenuIndex);
		h.press(RIGHT);
		assertTrue(MidletHarness.waitUntil(() -> c.titleMenuIndex == 1, 1000));
		// '6' moves right like the arrow, and from item 1 it lands on 3 because item 2 is skipped.
		h.press('6');
		assertTrue(MidletHarness.waitUntil(() -> c.titleMenuIndex == 3, 1000), "item 2 is skipped");
		h.press(LEFT, '4');
		assertTrue(MidletHarness.waitUntil(() -> c.titleMenuIndex == 0, 1000));
		// Left from item 0 wraps round to the last item, 6.
		h.press(LEFT);
		assertTrue(MidletHarness.waitUntil(() -> c.titleMenuIndex == 6, 1000), "wraps to the last item");
		// From 6, three rights go to 0, 1 and then 3. '5' selects item 3, the sound screen, state
		// 33.
		h.press(RIGHT, RIGHT, RIGHT);
		h.press('5');
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 33, 1000), "5 selects");
	}

	@Test
	void helpScrollsAndRightSoftGoesBackToTheTitle() {
		GameCanvas c = toTitle(false, RIGHT_SOFT);
		// Two lefts from 0 wrap to 6 and then 5, the about item.
		h.press(LEFT, LEFT);
		assertTrue(MidletHarness.waitUntil(() -> c.titleMenuIndex == 5, 1000));
		h.press(FIRE);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 3, 1000), "about page");
		h.press(RIGHT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 1000));
		// One more left and left soft open the neighbouring item, the help page, which uses the
		// same state 3.
		h.press(LEFT);
		h.press(LEFT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 3, 1000), "help page");
		int start = c.helpScrollY;
		// Help scrolls by itself, so helpScrollY must change within 3 seconds without any key.
		assertTrue(MidletHarness.waitUntil(() -> c.helpScrollY != start, 3000), "help text scrolls");
		h.press(RIGHT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 1000));
	}

	@Test
	void soundSettingTogglesIsStoredAndRightSoftGoesBack() {
		GameCanvas c = toTitle(false, RIGHT_SOFT);
		h.press(RIGHT, RIGHT, FIRE);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 33, 1000));
		h.press(UP);
		// Up turns music on. The player may take a while to create, hence the 5-second wait.
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.musicState == 1 && GameCanvas.musicPlayer != null, 5000), "music on");
		h.press(RIGHT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 1000));
		GameCanvas.musicState = 0;
		// Re-running initState() after clearing the static shows that the setting is loaded back
		// from storage.
		c.initState();
		assertEquals(1, GameCanvas.musicState, "stored in GameSet_datang");
	}

	@Test
	void exitFromTheTitleEndsTheMidlet() {
		toTitle(false, RIGHT_SOFT);
		// Left from 0 wraps to the last item, and fire on it ends the MIDlet.
		h.press(LEFT, FIRE);
		assertTrue(MidletHarness.waitUntil(h::ended, 3000));
	}

	@Test
	void hidingTheCanvasPausesAndRightSoftResumes() {
		GameCanvas c = toTitle(false, LEFT_SOFT);
		c.hideNotify();
		c.hideNotify(); // hidden again before resuming: the music is already stopped
		// Pausing moves to state 126 and keeps the title (1) in pausedState, which right soft then
		// restores.
		assertEquals(126, GameCanvas.screenState);
		assertEquals(1, GameCanvas.pausedState);
		h.press(RIGHT_SOFT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 1000));
	}
}
