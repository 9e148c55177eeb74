package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class Alert extends Screen { }
