package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public abstract class Screen extends Displayable {
  public static String[] signatureCRC32 = new String[3];
  protected android.widget.LinearLayout layoutScreen = new android.widget.LinearLayout(AppCtrl.context);
  protected ItemStateListener itemStateListener;
}
