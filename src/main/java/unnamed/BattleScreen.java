/*
 * Runs a gauge-timed battle between the party and up to three enemies, from a loading phase that
 * builds it one step per tick, through commands, movement, effects and damage, to a result screen
 * and a clean-up phase that takes it apart one step per tick. updateTurn advances a state machine
 * held in the static battleState, with prevState keeping the state before it. updateBattle passes
 * key input to the menu or cursor that the current state owns, and render paints the scene. In
 * states 8 and 9, render itself applies the hit through applyHitToEnemies or applyHitToAllies, so
 * HP changes are tied to paint calls. Party HP, MP, rage and stats live in the shared
 * GameCanvas.levelStats rows indexed by unit typeId, while enemy stats live in each BattleUnit.
 * setState performs every state change: it runs exit and entry work and restarts animFrame and
 * stateTicks at 0, and callers rely on that restart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen {
	int stepCounter = 0;
	/**
	 * State of the battle machine, read by updateTurn, updateBattle and render: 24 while loading,
	 * 23 while tearing down, 0 while gauges fill and 15 on the result screen. It is static, so
	 * only one battle can run at a time.
	 */
	static byte battleState;
	/**
	 * The state before the last setState call. Cursor, hit and clean-up code branch on it to learn
	 * where a command came from (1 main menu, 6 skill menu, 18 item menu) or which attack just
	 * played (4, 7, 11, 13, 17).
	 */
	static byte prevState;
	/**
	 * When true, advanceStep builds a one-member party from the first card instead of the whole
	 * battleParty.
	 */
	static boolean soloParty = false;
	/**
	 * Home screen coordinates {x, y} of the three enemy slots. They are used for drawing, for
	 * aiming effects and cursors, and for putting a unit back after knockback or a melee run.
	 */
	static int[][] enemyPositions = { { 86, 194 }, { 41, 238 }, { 30, 171 } };
	/**
	 * Home coordinates {x, y} of the three party slots. Every x here is larger than every enemy x,
	 * which keeps the divisor of the return-step formulas in updateTurn positive.
	 */
	static int[][] allyPositions = { { 162, 199 }, { 191, 234 }, { 201, 159 } };
	final int timeLimit;
	/**
	 * Counts paints of item-effect state 25. The popup numbers end once the count exceeds 8 and
	 * the effect has reached its last frame.
	 */
	int animTimer;
	/**
	 * Popup flags, amounts and positions for the HP and MP numbers of an item use. render draws
	 * them in state 25 and lowers each Y by 2 pixels per paint, so the numbers float upward.
	 */
	boolean showHpPopup;
	boolean showMpPopup;
	int hpPopupAmount;
	int mpPopupAmount;
	int hpPopupX;
	int mpPopupX;
	int hpPopupY;
	int mpPopupY;
	/** Per party member: halves the next physical hit taken (set by the defend command). */
	boolean[] defending;
	/**
	 * Percent of damage a defending member still takes. At 50, a 37-point hit becomes 37 * 50 /
	 * 100 = 18 by integer division.
	 */
	int defendDamagePercent;
	static int skillCount;
	/**
	 * Labels of the ring menu. A label's index is the command number passed to handleCommand,
	 * which acts on commands 0 to 5.
	 */
	static final String[] menuItems = { "攻击", "防御", "技能", "道具", "逃跑", "作弊", "特技" };
	/**
	 * Skill ids per unit type, in the order they were learned. Only entries 0 to
	 * lastLearnedIndex[type] are valid, and they feed the skill menu and its description lookups.
	 */
	byte[][] learnedSkills;
	/**
	 * Per unit type, the index of the last filled slot in learnedSkills. learnSkill raises it and
	 * forgetSkill lowers it. A negative value makes getSkillNames return null, which openSkillMenu
	 * reports as no skills.
	 */
	byte[] lastLearnedIndex;
	/**
	 * Field 2 of the current skill row as read by readSkillFlags: 1 marks an attack, 2 a heal, 4 a
	 * revive, and any value of 2 or more aims at the caster's own side.
	 */
	byte skillCategory;
	/**
	 * Row of skillTable in use. The attack command sets it to 0. It also picks the animation
	 * branch in startSkillAnim, updateEffects and drawEffects.
	 */
	int currentSkill;
	int pendingTarget;
	/**
	 * Index of the unit acting now. It points into allies in ally states and into enemies in enemy
	 * states (10 to 13), so its meaning depends on battleState.
	 */
	int activeUnit;
	/**
	 * Index of the unit receiving the action. It points into enemies or allies depending on who
	 * acts and on targetsOwnSide. Area actions rewrite it slot by slot while the hit is applied.
	 */
	int targetUnit;
	/**
	 * Turn gauge per party member. A member acts when its gauge reaches 300, and the gauge goes
	 * back to 0 when that action finishes.
	 */
	int[] actionGauges;
	int[] enemyGauges;
	/**
	 * Counts of standing units. They go down once per death, and the battle ends when one of them
	 * reaches 0.
	 */
	int aliveAllies;
	int aliveEnemies;
	/**
	 * Skill ids the fixed enemy may cast when its skill chance roll succeeds in enemyAct.
	 */
	int[] enemySkills;
	int randomSlot;
	int enemyCount;
	int dropItemId;
	private int healCount;
	/**
	 * Percent chance (compared with a roll of 1 to 100) that the fixed enemy casts one of
	 * enemySkills instead of attacking. 0 turns this off.
	 */
	int enemySkillChance;
	/**
	 * HP percent below which the fixed enemy heals. Fixed battles set it to 50, so an enemy with
	 * 400 max HP heals below 200.
	 */
	int healPercent;
	/**
	 * Heal amount used as damageBase for enemy heals. A positive value is also what allows the
	 * fixed enemy to heal at all.
	 */
	int healAmount;
	/**
	 * Heal behaviour of the fixed enemy: 1 heals itself with skill 30, 2 heals any living enemy
	 * under the threshold with skill 4, and other values never heal.
	 */
	int healMode;
	/**
	 * Maximum number of heals the fixed enemy may cast in one battle. healCount is checked against
	 * it.
	 */
	int healLimit;
	/**
	 * When positive, the battle ends once the fixed enemy has taken this many turns (the check is
	 * in setState).
	 */
	int maxTurns;
	private int turnCount;
	/**
	 * When positive, replaces the experience computed from the enemies in finishBattle.
	 */
	int fixedExp;
	int fixedEnemyId;
	/**
	 * Output of computeDamageBase. For plain attacks it is the final damage. For skills it is a
	 * power percent that the apply methods scale by the caster's stats, and for enemy heals it is
	 * the heal amount.
	 */
	int damageBase;
	/**
	 * Frame counter. updateTurn raises it once per tick outside states 15, 23 and 24, and setState
	 * sets it back to 0. Hit states use 0 to 8 as their timeline, effect states compare it with
	 * animEnd, and state 15 uses it as a countdown across result pages.
	 */
	private int animFrame;
	/**
	 * Last frame index of the running effect. States 7, 13 and 25 treat reaching it as the end of
	 * the animation.
	 */
	private int animEnd;
	/**
	 * Ticks spent in the current state. Movement states 3, 5, 10 and 12 stop moving after 25 ticks
	 * even if the unit has not arrived.
	 */
	int stateTicks;
	Image backgroundImage;
	int backgroundOffsetY;
	/**
	 * Pool of unit ids from which random encounter members, and the extra members of fixed
	 * battles, are drawn at loading step 5.
	 */
	int[] enemyUnitIds;
	boolean specialBattle;
	int[] itemCounts;
	/**
	 * When true, finishing the battle dialog goes to enemy-skill state 13 instead of opening the
	 * command menu.
	 */
	boolean fleeing;
	/**
	 * True when the current action aims at the actor's own side. It decides which array targetUnit
	 * indexes and where effects are placed.
	 */
	boolean targetsOwnSide;
	/**
	 * True for battles started with enemy id 0. Only these allow fleeing, and only these roll for
	 * random drops.
	 */
	boolean randomEncounter;
	/**
	 * Set after a successful flee. It stops runExitStep from loading the defeat script.
	 */
	boolean fled;
	boolean victory;
	/**
	 * Combo flag for plain attacks. It triples the damage in computeDamageBase and sends the
	 * approach in state 3 to state 17 instead of 4.
	 */
	boolean comboMode;
	static int frameDelay = 30;
	/**
	 * Fill colour used by render when flatBackdrop replaces the background image. drawEffects
	 * turns on flat black during skill effects, and endAttack clears all four flags through
	 * resetBackdrop.
	 */
	boolean whiteBackdrop;
	boolean blackBackdrop;
	boolean redBackdrop;
	boolean flatBackdrop;
	/**
	 * Set by rollCritical. It adds four fifths to the damage, and render flashes the screen white
	 * on frames 1 and 4 of state 4 (animFrame below 5 with animFrame % 3 == 1).
	 */
	private boolean critHit;
	static boolean skipAnimation;
	/**
	 * Kind of the current action, set by readSkillFlags and by the attack paths. The apply methods
	 * and endAttack branch on healing and attacking to decide whether HP goes up or down and which
	 * side takes the hit.
	 */
	private boolean healing;
	private boolean reviving;
	private boolean attacking;
	/** Whether the chosen skill hits the whole side instead of the cursor target. */
	private boolean areaTarget;
	/**
	 * Once set, the apply methods do nothing more, and state 0 waits for the death animations
	 * before calling finishBattle.
	 */
	boolean battleEnded;
	/**
	 * While true, a member whose gauge fills attacks a random enemy through autoAttack instead of
	 * opening the menu. Holding the right soft key clears it.
	 */
	boolean autoBattle;
	/**
	 * Skill rows read through getSkillField. Field 1 == 1 selects magic stats, field 2 is the
	 * category, field 3 == 2 makes the skill hit a whole side, field 4 is the MP cost, field 5 the
	 * power percent, field 8 the rage cost, and field 0 == 17 casts on the party without choosing
	 * a target.
	 */
	static short[][] skillTable;
	/**
	 * Lines queued for the skill-learning result page. finishBattle copies them into
	 * skillLearnLines and empties the vector.
	 */
	static Vector pendingMessages = new Vector(3);
	/**
	 * Lines of the three victory pages built by finishBattle and shown by updateResult.
	 * runExitStep nulls them, so the next battle starts without stale pages.
	 */
	private String[] skillLearnLines;
	private String[] rewardLines;
	private String[] levelUpLines;
	String pendingText;
	String lastHint;
	String winScript;
	String backgroundName;
	/**
	 * Menus of the command ring, the skill list, the item list and the result page. closeMenus and
	 * runExitStep drop them.
	 */
	ListMenu mainMenu;
	ListMenu skillMenu;
	ListMenu itemMenu;
	ListMenu resultPanel;
	/**
	 * Always sized 3 by advanceStep. Only the first enemyCount entries are filled, so loops over
	 * enemies stop at enemyCount.
	 */
	BattleUnit[] enemies;
	/**
	 * Party units in party order. The array is static and is nulled in runExitStep.
	 */
	static BattleUnit[] allies;
	/**
	 * Extra units drawn on the target while a unit with hasSpecial attacks. Entries for units
	 * without hasSpecial stay null, so every access checks hasSpecial first.
	 */
	BattleUnit[] allyEffects;
	BattleUnit[] enemyEffects;
	/**
	 * One effect per slot for skills that play on each unit of a side, as opposed to the single
	 * effect field.
	 */
	SkillAnimation[] skillEffects;
	SkillAnimation effect;
	/**
	 * Impact sprite drawn on the hit unit during frames 0 to 7 of a melee hit. updateTurn rewinds
	 * it to frame 0 when the hit ends.
	 */
	AnimatedSprite hitEffect;
	GameCanvas game;
	static String[] partyNames = { "\u83f2\u78a7", "布莱特", "修恩", "莉莉奥" };
	/** Skips the rage gain of the next finished hit. */
	boolean skipRageGain;
	/**
	 * Per-tick movement of the skill 3 projectile, recomputed from projectileStartX/Y while the
	 * effect is in phase 1.
	 */
	int moveDX;
	int moveDY;
	Image scheduleBall;
	Image nameBar;
	Image levelBadge;
	Image frameCorner;
	Image ringFrame;
	Image ringCorner;
	Image tileEdge;
	Image tileEdgeLarge;
	Image commandIcons;
	Image commandIconsAlt;
	Image barCenter;
	Image barSide;
	Image barTile;
	Image groundTile;
	Image groundTileAlt;
	Image bloodBar;
	Image bloodBarCap;
	Image commandCursor;
	Image cheatIcon;
	Image barLabels;
	Image heroMarker0;
	Image heroMarker1;
	Image heroMarker2;
	Image enemyMarker;
	Image cardBackground;
	Image cardSideEdge;
	int[][] menuOffsets;
	int[][] shadowOffsets;
	Image[] rolePortraits;
	/**
	 * True when damageBase holds a skill power percent rather than final damage. The apply methods
	 * then multiply it by the caster's stat and subtract the target's defence.
	 */
	static boolean skillDamage = false;
	static boolean useFixedHit = false;
	Image hitDigitsA;
	Image hitDigitsB;
	/**
	 * Loading step counter. advanceStep does the work for the current value and then increments
	 * it.
	 */
	int stepIndex;
	/**
	 * Enemy id remembered by enterStage and passed to advanceStep on each loading tick.
	 */
	int pendingFixedEnemyId;
	/**
	 * Clean-up step counter, used by runExitStep the same way stepIndex is used while loading.
	 */
	int exitStep;
	/**
	 * Offset of the loading stripes. It grows by 3 per paint and wraps back to 0 after passing 60.
	 */
	int loadingScroll;
	/**
	 * Unit typeIds in card order. drawPartyCards swaps the acting member into position 0 while the
	 * command menu is open, so that member's card is drawn last, on top.
	 */
	int[] partyOrder;
	int auxCounter;
	/**
	 * Start and current points of single-effect projectiles. They are remembered so step sizes can
	 * be taken from the full distance, and endAttack clears them.
	 */
	int projectileX;
	int projectileY;
	int projectileStartX;
	int projectileStartY;
	/**
	 * Start points of the three effects of skill 21, used the same way as projectileX/Y.
	 */
	int[] startX;
	int[] startY;
	/**
	 * Skill menu slot seen last. updateSkillMenu rebuilds the description only when the selection
	 * differs from it.
	 */
	int lastSelectedSlot;

	/**
	 * Sets only defaults. Images, units and menus are created later by advanceStep, so enterStage
	 * must run before any render or update of a battle.
	 */
	public BattleScreen(GameCanvas game) {
		timeLimit = 300;
		animTimer = 0;
		defending = new boolean[3];
		defendDamagePercent = 50;
		lastLearnedIndex = new byte[3];
		stateTicks = 0;
		backgroundOffsetY = 0;
		itemCounts = new int[5];
		fleeing = false;
		comboMode = false;
		backgroundName = "yewai";
		skipRageGain = false;
		menuOffsets = new int[][] { { 0, 0 }, { 31, 0 }, { 71, 0 }, { 102, 0 } };
		shadowOffsets = new int[][] { { 30, 13 }, { 41, 13 }, { 31, 13 }, { 42, 13 } };
		loadingScroll = 0;
		auxCounter = 0;
		projectileX = 0;
		projectileY = 0;
		projectileStartX = 0;
		projectileStartY = 0;
		lastSelectedSlot = 0;
		this.game = game;
	}

	void enterStage(int enemyId) {
		// Starts a battle by recording the enemy id and switching to state 24, so updateTurn calls
		// advanceStep once per tick. An id of 0 asks for a random encounter.
		pendingFixedEnemyId = enemyId;
		game.messageBox.setMode(4);
		GameCanvas.inBattle = true;
		GameCanvas.screenState = 15;
		stepIndex = 0;
		battleState = 24;
	}

	/** Runs one loading step per call while the loading screen is shown. */
	void advanceStep(int enemyId) {
		// Loading is split into steps, one per call, so the loading screen keeps repainting
		// between them. Step 0 does nothing but still counts, and step 6 puts the machine into
		// state 0.
		GameCanvas.inBattle = true;
		if (stepIndex == 1) {
			// Frees the map's tile images to make room for battle graphics. runExitStep step 3
			// reloads the map.
			game.tileMap.tileImage = null;
			game.tileMap.mapCache = null;
		} else if (stepIndex == 2) {
			// Clears the per-battle flags left over from the previous fight.
			activeUnit = 0;
			targetUnit = 0;
			healing = false;
			reviving = false;
			fled = false;
			pendingTarget = 0;
			fleeing = false;
			skipAnimation = false;
			// Loaded only when missing. runExitStep nulls it after every battle, so a
			// backgroundName changed between battles takes effect.
			if (backgroundImage == null) {
				backgroundImage = GameCanvas.loadImage(backgroundName, 4, null);
			}
		} else if (stepIndex == 3) {
			// Every image is loaded only when its field is null, so running this step again loads
			// nothing twice.
			if (tileEdge == null) {
				tileEdge = GameCanvas.loadImage("zd_kuang2", 5, null);
			}
			if (ringCorner == null) {
				ringCorner = GameCanvas.loadImage("zd_kuang3", 5, null);
			}
			if (ringFrame == null) {
				ringFrame = GameCanvas.loadImage("zd_kuang4", 5, null);
			}
			if (commandIcons == null) {
				commandIcons = GameCanvas.loadImage("zd_gffyt1", 5, null);
			}
			if (commandIconsAlt == null) {
				commandIconsAlt = GameCanvas.loadImage("zd_gffyt2", 5, null);
			}
			if (groundTile == null) {
				groundTile = GameCanvas.loadImage("zd_diwen1", 5, null);
			}
			if (groundTileAlt == null) {
				groundTileAlt = GameCanvas.loadImage("zd_diwen3", 5, null);
			}
			if (commandCursor == null) {
				commandCursor = GameCanvas.loadImage("zd_xz", 5, null);
			}
			if (bloodBar == null) {
				bloodBar = GameCanvas.loadImage("zd_xue", 5, null);
			}
			if (bloodBarCap == null) {
				bloodBarCap = GameCanvas.loadImage("zd_xuecao", 5, null);
			}
			// The icon for command 5 is loaded only while GameCanvas.paused is set, which matches
			// the condition under which drawCircleFrame draws it.
			if (GameCanvas.paused && cheatIcon == null) {
				cheatIcon = GameCanvas.loadImage("zd_mie", 5, null);
			}
			if (frameCorner == null) {
				frameCorner = GameCanvas.loadImage("zd_kuang1", 5, null);
			}
			if (barTile == null) {
				barTile = GameCanvas.loadImage("zd_tiao3", 5, null);
			}
			if (barLabels == null) {
				barLabels = GameCanvas.loadImage("zd_mlj", 5, null);
			}
			if (heroMarker0 == null) {
				heroMarker0 = GameCanvas.loadImage("zd_t1", 5, null);
			}
			if (heroMarker1 == null) {
				heroMarker1 = GameCanvas.loadImage("zd_t2", 5, null);
			}
			if (heroMarker2 == null) {
				heroMarker2 = GameCanvas.loadImage("zd_t3", 5, null);
			}
			if (enemyMarker == null) {
				enemyMarker = GameCanvas.loadImage("zd_t4", 5, null);
			}
			if (cardBackground == null) {
				cardBackground = GameCanvas.loadImage("zd_di", 5, null);
			}
			if (barCenter == null) {
				barCenter = GameCanvas.loadImage("zd_tiao1", 5, null);
			}
			if (barSide == null) {
				barSide = GameCanvas.loadImage("zd_tiao2", 5, null);
			}
			if (tileEdgeLarge == null) {
				tileEdgeLarge = GameCanvas.loadImage("zd_kuang5", 5, null);
			}
			if (levelBadge == null) {
				levelBadge = GameCanvas.loadImage("dengji", 5, null);
			}
			if (hitDigitsA == null) {
				hitDigitsA = GameCanvas.loadImage("number_5", 1, null);
			}
			if (hitDigitsB == null) {
				hitDigitsB = GameCanvas.loadImage("number_6", 1, null);
			}
			if (cardSideEdge == null) {
				cardSideEdge = GameCanvas.loadImage("zd_st", 5, null);
			}
			if (scheduleBall == null) {
				scheduleBall = GameCanvas.loadImage("schedulebar_ball", 5, null);
			}
			if (nameBar == null) {
				nameBar = GameCanvas.loadImage("name", 4, null);
			}
			if (GameCanvas.hpDigitsImage == null) {
				GameCanvas.hpDigitsImage = GameCanvas.loadImage("numshengming", 4, null);
			}
			if (rolePortraits == null) {
				rolePortraits = new Image[3];
				for (int i = 0; i < 3; i++) {
					rolePortraits[i] = GameCanvas.loadImage("rolehead" + i, 5, null);
				}
			}
			// The impact sprite is rebuilt every battle, because runExitStep clears the image
			// cache it was loaded from.
			hitEffect = new AnimatedSprite(0);
			hitEffect.load("attack", "attack", null);
		} else if (stepIndex == 4) {
			int size;
			if (!soloParty) {
				size = GameCanvas.battleParty.size();
			} else {
				size = 1;
			}
			// The party size fixes the length of allies, actionGauges and allyEffects for the
			// whole battle.
			actionGauges = new int[size];
			aliveAllies = size;
			allies = new BattleUnit[size];
			allyEffects = new BattleUnit[size];
			for (int k = 0; k < size; k++) {
				// The card id becomes the unit type, which then indexes levelStats, learnedSkills
				// and the portraits.
				int unitType = ((Card) GameCanvas.battleParty.elementAt(k)).id;
				allies[k] = new BattleUnit(unitType);
				if (allies[k].hasSpecial) {
					// The effect unit's id is the shared base plus specialIndex - 1, so
					// specialIndex 1 gives effectBaseId itself.
					allyEffects[k] = new BattleUnit(BattleUnit.effectBaseId + allies[k].specialIndex - 1);
				}
				allies[k].posX = allyPositions[k][0];
				allies[k].posY = allyPositions[k][1];
			}
		} else if (stepIndex == 5) {
			// Random encounter: no fixed drop, and 2 or 3 enemies, because abs(nextInt() % 2) is 0
			// or 1.
			if (enemyId == 0) {
				dropItemId = -1;
				fixedEnemyId = 0;
				randomEncounter = true;
				enemyCount = Math.abs(GameCanvas.random.nextInt() % 2) + 2;
			} else {
				// Fixed battle: enemyCount keeps the value already stored, so it must be set
				// before the battle starts. The heal threshold is forced to 50 percent here.
				randomEncounter = false;
				fixedEnemyId = enemyId;
				healPercent = 50;
			}
			aliveEnemies = enemyCount;
			enemies = new BattleUnit[3];
			enemyEffects = new BattleUnit[3];
			for (int i = 0; i < enemyCount; i++) {
				// In fixed battles slot 0 holds the named enemy. Every other slot is drawn at
				// random from enemyUnitIds.
				if (i == 0 && !randomEncounter) {
					enemies[0] = new BattleUnit(fixedEnemyId);
				} else {
					int pick = Math.abs(GameCanvas.random.nextInt() % enemyUnitIds.length);
					enemies[i] = new BattleUnit(enemyUnitIds[pick]);
				}
				enemies[i].posX = enemyPositions[i][0];
				enemies[i].posY = enemyPositions[i][1];
				if (enemies[i].hasSpecial) {
					enemyEffects[i] = new BattleUnit(BattleUnit.effectBaseId + enemies[i].specialIndex - 1);
				}
			}
			// Enemy gauges start at 0, 20 and 40, so enemies with equal speed reach 300 on
			// different ticks.
			enemyGauges = new int[3];
			for (int i = 0; i < 3; i++) {
				enemyGauges[i] = 20 * i;
			}
		} else if (stepIndex == 6) {
			game.playMusic(2);
			// Copies the type order for the cards. drawPartyCards later reorders this copy instead
			// of allies.
			partyOrder = new int[allies.length];
			for (int i = 0; i < partyOrder.length; i++) {
				partyOrder[i] = allies[i].typeId;
			}
			// Setting state 0 here ends loading. stepIndex is still incremented below, but
			// updateTurn no longer calls advanceStep.
			battleState = 0;
		}
		stepIndex++;
	}

	void resetBackdrop() {
		whiteBackdrop = false;
		redBackdrop = false;
		blackBackdrop = false;
		flatBackdrop = false;
	}

	void initMainMenu() {
		// A new ring menu is built each time a member's turn opens its commands.
		mainMenu = new ListMenu(null, menuItems, 200, 15, 6, 1, 50);
		mainMenu.layout(null, menuItems, 200, 150, 6, 1, 40, -2);
		mainMenu.open();
	}

	void render(Graphics graphics) {
		// Loading and clean-up states paint only scrolling stripes and a caption, because battle
		// images may be missing during those phases.
		if (battleState == 24 || battleState == 23) {
			loadingScroll += 3;
			if (loadingScroll > 60) {
				loadingScroll = 0;
			}
			graphics.setColor(GameCanvas.colorBlack);
			graphics.fillRect(0, 0, 240, 320);
			// Seven dark and light pairs, each 60 pixels tall, cover the 320-pixel screen plus the
			// 60 pixels of scroll, so the pattern loops without a gap.
			for (int i = 0; i < 7; i++) {
				graphics.setColor(0, 26, 42);
				graphics.fillRect(0, (i * 60) - 60 + loadingScroll, 240, 30);
				graphics.setColor(14, 49, 68);
				graphics.fillRect(0, (i * 60) - 30 + loadingScroll, 240, 30);
			}
			graphics.setColor(255, 164, 15);
			String loading = "载入中...";
			DrawUtil.drawTextAligned(graphics, loading,
					240 - GameCanvas.smallFont.stringWidth(loading),
					320 - GameCanvas.fontHeight - 10,
				0xFFA40F, GameCanvas.colorBlack, 2);
			return;
		}
		// These colours only matter when flatBackdrop is set. Otherwise the branch below paints
		// black and then the background image.
		if (blackBackdrop) {
			graphics.setColor(GameCanvas.colorBlack);
		} else if (redBackdrop) {
			graphics.setColor(GameCanvas.colorRed);
		} else if (whiteBackdrop) {
			graphics.setColor(GameCanvas.colorWhite);
		}
		if (!flatBackdrop) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(GameCanvas.colorBlack);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(backgroundImage, 0, backgroundOffsetY, 0);
		} else {
			graphics.fillRect(0, 0, 240, 320);
		}
		graphics.setFont(GameCanvas.smallFont);
		drawTopBar(graphics);
		// Enemies are painted in slot order 1, 0, 2 for three enemies and 1, 0 for two, so later
		// slots overlap earlier ones.
		for (int i = 0; i < enemyCount; i++) {
			int slot = 0;
			if (enemyCount == 3) {
				if (i == 0) {
					slot = 1;
				} else if (i == 2) {
					slot = 2;
				} else if (i == 1) {
					slot = 0;
				}
			} else if (enemyCount == 2) {
				if (i == 0) {
					slot = 1;
				} else if (i == 1) {
					slot = 0;
				}
			} else {
				slot = i;
			}
			// In state 11 the attacking enemy is skipped here and painted last below, so it stays
			// in front of the ally it is hitting.
			if (battleState != 11 || slot != activeUnit) {
				// Dead enemies are still painted until their death animation reports animDone.
				if (!enemies[slot].dead || !enemies[slot].animDone) {
					enemies[slot].draw(graphics);
				}
				if (enemies[slot].hasSpecial && enemies[slot].state == 3) {
					enemyEffects[slot].draw(graphics);
				}
			}
		}
		// With three members the allies are painted in slot order 2, 0, 1.
		for (int i = 0; i < allies.length; i++) {
			int slot = 0;
			if (allies.length == 3) {
				if (i == 0) {
					slot = 2;
				} else if (i == 2) {
					slot = 1;
				} else if (i == 1) {
					slot = 0;
				}
			} else {
				slot = i;
			}
			// In state 11 the targeted ally is skipped here and repainted below, under the
			// attacking enemy.
			if (battleState != 11 || slot != targetUnit) {
				allies[slot].draw(graphics);
				if (allies[slot].hasSpecial
						&& (allies[slot].state == 3 || allies[slot].state == 7)) {
					allyEffects[slot].draw(graphics);
				}
			}
		}
		if (battleState == 11) {
			allies[targetUnit].draw(graphics);
			enemies[activeUnit].draw(graphics);
			if (enemies[activeUnit].hasSpecial
					&& enemies[activeUnit].state == 3) {
				enemyEffects[activeUnit].draw(graphics);
			}
		}
		drawPartyCards(graphics);
		switch (battleState) {
		case 1:
			if (mainMenu != null) {
				drawCircleFrame(graphics);
			}
			break;
		case 2:
			if (targetsOwnSide) {
				// Places the arrow above the target's sprite by subtracting the anchor height of
				// its first action and the arrow's own height from the slot position.
				GameCanvas.drawImageRegion(graphics, GameCanvas.arrowDownImage,
						allyPositions[targetUnit][0]
							- (GameCanvas.arrowDownImage.getWidth() >> 1),
						allyPositions[targetUnit][1]
							- allies[targetUnit].animation.actions[0].anchor.y
							- GameCanvas.arrowDownImage.getHeight(),
						0, 0, GameCanvas.arrowDownImage.getWidth(),
						GameCanvas.arrowDownImage.getHeight());
			} else {
				GameCanvas.drawImageRegion(graphics, GameCanvas.arrowDownImage,
						enemyPositions[targetUnit][0]
							- (GameCanvas.arrowDownImage.getWidth() >> 1),
						enemyPositions[targetUnit][1]
							- enemies[targetUnit].animation.actions[0].anchor.y
							- GameCanvas.arrowDownImage.getHeight(),
						0, 0, GameCanvas.arrowDownImage.getWidth(),
						GameCanvas.arrowDownImage.getHeight());
			}
			break;
		case 4:
			// frames 1 and 4 of a critical hit fill the screen white for a flash.
			if (critHit && animFrame < 5 && animFrame % 3 == 1) {
				graphics.setColor(GameCanvas.colorWhite);
				graphics.setClip(0, 0, 240, 320);
				graphics.fillRect(0, 0, 240, 320);
			}
			break;
		case 6:
			drawSkillPanel(graphics);
			break;
		case 7:
		case 13:
			drawEffects(graphics, battleState);
			break;
		case 8:
			// Damage is applied during painting, so the hit timeline advances with paint calls.
			// See applyHitToEnemies.
			applyHitToEnemies(graphics);
			break;
		case 9:
			applyHitToAllies(graphics);
			break;
		case 15:
			if (resultPanel != null) {
				resultPanel.paintFlag = true;
				resultPanel.drawPage(graphics);
			}
			break;
		case 18:
			drawItemPanel(graphics);
			break;
		case 25:
			// Item effect: the effect advances one frame every frameDelay + 1 paints. Once more
			// than 8 paints have passed and the last frame is reached, the popups are reset and
			// the turn goes back to state 0.
			if (effect.frameIndex < animEnd) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frameIndex++;
				}
				animFrame = effect.frameIndex;
			}
			effect.draw(graphics);
			if (showHpPopup) {
				GameCanvas.drawNumber(graphics, hitDigitsA, hpPopupAmount,
						hpPopupX, hpPopupY -= 2, 5);
			}
			if (showMpPopup) {
				GameCanvas.drawNumber(graphics, hitDigitsB, mpPopupAmount,
						mpPopupX, mpPopupY -= 2, 5);
			}
			animTimer++;
			if (animTimer > 8 && animFrame == animEnd) {
				showHpPopup = false;
				showMpPopup = false;
				animTimer = 0;
				hpPopupAmount = 0;
				mpPopupAmount = 0;
				hpPopupX = 0;
				hpPopupY = 0;
				mpPopupX = 0;
				mpPopupY = 0;
				setState((byte) 0);
			}
			break;
		default:
			break;
		}
		// The name and HP panel is shown only while choosing an enemy target.
		if (battleState == 2 && !targetsOwnSide) {
			GameCanvas.drawPanel(graphics, 0, 250, 240, 70);
			graphics.setClip(0, 0, 240, 320);
			String nameLine = "名字：" + enemies[targetUnit].name;
			String hpLine = "当前生命：" + enemies[targetUnit].stats[0];
			DrawUtil.drawText(graphics, nameLine,
					(240 - GameCanvas.smallFont.stringWidth(nameLine)) / 2, 265,
					GameCanvas.colorYellow, GameCanvas.colorBlack);
			DrawUtil.drawText(graphics, hpLine,
					(240 - GameCanvas.smallFont.stringWidth(hpLine)) / 2,
					265 + GameCanvas.smallFont.getHeight(), GameCanvas.colorYellow, GameCanvas.colorBlack);
		}
		// animFrame % 10 < 5 shows the auto-battle hint for 5 frames and hides it for the next 5,
		// so it blinks.
		if (autoBattle && animFrame % 10 < 5) {
			String hint = "右软键取消自动攻击";
			// Binary minus binds tighter than the shift, so this x is (240 - width) / 2, which
			// centres the text.
			GameCanvas.drawOutlinedText(
				graphics, hint,
				240 - GameCanvas.smallFont.stringWidth(hint) >> 1,
				320 - GameCanvas.fontHeight - 32,
				0xFFFFFFFF, GameCanvas.colorRed, GameCanvas.smallFont
			);
		}
	}

	void drawSkillPanel(Graphics graphics) {
		// The skill list sits in the right half of the panel and the description on the left. The
		// MP cost shown is read from the learned skill under the cursor of the acting member.
		int cx = 120;
		int cy = 145;
		GameCanvas.drawPanel(graphics, cx - 88, cy - 65, 180, 132);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(GameCanvas.colorOrange);
		graphics.fillRect(cx, cy - 54, 2, 109);
		graphics.fillRect(cx - 70, cy - 28, 71, 2);
		graphics.fillRect(cx - 70, cy + 1, 71, 2);
		graphics.fillRect(cx - 70, cy + 28, 71, 2);

		if (skillMenu != null) {
			skillMenu.visible = true;
			skillMenu.posY = 40;
			skillMenu.posX = 98;
			skillMenu.cursorOffset = 0;
			skillMenu.battleRows = 4;
			skillMenu.spacing = 20;
			skillMenu.paint(graphics);

			// Reuses the text that setState(6) or updateSkillMenu put into descLabel and only lays
			// it out again, so the label must already exist when state 6 is painted.
			game.descLabel.setText(game.descLabel.text, 60, 90,
				GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			game.descLabel.reset();
			game.descLabel.layout();
			game.descLabel.draw(graphics, 128, 92, 0xEDECAB, 0, true);
			int mpCost = getSkillMpCost(
				learnedSkills[allies[activeUnit].typeId][skillMenu.getSelected()]);
			GameCanvas.drawOutlinedText(graphics, "魔耗:" + mpCost, 130, 185,
				0, GameCanvas.colorYellow, GameCanvas.smallFont);
		}
	}

	void drawItemPanel(Graphics graphics) {
		int cx = 120;
		int cy = 145;
		GameCanvas.drawPanel(graphics, cx - 88, cy - 65, 180, 132);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(GameCanvas.colorOrange);
		graphics.fillRect(cx - 1, cy - 54, 2, 109);
		graphics.fillRect(cx - 67, cy - 28, 66, 2);
		graphics.fillRect(cx - 67, cy + 1, 66, 2);
		graphics.fillRect(cx - 67, cy + 28, 66, 2);

		if (itemMenu != null) {
			// The description follows game.cursorCol, which updateItemMenu copies from the item
			// menu's selection every tick.
			byte[] specialItems = GameCanvas.getSpecialItems();
			itemMenu.visible = true;
			itemMenu.posY = 40;
			itemMenu.posX = 95;
			itemMenu.cursorOffset = -2;
			itemMenu.battleRows = 4;
			itemMenu.spacing = 20;
			itemMenu.paint(graphics);
			// Builds the label on the first paint of the panel, since no earlier step creates it
			// for items.
			if (game.descLabel == null) {
				game.descLabel = new TextLabel(
					GameCanvas.itemDescs[specialItems[game.cursorCol]], 60, 90,
					GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			}
			game.descLabel.setText(
				GameCanvas.itemDescs[specialItems[game.cursorCol]], 60, 90,
				GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			game.descLabel.layout();
			game.descLabel.draw(graphics, 128, 95, 0xEDECAB, 0, true);
		}
	}

	/** Draws the ring-shaped command menu with the cursor on the selected command. */
	void drawCircleFrame(Graphics graphics) {
		// The ring is drawn around centre (120, 145). r1 is the radius of the inner disc, r3 the
		// length of each arm and r4 the overlap between the disc and the arms. The command strip
		// holds five icons side by side, so icon i starts at i * width / 5: the top arm shows icon
		// 2, the bottom icon 4, the right icon 3, the left icon 1, and the centre draws icon 0 of
		// the alternate strip.
		int selected = mainMenu.selectedIndex;
		int cx = 120;
		int cy = 145;
		int r1 = 23;
		int r3 = 44;
		int r4 = 4;
		DrawUtil.drawTile(graphics, groundTile, cx - 14, cy - r1 - 44 + r4, 5);
		// Arm edges are built from 4-pixel tiles. Nine tiles span 36 pixels across an arm, and 12
		// tiles (or r3 / 4 = 11) run along its length.
		for (int i = 0; i < 9; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - 18 + i * 4, cy - r1 - r3 - 6 + r4, 0);
		}
		for (int i = 0; i < 12; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - 14 - 6, cy - r1 - r3 + 4 * i, 5);
			DrawUtil.drawTile(graphics, tileEdge, cx + 14, cy - r1 - r3 + 4 * i, 5);
		}
		DrawUtil.drawRegionAt(graphics, commandIcons,
			2 * commandIcons.getWidth() / 5, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx - 13, cy - r1 - r3 + 9);
		DrawUtil.drawTile(graphics, ringCorner, cx - 14 - 6 - 1,
			cy - r1 - r3 - 6 + r4 - 1, 0);
		DrawUtil.drawTile(graphics, ringCorner, cx + 14 - 6 - 1,
			cy - r1 - r3 - 6 + r4 - 1, 2);
		DrawUtil.drawTile(graphics, ringCorner, cx - 14 - 6 - 1,
			cy - r1 - 6 + r4 - 1, 6);
		DrawUtil.drawTile(graphics, ringCorner, cx + 14 - 6 - 1,
			cy - r1 - 6 + r4 - 1, 3);
		DrawUtil.drawTile(graphics, groundTile, cx - 14, cy + r1 - r4, 6);
		for (int i = 0; i < 9; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - 18 + i * 4, cy + r1 + r3 - r4 - 1, 0);
		}
		for (int i = 0; i < r3 / 4; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - 14 - 6, cy + r1 - r4 + 4 * i, 5);
			DrawUtil.drawTile(graphics, tileEdge, cx + 14, cy + r1 - r4 + 4 * i, 5);
		}
		DrawUtil.drawRegionAt(graphics, commandIcons,
			4 * commandIcons.getWidth() / 5, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx - 13, cy + r1 + r3 - 35 - 3);
		DrawUtil.drawTile(graphics, ringCorner, cx - 14 - 6 - 1,
			cy + r1 - 6 - r4 - 1, 0);
		DrawUtil.drawTile(graphics, ringCorner, cx + 14 - 6 - 1,
			cy + r1 - 6 - r4 - 1, 2);
		DrawUtil.drawTile(graphics, ringCorner, cx - 14 - 6 - 1,
			cy + r1 - r4 + r3 - 6 - 3, 6);
		DrawUtil.drawTile(graphics, ringCorner, cx + 14 - 6 - 1,
			cy + r1 - r4 + r3 - 6 - 3, 3);
		DrawUtil.drawTile(graphics, groundTile, cx + r1 - r4, cy - 14, 3);
		for (int i = 0; i < 9; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx + r1 + r3 - r4,
				cy - 14 - 4 + 4 * i, 5);
		}
		for (int i = 0; i < r3 / 4; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx + r1 - r4 + 4 * i,
				cy - 14 - 6, 0);
			DrawUtil.drawTile(graphics, tileEdge, cx + r1 - r4 + 4 * i,
				cy + 14, 0);
		}
		DrawUtil.drawRegionAt(graphics, commandIcons,
			3 * commandIcons.getWidth() / 5, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx + r1 + 3, cy - 14);
		DrawUtil.drawTile(graphics, ringCorner, cx + r1 - r4 - 1,
			cy - 14 - 6 - 1, 0);
		DrawUtil.drawTile(graphics, ringCorner, cx + r1 + r3 - r4 - 6 - 1,
			cy - 14 - 6 - 1, 2);
		DrawUtil.drawTile(graphics, ringCorner, cx + r1 - r4 - 1,
			cy + r1 - 6 - 5 - r4 - 1, 6);
		DrawUtil.drawTile(graphics, ringCorner, cx + r1 + r3 - r4 - 6 - 1,
			cy + r1 - 6 - 5 - r4 - 1, 3);
		DrawUtil.drawTile(graphics, groundTile, cx - r1 - r3 + r4, cy - 14, 0);
		for (int i = 0; i < 9; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - r1 - r3 - 6 + r4,
				cy - 14 - 4 + 4 * i, 5);
		}
		for (int i = 0; i < r3 / 4; i++) {
			DrawUtil.drawTile(graphics, tileEdge, cx - r1 - r3 + r4 + 4 * i,
				cy - 14 - 6, 0);
			DrawUtil.drawTile(graphics, tileEdge, cx - r1 - r3 + r4 + 4 * i,
				cy + 14, 0);
		}
		DrawUtil.drawRegionAt(graphics, commandIcons,
			commandIcons.getWidth() / 5, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx - r1 - 32, cy - 14);
		DrawUtil.drawRegionAt(graphics, commandIcons,
			3 * commandIcons.getWidth() / 5, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx + r1 + 3, cy - 14);
		DrawUtil.drawTile(graphics, ringCorner,
			cx - r1 - r3 + r4 - 6 - 1, cy - 14 - 6 - 1, 0);
		DrawUtil.drawTile(graphics, ringCorner,
			cx - r1 - 6 - 2, cy - 14 - 6 - 1, 2);
		DrawUtil.drawTile(graphics, ringCorner,
			cx - r1 - r3 + r4 - 6 - 1, cy + r1 - 6 - 5 - r4 - 1, 6);
		DrawUtil.drawTile(graphics, ringCorner,
			cx - r1 - 6 - 2, cy + r1 - 6 - 5 - r4 - 1, 3);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(88, 56, 40);
		// Fills the inner disc, radius 23, before the eight ring pieces are laid around it with
		// transform codes 0 to 7.
		graphics.fillArc(cx - r1, cy - r1, 2 * r1, 2 * r1, 0, 360);
		DrawUtil.drawTile(graphics, ringFrame, cx, cy - r1, 0);
		DrawUtil.drawTile(graphics, ringFrame, cx - ringFrame.getWidth(),
			cy - r1, 2);
		DrawUtil.drawTile(graphics, ringFrame, cx, cy + r1 - ringFrame.getHeight(),
			1);
		DrawUtil.drawTile(graphics, ringFrame, cx - ringFrame.getWidth(),
			cy + r1 - ringFrame.getHeight(), 3);
		DrawUtil.drawTile(graphics, ringFrame, cx - r1, cy, 4);
		DrawUtil.drawTile(graphics, ringFrame, cx - r1, cy - ringFrame.getWidth(),
			6);
		DrawUtil.drawTile(graphics, ringFrame, cx + r1 - ringFrame.getHeight(),
			cy - ringFrame.getWidth(), 7);
		DrawUtil.drawTile(graphics, ringFrame, cx + r1 - ringFrame.getHeight(),
			cy, 5);
		DrawUtil.drawRegionAt(graphics, commandIconsAlt, 0, 0, commandIcons.getWidth() / 5,
			commandIcons.getHeight(), 0, cx - 15, cy - 15);
		if (GameCanvas.paused) {
			// The icon for command 5 sits above the top arm, at cy - 110 = 35, which matches
			// cursor case 5 at cy - r1 - 2 * r3 = 34.
			DrawUtil.drawTile(graphics, cheatIcon, cx - 16, cy - 110, 0);
		}
		DrawUtil.drawTile(graphics, frameCorner, cx - r1 - 8, cy - r1 - 8, 0);
		DrawUtil.drawTile(graphics, frameCorner, cx + r1 - 20, cy - r1 - 8, 2);
		DrawUtil.drawTile(graphics, frameCorner, cx - r1 - 8, cy + r1 - 12, 1);
		DrawUtil.drawTile(graphics, frameCorner, cx + r1 - 20, cy + r1 - 12, 3);
		// Cursor positions follow the ring: 0 centre, 1 left arm, 2 top arm, 3 right arm, 4 bottom
		// arm, 5 the icon above the top arm. Other indices draw no cursor.
		switch (selected) {
		case 0:
			DrawUtil.drawTile(graphics, commandCursor, cx - 23, cy - 23, 0);
			break;
		case 1:
			DrawUtil.drawTile(graphics, commandCursor, cx - r1 - r3 + 2, cy - r1, 0);
			break;
		case 2:
			DrawUtil.drawTile(graphics, commandCursor, cx - r1, cy - r1 - r3, 0);
			break;
		case 3:
			DrawUtil.drawTile(graphics, commandCursor, cx + r1 - r4, cy - r1, 0);
			break;
		case 4:
			DrawUtil.drawTile(graphics, commandCursor, cx - r1, cy + r1 - 4, 0);
			break;
		case 5:
			DrawUtil.drawTile(graphics, commandCursor, cx - r1, cy - r1 - r3 - r3, 0);
			break;
		default:
			break;
		}
	}

	/** Applies and shows damage or healing on the enemy side. */
	void applyHitToEnemies(Graphics graphics) {
		// The loop only starts the work. For a single target the first living enemy triggers one
		// pass on targetUnit and the method returns. For an area skill targetUnit is moved to each
		// living enemy in turn, and dead ones are skipped.
		if (battleEnded) {
			return;
		}
		for (int i = 0; i < enemyCount; i++) {
			if (!enemies[i].dead) {
				if (areaTarget) {
					targetUnit = i;
				}
				// The HP bar and number sit at the top of the target's first action bounds,
				// measured from its home slot, not its knocked-back position.
				int barX = enemyPositions[targetUnit][0] - 10;
				int barY = enemyPositions[targetUnit][1]
						- enemies[targetUnit].animation.actions[0].bounds.y;
				// Skill damage example: power 150, caster magic (levelStats slot 9) 40 and enemy
				// magic defence (stats[10]) 20 give 150 * 40 / 100 - 20 = 40. Physical skills use
				// slot 2 against stats[3]. Results below 1 are raised to 1.
				int dmg = damageBase;
				if (skillDamage) {
					if (getSkillField(currentSkill, 1) == 1) {
						dmg = damageBase * GameCanvas.levelStats[allies[activeUnit].typeId][9] / 100
								- enemies[targetUnit].stats[10];
					} else {
						dmg = damageBase * GameCanvas.levelStats[allies[activeUnit].typeId][2] / 100
								- enemies[targetUnit].stats[3];
					}
					if (dmg < 1) {
						dmg = 1;
					}
				}
				// The damage is spread over the hit. Each paint while animFrame is below 8
				// subtracts dmg / 7, and a paint at a later frame subtracts the remainder dmg - 7
				// * (dmg / 7). For dmg 50 that is steps of 7 and a remainder of 1.
				int dmgStep = dmg / 7;
				if (healing) {
					dmgStep = healAmount / 7;
				}
				if (attacking) {
					// The number rises one pixel per frame, because its y subtracts animFrame.
					GameCanvas.drawNumber(graphics, hitDigitsA, dmg, barX, barY
							- animFrame - 20, 5);
				}
				if (healing) {
					GameCanvas.drawNumber(graphics, hitDigitsB, healAmount, barX, barY
							- animFrame - 20, 5);
				}
				// Healing an enemy uses healAmount in the same step-and-remainder pattern and is
				// capped at the enemy's maximum HP, stats[6].
				if (healing) {
					if (animFrame < 8) {
						enemies[targetUnit].stats[0] += dmgStep;
					} else {
						enemies[targetUnit].stats[0] += healAmount - (dmgStep * 7);
					}
					if (enemies[targetUnit].stats[0] > enemies[targetUnit].stats[6]) {
						enemies[targetUnit].stats[0] = enemies[targetUnit].stats[6];
					}
				}
				if (attacking) {
					// A unit with blockNextHit takes no damage and loses the flag. The attacker
					// still gains rage: 10, 15 or 30 by the value of GameCanvas.gameStarted,
					// capped at 100.
					if (!enemies[targetUnit].dead && enemies[targetUnit].blockNextHit) {
						enemies[targetUnit].blockNextHit = false;
						if (GameCanvas.gameStarted == 0) {
							GameCanvas.levelStats[allies[activeUnit].typeId][5] += 10;
						} else if (GameCanvas.gameStarted == 1) {
							GameCanvas.levelStats[allies[activeUnit].typeId][5] += 15;
						} else if (GameCanvas.gameStarted == 2) {
							GameCanvas.levelStats[allies[activeUnit].typeId][5] += 30;
						}
						if (GameCanvas.levelStats[allies[activeUnit].typeId][5] > 100) {
							GameCanvas.levelStats[allies[activeUnit].typeId][5] = 100;
						}
					} else {
						if (animFrame < 8) {
							// Knockback shrinks each frame: 8 pixels left at frame 0 down to 1 at
							// frame 7, with half that upward. Unit type 9 is never pushed. Later
							// frames put the unit back on its slot.
							if (enemies[targetUnit].typeId != 9) {
								enemies[targetUnit].posX -= 8 - animFrame;
								enemies[targetUnit].posY -= (8 - animFrame) / 2;
							}
							hitEffect.draw(graphics, enemies[targetUnit].posX,
									enemies[targetUnit].posY - 10);
							// The impact sprite advances one frame every frameDelay + 1 paints and
							// stops on its last frame.
							short frames = hitEffect.animation.actions[0].frameCount;
							if (hitEffect.frameIndex < frames - 1) {
								if (hitEffect.frameTick < hitEffect.frameDelay) {
									hitEffect.frameTick++;
								} else {
									hitEffect.frameTick = 0;
									hitEffect.frameIndex++;
								}
							}
							enemies[targetUnit].stats[0] -= dmgStep;
						} else {
							enemies[targetUnit].posX = enemyPositions[targetUnit][0];
							enemies[targetUnit].posY = enemyPositions[targetUnit][1];
							enemies[targetUnit].stats[0] -= dmg - (dmgStep * 7);
							// skipRageGain lets a skill that already cost rage, or a combo, finish
							// without granting new rage, and is consumed here.
							if (skipRageGain) {
								skipRageGain = false;
							} else {
								if (GameCanvas.gameStarted == 0) {
									GameCanvas.levelStats[allies[activeUnit].typeId][5] += 10;
								} else if (GameCanvas.gameStarted == 1) {
									GameCanvas.levelStats[allies[activeUnit].typeId][5] += 15;
								} else if (GameCanvas.gameStarted == 2) {
									GameCanvas.levelStats[allies[activeUnit].typeId][5] += 30;
								}
								if (GameCanvas.levelStats[allies[activeUnit].typeId][5] > 100) {
									GameCanvas.levelStats[allies[activeUnit].typeId][5] = 100;
								}
							}
						}
						// The dead flag makes the death count happen once, even though later
						// paints see HP at or below zero again.
						if (!enemies[targetUnit].dead
								&& enemies[targetUnit].stats[0] <= 0) {
							enemies[targetUnit].dead = true;
							enemies[targetUnit].setAction(6);
							aliveEnemies--;
						}
					}
					// The hurt action is set on every paint of the hit unless it is already
					// running, so the unit is not restarted each frame.
					if (enemies[targetUnit].state != 5) {
						enemies[targetUnit].setAction(5);
					}
				}
				// The bar width is proportional to the remaining HP. For a sprite 40 wide, HP 30
				// of 120 gives (40 + 10) * 30 / 120 = 12 pixels.
				int barWidth = (enemies[targetUnit].animation.width + 10)
						* enemies[targetUnit].stats[0]
						/ enemies[targetUnit].stats[6];
				graphics.setColor(GameCanvas.colorYellow);
				graphics.setClip(
						enemyPositions[targetUnit][0]
								- (enemies[targetUnit].animation.width >> 1) - 6,
						barY - 8, enemies[targetUnit].animation.width + 12, 8);
				graphics.drawRoundRect(
						enemyPositions[targetUnit][0]
								- (enemies[targetUnit].animation.width >> 1) - 6,
						barY - 8, enemies[targetUnit].animation.width + 11, 7, 3, 3);
				graphics.setColor(GameCanvas.colorRed);
				graphics.fillRoundRect(
						enemyPositions[targetUnit][0]
								- (enemies[targetUnit].animation.width >> 1) - 5,
						barY - 7, barWidth, 6, 2, 2);
				// The last death marks a victory. battleEnded makes every later call return at
				// once.
				if (aliveEnemies <= 0) {
					victory = true;
					battleEnded = true;
					return;
				}
				// A single-target action stops after the one pass on targetUnit.
				if (!areaTarget) {
					return;
				}
			}
		}
	}

	/** Applies and shows damage or healing on the party side. */
	void applyHitToAllies(Graphics graphics) {
		// Works like applyHitToEnemies, but party HP and rage are read and written in
		// GameCanvas.levelStats through each member's typeId rather than in the unit's own stats.
		if (battleEnded) {
			return;
		}
		for (int i = 0; i < allies.length; i++) {
			if (!allies[i].dead) {
				if (areaTarget) {
					targetUnit = i;
				}
				int barX = allyPositions[targetUnit][0] - 20;
				int barY = allyPositions[targetUnit][1]
						- allies[targetUnit].animation.actions[0].bounds.y;

				int dmg = damageBase;
				if (skillDamage) {
					// Magic skills use slot 9 of the caster against the target's slot 10, except
					// heals (category 2), which are not reduced by defence. Physical skills use
					// slot 2 against slot 3. Healing always recomputes from slot 9.
					if (getSkillField(currentSkill, 1) == 1) {
						if (getSkillField(currentSkill, 2) == 2) {
							dmg = damageBase * GameCanvas.levelStats[allies[activeUnit].typeId][9] / 100;
						} else {
							dmg = damageBase * enemies[activeUnit].stats[9] / 100
									- GameCanvas.levelStats[allies[targetUnit].typeId][10];
						}
					} else {
						dmg = damageBase * enemies[activeUnit].stats[2] / 100
								- GameCanvas.levelStats[allies[targetUnit].typeId][3];
					}
					if (healing) {
						dmg = damageBase
								* GameCanvas.levelStats[allies[activeUnit].typeId][9]
								/ 100;
					}
					if (dmg < 1) {
						dmg = 1;
					}
				}
				// A defending member keeps only defendDamagePercent of an attack. The flag is
				// cleared when the hit completes, so defence covers exactly one attack.
				if (attacking && defending[allies[targetUnit].typeId]) {
					dmg = dmg * defendDamagePercent / 100;
				}
				int dmgStep = dmg / 7;
				if (attacking) {
					GameCanvas.drawNumber(graphics, hitDigitsA, dmg, barX, barY
							- animFrame - 20, 5);
				}
				if (healing) {
					GameCanvas.drawNumber(graphics, hitDigitsB, dmg, barX, barY
							- animFrame - 20, 5);
				}
				if (attacking) {
					if (!allies[targetUnit].dead && allies[targetUnit].blockNextHit) {
						allies[targetUnit].blockNextHit = false;
					} else {
						if (animFrame < 8) {
							// Party members are pushed right and down, the opposite way from
							// enemies, by the same shrinking 8-to-1 pixel steps.
							allies[targetUnit].posX += 8 - animFrame;
							allies[targetUnit].posY += (8 - animFrame) / 2;
							hitEffect.draw(graphics, allies[targetUnit].posX - 5,
									allies[targetUnit].posY - 10);
							short frames = hitEffect.animation.actions[0].frameCount;
							if (hitEffect.frameIndex < frames - 1) {
								if (hitEffect.frameTick < hitEffect.frameDelay) {
									hitEffect.frameTick++;
								} else {
									hitEffect.frameTick = 0;
									hitEffect.frameIndex++;
								}
							}
							GameCanvas.levelStats[allies[targetUnit].typeId][0] -= dmgStep;
						} else {
							allies[targetUnit].posX = allyPositions[targetUnit][0];
							allies[targetUnit].posY = allyPositions[targetUnit][1];
							defending[allies[targetUnit].typeId] = false;
							GameCanvas.levelStats[allies[targetUnit].typeId][0] -= dmg - (dmgStep * 7);
							// The defender gains rage for being hit, by the same 10, 15 or 30
							// table as attackers, capped at 100.
							if (GameCanvas.gameStarted == 0) {
								GameCanvas.levelStats[allies[targetUnit].typeId][5] += 10;
							} else if (GameCanvas.gameStarted == 1) {
								GameCanvas.levelStats[allies[targetUnit].typeId][5] += 15;
							} else if (GameCanvas.gameStarted == 2) {
								GameCanvas.levelStats[allies[targetUnit].typeId][5] += 30;
							}
							if (GameCanvas.levelStats[allies[targetUnit].typeId][5] > 100) {
								GameCanvas.levelStats[allies[targetUnit].typeId][5] = 100;
							}
						}
						// A member at or below zero HP is snapped back to its slot, clamped to 0
						// HP and counted out. aliveAllies reaching 0 ends the battle as a defeat.
						if (!allies[targetUnit].dead
								&& GameCanvas.levelStats[allies[targetUnit].typeId][0] <= 0) {
							allies[targetUnit].posX = allyPositions[targetUnit][0];
							allies[targetUnit].posY = allyPositions[targetUnit][1];
							GameCanvas.levelStats[allies[targetUnit].typeId][0] = 0;
							allies[targetUnit].dead = true;
							allies[targetUnit].setAction(6);
							aliveAllies--;
						}
					}
					if (!allies[targetUnit].dead) {
						allies[targetUnit].setAction(5);
					}
				}
				// Healing adds the computed amount in steps and is capped at the member's maximum
				// HP (slot 6).
				if (healing) {
					if (animFrame < 8) {
						GameCanvas.levelStats[allies[targetUnit].typeId][0] += dmgStep;
					} else {
						GameCanvas.levelStats[allies[targetUnit].typeId][0] += dmg - (dmgStep * 7);
					}
					if (GameCanvas.levelStats[allies[targetUnit].typeId][0] > GameCanvas.levelStats[allies[targetUnit].typeId][6]) {
						GameCanvas.levelStats[allies[targetUnit].typeId][0] = GameCanvas.levelStats[allies[targetUnit].typeId][6];
					}
				}
				if (aliveAllies <= 0) {
					aliveAllies = 0;
					battleEnded = true;
					return;
				}
				if (!areaTarget) {
					return;
				}
			}
		}
	}

	/** Computes the skill damage, frees the previous effect and starts the skill's effect animation. */
	void startSkillAnim(int skillType) {
		// Kind 1 tells computeDamageBase that an enemy is casting. It is chosen from battleState,
		// so callers must switch to state 13 before calling this for enemy skills.
		if (attacking) {
			int kind = 0;
			if (battleState == 13) {
				kind = 1;
			}
			computeDamageBase(kind, true);
		} else if (healing) {
			int kind = 0;
			if (battleState == 13) {
				kind = 1;
			}
			computeDamageBase(kind, true);
		}
		// Every skill sprite and animation is dropped from imageCache first, so only the effect
		// created below is loaded again.
		for (int i = 0; i < SkillAnimation.animNames.length; i++) {
			GameCanvas.imageCache.remove("/action/" + SkillAnimation.spriteNames[i] + ".p");
			GameCanvas.imageCache.remove("/action/" + SkillAnimation.animNames[i] + ".an");
		}
		if (effect != null) {
			effect.release();
			effect = null;
		}
		if (skillEffects != null) {
			for (int i = 0; i < skillEffects.length; i++) {
				skillEffects[i].release();
			}
			skillEffects = null;
		}
		// Area skills are anchored at slot 0. The apply methods later walk targetUnit across the
		// side.
		if (areaTarget) {
			targetUnit = 0;
		}
		int x;
		int y;
		// In state 13 the sides are reversed: an enemy aiming at its own side points at the top of
		// an enemy sprite, otherwise at a party slot. For party casts, own-side effects sit at the
		// top of the member and others at the enemy's slot.
		if (battleState == 13) {
			if (targetsOwnSide) {
				BattleUnit unit = enemies[targetUnit];
				x = enemyPositions[targetUnit][0];
				y = enemyPositions[targetUnit][1]
						- unit.animation.actions[0].bounds.y;
			} else {
				x = allyPositions[targetUnit][0];
				y = allyPositions[targetUnit][1];
			}
		} else if (targetsOwnSide) {
			BattleUnit unit = allies[targetUnit];
			x = allyPositions[targetUnit][0];
			y = allyPositions[targetUnit][1]
					- unit.animation.actions[0].bounds.y;
		} else {
			x = enemyPositions[targetUnit][0];
			y = enemyPositions[targetUnit][1];
		}
		switch (skillType) {
		case 0:
		case 2:
		case 4:
		case 5:
		case 7:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 24:
		case 27:
		case 29:
		case 30:
			// Single effects reuse the object only if it still exists, but the release above has
			// just cleared it, so a new one is built each cast.
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = effect.animation.actions[0].frameCount - 1;
			effect.phase = 0;
			effect.x = x;
			effect.y = y;
			break;
		case 1:
		case 6:
		case 9:
		case 11:
		case 16:
		case 20:
		case 22:
		case 23:
			// One effect per slot. In state 7 they are placed on the enemy slots, otherwise on the
			// party slots.
			skillEffects = new SkillAnimation[3];
			for (int i = 0; i < 3; i++) {
				skillEffects[i] = new SkillAnimation(skillType, 0);
				skillEffects[i].phase = 0;
				if (battleState == 7) {
					skillEffects[i].x = enemyPositions[i][0];
					skillEffects[i].y = enemyPositions[i][1];
				} else {
					skillEffects[i].x = allyPositions[i][0];
					skillEffects[i].y = allyPositions[i][1];
				}
			}
			animEnd = skillEffects[0].animation.actions[0].frameCount - 1;
			break;
		case 3:
			if (effect == null) {
				effect = new SkillAnimation(3, 0);
			}
			// Skill 3 is scripted by frame number in updateEffects. It starts 30 pixels above the
			// caster and lasts until frame 44, and its start is kept for the step size of its
			// flight.
			animEnd = 44;
			effect.x = allyPositions[activeUnit][0];
			effect.y = allyPositions[activeUnit][1] - 30;
			projectileStartX = effect.x;
			projectileStartY = effect.y;
			break;
		case 8:
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = effect.animation.actions[0].frameCount - 1;
			effect.phase = 0;
			effect.x = x;
			effect.y = y + 20;
			break;
		case 18:
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = effect.animation.actions[0].frameCount - 1;
			effect.phase = 0;
			effect.x = x + 60;
			effect.y = y;
			break;
		case 19:
			skillEffects = new SkillAnimation[3];
			for (int i = 0; i < 3; i++) {
				skillEffects[i] = new SkillAnimation(skillType, 0);
				skillEffects[i].phase = 0;
				// Skill 19 chooses sides by state 13 rather than state 7, so an enemy cast lands
				// on the enemy slots.
				if (battleState == 13) {
					skillEffects[i].x = enemyPositions[i][0];
					skillEffects[i].y = enemyPositions[i][1];
				} else {
					skillEffects[i].x = allyPositions[i][0];
					skillEffects[i].y = allyPositions[i][1];
				}
			}
			animEnd = skillEffects[0].animation.actions[0].frameCount - 1;
			break;
		case 21:
			skillEffects = new SkillAnimation[3];
			startX = new int[3];
			startY = new int[3];
			for (int i = 0; i < 3; i++) {
				skillEffects[i] = new SkillAnimation(skillType, 0);
				skillEffects[i].phase = 0;
				if (battleState == 7) {
					skillEffects[i].x = allyPositions[targetUnit][0] - 40;
					skillEffects[i].y = allyPositions[targetUnit][1] - 50;
				} else {
					skillEffects[i].x = enemyPositions[targetUnit][0];
					skillEffects[i].y = enemyPositions[targetUnit][1] - 50;
				}
				startX[i] = skillEffects[i].x;
				startY[i] = skillEffects[i].y;
			}
			// animEnd is the total of the last indices of all four actions. Frame counts 5, 4, 6
			// and 3 give 4 + 3 + 5 + 2 = 14, and updateEffects reports animFrame as a running
			// total on the same scale.
			animEnd = (skillEffects[0].animation.actions[0].frameCount - 1)
					+ (skillEffects[0].animation.actions[1].frameCount - 1)
					+ (skillEffects[0].animation.actions[2].frameCount - 1)
					+ (skillEffects[0].animation.actions[3].frameCount - 1);
			break;
		case 25:
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = (effect.animation.actions[0].frameCount - 1)
					+ (effect.animation.actions[1].frameCount - 1)
					+ (effect.animation.actions[2].frameCount - 1)
					+ (effect.animation.actions[3].frameCount - 1);
			effect.phase = 0;
			if (battleState == 13) {
				effect.x = enemyPositions[targetUnit][0];
				effect.y = enemyPositions[targetUnit][1] - 50;
			} else {
				effect.x = allyPositions[targetUnit][0] - 40;
				effect.y = allyPositions[targetUnit][1] - 50;
			}
			// The start point is stored so each flight step can be computed from the full distance
			// to the target.
			projectileX = effect.x;
			projectileY = effect.y;
			break;
		case 26:
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = effect.animation.actions[0].frameCount - 1;
			effect.phase = 0;
			effect.x = x;
			effect.y = y - 20;
			break;
		case 28:
			if (effect == null) {
				effect = new SkillAnimation(skillType, 0);
			}
			animEnd = effect.animation.actions[0].frameCount - 1
					+ (effect.animation.actions[1].frameCount - 1);
			effect.phase = 0;
			effect.x = x;
			effect.y = y;
			break;
		default:
			break;
		}
	}

	/** Advances the effect animation of the current skill by one tick. */
	private void updateEffects() {
		// Called once per tick in states 7 and 13. It must keep animFrame up to date, because
		// updateTurn calls endAttack as soon as animFrame passes animEnd.
		switch (currentSkill) {
		case 0:
		case 2:
		case 4:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
		case 13:
		case 15:
		case 17:
		case 24:
		case 26:
		case 27:
		case 29:
		case 30:
			// Plain effects advance one frame every frameDelay + 1 ticks until animEnd, and
			// animFrame mirrors frameIndex.
			if (effect.frameIndex < animEnd) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frameIndex++;
				}
				animFrame = effect.frameIndex;
			}
			break;
		case 1:
		case 6:
		case 9:
		case 11:
		case 16:
		case 19:
		case 20:
		case 22:
		case 23:
			// All three slot effects are advanced, and animFrame ends up as the frame of the last
			// one still running.
			for (int i = 0; i < 3; i++) {
				if (skillEffects[i].frameIndex < animEnd) {
					if (skillEffects[i].frameTick < skillEffects[i].frameDelay) {
						skillEffects[i].frameTick++;
					} else {
						skillEffects[i].frameTick = 0;
						skillEffects[i].frameIndex++;
					}
					animFrame = skillEffects[i].frameIndex;
				}
			}
			break;
		case 3:
			// Skill 3 advances one frame per tick. At frame 20 it jumps 50 pixels up and switches
			// to action 1, at 31 to action 3 and at 42 to action 2.
			effect.frameIndex++;
			if (animFrame == 20) {
				effect.y -= 50;
				effect.setAction(1);
			}
			if (animFrame == 31) {
				effect.setAction(3);
			}
			if (animFrame == 42) {
				effect.setAction(2);
			}
			// In phase 1 the projectile covers one eleventh of the distance per tick. Starting at
			// x 162 toward an enemy at x 86 gives a step of 76 / 11 = 6 pixels, and the vertical
			// step adds 30 to the distance.
			if (effect.phase == 1) {
				moveDX = Math.abs(enemyPositions[targetUnit][0]
						- projectileStartX) / 11;
				moveDY = (Math.abs(enemyPositions[targetUnit][1]
						- projectileStartY) + 30) / 11;
				System.out.println(projectileStartX
						- allyPositions[targetUnit][0]);
				System.out.println(moveDY);
				effect.x -= moveDX;
				effect.y += moveDY;
			}
			break;
		case 14:
			if (effect.frameIndex < animEnd) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frameIndex++;
				}
				animFrame = effect.frameIndex;
				// One frame before the end, a dead target is revived with a third of its maximum
				// HP (300 gives 100) and counted as alive again.
				if (animFrame == animEnd - 1 && allies[targetUnit].dead) {
					System.out.println("复活成功");
					aliveAllies++;
					allies[targetUnit].dead = false;
					int typeId = allies[targetUnit].typeId;
					GameCanvas.levelStats[typeId][0] = GameCanvas.levelStats[typeId][6] / 3;
				}
			}
			break;
		case 18:
			if (effect.frameIndex < animEnd) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frameIndex++;
				}
				animFrame = effect.frameIndex;
				// Skill 18 starts 60 pixels right of the target and slides left by 60 / animEnd
				// per tick. An animEnd of 12 moves it 5 pixels.
				effect.x -= 60 / animEnd;
			}
			break;
		case 21:
			for (int i = 0; i < 3; i++) {
				int[][] positions;
				if (battleState == 7) {
					positions = enemyPositions;
				} else {
					positions = allyPositions;
				}
				// Phase 0 flies each effect from its start to its own slot. The step is distance /
				// ((frameCount + 1) * frameDelay): 80 pixels with 7 frames and delay 1 gives 10
				// per tick.
				if (skillEffects[i].phase == 0
						&& skillEffects[i].frameIndex < skillEffects[i].animation.actions[0].frameCount - 1) {
					System.out.println(Math.abs(positions[i][0] - startX[i]));
					System.out.println((skillEffects[i].animation.actions[0].frameCount + 1) * skillEffects[i].frameDelay);
					if (skillEffects[i].frameTick < skillEffects[i].frameDelay) {
						skillEffects[i].frameTick++;
					} else {
						skillEffects[i].frameTick = 0;
						skillEffects[i].frameIndex++;
					}
					if (skillEffects[i].x > positions[i][0]) {
						skillEffects[i].x -= Math
								.abs(positions[i][0] - startX[i])
								/ ((skillEffects[i].animation.actions[0].frameCount + 1) * skillEffects[i].frameDelay);
					} else {
						skillEffects[i].x += Math
								.abs(positions[i][0] - startX[i])
								/ ((skillEffects[i].animation.actions[0].frameCount + 1) * skillEffects[i].frameDelay);
					}
					if (startY[i] < positions[i][1]) {
						skillEffects[i].y += Math
								.abs(positions[i][1] - startY[i])
								/ ((skillEffects[i].animation.actions[0].frameCount + 1) * skillEffects[i].frameDelay);
					} else {
						skillEffects[i].y -= Math
								.abs(positions[i][1] - startY[i])
								/ ((skillEffects[i].animation.actions[0].frameCount + 1) * skillEffects[i].frameDelay);
					}
					animFrame = skillEffects[i].frameIndex;
				} else if (skillEffects[i].phase == 0
						&& skillEffects[i].frameIndex == skillEffects[i].animation.actions[0].frameCount - 1) {
					skillEffects[i].setAction(1);
					skillEffects[i].frameIndex = 0;
					animFrame = skillEffects[i].frameIndex;
				} else if (skillEffects[i].phase == 1
						&& skillEffects[i].frameIndex == skillEffects[i].animation.actions[1].frameCount - 1) {
					skillEffects[i].setAction(2);
					skillEffects[i].frameIndex = 0;
					animFrame = skillEffects[i].animation.actions[0].frameCount - 1
							+ skillEffects[i].frameIndex;
				} else if (skillEffects[i].phase == 2
						&& skillEffects[i].frameIndex == skillEffects[i].animation.actions[2].frameCount - 1) {
					skillEffects[i].setAction(3);
					skillEffects[i].frameIndex = 0;
					animFrame = skillEffects[i].animation.actions[0].frameCount - 1
							+ skillEffects[i].animation.actions[1].frameCount - 1
							+ skillEffects[i].frameIndex;
				} else {
					if (skillEffects[i].frameTick < skillEffects[i].frameDelay) {
						skillEffects[i].frameTick++;
					} else {
						skillEffects[i].frameTick = 0;
						skillEffects[i].frameIndex++;
					}
					animFrame = skillEffects[i].animation.actions[0].frameCount - 1
							+ skillEffects[i].animation.actions[1].frameCount - 1
							+ skillEffects[i].animation.actions[2].frameCount - 1
							+ skillEffects[i].frameIndex;
				}
			}
			break;
		case 25: {
			int[][] positions;
			if (battleState == 7) {
				positions = enemyPositions;
			} else {
				positions = allyPositions;
			}
			// Skill 25 flies one effect in phase 0 with the same step formula as skill 21.
			if (effect.phase == 0
					&& effect.frameIndex < effect.animation.actions[0].frameCount - 1) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frameIndex++;
				}
				if (effect.x > positions[targetUnit][0]) {
					effect.x -= Math.abs(positions[targetUnit][0] - projectileX)
							/ ((effect.animation.actions[0].frameCount + 1) * effect.frameDelay);
				} else {
					effect.x += Math.abs(positions[targetUnit][0] - projectileX)
							/ ((effect.animation.actions[0].frameCount + 1) * effect.frameDelay);
				}
				if (projectileY < positions[targetUnit][1]) {
					effect.y += Math.abs(positions[targetUnit][1] - projectileY)
							/ ((effect.animation.actions[0].frameCount + 1) * effect.frameDelay);
				} else {
					effect.y -= Math.abs(positions[targetUnit][1] - projectileY)
							/ ((effect.animation.actions[0].frameCount + 1) * effect.frameDelay);
				}
				animFrame = effect.frameIndex;
				break;
			}
			// At the end of the flight the effect snaps onto the target slot, so rounding in the
			// step size leaves no gap.
			if (effect.phase == 0
					&& effect.frameIndex == effect.animation.actions[0].frameCount - 1) {
				effect.x = positions[targetUnit][0];
				effect.y = positions[targetUnit][1];
				effect.setAction(1);
				effect.frameIndex = 0;
				animFrame = effect.frameIndex;
				break;
			}
			if (effect.phase == 1
					&& effect.frameIndex == effect.animation.actions[1].frameCount - 1) {
				effect.setAction(2);
				effect.frameIndex = 0;
				animFrame = effect.animation.actions[0].frameCount - 1
						+ effect.frameIndex;
				break;
			}
			if (effect.phase == 2
					&& effect.frameIndex == effect.animation.actions[2].frameCount - 1) {
				effect.setAction(3);
				effect.frameIndex = 0;
				animFrame = effect.animation.actions[0].frameCount - 1
						+ effect.animation.actions[1].frameCount - 1
						+ effect.frameIndex;
				break;
			}
			if (effect.frameTick < effect.frameDelay) {
				effect.frameTick++;
			} else {
				effect.frameTick = 0;
				effect.frameIndex++;
			}
			animFrame = effect.animation.actions[0].frameCount - 1
					+ effect.animation.actions[1].frameCount - 1
					+ effect.animation.actions[2].frameCount - 1
					+ effect.frameIndex;
			break;
		}
		case 28:
			// Skill 28 plays action 0, then action 1, with animFrame continuing from where action
			// 0 ended.
			if (effect.phase == 0
					&& effect.frameIndex == effect.animation.actions[0].frameCount - 1) {
				effect.setAction(1);
				effect.frameIndex = 0;
				animFrame = effect.frameIndex;
				break;
			}
			if (effect.frameTick < effect.frameDelay) {
				effect.frameTick++;
			} else {
				effect.frameTick = 0;
				effect.frameIndex++;
			}
			animFrame = effect.animation.actions[0].frameCount - 1 + effect.frameIndex;
			break;
		default:
			break;
		}
	}

	/**
	 * Called by updateTurn once an effect has played past animEnd. It clears projectile data and
	 * the flat backdrop, then hands over to the hit state of the side that takes the effect, or
	 * ends the turn for skills that neither heal nor attack.
	 */
	void endAttack(int state) {
		projectileStartX = 0;
		projectileStartY = 0;
		projectileX = 0;
		projectileY = 0;
		startX = null;
		startY = null;
		animFrame = 0;
		BattleUnit unit;
		if (battleState == 13) {
			if (targetsOwnSide) {
				unit = enemies[targetUnit];
			} else {
				unit = allies[targetUnit];
			}
		} else if (targetsOwnSide) {
			unit = allies[targetUnit];
		} else {
			unit = enemies[targetUnit];
		}
		backgroundOffsetY = 0;
		resetBackdrop();
		switch (state) {
		// A party cast heals on the party side (9) or hits the enemy side (8).
		case 7:
			if (healing) {
				setState((byte) 9);
				break;
			}
			if (attacking) {
				setState((byte) 8);
				break;
			}
			actionGauges[activeUnit] = 0;
			setState((byte) 0);
			break;
		// An enemy cast is reversed: heals go to the enemy side (8) and attacks to the party side
		// (9).
		case 13:
			if (healing) {
				setState((byte) 8);
				break;
			}
			if (attacking) {
				setState((byte) 9);
				break;
			}
			enemyGauges[activeUnit] = 0;
			setState((byte) 0);
			break;
		default:
			break;
		}
	}

	private void drawEffects(Graphics graphics, int state) {
		// Setting these flags switches render to a flat black backdrop from the next paint until
		// endAttack clears them.
		flatBackdrop = true;
		blackBackdrop = true;
		switch (currentSkill) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			effect.draw(graphics);
			break;
		case 1:
		case 6:
		case 9:
		case 11:
		case 16:
		case 20:
		case 21:
		case 22:
		case 23:
			// Slot effects are drawn only over living units of the side they were placed on.
			if (battleState == 7) {
				for (int i = 0; i < enemyCount; i++) {
					if (!enemies[i].dead) {
						skillEffects[i].draw(graphics);
					}
				}
				break;
			}
			for (int i = 0; i < allies.length; i++) {
				if (allies[i] != null && !allies[i].dead) {
					skillEffects[i].draw(graphics);
				}
			}
			break;
		case 19:
			if (battleState == 13) {
				for (int i = 0; i < enemyCount; i++) {
					if (enemies[i] != null && !enemies[i].dead) {
						skillEffects[i].draw(graphics);
					}
				}
				break;
			}
			for (int i = 0; i < allies.length; i++) {
				if (allies[i] != null && !allies[i].dead) {
					skillEffects[i].draw(graphics);
				}
			}
			break;
		default:
			break;
		}
	}

	/** Draws the party status cards at the bottom of the screen. */
	void drawPartyCards(Graphics graphics) {
		// Cards are 120 pixels wide but start every 60 pixels, so neighbours overlap. Drawing from
		// the last index down puts card 0 on top.
		int cardWidth = 120;
		int panelH = 69;
		int baseY = 320 - panelH;
		// While the command menu is open, the acting member's type is swapped into position 0 so
		// its card is fully visible. The swap persists until another member acts.
		if (battleState == 1 && partyOrder[0] != allies[activeUnit].typeId) {
			int swapA = 0;
			for (int i = 0; i < partyOrder.length; i++) {
				if (partyOrder[i] == allies[activeUnit].typeId) {
					swapA = i;
				}
			}
			int tmp = partyOrder[swapA];
			partyOrder[swapA] = partyOrder[0];
			partyOrder[0] = tmp;
		}
		for (int i = partyOrder.length - 1; i > -1; i--) {
			int cardX = 60 * i;
			DrawUtil.drawRegionAt(graphics, cardBackground, 0, 0, cardWidth - 10, panelH, 0, cardX + 7, baseY + 5);
			graphics.setClip(cardX, baseY, cardWidth, panelH);
			for (int j = 0; j < (cardWidth - 12) / 8; j++) {
				graphics.drawImage(barTile, cardX + 7 + 8 * j, baseY, 0);
				graphics.drawImage(barTile, cardX + 7 + 8 * j,
					baseY + panelH - barTile.getHeight(), 0);
			}
			for (int j = 0; j < (panelH - 6) / 12; j++) {
				graphics.drawRegion(cardSideEdge, 0, 0, cardSideEdge.getWidth(), cardSideEdge.getHeight(),
					0, cardX + 7, baseY + 6 + j * 12, 20);
				graphics.drawRegion(
					cardSideEdge, 0, 0, cardSideEdge.getWidth(), cardSideEdge.getHeight(), 0,
					cardX + cardWidth - cardSideEdge.getWidth(), baseY + 6 + j * 12, 20
				);
			}
			DrawUtil.drawTile(graphics, tileEdgeLarge, cardX + cardWidth - 11, baseY, 0);
			DrawUtil.drawRegionAt(
				graphics, tileEdgeLarge, 0, 0, tileEdgeLarge.getWidth(),
				tileEdgeLarge.getHeight(), 1, cardX + cardWidth - 11, baseY + panelH - 6
			);
			DrawUtil.drawRegionAt(
				graphics, tileEdgeLarge, 0, 0, tileEdgeLarge.getWidth(),
				tileEdgeLarge.getHeight(), 3, cardX + 7, baseY + panelH - 6
			);
			DrawUtil.drawTile(
				graphics, frameCorner, cardX, baseY + panelH - frameCorner.getHeight(), 20
			);
			// Portraits and name rows are indexed by typeId, so only types 0, 1 and 2 have art.
			DrawUtil.drawTile(graphics, rolePortraits[partyOrder[i]], cardX, baseY - 8, 0);
			DrawUtil.drawRegionAt(
				graphics,
				nameBar,
				0, partyOrder[i] * nameBar.getHeight() / 3, nameBar.getWidth(),
				nameBar.getHeight() / 3, 0,
				cardX + 50, baseY + 7
			);
			// Level (slot 8) is drawn on the card.
			GameCanvas.drawNumber(graphics, GameCanvas.hpDigitsImage, GameCanvas.levelStats[partyOrder[i]][8],
				cardX + 22, baseY + 50, 4);
			DrawUtil.drawRegionAt(
				graphics, levelBadge,
				levelBadge.getWidth() >> 1, 0, levelBadge.getWidth() >> 1,
				levelBadge.getHeight(), 0, cardX + 36, baseY + 47
			);
			for (int j = 0; j < 2; j++) {
				DrawUtil.drawRegionAt(
					graphics, barLabels, 0, j * barLabels.getHeight() / 3,
					barLabels.getWidth(), barLabels.getHeight() / 3, 0, cardX + 60, baseY + 30 + j * 20
				);
				DrawUtil.drawTile(graphics, bloodBarCap, cardX + 75, baseY + 30 + j * 20, 0);
				DrawUtil.drawTile(graphics, bloodBarCap, cardX + 90, baseY + 30 + j * 20, 2);
			}
			// HP and MP bars are 24 pixels at full value and clipped in proportion. HP 75 of 150
			// shows 12 pixels.
			graphics.setClip(cardX + 78, baseY + 33,
				24 * GameCanvas.levelStats[partyOrder[i]][0] / GameCanvas.levelStats[partyOrder[i]][6], 3);
			graphics.drawRegion(bloodBar, 0, 0, 24, 3, 0, cardX + 78, baseY + 33, 20);
			graphics.setClip(cardX + 78, baseY + 33 + 20,
				24 * GameCanvas.levelStats[partyOrder[i]][1] / GameCanvas.levelStats[partyOrder[i]][7], 3);
			graphics.drawRegion(bloodBar, 0, 3, 24, 3, 0, cardX + 78, baseY + 33 + 20, 20);
			GameCanvas.drawNumber(
				graphics, GameCanvas.hpDigitsImage, GameCanvas.levelStats[partyOrder[i]][0], cardX + 80, baseY + 23, 4
			);
			GameCanvas.drawNumber(
				graphics, GameCanvas.hpDigitsImage, GameCanvas.levelStats[partyOrder[i]][1], cardX + 80, baseY + 43, 4
			);
		}
	}

	/** Draws the turn order bar with the gauge markers of every fighter. */
	void drawTopBar(Graphics graphics) {
		// barW is the screen width minus the margins and corner pieces on both sides.
		int margin = 5;
		int barY = 3 + enemyMarker.getHeight();
		int barW = 240 - 2 * (margin + frameCorner.getWidth());
		int tiles = barW / 8 + 2;
		for (int i = 0; i < tiles; i++) {
			DrawUtil.drawTile(
				graphics, barTile, margin + frameCorner.getWidth() - 5 + 8 * i, barY, 0);
		}
		DrawUtil.drawTile(graphics, barCenter,
			240 - barCenter.getWidth() >> 1, barY - 2, 0);
		DrawUtil.drawTile(graphics, barSide,
			(240 - barCenter.getWidth() >> 1) - barSide.getWidth(), barY - 1, 0);
		DrawUtil.drawTile(graphics, barSide,
			240 + barCenter.getWidth() >> 1, barY - 1, 2);
		DrawUtil.drawTile(graphics, frameCorner, margin, barY - 10, 0);
		DrawUtil.drawTile(graphics, frameCorner,
			margin + frameCorner.getWidth() + barW, barY - 10, 2);
		for (int i = 0; i < enemyCount; i++) {
			if (!enemies[i].dead) {
				// Enemy markers move in from the right end and party markers from the left. A
				// gauge of 300 reaches (barW - 4) / 2 pixels, so both sides meet in the middle:
				// with barW 200, a gauge of 150 gives 98 * 150 / 300 = 49.
				DrawUtil.drawTile(graphics, enemyMarker,
					240 - margin - frameCorner.getWidth()
					- (barW - 4) / 2 * enemyGauges[i] / 300 + 2 * i, barY - 6, 0);
			}
		}
		for (int i = 0; i < allies.length; i++) {
			if (!allies[i].dead) {
				// The marker image is chosen by card id: 0 and 1 have their own, and every other
				// id uses the third.
				int unitType = ((Card) GameCanvas.battleParty.elementAt(i)).id;
				if (unitType == 0) {
					DrawUtil.drawTile(graphics, heroMarker0,
						margin + frameCorner.getWidth()
						+ (barW - 4) / 2 * actionGauges[i]
						/ 300 - heroMarker0.getWidth(), barY - 8, 0);
				} else if (unitType == 1) {
					DrawUtil.drawTile(graphics, heroMarker1, margin
						+ frameCorner.getWidth() + (barW - 4) / 2
						* actionGauges[i] / 300 - heroMarker1.getWidth() - 2, barY - 6, 0);
				} else {
					DrawUtil.drawTile(graphics, heroMarker2, margin
						+ frameCorner.getWidth() + (barW - 4) / 2
						* actionGauges[i] / 300 - heroMarker2.getWidth() - 4, barY - 8, 0);
				}
			}
		}
	}

	/** Computes damageBase; kind 1 means an enemy acts, bySkill means a skill is used. */
	void computeDamageBase(int kind, boolean bySkill) {
		// Enemy actions: skills take healAmount or the power percent. Plain attacks take attack
		// stat 2 times a random 91 to 109 percent, minus party defence (slot 3) times 90 to 100
		// percent. Attack 100 with no variance against defence 40 at 95 percent gives 100 - 38 =
		// 62.
		if (kind == 1) {
			skillDamage = false;
			if (bySkill) {
				skillDamage = true;
				if (healing) {
					damageBase = healAmount;
				} else if (attacking) {
					damageBase = getSkillPowerPercent(currentSkill);
				}
			} else {
				int defense = GameCanvas.levelStats[allies[targetUnit].typeId][3]
						* (95 + GameCanvas.random.nextInt() % 6) / 100;
				// Defence rises by a quarter when the attacker's slot index equals the target's
				// slot index.
				if (activeUnit == targetUnit) {
					defense += defense / 4;
				}
				damageBase = enemies[activeUnit].stats[2]
						* (100 + GameCanvas.random.nextInt() % 10) / 100
						- defense;
			}
			// A zero or negative result becomes nextInt() % 10 + 10, that is 1 to 19, so every hit
			// does some damage.
			if (damageBase <= 0) {
				damageBase = GameCanvas.random.nextInt() % 10 + 10;
			}
		} else {
			skillDamage = false;
			if (bySkill) {
				damageBase = getSkillPowerPercent(currentSkill);
				skillDamage = true;
			} else {
				// Party plain attacks roll the critical first. A critical adds four fifths (50
				// becomes 90), and combo mode then triples the result (90 becomes 270).
				rollCritical();
				damageBase = GameCanvas.levelStats[allies[activeUnit].typeId][2]
						* (100 + GameCanvas.random.nextInt() % 10) / 100
						- enemies[targetUnit].stats[3]
								* (95 + GameCanvas.random.nextInt() % 6) / 100;
				if (damageBase <= 0) {
					damageBase = GameCanvas.random.nextInt() % 10 + 10;
				}
				if (critHit) {
					damageBase += damageBase * 4 / 5;
				}
				if (comboMode) {
					damageBase *= 3;
				}
			}
		}
	}

	/** Reads the target side, the action kind and the area flag of the current skill. */
	void readSkillFlags() {
		// Category 0 sets no flag, 1 attacks the other side, 2 heals the own side, 4 revives on
		// the own side, and 3 targets the own side with no heal or attack. The area flag comes
		// from field 3.
		targetsOwnSide = false;
		healing = false;
		attacking = false;
		reviving = false;
		skillCategory = (byte) getSkillField(currentSkill, 2);
		if (skillCategory < 2) {
			if (skillCategory == 1) {
				attacking = true;
			}
		} else {
			targetsOwnSide = true;
			if (skillCategory == 2) {
				healing = true;
			} else if (skillCategory == 4) {
				reviving = true;
			}
		}
		areaTarget = getSkillField(currentSkill, 3) == 2;
	}

	static int getSkillField(int skill, int field) {
		// A skill or field outside the table throws ArrayIndexOutOfBoundsException.
		return skillTable[skill][field];
	}

	int getSkillMpCost(int skill) {
		return getSkillField(skill, 4);
	}

	int getSkillRageCost(int skill) {
		return getSkillField(skill, 8);
	}

	int getSkillPowerPercent(int skill) {
		return getSkillField(skill, 5);
	}

	void tickAllyStatus(int unit) {
		// Called when a member's gauge fills. Slots 0 to 2 are timed buffs: each turn counts down,
		// and at 0 the buffed amount is removed from stat 2, 3 or 10 (slot 2 maps to 10) and
		// cleared. Slots 3 to 6 are conditions whose flag stays on while turns remain and is
		// turned off when they run out.
		for (int i = 0; i < 7; i++) {
			if (i < 3) {
				if (allies[unit].statusTurns[i] > 0) {
					allies[unit].statusTurns[i]--;
				}
				if (allies[unit].statusTurns[i] == 0) {
					int slot;
					if (i == 2) {
						slot = 8;
					} else {
						slot = i;
					}
					GameCanvas.levelStats[allies[unit].typeId][slot + 2] -= allies[unit].buffAmounts[i];
					allies[unit].buffAmounts[i] = 0;
				}
			} else if (allies[unit].statusTurns[i] > 0) {
				allies[unit].statusTurns[i]--;
				switch (i) {
				case 3:
					allies[unit].silenced = true;
					break;
				case 4:
					allies[unit].blinded = true;
					break;
				case 5:
					allies[unit].blockNextHit = true;
					break;
				case 6:
					allies[unit].frozen = true;
					break;
				default:
					break;
				}
			} else {
				switch (i) {
				case 3:
					allies[unit].silenced = false;
					break;
				case 4:
					allies[unit].blinded = false;
					break;
				case 5:
					allies[unit].blockNextHit = false;
					break;
				case 6:
					allies[unit].frozen = false;
					break;
				default:
					break;
				}
			}
		}
	}

	void tickEnemyStatus(int index) {
		// Same pattern for enemies. Buff slots map to stats 2, 3 and 4, and a buff is removed only
		// on a call where its counter is already 0.
		for (int i = 0; i < 7; i++) {
			if (i < 3) {
				if (enemies[index].statusTurns[i] > 0) {
					enemies[index].statusTurns[i]--;
				} else {
					enemies[index].stats[i + 2] -= enemies[index].buffAmounts[i];
					enemies[index].buffAmounts[i] = 0;
				}
			} else if (enemies[index].statusTurns[i] > 0) {
				enemies[index].statusTurns[i]--;
				switch (i) {
				case 3:
					enemies[index].silenced = true;
					break;
				case 4:
					enemies[index].blinded = true;
					break;
				case 5:
					enemies[index].blockNextHit = true;
					break;
				case 6:
					enemies[index].frozen = true;
					break;
				default:
					break;
				}
			} else {
				switch (i) {
				case 3:
					enemies[index].silenced = false;
					break;
				case 4:
					enemies[index].blinded = false;
					break;
				case 5:
					enemies[index].blockNextHit = false;
					break;
				case 6:
					enemies[index].frozen = false;
					break;
				default:
					break;
				}
			}
		}
	}

	void closeMenus() {
		skillMenu = null;
		mainMenu = null;
		itemMenu = null;
		// Drops the menus and collects garbage to free their memory.
		DrawUtil.collectGarbage();
	}

	/** Puts the cursor on the first living unit of the enemy side (true) or the party (false). */
	void selectFirstLivingTarget(boolean enemySide) {
		// Expects at least one living unit on the chosen side. The search wraps from the last
		// index to 0 until it finds one.
		boolean searching = true;
		int idx = 0;
		BattleUnit[] list;
		if (enemySide) {
			list = enemies;
		} else {
			list = allies;
		}
		while (searching) {
			if (!list[idx].dead) {
				targetUnit = idx;
				searching = false;
				continue;
			}
			idx++;
			if (enemySide) {
				if (idx > enemyCount - 1) {
					idx = 0;
				}
				continue;
			}
			if (idx > allies.length - 1) {
				idx = 0;
			}
		}
	}

	void updateBattle() {
		if (autoBattle && GameCanvas.isRightSoftHeld()) {
			autoBattle = false;
		}
		switch (battleState) {
		case 1:
			// Dispatches input by state. Movement, animation and hit states take no input here.
			if (mainMenu != null && mainMenu.active) {
				mainMenu.update();
			}
			break;
		case 2:
			if (!targetsOwnSide) {
				moveCursor(enemies);
				break;
			}
			moveCursor(allies);
			break;
		case 6:
			updateSkillMenu();
			break;
		case 14:
			updateDialog();
			break;
		case 15:
			// Each call snaps the result countdown down to the next page boundary (40, 20 or 0),
			// so 57 becomes 40 and skips the rest of the current page.
			if (animFrame > 40) {
				animFrame = 40;
				break;
			}
			if (animFrame > 20) {
				animFrame = 20;
				break;
			}
			if (animFrame > 0) {
				animFrame = 0;
			}
			break;
		case 18:
			updateItemMenu();
			break;
		default:
			break;
		}
	}

	void updateItemMenu() {
		// The right soft key returns to the command ring. The item list still handles input on
		// this tick.
		if (GameCanvas.isRightSoftHeld()) {
			clearMenuIcon();
			setState((byte) 1);
		}
		if (itemMenu != null) {
			itemMenu.handleInput();
			game.cursorCol = (byte) itemMenu.selectedIndex;
		}
		if (GameCanvas.isFireHeld()) {
			game.heroBumpedNpc = false;
			// Items whose attribute 2 is 9 cannot be used in battle. With more than one member
			// standing, types 5 and 7 act on the whole party at once and other types go to target
			// choice.
			if (game.selectMode == 0) {
				targetsOwnSide = true;
				selectFirstLivingTarget(false);
				byte itemId = GameCanvas.getSpecialItems()[game.cursorCol];
				if (GameCanvas.getAttr(itemId, 2) == 9) {
					game.messageBox.showText("战斗中无法使用", 0, true, false);
					return;
				}
				if (aliveAllies > 1) {
					if (GameCanvas.getAttr(itemId, 2) != 5
							&& GameCanvas.getAttr(itemId, 2) != 7) {
						selectFirstLivingTarget(false);
						setState((byte) 2);
					} else {
						for (int i = 0; i < allies.length; i++) {
							game.useItemOn(allies[i].typeId, itemId);
						}
						GameCanvas.itemCounts[itemId] += allies.length - 1; // one item for the whole party
						actionGauges[activeUnit] = 0;
						clearMenuIcon();
						setState((byte) 0);
					}
				} else {
					// With one member standing, the item is used at once on the first living
					// member.
					System.out.println(targetUnit);
					System.out.println(allies[targetUnit].typeId);
					game.useItemOn(allies[targetUnit].typeId, itemId);
					actionGauges[activeUnit] = 0;
					clearMenuIcon();
					// Popups use attribute 7 for HP and 8 for MP. Type 4 shows the flat value and
					// type 6 a percent of the maximum: 30 percent of 200 max HP shows 60.
					if (GameCanvas.getAttr(itemId, 7) > 0) {
						showHpPopup = true;
						hpPopupX = allies[targetUnit].posX - 10;
						hpPopupY = allies[targetUnit].posY - 10;
						if (GameCanvas.getAttr(itemId, 2) == 4) {
							hpPopupAmount = GameCanvas.getAttr(itemId, 7);
						} else if (GameCanvas.getAttr(itemId, 2) == 6) {
							hpPopupAmount = GameCanvas.getAttr(itemId, 7)
									* GameCanvas.levelStats[allies[targetUnit].typeId][6]
									/ 100;
						}
					}
					if (GameCanvas.getAttr(itemId, 8) > 0) {
						showMpPopup = true;
						mpPopupX = allies[targetUnit].posX - 20;
						mpPopupY = allies[targetUnit].posY - 22;
						if (GameCanvas.getAttr(itemId, 2) == 4) {
							mpPopupAmount = GameCanvas.getAttr(itemId, 8);
						} else if (GameCanvas.getAttr(itemId, 2) == 6) {
							mpPopupAmount = GameCanvas.getAttr(itemId, 8)
									* GameCanvas.levelStats[allies[targetUnit].typeId][7]
									/ 100;
						}
					}
					animFrame = 0;
					// The item effect reuses skill animation 30 and runs in state 25, which render
					// ends by returning to state 0.
					effect = new SkillAnimation(30, 0);
					System.out.println("加载魔法");
					animEnd = effect.animation.actions[0].frameCount - 1;
					effect.phase = 0;
					effect.x = allies[targetUnit].posX;
					effect.y = allies[targetUnit].posY;
					setState((byte) 25);
				}
			}
		}
	}

	void rollCritical() {
		critHit = false;
		// Critical chance comes from slot 4, the same stat that fills the turn gauge. A value of
		// 10 crits on rolls 0 to 10, 11 chances in 100.
		if (Math.abs(GameCanvas.random.nextInt() % 100) <= GameCanvas.levelStats[allies[activeUnit].typeId][4]) {
			critHit = true;
		}
	}

	void autoAttack() {
		// Picks a random living enemy. At least one must be alive, or the loop never ends.
		targetUnit = Math.abs(GameCanvas.random.nextInt() % enemyCount);
		while (enemies[targetUnit].dead) {
			targetUnit = Math.abs(GameCanvas.random.nextInt() % enemyCount);
		}
		attacking = true;
		targetsOwnSide = false;
		areaTarget = false;
		// Units with hasSpecial attack from their slot through state 4. Others run up first in
		// state 3.
		if (allies[activeUnit].hasSpecial) {
			setState((byte) 4);
			allies[activeUnit].setAction(3);
		} else {
			setState((byte) 3);
			allies[activeUnit].setAction(1);
		}
	}

	void handleCommand(int command) {
		switch (command) {
		case 0:
			// Attack: the ring stops taking input and target choice starts. prevState becomes 1,
			// which moveCursor uses to start a melee attack.
			mainMenu.active = false;
			mainMenu.open();
			targetsOwnSide = false;
			attacking = true;
			healing = false;
			currentSkill = 0;
			areaTarget = false;
			selectFirstLivingTarget(true);
			setState((byte) 2);
			break;
		case 1:
			// Defend marks the member's type so the next attack on it is reduced, then ends the
			// turn.
			defending[allies[activeUnit].typeId] = true;
			actionGauges[activeUnit] = 0;
			setState((byte) 0);
			break;
		case 2:
			openSkillMenu(activeUnit);
			break;
		case 3:
			// openItemList builds the list and enters state 18. openItemMenu then also builds
			// GameCanvas.itemList.
			openItemList(activeUnit);
			openItemMenu();
			break;
		case 4: {
			int roll = Math.abs(GameCanvas.random.nextInt() % 100);
			// Fixed battles refuse to flee. In random ones a roll below 30 fails and costs the
			// turn, and any other roll revives the party and leaves the battle.
			if (!randomEncounter) {
				game.messageBox.showText(GameCanvas.fleeMessages[1], 500, true, false);
				break;
			}
			if (roll < 30) {
				game.messageBox.showText(GameCanvas.fleeMessages[0], 500, true, false);
				actionGauges[activeUnit] = 0;
				closeMenus();
				setState((byte) 0);
				break;
			}
			reviveAllies();
			closeMenus();
			fled = true;
			exitBattle();
			DrawUtil.collectGarbage();
			break;
		}
		case 5:
			forceVictory();
			break;
		default:
			break;
		}
	}

	void moveCursor(BattleUnit[] list) {
		// Up cycles slots 0 to 2 to 1 to 0, and down cycles 0 to 1 to 2 to 0. On the enemy side an
		// index past enemyCount is clamped (up) or wrapped to 0 (down). Dead units are skipped
		// except for revive skills, so at least one unit must be selectable.
		if (GameCanvas.isUpHeld()) {
			boolean searching = true;
			while (searching) {
				if (targetUnit == 0) {
					targetUnit = 2;
				} else if (targetUnit == 2) {
					targetUnit = 1;
				} else if (targetUnit == 1) {
					targetUnit = 0;
				}
				if (list == enemies) {
					if (targetUnit > enemyCount - 1) {
						targetUnit = enemyCount - 1;
					}
				} else if (targetUnit > list.length - 1) {
					targetUnit = 0;
				}
				if (list[targetUnit].dead && (byte) getSkillField(currentSkill, 2) != 4) {
					continue;
				}
				searching = false;
			}
		}
		if (GameCanvas.isDownHeld()) {
			boolean searching = true;
			while (searching) {
				if (targetUnit == 0) {
					targetUnit = 1;
				} else if (targetUnit == 1) {
					targetUnit = 2;
				} else if (targetUnit == 2) {
					targetUnit = 0;
				}
				if (list == enemies) {
					if (targetUnit > enemyCount - 1) {
						targetUnit = 0;
					}
				} else if (targetUnit > list.length - 1) {
					targetUnit = 0;
				}
				if (list[targetUnit].dead && (byte) getSkillField(currentSkill, 2) != 4) {
					continue;
				}
				searching = false;
			}
		}
		// The right soft key goes back to the menu that opened target choice, as recorded in
		// prevState.
		if (GameCanvas.isRightSoftHeld()) {
			if (prevState == 6) {
				currentSkill = 0;
				skillMenu.active = true;
				skillMenu.open();
				setState((byte) 6);
			} else if (prevState == 1) {
				comboMode = false;
				mainMenu.open();
				mainMenu.active = true;
				setState((byte) 1);
			} else if (prevState == 18) {
				setState((byte) 18);
			}
		}
		if (GameCanvas.isFireHeld()) {
			// Reviving a living member from the skill menu is refused with a message, and the turn
			// stays open.
			if (!list[targetUnit].dead && (byte) getSkillField(currentSkill, 2) == 4 && prevState == 6) {
				game.messageBox.showText("\u8fd9\u4e2a\u540c\u5b66\u8fd8\u6d3b\u7740\uff01", 1000, true, false);
				return;
			}
			// From the command ring: the damage is rolled now, then a melee run (3) or an in-place
			// attack (4) starts. In combo mode, units with hasSpecial go straight to state 17.
			if (prevState == 1) {
				mainMenu = null;
				computeDamageBase(0, false);
				if (!comboMode) {
					if (allies[activeUnit].hasSpecial) {
						setState((byte) 4);
						allies[activeUnit].setAction(3);
					} else {
						setState((byte) 3);
						allies[activeUnit].setAction(1);
					}
				} else {
					if (allies[activeUnit].hasSpecial) {
						comboMode = false;
						setState((byte) 17);
						allies[activeUnit].setAction(7);
					} else {
						comboMode = true;
						setState((byte) 3);
						allies[activeUnit].setAction(1);
					}
				}
			} else if (prevState == 6) {
				// From the skill menu the cast starts. setState(7) comes first, because
				// startSkillAnim reads battleState to place the effect.
				setState((byte) 7);
				allies[activeUnit].setAction(4);
				useSkill();
			} else if (prevState == 18) {
				// From the item list the item is used on the chosen member, with the same popups
				// and effect as the single-member path in updateItemMenu.
				byte itemId = GameCanvas.itemSelection[game.cursorCol];
				game.useItemOn(allies[targetUnit].typeId, itemId);
				actionGauges[activeUnit] = 0;
				clearMenuIcon();
				if (GameCanvas.getAttr(itemId, 7) > 0) {
					showHpPopup = true;
					hpPopupX = allies[targetUnit].posX - 10;
					hpPopupY = allies[targetUnit].posY - 10;
					if (GameCanvas.getAttr(itemId, 2) == 4) {
						hpPopupAmount = GameCanvas.getAttr(itemId, 7);
					} else if (GameCanvas.getAttr(itemId, 2) == 6) {
						hpPopupAmount = GameCanvas.getAttr(itemId, 7)
								* GameCanvas.levelStats[allies[targetUnit].typeId][6] / 100;
					}
				}
				if (GameCanvas.getAttr(itemId, 8) > 0) {
					showMpPopup = true;
				}
				mpPopupX = allies[targetUnit].posX - 20;
				mpPopupY = allies[targetUnit].posY - 22;
				if (GameCanvas.getAttr(itemId, 2) == 4) {
					mpPopupAmount = GameCanvas.getAttr(itemId, 8);
				} else if (GameCanvas.getAttr(itemId, 2) == 6) {
					mpPopupAmount = GameCanvas.getAttr(itemId, 8)
							* GameCanvas.levelStats[allies[targetUnit].typeId][7] / 100;
				}
				animFrame = 0;
				effect = new SkillAnimation(30, 0);
				animEnd = effect.animation.actions[0].frameCount - 1;
				effect.phase = 0;
				effect.x = allies[targetUnit].posX;
				effect.y = allies[targetUnit].posY;
				setState((byte) 25);
			}
		}
	}

	void updateSkillMenu() {
		if (GameCanvas.isFireHeld()) {
			// Area skills cast at once. Enemy-side skills open target choice. Own-side skills
			// choose a target unless the party has one member or the skill kind is 17.
			currentSkill = learnedSkills[allies[activeUnit].typeId][skillMenu.getSelected()];
			if (GameCanvas.levelStats[allies[activeUnit].typeId][1] < getSkillMpCost(currentSkill) * 0) {
				skillMenu.active = false;
				game.messageBox.showText(
						"\u6cd5\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01", 500, true,
						false);
			} else {
				if (GameCanvas.levelStats[allies[activeUnit].typeId][5] >= getSkillRageCost(currentSkill) * 0) {
					readSkillFlags();
					skillMenu.active = false;
					skillMenu.open();
					if (areaTarget) {
						setState((byte) 7);
						allies[activeUnit].setAction(4);
						useSkill();
					} else if (!targetsOwnSide) {
						selectFirstLivingTarget(true);
						setState((byte) 2);
					} else {
						selectFirstLivingTarget(false);
						if (allies.length > 1) {
							if ((byte) getSkillField(currentSkill, 0) == 17) {
								setState((byte) 7);
								allies[activeUnit].setAction(4);
								useSkill();
								return;
							}
							setState((byte) 2);
						} else {
							// A one-member party cannot revive, since the only target is the
							// caster.
							if ((byte) getSkillField(currentSkill, 2) == 4) {
								game.messageBox.showText(
										"\u81ea\u5df1\u590d\u6d3b\u81ea\u5df1\uff01 \u54e6\uff01 \u600e\u4e48\u60f3\u7684\uff1f",
										1000, true, false);
								return;
							}
							setState((byte) 7);
							allies[activeUnit].setAction(4);
							useSkill();
						}
					}
					return;
				}
				skillMenu.active = false;
				game.messageBox.showText(
						"\u6012\u6c14\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01", 500, true,
						false);
			}
		}
		// The description label is rebuilt only when the selection changes, and starts scrolled to
		// -150.
		skillMenu.updateCursor();
		int selected = skillMenu.getSelected();
		if (lastSelectedSlot != selected) {
			lastSelectedSlot = selected;
			currentSkill = learnedSkills[allies[activeUnit].typeId][lastSelectedSlot];
			game.descLabel = new TextLabel(SkillAnimation.skillDescs[currentSkill], 100, 90,
					GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			game.descLabel.scrollY = -150;
		}
		if (GameCanvas.isRightSoftHeld()) {
			// Back: leaves the skill list and reopens the ring.
			game.skillPreview = null;
			skillMenu = null;
			mainMenu.open();
			setState((byte) 1);
		}
	}

	/** Pages through the story text shown during battle. */
	void updateDialog() {
		// Story text is paged two lines at a time. The first key press finishes the typing, with
		// phase 2 for a full page and 1 for a single last line. The next press moves on two lines.
		if (GameCanvas.isFireHeld()) {
			if (!game.pageComplete) {
				game.pageComplete = true;
				if (GameCanvas.pageTexts.length - game.pageLine >= 2) {
					game.pageTypingPhase = 2;
				} else {
					game.pageTypingPhase = 1;
				}
			} else {
				game.pageComplete = false;
				game.pageLine += 2;
				game.pageTypingPhase = 0;
				game.charIndex = 0;
				// Past the last line, input is held for 15 ticks and the battle resumes: enemy
				// state 13 when fleeing, otherwise a fresh command ring.
				if (game.pageLine >= GameCanvas.pageTexts.length) {
					GameCanvas.inputDelay = 15;
					game.messageBox.setMode(3);
					setState((byte) 1);
					if (fleeing) {
						setState((byte) 13);
					} else {
						initMainMenu();
					}
				}
			}
		}
	}

	void openItemMenu() {
		// Does nothing when getSpecialItems returns null. Otherwise it lists the item names and
		// enters state 18.
		GameCanvas.itemSelection = GameCanvas.getSpecialItems();
		if (GameCanvas.itemSelection != null) {
			byte[] items = GameCanvas.getSpecialItems();
			if (items != null) {
				String[] names = new String[items.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = GameCanvas.itemNames[items[i]];
				}
				GameCanvas.itemList = new ListMenu(null, null, 0, 0, 1, 1, 10);
				GameCanvas.itemList.layout(null, names, 15, GameCanvas.panelY + 102, 4, 1, 78, 2);
			}
			GameCanvas.menuDescLabel = new TextLabel("                   ", 95, 165,
					GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			setState((byte) 18);
		}
	}

	void clearMenuIcon() {
		game.pendingPopup = null;
	}

	void useSkill() {
		// Starts the effect, then applies the MP and rage cost lines. A skill with a rage cost
		// sets skipRageGain, so its closing hit grants no rage.
		startSkillAnim(currentSkill);
		GameCanvas.levelStats[allies[activeUnit].typeId][1] -= getSkillMpCost(currentSkill) * 0;
		GameCanvas.levelStats[allies[activeUnit].typeId][5] -= getSkillField(currentSkill, 8) * 0;
		if (getSkillField(currentSkill, 8) > 0) {
			skipRageGain = true;
		}
		skillMenu = null;
		mainMenu = null;
		itemMenu = null;
	}

	/** Chooses the action of the active enemy: heal, skill or plain attack. */
	private void enemyAct() {
		// Picks a random living member as target, which requires at least one alive. Only the
		// enemy whose typeId equals fixedEnemyId counts turns, heals and rolls its skill list.
		targetUnit = Math.abs(GameCanvas.random.nextInt() % allies.length);
		while (allies[targetUnit].dead) {
			targetUnit = Math.abs(GameCanvas.random.nextInt() % allies.length);
		}
		boolean useSkillAction = false;
		healing = false;
		if (enemies[activeUnit].typeId == fixedEnemyId) {
			turnCount++;
			// A heal happens only while healAmount is positive and healCount is under healLimit.
			// Mode 1 checks the actor and mode 2 the first living enemy under healPercent.
			if (healAmount > 0 && healCount < healLimit) {
				System.out.println("\u53ef\u4ee5\u52a0\u8840");
				if (healMode == 1) {
					if (enemies[activeUnit].stats[0] < enemies[activeUnit].stats[6] * healPercent / 100) {
						System.out.println("\u52a0\u8840\u4e86");
						currentSkill = 30;
						useSkillAction = true;
						healing = true;
						healCount++;
					}
				} else if (healMode == 2) {
					int i = 0;
					while (i < enemyCount) {
						if (enemies[i].dead || enemies[i].stats[0] >= enemies[i].stats[6] * healPercent / 100) {
							i++;
							continue;
						}
						currentSkill = 4;
						useSkillAction = true;
						healing = true;
						healCount++;
						break;
					}
				}
			}
			if (!healing) {
				int roll = Math.abs(GameCanvas.random.nextInt() % 100) + 1;
				if (enemySkillChance > 0 && roll <= enemySkillChance) {
					randomSlot = Math.abs(GameCanvas.random.nextInt() % enemySkills.length);
					if (getSkillField(enemySkills[randomSlot], 2) != 4) {
						currentSkill = enemySkills[randomSlot];
					} else {
						// With more than two enemies alive, revive skills (category 4) are
						// rerolled until another skill comes up.
						if (aliveEnemies > 2) {
							while (getSkillField(enemySkills[randomSlot], 2) == 4) {
								randomSlot = Math.abs(GameCanvas.random.nextInt() % enemySkills.length);
							}
						}
						currentSkill = enemySkills[randomSlot];
					}
					useSkillAction = true;
				}
			}
		} else if (Math.abs(GameCanvas.random.nextInt() % 100) + 1 < 30) {
			currentSkill = BattleUnit.specialSkills[enemies[activeUnit].typeId];
			useSkillAction = true;
		}
		if (useSkillAction) {
			computeDamageBase(1, true);
			// State 13 is set before startSkillAnim, which reads it to pick the damage kind and
			// positions. Own-side skills then retarget a random living enemy.
			setState((byte) 13);
			readSkillFlags();
			if (targetsOwnSide) {
				targetUnit = Math.abs(GameCanvas.random.nextInt() % enemyCount);
				while (enemies[targetUnit].dead) {
					targetUnit = Math.abs(GameCanvas.random.nextInt() % enemyCount);
				}
			}
			startSkillAnim(currentSkill);
			enemies[activeUnit].setAction(4);
		} else {
			attacking = true;
			areaTarget = false;
			// Units with hasSpecial attack in place (11). Others run up first (10).
			if (enemies[activeUnit].hasSpecial) {
				computeDamageBase(1, false);
				setState((byte) 11);
				enemies[activeUnit].setAction(3);
			} else {
				computeDamageBase(1, false);
				setState((byte) 10);
				enemies[activeUnit].setAction(1);
			}
		}
	}

	void setState(byte newState) {
		// Exit work is keyed on prevState, the state before the current one. It rewinds attack
		// effects, drops the skill description, and ends the battle once the turn limit is
		// reached.
		stateTicks = 0;
		switch (prevState) {
		case 4:
			if (allies[activeUnit].hasSpecial) {
				allyEffects[activeUnit].frameIndex = 0;
			}
			break;
		case 6:
			game.descLabel = null;
			break;
		case 11:
			if (enemies[activeUnit].hasSpecial) {
				enemyEffects[activeUnit].frameIndex = 0;
			}
			break;
		case 12:
		case 13:
			if (battleState == 0 && maxTurns > 0 && turnCount >= maxTurns) {
				battleEnded = true;
			}
			break;
		default:
			break;
		}
		// Entry work: state 0 clears healing, state 1 resets the cursor, and state 6 needs
		// skillMenu already built so it can load the selected skill's description.
		switch (newState) {
		case 0:
			healing = false;
			break;
		case 1:
			targetUnit = 0;
			break;
		case 6:
			lastSelectedSlot = 0;
			currentSkill = learnedSkills[allies[activeUnit].typeId][skillMenu.getSelected()];
			game.descLabel = new TextLabel(SkillAnimation.skillDescs[currentSkill], 100, 90,
					GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
			game.descLabel.scrollY = -90;
			break;
		default:
			break;
		}
		prevState = battleState;
		battleState = newState;
		animFrame = 0;
	}

	/** Picks a dropped item weighted by item attribute 14, or -1. */
	private int rollDropItem() {
		// Weighted drop: every item with a nonzero attribute 14 owns the range [total, total +
		// weight). Weights 3 and 1 give total 4 and a roll of 0 to 4: 0 to 2 drops the first item,
		// 3 the second, and 4 drops nothing. With no weighted items the result is -1.
		int result = -1;
		int count = 0;
		int total = 0;
		for (int i = 0; i < game.itemTypeCount; i++) {
			if (GameCanvas.getAttr(i, 14) != 0) {
				count++;
			}
		}
		int[][] ranges = new int[count][3];
		int filled = 0;
		for (int i = 0; i < game.itemTypeCount; i++) {
			if (GameCanvas.getAttr(i, 14) != 0) {
				ranges[filled][0] = i;
				ranges[filled][1] = total;
				ranges[filled][2] = total + GameCanvas.getAttr(i, 14);
				filled++;
				total += GameCanvas.getAttr(i, 14);
			}
		}
		int roll = Math.abs(GameCanvas.random.nextInt()) % (total + 1);
		for (int i = 0; i < filled; i++) {
			if (roll >= ranges[i][1] && roll < ranges[i][2]) {
				result = ranges[i][0];
				break;
			}
		}
		return result;
	}

	void reviveAllies() {
		// Used after a successful flee. Every member is marked alive, and one at zero HP is set to
		// a fifth of its maximum (250 gives 50).
		for (int i = 0; i < allies.length; i++) {
			allies[i].dead = false;
			if (GameCanvas.levelStats[allies[i].typeId][0] <= 0) {
				GameCanvas.levelStats[allies[i].typeId][0] = GameCanvas.levelStats[allies[i].typeId][6] / 5;
			}
		}
	}

	void resetAfterBattle() {
		// Removes buffs and bonuses from stats 2, 3 and 10 and clears all timers, so levelStats no
		// longer holds any battle changes.
		GameCanvas.screenState = 15;
		battleState = 0;
		battleEnded = false;
		autoBattle = false;
		resultPanel = null;
		aliveAllies = allies.length;
		for (int i = 0; i < allies.length; i++) {
			allies[i].dead = false;
			allies[i].setAction(0);
			for (int j = 0; j < 3; j++) {
				if (j < 2) {
					GameCanvas.levelStats[allies[i].typeId][j + 2] -= allies[i].buffAmounts[j];
					GameCanvas.levelStats[allies[i].typeId][j + 2] -= allies[i].bonusAmounts[j];
				} else {
					GameCanvas.levelStats[allies[i].typeId][10] -= allies[i].buffAmounts[j];
					GameCanvas.levelStats[allies[i].typeId][10] -= allies[i].bonusAmounts[j];
				}
				allies[i].buffAmounts[j] = 0;
				allies[i].bonusAmounts[j] = 0;
				allies[i].statusTurns[j] = 0;
				allies[i].statusValues[j] = 0;
			}
		}
		game.lastBattle = null;
	}

	void learnSkill(int unit, byte skill, boolean announce) {
		// A known skill is ignored. Otherwise it is appended after lastLearnedIndex if the row has
		// room, and is marked known even when it did not fit.
		if (!game.skillKnown[unit][skill]) {
			int next = lastLearnedIndex[unit];
			next++;
			if (next < learnedSkills[unit].length) {
				learnedSkills[unit][next] = skill;
				lastLearnedIndex[unit]++;
			}
			game.skillKnown[unit][skill] = true;
			if (announce) {
				if (GameCanvas.levelUpMessage != null) {
					// New-skill lines are collected in GameCanvas.levelUpMessage, separated by
					// newlines.
					GameCanvas.levelUpMessage = GameCanvas.levelUpMessage + "\n" + GameCanvas.characterNames[unit]
							+ "\u9886\u609f\u4e86\u65b0\u6280\u80fd\u2014" + SkillAnimation.skillNames[skill];
				} else {
					GameCanvas.levelUpMessage = GameCanvas.characterNames[unit] + "\u9886\u609f\u4e86\u65b0\u6280\u80fd\u2014"
							+ SkillAnimation.skillNames[skill];
				}
			}
		}
	}

	void forgetSkill(int unit, byte skill) {
		// Later entries move one slot left over the forgotten skill. The last slot keeps its old
		// value, and the index shrinks by one.
		if (game.skillKnown[unit][skill]) {
			int pos = -1;
			for (int i = 0; i < learnedSkills[unit].length; i++) {
				if (skill == learnedSkills[unit][i]) {
					pos = i;
					break;
				}
			}
			if (pos > -1) {
				for (int i = pos; i < learnedSkills[unit].length; i++) {
					if (i + 1 < learnedSkills[unit].length && learnedSkills[unit][i] >= 0) {
						learnedSkills[unit][i] = learnedSkills[unit][i + 1];
					}
				}
				lastLearnedIndex[unit]--;
			}
			game.skillKnown[unit][skill] = false;
		}
	}

	/** Hands out gold, items and experience and builds the result texts. */
	void finishBattle() {
		// Experience is fixedExp, or 50 per expValue point of each enemy. It is doubled or
		// quadrupled by dialogState 1 or 2, and halved once if any member fell. Example: values 3
		// and 5 give 400, then 800, then 400.
		for (int i = 0; i < 3; i++) {
			defending[i] = false;
		}
		setState((byte) 15);
		if (victory) {
			int exp = 0;
			if (fixedExp > 0) {
				exp = fixedExp;
			} else {
				for (int i = 0; i < enemyCount; i++) {
					exp += enemies[i].expValue * 50;
				}
			}
			switch (game.dialogState) {
			case 1:
				exp *= 2;
				break;
			case 2:
				exp *= 4;
				break;
			default:
				break;
			}
			for (int i = 0; i < allies.length; i++) {
				if (allies[i].dead) {
					exp /= 2;
					break;
				}
			}
			int gold = 0;
			for (int i = 0; i < enemyCount; i++) {
				gold += enemies[i].goldValue;
			}
			// Gold is the sum over the enemies, doubled when game.animationStep is 1.
			if (game.animationStep == 1) {
				gold *= 2;
			}
			game.messageBox.addGold(gold, false);
			int line = 0;
			// A fixed drop always adds one of its item, up to the cap of 99. Otherwise a roll of 1
			// to 100 below 100 tries rollDropItem, which is 99 times in 100.
			if (dropItemId >= 0) {
				rewardLines = new String[GameCanvas.battleParty.size() + 2];
				if (GameCanvas.itemCounts[dropItemId] < 99) {
					GameCanvas.itemCounts[dropItemId]++;
				}
				rewardLines[line++] = "\u5f97\u5230\u91d1\u94b1\uff1a" + gold;
				rewardLines[line++] = "\u5f97\u5230\uff1a" + GameCanvas.itemNames[dropItemId];
			} else {
				int chance = DrawUtil.randomRange(1, 100);
				DrawUtil.randomRange(5, 10);
				if (chance < 100) {
					rewardLines = new String[GameCanvas.battleParty.size() + 2];
					rewardLines[line++] = "\u5f97\u5230\u91d1\u94b1\uff1a" + gold;
					int drop = rollDropItem();
					if (drop >= 0) {
						if (GameCanvas.itemCounts[drop] < 99) {
							GameCanvas.itemCounts[drop]++;
							rewardLines[line++] = "\u5f97\u5230\uff1a" + GameCanvas.itemNames[drop];
						} else {
							rewardLines[line++] = "\u6240\u5f97\u7269\u54c1\u6570\u91cf\u5df2\u6ee1";
						}
					}
				} else {
					rewardLines = new String[GameCanvas.battleParty.size() + 1];
					rewardLines[line++] = "\u5f97\u5230\u91d1\u94b1\uff1a" + gold;
				}
			}
			// Each member's line goes at index i + line. Members at level 50 show the cap line,
			// and fallen members below the cap get no line, which wrapTexts skips.
			if (allies.length == 1) {
				rewardLines[line++] = "\u7ecf\u9a8c\uff1a+" + exp;
			} else {
				for (int i = 0; i < allies.length; i++) {
					if (GameCanvas.levelStats[allies[i].typeId][8] < 50) {
						if (!allies[i].dead) {
							rewardLines[i + line] = allies[i].name + " " + "\u7ecf\u9a8c\uff1a" + "+" + exp;
						}
					} else {
						rewardLines[i + line] = allies[i].name + " " + "\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7";
					}
				}
			}
			Vector vector = new Vector();
			GameCanvas.levelUpMessage = null;
			// Fallen members come back with 10 HP and 10 MP and gain nothing.
			for (int i = 0; i < allies.length; i++) {
				if (allies[i].dead) {
					int[] stats = GameCanvas.levelStats[allies[i].typeId];
					GameCanvas.levelStats[allies[i].typeId][1] = 10;
					stats[0] = 10;
				} else {
					int idx = allies[i].typeId;
					if (GameCanvas.levelStats[idx][8] < 50) {
						int oldLevel = GameCanvas.levelStats[idx][8];
						// experience is added in chunks of 500 so several level-ups can happen
						for (int j = 0; j <= exp / 500; j++) {
							if (j == exp / 500) {
								GameCanvas.roleExp[idx][0] += exp % 500;
							} else {
								GameCanvas.roleExp[idx][0] += 500L;
							}
							// Every chunk that meets the threshold first strips all buffs from the
							// party, so levelUp raises base stats. Chunks that do not level up
							// restore HP toward half (15 percent of max per chunk) and MP toward
							// 40 percent (16 percent per chunk): max HP 200 at 60 HP becomes 90.
							if (GameCanvas.roleExp[idx][0] >= GameCanvas.roleExp[idx][1]) {
								for (int k = 0; k < allies.length; k++) {
									for (int m = 0; m < 3; m++) {
										int slot;
										if (m == 2) {
											slot = 8;
										} else {
											slot = m;
										}
										GameCanvas.levelStats[allies[k].typeId][slot + 2] -= allies[k].buffAmounts[m];
										allies[k].buffAmounts[m] = 0;
									}
								}
								game.levelUp(idx);
								if (GameCanvas.levelUpMessage != null) {
									game.messageBox.showText(GameCanvas.levelUpMessage, 1000, true, false);
									GameCanvas.inputDelay = 15;
								}
							} else if (GameCanvas.levelStats[idx][0] > 1) {
								if (GameCanvas.levelStats[idx][0] < GameCanvas.levelStats[idx][6] / 2) {
									GameCanvas.levelStats[idx][0] += GameCanvas.levelStats[idx][6] * 3 / 20;
									if (GameCanvas.levelStats[idx][0] >= GameCanvas.levelStats[idx][6] / 2) {
										GameCanvas.levelStats[idx][0] = GameCanvas.levelStats[idx][6] / 2;
									}
								}
								if (GameCanvas.levelStats[idx][1] < GameCanvas.levelStats[idx][7] * 2 / 5) {
									GameCanvas.levelStats[idx][1] += GameCanvas.levelStats[idx][7] * 16 / 100;
									if (GameCanvas.levelStats[idx][1] >= GameCanvas.levelStats[idx][7] * 2 / 5) {
										GameCanvas.levelStats[idx][1] = GameCanvas.levelStats[idx][7] * 2 / 5;
									}
								}
							} else {
								int[] stats = GameCanvas.levelStats[idx];
								GameCanvas.levelStats[idx][1] = 10;
								stats[0] = 10;
							}
						}
						String prefix = "";
						// A level change adds a line. It carries the member's name only when the
						// party has more than one member.
						if (oldLevel < GameCanvas.levelStats[idx][8]) {
							if (allies.length > 1) {
								prefix = allies[i].name + " ";
							}
							vector.addElement(prefix + "\u5347\u7ea7\u81f3\uff1a" + GameCanvas.levelStats[idx][8]);
						}
					}
				}
			}
			// Starts the page countdown used by updateResult: 20 for rewards only, 40 with
			// level-ups, 60 with skill lines as well.
			animFrame = 20;
			if (vector.size() > 0) {
				levelUpLines = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++) {
					levelUpLines[i] = (String) vector.elementAt(i);
				}
				animFrame = 40;
			}
			if (pendingMessages.size() > 0) {
				skillLearnLines = new String[pendingMessages.size()];
				for (int i = 0; i < pendingMessages.size(); i++) {
					skillLearnLines[i] = (String) pendingMessages.elementAt(i);
				}
				animFrame = 60;
				pendingMessages.removeAllElements();
			}
			return;
		}
		// A defeat has no rewards, just one page at 20.
		animFrame = 20;
	}

	/** Shows the result pages one after another while animFrame counts down. */
	void updateResult() {
		// Each tick lowers animFrame, and a new page is built when it passes 60, 40 or 20. The
		// page set depends on which line arrays exist, and runExitStep nulls them so an earlier
		// battle's pages do not show. At 0 the battle leaves.
		GameCanvas.inBattle = true;
		if (victory) {
			if (skillLearnLines != null && levelUpLines != null && rewardLines != null) {
				if (animFrame == 60) {
					resultPanel = createTextMenu(rewardLines);
				} else if (animFrame == 40) {
					resultPanel = createTextMenu(levelUpLines);
				} else if (animFrame == 20) {
					resultPanel = createTextMenu(skillLearnLines);
				}
			} else if (levelUpLines != null && rewardLines != null) {
				if (animFrame == 40) {
					resultPanel = createTextMenu(rewardLines);
				} else if (animFrame == 20) {
					resultPanel = createTextMenu(levelUpLines);
				}
			} else if (rewardLines != null) {
				if (animFrame == 20) {
					resultPanel = createTextMenu(rewardLines);
				}
			} else if (animFrame == 20) {
				String[] lines = new String[1];
				lines[0] = "\u6218\u6597\u80dc\u5229";
				resultPanel = createTextMenu(lines);
			}
		} else if (animFrame == 20) {
			String[] lines = new String[1];
			lines[0] = "\u6218\u6597\u5931\u8d25";
			resultPanel = createTextMenu(lines);
		}
		if (animFrame > 0) {
			animFrame--;
		} else {
			animFrame = 0;
			endBattle();
		}
	}

	void endBattle() {
		// Kept as the single end point used by updateResult.
		exitBattle();
	}

	void exitBattle() {
		// Enters state 23, so updateTurn calls runExitStep once per tick. Step 0 does nothing but
		// counts.
		closeMenus();
		exitStep = 0;
		battleState = 23;
	}

	/** Runs one clean-up step per call after the battle is over. */
	void runExitStep() {
		// Step 1 releases effects, images, menus, texts and units. Battle buffs are removed from
		// the party stats before the units go away.
		if (exitStep == 1) {
			game.descLabel = null;
			if (effect != null) {
				effect.release();
				effect = null;
			}
			if (skillEffects != null) {
				for (int i = 0; i < skillEffects.length; i++) {
					skillEffects[i].release();
				}
				skillEffects = null;
			}
			hitDigitsA = null;
			hitDigitsB = null;
			scheduleBall = null;
			frameCorner = null;
			tileEdge = null;
			ringCorner = null;
			ringFrame = null;
			tileEdgeLarge = null;
			groundTile = null;
			groundTileAlt = null;
			commandIcons = null;
			commandIconsAlt = null;
			commandCursor = null;
			bloodBarCap = null;
			bloodBar = null;
			cheatIcon = null;
			barCenter = null;
			barSide = null;
			barTile = null;
			barLabels = null;
			heroMarker0 = null;
			heroMarker1 = null;
			heroMarker2 = null;
			enemyMarker = null;
			cardBackground = null;
			cardSideEdge = null;
			levelBadge = null;
			nameBar = null;
			GameCanvas.hpDigitsImage = null;
			for (int i = 0; i < 3; i++) {
				rolePortraits[i] = null;
			}
			rolePortraits = null;
			game.sceneImage = null;
			backgroundImage = null;
			resultPanel = null;
			mainMenu = null;
			skillMenu = null;
			itemMenu = null;
			skillLearnLines = null;
			levelUpLines = null;
			rewardLines = null;
			pendingText = null;
			lastHint = null;
			actionGauges = null;
			enemyGauges = null;
			enemySkills = null;
			for (int i = 0; i < allies.length; i++) {
				for (int j = 0; j < 3; j++) {
					int slot;
					if (j == 2) {
						slot = 8;
					} else {
						slot = j;
					}
					GameCanvas.levelStats[allies[i].typeId][slot + 2] -= allies[i].buffAmounts[j];
					allies[i].buffAmounts[j] = 0;
				}
			}
			for (int i = 0; i < allies.length; i++) {
				allies[i].release();
				if (allies[i].hasSpecial) {
					allyEffects[i].release();
				}
			}
			allies = null;
			allyEffects = null;
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].release();
				if (enemies[i].hasSpecial) {
					enemyEffects[i].release();
				}
			}
			enemies = null;
			enemyEffects = null;
		} else if (exitStep == 2) {
			// Step 2: if the battle came from touching an actor, that actor (if in state 1) is put
			// in state 4 with the current time and queued to respawn. Then the image cache is
			// emptied.
			if (game.npcBumpedHero || game.heroBumpedNpc) {
				game.heroBumpedNpc = false;
				game.npcBumpedHero = false;
				Actor quest = game.messageBox.findActor(game.contactActorKey);
				game.contactActorKey = null;
				if (quest != null && quest.state == 1) {
					quest.state = 4;
					quest.isScriptWalking = false;
					quest.spawnTime = System.currentTimeMillis();
					GameCanvas.respawningActors.addElement(quest);
				}
			}
			GameCanvas.imageCache.clear();
		} else if (exitStep == 3) {
			// Step 3 reloads the map that loading step 1 freed and restores the field music.
			game.tileMap.dirty = true;
			game.tileMap.reload();
			game.playMusic(1);
			DrawUtil.collectGarbage();
		} else if (exitStep == 4) {
			game.messageBox.setMode(3);
			// Step 4: a victory runs winScript if one was set, and a defeat that was not a flight
			// loads the end script. Every fixed-battle setting is reset so the next battle starts
			// clean.
			if (victory) {
				if (winScript != null) {
					game.messageBox.loadScript(winScript);
				}
			} else if (!fled) {
				game.messageBox.loadScript("/end.s");
			}
			winScript = null;
			GameCanvas.inBattle = false;
			autoBattle = false;
			battleEnded = false;
			enemySkillChance = 0;
			healCount = 0;
			fixedExp = 0;
			turnCount = 0;
			healAmount = 0;
			healLimit = 0;
			healPercent = 0;
			healMode = 0;
			maxTurns = 0;
			aliveAllies = 0;
			aliveEnemies = 0;
			victory = false;
			GameCanvas.screenState = 18;
		}
		exitStep++;
	}

	public String[] getSkillNames(int unit) {
		// Returns the names of the first lastLearnedIndex + 1 learned skills, or null when that
		// index is negative.
		byte last = lastLearnedIndex[unit];
		String[] names = null;
		if (last >= 0) {
			names = new String[last + 1];
			for (int i = 0; i < last + 1; i++) {
				names[i] = SkillAnimation.skillNames[learnedSkills[unit][i]];
			}
		}
		return names;
	}

	void openSkillMenu(int actionUnitIndex) {
		int unitType = allies[actionUnitIndex].typeId;
		String[] names = getSkillNames(unitType);
		if (names != null) {
			// Outside battle the list is built for the field menu screen (12). In battle it is
			// built closed, and state 6 is entered after skillMenu is assigned, because
			// setState(6) reads it.
			if (!GameCanvas.inBattle) {
				skillMenu = new ListMenu(null, names, 20, 228, 4, 1, 90);
				skillMenu.layout(null, names, 20, 228, 4, 1, 90, 2);
				game.cursorRow = (byte) unitType;
				GameCanvas.screenState = 12;
			} else {
				skillMenu = new ListMenu(null, names, 10, 0, 4, 1, 90);
				skillMenu.layout(null, names, 10, 0, 4, 1, 90, 2);
				skillMenu.close();
				GameCanvas.screenState = 15;
				setState((byte) 6);
			}
			skillMenu.open();
			skillMenu.active = true;
			skillMenu.paintFlag = true;
		} else {
			game.messageBox.showText("无可用技能", 0, true, false);
		}
	}

	public String[] getItemNames(int unit) {
		byte last = lastLearnedIndex[unit];
		String[] names = null;
		if (last >= 0) {
			names = new String[last + 1];
			for (int i = 0; i < last + 1; i++) {
				names[i] = SkillAnimation.skillNames[learnedSkills[unit][i]];
			}
		}
		return names;
	}

	void openItemList(int actionUnitIndex) {
		game.cursorCol = 0;
		int unitType = allies[actionUnitIndex].typeId;
		String[] names = getItemNames(unitType);
		// The labels come from getSpecialItems. A null result shows the no-items message instead
		// of opening a list.
		byte[] specialItems = GameCanvas.getSpecialItems();
		String[] itemLabels = null;
		if (specialItems != null) {
			itemLabels = new String[specialItems.length];
			for (int i = 0; i < itemLabels.length; i++) {
				itemLabels[i] = GameCanvas.itemNames[specialItems[i]];
			}
		}
		if (specialItems != null) {
			if (!GameCanvas.inBattle) {
				itemMenu = new ListMenu(null, names, 20, 228, 4, 1, 90);
				itemMenu.layout(null, itemLabels, 10, 0, 4, 1, 90, 2);
				game.cursorRow = (byte) unitType;
				GameCanvas.screenState = 12;
			} else {
				itemMenu = new ListMenu(null, names, 10, 0, 4, 1, 90);
				itemMenu.layout(null, itemLabels, 10, 0, 4, 1, 90, 2);
				itemMenu.close();
				GameCanvas.screenState = 15;
				setState((byte) 18);
			}
			itemMenu.open();
			itemMenu.active = true;
			itemMenu.paintFlag = true;
		} else {
			game.messageBox.showText("无可用物品", 0, true, false);
		}
	}

	String[] wrapTexts(String[] texts) {
		// Drops null lines and splits any line wider than 200 pixels with GameCanvas.wrapText,
		// keeping the order.
		Vector vector = new Vector();
		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) {
				if (GameCanvas.smallFont.stringWidth(texts[i]) > 200) {
					String[] parts = GameCanvas.wrapText(texts[i], 200);
					for (int j = 0; j < parts.length; j++) {
						vector.addElement(parts[j]);
					}
				} else {
					vector.addElement(texts[i]);
				}
			}
		}
		String[] result = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			result[i] = (String) vector.elementAt(i);
		}
		return result;
	}

	ListMenu createTextMenu(String[] texts) {
		// Builds a non-interactive list with one row per wrapped line for the result pages.
		String[] wrapped = wrapTexts(texts);
		ListMenu menu = new ListMenu(null, wrapped, 20, 20, wrapped.length, 1,
				140);
		menu.close();
		menu.reset();
		menu.paintFlag = true;
		menu.fullWidth = true;
		menu.active = false;
		return menu;
	}

	/** Runs one tick of the battle state machine. */
	void updateTurn() {
		switch (battleState) {
		// Battle-end check: enemies must finish dying when the party won, party members when it
		// lost. Then the result screen starts.
		case 0:
			if (battleEnded) {
				boolean allClear = true;
				for (int i = 0; i < enemyCount; i++) {
					if (!enemies[i].animDone && aliveAllies > 0) {
						allClear = false;
						break;
					}
				}
				for (int i = 0; i < allies.length; i++) {
					if (!allies[i].animDone && aliveAllies < 1) {
						allClear = false;
						break;
					}
				}
				if (allClear) {
					finishBattle();
				}
				break;
			}
			// The party is checked first each tick. A member gains twice its slot 4 speed per tick
			// (speed 15 fills 300 in 10 ticks), and the first full gauge acts and returns, so at
			// most one unit starts acting per tick.
			for (int i = 0; i < allies.length; i++) {
				BattleUnit unit = allies[i];
				if (!unit.dead) {
					if (unit.state != 0) {
						unit.setAction(0);
					}
					actionGauges[i] += GameCanvas.levelStats[allies[i].typeId][4] * 2;
					if (actionGauges[i] >= 300) {
						actionGauges[i] = 300;
						tickAllyStatus(i);
						activeUnit = i;
						if (!autoBattle) {
							initMainMenu();
							setState((byte) 1);
						} else {
							autoAttack();
						}
						return;
					}
				}
			}
			for (int i = 0; i < enemyCount; i++) {
				BattleUnit unit = enemies[i];
				if (!unit.dead) {
					if (unit.state != 0) {
						unit.setAction(0);
					}
					// A full enemy that is blinded, silenced or has blockNextHit loses its turn:
					// its gauge goes back to 0 without acting.
					enemyGauges[i] += unit.stats[4] * 2;
					if (enemyGauges[i] >= 300) {
						enemyGauges[i] = 300;
						tickEnemyStatus(i);
						if (!enemies[i].blinded && !enemies[i].silenced
								&& !enemies[i].blockNextHit) {
							activeUnit = i;
							enemyAct();
							break;
						}
						enemyGauges[i] = 0;
						break;
					}
				}
			}
			break;
		case 3: {
			// Melee run: the attacker moves 20 pixels in x per tick toward the target plus the
			// sprites' combined bounds offset, and moves y in proportion. For slot 0 to slot 0,
			// distX is 76 + 12 = 88 and moveY is 11 * 20 / 88 = 2. After 25 ticks it attacks
			// wherever it stands.
			stateTicks++;
			int step = 20;
			boolean stillX = true;
			boolean stillY = true;
			int offsetX = enemies[targetUnit].animation.actions[0].bounds.x
					+ allies[activeUnit].animation.actions[3].bounds.x;
			if (allies[activeUnit].posX > enemies[targetUnit].posX + offsetX
					+ step) {
				allies[activeUnit].posX -= step;
			} else if (allies[activeUnit].posX < enemies[targetUnit].posX
					+ offsetX - step) {
				allies[activeUnit].posX += step;
			} else {
				allies[activeUnit].posX = enemies[targetUnit].posX + offsetX;
				stillX = false;
			}
			int distX = Math.abs(enemyPositions[targetUnit][0]
					- allyPositions[activeUnit][0])
					+ 12;
			int moveY = Math.abs(enemyPositions[targetUnit][1]
					- allyPositions[activeUnit][1] - 6)
					* step / (distX == 0 ? 2 : distX);
			if (allies[activeUnit].posY > enemies[targetUnit].posY + 6 + moveY) {
				allies[activeUnit].posY -= moveY;
			} else if (allies[activeUnit].posY < enemies[targetUnit].posY + 6
					- moveY) {
				allies[activeUnit].posY += moveY;
			} else {
				allies[activeUnit].posY = enemies[targetUnit].posY + 6;
				stillY = false;
			}
			if ((!stillX && !stillY) || stateTicks > 25) {
				if (comboMode) {
					setState((byte) 17);
					allies[activeUnit].setAction(7);
					break;
				}
				setState((byte) 4);
				allies[activeUnit].setAction(3);
			}
			break;
		}
		case 4:
			// The extra effect is drawn on the target and advances one frame every two ticks. The
			// hit starts only after both the unit and the effect finish.
			if (allies[activeUnit].hasSpecial) {
				if (!allyEffects[activeUnit].animDone) {
					allyEffects[activeUnit].posX = enemyPositions[targetUnit][0];
					allyEffects[activeUnit].posY = enemyPositions[targetUnit][1];
					short frames = allyEffects[activeUnit].animation.actions[0].frameCount;
					if (allyEffects[activeUnit].frameIndex < frames - 1) {
						if (allyEffects[activeUnit].frameTick < 1) {
							allyEffects[activeUnit].frameTick++;
						} else {
							allyEffects[activeUnit].frameTick = 0;
							allyEffects[activeUnit].frameIndex++;
						}
					} else {
						allyEffects[activeUnit].animDone = true;
					}
				}
				if (allies[activeUnit].animDone
						&& allyEffects[activeUnit].animDone) {
					allyEffects[activeUnit].animDone = false;
					setState((byte) 8);
				}
				break;
			}
			if (allies[activeUnit].animDone) {
				setState((byte) 8);
			}
			break;
		case 5: {
			// Return run: 20 pixels in x per tick back to the slot, and y by |dy| * 20 / dx, which
			// is positive because party x exceeds enemy x. Slot 0 to slot 0 gives 5 * 20 / 76 = 1.
			// When it arrives, or after 25 ticks, the turn ends.
			stateTicks++;
			int step = 20;
			if (allies[activeUnit].posX <= allyPositions[activeUnit][0]
					- step) {
				allies[activeUnit].posX += step;
			} else if (allies[activeUnit].posX >= allyPositions[activeUnit][0]
					+ step) {
				allies[activeUnit].posX -= step;
			} else {
				allies[activeUnit].posX = allyPositions[activeUnit][0];
			}
			int moveY = Math.abs(allyPositions[activeUnit][1]
					- enemyPositions[targetUnit][1])
					* step
					/ (allyPositions[activeUnit][0] - enemyPositions[targetUnit][0]);
			if (allies[activeUnit].posY >= allyPositions[activeUnit][1] + moveY) {
				allies[activeUnit].posY -= moveY;
			} else if (allies[activeUnit].posY <= allyPositions[activeUnit][1]
					- moveY) {
				allies[activeUnit].posY += moveY;
			} else {
				allies[activeUnit].posY = allyPositions[activeUnit][1];
			}
			if ((allies[activeUnit].posX == allyPositions[activeUnit][0] && allies[activeUnit].posY == allyPositions[activeUnit][1])
					|| stateTicks > 25) {
				setState((byte) 0);
				actionGauges[activeUnit] = 0;
				allies[activeUnit].setAction(0);
			}
			break;
		}
		case 7:
		case 13:
			// Effects play until animFrame passes animEnd. endAttack then picks the hit state or
			// ends the turn.
			if (animFrame <= animEnd) {
				updateEffects();
				break;
			}
			endAttack(battleState);
			break;
		case 8:
		case 9:
			// Frame 8 ends the hit. The next state comes from prevState: 4 and 17 are party melee,
			// 7 a party skill, 11 enemy melee, and 13 an enemy skill. Melee users without
			// hasSpecial walk back first.
			if (animFrame == 8) {
				hitEffect.frameIndex = 0;
				switch (prevState) {
				case 4:
					if (allies[activeUnit].hasSpecial) {
						setState((byte) 0);
						actionGauges[activeUnit] = 0;
						allies[activeUnit].setAction(0);
					} else {
						setState((byte) 5);
						allies[activeUnit].setAction(2);
					}
					if (!enemies[targetUnit].dead) {
						enemies[targetUnit].setAction(0);
						break;
					}
					enemies[targetUnit].setAction(6);
					break;
				case 7:
					allies[activeUnit].setAction(0);
					if (!healing) {
						for (int i = 0; i < enemyCount; i++) {
							if (!enemies[i].dead) {
								enemies[i].setAction(0);
							}
						}
					}
					setState((byte) 0);
					actionGauges[activeUnit] = 0;
					break;
				case 11:
					if (enemies[activeUnit].hasSpecial) {
						setState((byte) 0);
						enemyGauges[activeUnit] = 0;
						enemies[activeUnit].setAction(0);
					} else {
						setState((byte) 12);
						enemies[activeUnit].setAction(2);
					}
					if (allies[targetUnit].dead) {
						allies[targetUnit].setAction(6);
						break;
					}
					allies[targetUnit].setAction(0);
					break;
				case 13:
					enemies[activeUnit].setAction(0);
					if (!healing) {
						if (allies[targetUnit].dead) {
							allies[targetUnit].setAction(6);
						} else {
							allies[targetUnit].setAction(0);
						}
					}
					setState((byte) 0);
					enemyGauges[activeUnit] = 0;
					break;
				case 17:
					comboMode = false;
					if (allies[activeUnit].hasSpecial) {
						setState((byte) 0);
						actionGauges[activeUnit] = 0;
						allies[activeUnit].setAction(0);
					} else {
						setState((byte) 5);
						allies[activeUnit].setAction(2);
					}
					if (!enemies[targetUnit].dead) {
						enemies[targetUnit].setAction(0);
						break;
					}
					enemies[targetUnit].setAction(6);
					break;
				default:
					break;
				}
			}
			break;
		case 10: {
			// Enemy melee run, mirrored: the enemy stops short of the member by the bounds offset
			// and six pixels above it.
			stateTicks++;
			int step = 20;
			boolean stillX = true;
			boolean stillY = true;
			int offsetX = enemies[activeUnit].animation.actions[0].bounds.x
					+ allies[targetUnit].animation.actions[3].bounds.x;
			if (enemies[activeUnit].posX > allies[targetUnit].posX - offsetX
					+ step) {
				enemies[activeUnit].posX -= step;
			} else if (enemies[activeUnit].posX < allies[targetUnit].posX
					- offsetX - step) {
				enemies[activeUnit].posX += step;
			} else {
				enemies[activeUnit].posX = allies[targetUnit].posX - offsetX;
				stillX = false;
			}
			int distX = Math.abs(enemyPositions[activeUnit][0]
					- allyPositions[targetUnit][0])
					+ 12;
			int moveY = Math.abs(enemyPositions[activeUnit][1]
					- allyPositions[targetUnit][1] - 6)
					* step / (distX == 0 ? 2 : distX);
			if (enemies[activeUnit].posY > allies[targetUnit].posY - 6 + moveY) {
				enemies[activeUnit].posY -= moveY;
			} else if (enemies[activeUnit].posY < allies[targetUnit].posY - 6
					- moveY) {
				enemies[activeUnit].posY += moveY;
			} else {
				enemies[activeUnit].posY = allies[targetUnit].posY - 6;
				stillY = false;
			}
			if ((!stillX && !stillY) || stateTicks > 25) {
				setState((byte) 11);
				enemies[activeUnit].setAction(3);
			}
			break;
		}
		case 11:
			if (enemies[activeUnit].hasSpecial) {
				if (!enemyEffects[activeUnit].animDone) {
					enemyEffects[activeUnit].posX = allyPositions[targetUnit][0];
					enemyEffects[activeUnit].posY = allyPositions[targetUnit][1];
					short frames = enemyEffects[activeUnit].animation.actions[0].frameCount;
					if (enemyEffects[activeUnit].frameIndex < frames - 1) {
						if (enemyEffects[activeUnit].frameTick < 1) {
							enemyEffects[activeUnit].frameTick++;
						} else {
							enemyEffects[activeUnit].frameTick = 0;
							enemyEffects[activeUnit].frameIndex++;
						}
					} else {
						enemyEffects[activeUnit].animDone = true;
					}
				}
				if (enemies[activeUnit].animDone
						&& enemyEffects[activeUnit].animDone) {
					enemyEffects[activeUnit].animDone = false;
					setState((byte) 9);
				}
				break;
			}
			if (enemies[activeUnit].animDone) {
				setState((byte) 9);
			}
			break;
		case 12: {
			stateTicks++;
			int step = 20;
			// Enemy return. The y step divides by the x distance minus the sprite width: 162 - 86
			// - 40 gives 36.
			if (enemies[activeUnit].posX >= enemyPositions[activeUnit][0] + step) {
				enemies[activeUnit].posX -= step;
			} else {
				enemies[activeUnit].posX = enemyPositions[activeUnit][0];
			}
			int moveY = Math.abs(enemyPositions[activeUnit][1]
					- allyPositions[targetUnit][1])
					* step
					/ (allyPositions[targetUnit][0]
							- enemyPositions[activeUnit][0] - enemies[activeUnit].animation.width);
			if (enemies[activeUnit].posY >= enemyPositions[activeUnit][1]
					+ moveY) {
				enemies[activeUnit].posY -= moveY;
			} else if (enemies[activeUnit].posY <= enemyPositions[activeUnit][1]
					- moveY) {
				enemies[activeUnit].posY += moveY;
			} else {
				enemies[activeUnit].posY = enemyPositions[activeUnit][1];
			}
			if ((enemies[activeUnit].posX == enemyPositions[activeUnit][0] && enemies[activeUnit].posY == enemyPositions[activeUnit][1])
					|| stateTicks > 25) {
				setState((byte) 0);
				enemyGauges[activeUnit] = 0;
				enemies[activeUnit].setAction(0);
			}
			break;
		}
		case 14:
			// Animates the dialog's page arrow, cycling 0 to 4.
			if (game.arrowBob++ > 3) {
				game.arrowBob = 0;
			}
			break;
		case 15:
			updateResult();
			break;
		case 17:
			// Combo attack: rage is spent in full and the closing hit grants none. The effect
			// loops until animFrame passes 9, and then the hit starts.
			GameCanvas.levelStats[allies[activeUnit].typeId][5] = 0;
			skipRageGain = true;
			if (allies[activeUnit].hasSpecial) {
				if (!allyEffects[activeUnit].animDone) {
					allyEffects[activeUnit].posX = enemyPositions[targetUnit][0];
					allyEffects[activeUnit].posY = enemyPositions[targetUnit][1] - 10;
					short frames = allyEffects[activeUnit].animation.actions[0].frameCount;
					if (allyEffects[activeUnit].frameIndex < frames - 1) {
						if (allyEffects[activeUnit].frameTick < 1) {
							allyEffects[activeUnit].frameTick++;
						} else {
							allyEffects[activeUnit].frameTick = 0;
							allyEffects[activeUnit].frameIndex++;
						}
					} else {
						allyEffects[activeUnit].frameIndex = 0;
						if (animFrame > 9) {
							allyEffects[activeUnit].animDone = true;
						}
					}
				}
				if (allies[activeUnit].animDone
						&& allyEffects[activeUnit].animDone) {
					allyEffects[activeUnit].animDone = false;
					setState((byte) 8);
				}
				break;
			}
			if (allies[activeUnit].animDone) {
				setState((byte) 8);
			}
			break;
		case 23:
			runExitStep();
			break;
		case 24:
			advanceStep(pendingFixedEnemyId);
			break;
		default:
			break;
		}

		// Units animate and animFrame grows each tick except on the result, loading and clean-up
		// screens, where animFrame has other uses or units are missing.
		if (battleState != 15 && battleState != 24 && battleState != 23) {
			for (int i = 0; i < allies.length; i++) {
				allies[i].tick();
			}
			for (int i = 0; i < enemyCount; i++) {
				enemies[i].tick();
			}
			animFrame++;
		}
	}

	/** Kills every standing enemy so the battle ends as a victory. */
	public void forceVictory() {
		// Ends the battle as a victory. Setting state 0 lets the end check in updateTurn call
		// finishBattle once the death animations finish.
		victory = true;
		battleEnded = true;
		for (int i = 0; i < enemyCount; i++) {
			if (!enemies[i].dead) {
				enemies[i].dead = true;
				enemies[i].setAction(6);
				aliveEnemies--;
			}
		}
		setState((byte) 0);
	}
}
