package com.jalrorel.game.tg;

import java.util.Hashtable;

final public class Game {
	public static int			H;
	static private int			Q;
	static private int			Q2;
	static private int			Q3;
	public static int			W;
	public static int			W2;

	static private boolean 		answer;
	private static int[]		answerXY;
	private static ImageFont	currentFont;
	private static Image		currentMap;
	private static int			currentTrack;
	static private int 			cursorI;
	static private int 			cursorJ;
	static private boolean		drawBorder;
	private static String		externalLevelName;
	static private int			fh;
	static private int			fh2;
	static private boolean		flag;
	static boolean				forceUpdate;
	static private int 			frame;
	static private int 			frame2;
	static private String 		gameEnd;
	static private ImageManager	imGame;
	static private ImageManager	imSemitr;
	static private char			key1;
	static private char			key2;
	static boolean 				largeScreen;
	static boolean 				mediumScreen;
	private static int			overwriteTrack;
	private static int			pX;
	private static int			pY;
	static private int 			q2;
	private static String		question;
	static private boolean 		rightAnswer;
	static private int			sX;
	static private int			sY;
	static private String		scoreString;
	static private Image 		sea;
	private static int			shiftX;
	private static int			shiftY;
	static private boolean 		showCursor;
	private static int			showH;
	private static int			showW;
	private static int			showX;
	private static int			showY;
	static boolean 				smallScreen;
	static private int			timeLeft;
	static private boolean		timedGame;
	static private int			virtualKey;
	private static byte			vote;
	private static boolean		zoom;

	public static byte activateURLRes[] = {15, 18, 81, 9, 14, 21, 34, 30, 97, 17};

	public static boolean cheatEnabled = false;
	static boolean GRAPHICS_SHIFT_LG_PATCH = false;
	static boolean GRAPHICS_FLAGDRAW_LG_PATCH = false;
	static boolean GRAPHICS_PERMANENT_MAP_PATCH = false;
	static boolean GAMESAVE_ON_QUESTION_PATCH = false;
	static boolean GRAPHICS_NO_TEXTPANEL_PATCH = false;
	static boolean GRAPHICS_VIRTKBD_PHILIPS_PATCH = false;

	private static boolean gr128x_shift = false;
	private static boolean gr176x_shift = false;
	private static boolean defaultFont = false;
	private static boolean onlyTouchOnMap = false;
	
	static Hashtable $dprops = new Hashtable(7);
	static String[] smsParams = null;
	
	static int CRC32AndroidDefenceCrashed = 0;

	static private int state = 0;

	private static byte []	CRC32_DEFENCE_KEY = {0x43,0x52,0x43,0x33,0x32,0x5f,0x41,0x49,0x5f,0x42,0x4f,0x4c,0x49,0x54};

	private static short[]		menuRect = {0, 0, 0, 0};

	static private boolean 		hiLight[] = {false, false, false, false, false, false, false, false, false};

	private static String _1_9 = "123456789";

	static private boolean 		mapTurning = false;

	private static void gameDraw(Graphics g) {
		// a missing key or a value within 0..1000 counts as tampered
		String $p = (String)$dprops.get(new String(Flag.str_bcActivateURL));
		// Integer.parseInt throws NumberFormatException if this value is present but not numeric.
		boolean crashed = true;
		if ($p != null) {
			int k = Integer.parseInt($p);
			if (k > 1000 || k < 0) {
				crashed = false;
			}
		}
		if (crashed) {
			smsParams = Id.parseSmsParams
			(   (String)$dprops.get ( "provLogo" ),
				Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
				SMSHandler.isSupported ()
			);
			// Switching to state 26 ends this frame before anything of the board is drawn.
			setState(26);
			return;
		}

		String $p1 = (String)$dprops.get(new String(activateURLRes));
		boolean crashed1 = true;
		if ($p1 != null) {
			int k = Integer.parseInt($p1);
			if (k > 1000 || k < 0) {
				crashed1 = false;
			}
		}
		if (crashed1) {
			smsParams = Id.parseSmsParams
			(   (String)$dprops.get ( "provLogo" ),
				Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
				SMSHandler.isSupported ()
			);
			setState(26);
			return;
		}

		// The vote screen replaces the board in every state except 11.
		if (vote > 0 && state != 11) {
			voteDraw(g);
		} else {

		if (pX >= 0) {
			// Division truncates toward zero, so a touch up to Q-1 pixels left of or above the
			// grid still maps to column or row 0. For example, Q=40, sX=10 and pX=95 give i=2.
			int i = (pX - sX) / Q;
			int j = (pY - sY) / Q;
			if (i >= 0 && j >= 0 && i < 3 && j < 3) {
				if (onlyTouchOnMap) {
					// Maps the cell to the digit at i+3j. For example, i=1 and j=2 give index 7,
					// which is '8'.
					pressed(_1_9.charAt(i + j + j + j));
				} else {
					// The first tap on a cell only moves the cursor; a second tap on the shown
					// cursor sends virtual key 5.
					if (cursorI + cursorJ * 3 == i + j * 3 && showCursor) {
						virtualKey = 5;
					} else {
						cursorI = i;
						cursorJ = j;
					}
					showCursor = true;
					scrollToCursor();
				}
			}
		}

		if(smallScreen) {
			tileFromCenter(g, sea, sX, sY);
		} else {
				g.setColor(0);
				g.fillRect(0, 0, W, H);
				tileFromCenter(g, sea, sX + shiftX, sY + shiftY, currentMap.getWidth(), currentMap.getHeight());
		}
		Animation.drawMap(g, currentMap, sX + shiftX, sY + shiftY);

		if (answer) {
			final int ANIM;
			if (rightAnswer) {
				ANIM = 2;
			} else {
				ANIM = 1;
			}
			if (frame < imSemitr.animationFrames(ANIM)) {
				final int DEPTH = 3;
				// The grid origin is shifted by q2 only for these highlights and restored below;
				// nothing in between may return early.
				sX += q2;
				sY += q2;
				if (!smallScreen) {
					if (hiLight[0]) imSemitr.drawAnimation(g, ANIM,       sX + 1,       sY + 1, DEPTH, frame);
					if (hiLight[1]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1,       sY + 1, DEPTH, frame);
					if (hiLight[2]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1,       sY + 1, DEPTH, frame);
					if (hiLight[3]) imSemitr.drawAnimation(g, ANIM,       sX + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[4]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[5]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[6]) imSemitr.drawAnimation(g, ANIM,       sX + 1, sY + Q2 + 1, DEPTH, frame);
					if (hiLight[7]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1, sY + Q2 + 1, DEPTH, frame);
					if (hiLight[8]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1, sY + Q2 + 1, DEPTH, frame);
				} else {
					if (hiLight[0]) imSemitr.drawAnimation(g, ANIM,       sX, sY, DEPTH, frame);
					if (hiLight[1]) imSemitr.drawAnimation(g, ANIM, sX + Q,       sY, DEPTH, frame);
					if (hiLight[2]) imSemitr.drawAnimation(g, ANIM, sX + Q2,       sY, DEPTH, frame);
					if (hiLight[3]) imSemitr.drawAnimation(g, ANIM,       sX, sY + Q, DEPTH, frame);
					if (hiLight[4]) imSemitr.drawAnimation(g, ANIM, sX + Q, sY + Q, DEPTH, frame);
					if (hiLight[5]) imSemitr.drawAnimation(g, ANIM, sX + Q2, sY + Q, DEPTH, frame);
					if (hiLight[6]) imSemitr.drawAnimation(g, ANIM,       sX, sY + Q2, DEPTH, frame);
					if (hiLight[7]) imSemitr.drawAnimation(g, ANIM, sX + Q, sY + Q2, DEPTH, frame);
					if (hiLight[8]) imSemitr.drawAnimation(g, ANIM, sX + Q2, sY + Q2, DEPTH, frame);
				}
				sX -= q2;
				sY -= q2;
			}
		} else if (showCursor) {
			if (!smallScreen) {
				imSemitr.drawAnimation(g, 0, sX + q2 + cursorI * Q + 1, sY + q2 + cursorJ * Q + 1, 3, frame);
			} else {
				imSemitr.drawAnimation(g, 0, sX + q2 + cursorI * Q, sY + q2 + cursorJ * Q, 3, frame);
			}
		}

		if (!mediumScreen)
			drawCells(g, sX, sY, Q);
		else
			drawSmallCells(g, sX, sY, Q);

		if (!smallScreen) {
			imGame.drawAnimation(g, 26, sX + Q + 1, sY + Q + 1, 40, frame);
			imGame.drawAnimation(g, 27, sX + Q + q2 + 1, sY + Q + 1, 33, frame);
			imGame.drawAnimation(g, 28, sX + Q2 + 1, sY + Q + 1, 36, frame);
			imGame.drawAnimation(g, 29, sX + Q + 1, sY + Q + q2 + 1, 10, frame);
			imGame.drawAnimation(g, 31, sX + Q2 + 1, sY + Q + q2 + 1, 6, frame);
			imGame.drawAnimation(g, 32, sX + Q + 1, sY + Q2 + 1, 24, frame);
			imGame.drawAnimation(g, 33, sX + Q + q2 + 1, sY + Q2 + 1, 17, frame);
			imGame.drawAnimation(g, 34, sX + Q2 + 1, sY + Q2 + 1, 20, frame);
		}

		// answerXY holds x,y pairs, read two entries per step, so an odd length would overrun the
		// array.
		if (answer && answerXY.length <= 16) {
			int ff;
			// Clamped to the last frame so the marker stays on its final image once the animation
			// ends.
			if (frame < imGame.animationFrames(37) - 1)
				ff = frame;
			else
				ff = imGame.animationFrames(37) - 1;
			for (int i = 0; i < answerXY.length; ) {
				final int x = toLocalX(answerXY[i++]); final int y = toLocalY(answerXY[i++]);
				// Points outside 0..Q3 on either axis are not drawn.
				if (x >= 0 && y >= 0 && x < Q3 && y < Q3) {
					imGame.drawAnimation(g, 37, sX + x, sY + y, 0, ff);
				}
			}
		}

			// zoom frame growing from the selected cell towards the screen edges
			if (zoom) {
				int x1 = charX(key1) * Q;
				int y1 = charY(key1) * Q;
				int x2 = x1 + Q;
				int y2 = y1 + Q;
				x1 += sX;
				y1 += sY;
				x2 += sX;
				y2 += sY;
				// Each edge moves frame/6 of the way to the screen edge and reaches it at frame 6.
				// For example, x1=60 at frame 3 becomes 30.
				x1 -= (x1 * frame) / 6;
				y1 -= (y1 * frame) / 6;
				x2 += ((W - x2) * frame) / 6;
				y2 += ((H - y2) * frame) / 6;
				if (!smallScreen) {
					g.setColor(0);
				} else {
					g.setColor(0x654004);
				}
				g.drawRect(x1, y1, x2 - x1, y2 - y1);
			}

			if (drawBorder) {
				drawBorder(g);
			}

			imGame.getObject(0, 0, 0, menuRect);
			currentFont.drawString(g, scoreString, W2, (gr128x_shift||smallScreen)?0:(int)menuRect[1], 1);

			if (timedGame) {
				if (timeLeft <= 5) {
					// Track 12 starts once when five or fewer units remain. The check on
					// currentTrack stops it restarting every frame.
					if (currentTrack != 12) {
					    overwriteTrack = 12;
					    changeMusic(0, state);
					}
				} else {
	                // Leaving the low-time range restores the normal music.
	                if (currentTrack == 12) {
	                    changeMusic(0, state);
	                }
				}

				imGame.drawAnimation(g, 22, W, 0, 8, 0);

				// Halved and clamped to 0..15, which selects frames 6..21. For example, timeLeft=9
				// gives tl=4 and frame 10.
				int tl = timeLeft >> 1;
				if (tl > 15)
					tl = 15;
				if (tl < 0)
					tl = 0;
				imGame.drawAnimation(g, 6 + tl, W, 0, 8, 0);

				imGame.drawAnimation(g, 5, W, 0, 8, 0);
			}

			imGame.drawAnimation(g, 35, W2, H, 33, frame);
			int yOffset = H;
			if (GRAPHICS_SHIFT_LG_PATCH ) yOffset-=3;
			// A hit on the menu button sets virtual key 7, which the bottom-left check further
			// down relies on.
			if (imGame.drawAnimation(g, 36, W, yOffset, 40, frame, pX, pY)) {
				virtualKey = 7;
			}

			imGame.getObject(35, 0, 0, menuRect);
			int y = H + (int)menuRect[1];
			if (flag && !answer) {
				if (GRAPHICS_FLAGDRAW_LG_PATCH) {
				    Flag.draw(g, W2 - (Flag.getWigth() >> 1), y, 20);
                }else if (!mediumScreen && !gr176x_shift) {
					Flag.draw(g, W2, fh2 + y, 17);
				} else if (W == 220 || mediumScreen || gr176x_shift) {
					Flag.draw(g, W2, y - (fh2 >> 1), 17);
				} else {
					Flag.draw(g, W2, y, 17);
				}
			} else {
				int w = W2 - (((int)menuRect[2]) >> 1);
				int h = (int) menuRect[2];
				// The text panel is never wider than the screen.
				if (h > W) {
					w = 0;
					h = W;
				}

				if (externalLevelName != null && (mediumScreen || largeScreen) && W != 320 && !GRAPHICS_NO_TEXTPANEL_PATCH) {
					final int textAreaBorder = 2;
					int x = imGame.animationW(36) + textAreaBorder;
					h = W - (x - textAreaBorder) * 2 - 4;
					w = x;
				} else if (h == W) {
					w += 4;
					h -= 8;
				}
				int availableH;
				if(!defaultFont) {
					availableH = fh * 2;
				} else {
					availableH = fh;
				}
				int h2 = drawText(null, question, w, 0, h);
				y += (!defaultFont||largeScreen||mediumScreen)?0:(fh2 - 2);
				if (GRAPHICS_VIRTKBD_PHILIPS_PATCH) y -= 3;
				// Text taller than the available rows is clipped and scrolled by calcShift2, and
				// forceUpdate keeps the frame repainting while it scrolls.
				if (h2 > availableH) {
					g.setClip(0, y, W, availableH);
					drawText(g, question, w, y - calcShift2(h2, availableH), h);
					// The clip must return to the full screen, or later drawing is cut to the text
					// rows.
					g.setClip(0, 0, W, H);
					forceUpdate = true;
				} else if(defaultFont||mediumScreen||gr176x_shift)
					drawText(g, question, w, y, h);
				else {
					drawText(g, question, w, fh2 + y, h);
				}
			}

			String pp = (String)$dprops.get(new String(CRC32_DEFENCE_KEY));
			boolean pInit = true;
			if (pp != null) {
				int pkk = Integer.parseInt(pp);
				if (pkk > 1000 || pkk < 0) {
					pInit = false;
				}
			}
			// Unlike the two checks at the top, this one does not return. It sets a flag and
			// clears the keyboard, and the frame is already drawn.
			if (pInit) {
				System.out.println("DRAW Android.CRC32[crashed]");
				smsParams = Id.parseSmsParams
				(   (String)$dprops.get ( "provLogo" ),
					Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
					SMSHandler.isSupported ()
				);
				CRC32AndroidDefenceCrashed = 1;
				resetKeyboard();
			} else if (cheatEnabled) {
				// A tap in the top strip sets cheat mode 1. A tap in the left half of the bottom
				// bar sets mode 2, unless it was the menu button.
				if (pX >= 0 && pY >= 0 && pX < W && pY < imGame.animationH(0)) {
					Keyboard.cheatMode = 1;
				} else if (pX >= 0 && pY >= H - imGame.animationH(35) && pX < W - (W >> 1) && pY < H && virtualKey != 7) {
					Keyboard.cheatMode = 2;		
				}
			}
		}
	}

	/**
	 * A value of 0 marks an empty key slot. The first two presses fill key1 and key2, and later
	 * presses are ignored until the keys are reset.
	 */
	private static void pressed(char ch) {
		if (answer || zoom) {
			return;
		}
		if ((int) key1 == 0) {
			key1 = ch;
			checkAnswer();
		} else if ((int) key2 == 0) {
			key2 = ch;
			checkAnswer();
		}
	}

	/**
	 * Computes the bounding box of the answer points, pads it by 16 on each side and clamps it to
	 * 0..Q3. The result is then stored as position plus width and height.
	 */
	private static void scrollToFlags() {
		showX = W;
		showY = H;
		showW = 0;
		showH = 0;
		for (int i = 0; i < answerXY.length; ) {
			int x = toLocalX(answerXY[i++]);
			int y = toLocalY(answerXY[i++]);
			if (x < showX) {
				showX = x;
			}
			if (y < showY) {
				showY = y;
			}
			if (x > showW) {
				showW = x;
			}
			if (y > showH) {
				showH = y;
			}
		}

		showX -= 16;
		showY -= 16;
		showW += 16;
		showH += 16;

		if (showX < 0) {
			showX = 0;
		}
		if (showY < 0) {
			showY = 0;
		}

		if (showW > Q3) {
			showW = Q3;
		}
		if (showH > Q3) {
			showH = Q3;
		}

		showW -= showX;
		showH -= showY;
	}

	private static void scrollToCursor() {
		showX = cursorI * Q;
		showY = cursorJ * Q;
		showW = Q;
		showH = Q;
	}

	/**
	 * Returns true when no question is left. Otherwise it loads the next question and map and
	 * returns false.
	 */
	private static boolean gameEnd() {
		resetKeyboard();
		
		if (!gameSelectNextQuestion()) {
			return true;
		}
		
		if (GAMESAVE_ON_QUESTION_PATCH && externalLevelName == null) saveGameOptions();
		mapTurning = true;

		// The old map is released before the new one loads, so both images are never held at once.
		currentMap = null;
		System.gc();

		setFont(false);

		gameLoadQuestion();
		preinit(false);

		if (!GRAPHICS_PERMANENT_MAP_PATCH) {
			currentMap = gameLoadMap();
		} else {
			currentMap = gameLoadMapExtreme(false);
		}
		mapTurning = false;
		scrollToCenter();
		frame2 = 0;
		
		return false;
	}
}
