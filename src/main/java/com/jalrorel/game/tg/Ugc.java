package com.jalrorel.game.tg;

/* SKELETON: to be replaced */
public class Ugc {
  public Ugc() {}
  static int result; static String[] regParams; static String localName, login, password;
  static int account, userid, uid; static String[] sRegErrors;
  static String forumUrl, registerUrl, profileUrl, authUrl, apiUrl, ratingUrl, priceUrl, awardsUrl;
  static String SESSION_URL, SCORES_SEND_URL_REG, SCORES_GET_URL_REG;
  static int GAME_ID; static String game, language; static boolean crashed;
  static String[] split(String s, char sep) { return null; }
  static void pause(long ms) {}
  static void loadLocalization(boolean init) {}
  static String toText(int code) { return ""; }
  static String result() { return ""; }
  /**
   * Runs the licence check unless the coded property propName switches activation off. Negative
   * means passed. The check's verdict goes into Game.$dprops (read by gameProcess and gameDraw);
   * when activation is off, a negative value is left in store for gameProcess instead.
   */
  static int activateURL(java.util.Hashtable store, String propName, int xorKey) {
    String off = (String)Game.$dprops.get(propName);
    if (off != null && new String(Main.hexToBytes(off, xorKey, false)).equals(new String(Id.str_disableActivate))) {
      store.put(new String(Game.activateURLRes), "-1");
      return -1;
    }
    Game.htHashtable = Game.$dprops;
    int r = SoundManager.amarketActivateURL(propName);
    Id.bAmarketActivateURL = false;
    return r;
  }
  static int verifyAuth(int awardsRequest) { return 0; }
  static int reg(String login, String password, String email, String phone) { return 0; }
  static boolean syncAwards(boolean silent) { return false; }
  static int[] submitScore_Reg(String table, String name, int score, boolean silent) { return null; }
  static String getWapScoreUrl(String table, int recordId) { return null; }
  static String[][] getHttpScore(boolean timed, boolean silent) { return null; }
  static String getProfileUrl() { return null; }
  static String[] getThemes(boolean silent) { return null; }
  static String[] list(String selects, String sort, int offset, int count, int themeId, boolean silent) { return null; }
  static void downloadPackage(String[] rows, byte[][] answers, String selects, int id, int themeId, boolean random, int count, boolean silent) {}
  static void upload(String text, int themeId, byte[] answers, boolean silent) {}
  static void vote(String marks, boolean silent) {}
  static void vote(int packageId, int vote, boolean silent) {}
  void authorizationForm() {}
  String[] registrationForm(String login, String password, String email, String phone) { return null; }
  void cancelForm() {}
}
