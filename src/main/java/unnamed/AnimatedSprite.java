/*
 * Wraps one animation whose frame counters the caller advances; load must run before draw, which
 * renders the chosen action and frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 独立播放的动画（加载画面的小人、击中火花），由调用者推进帧。
 */
public class AnimatedSprite {
	Animation animation;
	int action;
	int frameIndex;
	int frameTick;
	int frameDelay = 1;

	AnimatedSprite(int action) {
		this.action = action;
	}

	void load(String anName, String imageName, String palette) {
		animation = GameCanvas.loadAnimation(anName, new String[] { imageName },
				palette == null ? null : new String[] { palette });
	}

	void draw(Graphics g, int x, int y) {
		// Resets the clip to the full 240x320 screen before drawing.
		g.setClip(0, 0, 240, 320);
		animation.draw(g, action, frameIndex, x, y);
	}
}
