package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation of an ImageManager sprite sheet. The sheet's <name>.bin is, big-endian
 * (DataOutputStream), all values shorts:
 *
 *   frameCount; frameCount x (x, y, w, h)      rectangles in the sheet image <name>.png
 *   animCount; animCount x Animation record:
 *     width, height                            the animation's box; anchors apply to this box
 *     frameCount
 *     frameCount x { partCount; partCount x (rect, dx, dy)
 *                    objectCount; objectCount x (x, y, w, h) }
 *
 * rect indexes the sheet's rectangle table and dx,dy place it inside the box. Objects are
 * rectangles in box coordinates, read back by getObject. load reads one record and no more.
 */
class Animation {
	int width;
	int height;
	int frameCount;
	private short[][] parts;
	private short[][] objects;
	private ImageManager im;

	void load(DataInputStream in, ImageManager im) throws IOException {
		this.im = im;
		width = in.readShort();
		height = in.readShort();
		frameCount = in.readShort();
		parts = new short[frameCount][];
		objects = new short[frameCount][];
		for (int f = 0; f < frameCount; f++) {
			parts[f] = readShorts(in, 3);
			objects[f] = readShorts(in, 4);
		}
	}

	private static short[] readShorts(DataInputStream in, int perEntry) throws IOException {
		short[] r = new short[in.readShort() * perEntry];
		for (int i = 0; i < r.length; i++) {
			r[i] = in.readShort();
		}
		return r;
	}

	/**
	 * Callers pass running frame counters, so the frame wraps around frameCount.
	 */
	private int frameIndex(int frame) {
		int f = frame % frameCount;
		return f < 0 ? f + frameCount : f;
	}

	void drawAnimation(Graphics g, int x, int y, int anchor, int frame) {
		if (frameCount == 0) return;
		x = transformX(x, anchor);
		y = transformY(y, anchor);
		short[] p = parts[frameIndex(frame)];
		for (int i = 0; i < p.length; i += 3) {
			im.drawImage(g, p[i], x + p[i + 1], y + p[i + 2], 0);
		}
	}

	/**
	 * HCENTER is tested before RIGHT, VCENTER before BOTTOM, as in ImageManager; the result is the
	 * box's top-left corner.
	 */
	int transformX(int x, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) return x - (width >> 1);
		if ((anchor & Graphics.RIGHT) != 0) return x - width;
		return x;
	}

	int transformY(int y, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) return y - (height >> 1);
		if ((anchor & Graphics.BOTTOM) != 0) return y - height;
		return y;
	}

	/**
	 * Copies x, y, w, h of object objId of the frame into out.
	 */
	void getObject(int objId, int frame, short[] out) {
		System.arraycopy(objects[frameIndex(frame)], objId * 4, out, 0, 4);
	}

	/**
	 * Draws the quiz map with its top-left corner at x,y, over the sea tiled beneath it.
	 */
	static void drawMap(Graphics g, Image map, int x, int y) {
		g.drawImage(map, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
