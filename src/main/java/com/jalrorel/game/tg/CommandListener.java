package com.jalrorel.game.tg;

/**
 * CommandListener interface
 */
public interface CommandListener {
	/**
	 * When off-screen command recives - runs it's handler (virtual)
	 * @param c command to run
	 * @param s source Displayable
	 */
	void commandAction(Command c, Displayable s);
}
