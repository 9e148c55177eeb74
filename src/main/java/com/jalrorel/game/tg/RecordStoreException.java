package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class RecordStoreException extends Exception { public RecordStoreException(String m) { super(m); } }
