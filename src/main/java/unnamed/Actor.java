/*
 * Holds one map figure's position, facing and animation playback state. move shifts the position
 * by speed pixels. setTarget points the figure at a centre point, and setAction starts a one-shot
 * action. showWalkFrame and showStandFrame choose the action to show and advance its frames
 * through nextFrame, using the per-frame durations stored in the shared Animation. A figure with
 * state 4 is neither drawn nor reported by overlaps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的人物：主角、NPC 或游荡的怪物。
 * 方向 0 上、1 下、2 左、3 右；动画的动作 0..3 是这四个方向的行走（第 0 帧为站立）。
 */
public class Actor {
	/**
	 * These tables are indexed by the npc row number; spawn reads npcTitles[row] as the animation
	 * name.
	 */
	static String[] npcNames;
	static String[] npcTitles;
	static String[] npcDescs;
	static byte[] npcLevels;
	static byte[] npcFlags;

	/** 脚本里的名字 */
	String key;
	int typeId;
	/** 0 只挡主角，1 碰到就运行 message 脚本，2/3 挡路、按确定对话（怪物），4/5/7/9/11 不挡路，6 挡路 */
	int kind;
	/** 1 游荡追人，4 隐藏（不动不画），其余不自己走动 */
	int state;
	/** 动画名（/action/<anim>.an 与 .p） */
	String anim;
	Animation sprite;
	int width, height;
	int posX, posY;
	int speed;
	byte direction;
	int wantedDirection;
	/** 脚本行走的方向 */
	int scriptWalkDirection;
	/** 行走动画用的方向 */
	byte walkDirection;
	/** 正在画的动作与其中的帧 */
	int actionIndex;
	int subFrame;
	int frameTick, frameDuration;
	/** 一次性动作：动作号、剩余遍数、结束后回到的动作 */
	boolean oneShotPlaying;
	byte oneShotAction;
	int oneShotLoopsLeft;
	int actionAfterOneShot;
	boolean movedThisTick;
	/** 脚本行走 */
	boolean isScriptWalking;
	int walkTick, walkLastTick;
	boolean isPatrolling;
	int animLength, animIndex;
	boolean isStunned;
	int stunTimer;
	boolean frozen;
	/** 家的位置（中心点）与当前目标 */
	int homeX, homeY;
	int destX, destY;
	int chaseTicks, chaseLimit = 10;
	/** 被打败后等待复活：开始时间、在菜单里度过的时间 */
	long spawnTime, lifeTicks;
	int boundsX, boundsY, boundsWidth, boundsHeight;
	boolean collidable;
	/** 对话文本或脚本路径（/开头） */
	String dialogText;
	/** 碰到时运行的脚本 */
	String message;
	String targetName;
	boolean isBlocking;

	/** 主角：队首角色 id 的行走动画 */
	Actor(int id) {
		// The hero's key is always "hero", and its animation is chosen by the role id through
		// heroAnimNames.
		this("hero", GameCanvas.heroAnimNames[id]);
	}

	Actor(String key, String anim) {
		this.key = key;
		this.anim = anim;
		// anim is passed both as the animation name and as its single image name, with no palette.
		sprite = GameCanvas.loadAnimation(anim, new String[] { anim }, null);
		// The size comes from the animation's size line; it is the body box used by overlaps and
		// by the centring in setTarget and atTarget.
		width = sprite.width;
		height = sprite.height;
		refresh();
	}

	/** 载入地图后（clearEntities 放掉了图片）重新取回动画，清掉移动与动画状态 */
	void reset() {
		sprite = GameCanvas.loadAnimation(anim, new String[] { anim }, null);
		isScriptWalking = false;
		oneShotPlaying = false;
		movedThisTick = false;
		walkTick = 0;
		subFrame = 0;
		frameTick = 0;
		// Re-applying the stored direction makes walkDirection match it again.
		setDirection(direction);
	}

	/** 恢复基本速度 */
	void refresh() {
		speed = 4;
	}

	void release() {
		sprite.images = null;
	}

	void draw(Graphics g, int x, int y) {
		if (state != 4) {
			// Drawing always uses the full 240x320 screen clip, whatever clip the Graphics held
			// before.
			g.setClip(0, 0, 240, 320);
			sprite.draw(g, actionIndex, subFrame, x, y);
		}
	}

	boolean overlaps(int x, int y, int w, int h) {
		// Both axes use strict comparisons, so boxes that only share an edge do not overlap: an
		// actor at x 0 with width 16 and a box at x 16 give 16 < 16, which is false.
		return state != 4 && x < posX + width && posX < x + w && y < posY + height && posY < y + h;
	}

	/** 转向 d 并换成那个方向的行走动作 */
	void setDirection(int d) {
		// actionIndex is not changed here; the new direction shows up on the next showWalkFrame or
		// showStandFrame call.
		direction = (byte) d;
		walkDirection = (byte) d;
	}

	void move(int d) {
		// A direction outside 0..3 leaves the position as it is but still marks the actor as
		// moved.
		switch (d) {
		case 0:
			posY -= speed;
			break;
		case 1:
			posY += speed;
			break;
		case 2:
			posX -= speed;
			break;
		case 3:
			posX += speed;
			break;
		}
		movedThisTick = true;
	}

	int reverseDirection(int d) {
		// Flipping bit 0 swaps 0 with 1 (up and down) and 2 with 3 (left and right).
		return d ^ 1;
	}

	/** 对话时转向主角（主角正朝着自己） */
	int pickDirection(int px, int py, int playerDir) {
		// Only playerDir decides the result: a hero facing right (3) makes the actor face left
		// (2).
		return reverseDirection(playerDir);
	}

	/** 走向中心点 (x, y) */
	void setTarget(int x, int y) {
		destX = x;
		destY = y;
		// Offsets are measured from the actor's centre, like homeX and destX. The longer axis
		// wins, and a tie goes vertical. For example, dx 10 and dy -10 turn the actor up (0),
		// while dx 0 and dy 0 keep the current direction.
		int dx = x - posX - (width >> 1);
		int dy = y - posY - (height >> 1);
		if (Math.abs(dx) > Math.abs(dy)) {
			setDirection(dx > 0 ? 3 : 2);
		} else if (dy != 0) {
			setDirection(dy > 0 ? 1 : 0);
		}
	}

	boolean atTarget() {
		// The test needs exact equality, so the target counts as reached only when the steps land
		// on it exactly.
		return posX + (width >> 1) == destX && posY + (height >> 1) == destY;
	}

	/** 主角在追击距离内 */
	boolean isNear(Actor p) {
		// Top-left corners are compared here, while inRange compares the hero's centre with home.
		// Both tests are strict, so a gap of exactly 64 does not count as near.
		return Math.abs(p.posX - posX) < 64 && Math.abs(p.posY - posY) < 64;
	}

	/** 主角在自己的地盘（离家不远）内 */
	boolean inRange(Actor p) {
		return Math.abs(p.posX + (p.width >> 1) - homeX) < 128 && Math.abs(p.posY + (p.height >> 1) - homeY) < 128;
	}

	/** 播放一次性动作 a，共 loops 遍，之后回到当前方向的行走动作 */
	void setAction(int a, int loops) {
		// Asking again for the action already playing is ignored, so its frame counters are not
		// restarted.
		if (oneShotPlaying && oneShotAction == a) {
			return;
		}
		oneShotPlaying = true;
		oneShotAction = (byte) a;
		actionIndex = a;
		oneShotLoopsLeft = loops;
		// walkDirection doubles as the walk action number.
		actionAfterOneShot = walkDirection;
		subFrame = 0;
		frameTick = 0;
		// frameDuration is taken from the action's first frame, so nextFrame times frame 0
		// correctly.
		frameDuration = sprite.frames[sprite.actions[a].frameIds[0]].duration;
	}

	/** 走动时：播放方向 d 的行走动画 */
	void showWalkFrame(int d) {
		// While a one-shot plays, the walk action is not switched in and only its frames advance.
		// A change of direction restarts at frame 0.
		if (!oneShotPlaying && actionIndex != d) {
			actionIndex = d;
			subFrame = 0;
			frameTick = 0;
		}
		nextFrame();
	}

	/** 站着时：方向 d 的站立帧 */
	void showStandFrame(int d) {
		// A one-shot keeps animating while the actor stands. Otherwise the actor snaps to frame 0
		// of action d, which is the stand frame.
		if (oneShotPlaying) {
			nextFrame();
		} else {
			actionIndex = d;
			subFrame = 0;
			frameTick = 0;
		}
	}

	/** 每帧停留 duration 个 tick 后换下一帧 */
	void nextFrame() {
		// Each frame lasts duration + 1 calls, because frameTick counts from 0 up to duration
		// before the switch; duration 2 shows the frame for 3 calls. subFrame wraps to 0 after the
		// action's last frame.
		if (frameTick < frameDuration) {
			frameTick++;
		} else {
			Animation.Action a = sprite.actions[actionIndex];
			subFrame = (subFrame + 1) % a.frameCount;
			frameTick = 0;
			frameDuration = sprite.frames[a.frameIds[subFrame]].duration;
		}
	}
}
