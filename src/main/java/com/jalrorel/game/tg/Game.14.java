package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Game {

	private static char key1;
	private static int key1Right;
	private static int key2Right;
	private static boolean answer;
	private static boolean timedGame;
	private static int timeLeft;
	private static int questionNumber;
	private static int questionIndex;
	private static int score;
	private static int maxLevel;
	private static int currentLevel;
	private static int minLevel;
	private static int[] levelScore;
	private static int[] rightAnswers;
	private static boolean continueAllowed;
	public static int H;
	public static int W;
	public static int W2;
	public static int H2;
	public static int W4;
	public static String langID = null;
	private static ImageFont currentFont;
	private static int pX;
	private static int key;
	static boolean enabledYourCraft = false;
	private static int fh;
	private static int fh2;
	private static String noname;
	private static String allThemes;
	static byte defenceCrashed = 0;
	private static byte hasHeightCut = 0;
	private static String levels;
	
	private static String diagram;
	private static String answers;
	private static String sIQ;
	
	private static String[] IQv;
	private static boolean defaultFont = false; // font for default interface
	static boolean mediumScreen;
	static boolean smallScreen;
	static boolean largeScreen;
	static String awards = "0000000";
	static boolean awardsIsSync = false;
	private static boolean[] passedLevels;
	private static boolean[] passedSets;
	private static boolean[] awardLevels;
	private static boolean[] awardSets;
	private static byte freeTryCount = 0;
	private static boolean[] repeatAvoid;
	
	private static StringBuffer vkBuf;
	private static int vkMaxLength;
	private static int vkCursor;
	private static int vkTextCursor;
	private static String vkChars;
	private static String vkText;
	private static int virtualKey;
	private static String[] charsLang;
	
	private static String[] userNormal;
	private static String[] userTimed;
	
	private static int iq;
	private static int iqx;
	private static byte awardTourCount = 0;
	private static byte awardLevelCount = 0;
	private static String tour = "000000111111122222223";
	private static int MAX_POINTS;
	private static int[] IQ = new int[2];
	
	static boolean authOk;
	
	//DIAGRAM
	private static Image diaBg;
	private static int cir = 7;
	private static int[] line1, line2, line3, line4;
	private static String[] xAxis, yAxis;
	private static String[] legend;
	private final static int lineColor[] = { 0x0517CB, 0xF8B003, 0xF705D8, 0x0ED511 };
	private static boolean diaover = false;
	private static byte[] setIndexes = { 0, 1, 1, 1, 2, 2, 3, 4, 5, 5, 5, 6, 6, 7, 8, 9, 9, 9, 10, 10, 11 };
	
	private static String[] themes = null;
	private static int[] themeids = null;
	private static long themeUpdateTime = 0;
	private static int uploadedQuestionCount = 0;
	
	private static int diagramNextState;
	
	private static void vkMv2(int off) {
		vkTextCursor += off;
		if (vkTextCursor < 0)
			vkTextCursor = 0;
		if (vkTextCursor > vkText.length())
			vkTextCursor = vkText.length();
		
		play(1);
	}
	
	private static void vkDeleteChar() {
		// keyboard type 2 keeps the first character
		if (Keyboard.keyboardType == 2) {
			if (vkTextCursor < 2)
				return;
		}
		
		// The cursor moves left first, so the character before the cursor is removed. At position
		// 0 the character after it is removed instead.
		vkMv2(-1);
		if ((vkBuf.length() > 0) && (vkTextCursor > -1))
			vkBuf.deleteCharAt(vkTextCursor);
		if (vkBuf.length() == 0 && Keyboard.keyboardType == 0)
			vkChars = charsLang[0];
		vkText = vkBuf.toString();
	}
	
	private static void vkInsertChar(char c) {
		if (vkText.length() >= vkMaxLength)
			return;
		
		// On this keyboard nothing can be inserted in front of the first character.
		if (Keyboard.keyboardType == 2 && vkTextCursor < 1) return;
		
		if (vkBuf.length() == 0 && Keyboard.keyboardType == 0 && vkChars.equals(charsLang[0]))
			virtualKey = 7;
		
		vkBuf.insert(vkTextCursor, c);
		
		vkText = vkBuf.toString();
		vkMv2(+1);
	}
	
	/**
	 * Returns true only when input ends: OK with non-empty text, or key 7 with no character sets
	 * (cancel).
	 */
	private static boolean vkProcess(String charsObject[]) {
		switch (key) {
		case 12: // up
		case 1:
			// Moves one row of cir characters. Moving above the first row hands input to the
			// device keyboard when one is available.
			vkMv(-cir);
			if (vkCursor < 0 && Keyboard.keyboardAvailable)
				Keyboard.keyboardInputActive = true;
			break;
		case 18: // down
		case 2:
			vkMv(cir);
			if (Keyboard.keyboardInputActive)
				Keyboard.keyboardInputActive = false;
			break;
		case 14: // left
		case 3:
			if (vkCursor >= 0) {
				vkMv(-1);
			} else {
				vkMv2(-1);
			}
			break;
		case 16: // right
		case 4:
			if (vkCursor >= 0) {
				vkMv(+1);
			} else {
				vkMv2(+1);
			}
			break;
		case 5: // select
		case 15:
			play(2);
			if (vkCursor >= 0) {
				switch (vkChars.charAt(vkCursor)) {
				case '~': // delete
					vkDeleteChar();
					break;
				default:
					if (vkCursor >= 0)
						vkInsertChar(vkChars.charAt(vkCursor));
				}
			}
			break;
		case 6: // ok
			vkText = vkText.trim();
			
			if (Keyboard.keyboardInputActive)
				Keyboard.keyboardInputActive = false;
			
			if (vkText.length() > 0)
				return true;
			
			// Empty input is cleared and falls into backspace, which also resets the character set
			// for keyboard type 0.
			vkBuf.delete(0, vkBuf.length());
			vkTextCursor = 0;
			// falls through
		case 8: // backspace
			vkDeleteChar();
			break;
		case 7: // switch character set
			if (charsObject == null) {
				vkText = "";
				vkTextCursor = 0;
				vkBuf.delete(0, vkBuf.length());
				if (Keyboard.keyboardInputActive)
					Keyboard.keyboardInputActive = false;
				return true;
			}
			
			int i = selectNext(vkChars, charsObject, 1);
			if (i >= 0) {
				vkChars = charsObject[i];
				if (Keyboard.keyboardAvailable)
					Keyboard.keyboardIndex = i;
				// Keeps the grid cursor inside the new, possibly shorter, set. A '?' in the set
				// takes priority as the cursor position.
				if (vkCursor >= vkChars.length())
					vkCursor = vkChars.length() - 1;
				if ((i = vkChars.indexOf('?')) >= 0)
					vkCursor = i;
			}
			break;
		case 20: // character typed on the device keyboard
			play(2);
			if (vkTextCursor >= 0) {
				if (!Keyboard.replace)
					vkInsertChar(Keyboard.letter);
				else {
					vkDeleteChar();
					vkInsertChar(Keyboard.letter);
				}
			}
			// Cleared so the same typed letter is not inserted again.
			Keyboard.letter = 0;
			break;
		}
		
		return false;
	}
	
	private static int pos(String where, String[] when) {
		for (int i = 0; i < when.length; i++) {
			if (where.compareTo(when[i]) == 0)
				return i;
		}
		return Integer.MIN_VALUE;
	}
	
	private static int selectNext(String s, String[] object, int by) {
		int idx = pos(s, object);
		
		// Integer.MIN_VALUE means not found. Callers test for i >= 0.
		if (idx < 0)
			return Integer.MIN_VALUE;
		
		idx += by;
		
		// Wraps the index around. With 3 sets, index 2 moved by +1 gives 0.
		while (idx < 0)
			idx += object.length;
		while (idx >= object.length)
			idx -= object.length;
		
		return idx;
	}
	
	/**
	 * Reads unsigned decimal digits from idx up to the first non-digit. No digits gives 0, and
	 * large values overflow silently. For "12;7" at 0 the result is 12.
	 */
	public static int parseInt(String s, int idx) {
		int ret = 0;
		while (idx < s.length()) {
			char c = s.charAt(idx++);
			if (c < '0' || c > '9')
				break;
			ret = ret * 10 + (c - '0');
		}
		return ret;
	}
	
	public static int skipInt(String s, int idx) {
		while (idx < s.length()) {
			char c = s.charAt(idx);
			if (c < '0' || c > '9')
				break;
			idx++;
		}
		return idx;
	}
	
	/**
	 * One entry per semicolon plus one. "10;20;" gives {10, 20, 0}, and "" gives {0}.
	 */
	private static int[] intArray(String s) {
		final int length = s.length();
		
		int count = 0;
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == ';')
				count++;
		}
		count++;
		
		int[] result = new int[count];
		
		count = 0;
		boolean newEntry = true;
		for (int i = 0; i < length; i++) {
			if (newEntry) {
				newEntry = false;
				result[count++] = parseInt(s, i);
			}
			
			char c = s.charAt(i);
			if (c == ';')
				newEntry = true;
		}
		
		return result;
	}
	
	private static void diaInit() {
		diaBg = ImageManager.load("/images/back_menu", 2);
		
		StringManager.stringManagerLoad("/text/diagram");
		
		line1 = intArray(StringManager.getProperty("beginner"));
		line2 = intArray(StringManager.getProperty("advanced"));
		line3 = intArray(StringManager.getProperty("expert"));
		
		line4 = new int[levelScore.length];
		System.arraycopy(levelScore, 0, line4, 0, line4.length);
		int ct = -1;
		
		for (int i = 0; i < line4.length; i++) {
			// Tour parameters are loaded only when tour(i) changes, so levels of one tour share
			// them.
			int t = tour(i);
			if (t != ct) {
				ct = t;
				getTourParams(ct);
			}
			
			// Multiplying before dividing keeps the percentage exact. A score of 150 with
			// MAX_POINTS 200 gives 75, and anything above 100 is clamped.
			line4[i] = line4[i] * 100 / MAX_POINTS;
			if (line4[i] > 100)
				line4[i] = 100;
		}
		
		line4 = selectBest(line4);
		
		// All properties must be read before the strings are freed.
		StringManager.stringManagerFree();
		
		xAxis = new String[12];
		yAxis = new String[9];
		for (int i = 0; i < xAxis.length; i++)
			xAxis[i] = Integer.toString(i + 1);
		for (int i = 0; i < yAxis.length; i++)
			yAxis[i] = Integer.toString(i * 10 + 20);
	}

	private static void diaFree() {
		diaBg = null;
	}

	private static void drawLine(Graphics g, int[] line, int x0, int y0, int w, int h) {
		int x = x0, y = y0;
		int n, x1, y1;

		int ll = line.length;
		int ydiv = yAxis.length * 10, xdiv = xAxis.length;

		for (int i = 0; i < ll; i++) {
			// Values below 20 are drawn on the baseline. With ydiv 90 and h 90, a value of 65
			// gives n 45 and is drawn 45 pixels up.
			n = line[i] - 20;
			// Zero entries are skipped, except the set of the current level. That set is taken
			// from setIndexes, one level back unless diaover is set.
			if ((line[i] != 0) || (i == setIndexes[diaover ? currentLevel : currentLevel - 1])) {
				x1 = w * i / xdiv + x0;

				if (n < 0)
					y1 = y0;
				else
					y1 = y0 - n * h / ydiv;

				// No segment ends at index 0. Each later point is joined to the previous point
				// that was drawn.
				if (i != 0) {
					// two pixels wide
					g.drawLine(x, y, x1, y1);
					g.drawLine(x + 1, y, x1 + 1, y1);
				}

				x = x1;
				y = y1;
			}
		}
	}

	private static void diaDraw(Graphics g) {
		drawImageWithBorder(g, diaBg, W2, H2, 3, 0x654004);

		int x0, y0, y, x, y01, i, sp, w, h, w3, x1;

		sp = (smallScreen ? 1 : 2);

		// The chart is three quarters of the screen wide and is split into three equal bands.
		w = W2 + W4;
		h = H2;

		w3 = w / 3;

		y = (!smallScreen && hasHeightCut <= 1) ? (defaultFont ? 4 : fh) : 0;
		if (!smallScreen)
			x0 = W2 - (w >> 1);
		else
			x0 = W2 - (w >> 1) + 4;

		if (defaultFont)
			x0 += 4;
		// text
		currentFont.drawString(g, diagram, W2, y, 1);
		y += fh;
		x = x0 - (currentFont.stringWidth(answers) >> 1);
		if (x <= 0)
			x = 2;
		currentFont.drawString(g, answers, x, y, 0);
		currentFont.drawString(g, sIQ, x0 + w3 + w3, y, 1);

		y += fh;
		if (!defaultFont)
			y += fh2;

		// table

		g.setColor(0xFFFBD6);
		g.fillRect(x0, y, w3, h);
		g.setColor(0xF7E7A5);
		g.fillRect(x0 + w3, y, w3, h);
		g.setColor(0xE7BA6B);
		g.fillRect(x0 + w3 + w3, y, w3, h);

		x = x0 + w3;
		for (i = 0; i < IQv.length; i++) {
			currentFont.drawString(g, IQv[i], x, y, 1);
			x += w3;
		}

		y0 = y + h;

		g.setColor(0x000000);
		g.fillRect(x0, y0, w, sp);
		g.fillRect(x0 - sp, y, sp, h);

		if (!defaultFont) {
			currentFont.drawString(g, levels, x0 + w - 4 - (smallScreen ? 4 : 0), y0 - fh, 1);
		} else {
			currentFont.drawString(g, levels, x0 + w + 8, y0 - fh, 8);
		}
		
		y01 = y0 + sp;
		for (i = 0; i < xAxis.length; i++) {
			x1 = x0 + w * i / xAxis.length;
			g.fillRect(x1, y01, sp, sp);
			
			if (smallScreen || defaultFont) {
				// Shifts the two-digit labels 10 to 12 right so they do not run into their
				// neighbours.
				if (i > 8)
					x1 += 3;
				if (i > 9)
					x1 += 6;
				if (i > 10)
					x1 += 3;
			} else {
				if (mediumScreen) {
					if (i > 9)
						x1 += 3;
					if (i > 10)
						x1 += 3;
				}
			}
			
			currentFont.drawString(g, xAxis[i], x1, y01, 1);
		}
		y01 -= sp;

		x1 = sp + sp;
		// The y-axis ticks sit two tick widths left of the axis. x0 is restored below.
		x0 -= x1;
		for (i = 0; i < yAxis.length; i++) {
			// The lowest label would sit on the x axis, so it is not drawn.
			if (i == 0)
				continue;
			y = y01 - h * i / yAxis.length;
			g.fillRect(x0, y, sp, sp);
			currentFont.drawString(g, yAxis[i], x0, y - fh2, 8);
		}
		x1 = sp + sp;
		x0 += x1;

		g.setColor(lineColor[0]);
		drawLine(g, line1, x0, y01, w, h);

		g.setColor(lineColor[1]);
		drawLine(g, line2, x0, y01, w, h);

		g.setColor(lineColor[2]);
		drawLine(g, line3, x0, y01, w, h);

		g.setColor(lineColor[3]);
		drawLine(g, line4, x0, y01, w, h);

		y = y01 + fh;

		if (!smallScreen && hasHeightCut <= 0)
			y += defaultFont ? 0 : fh;

		x1 = (smallScreen || largeScreen) ? W4 : W2;
		
		// legend must have no more entries than lineColor, which has 4 colours.
		for (i = 0; i < legend.length; i++) {
			g.setColor(lineColor[i]);
			g.fillRect(x1 - fh, fh2 + y, fh, sp);
			currentFont.drawString(g, legend[i], x1 + fh2, y, 0);
			
			y += fh;
		}
	}

	private static void diaProcess() {
		// Any select, OK or pointer press leaves the diagram.
		if (key == 5 || key == 6 || pX >= 0) {
			play(2);
			setState(diagramNextState);
		}
	}
	
	private static boolean highEnough(String[] table, int score) {
		if (table == null)
			return true;
		
		// A table with fewer than 10 entries is not full, so any score qualifies.
		if (table.length < 10)
			return true;
		
		String s = table[table.length - 1];
		// Entries have the form "name\tscore". An entry without a tab, such as the default noname,
		// is parsed from its start. It gives 0 unless the name begins with digits.
		int max = parseInt(s, s.indexOf('\t') + 1);
		
		// A tie with the lowest entry qualifies only when that score is above 0. A score of 0
		// never enters a full table.
		return (score > max || (score == max && max > 0));
	}
	
	private static String[] appendScore(String[] table, String name, int score, boolean sort) {
		String ss = name + '\t' + score;
		
		String[] ss1 = StringManager.append(table, ss);
		
		if (sort)
			StringManager.sort(ss1);
		
		// Only the first 10 entries are kept, so the sort order decides which entry drops out.
		return StringManager.truncate(ss1, 10);
	}
	
	private static String[] defaultScore() {
		String[] r = new String[10];
		for (int i = 0; i < r.length; i++)
			r[i] = Game.noname;
		
		return r;
	}
	
	private static void defaultOptions() {
		// Both tables start as the same array instance. appendScore builds a new array, so they
		// separate on the first append.
		userNormal = userTimed = defaultScore();
		Ugc.game = "TRAVELGENIUS";
		Ugc.language = Game.langID;
		String mpl = System.getProperty("microedition.platform");
		// The product wraps silently to int. If W or H is 0, the uid is 0.
		Ugc.uid = (int) (System.currentTimeMillis() * W * H * (mpl != null ? mpl.hashCode() : 1));
		Ugc.password = "";
		Ugc.login = "";
		Ugc.localName = "";
		
		if (enabledYourCraft) {
			Ugc.account = 0;
			clearAwards();
			if (themes == null) {
				themes = new String[] { allThemes };
				themeids = new int[] { -1 };
			}
			themeUpdateTime = 0;
			uploadedQuestionCount = 0;
		}
	}
	
	private static void defaultRecordOptions() {
		IQ = new int[] { 80, 80 };
		awards = "0000000";
		awardsIsSync = false;
	}
	
	private static void defaultGameOptions() {
		rightAnswers = null;
		maxLevel = 0;
		continueAllowed = false;
	}
	
	private static void loadGameOptions() {
		defaultGameOptions();
		byte t[] = Main.loadRecord("g");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				continueAllowed = in.readBoolean();
				currentLevel = in.readByte();
				minLevel = in.readByte();
				maxLevel = in.readByte();
				levelScore = StringManager.loadShortArray(in);
				rightAnswers = StringManager.loadShortArray(in);
				questionNumber = in.readByte();
				questionIndex = in.readInt();
				score = in.readInt();
				key1Right = in.readInt();
				key2Right = in.readInt();
				key1 = (char) in.readByte();
				timedGame = in.readBoolean();
				// timeLeft is in the record only when timedGame is true. The load must mirror this
				// condition and the field order of saveGameOptions exactly.
				if (timedGame)
					timeLeft = in.readInt();
				iq = in.readShort();
				iqx = in.readShort();
				awardLevelCount = in.readByte();
				awardTourCount = in.readByte();
				passedLevels = StringManager.loadBooleanArray(in);
				passedSets = StringManager.loadBooleanArray(in);
				awardLevels = StringManager.loadBooleanArray(in);
				awardSets = StringManager.loadBooleanArray(in);
				freeTryCount = in.readByte();
				repeatAvoid = StringManager.loadBooleanArray(in);
				answer = in.readBoolean();
			} catch (Exception e) {
				e.printStackTrace();
				// Only rightAnswers, maxLevel and continueAllowed are reset here. Fields read
				// before the failure keep their loaded values.
				defaultGameOptions();
			}
		}
	}
	
	private static void saveGameOptions() {
		if (Game.defenceCrashed == 0) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			
			try {
				// The field order here is the record format that loadGameOptions reads back.
				// Change both together. Byte-sized fields keep only values from -128 to 127.
				out.writeBoolean(continueAllowed);
				out.writeByte(currentLevel);
				out.writeByte(minLevel);
				out.writeByte(maxLevel);
				StringManager.saveShortArray(out, levelScore);
				StringManager.saveShortArray(out, rightAnswers);
				out.writeByte((byte) questionNumber);
				out.writeInt(questionIndex);
				out.writeInt(score);
				out.writeInt(key1Right);
				out.writeInt(key2Right);
				// Only the low 8 bits of key1 are stored, and readByte sign-extends on load, so
				// only characters 0 to 127 survive. For example, 200 comes back as (char) -56,
				// which is 0xFFC8.
				out.writeByte((byte) key1);
				out.writeBoolean(timedGame);
				if (timedGame)
					out.writeInt(timeLeft);
				out.writeShort(iq);
				out.writeShort(iqx);
				out.writeByte(awardLevelCount);
				out.writeByte(awardTourCount);
				StringManager.saveBooleanArray(out, passedLevels);
				StringManager.saveBooleanArray(out, passedSets);
				StringManager.saveBooleanArray(out, awardLevels);
				StringManager.saveBooleanArray(out, awardSets);
				out.writeByte(freeTryCount);
				StringManager.saveBooleanArray(out, repeatAvoid);
				out.writeBoolean(answer);
				
				Main.saveRecord("g", buffer.toByteArray());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	private static void loadOptions() {
		defaultOptions();
		byte t[] = Main.loadRecord("c");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				userNormal = StringManager.loadStringArray(in);
				userTimed = StringManager.loadStringArray(in);
				Ugc.login = in.readUTF();
				Ugc.password = in.readUTF();
				Ugc.uid = in.readInt();
				Game.authOk = in.readBoolean();
				Ugc.localName = in.readUTF();
				
				// The record layout depends on enabledYourCraft. A record that is shorter than the
				// flag expects throws EOFException, and every option falls back to defaults.
				if (enabledYourCraft) {
					Ugc.account = in.readInt();
					Ugc.userid = in.readInt();
				}
				
				if (enabledYourCraft) {
					themes = StringManager.loadStringArray(in);
					themeids = StringManager.loadShortArray(in);
					themeUpdateTime = in.readLong();
					uploadedQuestionCount = in.readInt();
				}
			} catch (Exception e) {
				e.printStackTrace();
				defaultOptions();
			}
		}
	}
	
	private static void loadRecordOptions() {
		defaultRecordOptions();
		byte t[] = Main.loadRecord("r");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				IQ = new int[]{in.readShort(), in.readShort()};
				awards = new String(StringManager.loadCharArray(in));
				if (enabledYourCraft)
					awardsIsSync = in.readBoolean();
			} catch (Exception err) {
				err.printStackTrace();
				defaultRecordOptions();
			}
		}
	}
	
	private static void saveRecordOptions() {
		if (Game.defenceCrashed == 0) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			
			try {
				out.writeShort(IQ[0]);
				out.writeShort(IQ[1]);
				StringManager.saveCharArray(out, awards.toCharArray());
				if (enabledYourCraft)
					out.writeBoolean(awardsIsSync);
				Main.saveRecord("r", buffer.toByteArray());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
}
