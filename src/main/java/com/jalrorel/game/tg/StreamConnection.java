/*
 * Combines the input and output connection contracts into one type, adding nothing.
 */
package com.jalrorel.game.tg;

public interface StreamConnection extends InputConnection, OutputConnection {

}
