/*
 * Parses a text .an file into frames and actions, then loads the named images. Each frame holds a
 * collision box, a duration and its blit parts; each action holds bounds, an anchor and a list of
 * frame ids. draw blits the parts of one frame of one action at a position. Frames and actions are
 * numbered in the order their lines appear in the file.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画数据：/action/<名>.an 的内容（帧由图片块组成，动作是帧的序列）。
 * .an 是 UTF-8 文本，一行一项，见 README 的 "## Formats"。
 */
public class Animation {

	Image[] images;
	/** 身体（碰撞）大小 */
	int width, height;
	/** 排序用的脚底偏移 */
	int footOffset;
	/** 动作 */
	Action[] actions;
	Frame[] frames;

	static class Rect {
		int x, y, width, height;

		/**
		 * This reads four values from index at onward, so the array must hold at least at + 4
		 * values.
		 */
		Rect(int[] v, int at) {
			x = v[at];
			y = v[at + 1];
			width = v[at + 2];
			height = v[at + 3];
		}
	}

	static class Frame {
		Rect collision;
		/** 该帧停留的帧数 */
		short duration;
		/** 每块 7 个数：图片号, 源 x, 源 y, 宽, 高, 目标 dx, 目标 dy */
		int[] parts;
	}

	static class Action {
		/** 帧数 */
		short frameCount;
		short[] frameIds;
		Rect bounds, anchor;
	}

	static Animation load(String anPath, String[] imageNames, String[] palettes) {
		Animation a = new Animation();
		String[] lines = HudController.readLines(anPath);
		Vector fs = new Vector();
		Vector as = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] w = HudController.split(lines[i], ' ');
			// Blank lines split into no words and are skipped, as are lines starting with #.
			if (w.length == 0 || w[0].startsWith("#")) {
				continue;
			}
			// Every word after the keyword must be an integer, or parseInt throws
			// NumberFormatException. Lines with an unknown keyword are parsed and then ignored.
			int[] v = HudController.toInts(w, 1);
			if (w[0].equals("size")) {
				a.width = v[0];
				a.height = v[1];
				a.footOffset = v[2];
			} else if (w[0].equals("frame")) {
				Frame f = new Frame();
				f.collision = new Rect(v, 0);
				f.duration = (short) v[4];
				// After the 4 collision values and the duration, the remaining values are parts in
				// groups of 7; for example, 19 values leave 14, which is two parts.
				f.parts = new int[v.length - 5];
				System.arraycopy(v, 5, f.parts, 0, f.parts.length);
				fs.addElement(f);
			} else if (w[0].equals("action")) {
				Action ac = new Action();
				ac.bounds = new Rect(v, 0);
				ac.anchor = new Rect(v, 4);
				// An action line has 8 rectangle values, followed by one frame id per remaining
				// value; 11 values give 3 frames.
				ac.frameCount = (short) (v.length - 8);
				ac.frameIds = new short[ac.frameCount];
				for (int j = 0; j < ac.frameCount; j++) {
					ac.frameIds[j] = (short) v[8 + j];
				}
				as.addElement(ac);
			}
		}
		a.frames = new Frame[fs.size()];
		fs.copyInto(a.frames);
		a.actions = new Action[as.size()];
		as.copyInto(a.actions);
		// Parts refer to images by index into imageNames. When palettes is given, it must be at
		// least as long as imageNames.
		a.images = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			a.images[i] = GameCanvas.loadImage(imageNames[i], 3, palettes == null ? null : palettes[i]);
		}
		return a;
	}

	/** 在 (x, y) 画动作 action 的第 frame 帧 */
	void draw(Graphics g, int action, int frame, int x, int y) {
		int[] p = frames[actions[action].frameIds[frame]].parts;
		// The test i + 6 < length stops at the last complete group of 7, so a trailing partial
		// group is not drawn.
		for (int i = 0; i + 6 < p.length; i += 7) {
			g.drawRegion(images[p[i]], p[i + 1], p[i + 2], p[i + 3], p[i + 4], 0, x + p[i + 5], y + p[i + 6], Graphics.TOP | Graphics.LEFT);
		}
	}
}
