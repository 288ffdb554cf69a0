package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ShopTest {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	int n;

	void p(MidletHarness h, String s) throws Exception {
		GameCanvas c = h.canvas();
		MidletHarness.sleep(250);
		ImageIO.write(h.frame(), "png", new File(String.format("/tmp/shop-shots/h%02d.png", n++)));
		System.out.println(n - 1 + " " + s + ": state " + GameCanvas.screenState + " buying " + GameCanvas.isBuying + " count " + GameCanvas.buyCount + " gold " + c.gold + " c33 " + GameCanvas.itemCounts[33] + " c34 " + GameCanvas.itemCounts[34] + " sel " + c.menus.selectedIndex + " wait " + c.isWaiting + " mode " + HudController.mode);
	}

	@Test
	void explore() throws Exception {
		MidletHarness h = MidletHarness.start();
		try {
			assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 38, 5000));
			h.press(RIGHT_SOFT);
			assertTrue(MidletHarness.waitUntil(() -> GameCanvas.screenState == 1, 8000));
			h.press(FIRE);
			for (int i = 0; i < 40 && !(GameCanvas.screenState == 18 && HudController.mode == 5); i++) {
				h.press(GameCanvas.screenState == 24 ? RIGHT_SOFT : FIRE);
				MidletHarness.sleep(300);
			}
			Actor pl = GameCanvas.player;
			Actor shop = h.canvas().messageBox.findActor("shop");
			System.out.println("shop " + shop.posX + "," + shop.posY);
			while (pl.posY > shop.posY) h.press(UP);
			while (!h.canvas().isDialogOpen) h.press(LEFT);
			p(h, "at shop");
			int[] keys = {FIRE, FIRE, FIRE, FIRE, RIGHT, RIGHT, RIGHT, FIRE, FIRE, DOWN, FIRE, RIGHT, FIRE, RIGHT_SOFT, DOWN, FIRE, FIRE, RIGHT, RIGHT, FIRE, FIRE, UP, FIRE, RIGHT_SOFT, RIGHT_SOFT};
			String[] names = {"FIRE", "FIRE", "FIRE", "FIRE", "RIGHT", "RIGHT", "RIGHT", "FIRE", "FIRE", "DOWN", "FIRE", "RIGHT", "FIRE", "RSOFT", "DOWN", "FIRE", "FIRE", "RIGHT", "RIGHT", "FIRE", "FIRE", "UP", "FIRE", "RSOFT", "RSOFT"};
			for (int i = 0; i < keys.length; i++) {
				h.press(keys[i]);
				p(h, names[i]);
			}
		} finally {
			h.stop();
		}
	}
}
