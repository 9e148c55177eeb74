/*
 * Declares one compile-time constant, DEFENCE, set to true.
 */
package com.jalrorel.game.tg;

/**
 * Defence interface.
 */
public interface Defence {	
	final static boolean DEFENCE = true;
}
