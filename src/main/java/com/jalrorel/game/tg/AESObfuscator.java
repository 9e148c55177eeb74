package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class AESObfuscator { public AESObfuscator(byte[] salt, String pkg, String dev) {} }
