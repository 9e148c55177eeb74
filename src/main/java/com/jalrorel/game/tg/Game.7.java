package com.jalrorel.game.tg;

import java.util.Vector;

public final class Game {
    static boolean tinyScreen;
    static boolean smallScreen;
    static boolean mediumScreen;
    public static int W;
    public static int H;
    private static int key;
    private static int pX;
    private static int pY;
    private static int virtualKey;
    private static int frame;
    private static int helpX;
    private static int state = 0;
    private static boolean music;
    private static boolean sound;
    private static boolean inHiScore;
    private static boolean timedGame;
    private static boolean continueAllowed;
    private static long lastClickTime = 0L;
    private static int selectedQuestion;
    private static int messageNextState;
    public static int nextState = -1;
    private static int menuActive;
    private static int menuYOff;
    private static int menuScroll;
    private static boolean menuAutoscroll;
    private static String menuQuestion;
    private static String[] menuText;
    private static int[] menuTextTab;
    private static String[] menuAnswers;
    private static boolean[] menuHide;
    private static String[] menuLang;
    private static boolean menuSimple;
    private static int menuMaxW1;
    private static int menuMaxW2;
    private static ImageManager imMenu;
    private static Image menuBack;
    private static ImageFont ifMenu;
    private static int menuPlaneH;
    private static int buttonH;
    private static String tfQuestion = null;
    public static String message;
    public static String gameID = null;
    private static String moreGamesLink = null;
    public static int globalRecordId_Normal = -1;
    public static int globalRecordId_Timed = -1;
    private static boolean soundOn = true;
    private static boolean musicOn = true;
    static boolean GRAPHICS_SHIFT_LG_PATCH = false;
    static boolean GRAPHICS_ICON_SHIFT_PATCH = false;
    static boolean GRAPHICS_ANDROID_SHIFT_PATCH = false;
    static boolean hideYourCraft = false;
    static boolean enabledYourCraft = false;
    private static boolean gr128x_shift = false;
    private static boolean needFingerTouchControl = false;
    private static boolean defaultFont = false;
    static boolean awardsIsSync = false;
    private static String terminate;
    private static String forumq;
    private static String suremy;
    private static String surefav;
    private static String inHi;
    private static String supportq;
    private static String soundQ;
    private static String exitGame;
    private static String[] yesNo;
    private static String[] okBack;
    private static String[] nullBack;
    private static String resetq;
    private static String wapRecordsWarn;
    private static String httpRecordsWarn;
    private static String uploadQuestionq;
    private static String profileQuestion;
    private static String ratingQuestion;
    private static String awardLostq;
    private static String answers;
    private static String loading;
    private static Vector favName;
    private static Vector favData;
    private static Vector favId;
    private static String[] gameType;
    private static String[] userNormal;
    private static String[] userTimed;
    private static int editorMode;
    private static int emCursor;
    private static int fh;
    private static ImageFont currentFont;
    private static int overwriteTrack;
    static boolean authOk;
    private static short[] menuRect = {0, 0, 0, 0};

    private static void processRecordCommands() {
        switch (menuActive) {
            case 0: {
                inHiScore = true;
                nextState = 30;
                overwriteTrack = 13;
                setState(15);
                return;
            }
            case 1: {
                setState(3);
                menuInit(resetq, yesNo);
                return;
            }
            case 2: {
                setState(3);
                if (Game.enabledYourCraft && Game.hideYourCraft) {
                    menuInit(Game.httpRecordsWarn, yesNo);
                    return;
                }
                // The HTTP table is used only when YourCraft is both enabled and hidden; otherwise
                // the WAP page is offered.
                menuInit(wapRecordsWarn, yesNo);
                return;
            }
            default: {
                setState(17);
                menuInit(gameType, okBack, false);
                // gameType must have at least four entries, because entries 2 and 3 are hidden
                // right after menuInit sizes menuHide.
                Game.menuHide[3] = true;
                Game.menuHide[2] = true;
            }
        }
    }

    private static void processSettings() {
        switch (menuActive) {
            case 0: {
                // Presses closer than 500 ms apart are ignored, so one tap cannot step the cycle
                // twice. The cycle is music, then sound (only if soundOn, else off), then off,
                // then music or sound as musicOn and soundOn allow.
                if (System.currentTimeMillis() - Game.lastClickTime >= 500L) {
                    if (music) {
                        music = false;
                        if (soundOn) {
                            sound = true;
                        }
                    } else if (sound) {
                        music = false;
                        sound = false;
                    } else if (musicOn) {
                        music = true;
                        sound = false;
                    } else if (soundOn) {
                        sound = true;
                        music = false;
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            }
            case 2: {
                setState(17);
                menuInit(menuLang, okBack, true);
                break;
            }
            case 3: {
                messageNextState = 20;
                setState(13);
                break;
            }
            default: {
                setState(2);
            }
        }
        // This runs after every case, so the sound flag and music always match the current
        // settings.
        SoundManager.SoundIsOn = sound || music;
        if (music) changeMusic(0, state);
        else changeMusic(1, -1);
    }

    private static void processMainMenu() {
        // Back from the main menu acts like choosing the exit entry.
        if (menuActive < 0) {
            menuActive = 10;
        }
        switch (menuActive) {
            case 0: {
                loading();
                continueGame();
                Game.gameInit(true);
                break;
            }
            case 1: {
                setState(23);
                break;
            }
            case 7: {
                setState(12);
                StringManager.stringManagerLoad("/text/help");
                // The help text must be read before stringManagerFree releases the loaded strings.
                String helpText = StringManager.getProperty("HELPTEXT", true);
                helpInit(StringManager.loadTextFromString(helpText), 0);
                StringManager.stringManagerFree();
                break;
            }
            case 6: {
                // Unsynced awards for an authorised user go through state 34 first; nextState
                // brings the flow back to 29.
                if (!awardsIsSync && Game.authOk) {
                    nextState = 29;
                    setState(34);
                } else {
                    setState(29);
                }
                break;
            }
            case 3: {
                setState(20);
                break;
            }
            case 8: {
                setState(3);
                menuInit(tfQuestion, yesNo);
                break;
            }
            case 4: {
                setState(17);
                menuInit(gameType, okBack, false);
                Game.menuHide[3] = true;
                Game.menuHide[2] = true;
                // The cursor is forced to the first entry instead of the one restoreCursor
                // returned.
                menuActive = 0;
                break;
            }
            case 9: {
                setState(24);
                break;
            }
            case 2: {
                if (moreGamesLink == null) break;
                Game.openWapUrl(moreGamesLink);
                break;
            }
            case 10: {
                setState(3);
                menuInit(exitGame, yesNo);
            }
        }
    }

    private static void processQuestion() {
        // Questions are matched by String identity, so menuQuestion must be the very String object
        // passed to menuInit. A question that matches none of them falls through to the last
        // branch, which starts a game.
        if (menuQuestion == wapRecordsWarn) {
            // A negative menuActive is taken as declining; zero or above confirms.
            if (menuActive >= 0) {
                String url;
                if (authOk) setState(11);
                if (!timedGame) {
                    url = Ugc.getWapScoreUrl("travel1", Game.globalRecordId_Normal);
                } else {
                    url = Ugc.getWapScoreUrl("travel2", Game.globalRecordId_Timed);
                }
                Game.openWapUrl(url);
            }
            setState(30);
        } else if (menuQuestion == Game.httpRecordsWarn) {
            if (menuActive >= 0) {
                setState(11);
                String[][] scores = Ugc.getHttpScore(timedGame, false);
                if (scores != null) {
                    String[] table = new String[0];
                    for (int i = 0; i < scores.length; ++i) {
                        // Each row holds rank, name, numeric score and a marker. parseInt throws
                        // if the score column is not a number. A "*" marker prefixes the line with
                        // "%*%".
                        table = Game.appendScore(table, ("*".equals(scores[i][3]) ? "%*%" : "") + scores[i][0] + ". " + scores[i][1], Integer.parseInt(scores[i][2]), false);
                    }
                    Game.nextState = 30;
                    Game.setState(27);
                    Game.menuInit(table, Game.nullBack, true);
                } else {
                    // A zero result has no text of its own, so a fixed message is shown instead.
                    if (Ugc.result == 0) {
                        message = Ugc.toText(1);
                    } else {
                        message = Ugc.result();
                    }
                    messageNextState = 30;
                    setState(9);
                }
            } else {
                setState(30);
            }
        } else if (menuQuestion == exitGame) {
            if (menuActive == 0) Main.self.destroyApp(false);
            else setState(2);
        } else if (menuQuestion == tfQuestion) {
            if (menuActive == 0) setState(33);
            else setState(2);
        } else if (menuQuestion == ratingQuestion) {
            if (menuActive >= 0) Game.voteInit(2);
            else Game.setState(22);
        } else if (menuQuestion == profileQuestion) {
            if (menuActive == 0) {
                Game.simpleInit();
                Game.openWapUrl(Ugc.getProfileUrl());
            }
            Game.setState(22);
        } else if (menuQuestion == awardLostq) {
            if (menuActive >= 0) {
                Game.clearAwards();
                Game.checkAuth("1".equals(Ugc.regParams[3]), true, nextState == 31);
            } else {
                // Declining restores the credentials kept in regParams. nextState -1 means return
                // to the main menu; any other value is consumed and reset.
                Ugc.login = Ugc.regParams[0];
                Ugc.password = Ugc.regParams[1];
                switch (nextState) {
                    case -1: {
                        Game.setState(2);
                        break;
                    }
                    default: {
                        Game.setState(nextState);
                        nextState = -1;
                    }
                }
            }
        } else if (menuQuestion == uploadQuestionq) {
            editorMode = menuActive < 0 ? 1 : 16;
            Game.setState(22);
        } else if (menuQuestion == inHi) {
            if (menuActive == 0 && key != 5) {
                if (!Game.enabledYourCraft) {
                    Game.uploadHiScore(Ugc.localName, false);
                } else {
                    Game.uploadHiScore(Game.authOk ? Ugc.login : Ugc.localName, false);
                }
            } else {
                Game.setState(2);
            }
        } else if (menuQuestion == soundQ) {
            if (menuActive == 0 && musicOn) {
                music = true;
                sound = false;
            } else if (menuActive == 0 && soundOn) {
                music = false;
                sound = true;
            } else {
                music = false;
                sound = false;
            }
            SoundManager.SoundIsOn = sound || music;
            Game.setState(2);
        } else if (menuQuestion == terminate) {
            if (menuActive < 0) {
                Game.setState(23);
            } else {
                // Clearing the "g" record and continueAllowed together means the old game cannot
                // be resumed.
                Main.clearRecords("g");
                continueAllowed = false;
                Game.newGame();
                Game.setState(5);
            }
        } else if (menuQuestion == surefav) {
            if (menuActive >= 0) {
                // Favorites are reloaded first, and all three vectors lose the same index, so they
                // stay parallel before saving. Vector throws if emCursor is out of range.
                Game.loadFavorites();
                favName.removeElementAt(emCursor);
                favData.removeElementAt(emCursor);
                favId.removeElementAt(emCursor);
                Game.saveFavorites();
            }
            Game.setState(22);
        } else if (menuQuestion == suremy) {
            if (menuActive >= 0) {
                Game.deleteQuestion(selectedQuestion);
            }
            Game.setState(22);
        } else if (menuQuestion == forumq) {
            if (menuActive >= 0 && Ugc.forumUrl != null) {
                Game.openWapUrl(Ugc.forumUrl + "/" + gameID + "/");
            }
            Game.setState(22);
        } else if (menuQuestion == resetq) {
            if (menuActive >= 0) {
                if (timedGame) {
                    userTimed = Game.defaultScore();
                } else {
                    userNormal = Game.defaultScore();
                }
                Game.saveOptions();
            }
            Game.setState(30);
        } else if (menuQuestion == supportq) {
            if (menuActive >= 0) {
                Main.support = true;
                Main.self.destroyApp(true);
            } else {
                Game.setState(24);
            }
        } else {
            Game.loading();
            Game.gameInit(false);
        }
    }

    public static int drawText(Graphics g, String s, int x, int y, int w) {
        return Game.drawTextIMG(g, s, 0, s.length(), x, y, w, null, true);
    }

    public static int drawText(Graphics g, String s, int off, int len, int x, int y, int w) {
        return Game.drawTextIMG(g, s, off, len, x, y, w, null, true);
    }

    public static int drawTextIMG(Graphics g, String s, int off, int len, int x, int y, int w, ImageManager im, boolean center) {
        int b = 0;
        int e = 0;
        int i = off;
        int cw = 0;
        int ew = 0;
        int xoff = 0;
        boolean draw = false;
        boolean tab = false;
        int rightColumn = 0;
        if (im != null) {
            // reserve room for the icon of a right-aligned "\t\<id>" entry
            int patch = s.indexOf("\t\\");
            if (patch >= 0) {
                patch += 2;
                rightColumn = im.animationW(Game.parseInt(s, patch)) + (Game.GRAPHICS_ICON_SHIFT_PATCH ? Game.currentFont.stringWidth("W") : 0);
            }
        }
        // Scans characters from off up to index len, wrapping at tabs, newlines, icon escapes,
        // spaces or width overflow. With g null nothing is drawn, so the call only measures
        // height. The returned y is already one line below the last one: three lines with fh 12
        // from y 0 return 36.
        while (i < len) {
            char c = s.charAt(i);
            switch (c) {
                case '\t': 
                case '\n': 
                case '\\': {
                    draw = true;
                    e = i;
                    ew = cw;
                    break;
                }
                // No break here, so a space falls through and its width is still added. The wrap
                // point e lies after the space, but ew holds the width before it, so trailing
                // spaces are drawn yet ignored when centering.
                case ' ': {
                    e = i + 1;
                    ew = cw;
                }
                default: {
                    cw += Game.currentFont.substringWidth(s, i, 1);
                    break;
                }
            }
            ++i;
            if (i == len) {
                draw = true;
                c = 10;
                e = i;
                ew = cw;
            }
            // rightColumn narrows the wrap width so wrapped text stays clear of the right-aligned
            // icon.
            if (cw >= w - rightColumn) {
                draw = true;
                c = 10;
                // No space or control character since the line began, so the word is cut mid-way
                // at the current character.
                if (e == b) {
                    e = i;
                    ew = cw;
                }
            }
            if (draw) {
                draw = false;
                // Lines outside the screen height are skipped but still advance y, so scrolled
                // text keeps its layout.
                if (g != null && Game.fh + y > 0 && y < H) {
                    if (center) {
                        // For example, w 100 and ew 60 give a 20 pixel left offset.
                        xoff = w - ew >> 1;
                    } else if (tab) {
                        xoff = w - ew;
                    } else {
                        xoff = 0;
                    }
                    Game.currentFont.drawSubstring(g, s, b, e - b, x + xoff, y, 0);
                }
                b = e;
                switch (c) {
                    case '\t': {
                        tab = true;
                        break;
                    }
                    case '\n': {
                        tab = false;
                        y += Game.fh;
                        break;
                    }
                    // The icon id is the decimal number just after the backslash. Its digits are
                    // skipped even when nothing is drawn, so they never show as text.
                    case '\\': {
                        int animId = Game.parseInt(s, i);
                        i = Game.skipInt(s, i);
                        if (g == null || im == null) break;
                        if (animId >= im.animationCount()) break;
                        int yoff = Game.fh - im.animationH(animId);
                        // After a tab the icon is anchored at x + w with anchor 8, so it sits at
                        // the right edge.
                        if (tab) {
                            im.drawAnimation(g, animId, x + w, yoff + y - (Game.defaultFont ? 0 : 0), 8, frame);
                        } else {
                            im.drawAnimation(g, animId, x, yoff + y - (Game.defaultFont ? 0 : 0), 0, frame);
                        }
                        b = i;
                        break;
                    }
                }
                // Width carried into the next line is the part already scanned past the break
                // point, not zero.
                cw = Game.currentFont.substringWidth(s, b, i - b);
            }
        }
        return y;
    }

    private static void menuInit(String[] text, String[] answers, boolean simple) {
        Game.menuText = text;
        Game.menuTextTab = null;
        Game.menuQuestion = null;
        Game.menuAnswers = answers;
        Game.menuSimple = simple;
        Game.menuReset();
    }

    private static void menuInit(String question, String[] answers) {
        Game.menuText = null;
        Game.menuTextTab = null;
        Game.menuQuestion = question;
        Game.menuAnswers = answers;
        Game.menuSimple = false;
        Game.menuReset();
    }

    private static void menuReset() {
        // menuHide is rebuilt on every init, so entries hidden by the caller must be set after
        // menuInit.
        menuActive = Game.restoreCursor(menuText);
        menuHide = null;
        if (Game.menuText != null) {
            Game.menuHide = new boolean[Game.menuText.length];
        }
        // Menu images load lazily and stay cached until menuFree drops them.
        if (imMenu == null) {
            imMenu = new ImageManager("/images/Menu");
        }
        if (Game.menuBack == null) {
            Game.menuBack = ImageManager.load("/images/back_menu", 2);
        }
        // 20 pixels are removed only for non-simple menus with the Android shift patch. Simple
        // menus then override the height with one text line, or two for touch control.
        Game.menuPlaneH = imMenu.animationH(8) - (!(Game.menuSimple || !Game.GRAPHICS_ANDROID_SHIFT_PATCH) ? 20 : 0);
        if (Game.menuSimple) {
            Game.menuPlaneH = Game.needFingerTouchControl ? Game.fh * 2 : Game.fh;
        }
        buttonH = imMenu.animationH(5);
        menuYOff = 0;
        menuScroll = 0;
        menuAutoscroll = true;
        if (Game.menuText != null && Game.menuSimple) {
            Game.menuTextTab = new int[Game.menuText.length];
            Game.menuMaxW1 = 0;
            Game.menuMaxW2 = 0;
            int i = 0;
            while (i < Game.menuText.length) {
                String s = Game.menuText[i];
                // menuTextTab holds the tab index, or -1 when there is none. Column 1 width covers
                // the text before the tab; column 2 covers the tab and everything after it.
                int tabIndex = s.indexOf(9);
                int l = s.length();
                Game.menuTextTab[i] = tabIndex;
                int tab = tabIndex >= 0 ? tabIndex : l;
                Game.menuMaxW1 = Math.max(Game.menuMaxW1, Game.currentFont.substringWidth(s, 0, tab));
                Game.menuMaxW2 = Math.max(Game.menuMaxW2, Game.currentFont.substringWidth(s, tab, l - tab));
                ++i;
            }
        }
    }

    private static void menuFree() {
        Game.menuBack = null;
        imMenu = null;
        Game.menuAnswers = null;
        Game.menuText = null;
        Game.menuHide = null;
        Game.menuTextTab = null;
    }

    private static void drawFrame(Graphics g, boolean hasCorners) {
        Game.imMenu.fill(g, 15, 0, 0, W, 0);
        Game.imMenu.fill(g, 4, 0, H - Game.imMenu.animationH(4), W, 0);
        // Corners are drawn when asked for or in landscape. In help states 12 and 16 the left
        // corner appears only when helpX > 0 and the default font is off.
        if (hasCorners || W > H) {
            if (state != 12 && state != 16) {
                Game.imMenu.drawAnimation(g, 7, 0, 0, 0, frame);
            } else if (helpX > 0 && !Game.defaultFont) {
                Game.imMenu.drawAnimation(g, 7, 0, 0, 0, frame);
            }
            Game.imMenu.drawAnimation(g, 10, W, 0, 8, frame);
        }
    }

    private static void drawScrolledText(Graphics g, String s, int x, int y, int w, int anchor) {
        ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
        int tw = font.stringWidth(s);
        // Text wider than w is clipped and shifted by calcShift. The clip is then reset to the
        // full screen, so any clip the caller set is lost.
        if (tw > w) {
            g.setClip(x, y, w, font.getHeight());
            int shift = Game.calcShift(tw, w);
            font.drawString(g, s, x - shift, y, 0);
            g.setClip(0, 0, W, H);
        } else {
            // Anchor bit 8 right-aligns the text and bit 1 centers it within w.
            if ((anchor & 8) != 0) {
                x += w - tw;
            }
            font.drawString(g, s, (anchor & 1) != 0 ? x + (w - tw >> 1) : x, y, 0);
        }
    }

    private static void drawButtons(Graphics g, String[] text) {
        // With no labels both button frames are drawn without pointer hit tests.
        if (text == null) {
            imMenu.drawAnimation(g, 5, 0, H, 32, frame);
            Game.imMenu.drawAnimation(g, 6, W, H, 40, frame);
        } else {
            Game.imMenu.getObject(5, 0, 0, menuRect);
            int wlim = imMenu.animationW(6) - 3;
            int y = H - Game.imMenu.animationH(5) + menuRect[1];
            ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
            // On the listed layouts the label is raised so it ends at H. For example, H 128, y 120
            // and font height 12 raise y by 4 to 116.
            if ((Game.smallScreen || Game.gr128x_shift || Game.defaultFont && Game.mediumScreen) && font.getHeight() + y > H) {
                y -= font.getHeight() + y - H;
            }
            int x = Game.tinyScreen ? 0 : 2;
            if (text[0] != null) {
                // A pointer hit on a button frame turns into virtualKey 6 for the left button and
                // 7 for the right.
                if (Game.imMenu.drawAnimation(g, 5, 0, H, 32, frame, pX, pY)) {
                    virtualKey = 6;
                }
                // A label fitting within wlim + 2 pixels is drawn directly; longer ones scroll
                // within wlim.
                if (font.stringWidth(text[0]) <= wlim + 2) {
                    font.drawString(g, text[0], x, y, 0);
                } else {
                    Game.drawScrolledText(g, text[0], x, y, wlim, 0);
                }
            }
            if (text[1] != null) {
                if (Game.imMenu.drawAnimation(g, 6, W, H, 40, frame, pX, pY)) {
                    virtualKey = 7;
                }
                if (font.stringWidth(text[1]) <= wlim + 2) {
                    font.drawString(g, text[1], W - x, y, 8);
                } else {
                    Game.drawScrolledText(g, text[1], W - x - wlim, y, wlim, 8);
                }
            }
        }
    }

    private static void drawBC(Graphics g, String s) {
        ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
        // The LG shift patch lifts the text 3 pixels higher above the bottom edge.
        int h = font.getHeight() + (Game.GRAPHICS_SHIFT_LG_PATCH ? 3 : 0);
        int x = 2;
        font.drawString(g, s, x, H - h, 0);
    }
}
