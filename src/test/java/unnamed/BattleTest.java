/*
 * Plays battles through the running MIDlet with MidletHarness key presses, then checks the shared
 * GameCanvas and BattleScreen statics. The cases cover random encounters, the bat's fixed fight,
 * targeting, defending, skills, items, fleeing, the cheat command, enemy actions, rewards and
 * defeat. Every test first reaches the forest with toForest(). Most then force a random battle
 * with encounter() or walk into the bat with batBattle(). Battle numbers are pinned by swapping
 * GameCanvas.random for a subclass. stop() puts back a plain Random and clears inBattle after each
 * test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.BattleScreen.battleState;
import static unnamed.GameCanvas.*;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 4 jobs through the real MIDlet: new game, the forest (map 2), random battles and the bat's fight (/bat.s). */
class BattleTest {
	static final int LS = -6, RS = -7, FIRE = -5, UP = -1, DOWN = -2;
	MidletHarness h;
	GameCanvas c;
	BattleScreen b;
	/**
	 * Collects page texts, messages and result lines seen while polling, separated by |, for the
	 * substring checks. A page can be recorded more than once.
	 */
	String seen = "";

	@AfterEach
	void stop() {
		// Replaces any pinned generator so that fixed numbers do not carry into the next test.
		random = new Random();
		h.stop();
		inBattle = false; // statics outlive a MIDlet stopped mid-battle
	}

	void until(BooleanSupplier cond, String what) {
		// Polls cond for up to 20 seconds and fails with what as the message.
		assertTrue(MidletHarness.waitUntil(cond, 20000), what);
	}

	/** Every GameCanvas.random number in battle is v from now on (on the map they stay random: a fixed one stalls walkers). */
	static void fix(int v) {
		// Only nextInt() is overridden. Random.nextInt(int) and the other methods still draw from
		// next(bits), so they stay random.
		random = new Random() {
			public int nextInt() {
				return inBattle ? v : super.nextInt();
			}
		};
	}

	/** New game, past the opening, then the forest as its event tile loads it. */
	void toForest(int soundKey) {
		h = MidletHarness.toTitle(false, soundKey);
		h.newGameToMap();
		c = h.canvas();
		b = c.battleScreen;
		c.messageBox.loadScript("/to2.s");
		// Waits until BattleScreen holds the forest's enemy ids and the hero is walking again.
		until(() -> b.enemyUnitIds != null && MidletHarness.onMap(), "map2");
	}

	/** Numbers fixed at 50 (two 毒蛇 attacking plainly); a step with the encounter counter run over. */
	void encounter() {
		fix(50);
		c.encounterSteps = 999;
		h.press(UP);
	}

	/** Battle menu item n. */
	void command(int n) {
		// n counts menu items from 0: command(4) presses down four times from the top item, then
		// fire.
		for (; n > 0; n--) {
			h.press(DOWN);
		}
		h.press(FIRE);
	}

	void turn() {
		until(() -> b.stepIndex == 7 && battleState == 1 && b.mainMenu != null, "hero's turn");
	}

	/** Walks into the bat with encounters on (it chases the hero too): /bat.s says 吱吱吱！ and fights. */
	void batBattle() {
		Actor bat = c.messageBox.findActor("bat");
		// Places the hero just below the bat, one pixel clear of its height, so that a step up
		// walks into it.
		player.posX = bat.posX;
		player.posY = bat.posY + bat.height + 1;
		c.encounterSteps = 0;
		// Each poll either advances a talk page (state 10) and records its text, or steps up while
		// on the map. Polling stops once screen state 15 is reached.
		until(() -> {
			if (screenState == 10) {
				seen += pageTexts[0] + "|";
				h.press(FIRE);
			} else if (MidletHarness.onMap()) h.press(UP);
			return screenState == 15;
		}, "fixed battle");
		assertTrue(seen.startsWith("吱吱吱！|"), seen);
	}

	/** Waits, noting the result pages and messages. */
	void record(BooleanSupplier cond, String what) {
		until(() -> {
			if (battleState == 15 && b.resultPanel != null) seen += String.join("|", b.resultPanel.items) + "|";
			if (screenState == 11) seen += String.join("", messageLines) + "|";
			return cond.getAsBoolean();
		}, what);
	}

	@Test
	void randomBattleWhileWalkingUnlessKey1() {
		toForest(LS);
		// '1' switches encounters off, and '3' below switches them back on.
		h.press('1');
		Actor bat = c.messageBox.findActor("bat");
		int x = player.posX, y = player.posY;
		player.posX = bat.posX; // on the bat: it neither chases nor runs /bat.s
		player.posY = bat.posY;
		c.encounterSteps = 999;
		// Four steps with the counter at 999 must still leave the hero on the map while encounters
		// are off.
		h.press(UP, DOWN, UP, DOWN);
		assertTrue(MidletHarness.onMap(), "encounters off");
		player.posX = x;
		player.posY = y;
		bat.state = 4; // beaten, as /batwin.s leaves it: only random encounters from here
		h.press('3');
		c.encounterSteps = 0;
		Object music = c.musicPlayer;
		// Alternates four ups and four downs (i % 8 < 4) for at most 100 presses, while the screen
		// stays in state 18.
		for (int i = 0; i < 100 && screenState == 18; i++) {
			h.press(i % 8 < 4 ? UP : DOWN);
		}
		turn();
		assertTrue(b.randomEncounter);
		assertEquals(1, BattleScreen.allies.length);
		assertTrue(b.enemyCount == 2 || b.enemyCount == 3);
		for (int i = 0; i < b.enemyCount; i++) {
			// Random battles here may only draw enemy types 3 to 5.
			assertTrue(b.enemies[i].typeId >= 3 && b.enemies[i].typeId <= 5, "map2's pool");
		}
		// A different MusicPlayer object shows that the battle replaced the map's music.
		assertNotSame(music, c.musicPlayer, "battle music");
	}

	@Test
	void fixedBattleFromTheBatCannotBeFled() {
		toForest(RS);
		fix(50);
		batBattle();
		turn();
		assertFalse(b.randomEncounter);
		assertEquals(2, b.enemyCount);
		assertEquals(4, b.enemies[0].typeId);
		assertEquals("/batwin.s", b.winScript);
		// Item 4 is flee. This fixed fight answers with fleeMessages[1] and then returns to the
		// battle.
		command(4);
		until(() -> screenState == 11 && fleeMessages[1].equals(messageLines[0]), "无法撤退");
		until(() -> screenState == 15 && battleState == 1, "battle");
	}

	@Test
	void attackTargetsWithUpDownDamagesAndKills() {
		toForest(RS);
		encounter();
		turn();
		BattleUnit e = b.enemies[1];
		// Fire opens targeting on enemy 0, and down moves to 1. Up goes back to 0, and the later
		// down and fire attack enemy 1.
		h.press(FIRE, DOWN);
		until(() -> battleState == 2 && b.targetUnit == 1, "down");
		h.press(UP);
		until(() -> b.targetUnit == 0, "up");
		h.press(DOWN, FIRE);
		until(() -> battleState == 5, "hit");
		// Index 0 of stats is compared against index 6 as current against full health. Only the
		// targeted enemy may have lost any.
		assertTrue(e.stats[0] < e.stats[6] && !e.dead);
		assertEquals(b.enemies[0].stats[6], b.enemies[0].stats[0]);
		// This large value in the hero's stat 2 lets the next attack finish enemy 1.
		levelStats[0][2] = 9999;
		turn();
		h.press(FIRE, DOWN, FIRE);
		until(() -> e.dead, "dies");
		assertEquals(1, b.aliveEnemies);
	}

	@Test
	void defendHalvesTheNextPhysicalHit() {
		toForest(RS);
		encounter();
		turn();
		h.press(DOWN, FIRE);
		until(() -> b.defending[0], "defending");
		int hp = levelStats[0][0];
		until(() -> levelStats[0][0] < hp && battleState == 12, "hit");
		// With the numbers pinned at 50 the hit is damageBase, so defending must cost exactly half
		// of it. The flag is cleared by that hit.
		assertEquals(b.damageBase / 2, hp - levelStats[0][0]);
		assertFalse(b.defending[0]);
	}

	@Test
	void skillOnOneTargetThenTheWholeSide() {
		toForest(RS);
		// Teaches skill 6 to hero 0, so the skill list reads skills 3, 5 and 6.
		b.learnSkill(0, (byte) 6, false);
		encounter();
		turn();
		BattleUnit[] e = b.enemies;
		command(2);
		until(() -> battleState == 6, "skill list");
		String[] n = SkillAnimation.skillNames;
		assertArrayEquals(new String[] { n[3], n[5], n[6] }, b.skillMenu.items);
		// The second entry (skill 5) asks for one target. The third (skill 6), chosen later with
		// command(2), hits both enemies.
		h.press(DOWN, FIRE);
		until(() -> battleState == 2, "target");
		h.press(DOWN, FIRE);
		until(() -> e[1].stats[0] < e[1].stats[6] && battleState == 0, "one hit");
		assertEquals(e[0].stats[6], e[0].stats[0]);
		turn();
		int hp0 = e[0].stats[0], hp1 = e[1].stats[0];
		command(2);
		until(() -> battleState == 6, "skill list");
		command(2);
		until(() -> e[0].stats[0] < hp0 && e[1].stats[0] < hp1, "both hit");
	}

	@Test
	void itemHealsAndKind9CannotBeUsed() {
		toForest(RS);
		// The test treats item 33 as a heal of 80 and item 43 as the kind 9 that battle refuses.
		itemCounts[33] = 1;
		itemCounts[43] = 1;
		encounter();
		turn();
		levelStats[0][0] = 100;
		command(3);
		until(() -> battleState == 18, "item list");
		assertArrayEquals(new String[] { itemNames[33], itemNames[43] }, b.itemMenu.items);
		h.press(DOWN, FIRE);
		// Choosing item 43 shows the refusal message and leaves its count at 1.
		until(() -> screenState == 11 && "战斗中无法使用".equals(messageLines[0]), "kind 9");
		h.press(FIRE);
		until(() -> screenState == 15, "list");
		assertEquals(1, itemCounts[43]);
		h.press(UP, FIRE);
		until(() -> itemCounts[33] == 0, "used");
		assertEquals(100 + 80, levelStats[0][0]);
	}

	@Test
	void partyItemHealsBothAlliesForOneItemAndEndsTheTurn() {
		toForest(RS);
		// Adds party member 1 directly, as the join script would.
		c.messageBox.join(1); // 18号, as /join18.s
		itemCounts[39] = 1;
		encounter();
		turn();
		levelStats[0][0] = levelStats[1][0] = 100;
		command(3);
		until(() -> battleState == 18, "item list");
		// Fire uses the first listed item, 39. One unit heals both allies.
		h.press(FIRE);
		until(() -> battleState != 18, "turn over");
		assertEquals(0, itemCounts[39]);
		assertTrue(levelStats[0][0] > 100 && levelStats[1][0] > 100);
	}

	@Test
	void fleeMayFailThenReturnsToTheMap() {
		toForest(RS);
		encounter();
		// A draw of 10 makes the flee fail and spends the turn; at 50 the next flee succeeds.
		fix(10);
		turn();
		int x = player.posX, y = player.posY;
		command(4);
		until(() -> screenState == 11 && fleeMessages[0].equals(messageLines[0]), "撤退失败");
		assertEquals(0, b.actionGauges[0], "the turn is lost");
		fix(50);
		turn();
		command(4);
		until(MidletHarness::onMap, "map");
		// After fleeing, the hero is back on the map at the position held before the battle.
		assertEquals(x, player.posX);
		assertEquals(y, player.posY);
	}

	@Test
	void cheatWinsAtOnce() {
		toForest(RS);
		encounter();
		turn();
		BattleUnit[] e = b.enemies;
		// Item 5 is the cheat command, which kills every enemy at once.
		command(5);
		until(() -> b.victory && e[0].dead && e[1].dead, "won");
		until(MidletHarness::onMap, "map");
	}

	@Test
	void enemiesAttackHealAndUseSkills() {
		toForest(RS);
		levelStats[0][4] = 0; // the hero never gets a turn
		fix(50);
		batBattle();
		until(() -> b.stepIndex == 7, "battle");
		int[] bat = b.enemies[0].stats;
		bat[0] = 10; // under half: bat.s heals it by 40
		until(() -> bat[0] == 50, "heal");
		int hp = levelStats[0][0];
		until(() -> levelStats[0][0] < hp, "attack");
		// At 10 the bat's next choice becomes skill 10.
		fix(10);
		until(() -> battleState == 13 && b.currentSkill == 10, "bat's skill");
		int hp2 = levelStats[0][0];
		until(() -> levelStats[0][0] < hp2, "skill");
	}

	@Test
	void victoryRewardsLevelUpAndScript() {
		toForest(RS);
		// Level 4 plus a huge stat 2 lets two attacks finish both enemies. The experience then
		// raises the hero to level 5.
		levelStats[0][8] = 4;
		levelStats[0][2] = 9999;
		int gold = c.gold, maxHp = levelStats[0][6];
		fix(50);
		batBattle();
		turn();
		BattleUnit[] e = b.enemies;
		int g = e[0].goldValue + e[1].goldValue, exp = 50 * (e[0].expValue + e[1].expValue);
		h.press(FIRE, FIRE);
		turn();
		h.press(FIRE, FIRE);
		record(() -> screenState == 10, "/batwin.s");
		assertTrue(seen.contains("得到金钱：" + g + "|得到：" + itemNames[33] + "|经验：+" + exp), seen);
		assertTrue(seen.contains("领悟了新技能—" + SkillAnimation.skillNames[6]), seen);
		assertTrue(seen.contains("升级至：5"), seen);
		assertEquals(gold + g, c.gold);
		assertEquals(1, itemCounts[33]);
		assertEquals(5, levelStats[0][8]);
		assertTrue(levelStats[0][6] > maxHp);
		assertEquals("总算把它赶跑了。", pageTexts[0]);
		assertEquals(4, c.messageBox.findActor("bat").state);
	}

	@Test
	void defeatRunsEndScriptToTheTitle() {
		toForest(RS);
		levelStats[0][4] = 0;
		// With one HP and no turns the hero loses the forced battle. The defeat message shows, and
		// the end script returns to the title (state 1).
		levelStats[0][0] = 1;
		encounter();
		record(() -> screenState == 1, "title");
		assertTrue(seen.contains("战斗失败"), seen);
		assertEquals(0, levelStats[0][0]);
	}
}
