package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public abstract class MidletView extends android.view.View {
  public volatile boolean bStateReady; public MidletView(android.content.Context c) { super(c); } public abstract void destroy(); }
