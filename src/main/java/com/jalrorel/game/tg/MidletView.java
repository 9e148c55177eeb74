package com.jalrorel.game.tg;

import android.content.Context;
import android.view.View;

/**
 * The Android view AppCtrl sets as content. AppCtrl's thread polls bStateReady and creates the
 * MIDlet only once the view has a size, because the first Canvas takes its size from this view.
 */
public abstract class MidletView extends View
{
    /** Set once the view has a non-zero size; cleared by destroy(). */
    public volatile boolean bStateReady = false;

    public MidletView(Context context)
    {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0)
        {
            bStateReady = true;
        }
    }

    /**
     * Called from AppCtrl.clear(), on the UI thread or on the game thread.
     */
    public abstract void destroy();
}
