package com.jalrorel.game.tg;

/**
 * CRC-32 of a device string (StringManager.getUniqId) and the id the activation code works with.
 */
public class CRC32 {
	/** The device id last taken by the activation code (Keyboard). */
	public static String uniqId;
	/**
	 * Name of the application property holding the JAR URL, kept as bytes like the code's other
	 * hidden names. Its text is not part of the project, so it stays empty here.
	 */
	public static byte[] str_b8JarURL = new byte[0];

	/**
	 * The standard CRC-32 of the string's bytes, as a signed int.
	 */
	public static int calculate(String s) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		byte[] b = s.getBytes();
		crc.update(b, 0, b.length);
		return (int)crc.getValue();
	}
}
