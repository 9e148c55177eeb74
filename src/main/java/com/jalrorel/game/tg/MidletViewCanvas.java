package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class MidletViewCanvas extends MidletView { public MidletViewCanvas(android.content.Context c) { super(c); } public void destroy() {} }
