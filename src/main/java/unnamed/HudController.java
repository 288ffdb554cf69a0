/*
 * Runs the line-based script language and spreads map loading over several frames. Each refresh
 * first advances a pending map load by one step. Then, while mode is 3, it reads lines and
 * dispatches them through run. Commands that open a screen or wait switch to mode 4, which ends
 * the loop until setMode(3) is called. call nests a script by pushing the caller's lines, path and
 * next line onto callStack; reaching the end of a script pops that frame, and an empty stack
 * switches to mode 5. Script variables live in the static values array and are addressed by name
 * through indexOf.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * 脚本与事件引擎。
 * 脚本是 UTF-8 文本，一行一条命令（见 README 的 "## Formats"），由 refresh() 每帧执行，
 * mode 为 3 时一直往下执行，遇到要等待的命令（对话、消息、选项、镜头、走路……）转为 4，
 * 那一屏结束时 GameCanvas 调 setMode(3) 接着执行；脚本全部执行完转为 5（玩家操作）。
 */
public class HudController {
	/** 3 执行脚本，4 等待，5 玩家操作 */
	static int mode;
	/** 脚本变量的名字（存档按这个顺序保存 values） */
	static final String[] valueNames = { "key", "ST", "optionIndex" };
	/**
	 * values has one slot per entry of valueNames, at the same index.
	 */
	static int valueCount = valueNames.length;
	static int[] values = new int[valueCount];
	/** 调用中的脚本：{行, 路径, 下一行} */
	static Vector callStack = new Vector();
	/** 载入当前地图的脚本路径（存档保存它，读档时重新执行） */
	static String mapScript;
	static Vector items;
	static boolean skipLoadingScreen;
	/**
	 * Step 0 loads the map, then one step follows per object line. totalSteps stays 1 until the
	 * map has loaded and the number of objects is known.
	 */
	static int loadedSteps, totalSteps = 1;

	GameCanvas game;
	boolean continueGame;
	/** 当前脚本的路径，没有时为 " " */
	String scriptPath = " ";
	/** 当前脚本的下一行 */
	int lineIndex;
	String[] lines;
	/** 当前地图的事件格 {"event", 列, 行, 名} */
	Vector tileEvents = new Vector();
	/** 正在载入的地图名 */
	String loadingMap;

	HudController(GameCanvas game) {
		this.game = game;
	}

	void clear() {
		// Only the variables, the running script and the load state are reset; mode and the static
		// mapScript keep their values.
		for (int i = 0; i < valueCount; i++) {
			values[i] = 0;
		}
		lines = null;
		scriptPath = " ";
		lineIndex = 0;
		callStack.removeAllElements();
		tileEvents.removeAllElements();
		loadingMap = null;
	}

	static int getValue(String name) {
		return values[indexOf(name)];
	}

	static void setValue(String name, int v) {
		values[indexOf(name)] = v;
	}

	static void saveOption(String name, int v) {
		setValue(name, v);
	}

	static int indexOf(String name) {
		// The search runs from the last name down. An unknown name drives i below 0, and the array
		// access throws ArrayIndexOutOfBoundsException.
		int i = valueCount - 1;
		while (!valueNames[i].equals(name)) {
			i--;
		}
		return i;
	}

	void setMode(int m) {
		mode = m;
	}

	/** 从头执行脚本 path（丢开正在执行的） */
	void loadScript(String path) {
		// Because the stack is emptied, no earlier caller resumes when the new script ends.
		callStack.removeAllElements();
		open(path);
		mode = 3;
	}

	void open(String path) {
		lines = readLines(path);
		scriptPath = path;
		lineIndex = 0;
	}

	/** 每帧：载入地图的一步，或执行脚本直到要等待 */
	void refresh() {
		// No script lines run while a map is loading. The step that finishes the load sets mode 3,
		// so the script continues in that same frame.
		if (loadingMap != null) {
			loadStep();
			if (loadingMap != null) {
				return;
			}
		}
		if (mode == 3) {
			// Each new run of lines starts with no actor walk or action being waited on.
			game.walkingActorKey = null;
			GameCanvas.actingActorKey = null;
		}
		while (mode == 3) {
			// At the end of the current lines, the caller saved by call resumes. With an empty
			// stack, scripting ends and the player takes control in mode 5.
			if (lines == null || lineIndex >= lines.length) {
				if (callStack.isEmpty()) {
					lines = null;
					scriptPath = " ";
					mode = 5;
					continueGame = false;
					game.touchEventRunning = false;
				} else {
					Object[] o = (Object[]) callStack.lastElement();
					callStack.removeElementAt(callStack.size() - 1);
					lines = (String[]) o[0];
					scriptPath = (String) o[1];
					// This restores the caller's saved next line, so execution goes on just after
					// its call command.
					lineIndex = ((Integer) o[2]).intValue();
				}
				continue;
			}
			// lineIndex moves forward before run, so call and skipUnless see the index of the
			// following line.
			String line = lines[lineIndex++];
			String[] w = split(line, ' ');
			if (w.length > 0 && !w[0].startsWith("#")) {
				run(w[0], w, line);
			}
		}
	}

	/** 命令分派：一行一条命令 */
	void run(String c, String[] w, String line) {
		// Numeric arguments go through num, so a word that is not a number throws
		// NumberFormatException. Unknown commands do nothing. findActor returns null for an
		// unknown key, so commands that name an actor need it to exist.
		if (c.equals("map")) startLoading(w[1]);
		else if (c.equals("hero")) placeHero(num(w, 1), num(w, 2), num(w, 3));
		else if (c.equals("banner")) banner(tail(line, 1));
		else if (c.equals("say")) say(w[2], w[3], w[1].equals("L"), tail(line, 4));
		else if (c.equals("msg")) showText(tail(line, 2), num(w, 1), true, false);
		else if (c.equals("choose")) choose(w[1], tail(line, 2));
		else if (c.equals("if")) skipUnless(getValue(w[1]) == num(w, 2));
		else if (c.equals("set")) setValue(w[1], num(w, 2));
		else if (c.equals("call")) call(w[1]);
		else if (c.equals("pan")) pan(num(w, 1), num(w, 2), num(w, 3));
		else if (c.equals("story")) story(tail(line, 1));
		else if (c.equals("credits")) credits(tail(line, 1));
		else if (c.equals("quest")) GameCanvas.missionStates[num(w, 1)] = num(w, 2);
		else if (c.equals("side")) GameCanvas.sideMissionStates[num(w, 1)] = num(w, 2);
		else if (c.equals("gold")) addGold(num(w, 1), true);
		else if (c.equals("item")) addItem(num(w, 1), num(w, 2), true);
		else if (c.equals("walk")) walk(findActor(w[1]), num(w, 2), num(w, 3), false);
		else if (c.equals("patrol")) walk(findActor(w[1]), num(w, 2), num(w, 3), true);
		else if (c.equals("act")) act(findActor(w[1]), num(w, 2), num(w, 3));
		else if (c.equals("state")) findActor(w[1]).state = num(w, 2);
		else if (c.equals("totitle")) toTitle();
		else if (c.equals("fight")) fight(w);
		else if (c.equals("shop")) game.menus.open(toInts(w, 1));
		else if (c.equals("join")) join(num(w, 1));
		else if (c.equals("equip")) equip(num(w, 1), num(w, 2), num(w, 3), false);
	}

	/** 进入载入画面，之后每帧 loadStep() 一步 */
	void startLoading(String name) {
		// mode 4 ends the current refresh loop, and each later refresh calls loadStep until the
		// map is loaded.
		loadingMap = name;
		loadedSteps = 0;
		totalSteps = 1;
		GameCanvas.pickRandomHint();
		GameCanvas.screenState = 2;
		mode = 4;
	}

	/** 第一步载入地图，之后每步放一个人物或事件格，完成后进入地图（18）接着执行脚本 */
	void loadStep() {
		if (loadedSteps == 0) {
			// This runs before loadMap, while scriptPath is still the script that issued the map
			// command.
			mapScript = scriptPath;
			game.loadMap(loadingMap);
			mode = 4;
			// A map with 5 object lines gives totalSteps 6: step 0 loads the map, and steps 1 to 5
			// spawn objects 0 to 4.
			totalSteps = 1 + game.tileMap.objects.size();
		} else {
			spawn((String) game.tileMap.objects.elementAt(loadedSteps - 1));
		}
		loadedSteps++;
		// mode 3 lets the same refresh carry on with the script from the line after map.
		if (loadedSteps == totalSteps) {
			loadingMap = null;
			GameCanvas.screenState = 18;
			mode = 3;
		}
	}

	/** 地图里的一行：event 列 行 名 / actor 名 npc(/npc.tbd 的行，其 title 为动画名) kind state 列 行 方向 文本 */
	void spawn(String line) {
		String[] w = split(line, ' ');
		// Event lines are kept as word arrays, and findTileEvent reads the column, row and name
		// from indices 1 to 3.
		if (w[0].equals("event")) {
			tileEvents.addElement(w);
		} else if (w[0].equals("enemies")) {
			game.battleScreen.enemyUnitIds = toInts(w, 1);
		} else if (w[0].equals("actor")) {
			Actor a = new Actor(w[1], Actor.npcTitles[num(w, 2)]);
			a.typeId = num(w, 2);
			a.kind = num(w, 3);
			a.state = num(w, 4);
			// Column and row become pixels through the tile size. Home and destination store the
			// actor's centre, which is what setTarget and atTarget use.
			a.posX = num(w, 5) * game.tileMap.tileWidth;
			a.posY = num(w, 6) * game.tileMap.tileHeight;
			a.setDirection(num(w, 7));
			a.homeX = a.destX = a.posX + (a.width >> 1);
			a.homeY = a.destY = a.posY + (a.height >> 1);
			// The text starts at word 8 and keeps its inner spaces through tail; a lone "-" means
			// no text.
			if (w.length > 8 && !w[8].equals("-")) {
				a.dialogText = a.message = tail(line, 8);
			}
			GameCanvas.entities.addElement(a);
		}
	}

	/** 主角站到格子 (col, row)，面向 dir；读档时保留存档里的位置 */
	void placeHero(int col, int row, int dir) {
		// When continueGame is set, the position loaded from the save is kept, but the camera is
		// still centred.
		if (!continueGame) {
			GameCanvas.player.posX = col * game.tileMap.tileWidth;
			GameCanvas.player.posY = row * game.tileMap.tileHeight;
			GameCanvas.player.setDirection(dir);
		}
		game.centerCamera();
	}

	/** 地图顶上滚入的横幅 */
	void banner(String text) {
		game.bannerText = text;
		// The banner starts fully off the left edge, shifted by its own pixel width.
		GameCanvas.hintOffsetX = -GameCanvas.smallFont.stringWidth(text);
		GameCanvas.hintStep = 0;
	}

	/** 以 "/" 开头的是脚本路径，执行它；否则是一段分页对话（状态 10） */
	void showText(String s) {
		// A path replaces the running script through loadScript, and its callers are dropped.
		if (s.startsWith("/")) {
			loadScript(s);
		} else {
			say("-", "-", false, s);
		}
	}

	/** 分页对话：说话人、头像（/action/ 下的图片，- 为无）、头像在左边还是右边 */
	void say(String name, String portrait, boolean left, String text) {
		game.speakerName = name.equals("-") ? "" : name;
		game.portraitImage = portrait.equals("-") ? null : GameCanvas.loadImage(portrait, 3, null);
		GameCanvas.portraitOnLeft = left;
		GameCanvas.pageTexts = GameCanvas.wrapText(text, 200);
		game.pageLine = 0;
		game.pageTypingPhase = 0;
		game.charIndex = 0;
		game.pageComplete = false;
		GameCanvas.screenState = 10;
		// Only a running script is put into the waiting mode; in any other mode it is left as it
		// is.
		if (mode == 3) {
			mode = 4;
		}
	}

	/**
	 * 消息框（状态 11）：ms 为 0 时按确定关闭，否则 ms 毫秒后自己关闭。
	 * back：关闭后回到当前这一屏；b2 没有调用者用到（总是 false）。
	 */
	void showText(String text, int ms, boolean back, boolean b2) {
		GameCanvas.messageLines = GameCanvas.wrapText(text, 180);
		game.messageMenu = new ListMenu(null, GameCanvas.messageLines, 20, 120, GameCanvas.messageLines.length, 1, 200);
		game.messageMenu.active = false;
		game.messageTimeout = ms;
		game.elapsedTicks = 0;
		if (back) {
			// returnState records the screen to return to once the message closes.
			GameCanvas.returnState = GameCanvas.screenState;
		}
		GameCanvas.screenState = 11;
		if (mode == 3) {
			mode = 4;
		}
	}

	/** 选项菜单（状态 101）：选中的序号存入 optionIndex，然后执行脚本 next */
	void choose(String next, String options) {
		game.choiceOptions = split(options, '|');
		game.choiceScript = next;
		game.showChoiceMenu();
		// Dropping the lines and the stack means neither the rest of this script nor any caller
		// resumes. Scripting continues only from next, which is stored in choiceScript.
		lines = null;
		scriptPath = " ";
		callStack.removeAllElements();
		mode = 4;
	}

	void skipUnless(boolean b) {
		if (!b) {
			// Exactly one following line is skipped when the test fails: "if key 2" with key set
			// to 1 skips the next line.
			lineIndex++;
		}
	}

	/** 执行脚本 path，完了回到下一行 */
	void call(String path) {
		// The saved index already points past this call, so the caller resumes at the line after
		// it.
		callStack.addElement(new Object[] { lines, scriptPath, new Integer(lineIndex) });
		open(path);
	}

	/** 镜头平移（状态 23）：dx、dy 像素，每帧 speed */
	void pan(int dx, int dy, int speed) {
		game.animX = dx;
		game.animY = dy;
		game.animSpeed = speed;
		GameCanvas.screenState = 23;
		mode = 4;
	}

	/** 滚动的剧情文字（状态 24），右软键跳过 */
	void story(String text) {
		GameCanvas.storyLabel = new TextLabel(text, 200, 180, GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
		GameCanvas.fadeLevel = 5;
		game.messageTimeout = 0;
		game.elapsedTicks = 0;
		GameCanvas.returnState = GameCanvas.screenState;
		GameCanvas.screenState = 24;
		mode = 4;
	}

	/** 打字机字幕（状态 25），右软键结束 */
	void credits(String text) {
		GameCanvas.creditLines = GameCanvas.wrapText(text, 210);
		game.pageLine = 0;
		game.charIndex = 0;
		game.frameCounter = 0;
		game.elapsedTicks = 0;
		GameCanvas.returnState = GameCanvas.screenState;
		GameCanvas.screenState = 25;
		mode = 4;
	}

	/** 人物 a 朝 dir 走 steps 步（每步 speed 像素）；walk 等走完，patrol 来回走不等 */
	void walk(Actor a, int dir, int steps, boolean repeat) {
		a.scriptWalkDirection = dir;
		a.setDirection(dir);
		a.walkTick = 0;
		// walkLastTick is the last step index, so 3 steps give ticks 0 to 2. walk records
		// walkingActorKey and waits, while patrol only starts the motion.
		a.walkLastTick = steps - 1;
		a.isPatrolling = repeat;
		a.isScriptWalking = true;
		if (!repeat) {
			game.walkingActorKey = a.key;
			mode = 4;
		}
	}

	/** 人物 a 播放动作 action 共 loops 遍，等它放完 */
	void act(Actor a, int action, int loops) {
		a.setAction(action, loops);
		GameCanvas.actingActorKey = a.key;
		mode = 4;
	}

	/**
	 * 固定战斗：fight 敌人号 敌人数 胜后脚本(- 为无) 经验(0 按敌人算) 掉落物品(-1 随机) 回血方式 回血量 回血次数 技能几率 技能号…
	 * 敌人号站第一个，其余从地图的 enemies 里随机；不能逃跑。战斗结束后接着执行下一行。
	 */
	void fight(String[] w) {
		BattleScreen b = game.battleScreen;
		// The line needs at least 10 words. enemySkills takes every word from index 10 on and is
		// empty when there are none.
		b.enemyCount = num(w, 2);
		b.winScript = w[3].equals("-") ? null : w[3];
		b.fixedExp = num(w, 4);
		b.dropItemId = num(w, 5);
		b.healMode = num(w, 6);
		b.healAmount = num(w, 7);
		b.healLimit = num(w, 8);
		b.enemySkillChance = num(w, 9);
		b.enemySkills = toInts(w, 10);
		b.enterStage(num(w, 1));
	}

	/** 角色 role 入队（菜单的队伍 menuParty、战斗的队伍 battleParty）；他的能力和技能新游戏时已设好 */
	void join(int role) {
		Card c = new Card();
		c.id = role;
		// The same Card object is added to both party lists.
		GameCanvas.menuParty.addElement(c);
		GameCanvas.battleParty.addElement(c);
	}

	/** 回到标题画面 */
	void toTitle() {
		game.releaseImages();
		game.tileMap.tiles = null;
		game.tileMap.objects = null;
		game.clearEntities();
		game.initMenu();
	}

	Actor findActor(String key) {
		for (int i = 0; i < GameCanvas.entities.size(); i++) {
			Actor a = (Actor) GameCanvas.entities.elementAt(i);
			// The first actor whose key matches is returned.
			if (a.key.equals(key)) {
				return a;
			}
		}
		return null;
	}

	/** 格子 (col, row) 上的事件名，没有为 null */
	String findTileEvent(int col, int row) {
		for (int i = 0; i < tileEvents.size(); i++) {
			String[] e = (String[]) tileEvents.elementAt(i);
			// Coordinates are parsed on every lookup, and the first matching event wins.
			if (num(e, 1) == col && num(e, 2) == row) {
				return e[3];
			}
		}
		return null;
	}

	void addGold(int delta, boolean announce) {
		// delta may be negative, and the announcement shows the signed value.
		game.gold += delta;
		if (announce) {
			showText("获得金钱" + delta, 0, true, false);
		}
	}

	void addItem(int itemId, int count, boolean announce) {
		GameCanvas.itemCounts[itemId] += count;
		if (announce) {
			showText("获得" + GameCanvas.itemNames[itemId] + "×" + count, 0, true, false);
		}
	}

	/** 把角色 role 的装备栏 slot 换成物品 itemId（升级），能力随之增减 */
	void equip(int role, int slot, int itemId, boolean announce) {
		// The old item's effect is removed (-1) before the new one is applied (+1), so the stats
		// change by the difference between the two items.
		GameCanvas.applyItemEffect(role, GameCanvas.equippedItems[role][slot], -1);
		GameCanvas.equippedItems[role][slot] = (byte) itemId;
		GameCanvas.applyItemEffect(role, itemId, 1);
		if (announce) {
			showText("升级为" + GameCanvas.itemNames[itemId], 0, true, false);
		}
	}

	static int num(String[] w, int i) {
		return Integer.parseInt(w[i]);
	}

	/** line 去掉前 n 个词后剩下的部分 */
	static String tail(String line, int n) {
		// For each word to skip, this passes the leading spaces, then jumps to the next space.
		// tail("say L a b hi there", 4) returns "hi there". The line must have more than n words;
		// otherwise indexOf returns -1 and charAt throws.
		int i = 0;
		for (; n > 0; n--) {
			while (line.charAt(i) == ' ') {
				i++;
			}
			i = line.indexOf(' ', i);
		}
		while (line.charAt(i) == ' ') {
			i++;
		}
		return line.substring(i);
	}

	/** 读出一个 UTF-8 文本资源，按行切开 */
	static String[] readLines(String path) {
		String s = "";
		try {
			// A missing resource gives a null stream. The resulting NullPointerException is
			// caught, s stays empty, and an empty array is returned.
			InputStream in = HudController.class.getResourceAsStream(path);
			// available() can under-report, so the buffer doubles every time a read fills it.
			byte[] buf = new byte[in.available() + 1024];
			int n = 0;
			int r;
			while ((r = in.read(buf, n, buf.length - n)) > 0) {
				n += r;
				if (n == buf.length) {
					byte[] b = new byte[n * 2];
					System.arraycopy(buf, 0, b, 0, n);
					buf = b;
				}
			}
			in.close();
			s = new String(buf, 0, n, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// split drops empty pieces, so blank lines disappear. trim then removes carriage returns
		// and indentation.
		String[] lines = split(s, '\n');
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim();
		}
		return lines;
	}

	/** 按 c 切开，跳过空段 */
	static String[] split(String s, char c) {
		Vector v = new Vector();
		int start = 0;
		// Letting i reach s.length() flushes the last piece. Repeated separators give no empty
		// strings, so "a  b" split on a space yields two words.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == c) {
				if (i > start) {
					v.addElement(s.substring(start, i));
				}
				start = i + 1;
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	static int[] toInts(String[] w, int from) {
		// When from equals w.length, the result is an empty array; each word is trimmed before it
		// is parsed.
		int[] v = new int[w.length - from];
		for (int i = 0; i < v.length; i++) {
			v[i] = Integer.parseInt(w[from + i].trim());
		}
		return v;
	}
}
