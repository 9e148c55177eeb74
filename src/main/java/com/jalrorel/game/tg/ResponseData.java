package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class ResponseData { }
