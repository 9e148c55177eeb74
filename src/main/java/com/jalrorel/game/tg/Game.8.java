package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class Game {
	public static int W, W2, H, H2;
	private static int fh, fh2;
	private static ImageManager imGame;
	private static ImageManager imMenu;
	private static ImageManager imSemitr;
	private static ImageFont currentFont;
	private static String[] menuAnswers;
	private static String scoreString;
	private static int questionNumber;
	private static int questionIndex;
	private static int ssX, ssY, dX, dY;
	private static int pX, pY;
	private static int sBB, sBL, sBR, sBU;
	private static int buttonH;
	private static boolean drawBorder;

	static boolean largeScreen, smallScreen;

	static boolean GRAPHICS_PERMANENT_MAP_PATCH = false, GRAPHICS_ANDROID_SHIFT_PATCH = false, GRAPHICS_SCROLL_SHIFT_PATCH = false;
	private static boolean gr128x_shift = false;
	private static boolean needFingerTouchControl = false;

	private static int[] TOUR_MAX_POINTS;

	private static int POINTS1, POINTS2, BONUS1, BONUS2, BONUS3, PASS_POINTS, BONUS_PASS_POINTS, THINKING_TIME, LOST_POINTS, MAX_POINTS;

	private static byte freeTryCountMax = 3;
	private static byte freeTryCount = 0;
	private static boolean defaultFont = false;

	/**
	 * Has 21 characters, as many as the per-level arrays.
	 */
	private static String tour = "000000111111122222223";

	private static int menuMaxW1, menuMaxW2;
	private static int menuScroll, menuPlaneH;
	private static int menuYOff;
	private static int menuActive;
	private static boolean menuAutoscroll;
	private static boolean menuSimple;
	private static Image menuBack;
	private static boolean[] menuHide;
	private static String[] menuText;
	private static int[] menuTextTab;
	private static String menuQuestion;

	private static int currentLevel;
	private static int maxLevel;
	private static int levelScore[];
	private static int rightAnswers[];
	private static int score;
	private static int iq, iqx;
	private static int key1Right, key2Right;
	private static boolean answer;
	private static int mapSize;
	private static int[] answerXY;
	private static byte[] points;
	private static String question;
	private static String gameEnd;
	private static boolean[] repeatAvoid;

	private static boolean continueAllowed;
	private static String externalLevelName;
	private static byte[] externalLevelData;

	private static boolean[] passedLevels;
	private static boolean[] passedSets;
	private static boolean[] awardLevels;
	private static boolean[] awardSets;
	private static byte awardTourCount = 0;
	private static byte awardLevelCount = 0;

	private static Image commonMap;
	private static Image currentMap;
	private static Image nextMap;
	private static Image sea;
	private static Image[] detailMaps;

	private static int frame, frame2, key, virtualKey, load;
	static boolean ingame = false;

	private static int state = 0;

	private static short[] menuRect = new short[]{0, 0, 0, 0};

	/**
	 * Pointer drags are turned into virtual up/down keys, one per 20 pixels. The rest of the drag
	 * stays in pointerDY, so a 50 pixel drag gives two steps and keeps 10 for the next frame.
	 */
	private static void menuDraw(Graphics g) {
		if (ScreenCanvas.pointerDragged) {
			if (ScreenCanvas.pointerDY > 20) {
				ScreenCanvas.pointerDY -= 20;
				Game.virtualKey = 2;
			}
			if (ScreenCanvas.pointerDY < -20) {
				ScreenCanvas.pointerDY += 20;
				Game.virtualKey = 1;
			}
		}
		drawImageWithBorder(g, Game.menuBack, Game.W2, Game.H2, 3, 0x654004);
		int tb = Game.imMenu.animationH(15);
		int bb = Game.imMenu.animationH(4);
		if (Game.GRAPHICS_SCROLL_SHIFT_PATCH && menuSimple && (Game.state == 15 || Game.state == 27)) {
			bb += (Game.imMenu.animationH(6) >> 1);
		}
		if (Game.menuText != null) {
			Game.imMenu.getObject(8, 0, 0, menuRect);
			int yOff = menuRect[1];
			if (Game.smallScreen || Game.gr128x_shift) {
				yOff = (yOff >> 1) + 1;
			}
			// The list starts at three quarters of the top bar height. A bar of 40 gives 30.
			int listTop = (tb + tb + tb) >> 2;
			int y = listTop - Game.menuYOff;
			int c1, c2;
			int gap = 4;
			// column layout: text column starts at c1, right-aligned part ends at c2 + gap + menuMaxW2
			if (menuMaxW1 + menuMaxW2 + gap > W - 10 - 10) {
				// If both columns plus the gap do not fit within W minus 20, the left column is
				// pinned at 10. Otherwise they are centered. With W=240, widths 100 and 50 and gap
				// 4, c1 is 43 and c2 is 143.
				c1 = 10;
				c2 = (W - 10) - menuMaxW2 - gap;
			} else {
				c1 = (W - menuMaxW1 - menuMaxW2 - gap) >> 1;
				c2 = c1 + menuMaxW1;
			}
			boolean ignoreFirstClipping = true;
			for (int i = 0; i < menuText.length; i++) {
				if (!menuHide[i]) {
					int element = i == menuActive ? 9 : 8;
					// Autoscroll shifts the target by one row per frame until the active row lies
					// between listTop and the bottom bars.
					if (menuAutoscroll && i == menuActive) {
						if (y - menuScroll < listTop) {
							menuScroll -= menuPlaneH;
						}
						if (y - menuScroll > H - tb - bb - bb) {
							menuScroll += menuPlaneH;
						}
					}
					if (y < Game.H) {
						if (menuSimple) {
							String s = menuText[i];
							int rowH, subY;
							int tab = menuTextTab[i];
							// A negative tab means the row has no right part, so the whole string
							// is the left part.
							if (tab < 0) {
								tab = s.length();
							}
							rowH = needFingerTouchControl ? fh * 2 : fh;
							subY = needFingerTouchControl ? fh2 : 0;
							if (defaultFont) {
							}
							if (defaultFont) {
							}
							if (i == menuActive) {
								g.setColor(0x755014);
								g.fillRect(0, y + yOff, W, rowH);
							}
							if (i != menuActive && s.startsWith("%*%")) {
								g.setColor(0x654004);
								g.fillRect(0, y + yOff, W, rowH);
							}
							int tw = currentFont.substringWidth(s, 0, tab);
							int w = c2 - c1;
							// A row with no right part may use the width up to the far edge of the
							// right column.
							if (tab == s.length()) {
								w = c2 + gap;
								w += menuMaxW2;
							}
							int x0 = 0;
							// A row starting with "%*%" gets its own background. The three marker
							// characters are not drawn.
							if (s.startsWith("%*%")) {
								x0 += 3;
							}
							// Text too wide for its area is clipped. Only the active row is
							// shifted by calcShift. forceUpdate keeps frames coming while it is
							// shifted.
							if (tw > w) {
								Game.forceUpdate = true;
								int tw2 = i == menuActive ? calcShift(tw, w) : 0;
								g.setClip(10, y + yOff, w, rowH);
								currentFont.drawSubstring(g, s, x0, (tab - x0), c1 - tw2, y + yOff + subY, 0);
								g.setClip(0, 0, Game.W, Game.H);
							} else {
								currentFont.drawSubstring(g, s, x0, (tab - x0), c1, y + yOff + subY, 0);
							}
							currentFont.drawSubstring(g, s, tab, s.length() - tab, c2 + gap + menuMaxW2, y + yOff + subY, 8);
							// A tap on the active row selects it as key 5. A tap on another row
							// only moves the cursor. Taps over the bars or during a drag are
							// ignored.
							if (Game.pX >= 0 && Game.pX < Game.W &&
									Game.pY >= y + yOff && Game.pY < y + yOff + rowH
									&& Game.pY > tb && Game.pY < Game.H - bb && !ScreenCanvas.pointerDragged) {
								if (menuActive == i) {
									Game.virtualKey = 5;
								} else {
									play(1);
									menuActive = i;
									Game.forceUpdate = true;
								}
							}
							y += rowH;
						} else {
							if (Game.GRAPHICS_ANDROID_SHIFT_PATCH && !ignoreFirstClipping) {
								g.setClip(0, y + 20, Game.W, Game.menuPlaneH);
							}
							ignoreFirstClipping = false;
							if (Game.imMenu.drawAnimation(g, element, Game.W2, y, 1, Game.frame, Game.pX, Game.pY) &&
									Game.pY > tb && Game.pY < Game.H - bb && !ScreenCanvas.pointerDragged) {
								if (menuActive == i) {
									Game.virtualKey = 5;
								} else {
									play(1);
									menuActive = i;
									Game.forceUpdate = true;
								}
							}
							if (Game.GRAPHICS_ANDROID_SHIFT_PATCH) {
								g.setClip(0, 0, Game.W, Game.H);
							}
							int textYOff = 0;
							if (defaultFont) {
							}
							int tw = Game.currentFont.stringWidth(Game.menuText[i]);
							int wlim = menuRect[2];
							int wlim2 = wlim + 16 + (Game.largeScreen ? 4 : 0);
							if (i != menuActive && !smallScreen) {
								if (tw > wlim2) {
									int tw2 = 0;
									Game.forceUpdate = true;
									int x = menuRect[0] + ((Game.W - Game.imMenu.animationW(element)) >> 1) - (8 + (Game.largeScreen ? 2 : 0)) - tw2;
									g.setClip(x, y + yOff, wlim2, Game.currentFont.getHeight());
									Game.currentFont.drawString(g, Game.menuText[i], x, y + yOff + textYOff, 4);
									g.setClip(0, 0, Game.W, Game.H);
								} else {
									Game.currentFont.drawString(g, Game.menuText[i], Game.W2, y + yOff + textYOff, 1);
								}
							} else {
								if (tw > wlim) {
									Game.forceUpdate = true;
									int tw2 = i == menuActive ? calcShift(tw, wlim) : 0;
									int x = menuRect[0] + ((Game.W - Game.imMenu.animationW(element)) >> 1);
									g.setClip(x, y + yOff, wlim, Game.currentFont.getHeight());
									Game.currentFont.drawString(g, Game.menuText[i], x - tw2, y + yOff + textYOff, 4);
									g.setClip(0, 0, Game.W, Game.H);
								} else {
									Game.currentFont.drawString(g, Game.menuText[i], Game.W2, y + yOff + textYOff, 1);
								}
							}
							y += Game.menuPlaneH;
						}
					}
				}
			}
		}
		if (Game.menuQuestion != null) {
			int shift = correct(Game.imMenu.animationW(10) >> 1);
			// measure the text height first (no graphics), then draw it vertically centered
			int y = Game.drawText(null, Game.menuQuestion, shift >> 1, 0, Game.W - shift);
			Game.drawText(g, Game.menuQuestion, shift >> 1, Game.H2 - (y >> 1), Game.W - shift);
		}
		Game.drawFrame(g, !menuSimple);
		Game.drawButtons(g, menuAnswers);
		if (Game.menuText != null) {
			int me = 0;
			for (int i = 0; i < menuText.length; i++) {
				if (!menuHide[i]) {
					me += menuPlaneH;
				}
			}
			// me is the hidden part of the list, the furthest scroll offset. For example, 10 rows
			// of 30 with 200 visible gives 100.
			me -= (Game.H - tb - bb);

			int s = arrowShift(Game.frame);
			if (!Game.GRAPHICS_ANDROID_SHIFT_PATCH || Game.state != 2) {
				// Arrows show only when more rows lie above or below. Tapping one scrolls a row
				// and ends autoscroll.
				if (menuYOff + menuScroll > 0) {
					if (Game.imMenu.drawAnimation(g, 3, Game.W2, (tb >> 1) + s, 3, Game.frame, Game.pX, Game.pY)) {
						menuScroll -= menuPlaneH;
						menuAutoscroll = false;
					}
				}
				if (menuYOff + menuScroll < me) {
					if (Game.imMenu.drawAnimation(g, 0, Game.W2, Game.H - (Game.imMenu.animationH(4) >> 1) - s, 3, Game.frame, Game.pX, Game.pY)) {
						menuScroll += menuPlaneH;
						menuAutoscroll = false;
					}
				}
				// Moves menuYOff a step toward the scroll target each frame. A menuScroll of 64
				// moves 8. A positive remainder below 8 shifts to 0 and is not applied.
				int diff = menuScroll >> 3;
				if (diff != 0) {
					menuYOff += diff;
					menuScroll -= diff;
					Game.forceUpdate = true;
				}
			}
		}
	}

	/**
	 * Steps in the direction of off, skipping hidden entries. If it runs past either end,
	 * menuActive is left unchanged.
	 */
	private static void mv(int from, int off) {
		int target = from + off;
		if (target >= 0 && target < Game.menuText.length) {
			if (menuHide[target]) {
				mv(target, off);
			} else {
				menuActive = target;
				play(1);
				menuAutoscroll = true;
				Game.forceUpdate = true;
			}
		}
	}

	private static boolean menuProcess() {
		// Puts the cursor on the first visible entry at or after the current one when none is
		// selected yet or the selected one is hidden.
		if (menuHide != null && (menuActive == -1 || menuHide[menuActive])) {
			mv(menuActive, 1);
		}
		if (Game.key != 0) {
			if (Game.menuText != null) {
				switch (Game.key) {
					case 1:
						mv(Game.menuActive, -1);
						break;
					case 2:
						mv(Game.menuActive, +1);
						break;
				}
			}
			// Keys 5 and 6 confirm and 7 cancels. A cancel leaves menuActive at -1. Both return
			// true so the caller handles the choice.
			switch (Game.key) {
				case 5:
				case 6:
					play(2);
					storeCursor(Game.menuText, Game.menuActive);
					if (menuQuestion != null) {
						menuActive = 0;
					}
					return true;
				case 7:
					play(2);
					storeCursor(Game.menuText, Game.menuActive);
					menuActive = -1;
					return true;
			}
		}
		return false;
	}

	private static String[] questions;

	private static String getQuestion(int i) {
		if (Game.questions == null) {
			Game.questions = loadQuestionArray("/text/questions");
		}
		return Game.questions[i];
	}

	/**
	 * The data is a short mapSize, two shorts that are not used, then per answer a count byte and
	 * that many x,y short pairs. answerIndex is 1-based. Returns the flat x,y array, or null on
	 * read errors, and sets mapSize as a side effect.
	 */
	private static int[] getPoints(int answerIndex) {
		int r[];
		if (Game.points == null) {
			Game.points = StringManager.loadData("/text/points.bin");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Game.points));
		try {
			Game.mapSize = in.readShort();
			in.readShort();
			in.readShort();
			int i = answerIndex - 1;
			// skip the point lists of the preceding answers (two shorts per point)
			for (int skip = 0; skip < i; skip++) {
				int pointsCount = in.read();
				// For example, 3 points skip 12 bytes.
				in.skip(pointsCount << 2);
			}
			int pointsCount = in.read();
			r = new int[pointsCount + pointsCount];
			int off = 0;
			for (int j = 0; j < pointsCount; j++) {
				r[off++] = in.readShort();
				r[off++] = in.readShort();
			}
			in.close();
		} catch (IOException e) {
			r = null;
		}
		return r;
	}

	/**
	 * Tour 3 keeps the values already loaded. Keys use the 1-based tour number, so tour 1 reads
	 * "2_POINTS1". Missing keys give 0.
	 */
	private static void getTourParams(int tour) {
		if (tour == 3) {
			return;
		}
		StringManager.stringManagerLoad("/text/tours_params");
		int i = tour + 1;
		Game.POINTS1 = StringManager.getProperty(i + "_POINTS1", 0);
		Game.POINTS2 = StringManager.getProperty(i + "_POINTS2", 0);
		Game.BONUS1 = StringManager.getProperty(i + "_BONUS1", 0);
		Game.BONUS2 = StringManager.getProperty(i + "_BONUS2", 0);
		Game.BONUS3 = StringManager.getProperty(i + "_BONUS3", 0);
		Game.PASS_POINTS = StringManager.getProperty(i + "_PASS_POINTS", 0);
		Game.BONUS_PASS_POINTS = StringManager.getProperty(i + "_BONUS_PASS_POINTS", 0);
		Game.THINKING_TIME = StringManager.getProperty(i + "_THINKING_TIME", 0);
		Game.LOST_POINTS = StringManager.getProperty(i + "_LOST_POINTS", 0);
		Game.MAX_POINTS = StringManager.getProperty(i + "_MAX_POINTS", 0);
		StringManager.stringManagerFree();
	}

	private static void gameFree() {
		ingame = false;
		Game.imSemitr = null;
		Game.imGame = null;
		Game.commonMap = null;
		Game.nextMap = null;
		Game.currentMap = null;
		Game.sea = null;
		Game.detailMaps = null;
		Game.question = null;
		Game.answerXY = null;
		Flag.free();
		freeCellImages();
		Game.TOUR_MAX_POINTS = null;
	}

	private static int timeLeft;

	private static void continueGame() {
		loadGameOptions();
		loadLevelParams(true);
		Game.externalLevelName = null;
		Game.externalLevelData = null;
		Game.continueAllowed = true;
	}

	static boolean forceUpdate;

	/**
	 * The level arrays hold 21 entries and the set arrays 12. timeLeft takes THINKING_TIME as it
	 * is currently loaded.
	 */
	private static void newGame() {
		continueAllowed = false;
		Game.currentLevel = 0;
		Game.maxLevel = 0;
		Game.externalLevelName = null;
		Game.externalLevelData = null;
		score = 0;
		Game.levelScore = new int[21];
		Game.rightAnswers = new int[21];
		Game.iq = 80;
		Game.iqx = 0;
		awardTourCount = 0;
		awardLevelCount = 0;
		Game.passedLevels = new boolean[21];
		Game.passedSets = new boolean[12];
		Game.awardLevels = new boolean[21];
		Game.awardSets = new boolean[12];
		Game.freeTryCount = Game.freeTryCountMax;
		Game.questionNumber = -1;
		key1Right = 0;
		key2Right = 0;
		Game.repeatAvoid = null;
		Game.timeLeft = Game.THINKING_TIME;
		Game.questionIndex = -1;
		Game.dY = 0;
		Game.dX = 0;
		Game.ssY = 0;
		Game.ssX = 0;
	}

	/**
	 * Progress runs through load in order: 0, 30, 45, 60, 85, then 100. The tour loop overwrites
	 * POINTS1 and the other tour fields, so the current tour's call must come after it.
	 */
	private static void gameInit(boolean continueGame) {
		if (continueGame && !questionsRemains(continueGame)) {
			setState(5);
		} else {
			Game.load = 0;
			Game.redraw();
			if (Game.imGame == null) {
				Game.imGame = new ImageManager("/images/Game");
				Game.load = 25 + 5;
				Game.redraw();
				// Button and border bounds are set only when the game images are first loaded.
				sBB = H - buttonH;
				if (drawBorder) {
					sBU = Game.imGame.animationH(24);
					sBL = Game.imGame.animationW(1);
					sBR = Game.W - Game.imGame.animationW(1);
				} else {
					sBU = 0;
					sBL = 0;
					sBR = Game.W;
				}
			}

			if (Game.imSemitr == null) {
				Game.imSemitr = new ImageManager("/images/semitr");
			}

			if (Game.sea == null) {
				Game.sea = ImageManager.load("/images/back", 2);
			}

			Game.load = 25 + 20;
			Game.redraw();

			if (externalLevelName == null) {
				TOUR_MAX_POINTS = new int[3];
				for (int i = 0; i < 3; i++) {
					getTourParams(i);
					TOUR_MAX_POINTS[i] = MAX_POINTS;
				}
				getTourParams(tour(currentLevel));
			}

			Game.load = 25 + 35;
			Game.redraw();

			if (externalLevelName == null) {
				getQuestion(0);
			}

			// Only a new game resets the score and draws a question. A continued game keeps the
			// restored ones.
			if (!continueGame) {
				score = 0;
				Game.questionNumber = -1;
				key2Right = 0;
				key1Right = 0;
				gameSelectNextQuestion();
			}
			Game.scoreString = Integer.toString(score);
			Game.load = 25 + 60;
			Game.redraw();
			// In a normal game with the question already answered, gameEnd decides. If it returns
			// true, the state is not switched to 6.
			if (answer && Game.externalLevelName == null) {
				if (gameEnd()) {
					Game.load = 25 + 75;
					Game.redraw();
					return;
				}
			} else {
				gameLoadQuestion();
				preinit(continueGame);
				if (!Game.GRAPHICS_PERMANENT_MAP_PATCH) {
					Game.currentMap = gameLoadMap();
				} else {
					Game.currentMap = gameLoadMapExtreme(continueGame);
				}
				scrollToCenter();
			}
			createCellImages(Math.max(Game.W, Game.H));
			if (Game.externalLevelName == null) {
				Game.continueAllowed = true;
			}
			Game.load = 25 + 75;
			Game.redraw();
			Game.ingame = true;
			Game.frame2 = 0;
			Game.setState(6);
		}
	}

	// sets a flag, growing the array by resizeStep when index is out of range
	private static boolean[] changeBit(boolean[] bits, int index, int resizeStep, boolean value) {
		if (bits == null || bits.length <= index) {
			boolean[] old = bits;
			bits = new boolean[index + resizeStep];
			if (old != null) {
				for (int i = 0; i < old.length; i++) {
					bits[i] = old[i];
				}
			}
		}
		bits[index] = value;
		return bits;
	}

	/**
	 * A null array or an index past its end reads as false.
	 */
	private static boolean isSet(boolean[] bits, int index) {
		return bits != null && bits.length > index ? bits[index] : false;
	}

	/**
	 * Makes at most max minus min draws. The first unmarked value is marked and returned. If every
	 * draw hits a marked value, min is returned.
	 */
	private static int randomAvoidRepeat(int min, int max) {
		int range = max - min;
		for (int i = 0; i < range; i++) {
			int r = getRandom(min, max);
			if (!isSet(Game.repeatAvoid, r)) {
				Game.repeatAvoid = changeBit(Game.repeatAvoid, r, 32, true);
				return r;
			}
		}
		return min;
	}

	/**
	 * Clears the marks for min up to max, not including max, so those values can be drawn again.
	 */
	private static void randomZero(int min, int max) {
		for (int i = min; i < max; i++) {
			Game.repeatAvoid = changeBit(Game.repeatAvoid, i, 32, false);
		}
	}

}
