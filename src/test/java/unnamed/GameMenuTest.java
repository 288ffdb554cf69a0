/*
 * Drives the in-game menu through the running MIDlet by pressing keys and polling the static
 * GameCanvas fields until the expected state appears. Each test first calls toMenu, which resets
 * the statics, starts a fresh MIDlet, plays to the map and opens the menu. The tests then cover
 * tab wrap-around, switching heroes, equipment upgrades, skills, quests, items, the system tab and
 * the cheat keys. The harness is stopped after every test, so each test owns one MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.GameCanvas.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 6 jobs through the real MIDlet: new game, map, left soft opens the in-game menu (state 7). */
class GameMenuTest {
	/**
	 * Key codes follow the harness's FullCanvas convention: -6 and -7 are the soft keys, -5 is
	 * fire and -1 to -4 are the arrows.
	 */
	static final int LS = -6, RS = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	MidletHarness h;
	GameCanvas c;

	@AfterEach
	void stop() {
		h.stop();
	}

	/** Title → new game → past the opening story, talk and message → map → left soft. */
	void toMenu() {
		inDetail = inConfirm = false; // statics outlive the previous test's MIDlet
		roleTab = cursorIndex = 0;
		h = MidletHarness.toTitle(false, RS);
		h.newGameToMap();
		c = h.canvas();
		h.press(LS);
		MidletHarness.until(() -> screenState == 7 && menuIndex == 0 && !inMenu, "menu");
	}

	/** Presses keys, then waits for cond. */
	void keys(BooleanSupplier cond, int... k) {
		h.press(k);
		MidletHarness.until(cond, "state " + screenState);
	}

	/**
	 * Returns the empty string outside state 11, so a check such as equals("等级不足") stays false
	 * until the message box is actually showing.
	 */
	String message() {
		return screenState == 11 ? String.join("", messageLines) : "";
	}

	@Test
	void menuOpensMovesBetweenTabsAndLeavesWhereTheHeroStood() {
		toMenu();
		int x = player.posX, y = player.posY;
		// The four tabs are indices 0 to 3 and wrap in both directions: RIGHT from 3 goes back to
		// 0, and LEFT from 0 goes to 3.
		keys(() -> menuIndex == 1, RIGHT);
		keys(() -> menuIndex == 3, RIGHT, RIGHT);
		keys(() -> menuIndex == 0, RIGHT);
		keys(() -> menuIndex == 3, LEFT);
		keys(() -> screenState == 18, RS);
		keys(() -> screenState == 7, LS);
		// The first tab press moves to index 3, the same tab SaveLoadTest opens with LEFT. The two
		// fires that follow land back on the map, and the asserts then check that the hero did not
		// move.
		keys(() -> screenState == 18, LEFT, FIRE, FIRE);
		assertEquals(x, player.posX);
		assertEquals(y, player.posY);
	}

	@Test
	void attributesPageAndKey0SwitchesHero() {
		toMenu();
		// A second party card gives '0' a second row to toggle to, so cursorRow goes 0, then 1,
		// then 0.
		Card k = new Card();
		k.id = 1;
		menuParty.addElement(k);
		keys(() -> c.cursorRow == 1, '0');
		keys(() -> c.cursorRow == 0, '0');
		keys(() -> inMenu && roleTab == 0, FIRE);
		// A new game starts at level 1 with 100 gold, the same starting gold that ShopTest spends.
		assertEquals(1, levelStats[0][8]);
		assertEquals(100, c.gold);
	}

	@Test
	void equipmentUpgradeNeedsLevelAndGold() {
		toMenu();
		// Fills hero 0's first equipment slot at level 0. The upgrade should move it to 1.
		c.messageBox.equip(0, 0, 0, false);
		int atk = levelStats[0][2];
		keys(() -> inDetail && roleTab == 1, FIRE, DOWN, FIRE);
		keys(() -> c.confirmDialogShown, FIRE, FIRE);
		keys(() -> !c.confirmDialogShown && inConfirm, RS);
		keys(() -> message().equals("等级不足"), FIRE, LS);
		// Raising the hero to level 10 clears the level check, so the next refusal is about gold
		// instead. The '#' cheat then sets gold to 1000000 so the upgrade can be paid for.
		levelStats[0][8] = 10;
		keys(() -> message().equals("金币不足"), FIRE, FIRE, LS);
		keys(() -> screenState == 7 && c.gold == 1000000, FIRE, '#');
		keys(() -> equippedItems[0][0] == 1, FIRE, LS);
		// The upgrade cost 300 gold, and it changed stat 2 by exactly +200+16-8.
		assertEquals(1000000 - 300, c.gold);
		assertEquals(atk + 200 + 16 - 8, levelStats[0][2]);
		// A slot already at level 4 is refused as being at the top level.
		c.messageBox.equip(0, 0, 4, false);
		keys(() -> message().equals("已经为最高等级"), FIRE, LS);
	}

	@Test
	void skillsPageScrollsThroughLearntSkills() {
		toMenu();
		for (int s = 6; s < 9; s++) {
			c.battleScreen.learnSkill(0, (byte) s, false);
		}
		keys(() -> inDetail && roleTab == 2, FIRE, DOWN, DOWN, FIRE);
		// Three DOWN presses move the cursor to index 3, which is on the second row. Index 4
		// follows, and one more DOWN wraps to 0 on row 0.
		keys(() -> c.skillCursor == 3 && c.skillRow == 1, DOWN, DOWN, DOWN);
		// The label must hold the very same String object from the description table, because ==
		// compares references.
		MidletHarness.until(() -> menuDescLabel.text == SkillAnimation.skillDescs[c.battleScreen.learnedSkills[0][3]], "description");
		keys(() -> c.skillCursor == 4, DOWN);
		keys(() -> c.skillCursor == 0 && c.skillRow == 0, DOWN);
	}

	@Test
	void questsTabListsMainAndSideQuests() {
		toMenu();
		keys(() -> inMenu && itemList.items[0] == missionNames[0], RIGHT, FIRE);
		assertEquals(missionDescs[0], listedMissionDescs[0]);
		keys(() -> !mainMissionTab && "没有任务".equals(itemList.items[0]), RIGHT);
		// Marking side quest 0 as active only shows up after the tab is left and reopened, which
		// the LEFT and RIGHT presses below do.
		sideMissionStates[0] = 1;
		keys(() -> mainMissionTab, LEFT);
		keys(() -> itemList.items[0] == sideMissionNames[0] && listedSideMissionDescs[0] == sideMissionDescs[0], RIGHT);
	}

	@Test
	void itemsTabUsesAnItemOnAHero() {
		toMenu();
		keys(() -> menuIndex == 2 && inDetail, RIGHT, RIGHT, FIRE, FIRE);
		keys(() -> message().equals("穷人，包里没有道具可以吃了。"), FIRE);
		keys(() -> screenState == 7, FIRE);
		itemCounts[33] = 2;
		// Stat 0 is set to 10 so the healing is visible: using the item raises it to 90, and the
		// count drops from 2 to 1.
		levelStats[0][0] = 10;
		keys(() -> inMenu && !inDetail && itemList.items[0] == itemNames[33], RS, RS, FIRE);
		keys(() -> message().equals("肖克使用了止血草"), FIRE, FIRE);
		assertEquals(90, levelStats[0][0]);
		assertEquals(1, itemCounts[33]);
	}

	@Test
	void systemTabSoundHelpAndBackToTitle() {
		toMenu();
		keys(() -> screenState == 33 && returnState == 7, LEFT, FIRE, DOWN, DOWN, DOWN, FIRE);
		// RIGHT and LEFT toggle musicState between 1 and 0 on the sound screen.
		keys(() -> musicState == 1, RIGHT);
		keys(() -> musicState == 0, LEFT);
		keys(() -> screenState == 7 && menuCursor == 0, RS);
		keys(() -> screenState == 4, UP, UP, FIRE);
		keys(() -> screenState == 7, RS);
		keys(() -> screenState == 39, UP, FIRE);
		keys(() -> screenState == 18, RS);
		keys(() -> screenState == 39, LS, LEFT, FIRE, UP, FIRE);
		// The final left soft leaves the game for the title screen (state 1).
		keys(() -> screenState == 1, LS);
	}

	@Test
	void cheatKeysSetEncountersGoldAndStats() {
		toMenu();
		// '1' switches autoPlay on and '3' switches it off.
		keys(() -> c.autoPlay, '1');
		keys(() -> !c.autoPlay, '3');
		int hp = levelStats[0][6];
		// '#' sets gold to 1000000 and adds 300 to stat 6. '7' raises the stats to 10000 and '9'
		// sets low values; none of these keys leaves the menu.
		keys(() -> c.gold == 1000000 && levelStats[0][6] == hp + 300, '#');
		keys(() -> levelStats[0][2] == 10000 && levelStats[1][9] == 10000, '7');
		keys(() -> levelStats[0][2] == 10 && levelStats[1][0] == 100, '9');
		assertEquals(7, screenState);
	}
}
