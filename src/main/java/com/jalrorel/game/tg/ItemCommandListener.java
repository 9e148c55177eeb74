/*
 * Callback that receives a command together with the item it was invoked on.
 */
package com.jalrorel.game.tg;

public interface ItemCommandListener {
	public void commandAction( Command cmd, Item item );
}
