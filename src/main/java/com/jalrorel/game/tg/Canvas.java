package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public abstract class Canvas extends Displayable {
  public static final int UP=1, DOWN=6, LEFT=2, RIGHT=5, FIRE=8;
  public static MIDlet defenceMidlet;
  protected Canvas() {}
  public void setFullScreenMode(boolean b) {}
  public final void repaint() {}
  public final void serviceRepaints() {}
  public boolean hasRepeatEvents() { return true; }
  public int getGameAction(int keyCode) { return 0; }
  protected abstract void paint(Graphics g);
  protected void keyPressed(int k) {}
  protected void keyReleased(int k) {}
  protected void keyRepeated(int k) {}
  protected void pointerPressed(int x,int y) {}
  protected void pointerDragged(int x,int y) {}
  protected void pointerReleased(int x,int y) {}
  protected void showNotify() {}
  protected void hideNotify() {}
  void hostPaint(android.graphics.Canvas c) {}
  void hostSizeChanged(int w, int h) {}
  void hostShow() {}
  void hostHide() {}
}
