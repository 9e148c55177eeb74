package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public interface Choice { int EXCLUSIVE=1, MULTIPLE=2, IMPLICIT=3, POPUP=4; }
