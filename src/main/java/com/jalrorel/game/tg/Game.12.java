package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Game {

    public static int H, H2, W, W2, W4;
    private static int
            score, key, pX, pY, frame,
            key2Right, questionNumber,
            sX, ssX, sBU, sBB, sBL, sBR, shW, shH, cursorI, cursorJ,
            minLevel, maxLevel, currentLevel, PASS_POINTS, POINTS1, POINTS2,
            sY, ssY, frame2, dX, dY, showW, showH, showX, showY,
            fh, fh2, virtualKey;
    private static boolean
            answer, timedGame, showCursor,
            update, autoScroll, zoom, externalVote;
    private static boolean autoScroll2 = true;
    private static String scoreString, gameEnd, externalLevelName;
    private static boolean[] levelHilight, passedLevels;
    private static int[] starX, starY, starF, iconX, iconY, rightAnswers;
    private static String[] levelDescription;
    private static int timeLeft;
    private static byte vote;
    private static Image currentMap, nextMap, messageBack, messagePanel;
    private static String loading;
    private static ImageManager imTours, imTours2, imCommon;
    private static byte[][] alpha;
    private static short[] menuRect = {0, 0, 0, 0};
    private static String _1_9 = "123456789";
    private static byte[] stickerAlignment = {0, 0, 2, 1, 0, 0, 0, 6, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0};

    public static byte[] activateURLRes = {0x0f, 0x12, 0x51, 9, 14, 21, 34, 30, 'a', 17};

    private static void gameProcess() {
        if (vote > 0) {
            voteProcess();
            return;
        }

        /* patched Android.CRC32 defence */
        int result = Integer
                .parseInt((String) $dprops.get(new String(CRC32_DEFENCE_KEY)));
        if (result > 0) {
            System.out.println("PROCESS " + "Android.CRC32" + "[start]: " + result);
            defenceCrashed++;
            // Values above 1000 drop by 100 per frame and stop once they are 1000 or less; for
            // example 1250 goes to 1150, then 1050, then 950.
            if (result > 1000) {
                $dprops.put(new String(CRC32_DEFENCE_KEY), "" + (result - 100));
            }
        }

        if (Keyboard.cheatMode > 0) {

            // Cheats are ignored on external levels and the request is dropped.
            if (externalLevelName != null) {
                Keyboard.cheatMode = 0;
            } else {
                // unknown cheat codes fall through to the normal processing
                boolean cheatDone = true;
                try {
                    switch (Keyboard.cheatMode) {
                        case 1: // win
                            score = PASS_POINTS;
                            key2Right = 0x07;
                            questionNumber = 7;
                            nextLevel();
                            break;
                        case 2: // Answer
                            if (gameSelectNextQuestion()) {
                                key2Right++;
                                // A timed game earns 5 fewer points per answer, and question 6 is
                                // counted twice.
                                score += POINTS1 + POINTS2 + (timedGame ? -5 : 0);
                                if (questionNumber == 6) {
                                    key2Right++;
                                    score += POINTS1 + POINTS2 + (timedGame ? -5 : 0);
                                }
                                scoreString = Integer.toString(score);
                                gameLoadQuestion();
                                preinit(false);
                                if (!GRAPHICS_PERMANENT_MAP_PATCH) {
                                    currentMap = gameLoadMap();
                                } else {
                                    currentMap = gameLoadMapExtreme(false);
                                }
                                scrollToCenter();
                            }
                            forceUpdate = true;
                            break;
                        case 3: // defence test
                            showDefenceTest = !showDefenceTest;
                            break;
                        default:
                            cheatDone = false;
                            break;
                    }

                } finally {
                    Keyboard.cheatMode = 0;
                }
                if (cheatDone) {
                    return;
                }
            }
        }

        if ($d$items[0] > 1000) {
            $d$items[0] -= 100;
        }

        if ($d$items[4] > 1000) {
            $d$items[4] -= 100;
        }

        if (!answer) {
            scrollToCursor();
        }
        int dx = 0, dy = 0;

        if (answer && externalLevelName == null) {
            // The revealed area must fit inside the scroll borders with a 4-pixel margin, or the
            // checks below would keep pushing both ways.
            showW = StringManager.limit(showW, 0, sBR - sBL - 4);
            showH = StringManager.limit(showH, 0, sBU - sBB - 4);
        }

        // Scroll 4 pixels per frame toward keeping the shown rectangle inside the borders;
        // opposite corrections on one axis cancel out.
        if (sX + showX < sBL) {
            dx += 4;
        }
        if (sX + showX + showW > sBR) {
            dx -= 4;
        }
        if (sY + showY < sBU) {
            dy += 4;
        }
        if (sY + showY + showH > sBB) {
            dy -= 4;
        }
        sX += dx;
        sY += dy;
        update = dx != 0 || dy != 0 || answer || zoom;

        // The answer stays on screen for more than 50 frames before the game moves on.
        if (answer && frame > 50) {
            if (externalLevelName != null && externalVote) {
                voteInit(1);
            } else {
                gameEnd();
            }
        } else if (zoom && frame > 6) {
            frame = 0;
            currentMap = nextMap;
            nextMap = null;
            cursorJ = 1;
            cursorI = 1;
            scrollToCenter();
            zoom = false;
        } else {
            // The clock ticks once every 25 frames. Paused frames still redraw but do not count
            // down. Time runs out only below zero, so a value of 0 allows one more tick.
            if (timedGame && !answer && frame % 25 == 0) {
                if (!Main.statePaused && !Main.stateTimeout) {
                    timeLeft--;
                }
                forceUpdate = true;
                if (timeLeft < 0) {
                    timeout();
                    play(5);
                }
            }
            switch (key) {
                case 3: // влево
                    // The first arrow press only shows the cursor, without moving it.
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorI > 0) {
                        cursorI--;
                        scrollToCursor();
                    }
                    break;
                case 4: // вправо
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorI < 2) {
                        cursorI++;
                        scrollToCursor();
                    }
                    break;
                case 1: // вверх
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorJ > 0) {
                        cursorJ--;
                        scrollToCursor();
                    }
                    break;
                case 2: // вниз
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorJ < 2) {
                        cursorJ++;
                        scrollToCursor();
                    }
                    break;
                case 5: // выбор
                    if (!showCursor) {
                        showCursor = true;
                        scrollToCursor();
                        break;
                    }
                    // The cursor walks a 3x3 grid mapped row by row onto "1".."9"; for example
                    // cursorI = 2, cursorJ = 1 gives index 5, which is '6'.
                    pressed(_1_9.charAt(cursorI + cursorJ * 3));
                    showCursor = false;
                    break;
                case 11: // 1
                    showCursor = false;
                    pressed('1');
                    break;
                case 12: // 2
                    showCursor = false;
                    pressed('2');
                    break;
                case 13: // 3
                    showCursor = false;
                    pressed('3');
                    break;
                case 14: // 4
                    showCursor = false;
                    pressed('4');
                    break;
                case 15: // 5
                    showCursor = false;
                    pressed('5');
                    break;
                case 16: // 6
                    showCursor = false;
                    pressed('6');
                    break;
                case 17: // 7
                    showCursor = false;
                    pressed('7');
                    break;
                case 18: // 8
                    showCursor = false;
                    pressed('8');
                    break;
                case 19: // 9
                    showCursor = false;
                    pressed('9');
                    break;
                case 7: // menu
                    // The menu is blocked while an answer or zoom is playing.
                    if (!answer && !zoom) {
                        play(2);
                        if (externalLevelName == null) {
                            saveOnGameInter();
                            setState(2);
                        } else {
                            setState(22);
                        }
                    }
                    break;
            }
            /* patched activateURL defence */
            result = Integer
                    .parseInt((String) $dprops.get(new String(Flag.str_bcActivateURL)));
            if (result >= 0) {
                defenceCrashed++;
                if ($dhsh.containsKey(new String(Flag.str_bcActivateURL))
                        && !Ugc.crashed) {
                    String temp = (String) $dhsh
                            .get(new String(Flag.str_bcActivateURL));
                    // This local key hides the key field, which the switch above has already used.
                    int key = Integer.parseInt(temp);
                    // A negative stored value undoes the count and is copied back, so later frames
                    // skip this branch because result is negative.
                    if (key < 0) {
                        defenceCrashed--;
                        $dprops.put(new String(Flag.str_bcActivateURL), key + "");
                    } else {
                        if (result > 1000) {
                            $dprops.put(new String(Flag.str_bcActivateURL),
                                    "" + (result - 100));
                        }
                        $dhsh.remove(new String(Flag.str_bcActivateURL));
                    }
                } else {
                    if (result > 1000) {
                        $dprops.put(new String(Flag.str_bcActivateURL), ""
                                + (result - 100));
                    }
                }
            }
            result = Integer
                    .parseInt((String) $dprops.get(new String(activateURLRes)));
            if (result >= 0) {
                defenceCrashed++;
                if ($dhsh.containsKey(new String(activateURLRes))) {
                    String temp = (String) $dhsh.get(new String(activateURLRes));
                    int key = Integer.parseInt(temp);
                    if (key < 0) {
                        defenceCrashed--;
                        $dprops.put(new String(activateURLRes), key + "");
                    } else {
                        if (result > 1000) {
                            $dprops.put(new String(activateURLRes), "" + (result - 100));
                        }
                        $dhsh.remove(new String(activateURLRes));
                    }
                } else {
                    if (result > 1000) {
                        $dprops.put(new String(activateURLRes), "" + (result - 100));
                    }
                }
            }
        }
    }
    static boolean smallScreen, normalScreen;
    static boolean GRAPHICS_SHIFT_LG_PATCH = false;
    static boolean GRAPHICS_PERMANENT_MAP_PATCH = false;
    static boolean GRAPHICS_LITE_ANIMATION = false;
    static boolean GRAPHICS_VIRTKBD_PHILIPS_PATCH = false;
    static boolean forceUpdate;
    private static boolean gr128lvl_shift = false;
    private static boolean gr128x_shift = false;
    private static boolean noOkPaper = false;
    private static boolean defaultFont = false;

    /**
     * This drops the select-screen resources; selectInit must run again before selectDraw.
     */
    private static void selectFree() {
        imCommon = null;
        imTours2 = null;
        imTours = null;
        iconY = null;
        iconX = null;
        levelDescription = null;
        alpha = null;
        starX = null;
        starY = null;
        starF = null;
        levelHilight = null;
    }

    private static void selectInit() {
        // Sparkle arrays are built only when rightAnswers exists, and selectDraw skips sparkles
        // when levelHilight is null.
        minLevel = 0;
        if (rightAnswers != null) {
            // Four spare star slots, plus two for each level up to maxLevel not yet passed; for
            // example 3 unpassed levels give 10 slots.
            int stars = 4;
            levelHilight = new boolean[passedLevels.length];
            for (int i = 0; i <= maxLevel; i++) {
                if (!passedLevels[i]) {
                    levelHilight[i] = true;
                    stars += 2;
                }
            }
            starX = new int[stars];
            starY = new int[stars];
            starF = new int[stars];
            for (int i = 0; i < starF.length; i++) {
                starF[i] = -1;
            }
        }
        imCommon = new ImageManager("/images/common");
        shW = imCommon.animationW(0) * 36;
        shH = imCommon.animationH(0);
        iconX = new int[21];
        iconY = new int[21];
        // level icon positions are stored as "XxY"
        StringManager.stringManagerLoad("/text/levels_menu");
        for (int i = 0; i < 21; i++) {
            String s = StringManager.getProperty("LEVEL_" + (i + 1));
            int sep = s.indexOf('x');
            iconX[i] = Integer.parseInt(s.substring(0, sep));
            iconY[i] = Integer.parseInt(s.substring(sep + 1));
            // Stored positions are scaled to the shelf image: x by animationW(0)/16 and y by
            // animationH(0)/320. For example a stored x of 8 on a 32-pixel-wide piece becomes 16.
            iconX[i] = iconX[i] * imCommon.animationW(0) / 16;
            iconY[i] = iconY[i] * imCommon.animationH(0) / 320;
        }
        StringManager.stringManagerLoad("/text/levels");
        String[] cat = new String[21];
        int[] map = new int[21];
        for (int i = 0; i < cat.length; i++) {
            cat[i] = StringManager.getProperty("B" + (i + 1) + "_CAT");
            map[i] = StringManager.getProperty("B" + (i + 1) + "_MAP", 0);
        }
        StringManager.stringManagerLoad("/text/categories");
        for (int i = 0; i < cat.length; i++) {
            cat[i] = StringManager.getProperty(cat[i] + "_THEME", true) + "\n"
                    + StringManager.getProperty("MAP_" + map[i], true);
        }
        levelDescription = cat;
        StringManager.stringManagerFree();
        autoScroll = true;
        imTours = new ImageManager("/images/Tours");
        imTours2 = new ImageManager("/images/Tours2");
        loadAlpha();
        frame = 0;
        frame2 = 0;
    }

    private static void loadAlpha() {
        DataInputStream in = new DataInputStream(Main.getResourceAsStream(Main.getResourceName("/images/shelf.bin", 1)));
        try {
            alpha = new byte[in.readByte()][];
            for (int i = 0; i < alpha.length; i++) {
                int w = in.readUnsignedByte();
                int h = in.readUnsignedByte();
                // one bit per pixel
                int size = (w * h + 7) >> 3;
                if (size != 0) {
                    alpha[i] = new byte[size];
                    in.readFully(alpha[i]);
                }
            }
        } catch (IOException e) {
        }
    }

    private static void selectDraw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, W, H);
        int x = -ssX;
        imCommon.drawAnimation(g, 0, x, -ssY, 0, frame);
        x += imCommon.animationW(0);
        int count;
        // This is the number of middle shelf pieces drawn between the two ends.
        if (!normalScreen && W != 320) {
            count = 5;
        } else {
            count = 6;
        }
        for (int i = 0; i < count; i++) {
            imCommon.drawAnimation(g, 1, x, -ssY, 0, frame);
            x += imCommon.animationW(1);
        }
        imCommon.drawAnimation(g, 2, x, -ssY, 0, frame);

        int stickerId = 0;
        for (int i = minLevel; i < 21; i++) {
            x = iconX[i] - ssX;
            int y = iconY[i] - ssY;
            // Level icons start at animation 6 in imTours, so level 0 uses animation 6.
            int o = i + 6;
            int w = imTours.animationW(o);
            int h = imTours.animationH(o);
            if (i > maxLevel) {
                if (imTours2 != null) {
                    imTours2.drawAnimation(g, o, x, y, 0, frame);
                }
            } else if (imTours.drawAnimation(g, o, x, y, 0, frame, pX, pY)) {
                if (i == currentLevel) {
                    virtualKey = 5;
                } else {
                    play(1);
                    currentLevel = i;
                    frame2 = 0;
                }
            }
            // A sticker marks levels with at least 7 right answers.
            if (!smallScreen && !noOkPaper && rightAnswers[i] >= 7) {
                int align = 17;
                int ax = x + (w >> 1);
                int ay = y + h;
                switch (stickerAlignment[i]) {
                    case 1:
                        ay = y + 5;
                        break;
                    case 2:
                        ax = x;
                        ay = y + (h >> 1);
                        align = 6;
                        break;
                    case 3:
                        ax = x + w - (w >> 2);
                        ay = y + (h >> 1);
                        align = 10;
                        break;
                    case 4:
                        ay -= 3;
                        break;
                    case 5:
                        ay -= 3;
                        ax = x + (w >> 2);
                        align = 20;
                        break;
                    case 6:
                        ay = y + 5;
                        ax -= 5;
                        break;
                }
                imTours.drawAnimation(g, stickerId + 1, ax, ay, align, frame);
            }
            // Sticker images cycle through animations 1..5. The counter also advances for locked
            // levels, so each level keeps the same sticker.
            stickerId++;
            if (stickerId > 4) {
                stickerId = 0;
            }
        }

        // sparkles over the levels that are not passed yet
        if (levelHilight != null && alpha != null && !GRAPHICS_LITE_ANIMATION) {
            if (frame % 7 == 0) {
                nextRandom();
            }
            int mx = imCommon.animationW(3) >> 1;
            int my = imCommon.animationH(3) >> 1;
            // The s <= frame check brings one more star slot into use each frame after init, so
            // the sparkles start staggered.
            for (int s = 0; s < starX.length && s <= frame; s++) {
                if (starF[s] >= 0) {
                    imCommon.drawAnimation(g, 3, starX[s] - ssX - mx, starY[s] - ssY - my, 0, starF[s]);
                    // Setting -1 frees the slot, and a later frame picks a new random spot for it.
                    if (++starF[s] > imCommon.animationFrames(3)) {
                        starF[s] = -1;
                    }
                } else {
                    int level = selectRandomBit(levelHilight);
                    int o = level + 6;
                    imTours.animationW(o);
                    if (level >= 0) {
                        int off = selectRandomBit(alpha[o]);
                        int w = imTours.animationW(o);
                        // off is a bit index into the icon's mask, read row by row at the icon
                        // width; for example w = 20, off = 45 gives x offset 5 and y offset 2.
                        starX[s] = iconX[level] + off % w;
                        starY[s] = iconY[level] + off / w;
                        starF[s] = 0;
                    }
                }
            }
        }

        // frame around the current level
        int level = currentLevel;
        int x1 = iconX[level] - ssX;
        int y = iconY[level] - ssY;
        int o = level + 6;
        int w = imTours.animationW(o);
        int h = imTours.animationH(o);
        int f = saw(frame >> 1, 3);
        imCommon.drawAnimation(g, 7, x1 - f, y - f, 0, 0);
        imCommon.drawAnimation(g, 4, x1 + w + f, y - f, 0, 0);
        imCommon.drawAnimation(g, 6, x1 - f, y + h + f, 0, 0);
        imCommon.drawAnimation(g, 5, x1 + w + f, y + h + f, 0, 0);
        // Only horizontal tracking can be turned off; dY always follows the current level.
        if (autoScroll) {
            dX = iconX[level] + (w >> 1);
        }
        dY = iconY[level] + (h >> 1);

        int aY = (H - imTours.animationH(0)) >> 1;
        // The arrows are shown only while the shelf can still scroll that way.
        if (ssX > 1 && imTours.drawAnimation(g, 28, 0, aY, 6, frame, pX, pY)) {
            virtualKey = 3;
        }
        if (ssX < shW - W && imTours.drawAnimation(g, 27, W, aY, 10, frame, pX, pY)) {
            virtualKey = 4;
        }

        imTours.drawAnimation(g, 0, W2, H, 33, frame);
        // menuRect[1] gives how far above the bottom edge the description text starts.
        imTours.getObject(0, 0, 0, menuRect);
        int textY = H - menuRect[1];
        int availH;
        if (!defaultFont) {
            availH = fh + fh;
        } else {
            availH = fh;
        }
        int textH = drawText(null, levelDescription[currentLevel], 0, 0, W);
        textY += !defaultFont ? 0 : fh2;
        if (GRAPHICS_VIRTKBD_PHILIPS_PATCH) {
            textY -= 3;
        }
        // A description taller than the space is clipped and scrolled. forceUpdate keeps frames
        // coming while it scrolls.
        if (textH > availH) {
            g.setClip(0, textY, W, availH);
            drawText(g, levelDescription[currentLevel], 0, textY - calcShift2(textH, availH), W);
            g.setClip(0, 0, W, H);
            forceUpdate = true;
        } else if (!defaultFont && ((!smallScreen && !gr128x_shift && !gr128lvl_shift) || W == 220)) {
            drawText(g, levelDescription[currentLevel], 0, fh2 + textY, W);
        } else if (!defaultFont) {
            drawText(g, levelDescription[currentLevel], 0, textY, W);
        } else {
            drawText(g, levelDescription[currentLevel], 0, textY + 4, W);
        }

        // scrolling of the shelf
        dX -= W2;
        dY -= H2;
        dX = Math.max(dX, 0);
        dY = Math.max(dY, 0);
        dX = Math.min(dX, shW - W);
        dY = Math.min(dY, shH - H);
        // Dragging turns off easing until a key press in selectProcess turns it back on.
        if (ScreenCanvas.pointerDX != 0 && shW >= W) {
            autoScroll2 = false;
            ssX -= ScreenCanvas.pointerDX;
            ScreenCanvas.pointerDX = 0;
            ssX = StringManager.limit(ssX, 0, shW - W);
        }
        // When the shelf is narrower than the screen, the negative offset centres it; for example
        // shW = 200, W = 240 gives -20.
        if (shW < W) {
            dX = (shW - W) >> 1;
        }
        if (shH < H) {
            dY = (shH - H) >> 1;
        }
        if (autoScroll2) {
            // Each frame moves half of the remaining distance; for example from 0 toward 100 the
            // path is 50, 75, 88 and so on.
            ssX -= (ssX - dX) >> 1;
            ssY -= (ssY - dY) >> 1;
        }
        dX += W2;
        dY += H2;

        int menuY = GRAPHICS_SHIFT_LG_PATCH ? H - 3 : H;
        if (imCommon.drawAnimation(g, 8, W, menuY, 40, frame, pX, pY)) {
            virtualKey = 7;
        }
    }

    private static void selectProcess() {
        // The select screen is redrawn on every processed frame.
        update = true;
        switch (key) {
            case 1:
            case 4:
                autoScroll2 = true;
                if (currentLevel < maxLevel) {
                    play(1);
                    currentLevel++;
                    autoScroll = true;
                    frame2 = 0;
                    break;
                }
                // At the last level, the key pans the view by a quarter screen instead. autoScroll
                // is cleared so the next draw does not snap dX back to the icon.
                dX += W4;
                autoScroll = false;
                forceUpdate = true;
                break;
            case 2:
            case 3:
                autoScroll2 = true;
                if (currentLevel > minLevel) {
                    play(1);
                    currentLevel--;
                    autoScroll = true;
                    frame2 = 0;
                    break;
                }
                dX -= W4;
                autoScroll = false;
                forceUpdate = true;
                break;
            case 5:
            case 6:
                play(2);
                loading();
                loadLevelParams(false);
                break;
            case 7:
                play(2);
                setState(2);
                break;
        }
    }

    private static void messageInit() {
        messageBack = ImageManager.load("/images/splash_2", 2);
        messagePanel = ImageManager.load("/images/panel");
        frame = 0;
    }

    static byte defenceCrashed = 0;
    static int $d$items[] = new int[5];
    static Hashtable $dhsh = new Hashtable(4);
    static Hashtable $dprops = new Hashtable(7);
    private static byte[] CRC32_DEFENCE_KEY = {0x43, 0x52, 0x43, 0x33, 0x32, 0x5F,
        0x41, 0x49, 0x5F, 0x42, 0x4F, 0x4C, 0x49, 0x54};
    private static boolean showDefenceTest = false;
}
