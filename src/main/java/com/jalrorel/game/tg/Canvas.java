package com.jalrorel.game.tg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Mirror of the MIDP Canvas. It keeps its own screen bitmap of its size; paint(Graphics) draws
 * into it and the host view copies it out. Hooks for the host view (package level):
 * hostPaint(c) copies the picture onto c at 0,0, painting first if a repaint is pending;
 * hostSizeChanged(w,h) sets the size and calls sizeChanged; hostShow()/hostHide() call
 * showNotify()/hideNotify() on transitions only (becoming current counts as shown). Key codes are
 * MIDP/Nokia style: '0'..'9', '*', '#', -1..-5 up/down/left/right/fire, -6/-7 soft keys, -8 clear.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	/**
	 * Set by MIDlet's static block, so Canvas's own static init must stay trivial.
	 */
	public static MIDlet defenceMidlet;

	private final Object paintLock = new Object();
	private Bitmap screen = null;
	private volatile boolean dirty = false;
	private boolean shown = false;

	/**
	 * The size is the host view's, or the display's while the view has none.
	 */
	protected Canvas() {
		MidletView v = AppCtrl.midletview;
		if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
			iWidth = v.getWidth();
			iHeight = v.getHeight();
		} else {
			DisplayMetrics dm = (AppCtrl.context != null ? AppCtrl.context.getResources() : Resources.getSystem()).getDisplayMetrics();
			iWidth = dm.widthPixels;
			iHeight = dm.heightPixels;
		}
	}

	/**
	 * The host view always covers the whole screen, so there is nothing to switch.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		dirty = true;
		MidletView v = AppCtrl.midletview;
		if (v != null) {
			v.postInvalidate();
		}
	}

	/**
	 * Paints a pending repaint at once on the calling thread, so it never waits for the UI thread.
	 */
	public final void serviceRepaints() {
		paintPending();
		MidletView v = AppCtrl.midletview;
		if (v != null) {
			v.postInvalidate();
		}
	}

	private void paintPending() {
		synchronized (paintLock) {
			if (!dirty || iWidth <= 0 || iHeight <= 0) return;
			dirty = false;
			if (screen == null || screen.getWidth() != iWidth || screen.getHeight() != iHeight) {
				screen = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
			}
			paint(new Graphics(new android.graphics.Canvas(screen)));
		}
	}

	void hostPaint(android.graphics.Canvas c) {
		synchronized (paintLock) {
			paintPending();
			if (screen != null) {
				c.drawBitmap(screen, 0, 0, null);
			}
		}
	}

	void hostSizeChanged(int w, int h) {
		iWidth = w;
		iHeight = h;
		sizeChanged(w, h);
		repaint();
	}

	private synchronized boolean setShown(boolean b) {
		if (shown == b) return false;
		shown = b;
		return true;
	}

	void hostShow() {
		if (setShown(true)) {
			showNotify();
			repaint();
		}
	}

	void hostHide() {
		if (setShown(false)) {
			hideNotify();
		}
	}

	protected void onSetCurrent() {
		hostShow();
	}

	protected void onUnsetCurrent() {
		hostHide();
	}

	public boolean hasRepeatEvents() {
		return true;
	}

	/**
	 * Joystick codes and the keypad digits 2, 4, 5, 6, 8; any other key has no action.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1: case '2': return UP;
		case -2: case '8': return DOWN;
		case -3: case '4': return LEFT;
		case -4: case '6': return RIGHT;
		case -5: case '5': return FIRE;
		default: return 0;
		}
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}
}
