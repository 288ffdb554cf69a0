/*
 * Plays the map engine through the MIDlet: the loading screen and opening story, walking with
 * arrows and digits against walls, NPCs and edges, and the typewriter dialogue. It also covers
 * event tiles and map changes, the choice menu and script branching, the camera pan and the
 * credits. newGame() stops just after choosing new game, and toMap() goes on until the hero is
 * walking in the village. walk() moves the hero by writing player's position directly, then holds
 * a key until a condition holds. talkToTheElder() uses it to reach the elder's choice menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.GameCanvas.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 3 jobs through the real MIDlet: new game, walking, talking, map events, the choice menu, the script screens. */
class EngineTest {
	static final int RS = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	MidletHarness h;
	GameCanvas c;

	@AfterEach
	void stop() {
		h.stop();
	}

	/** Title → "new game" (the loading screen comes next). */
	void newGame() {
		h = MidletHarness.toTitle(false, RS);
		c = h.canvas();
		h.press(FIRE);
	}

	/** New game, past the opening story, talk and message, to the village with the hero in control. */
	void toMap() {
		h = MidletHarness.toTitle(false, RS);
		c = h.canvas();
		h.newGameToMap();
	}

	/** Puts the hero at (x, y), then holds key until cond. */
	void walk(int x, int y, int key, BooleanSupplier cond) {
		player.posX = x;
		player.posY = y;
		MidletHarness.sleep(150); // a key pressed in the frame of the last one's release is dropped
		h.display.keyPressed(key);
		// The key is released only after cond holds, so the hero keeps moving until then.
		MidletHarness.until(cond, "walked into it");
		h.display.keyReleased(key);
	}

	/** Faces the village elder (standing at 128,48) from below and talks to him; `*` skips to his choice menu (101). */
	void talkToTheElder() {
		walk(128, 36, DOWN, () -> c.heroBumpedNpc && "elder".equals(c.contactActorKey));
		h.press(FIRE);
		MidletHarness.until(() -> {
			// Each talk page (state 10) is skipped with '*' until the choice menu, state 101,
			// appears.
			if (screenState == 10) h.press('*');
			return screenState == 101;
		}, "choice menu");
	}

	@Test
	void newGameShowsTheLoadingScreenThenTheVillageWithTheHero() {
		newGame();
		boolean[] progress = new boolean[1];
		MidletHarness.until(() -> {
			// Records whether the loading screen (2) was ever seen part-way, with loadedSteps
			// strictly between 0 and totalSteps.
			progress[0] |= screenState == 2 && HudController.loadedSteps > 0 && HudController.loadedSteps < HudController.totalSteps;
			return screenState == 24;
		}, "loading screen, then the opening story");
		assertTrue(progress[0], "loading progress");
		assertEquals(tipTexts[randomIndex], tipLabel.text, "a tip");
		// One loading step, plus one for each object line the map file kept.
		assertEquals(1 + c.tileMap.objects.size(), HudController.totalSteps);
		assertEquals(30, c.tileMap.columns);
		// The hero starts on tile (9, 15) of 16-px tiles.
		assertEquals(9 * 16, player.posX);
		assertEquals(15 * 16, player.posY);
		assertTrue(c.messageBox.findActor("elder") != null);
		assertArrayEquals(new byte[] { 0, 5, 11, 16 }, equippedItems[0], "start.s equips the hero");
		// Right soft skips the story. Fire then clears each talk (10) and message (11) screen
		// until the hero can walk.
		h.press(RS);
		MidletHarness.until(() -> {
			if (screenState == 10 || screenState == 11) h.press(FIRE);
			return MidletHarness.onMap();
		}, "map");
	}

	@Test
	void arrowsAndDigitsWalkWallsNpcsAndEdgesStopTheCameraFollowsTheBannerScrolls() {
		toMap();
		assertEquals("灵魂村", c.bannerText);
		int b = hintOffsetX;
		MidletHarness.until(() -> hintOffsetX > b, "banner scrolls");
		Actor p = player;
		// Each row gives a key and the expected signs of the x and y change. The digits steer like
		// arrows, with '8' moving down and '2' moving up.
		int[][] moves = { { RIGHT, 1, 0 }, { '4', -1, 0 }, { '6', 1, 0 }, { UP, 0, -1 }, { '8', 0, 1 }, { '2', 0, -1 }, { DOWN, 0, 1 }, { LEFT, -1, 0 } };
		for (int[] m : moves) {
			int x = p.posX, y = p.posY;
			h.hold(m[0], 300);
			MidletHarness.sleep(150);
			// The camera keeps the hero 113 px from the view's left, so a hero at x 144 gives
			// cameraX -31.
			MidletHarness.until(() -> Integer.signum(p.posX - x) == m[1] && Integer.signum(p.posY - y) == m[2] && cameraX == 113 - p.posX, "key " + m[0]);
		}
		// Holding down for 2.5 seconds stops at y 352, because row 23 is blocked.
		h.hold(DOWN, 2500);
		assertEquals(22 * 16, p.posY, "the wall of row 23");
		p.posX = 29 * 16;
		p.posY = 12 * 16;
		MidletHarness.sleep(150);
		h.hold(RIGHT, 500);
		// Pressing right still turns the hero to direction 3 even though the edge blocks the step.
		assertEquals(3, p.direction);
		assertEquals(29 * 16, p.posX, "the map's right edge");
		// Walking down from y 16 stops on touching the elder, and 300 ms later the hero must still
		// be at 36.
		walk(128, 16, DOWN, () -> c.heroBumpedNpc);
		MidletHarness.sleep(300);
		assertEquals(36, p.posY, "the elder at 128,48");
	}

	@Test
	void fireShowsTwoLinesAPageTypewriterFireCompletesThenTurnsStarSkips() {
		toMap();
		walk(128, 36, DOWN, () -> c.heroBumpedNpc);
		h.press(FIRE);
		// pageTypingPhase 0 with charIndex inside the first page text means the page is still
		// typing.
		MidletHarness.until(() -> screenState == 10 && c.pageTypingPhase == 0 && c.charIndex > 0 && c.charIndex < pageTexts[0].length(), "typewriter");
		MidletHarness.until(() -> c.pageComplete, "page typed");
		h.press(FIRE);
		MidletHarness.until(() -> screenState == 10 && pageTexts[0].startsWith("村长爷爷"), "next line of elder.s");
		h.press('*');
		MidletHarness.until(() -> screenState == 10 && pageTexts.length > 2 && c.charIndex > 0 && !c.pageComplete, "a long speech");
		h.press(FIRE);
		// Fire during typing completes the page's first two lines (pageLine 0, phase 2). The next
		// fire turns to pageLine 2.
		MidletHarness.until(() -> c.pageComplete && c.pageTypingPhase == 2 && c.pageLine == 0, "fire completes the page's two lines");
		h.press(FIRE);
		MidletHarness.until(() -> c.pageLine == 2 && !c.pageComplete, "fire turns the page");
		h.press('*');
		MidletHarness.until(() -> screenState == 101, "* skips the rest");
	}

	@Test
	void eventTileChangesMapAndTouchNpcStartsItsScript() {
		toMap();
		// Touching the guard at tile (24, 12) starts /guard.s.
		walk(24 * 16, 12 * 16, RIGHT, () -> screenState == 10);
		assertEquals("/guard.s", c.messageBox.scriptPath);
		Actor guard = c.messageBox.findActor("guard");
		MidletHarness.until(() -> {
			if (screenState == 10) h.press(FIRE);
			return MidletHarness.onMap();
		}, "guard.s ends");
		assertTrue(guard.posY < 12 * 16, "the guard stepped aside");
		// From the guard's old spot, walking right reaches the event tile that loads the forest
		// through the loading screen (2).
		walk(player.posX, player.posY, RIGHT, () -> screenState == 2);
		MidletHarness.until(MidletHarness::onMap, "forest");
		assertEquals(16, c.tileMap.columns);
		assertEquals("/to2.s", HudController.mapScript);
		// The forest entry places the hero on tile (2, 10), facing direction 3.
		assertEquals(2 * 16, player.posX);
		assertEquals(10 * 16, player.posY);
		assertEquals(3, player.direction);
		assertEquals("幽暗森林", c.bannerText);
	}

	@Test
	void choiceMenuStoresOptionIndexAndTheScriptBranchesOnIt() {
		toMap();
		talkToTheElder();
		assertArrayEquals(new String[] { "愿意帮忙", "以后再说" }, c.choiceOptions);
		// Down and fire choose the second option, which the script sees as optionIndex 1.
		h.press(DOWN, FIRE);
		MidletHarness.until(() -> screenState == 10, "answer");
		assertEquals(1, HudController.getValue("optionIndex"));
		assertTrue(pageTexts[0].startsWith("那你先四处看看吧"), pageTexts[0]);
		h.press('*');
		MidletHarness.until(MidletHarness::onMap, "elder2.s ends");
		assertEquals(1, HudController.getValue("ST"), "elderyes.s did not run");
	}

	@Test
	void storyMessageCameraPanAndCredits() {
		newGame();
		MidletHarness.until(() -> screenState == 24 && storyLabel.text.startsWith("公元"), "story");
		// Half a second later the screen is still 24, so the story waits for a key.
		MidletHarness.sleep(500);
		assertEquals(24, screenState);
		h.press(RS);
		MidletHarness.until(() -> screenState == 10 && pageTexts[0].startsWith("这里是哪里"), "right soft skips the story");
		MidletHarness.until(() -> {
			if (screenState == 10) h.press('*');
			return screenState == 11;
		}, "message");
		assertTrue(messageLines[0].startsWith("方向键"));
		MidletHarness.sleep(500);
		assertEquals(11, screenState, "stays until fire");
		h.press(FIRE);
		MidletHarness.until(MidletHarness::onMap, "map");

		talkToTheElder();
		// Fire takes the first option, so the accepting branch runs.
		h.press(FIRE);
		int x = cameraX;
		MidletHarness.until(() -> {
			if (screenState == 10) h.press('*');
			return screenState == 23;
		}, "camera pan");
		// The pan moves cameraX 208 px below its start (the view looks east). Skipping restores it
		// before the gold message.
		MidletHarness.until(() -> screenState == 10 && cameraX == x - 208, "panned 208 px east");
		h.press('*');
		MidletHarness.until(() -> screenState == 11 && cameraX == x, "panned back, then the gold message");
		MidletHarness.until(() -> {
			if (screenState == 10) h.press('*');
			else if (screenState == 11) h.press(FIRE);
			return MidletHarness.onMap();
		}, "elderyes.s ends");
		assertEquals(2, menuParty.size(), "18号 joined");
		assertArrayEquals(new byte[] { 21, 26, 52, 57 }, equippedItems[1]);

		h.press('1'); // no encounters in the forest
		// The village event tile at (27, 12) leads to the forest.
		walk(27 * 16, 12 * 16, RIGHT, () -> screenState == 2);
		MidletHarness.until(MidletHarness::onMap, "forest");
		walk(12 * 16, 20 * 16, UP, () -> "stranger".equals(c.contactActorKey));
		h.press(FIRE);
		MidletHarness.until(() -> {
			if (screenState == 10) h.press('*');
			return screenState == 25;
		}, "credits");
		assertTrue(creditLines[0].startsWith("穿越"));
		// charIndex drives the credits' typewriter as well.
		MidletHarness.until(() -> c.charIndex > 1, "credits type out");
		h.press(RS);
		MidletHarness.until(MidletHarness::onMap, "right soft ends the credits");
	}
}
