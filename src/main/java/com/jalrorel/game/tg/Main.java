package com.jalrorel.game.tg;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.Random;

/**
 * The game's MIDlet. AppCtrl creates it by name and starts it; it makes libCanvas current, runs
 * Game.init() and then the game thread: Game.process() and a repaint, one tick after another.
 */
public class Main extends MIDlet implements Runnable
{
    public static Main self;
    public static ScreenCanvas libCanvas;

    /** Set by Game.paused(false), cleared by Game.started(). */
    public static boolean statePaused;
    /** Set by Game.paused(true) after TIMEOUT_LIMIT ms without input, cleared by Game.started(). */
    public static boolean stateTimeout;
    /** Set when the game was paused (by hiding the canvas or by pauseApp); resumed on startApp. */
    public static boolean wasPaused;
    /** True from startApp until pauseApp or destroyApp; Game.paused does nothing while false. */
    public static boolean isActive;
    /**
     * Set by Game before destroyApp(true) when the player asks for support. The project names no
     * support address, so exiting is all that follows.
     */
    public static boolean support;
    /** Idle time in ms before the game pauses itself (property TIMEOUT_S); 0 = never. */
    public static int TIMEOUT_LIMIT;

    /**
     * Messages of the defence screen (state 26), length-prefixed UTF. Their text is hidden in the
     * code and not part of the project, so the entries are empty and the screen shows no text.
     */
    public static byte[][] ANDROID_CRC_DEFENCE_MESSAGES = new byte[3][];

    /** One tick of the game thread: 25 frames a second (a timed game counts 25 frames a second). */
    private static final int TICK_MS = 40;

    private static final Random random = new Random();

    private Thread gameThread = null;
    private volatile boolean running = false;
    private boolean destroyed = false;
    private long lastInput;

    public Main()
    {
        super();
    }

    /**
     * The first call makes the canvas, sets ScreenCanvas.width/height (Game.init reads them once)
     * and starts the game thread; a later call resumes after pauseApp.
     */
    protected void startApp()
    {
        if (gameThread == null)
        {
            self = this;
            libCanvas = new ScreenCanvas();
            ScreenCanvas.width = libCanvas.getWidth();
            ScreenCanvas.height = libCanvas.getHeight();
            isActive = true;
            setCurrent();
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
        else
        {
            isActive = true;
            setCurrent();
            // Showing the canvas again normally resumes the game (ScreenCanvas.showNotify).
            if (wasPaused)
            {
                wasPaused = false;
                if (statePaused)
                    Game.started(false);
            }
        }
    }

    protected void pauseApp()
    {
        if (!statePaused)
        {
            Game.paused(false);
            wasPaused = true;
        }
        isActive = false;
    }

    /**
     * Stops the game thread, saves through Game.saveOnAppClose, lets Game.deinit stop sound and
     * ads, and tells the host the MIDlet is done. Game calls it to exit.
     */
    protected void destroyApp(boolean unconditional)
    {
        synchronized (this)
        {
            if (destroyed)
                return;
            destroyed = true;
        }
        running = false;
        if (gameThread != null && Thread.currentThread() != gameThread)
        {
            try
            {
                gameThread.join(2000);
            }
            catch (InterruptedException e) {}
        }
        if (Game.initialized)
        {
            Game.saveOnAppClose();
        }
        Game.deinit();
        isActive = false;
        notifyDestroyed();
    }

    public void run()
    {
        try
        {
            Game.init();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            destroyApp(true);
            return;
        }
        lastInput = System.currentTimeMillis();
        while (running)
        {
            long start = System.currentTimeMillis();
            checkTimeout(start);
            Game.process();
            if (!running)
                break;
            libCanvas.redraw();
            long left = TICK_MS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(left > 5 ? left : 5);
            }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Pauses the game after TIMEOUT_LIMIT ms without a key or touch, and resumes it on the next.
     */
    private void checkTimeout(long now)
    {
        if (Keyboard.key != 0 || ScreenCanvas.pointer)
        {
            lastInput = now;
            if (stateTimeout)
                Game.started(true);
        }
        else if (TIMEOUT_LIMIT > 0 && !stateTimeout && !statePaused && now - lastInput > TIMEOUT_LIMIT)
        {
            Game.paused(true);
        }
    }

    /**
     * Makes libCanvas the current screen again, e.g. after a native form. When it already is,
     * nothing changes, so the game sees no hide and show.
     */
    static void setCurrent()
    {
        Display d = Display.getDisplay(self);
        if (d.getCurrent() != libCanvas)
            d.setCurrent(libCanvas);
    }

    static InputStream getResourceAsStream(String name)
    {
        return AppCtrl.getResourceAsStream(name);
    }

    /**
     * Resolves an image name for the screen size AppCtrl chose. Type 0 leaves the name as it is;
     * type 1 (sprites, fonts, flags, maps) puts it in the graphics folder,
     * "/images/logo" -> "/res_4big/images/logo"; type 2 (full-screen backgrounds) appends the
     * backgrounds suffix, "/images/splash" -> "/images/splash_320x".
     */
    static String getResourceName(String name, int type)
    {
        switch (type)
        {
        case 1:
            return "/" + AppCtrl.ANDROID_CURRENT_GRAPHICS_DIR + (name.charAt(0) == '/' ? name : "/" + name);
        case 2:
            return name + AppCtrl.ANDROID_CURRENT_BACKS_DIR;
        default:
            return name;
        }
    }

    /** Record 1 of the store, or null when there is none. */
    static byte[] loadRecord(String name)
    {
        RecordStore rs = null;
        byte[] r = null;
        try
        {
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() > 0)
                r = rs.getRecord(1);
        }
        catch (Exception e) {}
        finally
        {
            close(rs);
        }
        return r;
    }

    /** Writes data as record 1 of the store, creating it if needed. */
    static void saveRecord(String name, byte[] data)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(rs);
        }
    }

    /** Deletes the store; a missing one is fine. */
    static void clearRecords(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {}
    }

    private static void close(RecordStore rs)
    {
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e) {}
        }
    }

    /** The phone's device id, else the Android id, else "". */
    static String getDeviceId()
    {
        String id = null;
        try
        {
            TelephonyManager tm = (TelephonyManager)AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                id = tm.getDeviceId();
        }
        catch (Exception e) {}
        if (id == null)
        {
            try
            {
                id = Settings.Secure.getString(AppCtrl.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception e) {}
        }
        return id != null ? id : "";
    }

    /** The SMS centre AppCtrl stored (the network operator code), or null. */
    static String getSmsc()
    {
        return System.getProperty("wireless.messaging.sms.smsc");
    }

    /**
     * A random positive delay, 100000 to 499999: of the size of the countdown init2 starts the
     * activation check from, which the game lowers by 100 a frame.
     */
    static int getRandomDelay()
    {
        return 100000 + random.nextInt(400000);
    }

    /**
     * Called after /text/properties is loaded, for parameters that override it. The Android host
     * has no JAD, and getAppProperty answers no game parameter, so nothing is overridden.
     */
    static void loadParameters()
    {
    }

    /** The project carries no ad network, so there is no ad view to show. */
    static void showAndroidAds()
    {
    }

    static void hideAndroidAds()
    {
    }

    static String UTFBytes2String(byte[] b, boolean preSize)
    {
        return Font.UTFBytes2String(b, preSize);
    }

    /**
     * Meant to turn a coded property (hex text, XORed with xor) into bytes. The coded values stay
     * coded in this project: no bytes of them are given, only an empty array (null for null).
     */
    static byte[] hexToBytes(String s, int xor, boolean preSize)
    {
        if (s == null)
            return null;
        return new byte[0];
    }
}
