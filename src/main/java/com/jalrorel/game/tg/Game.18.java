package com.jalrorel.game.tg;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class Game {

    /*
     * variables
     */
//<editor-fold defaultstate="collapsed" desc="variables">
    public static int H;
    public static int H2;
    public static int W;
    public static int W2;
    static boolean largeScreen;
    static boolean smallScreen;

    static int defType = -1;
    public static String langID = null;
    public static int globalRecordId_Normal = -1;
    public static int globalRecordId_Timed = -1;
    public static String message;
    public static String httpError;
    private static int messageNextState;
    private static String recordTitle;
    private static String gameEnd;
    private static int frame;

    /**
     * переменные для работы с изображениями
     */
    private static ImageManager imCommon, imGame, imEditor, imVk, imAwards;
    private static Image messagePanel, messageBack, podlozhka, awardHi;
    /**
     * координаты объектов awards
     */
    private static short[] awardXY;

    private static ImageFont currentFont;
    private static String[] currentList;
    //menu
    private static String[] nullBack;
    private static String[] okNull;
    //awards
    private static String awardTitle, awardMessage;
    private static Image awardsBack;
    private static String sIQ;
    private static int virtualKey;
    private static int pY, pX, key;

    static String positionCaption = null, globalPos = null,
            monthPos = null, weekPos = null;

    private static String noAwardsMsg;
    private static boolean showCursor;
    private static volatile boolean commandExecuted = true;
    private static boolean externalVote;
    private static byte[] externalLevelData;
    private static int externalLevelId;
    private static String externalLevelName;
    private static int[] externalQestionIds;
    private static Vector eQuestions, eAnswers, eThemes;

    public static boolean musicForceDelay = false;

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Utils">
    /*
     * ********************* Utilities **********************************
     */

    static boolean checkNullString(String s) {
        // Null, empty and whitespace-only strings all count as empty.
        return s == null || "".equals(s.trim());
    }

//</editor-fold>

    private static byte vote;
    private static int voteValue;

    private static void voteInit(int type) {
        vote = (byte) type;
        // Rating starts in the middle of the 1..5 range.
        voteValue = 3;

        if (messagePanel == null) {
            messagePanel = ImageManager.load("/images/panel");
        }
        if (messageBack == null) {
            messageBack = ImageManager.load("/images/splash_2", 2);
        }

        setFont(true);

        if (imEditor == null) {
            imEditor = new ImageManager("/images/Windows");
        }

        // Unlike the other images, this set is reloaded on every init.
        imVk = new ImageManager("/images/Vk");

        menuInit(null, null);
    }

    private static String voteTitle;

    private static void voteDraw(Graphics g) {
        drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

        g.drawImage(messagePanel, W2, H2, 3);

        int starw = imEditor.animationH(34);
        int starh = imEditor.animationH(34);

        // This centres five stars on W2. For example, starw=40 and W2=180 starts the row at x=80.
        int x = W2 - (starw * 5 >> 1),
                ax = x,
                y = H2 - (starh) - fh;

        for (int i = 0; i < 5; i++) {
            imEditor.drawAnimation(g, i >= voteValue ? 34 : 33, x, y, 0, frame);
            // A tap on a star sets the rating. The pointer is then reset so the same tap is not
            // applied again on the next frame.
            if (pY >= y && pY < y + starh && pX >= x && pX < x + starw) {
                starPressed(i);
                pY = pX = Integer.MIN_VALUE;
            }
            x += starw;
        }

        if (!noArrowsVote) {
            y += (starh >> 1) - (imVk.animationH(3) >> 1);
            imVk.drawAnimation(g, 3, ax - imVk.animationW(3) - 4, y, 0, frame);
            imVk.drawAnimation(g, 4, x + 4, y, 0, frame);
        }

        if (voteTitle != null) {
            drawText(g, voteTitle, 0, H2 + fh, W);
        }

        drawButtons(g, okNull);
    }
    private static boolean noArrowsVote = false;

    /**
     * The rating always ends as i+1, in the range 1..5. The one exception is tapping the first
     * star while the value is already 1, which leaves it unchanged.
     */
    private static void starPressed(int i) {
        int anim = i >= voteValue ? 34 : 33;
        if (anim == 33) {
            if (voteValue > 1) {
                voteValue = i == 0 ? 1 : i + 1;
                forceUpdate = true;
            }
        } else {
            voteValue = i + 1;
            forceUpdate = true;
        }
    }

    private static void voteProcess() {
        switch (key) {
            case 3:
                if (voteValue > 1) {
                    voteValue--;
                }
                break;
            case 4:
                if (voteValue < 5) {
                    voteValue++;
                }
                break;
            case 5:
            case 6:
            case 7:
                switch (vote) {
                    case 1:
                        // mark for the current question of the package
                        if (marks != null) {
                            marks += ";";
                        } else {
                            marks = "";
                        }
                        marks += externalQestionIds[questionNumber] + ":" + voteValue;
                        Game.gameEnd();
                        break;
                    case 2:
                        uploadVote(voteValue);
                        break;
                    default:
                        break;
                }
                // Clearing vote makes a later confirm key do nothing until voteInit runs again.
                vote = 0;
                break;
            case 11:
                starPressed(0);
                break;
            case 12:
                starPressed(1);
                break;
            case 13:
                starPressed(2);
                break;
            case 14:
                starPressed(3);
                break;
            case 15:
                starPressed(4);
                break;
            default:
                break;
        }
    }

    /**
     * Returns -2 when there are no marks to send. The marks are dropped after one send, whatever
     * the result.
     */
    private static int uploadVote() {
        if (marks == null) {
            return -2;
        }

        Game.setState(11);

        Ugc.vote(marks, false);

        marks = null;
        Game.resetKeyboard();
        return Ugc.result;
    }

    /**
     * On error the message screen is shown first and then leads to state 22, the same state that
     * success goes to.
     */
    private static void uploadVote(int vote) {
        if (Game.externalLevelName != null) {
            Game.setState(11);

            Ugc.vote(Game.externalLevelId, vote, false);

            Game.resetKeyboard();
            if (Ugc.result != 0) {
                message = Ugc.result();
                messageNextState = 22;
                Game.setState(8);
                return;
            }

            Game.setState(22);
        }
    }

    private static boolean downloadPackage(int id, String levelName, int themeId, boolean isPayed, boolean random) {
        // When hideYourCraft is set, a package that is not yet paid needs the account to cover
        // price. For example, an account of 10 with a price of 15 is refused.
        if (Game.hideYourCraft && (id >= 0 || random) && !isPayed && (Ugc.account - price) < 0) {
            message = Ugc.toText(4);
            messageNextState = 43;
            Game.setState(9);
            return false;
        }

        Game.setState(11);

        final String[] a = new String[7];
        final byte[][] q = new byte[a.length][];

        // With no id and no random choice, each row comes back as "name\tid" and the ids are kept
        // for voting. A random package brings "name\tsname", and the first row's second field
        // becomes the level name.
        boolean select_id = id < 0 && !random;

        externalQestionIds = select_id ? new int[a.length] : null;
        String selects = select_id ? "name;id" : !random ? "name" : "name;sname";
        if (!random) {
            themeId = -1;
        }
        Ugc.downloadPackage(a, q, selects, id, themeId, random, a.length, false);

        Game.resetKeyboard();

        if (Ugc.result != 0) {
            Game.message = Ugc.result();
            Game.messageNextState = Ugc.result == 4 ? 43 : 22;
            Game.setState(9);
            return false;
        }
        Game.eQuestions = new Vector(a.length);
        Game.eAnswers = new Vector(a.length);
        Game.eThemes = new Vector(a.length);

        Integer noTheme = new Integer(0);

        for (int i = 0; i < a.length; i++) {
            String s[] = Ugc.split(a[i], '\t');

            if (select_id) {
                externalQestionIds[i] = parseInt(s[1], 0);
            } else if (random && i == 0) {
                levelName = s[1];
            }

            eQuestions.addElement(s[0]);
            eAnswers.addElement(unpack(q[i]));
            eThemes.addElement(noTheme);
        }

        Game.externalLevelName = levelName;
        Game.externalLevelData = Game.packQuestions();
        Game.externalLevelId = id;

        Game.externalVote = select_id;
        Game.externalGameStart();
        // True only for a package that was not paid before, so the caller marks it as paid.
        return !isPayed;
    }

    private static void download(int currRow) {
        String s[] = Ugc.split(currentList[currRow], '\t');
        String levelName = s[0];
        // Rows have the form "name\tid\tflag", where flag "0" means not yet bought.
        int id = Integer.parseInt(s[1]);

        // The first attempt on an unbought package shows state 41 instead of downloading.
        if (!buyMsgShown && "0".equals(s[2])) {
            saveResources = true;
            Game.setState(41);
        } else if (downloadPackage(id, levelName, -1, !"0".equals(s[2]), false)) {
            //обновления данных о посуенном уровне
            s[2] = "1";
            currentList[currRow] = "";
            for (int j = 0; j < s.length; j++) {
                currentList[currRow] += s[j];
                if (j < s.length - 1) {
                    currentList[currRow] += "\t";
                }
            }
        }
    }

    private static void uploadHiScore(String name, boolean reback) {
        int score1 = 0, score2 = 0;
        if (timedGame) {
            score2 = currentScore();
        } else {
            score1 = currentScore();
        }
        try {
            Game.setState(11);
            boolean ok = true;
            int[] records = null;
            // Only non-zero scores are sent, to the normal or the timed table. ok reflects the
            // last submission.
            if (score1 != 0) {
                records = Ugc.submitScore_Reg("travel1", name, score1, false);
                if (records != null) {
                    globalRecordId_Normal = records[0];
                }
                ok = records != null;
            }
            if (score2 != 0) {
                records = Ugc.submitScore_Reg("travel2", name, score2, false);
                if (records != null) {
                    globalRecordId_Timed = records[0];
                }
                ok = records != null;
            }
            if (ok) {
                if (imGame == null) {
                    imGame = new ImageManager("/images/Game");
                }
                message = recordTitle + "\t\\42\n\n";
                if (!hideYourCraft) {
                    // For German on small screens the position lines are not indented.
                    boolean shift = !((smallScreen || gr128x_shift) && langID.compareTo("de") == 0);
                    String indent = shift ? " " : "";
                    message += positionCaption + ":\n";
                    // records[3], [2] and [1] hold the weekly, monthly and global positions.
                    message += indent + weekPos + "\t" + records[3] + "\n"
                            + indent + monthPos + "\t" + records[2] + "\n"
                            + indent + globalPos + "\t" + records[1];
                } else {
                    message += positionCaption + ": " + records[1];
                }
            } else {
                message = httpError;
            }
        } finally {
            // The finally block makes the message screen appear even if the upload throws.
            messageNextState = reback ? 31 : 2;
            Game.setState(8);
        }
    }

    private static boolean SmsSuccessfully = false;

    static String bsmsCOST, bsmsMSG, bsmsNUM, bsmsDCOST, bsmsDMSG, bsmsDNUM, bsmsSMSC;
    static String gsmsCOST, gsmsMSG, gsmsNUM, gsmsDCOST, gsmsDMSG, gsmsDNUM;
    private static boolean onlyGameAwards = false;
    private static boolean gr128x_shift = false;
    public static boolean saveResources = false;
    private static boolean buyMsgShown = false;
    public static int price = 15;
    static boolean forceUpdate, hideYourCraft = false;

    static boolean sendSMS(String url, String msg) {
        Game.setState(37);
        forceUpdate = true;
        final String smsUrl = url;
        final String smsText = msg;
        SmsSuccessfully = false;
        // commandExecuted is volatile because it is set from the sender thread and the timer
        // thread while this thread polls it.
        commandExecuted = false;
        final Timer timer = new Timer();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Game.SmsSuccessfully = SMSHandler.sendMessage(smsUrl, smsText);
                Game.commandExecuted = true;
                timer.cancel();
            }
        };
        musicForceDelay = true;
        // stop waiting after two minutes even if the sending thread hangs
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Game.commandExecuted = true;
                timer.cancel();
            }
        }, 120000L);
        thread.start();
        // This blocks the caller in 30 ms steps until the send finishes or the two-minute timer
        // fires. Either path cancels the timer.
        while (!commandExecuted) {
            Ugc.pause(30L);
        }
        musicForceDelay = false;
        Game.resetKeyboard();
        // The shared flag is cleared so a later call starts from false.
        boolean result = SmsSuccessfully;
        if (SmsSuccessfully) {
            SmsSuccessfully = false;
        }
        return result;
    }

    public static int getCountryCodeIndex() {
        String countriesCodes = bsmsSMSC;
        // Returns -2 when no country code list is loaded. It returns -1 when the SMSC is unknown
        // or matches no code.
        if (countriesCodes == null) {
            return -2;
        }
        String smsCC = Main.getSmsc();
        System.out.println("cc " + countriesCodes);
        System.out.println("smsc " + smsCC);
        if (smsCC == null) {
            return -1;
        }
        if (smsCC.startsWith("+")) {
            smsCC = smsCC.substring(1);
        }
        String[] countries = Ugc.split(countriesCodes, '|');
        for (int i = 0; i < countries.length; i++) {
            // The first matching prefix wins, so the order in the list matters. For example, SMSC
            // "+7912..." matches a code "7".
            if (smsCC.startsWith(countries[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Type 1 reads the g* settings and any other type reads the b* settings. what selects 0 for
     * message, 1 for number and 2 for cost.
     */
    static final String getSMSValue(int idxc, int what, int type) {
        String values = null;
        String value = null;
        switch (type) {
            case 1:
                switch (what) {
                    case 0:
                        values = gsmsMSG;
                        value = gsmsDMSG;
                        break;
                    case 1:
                        values = gsmsNUM;
                        value = gsmsDNUM;
                        break;
                    case 2:
                        values = gsmsCOST;
                        value = gsmsDCOST;
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (what) {
                    case 0:
                        values = bsmsMSG;
                        value = bsmsDMSG;
                        break;
                    case 1:
                        values = bsmsNUM;
                        value = bsmsDNUM;
                        break;
                    case 2:
                        values = bsmsCOST;
                        value = bsmsDCOST;
                        break;
                    default:
                        break;
                }
                break;
        }
        // Per-country values are '|' separated and indexed by idxc. With no list, or idxc below 0,
        // the default value is used. idxc must be within the list.
        if (values != null && idxc > -1) {
            String[] numbers = Ugc.split(values, '|');
            value = numbers[idxc];
        }
        return value;
    }

    static Hashtable $dprops = new Hashtable(7);

    public static final byte[] defTypeHero = {(byte) 0x68, 0x65, 0x72, 0x6F};

    public static final byte[] defYCU = {104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 117, 115, 101, 114, 115, 47, 97, 112, 105};

    private static int IQ[] = new int[2];

    /**
     * Returns false for a null url, a url without the expected prefix, or any failure while
     * decoding the stored property.
     */
    public static boolean needParamsCheck(final String url, final String check, final int r) {
        if (url == null || !url.startsWith(new String(defYCU))) {
            return false;
        }
        try {
            String defPurch = (String) $dprops.get(check);
            defPurch = new String(Main.hexToBytes(defPurch, r, !true));
            return defPurch.equals(new String(defTypeHero));// hero game detector
        } catch (Exception e) {
            return false;
        }
    }

    private static int awardsSelector = -1, awardsCount = 7;
    private static String[] awardStatuses, awardDesc;
    static String awards = "0000000";

    private static void awardsInit(int awardsVar) {
        if (!onlyGameAwards) {
            // The layout is picked by screen shape. H - W > 30 means a clearly tall portrait
            // screen.
            if (!smallScreen && H - W > 30) {
                awardXY = new short[]{88, 550, 240, 470, 130, 390, 210, 300, 88, 120, 268, 120, 178, 100};
            } else if (!smallScreen && W > H) {
                awardXY = new short[]{120, 550, 230, 490, 100, 400, 200, 350, 88, 135, 268, 135, 178, 120};
            } else if (!smallScreen) {
                awardXY = new short[]{88, 550, 230, 450, 130, 400, 230, 320, 88, 140, 268, 140, 178, 120};
            } else {
                awardXY = new short[]{88, 550, 240, 500, 130, 400, 230, 350, 88, 140, 268, 140, 178, 120};
            }
        } else {
            awardXY = new short[]{88, 500, 240, 400, 130, 280, 180, 140};
            awardsCount = 4;
        }
        awardsBack = ImageManager.load("/images/avard", 2);
        // With awardsVar 2 these images stay null, and awardsDraw skips them.
        if (awardsVar != 2) {
            awardHi = ImageManager.load("/images/avard_hi");
        }
        if (awardsVar != 2) {
            podlozhka = ImageManager.load("/images/iq_podlozhka");
        }
        imAwards = new ImageManager("/images/awards", true, 1);
        // The title shows the higher of the two IQ values.
        awardTitle = sIQ + ": " + Math.max(IQ[0], IQ[1]);
        imCommon = new ImageManager("/images/common");
        if (!hasAwards()) {
            awardMessage = noAwardsMsg;
        }
        showCursor = true;
    }

    private static void awardsFree() {
        podlozhka = null;
        awardsBack = null;
        imAwards = null;
        awardHi = null;
        imCommon = null;
        awardTitle = null;
        awardMessage = null;
        awardXY = null;
    }

    private static void awardsDraw(Graphics g) {
        drawImageWithBorder(g, awardsBack, W2, H2, 3, 0);
        int q = imAwards.animationW(6) >> 1;
        int xs = Integer.MIN_VALUE, ys = Integer.MIN_VALUE;
        for (int i = 0; i < awardsCount; i++) {
            // positions are given for a 360x640 screen
            int x = awardXY[i + i] * W / 360;
            // Both axes scale linearly from the 360x640 layout. For example, y=550 on a
            // 1280-pixel-high screen lands at 550*1280/640 = 1100.
            int y = awardXY[i + i + 1] * H / 640;
            if (i == awardsSelector) {
                xs = x;
                ys = y;
            }
            // An award counts as earned when its character in awards is anything but '0'. A string
            // shorter than awardsCount leaves the remaining awards off.
            boolean on = i < awards.length() && awards.charAt(i) != '0';
            if (awardHi != null && on && i < 4) {
                g.drawImage(awardHi, x, y, 3);
            }
            // Awards that are not earned use the frame seven further on in the sheet.
            imAwards.drawAnimation(g, i + (on ? 0 : 7), x, y, 0, frame, pX, pY);
            // The hit area is a square of side 2q centred on the award. The pointer is reset to
            // MIN_VALUE so one tap opens the award only once, through virtualKey 5.
            if (pX >= x - q && pX < x + q && pY >= y - q && pY < y + q) {
                showCursor = false;
                awardsSelector = i;
                virtualKey = 5;
                pY = pX = Integer.MIN_VALUE;
            }
        }
        int ph = fh;
        if (podlozhka != null) {
            g.drawImage(podlozhka, W2, 0, 17);
            ph = podlozhka.getHeight();
        }
        currentFont.drawString(g, awardTitle, W2, ph > fh ? ph >> 1 : fh >> 1, 3);
        drawButtons(g, nullBack);
        if (showCursor) {
            g.setColor(0xFFFFFF);
            // The corner marks move outward and back with the frame counter. forceUpdate stays set
            // so this animation keeps redrawing.
            int f = saw(frame >> 1, 3);
            imAwards.drawAnimation(g, 26, xs - q - f, ys - q - f, 0, 0);
            imAwards.drawAnimation(g, 23, xs + q + f, ys - q - f, 0, 0);
            imAwards.drawAnimation(g, 25, xs - q - f, ys + q + f, 0, 0);
            imAwards.drawAnimation(g, 24, xs + q + f, ys + q + f, 0, 0);
            forceUpdate = true;
        }
        if (awardMessage != null) {
            int minw = imAwards.animationW(14);
            int margin;
            if (largeScreen) {
                margin = correct(minw);
            } else if (!smallScreen) {
                margin = correct(minw >> 1);
            } else {
                margin = 4;
            }
            // With no Graphics this call is used only to get the text height. That height sizes
            // the frame before anything is drawn.
            int h = drawText(null, awardMessage, 0, 0, W - margin) + fh;
            drawAwardFrame(g, 0, H2 - (h >> 1), W, h);
            // the message is typed out one character per frame
            int l = Math.min(frame, awardMessage.length());
            drawText(g, awardMessage, 0, l, margin > 0 ? margin >> 1 : 0, H2 - (h >> 1) + fh2, W - margin);
            // Redrawing continues until every character of the message is on screen.
            forceUpdate |= l < awardMessage.length();
        }
    }

    private static void awardsProcess() {
        // Any key or any touch (pX >= 0) first closes an open message. Only a further input moves
        // the selection.
        if (key != 0 || pX >= 0) {
            play(2);
            if (awardMessage != null) {
                awardMessage = null;
                forceUpdate = true;
            } else {
                switch (key) {
                    case 1:
                    case 4:
                        // When the cursor is hidden after a touch, the first press only shows it
                        // again without moving.
                        if (awardsSelector < awardsCount - 1 && showCursor) {
                            awardsSelector++;
                        }
                        forceUpdate = true;
                        showCursor = true;
                        break;
                    case 2:
                    case 3:
                        if (awardsSelector > 0) {
                            awardsSelector--;
                        }
                        forceUpdate = true;
                        showCursor = true;
                        break;
                    case 5:
                        if (awardsSelector >= 0) {
                            // A selection outside the award range clears the message rather than
                            // indexing awardStatuses.
                            if (awardsSelector >= awardsCount) {
                                awardMessage = null;
                            } else {
                                awardMessage = awardStatuses[awardsSelector] + "\n\n" + awardDesc[awardsSelector];
                            }
                            frame = 0;
                            forceUpdate = true;
                        }
                        break;
                    case 7:
                        setState(2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void drawAwardFrame(Graphics g, int x, int y, int w, int h) {
        int minw = imAwards.animationW(14) + imAwards.animationW(16);
        int minh = imAwards.animationH(14) + imAwards.animationH(20);
        if (w < minw) {
            // A box smaller than the corner pieces is widened around its centre. For example, w=40
            // and minw=60 shifts x by -10.
            x += (w - minw) >> 1;
            w = minw;
        }
        if (h < minh) {
            y += (h - minh) >> 1;
            h = minh;
        }
        int t = imAwards.animationH(15);
        int b = imAwards.animationH(21);
        int l = imAwards.animationW(17);
        int r = imAwards.animationW(19);
        imAwards.drawAnimation(g, 14, x, y, 0, frame);
        imAwards.drawAnimation(g, 16, x + w, y, 8, frame);
        imAwards.drawAnimation(g, 20, x, y + h, 32, frame);
        imAwards.drawAnimation(g, 22, x + w, y + h, 40, frame);
        // Edges and the middle are filled only when there is space between the corners, so a
        // minimum-size box is drawn from the four corners alone.
        if (w > minw && h > minh) {
            imAwards.fill(g, 18, x + l, y + t, w - l - r, h - t - b);
        }
        if (w > minw) {
            imAwards.fill(g, 15, x + l, y, w - l - r, 0);
        }
        if (w > minw) {
            imAwards.fill(g, 21, x + l, y + h - b, w - l - r, 0);
        }
        if (h > minh) {
            imAwards.fill(g, 17, x, y + t, 0, h - t - b);
        }
        if (h > minh) {
            imAwards.fill(g, 19, x + w - r, y + t, 0, h - t - b);
        }
    }

    private static boolean timedGame;
    private static int fh, fh2;
    private static String marks = null;
    private static int questionNumber;
}
