/*
 * Callback that Item.notifyStateChanged invokes through the item's container when the item
 * changes.
 */
package com.jalrorel.game.tg;

public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
