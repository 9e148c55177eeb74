package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class Image {
  protected android.graphics.Bitmap bitmap; protected String filename;
  protected Image() {}
  protected void init() {}
  public static Image createImage(String name) throws java.io.IOException { throw new java.io.IOException(name); }
  public static Image createImage(int w,int h) { return new Image(); }
  public static Image createImage(byte[] d,int off,int len) { return new Image(); }
  public Graphics getGraphics() { return null; }
  public int getWidth() { return 0; }
  public int getHeight() { return 0; }
}
