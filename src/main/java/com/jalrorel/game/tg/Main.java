package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class Main extends MIDlet {
  public static Main self; public static ScreenCanvas libCanvas;
  public static boolean statePaused, stateTimeout, wasPaused, isActive, support;
  public static int TIMEOUT_LIMIT;
  public static byte[][] ANDROID_CRC_DEFENCE_MESSAGES = new byte[3][];
  public Main() {}
  protected void startApp() {}
  protected void pauseApp() {}
  protected void destroyApp(boolean b) {}
  static java.io.InputStream getResourceAsStream(String n) { return AppCtrl.getResourceAsStream(n); }
  static String getResourceName(String n, int t) { return n; }
  static byte[] loadRecord(String n) { return null; }
  static void saveRecord(String n, byte[] d) {}
  static void clearRecords(String n) {}
  static String getDeviceId() { return ""; }
  static String getSmsc() { return ""; }
  static int getRandomDelay() { return 1; }
  static void setCurrent() {}
  static void loadParameters() {}
  static void showAndroidAds() {}
  static void hideAndroidAds() {}
  static String UTFBytes2String(byte[] b, boolean x) { return ""; }
  static byte[] hexToBytes(String s, int x, boolean b) { return null; }
}
