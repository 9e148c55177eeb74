/*
 * Translates raw key codes into one logical key value, kept in the static field key, and turns key
 * presses into letters for multi-tap text entry. setKey is called on both press and release. A
 * release clears key. A press first advances the cheat sequences. It then runs the device-specific
 * remaps, then either text entry (when keyboardAvailable and keyboardInputActive are both set) or
 * the numeric mapping, and last the canvas game-action lookup. Text entry keeps letterIndex,
 * current, replace, letter and textCursorTime across calls, so the order of presses matters. Two
 * activation checks read a record store and a decoded application property.
 */
package com.jalrorel.game.tg;

public class Keyboard
{
        public static final int STANDARD_KB = 0x00000000;
	public static final int QWERTY_KB = 0x00000001;
	public static final int PAIRQWERTY_KB = 0x00000002;

	/**
	 * Logical key of the current press, or 0 after a release. setKey only ever stores the
	 * direction and FIRE values, GAME_A/B/C, KEY_NUM0..9, KEY_STAR, KEY_POUND or LETTER_KEY here.
	 */
	public static int key;

	/**
	 * Set by setKey to a CHEAT_MODE_* value when a sequence completes; nothing here resets it. The
	 * task and defence sequences advance only while it is still CHEAT_MODE_NONE.
	 */
	public static int cheatMode;
	public static final int CHEAT_MODE_NONE = 0x00000000;
	public static final int CHEAT_MODE_LEVEL = 0x00000001;
	public static final int CHEAT_MODE_TASK = 0x00000002;
	public static final int CHEAT_MODE_DEFENCE = 0x00000003;

	public static int KEY_C;

	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int UP = 1;
	public static final int FIRE = 5;

	public static final int KEY_NUM0 = 10;
	public static final int KEY_NUM1 = 11;
	public static final int KEY_NUM2 = 12;
	public static final int KEY_NUM3 = 13;
	public static final int KEY_NUM4 = 14;
	public static final int KEY_NUM5 = 15;
	public static final int KEY_NUM6 = 16;
	public static final int KEY_NUM7 = 17;
	public static final int KEY_NUM8 = 18;
	public static final int KEY_NUM9 = 19;
        
        public static final int KEY_STAR = 21;
        public static final int KEY_POUND = 22;
        /**
         * A raw code equal to any of these four soft-key codes skips all other mapping: the left
         * pair gives GAME_A and the right pair gives GAME_B.
         */
        public static int KEY_LEFTSOFT;
        public static int KEY_RIGHTSOFT;
        
        public static int KEY_LEFTSOFT2;
        public static int KEY_RIGHTSOFT2;
        

        public static final int GAME_A = 6;
	public static final int GAME_B = 7;
	public static final int GAME_C = 8;

	/**
	 * With the BlackBerry patch on, a raw code equal to this value is rewritten to the code for
	 * '0' (48) before the rest of the mapping.
	 */
	public static int KEY_0 = -999;

	/**
	 * These values equal the literals that the E63 branches of setKey test; for example 109
	 * (NOKIA_NUM0) is rewritten to '0' for text entry and mapped to KEY_NUM0 otherwise.
	 */
	private static final int NOKIA_NUM0 = 109;
	private static final int NOKIA_NUM1 = 114;
	private static final int NOKIA_NUM2 = 116;
	private static final int NOKIA_NUM3 = 121;
	private static final int NOKIA_NUM4 = 102;
	private static final int NOKIA_NUM5 = 103;
	private static final int NOKIA_NUM6 = 104;
	private static final int NOKIA_NUM7 = 118;
	private static final int NOKIA_NUM8 = 98;
	private static final int NOKIA_NUM9 = 110;
	private static final int NOKIA_POUND = 106;
	private static final int NOKIA_STAR = 117;

	// Key sequences that switch on the cheat modes
	private static int[] cheatCode = { '7', '1', '3' };
        /**
         * Index of the next expected entry in cheatCode. Any mismatch resets it to 0 without
         * retrying that key as a new start, so the presses 7, 7, 1, 3 do not complete the
         * sequence: the second 7 resets the index, and 1 and 3 then fail against '7'.
         */
        private static int cheatCodePos = 0;
	private static int[] cheatCodePerTask = { '*', '#' };
        private static int cheatCodePerTaskPos = 0;
	private static int[] cheatCodeForDefence = { '0', '#' };
        private static int cheatCodeForDefencePos = 0;

        static byte[] str_b5Version = new byte[] { 77, 73, 68, 108, 101, 116, 45,
       
         86, 101, 114, 115, 105, 111, 110 };
	/**
	 * jNeedActivation compares record 1 of its record store with these bytes; a match means
	 * activation is not needed.
	 */
	static byte[] str_activateMagic = new byte[] { 33, 15, 10, 84, 18 };

	/**
	 * Indexed as [keyboardType][keyboardIndex][slot]. STANDARD_KB uses slots 0..8 for digits 1..9
	 * and slot 9 for digit 0. The QWERTY layouts use the position of the raw code in
	 * KEYBOARD_CODES. An empty string in a slot means the key has no letters.
	 */
	static String[][][] KEYBOARD = new String[3][3][];

	static int keyboardIndex = 0;
	static boolean keyboardInputActive = false;
	static int letterIndex = 0;
	private static char current;
	/**
	 * Time of the last letter press. It starts at 0, so checkTextCursor is true for the first
	 * press.
	 */
	private static long textCursorTime = 0;
	static final int TEXT_CURSOR_DELAY = 600;
	static boolean replace = false;

        public static final int LETTER_KEY = 20;
	
	public static boolean keyboardAvailable = false;
	/**
	 * Chooses the text-entry branch in setKey: QWERTY_KB and PAIRQWERTY_KB search KEYBOARD_CODES,
	 * and STANDARD_KB decodes the digit keys directly.
	 */
	public static int kbType = STANDARD_KB;

	/**
	 * First index into KEYBOARD, which has size 3, matching the three KEYB_*_TYPE values 0..2.
	 */
	static int keyboardType = 0;

	public static final int KEYB_NLANG_TYPE = 0;
	public static final int KEYB_PLANG_TYPE = 1;
	public static final int KEYB_PHONE_TYPE = 2;
        
        /**
         * Each flag turns on one device-specific remap in setKey. More than one may be set, and
         * their branches run in a fixed order within each stage.
         */
        static boolean KEYCODE_MOTOROLA_PATCH;
	static boolean KEYCODE_BLACKBERRY_PATCH;
	static boolean KEYCODE_SE_PATCH;
	
        public static char letter;
	static boolean KEYCODE_SAMSUNG_CK_PATCH;
	static boolean KEYCODE_PANASONIC_PATCH;
	static boolean KEYCODE_NOKIAE63_PATCH;
	
        
        static boolean originalKeyExe = true;
        static boolean keepKey = false;
	static boolean originalJoystic = false;
	static boolean keyNumInAction = false;
	static boolean standardInput = false;
        
          /**
           * True once more than TEXT_CURSOR_DELAY (600 ms) has passed since the last letter press.
           * The next press then starts a new letter instead of cycling the previous key.
           */
          public static boolean checkTextCursor()
	{
		return System.currentTimeMillis() - textCursorTime > TEXT_CURSOR_DELAY;
	}
          public static final void setKey(int keyCode, boolean state, Canvas canvas)
	{
		// Cheat matching does not consume the key: the same press is still mapped below. All three
		// sequences are tested against every press, so one key can advance more than one of them.
		if (state && Game.cheatEnabled)
		{
			if (cheatCode[cheatCodePos] == keyCode)
			{
				cheatCodePos++;

				if (cheatCodePos == cheatCode.length)
				{
					cheatCodePos = 0;
					cheatMode = CHEAT_MODE_LEVEL;
				}
			}
			else
			{
				cheatCodePos = 0;
			}

			if (cheatCodePerTask[cheatCodePerTaskPos] == keyCode && cheatMode == CHEAT_MODE_NONE)
			{
                                cheatCodePerTaskPos++;

				if (cheatCodePerTaskPos == cheatCodePerTask.length)
				{
					cheatCodePerTaskPos = 0;
					cheatMode = CHEAT_MODE_TASK;
				}
			}
			else
			{
				cheatCodePerTaskPos = 0;
			}

			if (cheatCodeForDefence[cheatCodeForDefencePos] == keyCode && cheatMode == CHEAT_MODE_NONE)
			{
                                cheatCodeForDefencePos++;

				if (cheatCodeForDefencePos == cheatCodeForDefence.length)
				{
					cheatCodeForDefencePos = 0;
					cheatMode = CHEAT_MODE_DEFENCE;
				}
			}
			else
			{
				cheatCodeForDefencePos = 0;
			}
		}

		// Any release clears key, whichever key was released.
		if (!state)
		{
			key = 0;
		}
		else
		{
			// On Motorola a raw -14 press returns at once and leaves key unchanged.
			if (KEYCODE_MOTOROLA_PATCH && keyCode == -14)
			{
				return;
			}

			if (keyCode != KEY_LEFTSOFT && keyCode != KEY_LEFTSOFT2 && keyCode != KEY_RIGHTSOFT && keyCode != KEY_RIGHTSOFT2)
			{
				if (KEYCODE_BLACKBERRY_PATCH)
				{
					// On BlackBerry, code -8 maps straight to FIRE.
					if (keyCode == -8)
					{
						key = 5;
						return;
					}

					if (keyCode == KEY_0)
					{
						keyCode = 48;
					}
				}

				if (keyCode == KEY_C)
				{
					key = GAME_C;
					return;
				}

				// Sony Ericsson: alternative key layout selected by the game action of key code 118
				boolean dk = false;

				if (KEYCODE_SE_PATCH)
				{
					try
					{
						// Action 6 is the one the final game-action switch maps to DOWN. Any
						// exception here leaves dk false.
						if (canvas.getGameAction(118) == 6)
						{
							dk = true;
						}
						else
						{
							dk = false;
						}
					}
					catch (Exception ex) {}
				}

				// Text entry branch. A press that yields no letter breaks out to the direction
				// mapping at the end and skips the numeric mapping.
				if (keyboardAvailable && keyboardInputActive)
				{
				switch (kbType) 
				{
				case PAIRQWERTY_KB:
				case QWERTY_KB:
					int index = -1;

					// On the E63 the letter codes of the number keys are rewritten to digit codes
					// ('0'..'9', '#', '*'), so KEYBOARD_CODES is searched with digit codes there.
					if (KEYCODE_NOKIAE63_PATCH)
					{
						switch (keyCode)
						{
						case 102:
							keyCode = 52;
							break;
						case 98:
							keyCode = 56;
							break;
						case 114:
							keyCode = 49;
							break;
						case 121:
							keyCode = 51;
							break;
						case 118:
							keyCode = 55;
							break;
						default:
							break;
						case 103:
							keyCode = 53;
							break;
						case 104:
							keyCode = 54;
							break;
						case 116:
							keyCode = 50;
							break;
						case 110:
							keyCode = 57;
							break;
						case 109:
							keyCode = 48;
							break;
						case 106:
							keyCode = 35;
							break;
						case 117:
							keyCode = 42;
						}
					}

					for (int i = 0; i < KEYBOARD_CODES.length; i++)
					{
						if (keyCode == KEYBOARD_CODES[i])
						{
							index = i;
							break;
						}
					}

					// A code missing from KEYBOARD_CODES, or a slot holding an empty string,
					// produces no letter and falls through to the direction mapping.
					if (index > -1 && KEYBOARD[keyboardType][keyboardIndex][index].length() > 0)
					{
						key = 20;

						String letters = KEYBOARD[keyboardType][keyboardIndex][index];

						// Repeated presses within the cursor delay cycle through the key's letters
						if (checkTextCursor())
						{
							letterIndex = 0;
							replace = false;
						}
						else
						{
							letterIndex++;

							// Restart at the first letter when the cycle wraps or a different key
							// was pressed. Keys are told apart only by their first letter.
							// Example: pressing "abc" four times quickly gives a, b, c, a. replace
							// is true on every repeat of the same key after the first.
							if (letterIndex == letters.length() || letters.charAt(0) != current)
							{
								letterIndex = 0;
							}

							replace = letters.charAt(0) == current;
						}

						// The time is stored after the cycle decision, so the delay is measured
						// between consecutive letter presses.
						textCursorTime = System.currentTimeMillis();

						letter = letters.charAt(letterIndex);
						// Remembers the first letter of this key, so the next press can tell
						// whether the same key was pressed again.
						current = letters.charAt(0);

                                                return;
					}

					break;
				case STANDARD_KB:
					String letters = null;

					// '1'..'9' (codes 49..57) select slots 0..8 and '0' (48) selects slot 9; for
					// example '5' (53) reads slot 4. '#' (35) gives GAME_C.
					switch (keyCode)
					{
					case 35:
						key = 8;
						return;
					case 48:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][9];
						break;
					case 49:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][0];
						break;
					case 50:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][1];
						break;
					case 51:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][2];
						break;
					case 52:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][3];
						break;
					case 53:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][4];
						break;
					case 54:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][5];
						break;
					case 55:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][6];
						break;
					case 56:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][7];
						break;
					case 57:
						key = 20;
						letters = KEYBOARD[keyboardType][keyboardIndex][8];
						break;
					}

					if (key == 20)
					{
						if (letters != null)
						{
							if (checkTextCursor())
							{
								letterIndex = 0;
								replace = false;
							}
							else
							{
								letterIndex++;

								if (letterIndex == letters.length() || letters.charAt(0) != current)
								{
									letterIndex = 0;
								}

								replace = letters.charAt(0) == current;
							}

							textCursorTime = System.currentTimeMillis();

							letter = letters.charAt(letterIndex);
							current = letters.charAt(0);

                                                        return;
						}

						key = 0;
						return;
					}
					break;
				}
				}
				else if (!keyNumInAction)
				{
					// With dk set, pairs of letter codes share a digit; for example 116 and 121
					// both give KEY_NUM2. Without dk, a single row of codes is used: 113 gives
					// KEY_NUM1 through 111 for KEY_NUM9, 112 gives KEY_NUM0, 120 gives KEY_STAR
					// and 46 gives KEY_POUND.
					if (KEYCODE_SE_PATCH)
					{
						if (dk)
						{
							switch (keyCode)
							{
							default:
								break;
							case 100:
							case 102:
								key = 14;
								return;
							case 116:
							case 121:
								key = 12;
								return;
							case 103:
							case 104:
								key = 15;
								return;
							case 106:
							case 107:
								key = 16;
								return;
							case 105:
							case 117:
								key = 13;
								return;
							case 32:
								key = 10;
								return;
							case 109:
							case 110:
								key = 19;
								return;
							case 101:
							case 114:
								key = 11;
								return;
							case 98:
							case 118:
								key = 18;
								return;
							case 99:
							case 120:
								key = 17;
								return;
							}
						}
						else
						{
							switch (keyCode)
							{
							default:
								break;
							case 120:
								key = 21;
								return;
							case 46:
								key = 22;
								return;
							case 119:
								key = 12;
								return;
							case 101:
								key = 13;
								return;
							case 112:
								key = 10;
								return;
							case 113:
								key = 11;
								return;
							case 114:
								key = 14;
								return;
							case 116:
								key = 15;
								return;
							case 121:
								key = 16;
								return;
							case 117:
								key = 17;
								return;
							case 105:
								key = 18;
								return;
							case 111:
								key = 19;
								return;
							}
						}
					}

					// On the E63 each NOKIA_* code gives the matching KEY_NUM value; for example
					// 102 (NOKIA_NUM4) gives KEY_NUM4 (14).
					if (KEYCODE_NOKIAE63_PATCH)
					{
						switch (keyCode)
						{
						default:
							break;
						case 102:
							key = 14;
							return;
						case 118:
							key = 17;
							return;
						case 106:
							key = 22;
							return;
						case 116:
							key = 12;
							return;
						case 109:
							key = 10;
							return;
						case 121:
							key = 13;
							return;
						case 114:
							key = 11;
							return;
						case 104:
							key = 16;
							return;
						case 103:
							key = 15;
							return;
						case 110:
							key = 19;
							return;
						case 98:
							key = 18;
							return;
						case 117:
							key = 21;
							return;
						}
					}
                                        
                                        

					// Digit codes 48..57 map in order to KEY_NUM0..KEY_NUM9 (10..19); for example
					// '7' (55) gives 17. '#' gives KEY_POUND and '*' gives KEY_STAR.
					switch (keyCode)
					{
					default:
						break;
					case 48:
						key = 10;
						return;
					case 49:
						key = 11;
						return;
					case 50:
						key = 12;
						return;
					case 51:
						key = 13;
						return;
					case 52:
						key = 14;
						return;
					case 53:
						key = 15;
						return;
					case 54:
						key = 16;
						return;
					case 55:
						key = 17;
						return;
					case 56:
						key = 18;
						return;
					case 57:
						key = 19;
						return;
					case 35:
						key = 22;
						return;
					case 42:
						key = 21;
						return;
					}
				}

				// On Motorola, -23 is looked up as -14 in the game-action switch below. A raw -14
				// never gets here because it returned earlier.
				if (KEYCODE_MOTOROLA_PATCH && keyCode == -23)
				{
					keyCode = -14;
				}

				// Many of these codes already returned a KEY_NUM value above. This direction
				// mapping reaches them only when the numeric mapping was skipped, either by
				// keyNumInAction or by active text entry. The same holds for the Panasonic and E63
				// blocks below.
				if (KEYCODE_SE_PATCH)
				{
					if (dk)
					{
						switch (keyCode)
						{
						default:
							break;
						case 116:
						case 121:
							key = 1;
							return;
						case 100:
						case 102:
							key = 3;
							return;
						case 106:
						case 107:
							key = 4;
							return;
						case 103:
						case 104:
							key = 5;
							return;
						case 98:
						case 118:
							key = 2;
							return;
						}
					}
					else
					{
					switch (keyCode)
					{
					default:
						break;
					case 116:
						key = 5;
						return;
					case 114:
						key = 3;
						return;
					case 105:
						key = 2;
						return;
					case 121:
						key = 4;
						return;
					case 119:
						key = 1;
						return;
					}
					}
				}

				if (KEYCODE_PANASONIC_PATCH)
				{
					switch (keyCode)
					{
					default:
						break;
					case 52:
						key = 3;
						return;
					case 50:
						key = 1;
						return;
					case 53:
						key = 5;
						return;
					case 56:
						key = 2;
						return;
					case 54:
						key = 4;
						return;
					}
				}

				// On the E63, the codes of number keys 4, 6, 5, 2 and 8 give directions. The other
				// listed number-key codes return with key unchanged, so they never reach the
				// game-action lookup.
				if (KEYCODE_NOKIAE63_PATCH)
				{
					switch (keyCode)
					{
					default:
						break;
					case 102:
						key = 3;
						return;
					case 104:
						key = 4;
						return;
					case 106:
					case 109:
					case 110:
					case 114:
					case 117:
					case 118:
					case 121:
						return;
					case 103:
						key = 5;
						return;
					case 116:
						key = 1;
						return;
					case 98:
						key = 2;
						return;
					}
				}


				// Final fallback using the canvas game action: 1 gives UP, 6 DOWN, 2 LEFT, 5 RIGHT
				// and 8 FIRE. Any other action leaves key as it was.
				switch (canvas.getGameAction(keyCode))
				{
				default:
					break;
				case 6:
					key = 2;
					break;
				case 1:
					key = 1;
					break;
				case 5:
					key = 4;
					break;
				case 2:
					key = 3;
					break;
				case 8:
					key = 5;
                                                break;
					} 
                                        }

			else if (keyCode == KEY_LEFTSOFT || keyCode == KEY_LEFTSOFT2)
			{
				key = 6;
			}
			else
			{
				key = 7;
			}
		}

                
                
	} 

	/**
	 * Raw codes for the QWERTY layouts. Position i selects slot i of the active KEYBOARD row, so
	 * every row needs at least as many entries as this array has.
	 */
	static int[] KEYBOARD_CODES;
           /**
            * Returns true unless record 1 of the store equals str_activateMagic, or the decoded
            * property equals Id.str_disableActivate. Either condition alone makes it false. It
            * also sets CRC32.uniqId as a side effect. An exception stops the remaining checks, and
            * the value reached so far is returned.
            */
           static boolean jNeedActivation(MIDlet midlet, String propertyName, int xorParam)
	{
		boolean res = true;

		try
		{
			CRC32.uniqId = StringManager.getUniqId();
			String rsName = CRC32.uniqId;
			int length = rsName.length();

			// The store name is the last 32 characters of the id, or the whole id if it is
			// shorter. For a 40-character id, max(32, 40) - 32 = 8, so substring(8) keeps
			// characters 8..39; for 20 characters the start is 0.
			RecordStore rs = RecordStore.openRecordStore(rsName.substring(Math.max(32, length) - 32), true);

			if (rs.getNumRecords() != 0)
			{
				byte[] record = rs.getRecord(1);

				if (record != null && new String(record).equals(new String(str_activateMagic)))
				{
					res = false;
				}
			}

			String servURL = (String)Game.$dprops.get(propertyName);
			String servURL1 = new String(Main.hexToBytes(servURL, xorParam, false));

			if (servURL1.equals(new String(Id.str_disableActivate)))
			{
				res = false;
			}
		}
		catch (Exception ex) {}

		return res;
	}

	/**
	 * Same decision as jNeedActivation, but the key check is SoundManager.verifyActivationKey with
	 * the device id as CRC32.uniqId. A missing property is skipped instead of caught, and nothing
	 * here catches exceptions.
	 */
	public static boolean needDialog(String property, int xorp)
	{
		boolean res = true;

		CRC32.uniqId = Main.getDeviceId();

		if (SoundManager.verifyActivationKey())
		{
			res = false;
		}

		String servURL = (String)Game.$dprops.get(property);

		if (servURL != null)
		{
			String servURL1 = new String(Main.hexToBytes(servURL, xorp, false));

			if (servURL1.equals(new String(Id.str_disableActivate)))
			{
				res = false;
			}
		}

		return res;
	}

	
}
