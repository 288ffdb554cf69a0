package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	public Image backgroundImage;

	int a_nextLowLevelAt = 0;

	boolean a_inHighLevelZone = false;

	public static boolean a_autoSaveOverlay = false;

	public static final Font TEXT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static final int LINE_HEIGHT = GameCanvas.TEXT_FONT.getHeight();

	TextLabel a_eventLabel;

	Thread a_animationThread;

	public static MusicPlayer a_playerInstance;

	// 对话文字的显示阶段（0：第一行逐字，1：第二行逐字，2：全部显示）
	byte a_cursorIndex;

	static byte a_soundMenuCursor;

	static byte a_menuTier;

	// 声音开关状态，作为 onOffLabels 的下标
	static byte musicState;

	static int a_storedLevel = 50;

	int a_charOffset;

	int a_enemyAnimFrame;

	int a_startLineIndex;

	int freeDirection;

	boolean hasLowLevelUnit;

	boolean a_isDraggingNpc;

	boolean a_isTouchingMonster;

	boolean a_isTalking;

	boolean a_isFirstPage;

	int a_autoPlayTimer;

	// 方向键按下状态（上、下、左、右）
	static boolean a_isRegistered;

	static boolean a_isLocationLocked;

	static boolean a_isQuestLocked;

	static boolean a_isAutoPlayActive;

	String a_pendingText;

	String a_scrollingText;

	int a_textPauseFrames;

	static String[] a_textLines;

	static final String[] soundLabels = {"音效："};

	static final String[] onOffLabels = {"关", "开"};

	Image dialogImage;

	static Image a_indicatorImage;

	Image panelImage;

	static int[][] itemValues;

	static short[][] itemAttributes;

	Image arrowImage;

	MapManager mapManager;

	static int eventStep = 0;

	static Actor player;

	static Vector list = new Vector<>();

	static int a_cameraX;

	static int a_cameraY;

	String a_monsterBattleKey;

	String a_eventIdentifier;

	boolean a_isMysteryMonsterActive;

	int a_tileBuffer;

	static Random random = new Random();

	static int colorWhite = 16777215;

	static int[][] partyStats = new int[3][11];

	static int[] itemCounts;

	MenuList mainMenu;

	MenuList subMenu;

	MenuList optionMenu;

	MenuController menuController;

	UiAssets uiAssets;

	public static Hashtable eventFlags = new Hashtable<>();

	boolean a_loopPlaying;

	int a_touchBufferFrames;

	int a_wanderChance;

	int a_wanderBase;

	int a_wanderThreshold;

	static Image uiImage = loadImage("resource", 4, null);

	static boolean a_isEffectOn = false;

	public static boolean a_forceMove = false;

	void paintBoard(Graphics graphics, int top, int height) {
		if (this.panelImage != null) {
			if (a_isEffectOn) {
				DrawUtil.drawImage(graphics, panelImage, 0, 320 - panelImage.getHeight() - 60, 2);
				drawOutlinedText(graphics, a_scrollingText, panelImage.getWidth() + 5, top - 2 - LINE_HEIGHT, colorWhite, 0, TEXT_FONT);
			} else {
				DrawUtil.drawImage(graphics, panelImage, 240 - panelImage.getWidth(), 320 - panelImage.getHeight() - 60, 0);
				drawOutlinedText(graphics, a_scrollingText, 240 - panelImage.getWidth() - TEXT_FONT.stringWidth(a_scrollingText), top - 2 - LINE_HEIGHT, colorWhite, 0, TEXT_FONT);
			}
		} else {
			drawOutlinedText(graphics, a_scrollingText, 10, top - 2 - LINE_HEIGHT, colorWhite, 0, TEXT_FONT);
		}

		int width = 240;
		int left = 0;

		// 背景块 21*15
		int columns = (width - 10) / 21;
		int restWidth = (width - 10) % 21;
		int rows = (height - 6) / 15;
		int restHeight = (height - 6) % 15;

		graphics.setClip(left + 3, top + 3, width, height);
		for (int i2 = 0; i2 < columns; i2++) {
			for (int j = 0; j < rows; j++) {
				DrawUtil.drawRegion(graphics, uiImage, 33, 43, 21, 15, 0, left + 5 + i2 * 21, top + 3 + j * 15);
			}
			DrawUtil.drawRegion(graphics, uiImage, 33, 43, 21, restHeight, 0, left + 5 + i2 * 21, top + 3 + rows * 15);
		}
		for (int j = 0; j < rows; j++) {
			DrawUtil.drawRegion(graphics, uiImage, 33, 43, restWidth, 15, 0, left + 3 + columns * 21, top + 3 + j * 15);
		}
		DrawUtil.drawRegion(graphics, uiImage, 33, 43, restWidth, restHeight, 0, left + 3 + columns * 21, top + 3 + rows * 15);

		// 边
		int hEdges = (width - 18) / 4;
		int vEdges = height / 4;
		for (int i2 = 0; i2 < hEdges; i2++) {
			DrawUtil.drawRegion(graphics, uiImage, 15, 29, 4, 3, 0, left + 8 + i2 * 4, top + 3);
			DrawUtil.drawRegion(graphics, uiImage, 15, 29, 4, 3, 0, left + 8 + i2 * 4, top + height - 3);
		}
		for (int i2 = 0; i2 < vEdges; i2++) {
			DrawUtil.drawRegion(graphics, uiImage, 22, 34, 3, 4, 0, left + 5, top + 3 + i2 * 4);
			DrawUtil.drawRegion(graphics, uiImage, 22, 34, 3, 4, 0, left + width - 8, top + 3 + i2 * 4);
		}

		// 角落
		DrawUtil.drawRegion(graphics, uiImage, 0, 58, 18, 10, 1, left, top);
		DrawUtil.drawRegion(graphics, uiImage, 0, 58, 18, 10, 3, left + width - 18, top);
		DrawUtil.drawRegion(graphics, uiImage, 0, 58, 18, 10, 0, left, top + height - 7);
		DrawUtil.drawRegion(graphics, uiImage, 0, 58, 18, 10, 2, left + width - 18, top + height - 7);

		if (this.a_isFirstPage) {
			graphics.setClip(225, 300 + this.a_enemyAnimFrame, a_indicatorImage.getWidth(), a_indicatorImage.getHeight());
			graphics.drawImage(a_indicatorImage, 225, 300 + this.a_enemyAnimFrame, Graphics.TOP | Graphics.LEFT);
		}

		int x = 20;
		int y = top + (height - (LINE_HEIGHT + 2) * 2 >> 1) + 4;
		graphics.setClip(x, y, 240, 50);

		graphics.setColor(0x996633);

		if (this.a_cursorIndex == 0) {
			int len = a_textLines[this.a_startLineIndex].length();
			if (this.a_charOffset <= len - 1) {
				this.a_charOffset += 1;
				graphics.drawString(a_textLines[this.a_startLineIndex].substring(0, this.a_charOffset), x, y + (this.a_startLineIndex - this.a_startLineIndex) * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
			} else {
				this.a_cursorIndex += 1;
				this.a_charOffset = 0;
			}
		}
		if (this.a_cursorIndex == 1) {
			graphics.drawString(a_textLines[this.a_startLineIndex], x, y + (this.a_startLineIndex - this.a_startLineIndex) * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
			if (a_textLines.length - this.a_startLineIndex < 2) {
				this.a_isFirstPage = true;
				return;
			}
			int len = a_textLines[this.a_startLineIndex + 1].length();
			if (this.a_charOffset <= len - 1) {
				this.a_charOffset += 1;
				graphics.drawString(a_textLines[this.a_startLineIndex + 1].substring(0, this.a_charOffset), x, y + (this.a_startLineIndex + 1 - this.a_startLineIndex) * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
			} else {
				this.a_cursorIndex += 1;
				this.a_charOffset = 0;
			}
		}

		if (this.a_cursorIndex == 2) {
			this.a_isFirstPage = true;
			for (int i2 = 0; i2 < 2; i2++) {
				graphics.drawString(a_textLines[this.a_startLineIndex + i2], x, y + (this.a_startLineIndex + i2 - this.a_startLineIndex) * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	void a_turnPlayer(int direction) {
		player.setDirection(direction);
		int centerX = player.posX + player.sprite.width / 2;
		int centerY = player.posY + player.sprite.height / 2;
		String eventName = menuController.findTileEvent(centerX / mapManager.tileWidth, centerY / mapManager.tileHeight);
		int currentTileIndex = a_tileIndexAt(centerX, centerY);// 取出当前所在的格子序号
		if (this.a_tileBuffer != currentTileIndex && MenuController.screen == 5 && eventName != null) {
			menuController.showMessage(new StringBuffer().append("/").append(eventName).toString());
		}
		this.a_tileBuffer = currentTileIndex;// 保存当前帧处于的格子序号
		player.wantedDirection = direction;

		byte moveDirection = -1; // 能够移动时的方向，-1 为不能移动
		if (a_canPlayerMove(player)) {
			hasLowLevelUnit = false;
			moveDirection = player.direction;
			player.setDirection(player.wantedDirection);
		} else {
			if (!a_isDraggingNpc && !a_isTalking) {
				freeDirection = a_findFreeDirection();
				hasLowLevelUnit = true;
			} else {
				freeDirection = -1;
			}
			if (freeDirection == -1) {
				player.setDirection(player.wantedDirection);
			} else {
				player.setDirection(freeDirection);
				if (a_canPlayerMove(player)) {
					moveDirection = player.direction;
				}
			}
		}
		if (!a_loopPlaying && MenuController.screen == 5) {
			this.a_touchBufferFrames++;
			a_wanderChance = random.nextInt() % a_wanderThreshold;
			if (this.a_touchBufferFrames > a_wanderBase + a_wanderChance) {
				this.a_touchBufferFrames = 0;
			}
		}
		if (moveDirection != -1) {
			def_a_turnPlayer(moveDirection);
		}
	}

	void updateMovement() {
		if (a_isRegistered) {
			a_turnPlayer(0);
		} else if (a_isAutoPlayActive) {
			a_turnPlayer(3);
		} else if (a_isQuestLocked) {
			a_turnPlayer(2);
		} else if (a_isLocationLocked) {
			a_turnPlayer(1);
		}
	}

	boolean a_canPlayerMove(Actor actor) {
		if (actor == player && a_isTalking) {
			return false;
		}
		a_isMysteryMonsterActive = false;
		int posX = actor.posX;
		int posY = actor.posY;
		switch (actor.direction) {
		case 0:
			posY -= actor.speed;
			break;
		case 1:
			posY += actor.speed;
			break;
		case 2:
			posX -= actor.speed;
			break;
		case 3:
			posX += actor.speed;
			break;
		default:
			break;
		}

		int width = actor.sprite.width;
		int height = actor.sprite.height;
		if (posX > 0 && posY - height > 0 && posX + width < mapManager.width && posY + height < mapManager.height) {
			if (actor == player && a_forceMove) {
				return true;
			}

			int i = posX / mapManager.tileWidth;
			int j = posY / mapManager.tileHeight;
			int l = (posX + actor.sprite.width) / mapManager.tileWidth;
			int i1 = (posY + actor.sprite.height) / mapManager.tileHeight;
			for (int rowIndex = i; rowIndex <= l; rowIndex++) {
				for (int colIndex = j; colIndex <= i1; colIndex++) {
					if (!mapManager.isPassable(rowIndex, colIndex)) { // 是否可以走到 x，y
						if (actor == player) {
							a_isDraggingNpc = false;
							a_isTouchingMonster = false;
						}
						return false;
					}
				}
			}

			for (int k = 0; k < list.size(); k++) {
				Actor monster = (Actor) list.elementAt(k);
				if (!monster.equals(actor) && (monster.kind != 0 || monster.equals(player)) && monster.kind != 4
						&& monster.kind != 5 && monster.kind != 9 && monster.kind != 11 && monster.kind != 7
						&& (monster.kind != 1 || !a_loopPlaying) && (actor.kind != 1 || !a_loopPlaying)) {
					if (monster.overlaps(posX, posY, actor.sprite.width, actor.sprite.height)) {
						if (actor.equals(player)) {
							if (monster.kind == 1 && !a_isTalking && MenuController.screen == 5 && !a_loopPlaying) {
								a_isTalking = true;
								monster.isBlocking = true;
								a_eventIdentifier = monster.key;
								menuController.showMessage(monster.message);
							}
							if (monster.kind == 2 || monster.kind == 3) {
								a_isDraggingNpc = true;
								a_monsterBattleKey = monster.key;
							}
							Object o = null;
							return false;
						}
						if (actor.kind == 1 || actor.kind == 3 || actor.kind == 6 || actor.kind == 2) {
							if (monster.equals(player)) {
								if (actor.kind == 1 && !a_isTalking && MenuController.screen == 5 && !a_loopPlaying) {
									a_isTalking = true;
									actor.isBlocking = true;
									a_eventIdentifier = actor.key;
									menuController.showMessage(actor.message);
								} else {
									a_isTouchingMonster = true;
									a_monsterBattleKey = actor.key;
								}
							}
							Object o = null;
							return false;
						}
					}
					Object o = null;
				}
			}

			if (actor == player) {
				a_isDraggingNpc = false;
			} else if (a_monsterBattleKey == actor.key) {
				a_isTouchingMonster = false;
				a_isDraggingNpc = false;
			}
			return true;
		}
		return false;
	}

	void updateSoundLabel() {
		String state = new StringBuffer().append("").append(onOffLabels[musicState]).toString();
		soundLabels[0] = "声音：";
		if (optionMenu != null) {
			optionMenu.items[0] = new StringBuffer().append(soundLabels[0]).append(state).toString();
		}
	}

	void a_resetEnemyPosition(Actor actor, int chance) {
		int i = actor.direction;
		if (random.nextInt() % chance == 0) {
			while (i == actor.direction) {
				i = Math.abs(random.nextInt()) % 4;
			}
		}
		actor.setDirection(i);
	}

	int a_tileIndexAt(int pixelX, int pixelY) {
		return pixelY / mapManager.tileHeight * mapManager.columns + pixelX / mapManager.tileWidth;
	}

	// 根据当前帧的碰撞框更新角色的显示范围
	void updateBounds(Actor actor) {
		short frameId = actor.sprite.actions[actor.actionIndex].frameIds[0];
		actor.boundsWidth = actor.sprite.frames[frameId].collision.width;
		actor.boundsHeight = actor.sprite.frames[frameId].collision.height;
		actor.boundsX = actor.posX + actor.sprite.frames[frameId].collision.x;
		actor.boundsY = actor.posY + actor.sprite.frames[frameId].collision.y;
	}

	boolean isOnScreen(Actor actor) {
		updateBounds(actor);
		if (actor.boundsX + actor.boundsWidth > Math.abs(a_cameraX) && actor.boundsY + actor.boundsHeight > Math.abs(a_cameraY)
				&& actor.boundsX < Math.abs(a_cameraX) + 240 && actor.boundsY < Math.abs(a_cameraY) + 320) {
			return true;
		}
		return false;
	}

	void a_centerCamera() {
		int left = player.posX + player.sprite.width / 2 - 120;
		int top = player.posY + player.sprite.height / 2 - 160;
		if (left > mapManager.width - 240) {
			left = mapManager.width - 240;
		}
		if (left < 0) {
			left = 0;
		}
		if (top > mapManager.height - 320) {
			top = mapManager.height - 320;
		}
		if (top < 0) {
			top = 0;
		}
		a_cameraX = -left;
		a_cameraY = -top;
	}

	void def_a_turnPlayer(int direction) {
		player.move(direction);
		a_centerCamera();
	}

	void resetGame(int mode) {
		if (mode == 0 || mode == 1) {
			mainMenu = null;
			subMenu = null;
			uiAssets.primary = null;
			uiAssets.secondary = null;
			uiAssets.tertiary = null;
			dialogImage = null;
			a_pendingText = null;
			mapManager = null;
			DrawUtil.clearCache();
			if (mode == 0) {
				if (a_playerInstance != null) {
					a_playerInstance.stop();
				}
				clearMenus();
			}
			clearMap();
			clearActors();
			MenuController.messageQueue.removeAllElements();
			menuController.messageIndex = 0;
			eventStep = 0;
			menuController.messageText = " ";
			eventFlags.clear();
		}
		if (mode == 0 && arrowImage == null) {
			arrowImage = loadImage("arrow_l", 1, null);
		}
	}

	// 按物品属性增减队员的能力值（sign 为 1 或 -1）
	static void applyItemBonus(int member, int item, int sign) {
		if (item >= 0 && item < itemCounts.length) {
			if (itemAttribute(item, 7) > 0) {
				partyStats[member][6] += sign * itemAttribute(item, 7);
			}
			if (itemAttribute(item, 8) > 0) {
				partyStats[member][7] += sign * itemAttribute(item, 8);
			}
			if (itemAttribute(item, 9) > 0) {
				partyStats[member][2] += sign * itemAttribute(item, 9);
			}
			if (itemAttribute(item, 10) > 0) {
				partyStats[member][3] += sign * itemAttribute(item, 10);
			}
			if (itemAttribute(item, 11) > 0) {
				partyStats[member][4] += sign * itemAttribute(item, 11);
			}
			if (itemAttribute(item, 12) > 0) {
				partyStats[member][9] += sign * itemAttribute(item, 12);
			}
			if (itemAttribute(item, 13) > 0) {
				partyStats[member][10] += sign * itemAttribute(item, 13);
			}
			if (partyStats[member][0] > partyStats[member][6]) {
				partyStats[member][0] = partyStats[member][6];
			}
			if (partyStats[member][1] > partyStats[member][7]) {
				partyStats[member][1] = partyStats[member][7];
			}
		}
	}

	static int itemAttribute(int item, int index) {
		return itemAttributes[item][index];
	}

	static int itemValue(int item, int index) {
		return itemValues[item][index];
	}

	public static byte[] collectOwnedItems() {
		int count = 0;
		byte[] bs = new byte[itemCounts.length];
		for (int i2 = 0; i2 < itemCounts.length; i2++) {
			if (itemAttribute(i2, 2) > 3 && itemCounts[i2] > 0) {
				bs[count] = (byte) i2;
				count++;
			}
		}
		byte[] result;
		if (count > 0) {
			result = new byte[count];
			for (int i2 = 0; i2 < count; i2++) {
				result[i2] = bs[i2];
			}
		} else {
			result = null;
		}
		return result;
	}

	// 用数字图片（10 个数字横排）绘制数值，返回绘制宽度
	public static int drawNumber(Graphics graphics, Image image, long value, int x, int y, int anchor) {
		if (value < 0L) {
			value = 0L;
		}
		int digitWidth = image.getWidth() / 10;
		int height = image.getHeight();
		int digits = 1;
		long[] ls = new long[2];
		ls[0] = value;
		ls[1] = 1L;
		while (ls[0] > 9L) {
			digits++;
			ls[0] /= 10L;
			ls[1] *= 10L;
		}
		for (int i7 = 0; i7 < digits; i7++) {
			if (i7 == 0) {
				drawImageRegion(graphics, image, x, y, (int) ls[0] * digitWidth, 0, digitWidth, height);
			} else {
				ls[1] /= 10L;
				drawImageRegion(graphics, image, x + digitWidth * i7, y, (int) (value / ls[1] % 10L * digitWidth), 0, digitWidth, height);
			}
		}
		return digits * digitWidth;
	}
}
