package com.jalrorel.game.tg;
import java.util.Hashtable;

/*
 * Loads the game's configuration from the string properties, sets the patch
 * and keyboard flags, and reads the font, price, URL and SMS settings.
 */
public final class Game {
    public static int W;
    private static boolean hideNetwork;
    private static ImageFont ifGame;
    private static ImageFont ifMenu;
    private static boolean supportEnabled = false;
    private static boolean wapOn = SMSHandler.isSupported();
    public static String provID = null;
    public static String langID = null;
    public static String gameID = null;
    private static String moreGamesLink = null;
    public static boolean cheatEnabled = false;
    private static boolean soundOn = true;
    private static boolean musicOn = true;
    static boolean MMAPI_VIA_CALL_NOKIA_PATCH = false;
    static boolean MMAPI_VIA_CALL_LG_PATCH = false;
    static boolean MMAPI_WAP_CALL_LG_PATCH = false;
    static boolean MMAPI_VIA_CALL_NOKIA_N8_PATCH = false;
    static boolean MMAPI_VIA_CALL_MUSIC_OFF_PATCH = false;
    static boolean GRAPHICS_SHIFT_LG_PATCH = false;
    static boolean GRAPHICS_FLAGDRAW_LG_PATCH = false;
    static boolean WAP_BROWSER_EXITAPP_PATCH = false;
    static boolean GRAPHICS_PERMANENT_MAP_PATCH = false;
    static boolean GAMESAVE_ON_PAUSE_PATCH = false;
    static boolean GRAPHICS_LITE_ANIMATION = false;
    static boolean MMAPI_RUN_IF_CLOSED_PATCH = false;
    static boolean MMAPI_SAGEM_LITE_TRACK_PATCH = false;
    static boolean GAMESAVE_ON_QUESTION_PATCH = false;
    static boolean IGNORE_DOUBLE_TOUCH_PATCH = false;
    static boolean LITE_QUESTION_INPUT_PATCH = false;
    static boolean BIG_SCRIPT_IN_HELP_PATCH = false;
    static boolean GRAPHICS_ICON_SHIFT_PATCH = false;
    static boolean GRAPHICS_TESTTEXT_CUT_PATCH = false;
    static boolean GRAPHICS_NO_TEXTPANEL_PATCH = false;
    static boolean GRAPHICS_ANDROID_SHIFT_PATCH = false;
    static boolean GRAPHICS_SCROLL_SHIFT_PATCH = false;
    static boolean CIR_6_PATCH = false;
    static boolean CIR_KBD_PATCH = false;
    static boolean GRAPHICS_VIRTKBD_PHILIPS_PATCH = false;
    static boolean hideYourCraft = false;
    static boolean enabledYourCraft = false;
    private static int creditsForSMS = 0;
    public static int price = 15;
    private static boolean scrollslow = false;
    private static byte awardsVar = 1;
    public static byte orientCtrl = 0;
    private static boolean onlyGameAwards = false;
    private static boolean gr128lvl_shift = false;
    private static boolean gr128x_shift = false;
    private static boolean gr176x_shift = false;
    private static boolean needFingerTouchControl = false;
    private static byte hasHeightCut = 0;
    private static boolean toMenuOnPause = false;
    private static byte freeTryCountMax = 3;
    private static boolean gamepay = false;
    private static boolean noOkPaper = false;
    private static boolean rgbScrPatch = false;
    private static boolean twoAlphabets = false;
    private static boolean noArrowsVote = false;
    private static boolean defaultFont = false;
    private static boolean onlyTouchOnMap = false;
    static Hashtable $dprops = new Hashtable(7);
    static String ddMoreGamesLink = null;
    private static int questionCount = 0;
    private static boolean needPointerDelay = false;
    static long ppDelay = 500;
    private static int JOYSTIC_DELAY = 1000;
    private static int cir = 7;
    public static long THEME_AVAILABLE_PERIOD = 604800000; //7 days
    public static long PRICE_AVAILABLE_PERIOD = 2592000000L; //30 days
    private static int RECORDS_ON_PAGE = 50;

    static String bsmsSMSC;
    static String bsmsNUM;
    static String bsmsMSG;
    static String bsmsCOST;
    static String bsmsDNUM;
    static String bsmsDMSG;
    static String bsmsDCOST;

    static String gsmsNUM;
    static String gsmsMSG;
    static String gsmsCOST;
    static String gsmsDNUM;
    static String gsmsDMSG;
    static String gsmsDCOST;

    /**
     * Reads the properties into static settings, in an order that matters. W and langID must be
     * set before the call: a null langID throws at the language checks. QUESTION_COUNT and GAMEID
     * must hold integers, or Integer.parseInt throws.
     */
    private static void init3() {

        Keyboard.KEY_LEFTSOFT = StringManager.getProperty("KEY_LEFT_SOFT1", -6);
        Keyboard.KEY_LEFTSOFT2 = StringManager.getProperty("KEY_LEFT_SOFT2", 0);
        Keyboard.KEY_RIGHTSOFT = StringManager.getProperty("KEY_RIGHT_SOFT1", -7);
        Keyboard.KEY_RIGHTSOFT2 = StringManager.getProperty("KEY_RIGHT_SOFT2", 0);

        Keyboard.KEY_C = StringManager.getProperty("KEY_C", -888);

        // A flag is set when its two-character code appears anywhere in the string, so "#12" also
        // turns on "#1". Checks only ever set flags to true, so their order does not matter. A
        // missing PATCHES leaves every flag false.
        String patches = StringManager.getProperty("PATCHES");
        if (patches != null) {
            if (patches.indexOf("#0") > -1) {
                WAP_BROWSER_EXITAPP_PATCH = true;
            }
            if (patches.indexOf("#1") > -1)
            {
                Keyboard.KEYCODE_MOTOROLA_PATCH = true;
            }
            if (patches.indexOf("#2") > -1)
            {
                Keyboard.KEYCODE_PANASONIC_PATCH = true;
            }
            if (patches.indexOf("#3") > -1)
            {
                MMAPI_VIA_CALL_NOKIA_PATCH = true;
            }
            if (patches.indexOf("#4") > -1)
            {
                GRAPHICS_SHIFT_LG_PATCH = true;
            }
            if (patches.indexOf("#5") > -1)
            {
                GRAPHICS_PERMANENT_MAP_PATCH = true;
            }
            if (patches.indexOf("#6") > -1)
            {
                MMAPI_VIA_CALL_MUSIC_OFF_PATCH = true;
            }
            if (patches.indexOf("#7") > -1)
            {
                Keyboard.KEYCODE_SE_PATCH = true;
            }
            if (patches.indexOf("#8") > -1)
            {
                Keyboard.KEYCODE_SAMSUNG_CK_PATCH = true;
            }
            if (patches.indexOf("#9") > -1)
            {
                GRAPHICS_FLAGDRAW_LG_PATCH = true;
            }
            if (patches.indexOf(":0") > -1)
            {
                MMAPI_WAP_CALL_LG_PATCH = true;
            }
            if (patches.indexOf(":1") > -1)
            {
                GAMESAVE_ON_PAUSE_PATCH = true;
            }
            if (patches.indexOf(":2") > -1)
            {
                GRAPHICS_LITE_ANIMATION = true;
            }
            if (patches.indexOf(":3") > -1)
            {
                MMAPI_VIA_CALL_LG_PATCH = true;
            }
            if (patches.indexOf(":4") > -1)
            {
                MMAPI_RUN_IF_CLOSED_PATCH = true;
            }
            if (patches.indexOf(":5") > -1)
            {
                MMAPI_SAGEM_LITE_TRACK_PATCH = true;
            }
            if (patches.indexOf(":6") > -1)
            {
                GAMESAVE_ON_QUESTION_PATCH = true;
            }
            if (patches.indexOf(":7") > -1)
            {
                IGNORE_DOUBLE_TOUCH_PATCH = true;
            }
            if (patches.indexOf(":8") > -1)
            {
                LITE_QUESTION_INPUT_PATCH = true;
            }
            if (patches.indexOf(":9") > -1)
            {
                BIG_SCRIPT_IN_HELP_PATCH = true;
            }
            if (patches.indexOf("%0") > -1)
            {
                CIR_6_PATCH = true;
            }
            if (patches.indexOf("%1") > -1)
            {
                CIR_KBD_PATCH = true;
            }
            if (patches.indexOf("%2") > -1)
            {
                GRAPHICS_ICON_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%3") > -1)
            {
                GRAPHICS_TESTTEXT_CUT_PATCH = true;
            }
            if (patches.indexOf("%4") > -1)
            {
                GRAPHICS_NO_TEXTPANEL_PATCH = true;
            }
            if (patches.indexOf("%5") > -1)
            {
                Keyboard.KEYCODE_NOKIAE63_PATCH = true;
            }
            if (patches.indexOf("%6") > -1)
            {
                GRAPHICS_ANDROID_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%7") > -1)
            {
                GRAPHICS_SCROLL_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%8") > -1)
            {
                MMAPI_VIA_CALL_NOKIA_N8_PATCH = true;
            }
            if (patches.indexOf("%9") > -1)
            {
                GRAPHICS_VIRTKBD_PHILIPS_PATCH = true;
            }
        }

        // This runs after PATCHES is parsed, so screen width overrides it. Below 320 six flags are
        // cleared. From 320 to 479 four are cleared, keeping LITE_QUESTION_INPUT and CIR_KBD. At
        // 480 and above only those two are cleared.
        if (W < 320) {
            LITE_QUESTION_INPUT_PATCH = false;
            CIR_KBD_PATCH = false;
            IGNORE_DOUBLE_TOUCH_PATCH = false;
            GRAPHICS_ICON_SHIFT_PATCH = false;
            GRAPHICS_TESTTEXT_CUT_PATCH = false;
            GRAPHICS_ANDROID_SHIFT_PATCH = false;
        } else if (W >= 320 && W < 480) {
            IGNORE_DOUBLE_TOUCH_PATCH = false;
            GRAPHICS_ICON_SHIFT_PATCH = false;
            GRAPHICS_TESTTEXT_CUT_PATCH = false;
            GRAPHICS_ANDROID_SHIFT_PATCH = false;
        } else if (W >= 480) {
            LITE_QUESTION_INPUT_PATCH = false;
            CIR_KBD_PATCH = false;
        }

        // The command listener is turned on only for the exact value "TRUE". INVERTCOM "1" passes
        // true.
        if ("TRUE".equals(StringManager.getProperty("COMMAND_LISTENER"))) {
            if ("1".equals(StringManager.getProperty("INVERTCOM"))) {
                Main.libCanvas.ActivateCommandListener(true);
            } else {
                Main.libCanvas.ActivateCommandListener(false);
            }
        }

        twoAlphabets = StringManager.getProperty("TWO_ALPHABETS", 0) != 0;
        noArrowsVote = StringManager.getProperty("NO_ARROWS_VOTE", 0) != 0;

        // The provider logo is stored only when checkNullString rejects the value.
        if (!checkNullString(StringManager.getProperty("SSE"))) {
            $dprops.put("provLogo", StringManager.getProperty("SSE"));
        }

        $dprops.put("Integer", "252");
        SoundManager.playerDelayBeforeStarting = StringManager.getProperty("MUSIC_THREAD_DL", 0);
        ppDelay = StringManager.getProperty("MUSIC_AHANG_DL", 500);
        // Font size depends on width: 8 below 320, 0 from 320 to 479, and 16 at 480 and above.
        if (StringManager.getProperty("DFVAL", 0) != 0) {
            int size = 0;
            if (W < 320) {
                size = 8;
            } else if (W >= 320 && W < 480) {
                size = 0;
            } else if (W >= 480) {
                size = 16;
            }
            ifGame = new ImageFont(false, size);
            ifMenu = new ImageFont(false, size);
            defaultFont = true;
        } else {

            ifGame = ImageFont.init(Main.self, Main.getResourceName("/fonts/game_", 1), langID);
            ifMenu = ImageFont.init(Main.self, Main.getResourceName("/fonts/menu_", 1), langID);
        }
        // Traditional Chinese always uses the built-in font, even when image fonts were loaded.
        if ("tc".compareTo(langID) == 0) {
            defaultFont = true;
        }
        // This requires the property, a visible network and SMS support. It is narrowed again once
        // the URLs are known.
        enabledYourCraft = StringManager.getProperty("YOUR_CRAFT_ENABLED", 0) != 0 && !hideNetwork && SMSHandler.isSupported();
        hideYourCraft = StringManager.getProperty("YOUR_CRAFT_HIDDEN", 0) != 0;
        scrollslow = StringManager.getProperty("SCROLL_SLOW", 0) != 0;
        // The byte cast wraps values above 127, so 200 becomes -56. The same applies to
        // ORIENT_CTRL, SHCUT and FREETRY.
        awardsVar = (byte) StringManager.getProperty("AWARDS_VAR", 1);
        orientCtrl = (byte) StringManager.getProperty("ORIENT_CTRL", 0);
        ImageManager.clipDrawing = StringManager.getProperty("CLIPDR", 0) != 0;
        onlyTouchOnMap = StringManager.getProperty("ONLY_TOUCH_ON_MAP", 0) != 0;
        // This uses enabledYourCraft before the URL check further down narrows it. So
        // onlyGameAwards can stay false even when YourCraft ends up disabled.
        onlyGameAwards = hideNetwork || !enabledYourCraft;
        gr128lvl_shift = StringManager.getProperty("GR128LVL_SHIFT", 0) != 0;
        gr128x_shift = StringManager.getProperty("GR128X_SHIFT", 0) != 0;
        gr176x_shift = StringManager.getProperty("GR176X_SHIFT", 0) != 0;
        needPointerDelay = StringManager.getProperty("NEED_IDT", 0) != 0;
        hasHeightCut = (byte) StringManager.getProperty("SHCUT", 0);
        noOkPaper = StringManager.getProperty("NOOKPAPER", 0) != 0;
        rgbScrPatch = StringManager.getProperty("MBSp", 0) != 0;
        SoundManager.setMediaTimeDisabled = StringManager.getProperty("SMT_OFF", 0) != 0;
        SoundManager.needDeviceState = StringManager.getProperty("AUDIO_DEVICE_STATE", 0) != 0;
        toMenuOnPause = StringManager.getProperty("MP", 0) != 0;
        freeTryCountMax = (byte) StringManager.getProperty("FREETRY", 3);
        // Game payment also requires SMS support, so the gsms fields below are read only when both
        // hold.
        gamepay = StringManager.getProperty("GAMEPAY", 0) != 0 && SMSHandler.isSupported();
        int keyExeCode;
        keyExeCode = StringManager.getProperty("KEYEXE", 3);

        // KEYEXE 0 clears originalKeyExe and 1 sets it. 2 clears it and turns on originalJoystic.
        // Any other value, including the default 3, depends on the BlackBerry key patch.
        // originalJoystic is never reset to false here.
        switch (keyExeCode) {
            case 0:
                Keyboard.originalKeyExe = false;
                break;

            case 1:
                Keyboard.originalKeyExe = true;
                break;

            case 2:
                Keyboard.originalKeyExe = false;
                Keyboard.originalJoystic = true;
                break;

            default:
                if (Keyboard.KEYCODE_BLACKBERRY_PATCH) {
                    Keyboard.originalKeyExe = false;
                    Keyboard.originalJoystic = true;
                } else {
                    Keyboard.originalKeyExe = true;
                }
                break;
        }

        JOYSTIC_DELAY = StringManager.getProperty("JOYSTIC_DELAY", 1000);

        // the property is given in seconds
        Main.TIMEOUT_LIMIT = StringManager.getProperty("TIMEOUT_S", 0);
        // Only positive values are converted, so 30 becomes 30000 ms. Zero or negative values are
        // kept as they are.
        if (Main.TIMEOUT_LIMIT > 0) {
            Main.TIMEOUT_LIMIT *= 1000;
        }

        // NEED_FTC 1 selects cir 6, and any other non-zero value selects 5.
        int needFTCCode = StringManager.getProperty("NEED_FTC", 0);
        needFingerTouchControl = needFTCCode != 0;
        if (needFingerTouchControl) {
            cir = (needFTCCode == 1) ? 6 : 5;
        }
        // Later assignments win. FTC with the default font forces 5 over the 6 set by either CIR
        // patch. Without FTC or these patches cir stays 7.
        if (CIR_6_PATCH && (langID.compareTo("pt") == 0 || langID.compareTo("fr") == 0 || defaultFont)) {
            cir = 6;
        }
        if (CIR_KBD_PATCH && (langID.compareTo("pt") == 0 || langID.compareTo("fr") == 0 || defaultFont)) {
            cir = 6;
        }

        if (defaultFont && needFingerTouchControl) {
            cir = 5;
        }

        questionCount = Integer.parseInt(StringManager.getProperty("QUESTION_COUNT"));
        creditsForSMS = StringManager.getProperty("CREDITS_FOR_SMS", 0);
        price = StringManager.getProperty("PRICE_FOR_QC", 15);

        RECORDS_ON_PAGE = StringManager.getProperty("ELEMENTS_PP_COUNT", 50);
        // periods are given in days
        THEME_AVAILABLE_PERIOD = StringManager.getProperty("THEME_ACTUAL_PERIOD", 7) * 24 * 60 * 60 * 1000L;
        PRICE_AVAILABLE_PERIOD = StringManager.getProperty("PRICE_ACTUAL_PERIOD", 30) * 24 * 60 * 60 * 1000L;
        // wapOn comes from SMSHandler.isSupported() once, when the class loads. Support needs
        // SUPPORT_ENABLED to be exactly "1".
        supportEnabled = "1".equals(StringManager.getProperty("SUPPORT_ENABLED")) && wapOn;
        provID = StringManager.getProperty("PROVID");
        gameID = StringManager.getProperty("GAMEID");
        moreGamesLink = StringManager.getProperty("MOREGAMES");
        if (moreGamesLink != null && !moreGamesLink.startsWith("http://")) {
            moreGamesLink = Main.self.getAppProperty(moreGamesLink);
        }
        if (checkNullString(moreGamesLink)) {
            moreGamesLink = null;
        }

        // MUSIC_VAR "1" turns sound off and "2" turns music off. Any other value, or none, leaves
        // both on.
        soundOn = !"1".equals(StringManager.getProperty("MUSIC_VAR"));
        musicOn = !"2".equals(StringManager.getProperty("MUSIC_VAR"));

        initLocalization(true);

        ddMoreGamesLink = StringManager.getProperty("DD_MOREGAMES");
        if (checkNullString(ddMoreGamesLink)) {
            ddMoreGamesLink = null;
        }

        cheatEnabled = "1".equals(StringManager.getProperty("CHEAT"));

        Ugc.SCORES_SEND_URL_REG = StringManager.getProperty("SCORES_SEND_URL_REG");
        if (checkNullString(Ugc.SCORES_SEND_URL_REG)) {
            Ugc.SCORES_SEND_URL_REG = null;
        }
        Ugc.SCORES_GET_URL_REG = StringManager.getProperty("SCORES_GET_URL_REG");
        if (checkNullString(Ugc.SCORES_GET_URL_REG)) {
            Ugc.SCORES_GET_URL_REG = null;
        }
        if (Ugc.SCORES_SEND_URL_REG == null) {
            Ugc.SCORES_SEND_URL_REG = null;
        }
        Ugc.SESSION_URL = StringManager.getProperty("SESSION_URL");
        if (checkNullString(Ugc.SESSION_URL)) {
            Ugc.SESSION_URL = null;
        }
        Ugc.GAME_ID = Integer.parseInt(gameID);
        Ugc.apiUrl = StringManager.getProperty("API_URL");
        if (checkNullString(Ugc.apiUrl)) {
            Ugc.apiUrl = null;
        }
        Ugc.registerUrl = StringManager.getProperty("REGISTER_URL");
        if (checkNullString(Ugc.registerUrl)) {
            Ugc.registerUrl = null;
        }
        Ugc.authUrl = StringManager.getProperty("AUTH_URL");
        if (checkNullString(Ugc.authUrl)) {
            Ugc.authUrl = null;
        }
        Ugc.awardsUrl = StringManager.getProperty("ACHIEVEMENTS_URL");
        if (checkNullString(Ugc.awardsUrl)) {
            Ugc.awardsUrl = null;
        }
        Ugc.priceUrl = StringManager.getProperty("PRICE_URL");
        if (checkNullString(Ugc.priceUrl)) {
            Ugc.priceUrl = null;
        }

        // YourCraft stays on only if the API, register, auth and session URLs are all present. The
        // other URLs are optional.
        enabledYourCraft = enabledYourCraft && Ugc.apiUrl != null && Ugc.registerUrl != null && Ugc.authUrl != null && Ugc.SESSION_URL != null;
        Ugc.forumUrl = StringManager.getProperty("FORUM_URL");
        if (checkNullString(Ugc.forumUrl)) {
            Ugc.forumUrl = null;
        }
        Ugc.ratingUrl = StringManager.getProperty("RATING_URL");
        if (checkNullString(Ugc.ratingUrl)) {
            Ugc.ratingUrl = null;
        }
        Ugc.profileUrl = StringManager.getProperty("PROFILE_URL");
        if (checkNullString(Ugc.profileUrl)) {
            Ugc.profileUrl = null;
        }
        // Without SMS support every bsms and gsms field stays null.
        if (SMSHandler.isSupported()) {
            bsmsSMSC = StringManager.getProperty("bsms.SMSC");
            bsmsNUM = StringManager.getProperty("bsms.NUM");
            bsmsMSG = StringManager.getProperty("bsms.MSG");
            bsmsCOST = StringManager.getProperty("bsms.COST");
            bsmsDNUM = StringManager.getProperty("bsms.DNUM");
            bsmsDMSG = StringManager.getProperty("bsms.DMSG");
            bsmsDCOST = StringManager.getProperty("bsms.DCOST");
            if (gamepay) {
                gsmsNUM = StringManager.getProperty("gsms.NUM");
                gsmsMSG = StringManager.getProperty("gsms.MSG");
                gsmsCOST = StringManager.getProperty("gsms.COST");
                gsmsDNUM = StringManager.getProperty("gsms.DNUM");
                gsmsDMSG = StringManager.getProperty("gsms.DMSG");
                gsmsDCOST = StringManager.getProperty("gsms.DCOST");
            }
        }
    }
}
