/*
 * Holds one shop's stock and builds its list menus. open() splits the argument array into parallel
 * goods and prices arrays and shows the buy/sell choice as state 109. activate() then fills the
 * shared GameCanvas.shopItemIds and itemPrices row by row for the chosen mode and shows the goods
 * list as state 112.
 */
package unnamed;

/**
 * 商店菜单：买/卖选择 modeList（状态109）、商品列表 itemList（状态112）、说明列表 detailList（状态111）。
 * 商店的货物由脚本命令 shop 经 open() 给出；GameCanvas 按行号 selectedIndex 取 shopItemIds/itemPrices。
 */
public class ShopMenus {
	GameCanvas game;
	ListMenu modeList;
	ListMenu itemList;
	ListMenu detailList;
	/** 0 买，1 卖 */
	int mode;
	/** 选中的商品行 */
	int selectedIndex;
	/** 本店货物（物品号）及买价 */
	byte[] goods;
	int[] prices;

	ShopMenus(GameCanvas game) {
		this.game = game;
	}

	/** 开店：v = {种类(0 装备，1 道具), 物品号, 价钱, 物品号, 价钱, …} */
	void open(int[] v) {
		// The first entry is the kind and pairs follow it: for v = {1, 7, 30, 9, 45}, v.length / 2
		// = 2 gives goods {7, 9} and prices {30, 45}.
		goods = new byte[v.length / 2];
		prices = new int[goods.length];
		for (int i = 0; i < goods.length; i++) {
			goods[i] = (byte) v[1 + 2 * i];
			prices[i] = v[2 + 2 * i];
		}
		// Sized to the full stock so that activate() can store one price per listed row in either
		// mode.
		GameCanvas.itemPrices = new int[goods.length];
		modeList = new ListMenu(null, v[0] == 0 ? GameCanvas.equipMenuLabels : GameCanvas.itemMenuLabels, 0, 40, 2, 1, 130);
		modeList.centered = true;
		GameCanvas.screenState = 109;
	}

	/** 按 mode 列出商品（买：全部货物；卖：队伍持有的货物，半价），进入状态112 */
	void activate() {
		String[] rows = new String[goods.length];
		int n = 0;
		for (int i = 0; i < goods.length; i++) {
			int id = goods[i];
			// Selling lists only ids the party holds, at half price by integer division (45 sells
			// for 22), and each row also shows the held count.
			if (mode == 0 || GameCanvas.itemCounts[id] > 0) {
				GameCanvas.shopItemIds[n] = (byte) id;
				GameCanvas.itemPrices[n] = mode == 0 ? prices[i] : prices[i] / 2;
				rows[n] = GameCanvas.itemNames[id] + " " + GameCanvas.itemPrices[n] + (mode == 0 ? "" : "×" + GameCanvas.itemCounts[id]);
				n++;
			}
		}
		// With nothing to list, the screen state and itemList stay as they were.
		if (n == 0) {
			return;
		}
		String[] items = new String[n];
		System.arraycopy(rows, 0, items, 0, n);
		game.snapshotItemCounts();
		itemList = new ListMenu(null, items, 0, 20, 5, 1, 180);
		itemList.centered = true;
		GameCanvas.screenState = 112;
	}

	/** 卖出后回到买/卖选择 */
	void backToModeList() {
		modeList.close();
	}
}
