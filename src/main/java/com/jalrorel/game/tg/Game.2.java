package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Game
{
    public static int       W,        H,        W2,        H2,        W4,        H4;

    static           boolean tinyScreen, smallScreen, mediumScreen, normalScreen, largeScreen, hugeScreen;
    private static   boolean drawBorder;
    
    public static byte[]    activateURLRes = {15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
    
    private static   int     key,      virtualKey, keyRepeat,    pX,         pY,         pRepeat;
    private static   int     randomSeed, load,      editorMode;
    static           boolean forceUpdate;
    private static   boolean hideNetwork;
    private static   boolean supportEnabled = false;
    private static   boolean wapOn = SMSHandler.isSupported();
    public static String langID = null;
    public static int    productId = 0;
    public static int    portId = 0;
    private static Image provLogo = null;
    private static int provColor = 0xffffff;
    private static String moreGamesLink = null;
    public static boolean multilang = false;
    public static String[] languages = null;
    
    private static boolean sound;
    private static boolean soundOn = true;
    private static boolean update;
    static boolean IGNORE_DOUBLE_TOUCH_PATCH = false;
    
    static boolean enabledYourCraft = false;
    private static boolean gamepay = false;
    
    static String bsmsNUM, bsmsDNUM, gsmsNUM, gsmsDNUM;
    
    private static String nameSuffix;
    private static String recordSaving0 = "";
    private static String[] recordSaving, okDefault, menuLang, yesNo;
    private static Image splash;

    public static boolean initialized = false;
    
    private static ImageManager imLogo;
    
    private static int score;
    private static SoundManager soundManager;
    private static String  soundQ;

    static String ddMoreGamesLink = null;
    static int $ESW = 0;
    private static int questionCount = 0;
    private static String[] soundNames = {"/sound/enlargemap2", "/sound/menu_move", "/sound/menu_select",
            "/sound/question", "/sound/right", "/sound/wrong2", "/sound/hymn", "/sound/game1", "/sound/game2",
            "/sound/game3", "/sound/menu", "/sound/lose", "/sound/time", "/sound/victory", "/sound/map"};
    /**
     * One digit per level (21 levels) naming the tour the level belongs to; tour() and
     * isTourComplete() compare neighbouring digits.
     */
    private static String tour = "000000111111122222223";
    /**
     * A digit n means this level heads a group of n following levels whose best score counts once;
     * '+' marks those grouped levels, which nextLevel skips and selectBest ignores.
     */
    private static String levelAccess = "02++1+002++1+002++1+0";
    private static int state = 0;
    private static long lastTouchTime = 0L;
    private static boolean needPointerDelay = false;
    private static String serverAdBannerURL = null;
    private static byte[] CRC32_DEFENCE_KEY = {67, 82, 67, 51, 50, 95, 65, 73, 95, 66, 79, 76, 73, 84};
    public static boolean musicForceDelay = false;
    static long ppDelay = 500L;
    static boolean need_ppDelay = false;
    static boolean ignoreConnect = false;
    private static int gameTrack = 0;
    private static boolean showDefenceTest = false;
    private static int JOYSTIC_DELAY = 1000;
    private static long controlJoysticTime = 0L;
    private static short[] menuRect = {0, 0, 0, 0};
    private static boolean[] hiLight = {false, false, false, false, false, false, false, false, false};
    private static int winAwardIndex = -1;
    private static int winAwardCount = 0;
    private static byte awardTourCount = 0;
    private static byte awardLevelCount = 0;
    private static int[] shiftTests = {0, 0, 5, 0, 0, 5, -5, 0, 0, -5, 5, 5, 5, -5, -5, 5, -5, -5};
    private static StringBuffer buf = new StringBuffer();
    static String test$DInfo = "";
    private static boolean mapTurning = false;
    private static boolean autoScroll2 = true;
    private static byte[] stickerAlignment = {0, 0, 2, 1, 0, 0, 0, 6, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0};
    private static int cir = 7;
    private static final int[] lineColor = {333771, 16297987, 16188888, 972049};
    private static String[] themes = null;
    private static int[] themeids = null;
    /**
     * 7 days in milliseconds.
     */
    public static long THEME_AVAILABLE_PERIOD = 604800000L;
    private static long themeUpdateTime = 0L;
    /**
     * 30 days in milliseconds.
     */
    public static long PRICE_AVAILABLE_PERIOD = 2592000000L;
    private static long priceUpdateTime = 0L;
    private static int uploadedQuestionCount = 0;
    private static int currentOffset = 0;
    private static String currentSort = null;
    private static int RECORDS_ON_PAGE = 50;
    private static String marks = null;
    static byte[] str_b9NoUse4 = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
    private static int awardsSelector = -1;
    private static int awardsCount = 7;
    public static final byte[] defTypeHero = {104, 101, 114, 111};
    public static final byte[] defYCU = {104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 104, 101, 114, 111, 99, 114,
            97, 102, 116, 46, 99, 111, 109, 47, 117, 115, 101, 114, 115, 47, 97, 112, 105};
    
    private static void play(int n)
    {
        if (sound && soundOn)
            soundManager.play(n, 1);
    }
    
    private static int saw(int n, int w)
    {
        // Triangle wave with period 2*w: the result rises from 0 to w and falls back. For w = 10,
        // n = 15 gives 5 and n = 25 gives 5. A negative n stays negative after %, so it is
        // returned as is.
        n %= w << 1;
        return (n < w) ? n : (w << 1) - n;
    }
    private static int arrowShift(int n)
    {
        // Bit 3 of the counter, so the result flips between 0 and 1 every 8 ticks.
        return (n >> 3) & 1;
    }

    private static int tour(int level)
    {
        // On the first level of a new tour this gives the previous tour's index. Level 6 reads '1'
        // after '0', so it gives 0; level 7 reads '1' after '1', so it gives 1.
        return tour.charAt(level) - ((isTourComplete(level)) ? 49 : 48);
    }

    private static boolean isTourComplete(int level)
    {
        // The level > 0 test keeps charAt(level - 1) from reading index -1.
        return level > 0 && (tour.charAt(level) != tour.charAt(level - 1));
    }
    
    // Skips levels marked '+' in levelAccess; 21 means past the last level
    private static int nextLevel(int level)
    {
        return (level + 1 == 21) ? 21  : ((levelAccess.charAt(level + 1) == '+') ? nextLevel(level + 1) : level + 1);
    }

    private static int levelsAccessible(int level)
    {
        return levelAccess.charAt(level) - 48;
    }
    
    private static int[] selectBest(int[] score)
    {
        // Only the first n slots are filled. The rest stay 0, which keeps calcBest's sum
        // unchanged.
        int[] r = new int[score.length];
        int m;
        // score must have no more entries than levelAccess, and a '1' or '2' entry reads one or
        // two entries past i.
        for (int i = 0, n = 0; i < score.length; i++)
        {
            switch (levelAccess.charAt(i))
            {
                case '0':
                    r[n++] = score[i];
                    break;
                case '1':
                    m = Math.max(score[i], score[i + 1]);
                    r[n++] = m;
                    break;
                case '2':
                    // With "02++1+0", i = 1 takes the best of score[1..3], i = 4 the best of
                    // score[4..5], and the '+' slots add nothing.
                    m = Math.max(score[i + 1], score[i + 2]);
                    r[n++] = Math.max(score[i], m);
                    break;
            }
        }
        return r;
    }

    private static int calcBest(int[] score)
    {
        int[] s;
        s = selectBest(score);
        int r = 0;
        for (int i = 0; i < s.length; i++)
            r += s[i];
        return r;
    }

    static boolean needUpdate()
    {
        if (forceUpdate)
        {
            // The forced flag is consumed by one call; later calls fall back to the steady update
            // flag.
            forceUpdate = false;
            return true;
        }
        return update;
    }
    
    public static void redraw()
    {
        forceUpdate = true;
        Main.libCanvas.redraw();
    }
    private static int realtimeKey()
    {
        return Keyboard.key;
    }
    private static void checkPointer()
    {
        if (!ScreenCanvas.pointer)
        {
            // Integer.MIN_VALUE in pX and pY means "no touch this frame" for every reader.
            pY = pX = Integer.MIN_VALUE;
            pRepeat = 0;
        }
        else
        {
            // In these states a second touch within 500 ms is dropped so that one tap cannot act
            // twice.
            if (needPointerDelay && !Game.IGNORE_DOUBLE_TOUCH_PATCH && (state == 13 || state == 33 || state == 29 || (state == 22 && (editorMode == 2 || editorMode == 14 || editorMode == 3)))) {
                if (System.currentTimeMillis() - lastTouchTime < 500) {
                    pY = pX = Integer.MIN_VALUE;
                    return;
                }
                lastTouchTime = System.currentTimeMillis();
            }
            if (IGNORE_DOUBLE_TOUCH_PATCH) {
                if (System.currentTimeMillis() - lastTouchTime < 500) {
                    pY = pX = Integer.MIN_VALUE;
                    return;
                }
                lastTouchTime = System.currentTimeMillis();
            }
            // A held touch is reported on the first poll and then on every fourth one (0, 4, 8,
            // ...).
            if ((pRepeat++ & 3) == 0)
            {
                pX = ScreenCanvas.pointerX;
                pY = ScreenCanvas.pointerY;
                forceUpdate = true;
            }
            else
                pY = pX = Integer.MIN_VALUE;
            // Called on every pointer frame, including those where the sentinel was just stored.
            serverAdBannerURL = ServerAd.testTouchPoint(pX, pY);
        }
    }
    private static void checkKeys()
    {
        // A queued virtual key wins over the hardware key and is delivered once.
        key = virtualKey;
        if (key != 0)
        {
            virtualKey = 0;
            forceUpdate = true;
        }
        else
        {
            key = realtimeKey();
            if (key == 0)
                keyRepeat = 0;
            else
            {
                // A held key fires on poll 0, stays silent through poll 7 (4 & 3 is 0, hence the
                // extra test), then fires on polls 8, 12, 16, ...
                if ((keyRepeat & 3) != 0 || keyRepeat == 4)
                    key = 0;
                else
                    forceUpdate = true;
                keyRepeat++;
            }
        }
    }
    static void resetKeyboard()
    {
        key = 0;
        Keyboard.key = 0;
        ScreenCanvas.pointer = false;
    }
    public static void gc()
    {
        System.gc();
        // The pause gives the collector time to run before loading goes on.
        try { Thread.sleep(200); }
        catch (InterruptedException ex) {}
    }
    private static String[] loadQuestionArray(String file)
    {
        try
        {
            DataInputStream in = new DataInputStream(Main.getResourceAsStream(file));
            String t;
            int n = 0, i;
            // Slot 0 is a blank entry; question numbers index the array directly, so a number
            // above questionCount ends reading.
            String[] a = new String[questionCount + 1];
            a[0] = "";
            // Reading stops at the end of the stream or at the first malformed entry
            try
            {
                while (true)
                {
                    t = in.readUTF();
                    if (t == null)
                        break;
                    i = t.indexOf(':');
                    if (i >= 0)
                    {
                        if (!multilang) {
                            // An entry looks like one leading character, the number, ':', one more
                            // character, then the text.
                            n = Integer.parseInt(t.substring(1, i));
                            a[n] = t.substring(i + 2);
                        }
                        else {
                            String s = t.substring(1, i);
                            // In multilang mode the key before ':' must contain "_" plus langID;
                            // the number is the part before it, and other languages' entries are
                            // skipped.
                            int l = s.indexOf("_" + langID);
                            if (l > -1) {
                                n = Integer.parseInt(s.substring(0, l));
                                a[n] = t.substring(i + 2);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {}
            in.close();
            gc();
            return a;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only failures outside the read loop, such as opening or closing the stream, give null.
        return null;
    }

    // Linear congruential generator
    private static int nextRandom()
    {
        // int overflow wraps here, which the generator relies on.
        randomSeed = randomSeed * 214013 + 2531011;
        // The sign bit is cleared so that callers can use % without getting negative values.
        return randomSeed & 0x7fffffff;
    }
    public static int getRandom(int low, int high)
    {
        // high must be greater than low. The result lies in [low, high), and high == low divides
        // by zero.
        return nextRandom() % (high - low) + low;
    }

    private static String[] loadMenu(String a, int n, boolean lang)
    {
        String[] r = new String[n];
        for (int i = 0; i < r.length; i++)
            if (lang == false)
                r[i] = StringManager.getProperty(a + i, false);
            else
                r[i] = StringManager.getProperty(a + i, true);
        return r;
    }

    private static void drawProgessBar(Graphics g, int done)
    {
        // The bar is 3/4 of the canvas width, centred, and one eighth of the height up from the
        // bottom. At width 240 it is 180 px from x = 30, and done = 50 fills 90 px.
        int barWidth = (Main.libCanvas.getWidth() >> 2) * 3;
        int barX = (Main.libCanvas.getWidth() - barWidth) >> 1;
        int barY = Main.libCanvas.getHeight() - (Main.libCanvas.getHeight() >> 3);
        int barHeight = 8;
        int pbWidth = (done * barWidth) / 100;
        g.setColor(0xdc3b05);
        g.fillRect(barX, barY, pbWidth, barHeight);
        g.setColor(0xffffff);
        // The outline is drawn one pixel outside the fill so it never covers it.
        g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
    }
 
// ------------- ++++ Data Defender ++++ ------------------------------------------- //
    static int[] $d$items = new int[5];
    static Hashtable $dhsh = new Hashtable(4);

    static Hashtable $dprops = new Hashtable(7);

    static char $dcodes[]   = {'1', '1', '1', '1', '1', '0'};

    static boolean    serverAdEnabled =  false;
    
    private static int[] IQ = new int[2];
    
    private static boolean diaover = false;
    
    
    private static int mapFile = -1; // unknown
    
    private static String _1_9 = "123456789";
    
    static boolean ingame = false;

    public static String exceptionString = null;
    public static String exceptionDetails = "";



    public static void init() throws IOException
    {
        resetKeyboard();
        randomSeed = (int)System.currentTimeMillis();
        W = ScreenCanvas.width;
        H = ScreenCanvas.height;
        W2 = W >> 1;
        H2 = H >> 1;
        W4 = W >> 2;
        H4 = H >> 2;
        // The classes overlap: a huge screen is also large, and normalScreen is exactly "not
        // large".
        hugeScreen = W >= 480;
        largeScreen = W >= 320;
        normalScreen = W < 320;
        mediumScreen = W <= 220;
        smallScreen  = W <= 140;
        tinyScreen   = H <= 130;
        drawBorder   = !smallScreen;
        
        StringManager.stringManagerLoad("/text/properties");
        Main.loadParameters();
        
        hideNetwork = StringManager.getProperty("HIDENETWORK", 0) != 0;
        // Needs both platform SMS support and WAPON=1.
        wapOn      = "1".equals(StringManager.getProperty("WAPON")) && wapOn;
        serverAdEnabled = wapOn && "1".equals(StringManager.getProperty("SSAD")) && !hideNetwork;
        if (!checkNullString(StringManager.getProperty("ESW")))
            $ESW = Integer.parseInt(StringManager.getProperty("ESW"));
        provLogo = ImageManager.load("/prov");
        // The provider logo is shown for 3 s only when the image exists. A missing or bad
        // PROVCOLOR keeps white.
        if (provLogo != null) {
            try {
            provColor = Integer.parseInt (StringManager.getProperty("PROVCOLOR"));
            } catch (Exception e) {} 
            setState(25);
            redraw();
            try {Thread.sleep(3000);} catch (Exception e) {}
        }
        imLogo = new ImageManager("/images/logo");
        setState(21);
        update = true;
    }
    private static void init2()
    {
        setState(1);
        splash = ImageManager.load("/images/splash", 2);
        if (!checkNullString(StringManager.getProperty("YEZT"))) 
            $dprops.put("STATE_ANIMATED_LOGO_3", StringManager.getProperty("YEZT"));
        if (!checkNullString(StringManager.getProperty("REQS"))) 
            $dprops.put("text_properties_3", StringManager.getProperty("REQS"));
        load = 10;
        redraw();
        productId = StringManager.getProperty("PRODUCTID", 0);
        portId = StringManager.getProperty("PORTID", 0);
        if (serverAdEnabled) {
            String sAdURL = StringManager.getProperty("SSADURL");
            // Anything other than an http(s) URL is passed to ServerAd as null.
            if (sAdURL != null && (!sAdURL.startsWith("http"))) {
                sAdURL = null;
            }
            
            
            ServerAd.init(sAdURL, "TGsAd", W, H, portId, productId, 0, 1);
            Ugc.pause(20);
        }
        String _langID = StringManager.getProperty("LANGID");
        multilang = "mu".equals(_langID);
        if (multilang) {
            boolean langFound = false;
            languages = Ugc.split(StringManager.getProperty("LANGUAGES"), ',');
            menuLang = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                String langName = StringManager.getProperty("LNG_N_" + languages[i]);
                menuLang[i] = langName;
                // A langID set beforehand is kept only if it equals one of the LNG_N_ names;
                // otherwise the first listed language is used.
                if (langID != null && langName.compareTo(langID) == 0) 
                    langFound = true;
            }
            if (langID == null || !langFound)
                langID = languages[0];
        } else {
            langID = _langID;
        }
        
        load = 20;
        redraw();

            // Integrity check: the key is expected to resolve to a positive value
            System.out.println("=========> " + new String(Game.CRC32_DEFENCE_KEY));
            $dprops.put(Main.self, new String(Game.CRC32_DEFENCE_KEY));
            
            if (! Display.getDisplay(Main.self).equals($dprops)) {
                $dprops.put(new String(Game.CRC32_DEFENCE_KEY), "-327329");
            }
            try {
                int v = Integer.parseInt((String)$dprops.get(new String(Game.CRC32_DEFENCE_KEY)));
                if (v > 0)
                    $dcodes[5] = '1';
                System.out.println("=========> v " +v);
            } catch (Exception ee) {
                $dcodes[5] = '1';
                $dprops.put(new String(Game.CRC32_DEFENCE_KEY), "327329");
            }
            System.out.println("=========> get " +(String)$dprops.get(new String(Game.CRC32_DEFENCE_KEY)));
        
            soundManager = new SoundManager(soundNames, StringManager.getProperty("SMTYPE", 0));
            soundManager.setPriority(StringManager.getProperty("SOUND_PRIORITY"));

        
        StringManager.stringManagerLoad("/text/translate", true);
        
        
        load = 25;
        redraw();
        init3();
        load = 35;
        redraw();
        loadOnAppInit();
        load = 65;
        redraw();
        Ugc.loadLocalization(true);
        load = 80;
        redraw();
        StringManager.stringManagerFree();
        System.gc();

        
        $dprops.put(new String(activateURLRes), "430597");
        $dprops.put(new String(Flag.str_bcActivateURL), "-538544");
        
        
        
        load = 90;
        redraw();
        
        if (recordSaving != null) {
            // The bare label is kept in recordSaving0 before the player name is appended. On small
            // screens the name replaces the label.
            recordSaving0 = recordSaving[0];
            String nick;
            if (!checkNullString(Ugc.localName)) {
                nick = Ugc.localName;
            } else {
                nick = "<" + nameSuffix + ">";
            }
            if (!smallScreen)
                recordSaving[0] += " " + nick;
            else {
                recordSaving[0] = nick;
            }
        }
        
        // The feature is turned off only when both the number and its alternate are missing or
        // still a '$' placeholder.
        if (enabledYourCraft  && (checkNullString(bsmsNUM)  || bsmsNUM.startsWith("$") ) && (checkNullString(bsmsDNUM)  || bsmsDNUM.startsWith("$"))) 
            enabledYourCraft = false;
        if (gamepay           && (checkNullString(gsmsNUM)  || gsmsNUM.startsWith("$") ) && (checkNullString(gsmsDNUM)  || gsmsDNUM.startsWith("$")))
            gamepay = false;
        
        load = 100;
        redraw();
        // The size is read again after loading. initialized must be true before sizeChanged runs.
        W = Main.libCanvas.getWidth();
        H = Main.libCanvas.getHeight();
        initialized = true;
        Main.libCanvas.sizeChanged(W, H);
        
        setFont(true);

        // Entries 4 and 5 are left to the checks around this point.
        $dcodes[0] = '0';
        $dcodes[1] = '0';
        $dcodes[2] = '0';
        $dcodes[3] = '0';
        SMSHandler.init("text_properties_3", Integer.parseInt((String)$dprops.get("Integer")));

        Keyboard.needDialog("STATE_ANIMATED_LOGO_3", Integer.parseInt((String)$dprops.get("Integer")));
         
        $d$items[4] = Ugc.activateURL($dhsh, "STATE_ANIMATED_LOGO_3", Integer.parseInt((String)$dprops.get("Integer")));
        if ($d$items[4] < 0)
            $dcodes[4] = '0';
        
        $dprops.remove("STATE_ANIMATED_LOGO_3");
        
        // Any failed check disables support and switches the more-games link
        if ((new String($dcodes)).indexOf("1") > -1) {
            supportEnabled = false;
            moreGamesLink = ddMoreGamesLink;
        }

        // Multilang builds open on the language menu; the others go straight to the sound
        // question.
        if (multilang) {
            setState(17);
            menuInit(menuLang, okDefault, true);
        } else {
            setState(3);
            menuInit(soundQ,           yesNo);
        }
        
        
        // Keys or touches made during loading are dropped, and the splash image is released.
        resetKeyboard();
        splash = null;
    }
}
