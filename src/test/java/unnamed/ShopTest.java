/*
 * Tests the shop on map 1 against the running MIDlet. buyThree walks the hero up to the
 * shopkeeper's row and then left until the hero bumps the NPC. It talks through the dialogue to
 * the shop menu and buys three of item 33 at 30 gold each. That leaves 100 − 90 = 10 gold and ends
 * in the goods list. One test then fails to buy a 120-gold item and leaves the shop. The other
 * sells the three items back at 15 each.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 5 jobs through the real MIDlet: talk to the shopkeeper of map 1 (/shop.s), buy and sell with a quantity. */
class ShopTest {
	static final int RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	MidletHarness h;
	GameCanvas c;

	@AfterEach
	void stop() {
		h.stop();
	}

	void press(int key, BooleanSupplier until) {
		h.press(key);
		// Each step waits at most 3 s. No message is passed, so a timeout fails without saying
		// which step it was.
		assertTrue(MidletHarness.waitUntil(until, 3000));
	}

	/** New game, walk to the shopkeeper, talk, buy 3 止血草 (30 each) of the 100 gold; ends in the goods list (112). */
	void buyThree() {
		h = MidletHarness.toTitle(false, RIGHT_SOFT);
		h.newGameToMap();
		c = h.canvas();
		Actor shop = c.messageBox.findActor("shop");
		// Both walks are capped at 40 steps, so a blocked path fails the fire press below instead
		// of looping forever.
		for (int i = 0; i < 40 && GameCanvas.player.posY > shop.posY; i++) {
			h.press(UP);
		}
		for (int i = 0; i < 40 && !c.heroBumpedNpc; i++) {
			h.press(LEFT);
		}
		press(FIRE, () -> GameCanvas.screenState == 10);
		// The dialogue length may vary, so fire is pressed until state 109 appears, up to 5 times.
		for (int i = 0; i < 5 && GameCanvas.screenState != 109; i++) {
			h.press(FIRE);
		}
		press(FIRE, () -> GameCanvas.screenState == 112);
		press(FIRE, () -> GameCanvas.isBuying);
		h.press(RIGHT, RIGHT, RIGHT);
		assertTrue(MidletHarness.waitUntil(() -> GameCanvas.buyCount == 3, 2000));
		press(FIRE, () -> GameCanvas.screenState == 11);
		assertEquals(10, c.gold);
		assertEquals(3, GameCanvas.itemCounts[33]);
		press(FIRE, () -> GameCanvas.screenState == 112);
	}

	@Test
	void buyWithAQuantityThenTooLittleGoldThenBackToTheMap() {
		buyThree();
		h.press(DOWN);
		press(FIRE, () -> GameCanvas.isBuying);
		press(RIGHT, () -> GameCanvas.screenState == 11); // 金创药 costs 120: "真遗憾，钱不够"
		press(FIRE, () -> GameCanvas.screenState == 112);
		// A refused purchase resets the quantity to 0 and changes neither gold nor the item count.
		assertEquals(0, GameCanvas.buyCount);
		assertEquals(10, c.gold);
		assertEquals(0, GameCanvas.itemCounts[34]);
		press(RIGHT_SOFT, () -> GameCanvas.screenState == 109);
		press(FIRE, () -> GameCanvas.screenState == 112);
		assertTrue(!GameCanvas.isBuying, "a new goods list starts without the quantity panel");
		press(RIGHT_SOFT, () -> GameCanvas.screenState == 109);
		press(RIGHT_SOFT, () -> GameCanvas.screenState == 18);
	}

	@Test
	void sellOnlyWhatIsHeldUpToWhatIsHeld() {
		buyThree();
		press(RIGHT_SOFT, () -> GameCanvas.screenState == 109);
		h.press(DOWN);
		press(FIRE, () -> GameCanvas.screenState == 112);
		// The sell list holds only the item kinds the hero carries, and here that is one kind.
		assertEquals(1, c.menus.itemList.items.length);
		press(FIRE, () -> GameCanvas.isBuying);
		// Four RIGHT presses still give a quantity of 3, because selling is capped at the amount
		// held.
		h.press(RIGHT, RIGHT, RIGHT, RIGHT);
		MidletHarness.sleep(300);
		assertEquals(3, GameCanvas.buyCount, "capped by the 3 held");
		press(FIRE, () -> GameCanvas.screenState == 11);
		// Selling 3 at 15 each raises gold from 10 to 55.
		assertEquals(10 + 3 * 15, c.gold);
		assertEquals(0, GameCanvas.itemCounts[33]);
		press(FIRE, () -> GameCanvas.screenState == 109);
	}
}
