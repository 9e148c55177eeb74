package com.jalrorel.game.tg;

import java.io.IOException;

/**
 * Connection interface. Parent for all connectors.
 */
public interface Connection {
	/**
	 * Method invoke Close() on connector
	 * @throws IOException by Close() 
	 */
	void close() throws IOException;
}
