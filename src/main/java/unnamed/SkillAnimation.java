package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The effect animation of a skill (index = skill id; 30 is also the heal shown when an item is used in battle).
 * BattleScreen steps frameIndex/frameTick itself and switches the phase (the action of the animation).
 */
public class SkillAnimation {
	/** Filled from /skill.tbd. */
	static String[] skillNames;
	static String[] skillDescs;
	static String[] skillHints;
	static String[] skillExtras;
	/** Per skill: /action/animNames[i].an drawn with /action/spriteNames[i].p. */
	static final String[] animNames = { "jn_zhan", "jn_huo", "jn_zhan", "jn_dan", "jn_zhi", "jn_zhan", "jn_huo", "jn_bing",
			"jn_bing", "jn_lei", "jn_lei", "jn_bing", "jn_huo", "jn_zhan", "jn_zhi", "jn_lei", "jn_zhi", "jn_zhan",
			"jn_zhan", "jn_zhi", "jn_huo", "jn_dan", "jn_bing", "jn_lei", "jn_zhan", "jn_dan", "jn_huo", "jn_bing",
			"jn_dan", "jn_lei", "jn_zhi" };
	static final String[] spriteNames = animNames;

	Animation animation;
	/** The current action of the animation. */
	int phase;
	int x;
	int y;
	int frameIndex;
	int frameTick;
	/** Ticks a frame is held for, less one. */
	int frameDelay = 1;

	SkillAnimation(int skillType, int action) {
		animation = GameCanvas.loadAnimation(animNames[skillType], new String[] { spriteNames[skillType] }, null);
		setAction(action);
	}

	void setAction(int p) {
		phase = p;
	}

	void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		animation.draw(g, phase, frameIndex % animation.actions[phase].frameCount, x, y);
	}

	void release() {
		animation.images = null;
		animation = null;
	}
}
