package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import m.GameMidlet;

/**
 * 游戏主画布，继承 FullCanvas，实现 Runnable。
 */
// 游戏主类
public class GameCanvas extends FullCanvas implements Runnable {
	public Image loadingBarImage;
	public Image loadingMarkerImage;
	//游戏加载动画 图片资源
	public AnimatedSprite loadingSprite;
	boolean isRunning = false;
	// 下一状态
	static byte returnState;
	// 当前游戏状态
	public static byte screenState = -1;
	// 帧计数器
	int frameCounter = 0;
	boolean hasLowLevelUnit = false;
	public static boolean paused = false;
	int tickCounter = 0;
	//挂起前的屏幕状态
	// 返回时恢复的状态
	static byte pausedState = 0;
	// 游戏字体（系统、普通、小号）
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font defaultFont = Font.getFont(0, 0, 0);
	public static final Font largeFont = Font.getFont(0, 0, 16);
	// 字体高度
	static final int fontHeight = GameCanvas.smallFont.getHeight();
	TextLabel descLabel;
	Thread gameThread;
	// 背景音乐播放器
	public static MusicPlayer musicPlayer;
	byte[] slotIndices = {-1, -1, -1, -1, -1};
	// 对话文字的显示阶段（0：第一行逐字，1：第二行逐字，2：全部显示）
	byte pageTypingPhase;
	byte stepSize = 1;
	static byte menuIndex;
	static byte roleTab;
	// 装备槽光标索引
	static byte cursorIndex;
	byte optionIndex;
	// 声音开关状态，作为 onOffLabels 的下标
	static byte musicState;
	// 滚动位置
	int scrollOffset;
	final int maxLevel;
	// 瓦片列数(网格列)
	static int gridColumns;
	// 瓦片行数(网格行)
	static int gridRows;
	static int highlightColor = -1996496005;
	static int shadowColor = -2013265920;
	static int selectColor = -1996496004;
	//每帧毫秒数
	static int frameMillis;
	/**
	 * Frame length the timers count with whenever frameMillis is 1, so stun, message and credit
	 * timers still advance at a normal rate in that case.
	 */
	static int defaultFrameMillis = 50;
	int helpScrollY;
	// 文本换行宽度的边距
	int helpTextMargin;
	int charIndex;
	// 上一个菜单索引
	int previousTitleIndex;
	// 主菜单当前索引
	int titleMenuIndex;
	int arrowBob;
	int messageTimeout;
	int elapsedTicks;
	// 当前文本页的起始行
	int pageLine;
	byte turnIndex;
	byte armorSlot;
	int freeDirection;
	boolean isMenuOpen;
	boolean heroBumpedNpc;
	boolean npcBumpedHero;
	boolean touchEventRunning;
	static boolean inBattle;
	// 当前页是否已显示完
	boolean pageComplete;
	//退出游戏
	// 是否请求退出
	boolean exitRequested;
	boolean helpAutoScrollDone;
	int helpScrollDir;
	boolean isPlayerTurn;
	boolean isConfirming;
	boolean isHighlighted2;
	// 方向键按下状态（上、下、左、右）
	static boolean walkUp;
	static boolean walkDown;
	static boolean walkLeft;
	static boolean walkRight;
	public static String versionText;
	String saveName;
	String choiceScript;
	String speakerName;
	String bannerText;
	int textOffset;
	String walkingActorKey;
	static String actingActorKey;
	// 换行后的文本
	String[] helpLines;
	String[] choiceOptions;
	// 分页文本
	static String[] pageTexts;
	static String[] messageLines;
	/**
	 * Wrapped once at class load to 210 px; the credits screen types these lines out one character
	 * per frame.
	 */
	static String[] creditLines = wrapText(
		"asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);
	private boolean helpFromTitle;
	static final String[] gameInfoText = {
		" \u6e38\u8f6f\u7f51\n1000000000\u5206\u4eab\nmodderBT\u4fee\u6539\nBT\u5185\u5bb9:\n\u4e00\u3001\u63091\u952e-\u5f00\u542f\u4e0d\u9047\u654c\uff0c\u63093\u952e\u5173\u95ed\u4e0d\u9047\u654c\u3002\u4e8c\u3001\u7ecf\u9a8c\u500d\u6570\uff0c\u6309#\u30017\u30019\u4efb\u610f\u4e00\u952e\u9501\u5b9a\u91d1\u94b1\u3002\u4e09\u3001\u6309#\u952e--\u4eba\u7269\u5c5e\u6027\u589e\u52a0\u3002\u63097\u952e--\u4eba\u7269\u5c5e\u6027\u9501\u5b9aBT\u5927\u3002\u63099\u952e--\u4eba\u7269\u5c5e\u6027\u9501\u5b9aBT\u5c0f\u3002\u56db\u3001\u6280\u80fd\u91ca\u653e\u4e0d\u6263\u9b54\u6cd5\u53ca\u6012\u6c14\u3002\n\n\n\u6e38\u620f\u4ecb\u7ecd\uff1a\n\u8096\u514b\u83ab\u540d\u6765\u5230\u4e86\u51e0\u4ebf\u5e74\u540e\u7684\u5730\u7403\uff0c\u9047\u5230\u4e86\u5730\u7403\u4eba\u7684\u66fe\u66fe\u66fe\u2026\u2026\u66fe\u91cd\u5b59\u4eec\uff01\u53ef\u662f\u5730\u7403\u4e0a\u7684\u4eba\u90fd\u6d88\u5931\u4e86\uff0c\u6709\u7684\u53ea\u662f\u7075\u9b42\u3002\u8fd9\u91cc\u7a76\u7adf\u53d1\u751f\u4e86\u4ec0\u4e48\uff1f"
		+ "\n\n- \u64cd\u4f5c\u65b9\u6cd5 -\n\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:\n\u4eba\u7269\u5f80\u4e0a\u79fb\u52a8 \n\n\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:\n\u4eba\u7269\u5f80\u4e0b\u79fb\u52a8\n\n\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\n\u4eba\u7269\u5f80\u5de6\u79fb\u52a8\n\n\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\n\u4eba\u7269\u5f80\u53f3\u79fb\u52a8\n\n\u6570\u5b57\u952e5/\u5bfc\u822a\u4e2d\u952e:\n\u5bf9\u8bdd\u53ca\u6218\u6597\u4e2d\u653b\u51fb\n\n\u5de6\u8f6f\u952e:\n\u6e38\u620f\u83dc\u5355\u53ca\u786e\u5b9a \n\n\u53f3\u8f6f\u952e:\n\u53d6\u6d88\n\n0\u952e:\n\u6362\u4eba\n\n*\u952e:\n\u8df3\u8fc7\u5267\u60c5",
		" \n\n-\u5173\u4e8e-\n\n\u7a7f\u8d8a\n\n\u5ba2\u670d\u7535\u8bdd:\n400-000-0000\n"
	};
	static String noTaskText = "\u6682\u65e0\u4efb\u52a1";
	static String noTaskTextAlt = "\u6682\u65e0\u4efb\u52a1";
	static final String[] soundLabel = {"\u97f3\u6548\uff1a"};
	static final String[] onOffLabels = {"\u5173", "\u5f00"};
	static String[] archiveLabels = {"\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a"};
	/**
	 * One status string per save slot, rebuilt by readSlotLabel each time a slot menu opens.
	 */
	static String[] archiveStatus = new String[GameCanvas.archiveLabels.length];
	static final String[] equipMenuLabels = {"\u8d2d\u4e70\u88c5\u5907", "\u5356\u51fa\u88c5\u5907"};
	static final String[] itemMenuLabels = {"\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177"};
	static final String[] buyMenuLabels = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
	static final String[] sellMenuLabels = {"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
	static final String[] equipActionLabels = {"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
	static final String[] fleeMessages = {"\u64a4\u9000\u5931\u8d25\uff01", "\u65e0\u6cd5\u64a4\u9000\uff01"};
	static final String[] expBonusLabels = {"\u53cc\u500d\u6218\u6597\u7ecf\u9a8c\u5956\u52b1", "\u56db\u500d\u6218\u6597\u7ecf\u9a8c\u5956\u52b1"};
	static final String[] uiCoinLabels = {
		"\u5982\u4f55\u83b7\u5f97UI\u5e01", "UI\u5e01\u7684\u4f5c\u7528", "UI\u5e01\u6570\u91cf", "\u5df2\u53d1\u9001\u77ed\u4fe1", "\u8fd4\u56de"
	};
	static final String[] purchaseLabels = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u8fd4\u56de"};
	static final String[] elementBuyLabels = {"\u8d2d\u4e70\u5730\u4e4b\u6781", "\u8d2d\u4e70\u6c34\u4e4b\u6781", "\u8d2d\u4e70\u706b\u4e4b\u6781", "\u8d2d\u4e70\u91d1\u4e4b\u6781", "\u8d2d\u4e70\u5149\u4e4b\u6781", "\u8d2d\u4e70\u6697\u4e4b\u6781", "\u8bf4\u660e", "\u8fd4\u56de"};
	static final String[] enterLabels = {"\u8fdb\u5165", "\u8bf4\u660e", "\u79bb\u5f00"};
	static final String[] expBoostTexts = {
		"\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
		"\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76844\u500d\uff01"
	};
	static final String[] expBoostResults = {
		"\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
		"\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76844\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f"
	};
	boolean notEnoughGold;
	static boolean isDebugBuild = false;
	String paymentCodeA;
	String paymentCodeB;
	String paymentCodeC;
	String[] smsParts;
	// 当前计费项目
	int cursorY;
	int pageLimit;
	// 经验倍数购买状态
	byte dialogState;
	// 双倍金钱购买状态
	int animationStep;
	String smsMessage;
	final String smsNotice;
	String smsSender;
	String smsNumber;
	String smsCommand;
	static String musicPath;
	Image coverImage;
	Image dialogImage;
	static Image arrowDownImage;
	static Image backImage;
	Image itemImage;
	Image menuImage;
	Image panelImage2;
	Image equipImage;
	Image portraitImage;
	static Image frameImage;
	static Image bannerImage;
	final int centerX;
	int offsetX;
	int frameCount;
	int panOffsetX;
	int panOffsetY;
	static short[] npcIds;
	static int[][] enemyStats;
	static short[][] attrTable;
	int itemTypeCount;
	/**
	 * Number of values in one row of the enemy, item and skill tables; the loaders read exactly
	 * this many per row, so these must match the table files.
	 */
	static byte enemyStatCount = 9;
	static byte itemStatCount = 15;
	static byte skillStatCount = 9;
	// 动画帧索引
	static int animFrame;
	Image titleMenuImage;
	Image arrowLeftImage;
	// 地图数据
	TileMap tileMap;
	static int eventStep = 0;
	// 角色
	static Actor player;
	static Vector entities = new Vector();
	// 场景中的角色列表
	static Vector respawningActors = new Vector();
	static int cameraX;
	static int cameraY;
	String currentMapName;
	static boolean inputBlocked;
	String contactActorKey;
	String eventIdentifier;
	boolean isHighlighted;
	boolean flashActive;
	boolean isMysteryMonsterActive;
	int flashCounter;
	int dropIndex;
	int initialY;
	int savedX;
	int rowHeight;
	int lastTileIndex;
	byte bonusType;
	int savedY;
	int bonusCount;
	static Random random = new Random();
	static final String[][] gameCodes = {{"r011"}, {"r0031"}, {"r0021"}};
	static final String[] heroAnimNames = {"r011", "r0031", "r0021"};
	static final String[] portraitKeys = {"r1_h", "r1_h"};
	static final String[][] portraitKeyGroups = {{"r1_h"}, {"r1_h"}};
	// 道具 名
	static String[] itemNames;
	// 道具 介绍
	// 物品描述文本数组
	static String[] itemDescs;
	// 常用颜色定义 (RGB)
	// 橙色
	static int colorOrange = 16748838;
	// 绿色
	static int colorGreen = 65280;
	static int colorBlue = 255;
	static int colorWhite = 16777215;
	// 黑色
	static int colorBlack = 0;
	// 黄色
	static int colorYellow = 16776960;
	// 红色
	static int colorRed = 16711680;
	// 队伍状态数据
	// 各角色属性表 [角色][属性索引]：0=生命, 1=灵力, 6=生命上限, 7=灵力上限
	static int[][] levelStats = new int[3][11];
	/**
	 * Per role, [0] is the experience gained in the current level and [1] the amount needed, which
	 * levelUp sets from expToNextLevel.
	 */
	static long[][] roleExp = new long[3][2];
	boolean[][] skillKnown;
	// 金币
	int gold;
	// 光标行（取自 confirmMenu 的选中项）
	byte cursorRow;
	byte cursorCol;
	// 3 个角色各 4 个装备槽的装备编号，小于 0 表示空槽
	static byte[][] equippedItems = new byte[3][4];
	static byte[] itemSelection;
	// 物品数量
	// 物品数量数组
	static int[] itemCounts;
	// 可出售数量上限
	// itemCounts 的副本缓冲区（由 snapshotItemCounts 复制）
	static int[] sellLimits;
	// 商品对应的物品
	static byte[] shopItemIds;
	// 物品价格数组
	static int[] itemPrices;
	static int[] questValues;
	boolean loadPending;
	boolean savePending;
	int animX;
	int animY;
	Image[] frameImages;
	// 结束图片
	Image endImage;
	boolean isAnimating;
	int animSpeed;
	int flashX;
	int flashY;
	// 战力倍数购买状态
	static int gameStarted = 0;
	// 选项菜单
	ListMenu choiceMenu;
	ListMenu buttonB;
	ListMenu itemListPanel;
	ListMenu confirmPanel;
	// 音量菜单
	ListMenu soundMenu;
	ListMenu messageMenu;
	// 存档界面
	ListMenu saveSlotMenu;
	// 读档界面
	ListMenu loadSlotMenu;
	// 计费项目列表
	ListMenu bonusPanel;
	ListMenu battleMenu;
	// 计费确认菜单
	// 复活菜单
	ListMenu reviveMenu;
	ListMenu buttonJ;
	static int inputDelay;
	int selectMode;
	Object pendingPopup;
	Object skillPreview;
	Object lastBattle;
	Image sceneImage;
	// 消息框
	HudController messageBox;
	// 战斗界面
	BattleScreen battleScreen;
	// 商店菜单
	ShopMenus menus;
	public static Hashtable imageCache = new Hashtable();
	String serverUrlText;
	// 遇敌开关是否已购买
	boolean attackBlocked;
	// 遇敌开关是否开启
	boolean autoPlay;
	boolean isTalking;
	int encounterSteps;
	int encounterJitter;
	int encounterMinSteps;
	int encounterJitterRange;
	static boolean keyWasReleased = false;
	int lastKey;
	static int[] colorPalette = {11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
	boolean soundFromGameMenu;
	// 角色卡牌
	// Card 对象列表
	static Vector menuParty = new Vector();
	// 主精灵图
	static Image spriteSheet = loadImage("resource", 4, null);
	static Image levelDigitsImage;
	static Image hpDigitsImage;
	static Image slashImage;
	static Image moneyDigitsImage;
	static Image moneyIconImage;
	static Image upgradeImage;
	static Image qianDigitsImage;
	static Image taskTabsLitImage;
	static Image taskTabsImage;
	// 确定/取消图标
	static Image confirmIcons;
	static Image changeRole;
	static Vector battleParty = new Vector();
	static Image[] gameMenuHeadImages;
	static final int[] seedTable = {136215};
	static String[] characterNames = {"\u8096\u514b", "18\u53f7", "\u4e0a\u5b98\u9759\u513f"};
	// 面板绘制参数
	// x
	static int panelX = 28;
	// y
	static int panelY = 40;
	// w
	static int panelWidth = 184;
	// h
	static int panelHeight = 231;
	// 各 UI 组件
	static ListMenu itemList;
	static ListMenu confirmMenu;
	static TextLabel menuDescLabel;
	// 界面状态
	static int menuCursor = 0;
	static boolean inMenu = false;
	static boolean inDetail = false;
	static boolean inConfirm = false;
	static boolean mainMissionTab = true;
	static int battleRound = 0;
	static int battleTurn = 0;
	int skillCursor;
	int skillRow;
	static boolean portraitOnLeft = false;
	static boolean defeat = false;
	static boolean gameOver = false;
	// 菜单按钮文本
	String[] menuLabels;
	public static String[] missionNames;
	public static String[] missionDescs;
	// 任务文本数组
	public static String[] listedMissionDescs;
	public static String[] sideMissionNames;
	public static String[] sideMissionDescs;
	public static String[] listedSideMissionDescs;
	public static int[] missionStates;
	public static int[] sideMissionStates;
	public static boolean ignoreCollisions = false;
	public static boolean isAutoSaveOn = true;
	public static String[] tipTexts = {"\u591a\u8ddfNPC\u5bf9\u8bdd\uff0c\u53ef\u4ee5\u5f00\u542f\u9690\u85cf\u4efb\u52a1\u54e6\u3002",
		"\u5f53\u6253\u4e0d\u8fc7\u67d0\u4e9b\u602a\u7269\u65f6\uff0c\u8bf7\u8fdb\u5165\u5c5e\u6027\u680f\u901a\u8fc7\u5347\u7ea7\u88c5\u5907\u6765\u63d0\u5347\u6218\u6597\u529b\u3002",
		"\u4ed4\u7ec6\u9605\u8bfb\u4efb\u52a1\u63d0\u793a\uff0c\u5c31\u77e5\u9053\u8be5\u53bb\u54ea\u91cc\u3002",
		"\u6ca1\u4e8b\u513f\u591a\u8f6c\u8f6c\uff0c\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6536\u83b7\u3002",
		"10\u7ea7\u300115\u7ea7\u300120\u7ea7\u300125\u7ea7\u53ef\u4ee5\u8fdb\u884c\u4e00\u6b21\u88c5\u5907\u5347\u7ea7\u3002",
		"\u8bb0\u5f97\u65f6\u5e38\u4fdd\u5b58\u6e38\u620f",
		"\u6709\u4e9b\u602a\u7269\u7269\u9632\u4f4e\uff0c\u6709\u4e9b\u602a\u7269\u9b54\u9632\u4f4e\u3002\u53ef\u4ee5\u901a\u8fc7\u4e0d\u540c\u7c7b\u578b\u7684\u653b\u51fb\u6253\u51fb\u602a\u7269\u5f31\u70b9\u3002",
		"\u6e38\u620f\u8fc7\u7a0b\u4e2d\u5efa\u8bae\u5173\u95ed\u58f0\u97f3\uff0c\u4f7f\u6e38\u620f\u66f4\u52a0\u6d41\u7545"};
	public static int randomIndex = 0;
	public static TextLabel tipLabel;
	public static TextLabel storyLabel;
	public static int fadeOffset = 30;
	public static int storyTicks = 30;
	public static boolean isPaintEnabled = false;
	public static boolean hideScene = false;
	// 是否播放开场动画
	public static boolean isPlayingIntro = false;
	// 提示位置
	public static int hintOffsetX = -60;
	// 提示步骤计数器
	public static int hintStep = 0;
	//调试显示人物碰撞区
	public static boolean debugShowTargets = false;
	public static String spaceText = " ";
	public static int boxWidth = 30;
	public static int boxHeight = 30;
	// 覆盖存档确认框是否显示
	public boolean overwriteConfirmShown;
	// 读档确认框是否显示
	public boolean loadConfirmShown;
	// 待读取的存档槽
	public int pendingLoadSlot;
	// 覆盖存档确认菜单
	public ListMenu overwriteConfirmMenu;
	// 读档确认菜单
	public ListMenu loadConfirmMenu;
	int blinkTick;
	public static int fadeLevel = 0;
	// 是否正在选择买卖数量
	public static boolean isBuying = false;
	// 买卖数量
	public static int buyCount = 0;
	boolean isPageTurning;
	static boolean appExitRequested;
	int idleTicks;
	private Image roleTabsLitImage;
	private Image roleTabsImage;
	private Image roleNamesImage;
	private Image systemImage;
	private Image equipSlotsImage;
	private Image equipSlotsLitImage;
	// 数字图片
	private Image digitImages;
	private Image dengjiImage;
	private Image attributeImage;
	static String levelUpMessage;
	String leftSoftLabel;
	String rightSoftLabel;
	// 标志：是否显示确认升级对话框
	boolean confirmDialogShown;
	int promptDelay;
	//游戏Logo图像
	private Image logoImage;
	private Image spareImage;
	//是否使用音效的画面背景图片
	// 音效提示图片
	private Image soundAskImage;
	// 启动页图片
	private Image splashImage;
	private boolean isTabActive;
	long lastFrameTime;
	public static int frameDelay = 40;
	public static int frameIndexStatic = 0;
	int[] waveOffsets;
	int[] bounceOffsets;
	int[] swingOffsets;
	int animLength;
	// each row: pairs of (frame, offset) followed by a duration
	int[][] animScript;
	int[] columnX;

	/**
	 * Builds the sub-controllers, starts the frame thread, then loads tables, images and settings;
	 * the thread is already running while these loads happen.
	 */
	public GameCanvas() {
		maxLevel = 2;
		helpScrollY = 0;
		helpTextMargin = 70;
		pageLine = 0;
		helpScrollDir = 0;
		choiceScript = "";
		textOffset = 0;
		notEnoughGold = false;
		paymentCodeA = "99";
		paymentCodeB = "013";
		paymentCodeC = "Z600";
		smsParts = new String[4];
		pageLimit = 1;
		smsNotice = "\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)";
		smsSender = "";
		smsNumber = "";
		smsCommand = "";
		gold = 100;
		loadPending = false;
		savePending = false;
		attackBlocked = true;
		autoPlay = false;
		isTalking = false;
		encounterSteps = 0;
		encounterJitter = 0;
		encounterMinSteps = 50;
		encounterJitterRange = 30;
		lastKey = 0;
		skillCursor = 0;
		skillRow = 0;
		menuLabels = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u50a8\u5b58\u8fdb\u5ea6",
			"\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
		overwriteConfirmShown = false;
		loadConfirmShown = false;
		blinkTick = 0;
		isPageTurning = false;
		idleTicks = 20;
		confirmDialogShown = false;
		promptDelay = 10;
		isTabActive = true;
		lastFrameTime = 0L;
		waveOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
		bounceOffsets = new int[]{16, 12, 2, -8, -12};
		swingOffsets = new int[]{18, 15, -2, 0};
		animLength = 72;
		// Each row holds three (frame, offset) pairs and a duration; the first row lasts 500 and
		// the last 1000, the others frameDelay, and rows built with a trailing 2 or 1 carry one
		// value more.
		animScript = new int[][]{{2, waveOffsets[6], 0, waveOffsets[6], 1, waveOffsets[6], 500}, {2, waveOffsets[2], 0, waveOffsets[2], 1, waveOffsets[2], frameDelay},
			{2, waveOffsets[1], 0, waveOffsets[1], 1, waveOffsets[1], frameDelay}, {2, waveOffsets[0], 0, waveOffsets[0], 1, waveOffsets[0], frameDelay, 2},
			{-1, swingOffsets[0], -1, swingOffsets[0], -1, swingOffsets[0], frameDelay}, {-1, swingOffsets[0], 5, swingOffsets[0], -1, swingOffsets[0], frameDelay},
			{-1, swingOffsets[0], 5, swingOffsets[1], -1, swingOffsets[0], frameDelay}, {-1, swingOffsets[0], 5, swingOffsets[2], -1, swingOffsets[0], frameDelay},
			{-1, swingOffsets[0], 5, swingOffsets[3], -1, swingOffsets[0], frameDelay}, {-1, swingOffsets[0], 5, swingOffsets[0], -1, swingOffsets[0], frameDelay},
			{-1, swingOffsets[0], 5, swingOffsets[1], 5, swingOffsets[0], frameDelay, 1}, {-1, swingOffsets[0], 5, swingOffsets[2], 5, swingOffsets[1], frameDelay},
			{5, swingOffsets[0], 5, swingOffsets[3], 5, swingOffsets[2], frameDelay}, {5, swingOffsets[1], 5, swingOffsets[0], 5, swingOffsets[3], frameDelay},
			{5, swingOffsets[2], 5, swingOffsets[1], 5, swingOffsets[0], frameDelay}, {5, swingOffsets[3], 5, swingOffsets[2], 5, swingOffsets[1], frameDelay},
			{5, swingOffsets[0], 5, swingOffsets[3], 5, swingOffsets[2], frameDelay}, {5, swingOffsets[1], 5, swingOffsets[0], 5, swingOffsets[3], frameDelay},
			{5, swingOffsets[2], 2, waveOffsets[0], 5, swingOffsets[0], frameDelay}, {5, swingOffsets[3], 2, waveOffsets[1], 5, swingOffsets[1], frameDelay},
			{5, swingOffsets[0], 2, waveOffsets[2], 5, swingOffsets[2], frameDelay}, {5, swingOffsets[1], 2, waveOffsets[3], 5, swingOffsets[3], frameDelay},
			{5, swingOffsets[2], 2, waveOffsets[4], 5, swingOffsets[0], frameDelay}, {5, swingOffsets[3], 2, waveOffsets[5], 5, swingOffsets[1], frameDelay},
			{3, waveOffsets[0], 2, waveOffsets[6], 5, swingOffsets[2], frameDelay}, {3, waveOffsets[1], 2, waveOffsets[6], 5, swingOffsets[3], frameDelay},
			{3, waveOffsets[2], 2, waveOffsets[6], 5, swingOffsets[0], frameDelay}, {3, waveOffsets[3], 2, waveOffsets[6], 5, swingOffsets[1], frameDelay},
			{3, waveOffsets[4], 2, waveOffsets[6], 5, swingOffsets[2], frameDelay}, {3, waveOffsets[5], 2, waveOffsets[6], 5, swingOffsets[3], frameDelay},
			{4, waveOffsets[0], 2, waveOffsets[6], 3, waveOffsets[6], frameDelay}, {4, waveOffsets[1], 2, waveOffsets[6], 3, waveOffsets[6], frameDelay},
			{4, waveOffsets[2], 2, waveOffsets[6], 3, waveOffsets[6], frameDelay}, {4, waveOffsets[6], 2, waveOffsets[6], 3, waveOffsets[6], 1000}};
		columnX = new int[]{35, 88, 140};
		messageBox = new HudController(this);
		battleScreen = new BattleScreen(this);
		menus = new ShopMenus(this);
		gridColumns = 56;
		gridRows = 96;
		// These replace the static panel defaults before any panel is drawn.
		panelX = 32;
		panelY = 57;
		panelWidth = 176;
		panelHeight = 205;
		// Half the panel width less 3: (176 >> 1) - 3 = 85.
		int half = (panelWidth >> 1) - 3;
		centerX = half;
		frameCount = half;
		offsetX = half;
		if (isDebugBuild) {
			try {
				if (isRunning) {
					smsNumber = "13900000000";
				} else {
					smsNumber = GameMidlet.readProperty("SendNo");
				}
				smsCommand = GameMidlet.readProperty("smsCMD");
				serverUrlText = GameMidlet.readProperty("URL");
			} catch (Exception e1) {
				ErrorReporter.report(e1);
			}
		}
		frameMillis = defaultFrameMillis;
		// The loop thread starts before the tables and images load; while screenState is still -1
		// neither updateGame, updateFrame nor drawScreen acts on any state, and loadImages sets 0,
		// which lets the loop move on.
		gameThread = new Thread(this);
		gameThread.start();
		initResources();
		initTables();
		initStrings();
		initImages();
		initPanels();
		initState();
	}

	void initResources() {
		ListMenu.listener = this;
	}

	void initTables() {
		loadItemTable();
		loadNpcTable();
		loadEnemyTable();
		loadSkillTable();
		loadMissionTable();
	}

	void initStrings() {
	}

	void initImages() {
		loadImages();
	}

	void initPanels() {
	}

	// 读取 saveGame() 写入的设置记录
	void initState() {
		try {
			RecordStore store = RecordStore.openRecordStore("GameSet_datang", true);
			// Record 1 holds what saveGame() writes, in this order: byte musicState, boolean
			// ignoreCollisions, byte dialogState, boolean attackBlocked, int animationStep; a
			// failed read keeps the field defaults.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				musicState = in.readByte();
				ignoreCollisions = in.readBoolean();
				dialogState = in.readByte();
				attackBlocked = in.readBoolean();
				animationStep = in.readInt();
				in.close();
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			DrawUtil.logError(ex);
		}
	}

	void clearMap() {
		cameraX = 0;
		cameraY = 0;
	}

	void clearMenus() {
		releaseImages();
	}

    long elapsedSeconds(long startMillis) {
        // Whole seconds, truncated: 1999 ms gives 1.
        return ((System.currentTimeMillis() - startMillis) / 1000L);
    }


    /**
     * Settings record, kept apart from the per-slot "datang" stores; the field order must match
     * initState.
     */
    void saveGame() {
        System.out.println("存档");
        try {
            RecordStore store = RecordStore.openRecordStore("GameSet_datang", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(musicState);
            out.writeBoolean(ignoreCollisions);
            out.writeByte(dialogState);
            out.writeBoolean(attackBlocked);
            out.writeInt(animationStep);
            byte[] bs = bytes.toByteArray();
            // setRecord(1) relies on the first record added to a record store getting id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bs, 0, bs.length);
            } else {
                store.addRecord(bs, 0, bs.length);
            }
            store.closeRecordStore();
            bytes.close();
            out.close();
        } catch (Exception ex) {
            DrawUtil.logError(ex);
        }
    }

    //挂起游戏
    public void hideNotify() {
        // Pauses only from a normal state: never over the pause (126) or sending (124) screens, so
        // pausedState keeps the real state, and not during a page turn.
        if (screenState != 126 && screenState != 124 && !isPageTurning) {
            pausedState = screenState;
            screenState = 126;
        }
        // The player is discarded, not paused; resuming from state 126 builds a new one through
        // playMusic.
        if (musicState != 0 && musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer = null;
        }
    }

    protected void showNotify() {
    }

    /**
     * item.tbd holds an int count, then per item a short (attribute 0), a UTF name, itemStatCount
     * - 1 shorts and a UTF description; a failed read leaves the remaining rows zero and null.
     */
    void loadItemTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("/item.tbd"));
            itemTypeCount = stream.readInt();
            attrTable = new short[itemTypeCount][itemStatCount];
            itemNames = new String[itemTypeCount];
            itemDescs = new String[itemTypeCount];
            // All per-item arrays share the item count; saves store itemCounts with this same
            // length.
            itemCounts = new int[itemTypeCount];
            sellLimits = new int[itemTypeCount];
            shopItemIds = new byte[itemTypeCount];
            itemPrices = new int[itemTypeCount];

            for (int i = 0; i < itemTypeCount; i++) {
                attrTable[i][0] = stream.readShort();
                itemNames[i] = stream.readUTF();
                for (int j = 1; j < itemStatCount; j++) {
                    attrTable[i][j] = stream.readShort();
                }
                itemDescs[i] = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * npc.tbd holds an int count, then per NPC a short id, three UTF strings, a level byte and a
     * flags byte.
     */
    void loadNpcTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/npc.tbd"));
            int count = stream.readInt();
            npcIds = new short[count];
            Actor.npcNames = new String[count];
            Actor.npcTitles = new String[count];
            Actor.npcDescs = new String[count];
            Actor.npcLevels = new byte[count];
            Actor.npcFlags = new byte[count];

            for (int i = 0; i < count; i++) {
                npcIds[i] = stream.readShort();
                Actor.npcNames[i] = stream.readUTF();
                Actor.npcTitles[i] = stream.readUTF();
                Actor.npcDescs[i] = stream.readUTF();

                Actor.npcLevels[i] = stream.readByte();
                Actor.npcFlags[i] = stream.readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * enemy.tbd holds an int count, then per row an int, a UTF name, enemyStatCount - 1 ints, two
     * UTF strings and an int reward. Rows 0 to 2 also give the heroes their starting stats through
     * getStat in initGame.
     */
    void loadEnemyTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/enemy.tbd"));
            int count = stream.readInt();
            BattleUnit.enemyTotal = count;
            enemyStats = new int[count][enemyStatCount];
            BattleUnit.enemyNames = new String[count];
            BattleUnit.enemyDescs = new String[count];
            BattleUnit.enemyTitles = new String[count];
            BattleUnit.enemyRewards = new int[count];

            for (int i = 0; i < count; i++) {
                enemyStats[i][0] = stream.readInt();
                BattleUnit.enemyNames[i] = stream.readUTF();
                for (int j = 1; j < enemyStatCount; j++) {
                    enemyStats[i][j] = stream.readInt();
                }
                BattleUnit.enemyDescs[i] = stream.readUTF();
                BattleUnit.enemyTitles[i] = stream.readUTF();
                BattleUnit.enemyRewards[i] = stream.readInt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * skill.tbd rows follow the item layout with three trailing UTF strings; the count also sizes
     * each role's learned-skill arrays, so this has to run before initGame or loadGame touches
     * them.
     */
    void loadSkillTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/skill.tbd"));
            int count = stream.readInt();
            BattleScreen.skillCount = count;

            BattleScreen.skillTable = new short[count][skillStatCount];
            battleScreen.learnedSkills = new byte[3][count];
            skillKnown = new boolean[3][count];
            SkillAnimation.skillNames = new String[count];
            SkillAnimation.skillDescs = new String[count];
            SkillAnimation.skillHints = new String[count];
            SkillAnimation.skillExtras = new String[count];
            for (int i = 0; i < count; i++) {
                BattleScreen.skillTable[i][0] = stream.readShort();
                SkillAnimation.skillNames[i] = stream.readUTF();
                for (int j = 1; j < skillStatCount; j++) {
                    BattleScreen.skillTable[i][j] = stream.readShort();
                }
                SkillAnimation.skillDescs[i] = stream.readUTF();
                SkillAnimation.skillHints[i] = stream.readUTF();
                SkillAnimation.skillExtras[i] = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadMissionTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/mission.tbd"));
            int count = stream.readInt();
            missionNames = new String[count];
            missionDescs = new String[count];
            missionStates = new int[count];

            for (int i = 0; i < count; i++) {
                missionNames[i] = stream.readUTF();
                missionDescs[i] = stream.readUTF();
            }
            // The first stream is closed here because the finally block only sees the second one.
            stream.close();
            stream = new DataInputStream(getClass().getResourceAsStream(
                    "/mission2.tbd"));
            int count2 = stream.readInt();
            sideMissionNames = new String[count2];
            sideMissionDescs = new String[count2];
            sideMissionStates = new int[count2];
            for (int i = 0; i < count2; i++) {
                sideMissionNames[i] = stream.readUTF();
                sideMissionDescs[i] = stream.readUTF();
            }//end for
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Setting state 0 lets the next updateFrame move on to the sound prompt (38).
     */
    void loadImages() {
        logoImage = loadImage("logo360", 7, null);
        backImage = loadImage("back", 0, null);
        frameImage = loadImage("bgframe", 1, null);
        arrowLeftImage = loadImage("arrow_l", 1, null);
        soundAskImage = loadImage("soundask", 7, null);
        //初期化 animFrame
        animFrame = 0;
        screenState = 0;

    }

    /**
     * Title setup: drops the start-up images, loads the title images only where they are missing,
     * and enters state 1.
     */
    void initMenu() {
        soundAskImage = null;
        logoImage = null;
        spareImage = null;

        if (arrowLeftImage == null)
            arrowLeftImage = loadImage("arrow_l", 1, null);
        soundFromGameMenu = false;
        if (loadingSprite == null) {
            loadingSprite = new AnimatedSprite(0);
            loadingSprite.load("loadingg", "loadingg", null);
        }
        if (loadingBarImage == null) {
            loadingBarImage = loadImage("loadingj", 6, null);
        }
        if (loadingMarkerImage == null) {
            loadingMarkerImage = loadImage("loadingq", 6, null);
        }
        musicPath = "/daditu.mid";

        //背景图片
        if (coverImage == null)
            coverImage = loadImage("cover", 0, null);

        if (titleMenuImage == null)
            titleMenuImage = loadImage("option", 0, null);
        if (arrowLeftImage == null)
            arrowLeftImage = loadImage("arrow_l", 1, null);
        if (frameImage == null)
            frameImage = loadImage("bgframe", 1, null);
        if (arrowDownImage == null)
            arrowDownImage = loadImage("arrow_d", 1, null);
        if (backImage == null) {
            backImage = loadImage("back", 0, null);
        }

        // Plays only while sound is on; with sound off no MusicPlayer is kept.
        playMusic(1);
        //初期化 animFrame
        animFrame = 0;
        isPlayerTurn = false;
        titleMenuIndex = 0;
        screenState = 1;
    }


    /**
     * Both paths end in initGame; continuing keeps HudController.items, which a new game replaces.
     */
    void startGame(boolean continueGame, int slot) {
        arrowLeftImage = null;
        isPlayerTurn = false;
        screenState = -1;
        coverImage = null;
        titleMenuImage = null;
        DrawUtil.reset();
        if (continueGame) {
            initGame(continueGame, slot);
        } else {
            HudController.items = new Vector(90);
            messageBox.setMode(3);
            helpScrollY = 0;
            helpAutoScrollDone = false;
            helpScrollDir = 0;
            initGame(false, 0);
            //初期化 animFrame
            animFrame = 0;
        }
    }

    /**
     * Fixed-step loop: logic, deferred key release, world update and a blocking repaint, then
     * sleep for the rest of frameMillis. With frameMillis 50 and 12 ms of work it sleeps 38 ms; an
     * overrunning frame does not sleep at all.
     */
    public void run() {
        while (!exitRequested) {
            long startMillis = System.currentTimeMillis();
            try {
                updateGame();
                // The release is applied only after updateGame has run, so a key pressed and
                // released within one frame is still seen once.
                if (keyWasReleased) {
                    keyWasReleased = false;
                    InputState.release(this.lastKey);
                    InputState.clear();
                    isMenuOpen = false;
                    walkLeft = false;
                    walkRight = false;
                    walkDown = false;
                    walkUp = false;
                    lastKey = 0;
                }
                DrawUtil.flush();
                updateFrame();
                repaintNow();
            } catch (Exception ex) {
                // Exceptions are caught per frame so the loop keeps running.
                ex.printStackTrace();
            }

            long elapsed = System.currentTimeMillis() - startMillis;
            if (elapsed < frameMillis) {
                try {
                    Thread.sleep(frameMillis - elapsed);
                } catch (Exception ex) {
                }
            }
        }
        // Reached only once exitRequested is set.
        GameMidlet.exit();
    }

    void updateFrame() {
        if (descLabel != null) {
            descLabel.update();
        }
        switch (screenState) {
            case 0:
            case 2:
            case 15:
            case 18:
                messageBox.refresh();
                break;
            default:
                break;
        }
        // Actors, timers and world animation update only in map-type states above 9, outside
        // battle and outside the listed overlay states.
        if (screenState > 9 && !inBattle && screenState != 114 && screenState != 115
                && screenState != 24 && screenState != 11 && screenState != 33 && screenState != 37) {
            // 超过60秒的效果失效
            for (int i = 0; i < respawningActors.size(); i++) {
                Actor entity = (Actor) respawningActors.elementAt(i);
                // On the map lifeTicks holds how long the last menu visit lasted, so the 60 s
                // count from spawnTime shifted by that pause: spawned at 0 with a 20 s menu visit,
                // the effect ends after 80 s.
                if (this.elapsedSeconds(entity.spawnTime + entity.lifeTicks) > 60L) {
                    entity.state = 1;
                    entity.lifeTicks = 0L;
                    respawningActors.removeElementAt(i);
                    // Step back so the element that moved into this index is not skipped.
                    i--;
                }
            }
            if (screenState != 33) {
                animFrame = animFrame >= 3 ? 0 : animFrame + 1;
            }
            // Cycles through 0 .. armorSlot - 1; with armorSlot 0 or 1 it stays at 0.
            turnIndex = (byte) (turnIndex < (armorSlot - 1) ? turnIndex + 1 : 0);
            for (int i = 0; i < entities.size(); i++) {
                ((Actor) entities.elementAt(i)).movedThisTick = false;
            }
            if (screenState == 18 && HudController.mode == 5 && player.state != 4 && !inputBlocked) {
                updateMovement();
            }
            // updateMovement can start a battle through the encounter counter; actors are not
            // moved once that has happened.
            if (inBattle) {
                return;
            }

            for (int i = 0; i < entities.size(); i++) {
                Actor entity = (Actor) entities.elementAt(i);
                if (entity.isStunned) {
                    // Stun counts down by one frame length; a remainder smaller than a frame ends
                    // it.
                    if (entity.stunTimer >= (frameMillis == 1 ? defaultFrameMillis : frameMillis)) {
                        entity.stunTimer -= frameMillis == 1 ? defaultFrameMillis : frameMillis;
                    } else {
                        entity.stunTimer = 0;
                        entity.isStunned = false;
                    }
                }

                if (entity.isScriptWalking) {
                    // A scripted walk runs walkLastTick + 1 steps per leg.
                    if (entity.walkTick++ <= entity.walkLastTick) {
                        if (entity.key == player.key) {
                            // 移动动画
                            this.tryMovePlayer(entity.scriptWalkDirection);
                        } else if (HudController.mode != 5 && entity.key == contactActorKey) {
                            // While a script is running (mode not 5) the NPC the player touched
                            // waits; a patrolling one gives the tick back so its leg is not
                            // shortened.
                            if (entity.isPatrolling) {
                                entity.walkTick--;
                            }
                        } else {
                            entity.setDirection(entity.scriptWalkDirection);

                            if (this.canMove(entity)) {
                                // 朝向移动
                                entity.move(entity.walkDirection);
                            } else if (entity.isPatrolling) {
                                // Blocked patrol steps are not counted either.
                                entity.walkTick--;
                            }
                        }
                    } else {
                        // At the end of the leg a one-off walk stops and, if the script waits on
                        // this actor, the script resumes; a patrol turns round and starts a new
                        // leg.
                        if (!entity.isPatrolling) {
                            entity.isScriptWalking = false;
                            entity.subFrame = 0;
                            if (entity.key.equals(walkingActorKey)) {
                                messageBox.setMode(3);
                            }
                        } else {
                            entity.scriptWalkDirection = entity.reverseDirection(entity.scriptWalkDirection);
                            entity.walkTick = 0;
                        }
                    }
                } else {
                    if (entity.state == 1 && !entity.frozen) {
                        // A wanderer that has reached its target heads back to its home point.
                        if (entity.atTarget()) {
                            entity.setTarget(entity.homeX, entity.homeY);
                            this.stepOrTurn(entity);
                        } else if (entity.isNear(player) && entity.inRange(player)
                                && HudController.mode == 5 && !touchEventRunning && !autoPlay) {
                            // 追向玩家
                            if (entity.chaseTicks >= entity.chaseLimit) {
                                // The chase target is the player's centre, refreshed only every
                                // chaseLimit ticks, so a chaser lags behind a moving player.
                                entity.chaseTicks = 0;
                                entity.setTarget(player.posX + (player.sprite.width >> 1), player.posY + (player.sprite.height >> 1));
                            } else {
                                entity.chaseTicks++;
                            }
                            this.stepOrTurn(entity);
                        } else if (DrawUtil.randomInt(0, 20) == 0) {
                            entity.setDirection(DrawUtil.randomInt(0, 4));
                        } else {
                            this.stepOrTurn(entity);
                        }
                    }
                    // State 6 walks for animLength steps, then changes direction with a chance of
                    // about one in four.
                    if (entity.state == 6 && entity.animLength > 0) {
                        this.stepOrTurn(entity);
                        entity.animIndex++;
                        if (entity.animIndex >= entity.animLength) {
                            entity.animIndex = 0;
                            this.randomizeDirection(entity, 4);
                        }
                    }
                    if (entity.state == 10) {
                        this.stepOrTurn(entity);
                    }
                    if (entity.state == 9 && entity.animLength > 0) {
                        applyAction(entity);
                    }
                }
                // One-shot action: a loop counts once the last frame has shown for its full
                // duration; after the last loop the actor returns to actionAfterOneShot and, if
                // the script waits on it, the script resumes.
                if (entity.oneShotPlaying) {
                    short duration = entity.sprite.actions[entity.oneShotAction].frameCount;
                    if (entity.subFrame == (duration - 1)) {
                        if (entity.frameTick == entity.frameDuration) {
                            entity.oneShotLoopsLeft--;
                        }
                        if (entity.oneShotLoopsLeft <= 0) {
                            entity.oneShotPlaying = false;
                            entity.oneShotAction = (byte) entity.actionAfterOneShot;
                            entity.walkDirection = (byte) entity.actionAfterOneShot;
                            entity.subFrame = 0;
                            if (entity.key.equals(actingActorKey)) {
                                messageBox.setMode(3);
                            }
                        }
                    }
                }
                if (entity.movedThisTick && entity.state != 4 && entity.state != 9) {
                    entity.showWalkFrame(entity.walkDirection);
                } else {
                    entity.showStandFrame(entity.walkDirection);
                }
            }
        }
        switch (screenState) {
            case 0:
                // State 0 lasts one update, then the sound prompt (38) takes over.
                screenState = 38;
                break;
            case 1:
                if (animFrame < 10) {
                    animFrame++;
                } else {
                    animFrame = 0;
                }
                break;
            case 2:
                // The loading animation advances 3 per frame and wraps after 60.
                animFrame += 3;
                if (animFrame > 60) {
                    animFrame = 0;
                }
                break;
            case 10:
                if (screenState == 10) {
                    if (this.arrowBob++ > 3) {
                        this.arrowBob = 0;
                    }
                }
                break;
            case 11:
                // With a positive messageTimeout the message closes on its own; 0 or less waits
                // for a key in updateGame.
                elapsedTicks += frameMillis == 1 ? defaultFrameMillis : frameMillis;
                if (messageTimeout > 0 && elapsedTicks >= messageTimeout) {
                    this.restoreState();
                }
                break;
            case 15:
                battleScreen.updateTurn();
                break;
            case 23:
                // Camera pan: animX and animY hold the distance still to go; each frame moves
                // animSpeed and the last step only the rest, so it never overshoots. animX 10 at
                // speed 4 moves 4, 4, then 2.
                if (animX == 0 && animY == 0) {
                    this.messageBox.setMode(3);
                    screenState = 18;
                    break;
                }
                if (this.animX > 0) {
                    if (this.animX >= this.animSpeed) {
                        this.animX -= this.animSpeed;
                        this.panOffsetX -= this.animSpeed;
                        cameraX -= this.animSpeed;
                    } else {
                        this.panOffsetX -= this.animX;
                        cameraX -= this.animX;
                        this.animX = 0;
                    }
                }
                if (this.animX < 0) {
                    if (this.animX <= (-this.animSpeed)) {
                        this.animX += this.animSpeed;
                        this.panOffsetX += this.animSpeed;
                        cameraX += this.animSpeed;
                    } else {
                        this.panOffsetX += this.animX;
                        cameraX += this.animX;
                        this.animX = 0;
                    }
                }
                if (this.animY > 0) {
                    if (this.animY >= this.animSpeed) {
                        this.animY -= this.animSpeed;
                        this.panOffsetY -= this.animSpeed;
                        cameraY -= this.animSpeed;
                    } else {
                        this.panOffsetY -= this.animY;
                        cameraY -= this.animY;
                        this.animY = 0;
                    }
                }
                if (this.animY < 0) {
                    if (this.animY <= (-this.animSpeed)) {
                        this.animY += this.animSpeed;
                        this.panOffsetY += this.animSpeed;
                        cameraY += this.animSpeed;
                    } else {
                        this.panOffsetY += this.animY;
                        cameraY += this.animY;
                        this.animY = 0;
                    }
                }
                break;
            case 24:
                elapsedTicks += frameMillis == 1 ? defaultFrameMillis : frameMillis;
                if (messageTimeout > 0 && elapsedTicks >= messageTimeout) {
                    this.restoreState();
                }
                break;
            case 25:
                if (this.frameCounter < 20) {
                    this.frameCounter++;
                }
                elapsedTicks += frameMillis == 1 ? defaultFrameMillis : frameMillis;

                break;
            case 37:
                // Splash: 40 frames (2 s at 50 ms) then the title menu; the image is loaded on
                // frame 0 and dropped at the end.
                if (animFrame < 40) {
                    if (animFrame == 0) {
                        splashImage = loadImage("splash0", 7, null);
                    }
                    animFrame++;
                } else {
                    this.splashImage = null;
                    this.initMenu();
                }
                break;
            default:
                break;
        }
        if (isHighlighted) {
            if (this.tileMap.hintTimer > 0) {
                this.tileMap.hintTimer--;
            } else {
                isHighlighted = false;
            }
        }
        if (flashActive) {
            if (flashCounter > 0) {
                flashCounter--;
            } else {
                flashActive = false;
            }
        }
        // idleTicks counts up to 20 and stays there; finishStage sets it back to 0.
        if (idleTicks < 20) {
            idleTicks++;
        }
    }

    /**
     * Draws the text four times, one pixel off in each direction, in outlineColor, then once in
     * color on top; the clip covers the text plus a small margin.
     */
    static void drawOutlinedText(Graphics graphics, String text, int x,
                                  int y, int outlineColor, int color, Font font) {
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(text, x, y, DrawUtil.anchor);
    }

    void drawTitleMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(colorBlack);
        g.fillRect(0, 0, 240, 320);
        // The option image stacks 7 equal rows, one per title entry, picked by titleMenuIndex.
        int width = titleMenuImage.getWidth();
        int height = titleMenuImage.getHeight() / 7;
        int menuX = (240 - width) >> 1;

        int menuY = 277;
        int leftArrowX = menuX - 13;
        int rightArrowX = menuX + width + 10;
        // 左右箭头随动画帧来回摆动
        if (animFrame % 10 < 5) {
            // Arrows move outward for five frames, then back in, by animFrame % 5 pixels.
            int offset = animFrame % 5;
            leftArrowX -= offset;
            rightArrowX += offset;
        } else {
            int offset = animFrame % 5;
            leftArrowX += offset;
            rightArrowX -= offset;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(coverImage, 0, 0, 20);
        DrawUtil.drawRegion(g, titleMenuImage, 0, titleMenuIndex * height, width, height, 0, ((240 - width) >> 1) + 5, menuY - 2
        );
        DrawUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftArrowX, menuY - 2 + ((height - arrowLeftImage.getHeight()) >> 1)
        );
        DrawUtil.drawRegion(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightArrowX, menuY - 2 + ((height - arrowLeftImage.getHeight()) >> 1)
        );
    }

    void drawSendingScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(colorBlack);
        g.fillRect(0, 0, 240, 320);
        g.setColor(colorWhite);
        String sendingText = "发送中...";
        g.drawString(sendingText, (240 - smallFont.stringWidth(sendingText)) >> 1, (320 - fontHeight) >> 1, 20);
    }

    /**
     * Help text scrolls up 5 px per frame on entry until its end passes y 257, then follows held
     * up and down keys; the arrows show the directions where more text lies.
     */
    private void drawHelpList(Graphics g) {
        g.setColor(colorBlack);
        g.fillRect(0, 0, 240, 320);
        int textX = 28;
        int startY = 30;
        int bottomMargin = 63;
        drawPanel(g, 0, 0, 240, 320);
        int scrollStep = 5;

        if (!helpAutoScrollDone && !isPlayerTurn) {
            if (helpLines.length * (fontHeight + 4) + helpScrollY >= 257) {
                helpScrollY = helpScrollY - scrollStep;
            } else {
                helpAutoScrollDone = true;
            }
        }
        if (helpAutoScrollDone) {
            if (helpScrollDir == 1 && helpScrollY < 0) {
                helpScrollY = helpScrollY + scrollStep;
            }
            if (helpScrollDir == 2 && helpLines.length * (fontHeight + 4) + helpScrollY >= 257) {
                helpScrollY = helpScrollY - scrollStep;
            }
        }
        g.setColor(colorBlack);
        g.setClip(0, startY, 240, 320 - bottomMargin);
        //绘制详细文本
        for (int i = 0; i < helpLines.length; i++) {
            g.drawString(helpLines[i], textX, i * (fontHeight + 4) + 30 + helpScrollY, 20);
        }
        if (helpAutoScrollDone) {
            if (helpScrollY < 0) {
                DrawUtil.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10
                );
            }
            if (helpLines.length * (fontHeight + 4) + helpScrollY >= 257) {
                DrawUtil.drawImage(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
            }
        }
    }

    /**
     * The about text scrolls up 3 px per frame and restarts at the top once it has gone past, so
     * it keeps looping.
     */
    private void drawInfoPanel(Graphics g) {
        if (!helpAutoScrollDone && !isPlayerTurn) {
            if (helpLines.length * (fontHeight + 4) + helpScrollY >= 30) {
                helpScrollY = helpScrollY - 3;
            } else {
                helpAutoScrollDone = true;
            }
        }
        if (helpAutoScrollDone) {
            helpAutoScrollDone = false;
            helpScrollY = 0;
        }
        if (helpAutoScrollDone) {
            if (helpScrollDir == 1 && helpScrollY < 0) {
                helpScrollY = helpScrollY + 3;
            }
            if (helpScrollDir == 2 && helpLines.length * (fontHeight + 4) + helpScrollY >= 257) {
                helpScrollY = helpScrollY - 3;
            }
        }
        //背景绘制
        drawTiledFrame(g, panelX, panelY, panelWidth, panelHeight, spriteSheet, 33, 43, 21, 15);
        g.setClip(0, 0, 240, 320);
        // The border uses 2-px side pieces, 6-px top pieces and 2-px bottom pieces, hence the
        // counts height / 2, width / 6 and width / 2.
        int edgeRows = panelHeight / 2;
        int topTiles = panelWidth / 6;
        int halfPanelWidth = panelWidth / 2;
        for (int i = 0; i < edgeRows; i++) {
            //左边框
            DrawUtil.drawRegion(g, spriteSheet, 15, 33, 4, 2, 0, panelX, panelY + i * 2);
            //右边框
            DrawUtil.drawRegion(g, spriteSheet, 15, 33, 4, 2, 2, panelWidth + panelX - 2, panelY + i * 2);
        }
        //上边框
        for (int i = 0; i < topTiles; i++) {
            DrawUtil.drawRegion(g, spriteSheet, 32, 0, 6, 7, 0, panelX + 6 * i, panelY
            );
        }
        DrawUtil.drawRegion(g, spriteSheet, 39, 0, 12, 9, 0, panelX + (panelWidth - 8 >> 1) - 12, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 39, 0, 12, 9, 0, panelX + (panelWidth - 8 >> 1) + 8, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 52, 0, 8, 11, 0, panelX + (panelWidth - 8 >> 1), panelY
        );
        //左右上角
        DrawUtil.drawRegion(g, spriteSheet, 0, 0, 31, 22, 0, panelX - 16, panelY
        );
        DrawUtil.drawRegion(g, spriteSheet, 0, 0, 31, 22, 2, panelX + panelWidth - 15, panelY
        );
        //横向分割
        g.setClip(panelX + 4, panelY + 180, panelWidth - 8, 20);
        // The divider strip repeats the 21 x 15 fill tile with a 5-px slice below it.
        int dividerTiles = (panelWidth - 8) / 21;
        int dividerTailHeight = 5;
        for (int i = 0; i < dividerTiles; i++) {
            g.drawRegion(spriteSheet, 33, 43, 21, 15, 0, panelX + 4 + i * 21,
                    panelY + 180, 20);
            g.drawRegion(spriteSheet, 33, 43, 21, dividerTailHeight, 0, panelX + 4 + i * 21,
                    panelY + 180 + 15, 20);
        }

        //下边框
        g.setColor(7882800);
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        for (int i = 0; i < halfPanelWidth; i++) {
            DrawUtil.drawRegion(g, spriteSheet, 19, 62, 2, 6, 0, panelX + i * 2,
                    panelY + panelHeight - 6);
        }
        DrawUtil.drawRegion(g, spriteSheet, 0, 57, 18, 10, 0, panelX - 4, panelY + panelHeight - 11
        );
        DrawUtil.drawRegion(g, spriteSheet, 0, 57, 18, 10, 2,
                panelX + panelWidth - 14, panelY + panelHeight - 11);
        //字符绘制
        g.setClip(panelX, panelY + 20, panelWidth, 165);
        g.setColor(colorBlack);
        for (int i = 0; i < helpLines.length; i++) {
            g.drawString(helpLines[i], panelX + 20, i * (fontHeight + 4)
                    + 160 + helpScrollY, 20);
        }
    }

    static void drawBottomBar(Graphics g) {
        int hx = 17;
        // The back image sits 17 px above the bottom, or 84 px in battle unless paused.
        if (inBattle && screenState != 126) {
            hx = 84;
        }
        g.setClip(0, 320 - hx, 240, backImage.getHeight());
        g.drawImage(backImage, 240 - backImage.getWidth() - 10, 320 - hx, 20
        );
    }

    private void handleHelpKeys() {
        // The right soft key leaves help for the title screen when opened from it, otherwise for
        // the game menu.
        if (InputState.isDown(10, true)) {
            DrawUtil.reset();
            if (helpFromTitle) {
                screenState = 1;
            } else {
                screenState = 7;
                refreshMenuItems();
            }
        }
        if (helpAutoScrollDone) {
            if (isUpHeld()) {
                helpScrollDir = 1;
            } else if (isDownHeld()) {
                helpScrollDir = 2;
            }
        }
    }

    // 花括号 {} 内的内容是控制标记，不计入行宽
    public static String[] wrapText(String text, int maxWidth) {
        // Splits at '\n' or once the measured width reaches maxWidth; the overflowing character
        // starts the next line. Text must not begin with '\n': the first line would then be empty
        // and its charAt(0) below throws.
        int startIdx = 0;
        int lastLineBreak = 0;
        int accumulatedWidth = 0;
        int firstCharSkipped = 0;
        int ignoreWidth = 0;
        Vector lines = new Vector(90);

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                ignoreWidth = 1;
            }
            if (ignoreWidth == 0) {
                // The first visible character's width is never counted, so the first line can run
                // one character wider than the others.
                if (firstCharSkipped == 0) {
                    firstCharSkipped = 1;
                } else {
                    accumulatedWidth += smallFont.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                ignoreWidth = 0;
            }
            // The break falls before character i, so a '\n' becomes the first character of the
            // next line and is stripped below, except on the last line.
            if (accumulatedWidth >= maxWidth || text.charAt(i) == '\n') {
                lastLineBreak = i;
                lines.addElement(new String(text.substring(startIdx, lastLineBreak)));
                startIdx = i;
                accumulatedWidth = 0;
            }
        }

        // Adds the rest after the last break; with no break this is the whole text, and empty text
        // gives an empty array.
        if (lastLineBreak < text.length()) {
            if (text.charAt(lastLineBreak) == '\n') {
                lastLineBreak++;
            }
            lines.addElement(new String(text.substring(lastLineBreak, text.length())));
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
            if (i != lines.size() - 1 && result[i].charAt(0) == '\n') {
                result[i] = result[i].substring(1, result[i].length());
            }
        }
        return result;
    }

    /**
     * Shared setup for new and continued games: enters the loading state, rebuilds the shop list,
     * then seeds a new party or reads a save slot.
     */
    void initGame(boolean continueGame, int slot) {
        ignoreCollisions = false;
        gameOver = false;
        screenState = 2;
        animFrame = 0;
        messageBox.continueGame = continueGame;
        menuParty.removeAllElements();
        battleParty.removeAllElements();
        cameraY = 0;
        cameraX = 0;
        int itemIndex = 0;
        int code;
        // Shop stock is items 33 to 47 whose attribute 4 is 0, packed to the front of shopItemIds
        // in id order.
        for (code = 33; code <= 47; ++code) {
            if (getAttr(code, 4) == 0) {
                shopItemIds[itemIndex] = (byte) code;
                ++itemIndex;
            }
        }

        if (itemIndex > 0) {
            itemPrices = new int[itemIndex];
            for (code = 0; code < itemIndex; ++code) {
                itemPrices[code] = shopItemIds[code];
            }
        }

        messageBox.clear();
        if (!continueGame) {
            // New game: card 0 goes into both party lists.
            player = new Actor(0);

            player.state = 0;
            Card first = new Card();
            first.id = 0;
            menuParty.addElement(first);
            battleParty.addElement(first);
            attackBlocked = false;
            autoPlay = false;
            gameStarted = 1;
            for (int i = 0; i < 3; ++i) {
                // Starting stats come from enemy table rows 0 to 2. Index 8 is the level and 5
                // starts at 0; current HP and MP (0, 1) start equal to their maximums (6, 7), and
                // 2, 3, 4, 9 and 10 are the stats levelUp scales.
                levelStats[i][6] = levelStats[i][0] = getStat(i, 2);
                levelStats[i][7] = levelStats[i][1] = getStat(i, 3);
                levelStats[i][2] = getStat(i, 4);
                levelStats[i][3] = getStat(i, 5);
                levelStats[i][4] = getStat(i, 6);
                levelStats[i][9] = getStat(i, 7);
                levelStats[i][10] = getStat(i, 8);
                levelStats[i][8] = 1;
                levelStats[i][5] = 0;
            }
            for (int i = 0; i < roleExp.length; ++i) {
                roleExp[i][0] = 0;
                roleExp[i][1] = 1;
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    // -1 marks an empty skill slot, and lastLearnedIndex -1 a role with no skill
                    // yet.
                    battleScreen.learnedSkills[i][j] = -1;
                }
                battleScreen.lastLearnedIndex[i] = -1;
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    // -1 marks an empty equipment slot; applyItemEffect ignores it.
                    equippedItems[i][j] = -1;
                }
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    skillKnown[i][j] = false;
                }
            }

            for (int i = 0; i < missionStates.length; i++) {
                missionStates[i] = 0;
            }

            for (int i = 0; i < sideMissionStates.length; i++) {
                sideMissionStates[i] = 0;
            }

            gold = 100;
            itemCounts = new int[itemTypeCount];
            sellLimits = new int[itemTypeCount];
            // Runs after the arrays are cleared; role 2 starts with no skill.
            battleScreen.learnSkill(0, (byte) 3, false);
            battleScreen.learnSkill(0, (byte) 5, false);
            battleScreen.learnSkill(1, (byte) 2, false);
            battleScreen.learnSkill(1, (byte) 1, false);

            messageBox.loadScript("/start.s");
        } else {
            loadGame(slot);
        }
        messageBox.refresh();
        HudController.setValue("key", 1);
    }

    /**
     * Reads back what saveGame(int) writes, field for field; any error is swallowed and can leave
     * the game partly loaded.
     */
    void loadGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("datang" + slot, true);
            // An empty slot only resets the script mode; nothing is loaded.
            if (store.getNumRecords() <= 0) {
                HudController.mode = 3;
                store.closeRecordStore();
                return;
            }

            HudController.mode = 5;
            HudController.callStack.removeAllElements();
            DrawUtil.reset();
            messageBox.scriptPath = " ";
            repaintNow();
            byte[] buffer = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            saveName = dis.readUTF();
            bannerText = saveName;
            int effectCount = dis.readInt();
            for (int i = 0; i < effectCount; ++i) {
                Card unit = new Card();
                unit.id = dis.readInt();
                menuParty.addElement(unit);
            }
            int enemyCount = dis.readInt();
            for (int i = 0; i < enemyCount; ++i) {
                Card unit = new Card();
                unit.id = dis.readInt();
                battleParty.addElement(unit);
            }
            short valueCount = dis.readShort();
            for (int i = 0; i < valueCount; ++i) {
                HudController.values[i] = dis.readInt();
            }
            // The player actor is built from the first menuParty card, so a save needs at least
            // one party member.
            int startId = ((Card) menuParty.elementAt(0)).id;
            player = new Actor(startId);
            player.state = 0;
            cameraX = dis.readShort();
            cameraY = dis.readShort();
            player.posX = dis.readShort();
            player.posY = dis.readShort();
            player.direction = dis.readByte();
            dropIndex = cameraX;
            initialY = cameraY;
            currentMapName = dis.readUTF();
            gold = dis.readInt();
            // Item, skill and mission counts are not stored; they come from the loaded tables, so
            // a table that changes size makes older saves read out of step.
            for (int i = 0; i < itemCounts.length; ++i) {
                itemCounts[i] = dis.readInt();
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    equippedItems[i][j] = dis.readByte();
                }
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    battleScreen.learnedSkills[i][j] = dis.readByte();
                    skillKnown[i][j] = dis.readBoolean();
                }
                battleScreen.lastLearnedIndex[i] = dis.readByte();
                // Exactly 11 stats and 2 experience values per role, the sizes saveGame writes.
                for (int j = 0; j < 11; ++j) {
                    levelStats[i][j] = dis.readInt();
                }
                for (int j = 0; j < 2; ++j) {
                    roleExp[i][j] = dis.readLong();
                }
            }
            panOffsetX = dis.readInt();
            panOffsetY = dis.readInt();

            for (int i = 0; i < missionStates.length; i++) {
                missionStates[i] = dis.readInt();
            }

            for (int i = 0; i < sideMissionStates.length; i++) {
                sideMissionStates[i] = dis.readInt();
            }

            // Copies the loaded position, direction and pan offsets aside before loadScript runs.
            savedX = player.posX;
            rowHeight = player.posY;
            bonusType = player.direction;
            savedY = panOffsetX;
            bonusCount = panOffsetY;
            messageBox.loadScript(currentMapName);
            dis.close();
            bais = null;
            buffer = null;
            store.closeRecordStore();
            dis = null;
            DrawUtil.reset();
            HudController.mode = 3;
        } catch (Exception e) {
        }

    }

    /**
     * Record layout read back by loadGame: name, both party id lists, script values, camera and
     * player position, map name, gold, item counts, per-role equipment, skills, stats and
     * experience, pan offsets, then both mission state lists.
     */
    public void saveGame(int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if (slot == 2) {
                // Slot 2 stores a completion percent instead of the banner text: ST out of 92, so
                // ST 46 shows 50%.
                dos.writeUTF("完成度 " + HudController.getValue("ST") * 100 / 92 + "%");
            } else {
                dos.writeUTF(bannerText);
            }
            int size = menuParty.size();
            dos.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dos.writeInt(((Card) menuParty.elementAt(i)).id);
            }
            size = battleParty.size();
            dos.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dos.writeInt(((Card) battleParty.elementAt(i)).id);
            }
            dos.writeShort(HudController.valueCount);
            for (int i = 0; i < HudController.valueCount; ++i) {
                dos.writeInt(HudController.values[i]);
            }
            // writeShort keeps only the low 16 bits, so camera and player positions must stay
            // within -32768..32767 to load back.
            dos.writeShort(cameraX);
            dos.writeShort(cameraY);
            dos.writeShort(player.posX);
            dos.writeShort(player.posY);
            dos.writeByte(player.direction);
            dos.writeUTF(currentMapName);
            dos.writeInt(gold);
            for (int i = 0; i < itemCounts.length; ++i) {
                dos.writeInt(itemCounts[i]);
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    dos.writeByte(equippedItems[i][j]);
                }
                for (int j = 0; j < BattleScreen.skillCount; ++j) {
                    dos.writeByte(battleScreen.learnedSkills[i][j]);
                    dos.writeBoolean(skillKnown[i][j]);
                }
                dos.writeByte(battleScreen.lastLearnedIndex[i]);
                for (int j = 0; j < levelStats[i].length; ++j) {
                    dos.writeInt(levelStats[i][j]);
                }
                for (int j = 0; j < roleExp[i].length; ++j) {
                    dos.writeLong(roleExp[i][j]);
                }
            }
            dos.writeInt(panOffsetX);
            dos.writeInt(panOffsetY);

            for (int i = 0; i < missionStates.length; i++) {
                dos.writeInt(missionStates[i]);
            }

            for (int i = 0; i < sideMissionStates.length; i++) {
                dos.writeInt(sideMissionStates[i]);
            }

            RecordStore recordStore = RecordStore.openRecordStore("datang" + slot, true);
            byte[] record = baos.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, record, 0, record.length);
            } else {
                recordStore.addRecord(record, 0, record.length);
            }
            recordStore.closeRecordStore();
            baos.close();
            dos.close();
            messageBox.showText("游戏已保存", 800, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The store is opened with create set, so checking an unused slot creates it empty; any
     * failure reports no save.
     */
    boolean hasSavedGame(int slot) {
        boolean exists = false;
        try {
            RecordStore store = RecordStore.openRecordStore("datang" + slot, true);
            exists = store.getNumRecords() > 0;
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return exists;
    }

    public void finishStage(boolean dash) {
        System.out.println("穿越");
        if (dash) {
            ignoreCollisions = true;
            autoPlay = true;
            idleTicks = 0;
            player.refresh();
            player.speed += 2;
        } else {
            idleTicks = 0;
            ignoreCollisions = false;
            autoPlay = false;
            player.refresh();
        }
    }

    /**
     * Experience needed to leave the current level, in integer maths. Level 5: 120 * 7 / 5 + 400 =
     * 568. Level 10: 1200 * 13 / 10 + 700 = 2260. Levels 9, 19 and 29 use fixed values.
     */
    long expToNextLevel(int role) {
        long reward;
        if (levelStats[role][8] == 0) {
            reward = 100;
        } else if (levelStats[role][8] == 1) {
            reward = 300;
        } else if (levelStats[role][8] < 9) {
            reward = 120 * (levelStats[role][8] + 2) / (10 - levelStats[role][8]) + 400;
        } else if (levelStats[role][8] == 9) {
            reward = 1300;
        } else if (levelStats[role][8] < 19) {
            reward = 1200 * (levelStats[role][8] + 3) / (20 - levelStats[role][8]) + 700;
        } else if (levelStats[role][8] == 19) {
            reward = 15500;
        } else if (levelStats[role][8] < 29) {
            reward = 4000 * levelStats[role][8] / (30 - levelStats[role][8]) + 1000;
        } else if (levelStats[role][8] == 29) {
            reward = 170000;
        } else if (levelStats[role][8] <= 49) {
            reward = 20000 * (levelStats[role][8] + 10) / (50 - levelStats[role][8]) + 10000;
        } else {
            reward = 80000 * (levelStats[role][8] + 10) / (51 - levelStats[role][8]) + 10000;
        }
        return reward;
    }

    void levelUp(int role) {
        // Order matters: the new target uses the level before the increment below.
        roleExp[role][1] = expToNextLevel(role);
        roleExp[role][0] = 0L;
        levelStats[role][8]++;
        int[] statGrowth = new int[7];
        // Equipment bonuses come off first and go back on after scaling, so growth applies to base
        // stats only.
        for (int i = 0; i < 4; i++) {
            applyItemEffect(role, equippedItems[role][i], -1);
        }
        int baseMultiplier = 100;

        if (levelStats[role][8] < 40) {
            switch (role) {
                case 0:
                    statGrowth[0] = 106;
                    statGrowth[1] = 103;
                    statGrowth[2] = 108;
                    statGrowth[3] = 104;
                    statGrowth[4] = 102;
                    statGrowth[5] = 103;
                    statGrowth[6] = 103;
                    break;
                case 1:
                    statGrowth[0] = 105;
                    statGrowth[1] = 105;
                    statGrowth[2] = 105;
                    statGrowth[3] = 103;
                    statGrowth[4] = 102;
                    statGrowth[5] = 105;
                    statGrowth[6] = 105;
                    break;
                case 2:
                    statGrowth[0] = 105;
                    statGrowth[1] = 107;
                    statGrowth[2] = 104;
                    statGrowth[3] = 103;
                    statGrowth[4] = 102;
                    statGrowth[5] = 107;
                    statGrowth[6] = 106;
                    break;
                default:
                    break;
            }
        } else if (levelStats[role][8] < 50) {
            for (int i = 0; i < 7; i++) {
                statGrowth[i] = 101;
            }
        } else if (levelStats[role][8] < 60) {
            for (int i = 0; i < 7; i++) {
                statGrowth[i] = 108;
            }
            baseMultiplier = 105;
        }

        // Integer scaling truncates: 150 * 103 / 100 = 154. From level 50 the ratio is 108 / 105,
        // about +2.9%.
        levelStats[role][6] = levelStats[role][6] * statGrowth[0] / baseMultiplier;
        levelStats[role][7] = levelStats[role][7] * statGrowth[1] / baseMultiplier;
        levelStats[role][2] = levelStats[role][2] * statGrowth[2] / baseMultiplier;
        levelStats[role][3] = levelStats[role][3] * statGrowth[3] / baseMultiplier;
        levelStats[role][4] = levelStats[role][4] * statGrowth[4] / baseMultiplier;
        levelStats[role][9] = levelStats[role][9] * statGrowth[5] / baseMultiplier;
        levelStats[role][10] = levelStats[role][10] * statGrowth[6] / baseMultiplier;

        for (int i = 0; i < 4; i++) {
            applyItemEffect(role, equippedItems[role][i], 1);
        }

        // A level-up refills HP and MP to the new maximum.
        levelStats[role][0] = levelStats[role][6];
        levelStats[role][1] = levelStats[role][7];

        switch (role) {
            case 0:
                // Reaching level 5 grants three fixed skills to roles 0 and 1.
                if (levelStats[role][8] == 5) {
                    battleScreen.learnSkill(role, (byte) 6, true);
                    battleScreen.learnSkill(role, (byte) 7, true);
                    battleScreen.learnSkill(role, (byte) 9, true);
                }
                break;
            case 1:
                if (levelStats[role][8] == 5) {
                    battleScreen.learnSkill(role, (byte) 0, true);
                    battleScreen.learnSkill(role, (byte) 20, true);
                    battleScreen.learnSkill(role, (byte) 24, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Map switch: clears events, actors and the image cache, puts the player back as the only
     * entity and loads "/map" + mapName.
     */
    boolean loadMap(String mapName) {
        messageBox.tileEvents.removeAllElements();

        isPaintEnabled = false;
        encounterSteps = 0;
        battleScreen.enemyUnitIds = null;
        messageBox.setMode(4);
        cameraX = cameraY = 0;
        panOffsetX = panOffsetY = 0;

        clearEntities();

        isAnimating = false;
        cameraX = cameraY = 0;
        animX = 0;
        autoPlay = false;
        encounterSteps = 0;
        isAutoSaveOn = true;
        frameImages = null;
        currentMapName = HudController.mapScript;

        entities.addElement(player);

        if (tileMap == null) {
            tileMap = new TileMap("/map" + mapName, 240, 320, true);
        } else {
            tileMap.load("/map" + mapName, false);
        }

        player.reset();

        // isAutoSaveOn was set true just above, so this re-applies the dash on every map while
        // ignoreCollisions is on.
        if (isAutoSaveOn && ignoreCollisions)
            finishStage(true);

        messageBox.setMode(3);
        return true;
    }


    public void keyPressed(int keyCode) {
        // Keys 1 and 3 switch autoPlay on and off on any screen, before the key reaches
        // InputState.
        if (keyCode == KEY_NUM1) {
            autoPlay = true;
        }
        if (keyCode == KEY_NUM3) {
            autoPlay = false;
        }

        // Pound, 9 and 7 set gold to 1000000 and add to or overwrite the stats of roles 0 and 1,
        // on any screen.
        if (keyCode == KEY_POUND) {
            gold = 1000000;
            levelStats[0][0] += 300;
            levelStats[0][1] += 300;
            levelStats[0][6] += 300;
            levelStats[0][7] += 300;
            levelStats[0][2] += 200;
            levelStats[0][3] += 200;
            levelStats[0][9] += 200;
            levelStats[0][10] += 200;
        }

        if (keyCode == KEY_NUM9) {
            gold = 1000000;
            levelStats[1][0] = 100;
            levelStats[1][1] = 100;
            levelStats[1][6] = 100;
            levelStats[1][7] = 100;
            levelStats[1][2] = 10;
            levelStats[1][3] = 10;
            levelStats[1][9] = 10;
            levelStats[1][10] = 10;

            levelStats[0][0] = 100;
            levelStats[0][1] = 100;
            levelStats[0][6] = 100;
            levelStats[0][7] = 100;
            levelStats[0][2] = 10;
            levelStats[0][3] = 10;
            levelStats[0][9] = 10;
            levelStats[0][10] = 10;
        }

        if (keyCode == KEY_NUM7) {
            gold = 1000000;
            levelStats[1][0] = 10000;
            levelStats[1][1] = 10000;
            levelStats[1][6] = 10000;
            levelStats[1][7] = 10000;
            levelStats[1][2] = 10000;
            levelStats[1][3] = 10000;
            levelStats[1][9] = 10000;
            levelStats[1][10] = 10000;
            levelStats[1][5] = 100;

            levelStats[0][0] = 10000;
            levelStats[0][1] = 10000;
            levelStats[0][6] = 10000;
            levelStats[0][7] = 10000;
            levelStats[0][2] = 10000;
            levelStats[0][3] = 10000;
            levelStats[0][9] = 10000;
            levelStats[0][10] = 10000;
            levelStats[0][5] = 100;
        }

        // Every key still goes through normal input handling afterwards.
        InputState.press(keyCode);
        InputState.update();

    }


    public void keyReleased(int keyCode) {
        // Only the last released key is kept; the loop applies the release after the next
        // updateGame.
        keyWasReleased = true;
        lastKey = keyCode;

        if (screenState == 3) {
            helpScrollDir = 0;
        }
    }


    public static boolean isLeftSoftHeld() {
        // Soft keys ignore inputBlocked on the pause screen (126), so a paused game can always be
        // resumed.
        if (InputState.isDown(9, true) && (!inputBlocked || screenState == 126)) return true;
        else return false;
    }

    public static boolean isRightSoftHeld() {
        if (InputState.isDown(10, true) && (!inputBlocked || screenState == 126)) return true;
        else return false;
    }

    public static boolean isFireHeld() {
        // The left soft key also counts as fire.
        if (isLeftSoftHeld() || InputState.isDown(4, true) || InputState.isDown(16, true)) return true;
        else return false;
    }

    public static boolean isUpHeld() {
        if (InputState.isDown(0, true) || InputState.isDown(13, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isDownHeld() {
        if (InputState.isDown(1, true) || InputState.isDown(19, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isLeftKeyHeld() {
        if (InputState.isDown(2, true) || InputState.isDown(15, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }

    public static boolean isRightKeyHeld() {
        if (InputState.isDown(3, true) || InputState.isDown(17, true)) {
            if (inputBlocked) return false;
            else return true;
        } else return false;
    }


    void updateGame() {// 游戏逻辑更新函数
        // With no key down the map only counts idle frames; at 50 the banner is placed just past
        // the right edge so it slides in again.
        if (!InputState.anyKeyPressed()) {// 检查是否有任何按键被按下
            // 如果没有按键，只更新提示滚动的计数器
            if (screenState == 18) {
                hintStep++;
                if (hintStep == 50) {
                    hintOffsetX = -smallFont.stringWidth(bannerText);// 重置水平滚动位置
                }
            }
            return;// 没有按键则返回
        }

        switch (screenState) {// 根据当前游戏状态进行分发处理
            case 1:// 主菜单
                if (isLeftKeyHeld()) {
                    previousTitleIndex = titleMenuIndex;// 记录上一个索引
                    titleMenuIndex--;// 上移一个菜单项
                    // Entry 2 is skipped in both directions.
                    if (titleMenuIndex == 2) {
                        titleMenuIndex--;// 跳过索引2
                    }
                    if (titleMenuIndex < 0) {
                        titleMenuIndex = 6;// 循环到最后一项
                    }
                } else if (isRightKeyHeld()) {
                    previousTitleIndex = titleMenuIndex;// 记录上一个索引
                    titleMenuIndex++;// 下移一个菜单项
                    if (titleMenuIndex == 2) {
                        titleMenuIndex++;// 跳过索引2
                    }
                    if (titleMenuIndex > 6) {
                        titleMenuIndex = 0;// 循环到第一项
                    }
                }
                if (isFireHeld()) {
                    switch (titleMenuIndex) {
                        case 0:
                            startGame(false, 0);// 开始新游戏
                            break;
                        case 1:
                            showLoadSlots();// 读取存档
                            break;
                        case 2:
                            GameMidlet.instance.shutdown();
                            GameMidlet.quit();
                            break;
                        case 3:
                            showSoundOptions();
                            break;
                        case 4:
                        case 5:
                            // Entries 4 and 5 show gameInfoText[0] and [1], wrapped 70 px narrower
                            // than the screen.
                            helpLines = wrapText(gameInfoText[titleMenuIndex - 4], 240 - helpTextMargin);
                            helpScrollY = 0;
                            helpAutoScrollDone = false;
                            helpScrollDir = 0;
                            helpFromTitle = true;
                            screenState = 3;
                            break;
                        case 6:
                            exitRequested = true;// 退出游戏
                            break;
                    }
                }
                break;
            case 3:
            case 4:// 处理帮助页面或关于页面的按键
                handleHelpKeys();
                break;
            case 5:// 读档界面
                if (loadConfirmShown) {
                    loadConfirmMenu.update();
                    if (isRightSoftHeld()) {
                        loadConfirmShown = false;
                        loadSlotMenu.close();
                    }
                    break;
                }
                loadSlotMenu.update();
                if (isRightSoftHeld()) {
                    screenState = returnState;
                    if (screenState == 7) {
                        refreshMenuItems();
                    }
                }
                break;
            case 6:// 存档界面
                if (overwriteConfirmShown) {
                    overwriteConfirmMenu.update();
                } else {
                    saveSlotMenu.update();
                }
                if (isRightSoftHeld()) {
                    screenState = returnState;
                    if (screenState == 7) {
                        refreshMenuItems();
                    }
                }
                break;
            case 7:
                handleInput();
                break;
            case 10:// 分页文本
                if (isFireHeld()) {
                    // The first press finishes typing the current two lines; the next one moves on
                    // two lines or, on the last page, returns to the map and frees the board
                    // images.
                    if (!pageComplete) {
                        pageComplete = true;
                        if (pageTexts.length - pageLine >= 2) {
                            pageTypingPhase = 2;
                        } else {
                            pageTypingPhase = 1;
                        }
                    } else {
                        if (pageLine < pageTexts.length - 2) {
                            pageComplete = false;
                            pageLine += 2;// 翻到下两行
                            pageTypingPhase = 0;
                            charIndex = 0;
                        } else {
                            returnState = 10;
                            if (HudController.mode != 5) {
                                messageBox.setMode(3);
                            }
                            isPlayingIntro = false;
                            itemImage = null;
                            menuImage = null;
                            panelImage2 = null;
                            equipImage = null;
                            screenState = 18;
                            System.gc();
                        }
                    }
                }
                // Key 22 skips the rest of the text at once.
                if (InputState.isDown(22, true)) {// 跳过全部文本
                    returnState = 10;
                    if (HudController.mode != 5) {
                        messageBox.setMode(3);
                    }
                    isPlayingIntro = false;
                    itemImage = null;
                    menuImage = null;
                    panelImage2 = null;
                    equipImage = null;
                    screenState = 18;
                    System.gc();
                }
                break;
            case 11:
                // A timed message (messageTimeout > 0) ignores fire and closes on its own.
                if (isFireHeld() && messageTimeout <= 0) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 15:
                battleScreen.updateBattle();
                break;
            case 18:// 地图主状态
                hintStep = 0;// 重置提示计数器
                if (HudController.mode == 5) {
                    if (isUpHeld()) {
                        player.setDirection(0);
                        walkUp = true;
                    }
                    if (isDownHeld()) {
                        player.setDirection(1);
                        walkDown = true;
                    }
                    if (isLeftKeyHeld()) {
                        player.setDirection(2);
                        walkLeft = true;
                    }
                    if (isRightKeyHeld()) {
                        player.setDirection(3);
                        walkRight = true;
                    }
                    if (isLeftSoftHeld()) {
                        openGameMenu();
                        // Stores an absolute time in each effect timer; leaving the menu turns it
                        // into the time spent there.
                        for (int i = 0; i < respawningActors.size(); i++) {// 遍历角色列表
                            ((Actor) respawningActors.elementAt(i)).lifeTicks = System.currentTimeMillis();// 重置时间戳
                        }
                        screenState = 7;
                        break;
                    }
                    if (isRightSoftHeld()) {
                        openSystemMenu();
                    }
                    // Talking needs a bump that canMove registered in either direction.
                    if (isFireHeld() && (npcBumpedHero || heroBumpedNpc)) {
                        Actor actor = messageBox.findActor(contactActorKey);
                        if (actor != null) {
                            if (actor.state == 8 && actor.targetName == contactActorKey) {
                                actor.setDirection(0);
                                actor.state = 5;
                            }
                            if (actor.dialogText != null) {// 如果对话不为空
                                // Actors of type 133 keep their facing when spoken to.
                                if (HudController.mode == 5 && actor.typeId != 133) {
                                    actor.setDirection(actor.pickDirection(player.posX,
                                            player.posY, player.direction));// 转向玩家
                                }
                                messageBox.showText(actor.dialogText);
                            }
                        }
                    }
                }
                break;
            case 24:
                if (isRightSoftHeld() && messageTimeout <= 0) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 25:
                if (isRightSoftHeld()) {
                    restoreState();// 恢复游戏状态
                }
                break;
            case 33:// 音量设置
                if (isFireHeld() && soundFromGameMenu) {
                    soundMenu = null;
                    if (returnState != 0 && returnState != -1) {
                        screenState = returnState;// 设置为下一状态
                        if (screenState == 7) {
                            refreshMenuItems();
                        }
                    } else {
                        initMenu();// 初始化主菜单
                    }
                }
                if (isRightSoftHeld()) {
                    soundMenu = null;
                    if (returnState != 0 && returnState != -1) {
                        screenState = returnState;// 设置为下一状态
                        if (screenState == 7) {
                            refreshMenuItems();
                        }
                    } else {
                        initMenu();// 初始化主菜单
                    }
                }
                if (isRightKeyHeld() || isUpHeld()) {// 调高音量
                    // Only two states exist, the indexes of onOffLabels, so each press toggles;
                    // the choice is saved at once.
                    if (musicState < 1) {
                        musicState++;
                        if (musicState != 0) {
                            playMusic(1);
                        } else {
                            musicPlayer.pause();
                            musicPlayer.resume();
                        }
                    } else {// 达到上限，关闭音乐
                        musicState = 0;
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                        }
                        musicPlayer = null;
                    }
                    saveGame();
                    updateSoundLabel();
                }
                // Left or down toggles the same way.
                if (!isLeftKeyHeld() && !isDownHeld()) {
                    break;
                }
                // 调低音量
                if (musicState > 0) {
                    musicState--;
                    if (musicState > 0) {
                        musicPlayer.pause();
                        musicPlayer.resume();
                    } else {
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                        }
                        musicPlayer = null;
                    }
                } else {// 已是最低，循环回开启
                    musicState = 1;
                    playMusic(1);
                }
                saveGame();
                updateSoundLabel();
                break;
            case 34:
                if (isRightSoftHeld()) {
                    screenState = 35;
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    endImage = null;// 清空结束图像
                    screenState = 1;// 回到主菜单
                }
                break;
            case 35:// 退出确认
                if (isRightSoftHeld()) {
                    exitRequested = true;
                }
                if (isFireHeld()) {
                    GameMidlet.instance.shutdown();
                    GameMidlet.quit();
                }
                break;
            case 36:
                if (isRightSoftHeld()) {
                    screenState = 1;// 回到主菜单
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    screenState = 35;
                    endImage = null;// 清空结束图像
                }
                break;
            case 38:// 启动时询问是否开启声音
                if (isRightSoftHeld()) {
                    musicState = 0;// 静音
                    if (musicPlayer != null) {
                        musicPlayer.stop();
                    }
                    musicPlayer = null;
                    saveGame();
                    updateSoundLabel();
                    screenState = 37;
                    animFrame = 0;// 重置动画
                } else if (isLeftSoftHeld()) {
                    musicState = 1;// 启用音乐
                    saveGame();
                    updateSoundLabel();
                    screenState = 37;
                    animFrame = 0;// 重置动画
                }
                break;
            case 39:// 返回主菜单确认
                if (isRightSoftHeld()) {
                    screenState = 18;
                    releaseImages();// 释放图像
                    for (int i = 0; i < respawningActors.size(); i++) {
                        Actor actor = (Actor) respawningActors.elementAt(i);
                        actor.lifeTicks = System.currentTimeMillis()
                                - actor.lifeTicks;// 更新时间戳
                    }
                    endImage = null;// 清空结束图像
                }
                if (isFireHeld()) {
                    endImage = null;
                    releaseImages();// 释放图像
                    tileMap.tiles = null;// 清空地图数据
                    tileMap.objects = null;// 清空对象
                    clearEntities();// 清空实体
                    initMenu();// 初始化菜单
                    screenState = 1;// 回到主菜单
                }
                break;
            case 101:
                choiceMenu.update();
                if (isRightSoftHeld() && (screenState == 112 || screenState == 111 || screenState == 109)) {
                    choiceMenu = null;
                    screenState = 18;// 返回地图
                }
                break;
            case 109:// 商店买卖选择
                menus.modeList.update();
                if (isRightSoftHeld()) {
                    menus.modeList = null;
                    moneyDigitsImage = null;// 清空商品图标
                    screenState = 18;// 返回地图
                }
                break;
            case 111:
                menus.detailList.update();
                if (isRightSoftHeld()) {
                    menus.detailList = null;
                    menus.itemList.close();
                    screenState = 112;// 返回商品列表
                }
                break;
            case 112:// 商品列表
                if (!isBuying) {
                    menus.itemList.update();
                } else {
                    if (isLeftKeyHeld()) {
                        buyCount--;// 减少数量
                        if (buyCount < 0) {
                            buyCount = 0;// 限制最小值
                        }
                    }
                    // Selling stops at the count in sellLimits; buying stops where the total would
                    // pass the gold held. With 100 gold and price 30 the count stops at 3.
                    if (isRightKeyHeld()) {
                        buyCount++;// 增加数量
                        if (menus.mode != 0) {
                            if (buyCount > sellLimits[shopItemIds[menus.selectedIndex]]) {
                                buyCount = sellLimits[shopItemIds[menus.selectedIndex]];
                            }
                        } else {
                            if (gold - itemPrices[menus.selectedIndex] * buyCount < 0) {
                                buyCount--;// 钱不够，撤回
                                notEnoughGold = true;
                            }
                        }
                    }
                    if (isUpHeld()) {
                    }
                    if (isDownHeld()) {
                    }
                    menus.itemList.update();
                }
                if (isRightSoftHeld()) {
                    menus.itemList = null;
                    buyCount = 0;// 重置数量
                    isBuying = false;
                    menus.modeList.close();
                    screenState = 109;
                }
                break;
            case 115:// 计费项目确认
                if (isFireHeld()) {
                    int choice = battleMenu.getSelected();
                    // cursorY is the chosen row of the list and choice the option in battleMenu;
                    // choice 2 always returns to the list (114).
                    switch (cursorY) {
                        case 1:
                            switch (choice) {
                                case 1:
                                    if (dialogState == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (dialogState == 1) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！",
                                                0, true,
                                                false);
                                    } else if (dialogState == 2) {
                                        messageBox.showText("经验倍数已为最高，不能再次购买！",
                                                0,
                                                true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 2:
                            switch (choice) {
                                case 1:
                                    if (animationStep == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的金钱调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (animationStep == 1) {// 如果已经购买过
                                        messageBox.showText("双倍金钱已购买，不能重复购买！",
                                                0,
                                                true, false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 3:
                            switch (choice) {
                                case 1:
                                    messageBox.showText("发送一条短信将获得的即时存档的功能！", 0,
                                            true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 4:
                            switch (choice) {
                                case 1:
                                    if (gameStarted == 0) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的战力调整为初始设定值的2倍！",
                                                0, true,
                                                false);
                                    } else if (gameStarted == 1) {
                                        messageBox.showText(
                                                "发送一条短信将战斗获得的战力调整为初始设定值的5倍！",
                                                0, true,
                                                false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 5:
                            switch (choice) {
                                case 1:
                                    messageBox.showText(
                                            "发送一条短信将全体角色等级提升2级",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 6:
                            switch (choice) {
                                case 1:
                                    messageBox.showText(
                                            "购买《骑士》幸福大礼包，随机获得5件物品道具",
                                            0, true, false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 9:
                            switch (choice) {
                                case 0:
                                    if (attackBlocked) {
                                        if (autoPlay) {
                                            autoPlay = false;
                                            bonusPanel.items[9] = "遇敌开关(已关闭)";
                                        } else {
                                            autoPlay = true;
                                            bonusPanel.items[9] = "遇敌开关(已开启)";
                                        }
                                        battleMenu = null;
                                        bonusPanel.close();
                                        screenState = 114;
                                    }
                                    break;
                                case 1:
                                    if (attackBlocked) {
                                        messageBox.showText(
                                                "开启遇敌开关遇到敌人将不会进入战斗，关闭恢复正常",
                                                0, true,
                                                false);
                                    } else {
                                        messageBox.showText(
                                                "发送一条短信购买遇敌开关功能", 0, true,
                                                false);
                                    }
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        case 10:
                            switch (choice) {
                                case 1:
                                    messageBox.showText("发送一条短信将得到20000G", 0, true,
                                            false);
                                    break;
                                case 2:
                                    battleMenu = null;
                                    bonusPanel.close();
                                    screenState = 114;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (battleMenu != null) {
                    battleMenu.update();
                }
                if (isRightSoftHeld()) {
                    battleMenu = null;
                    bonusPanel.close();
                    screenState = 114;
                }
                break;
            case 116:// 复活菜单
                if (isFireHeld()) {
                    switch (reviveMenu.getSelected()) {
                        case 0:
                            // 全体恢复状态
                            for (int row = 0; row < 3; row++) {
                                // Every role, in the party or not, is restored to full HP and MP.
                                levelStats[row][0] = levelStats[row][6];
                                levelStats[row][1] = levelStats[row][7];
                                System.out.println(row);
                                System.out.println(levelStats[row][6]);
                            }
                            battleScreen.resetAfterBattle();
                            messageBox.showText("全体复活！", 0, true, false);
                            break;
                        case 1:
                            // 回到战斗
                            screenState = 15;
                            battleScreen.exitBattle();
                            reviveMenu = null;
                            break;
                    }
                }
                if (reviveMenu != null) {
                    reviveMenu.update();
                }
                break;
            case 126:
                if (isRightSoftHeld()) {
                    // Resuming credits resets their counters, but the state still returns to
                    // pausedState just after.
                    if (pausedState == 25) {
                        frameCounter = 0;
                        restoreState();
                    }
                    screenState = pausedState;// 恢复之前的状态
                    // 恢复音乐
                    if (musicState != 0) {
                        // Music was dropped on pause; battle music resumes in battle, otherwise
                        // the map music.
                        if (inBattle) {
                            playMusic(2);
                        } else {
                            playMusic(1);
                        }
                    }
                }
                break;
        }
    }

    /* 菜单选择回调 */
    void onMenuAction(Object sender, int code, int value) {// sender 事件源
        // code 事件代码, value 选中项
        switch (code) {
            // Callback for every ListMenu (ListMenu.listener is set in initResources); only code 0
            // is handled, dispatched by which menu sent it.
            case 0:
                if (sender == menus.modeList) {
                    // 选择买或卖
                    menus.mode = value;
                    menus.activate();
                } else if (sender == menus.itemList) {
                    menus.selectedIndex = menus.itemList.getSelected();
                    menus.detailList = null;
                    screenState = 112;
                    // The first confirm opens the quantity picker; the second trades buyCount
                    // units.
                    if (!isBuying) {
                        // 第一次确定进入数量选择
                        isBuying = true;
                    } else {// 第二次确定执行买卖
                        if (menus.mode == 0) {
                            // 购买
                            if (gold - itemPrices[menus.selectedIndex] * buyCount < 0) {
                                messageBox.showText("真遗憾，钱不够！", 0, true, false);
                                isBuying = false;
                                buyCount = 0;
                            } else {
                                // 扣除金币并添加物品
                                for (int i = 0; i < buyCount; i++) {
                                    // One unit per loop: each charges the price and adds one item.
                                    messageBox.addGold(-itemPrices[menus.selectedIndex], false);
                                    messageBox.addItem(shopItemIds[menus.selectedIndex], 1, false);
                                }
                                if (buyCount != 0) {
                                    messageBox.showText("购买成功！", 0, true, false);
                                }
                                isBuying = false;
                                buyCount = 0;
                            }
                        } else {
                            // 出售
                            for (int i = 0; i < buyCount; i++) {
                                // Sold units pay the listed price and lower itemCounts directly.
                                messageBox.addGold(itemPrices[menus.selectedIndex], false);
                                itemCounts[shopItemIds[menus.selectedIndex]]--;
                            }
                            if (buyCount != 0) {
                                messageBox.showText("卖出成功！", 0, true, false);
                            }
                            isBuying = false;
                            buyCount = 0;
                        }
                    }
                } else if (sender == loadSlotMenu) {// 读档界面
                    // Empty slots are ignored; a filled one asks for confirmation first.
                    if (hasSavedGame(value)) {
                        pendingLoadSlot = value;
                        loadConfirmShown = true;
                        String[] labels = {"读取", "取消"};
                        loadConfirmMenu = new ListMenu(null, labels, 0, 40, labels.length, 1, 130);
                        loadConfirmMenu.show();
                        loadConfirmMenu.active = true;
                    }
                } else if (sender == loadConfirmMenu) {// 读档确认
                    if (value == 0) {
                        releaseImages();
                        loadSlotMenu = null;
                        clearEntities();
                        startGame(true, pendingLoadSlot);
                    } else {
                        loadConfirmShown = false;
                        loadSlotMenu.close();
                    }
                } else if (sender == overwriteConfirmMenu) {// 覆盖存档确认
                    if (value == 0) {
                        saveGame(saveSlotMenu.selectedIndex);
                        releaseImages();
                    } else {
                        overwriteConfirmShown = false;
                        saveSlotMenu.close();
                    }
                } else if (sender == saveSlotMenu) {
                    try {
                        // 打开指定槽的存档
                        RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("datang")
                                .append(value).toString(), true);

                        int numRecords = store.getNumRecords();
                        store.closeRecordStore();

                        // An empty slot is written at once; a filled one asks before overwriting.
                        if (numRecords <= 0) {
                            // 空槽直接保存
                            saveGame(value);
                            releaseImages();
                        } else {
                            // 已有存档，询问是否覆盖
                            overwriteConfirmShown = true;
                            String[] labels = {"确定覆盖存档", "取消覆盖存档"};
                            overwriteConfirmMenu = new ListMenu(null, labels, 0,
                                    40, labels.length, 1, 130);
                            overwriteConfirmMenu.show();
                            overwriteConfirmMenu.active = true;
                        }
                    } catch (RecordStoreFullException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                    }
                } else if (sender == choiceMenu) {
                    int choice = choiceMenu.getSelected();
                    choiceMenu = null;
                    screenState = 18;
                    HudController.saveOption("optionIndex", choice);
                    messageBox.showText(choiceScript);
                } else if (sender == battleScreen.mainMenu) {
                    battleScreen.handleCommand(value);
                }
                break;
            default:
                break;
        }

    }

  /**
   * Leaves a timed or message state: reactivates the menu that was open and switches to
   * returnState, with special cases for the shop and the save screen.
   */
  void restoreState() {
    if (battleScreen.skillMenu != null) {
      battleScreen.skillMenu.activate();
      battleScreen.skillMenu.active = true;
    }

    messageMenu = null;
    elapsedTicks = 0;

    if (!inBattle) {
      messageBox.setMode(3);
    }

    DrawUtil.collectGarbage();

    if (returnState == 112) {
      // Buying goes back to the item list; selling returns to the buy or sell choice.
      if (menus.mode == 0) {
        screenState = 112;
        menus.itemList.activate();
        notEnoughGold = false;
      }
      else {
        menus.itemList = null;
        screenState = 109;
        menus.backToModeList();
      }
    }
    else if (returnState == 6) {
      // After saving from the save screen, play resumes on the map.
      saveSlotMenu = null;
      screenState = 18;
    }
    else{
    System.out.println("b_PreState" + returnState);
    screenState = returnState;
    if (returnState == 115) {
     battleMenu.activate();
    }
    if (returnState == 125) {
      buttonJ.activate();
    }

    if (returnState == 111) {
      menus.detailList.activate();
    }
    }

    // Reset so the next credits or paged text start from their first line.
    frameCounter = 0;
    pageLine = 0;
  }

  /**
   * Fills archiveStatus[slot] with the label and the save name, the first field of the record; a
   * read failure leaves the entry as it was.
   */
  public void readSlotLabel(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore("datang" + slot, true);

      if (store.getNumRecords() <= 0) {
        archiveStatus[slot] = archiveLabels[slot] + " " + "没有存档";
        store.closeRecordStore();
        return;
      }

      byte[] blob = store.getRecord(1);
      ByteArrayInputStream streamIn = new ByteArrayInputStream(blob);
      DataInputStream stream = new DataInputStream(streamIn);
      saveName = stream.readUTF();
      archiveStatus[slot] = archiveLabels[slot] + "  " + saveName;
      stream.close();
      store.closeRecordStore();

      streamIn.close();
      DrawUtil.collectGarbage();
    }
    catch (Exception e) {
    }
  }

  void useItemOn(int roleIndex, int item) {
    //4、5 类加固定值，6、7 类按上限的百分比加
    if (getAttr(item, 2) == 4 || getAttr(item, 2) == 5) {
      levelStats[roleIndex][0] += getAttr(item, 7);
      levelStats[roleIndex][1] += getAttr(item, 8);
    }
    if (getAttr(item, 2) == 6 || getAttr(item, 2) == 7) {
      // Percent of the maximum: attribute 30 on a 400 maximum adds 120.
      levelStats[roleIndex][0] += getAttr(item, 7) * levelStats[roleIndex][6] / 100;
      levelStats[roleIndex][1] += getAttr(item, 8) * levelStats[roleIndex][7] / 100;
    }
    // Both kinds are capped at the maximum.
    if (levelStats[roleIndex][0] > levelStats[roleIndex][6]) {
      levelStats[roleIndex][0] = levelStats[roleIndex][6];
    }
    if (levelStats[roleIndex][1] > levelStats[roleIndex][7]) {
      levelStats[roleIndex][1] = levelStats[roleIndex][7];
    }
    if (!inBattle) {
      screenState = 7;
    }
    // When the last unit is used, the usable item list is rebuilt and the cursor pulled back onto
    // it.
    itemCounts[item]--;
    if (itemCounts[item] <= 0) {
      itemSelection = getSpecialItems();
      if (itemSelection != null && cursorCol > itemSelection.length - 1) {
        cursorCol = (byte) (itemSelection.length - 1);
      }
    }
  }

  /**
   * Drops all game menu images; openGameMenu reloads the ones that are null.
   */
  void releaseImages() {//清除对应组件
    slashImage = null;
    moneyIconImage = null;
    systemImage = null;
    roleNamesImage = null;
    digitImages = null;
    dengjiImage = null;
    attributeImage = null;
    roleTabsLitImage = null;
    roleTabsImage = null;
    moneyDigitsImage = null;
    upgradeImage = null;
    qianDigitsImage = null;
    taskTabsLitImage = null;
    taskTabsImage = null;
    equipSlotsImage = null;
    equipSlotsLitImage = null;
    arrowLeftImage = null;
    roleTab = 0;
    cursorIndex = 0;
    levelDigitsImage = null;
    hpDigitsImage = null;
    confirmIcons = null;
    changeRole = null;
    if (gameMenuHeadImages != null) {
      for (int i = 0; i < gameMenuHeadImages.length; i++) {
        gameMenuHeadImages[i] = null;
      }
      gameMenuHeadImages = null;
    }

    DrawUtil.collectGarbage();
  }

  /**
   * 读取界面所需图片，并进入状态 7
   */
  void openGameMenu() {
    if (spriteSheet == null) {
      spriteSheet = loadImage("resource", 4, null);
    }

    if (roleTabsLitImage == null) {
      roleTabsLitImage = loadImage("state1", 4, null);
    }

    if (roleTabsImage == null) {
      roleTabsImage = loadImage("state2", 4, null);
    }

    // Three portraits, one per role id.
    if (gameMenuHeadImages == null) {
      gameMenuHeadImages = new Image[3];
      for (int i = 0; i < gameMenuHeadImages.length; i++) {
        gameMenuHeadImages[i] = loadImage("gamemenuhead" + i, 4, null);
      }
    }

    if (roleNamesImage == null) {
      roleNamesImage = loadImage("name", 4, null);
    }

    if (systemImage == null) {
      systemImage = loadImage("system", 4, null);
    }
    if (digitImages == null) {
      digitImages = loadImage("num", 4, null);
    }

    if (dengjiImage == null) {
      dengjiImage = loadImage("dengji", 4, null);
    }

    if (attributeImage == null) {
      attributeImage = loadImage("attribute", 4, null);
    }

    if (moneyDigitsImage == null) {
      moneyDigitsImage = loadImage("nummoney", 4, null);
    }

    if (upgradeImage == null) {
      upgradeImage = loadImage("shengji", 4, null);
    }

    if (qianDigitsImage == null) {
      qianDigitsImage = loadImage("numqian", 4, null);
    }

    if (taskTabsLitImage == null) {
      taskTabsLitImage = loadImage("renwu1", 4, null);
    }

    if (taskTabsImage == null) {
      taskTabsImage = loadImage("renwu2", 4, null);
    }

    if (equipSlotsImage == null) {
      equipSlotsImage = loadImage("wqyfxzsp1", 4, null);
    }

    if (equipSlotsLitImage == null) {
      equipSlotsLitImage = loadImage("wqyfxzsp2", 4, null);
    }

    if (arrowLeftImage == null) {
      arrowLeftImage = loadImage("arrow_l", 1, null);
    }

    if (levelDigitsImage == null) {
      levelDigitsImage = loadImage("numdengji", 4, null);
    }

    if (hpDigitsImage == null) {
      hpDigitsImage = loadImage("numshengming", 4, null);
    }

    if (moneyIconImage == null) {
      moneyIconImage = loadImage("yinzi", 4, null);
    }

    if (confirmIcons == null) {
      confirmIcons = loadImage("ok", 4, null);
    }

    if (slashImage == null) {
      slashImage = loadImage("spr", 4, null);
    }

    if (changeRole == null) {
      changeRole = loadImage("changerole", 4, null);
    }

    itemList = new ListMenu(null, null, 0, 0, 1, 1, 10);
    confirmMenu = new ListMenu(null, null, 0, 0, 1, 1, 10);
    menuDescLabel = new TextLabel("                   ", 95, 40,
                            smallFont.getHeight(), 1, smallFont);

    inMenu = false;
    mainMissionTab = true;
    // Leaving the game menu goes back to the map (18).
    returnState = 18;
    screenState = 7;
    menuIndex = 0;
    cursorRow = 0;
  }

  void showSaveSlots() {
    overwriteConfirmShown = false;
    for (int i = 0; i < archiveLabels.length; i++) {
      readSlotLabel(i);
    }
    saveSlotMenu = new ListMenu(null, archiveStatus, 0, 0, archiveLabels.length, 1,
                           190);
    saveSlotMenu.wrap = true;
    saveSlotMenu.computeLayout();
    saveSlotMenu.resetCursor();
    saveSlotMenu.activate();
    saveSlotMenu.centered = true;
    // The slot screens return to whichever state opened them.
    returnState = screenState;
    screenState = 6;
  }

  void showSoundOptions() {
    soundMenu = new ListMenu(null, soundLabel, 0, 0, 1, 1, 110);
    updateSoundLabel();
    soundMenu.centered = true;

    soundMenu.computeLayout();
    soundMenu.resetCursor();
    soundMenu.activate();
    returnState = screenState;
    screenState = 33;
  }

  void showInGameSoundOptions() {
    soundFromGameMenu=true;
    returnState = screenState;
    screenState = 33;
  }

  /*
   * 商城购买选项菜单
   */
  void openSystemMenu() {
    // The shop menu is only built when isDebugBuild is set; otherwise the key does nothing.
    if(!isDebugBuild)return;
    String[] bonusItemList = new String[4];
    bonusItemList[0] = "购买神行";
    if(!ignoreCollisions){
      bonusItemList[0] = "购买神行";
    }else{
      bonusItemList[0] = "神行已获得";
    }

    if (dialogState == 0) {
      bonusItemList[1] = "双倍经验";
    }
    else if (dialogState == 1) {
      bonusItemList[1] = "四倍经验";
    }
    else if (dialogState == 2) {
      bonusItemList[1] = "四倍经验已获得";
    }
    for(int i=0; i<menuParty.size(); i++){
      if(levelStats[((Card)menuParty.elementAt(i)).id][8] < 50){
        hasLowLevelUnit = true;
      }else{
        hasLowLevelUnit = false;
      }
    }
    if (hasLowLevelUnit) {
      bonusItemList[3] = "连升3级";
    }
    else {
      bonusItemList[3] = "角色等级已满";
    }

    if (animationStep == 0) {
      bonusItemList[2] = "购买2倍金钱奖励";
    }
    else if (animationStep == 1) {
      bonusItemList[2] = "2倍金钱(已购买)";
    }
    bonusPanel = new ListMenu(null, bonusItemList, 70, 40, bonusItemList.length, 1, 100);
    bonusPanel.popup = true;
    bonusPanel.resetCursor();
    screenState = 114;
  }

  void showLoadSlots() {
     loadConfirmShown = false;
    for (int i = 0; i < archiveLabels.length; i++) {
      readSlotLabel(i);
    }

    loadSlotMenu = new ListMenu(null, archiveStatus, 0, 0, archiveLabels.length, 1, 190);

    loadSlotMenu.centered = true;
    loadSlotMenu.wrap = true;
    loadSlotMenu.computeLayout();
    loadSlotMenu.resetCursor();
    loadSlotMenu.activate();
    returnState = screenState;
    screenState = 5;
  }

  void showChoiceMenu() {
    choiceMenu = new ListMenu(null, choiceOptions, 0, 40, choiceOptions.length, 1, 130);
    choiceMenu.resetCursor();
    choiceMenu.popup = true;
    screenState = 101;
  }

  void applyAction(Actor actor) {
    actor.setAction(actor.direction, 3);
  }

  /**
   * When blocked, turns to a different direction (chance 1 always turns) and tries once more; a
   * second block leaves the actor standing in the new facing.
   */
  void stepOrTurn(Actor actor) {
    if (canMove(actor)) {
      actor.move(actor.direction);
    } else {
      randomizeDirection(actor, 1);

      if (canMove(actor)) {
        actor.move(actor.direction);
      }
    }
  }

  /**
   * 只画图片中 (srcX, srcY) 起、宽 width 高 height 的一块到 (x, y)
   */
  public static void drawImageRegion(Graphics graphics, Image image, int x, int y,
                                     int srcX, int srcY, int width, int height) {
    // Clips to the target box and shifts the whole image so that only the wanted part shows.
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - srcX, y - srcY, 20);
  }

  void repaintNow() {
    // serviceRepaints blocks until paint has finished, so each frame is drawn before the loop
    // sleeps.
    repaint();
    serviceRepaints();
  }

  void playMusic(int type) {
    // Nothing plays while sound is off. Type 1 plays musicPath and 2 the battle tune, both
    // looping; 3 plays the logo tune once.
    if (musicState > 0) {
      if (musicPlayer != null) {
        musicPlayer.stop();
        musicPlayer = null;
      }
      String path = null;
      switch (type) {
        case 1:
          path = musicPath;
          break;
        case 2:
          path = "/zhandou.mid";
          break;
        case 3:
          path = "/logo.mid";
          break;
        default:
          break;
      }
      if (path != null) {
        if (type == 3) {
          musicPlayer = new MusicPlayer(path, 1);
        } else {
          musicPlayer = new MusicPlayer(path, -1);
        }
        musicPlayer.play();
      }
    }
  }

  /**
  * 按类型拼出资源路径并读取图片
  * @param name String
  * @param type int
  * @param suffix String
  * @return Image
  */
  public static Image loadImage(String name, int type, String paletteName) {

    // type picks the folder: 0 root, 1 gameRes, 2 map, 3 action, 4 Ui, 5 fightUi, 6 loading, 7
    // logo; names are lowercased. Any exception returns a blank 2 x 2 image instead.
    Image image = null;
    String imagePath = null;
    String palettePath = null;
    if (name != null) {
      name = name.toLowerCase();
    }
    if (paletteName != null) {
      paletteName = paletteName.toLowerCase();
    }
    try {
      switch (type) {
        case 0: {
          imagePath = "/" + name + ".p";
          break;
        }
        case 1: {
          imagePath = "/gameRes/" + name + ".p";
          break;
        }
        case 2: {
          imagePath = "/map" + name;
          break;
        }
        case 3: {
          imagePath = "/action/" + name + ".p";
          break;
        }
        case 4: {
          imagePath = "/Ui/" + name + ".p";
          break;
        }
        case 5: {
          imagePath = "/fightUi/" + name + ".p";
          break;
        }
         case 6: {//加载游戏loading
          imagePath = "/loading/" + name + ".p";
          break;
        }
         case 7: {
          imagePath = "/logo/" + name + ".p";
          break;
        }
        default:
          break;
      }

      if (paletteName != null) {
        switch (type) {
          case 0: {
            palettePath = "/" + paletteName + ".pt";
            break;
          }
          case 1: {
            palettePath = "/gameRes/" + paletteName + ".pt";
            break;
          }
          case 2: {
            palettePath = "/map" + paletteName + ".pt";
            break;
          }
          case 3: {
            palettePath = "/action/" + paletteName + ".pt";
            break;
          }
          case 4: {
            imagePath = "/Ui/" + name + ".pt";
            break;
          }
          default:
            break;
        }
      }

      String hashKey = null;
       if (paletteName == null) {
        hashKey = imagePath;
      }

      else {
        hashKey = imagePath + palettePath;
      }
      // A cached entry is reused; one whose value was cleared to null is loaded again in place.
      if (imageCache.containsKey(hashKey)) { //复用的时候
        image = (Image) imageCache.get(hashKey);

        if (image == null) {
          if (paletteName == null) {
            image = DrawUtil.createImage(imagePath);
          }
          else {
            image = DrawUtil.createImage(imagePath, palettePath);
          }
          imageCache.put(hashKey, image);
        }
      }
      else {
        if (paletteName == null) {
          image = DrawUtil.createImage(imagePath);
        }
        else {
          image = DrawUtil.createImage(imagePath, palettePath);

        }
        // Only action images (type 3) are cached on first load; other types are read again on
        // every call.
        if (type == 3) {
          imageCache.put(hashKey, image);
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      image = Image.createImage(2, 2);
    }
    return image;
  }

  /**
   * 读取对应动画序列
   */
  static Animation loadAnimation(String name, String[] imageNames, String[] palettes) {

    Animation animation;
    // The key appends the palettes array itself, whose string form is its identity, not its
    // contents, so only the same array object hits the cache; null palettes give a fixed "null"
    // suffix.
    String key = "/action/" + name.toLowerCase() + ".an";
    if (imageCache.containsKey(key + palettes)) { //复用的时候
      animation = (Animation) imageCache.get(key + palettes);
      // Images released by an actor are loaded back into the cached animation.
      if (animation.images == null) {
        animation.images = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
          if (palettes == null) {
            animation.images[i] = GameCanvas.loadImage(imageNames[i], 3, null);
          }
          else {
            animation.images[i] = GameCanvas.loadImage(imageNames[i], 3, palettes[i]);
          }
        }
      }
    }
    else {
      animation = Animation.load(key, imageNames, palettes);
      imageCache.put(key + palettes, animation);
    }
    return animation;

  }

  void clearEntities() {
    for (int i = 0; i < entities.size(); i++) {
      ( (Actor) entities.elementAt(i)).release();
    }

    entities.removeAllElements();
    respawningActors.removeAllElements();

    // After this every image and animation is loaded again when next needed.
    imageCache.clear();
    DrawUtil.collectGarbage();
  }

  void drawExitSoftKeys(Graphics graphics) {
    int yOffset;
    leftSoftLabel = null;
    rightSoftLabel = null;
    graphics.setClip(0, 0, 240, 320);
    yOffset = 320 - fontHeight;
    switch (screenState) {
      case 34: {
        rightSoftLabel = "是";
        leftSoftLabel = "否";

        drawOutlinedText(graphics, leftSoftLabel, 3, yOffset - 3, colorGreen, 0,
                         smallFont);
        drawOutlinedText(graphics, rightSoftLabel,
                        240 - smallFont.stringWidth(rightSoftLabel) - 3,
                        yOffset - 3, colorRed, -1, smallFont);
        break;
      }
      case 35: {
        rightSoftLabel = "退出";
        leftSoftLabel = "确认";
        drawOutlinedText(graphics, leftSoftLabel, 3, yOffset - 3, colorRed, -1,
                         smallFont);
        drawOutlinedText(graphics, rightSoftLabel,
                         240 -
                         smallFont.stringWidth(rightSoftLabel) - 3,
                         yOffset - 3, colorGreen, 0, smallFont);
        break;
      }
      default:
        break;
    }
  }

  /**
   * 按当前状态画左右软键的文字
   * @param graphics Graphics
   */
  void drawSoftKeys(Graphics graphics) {
    int yOffset;
    leftSoftLabel = null;
    rightSoftLabel = null;
    graphics.setClip(0, 0, 240, 320);

    // Picks the soft key labels for the state; the map shows the menu label and, only when
    // isDebugBuild is set, the shop label.
    switch (screenState) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 33:
      case 101:
      case 108:
      case 109:
      case 111:
      case 112:
      case 126: {
        rightSoftLabel = "返回";
        break;
      }
      case 7: {
        rightSoftLabel = "返回";
        break;
      }
      case 15: {
        if (BattleScreen.battleState != 2 && BattleScreen.battleState != 6 && BattleScreen.battleState != 18) {
          break;
        }
        rightSoftLabel = "返回";
        break;
      }
      case 18: {
        leftSoftLabel = "菜单";
        rightSoftLabel = "商城";
        if (!isDebugBuild) {
          rightSoftLabel = "";
        }
        break;
      }
      case 24:
      case 25: {
        rightSoftLabel = "继续";
        break;
      }
      case 36: {
        rightSoftLabel = "返回";
        leftSoftLabel = "确定";
        break;
      }
      case 39: {
        rightSoftLabel = "否";
        leftSoftLabel = "是";
        break;
      }
      case 114:
      case 115: {
        leftSoftLabel = "确定";
        rightSoftLabel = "返回";
        break;
      }
      default:
        break;
    }

    yOffset = 320 - fontHeight;
    // In battle the labels sit 35 px higher.
    if (inBattle) {
      yOffset = 320 - fontHeight - 35;
    }

    if (leftSoftLabel != null) {

      drawOutlinedText(graphics, leftSoftLabel, 3, yOffset - 3, colorBlack,
                       -1, smallFont);
      drawOutlinedText(graphics, leftSoftLabel, 3, yOffset - 3, -1,
                       colorBlack, smallFont);
    }

    if (rightSoftLabel != null) {
      // This label is not drawn as text; drawBottomBar draws backImage in its place.
      if (rightSoftLabel.equals("返回")) {
        drawBottomBar(graphics);
      }
      else {
        drawOutlinedText(graphics, rightSoftLabel,
                        240 - smallFont.stringWidth(rightSoftLabel) - 3,
                        yOffset - 3, colorBlack, -1, smallFont);

        drawOutlinedText(graphics, rightSoftLabel,
                        240 - smallFont.stringWidth(rightSoftLabel) - 3,
                        yOffset - 3, -1, colorBlack, smallFont);
      }
    }

  }

  void drawBackground(Graphics graphics) {
    graphics.setColor(colorBlack);
    graphics.fillRect(0, 0, 240, 320);
  if(logoImage!= null)
     graphics.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 0, 20);
  }

  void drawSortedUnits(Graphics graphics) {
    int[] entityKeys = new int[entities.size()];
    int[] order = new int[entities.size()];

    // Sort key is the foot line (y plus footOffset), so actors lower on screen are drawn over
    // those above; kind 7 gets -50 and is always drawn first.
    for (int i = 0; i < entityKeys.length; i++) {
      entityKeys[i] = ( (Actor) entities.elementAt(i)).posY +
          ( (Actor) entities.elementAt(i)).sprite.footOffset;
      if ( ( (Actor) entities.elementAt(i)).kind == 7) {
        entityKeys[i] = -50;
      }
      order[i] = i;
    }

    //按纵坐标排序，先画靠上的
    for (int i = 0; i < entities.size() - 1; i++) {
      int minKey = entityKeys[i];
      int minIndex = order[i];
      int best = i;

      for (int next = i + 1; next < entities.size(); next++) {
        if (entityKeys[next] < minKey) {
          minKey = entityKeys[next];
          minIndex = order[next];
          best = next;
        }
      }

      entityKeys[best] = entityKeys[i];
      entityKeys[i] = minKey;
      order[best] = order[i];
      order[i] = minIndex;
    }

    for (int i = 0; i < order.length; i++) {
      Actor actor = (Actor) entities.elementAt(order[i]);

      // Kinds 4, 9 and 11 are skipped here; 9 and 11 have their own passes.
      if (actor.kind ==
          4 || actor.kind == 9 || actor.kind == 11) {
        continue;
      }
      if (isOnScreen(actor)) {
        actor.draw(graphics,actor.posX+cameraX ,actor.posY +  cameraY);

        if (GameCanvas.debugShowTargets) {
          if (actor.collidable) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorRed);
            graphics.drawRect(actor.posX+actor.width / 2+ cameraX -
                              boxWidth / 2,
                              actor.posY +actor.height / 2+  cameraY -
                              boxHeight / 2, boxWidth,
                              boxHeight);
            if (HudController.mode == 5 &&
                player.overlaps(
                    actor.posX+actor.width / 2 -
                                  boxWidth / 2,
                                  actor.posY +actor.height / 2 -
                                  boxHeight / 2, boxWidth,
                                  boxHeight)) {
              messageBox.showText(spaceText);
            }
          }
        }
      }
    }
  }

    // draws the entities of layer 9
    void drawBackSprites(Graphics g)
    {
        Actor actor;

        // depth keys are computed, but the drawing keeps the list order
        int depthKeys[] = new int[entities.size()];
        int order[] = new int[entities.size()];
        for (int i = 0; i < depthKeys.length; i++)
        {
            actor = (Actor) entities.elementAt(i);
            depthKeys[i] = actor.posY + actor.sprite.footOffset;
            order[i] = i;
        }

        for (int i = 0; i < order.length; i++)
        {
            actor = (Actor) entities.elementAt(order[i]);
            if (actor.kind != 9)
            {
                continue;
            }
            if (isOnScreen(actor))
            {
                actor.draw(g, actor.posX + cameraX, actor.posY + cameraY);
            }
        }
    }

    // draws the entities of layer 11
    void drawFrontSprites(Graphics g)
    {
        Actor actor;

        // depth keys are computed, but the drawing keeps the list order
        int depthKeys[] = new int[entities.size()];
        int order[] = new int[entities.size()];
        for (int i = 0; i < depthKeys.length; i++)
        {
            actor = (Actor) entities.elementAt(i);
            depthKeys[i] = actor.posY + actor.sprite.footOffset;
            order[i] = i;
        }

        for (int i = 0; i < order.length; i++)
        {
            actor = (Actor) entities.elementAt(order[i]);
            if (actor.kind != 11)
            {
                continue;
            }
            if (isOnScreen(actor))
            {
                actor.draw(g, actor.posX + cameraX, actor.posY + cameraY);
            }
        }
    }

    public void paint(Graphics g)
    {
        drawScreen(g);
    }

    /**
     * Map states draw lower tiles, sorted actors, upper tiles, then kind 11 and kind 9 actors; the
     * second switch adds the overlay of each state on top.
     */
    public void drawScreen(Graphics graphics)
    {
        graphics.setFont(smallFont);
        if (tileMap != null)
        {
            tileMap.setOffset(-cameraX, -cameraY);
        }
        switch (screenState)
        {
        case 1:
            drawTitleMenu(graphics);
            break;

        case 7:
        case 11:
        case 12:
        case 18:
        case 23:
        case 33:
        case 4:
        case 10:
        case 101:
        case 109:
        case 111:
        case 112:
        case 114:
        case 115:
        case 116:
        case 125:
        case 126:
            // In battle, and for a message shown over a battle, the battle screen replaces the
            // map.
            if (inBattle || returnState == 15 && screenState == 11)
            {
                break;
            }
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            if (!isPaintEnabled)
            {
                if (!hideScene && tileMap != null)
                {
                    tileMap.drawLower(graphics, 0, 0);
                }
                drawSortedUnits(graphics);
                if (!hideScene && tileMap != null)
                {
                    tileMap.drawUpper(graphics, 0, 0);
                }
                drawFrontSprites(graphics);
                drawBackSprites(graphics);
            }
            if (bannerText != null)
            {
                // The banner slides in from the right 2 px per frame until hintOffsetX reaches 3,
                // then stays, and from 100 on moves up out of view; after 50 idle frames it is
                // held at 80, still in view.
                drawOutlinedText(graphics, bannerText, 240 - smallFont.stringWidth(bannerText) - (hintOffsetX < 3 ? hintOffsetX : 3), 2 - (hintOffsetX < 100 ? 0 : hintOffsetX - 100), 0, colorYellow, smallFont);
                if (hintOffsetX < 500)
                {
                    hintOffsetX += 2;
                    if (hintStep > 50)
                    {
                        if (hintOffsetX > 80)
                        {
                            hintOffsetX = 80;
                        }
                    }
                }
            }
            break;

        default:
            break;
        }
        if (inBattle)
        {
            graphics.setClip(0, 0, 240, 320);
            battleScreen.render(graphics);
        }

        switch (screenState)
        {
        case 0:
            drawBackground(graphics);
            break;

        case 34:
            if (endImage == null)
            {
                endImage = loadImage("last", 0, null);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(endImage, (240 - endImage.getWidth()) >> 1, (320 - endImage.getHeight()) >> 1, 0);
            graphics.setColor(colorWhite);
            graphics.drawString("确认退出",
                                (240 - smallFont.stringWidth("确认退出")) >> 1, 160, 0);

            drawExitSoftKeys(graphics);
            break;

        case 35:
            if (endImage == null)
            {
                endImage = loadImage("last", 0, null);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(endImage, (240 - endImage.getWidth()) >> 1, (320 - endImage.getHeight()) >> 1, 0);
            graphics.setColor(colorWhite);
            graphics.drawString("更多精彩游戏",
                                (240 - smallFont.stringWidth("更多精彩游戏")) >> 1, 130, 0);
            graphics.drawString("尽在游戏频道",
                                (240 - smallFont.stringWidth("更多精彩游戏")) >> 1, 160, 0);
            graphics.drawString("wap.gameportal.example",
                                (240 - smallFont.stringWidth("wap.gameportal.example")) >> 1, 190, 0);

            drawExitSoftKeys(graphics);
            break;

        case 36:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(colorWhite);
            graphics.drawString("连接网络",
                                (240 - smallFont.stringWidth("连接网络")) >> 1, 130, 0);
            graphics.drawString("并退出游戏",
                                (240 - smallFont.stringWidth("并退出游戏")) >> 1, 160, 0);

            drawSoftKeys(graphics);
            break;

        case 37:
            paintSplash(graphics);
            break;

        case 38:
            paintSoundPrompt(graphics);
            break;

        case 39:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(colorWhite);
            graphics.drawString("确认返回主菜单",
                                (240 - smallFont.stringWidth("确认返回主菜单")) >> 1, 160, 0);
            drawSoftKeys(graphics);
            break;


        case 24:
            graphics.setColor(colorBlack);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            // With fadeLevel 0 the cover closes 2 per frame, then the story box counts 600 frames
            // and closes itself.
            if (fadeLevel == 0)
            {
                fadeOffset -= 2;
                if (fadeOffset < 0)
                {
                    fadeOffset = 0;
                }
                if (fadeOffset == 0)
                {
                    DrawUtil.fillTranslucentRect(graphics, 0x66000000, 0, 40, 240, 220);
                    graphics.setClip(0, 40, 240, 220);
                    storyTicks++;
                    if (storyTicks > 600)
                    {
                        restoreState();
                    }
                }
            }
            else if (fadeLevel == 5)
            {
                storyLabel.setText(

                    storyLabel.text, storyLabel.getWidth(), 180, smallFont.getHeight(), 1, smallFont);
                storyLabel.scroll();
                storyLabel.update();
                storyLabel.draw(graphics, 20, 70, 15592619, colorBlack, true);
            }
            graphics.setClip(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8DF3\u8FC7", 90, 10, colorYellow, 0);
            break;

        case 25:
        {
            // The first two frames stay black; updateFrame counts them in frameCounter.
            if (frameCounter < 2)
            {
                graphics.setColor(colorBlack);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                break;
            }
            int boxTop = 80;
            int boxHeight = 30;
            int lineLength = creditLines[pageLine].length();
            int textX = 25;
            int textY = boxTop + ((boxHeight - (fontHeight + 2 << 1)) >> 1) + 3;
            graphics.setClip(textX - 1, textY - 1, 240, 180);
            graphics.setColor(colorWhite);
            // Types one character per frame; a finished line moves down one row and the next
            // begins.
            graphics.drawString(creditLines[pageLine].substring(0, charIndex), textX, textY + pageLine * fontHeight, 20);
            if (charIndex <= lineLength - 1)
            {
                charIndex++;
            }
            else if (pageLine < creditLines.length - 1)
            {
                pageLine++;
                charIndex = 0;
            }
            graphics.setClip(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8DF3\u8FC7", 90, 10, colorYellow, 0);
            break;
        }

        case 11:
        case 12:
            if (returnState == 7)
            {
                drawGameMenu(graphics);
            }
            if (messageMenu != null && messageLines.length > 0)
            {
                messageMenu.draw(graphics);
            }
            graphics.setClip(0, 0, 240, 320);
            if (messageMenu != null && !messageMenu.closed)
            {
                blinkTick++;
                if (blinkTick % 15 < 8 && messageMenu.ready)
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u7EE7\u7EED", (240 - smallFont.stringWidth("\u6309\u786E\u5B9A\u952E\u7EE7\u7EED")) / 2, messageMenu.y + messageMenu.getHeight() + 20, colorYellow, 0);
                }
            }
            break;

        case 2:
            drawLoadingScreen(graphics);
            break;

        case 3:
            drawHelpList(graphics);
            break;

        case 4:
            drawInfoPanel(graphics);
            break;

        case 5:
            if (!loadConfirmShown)
            {
                loadSlotMenu.draw(graphics);
                break;
            } else
            {
                loadConfirmMenu.draw(graphics);
                break;
            }

        case 6:
            if (!overwriteConfirmShown)
            {
                saveSlotMenu.draw(graphics);
                break;
            } else
            {
                overwriteConfirmMenu.draw(graphics);
                break;
            }

        case 7:
            drawGameMenu(graphics);
            break;

        default:
            break;

        case 10:
            paintBoard(graphics, 255, 65);
            break;
        case 33:
        {
            if (!soundFromGameMenu)
            {
                soundMenu.draw(graphics);
                animFrame++;
                int arrowTop = 110;
                int leftArrowX = soundMenu.x - 20;
                int rightArrowX = soundMenu.x + soundMenu.width + 25;
                if (animFrame % 10 < 5)
                {
                    leftArrowX -= 3;
                    rightArrowX += 3;
                }
                else
                {
                    leftArrowX += 3;
                    rightArrowX -= 3;
                }
                DrawUtil.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftArrowX - 15, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                DrawUtil.drawRegion(graphics, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightArrowX, arrowTop + (100 - arrowLeftImage.getHeight() >> 1));
                break;
            }
            drawTiledFrame(graphics, panelX, panelY, panelWidth, panelHeight, spriteSheet, 33, 43, 21, 15);

            graphics.setClip(0, 0, 240, 320);
            int sideRows = panelHeight / 2;
            int topTiles = panelWidth / 6;
            int bottomTiles = panelWidth / 2;
            for (int row = 0; row < sideRows; row++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 15, 33, 4, 2, 0, panelX, panelY + row * 2);
                DrawUtil.drawRegion(graphics, spriteSheet, 15, 33, 4, 2, 2, panelWidth + panelX - 2, panelY + row * 2);
            }

            for (int tile = 0; tile < topTiles; tile++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 32, 0, 6, 7, 0, panelX + 6 * tile, panelY);
            }

            DrawUtil.drawRegion(graphics, spriteSheet, 39, 0, 12, 9, 0, (panelX + ((panelWidth - 8) >> 1)) - 12, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 39, 0, 12, 9, 0, panelX + ((panelWidth - 8) >> 1) + 8, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 52, 0, 8, 11, 0, panelX + ((panelWidth - 8) >> 1), panelY);

            DrawUtil.drawRegion(graphics, spriteSheet, 0, 0, 31, 22, 0, panelX - 16, panelY);
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 0, 31, 22, 2, panelX + panelWidth - 15, panelY);

            graphics.setClip(panelX + 4, panelY + 180, panelWidth - 8, 20);
            int footerTiles = (panelWidth - 8) / 21,
                    footerLowHeight = 5;
            for (int tile = 0; tile < footerTiles; tile++)
            {
                graphics.drawRegion(spriteSheet, 33, 43, 21, 15, 0, panelX + 4 + tile * 21, panelY + 180, 20);
                graphics.drawRegion(spriteSheet, 33, 43, 21, footerLowHeight, 0, panelX + 4 + tile * 21, panelY + 180 + 15, 20);
            }
            graphics.setColor(0x784830);
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            for (int tile = 0; tile < bottomTiles; tile++)
            {
                DrawUtil.drawRegion(graphics, spriteSheet, 19, 62, 2, 6, 0, panelX + tile * 2, panelY + panelHeight - 6);
            }
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 57, 18, 10, 0, panelX - 4, panelY + panelHeight - 11);
            DrawUtil.drawRegion(graphics, spriteSheet, 0, 57, 18, 10, 2, panelX + panelWidth - 14, panelY + panelHeight - 11);
            graphics.setClip(panelX, panelY, 140, 130);
            String onOff = onOffLabels[musicState];
            soundLabel[0] = "\u58F0\u97F3\uFF1A";
            String soundText = (new StringBuffer()).append(soundLabel[0]).append(onOff).toString();
            graphics.setColor(0x78302e);
            graphics.drawString(soundText, panelX + ((panelWidth - smallFont.stringWidth(soundText)) >> 1), panelY + 60, 20);
            DrawUtil.drawImage(graphics, arrowLeftImage, panelX + 20, panelY + 63, 2);
            DrawUtil.drawImage(graphics, arrowLeftImage, (panelX + panelWidth) - 30, panelY + 63, 0);
            break;
        }

        case 101:
            if (choiceMenu != null)
            {
                choiceMenu.draw(graphics);
            }
            break;
        case 109:
            menus.modeList.draw(graphics);
            break;

        case 111:
        case 112:
        {
            if (moneyDigitsImage == null)
            {
                moneyDigitsImage = loadImage("nummoney", 4, null);
            }
            menus.itemList.draw(graphics);

            graphics.setClip(0, 0, 240, 320);

            graphics.setColor(colorYellow);
            String moneyLabel = "\u5F53\u524D\u6301\u6709\u91D1\u94B1\uFF1A";
            int menuHeight = menus.itemList.getHeight();
            drawPanel(graphics, panelX, menuHeight + 60, 180, 64);
            if (descLabel == null ||
                    itemDescs[shopItemIds[menus.itemList.selectedIndex]] != descLabel.text)
            {
                descLabel = new TextLabel(itemDescs[shopItemIds[menus.itemList.selectedIndex]], 122, 65, smallFont.getHeight(), 1, smallFont);
            }
            descLabel.setText(itemDescs[shopItemIds[menus.itemList.selectedIndex]], 34 + 96, 2 * fontHeight, smallFont.getHeight(), 1, smallFont);
            descLabel.update();
            descLabel.draw(graphics, panelX + 20, menuHeight + 60 + 8, colorYellow, 0, false);
            if (isBuying)
            {
                drawPanel(graphics, 20, 2, 200, 194);
                graphics.setClip(20 + 7, 2 + 3, 200 - 17, 194 - 10);
                DrawUtil.drawText(graphics, itemNames[shopItemIds[menus.selectedIndex]], 90, 30, colorYellow, 0);
                DrawUtil.drawText(graphics, (new StringBuffer()).append("\u6570\u91CF\uFF1A").append(buyCount).toString(), 20 + 19, 50, colorYellow, 0);
                DrawUtil.drawText(graphics, (new StringBuffer()).append("\u4EF7\u94B1\uFF1A").append(buyCount * itemPrices[menus.selectedIndex]).toString(), 20 + 19, 70, colorYellow, 0);
                String hint = "\u6309\u5DE6\u53F3\u952E\u9009\u62E9\u6570\u91CF";
                DrawUtil.drawText(graphics, hint, 20 + 19, 90 + 20, 0x4cf4ff, 0);
                if (menus.mode == 0)
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u8D2D\u4E70", 20 + 19, 130, 0x4cf4ff, 0);
                }
                else
                {
                    DrawUtil.drawText(graphics, "\u6309\u786E\u5B9A\u952E\u5356\u51FA", 20 + 19, 130, 0x4cf4ff, 0);
                }
                DrawUtil.drawText(graphics, moneyLabel, 20 + 19, 150, colorYellow, 0);
                drawNumber(graphics, moneyDigitsImage, gold, 37 + smallFont.stringWidth(moneyLabel), 150 + (moneyDigitsImage.getHeight() >> 1), 6);
                if (notEnoughGold)
                {
                    messageBox.showText("\u771F\u9057\u61BE\uFF0C\u94B1\u4E0D\u591F", 0, true, false);
                }
            }
            break;
        }

        case 114:
            if (bonusPanel != null)
            {
                bonusPanel.draw(graphics);
            }
            break;

        case 115:
            if (!battleMenu.items[0].equals("\u5173\u95ED\u9047\u654C\u5F00\u5173") && !battleMenu.items[0].equals("\u5F00\u542F\u9047\u654C\u5F00\u5173"))
            {
                drawOutlinedText(graphics, smsMessage, 240 - smallFont.stringWidth(smsMessage) >> 1, 320 - (fontHeight << 1) - 5, 0, colorYellow, smallFont);
            }
            if (battleMenu != null)
            {
                battleMenu.draw(graphics);
            }
            break;

        case 116:
            if (reviveMenu != null)
            {
                reviveMenu.draw(graphics);
            }
            break;

        case 124:
            drawSendingScreen(graphics);
            break;
        case 125:
            if (buttonJ != null)
            {
                buttonJ.draw(graphics);
            }
            break;

        case 126:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(colorBlack);
            graphics.fillRect(0, 0, 240, 320);
            DrawUtil.drawText(graphics, "\u6682\u505C\u4E2D",
                       (240 - smallFont.stringWidth("\u6682\u505C\u4E2D")) / 2,  160,  colorBlack, colorWhite);
            DrawUtil.drawText(graphics, "\u6309\u53F3\u8F6F\u952E\u8FD4\u56DE",
                       (240 - smallFont.stringWidth("\u6309\u53F3\u8F6F\u952E\u8FD4\u56DE")) / 2,  160 + smallFont.getHeight() + 5,  colorBlack, colorWhite);
            break;
        }
        drawSoftKeys(graphics);
        if (flashActive && flashCounter % 2 == 0)
        {
            graphics.setColor(colorWhite);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    // loading screen with its progress bar
    void drawLoadingScreen(Graphics g)
    {
        if (loadingBarImage != null && loadingMarkerImage != null
                && loadingSprite != null)
        {
            g.setColor(colorBlack);
            g.fillRect(0, 0, 240, 320);

            if (HudController.skipLoadingScreen)
            {
                return;
            }

            if (tipLabel != null)
            {
                tipLabel.draw(g, 20, 40, 0xffa40f, 0, false);
            }
            g.setClip(24, 171, 196, 40);
            // Bar width is 196 * loaded / total + 4: 5 of 10 steps gives 102. totalSteps must not
            // be 0.
            int progressWidth = 196 * HudController.loadedSteps / HudController.totalSteps + 4;
            DrawUtil.drawImage(g, loadingBarImage, 2, 170, 0);
            DrawUtil.drawImage(g, loadingMarkerImage,  65 + progressWidth, 177, 0);
            // The loading sprite appears only once the bar is past 150 px.
            if (loadingSprite != null && progressWidth > 150)
            {
                loadingSprite.draw(g, 55 + progressWidth, 171);
                loadingSprite.frameIndex++;
                short actionFrameCount = loadingSprite.animation.actions[loadingSprite.action].frameCount;
                if (loadingSprite.frameIndex > actionFrameCount - 1)
                {
                    loadingSprite.frameIndex = 0;
                }
            }
        }
    }

	/**
	 * Dialogue board: portrait and speaker name above it, a tiled background, a border and two
	 * text lines typed one character per frame.
	 */
	void paintBoard(Graphics graphics, int top, int height) {
		graphics.setClip(0, 0, 240, 320);
		if (this.portraitImage != null) {
			if (portraitOnLeft) {
				DrawUtil.drawImage(graphics, portraitImage, 0, 320 - portraitImage.getHeight() - 60, 2);
				drawOutlinedText(graphics, speakerName, portraitImage.getWidth() + 5, top - 2 - fontHeight, colorWhite, 0, smallFont);
			} else {
				DrawUtil.drawImage(graphics, portraitImage, 240 - portraitImage.getWidth(), 320 - portraitImage.getHeight() - 60, 0);
				drawOutlinedText(graphics, speakerName, 240 - portraitImage.getWidth() - smallFont.stringWidth(speakerName), top - 2 - fontHeight, colorWhite, 0, smallFont);
			}
		} else {
			drawOutlinedText(graphics, speakerName, 10, top - 2 - fontHeight, colorWhite, 0, smallFont);
		}

		int width = 240;
		int left = 0;

		// 背景块 21*15
		int columns = (width - 10) / 21;
		// Full 21 x 15 tiles plus a partial column and row: width 240 gives 10 full columns and a
		// 20-px rest.
		int restWidth = (width - 10) % 21;
		int rows = (height - 6) / 15;
		int restHeight = (height - 6) % 15;

		graphics.setClip(left + 3, top + 3, width, height);
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				DrawUtil.drawRegion(graphics, spriteSheet, 33, 43, 21, 15, 0, left + 5 + i * 21, top + 3 + j * 15);
			}
			DrawUtil.drawRegion(graphics, spriteSheet, 33, 43, 21, restHeight, 0, left + 5 + i * 21, top + 3 + rows * 15);
		}
		for (int j = 0; j < rows; j++) {
			DrawUtil.drawRegion(graphics, spriteSheet, 33, 43, restWidth, 15, 0, left + 3 + columns * 21, top + 3 + j * 15);
		}
		DrawUtil.drawRegion(graphics, spriteSheet, 33, 43, restWidth, restHeight, 0, left + 3 + columns * 21, top + 3 + rows * 15);

		// 边
		int hEdges = (width - 18) / 4;
		int vEdges = height / 4;
		for (int i = 0; i < hEdges; i++) {
			DrawUtil.drawRegion(graphics, spriteSheet, 15, 29, 4, 3, 0, left + 8 + i * 4, top + 3);
			DrawUtil.drawRegion(graphics, spriteSheet, 15, 29, 4, 3, 0, left + 8 + i * 4, top + height - 3);
		}
		for (int i = 0; i < vEdges; i++) {
			DrawUtil.drawRegion(graphics, spriteSheet, 22, 34, 3, 4, 0, left + 5, top + 3 + i * 4);
			DrawUtil.drawRegion(graphics, spriteSheet, 22, 34, 3, 4, 0, left + width - 8, top + 3 + i * 4);
		}

		// 角落
		DrawUtil.drawRegion(graphics, spriteSheet, 0, 58, 18, 10, 1, left, top);
		DrawUtil.drawRegion(graphics, spriteSheet, 0, 58, 18, 10, 3, left + width - 18, top);
		DrawUtil.drawRegion(graphics, spriteSheet, 0, 58, 18, 10, 0, left, top + height - 7);
		DrawUtil.drawRegion(graphics, spriteSheet, 0, 58, 18, 10, 2, left + width - 18, top + height - 7);

		if (this.pageComplete) {
			graphics.setClip(225, 300 + this.arrowBob, arrowDownImage.getWidth(), arrowDownImage.getHeight());
			graphics.drawImage(arrowDownImage, 225, 300 + this.arrowBob, Graphics.TOP | Graphics.LEFT);
		}

		int x = 20;
		int y = top + (height - (fontHeight + 2) * 2 >> 1) + 4;
		graphics.setClip(x, y, 240, 50);

		graphics.setColor(0x996633);

		// Phase 0 types the first line, phase 1 shows it and types the second, phase 2 shows both;
		// a page with one line left is complete after phase 1.
		if (this.pageTypingPhase == 0) {
			int len = pageTexts[this.pageLine].length();
			if (this.charIndex <= len - 1) {
				this.charIndex += 1;
				graphics.drawString(pageTexts[this.pageLine].substring(0, this.charIndex), x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				this.pageTypingPhase += 1;
				this.charIndex = 0;
			}
		}
		if (this.pageTypingPhase == 1) {
			graphics.drawString(pageTexts[this.pageLine], x, y, Graphics.TOP | Graphics.LEFT);
			if (pageTexts.length - this.pageLine < 2) {
				this.pageComplete = true;
				return;
			}
			int len = pageTexts[this.pageLine + 1].length();
			if (this.charIndex <= len - 1) {
				this.charIndex += 1;
				graphics.drawString(pageTexts[this.pageLine + 1].substring(0, this.charIndex), x, y + fontHeight, Graphics.TOP | Graphics.LEFT);
			} else {
				this.pageTypingPhase += 1;
				this.charIndex = 0;
			}
		}

		if (this.pageTypingPhase == 2) {
			this.pageComplete = true;
			for (int i = 0; i < 2; i++) {
				graphics.drawString(pageTexts[this.pageLine + i], x, y + i * fontHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * One player step: fires a tile event when the centre enters a new tile, tries to move, slides
	 * sideways round corners and counts encounter steps.
	 */
	void tryMovePlayer(int direction) {
		player.setDirection(direction);
		int centerX = player.posX + player.sprite.width / 2;
		int centerY = player.posY + player.sprite.height / 2;
		String eventName = messageBox.findTileEvent(centerX / tileMap.tileWidth, centerY / tileMap.tileHeight);
		int currentTileIndex = tileIndexAt(centerX, centerY);// 取出当前所在的格子序号
		// Only on entering a different tile, so standing on an event tile does not repeat it.
		if (this.lastTileIndex != currentTileIndex && HudController.mode == 5 && eventName != null) {
			messageBox.showText(new StringBuffer().append("/").append(eventName).toString());
		}
		this.lastTileIndex = currentTileIndex;// 保存当前帧处于的格子序号
		player.wantedDirection = direction;

		byte moveDirection = -1; // 能够移动时的方向，-1 为不能移动
		if (canMove(player)) {
			isMenuOpen = false;
			moveDirection = player.direction;
			player.setDirection(player.wantedDirection);
		} else {
			// Sideways sliding is not tried while bumping an NPC or during a touch event.
			if (!heroBumpedNpc && !touchEventRunning) {
				freeDirection = checkCollisionDirection();
				isMenuOpen = true;
			} else {
				freeDirection = -1;
			}
			if (freeDirection == -1) {
				player.setDirection(player.wantedDirection);
			} else {
				player.setDirection(freeDirection);
				if (canMove(player)) {
					moveDirection = player.direction;
				}
			}
		}
		if (!autoPlay && HudController.mode == 5) {
			this.encounterSteps++;
			// The jitter is drawn again each step and nextInt() % 30 lies in -29..29, so each step
			// is compared with a fresh threshold between 21 and 79; blocked attempts count too.
			encounterJitter = random.nextInt() % encounterJitterRange;
			if (this.encounterSteps > encounterMinSteps + encounterJitter) {
				this.encounterSteps = 0;
				// On maps without enemyUnitIds the counter still resets but no battle starts.
				if (battleScreen.enemyUnitIds != null) {
					battleScreen.enterStage(0);
				}
			}
		}
		if (moveDirection != -1) {
			movePlayer(moveDirection);
		}
	}

	/**
	 * One direction per frame, checked in the order up, right, left, down.
	 */
	void updateMovement() {
		if (walkUp) {
			tryMovePlayer(0);
		} else if (walkRight) {
			tryMovePlayer(3);
		} else if (walkLeft) {
			tryMovePlayer(2);
		} else if (walkDown) {
			tryMovePlayer(1);
		}
	}

	/**
	 * Tests the position one speed step ahead against map bounds, tiles and other actors; as side
	 * effects it records bumps and starts touch events.
	 */
	boolean canMove(Actor actor) {
		if (actor == player && touchEventRunning) {
			return false;
		}
		isMysteryMonsterActive = false;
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
		// The top test subtracts a full sprite height, keeping one height of margin at the top of
		// the map.
		if (posX > 0 && posY - height > 0 && posX + width < tileMap.width && posY + height < tileMap.height) {
			// The dash skips only tiles and actors; map bounds still apply.
			if (actor == player && ignoreCollisions) {
				return true;
			}

			// Every tile under the sprite box is tested: a 24-px sprite at x 20 on 16-px tiles
			// covers columns 1 to 2.
			int firstCol = posX / tileMap.tileWidth;
			int firstRow = posY / tileMap.tileHeight;
			int lastCol = (posX + actor.sprite.width) / tileMap.tileWidth;
			int lastRow = (posY + actor.sprite.height) / tileMap.tileHeight;
			for (int col = firstCol; col <= lastCol; col++) {
				for (int row = firstRow; row <= lastRow; row++) {
					if (!tileMap.isTilePassable(col, row)) { // 是否可以走到 x，y
						if (actor == player) {
							heroBumpedNpc = false;
							npcBumpedHero = false;
						}
						return false;
					}
				}
			}

			for (int k = 0; k < entities.size(); k++) {
				Actor other = (Actor) entities.elementAt(k);
				// Ignored: kind 0 other than the player, and kinds 4, 5, 7, 9 and 11; kind 1 is
				// passed through on either side while autoPlay is on.
				if (!other.equals(actor) && (other.kind != 0 || other.equals(player)) && other.kind != 4
						&& other.kind != 5 && other.kind != 9 && other.kind != 11 && other.kind != 7
						&& (other.kind != 1 || !autoPlay) && (actor.kind != 1 || !autoPlay)) {
					if (other.overlaps(posX, posY, actor.sprite.width, actor.sprite.height)) {
						if (actor.equals(player)) {
							// A kind 1 actor starts its touch script once; touchEventRunning
							// blocks repeats and also stops the player from moving.
							if (other.kind == 1 && !touchEventRunning && HudController.mode == 5 && !autoPlay) {
								touchEventRunning = true;
								other.isBlocking = true;
								eventIdentifier = other.key;
								messageBox.showText(other.message);
							}
							if (other.kind == 2 || other.kind == 3) {
								heroBumpedNpc = true;
								contactActorKey = other.key;
							}
							return false;
						}
						if (actor.kind == 1 || actor.kind == 3 || actor.kind == 6 || actor.kind == 2) {
							if (other.equals(player)) {
								if (actor.kind == 1 && !touchEventRunning && HudController.mode == 5 && !autoPlay) {
									touchEventRunning = true;
									actor.isBlocking = true;
									eventIdentifier = actor.key;
									messageBox.showText(actor.message);
								} else {
									npcBumpedHero = true;
									contactActorKey = actor.key;
								}
							}
							return false;
						}
					}
				}
			}

			// A free step clears the bump flags, so talking needs a bump that is still in place.
			if (actor == player) {
				heroBumpedNpc = false;
			} else if (contactActorKey == actor.key) {
				npcBumpedHero = false;
				heroBumpedNpc = false;
			}
			return true;
		}
		return false;
	}

	void updateSoundLabel() {
		String state = onOffLabels[musicState];
		soundLabel[0] = "声音：";
		if (soundMenu != null) {
			soundMenu.items[0] = new StringBuffer().append(soundLabel[0]).append(state).toString();
		}
	}

	void randomizeDirection(Actor actor, int chance) {
		int newDirection = actor.direction;
		// nextInt() % chance is 0 about once in chance tries; chance 1 always changes direction,
		// and a new direction always differs from the old one.
		if (random.nextInt() % chance == 0) {
			while (newDirection == actor.direction) {
				newDirection = Math.abs(random.nextInt()) % 4;
			}
		}
		actor.setDirection(newDirection);
	}

	int tileIndexAt(int pixelX, int pixelY) {
		// Row-major index: with 16-px tiles and 20 columns, pixel (40, 50) is row 3, column 2,
		// index 62.
		return pixelY / tileMap.tileHeight * tileMap.columns + pixelX / tileMap.tileWidth;
	}

	// 根据当前帧的碰撞框更新角色的显示范围
	void updateBounds(Actor actor) {
		// Bounds come from the collision box of the first frame of the current action.
		short frameId = actor.sprite.actions[actor.actionIndex].frameIds[0];
		actor.boundsWidth = actor.sprite.frames[frameId].collision.width;
		actor.boundsHeight = actor.sprite.frames[frameId].collision.height;
		actor.boundsX = actor.posX + actor.sprite.frames[frameId].collision.x;
		actor.boundsY = actor.posY + actor.sprite.frames[frameId].collision.y;
	}

	boolean isOnScreen(Actor actor) {
		updateBounds(actor);
		// cameraX and cameraY are the negated top-left of the view (see centerCamera), hence
		// Math.abs.
		if (actor.boundsX + actor.boundsWidth > Math.abs(cameraX) && actor.boundsY + actor.boundsHeight > Math.abs(cameraY)
				&& actor.boundsX < Math.abs(cameraX) + 240 && actor.boundsY < Math.abs(cameraY) + 320) {
			return true;
		}
		return false;
	}

	/**
	 * Centres the view on the player's centre (120, 160 on the 240 x 320 screen) and clamps it to
	 * the map: a map 480 wide with the centre at 400 gives left 280, clamped to 240.
	 */
	void centerCamera() {
		int left = player.posX + player.sprite.width / 2 - 120;
		int top = player.posY + player.sprite.height / 2 - 160;
		if (left > tileMap.width - 240) {
			left = tileMap.width - 240;
		}
		if (left < 0) {
			left = 0;
		}
		if (top > tileMap.height - 320) {
			top = tileMap.height - 320;
		}
		if (top < 0) {
			top = 0;
		}
		cameraX = -left;
		cameraY = -top;
	}

	void movePlayer(int direction) {
		player.move(direction);
		centerCamera();
	}

	void resetGame(int mode) {
		// Modes 0 and 1 clear the world and script state; only mode 0 also stops the music and
		// frees menu images.
		if (mode == 0 || mode == 1) {
			choiceMenu = null;
			buttonB = null;
			menus.modeList = null;
			menus.itemList = null;
			menus.detailList = null;
			dialogImage = null;
			choiceScript = null;
			tileMap = null;
			DrawUtil.collectGarbage();
			if (mode == 0) {
				if (musicPlayer != null) {
					musicPlayer.stop();
				}
				clearMenus();
			}
			clearMap();
			clearEntities();
			HudController.callStack.removeAllElements();
			messageBox.lineIndex = 0;
			eventStep = 0;
			messageBox.scriptPath = " ";
			imageCache.clear();
		}
		if (mode == 0 && arrowLeftImage == null) {
			arrowLeftImage = loadImage("arrow_l", 1, null);
		}
	}

	// 按物品属性增减队员的能力值（sign 为 1 或 -1）
	static void applyItemEffect(int member, int item, int sign) {
		// Ids out of range, including -1 for an empty slot, are ignored; only positive bonuses
		// apply, so sign -1 exactly undoes sign 1.
		if (item >= 0 && item < itemCounts.length) {
			if (getAttr(item, 7) > 0) {
				levelStats[member][6] += sign * getAttr(item, 7);
			}
			if (getAttr(item, 8) > 0) {
				levelStats[member][7] += sign * getAttr(item, 8);
			}
			if (getAttr(item, 9) > 0) {
				levelStats[member][2] += sign * getAttr(item, 9);
			}
			if (getAttr(item, 10) > 0) {
				levelStats[member][3] += sign * getAttr(item, 10);
			}
			if (getAttr(item, 11) > 0) {
				levelStats[member][4] += sign * getAttr(item, 11);
			}
			if (getAttr(item, 12) > 0) {
				levelStats[member][9] += sign * getAttr(item, 12);
			}
			if (getAttr(item, 13) > 0) {
				levelStats[member][10] += sign * getAttr(item, 13);
			}
			// Current HP and MP are clamped after a maximum drops.
			if (levelStats[member][0] > levelStats[member][6]) {
				levelStats[member][0] = levelStats[member][6];
			}
			if (levelStats[member][1] > levelStats[member][7]) {
				levelStats[member][1] = levelStats[member][7];
			}
		}
	}

	static int getAttr(int item, int index) {
		return attrTable[item][index];
	}

	static int getStat(int unitType, int index) {
		return enemyStats[unitType][index];
	}

	/**
	 * Usable items have attribute 2 above 3 and at least one owned, in id order; null when there
	 * are none, which every caller checks.
	 */
	public static byte[] getSpecialItems() {
		int count = 0;
		byte[] found = new byte[itemCounts.length];
		for (int i = 0; i < itemCounts.length; i++) {
			if (getAttr(i, 2) > 3 && itemCounts[i] > 0) {
				found[count] = (byte) i;
				count++;
			}
		}
		byte[] result;
		if (count > 0) {
			result = new byte[count];
			for (int i = 0; i < count; i++) {
				result[i] = found[i];
			}
		} else {
			result = null;
		}
		return result;
	}

	// 用数字图片（10 个数字横排）绘制数值，返回绘制宽度
	public static int drawNumber(Graphics graphics, Image image, long value, int x, int y, int anchor) {
		// Negative values draw as 0. The image holds digits 0 to 9 side by side; 507 gives 3
		// digits, drawn as 5, 507 / 10 % 10 = 0 and 507 % 10 = 7, and returns 3 * digitWidth.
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
		for (int i = 0; i < digits; i++) {
			if (i == 0) {
				drawImageRegion(graphics, image, x, y, (int) ls[0] * digitWidth, 0, digitWidth, height);
			} else {
				ls[1] /= 10L;
				drawImageRegion(graphics, image, x + digitWidth * i, y, (int) (value / ls[1] % 10L * digitWidth), 0, digitWidth, height);
			}
		}
		return digits * digitWidth;
	}

	// Returns the side that is free to step aside to: 0 up, 1 down,
	// 2 left, 3 right, or -1 when neither side is passable.
	int checkCollisionDirection() {
		// Blocked up or down, it probes 16 and 32 px to each side at centre height and 16 px
		// ahead, left before right; blocked left or right, it probes above and below the same way,
		// up before down.
		int safeDis = 32;
		if (player.direction == 0 || player.direction == 1) {
			boolean frontLeftFar = tileMap.isPassable(player.posX + player.sprite.width / 2 - safeDis,
					player.posY + player.sprite.height / 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontLeftNear = tileMap
					.isPassable(player.posX + player.sprite.width / 2 - safeDis / 2, player.posY
							+ player.sprite.height
							/ 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontRightFar = tileMap.isPassable(player.posX + player.sprite.width / 2 + safeDis,
					player.posY + player.sprite.height / 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean frontRightNear = tileMap
					.isPassable(player.posX + player.sprite.width / 2 + safeDis / 2, player.posY
							+ player.sprite.height
							/ 2
							- (player.direction == 0 ? safeDis / 2 : -safeDis / 2));
			boolean leftFar = tileMap.isPassable(player.posX + player.sprite.width / 2
					- safeDis, player.posY + player.sprite.height / 2);
			boolean leftNear = tileMap.isPassable(player.posX + player.sprite.width / 2 - safeDis / 2,
					player.posY + player.sprite.height / 2);
			boolean rightFar = tileMap.isPassable(player.posX + player.sprite.width / 2 + safeDis,
					player.posY + player.sprite.height / 2);
			boolean rightNear = tileMap.isPassable(player.posX + player.sprite.width / 2 + safeDis / 2,
					player.posY + player.sprite.height / 2);
			if (frontLeftFar && leftFar && frontLeftNear && leftNear) {
				return 2;
			} else if (frontRightFar && rightFar && frontRightNear && rightNear) {

				return 3;
			} else {
				return -1;
			}
		} else if (player.direction == 2 || player.direction == 3) {

			boolean frontUpFar = tileMap.isPassable(player.posX + player.sprite.width / 2
					+ (player.direction == 3 ? safeDis / 2 : -safeDis / 2),
					player.posY + player.sprite.height / 2 - safeDis);
			boolean frontUpNear = tileMap
					.isPassable(player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 - safeDis
									/ 2);
			boolean frontDownFar = tileMap.isPassable(
					player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 + safeDis);
			boolean frontDownNear = tileMap
					.isPassable(player.posX + player.sprite.width / 2
							+ (player.direction == 3 ? safeDis / 2 : -safeDis
									/ 2), player.posY + player.sprite.height / 2 + safeDis
									/ 2);
			boolean upFar = tileMap.isPassable(player.posX + player.sprite.width / 2,
					player.posY + player.sprite.height / 2 - safeDis);
			boolean upNear = tileMap.isPassable(player.posX + player.sprite.width / 2,
					player.posY + player.sprite.height / 2 - safeDis / 2);
			boolean downFar = tileMap.isPassable(player.posX + player.sprite.width / 2, player.posY
					+ player.sprite.height / 2 + safeDis);
			boolean downNear = tileMap.isPassable(player.posX + player.sprite.width / 2, player.posY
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

	/**
	 * Game menu keys: at the first level (inMenu false) left and right switch among the four tabs;
	 * the second level works inside the tab.
	 */
	void handleInput() {
		// 第一级
		if (!inMenu) {
			if (isLeftKeyHeld()) {
				menuIndex = menuIndex == 0 ? (byte) 3 : --menuIndex;
				refreshMenuItems();
			} else if (isRightKeyHeld()) {
				menuIndex = menuIndex == 3 ? (byte) 0 : ++menuIndex;
				refreshMenuItems();
			} else if (isFireHeld()) {
				inMenu = true;
				refreshMenuItems();
			} else if (isRightSoftHeld()) {
				releaseImages();
				screenState = 18;
				// switch the effect timers between absolute and elapsed time
				for (int i = 0; i < respawningActors.size(); i++) {
					Actor respawning = (Actor) respawningActors.elementAt(i);
					respawning.lifeTicks = System.currentTimeMillis() - respawning.lifeTicks;
				}
			}
			switch (menuIndex) {
			case 0:
				// Key 11 steps through the party, wrapping at its size.
				if (InputState.isDown(11, true)) {
					this.cursorRow = (byte) (cursorRow + 1);
					if (this.cursorRow == menuParty.size()) {
						this.cursorRow = 0;
					}

				}
				break;
			default:
				break;
			}
		} else {
			if (isRightSoftHeld()) {
				menuCursor = 0;
				if (inDetail) {
					if (inConfirm) {
						// Back closes the innermost layer: the upgrade dialog, then the confirm
						// step, then the detail view, then the tab.
						if (menuIndex == 0 && roleTab == 1
								&& confirmDialogShown) {
							confirmDialogShown = false;
						} else {
							inConfirm = false;

						}
					} else {
						skillCursor = 0;
						skillRow = 0;
						cursorIndex = 0;
						inDetail = false;
					}

				} else {
					roleTab = 0;
					inMenu = false;
				}
			}
			switch (menuIndex) {
			case 0:
				if (!inDetail) {
					if (isUpHeld()) {
						this.roleTab = (byte) (roleTab < 1 ? 2
								: --roleTab);
						refreshMenuItems();
					}
					if (isDownHeld()) {
						this.roleTab = (byte) (roleTab > 1 ? 0
								: ++roleTab);
						refreshMenuItems();
					}
					if (isFireHeld() && roleTab != 0) {
						inDetail = true;
					}
					break;
				}
				switch (roleTab) {
				case 1: {
					if (!inConfirm) {
						if (isUpHeld()) {
							cursorIndex = cursorIndex < 1 ? (byte) 3 : --cursorIndex;
							refreshMenuItems();
						}
						if (isDownHeld()) {
							cursorIndex = cursorIndex > 2 ? (byte) 0 : ++cursorIndex;
							refreshMenuItems();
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
					// Card id 6 shares role 0's data.
					int selected = ((Card) menuParty.elementAt(this.cursorRow)).id;
					if (selected == 6) {
						selected = 0;
					}
					if (equippedItems[selected][cursorIndex] != -1) {
						if (isLeftSoftHeld()) {
							confirmDialogShown = false;
							// Upgrade rule: attribute 5 is the cost (0 means top level); the next
							// id (+1) holds the required level in attribute 6, and gold must
							// exceed the cost, so 500 gold cannot pay a cost of 500.
							if (getAttr(equippedItems[selected][cursorIndex],
									5) != 0
									&& levelStats[selected][8] >= getAttr(
											equippedItems[selected][cursorIndex]
													+ 1, 6)
									&& gold > getAttr(
											equippedItems[selected][cursorIndex],
											5)) {
								gold = gold
										- getAttr(
												equippedItems[selected][cursorIndex],
												5);
								messageBox
										.equip(selected, cursorIndex,
												equippedItems[selected][cursorIndex] + 1,
												false);
								itemList.setItems(null,
										new String[] { itemNames[equippedItems[selected][cursorIndex]] },
										22, 5, 1, 1, 80, 0);
							} else if (getAttr(
									equippedItems[selected][cursorIndex], 5) == 0) {
								messageBox
										.showText("已经为最高等级", 0, true, false);

							} else if (!(levelStats[selected][8] >= getAttr(
									equippedItems[selected][cursorIndex]
											+ 1, 6))) {
								messageBox
										.showText("等级不足", 0, true, false);

							} else {
								messageBox
										.showText("金币不足", 0, true, false);
							}

						} else if (isRightSoftHeld()) {
							confirmDialogShown = false;
						}
						break;
					}
					if (isFireHeld()) {
						confirmDialogShown = false;
						inConfirm = false;

					}
					break;
				}
				case 2: {
					int selected = ((Card) menuParty.elementAt(this.cursorRow)).id == 6 ? 0
							: ((Card) menuParty.elementAt(this.cursorRow)).id;
					if (isUpHeld()) {
						if (skillCursor == 0) {
							// Skills show three per row; skillRow is the row in view and the
							// cursor wraps between 0 and lastLearnedIndex.
							skillRow = battleScreen.lastLearnedIndex[selected] / 3;
						} else if (skillCursor % 3 == 0 && skillRow >= 0) {
							skillRow--;
						}
						skillCursor--;
						skillCursor = skillCursor < 0 ? battleScreen.lastLearnedIndex[selected] : skillCursor;
						refreshMenuItems();
						break;
					}
					if (isDownHeld()) {
						if (skillCursor == battleScreen.lastLearnedIndex[selected]) {
							skillRow = 0;
						} else if ((skillCursor + 1) % 3 == 0) {
							skillRow++;
						}
						skillCursor++;
						skillCursor = skillCursor > battleScreen.lastLearnedIndex[selected] ? 0 : skillCursor;
						refreshMenuItems();
					}
					break;
				}
				default:
					break;
				}
				break;
			case 1:
				if (isLeftKeyHeld()) {
					mainMissionTab = true;

					refreshMenuItems();
				} else if (isRightKeyHeld()) {
					mainMissionTab = false;

					refreshMenuItems();
				}
				itemList.update();
				break;
			case 2:
				if (!inDetail) {
					itemList.update();
					if (isFireHeld()) {
						inDetail = true;
						String[] names = new String[menuParty.size()];
						Card card;
						for (int i = 0; i < menuParty.size(); i++) {
							card = (Card) menuParty.elementAt(i);
							names[i] = characterNames[card.id];
						}
						confirmMenu.setItems(null, names, 5, 5, 1, 1, 5, 50);
					}
				} else {
					confirmMenu.update();
					if (isFireHeld()) {
						int id = ((Card) menuParty.elementAt(cursorRow)).id;
						byte[] items = getSpecialItems();
						if (items == null) {
							messageBox
									.showText("穷人，包里没有道具可以吃了。", 0, true, false);
							break;
						}
						// The item picked earlier in itemList is used on the role picked now;
						// cursorRow follows confirmMenu while it is drawn.
						byte itemId = items[itemList.selectedIndex];
						useItemOn(id, itemId);
						inDetail = false;
						refreshMenuItems();
						messageBox.showText(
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
						for (int i = 0; i < respawningActors.size(); i++) {
							Actor respawning = (Actor) respawningActors.elementAt(i);
							respawning.lifeTicks = System.currentTimeMillis() - respawning.lifeTicks;
						}
						break;
					case 1:
						showLoadSlots();
						break;
					case 2:
						showSaveSlots();
						for (int i = 0; i < respawningActors.size(); i++) {
							Actor respawning = (Actor) respawningActors.elementAt(i);
							respawning.lifeTicks = System.currentTimeMillis() - respawning.lifeTicks;
						}

						break;
					case 3:
						showInGameSoundOptions();
						break;
					case 4:
						helpLines = wrapText(gameInfoText[0], panelWidth - 50);
						helpScrollY = 0;
						helpAutoScrollDone = false;
						helpScrollDir = 0;
						screenState = 4;
						helpFromTitle = false;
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
		// The absolute remainder is 0 .. tipTexts.length - 1.
		randomIndex = Math.abs(random.nextInt() % tipTexts.length);
		tipLabel = new TextLabel(tipTexts[randomIndex], 200, 150,
				smallFont.getHeight(), 1, smallFont);
	}

	/**
	 * Rebuilds the list for the current tab; called whenever the tab, role or sub-tab changes.
	 */
	void refreshMenuItems() {
		// 第一级
		switch (menuIndex) {
		case 0: {
			int selectedChar = ((Card) menuParty.elementAt(this.cursorRow)).id;
			if (selectedChar == 6) {
				selectedChar = 0;
			}
			if (equippedItems[selectedChar][cursorIndex] >= 0)
			itemList.setItems(null, new String[] { itemNames[equippedItems[selectedChar][cursorIndex]] },
					22, 5, 1, 1, 80, 0);
			break;
		}

		case 1:
			listedSideMissionDescs = null;
			if (mainMissionTab) {
				int count = 0;
				for (int i = 0; i < missionStates.length; i++) {
					// Missions with a non-zero state are listed; the main list starts on the last
					// one, the side list on the first.
					if (missionStates[i] != 0) {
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

				for (int i = 0; i < missionStates.length; i++) {
					if (missionStates[i] == 1) {
						names[idx] = missionNames[i];
						idx++;
					}
					if (missionStates[i] == 2) {
						names[idx] = missionNames[i];
						idx++;
					}
				}
				listedMissionDescs = new String[count];
				idx = 0;
				for (int i = 0; i < missionStates.length; i++) {
					if (missionStates[i] != 0) {
						listedMissionDescs[idx] = missionDescs[i];
						idx++;
					}
				}
				itemList.setItems(null, names,
						22, 5, 7, 1, 80, 0);

				itemList.selectedIndex = count - 1;
				itemList.refresh();
			} else {
				int count = 0;
				for (int i = 0; i < sideMissionStates.length; i++) {
					if (sideMissionStates[i] != 0) {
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
				for (int i = 0; i < sideMissionStates.length; i++) {
					if (sideMissionStates[i] == 1) {
						names[idx] = sideMissionNames[i];
						idx++;
					}
					if (sideMissionStates[i] == 2) {
						names[idx] = sideMissionNames[i];
						idx++;
					}
				}
				listedSideMissionDescs = new String[count];
				idx = 0;
				for (int i = 0; i < sideMissionStates.length; i++) {
					if (sideMissionStates[i] != 0) {
						listedSideMissionDescs[idx] = sideMissionDescs[i];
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
			menuDescLabel.setText(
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

	public void openMenu() {
		loadImages();
		menuIndex = 5;
		refreshMenuItems();
	}

	static void drawFramedPanel(Graphics context, Image spritesheet,
			int xPos, int yPos, int width, int height, boolean bottomBorder) {
		// The sheet holds a corner tile in its left half and an edge tile in its right; transforms
		// turn them for each side.
		int imagePartWidth = spritesheet.getWidth() / 2;
		int imagePartHeight = spritesheet.getHeight();
		if (width > imagePartWidth && height > imagePartHeight) {
			for (int i = 1; i < width / imagePartWidth; i++) {
				DrawUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						0, xPos
										+ imagePartWidth * i, yPos);
				DrawUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						3, xPos
								+ imagePartWidth * i,
						yPos + height - imagePartHeight);

			}
			for (int j = 1; j < height / imagePartHeight; j++) {
				DrawUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight, 6, xPos,
						yPos + imagePartHeight * j);
				DrawUtil.drawRegion(context, spritesheet, imagePartWidth, 0,
						imagePartWidth, imagePartHeight,
						5, xPos
								+ width
								- imagePartWidth, yPos
								+ imagePartHeight * j);
			}

			DrawUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 0, xPos, yPos);
			DrawUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 2,
					xPos + width - imagePartWidth, yPos);
			DrawUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 1, xPos, yPos
							+ height
							- imagePartHeight);
			DrawUtil.drawRegion(context, spritesheet, 0, 0, imagePartWidth,
					imagePartHeight, 3,
					xPos + width - imagePartWidth,
					yPos + height
							- imagePartHeight);
			if (bottomBorder) {
				DrawUtil.drawRegion(context, bannerImage, 0, 0,
						bannerImage.getWidth(), bannerImage.getHeight(),
						0, xPos, yPos
								+ height
								- bannerImage.getHeight());
				DrawUtil.drawRegion(context, bannerImage, 0, 0,
						bannerImage.getWidth(), bannerImage.getHeight(),
						2, xPos
								+ width
								- bannerImage.getWidth(), yPos
								+ height
								- bannerImage.getHeight());
			}

		}
	}

	public static void drawMenuFrame(Graphics canvas, int x,
			int y, int width, int height) {
		canvas.setClip(0, 0, 240, 320);
		// Border counts follow the static panel size, not the width and height passed in.
		int topBarSegments = panelWidth / 4;
		int verticalSegments = panelHeight / 2;
		int topSegments = panelWidth / 6;
		int bottomSegments = panelWidth / 2;
		for (int i = 0; i < verticalSegments; i++) {
			
			DrawUtil.drawRegion(canvas, spriteSheet, 15, 33, 4, 2,
					0, panelX,
					panelY + i
							* 2);
			DrawUtil.drawRegion(canvas, spriteSheet, 15, 33, 4, 2,
					2, panelWidth
							+ panelX - 2, panelY + i
							* 2);
		}
		for (int i = 0; i < topSegments; i++) {
			DrawUtil.drawRegion(canvas, spriteSheet, 32, 0, 6, 7,
					0,
					panelX
							+ 6 * i, panelY);
		}
		DrawUtil.drawRegion(canvas, spriteSheet, 39, 0, 12, 9,
				0, panelX
						+ (panelWidth - 8 >> 1) - 12, panelY);
		DrawUtil.drawRegion(canvas, spriteSheet, 39, 0, 12, 9,
				0, panelX
						+ (panelWidth - 8 >> 1) + 8, panelY);
		DrawUtil.drawRegion(canvas, spriteSheet, 52, 0, 8, 11,
				0, panelX
						+ (panelWidth - 8 >> 1), panelY);
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 0, 31, 22,
				0, panelX - 16, panelY);
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 0, 31, 22,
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
		// Darkens the footer cell of the active tab.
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
			DrawUtil.drawRegion(canvas, spriteSheet, 15, 29, 4, 3,
					0, panelX
							+ i * 4, panelY + 177);
		}
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 44, 18, 10,
				0, panelX - 4, panelY + 175);
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 44, 18, 10,
				2, panelX + panelWidth - 14,
				panelY + 175);
		for (int i = 0; i < bottomSegments; i++) {
			DrawUtil.drawRegion(canvas, spriteSheet, 19, 62, 2, 6,
					0, panelX
							+ i * 2, panelY + panelHeight - 6);
		}
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 57, 18, 10,
				0, panelX - 4, panelY + panelHeight
						- 11);
		DrawUtil.drawRegion(canvas, spriteSheet, 0, 57, 18, 10,
				2, panelX + panelWidth - 14,
				panelY + panelHeight - 11);
	}

   // Drawing helpers for bordered frames, the character panel and its skill list.

   // Draws a box border from the corner and edge tiles of the sprite sheet.
   public static void drawFramedBox(Graphics graphics, int x, int y, int width, int height)
   {
      // Corners are 3 x 3 pieces and edges 5-px pieces with a partial piece at the end: width 53
      // gives 9 full pieces and a 2-px rest.
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 0, x+width-3, y);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 2, x, y);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 5, x+width-3, y+height-3);
      DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 3, x, y+height-3);
      int hTiles = (width-6)/5;
      int hRest = (width-6)%5;
      int vTiles = (height-6)/5;
      int vRest = (height-6)%5;

      for (int j = 0; j < hTiles; ++j)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 0, x+3+j*5, y);
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 1, x+3+j*5, y+height-3);
      }

      if (hRest != 0)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, hRest, 3, 0, x+width-3-hRest, y);
         DrawUtil.drawImage(graphics, spriteSheet, 26, 24, hRest, 3, 1, x+width-3-hRest, y+height-3);
      }

      for (int k = 0; k < vTiles; ++k)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 2, x, y+3+k*5);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 0, x+width-3, y+3+k*5);
      }

      if (vRest != 0)
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, vRest, 2, x, y+height-3-vRest);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, vRest, 0, x+width-3, y+height-3-vRest);
      }

   }

   // Draws a framed box and fills its inside with tiles cut from the given image.
   public static void drawTiledFrame(Graphics graphics, int x, int y, int width, int height, Image image, int srcX, int srcY, int tileWidth, int tileHeight)
   {
      // With no sprite sheet this call only loads it and draws nothing this frame.
      if (spriteSheet == null)
         spriteSheet = loadImage("resource", 4, null);
      else
      {
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 0, x+width-3, y);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 2, x, y);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 5, x+width-3, y+height-3);
         DrawUtil.drawImage(graphics, spriteSheet, 32, 24, 3, 3, 3, x, y+height-3);
         int hTiles = (width-6)/5;
         int hRest = (width-6)%5;
         int vTiles = (height-6)/5;
         int vRest = (height-6)%5;

         for (int j = 0; j < hTiles; ++j)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 0, x+3+j*5, y);
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, 5, 3, 1, x+3+j*5, y+height-3);
         }

         if (hRest != 0)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, hRest, 3, 0, x+width-3-hRest, y);
            DrawUtil.drawImage(graphics, spriteSheet, 26, 24, hRest, 3, 1, x+width-3-hRest, y+height-3);
         }

         for (int k = 0; k < vTiles; ++k)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 2, x, y+3+k*5);
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, 5, 0, x+width-3, y+3+k*5);
         }

         if (vRest != 0)
         {
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, vRest, 2, x, y+height-3-vRest);
            DrawUtil.drawImage(graphics, spriteSheet, 32, 28, 3, vRest, 0, x+width-3, y+height-3-vRest);
         }

         // Interior fill: 120 x 152 with 13 x 18 tiles gives 8 columns plus 10 px and 8 rows plus
         // 2 px.
         int fillCols = (width-6)/tileWidth;
         int fillRestWidth = (width-6)%tileWidth;
         int fillRows = (height-6)/tileHeight;
         int fillRestHeight = (height-6)%tileHeight;
         graphics.setClip(x+3, y+3, width-6, height-6);

         for (int col = 0; col < fillCols; ++col)
         {
            for (int row = 0; row < fillRows; ++row)
               DrawUtil.drawImage(graphics, image, srcX, srcY, tileWidth, tileHeight, 0, x+3+col*tileWidth, y+3+row*tileHeight);

            DrawUtil.drawImage(graphics, image, srcX, srcY, tileWidth, fillRestHeight, 0, x+3+col*tileWidth, y+3+fillRows*tileHeight);
         }

         for (int row = 0; row < fillRows; ++row)
            DrawUtil.drawImage(graphics, image, srcX, srcY, fillRestWidth, tileHeight, 0, x+3+fillCols*tileWidth, y+3+row*tileHeight);

         DrawUtil.drawImage(graphics, image, srcX, srcY, fillRestWidth, fillRestHeight, 0, x+3+fillCols*tileWidth, y+3+fillRows*tileHeight);
      }
   }

   void drawGameMenu(Graphics graphics)
   {
      int charId = 0;
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);
      graphics.setColor(192, 136, 104);
      graphics.fillRect(panelX, panelY, panelWidth, panelHeight);

      switch (menuIndex)
      {
         case 0:
            // Card id 6 is drawn with role 0's data.
            charId = ((Card)menuParty.elementAt(cursorRow)).id==6?0:((Card)menuParty.elementAt(cursorRow)).id;
            drawFramedBox(graphics, panelX+2+2, panelY+4+3, 53, 79);
            DrawUtil.drawImage(graphics, gameMenuHeadImages[charId], panelX+3+4, panelY+6+4, 0);
            drawTiledFrame(graphics, panelX+2+2, panelY+78+7, 53, 20, spriteSheet, 19, 43, 13, 18);
            DrawUtil.drawImage(graphics, roleNamesImage, 0, charId * 13, 49, 13, 0, panelX + 4 + 2, panelY + 82 + 7);

            int tab;
            for (tab = 0; tab < 3; ++tab)
            {
               drawFramedBox(graphics, panelX+2+2, panelY+98+6+tab*18, 53, 19);
            }

            for (tab = 0; tab < 3; ++tab)
            {
               if (tab == roleTab)
               {
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 98, 27, 15, 0, panelX+4+2, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 98, 23, 15, 2, panelX+30+3, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 23, 71, 19, 10, 0, panelX+4+2, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 0, 70, 19, 11, 0, panelX+4+1, panelY+104+7+tab*18);
                  // Tab labels come from 15-px rows of the role tab images.
                  DrawUtil.drawImage(graphics, roleTabsLitImage, 0, tab * 15, 25, 15, 0, panelX + 4 + 22, panelY + 100 + 7 + tab * 17);
               }
               else
               {
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 27, 15, 0, panelX+4+2, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 23, 15, 2, panelX+30+3, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 23, 71, 19, 10, 0, panelX+4+2, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, spriteSheet, 21, 82, 23, 15, 2, panelX+30+3, panelY+99+7+tab*18);
                  DrawUtil.drawImage(graphics, roleTabsImage, 0, tab * 15, 25, 15, 0, panelX + 4 + 22, panelY + 100 + 7 + tab * 17);
               }
            }

            drawTiledFrame(graphics, panelX+1+1, panelY+151+7, 174, 23, spriteSheet, 19, 43, 13, 18);
            graphics.setClip(panelX, panelY, panelWidth, panelHeight);
            graphics.drawImage(moneyIconImage, panelX + 90, panelY + 155 + 8, 20);
            drawNumber(graphics, moneyDigitsImage, gold, panelX + 90 + 25, panelY + 154 + 11, 6);

            if (!inMenu)
            {
               graphics.setClip(panelX, panelY, panelWidth, panelHeight);
               graphics.drawImage(changeRole, panelX + 5 + 3, panelY + 155 + 8, 20);
            }
            switch (roleTab) {
                case 0:
                    drawTiledFrame(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152, spriteSheet, 19, 43, 13, 18);
                    drawMenuFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                    
                    DrawUtil.drawImage(graphics, systemImage, panelX + 7 + 4, panelY + 175 + 7, 0);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    graphics.drawImage(dengjiImage, panelX + 83 + 7, panelY + 13 + 7, 20);
                    drawNumber(graphics, digitImages, levelStats[charId][8], panelX + 104 + 26, panelY + 60 - 38, 4);
                    graphics.setClip(panelX, panelY, panelWidth, panelHeight);
                    graphics.drawImage(attributeImage, panelX + 58 + 7, panelY + 33 + 7, 20);
                    int numWidth = drawNumber(graphics, digitImages, levelStats[charId][0], panelX + 93 + 7, panelY + 35 + 7, 4);
                    DrawUtil.drawImage(graphics, slashImage, panelX+93+7 + numWidth, panelY+35+7, 0);
                    drawNumber(graphics, digitImages, levelStats[charId][6], panelX + 93 + slashImage.getWidth() + 7 + numWidth, panelY + 35 + 7, 4);
                    numWidth = drawNumber(graphics, digitImages, levelStats[charId][1], panelX + 93 + 7, panelY + 49 + 7, 4);
                    DrawUtil.drawImage(graphics, slashImage, panelX + 93 + 7 + numWidth, panelY + 49 + 7, 0);
                    drawNumber(graphics, digitImages, levelStats[charId][7], panelX + 93 + slashImage.getWidth() + 7 + numWidth, panelY + 49 + 7, 4);
                    numWidth = drawNumber(graphics, digitImages, roleExp[charId][0], panelX + 93 + 7, panelY + 63 + 7, 4);
                    DrawUtil.drawImage(graphics, slashImage, panelX + 93 + 7 + numWidth, panelY + 63 + 7, 0);
                    drawNumber(graphics, digitImages, roleExp[charId][1], panelX + 93 + slashImage.getWidth() + 7 + numWidth, panelY + 63 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[charId][2], panelX + 109 + 7, panelY + 77 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[charId][3], panelX + 109 + 7, panelY + 91 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[charId][9], panelX + 109 + 7, panelY + 105 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[charId][10], panelX + 109 + 7, panelY + 119 + 7, 4);
                    drawNumber(graphics, digitImages, levelStats[charId][4], panelX + 109 + 7, panelY + 133 + 7, 4);
                    break;

                case 1:
                    this.paintEquipment(graphics);
                    break;
                case 2:
                    this.drawSkillList(graphics);
                    break;
            }
            break;
         case 1:
            paintTasks(graphics);
            break;
         case 2:
            paintItemTab(graphics);
            break;
         case 3:
            paintMenu(graphics);
            break;
      }
   }
   public static void drawSlot(Graphics graphics, int x, int y, int w, int h) {
       graphics.setClip(x, y, w+2, h+2);
       graphics.setColor(48, 24, 0);
       graphics.drawLine(x, y, x, y+ h-1);                          // 左边线
       graphics.drawLine(x, y+ h-1, x+ w-1, y+ h-1);                      // 下边线
       graphics.setColor(120, 96, 80);
       graphics.drawLine(x, y, x+ w-1, y);                          // 上边线
       graphics.drawLine(x+ w-1, y-1, x+ w-1, y+ h-1);                       // 右边线
   }

   public static void drawBorder(Graphics graphics, int x, int y, int w, int h)
   {
      graphics.setClip(x, y, w+2, h+2);
      graphics.setColor(120, 96, 80);
      graphics.drawLine(x, y, x, y+h-1);
      graphics.drawLine(x, y+h-1, x+w-1, y+h-1);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(x, y, x+w-1, y);
      graphics.drawLine(x+w-1, y, x+w-1, y+h-1);
   }

   public void drawSkillList(Graphics graphics)
   {
      int charId = ((Card)menuParty.elementAt(cursorRow)).id==6?0:((Card)menuParty.elementAt(cursorRow)).id;
      drawTiledFrame(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152, spriteSheet, 19, 43, 13, 18);
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);
      int listX = panelX + 63;
      int listY = panelY + 154 + 4 - 3 * (GameCanvas.fontHeight + 4) - 4;

      int px;
      for (px = 0; px < 3; ++px)
      {
         graphics.setColor(48, 24, 0);
         graphics.drawLine(listX, listY + 2 + px * (GameCanvas.fontHeight + 4), listX, listY + (px + 1) * (GameCanvas.fontHeight + 4));
         graphics.drawLine(listX, listY + (px + 1) * (GameCanvas.fontHeight + 4), listX + 90, listY + (px + 1) * (GameCanvas.fontHeight + 4));
         graphics.setColor(120, 96, 80);
         graphics.drawLine(listX, listY + 2 + px * (GameCanvas.fontHeight + 4), listX + 90, listY + 2 + px * (GameCanvas.fontHeight + 4));
         graphics.drawLine(listX + 90, listY + 2 + px * (GameCanvas.fontHeight + 4), listX + 90, listY + (px + 1) * (GameCanvas.fontHeight + 4));
      }

      // Scroll bar track and thumb
      graphics.setColor(120, 96, 80);
      graphics.drawLine(listX + 90 + 3, listY + 2, listX + 90 + 3, listY + 3 * (GameCanvas.fontHeight + 4) - 2);
      graphics.drawLine(listX + 90 + 3, listY + 3 * (GameCanvas.fontHeight + 4) - 2, listX + 90 + 3 + 9, listY + 3 * (GameCanvas.fontHeight + 4) - 2);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(listX + 90 + 3, listY + 2, listX + 90 + 3 + 9, listY + 2);
      graphics.drawLine(listX + 90 + 3 + 9, listY + 2, listX + 90 + 3 + 9, listY + 3 * (GameCanvas.fontHeight + 4) - 2);
      // Thumb height is three rows divided by the skill count plus one: with fontHeight 14 and
      // last index 4 it is 54 / 6 = 9 px.
      int thumbHeight = 3 * (GameCanvas.fontHeight + 4) / (this.battleScreen.lastLearnedIndex[charId] + 2);
      // The thumb top moves in proportion to skillCursor over the skill count.
      px = listY + 2 + this.skillCursor * 3 * (GameCanvas.fontHeight + 4) / (this.battleScreen.lastLearnedIndex[charId] + 1);
      graphics.setColor(48, 24, 0);
      graphics.drawLine(listX + 90 + 4, px, listX + 90 + 4, px + thumbHeight);
      graphics.drawLine(listX + 90 + 4, px + thumbHeight, listX + 90 + 3 + 9 - 1, px + thumbHeight);
      graphics.setColor(120, 96, 80);
      graphics.drawLine(listX + 90 + 4, px, listX + 90 + 3 + 9 - 1, px);
      graphics.drawLine(listX + 90 + 3 + 9 - 1, px, listX + 90 + 3 + 9 - 1, px + thumbHeight);
      drawFramedBox(graphics, panelX + 52 + 5, panelY + 4 + 3, 120, 152 - 3 * (GameCanvas.fontHeight + 4) - 7);
      drawMenuFrame(graphics, panelX, panelY, panelWidth, panelHeight);

      DrawUtil.drawImage(graphics, systemImage, panelX + 7 + 4, panelY + 175 + 7, 0);

      graphics.setColor(165, 136, 104);
      graphics.setClip(panelX, panelY, panelWidth, panelHeight);

      int b;
      // Shows the three skills of skillRow, stopping after lastLearnedIndex.
      for (b = 0; b < 3 && b + this.skillRow * 3 <= this.battleScreen.lastLearnedIndex[charId]; ++b)
      {
         byte skillId = this.battleScreen.learnedSkills[charId][b + this.skillRow * 3];
         graphics.drawString(SkillAnimation.skillNames[skillId], listX + (90 - GameCanvas.smallFont.stringWidth(SkillAnimation.skillNames[skillId]) >> 1), listY + 3 + 2 + (GameCanvas.fontHeight + 4) * b, 20);
      }

      if (inDetail)
      {
         for (b = 0; b < 3 && b + this.skillRow * 3 <= this.battleScreen.lastLearnedIndex[charId]; ++b)
         {
            byte skillId = this.battleScreen.learnedSkills[charId][b + this.skillRow * 3];
            if (this.skillCursor == b + this.skillRow * 3)
            {
               graphics.setClip(panelX, panelY, panelWidth, panelHeight);
               graphics.setColor(120, 96, 80);
               graphics.drawLine(listX, listY + 2 + b * (GameCanvas.fontHeight + 4), listX, listY + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.drawLine(listX, listY + (b + 1) * (GameCanvas.fontHeight + 4), listX + 90, listY + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.setColor(48, 24, 0);
               graphics.drawLine(listX, listY + 2 + b * (GameCanvas.fontHeight + 4), listX + 90, listY + 2 + b * (GameCanvas.fontHeight + 4));
               graphics.drawLine(listX + 90, listY + 2 + b * (GameCanvas.fontHeight + 4), listX + 90, listY + (b + 1) * (GameCanvas.fontHeight + 4));
               graphics.setColor(16702389);
               graphics.drawString(SkillAnimation.skillNames[skillId], listX + (90 - GameCanvas.smallFont.stringWidth(SkillAnimation.skillNames[skillId]) >> 1), listY + 3 + 2 + b * (GameCanvas.fontHeight + 4), 20);
               menuDescLabel.setText(SkillAnimation.skillDescs[skillId], 160, 98 - 1, GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont, false);
            }
         }

         graphics.setColor(255, 236, 151);
         menuDescLabel.setText(menuDescLabel.text, 80, 152 - 3 * (GameCanvas.fontHeight + 4) - 4 - 18, GameCanvas.smallFont.getHeight(), GameCanvas.fontHeight >> 1, GameCanvas.smallFont);
         menuDescLabel.layout();
         menuDescLabel.draw(graphics, panelX + 65 + 3, panelY + 12 + 3, 15592619, 0, false);
      }
      else
      {
         itemList.visible = false;
      }

   }

   private int getRank(int itemId)
   {
      // Equipment ids come in runs of five consecutive ids ranked 0 to 4, and an upgrade moves to
      // the next id; ids not listed rank 0.
      int rank = 0;
      switch (itemId)
      {
         case 0:
         case 5:
         case 11:
         case 16:
         case 21:
         case 26:
         case 52:
         case 57:
         case 62:
         case 67:
         case 72:
         case 77:
            rank = 0;
            break;
         case 1:
         case 6:
         case 12:
         case 17:
         case 22:
         case 27:
         case 53:
         case 58:
         case 63:
         case 68:
         case 73:
         case 78:
            rank = 1;
            break;
         case 2:
         case 7:
         case 13:
         case 18:
         case 23:
         case 28:
         case 54:
         case 59:
         case 64:
         case 69:
         case 74:
         case 79:
            rank = 2;
            break;
         case 3:
         case 8:
         case 14:
         case 19:
         case 24:
         case 29:
         case 55:
         case 60:
         case 65:
         case 70:
         case 75:
         case 80:
            rank = 3;
            break;
         case 4:
         case 9:
         case 15:
         case 20:
         case 25:
         case 30:
         case 56:
         case 61:
         case 66:
         case 71:
         case 76:
         case 81:
            rank = 4;
      }

      return rank;
   }

    // ==================== 个人装备界面绘制 ====================
    private void paintEquipment(Graphics g) {
        // 当前选中角色的编号（编号 6 按 0 处理）
        int cardId = ((Card) menuParty.elementAt(cursorRow)).id == 6 ? 0 : ((Card) menuParty.elementAt(cursorRow)).id;

        // 1. 绘制精灵图区域
        drawTiledFrame(g, panelX + 57, panelY + 7, 120, 152, spriteSheet, 19, 43, 13, 18);

        // 2. 绘制面板背景
        drawMenuFrame(g, panelX, panelY, panelWidth, panelHeight);
        DrawUtil.drawImage(g, systemImage, panelX + 11, panelY + 182, 0);

        // 3. 绘制 4 个装备槽（选中槽用 equipSlotsLitImage，其余用 equipSlotsImage）
        for (int i = 0; i < 4; i++) {
            if (i == cursorIndex) {
                g.setColor(247, 231, 132);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                // The slot images stack four equal rows, one per slot.
                drawBorder(g, panelX + 60, panelY + 16 + i * ((equipSlotsLitImage.getHeight() >> 2) + 4), equipSlotsImage.getWidth() + 2, (equipSlotsImage.getHeight() >> 2) + 4);
                DrawUtil.drawImage(g, equipSlotsLitImage, 0, (equipSlotsImage.getHeight() >> 2) * i, equipSlotsImage.getWidth(), equipSlotsImage.getHeight() >> 2, 0, panelX + 61, panelY + 18 + i * ((equipSlotsImage.getHeight() >> 2) + 4));
            } else {
                g.setColor(247, 231, 132);
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                drawBorder(g, panelX + 60, panelY + 16 + i * ((equipSlotsLitImage.getHeight() >> 2) + 4), equipSlotsImage.getWidth() + 2, (equipSlotsImage.getHeight() >> 2) + 4);
                DrawUtil.drawImage(g, equipSlotsImage, 0, (equipSlotsLitImage.getHeight() >> 2) * i, equipSlotsLitImage.getWidth(), equipSlotsLitImage.getHeight() >> 2, 0, panelX + 61, panelY + 18 + i * ((equipSlotsImage.getHeight() >> 2) + 4));
            }
        }

        // 4. 绘制升级图标（确认或普通）
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        if (inConfirm) {
            // 确认状态：显示右半图片
            DrawUtil.drawImage(g, upgradeImage, upgradeImage.getWidth() >> 1, 0, upgradeImage.getWidth() >> 1, upgradeImage.getHeight(), 0, panelX + 61, panelY + 115);
        } else {
            DrawUtil.drawImage(g, upgradeImage, 0, 0, upgradeImage.getWidth() >> 1, upgradeImage.getHeight(), 0, panelX + 61, panelY + 115);
        }

        // 5. 如果当前槽位有装备（equippedItems >= 0）
        if (equippedItems[cardId][cursorIndex] >= 0) {
            // 5.1 按品级设置颜色
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            // Text colour follows the rank, 0 to 4.
            if (getRank(equippedItems[cardId][cursorIndex]) == 0) {
                g.setColor(16702389);
            } else if (getRank(equippedItems[cardId][cursorIndex]) == 1) {
                g.setColor(colorGreen);
            } else if (getRank(equippedItems[cardId][cursorIndex]) == 2) {
                g.setColor(6724095);  // 淡蓝
            } else if (getRank(equippedItems[cardId][cursorIndex]) == 3) {
                g.setColor(colorYellow);
            } else if (getRank(equippedItems[cardId][cursorIndex]) == 4) {
                g.setColor(colorOrange);
            }
            // 配置并绘制列表
            itemList.rowHeight = fontHeight;
            itemList.active = true;
            itemList.x = panelX + 86;
            itemList.y = panelY + 10;
            itemList.textOffset = 0;
            itemList.width = 70;
            itemList.focused = true;
            itemList.selectedIndex = 0;
            itemList.reset();
            itemList.update();
            itemList.paint(g);

            // 5.2 绘制"等级 X"
            g.setColor(16702389);
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.drawString("\u7b49\u7ea7 ", panelX + 90, panelY + 10 + (fontHeight - 1), 20);
            drawNumber(g, digitImages, getRank(equippedItems[cardId][cursorIndex]) + 1, panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);

            // 5.3 根据槽位绘制不同的属性行
            switch (cursorIndex) {
                case 0:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u653b\u51fb+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 9), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u6cd5\u653b+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 12), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    break;
                case 1:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u751f\u547d+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 7), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u9632\u5fa1+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 10), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    break;
                case 2:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u654f\u6377+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 11), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u9b54\u9632+", panelX + 90, panelY + 10 + 3 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 13), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 3 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    break;
                case 3:
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    g.drawString("\u6cd5\u529b+", panelX + 90, panelY + 10 + 2 * (fontHeight - 1), 20);
                    drawNumber(g, digitImages, getAttr(equippedItems[cardId][cursorIndex], 8), panelX + 90 + smallFont.stringWidth("\u653b\u51fb+") + 1, panelY + 10 + 2 * (fontHeight - 1) + (fontHeight - 1 - qianDigitsImage.getHeight() >> 1), 20);
                    g.setColor(colorRed);
                    break;
            }

            // 5.4 根据属性 5（升级条件）绘制下一级信息
            g.setColor(colorRed);
            // Attribute 5 is the upgrade cost; 0 marks the top level.
            if (getAttr(equippedItems[cardId][cursorIndex], 5) == 0) {
                // 已满级：显示“最高级”
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u6700\u9ad8\u7ea7", panelX + 90, panelY + 10 + 4 * (fontHeight - 1), 20);
            } else {
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u5347\u7ea7\u6761\u4ef6", panelX + 90, panelY + 10 + 4 * (fontHeight - 1), 20);

                // 下一级等级
                g.setColor(colorYellow);
                g.drawString("\u7b49\u7ea7 ", panelX + 90, panelY + 10 + 5 * (fontHeight - 1), 20);
                // The level shown is the next id's attribute 6, which handleInput checks.
                drawNumber(g, moneyDigitsImage, getAttr(equippedItems[cardId][cursorIndex] + 1, 6), panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + 5 * (fontHeight - 1) + (fontHeight - 1 - moneyDigitsImage.getHeight() >> 1), 20);

                // 所需银子
                g.setClip(panelX, panelY, panelWidth, panelHeight);
                g.drawString("\u94f6\u5b50 ", panelX + 90, panelY + 10 + 6 * (fontHeight - 1), 20);
                drawNumber(g, moneyDigitsImage, getAttr(equippedItems[cardId][cursorIndex], 5), panelX + 90 + smallFont.stringWidth("\u7b49\u7ea7") + 1, panelY + 10 + 6 * (fontHeight - 1) + (fontHeight - 1 - moneyDigitsImage.getHeight() >> 1), 20);
            }

            // 5.5 如果确认升级对话框显示，则绘制遮罩和选项
            if (confirmDialogShown) {
                drawPanel(g, panelX + 10, panelY + 40, 156, 60);
                g.setClip(40, 100, 160, 80);
                g.setColor(7876654);
                g.drawString("\u786e\u5b9a\u5347\u7ea7\uff1f", 240 - smallFont.stringWidth("\u786e\u5b9a\u5347\u7ea7\uff1f") >> 1, panelY + 50, 20);

                // 绘制确认/取消图标
                DrawUtil.drawImage(g, confirmIcons, 0, 0, confirmIcons.getWidth() >> 1, confirmIcons.getHeight(), 0, panelX + 28, panelY + 75);
                DrawUtil.drawImage(g, confirmIcons, confirmIcons.getWidth() >> 1, 0, confirmIcons.getWidth() >> 1, confirmIcons.getHeight(), 0, 180 - (confirmIcons.getWidth() >> 1), panelY + 75);
            }
        } else {
            // 6. 槽位无装备：显示“没有装备”
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            g.setColor(15381119);
            g.drawString("\u6ca1\u6709\u88c5\u5907", panelX + 90, panelY + 40, 20);

            // 如果确认升级对话框显示，同样绘制遮罩，但内容不同
            if (confirmDialogShown) {
                drawPanel(g, 20, 100, 200, 80);
                g.setClip(0, 0, 240, 320);
                DrawUtil.drawText(g, "\u76ee\u524d\u6ca1\u6709\u88c5\u5907", 240 - smallFont.stringWidth("\u76ee\u524d\u6ca1\u6709\u88c5\u5907") >> 1, 120, 9195569, 16764057);
            }
        }
    }

    // ==================== 状态界面绘制 ====================
    public void paintItemTab(Graphics g) {
        drawTiledFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMenuFrame(g, panelX, panelY, panelWidth, panelHeight);

        DrawUtil.drawImage(g, systemImage, panelX + 11, panelY + 182, 0);
        drawBorder(g, panelX + 18, panelY + 15, 140, 50);
        if (inMenu) {
            itemList.focused = true;
        } else {
            itemList.focused = false;
        }

        byte[] specialItems = GameCanvas.getSpecialItems();
        // Four rows of 23 px; counts under 10 move right by one digit width so they stay
        // right-aligned.
        for (int i = 0; i < 4; i++) {
            drawSlot(g, panelX + 18, panelY + 80 + i * 23, 140, 22);

            if (specialItems != null && itemList.scrollTop + i <= specialItems.length - 1) {
                int count = itemCounts[specialItems[itemList.scrollTop + i]];

                if (itemList.focused && i == itemList.selectedIndex - itemList.scrollTop) {
                    // 绘制选中状态的边框
                    drawBorder(g, panelX + 18, panelY + 80 + i * 23, 140, 22);
                    drawNumber(g, levelDigitsImage, count, 156 + (count < 10 ? levelDigitsImage.getWidth() / 10 : 0),
                            panelY + 84 + (fontHeight - levelDigitsImage.getHeight() >> 1) + 23 * i, 3);
                } else {
                    // 绘制普通状态的数量
                    g.setClip(panelX, panelY, panelWidth, panelHeight);
                    drawNumber(g, qianDigitsImage, count, 160 + (count < 10 ? qianDigitsImage.getWidth() / 10 : 0),
                            panelY + 84 + (fontHeight - qianDigitsImage.getHeight() >> 1) + 23 * i, 3);
                }
            } else {
                // 绘制空位置的选中边框
                if (itemList.focused && i == itemList.scrollTop) {
                    drawBorder(g, panelX + 18, panelY + 80 + i * 23, 140, 22);
                }
            }
        }
        itemList.active = true;
        itemList.update();

        if (specialItems != null) {
            itemList.visibleCount = specialItems.length > 4 ? 4 : specialItems.length;
        }
        itemList.rowHeight = 23;
        itemList.x = panelX + 24;
        itemList.y = panelY + 81;
        itemList.textOffset = 0;
        itemList.width = 90;
        itemList.paint(g);
        if (specialItems != null && inMenu) {
            menuDescLabel.setText(itemDescs[specialItems[itemList.selectedIndex]], 120, 42, smallFont.getHeight(), 1, smallFont);
            g.setColor(15592619);
            menuDescLabel.layout();
            menuDescLabel.paint(g, panelX + 25, panelY + 18, 15592619, colorBlack, false);
        }
        if (inDetail) {
            drawPanel(g, 15, 132, 210, 145);
            confirmMenu.focused = true;
            // cursorRow follows the role list while it is drawn; handleInput reads it when fire is
            // pressed.
            cursorRow = (byte) confirmMenu.selectedIndex;
            confirmMenu.update();
            confirmMenu.visibleCount = 3;
            confirmMenu.x = 75;
            confirmMenu.y = 147;
            confirmMenu.textOffset = -2;
            confirmMenu.width = 90;
            confirmMenu.paintItems(g);
            int cardId = ((Card) menuParty.elementAt(cursorRow)).id == 6 ? 0 : ((Card) menuParty.elementAt(cursorRow)).id;
            g.setClip(15, 130, 210, 148);
            g.setColor(7882800);
            g.drawString("生命：" + levelStats[cardId][0] + "/" + levelStats[cardId][6], panelX + 15, panelY + 100 + 7 + confirmMenu.getOffsetY(), 20);
            g.drawString("灵力：" + levelStats[cardId][1] + "/" + levelStats[cardId][7], panelX + 15, panelY + 100 + 5 + confirmMenu.getOffsetY() + smallFont.getHeight(), 20);
        }
    }

    // ==================== 任务界面绘制 ====================
    public void paintTasks(Graphics g) {
        drawTiledFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMenuFrame(g, panelX, panelY, panelWidth, panelHeight);

        DrawUtil.drawImage(g, systemImage, panelX + 11, panelY + 182, 0);
        DrawUtil.drawImage(g, taskTabsImage, 0, 0, taskTabsImage.getWidth() >> 1, taskTabsImage.getHeight(), 0, panelX + 20, panelY + 12);
        DrawUtil.drawImage(g, taskTabsImage, taskTabsImage.getWidth() >> 1, 0, taskTabsImage.getWidth() >> 1, taskTabsImage.getHeight(), 0, panelX + 100, panelY + 12);
        drawBorder(g, panelX + 5, panelY + 38, 82, 136);
        drawBorder(g, panelX + 90, panelY + 38, 80, 136);

        if (inMenu) {
            if (mainMissionTab) {
                DrawUtil.drawImage(g, taskTabsLitImage, 0, 0, taskTabsLitImage.getWidth() >> 1, taskTabsLitImage.getHeight(), 0, panelX + 20, panelY + 12);
            } else {
                DrawUtil.drawImage(g, taskTabsLitImage, taskTabsLitImage.getWidth() >> 1, 0, taskTabsLitImage.getWidth() >> 1, taskTabsLitImage.getHeight(), 0, panelX + 100, panelY + 12);
            }
            itemList.focused = true;
            if (mainMissionTab) {
                if (listedMissionDescs != null) {
                    menuDescLabel.setText(listedMissionDescs[itemList.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    menuDescLabel.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }
            } else if (listedSideMissionDescs != null) {
                menuDescLabel.setText(listedSideMissionDescs[itemList.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
            } else {
                menuDescLabel.setText("没有任务", 160, 102, smallFont.getHeight(), 1, smallFont);
            }
            g.setClip(panelX, panelY, panelWidth, panelHeight);
            for (int i = 0; i < itemList.visibleCount; i++) {
                if (itemList.focused && i == itemList.selectedIndex - itemList.scrollTop) {
                    g.setColor(7882800);
                    drawBorder(g, panelX + 6, panelY + 40 + i * 23, 80, 20);
                }
            }

            itemList.rowHeight = 23;
            itemList.active = true;
            itemList.update();
            itemList.x = panelX + 5;
            itemList.y = panelY + 41;
            itemList.textOffset = 1;
            itemList.width = 74;
            itemList.paint(g);

            g.setColor(255, 236, 151);
            menuDescLabel.setText(menuDescLabel.text, 50, 124, smallFont.getHeight(), (fontHeight) >> 1, smallFont);
            menuDescLabel.layout();
            menuDescLabel.paint(g, panelX + 100, panelY + 40, 15592619, 0, true);
        } else {
            itemList.focused = false;
        }
    }

    // ==================== 主菜单绘制 ====================
    public void paintMenu(Graphics g) {
        drawTiledFrame(g, panelX, panelY, panelWidth + 1, panelHeight, spriteSheet, 19, 43, 13, 18);
        drawMenuFrame(g, panelX, panelY, panelWidth, panelHeight);
        DrawUtil.drawImage(g, systemImage, panelX + 11, panelY + 182, 0);

        int itemHeight = fontHeight + 2;
        int spacing = 2;
        if (inMenu) {
            drawBorder(g, panelX + 4, panelY + 19 + menuCursor * (itemHeight + spacing), panelWidth - 5, itemHeight);
        }

        g.setClip(panelX, panelY, panelWidth, panelHeight);
        for (int i = 0; i < 6; i++) {
            if (i == menuCursor && inMenu) {
                g.setColor(colorWhite);
                // All labels start at the x that centres the first one.
                g.drawString(menuLabels[i], panelX + (panelWidth - smallFont.stringWidth("返回游戏") >> 1), panelY + 22 + i * (itemHeight + spacing), 20);
            } else {
                g.setColor(0xA58868);
                g.drawString(menuLabels[i], panelX + (panelWidth - smallFont.stringWidth("返回游戏") >> 1), panelY + 22 + i * (itemHeight + spacing), 20);
            }
        }
    }

    // ==================== 工具方法：绘制带九宫格边框的面板 ====================
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        // Same fill and border as paintBoard at any position: 21 x 15 fill tiles, 4 x 3 and 3 x 4
        // edge pieces, 18 x 10 corners.
        int fillCols = (width - 10) / 21;
        int fillColWidth = (width - 10) % 21;
        int fillRows = (height - 6) / 15;
        int fillRowHeight = (height - 6) % 15;

        g.setClip(x + 3, y + 3, width, height);
        for (int col = 0; col < fillCols; col++) {
            for (int row = 0; row < fillRows; row++) {
                DrawUtil.drawImage(g, spriteSheet, 33, 43, 21, 15, 0, x + 5 + col * 21, y + 3 + row * 15);
            }
            DrawUtil.drawImage(g, spriteSheet, 33, 43, 21, fillRowHeight, 0, x + 5 + col * 21, y + 3 + fillRows * 15);
        }
        for (int row = 0; row < fillRows; row++) {
            DrawUtil.drawImage(g, spriteSheet, 33, 43, fillColWidth, 15, 0, x + 3 + fillCols * 21, y + 3 + row * 15);
        }
        DrawUtil.drawImage(g, spriteSheet, 33, 43, fillColWidth, fillRowHeight, 0, x + 3 + fillCols * 21, y + 3 + fillRows * 15);

        int solidCols = (width - 18) / 4;
        int solidRows = height / 4;
        for (int col = 0; col < solidCols; col++) {
            DrawUtil.drawImage(g, spriteSheet, 15, 29, 4, 3, 0, x + 8 + col * 4, y + 3);
            DrawUtil.drawImage(g, spriteSheet, 15, 29, 4, 3, 0, x + 8 + col * 4, y + height - 3);
        }
        for (int row = 0; row < solidRows; row++) {
            DrawUtil.drawImage(g, spriteSheet, 22, 34, 3, 4, 0, x + 5, y + 3 + row * 4);
            DrawUtil.drawImage(g, spriteSheet, 22, 34, 3, 4, 0, x + width - 8, y + 3 + row * 4);
        }
        DrawUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 1, x, y);
        DrawUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 3, x + width - 18, y);
        DrawUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 0, x, y + height - 7);
        DrawUtil.drawImage(g, spriteSheet, 0, 58, 18, 10, 2, x + width - 18, y + height - 7);
    }

    // ==================== 辅助方法 ====================
    void snapshotItemCounts() {
        // sellLimits becomes a copy of itemCounts at this moment; later sales lower itemCounts but
        // not the copy.
        for (int i = 0; i < sellLimits.length; i++) {
            sellLimits[i] = itemCounts[i];
        }
    }

    // ==================== 音效提示绘制 ====================
    void paintSoundPrompt(Graphics g) {
        g.setColor(colorBlack);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        drawBackground(g);
        if (soundAskImage == null) {
            soundAskImage = loadImage("soundask", 7, null);
        }
        g.setColor(colorWhite);
        g.drawString("是否开启音效", 240 - smallFont.stringWidth("是否开启音效") >> 1, 320 - soundAskImage.getHeight() - 40, 0);
        // The strip image repeats every 40 px across the width.
        for (int i = 0; i <= 240; i += 40) {
            DrawUtil.drawImage(g, soundAskImage, 0, 0, soundAskImage.getWidth(), 5, 0, i, 320 - soundAskImage.getHeight() - 10);
        }
        DrawUtil.drawImage(g, soundAskImage, 0, 5, soundAskImage.getWidth() >> 1, 22, 0, 2, 320 - soundAskImage.getHeight());
        DrawUtil.drawImage(g, soundAskImage, soundAskImage.getWidth() >> 1, 5, soundAskImage.getWidth() >> 1, 22, 0, 240 - soundAskImage.getWidth() / 2 - 2, 320 - soundAskImage.getHeight());
    }

    // ==================== 启动界面绘制 ====================
    private void paintSplash(Graphics g) {
        g.setColor(colorWhite);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (splashImage != null) {
            g.drawImage(splashImage, 240 - splashImage.getWidth() >> 1, 320 - splashImage.getHeight() >> 1, 20);
        }
    }
}
