package com.jalrorel.game.tg;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hosts AppCtrl's current Canvas: draws its picture, gives it the view's size, passes touches and
 * keys on, and tells it when it is shown or hidden. Forms and text boxes live in AppCtrl's extra
 * layout, not here.
 */
public class MidletViewCanvas extends MidletView
{
    private volatile boolean destroyed = false;

    public MidletViewCanvas(Context context)
    {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void destroy()
    {
        destroyed = true;
        bStateReady = false;
    }

    /**
     * The canvas being shown, or null when none is current (a Form over it, or after destroy).
     */
    private Canvas shownCanvas()
    {
        Canvas c = AppCtrl.getCurrentCanvas();
        if (destroyed || c == null || AppCtrl.currentDisplayable != c)
            return null;
        return c;
    }

    @Override
    protected void onDraw(android.graphics.Canvas c)
    {
        Canvas cnv = shownCanvas();
        if (cnv == null)
        {
            c.drawColor(Color.BLACK);
            return;
        }
        cnv.hostPaint(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Canvas cnv = AppCtrl.getCurrentCanvas();
        if (!destroyed && cnv != null && w > 0 && h > 0)
        {
            cnv.hostSizeChanged(w, h);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        Canvas cnv = shownCanvas();
        if (cnv != null)
        {
            if (visibility == View.VISIBLE)
                cnv.hostShow();
            else
                cnv.hostHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Canvas cnv = shownCanvas();
        if (cnv == null)
            return true;
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            cnv.pointerPressed(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            cnv.pointerDragged(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            cnv.pointerReleased(x, y);
            break;
        }
        return true;
    }

    /**
     * MIDP/Nokia key code for an Android key: digits '0'..'9', '*', '#', -1..-5 for up, down,
     * left, right and fire, -6/-7 for the soft keys (menu and back), -8 for clear, the character
     * for other printable keys, 0 for keys the game has no use for.
     */
    static int midpKeyCode(int keyCode, KeyEvent event)
    {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_STAR:        return '*';
        case KeyEvent.KEYCODE_POUND:       return '#';
        case KeyEvent.KEYCODE_DPAD_UP:     return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN:   return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT:   return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT:  return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:       return -5;
        case KeyEvent.KEYCODE_SOFT_LEFT:
        case KeyEvent.KEYCODE_MENU:        return -6;
        case KeyEvent.KEYCODE_SOFT_RIGHT:
        case KeyEvent.KEYCODE_BACK:        return -7;
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_CLEAR:       return -8;
        }
        return event != null ? event.getUnicodeChar() : 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int code = midpKeyCode(keyCode, event);
        Canvas cnv = shownCanvas();
        if (code == 0 || cnv == null)
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        if (event.getRepeatCount() == 0)
            cnv.keyPressed(code);
        else
            cnv.keyRepeated(code);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        int code = midpKeyCode(keyCode, event);
        Canvas cnv = shownCanvas();
        if (code == 0 || cnv == null)
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
        cnv.keyReleased(code);
        return true;
    }
}
