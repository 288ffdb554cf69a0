package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import m.GameMidlet;

public class GameCanvas extends FullCanvas implements Runnable {
	public Image bufferImage;
	public Image overlayImage;
	public Scene scene;
	boolean useTestNumber = false;
	static byte gameState;
	public static byte pendingState = -1;
	int frameCounter = 0;
	boolean hasLowLevelUnit = false;
	public static boolean paused = false;
	int tickCounter = 0;
	static byte gameMode = 0;
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font defaultFont = Font.getFont(0, 0, 0);
	public static final Font largeFont = Font.getFont(0, 0, 16);
	static final int fontHeight = GameCanvas.smallFont.getHeight();
	Actor mainActor;
	Thread gameThread;
	public static Battle battle;
	byte[] slotIndices = {-1, -1, -1, -1, -1};
	byte dialogState;
	byte stepSize = 1;
	static byte menuIndex;
	static byte subMenuIndex;
	static byte itemIndex;
	byte optionIndex;
	static byte pageIndex;
	int cursorY;
	final int lineSpacing;
	static int dialogX;
	static int dialogY;
	static int highlightColor = -1996496005;
	static int shadowColor = -2013265920;
	static int selectColor = -1996496004;
	static int defaultLevel;
	static int initialLevel = 50;
	int scrollOffset;
	int scrollLimit;
	int viewX;
	int viewY;
	int viewWidth;
	int viewHeight;
	int startX;
	int startY;
	int timer;
	byte selectedRow;
	byte selectedColumn;
	int selectedValue;
	boolean dialogOpen;
	boolean menuOpen;
	boolean helpOpen;
	boolean shopOpen;
	static boolean soundOn;
	boolean keyLocked;
	boolean fading;
	boolean isWaiting;
	int waitCounter;
	boolean isVisible;
	boolean isConfirming;
	boolean isHighlighted;
	static boolean isTransitioning;
	static boolean sceneChanged;
	static boolean mapLoaded;
	static boolean battleActive;
	public static String versionText;
	String titleText;
	String inputText;
	String hintText;
	String tipText;
	int textOffset;
	String statusText;
	static String messageText;
	String[] chatLines;
	String[] optionLabels;
	static String[] helpLines;
	static String[] aboutLines;
	static String[] creditLines = wrapText(
		"asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);
	private boolean layoutDone;
	static final String[] gameInfoText2 = {
		" \u6e38\u8f6f\u7f51\n1000000000\u5206\u4eab\nmodderBT\u4fee\u6539\nBT\u5185\u5bb9:\n\u4e00\u3001\u63091\u952e-\u5f00\u542f\u4e0d\u9047\u654c\uff0c\u63093\u952e\u5173\u95ed\u4e0d\u9047\u654c\u3002\u4e8c\u3001\u7ecf\u9a8c\u500d\u6570\uff0c\u6309#\u30017\u30019\u4efb\u610f\u4e00\u952e\u9501\u5b9a\u91d1\u94b1\u3002\u4e09\u3001\u6309#\u952e--\u4eba\u7269\u5c5e\u6027\u589e\u52a0\u3002\u63097\u952e--\u4eba\u7269\u5c5e\u6027\u9501\u5b9aBT\u5927\u3002\u63099\u952e--\u4eba\u7269\u5c5e\u6027\u9501\u5b9aBT\u5c0f\u3002\u56db\u3001\u6280\u80fd\u91ca\u653e\u4e0d\u6263\u9b54\u6cd5\u53ca\u6012\u6c14\u3002\n\n\n\u6e38\u620f\u4ecb\u7ecd\uff1a\n\u8096\u514b\u83ab\u540d\u6765\u5230\u4e86\u51e0\u4ebf\u5e74\u540e\u7684\u5730\u7403\uff0c\u9047\u5230\u4e86\u5730\u7403\u4eba\u7684\u66fe\u66fe\u66fe\u2026\u2026\u66fe\u91cd\u5b59\u4eec\uff01\u53ef\u662f\u5730\u7403\u4e0a\u7684\u4eba\u90fd\u6d88\u5931\u4e86\uff0c\u6709\u7684\u53ea\u662f\u7075\u9b42\u3002\u8fd9\u91cc\u7a76\u7adf\u53d1\u751f\u4e86\u4ec0\u4e48\uff1f"
		+ "\n\n- \u64cd\u4f5c\u65b9\u6cd5 -\n\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:\n\u4eba\u7269\u5f80\u4e0a\u79fb\u52a8 \n\n\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:\n\u4eba\u7269\u5f80\u4e0b\u79fb\u52a8\n\n\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\n\u4eba\u7269\u5f80\u5de6\u79fb\u52a8\n\n\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\n\u4eba\u7269\u5f80\u53f3\u79fb\u52a8\n\n\u6570\u5b57\u952e5/\u5bfc\u822a\u4e2d\u952e:\n\u5bf9\u8bdd\u53ca\u6218\u6597\u4e2d\u653b\u51fb\n\n\u5de6\u8f6f\u952e:\n\u6e38\u620f\u83dc\u5355\u53ca\u786e\u5b9a \n\n\u53f3\u8f6f\u952e:\n\u53d6\u6d88\n\n0\u952e:\n\u6362\u4eba\n\n*\u952e:\n\u8df3\u8fc7\u5267\u60c5",
		" \n\n-\u5173\u4e8e-\n\n\u7a7f\u8d8a\n\n\u5ba2\u670d\u7535\u8bdd:\n400-000-0000\n"
	};
	static String noTaskText = "\u6682\u65e0\u4efb\u52a1";
	static String noTaskTextAlt = "\u6682\u65e0\u4efb\u52a1";
	static final String[] soundLabel = {"\u97f3\u6548\uff1a"};
	static final String[] onOffLabels = {"\u5173", "\u5f00"};
	static String[] archiveLabels = {"\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a"};
	static String[] archiveStatus = new String[GameCanvas.archiveLabels.length];
	static final String[] equipMenuLabels = {"\u8d2d\u4e70\u88c5\u5907", "\u5356\u51fa\u88c5\u5907"};
	static final String[] itemMenuLabels = {"\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177"};
	static final String[] buyMenuLabels = {"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
	static final String[] sellMenuLabels = {"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
	static final String[] equipActionLabels = {"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
	static final String[] undoMessages = {"\u64a4\u9000\u5931\u8d25\uff01", "\u65e0\u6cd5\u64a4\u9000\uff01"};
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
	boolean smsSent;
	static boolean smsEnabled = false;
	String paymentCodeA;
	String paymentCodeB;
	String paymentCodeC;
	String[] smsParts;
	int smsIndex;
	int smsCount;
	byte smsType;
	int smsState;
	String smsMessage;
	final String smsNotice;
	String smsSender;
	String smsNumber;
	String smsCommand;
	static String noticeText;
	Image buttonImage;
	Image panelImage;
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
	int mapWidth;
	int mapHeight;
	static short[] npcIds;
	static int[][] enemyStats;
	static short[][] attrTable;
	int cameraX;
	static byte enemyStatCount = 9;
	static byte itemStatCount = 15;
	static byte skillStatCount = 9;
	static int animFrame;
	Image mapImage;
	Image tileImage;
	Popup popup;
	static int effectTimer = 0;
	static Entity currentEntity;
	static Vector entityList = new Vector();
	static Vector pendingEntities = new Vector();
	static int mapColumns;
	static int mapRows;
	String mapName;
	static boolean mapChanged;
	String confirmText;
	String cancelText;
	boolean leftPressed;
	boolean rightPressed;
	boolean firePressed;
	int dragIndex;
	int dropIndex;
	int initialY;
	int savedX;
	int rowHeight;
	int rowCount;
	byte bonusType;
	int scrollX;
	int scrollY;
	static Random random = new Random();
	static final String[][] gameCodes = {{"r011"}, {"r0031"}, {"r0021"}};
	static final String[] codeKeys = {"r011", "r0031", "r0021"};
	static final String[] portraitKeys = {"r1_h", "r1_h"};
	static final String[][] portraitKeyGroups = {{"r1_h"}, {"r1_h"}};
	static String[] itemNames;
	static String[] itemDescs;
	static int colorOrange = 16748838;
	static int colorGreen = 65280;
	static int colorBlue = 255;
	static int colorWhite = 16777215;
	static int colorBlack = 0;
	static int colorYellow = 16776960;
	static int colorRed = 16711680;
	static int[][] levelStats = new int[3][11];
	static long[][] scores = new long[3][2];
	boolean[][] flagTable;
	int progress;
	byte rowIndex;
	byte colIndex;
	static byte[][] cooldowns = new byte[3][4];
	static byte[] skillLevels;
	static int[] itemCounts;
	static int[] itemIds;
	static byte[] equipSlots;
	static int[] questFlags;
	static int[] questValues;
	boolean loadPending;
	boolean savePending;
	int animX;
	int animY;
	Image[] animImages;
	Image cursorImage;
	boolean flashActive;
	int flashCounter;
	int flashX;
	int flashY;
	static int globalTimer = 0;
	Panel buttonA;
	Panel buttonB;
	Panel itemList;
	Panel confirmMenu;
	Panel buttonC;
	Panel buttonD;
	Panel buttonE;
	Panel buttonF;
	Panel bonusPanel;
	Panel battleMenu;
	TextRenderer menuRenderer;
	InputHandler inputHandler;
	DialogBox dialogBox;
	public static Hashtable imageCache = new Hashtable();
	String serverUrlText;
	boolean canMove;
	boolean isMoving;
	boolean isTalking;
	int shakeX;
	int shakeY;
	int barWidth;
	int barHeight;
	static boolean isEffectOn = false;
	int effectIndex;
	static int[] colorPalette = {11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
	boolean paletteActive;
	static Vector effectList = new Vector();
	static Image spriteSheet = loadImage("resource", 4, null);
	static Image headImage;
	static Image bodyImage;
	static Image bubbleImage;
	static Image shadowImage;
	static Image starImage;
	static Image numberImage;
	static Image hpBarImage;
	static Image mpBarImage;
	static Image expBarImage;
	static Image goldIconImage;
	static Image skillIconImage;
	static Vector popupList = new Vector();
	static Image[] iconImages;
	static final int[] seedTable = {136215};
	static String[] heroNames = {"\u8096\u514b", "18\u53f7", "\u4e0a\u5b98\u9759\u513f"};
	static int boxLeft = 28;
	static int boxTop = 40;
	static int boxWidth = 184;
	static int boxHeight = 231;
	static Panel sharedPanel;
	static Panel tipPanel;
	static Actor leaderActor;
	static int leaderIndex = 0;
	static boolean autoBattle = false;
	static boolean bossBattle = false;
	static boolean escaped = false;
	static boolean canEscape = true;
	static int battleRound = 0;
	static int battleTurn = 0;
	int targetIndex;
	int skillIndex;
	static boolean victory = false;
	static boolean defeat = false;
	static boolean battleOver = false;
	String[] menuLabels;
	public static String[] skillNames;
	public static String[] skillDescs;
	public static String[] equipNames;
	public static String[] equipDescs;
	public static String[] questNames;
	public static String[] questDescs;
	public static int[] skillCosts;
	public static int[] equipPrices;
	public static boolean shopOpened = false;
	public static boolean showTips = true;
	public static String[] tipTexts = {"\u591a\u8ddfNPC\u5bf9\u8bdd\uff0c\u53ef\u4ee5\u5f00\u542f\u9690\u85cf\u4efb\u52a1\u54e6\u3002",
		"\u5f53\u6253\u4e0d\u8fc7\u67d0\u4e9b\u602a\u7269\u65f6\uff0c\u8bf7\u8fdb\u5165\u5c5e\u6027\u680f\u901a\u8fc7\u5347\u7ea7\u88c5\u5907\u6765\u63d0\u5347\u6218\u6597\u529b\u3002",
		"\u4ed4\u7ec6\u9605\u8bfb\u4efb\u52a1\u63d0\u793a\uff0c\u5c31\u77e5\u9053\u8be5\u53bb\u54ea\u91cc\u3002",
		"\u6ca1\u4e8b\u513f\u591a\u8f6c\u8f6c\uff0c\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6536\u83b7\u3002",
		"10\u7ea7\u300115\u7ea7\u300120\u7ea7\u300125\u7ea7\u53ef\u4ee5\u8fdb\u884c\u4e00\u6b21\u88c5\u5907\u5347\u7ea7\u3002",
		"\u8bb0\u5f97\u65f6\u5e38\u4fdd\u5b58\u6e38\u620f",
		"\u6709\u4e9b\u602a\u7269\u7269\u9632\u4f4e\uff0c\u6709\u4e9b\u602a\u7269\u9b54\u9632\u4f4e\u3002\u53ef\u4ee5\u901a\u8fc7\u4e0d\u540c\u7c7b\u578b\u7684\u653b\u51fb\u6253\u51fb\u602a\u7269\u5f31\u70b9\u3002",
		"\u6e38\u620f\u8fc7\u7a0b\u4e2d\u5efa\u8bae\u5173\u95ed\u58f0\u97f3\uff0c\u4f7f\u6e38\u620f\u66f4\u52a0\u6d41\u7545"};
	public static int tipIndex = 0;
	public static Actor playerActor;
	public static Actor partnerActor;
	public static int moveRangeX = 30;
	public static int moveRangeY = 30;
	public static boolean fadeIn = false;
	public static boolean fadeOut = false;
	public static boolean fadeDone = false;
	public static int titleOffsetY = -60;
	public static int titleOffsetX = 0;
	public static boolean titleShown = false;
	public static String blankText = " ";
	public static int logoX = 30;
	public static int logoY = 30;
	public boolean musicOn;
	public boolean vibrateOn;
	public int volume;
	public Panel leftPanel;
	public Panel rightPanel;
	int loadStep;
	public static int loadProgress = 0;
	public static boolean loadDone = false;
	public static int loadTotal = 0;
	boolean splashShown;
	static boolean exitRequested;
	int splashDelay;
	private Image arrowImageUp;
	private Image arrowImageDown;
	private Image arrowImageLeft;
	private Image arrowImageRight;
	private Image okImage;
	private Image cancelImage;
	private Image digitImages;
	private Image dengjiImage;
	private Image attributeImage;
	static String hintMessage;
	String promptTitle;
	String promptText;
	boolean promptShown;
	int promptDelay;
	private Image logoImage;
	private Image spareImage;
	private Image soundAskImage;
	private Image splashImage;
	private boolean isTabActive;
	long lastFrameTime;
	public static int frameDelay = 40;
	public static int frameIndex = 0;
	int[] waveOffsets;
	int[] bounceOffsets;
	int[] swingOffsets;
	int animLength;
	// each row: pairs of (frame, offset) followed by a duration
	int[][] animScript;
	int[] columnX;

	public GameCanvas() {
		lineSpacing = 2;
		scrollOffset = 0;
		scrollLimit = 70;
		timer = 0;
		waitCounter = 0;
		inputText = "";
		textOffset = 0;
		smsSent = false;
		paymentCodeA = "99";
		paymentCodeB = "013";
		paymentCodeC = "Z600";
		smsParts = new String[4];
		smsCount = 1;
		smsNotice = "\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)";
		smsSender = "";
		smsNumber = "";
		smsCommand = "";
		progress = 100;
		loadPending = false;
		savePending = false;
		canMove = true;
		isMoving = false;
		isTalking = false;
		shakeX = 0;
		shakeY = 0;
		barWidth = 50;
		barHeight = 30;
		effectIndex = 0;
		targetIndex = 0;
		skillIndex = 0;
		menuLabels = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u50a8\u5b58\u8fdb\u5ea6",
			"\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
		musicOn = false;
		vibrateOn = false;
		loadStep = 0;
		splashShown = false;
		splashDelay = 20;
		promptShown = false;
		promptDelay = 10;
		isTabActive = true;
		lastFrameTime = 0L;
		waveOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
		bounceOffsets = new int[]{16, 12, 2, -8, -12};
		swingOffsets = new int[]{18, 15, -2, 0};
		animLength = 72;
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
		menuRenderer = new TextRenderer(this);
		inputHandler = new InputHandler(this);
		dialogBox = new DialogBox(this);
		dialogX = 56;
		dialogY = 96;
		boxLeft = 32;
		boxTop = 57;
		boxWidth = 176;
		boxHeight = 205;
		int half = (boxWidth >> 1) - 3;
		centerX = half;
		frameCount = half;
		offsetX = half;
		if (smsEnabled) {
			try {
				if (useTestNumber) {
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
		defaultLevel = initialLevel;
		gameThread = new Thread(this);
		gameThread.start();
		initResources();
		initTables();
		initStrings();
		initImages();
		initPanels();
		initState();
	}
}
