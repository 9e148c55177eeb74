/*
 * Adds two ways to open a stream for writing to a connection.
 */
package com.jalrorel.game.tg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Mirror of the MIDP OutputConnection.
 */
public interface OutputConnection extends Connection {
	/**
	 * Gives a stream for writing typed values; opening it can throw IOException.
	 */
	DataOutputStream openDataOutputStream() throws IOException;

	/**
	 * Ugc's POST requests write their form body through this stream, then close it.
	 */
	OutputStream openOutputStream() throws IOException;
}
