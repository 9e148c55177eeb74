package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class Game {

  private static int Q;
  private static int cSpeed;
  private static int cX, cY, sX, sY;
  private static int pX, pY;
  public static int W2, H2;
  private static int Q3;
  private static int[] answerXY;
  public static int W, H;
  private static String sQuestions;
  private static int currentLevel; // pointer of current selected level
  static boolean authOk = false;
  private static String authSF;
  private static String authregSF;
  private static String RegRepeat;
  private static Vector eQuestions; // questions of the external level
  private static int emLeft; // left for editor menu
  private static int editorMode;
  private static String externalLevelName;
  private static String uploadSF;
  private static String awardLostq;
  static boolean forceUpdate;
  private static int cursorI;
  private static int cursorJ;
  private static ImageManager imMenu;
  private static ImageManager imGame;
  private static ImageManager imSemitr;
  private static Image sea;
  static boolean smallScreen;
  static boolean mediumScreen;
  static boolean largeScreen;
  private static String[] yesNo;
  private static String[] startNull;
  public static String message; // message for display
  private static int messageNextState;
  private static int mapSize;
  private static int key;
  private static char key1;
  private static int shiftX, shiftY;
  private static Image currentMap;
  private static Vector favName;
  private static Vector favData;
  private static Vector favId;
  private static Hashtable prevSelected;
  private static boolean externalVote;
  private static String[] menuText;
  private static boolean externalTest;
  private static String ecNotFound;
  private static byte[] points;
  private static SoundManager soundManager;
  private static int state = 0;
  public static boolean musicForceDelay = false;
  private static String _1_9 = "123456789";

  private static void cInit() {
    mapSize = 120 * 120;
    key1 = '\0';
    currentMap = gameLoadMap();
    // The cursor starts at Q3 >> 1 on both axes. sX and sY are set so that sX + cX equals W2 and
    // sY + cY equals H2.
    cX = cY = Q3 >> 1;
    sX = W2 - cX;
    sY = H2 - cY;
    createCellImages(Math.max(W, H));
    // load
    imGame = new ImageManager("/images/Game");
    // These two images are loaded only when null, while imGame is reloaded on every call. cFree
    // nulls all three, so the next cInit loads them again.
    if (imSemitr == null) {
      imSemitr = new ImageManager("/images/semitr");
    }
    if (sea == null) {
      sea = ImageManager.load("/images/back", 2);
    }
  }

  private static void cFree() {
    currentMap = null;
    freeCellImages();
    // free
    imGame = null;
    imSemitr = null;
    sea = null;
  }

  private static void drawCross(Graphics g, int x, int y) {
    int length = 2;
    // The arm length is 2 below width 240, then 4, 8 and 16. From width 320 up, each line is
    // doubled one pixel over.
    if (W >= 480) {
      length = 15 + 1;
    } else if (W >= 320) {
      length = 7 + 1;
    } else if (W >= 240) {
      length = 3 + 1;
    }

    g.setColor(0xff0000);
    if (W < 320) {
      g.drawLine(x - length, y, x + length, y);
      g.drawLine(x, y - length, x, y + length);
    } else {
      g.drawLine(x - length + 1, y, x + length, y);
      g.drawLine(x, y - length + 1, x, y + length);
      g.drawLine(x - length + 1, y + 1, x + length, y + 1);
      g.drawLine(x + 1, y - length + 1, x + 1, y + length);
    }
  }

  private static void moveCursor(int x, int y) {
    cX += x;
    cY += y;
    if (cX < 0) {
      cX = 0;
    }
    if (cY < 0) {
      cY = 0;
    }
    // This keeps the cursor within 0..Q3-1 on both axes. Whatever scrolling does, it works from
    // that range.
    if (cX >= Q3) {
      cX = Q3 - 1;
    }
    if (cY >= Q3) {
      cY = Q3 - 1;
    }
    forceUpdate = true;
  }

  private static void cScroll() {
    int x = sX + cX;
    int y = sY + cY;
    int u = imMenu.animationH(15);
    int d = imMenu.animationH(4);
    int l = imMenu.animationW(7);
    int r = imMenu.animationW(10);

    int dx = 0, dy = 0;

    // Each edge margin comes from a menu animation size. A cursor inside one margin shifts the
    // view by the same cSpeed step as cursor movement.
    if (x < l) {
      dx += cSpeed >> 2;
    }
    if (y < u) {
      dy += cSpeed >> 2;
    }
    if (x > W - r) {
      dx -= cSpeed >> 2;
    }
    if (y > H - d) {
      dy -= cSpeed >> 2;
    }

    sX += dx;
    sY += dy;

    if (dx != 0 || dy != 0) {
      forceUpdate = true;
    }
  }

  private static void cDraw(Graphics g) {
    if (null == currentMap) {
      return;
    }

    if (smallScreen) {
      tileFromCenter(g, sea, sX, sY);
    } else {
      g.setColor(0x000000);
      g.fillRect(0, 0, W, H);
      tileFromCenter(g, sea, sX + shiftX, sY + shiftY, currentMap.getWidth(), currentMap.getHeight());
    }

    g.drawImage(currentMap, sX, sY, 0);

    if (!mediumScreen) {
      drawCells(g, sX, sY, Q);
    } else {
      drawSmallCells(g, sX, sY, Q);
    }

    // Every mark is drawn with the last frame of animation 37.
    int frame = imGame.animationFrames(37) - 1;
    // answerXY holds flat x,y pairs, so k advances by two per mark.
    for (int k = 0; k < answerXY.length;) {
      int x = toLocalX(answerXY[k++]);
      int y = toLocalY(answerXY[k++]);
      imGame.drawAnimation(g, 37, x + sX, y + sY, 0, frame);
    }

    int x = sX + cX;
    int y = sY + cY;

    drawCross(g, x, y);

    // pointer input moves the cursor
    if (pX >= 0) {
      // The pointer position is converted to map-local coordinates. Both bounds are exclusive, so
      // a tap on row or column 0 is ignored.
      x = pX - sX;
      y = pY - sY;
      if (x > 0 && x < Q3 && y > 0 && y < Q3) {
        // A tap within 16 of the cursor on both axes counts as virtual key 5. A tap farther away
        // only moves the cursor there.
        if (Math.abs(x - cX) < 16 && Math.abs(y - cY) < 16) {
          virtualKey = 5;
        }
        cSpeed = 16;
        cX = x;
        cY = y;
        forceUpdate = true;
      }

    }
    drawFrame(g, true);
  }

  private static boolean cProcess() {
    switch (realtimeKey()) {
      case 1:
        // This parses as (-cSpeed) >> 2, which rounds toward negative infinity: cSpeed 1 gives -1
        // and 5 gives -2, while the positive direction gives 0 and 1.
        moveCursor(0, -cSpeed >> 2);
        cSpeed++;
        break;
      case 2:
        // The step grows with held keys: cSpeed 1..3 moves 0, 4..7 moves 1, and 16 moves 4.
        moveCursor(0, cSpeed >> 2);
        cSpeed++;
        break;
      case 3:
        moveCursor(-cSpeed >> 2, 0);
        cSpeed++;
        break;
      case 4:
        moveCursor((cSpeed >> 2), 0);
        cSpeed++;
        break;
    }
    // The cap keeps a single step at 16 >> 2 = 4.
    if (cSpeed > 16) {
      cSpeed = 16;
    }
    cScroll();
    // cSpeed goes back to 1 only when nothing set forceUpdate. moveCursor sets it even for a zero
    // step, so a held key keeps accelerating.
    if (!forceUpdate) {
      cSpeed = 1;
    }

    switch (key) {
      case 5:
        if (key1 == '\0') {
          play(0);
          cZoom();
        } else {
          play(1);
          changeFlag();
        }

        break;

      case 6:
        play(2);
        cFree();
        return true;

      case 7:
        play(0);
        cZoom();
        break;
    }
    return false;
  }

  private static void cZoom() {
    // The point is taken before key1 and the map change, so the cursor can be mapped back onto the
    // same point afterwards.
    int x = toGlobalX(cX);
    int y = toGlobalY(cY);
    // A '\0' key1 marks the unzoomed map, so each call toggles between the full map and one ninth
    // of it.
    if (key1 == '\0') {
      cursorI = cX / Q;
      cursorJ = cY / Q;
      // Three characters per row: cursorI 2 and cursorJ 1 give index 2 + 3 = 5, which is '6'. The
      // index stays in range only while both quotients are 0..2.
      key1 = _1_9.charAt(cursorI + cursorJ + cursorJ + cursorJ);
      currentMap = gameLoadMap();
    } else {
      key1 = '\0';
      currentMap = gameLoadMap();
    }
    cX = toLocalX(x);
    cY = toLocalY(y);
  }

  private static void changeFlag() {
    int a, b, c = 0;
    int maxDistance = 5;
    if (Game.largeScreen) {
      if (W >= 480) {
        maxDistance = 16;
      } else {
        maxDistance = 10;
      }
    }
    // The closeness test is per axis, a square with strict <. The first mark inside it is removed;
    // if none is, a new pair is appended at the cursor.
    for (int k = 0; k < answerXY.length;) {
      a = toLocalX(answerXY[k++]);
      b = toLocalY(answerXY[k++]);
      if (Math.abs(a - cX) < maxDistance && Math.abs(b - cY) < maxDistance) {
        answerXY = StringManager.delete(answerXY, c, 2);
        return;
      }
      // c tracks the index where the current pair starts, because k has already moved past both
      // values.
      c += 2;
    }
    int k = answerXY.length;
    answerXY = StringManager.append(answerXY, 2);
    answerXY[k++] = toGlobalX(cX);
    answerXY[k++] = toGlobalY(cY);
  }

  private static String[] cat(String[] ar1, String[] ar2) {
    String[] result;
    result = new String[ar1.length + ar2.length];
    int k = 0;
    for (int i = 0; i < ar1.length; i++) {
      result[k++] = ar1[i];
    }
    for (int i = 0; i < ar2.length; i++) {
      result[k++] = ar2[i];
    }
    return result;
  }

  private static String[] copy(String[] ar) {
    String[] result = new String[ar.length];
    System.arraycopy(ar, 0, result, 0, result.length);
    return result;
  }

  /**
   * Prefixes each entry with its number while the number is positive.
   */
  private static String[] enumerate(String[] list, int start) {
    String[] r = new String[list.length];
    // Numbering starts at start and only positive numbers are shown: start 0 leaves the first
    // entry bare and labels the second "1 ".
    for (int i = 0, k = start; i < list.length; i++, k++) {
      if (k > 0) {
        r[i] = k + " " + list[i];
      } else {
        r[i] = list[i];
      }
    }
    return r;
  }

  /**
   * The sum ignores order and null entries, and it wraps on overflow. Arrays with equal sums share
   * one stored cursor.
   */
  private static int hashCode(String[] s) {
    int x = 0;
    for (int i = 0; i < s.length; i++) {
      if (s[i] != null) {
        x += s[i].hashCode();
      }
    }
    return x;
  }

  private static void storeCursor(String[] ar, int c) {
    if (ar != null) {
      if (prevSelected == null) {
        prevSelected = new Hashtable();
      }
      // The key is built from content, so an equal menu rebuilt as a new array gets its cursor
      // back.
      prevSelected.put(new Integer(hashCode(ar)), new Integer(c));
    }
  }

  /**
   * This returns 0 for a null array, an empty table or a menu never stored.
   */
  private static int restoreCursor(String[] ar) {
    if (ar == null) {
      return 0;
    }
    if (prevSelected == null) {
      return 0;
    }
    Integer i = (Integer) prevSelected.get(new Integer(hashCode(ar)));
    return (i == null) ? 0 : i.intValue();
  }

  /**
   * A missing record or any read failure empties all three vectors, so partly read data is never
   * kept.
   */
  private static void loadNameData(Vector name, Vector data, Vector id, String record) {
    try {
      byte[] d = Main.loadRecord(record);
      if (d == null) {
        throw new IOException();
      }

      DataInputStream is = new DataInputStream(new ByteArrayInputStream(d));
      StringManager.loadStringVector(is, name);
      StringManager.loadDataVector(is, data);
      StringManager.loadIntVector(is, id);
    } catch (IOException ex) {
      name.removeAllElements();
      data.removeAllElements();
      id.removeAllElements();
    }
  }

  /**
   * Write failures are ignored.
   */
  private static void saveNameData(Vector name, Vector data, Vector id, String record) {
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(os);
      StringManager.saveStringVector(dos, name);
      StringManager.saveDataVector(dos, data);
      StringManager.saveIntVector(dos, id);
      Main.saveRecord(record, os.toByteArray());
    } catch (IOException ex) {
    }
  }

  private static void loadFavorites() {
    // Favorites load once. favId is not checked, because it is always created together with the
    // other two.
    if (favName == null || favData == null) {
      favName = new Vector();
      favData = new Vector();
      favId = new Vector();
      loadNameData(favName, favData, favId, "f");
    }
  }

  private static void saveFavorites() {
    saveNameData(favName, favData, favId, "f");
  }

  private static void freeFavorites() {
    favData = null;
    favName = null;
    favId = null;
  }

  private static boolean contain(Vector action, Vector id, String name, int id0) {
    if (action == null) {
      return false;
    } else {
      for (int i = 0; i < action.size(); i++) {
        // A match needs both the name and the id at the same index, so id must be at least as long
        // as action.
        if (name.compareTo((String) action.elementAt(i)) == 0 && id0 == ((Integer) id.elementAt(i)).intValue()) {
          return true;
        }
      }
    }
    return false;
  }

  private static void externalGameStart() {
    externalTest = false;
    currentLevel = 0; // select first
    setState(3);
    menuInit(externalLevelName + "\n" + sQuestions + " " + eQuestions.size() + "\n", startNull);
  }

  private static void testGameStart() {
    externalVote = false;
    currentLevel = 0;
    setState(3);
    menuInit(externalLevelName, startNull);
  }

  static boolean awardsIsSync = false;

  /**
   * Shows the server response state with the given message
   */
  public static void httpState(String msg) {
    state = 11;
    message = msg;
    redraw();
  }

  public static int nextState = -1;

  /**
   * With resolveStoredState, the previous credentials and the awards request come from the
   * regParams saved before the awards-loss question.
   */
  private static void checkAuth(boolean auto, boolean resolveStoredState, boolean getScore) {
    String oldlogin = "", oldpasswd = "";
    if (!resolveStoredState) {
      oldlogin = Ugc.login;
      oldpasswd = Ugc.password;
    } else {
      if (Ugc.regParams != null) {
        oldlogin = Ugc.regParams[0];
        oldpasswd = Ugc.regParams[1];
      }
    }
    if (resolveStoredState == false) {
      if (auto) {
        Ugc.login = Ugc.regParams[0];
        Ugc.password = Ugc.regParams[1];
        Ugc.regParams = null; // free this array
      } else {
        musicForceDelay = true;
        new Ugc().authorizationForm();
        resetKeyboard();
        if (Ugc.login == oldlogin && Ugc.password == oldpasswd) {
          musicForceDelay = false;
          if (getScore == false) {
            editorMode = (editorMode == 16) ? 16 : 0;
            setState(22);
          } else {
            setState(31);
          }
          Main.setCurrent();
          return;
        }
      }
    }

    // editorMode 16 becomes 1 from here on, and any other mode becomes 0.
    editorMode = (editorMode == 16) ? 1 : 0;
    int awardsRequest = 0;
    if (resolveStoredState == false) {
      // Request 1 is used when no previous credentials exist. Request 2 is used when the awards
      // were not synced yet or the login changed.
      if (checkNullString(oldlogin) || checkNullString(oldpasswd)) {
        awardsRequest = 1;
      } else {
        // awards not synchronized yet or another user
        if (awardsIsSync == false || Ugc.login.compareTo(oldlogin) != 0) {
          if (awardsIsSync == false && hasAwards()) {
            // The layout is login, password, awards request and auto flag. Index 2 is parsed back
            // when resolving the stored state.
            Ugc.regParams = new String[]{oldlogin, oldpasswd, "" + awardsRequest, auto ? "1" : "0"};
            nextState = getScore ? 31 : 22;

            musicForceDelay = false;
            setState(3);
            menuInit(awardLostq, yesNo);
            Main.setCurrent();
            return;
          }
          awardsRequest = 2;
        }
      }
    } else {
      awardsRequest = Integer.parseInt(Ugc.regParams[2]);
    }
    Ugc.regParams = null;
    setState(11);
    Main.setCurrent();
    authOk = (Ugc.verifyAuth(awardsRequest) == 0);
    musicForceDelay = false;
    if (!soundManager.isPlayed()) {
      changeMusic(4, -1);
    }
    if (authOk == false) {
      // On failure the previous credentials come back before saveOptions writes them.
      Ugc.login = oldlogin;
      Ugc.password = oldpasswd;
    }
    resetKeyboard();
    saveOptions();
    if (getScore == false) {
      message = authOk ? (!auto ? authSF : authregSF) : Ugc.result();
      setState(9);
      messageNextState = 22;
    } else {
      if (authOk) {
        addToHiscore();
        setState(15);
      } else {
        message = Ugc.result();
        messageNextState = 31;
        setState(9);
      }
    }
  }

  private static void reg(String u, String pw1, String em, String phn, boolean gs) {
    String errors = null;
    Ugc.regParams = null;
    musicForceDelay = true;
    String result[] = new Ugc().registrationForm(u, pw1, em, phn);
    resetKeyboard();
    if (result != null) {
      if (checkNullString(result[0]) || checkNullString(result[1])) {
        musicForceDelay = false;
        if (gs) {
          setState(31);
        } else {
          editorMode = (editorMode == 16) ? 16 : 0;
          setState(22);
        }
        Main.setCurrent();
        return;
      }
      if (checkNullString(result[2])) {
        errors = Ugc.sRegErrors[1];
      } else {
        // Entries 1 and 2 are the password and its repeat; entries 3 and 4 are email and phone.
        if (result[1].compareTo(result[2]) != 0) {
          errors = Ugc.sRegErrors[2];
        }
      }
    } else {
      errors = Ugc.sRegErrors[0];
    }

    if (errors == null) {
      editorMode = (editorMode == 16) ? 1 : 0;
    } else {
      editorMode = (editorMode == 16) ? 16 : 0;
    }
    if (errors != null) {
      musicForceDelay = false;
      String sss = errors + ". " + RegRepeat;
      if (result != null) {
        // The entered values are kept in regParams so the retry can reuse them.
        Ugc.regParams = new String[]{result[0], result[1], result[3], result[4]}; // login, password, email, phone
      } else {
        Ugc.regParams = new String[]{u, pw1, em, phn};
      }
      if (gs) {
        nextState = 31;
      }
      setState(32);
      menuInit(sss, yesNo);
      Main.setCurrent();
    } else {
      setState(11);
      Main.setCurrent();
      int res = Ugc.reg(result[0], result[1], result[3], result[4]);
      resetKeyboard();
      musicForceDelay = false;
      if (!soundManager.isPlayed()) {
        changeMusic(4, -1);
      }
      if (res != 0) {
        message = Ugc.result();
        setState(9);
        if (gs == false) {
          messageNextState = 22;
        } else {
          messageNextState = 31;
        }
      } else {
        // If the stored credentials differ from the new account, the automatic path authorizes
        // with it. That path reads only regParams 0 and 1.
        if (checkNullString(Ugc.login) || checkNullString(Ugc.password)
                || Ugc.login.compareTo(result[0]) != 0 || Ugc.password.compareTo(result[1]) != 0) {
          Ugc.regParams = new String[]{result[0], result[1]}; // login, password
          authOk = false;
          checkAuth(true, false, gs);
        } else if (gs == false) {
          setState(22);
        } else {
          setState(31);
        }
      }
    }
  }

  /**
   * Serializes an int array to a byte array
   */
  private static byte[] pack(int[] ar) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    byte[] data = null;
    try {
      for (int i = 0; i < ar.length; i++) {
        dos.writeInt(ar[i]);
      }
      // If a write fails, the result is null.
      data = baos.toByteArray();
    } catch (IOException ex) {
    }
    return data;
  }

  /**
   * Extracts a int[] array from binary data
   */
  private static int[] unpack(byte[] data) {
    int[] ar = null;
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
    try {
      // This gives the count of whole ints, so trailing bytes are skipped: 10 bytes give 2 ints.
      ar = new int[dis.available() >> 2];
      for (int i = 0; i < ar.length; i++) {
        ar[i] = dis.readInt();
      }
    } catch (IOException ex) {
      ar = null;
    }
    return ar;
  }

  private static int winAwardIndex = -1;
  private static int winAwardCount = 0;
  private static boolean emOnlinePaged;

  private static void uploadQuestion(String name, int hintLevel, int[] answerXY) {
    setState(11);
    Ugc.upload(name, hintLevel, pack(answerXY), false);
    resetKeyboard();
    int score = -1;
    if (Ugc.result == 0) {
      // The counter stops at Integer.MAX_VALUE instead of wrapping negative.
      if (uploadedQuestionCount < Integer.MAX_VALUE) {
        uploadedQuestionCount++;
      }
      saveOptions();
      score = calcOnlineAwards();
    }
    if (score > -1) {
      if (authOk) {
        messageNextState = 34;
        nextState = 22; // return to online menu
      } else {
        messageNextState = 22; // return to online menu
      }
      winAwardIndex = score;
      // uploaded, count is 1
      winAwardCount = 1;

    } else {
      messageNextState = 22;
    }
    message = (Ugc.result == 0) ? uploadSF : Ugc.result();
    editorMode = 1;
    if (score > -1) {
      setState(40);
    } else {
      // no awards, show message
      setState(9);
    }

  }

  private static int uploadedQuestionCount = 0;
  private static int currentOffset = 0;
  private static String[] currentList;
  /**
   * current sort mode, kept to load the next page
   */
  private static String currentSort = null;
  /**
   * This is the page size, used with currentOffset to fetch one page.
   */
  private static int RECORDS_ON_PAGE = 50;

  private static void serverList(int gameId, int order_mode, String act) {

    currentSort = act; // remember sort for load next page
    setState(11);
    currentList = Ugc.list("name;pid;is_purchased;rating;sid", act, currentOffset, RECORDS_ON_PAGE, gameId, false);
    resetKeyboard();
    if (currentList == null) {
      message = Ugc.result();
      messageNextState = 22;
      setState(9);
    } else if (currentList.length == 0) {
      message = ecNotFound;
      messageNextState = 22;
      editorMode = 6;
      setState(9);
    } else {
      emInit(convert2display(currentList), null);
      emOnlinePaged = true;
      emLeft = 0;
      editorMode = 9;
      setState(22);
    }
  }

  /**
   * Makes a user friendly view of the online lists
   */
  private static String[] convert2display(String[] list) {
    String[] result = new String[list.length];
    for (int i = 0; i < list.length; i++) {
      String[] row = Ugc.split(list[i], '\t');
      String title = row[0] + " " + row[1];
      // Any value other than "0" counts as purchased.
      boolean purchased = "0".equals(row[2]) ? false : true;
      int rate = parseInt(row[3], 0);
      result[i] = (purchased ? "\\32" : "") + title + "\t " + rate;
    }
    return result;
  }

  private static int virtualKey;
}
