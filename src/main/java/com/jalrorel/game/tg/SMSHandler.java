package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class SMSHandler { static boolean isSupported() { return false; } static void init(String k, int x) {} static boolean sendMessage(String n, String t) { return false; } }
