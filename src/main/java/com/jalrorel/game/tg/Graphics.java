package com.jalrorel.game.tg;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Mirror of the MIDP Graphics class, drawing on an android.graphics.Canvas. Colours are always
 * opaque, shapes are drawn without anti-aliasing and bitmaps without filtering, so every pixel is
 * where MIDP puts it. The clip is tracked here, because Android cannot replace a clip.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final android.graphics.Canvas canvas;
	private final int surfaceW;
	private final int surfaceH;
	private final int baseSave;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint();
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private int color = 0xFF000000;
	private Font font = null;
	private int clipX, clipY, clipW, clipH;

	/**
	 * Draws on c. The clip starts as the whole surface, the colour black, the font the default one.
	 */
	Graphics(android.graphics.Canvas c) {
		canvas = c;
		surfaceW = c.getWidth();
		surfaceH = c.getHeight();
		baseSave = c.save();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		setClip(0, 0, surfaceW, surfaceH);
	}

	/**
	 * The alpha byte is ignored: 0x00FFFFFF is opaque white.
	 */
	public void setColor(int rgb) {
		color = 0xFF000000 | (rgb & 0xFFFFFF);
		paint.setColor(color);
	}

	public void setFont(Font f) {
		font = f;
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x, y, x + w, y + h, paint);
		}
	}

	/**
	 * As in MIDP the outline covers (w+1) x (h+1) pixels: lines at x, x+w, y and y+h.
	 */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) return;
		canvas.drawRect(x, y, x + w + 1, y + 1, paint);
		canvas.drawRect(x, y + h, x + w + 1, y + h + 1, paint);
		canvas.drawRect(x, y, x + 1, y + h + 1, paint);
		canvas.drawRect(x + w, y, x + w + 1, y + h + 1, paint);
	}

	/**
	 * One pixel wide, both end points included.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, paint);
		} else {
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
			canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
		}
	}

	/**
	 * Replaces the clip with the rectangle, cut to the surface.
	 */
	public void setClip(int x, int y, int w, int h) {
		int x1 = Math.max(0, x);
		int y1 = Math.max(0, y);
		int x2 = Math.min(surfaceW, x + w);
		int y2 = Math.min(surfaceH, y + h);
		clipX = x1;
		clipY = y1;
		clipW = Math.max(0, x2 - x1);
		clipH = Math.max(0, y2 - y1);
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	/**
	 * Cuts the clip to its intersection with the rectangle.
	 */
	public void clipRect(int x, int y, int w, int h) {
		int x1 = Math.max(clipX, x);
		int y1 = Math.max(clipY, y);
		int x2 = Math.min(clipX + clipW, x + w);
		int y2 = Math.min(clipY + clipH, y + h);
		setClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	/**
	 * HCENTER is tested before RIGHT and VCENTER before BOTTOM, as in ImageManager; any other
	 * anchor (0, LEFT, TOP) leaves x and y as they are.
	 */
	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) return x - (w >> 1);
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) return y - (h >> 1);
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), paint);
	}

	/**
	 * Copies the w x h region at xs,ys of src; the anchor applies to the region. Only transform 0
	 * (none), the one the callers use, is supported.
	 */
	public void drawRegion(Image src, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor) {
		if (transform != 0) throw new IllegalArgumentException("transform " + transform);
		xd = anchorX(xd, w, anchor);
		yd = anchorY(yd, h, anchor);
		this.src.set(xs, ys, xs + w, ys + h);
		dst.set(xd, yd, xd + w, yd + h);
		canvas.drawBitmap(src.bitmap, this.src, dst, paint);
	}

	/**
	 * Anchor 0 puts y on the baseline (ImageFont's arithmetic relies on it); TOP and BOTTOM put it
	 * on the top or bottom of the font, HCENTER and RIGHT shift by the text's width.
	 */
	public void drawSubstring(String s, int off, int len, int x, int y, int anchor) {
		Font f = (font != null) ? font : Font.getDefaultFont();
		textPaint.set(f.paint);
		textPaint.setColor(color);
		String t = s.substring(off, off + len);
		x = anchorX(x, (int) textPaint.measureText(t), anchor);
		if ((anchor & TOP) != 0) y -= (int) textPaint.ascent();
		else if ((anchor & BOTTOM) != 0) y -= (int) textPaint.descent();
		canvas.drawText(t, x, y, textPaint);
	}
}
