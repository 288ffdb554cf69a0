package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	private boolean isTransitioning2;
	public Image bgImage;
	boolean isRunning = false;
	static byte nextState;
	static byte gameMode = 0;
	public static byte screenState = -1;

	static Image spriteSheet = loadImage("resource", 4, null);
	// 字体
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	TextRenderer hudPanel;
	static byte[][] cooldowns = new byte[3][4];

	Thread gameThread;
	static byte menuIndex = 0;

	static byte hudOffsetX2 = 0;

	static byte cursorIndex = 0;
	int scrollOffset;
	final int maxLevel;
	static int gridColumns;
	static int gridRows2;
	static int initialLevel = 50;
	int bagSize;
	int currentMana;
	int itemCount;
	boolean hasMoreItems;
	int messageTimer2;
	String[] menuItems2;
	int cursorY;
	int pageLimit;
	int animationStep;
	static Image bannerImage;
	final int centerX;
	TileMap gameData;
	static Player player;
	static Vector effects = new Vector();
	static Random random = new Random();
	static String[] itemNames;
	static int[][] levelStats = new int[3][11];
	int gold;
	byte cursorRow;
	HudController messageBox;
	BattleScreen battleLog;
	public static Hashtable imageCache = new Hashtable();
	// 角色卡牌
	static Vector effectList = new Vector();

	static String[] characterNames = { "肖克", "18号", "上官静儿" };

	// Returns the side that is free to step aside to: 0 up, 1 down,
	// 2 left, 3 right, or -1 when neither side is passable.
	int checkCollisionDirection() {
		int up_1 = 0;
		int up_2 = 0;
		int down_1 = 0;
		int down_2 = 0;
		int left_1 = 0;
		int left_2 = 0;
		int right_1 = 0;
		int right_2 = 0;
		int safeDis = 32;
		if (player.direction == 0 || player.direction == 1) {
			boolean frontLeftFar = gameData.isPassable(player.posX + player.sprite.width / 2 - safeDis,
					player.posY + player.sprite.height / 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontLeftNear = gameData
					.isPassable(player.posX + player.sprite.width / 2 - safeDis / 2, player.posY
							+ player.sprite.height
							/ 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontRightFar = gameData.isPassable(player.posX + player.sprite.width / 2 + safeDis,
					player.posY + player.sprite.height / 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontRightNear = gameData
					.isPassable(player.posX + player.sprite.width / 2 + safeDis / 2, player.posY
							+ player.sprite.height
							/ 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean leftFar = gameData.isPassable(player.posX + player.sprite.width / 2
					- safeDis, player.posY + player.sprite.height / 2);
			boolean leftNear = gameData.isPassable(player.posX + player.sprite.width / 2 - safeDis / 2,
					player.posY + player.sprite.height / 2);
			boolean rightFar = gameData.isPassable(player.posX + player.sprite.width / 2 + safeDis,
					player.posY + player.sprite.height / 2);
			boolean rightNear = gameData.isPassable(player.posX + player.sprite.width / 2 + safeDis / 2,
					player.posY + player.sprite.height / 2);
			if (frontLeftFar && leftFar && frontLeftNear && leftNear) {
				return 2;
			} else if (frontRightFar && rightFar && frontRightNear && rightNear) {

				return 3;
			} else {
				return -1;
			}
		} else if (player.direction == 2 || player.direction == 3) {

			boolean frontUpFar = gameData.isPassable(player.posX + player.sprite.width / 2
					+ (player.direction == 3 ? safeDis / 2 : -safeDis / 2),
					player.posY + player.sprite.height / 2 - safeDis);
			boolean frontUpNear = gameData
					.isPassable(player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 - safeDis
									/ 2);
			boolean frontDownFar = gameData.isPassable(
					player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 + safeDis);
			boolean frontDownNear = gameData
					.isPassable(player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 + safeDis
									/ 2);
			boolean upFar = gameData.isPassable(player.posX + player.sprite.width / 2,
					player.posY + player.sprite.height / 2 - safeDis);
			boolean upNear = gameData.isPassable(player.posX + player.sprite.width / 2,
					player.posY + player.sprite.height / 2 - safeDis / 2);
			boolean downFar = gameData.isPassable(player.posX + player.sprite.width / 2, player.posY
					+ player.sprite.height / 2 + safeDis);
			boolean downNear = gameData.isPassable(player.posX + player.sprite.width / 2, player.posY
					+ player.sprite.height / 2 + safeDis / 2);
			if (frontUpFar && upFar && frontUpNear && upNear) {
				return 0;
			} else if (frontDownFar && downFar && frontDownNear && downNear) {
				return 1;
			} else {
				return -1;
			}
		}
		return -1;
	}

	void handleInput() {
		// 第一级
		if (!inMenu) {
			if (isSelectHeld()) {
				menuIndex = menuIndex == 0 ? (byte) 3 : --menuIndex;
				redrawMenu();
			} else if (isBackHeld()) {
				menuIndex = menuIndex == 3 ? (byte) 0 : ++menuIndex;
				redrawMenu();
			} else if (isFireHeld()) {
				inMenu = true;
				redrawMenu();
			} else if (isLeftHeld()) {
				releaseImages();
				screenState = 18;
				// switch the effect timers between absolute and elapsed time
				for (int i = 0; i < effects.size(); i++) {
					Player player = (Player) effects.elementAt(i);
					player.timeStamp = System.currentTimeMillis() - player.timeStamp;
				}
			}
			switch (menuIndex) {
			case 0:
				if (KeyInput.isKeyPressed(11, true)) {
					this.cursorRow = (byte) (cursorRow + 1);
					if (this.cursorRow == effectList.size()) {
						this.cursorRow = 0;
					}

				}
				break;
			default:
				break;
			}
		} else {
			if (isLeftHeld()) {
				menuCursor = 0;
				if (inDetail) {
					if (inConfirm) {
						if (menuIndex == 0 && hudOffsetX2 == 1
								&& confirmDialogShown) {
							confirmDialogShown = false;
						} else {
							inConfirm = false;

						}
					} else {
						hudOffsetX = 0;
						hudOffsetY = 0;
						cursorIndex = 0;
						inDetail = false;
					}

				} else {
					hudOffsetX2 = 0;
					inMenu = false;
				}
			}
			switch (menuIndex) {
			case 0:
				if (!inDetail) {
					if (isUpHeld()) {
						this.hudOffsetX2 = (byte) (hudOffsetX2 < 1 ? 2
								: --hudOffsetX2);
						redrawMenu();
					}
					if (isDownHeld()) {
						this.hudOffsetX2 = (byte) (hudOffsetX2 > 1 ? 0
								: ++hudOffsetX2);
						redrawMenu();
					}
					if (isFireHeld() && hudOffsetX2 != 0) {
						inDetail = true;
					}
					break;
				}
				switch (hudOffsetX2) {
				case 1: {
					if (!inConfirm) {
						if (isUpHeld()) {
							cursorIndex = cursorIndex < 1 ? (byte) 3 : --cursorIndex;
							redrawMenu();
						}
						if (isDownHeld()) {
							cursorIndex = cursorIndex > 2 ? (byte) 0 : ++cursorIndex;
							redrawMenu();
						}
						if (isFireHeld()) {
							inConfirm = true;
						}
						break;
					}
					if (!confirmDialogShown) {
						if (isFireHeld()) {
							confirmDialogShown = true;
						}
						break;
					}
					int selected = ((Card) effectList.elementAt(this.cursorRow)).roleId;
					if (selected == 6) {
						selected = 0;
					} else {
						selected = ((Card) effectList.elementAt(this.cursorRow)).roleId;
					}
					if (cooldowns[selected][cursorIndex] != -1) {
						if (isRightHeld()) {
							confirmDialogShown = false;
							if (getAttr(cooldowns[selected][cursorIndex],
									5) != 0
									&& levelStats[selected][8] >= getAttr(
											cooldowns[selected][cursorIndex]
													+ 1, 6)
									&& gold > getAttr(
											cooldowns[selected][cursorIndex],
											5)) {
								gold = gold
										- getAttr(
												cooldowns[selected][cursorIndex],
												5);
								messageBox
										.setSkillLevel(selected, cursorIndex,
												cooldowns[selected][cursorIndex] + 1,
												false);
								itemList.setItems(null,
										new String[] { itemNames[cooldowns[selected][cursorIndex]] },
										22, 5, 1, 1, 80, 0);
							} else if (getAttr(
									cooldowns[selected][cursorIndex], 5) == 0) {
								messageBox
										.showMessage("已经为最高等级", 0, true, false);

							} else if (!(levelStats[selected][8] >= getAttr(
									cooldowns[selected][cursorIndex]
											+ 1, 6))) {
								messageBox
										.showMessage("等级不足", 0, true, false);

							} else {
								messageBox
										.showMessage("金币不足", 0, true, false);
							}

						} else if (isLeftHeld()) {
							confirmDialogShown = false;
						}
						break;
					}
					if (isFireHeld()) {
						System.out.println("sadsa");
						confirmDialogShown = false;
						inConfirm = false;

					}
					break;
				}
				case 2: {
					int selected = ((Card) effectList.elementAt(this.cursorRow)).roleId == 6 ? 0
							: ((Card) effectList.elementAt(this.cursorRow)).roleId;
					if (isUpHeld()) {
						if (hudOffsetX == 0) {
							hudOffsetY = battleLog.entryCounts[selected] / 3;
						} else if (hudOffsetX % 3 == 0 && hudOffsetY >= 0) {
							hudOffsetY--;
						}
						hudOffsetX--;
						hudOffsetX = hudOffsetX < 0 ? (int) battleLog.entryCounts[selected] : hudOffsetX;
						redrawMenu();
						break;
					}
					if (isDownHeld()) {
						if (hudOffsetX == battleLog.entryCounts[selected]) {
							hudOffsetY = 0;
						} else if ((hudOffsetX + 1) % 3 == 0) {
							hudOffsetY++;
						}
						hudOffsetX++;
						hudOffsetX = hudOffsetX > battleLog.entryCounts[selected] ? 0 : hudOffsetX;
						redrawMenu();
					}
					break;
				}
				default:
					break;
				}
				break;
			case 1:
				if (isSelectHeld()) {
					firstRun = true;

					redrawMenu();
				} else if (isBackHeld()) {
					firstRun = false;

					redrawMenu();
				}
				itemList.update();
				break;
			case 2:
				if (!inDetail) {
					itemList.update();
					if (isFireHeld()) {
						inDetail = true;
						String[] names = new String[effectList.size()];
						Card card;
						for (int i = 0; i < effectList.size(); i++) {
							card = (Card) effectList.elementAt(i);
							names[i] = characterNames[card.roleId];
						}
						confirmMenu.setItems(null, names, 5, 5, 1, 1, 5, 50);
					}
				} else {
					confirmMenu.update();
					if (isFireHeld()) {
						int id = ((Card) effectList.elementAt(cursorRow)).roleId;
						byte[] items = getSpecialItems();
						if (items == null) {
							messageBox
									.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
							break;
						}
						byte itemId = items[itemList.selectedIndex];
						applyHitEffect(id, itemId);
						inDetail = false;
						redrawMenu();
						messageBox.showMessage(
								characterNames[id] + "使用了"
										+ itemNames[itemId], 0, true, false);
					}
				}
				break;

			case 3:
				if (isUpHeld()) {
					menuCursor = menuCursor == 0 ? 5 : --menuCursor;
					break;
				}
				if (isDownHeld()) {
					menuCursor = menuCursor == 5 ? 0 : ++menuCursor;
					break;
				}
				if (isFireHeld()) {
					switch (menuCursor) {
					case 0:
						releaseImages();
						screenState = 18;
						for (int i = 0; i < effects.size(); i++) {
							Player player = (Player) effects.elementAt(i);
							player.timeStamp = System.currentTimeMillis() - player.timeStamp;
						}
						break;
					case 1:
						showLoadSlots();
						break;
					case 2:
						showLoadMenu();
						for (int i = 0; i < effects.size(); i++) {
							Player player = (Player) effects.elementAt(i);
							player.timeStamp = System.currentTimeMillis() - player.timeStamp;
						}

						break;
					case 3:
						enableTutorial();
						break;
					case 4:
						menuItems2 = wrapText(gameInfoText[0], panelWidth - 50);
						bagSize = 0;
						hasMoreItems = false;
						messageTimer2 = 0;
						screenState = 4;
						isTransitioning2 = false;
						break;
					case 5:
						screenState = 39;
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}

	}

	public static void pickRandomHint() {
		randomIndex = Math.abs(random.nextInt() % tipTexts.length);
		fontHolderA = null;
		fontHolderA = new TextRenderer(tipTexts[randomIndex], 200, 150,
				smallFont.getHeight(), 1, smallFont);
	}

	public static int randomIndex = 0;
	public static TextRenderer fontHolderA;

	void redrawMenu() {
		// 第一级
		switch (menuIndex) {
		case 0: {
			int selectedChar = 0;
			selectedChar = ((Card) effectList.elementAt(this.cursorRow)).roleId;
			if (selectedChar == 6) {
				selectedChar = 0;
			} else {
				selectedChar = ((Card) effectList.elementAt(this.cursorRow)).roleId;
			}
			itemList.setItems(null, new String[] { itemNames[cooldowns[selectedChar][cursorIndex]] },
					22, 5, 1, 1, 80, 0);
			break;
		}

		case 1:
			currentSubNames = null;
			if (firstRun) {
				int count = 0;
				for (int i = 0; i < itemCosts.length; i++) {
					if (itemCosts[i] != 0) {
						count++;
					}
				}
				if (count == 0) {
					itemList.setItems(null, new String[] { "没有任务" },
							22, 5, 7, 1, 80, 0);

					break;
				}
				String[] names = new String[count];
				int idx = 0;

				for (int i = 0; i < itemCosts.length; i++) {
					if (itemCosts[i] == 1) {
						names[idx] = helpLabels[i];
						idx++;
					}
					if (itemCosts[i] == 2) {
						names[idx] = helpLabels[i];
						idx++;
					}
				}
				equipLabels = null;
				equipLabels = new String[count];
				idx = 0;
				for (int i = 0; i < itemCosts.length; i++) {
					if (itemCosts[i] != 0) {
						equipLabels[idx] = missionDescs[i];
						idx++;
					}
				}
				itemList.setItems(null, names,
						22, 5, 7, 1, 80, 0);

				itemList.selectedIndex = count - 1;
				itemList.refresh();
			} else {
				int count = 0;
				for (int i = 0; i < bagValues.length; i++) {
					if (bagValues[i] != 0) {
						count++;
					}
				}
				if (count == 0) {
					itemList.setItems(null, new String[] { "没有任务" },
							22, 5, 7, 1, 80, 0);

					break;
				}
				String[] names = new String[count];
				int idx = 0;
				for (int i = 0; i < bagValues.length; i++) {
					if (bagValues[i] == 1) {
						names[idx] = bagNames[i];
						idx++;
					}
					if (bagValues[i] == 2) {
						names[idx] = bagNames[i];
						idx++;
					}
				}
				currentSubNames = null;
				currentSubNames = new String[count];
				idx = 0;
				for (int i = 0; i < bagValues.length; i++) {
					if (bagValues[i] != 0) {
						currentSubNames[idx] = bagIds[i];
						idx++;
					}
				}
				itemList
						.setItems(
								null,
								names,
								22,
								5,
								names.length > 7 ? 7 : names.length, 1, 80,
								0);
				itemList.selectedIndex = 0;
				itemList.refresh();
			}
			break;

		case 2:
			byte[] items = getSpecialItems();
			if (items != null) {
				String[] names = new String[items.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = itemNames[items[i]];
				}
				itemList.setItems(null, names, 15,
						panelY + 102,
						4, 1, 78, 2);
			} else {
				String[] names = new String[] { "没有道具" };
				itemList.setItems(null, names, 15,
						panelY + 102,
						4, 1, 78, 2);
			}
			menuRenderer.setText(
					"   ",
					70, 50, smallFont.getHeight(),
					1, smallFont);
			break;

		case 3:
			menuCursor = 0;
			break;
		default:
			break;
		}
	}

	static int panelX = 28;
	static int panelY = 40;
	static int panelWidth = 184;
	static int panelHeight = 231;

	static ListMenu itemList;
	static ListMenu confirmMenu;
	static TextRenderer menuRenderer;
	static int menuCursor = 0;
	static boolean inMenu = false;
	static boolean inDetail = false;
	static boolean inConfirm = false;
	static boolean firstRun = true;
	
	int hudOffsetX;
	int hudOffsetY;
	
	public static String[] helpLabels;
	public static String[] missionDescs;
	public static String[] equipLabels;
	public static String[] bagNames;
	public static String[] bagIds;
	public static String[] currentSubNames;
	public static int[] itemCosts;
	public static int[] bagValues;
	
	boolean confirmDialogShown;
	long lastTime;

	public void openMenu() {
		loadImages();
		menuIndex = 5;
		redrawMenu();
	}

	static void drawFramedPanel(Graphics context, Image spritesheet,
			int xPos, int yPos, int width, int height, boolean bottomBorder) {
		int imagePartWidth = spritesheet.getWidth() / 2;
		int imagePartHeight = spritesheet.getHeight();
		if (width > imagePartWidth && height > imagePartHeight) {
			for (int i = 1; i < width / imagePartWidth; i++) {
				GfxUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						0, xPos
										+ imagePartWidth * i, yPos);
				GfxUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						3, xPos
								+ imagePartWidth * i,
						yPos + height - imagePartHeight);

			}
			for (int j = 1; j < height / imagePartHeight; j++) {
				GfxUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight, 6, xPos,
						yPos + imagePartHeight * j);
				GfxUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						5, xPos
								+ width
								- imagePartWidth, yPos
								+ imagePartHeight * j);
			}

			GfxUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 0, xPos, yPos);
			GfxUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 2,
					xPos + width - imagePartWidth, yPos);
			GfxUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 1, xPos, yPos
							+ height
							- imagePartHeight);
			GfxUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 3,
					xPos + width - imagePartWidth,
					yPos + height
							- imagePartHeight);
			if (bottomBorder) {
				GfxUtil.drawRegion(context, bannerImage, 0, 0,
						bannerImage.getWidth(), bannerImage.getHeight(),
						0, xPos, yPos
								+ height
								- bannerImage.getHeight());
				GfxUtil.drawRegion(context, bannerImage, 0, 0,
						bannerImage.getWidth(), bannerImage.getHeight(),
						2, xPos
								+ width
								- bannerImage.getWidth(), yPos
								+ height
								- bannerImage.getHeight());
			}

		}
	}

	public static void drawMainScreen(Graphics canvas, int screenWidth,
			int screenHeight, int xOffset, int yOffset) {
		canvas.setClip(0, 0, 240, 320);
		int topBarSegments = panelWidth / 4;
		int verticalSegments = panelHeight / 2;
		int topSegments = panelWidth / 6;
		int bottomSegments = panelWidth / 2;
		for (int i = 0; i < verticalSegments; i++) {
			
			GfxUtil.drawRegion(canvas, spriteSheet, 15, 33, 4, 2,
					0, panelX,
					panelY + i
							* 2);
			GfxUtil.drawRegion(canvas, spriteSheet, 15, 33, 4, 2,
					2, panelWidth
							+ panelX - 2, panelY + i
							* 2);
		}
		for (int i = 0; i < topSegments; i++) {
			GfxUtil.drawRegion(canvas, spriteSheet, 32, 0, 6, 7,
					0,
					panelX
							+ 6 * i, panelY);
		}
		GfxUtil.drawRegion(canvas, spriteSheet, 39, 0, 12, 9,
				0, panelX
						+ (panelWidth - 8 >> 1) - 12, panelY);
		GfxUtil.drawRegion(canvas, spriteSheet, 39, 0, 12, 9,
				0, panelX
						+ (panelWidth - 8 >> 1) + 8, panelY);
		GfxUtil.drawRegion(canvas, spriteSheet, 52, 0, 8, 11,
				0, panelX
						+ (panelWidth - 8 >> 1), panelY);
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 0, 31, 22,
				0, panelX - 16, panelY);
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 0, 31, 22,
				2, panelX + panelWidth - 15, panelY);
		canvas.setClip(panelX
				+ 4, panelY + 180, panelWidth
				- 6, 20);
		int fullTiles = panelWidth / 21;
		int remainder = panelWidth % 21;
		int lowerHeight = 5;
		for (int i = 0; i < fullTiles; i++) {

			canvas.drawRegion(spriteSheet, 33, 43, 21,
					15, 0, panelX
							+ 4 + 21 * i, panelY + 180, 20);
			canvas.drawRegion(spriteSheet, 33, 43, 21,
					lowerHeight, 0, panelX
							+ 4 + 21 * i, panelY
							+ 180 + 15, 20);
		}
		canvas.drawRegion(spriteSheet, 33, 43, remainder,
				15, 0, panelX + 4
						+ fullTiles * 21, panelY + 180, 20);
		canvas.drawRegion(spriteSheet, 33, 43, remainder, lowerHeight,
				0, panelX + 4 + fullTiles
						* 21, panelY + 180
						+ 15, 20);

		canvas.setColor(0x784830);
		canvas.setClip(
				panelX,
				panelY, panelWidth,
				panelHeight);
		switch (menuIndex) {
		case 0:
			canvas.fillRect(panelX + 10, panelY + 180, 32, 20);
			break;
		case 1:
			canvas.fillRect(panelX + 50, panelY + 180, 32, 20);
			break;
		case 2:
			canvas.fillRect(panelX + 90, panelY + 180, 32, 20);
			break;
		case 3:
			canvas.fillRect(panelX + 133, panelY + 180, 32, 20);
			break;
		default:
			break;
		}
		for (int i = 0; i < topBarSegments; i++) {
			GfxUtil.drawRegion(canvas, spriteSheet, 15, 29, 4, 3,
					0, panelX
							+ i * 4, panelY + 177);
		}
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 44, 18, 10,
				0, panelX - 4, panelY + 175);
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 44, 18, 10,
				2, panelX + panelWidth - 14,
				panelY + 175);
		for (int i = 0; i < bottomSegments; i++) {
			GfxUtil.drawRegion(canvas, spriteSheet, 19, 62, 2, 6,
					0, panelX
							+ i * 2, panelY + panelHeight - 6);
		}
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 57, 18, 10,
				0, panelX - 4, panelY + panelHeight
						- 11);
		GfxUtil.drawRegion(canvas, spriteSheet, 0, 57, 18, 10,
				2, panelX + panelWidth - 14,
				panelY + panelHeight - 11);
	}

}
