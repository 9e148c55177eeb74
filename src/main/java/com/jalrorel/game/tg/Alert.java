package com.jalrorel.game.tg;

/**
 * Mirror of the MIDP Alert. Display only checks for it and passes control to the next screen.
 */
public class Alert extends Screen {
}
