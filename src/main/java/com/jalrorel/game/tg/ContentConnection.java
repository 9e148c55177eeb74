package com.jalrorel.game.tg;

/**
 * ContentConnection interface.
 * Mirror of the MIDP ContentConnection interface.
 */
public interface ContentConnection extends StreamConnection {
	/**
	 * Implemented over URLConnection, where getLength yields -1 when the length is unknown.
	 */
	String getEncoding();
	long getLength();
	String getType();
}
