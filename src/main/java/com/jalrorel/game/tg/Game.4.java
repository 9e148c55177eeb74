package com.jalrorel.game.tg;

import javax.microedition.lcdui.Image;

public final class Game {
  private static boolean continueAllowed;
  public static boolean initialized;
  private static ImageFont ifMenu, ifGame;
  private static ImageFont currentFont;
  private static int fh, fh2;
  private static boolean toMenuOnPause = false;
  private static boolean twoAlphabets = false;
  private static int load;
  private static Image splash;

  private static String tfQuestion = null;
  private static String tfMessage = null;

  public static String provID = null;
  private static Image provLogo = null;

  static boolean tinyScreen;
  private static boolean timedGame;

  static boolean forceUpdate;
  static boolean serverAdEnabled = false;

  static String positionCaption = null,
                globalPos = null,
                monthPos = null,
                weekPos = null;

  public static String httpConnect,
                       httpSend,
                       httpRecv,
                       httpError;

  private static ImageManager imLogo;

  private static String
    aboutText = "",
    activationMsg,
    addMoneyq,
    answers,
    awardLostq,
    awardSyncq,
    charsEn,
    charsPhone,
    diagram,
    exitGame,
    externalLevelName,
    freetryq,
    gameEnd,
    gameOver,
    howToSubmitRecords,
    howToSubmitRecordsLocally,
    httpRecordsWarn,
    inHi,
    levels,
    loading,
    moreFreeQuestionq,
    nameSuffix,
    needbuym,
    noAwardsMsg,
    noname,
    paidtryq,
    profileQuestion,
    ratingQuestion,
    RegRepeat,
    resetq,
    sBonus,
    sCurrent,
    sIQ,
    sLevel,
    sPassPoints,
    sQuestions,
    sScore,
    sTotal,
    SmsOk,
    SmsErr,
    SmsProcess,
    smsCost,
    smsCredit,
    soundQ,
    supportq,
    terminate,
    winAwardMsg,
    wantMoneyq,
    uploadQuestionq,
    voteTitle,
    recordTitle;

  private static String[]
    IQv,
    awardDesc,
    awardStatuses,
    charsLang,
    delBack,
    gameType,
    legend,
    okBack,
    okDefault,
    okNull,
    mainMenu,
    okDown,
    okExit,
    okSupport,
    startNull,
    musicOnOff,
    nullBack,
    settingsMenu,
    soundOnOff,
    yesNo,
    charsName,
    recordCommands,
    recordSaving;



  private static String[] soundNames = new String[] {
      "/sound/enlargemap2",
      "/sound/menu_move",
      "/sound/menu_select",
      "/sound/question",
      "/sound/right",
      "/sound/wrong2",
      "/sound/hymn",
      "/sound/game1",
      "/sound/game2",
      "/sound/game3",
      "/sound/menu",
      "/sound/lose",
      "/sound/time",
      "/sound/victory",
      "/sound/map"};

  // пары: состояние, трек
  private static final int[] playlist={
    2,   10,
    23,  10,
    20,  10,
    17,  10,
    30,  10,
    5,   14,
    29,  13,
    6,    7,
    22,  10,
    99,  10};

  private static int currentTrack;
  private static int currentMusicState;
  private static int overwriteTrack;
  private static int currentOverwriteTrack;

  private static boolean musicOn = true;

  private static boolean sound;
  private static boolean music;

  static boolean MMAPI_VIA_CALL_NOKIA_PATCH,
                 MMAPI_VIA_CALL_LG_PATCH,
                 MMAPI_VIA_CALL_NOKIA_N8_PATCH,
                 MMAPI_VIA_CALL_MUSIC_OFF_PATCH,
                 GAMESAVE_ON_PAUSE_PATCH;
  static boolean need_ppDelay;

  public static boolean musicForceDelay ;


  private static SoundManager soundManager;

  private static int gameTrack;

  static String awards = "0000000";


  /**
   * Loads every localized label and builds the name-entry alphabets and on-screen keyboard tables;
   * the parameter load shadows the static field of the same name and is what editorLoadMenu
   * receives.
   */
  private static void initLocalization(boolean load) {

    // стандартные надписи
    mainMenu = loadMenu("M", 11, true);
    settingsMenu = loadMenu("SM", 4, true);
    okExit = loadMenu("OE", 2, true);
    yesNo = loadMenu("YN", 2, true);

    exitGame = StringManager.getProperty("EXITGAME", true);

    sLevel = StringManager.getProperty("LEVEL", true); // Уровень
    sQuestions = StringManager.getProperty("QUESTIONS", true); // Вопросов
    sScore = StringManager.getProperty("SCORE", true);
    sBonus = StringManager.getProperty("BONUS", true);
    sTotal = StringManager.getProperty("TOTAL", true);
    sPassPoints = StringManager.getProperty("PASSPOINTS", true);
    sCurrent = StringManager.getProperty("CURRENT", true);
    loading = StringManager.getProperty("LOADING", true);
    charsEn = StringManager.getProperty("CHARSEN", true);
    SmsOk = StringManager.getProperty("SMSOK", true);
    SmsErr = StringManager.getProperty("SMSERR", true);
    SmsProcess = StringManager.getProperty("SMSPROCESS", true);
    RegRepeat = StringManager.getProperty("REGREPEAT", true);

    profileQuestion  = StringManager.getProperty("PROFILEQ", true);
    httpRecordsWarn = StringManager.getProperty("HTTPRECORDSWARN", true);
    howToSubmitRecords = StringManager.getProperty("HOWTOSUBMITRECORDS", true);
    howToSubmitRecordsLocally = StringManager.getProperty("HOWTOSUBMITRECORDSLOCALLY", true);

    voteTitle       =  StringManager.getProperty("VOTETITLE", true);
    recordTitle     =  StringManager.getProperty("RECTITLE", true);
    noAwardsMsg     =  StringManager.getProperty("NOAWARDSMSG", true);
    winAwardMsg     =  StringManager.getProperty("WINAWARDMSG", true);
    awardStatuses   = loadMenu("AWARD", awards.length(), true);
    awardDesc       = loadMenu("AWARDDESC", awards.length(), true);

    awardSyncq      = StringManager.getProperty("AWARDSYNCQ", true);
    awardLostq      = StringManager.getProperty("AWARDLOSTQ", true);

    nameSuffix = StringManager.getProperty("NAMESUFFIX", true);
    smsCost = StringManager.getProperty("SMSCOST", true);
    smsCredit = StringManager.getProperty("SMSCREDIT", true);
    addMoneyq = StringManager.getProperty("ADDMONEYQ", true);
    wantMoneyq = StringManager.getProperty("WANTMONEYQ", true);
    uploadQuestionq = StringManager.getProperty("UQUESTIONQ", true);
    moreFreeQuestionq = StringManager.getProperty("MOREFREEQ", true);
    supportq = StringManager.getProperty("SUPPORTQ", true);
    resetq = StringManager.getProperty("RESETQ", true);
    paidtryq = StringManager.getProperty("PAIDTRYQ", true);
    freetryq = StringManager.getProperty("FREETRYQ", true);

    needbuym = StringManager.getProperty("NEEDBUYM", true);

    charsLang = loadMenu("CHARSL", 3, true);

    diagram = StringManager.getProperty("DIAGRAM", true);
    answers = StringManager.getProperty("ANSWERS", true);
    sIQ = StringManager.getProperty("IQ", true); // IQ
    levels = StringManager.getProperty("LEVELS", true); // Уровни игры
    gameOver = StringManager.getProperty("GAMEOVER", true);
    gameEnd = StringManager.getProperty("GAMEEND", true);
    inHi = StringManager.getProperty("INHI", true);

    httpConnect = StringManager.getProperty("HCONNECT", true);
    httpSend = StringManager.getProperty("HSEND", true);
    httpRecv = StringManager.getProperty("HRECV", true);
    httpError = StringManager.getProperty("HERROR", true);

    soundQ = StringManager.getProperty("SOUNDQ", true);
    soundOnOff = loadMenu("SOUND", 2, true);
    musicOnOff = loadMenu("MUSIC", 2, true);

    terminate = StringManager.getProperty("TERMINATE", true);
    noname = StringManager.getProperty("NONAME", true);

    ratingQuestion = StringManager.getProperty("RATINGQ", true);

    // charsLang holds 3 entries and only its first and third are used here; the result has 2
    // entries, or 3 when twoAlphabets is set and the local alphabet is not the English one.
    if (charsEn.compareTo(charsLang[0]) == 0) {
      charsName = new String[charsLang.length - 1];
      charsName[0] = charsEn;
      charsName[1] = charsLang[2];
    } else {
      if (! twoAlphabets) {
        charsName = new String[charsLang.length - 1];
        charsName[0] = charsLang[0];
        charsName[1] = charsLang[2];
      }
      else {
        charsName = new String[charsLang.length];
        charsName[0] = charsLang[0];
        charsName[1] = charsEn;
        charsName[2] = charsLang[2];
      }
    }
    charsPhone = "+0123456789~";

    // The standard keypad layout takes precedence; the QWERTY layout is read only when KEYBSTD_NA0
    // is absent.
    if (!checkNullString(StringManager.getProperty("KEYBSTD_NA0", true))) {
      Keyboard.KEYBOARD[0][0] =
        Ugc.split(StringManager.getProperty("KEYBSTD_NA0", true), '^');
      Keyboard.KEYBOARD[0][1] =
          Ugc.split(StringManager.getProperty("KEYBSTD_NA1", true), '^');
      Keyboard.KEYBOARD[0][2] =
            Ugc.split(StringManager.getProperty("KEYBSTD_NA2", true), '^');

      // Rows share array references, so editing one of them also changes the others that point to
      // it.
      Keyboard.KEYBOARD[1][0] = Keyboard.KEYBOARD[0][0];
      Keyboard.KEYBOARD[1][1] =
        Ugc.split(StringManager.getProperty("KEYBSTD_EN", true), '^');
      Keyboard.KEYBOARD[1][2] = Keyboard.KEYBOARD[0][2];

      Keyboard.KEYBOARD[2][0] =
        Ugc.split(StringManager.getProperty("KEYBSTD_PN", true), '^');
      Keyboard.KEYBOARD[2][1] = Keyboard.KEYBOARD[2][0];
      Keyboard.KEYBOARD[2][2] = Keyboard.KEYBOARD[2][0];
      Keyboard.keyboardAvailable = true;
    }
    else if(!checkNullString(StringManager.getProperty("KEYBQWERTY_CODES", true))){
      // Any parse failure is swallowed; keyboardAvailable then stays false, though KEYBOARD_CODES
      // and some rows may already be assigned.
      try {
        String[] codes = Ugc.split(StringManager.getProperty("KEYBQWERTY_CODES", true), '^');
        Keyboard.KEYBOARD_CODES = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
          Keyboard.KEYBOARD_CODES[i] = Integer.parseInt(codes[i]);
        }

        Keyboard.KEYBOARD[0][0] =
          Ugc.split(StringManager.getProperty("KEYBQWERTY_NA0", true), '^');
        Keyboard.KEYBOARD[0][1] =
            Ugc.split(StringManager.getProperty("KEYBQWERTY_NA1", true), '^');
        Keyboard.KEYBOARD[0][2] =
              Ugc.split(StringManager.getProperty("KEYBQWERTY_NA2", true), '^');

        Keyboard.KEYBOARD[1][0] = Keyboard.KEYBOARD[0][0];
        Keyboard.KEYBOARD[1][1] =
          Ugc.split(StringManager.getProperty("KEYBQWERTY_EN", true), '^');
        Keyboard.KEYBOARD[1][2] = Keyboard.KEYBOARD[0][2];

        Keyboard.KEYBOARD[2][0] =
          Ugc.split(StringManager.getProperty("KEYBQWERTY_PN", true), '^');
        Keyboard.KEYBOARD[2][1] = Keyboard.KEYBOARD[2][0];
        Keyboard.KEYBOARD[2][2] = Keyboard.KEYBOARD[2][0];
        Keyboard.keyboardAvailable = true;

        // A first key label longer than one character selects kbType 2, otherwise 1.
        if(Keyboard.KEYBOARD[0][0][0].length() > 1) {
          Keyboard.kbType = 2;
        }
        else {
          Keyboard.kbType = 1;
        }
      }
      catch(Exception e) { }
    }

    // Appends a tab-separated "0" field to the default name.
    noname += "\t" + 0;

    tfQuestion = StringManager.getProperty("TF_SMSQ", true);
    tfMessage = StringManager.getProperty("TF_SMSM", true);

    // A message of "-1" or "" disables the question as well, so both are null together.
    if ("-1".equals(tfMessage) || "".equals(tfMessage)) {
      tfMessage = null;
      tfQuestion = null;
    }
    recordCommands = loadMenu("R", 3, true);
    recordSaving = loadMenu("SR", 3, true);
    positionCaption    = StringManager.getProperty("RCR_CAP", true);
    globalPos          = StringManager.getProperty("RCR_GP", true);
    monthPos           = StringManager.getProperty("RCR_MP", true);
    weekPos            = StringManager.getProperty("RCR_WP", true);

    gameType = loadMenu("T", 4, true);

    startNull = loadMenu("START", 2, true);
    okDown = loadMenu("HELP", 2, true);
    // Shares the first label of okDown with no second command.
    okNull = new String[] {okDown[0], null};
    okSupport = loadMenu("ABOUT", 2, true);
    okDefault = loadMenu("OD", 2, true);
    okBack = loadMenu("OB", 2, true);
    delBack = loadMenu("DB", 2, true);
    nullBack = loadMenu("SCORE", 2, true);

    legend = loadMenu("LEGEND", 4, true);
    IQv = loadMenu("IQV", 3, true);

    aboutText = StringManager.getProperty("ABOUTTEXT", true);
    aboutText = StringManager.loadTextFromString(aboutText);

    // Only the first occurrence is replaced; for example "v %MIDlet-Version" becomes "v 1.2 (X)"
    // with version 1.2 and provID "X", or "v 1.2" when provID is null.
    final String mplatst = "%MIDlet-Version";
    int idx = aboutText.indexOf(mplatst);
    if (idx > -1)
      aboutText = aboutText.substring(0, idx) +
        Main.self.getAppProperty("MIDlet-Version") +
        ((provID != null) ? (" (" + provID + ")") : "") +
        aboutText.substring(idx + mplatst.length());

    activationMsg = StringManager.getProperty("ACTIVATEMSG", true);

    editorLoadMenu(load);
  }

  public static void deinit() {
      if (serverAdEnabled) {
        ServerAd.deinit();
      }
      // Throwable is swallowed so a failing player cannot keep setState(0) from running.
      try {
        if (soundManager != null) {
          soundManager.stop();
          soundManager.destroy();
          soundManager = null;
        }
      }
      catch (Throwable eat) {}

    Game.setState(0);
  }

  static boolean ingame = false;

  /**
   * Ignored before initialization or while Main is inactive; timeout selects which pause flag is
   * raised.
   */
  public static void paused(boolean timeout) {
    if (!initialized || !Main.isActive) return;

    if (!timeout)
      Main.statePaused = true;
    else
      Main.stateTimeout = true;

    // Only a timed, continuable game that is not an external level and not in state 11 is saved
    // and sent back to state 2.
    if (Game.ingame &&
        Game.externalLevelName == null &&
        Game.continueAllowed && Game.toMenuOnPause && timedGame &&
        Game.state != 11
    ) {
      saveOnGameInter();
      setState(2);
    }

    if (Game.ingame && GAMESAVE_ON_PAUSE_PATCH && externalLevelName == null)
      saveOnGameInter();

    forceUpdate = true;

    // With a start delay (and neither LG nor N8 patch) stopping is deferred to SoundManager
    // through flags; otherwise music stops now, and the N8 patch also destroys the player.
    if (SoundManager.playerDelayBeforeStarting > 0 &&
        !MMAPI_VIA_CALL_LG_PATCH && !MMAPI_VIA_CALL_NOKIA_N8_PATCH) {
      SoundManager.needStopping = true;
      SoundManager.needStarting = false;
    } else {
      Game.changeMusic(1, -1);
      if (MMAPI_VIA_CALL_NOKIA_N8_PATCH)
        Game.changeMusic(2, -1);

      SoundManager.deviceAvailable = false;
    }

    // на паузе музыка выключается
    if (MMAPI_VIA_CALL_MUSIC_OFF_PATCH &&
        Game.musicOn) {
      Game.music = false;
      SoundManager.SoundIsOn = Game.music || Game.sound;
    }

    if (MMAPI_VIA_CALL_LG_PATCH)
      need_ppDelay = true;
  }

  public static void started(boolean timeout) {
    started(timeout, false);
  }

  /**
   * resetms forces the player to be recreated before music resumes.
   */
  public static void started(boolean timeout, boolean resetms) {
    if (!initialized) return;

    Main.statePaused = false;
    Main.stateTimeout = false;

    if (Keyboard.standardInput) {
      final Ugc core = new Ugc();
      core.cancelForm();
    }

    // With these flags set, music is not resumed here.
    if (MMAPI_VIA_CALL_MUSIC_OFF_PATCH || musicForceDelay)
      return;

    if (SoundManager.playerDelayBeforeStarting > 0) {
      // The N8 patch destroyed the player in paused, so it is rebuilt before the deferred start.
      if (MMAPI_VIA_CALL_NOKIA_N8_PATCH && Game.soundManager == null) {
        Game.soundManager = new SoundManager(soundNames,
          SoundManager.getManagerType());
        Game.soundManager.setPriority(SoundManager.getPriority());
      }

      SoundManager.needStopping = false;
      SoundManager.needStarting = true;
    } else {
      // overwrite is true so a track that replaced the state track before the pause is played
      // again.
      if (MMAPI_VIA_CALL_NOKIA_PATCH || resetms)
        Game.changeMusic(5,
          -1,
          true);
      else
        Game.changeMusic(4,
          -1,
          true);
    }
  }

  public static int getState() {
    return state;
  }

  static boolean changeMusic(int action, int musicState) {
    return changeMusic(action, musicState, false);
  }

  /*
   * action: 1 - остановить, 2 - уничтожить плеер, 3 - только создать,
   * 4 - играть для состояния, 5 - пересоздать и играть для состояния.
   */
  static boolean changeMusic(int action, int musicState, boolean overwrite) {
    boolean result = false;

    if (soundManager == null && action != 3 &&
        !musicOn) return result;

    switch (action) {
      case 1:
        soundManager.stop(currentTrack);
        currentTrack = 0;
        return result;
      case 2:
        soundManager.destroy();
        currentTrack = 0;
        soundManager = null;
        System.gc();
        return result;
      // Falls through: 5 destroys the player, then resolves the state like 4, then creates the
      // player like 3.
      case 5:
        changeMusic(2, -1);
      case 4:
        // A negative musicState means use the current game state when it differs from the last
        // music state and has a playlist entry; otherwise the last music state is kept.
        if (musicState < 0) {
          boolean cms = true;
          if (currentMusicState != state) {
            // playlist is read in pairs, so the index steps by two over state entries.
            for (int i = 0; i < playlist.length; i++, i++) {
              if (playlist[i] == state) {
                cms = false;
                overwrite = false;
                musicState = state;
                break;
              }
            }
          }
          if (cms) musicState = currentMusicState;
        }
      case 3:
        if (soundManager == null) {
          soundManager = new SoundManager(soundNames,
            SoundManager.getManagerType());
          soundManager.setPriority(SoundManager.getPriority());
        }
    }

    // While paused the player may be created or destroyed, but nothing is played.
    if (Main.statePaused)
      return result;

    if (!music) {
      currentTrack = 0;
      overwriteTrack = 0;
      return result;
    }

    // currentOverwriteTrack is -1 after any playlist track starts, so only a track that was itself
    // an overwrite is restored here.
    if (overwrite && currentOverwriteTrack > 0)
      overwriteTrack = currentOverwriteTrack;

    if (overwriteTrack == 0) {
      result = true;
      // Together with the i++ at the end of the body the index steps by two, so playlist[i + 1] is
      // the track for that state.
      for (int i = 0; i < playlist.length; i++) {
        if (playlist[i] == musicState) {
          int track = playlist[i + 1];
          currentMusicState = musicState;
          currentOverwriteTrack = -1;

          // Track 7 rotates through soundNames 7, 8 and 9; successive calls give 7, 8, 9, 7.
          if (track == 7) {
            track = 7 + gameTrack;
            if (++gameTrack == 3)
              gameTrack = 0;
          }

          // Leaves a track that is already playing untouched instead of restarting it.
          if (track == currentTrack &&
              soundManager.isPlayed(track) &&
              SoundManager.deviceAvailable)
            // этот трек уже играет
            return result;

          soundManager.stop(currentTrack);
          // Manager type 100 gets a 10 ms pause between stopping and starting.
          if (SoundManager.getManagerType() == 100) {
            try {
              Thread.sleep(10);
            }
            catch (Exception cannotsleep) {}
          }
          soundManager.play(track, -1);

          currentTrack = track;
          break;
        }
        i++;
      }
    }
    else {
      result = true;
      currentOverwriteTrack = overwriteTrack;

      soundManager.stop(currentTrack);
      if (SoundManager.getManagerType() == 100) {
        try {
          Thread.sleep(10);
        }
        catch (Exception cannotsleep) {}
      }
      soundManager.play(overwriteTrack, -1);

      currentTrack = overwriteTrack;
      overwriteTrack = 0;
      // The overwrite track does not change currentMusicState unless musicState has a playlist
      // entry.
      if (musicState > -1) {
        for (int i = 0; i < playlist.length; i++, i++) {
          if (playlist[i] == musicState) {
            currentMusicState = musicState;
            break;
          }
        }
      }
    }

    return result;
  }

  private static int state = 0;

  /**
   * Releases every resource that the given state does not use; a new state that needs a menu,
   * game, message, help or similar resource must be added to the matching exclusion list or it is
   * freed on entry.
   */
  private static void freeUnusedResources(int state) {

    if (state != 2 &&
        state != 20 &&
        state != 3 &&
        state != 41 &&
        state != 42 &&
        state != 38 &&
        state != 39 &&
        state != 36 &&
        state != 35 &&
        state != 43 &&
        state != 32 &&
        state != 34 &&
        state != 12 &&
        state != 24 &&
        state != 16 &&
        state != 15 &&
        state != 27 &&
        state != 30 &&
        state != 31 &&
        state != 17 &&
        state != 23)
      Game.menuFree();

    if (state != 5)
      Game.selectFree();

    if (state != 6 &&
        state != 8 &&
        state != 40 &&
        state != 37 &&
        state != 11)
      Game.gameFree();

    if (state != 8 &&
        state != 40 &&
        state != 9 &&
        state != 28 &&
        state != 29 &&
        state != 10 &&
        state != 6 &&
        state != 37 &&
        state != 11) {
      Game.messageFree();
      Game.simpleFree();
    }

    if (state != 40)
      Game.awardFree();

    if (state != 29)
      Game.awardsFree();

    if (state != 12)
      Game.helpFree();

    if (state != 24)
      Game.helpFree();

    if (state != 16)
      Game.helpFree();

    if (state != 38)
      Game.helpFree();

    if (state != 39)
      Game.helpFree();

    if (state != 13 &&
        state != 33)
      Game.vkFree();


    if (state != 14)
      Game.diaFree();

    // The splash image is kept only in state 7, which loading() sets.
    if (state != 7)
      Game.splash = null;

    if (state != 21)
      Game.imLogo = null;

    if (state != 25)
      Game.provLogo = null;

    if (state != 22)
      Game.editorFree();

    gc();
  }

  /**
   * fh2 is half the font height rounded down, for example 13 gives 6.
   */
  private static void setFont(boolean showall) {
    currentFont = showall ? ifMenu : ifGame;

    fh = currentFont.getHeight();
    fh2 = fh >> 1;

    // On tiny screens the font is set to tracing -1.
    if (tinyScreen)
      currentFont.tracing = -1;
  }

  private static void loading() {
    setFont(true);
    // state is assigned directly rather than through setState.
    state = 7;
    load = -1;
    splash = ImageManager.load("/images/splash_2",
      2);

    Game.redraw();
  }
}
