package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class Graphics {
  public static final int HCENTER=1, VCENTER=2, LEFT=4, RIGHT=8, TOP=16, BOTTOM=32;
  Graphics(android.graphics.Canvas c) {}
  public void setColor(int rgb) {}
  public void setFont(Font f) {}
  public void fillRect(int x,int y,int w,int h) {}
  public void drawRect(int x,int y,int w,int h) {}
  public void drawLine(int x1,int y1,int x2,int y2) {}
  public void setClip(int x,int y,int w,int h) {}
  public void clipRect(int x,int y,int w,int h) {}
  public int getClipX() { return 0; }
  public int getClipY() { return 0; }
  public int getClipWidth() { return 0; }
  public int getClipHeight() { return 0; }
  public void drawImage(Image img,int x,int y,int anchor) {}
  public void drawRegion(Image src,int xs,int ys,int w,int h,int transform,int xd,int yd,int anchor) {}
  public void drawString(String s,int x,int y,int anchor) {}
  public void drawSubstring(String s,int off,int len,int x,int y,int anchor) {}
}
