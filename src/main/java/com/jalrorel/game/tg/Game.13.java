package com.jalrorel.game.tg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {
	// ***************
	// GENERAL
	// ***************
	static boolean largeScreen = false, smallScreen = false, hugeScreen = false;
	public static int W, W2, H, H2, H4;
	private static int fh, fh2;
	private static ImageManager imVk, imMenu, imEditor, imGame;

	private static Image vkPanel, menuBack, messageBack, awardsBack, awardHi;
	private static ImageFont currentFont;

	private static int key, pX, pY, virtualKey;

	public static String langID = null;
	private static boolean gr128x_shift = false;
	private static boolean rgbScrPatch = false;

	// *************************
	// RATE OPTIONS
	// **************************
	static boolean GRAPHICS_SHIFT_LG_PATCH = false;
	static boolean LITE_QUESTION_INPUT_PATCH = false;
	static boolean BIG_SCRIPT_IN_HELP_PATCH = false;
	static boolean CIR_KBD_PATCH = false;
	// *************************
	// ANIMATION
	// **************************
	private static int frame;
	private static boolean update = false;
	// force redraw for next time
	static boolean forceUpdate;

	private static byte awardsVar = 1;

	public static volatile byte screenOut = 0;

	private static boolean needFingerTouchControl = false; // if true - finger
															// touch controls
	private static boolean defaultFont = false; // if we use default font
	static String ddMoreGamesLink = null;
	public static int nextState = -1;
	private static String nextMessage = null;
	private static StringBuffer vkBuf;

	// *********************
	// AWARDS
	// *********************
	private static int winAwardIndex = -1;
	private static int winAwardCount = 0;
	private static String winAwardMsg;
	private static String[] awardStatuses;

	// *********************
	// MESSAGE
	// *********************
	public static String message;
	private static int messageNextState;
	private static Image messagePanel;

	private static boolean supportEnabled = false;
	private static String supportq;
	private static String[] yesNo;
	private static String[] okSupport;
	private static String[] okDown;
	private static String[] okNull;

	private static int helpX, helpY, helpW, helpH, helpSY, helpAH;
	private static String help;

	// *************************
	// VKEYBOARD
	// **************************
	private static Image vkBack;
	private static String vkChars, vkText, vkTitle;
	private static String[] charsLang;
	private static String[] charsName;
	private static String charsPhone;
	private static boolean vkAlternativeGraphic;
	private static int vkCursor, vkMaxLength, vkTextCursor, vkTextSX;
	// number of keys in one keyboard row
	private static int cir = 7;

	// ///////////////////
	// AWARDS
	// ///////////////////
	private static void awardInit() {
		if (imMenu == null) {
			imMenu = new ImageManager("/images/Menu");
		}

		if (messageBack == null) {
			messageBack = ImageManager.load("/images/splash_2", 2);
		}

		if (awardsVar != 2) {
			awardHi = ImageManager.load("/images/avard_hi");
		}

		imAwards = new ImageManager("/images/awards", true, 1);
		frame = 0;
	}

	private static void messageFree() {
		message = null;
		messagePanel = messageBack = null;
	}



	private static void awardFree() {
		awardsBack = null;
		imAwards = null;
		awardHi = null;
	}

	private static ImageManager imAwards;

	// ///////////////////
	// DRAW
	// //////////////////

	private static void messageDraw(Graphics g) {
		drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

		int w;
		if (messagePanel != null) {
			g.drawImage(messagePanel, W2, H2, 3);

			w = messagePanel.getWidth();

			if (smallScreen || largeScreen) {
				// Narrows the text column inside the panel. With a 200 px panel: small screens use
				// 175, large screens 167, and others 150.
				w -= (w >> 3) + (!largeScreen ? 0 : 8);
			} else {
				w -= w >> 2;
			}
		} else {
			w = W2;
		}

		final String msg = message;
		final int l = msg.length();

		// A null Graphics only measures the wrapped height, so the second call can centre the
		// block vertically.
		int h = drawTextIMG(null, msg, 0, l, 0, 0, w, null, false);

		drawTextIMG(g, msg, 0, l, W2 - (w >> 1), H2 - (h >> 1), w, imGame, false);

	}

	private static void awardDraw(final Graphics g) {
		drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

		int l;
		final String msg = winAwardMsg;
		l = msg.length();
		drawTextIMG(g, msg, 0, l, W2 - (currentFont.stringWidth(msg) >> 1), H4 - currentFont.getHeight() - (smallScreen ? fh : 0), W - 4, imGame, false);

		// The highlight image is drawn only behind the first four awards, and only when it was
		// loaded (awardsVar != 2).
		if (awardHi != null && winAwardIndex < 4) {
			g.drawImage(awardHi, W2, H2 - (smallScreen ? fh : 0), 3);
		}

		imAwards.drawAnimation(g, winAwardIndex, W2, H2 - (smallScreen ? fh : 0), 0, frame,
				pX, pY);

		final String msg1 = awardStatuses[winAwardIndex];

		// A status too wide for the screen is split at spaces, and its first two words are drawn
		// on two lines.
		if (currentFont.stringWidth(msg1) > W - 4) {
			String[] words = Ugc.split(msg1, ' ');
			drawTextIMG(g, words[0], 0, words[0].length(), W2 - (currentFont.stringWidth(words[0]) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 - (smallScreen ? fh : 0), W - 4, imGame, false);
			drawTextIMG(g, words[1], 0, words[1].length(), W2 - (currentFont.stringWidth(words[1]) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 + currentFont.getHeight() - (smallScreen ? fh : 0), W - 4, imGame, false);
		} else {
			l = msg1.length();
			drawTextIMG(g, msg1, 0, l, W2 - (currentFont.stringWidth(msg1) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 - (smallScreen ? fh : 0), W - 4, imGame, false);
		}

		drawButtons(g, okNull);

	}

	// ///////////////////
	// PROCESS
	// ///////////////////

	private static void messageProcess() {
		// Keeps redrawing only for the first 30 frames of the animation.
		update = frame < 30;

		if (key == 5 || key == 6 || pX >= 0) {
			play(2);

			// A queued second message is shown next through state 8 before returning to
			// messageNextState.
			if (!checkNullString(nextMessage)) {
				message = nextMessage;
				nextMessage = null;
				setState(8);
			} else {
				setState(messageNextState);
			}
		}
	}

	private static void awardProcess() {
		update = frame < 30;

		if (key != 0 || pX >= 0) {
			play(2);

			// winAwardCount holds the awards still to show. Each dismissal moves to the next index
			// and re-enters state 40 until none remain.
			if (--winAwardCount > 0) {
				winAwardIndex++;
				setState(40);
			} else {
				setState(8);
			}
		}
	}

	/** ************************* SIMPLE MESSAGE ************************** */

	private static void simpleInit() {
		if (menuBack == null) {
			menuBack = ImageManager.load("/images/back_menu", 2);
		}

		if (imEditor == null) {
			imEditor = new ImageManager("/images/Windows");
		}

	}

	private static void simpleFree() {
		menuBack = null;
		imEditor = null;
		message = null;
	}

	private static void simpleDraw(final Graphics g) {
		drawImageWithBorder(g, menuBack, W2, H2, 3, 0x654004);

		if (message != null || screenOut >= 2) {
			final String msg = message;

			final int lr = imEditor.animationW(10), wt = W - lr - lr;
			final int w = smallScreen ? wt : W2 + (W2 >> 1);
			final int h = drawText(null, msg, 0, 0, w);
			final int x = (W - w) >> 1, y = (H - h) >> 1;
			emFrame(g, x, y, w, h, true, true, true);

			if (msg != null) {
				drawText(g, msg, x, H2 - (h >> 1) + (defaultFont ? 0 : 0), w);
			}
		}

	}

	private static void simpleProcess() {
		if (key == 5 || key == 6 || key == 7 || pX >= 0) {
			play(2);
			setState(messageNextState);
		}

	}

	/** ************************* SCROLL ************************** */

	private static int scrollBarW() {
		return imMenu.animationW(11);
	}

	private static void drawScrollBar(final Graphics g, final int x, final int y, final int h, final int n, final int m) {
		final int i = x + (scrollBarW() >> 1);
		final int sb2 = imMenu.animationW(13) >> 1;
		final int uh = imMenu.animationH(14);
		final int dh = imMenu.animationH(12);
		imMenu.fill(g, 13, i - sb2, y + uh, 0, h - uh - dh);
		imMenu.drawAnimation(g, 14, i, y, 1, frame);
		imMenu.drawAnimation(g, 12, i, y + h, 33, frame);
		final int ph = imMenu.animationH(11);
		// The thumb travels over the track left after both caps and the thumb itself, in
		// proportion n / m. For h = 100, ph = 10, uh = 10, dh = 10, n = 35, m = 70 this is 70 * 35
		// / 70 = 35. m must be nonzero; helpDraw calls this only while the text is taller than the
		// view.
		final int px = ((h - ph - uh - dh) * n) / m;
		imMenu.drawAnimation(g, 11, i, y + uh + px, 1, frame);
	}

	/** ********************** HELP ***************************** */
	private static int correct(final int i) {
		// Scales by one and a half with integer shifts: i = 10 gives (20 + 10) >> 1 = 15, and i =
		// 7 gives 21 >> 1 = 10.
		return ((i << 1) + i) >> 1;
	}

	private  static void helpInit(final String text, int style) {

		if(BIG_SCRIPT_IN_HELP_PATCH){
			setFont(true);
		}else{
			setFont((!smallScreen && !largeScreen) || hugeScreen);
		}

		help = text;

		if (imMenu == null) {
			imMenu = new ImageManager("/images/Menu");
		}

		helpSY = 0;

		// First layout leaves half an edge-image margin on each side. If the measured text is
		// taller than the area, the block below re-lays it from x = 0, with the scroll bar width
		// taken off.
		int _helpX = correct(imMenu.animationW(10) >> 1);
		helpW = W - _helpX;
		helpX = _helpX >> 1;
		// For the default font in style 0, a 15 px margin is kept on each side, so 30 px is taken
		// from the width.
		if(defaultFont && style == 0){
			helpX+=15;
			helpW -= 30;
		}
		helpY = correct(imMenu.animationH(15));
		helpH = H - helpY - correct(imMenu.animationH(4));
		helpAH = drawText(null, help, helpX, 0, helpW);

		if (helpAH > helpH) {
			helpX = 0;
			helpW = W - (!smallScreen ? correct(scrollBarW()) : scrollBarW());
			if(defaultFont && style == 0){
				helpX+=15;
				helpW -= 30;
			}
			helpAH = drawText(null, help, helpX, 0, helpW);
		}
	}

	private static void helpFree() {
		help = null;
	}

	private static void helpDraw(final Graphics g, int style) {
		// Drag scrolling applies only to text that overflows. The pointer delta is consumed every
		// frame either way.
		if (helpAH > helpH) {
			helpSY -= ScreenCanvas.pointerDY;
		}

		ScreenCanvas.pointerDY = 0;

		// Key and arrow scrolling in helpProcess can overshoot; the offset is clamped here to [0,
		// helpAH - helpH] before drawing.
		if (helpAH - helpH > 0) {
			helpSY = Math.max(helpSY, 0);
			helpSY = Math.min(helpSY, helpAH - helpH);
		}

		if (!rgbScrPatch) {
			g.setColor(0x654004);
		} else {
			g.setColor(0x453024);
		}

		g.fillRect(0, 0, W, H);

		drawText(g, help, helpX, helpY - helpSY, helpW);
		if (helpAH > helpH) {
			// Adding back the 30 px margin keeps the scroll bar at the right edge when the
			// default-font margins are in use.
			drawScrollBar(g, helpW + (defaultFont&&style==0?30:0), helpY, helpH, helpSY, helpAH - helpH);
		}

		drawFrame(g, true);

		switch (style) {
		case 1:
			if (supportEnabled) {
				drawButtons(g, okSupport);
				break;
			}

		// Style 1 without support falls through to the normal OK buttons. Case 2 is still reached
		// directly by its label.
		default:
			if (helpAH > helpH) {
				drawButtons(g, okDown);
			} else {
				drawButtons(g, okNull);
			}
			break;

		case 2:
			drawButtons(g, yesNo);
			break;
		}

		final int tb = imMenu.animationH(15), bb = imMenu.animationH(4);
		final int s = arrowShift(frame);

		if (helpSY > 0) {
			if (imMenu.drawAnimation(g, 3, W2, (tb >> 1) + s, 3, frame,
					pX, pY)) {
				helpSY -= fh;
				forceUpdate = true;
			}
		}

		if (helpSY < helpAH - helpH) {
			if (imMenu.drawAnimation(g, 0, W2, H - (bb >> 1) - s, 3, frame,
					pX, pY)) {
				helpSY += fh;
				forceUpdate = true;
			}
		}
	}

	private static void helpProcess(final int style, final boolean exit) {
		switch (realtimeKey()) {
		case 1:
		case 3:
			if (helpSY > 0) {
				helpSY -= currentFont.getHeight();
			}

			forceUpdate = true;
			break;

		case 2:
		case 4:
			if (helpSY < helpAH - helpH) {
				helpSY += currentFont.getHeight();
			}

			forceUpdate = true;
			break;
		}

		switch (key) {
		case 5:
		case 6:
			play(2);
			if (exit) {
				// Exit opens the more-games link if one is set, then ends the app. Failures of
				// either call are ignored so the other still runs.
				try {
					if (ddMoreGamesLink != null) {
						Main.self.platformRequest(ddMoreGamesLink);
					}
				} catch (Exception e) {

				}
				try {
					Main.self.destroyApp(true);
				}catch (Exception e){

				}

				return;
			}

			switch (style) {
			case 2:
				switch (nextState) {
				case -1: // registration
					reg(null, null, null, null, false);
					break;
				case 31:
					nextState = -1;
					reg(null, null, null, null, true);
					break;
				}
				break;
			default:
				switch (nextState) {
				case -1:
					setState(2);
					break;
				default:
					setState(nextState);
					nextState = -1;
					break;
				}
				break;
			}
			break;

		case 7:
			play(2);
			switch (style) {
			case 1:
				if (supportEnabled) {
					setState(3);
					menuInit(supportq, yesNo);
					break;
				}

			// Style 1 without support falls through to paging down by one view height.
			default:
				if (helpSY < helpAH - helpH) {
					helpSY += helpH;
				}
				break;

			case 2:
				switch (nextState) {
				case -1:
					setState(22);
					break;
				default:
					setState(nextState);
					nextState = -1;
					break;
				}
				break;
			}
			break;
		}

	}

	/********************* VK *************************************/
	static private void vkInit(boolean ag, int max, String text, String title) {

		vkAlternativeGraphic = ag;

		// A maximum of 0 means the default limit of 80 characters.
		vkMaxLength = max == 0 ? 80 : max;

		vkTitle = title;

		vkText = (checkNullString(text)) ? "" : text;

		if (!vkAlternativeGraphic) {
			vkBack = ImageManager.load("/images/splash_2", 2);
			vkPanel = ImageManager.load("/images/panel");

			// A null text selects the phone-number keyboard and prefills "+".
			if (text == null) {
				vkChars = charsPhone;
				Keyboard.keyboardType = 2;
				vkText = "+";
			} else {
				vkChars = charsName[0];
				Keyboard.keyboardType = 1;
			}
		} else {
			vkChars = charsLang[0];
			Keyboard.keyboardType = 0;
			if (needFingerTouchControl) {
				vkBack = ImageManager.load("/images/splash_2", 2);
			}
		}

		if (Keyboard.keyboardAvailable) {
			Keyboard.keyboardIndex = 0;
		}

		vkCursor = 0;
		vkBuf = new StringBuffer(vkText);
		vkTextCursor = vkText.length();
		// Initial horizontal scroll of the text inside the field. vkDraw shifts it 2 px per frame
		// to keep the cursor visible.
		vkTextSX = 13;
		imVk = new ImageManager("/images/Vk");
	}

	private static void vkFree() {
		vkPanel = null;
		vkBack = null;
		imVk = null;
	}

	private static void vkDraw(final Graphics g) {
		int itemH;
		if (needFingerTouchControl) {
			// Touch cells are larger. For fh = 10 and fh2 = 5, a cell is 25 px when rows hold at
			// most five keys, 20 px otherwise, and 10 px without touch.
			if (cir <= 5 && !defaultFont) {
				itemH = fh * 2 + fh2;
			} else {
				itemH = fh + fh;
			}
		} else {
			itemH = fh;
		}

		int itemHalf;

		if (needFingerTouchControl) {
			if (cir <= 5 && !defaultFont) {
				itemHalf = (fh * 2 + fh2) >> 1;
			} else {
				itemHalf = (fh + fh) >> 1;
			}

		} else {
			itemHalf = fh2;
		}

		int itemHalfY;
		if (needFingerTouchControl) {
			if (cir <= 5 && !defaultFont) {
				itemHalfY = (fh2 + (fh2 >> 1));
			} else {
				itemHalfY = (fh >> 1);
			}

		} else {
			itemHalfY = 0;
		}

		if(CIR_KBD_PATCH && needFingerTouchControl){
			itemH -= 4;
			itemHalf -= 2;
			itemHalfY -= 2;
		}

		int textFileldH2 = 0;

		if(defaultFont && !needFingerTouchControl){
			itemHalfY += fh >> 2;
			textFileldH2 = fh >> 2;
		}

		if(needFingerTouchControl && defaultFont){
			itemH -= (fh >> 2);
			itemHalf -= (fh >> 2);
			itemHalfY -= (fh >> 2);
			textFileldH2 = fh >> 2;
		}

		// Height covers the text line, an optional title line and ceil(chars / cir) key rows. For
		// 26 chars and cir = 7: (7 + 26 - 1) / 7 = 4 rows, plus two lines with a title, gives 6 *
		// itemH.
		int c, h, w = cir * itemH, cl = vkChars.length(), lr, wt, k, x = W2
				- (w >> 1), y = H2 - ((h = (1 + (vkTitle == null ? 0 : 1) + ((cir
				+ cl - 1) / cir))
				* itemH) >> 1);
		String str;
		char ccc;

		lr = x;

		if (!vkAlternativeGraphic) {

			drawImageWithBorder(g, vkBack, W2, H2, 3, 0x654004);

			if (vkPanel != null && !needFingerTouchControl) {
				g.drawImage(vkPanel, W2, H2, 3);
			}
		} else {
			lr = imEditor.animationW(10);

			if (!needFingerTouchControl) {
				emFrame(g, lr, y, W - lr - lr, (fh2 >> 1) + h, true, true,
						true);
			} else {
				drawImageWithBorder(g, vkBack, W2, H2, 3, 0x654004);
			}

			if (vkTitle != null) {
				str = vkTitle;
				if (!LITE_QUESTION_INPUT_PATCH && langID.compareTo("pt") != 0 && langID.compareTo("fr") != 0){
					currentFont.drawString(g, str, lr, y, 0);
				}
				y += fh;
			}

			lr += 8;
			wt = y;
			if (smallScreen || gr128x_shift) {
				wt++;
			}

			imEditor.fill(g, 4, lr, wt, W - lr - lr, 0);
			imEditor.drawAnimation(g, 3, lr, wt, 8, frame);
			imEditor.drawAnimation(g, 5, W - lr, wt, 0, frame);
			textFileldH2 = imEditor.animationH(4) >> 1;

		}

		wt = W - lr - lr;

		if (vkAlternativeGraphic) {
			if (imVk.drawAnimation(g, 3, 0, y + textFileldH2, 2, frame, pX, pY)) {
				vkMv2(-1);
			}

			if (imVk.drawAnimation(g, 4, W, y + textFileldH2, 10, frame, pX, pY)) {
				vkMv2(1);
			}
		}

		// drawing line
		if (!smallScreen && !gr128x_shift) {
			g.setClip(lr, y, wt, h);
		} else {
			g.setClip(lr, y - 1, wt, h);
		}

		currentFont.drawString(g, vkText, lr + vkTextSX, y + textFileldH2,
				vkAlternativeGraphic ? 2 : 0);

		if (vkCursor < 0) {
			forceUpdate = true;
		}

		// With a negative key cursor, the text cursor blinks on bit 3 of the frame counter, and
		// forceUpdate above keeps frames coming.
		if (vkCursor >= 0 || (frame & 8) == 0) {
			c = currentFont.substringWidth(vkText, 0, vkTextCursor) + vkTextSX
					- 1;

			// The cursor must stay between 12 px from the left and 12 px from the right of the
			// field. Each frame nudges the scroll 2 px and requests another redraw until it fits.
			if (c < 12) {
				vkTextSX += 2;
				forceUpdate = true;
			}

			wt -= 12;
			if (c > wt) {
				vkTextSX -= 2;
				forceUpdate = true;
			}

			g.setColor(0);
			if (smallScreen || gr128x_shift) {
				g.fillRect(lr + c, y - 1, 1, fh);
				c--;
				g.fillRect(lr + c, y - 1, 3, 1);
				g.fillRect(lr + c, fh + y - 1, 3, 1);
			} else {
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? y - fh2
						+ textFileldH2 : y, 1, fh);
				c--;
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? y - fh2
						+ textFileldH2 : y, 3, 1);
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? fh2 + y
						+ textFileldH2 : fh + y, 3, 1);
			}
		}

		g.setClip(0, 0, W, H);

		y += needFingerTouchControl ? (largeScreen ? fh + fh2 : fh + fh)
				: fh + (fh2 >> 1);

		for (c = 0, k = 0; k < cl; k++) {

			if (k == vkCursor) {
				if (!needFingerTouchControl) {
					g.setColor(0x47463A);
				} else {
					g.setColor(0xFFFFFF);
				}

				// A cell that reaches the right edge has its highlight cut back to end one pixel
				// inside the screen.
				if (x + itemH < W) {
					g.drawRect(x, y, itemH, itemH);
				} else {
					g.drawRect(x, y, itemH - (x + itemH - W) - 1, itemH);
				}
			}

			ccc = vkChars.charAt(k);

			switch (ccc) {

			case '~':
				imVk.drawAnimation(g, 0, x + itemHalf, y + itemHalf, 3, frame);
				break;

			default:
				currentFont.drawSubstring(g, vkChars, k, 1, x + itemHalf, y + itemHalfY,
						Graphics.HCENTER);
				break;
			}

			// A tap inside a cell selects it and acts as the select key (5).
			if (pX >= x && pY >= y && pX <= x + itemH && pY <= y + itemH) {
				vkCursor = k;
				virtualKey = 5;
			}

			x += itemH;

			// After cir cells, move down a row and back to the row's left edge.
			if (++c >= cir) {
				c = 0;
				y += itemH;
				x -= w;
			}
		}

		int screenH;

		if (GRAPHICS_SHIFT_LG_PATCH) {
			screenH = H - (y = 3);
		} else {
			screenH = H;
		}

		if (!vkChars.equals(charsPhone)) {
			if (imVk.drawAnimation(g, 2, W, screenH, 40, frame, pX, pY)) {
				virtualKey = 7;
			}
		} else if (vkChars.equals(charsPhone)) {
			if (imVk.drawAnimation(g, 5, W, screenH, 40, frame, pX, pY)) {
				virtualKey = 7;
			}
		}

		if (imVk.drawAnimation(g, 1, 0, screenH, 32, frame, pX, pY)) {
			virtualKey = 6;
		}
	}

	private static boolean vkOok(final int off) {
		final int c = vkCursor + off;

		// A move is blocked if it would cross a row boundary, or leave the character range.
		return off == 1 && c % cir == 0 ? true
				: off == -1 && vkCursor % cir == 0 ? true
						: (c < -cir || c >= vkChars.length());

	}

	private static void vkMv(final int off) {
		if (!vkOok(off)) {
			vkCursor += off;
			play(1);
		} else {
			// A blocked move wraps to the other end of the same row. With cir = 7, moving right
			// from 6 returns to 0, and moving left from 7 runs to 13 or to the last character.
			int i = -off;
			while (!vkOok(i)) {
				vkCursor += i;
			}
			play(1);
		}
	}
}
