package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One fighter of a battle (a hero or a monster), or the effect unit a ranged fighter shows at its target.
 * Every id is a row of /enemy.tbd: rows 0..2 are the heroes (their stats live in GameCanvas.levelStats),
 * the monsters follow, and the effect units are the rows from effectBaseId on.
 * Columns: 0 effect unit (specialIndex, 0 none), 1 exp (x50), 2 hp, 3 mp, 4 atk, 5 def, 6 speed, 7 m.atk, 8 m.def;
 * the title is the name of the unit's animation (/action/title.an with /action/title.p), the reward is its gold.
 */
public class BattleUnit {
	static int enemyTotal;
	static String[] enemyNames;
	static String[] enemyDescs;
	static String[] enemyTitles;
	static int[] enemyRewards;
	/** First row of the effect units in /enemy.tbd. */
	static int effectBaseId = 10;
	/** Per row: the skill a monster uses in 30% of its turns. */
	static int[] specialSkills = { 0, 0, 0, 13, 10, 28, 18, 11, 7, 26, 0, 0 };

	int typeId;
	String name;
	/** 0 hp, 1 mp, 2 atk, 3 def, 4 speed, 5 rage, 6 max hp, 7 max mp, 8 level, 9 m.atk, 10 m.def */
	int[] stats;
	int expValue;
	int goldValue;
	boolean hasSpecial;
	int specialIndex;
	int posX;
	int posY;
	Animation animation;
	/** 0 idle, 1 run in, 2 run back, 3 attack, 4 cast, 5 hurt, 6 die, 7 special */
	int state;
	boolean animDone;
	int frameIndex;
	int frameTick;
	boolean dead;
	/** 0..2 stat buffs, 3 silenced, 4 blinded, 5 block next hit, 6 frozen */
	int[] statusTurns = new int[7];
	int[] buffAmounts = new int[3];
	int[] bonusAmounts = new int[3];
	int[] statusValues = new int[3];
	boolean silenced;
	boolean blinded;
	boolean blockNextHit;
	boolean frozen;

	BattleUnit(int typeId) {
		this.typeId = typeId;
		name = enemyNames[typeId];
		int[] row = GameCanvas.enemyStats[typeId];
		if (typeId < 3) {
			// Heroes use the levelStats row itself, not a copy, so changes to stats during battle
			// also change levelStats.
			stats = GameCanvas.levelStats[typeId];
		} else {
			stats = new int[11];
			// Monsters start at full hp and mp.
			stats[0] = stats[6] = row[2];
			stats[1] = stats[7] = row[3];
			stats[2] = row[4];
			stats[3] = row[5];
			stats[4] = row[6];
			// The monster's level is taken from the exp column.
			stats[8] = row[1];
			stats[9] = row[7];
			stats[10] = row[8];
		}
		expValue = row[1];
		goldValue = enemyRewards[typeId];
		specialIndex = row[0];
		hasSpecial = specialIndex > 0;
		animation = GameCanvas.loadAnimation(enemyTitles[typeId], new String[] { enemyTitles[typeId] }, null);
	}

	void setAction(int a) {
		state = a;
		frameIndex = 0;
		frameTick = 0;
		animDone = false;
	}

	/** Advances the current action by one tick; idle and running loop, the others stop on their last frame. */
	void tick() {
		Animation.Action action = animation.actions[state];
		// The tick is counted before the comparison, so a frame lasts duration ticks. A duration
		// of 0 or 1 still lasts one tick.
		if (++frameTick >= animation.frames[action.frameIds[frameIndex]].duration) {
			frameTick = 0;
			if (frameIndex < action.frameCount - 1) {
				frameIndex++;
			} else if (state < 3) {
				frameIndex = 0;
			}
		}
		// animDone is set whenever the last frame shows, so a one-frame action is done on its
		// first tick. Looping states also set it.
		if (frameIndex == action.frameCount - 1) {
			animDone = true;
		}
	}

	void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// The modulo keeps frameIndex inside the current action's frames.
		animation.draw(g, state, frameIndex % animation.actions[state].frameCount, posX, posY);
	}

	void release() {
		animation.images = null;
		animation = null;
	}
}
