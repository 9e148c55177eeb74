package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class CRC32 { public static String uniqId; public static byte[] str_b8JarURL = {}; public static int calculate(String s) { return 0; } }
