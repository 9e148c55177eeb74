package com.jalrorel.game.tg;

/**
 * Build settings the defence code reads. XORED_RESOURCES lists the resources stored protected
 * (each entry a length-prefixed UTF pattern); the assets here are plain, so the list is empty.
 */
public final class MidletAppConfig {
	public static final byte[][] XORED_RESOURCES = new byte[0][];
}
