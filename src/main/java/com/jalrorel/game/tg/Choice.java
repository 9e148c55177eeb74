package com.jalrorel.game.tg;

/**
 * Mirror of the MIDP Choice: the choice types ChoiceGroup accepts.
 */
public interface Choice {
	int EXCLUSIVE = 1;
	int MULTIPLE = 2;
	int IMPLICIT = 3;
	int POPUP = 4;
}
