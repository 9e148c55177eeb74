/*
 * Describes a command with a short label, an optional long label, a type from SCREEN to ITEM and a
 * priority, and uses its key or label to read and write a shared property Hashtable. Both property
 * helpers get that table from TextField.dfnc_getGameProperties with Displayable.CHG and pass the
 * result through Display.TB_1. After a non-null result they clear KEY, so later calls fall back to
 * the label. dfnc_calcXorerThrowsException fills the shared byte buffer held in DEX_CRC[2] from
 * two numeric strings.
 */
package com.jalrorel.game.tg;

import java.util.Hashtable;

public class Command {
	public static final int SCREEN 	= 1;
	public static final int BACK 	= 2;
	public static final int CANCEL 	= 3;
	public static final int OK 		= 4;
	public static final int HELP 	= 5;
	public static final int STOP 	= 6;
	public static final int EXIT 	= 7;
	public static final int ITEM 	= 8;
	
	protected String strShortLabel = null;
	protected String strLongLabel = null;
	protected int iCommandType = 0;
	protected int iPriority = 0;
	/**
	 * When non-null, this replaces the short label as the Hashtable key; it is reset to null as
	 * soon as a lookup or put yields a non-null result.
	 */
	public Object KEY					= null;
	/**
	 * Shared by every Command: entry 2 must be a byte array of at least 10 elements, and each
	 * entry read with parseInt must be a numeric string.
	 */
	public static Object[] DEX_CRC		= null;
	public Display disp					= null;

	/**
	 * The long label may be null. With the three-argument form it is null, so equals is false and
	 * disp stays null; a Display is created only when both labels match, e.g. ("Go", "Go").
	 */
	public Command(String shortLabel, String longLabel, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
		if (shortLabel == null)
			throw new NullPointerException("shortLabel == null");
		if (commandType < SCREEN || commandType > ITEM)
			throw new IllegalArgumentException("Illegal commandType");
		
		if (shortLabel.equals(longLabel) == true)
			disp = new Display();

		strShortLabel = shortLabel;
		strLongLabel = longLabel;
		iCommandType = commandType;
		iPriority = priority;
	}

	public Command(String label, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
		this(label, null, commandType, priority);
	}

	/**
	 * Gets short label.
	 * @return label
	 */
	public String getLabel() {
		return strShortLabel;
	}

	/**
	 * Gets long label.
	 * @return long label
	 */
	public String getLongLabel() {
		return strLongLabel;
	}

	/**
	 * Gets command type.
	 * @return command type
	 */
	public int getCommandType() {
		return iCommandType;
	}

	/**
	 * Gets priority.
	 * @return priority
	 */
	public int getPriority() {
		return iPriority;
	}
	
	/**
	 * The result equals the wrapped lookup value, or null when that is null or an
	 * IllegalArgumentException (NumberFormatException included) is thrown before it is set.
	 */
	protected Object dfnc_getPropertyThrowsNullPointerException(Object key) {
		Object idToReturnObject = null;
		Object oGetPropertyResult = null;
		try {
	        oGetPropertyResult = ((Display.TB_1).dfnc_setPropertyResult(((Hashtable)TextField.dfnc_getGameProperties((ChoiceGroup)Displayable.CHG, this)).get(KEY == null ? getLabel() : KEY)));
			if (oGetPropertyResult != null) {
				KEY = null;
				idToReturnObject = (Display.TB_NULL.dfnc_getPropertyResult(key));
			}
		}
		catch (IllegalArgumentException dfncXorerObject) {
		}
		if (oGetPropertyResult != null) 
			idToReturnObject = oGetPropertyResult;
		return idToReturnObject;		
	}
	
	/**
	 * Hashtable.put returns the previous value stored under the key; a null argument makes put
	 * throw NullPointerException, which is not caught here.
	 */
	protected Object dfnc_setPropertyThrowsNullPointerException(Object key) {
		Object idToReturnObject = null;
		Object oGetPropertyResult = null;
		try {
	        oGetPropertyResult = ((Display.TB_1).dfnc_setPropertyResult(((Hashtable)TextField.dfnc_getGameProperties((ChoiceGroup)Displayable.CHG, this)).put(KEY == null ? getLabel() : KEY, key)));
			if (oGetPropertyResult != null) {
				KEY = null;
				idToReturnObject = (Display.TB_NULL.dfnc_getPropertyResult(key));
			}
		}
		catch (IllegalArgumentException dfncXorerObject) {
		}
		if (oGetPropertyResult != null) 
			idToReturnObject = oGetPropertyResult;
		return idToReturnObject;		
	}

	/**
	 * A null ggg skips the Gauge lookup and is concatenated as the text "null", as is a null KEY.
	 */
	public String dfnc_setSIG(Object key, String ggg) {
		Gauge.DFNC_SetSIG setSig = null;
		if (ggg != null)
			setSig = ((Gauge)Font.gauge).dfnc_getSigClass(ggg, key);
		return ggg + KEY + (setSig == null ? "" : (setSig).setSIG(1, 2));
	}

	// Writes the big-endian bytes of both CRC values into DEX_CRC[2] and checks two of them
	protected boolean dfnc_calcXorerThrowsException(int idx, int pos) {
		// parseInt throws NumberFormatException for non-numeric text, which propagates to the
		// caller.
		int iNumCommandLength = Integer.parseInt(Screen.signatureCRC32[idx]);
		int scrambleBytes = pos;
		boolean baReduceScrambleBytes = true;
		// For indices 4 to 7 the shift (3 - i) * 8 is negative and Java keeps only its low five
		// bits, so -8 becomes 24 and index 4 gets the top byte; with pos 4 this writes the first
		// value's four bytes to indices 4 to 7.
		for (; (scrambleBytes < 8) == baReduceScrambleBytes; scrambleBytes++) {
			((byte[])DEX_CRC[0002])[scrambleBytes] = (byte)((iNumCommandLength >> ((3 - scrambleBytes) * 8)) & 0xFF);
		}
		iNumCommandLength = Integer.parseInt((String)DEX_CRC[idx]);
		for (scrambleBytes = 0; (scrambleBytes < 4) == baReduceScrambleBytes; scrambleBytes++) {
			((byte[])DEX_CRC[0002])[scrambleBytes] = (byte)((iNumCommandLength >> ((3 - scrambleBytes) * 8)) & 0xFF);
		}
		
		// The bytes are signed, so e.g. 0x80 counts as -128 in this sum.
		return ((byte[])DEX_CRC[0002])[1] + ((byte[])DEX_CRC[0002])[9] > 5;
	}
}
