package com.jalrorel.game.tg;

/**
 * The raw data of a licensing answer, passed along with the verdict. The game's policies decide
 * on the verdict alone and read none of it.
 */
public class ResponseData {
}
