package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
import java.io.*;
class Animation {
  int width, height, frameCount;
  void load(DataInputStream in, ImageManager im) throws IOException {}
  void drawAnimation(Graphics g,int x,int y,int anchor,int frame) {}
  int transformX(int x,int anchor) { return x; }
  int transformY(int y,int anchor) { return y; }
  void getObject(int objId,int frame,short[] out) {}
  static void drawMap(Graphics g, Image map, int x, int y) {}
}
