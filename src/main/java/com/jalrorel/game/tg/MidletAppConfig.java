package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public final class MidletAppConfig { public static final byte[][] XORED_RESOURCES = new byte[0][]; }
