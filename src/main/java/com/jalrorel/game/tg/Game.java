package com.jalrorel.game.tg;

import java.util.Hashtable;
import java.util.Vector;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Класс игры.
 */
public final class Game{
	private static final int menuBg=0x654004;
	private static final int gameBg=0x47463A;
	/**
	 * Each colour channel is 0x10 above menuBg, so the highlight is a slightly lighter shade:
	 * 0x65→0x75, 0x40→0x50, 0x04→0x14.
	 */
	private static final int menuHi=0x755014;
	private static final int menuBg_Spec=0x453024;
	private static String tfQuestion=null;
	private static String tfMessage=null;
	public static String provID=null;
	public static String langID=null;
	public static String gameID=null;
	public static int productId=0;
	public static int portId=0;
	private static Image provLogo=null;
	private static int provColor=0xffffff;
	private static String moreGamesLink=null;
	public static boolean cheatEnabled=false;
	public static int globalRecordId_Normal=-1;
	public static int globalRecordId_Timed=-1;
	public static boolean multilang=false;
	public static String[] languages=null;
	static boolean normalScreen;
	static boolean mediumScreen;
	static boolean tinyScreen;
	public static int W2;
	public static int H2;
	public static int W4;
	public static int H4;
	public static int W;
	public static int H;
	static String positionCaption=null;
	static String globalPos=null;
	static String monthPos=null;
	static String weekPos=null;
	private static final int SUPPORT_HELP=1;
	private static final int REGISTRATION_HELP=2;
	private static final int DEFAULT_MAP=1;
	private static final int DEFAULT_HELP=0;
	/**
	 * A full run covers LEVELS * QUESTIONS_PER_LEVEL = 21 * 7 = 147 questions. The level strings
	 * and setIndexes each hold exactly 21 entries to match.
	 */
	private static final int LEVELS=21;
	private static final int QUESTIONS_PER_LEVEL=7;
	private static int[] TOUR_MAX_POINTS;
	private static int MAX_POINTS;
	private static final int IQ_START=80;
	private static final int TOURS=3;
	static final boolean ONLINE_DEFENCE=true;

	private static final int ONLINE_AWARD_1=5;
	private static final int ONLINE_AWARD_2=7;
	private static final int ONLINE_AWARD_3=9;
	
	/**
	 * The score table holds 10 rows.
	 */
	private static final int HISCORE_TABLE=10;

	private static String[] IQv;
	private static final int IQ_LEVEL_INC=5;
	private static final int IQ_TOUR_INC=5;
	

	/**
	 * Caps the length of a player name at 12 characters.
	 */
	private static final int MAX_NAME_LENGTH=12;
	
	private static final int MAX_FLAG_QUESTION=412;
	private static final int MIN_FLAG_QUESTION=280;
	
	private static int THINKING_TIME;

	private static final int TEXT_TAB=4;
	
	/**
	 * These commands use the values 0..5, the same as the SOUND_* ids. A variable must be known to
	 * hold one kind or the other, because the numbers alone do not tell them apart.
	 */
	public static final int MUSIC_PLAY=0;
	public static final int MUSIC_STOP=1;
	public static final int MUSIC_DESTROY=2;
	public static final int MUSIC_START=3;
	public static final int MUSIC_RESTART=4;
	public static final int MUSIC_RESET=5;
	
	/**
	 * Track ids carry on from the SOUND_* numbers and index the same soundNames array: 6 is
	 * /sound/hymn and 14 is /sound/map. That array must keep all 15 entries in this order. Entries
	 * 8 and 9 (game2, game3) have no named constant here.
	 */
	private static final int MUSIC_HYMN=6;
	private static final int MUSIC_GAME1=7;
	private static final int MUSIC_MENU=10;
	private static final int MUSIC_OVER=11;
	private static final int MUSIC_TIME=12;
	private static final int MUSIC_VICTORY=13;
	private static final int MUSIC_MAP=14;

	private static final int SOUND_ENLARGEMAP2=0;
	private static final int SOUND_MENU_MOVE=1;
	private static final int SOUND_MENU_SELECT=2;
	private static final int SOUND_QUESTION=3;
	private static final int SOUND_RIGHT=4;
	private static final int SOUND_WRONG2=5;
	
	private static final int EM_MAIN=0;
	private static final int EM_QUESTIONS=1;
	private static final int EM_EDIT_QTEXT=2;
	private static final int EM_EDIT_QPOINTS=3;
	private static final int EM_EDIT_QTHEME=4;
	private static final int EM_QCMENU=5;
	private static final int EM_CATALOG=6;
	private static final int EM_SUBCAT=7;
	private static final int EM_EXTERNAL_LIST=9;
	private static final int EM_LEVEL_COMPLETE=10;
	private static final int EM_AUTH=16;
	
	private static final int EM_FAVORITES=12;
	private static final int EM_NEW_QTHEME=13;
	private static final int EM_NEW_QTEXT=14;
	private static final int EM_NEW_QPOINTS=15;
	
	private static int BONUS1;
	private static int BONUS2;
	private static int BONUS3;
	private static int BONUS_PASS_POINTS;
	private static int PASS_POINTS;
	private static int LOST_POINTS;
	private static int POINTS1;
	private static int POINTS2;
	
	static final int NO_AWARDS=-1;
	static final int DEFTYPE_NONE=-1;
	static final int DEFTYPE_HERO=0;
	static final int DEFTYPE_AMARKET=1;
	/**
	 * Starts at DEFTYPE_NONE (-1), which is neither DEFTYPE_HERO (0) nor DEFTYPE_AMARKET (1).
	 */
	static int defType=DEFTYPE_NONE;
	/**
	 * The width margin is twice the x margin, 15 * 2 = 30, one shift for each side.
	 */
	private static final int DEFAULT_SHIFT_X=15, DEFAULT_SHIFT_W=DEFAULT_SHIFT_X*2, ANDROID_SHIFT=20;
	private static int shiftX=0;
	private static int shiftY=0;
	private static int showW;
	private static int showH;
	private static int showX;
	private static int showY;

	private static boolean passedLevels[];
	private static int levelScore[];
	private static int randomSeed;
	private static boolean awardLevels[];
	private static int maxLevel;
	private static int minLevel;
	private static int currentLevel;
	/**
	 * One character per level, 21 in all, and it must stay the same length as tour and setIndexes.
	 * The same seven-character pattern repeats once for each block of seven levels.
	 * A digit n means this level heads a group of n following levels whose best score counts once;
	 * '+' marks those grouped levels, which nextLevel skips and selectBest ignores.
	 */
	private static String levelAccess="02++1+002++1+002++1+0";
	/**
	 * One digit per level (21 levels) naming the tour the level belongs to; tour() and
	 * isTourComplete() compare neighbouring digits.
	 * Has 21 characters, as many as the per-level arrays.
	 * One digit per level, LEVELS (21) characters in all. Levels 0-5 are tour 0, levels 6-12 are
	 * tour 1 and levels 13-19 are tour 2. Only the last level, 20, carries 3, which lies outside
	 * the TOURS (3) range 0..2.
	 */
	private static String tour="000000111111122222223";

	//total points
	private static int score;

	//points for capital and detail
	private static byte points[];

	private static final int SETS=12;
	private static final int SETS_IN_TOUR=4;

	// question set of each level
	/**
	 * One set index per level (21 levels into sets 0–11), used with passedSets and awardSets.
	 */
	private static byte setIndexes[]={
		0, 1, 1, 1, 2, 2, 3, 4, 5, 5, 5, 6, 6, 7, 8, 9, 9, 9, 10, 10, 11};
	/**
	 * Indexed by set number, 0..SETS-1 (0..11). setIndexes maps each level onto a set, so several
	 * levels can share one entry; for example, levels 1, 2 and 3 all use set 1.
	 */
	private static boolean passedSets[];
	private static boolean awardSets[];

	private static String exitGame, startNull[];

	//menu
	private static String[] nullBack;
	private static String[] okNull;
	private static String[] okBack, okExit, okSupport, delBack;

	private static String terminate, okDefault[], okDown[], noname;

	private static String sLevel, sCurrent, sTotal, sQuestions, sIQ, sScore, gameOver, diagram;
	private static String sBonus, sPassPoints;
	private static String recordTitle;
	private static String recordSaving[];
	private static String recordSaving0="";
	private static String recordCommands[];
	static final int CLEANEST_PERSON_AWARD=6, MAIN_GEOGRAPHER_AWARD=5, KNOWLEGER_AWARD=4 , WORLD_SUBJUGATOR_AWARD=3, ROUND_THE_WORLD_VOYAGE_PARTICIPANT_AWARD=2, TRAVELLER_AWARD=1, TOURIST_AWARD=0;
	private static String[] awardStatuses;
	private static String[] awardDesc;

	private static String soundQ;
	private static String yesNo[];
	
	
	private static String resetq ;
	private static String wantMoneyq ;
	private static String addMoneyq ;
	private static String needbuym ;
	private static String freetryq ;
	private static String paidtryq ;
	private static String moreFreeQuestionq ;
	private static String winAwardMsg ;
	private static String noAwardsMsg ;
	private static String awardSyncq ;
	private static String awardLostq ;
	private static String ratingQuestion ;

	private static String authregSF, authSF , supportq , ecatalog , ecNotFound , eqtext , eqtheme ;
	private static String efavadd , efavaa , surefav , suremy ;
	private static String[] ept;
	
	private static String allThemes , activationMsg, howToSubmitRecordsLocally, howToSubmitRecords, SmsProcess, SmsErr, SmsOk;
	public static String httpConnect, httpSend, httpRecv, httpError;
	
	private static String xAxis[];
	private static String yAxis[];


	private static String help;
	private static String levels, levelDescription[];
	private static boolean levelHilight[];
	private static String charsLang[], charsName[], charsPhone, charsEn;
	private static byte alpha[][];
	private static boolean vkAlternativeGraphic;

	private static String loading , gameEnd ;
	
	private static String[] musicOnOff, soundOnOff;
	private static String settingsMenu[], mainMenu[];

	/**
	 * Evaluated once, when the Game class is initialised, so it reflects SMSHandler.isSupported()
	 * at that moment only.
	 */
	private static boolean wapOn=SMSHandler.isSupported();
	static String bsmsNUM, bsmsDNUM, bsmsSMSC, bsmsMSG, bsmsDMSG, bsmsCOST, bsmsDCOST, gsmsNUM, gsmsDNUM, gsmsMSG, gsmsDMSG, gsmsCOST, gsmsDCOST;
	private static boolean hideNetwork;
	
	private static boolean sound;
	private static boolean music;
	private static String menuText[];
	private static int menuTextTab[];
	
	private static String authWarn, vkTitle, smsCredit, smsCost, httpRecordsWarn, wapRecordsWarn;
	public static String message;

	
	private static String questions[
	                                ];
	private static byte[] externalLevelData;
	private static String externalLevelName;
	private static int externalLevelId;
	private static boolean externalTest;
	private static int[] externalQestionIds;

	private static String answers;

	private static boolean repeatAvoid[];

	private static String voteTitle;

	private static final int vkSSpeed=2, sSpeed=4;
	private static int ssX, ssY, sX, sY, sBU, sBL, sBR, sBB, cX, cY, cSpeed, iqx;
	private static boolean showCursor, autoScroll;
	private static boolean emPaged;
	private static boolean emOnlinePaged;
	private static boolean emAutosScroll;
	
	/**
	 * Declared volatile so that a value written on one thread is seen by the others without
	 * locking.
	 */
	public static volatile byte screenOut=0;
	public static boolean initialized=false;
	
	private static String eFreecName, nameSuffix;
	private static final int zoomTime=6;
	
	private static int[] line1;
	private static int[] line2;
	private static int[] line3;
	private static int[] line4;
	
	private static int[] iconX;
	private static int[] iconY;
	private static int iq;
	private static int q2;

	static final int $ddec=100;
	static final int $ddec_bl=250;
	static final int $dlim=1000;
	private static final int MAP_LSIZE=14400;
	private static final int POINTER_DELAY=500;
	static final int PROTO_VERSION=0;
	private static int Q;
	private static int Q2;
	private static int Q3;
	private static String RegRepeat;

	static final int STATE_NONE=0;
	static final int STATE_SPLASH=1;
	static final int STATE_MAIN_MENU=2;
	static final int STATE_QUESTION=3;
	static final int STATE_SELECT_LEVEL=5;
	static final int STATE_GAME=6;
	static final int STATE_LOADING=7;
	static final int STATE_MESSAGE=8;
	static final int STATE_SIMPLE=9;
	static final int STATE_TEXT=10;
	static final int STATE_HTTP=11;
	static final int STATE_HELP=12;
	static final int STATE_ENTER_NAME=13;
	static final int STATE_DIAGRAM=14;
	static final int STATE_USER_SCORE=15;
	static final int STATE_HEROTEXT=16;
	static final int STATE_USER_SELECT=17;
	static final int STATE_SETTINGS=20;
	static final int STATE_ANIMATED_LOGO=21;
	static final int STATE_EDITOR=22;
	static final int STATE_GAME_TYPE=23;
	static final int STATE_ABOUT=24;
	static final int STATE_PROVIDER_LOGO=25;
	static final int STATE_DEFENCE_FAIL=26;
	static final int STATE_GLOBAL_SCORE=27;
	static final int STATE_SUBMIT_SCORE=28;
	static final int STATE_SHOW_AWARDS=29;
	static final int STATE_RECORD_COMMANDS=30;
	static final int STATE_RECORD_UPLOADING=31;
	static final int STATE_REGREPEAT_QUESTION=32;
	static final int STATE_TELL_A_FRIEND=33;
	static final int STATE_SYNC_AWARDS=34;
	static final int STATE_GET_CREDITS=35;
	static final int STATE_GET_FREE_QUESTION=36;
	static final int STATE_SMS=37;
	static final int STATE_ONE_MORE_FREE_TRY=38;
	static final int STATE_ONE_MORE_PAID_TRY=39;
	static final int STATE_AWARD_MESSAGE=40;
	static final int STATE_NEED_BUY_QUESTION=41;
	static final int STATE_NEED_BUY_RANDOM_QUESTION=42;
	static final int STATE_GET_CREDITS_FROM_GAME=43;
	static final int STATE_NEED_ACTIVATION=44;
	static final int STATE_TEST=99;
	private static int[] answerXY;
	//awards
	private static Image awardHi;
	private static String awardMessage;
	private static String awardTitle;
	/**
	 * координаты объектов awards
	 */
	private static short[] awardXY;
	private static Image awardsBack;
	private static int buttonH;
	private static Image commonMap;
	private static boolean continueAllowed;
	private static ImageFont currentFont;
	private static String[] currentList;
	private static Image currentMap;
	private static int currentMusicState;
	private static int currentOverwriteTrack;
	private static int currentTrack;
	private static int cursorI;
	private static int cursorJ;
	private static int dX;
	private static int dY;
	private static Image[] detailMaps;
	private static Image diaBg;
	private static int diagramNextState;
	private static boolean drawBorder;
	private static Vector eAnswers;
	private static Vector eQuestions;
	private static String[] eSubcat;
	private static Vector eThemes;
	private static String[] editorLC;
	private static String[] editorMain;
	private static int editorMode;
	private static String[] editorMy;
	private static String[] editorQC;
	private static int emCursor;
	private static int emLeft;
	private static int emLines;
	private static int emShift;
	private static int[] emTLength;
	private static int[] emTWidth;
	private static String[] emText;
	private static boolean[] emTextHide;
	private static int emTextMaxWidth;
	private static String emTitle;
	private static Vector favData;
	private static Vector favId;
	private static Vector favName;
	private static int fh;
	private static int fh2;
	private static boolean flag;
	// force redraw for next time
	static boolean forceUpdate;
	private static String forumq;
	private static int frame2;
	private static String[] gameType;
	private static Image hCell;
	private static int helpAH;
	private static int helpH;
	private static int helpSY;
	private static int helpW;
	private static int helpX;
	private static int helpY;
	private static ImageFont ifGame;
	private static ImageFont ifMenu;
	/**
	 * переменные для работы с изображениями
	 */
	private static ImageManager imAwards;
	private static ImageManager imCommon;
	private static ImageManager imEditor;
	private static ImageManager imGame;
	private static ImageManager imLogo;
	private static ImageManager imMenu;
	private static ImageManager imSemitr;
	private static ImageManager imTours;
	private static ImageManager imTours2;
	private static ImageManager imVk;
	private static String inHi;
	private static boolean inHiScore;
	private static int key;
	private static char key1;
	private static int key1Right;
	private static char key2;
	private static int key2Right;
	private static int keyRepeat;
	private static String[] legend;
	private static int load;
	private static int mapIndex;
	private static int mapSize;
	private static int menuActive;
	private static String[] menuAnswers;
	private static boolean menuAutoscroll;
	private static Image menuBack;
	private static boolean[] menuHide;
	private static String[] menuLang;
	private static int menuMaxW1;
	private static int menuMaxW2;
	private static int menuPlaneH;
	private static String menuQuestion;
	private static int menuScroll;
	private static boolean menuSimple;
	private static int menuYOff;
	private static Image messageBack;
	private static int messageNextState;
	private static Image messagePanel;
	private static Image nextMap;
	private static int overwriteTrack;
	private static int pRepeat;
	private static int pX;
	private static int pY;
	private static Image podlozhka;
	private static Hashtable prevSelected;
	private static String profileQuestion;
	private static String question;
	private static int questionIndex;
	private static int questionIndexMax;
	private static int questionIndexMin;
	private static int questionNumber;
	private static int[] rightAnswers;
	private static String scoreString;
	private static Image sea;
	private static int selectedQuestion;
	private static int shH;
	private static int shW;
	private static SoundManager soundManager;
	private static Image splash;
	private static int[] starF;
	private static int[] starX;
	private static int[] starY;
	private static int timeLeft;
	private static boolean timedGame;
	private static String uploadQuestionq;
	private static String uploadSF;
	private static String[] userNormal;
	private static String[] userTimed;
	private static Image vCell;
	private static int virtualKey;
	private static Image vkBack;
	private static StringBuffer vkBuf;
	private static String vkChars;
	private static int vkCursor;
	private static int vkMaxLength;
	private static Image vkPanel;
	private static final int vkSBorder=12;
	private static String vkText;
	private static int vkTextCursor;
	private static int vkTextSX;
	private static byte vote;
	private static int voteValue;
	private static boolean zoom;

	public static Hashtable htHashtable=null;
	static final byte[][] defParams={{104, 101, 114, 111}, {97, 109, 97, 114, 107, 101, 116}};
	public static byte[] activateURLRes={15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
	static byte defenceCrashed=0;
	private static boolean supportEnabled=false;
	private static boolean soundOn=true;
	private static boolean musicOn=true;

	// device-specific workarounds
	static boolean MMAPI_VIA_CALL_NOKIA_PATCH=false;
	static boolean MMAPI_VIA_CALL_LG_PATCH=false;
	static boolean MMAPI_WAP_CALL_LG_PATCH=false;
	static boolean MMAPI_VIA_CALL_NOKIA_N8_PATCH=false;
	static boolean MMAPI_VIA_CALL_MUSIC_OFF_PATCH=false;
	static boolean GRAPHICS_SHIFT_LG_PATCH=false;
	static boolean GRAPHICS_FLAGDRAW_LG_PATCH=false;
	static boolean WAP_BROWSER_EXITAPP_PATCH=false;
	static boolean GRAPHICS_PERMANENT_MAP_PATCH=false;
	static boolean GAMESAVE_ON_PAUSE_PATCH=false;
	static boolean GRAPHICS_LITE_ANIMATION=false;
	static boolean MMAPI_RUN_IF_CLOSED_PATCH=false;
	static boolean MMAPI_SAGEM_LITE_TRACK_PATCH=false;
	static boolean GAMESAVE_ON_QUESTION_PATCH=false;
	static boolean IGNORE_DOUBLE_TOUCH_PATCH=false;
	static boolean LITE_QUESTION_INPUT_PATCH=false;
	static boolean BIG_SCRIPT_IN_HELP_PATCH=false;
	static boolean GRAPHICS_ICON_SHIFT_PATCH=false;
	static boolean GRAPHICS_TESTTEXT_CUT_PATCH=false;
	static boolean GRAPHICS_NO_TEXTPANEL_PATCH=false;
	static boolean GRAPHICS_ANDROID_SHIFT_PATCH=false;
	static boolean GRAPHICS_SCROLL_SHIFT_PATCH=false;
	static boolean CIR_6_PATCH=false;
	static boolean CIR_KBD_PATCH=false;
	static boolean GRAPHICS_VIRTKBD_PHILIPS_PATCH=false;

	static boolean hideYourCraft=false;
	static boolean enabledYourCraft=false;
	public static boolean saveResources=false;
	private static int creditsForSMS=0;
	public static int price=15;
	private static boolean SmsSuccessfully=false;
	/**
	 * Declared volatile for the same cross-thread visibility as screenOut. It starts true.
	 */
	private static volatile boolean commandExecuted=true;
	private static boolean scrollslow=false;
	private static byte awardsVar=1;
	public static byte orientCtrl=0;
	private static boolean onlyGameAwards=false;
	private static boolean gr128lvl_shift=false;
	private static boolean gr128x_shift=false;
	private static boolean gr176x_shift=false;
	// touch controls
	private static boolean needFingerTouchControl=false;
	private static byte hasHeightCut=0;
	private static boolean toMenuOnPause=false;
	private static byte freeTryCountMax=3;
	private static byte freeTryCount=0;
	private static boolean gamepay=false;
	private static boolean buyMsgShown=false;
	private static boolean noOkPaper=false;
	private static boolean rgbScrPatch=false;
	private static boolean twoAlphabets=false;
	private static boolean noArrowsVote=false;
	private static boolean defaultFont=false;
	static boolean serverAdEnabled=false;
	private static boolean onlyTouchOnMap=false;
	/**
	 * One character per award id, from TOURIST_AWARD (0) to CLEANEST_PERSON_AWARD (6), so the
	 * string is 7 characters long. A new award constant needs one more character here.
	 */
	static String awards="0000000";
	static boolean awardsIsSync=false;
	static int[] $d$items=new int[5];
	/**
	 * The constructor arguments (4 here, 7 for $dprops) are only initial capacities. Both tables
	 * grow as entries are added.
	 */
	static Hashtable $dhsh=new Hashtable<>(4);
	static Hashtable $dprops=new Hashtable<>(7);
	static char[] $dcodes={'1', '1', '1', '1', '1', '0'};
	static String[] smsParams=null;
	static String ddMoreGamesLink=null;
	static int $ESW=0;
	static int CRC32AndroidDefenceCrashed=0;
	private static int questionCount=0;
	private static String aboutText="";
	/**
	 * -1 matches no STATE_* constant, since they all start from 0.
	 */
	public static int nextState=-1;
	private static String nextMessage=null;
	// indexed by the SOUND_* and MUSIC_* track constants
	private static String[] soundNames={"/sound/enlargemap2", "/sound/menu_move", "/sound/menu_select",
			"/sound/question", "/sound/right", "/sound/wrong2", "/sound/hymn", "/sound/game1", "/sound/game2",
			"/sound/game3", "/sound/menu", "/sound/lose", "/sound/time", "/sound/victory", "/sound/map"};
	// pairs of state and music track
	private static final int[] playlist={STATE_MAIN_MENU, MUSIC_MENU, STATE_GAME_TYPE, MUSIC_MENU, STATE_SETTINGS, MUSIC_MENU,
		STATE_USER_SELECT, MUSIC_MENU, STATE_RECORD_COMMANDS, MUSIC_MENU, STATE_SELECT_LEVEL, MUSIC_MAP, STATE_SHOW_AWARDS, MUSIC_VICTORY,
		STATE_GAME, MUSIC_GAME1, STATE_EDITOR, MUSIC_MENU, STATE_TEST, MUSIC_MENU};
	/**
	 * Starts at STATE_NONE. The playlist pairs above give a state its track, for example
	 * STATE_MAIN_MENU (2) with MUSIC_MENU (10), STATE_SELECT_LEVEL (5) with MUSIC_MAP (14) and
	 * STATE_GAME (6) with MUSIC_GAME1 (7). STATE_NONE has no pair there. Any new pair must add
	 * both values to keep the array of even length.
	 */
	private static int state=STATE_NONE;
	private static long lastTouchTime=0L;
	private static long lastClickTime=0L;
	private static boolean needPointerDelay=false;

    private static String serverAdBannerURL = null;
    private static byte[] CRC32_DEFENCE_KEY = {67, 82, 67, 51, 50, 95, 65, 73, 95, 66, 79, 76, 73, 84};
    public static boolean musicForceDelay = false;
    static long ppDelay = 500L;
    static boolean need_ppDelay = false;
    static boolean ignoreConnect = false;
    private static int gameTrack = 0;
    private static boolean showDefenceTest = false;
    /**
     * In milliseconds.
     */
    private static int JOYSTIC_DELAY = 1000;
    private static long controlJoysticTime = 0L;
    private static short[] menuRect = {0, 0, 0, 0};
    private static boolean[] hiLight = {false, false, false, false, false, false, false, false, false};
    private static int winAwardIndex = -1;
    private static int winAwardCount = 0;
    private static byte awardTourCount = 0;
    private static byte awardLevelCount = 0;
    private static int[] shiftTests = {0, 0, 5, 0, 0, 5, -5, 0, 0, -5, 5, 5, 5, -5, -5, 5, -5, -5};
    private static StringBuffer buf = new StringBuffer();
    static String test$DInfo = "";
    private static boolean mapTurning = false;
    private static boolean autoScroll2 = true;
    private static byte[] stickerAlignment = {0, 0, 2, 1, 0, 0, 0, 6, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0};
    // number of keys in one keyboard row
    private static int cir = 7;
    private static final int[] lineColor = {333771, 16297987, 16188888, 972049};
    private static String[] themes = null;
    private static int[] themeids = null;
    /**
     * 7 days in milliseconds.
     * 7 days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. This fits in an int, so the
     * int product does not overflow.
     */
    public static long THEME_AVAILABLE_PERIOD = 604800000L;
    private static long themeUpdateTime = 0L;
    /**
     * 30 days in milliseconds.
     */
    public static long PRICE_AVAILABLE_PERIOD = 2592000000L;
    private static long priceUpdateTime = 0L;
    private static int uploadedQuestionCount = 0;
    private static int currentOffset = 0;
    /**
     * current sort mode, kept to load the next page
     */
    private static String currentSort = null;
    /**
     * This is the page size, used with currentOffset to fetch one page.
     */
    private static int RECORDS_ON_PAGE = 50;
    private static String marks = null;
    static byte[] str_b9NoUse4 = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
    private static int awardsSelector = -1;
    private static int awardsCount = 7;
    public static final byte[] defTypeHero = {104, 101, 114, 111};
    public static final byte[] defYCU = {104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 104, 101, 114, 111, 99, 114,
            97, 102, 116, 46, 99, 111, 109, 47, 117, 115, 101, 114, 115, 47, 97, 112, 105};
    
    private static void play(int n)
    {
        if (sound && soundOn)
            soundManager.play(n, 1);
    }
    
    private static int saw(int n, int w)
    {
        // Triangle wave with period 2*w: the result rises from 0 to w and falls back. For w = 10,
        // n = 15 gives 5 and n = 25 gives 5. A negative n stays negative after %, so it is
        // returned as is.
        n %= w << 1;
        return (n < w) ? n : (w << 1) - n;
    }
    private static int arrowShift(int n)
    {
        // Bit 3 of the counter, so the result flips between 0 and 1 every 8 ticks.
        return (n >> 3) & 1;
    }

    private static int tour(int level)
    {
        // On the first level of a new tour this gives the previous tour's index. Level 6 reads '1'
        // after '0', so it gives 0; level 7 reads '1' after '1', so it gives 1.
        return tour.charAt(level) - ((isTourComplete(level)) ? 49 : 48);
    }

    private static boolean isTourComplete(int level)
    {
        // The level > 0 test keeps charAt(level - 1) from reading index -1.
        return level > 0 && (tour.charAt(level) != tour.charAt(level - 1));
    }
    
    // Skips levels marked '+' in levelAccess; 21 means past the last level
    private static int nextLevel(int level)
    {
        return (level + 1 == 21) ? 21  : ((levelAccess.charAt(level + 1) == '+') ? nextLevel(level + 1) : level + 1);
    }

    private static int levelsAccessible(int level)
    {
        return levelAccess.charAt(level) - 48;
    }
    
    private static int[] selectBest(int[] score)
    {
        // Only the first n slots are filled. The rest stay 0, which keeps calcBest's sum
        // unchanged.
        int[] r = new int[score.length];
        int m;
        // score must have no more entries than levelAccess, and a '1' or '2' entry reads one or
        // two entries past i.
        for (int i = 0, n = 0; i < score.length; i++)
        {
            switch (levelAccess.charAt(i))
            {
                case '0':
                    r[n++] = score[i];
                    break;
                case '1':
                    m = Math.max(score[i], score[i + 1]);
                    r[n++] = m;
                    break;
                case '2':
                    // With "02++1+0", i = 1 takes the best of score[1..3], i = 4 the best of
                    // score[4..5], and the '+' slots add nothing.
                    m = Math.max(score[i + 1], score[i + 2]);
                    r[n++] = Math.max(score[i], m);
                    break;
            }
        }
        return r;
    }

    private static int calcBest(int[] score)
    {
        int[] s;
        s = selectBest(score);
        int r = 0;
        for (int i = 0; i < s.length; i++)
            r += s[i];
        return r;
    }

    static boolean needUpdate()
    {
        if (forceUpdate)
        {
            // The forced flag is consumed by one call; later calls fall back to the steady update
            // flag.
            forceUpdate = false;
            return true;
        }
        return update;
    }
    
    public static void redraw()
    {
        forceUpdate = true;
        Main.libCanvas.redraw();
    }
    private static int realtimeKey()
    {
        return Keyboard.key;
    }
    private static void checkPointer()
    {
        if (!ScreenCanvas.pointer)
        {
            // Integer.MIN_VALUE in pX and pY means "no touch this frame" for every reader.
            pY = pX = Integer.MIN_VALUE;
            pRepeat = 0;
        }
        else
        {
            // In these states a second touch within 500 ms is dropped so that one tap cannot act
            // twice.
            if (needPointerDelay && !Game.IGNORE_DOUBLE_TOUCH_PATCH && (state == STATE_ENTER_NAME || state == STATE_TELL_A_FRIEND || state == STATE_SHOW_AWARDS || (state == STATE_EDITOR && (editorMode == EM_EDIT_QTEXT || editorMode == EM_NEW_QTEXT || editorMode == EM_EDIT_QPOINTS)))) {
                if (System.currentTimeMillis() - lastTouchTime < 500) {
                    pY = pX = Integer.MIN_VALUE;
                    return;
                }
                lastTouchTime = System.currentTimeMillis();
            }
            if (IGNORE_DOUBLE_TOUCH_PATCH) {
                if (System.currentTimeMillis() - lastTouchTime < 500) {
                    pY = pX = Integer.MIN_VALUE;
                    return;
                }
                lastTouchTime = System.currentTimeMillis();
            }
            // A held touch is reported on the first poll and then on every fourth one (0, 4, 8,
            // ...).
            if ((pRepeat++ & 3) == 0)
            {
                pX = ScreenCanvas.pointerX;
                pY = ScreenCanvas.pointerY;
                forceUpdate = true;
            }
            else
                pY = pX = Integer.MIN_VALUE;
            // Called on every pointer frame, including those where the sentinel was just stored.
            serverAdBannerURL = ServerAd.testTouchPoint(pX, pY);
        }
    }
    private static void checkKeys()
    {
        // A queued virtual key wins over the hardware key and is delivered once.
        key = virtualKey;
        if (key != 0)
        {
            virtualKey = 0;
            forceUpdate = true;
        }
        else
        {
            key = realtimeKey();
            if (key == 0)
                keyRepeat = 0;
            else
            {
                // A held key fires on poll 0, stays silent through poll 7 (4 & 3 is 0, hence the
                // extra test), then fires on polls 8, 12, 16, ...
                if ((keyRepeat & 3) != 0 || keyRepeat == 4)
                    key = 0;
                else
                    forceUpdate = true;
                keyRepeat++;
            }
        }
    }
    static void resetKeyboard()
    {
        key = 0;
        Keyboard.key = 0;
        ScreenCanvas.pointer = false;
    }
    public static void gc()
    {
        System.gc();
        // The pause gives the collector time to run before loading goes on.
        try { Thread.sleep(200); }
        catch (InterruptedException ex) {}
    }
    private static String[] loadQuestionArray(String file)
    {
        try
        {
            DataInputStream in = new DataInputStream(Main.getResourceAsStream(file));
            String t;
            int n = 0, i;
            // Slot 0 is a blank entry; question numbers index the array directly, so a number
            // above questionCount ends reading.
            String[] a = new String[questionCount + 1];
            a[0] = "";
            // Reading stops at the end of the stream or at the first malformed entry
            try
            {
                while (true)
                {
                    t = in.readUTF();
                    if (t == null)
                        break;
                    i = t.indexOf(':');
                    if (i >= 0)
                    {
                        if (!multilang) {
                            // An entry looks like one leading character, the number, ':', one more
                            // character, then the text.
                            n = Integer.parseInt(t.substring(1, i));
                            a[n] = t.substring(i + 2);
                        }
                        else {
                            String s = t.substring(1, i);
                            // In multilang mode the key before ':' must contain "_" plus langID;
                            // the number is the part before it, and other languages' entries are
                            // skipped.
                            int l = s.indexOf("_" + langID);
                            if (l > -1) {
                                n = Integer.parseInt(s.substring(0, l));
                                a[n] = t.substring(i + 2);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {}
            in.close();
            gc();
            return a;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only failures outside the read loop, such as opening or closing the stream, give null.
        return null;
    }

    // Linear congruential generator
    private static int nextRandom()
    {
        // int overflow wraps here, which the generator relies on.
        randomSeed = randomSeed * 214013 + 2531011;
        // The sign bit is cleared so that callers can use % without getting negative values.
        return randomSeed & 0x7fffffff;
    }
    public static int getRandom(int low, int high)
    {
        // high must be greater than low. The result lies in [low, high), and high == low divides
        // by zero.
        return nextRandom() % (high - low) + low;
    }

    private static String[] loadMenu(String a, int n, boolean lang)
    {
        String[] r = new String[n];
        for (int i = 0; i < r.length; i++)
            if (lang == false)
                r[i] = StringManager.getProperty(a + i, false);
            else
                r[i] = StringManager.getProperty(a + i, true);
        return r;
    }

    private static void drawProgessBar(Graphics g, int done)
    {
        // The bar is 3/4 of the canvas width, centred, and one eighth of the height up from the
        // bottom. At width 240 it is 180 px from x = 30, and done = 50 fills 90 px.
        int barWidth = (Main.libCanvas.getWidth() >> 2) * 3;
        int barX = (Main.libCanvas.getWidth() - barWidth) >> 1;
        int barY = Main.libCanvas.getHeight() - (Main.libCanvas.getHeight() >> 3);
        int barHeight = 8;
        int pbWidth = (done * barWidth) / 100;
        g.setColor(0xdc3b05);
        g.fillRect(barX, barY, pbWidth, barHeight);
        g.setColor(0xffffff);
        // The outline is drawn one pixel outside the fill so it never covers it.
        g.drawRect(barX - 1, barY - 1, barWidth + 1, barHeight + 1);
    }
 
// ------------- ++++ Data Defender ++++ ------------------------------------------- //
    
    private static int[] IQ = new int[2];
    
    private static boolean diaover = false;
    
    
    private static int mapFile = -1; // unknown
    
    private static String _1_9 = "123456789";
    
    static boolean ingame = false;

    public static String exceptionString = null;
    public static String exceptionDetails = "";



    public static void init() throws IOException
    {
        resetKeyboard();
        randomSeed = (int)System.currentTimeMillis();
        W = ScreenCanvas.width;
        H = ScreenCanvas.height;
        W2 = W >> 1;
        H2 = H >> 1;
        W4 = W >> 2;
        H4 = H >> 2;
        // The classes overlap: a huge screen is also large, and normalScreen is exactly "not
        // large".
        hugeScreen = W >= 480;
        largeScreen = W >= 320;
        normalScreen = W < 320;
        mediumScreen = W <= 220;
        smallScreen  = W <= 140;
        tinyScreen   = H <= 130;
        drawBorder   = !smallScreen;
        
        StringManager.stringManagerLoad("/text/properties");
        Main.loadParameters();
        
        hideNetwork = StringManager.getProperty("HIDENETWORK", 0) != 0;
        // Needs both platform SMS support and WAPON=1.
        wapOn      = "1".equals(StringManager.getProperty("WAPON")) && wapOn;
        serverAdEnabled = wapOn && "1".equals(StringManager.getProperty("SSAD")) && !hideNetwork;
        if (!checkNullString(StringManager.getProperty("ESW")))
            $ESW = Integer.parseInt(StringManager.getProperty("ESW"));
        provLogo = ImageManager.load("/prov");
        // The provider logo is shown for 3 s only when the image exists. A missing or bad
        // PROVCOLOR keeps white.
        if (provLogo != null) {
            try {
            provColor = Integer.parseInt (StringManager.getProperty("PROVCOLOR"));
            } catch (Exception e) {} 
            setState(STATE_PROVIDER_LOGO);
            redraw();
            try {Thread.sleep(3000);} catch (Exception e) {}
        }
        imLogo = new ImageManager("/images/logo");
        setState(STATE_ANIMATED_LOGO);
        update = true;
    }
    private static void init2()
    {
        setState(STATE_SPLASH);
        splash = ImageManager.load("/images/splash", 2);
        if (!checkNullString(StringManager.getProperty("YEZT"))) 
            $dprops.put("STATE_ANIMATED_LOGO_3", StringManager.getProperty("YEZT"));
        if (!checkNullString(StringManager.getProperty("REQS"))) 
            $dprops.put("text_properties_3", StringManager.getProperty("REQS"));
        load = 10;
        redraw();
        productId = StringManager.getProperty("PRODUCTID", 0);
        portId = StringManager.getProperty("PORTID", 0);
        if (serverAdEnabled) {
            String sAdURL = StringManager.getProperty("SSADURL");
            // Anything other than an http(s) URL is passed to ServerAd as null.
            if (sAdURL != null && (!sAdURL.startsWith("http"))) {
                sAdURL = null;
            }
            
            
            ServerAd.init(sAdURL, "TGsAd", W, H, portId, productId, 0, 1);
            Ugc.pause(20);
        }
        String _langID = StringManager.getProperty("LANGID");
        multilang = "mu".equals(_langID);
        if (multilang) {
            boolean langFound = false;
            languages = Ugc.split(StringManager.getProperty("LANGUAGES"), ',');
            menuLang = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                String langName = StringManager.getProperty("LNG_N_" + languages[i]);
                menuLang[i] = langName;
                // A langID set beforehand is kept only if it equals one of the LNG_N_ names;
                // otherwise the first listed language is used.
                if (langID != null && langName.compareTo(langID) == 0) 
                    langFound = true;
            }
            if (langID == null || !langFound)
                langID = languages[0];
        } else {
            langID = _langID;
        }
        
        load = 20;
        redraw();

            // Integrity check: the key is expected to resolve to a positive value
            System.out.println("=========> " + new String(Game.CRC32_DEFENCE_KEY));
            $dprops.put(Main.self, new String(Game.CRC32_DEFENCE_KEY));
            
            if (! Display.getDisplay(Main.self).equals($dprops)) {
                $dprops.put(new String(Game.CRC32_DEFENCE_KEY), "-327329");
            }
            try {
                int v = Integer.parseInt((String)$dprops.get(new String(Game.CRC32_DEFENCE_KEY)));
                if (v > 0)
                    $dcodes[5] = '1';
                System.out.println("=========> v " +v);
            } catch (Exception ee) {
                $dcodes[5] = '1';
                $dprops.put(new String(Game.CRC32_DEFENCE_KEY), "327329");
            }
            System.out.println("=========> get " +(String)$dprops.get(new String(Game.CRC32_DEFENCE_KEY)));
        
            soundManager = new SoundManager(soundNames, StringManager.getProperty("SMTYPE", 0));
            soundManager.setPriority(StringManager.getProperty("SOUND_PRIORITY"));

        
        StringManager.stringManagerLoad("/text/translate", true);
        
        
        load = 25;
        redraw();
        init3();
        load = 35;
        redraw();
        loadOnAppInit();
        load = 65;
        redraw();
        Ugc.loadLocalization(true);
        load = 80;
        redraw();
        StringManager.stringManagerFree();
        System.gc();

        
        $dprops.put(new String(activateURLRes), "430597");
        $dprops.put(new String(Flag.str_bcActivateURL), "-538544");
        
        
        
        load = 90;
        redraw();
        
        if (recordSaving != null) {
            // The bare label is kept in recordSaving0 before the player name is appended. On small
            // screens the name replaces the label.
            recordSaving0 = recordSaving[0];
            String nick;
            if (!checkNullString(Ugc.localName)) {
                nick = Ugc.localName;
            } else {
                nick = "<" + nameSuffix + ">";
            }
            if (!smallScreen)
                recordSaving[0] += " " + nick;
            else {
                recordSaving[0] = nick;
            }
        }
        
        // The feature is turned off only when both the number and its alternate are missing or
        // still a '$' placeholder.
        if (enabledYourCraft  && (checkNullString(bsmsNUM)  || bsmsNUM.startsWith("$") ) && (checkNullString(bsmsDNUM)  || bsmsDNUM.startsWith("$"))) 
            enabledYourCraft = false;
        if (gamepay           && (checkNullString(gsmsNUM)  || gsmsNUM.startsWith("$") ) && (checkNullString(gsmsDNUM)  || gsmsDNUM.startsWith("$")))
            gamepay = false;
        
        load = 100;
        redraw();
        // The size is read again after loading. initialized must be true before sizeChanged runs.
        W = Main.libCanvas.getWidth();
        H = Main.libCanvas.getHeight();
        initialized = true;
        Main.libCanvas.sizeChanged(W, H);
        
        setFont(true);

        // Entries 4 and 5 are left to the checks around this point.
        $dcodes[0] = '0';
        $dcodes[1] = '0';
        $dcodes[2] = '0';
        $dcodes[3] = '0';
        SMSHandler.init("text_properties_3", Integer.parseInt((String)$dprops.get("Integer")));

        Keyboard.needDialog("STATE_ANIMATED_LOGO_3", Integer.parseInt((String)$dprops.get("Integer")));
         
        $d$items[4] = Ugc.activateURL($dhsh, "STATE_ANIMATED_LOGO_3", Integer.parseInt((String)$dprops.get("Integer")));
        if ($d$items[4] < 0)
            $dcodes[4] = '0';
        
        $dprops.remove("STATE_ANIMATED_LOGO_3");
        
        // Any failed check disables support and switches the more-games link
        if ((new String($dcodes)).indexOf("1") > -1) {
            supportEnabled = false;
            moreGamesLink = ddMoreGamesLink;
        }

        // Multilang builds open on the language menu; the others go straight to the sound
        // question.
        if (multilang) {
            setState(STATE_USER_SELECT);
            menuInit(menuLang, okDefault, true);
        } else {
            setState(STATE_QUESTION);
            menuInit(soundQ,           yesNo);
        }
        
        
        // Keys or touches made during loading are dropped, and the splash image is released.
        resetKeyboard();
        splash = null;
    }

/*
 * Loads the game's configuration from the string properties, sets the patch
 * and keyboard flags, and reads the font, price, URL and SMS settings.
 */

    /**
     * Reads the properties into static settings, in an order that matters. W and langID must be
     * set before the call: a null langID throws at the language checks. QUESTION_COUNT and GAMEID
     * must hold integers, or Integer.parseInt throws.
     */
    private static void init3() {

        Keyboard.KEY_LEFTSOFT = StringManager.getProperty("KEY_LEFT_SOFT1", -6);
        Keyboard.KEY_LEFTSOFT2 = StringManager.getProperty("KEY_LEFT_SOFT2", 0);
        Keyboard.KEY_RIGHTSOFT = StringManager.getProperty("KEY_RIGHT_SOFT1", -7);
        Keyboard.KEY_RIGHTSOFT2 = StringManager.getProperty("KEY_RIGHT_SOFT2", 0);

        Keyboard.KEY_C = StringManager.getProperty("KEY_C", -888);

        // A flag is set when its two-character code appears anywhere in the string, so "#12" also
        // turns on "#1". Checks only ever set flags to true, so their order does not matter. A
        // missing PATCHES leaves every flag false.
        String patches = StringManager.getProperty("PATCHES");
        if (patches != null) {
            if (patches.indexOf("#0") > -1) {
                WAP_BROWSER_EXITAPP_PATCH = true;
            }
            if (patches.indexOf("#1") > -1)
            {
                Keyboard.KEYCODE_MOTOROLA_PATCH = true;
            }
            if (patches.indexOf("#2") > -1)
            {
                Keyboard.KEYCODE_PANASONIC_PATCH = true;
            }
            if (patches.indexOf("#3") > -1)
            {
                MMAPI_VIA_CALL_NOKIA_PATCH = true;
            }
            if (patches.indexOf("#4") > -1)
            {
                GRAPHICS_SHIFT_LG_PATCH = true;
            }
            if (patches.indexOf("#5") > -1)
            {
                GRAPHICS_PERMANENT_MAP_PATCH = true;
            }
            if (patches.indexOf("#6") > -1)
            {
                MMAPI_VIA_CALL_MUSIC_OFF_PATCH = true;
            }
            if (patches.indexOf("#7") > -1)
            {
                Keyboard.KEYCODE_SE_PATCH = true;
            }
            if (patches.indexOf("#8") > -1)
            {
                Keyboard.KEYCODE_SAMSUNG_CK_PATCH = true;
            }
            if (patches.indexOf("#9") > -1)
            {
                GRAPHICS_FLAGDRAW_LG_PATCH = true;
            }
            if (patches.indexOf(":0") > -1)
            {
                MMAPI_WAP_CALL_LG_PATCH = true;
            }
            if (patches.indexOf(":1") > -1)
            {
                GAMESAVE_ON_PAUSE_PATCH = true;
            }
            if (patches.indexOf(":2") > -1)
            {
                GRAPHICS_LITE_ANIMATION = true;
            }
            if (patches.indexOf(":3") > -1)
            {
                MMAPI_VIA_CALL_LG_PATCH = true;
            }
            if (patches.indexOf(":4") > -1)
            {
                MMAPI_RUN_IF_CLOSED_PATCH = true;
            }
            if (patches.indexOf(":5") > -1)
            {
                MMAPI_SAGEM_LITE_TRACK_PATCH = true;
            }
            if (patches.indexOf(":6") > -1)
            {
                GAMESAVE_ON_QUESTION_PATCH = true;
            }
            if (patches.indexOf(":7") > -1)
            {
                IGNORE_DOUBLE_TOUCH_PATCH = true;
            }
            if (patches.indexOf(":8") > -1)
            {
                LITE_QUESTION_INPUT_PATCH = true;
            }
            if (patches.indexOf(":9") > -1)
            {
                BIG_SCRIPT_IN_HELP_PATCH = true;
            }
            if (patches.indexOf("%0") > -1)
            {
                CIR_6_PATCH = true;
            }
            if (patches.indexOf("%1") > -1)
            {
                CIR_KBD_PATCH = true;
            }
            if (patches.indexOf("%2") > -1)
            {
                GRAPHICS_ICON_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%3") > -1)
            {
                GRAPHICS_TESTTEXT_CUT_PATCH = true;
            }
            if (patches.indexOf("%4") > -1)
            {
                GRAPHICS_NO_TEXTPANEL_PATCH = true;
            }
            if (patches.indexOf("%5") > -1)
            {
                Keyboard.KEYCODE_NOKIAE63_PATCH = true;
            }
            if (patches.indexOf("%6") > -1)
            {
                GRAPHICS_ANDROID_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%7") > -1)
            {
                GRAPHICS_SCROLL_SHIFT_PATCH = true;
            }
            if (patches.indexOf("%8") > -1)
            {
                MMAPI_VIA_CALL_NOKIA_N8_PATCH = true;
            }
            if (patches.indexOf("%9") > -1)
            {
                GRAPHICS_VIRTKBD_PHILIPS_PATCH = true;
            }
        }

        // This runs after PATCHES is parsed, so screen width overrides it. Below 320 six flags are
        // cleared. From 320 to 479 four are cleared, keeping LITE_QUESTION_INPUT and CIR_KBD. At
        // 480 and above only those two are cleared.
        if (W < 320) {
            LITE_QUESTION_INPUT_PATCH = false;
            CIR_KBD_PATCH = false;
            IGNORE_DOUBLE_TOUCH_PATCH = false;
            GRAPHICS_ICON_SHIFT_PATCH = false;
            GRAPHICS_TESTTEXT_CUT_PATCH = false;
            GRAPHICS_ANDROID_SHIFT_PATCH = false;
        } else if (W >= 320 && W < 480) {
            IGNORE_DOUBLE_TOUCH_PATCH = false;
            GRAPHICS_ICON_SHIFT_PATCH = false;
            GRAPHICS_TESTTEXT_CUT_PATCH = false;
            GRAPHICS_ANDROID_SHIFT_PATCH = false;
        } else if (W >= 480) {
            LITE_QUESTION_INPUT_PATCH = false;
            CIR_KBD_PATCH = false;
        }

        // The command listener is turned on only for the exact value "TRUE". INVERTCOM "1" passes
        // true.
        if ("TRUE".equals(StringManager.getProperty("COMMAND_LISTENER"))) {
            if ("1".equals(StringManager.getProperty("INVERTCOM"))) {
                Main.libCanvas.ActivateCommandListener(true);
            } else {
                Main.libCanvas.ActivateCommandListener(false);
            }
        }

        twoAlphabets = StringManager.getProperty("TWO_ALPHABETS", 0) != 0;
        noArrowsVote = StringManager.getProperty("NO_ARROWS_VOTE", 0) != 0;

        // The provider logo is stored only when checkNullString rejects the value.
        if (!checkNullString(StringManager.getProperty("SSE"))) {
            $dprops.put("provLogo", StringManager.getProperty("SSE"));
        }

        $dprops.put("Integer", "252");
        SoundManager.playerDelayBeforeStarting = StringManager.getProperty("MUSIC_THREAD_DL", 0);
        ppDelay = StringManager.getProperty("MUSIC_AHANG_DL", 500);
        // Font size depends on width: 8 below 320, 0 from 320 to 479, and 16 at 480 and above.
        if (StringManager.getProperty("DFVAL", 0) != 0) {
            int size = 0;
            if (W < 320) {
                size = 8;
            } else if (W >= 320 && W < 480) {
                size = 0;
            } else if (W >= 480) {
                size = 16;
            }
            ifGame = new ImageFont(false, size);
            ifMenu = new ImageFont(false, size);
            defaultFont = true;
        } else {

            ifGame = ImageFont.init(Main.self, Main.getResourceName("/fonts/game_", 1), langID);
            ifMenu = ImageFont.init(Main.self, Main.getResourceName("/fonts/menu_", 1), langID);
        }
        // Traditional Chinese always uses the built-in font, even when image fonts were loaded.
        if ("tc".compareTo(langID) == 0) {
            defaultFont = true;
        }
        // This requires the property, a visible network and SMS support. It is narrowed again once
        // the URLs are known.
        enabledYourCraft = StringManager.getProperty("YOUR_CRAFT_ENABLED", 0) != 0 && !hideNetwork && SMSHandler.isSupported();
        hideYourCraft = StringManager.getProperty("YOUR_CRAFT_HIDDEN", 0) != 0;
        scrollslow = StringManager.getProperty("SCROLL_SLOW", 0) != 0;
        // The byte cast wraps values above 127, so 200 becomes -56. The same applies to
        // ORIENT_CTRL, SHCUT and FREETRY.
        awardsVar = (byte) StringManager.getProperty("AWARDS_VAR", 1);
        orientCtrl = (byte) StringManager.getProperty("ORIENT_CTRL", 0);
        ImageManager.clipDrawing = StringManager.getProperty("CLIPDR", 0) != 0;
        onlyTouchOnMap = StringManager.getProperty("ONLY_TOUCH_ON_MAP", 0) != 0;
        // This uses enabledYourCraft before the URL check further down narrows it. So
        // onlyGameAwards can stay false even when YourCraft ends up disabled.
        onlyGameAwards = hideNetwork || !enabledYourCraft;
        gr128lvl_shift = StringManager.getProperty("GR128LVL_SHIFT", 0) != 0;
        gr128x_shift = StringManager.getProperty("GR128X_SHIFT", 0) != 0;
        gr176x_shift = StringManager.getProperty("GR176X_SHIFT", 0) != 0;
        needPointerDelay = StringManager.getProperty("NEED_IDT", 0) != 0;
        hasHeightCut = (byte) StringManager.getProperty("SHCUT", 0);
        noOkPaper = StringManager.getProperty("NOOKPAPER", 0) != 0;
        rgbScrPatch = StringManager.getProperty("MBSp", 0) != 0;
        SoundManager.setMediaTimeDisabled = StringManager.getProperty("SMT_OFF", 0) != 0;
        SoundManager.needDeviceState = StringManager.getProperty("AUDIO_DEVICE_STATE", 0) != 0;
        toMenuOnPause = StringManager.getProperty("MP", 0) != 0;
        freeTryCountMax = (byte) StringManager.getProperty("FREETRY", 3);
        // Game payment also requires SMS support, so the gsms fields below are read only when both
        // hold.
        gamepay = StringManager.getProperty("GAMEPAY", 0) != 0 && SMSHandler.isSupported();
        int keyExeCode;
        keyExeCode = StringManager.getProperty("KEYEXE", 3);

        // KEYEXE 0 clears originalKeyExe and 1 sets it. 2 clears it and turns on originalJoystic.
        // Any other value, including the default 3, depends on the BlackBerry key patch.
        // originalJoystic is never reset to false here.
        switch (keyExeCode) {
            case 0:
                Keyboard.originalKeyExe = false;
                break;

            case 1:
                Keyboard.originalKeyExe = true;
                break;

            case 2:
                Keyboard.originalKeyExe = false;
                Keyboard.originalJoystic = true;
                break;

            default:
                if (Keyboard.KEYCODE_BLACKBERRY_PATCH) {
                    Keyboard.originalKeyExe = false;
                    Keyboard.originalJoystic = true;
                } else {
                    Keyboard.originalKeyExe = true;
                }
                break;
        }

        JOYSTIC_DELAY = StringManager.getProperty("JOYSTIC_DELAY", 1000);

        // the property is given in seconds
        Main.TIMEOUT_LIMIT = StringManager.getProperty("TIMEOUT_S", 0);
        // Only positive values are converted, so 30 becomes 30000 ms. Zero or negative values are
        // kept as they are.
        if (Main.TIMEOUT_LIMIT > 0) {
            Main.TIMEOUT_LIMIT *= 1000;
        }

        // NEED_FTC 1 selects cir 6, and any other non-zero value selects 5.
        int needFTCCode = StringManager.getProperty("NEED_FTC", 0);
        needFingerTouchControl = needFTCCode != 0;
        if (needFingerTouchControl) {
            cir = (needFTCCode == 1) ? 6 : 5;
        }
        // Later assignments win. FTC with the default font forces 5 over the 6 set by either CIR
        // patch. Without FTC or these patches cir stays 7.
        if (CIR_6_PATCH && (langID.compareTo("pt") == 0 || langID.compareTo("fr") == 0 || defaultFont)) {
            cir = 6;
        }
        if (CIR_KBD_PATCH && (langID.compareTo("pt") == 0 || langID.compareTo("fr") == 0 || defaultFont)) {
            cir = 6;
        }

        if (defaultFont && needFingerTouchControl) {
            cir = 5;
        }

        questionCount = Integer.parseInt(StringManager.getProperty("QUESTION_COUNT"));
        creditsForSMS = StringManager.getProperty("CREDITS_FOR_SMS", 0);
        price = StringManager.getProperty("PRICE_FOR_QC", 15);

        RECORDS_ON_PAGE = StringManager.getProperty("ELEMENTS_PP_COUNT", 50);
        // periods are given in days
        THEME_AVAILABLE_PERIOD = StringManager.getProperty("THEME_ACTUAL_PERIOD", 7) * 24 * 60 * 60 * 1000L;
        PRICE_AVAILABLE_PERIOD = StringManager.getProperty("PRICE_ACTUAL_PERIOD", 30) * 24 * 60 * 60 * 1000L;
        // wapOn comes from SMSHandler.isSupported() once, when the class loads. Support needs
        // SUPPORT_ENABLED to be exactly "1".
        supportEnabled = "1".equals(StringManager.getProperty("SUPPORT_ENABLED")) && wapOn;
        provID = StringManager.getProperty("PROVID");
        gameID = StringManager.getProperty("GAMEID");
        moreGamesLink = StringManager.getProperty("MOREGAMES");
        if (moreGamesLink != null && !moreGamesLink.startsWith("http://")) {
            moreGamesLink = Main.self.getAppProperty(moreGamesLink);
        }
        if (checkNullString(moreGamesLink)) {
            moreGamesLink = null;
        }

        // MUSIC_VAR "1" turns sound off and "2" turns music off. Any other value, or none, leaves
        // both on.
        soundOn = !"1".equals(StringManager.getProperty("MUSIC_VAR"));
        musicOn = !"2".equals(StringManager.getProperty("MUSIC_VAR"));

        initLocalization(true);

        ddMoreGamesLink = StringManager.getProperty("DD_MOREGAMES");
        if (checkNullString(ddMoreGamesLink)) {
            ddMoreGamesLink = null;
        }

        cheatEnabled = "1".equals(StringManager.getProperty("CHEAT"));

        Ugc.SCORES_SEND_URL_REG = StringManager.getProperty("SCORES_SEND_URL_REG");
        if (checkNullString(Ugc.SCORES_SEND_URL_REG)) {
            Ugc.SCORES_SEND_URL_REG = null;
        }
        Ugc.SCORES_GET_URL_REG = StringManager.getProperty("SCORES_GET_URL_REG");
        if (checkNullString(Ugc.SCORES_GET_URL_REG)) {
            Ugc.SCORES_GET_URL_REG = null;
        }
        if (Ugc.SCORES_SEND_URL_REG == null) {
            Ugc.SCORES_SEND_URL_REG = null;
        }
        Ugc.SESSION_URL = StringManager.getProperty("SESSION_URL");
        if (checkNullString(Ugc.SESSION_URL)) {
            Ugc.SESSION_URL = null;
        }
        Ugc.GAME_ID = Integer.parseInt(gameID);
        Ugc.apiUrl = StringManager.getProperty("API_URL");
        if (checkNullString(Ugc.apiUrl)) {
            Ugc.apiUrl = null;
        }
        Ugc.registerUrl = StringManager.getProperty("REGISTER_URL");
        if (checkNullString(Ugc.registerUrl)) {
            Ugc.registerUrl = null;
        }
        Ugc.authUrl = StringManager.getProperty("AUTH_URL");
        if (checkNullString(Ugc.authUrl)) {
            Ugc.authUrl = null;
        }
        Ugc.awardsUrl = StringManager.getProperty("ACHIEVEMENTS_URL");
        if (checkNullString(Ugc.awardsUrl)) {
            Ugc.awardsUrl = null;
        }
        Ugc.priceUrl = StringManager.getProperty("PRICE_URL");
        if (checkNullString(Ugc.priceUrl)) {
            Ugc.priceUrl = null;
        }

        // YourCraft stays on only if the API, register, auth and session URLs are all present. The
        // other URLs are optional.
        enabledYourCraft = enabledYourCraft && Ugc.apiUrl != null && Ugc.registerUrl != null && Ugc.authUrl != null && Ugc.SESSION_URL != null;
        Ugc.forumUrl = StringManager.getProperty("FORUM_URL");
        if (checkNullString(Ugc.forumUrl)) {
            Ugc.forumUrl = null;
        }
        Ugc.ratingUrl = StringManager.getProperty("RATING_URL");
        if (checkNullString(Ugc.ratingUrl)) {
            Ugc.ratingUrl = null;
        }
        Ugc.profileUrl = StringManager.getProperty("PROFILE_URL");
        if (checkNullString(Ugc.profileUrl)) {
            Ugc.profileUrl = null;
        }
        // Without SMS support every bsms and gsms field stays null.
        if (SMSHandler.isSupported()) {
            bsmsSMSC = StringManager.getProperty("bsms.SMSC");
            bsmsNUM = StringManager.getProperty("bsms.NUM");
            bsmsMSG = StringManager.getProperty("bsms.MSG");
            bsmsCOST = StringManager.getProperty("bsms.COST");
            bsmsDNUM = StringManager.getProperty("bsms.DNUM");
            bsmsDMSG = StringManager.getProperty("bsms.DMSG");
            bsmsDCOST = StringManager.getProperty("bsms.DCOST");
            if (gamepay) {
                gsmsNUM = StringManager.getProperty("gsms.NUM");
                gsmsMSG = StringManager.getProperty("gsms.MSG");
                gsmsCOST = StringManager.getProperty("gsms.COST");
                gsmsDNUM = StringManager.getProperty("gsms.DNUM");
                gsmsDMSG = StringManager.getProperty("gsms.DMSG");
                gsmsDCOST = StringManager.getProperty("gsms.DCOST");
            }
        }
    }


  // пары: состояние, трек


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
    final String versionPlaceholder = "%MIDlet-Version";
    int idx = aboutText.indexOf(versionPlaceholder);
    if (idx > -1)
      aboutText = aboutText.substring(0, idx) +
        Main.self.getAppProperty("MIDlet-Version") +
        ((provID != null) ? (" (" + provID + ")") : "") +
        aboutText.substring(idx + versionPlaceholder.length());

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

    Game.setState(STATE_NONE);
  }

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
        Game.state != STATE_HTTP
    ) {
      saveOnGameInter();
      setState(STATE_MAIN_MENU);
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
      Game.changeMusic(MUSIC_STOP, -1);
      if (MMAPI_VIA_CALL_NOKIA_N8_PATCH)
        Game.changeMusic(MUSIC_DESTROY, -1);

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
        Game.changeMusic(MUSIC_RESET,
          -1,
          true);
      else
        Game.changeMusic(MUSIC_RESTART,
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

    // Without a player there is nothing to stop (1) or destroy (2); the other actions, except
    // create (3), go on without a player only while musicOn is set.
    if (soundManager == null && (action == MUSIC_STOP || action == MUSIC_DESTROY || action != MUSIC_START &&
        !musicOn)) return result;

    switch (action) {
      case MUSIC_STOP:
        soundManager.stop(currentTrack);
        currentTrack = 0;
        return result;
      case MUSIC_DESTROY:
        soundManager.destroy();
        currentTrack = 0;
        soundManager = null;
        System.gc();
        return result;
      // Falls through: 5 destroys the player, then resolves the state like 4, then creates the
      // player like 3.
      case MUSIC_RESET:
        changeMusic(MUSIC_DESTROY, -1);
      case MUSIC_RESTART:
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
      case MUSIC_START:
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
          if (track == MUSIC_GAME1) {
            track = MUSIC_GAME1 + gameTrack;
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

  /**
   * Releases every resource that the given state does not use; a new state that needs a menu,
   * game, message, help or similar resource must be added to the matching exclusion list or it is
   * freed on entry.
   */
  private static void freeUnusedResources(int state) {

    if (state != STATE_MAIN_MENU &&
        state != STATE_SETTINGS &&
        state != STATE_QUESTION &&
        state != STATE_NEED_BUY_QUESTION &&
        state != STATE_NEED_BUY_RANDOM_QUESTION &&
        state != STATE_ONE_MORE_FREE_TRY &&
        state != STATE_ONE_MORE_PAID_TRY &&
        state != STATE_GET_FREE_QUESTION &&
        state != STATE_GET_CREDITS &&
        state != STATE_GET_CREDITS_FROM_GAME &&
        state != STATE_REGREPEAT_QUESTION &&
        state != STATE_SYNC_AWARDS &&
        state != STATE_HELP &&
        state != STATE_ABOUT &&
        state != STATE_HEROTEXT &&
        state != STATE_USER_SCORE &&
        state != STATE_GLOBAL_SCORE &&
        state != STATE_RECORD_COMMANDS &&
        state != STATE_RECORD_UPLOADING &&
        state != STATE_USER_SELECT &&
        state != STATE_GAME_TYPE)
      Game.menuFree();

    if (state != STATE_SELECT_LEVEL)
      Game.selectFree();

    if (state != STATE_GAME &&
        state != STATE_MESSAGE &&
        state != STATE_AWARD_MESSAGE &&
        state != STATE_SMS &&
        state != STATE_HTTP)
      Game.gameFree();

    if (state != STATE_MESSAGE &&
        state != STATE_AWARD_MESSAGE &&
        state != STATE_SIMPLE &&
        state != STATE_SUBMIT_SCORE &&
        state != STATE_SHOW_AWARDS &&
        state != STATE_TEXT &&
        state != STATE_GAME &&
        state != STATE_SMS &&
        state != STATE_HTTP) {
      Game.messageFree();
      Game.simpleFree();
    }

    if (state != STATE_AWARD_MESSAGE)
      Game.awardFree();

    if (state != STATE_SHOW_AWARDS)
      Game.awardsFree();

    if (state != STATE_HELP &&
        state != STATE_ABOUT &&
        state != STATE_HEROTEXT &&
        state != STATE_ONE_MORE_FREE_TRY &&
        state != STATE_ONE_MORE_PAID_TRY)
      Game.helpFree();

    if (state != STATE_ENTER_NAME &&
        state != STATE_TELL_A_FRIEND)
      Game.vkFree();


    if (state != STATE_DIAGRAM)
      Game.diaFree();

    // The splash image is kept only in state 7, which loading() sets.
    if (state != STATE_LOADING)
      Game.splash = null;

    if (state != STATE_ANIMATED_LOGO)
      Game.imLogo = null;

    if (state != STATE_PROVIDER_LOGO)
      Game.provLogo = null;

    if (state != STATE_EDITOR)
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
    state = STATE_LOADING;
    load = -1;
    splash = ImageManager.load("/images/splash_2",
      2);

    Game.redraw();
  }


   public static void setState(int s){
      boolean showSAD = true;
      
      // The state is zeroed first so that draw(), whose switch has no case 0, paints nothing while
      // the new screen is being set up. The real value is stored only at the end.
      state = STATE_NONE;
      // saveResources is a one-shot flag. When it is set, this one transition keeps the current
      // resources, and the flag is cleared so the next transition frees them again.
      if (!saveResources){
         freeUnusedResources(s);
      } else {
         saveResources=false;
      }
      // Numeric-key handling is off by default. Only the cases below that set it back to true get
      // it.
      Keyboard.keyNumInAction = false;
      changeMusic(MUSIC_PLAY, s);
      switch(s){
         case STATE_MAIN_MENU:
            setFont(true);
            inHiScore = false;
            menuInit( mainMenu, okExit, false );
            
            menuHide[0] = !continueAllowed;
            menuHide[5] = true;
            if (tfMessage == null || !SMSHandler.isSupported()) {
               menuHide[8] = true;
            }
            // The more-games entry is hidden when there is no link, no WAP support, the network is
            // hidden, or server ads are enabled.
            menuHide[2] = ( moreGamesLink == null || !wapOn || hideNetwork 
            || serverAdEnabled );
            menuHide[10] = true;
            Keyboard.keyNumInAction = true;
            break;
         case STATE_QUESTION:
         case STATE_REGREPEAT_QUESTION:
            setFont(true);
            break;
         case STATE_SELECT_LEVEL:
            loading();
            setFont(false);
            selectInit();
            Keyboard.keyNumInAction = true;
            ScreenCanvas.pointerDX = ScreenCanvas.pointerDY = 0;
            break;
         case STATE_GAME:
            setFont(false);
            showSAD = false;
            Main.showAndroidAds();
            break;
         case STATE_MESSAGE:
            setFont(true);
            messageInit();
            break;

         case STATE_SIMPLE:
         case STATE_TEXT:
         case STATE_HTTP:
            setFont(true);
            simpleInit();
            if (s == STATE_HTTP) showSAD = false;
            break;

         case STATE_HELP:
         case STATE_HEROTEXT:
            Keyboard.keyNumInAction = true;
            break;

         case STATE_ENTER_NAME:
            setFont(true);
            vkInit(false, 12, Ugc.localName, null);
            break;

         case STATE_DIAGRAM:
            if (tinyScreen) {
               ImageFont.init(Main.self, "/fonts/min_gr_");
            } else {
               setFont(H > 260 && !largeScreen);
            }
            diaInit();
            showSAD = false;
            break;

         case STATE_USER_SCORE:
            if (!inHiScore) {
               // Outside the high-score view, s is rewritten to 3 (the yes/no question) or 2, and
               // that value is what gets stored as the state. Only s changes here; the setup of
               // the case 2 branch is not run.
               if (nextState == -1 && !hideNetwork && Ugc.SCORES_SEND_URL_REG != null) {
                  s = STATE_QUESTION;
                  menuInit(inHi, yesNo);
                  break;
               }
               s = STATE_MAIN_MENU;
               break;
            }
            setFont(true);
            menuInit(timedGame ? userTimed : userNormal, nullBack, true);
            Keyboard.keyNumInAction = true;
            break;

         case STATE_USER_SELECT:
            setFont(true);
            Keyboard.keyNumInAction = true;
            break;

         case STATE_SETTINGS:
            setFont(true);
            menuInit( settingsMenu, okBack, false);
            menuHide[1] = true;
            menuHide[2] = !multilang;
            // This reduces to authOk || checkNullString(Ugc.localName). The second term only
            // matters when authOk is false.
            menuHide[3] = authOk || (!authOk && checkNullString(Ugc.localName));
            Keyboard.keyNumInAction = true;
            menuActive = 0;
            break;

         case STATE_EDITOR:
            setFont(true);
            editorInit();
            break;

         case STATE_GAME_TYPE:
            setFont(true);
            menuInit( gameType, okBack, false);
            menuHide[2] = menuHide[3] = hideNetwork || !enabledYourCraft;
            Keyboard.keyNumInAction = true;
            break;

         case STATE_ABOUT:
            helpInit(aboutText, 1);
            Keyboard.keyNumInAction = true;
            break;
         case STATE_DEFENCE_FAIL:
            showSAD = false;
            if ( smallScreen ) {
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            // Text from smsParams is used only while the defence code is 0. If smsParams[5] is
            // null the dialog gets the OK/Exit pair; otherwise it gets Yes/No.
            if (smsParams!=null && CRC32AndroidDefenceCrashed == 0){
               menuInit( smsParams[1], smsParams[5] == null ? okExit : yesNo);
            } else if (CRC32AndroidDefenceCrashed == 1) {
               String msg = Main.UTFBytes2String(Main.ANDROID_CRC_DEFENCE_MESSAGES[2], true);
               menuInit( msg, okNull);
            } else if (CRC32AndroidDefenceCrashed == 2) {
               String msg = Main.UTFBytes2String(Main.ANDROID_CRC_DEFENCE_MESSAGES[1], true);
               menuInit( msg, okNull);
            } else {
               helpInit(aboutText, 1);
               Keyboard.keyNumInAction = true;
            }
            break;

         case STATE_GLOBAL_SCORE:
            setFont(true);
            Keyboard.keyNumInAction = true;
            break;

         case STATE_SUBMIT_SCORE:
            setFont(true);
            simpleInit();
            if ( !enabledYourCraft ) {
               message = howToSubmitRecordsLocally;
               messageNextState = STATE_ENTER_NAME;
            } else if (hideNetwork) {
               message = howToSubmitRecordsLocally;
               messageNextState = STATE_ENTER_NAME;
            } else {
               message = howToSubmitRecords;
               messageNextState = STATE_RECORD_UPLOADING;
            }
            break;

         case STATE_SHOW_AWARDS:
            setFont(true);
            menuInit(null, null);
            awardsInit(awardsVar);
            Keyboard.keyNumInAction = true;
            showSAD = false;
            break;

         case STATE_RECORD_COMMANDS:
            setFont(true);
            menuInit(recordCommands, okBack, false);
            menuHide[2] = hideNetwork || !wapOn || checkNullString(Ugc.SCORES_GET_URL_REG);
            Keyboard.keyNumInAction = true;
            break;
         case STATE_RECORD_UPLOADING:
            setFont(true);
            menuInit(recordSaving, okBack, true);
            Keyboard.keyNumInAction = true;
            break;

         case STATE_TELL_A_FRIEND:
            setFont(true);
            vkInit(false, 12, null, null);
            break;
         case STATE_SYNC_AWARDS:
            setFont(true);
            menuInit(awardSyncq, yesNo);
            break;

         case STATE_GET_CREDITS:
         case STATE_GET_CREDITS_FROM_GAME: {
            if ( smallScreen ) {
               setFont(false);
            } else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String question = addMoneyq;
            if (s == STATE_GET_CREDITS_FROM_GAME) question = wantMoneyq;
            
            int idxc = getCountryCodeIndex();

            // Each part is appended with its own separator and trailing ". ". The credits line is
            // added only when hideYourCraft is set.
            question+=" " + getSMSValue(idxc, 1, 0) + ". ";
            question+=smsCost+ ": " + getSMSValue(idxc, 2, 0) + ". ";

            if (hideYourCraft){
               question += smsCredit + ": " + creditsForSMS + ".";
            }
            menuInit( question, yesNo);
            break;
         }
         case STATE_GET_FREE_QUESTION:
            setFont(true);
            menuInit( moreFreeQuestionq, yesNo);
            break;

         case STATE_SMS:
            message = SmsProcess;
            setFont(true);
            simpleInit();
            break;

         case STATE_ONE_MORE_FREE_TRY: {
            if(smallScreen){
               setFont(false);
            }  else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            } else if (mediumScreen && hasHeightCut > 0){
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String question = freetryq;
            // The shown try number is one-based. With freeTryCount 0, "%Y%" becomes "1".
            question=StringManager.replaceInMessage(question,"%Y%", ""+(freeTryCount + 1));
            menuInit(question,yesNo);
            break;
         }
         case STATE_ONE_MORE_PAID_TRY: {
            if(smallScreen){
               setFont(false);
            }  else if (BIG_SCRIPT_IN_HELP_PATCH){
               setFont(true);
            }  else if (mediumScreen && hasHeightCut > 0){
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            String q = paidtryq;
            int idxc = getCountryCodeIndex();
            q = StringManager.replaceInMessage(q, "%X%", getSMSValue(idxc, 1, 1));
            q = StringManager.replaceInMessage(q, "%Y%", getSMSValue(idxc, 2, 1));
            menuInit(q, yesNo);
            break;
         }
         case STATE_AWARD_MESSAGE:
            setFont(true);
            awardInit();
            showSAD = false;
            break;

         case STATE_NEED_BUY_QUESTION:
         case STATE_NEED_BUY_RANDOM_QUESTION: {
            setFont(true);
            // With the default price of 15, "%X%" becomes "15".
            String qm = StringManager.replaceInMessage(needbuym, "%X%", "" + price);
            menuInit( qm, yesNo);
            break;
         }
         case STATE_NEED_ACTIVATION:
            showSAD = false;
            if ( smallScreen ) {
               setFont(false);
            } else {
               setFont(!largeScreen || hugeScreen);
            }
            menuInit( activationMsg, okNull);
            break;

         case STATE_TEST:
            setFont(true);
            message = "";
            simpleInit();
            break;
      }
      // Server ads run on every state except those that cleared showSAD. Nothing is touched unless
      // serverAdEnabled is set.
      if (serverAdEnabled){
         if (showSAD){
            ServerAd.play();
         } else {
            ServerAd.stop();
         }
      }
      // Platform ads stay visible only on state 6, which called showAndroidAds above. Every other
      // state hides them.
      if (s != STATE_GAME){
         Main.hideAndroidAds();
      }

      state = s;
      // Setting forceUpdate makes the first draw() of the new state repaint even though update was
      // just cleared.
      update = false;
      forceUpdate = true;
   }

   public static void draw(Graphics g){
      // In mode 2 only the fill and the centred image are drawn, and the method returns before the
      // pointer check and the frame counters.
      if (screenOut == 2){
         g.setColor(4671034);
         g.fillRect(0, 0, W, H);
         Image noflip = ImageManager.load("/images/noflip_1");
         g.drawImage(noflip, W2, H2, 3);
         return;
      }
      checkPointer();
      // A nonzero screenOut always forces one full repaint and is then reset to 0. When it is 0
      // and nothing needs updating, only the frame counters advance, so animations keep time
      // without painting.
      if (screenOut == 0){
         if (!needUpdate()){
            frame++;
            frame2++;
            return;
         }
      } else {
         screenOut = 0;
      }
      // A pending vote screen replaces every state's drawing except state 11.
      if (vote > 0 && state != STATE_HTTP){
         voteDraw(g);
         return;
      }
      switch(state){
         case STATE_SPLASH:
            g.setColor(6635524);
            g.fillRect(0, 0, Main.libCanvas.getWidth(), Main.libCanvas.getHeight());
            if (splash != null){
               // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centred on half the
               // canvas width and height.
               g.drawImage(splash, Main.libCanvas.getWidth() >> 1, Main.libCanvas.getHeight() >> 1, 3);
            }
            drawProgessBar(g, load);
            break;
         case STATE_MAIN_MENU:
         case STATE_QUESTION:
         case STATE_USER_SCORE:
         case STATE_USER_SELECT:
         case STATE_GAME_TYPE:
         case STATE_GLOBAL_SCORE:
         case STATE_RECORD_COMMANDS:
         case STATE_RECORD_UPLOADING:
         case STATE_REGREPEAT_QUESTION:
         case STATE_SYNC_AWARDS:
         case STATE_GET_CREDITS:
         case STATE_GET_FREE_QUESTION:
         case STATE_ONE_MORE_FREE_TRY:
         case STATE_ONE_MORE_PAID_TRY:
         case STATE_NEED_BUY_QUESTION:
         case STATE_NEED_BUY_RANDOM_QUESTION:
         case STATE_GET_CREDITS_FROM_GAME:
         case STATE_NEED_ACTIVATION:
            menuDraw(g);
            break;
         case STATE_SELECT_LEVEL:
            selectDraw(g);
            break;
         case STATE_GAME:
            if (!mapTurning) gameDraw(g);
            break;
         case STATE_LOADING:
            g.setColor(0);
            g.fillRect(0, 0, W, H);
            g.drawImage(splash, W2, H2, 3);
            currentFont.drawString(g, loading, W2, H2, 3);
            // A negative load value skips the progress bar and leaves only the splash and the
            // loading text.
            if (load >= 0) drawProgessBar(g, load);
            break;
         case STATE_MESSAGE:
            messageDraw(g);
            drawBC(g, okBack[0]);
            break;
         case STATE_SIMPLE:
         case STATE_SUBMIT_SCORE:
            simpleDraw(g);
            drawBC(g, okBack[0]);
            break;
         case STATE_TEXT:
         case STATE_HTTP:
         case STATE_SMS:
            simpleDraw(g);
            break;
         case STATE_HELP:
            helpDraw(g, 0);
            break;
         case STATE_ENTER_NAME:
         case STATE_TELL_A_FRIEND:
            vkDraw(g);
            break;
         case STATE_DIAGRAM:
            diaDraw(g);
            // With the default font on a medium screen, the soft-key label is not drawn over the
            // dialogue.
            if (defaultFont && mediumScreen) break;
            drawBC(g, okBack[0]);
            break;
         case STATE_HEROTEXT:
            helpDraw(g, 2);
            break;
         // The first settings entry is relabelled on every frame from the current music and sound
         // flags. Entry 1 is blanked, which matches menuHide[1] being set in setState.
         case STATE_SETTINGS:
            if (music && musicOn){
               menuText[0] = musicOnOff[0];
            } else if (sound && soundOn){
               menuText[0] = soundOnOff[0];
            } else if (musicOn){
               menuText[0] = musicOnOff[1];
            } else {
               menuText[0] = soundOnOff[1];
            }
            menuText[1] = "";
            menuDraw(g);
            break;
         case STATE_ANIMATED_LOGO:
            // 16777215 is 0xFFFFFF, a white background behind the logo animation.
            g.setColor(16777215);
            g.fillRect(0, 0, W, H);
            imLogo.drawAnimation(g, 0, Main.libCanvas.getWidth() >> 1, Main.libCanvas.getHeight() >> 1, 0, frame);
            break;
         case STATE_EDITOR:
            editorDraw(g);
            break;
         case STATE_ABOUT:
            helpDraw(g, 1);
            break;
         case STATE_PROVIDER_LOGO:
            g.setColor(provColor);
            g.fillRect(0, 0, W, H);
            g.drawImage(provLogo, W2, H2, 3);
            break;
         case STATE_DEFENCE_FAIL:
            // This matches the branches in setState. A dialog built from smsParams or a defence
            // message uses the menu drawer; otherwise the about text is drawn as help.
            if (smsParams != null || CRC32AndroidDefenceCrashed > 0){
               menuDraw(g);
            } else {
               helpDraw(g, 0);
            }
            break;
         case STATE_SHOW_AWARDS:
            awardsDraw(g);
            break;
         case STATE_AWARD_MESSAGE:
            awardDraw(g);
            break;
      }
      // The counters advance once per painted frame, and also in the early return above.
      frame++;
      frame2++;
      if (serverAdEnabled){
         ServerAd.draw(g);
      }
      if (showDefenceTest){
         test(g);
      }
   }

   /**
    * need_ppDelay is set before the request. Exceptions from platformRequest are dropped, so a
    * failed request still resets the keyboard and, with the patch flag, still exits.
    */
   public static void openWapUrl(String url){
      need_ppDelay = true;
      try {
         Main.self.platformRequest(url);
      } catch (Exception e){
      }
      resetKeyboard();
      // With this patch flag the application is destroyed right after handing the URL to the
      // platform.
      if (WAP_BROWSER_EXITAPP_PATCH){
         Main.self.destroyApp(true);
      }
   }



	// localizable strings

	public static void process()
	{
		if (screenOut > 0)
		{
			try { Thread.sleep(100); } catch (Exception e) { }
			return;
		}

		if (serverAdEnabled)
		{
			if (serverAdBannerURL != null)
			{
				openWapUrl(serverAdBannerURL);
				serverAdBannerURL = null;
			}
			else if (frame / 3 * 3 == frame)
				forceUpdate = true;
		}

		checkKeys();

		if (Keyboard.cheatMode == 3)
		{
			showDefenceTest = !showDefenceTest;
			forceUpdate = true; 		Keyboard.cheatMode = 0;
		}
		else
		{
			switch (state)
			{
				case STATE_MAIN_MENU:
				case STATE_HELP:
				case STATE_USER_SCORE:
				case STATE_HEROTEXT:
				case STATE_USER_SELECT:
				case STATE_SETTINGS:
				case STATE_EDITOR:
				case STATE_GAME_TYPE:
				case STATE_ABOUT:
				case STATE_GLOBAL_SCORE:
				case STATE_RECORD_COMMANDS:
				case STATE_RECORD_UPLOADING:
					if (arrowShift(frame) != arrowShift(frame + 1))
						forceUpdate = true;
					break;
			}
			try
			{
				if (vote > (byte) 0)
					voteProcess();
				else
					switch (state)
					{
						case STATE_SHOW_AWARDS:
							awardsProcess();
							break;
						case STATE_SELECT_LEVEL:
							selectProcess();
							break;
						case STATE_GAME:
							gameProcess();
							break;
						case STATE_QUESTION:
							if (menuProcess())
							{
								processQuestion();
							}
							break;
						case STATE_USER_SCORE:
							if (menuProcess() && menuActive == -1)
							{
								if (nextState == -1 && inHiScore && !hideNetwork && Ugc.SCORES_SEND_URL_REG != null)
								{
									setState(STATE_QUESTION);
									menuInit(inHi, yesNo);
								}
								else
									switch (nextState)
									{
										case -1:
											setState(STATE_MAIN_MENU);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;
						case STATE_SIMPLE:
						case STATE_SUBMIT_SCORE:
						case STATE_TEXT:
							simpleProcess();
							break;
						case STATE_MESSAGE:
							messageProcess();
							break;
						case STATE_MAIN_MENU:
							if (menuProcess())
							{
								processMainMenu();
							}
							break;
						case STATE_DIAGRAM:
							diaProcess();
							break;
						case STATE_HELP: // help
							helpProcess(0, false);
							break;
						case STATE_HEROTEXT:
							helpProcess(2, false);
							break;
						case STATE_ENTER_NAME: // name entry
							if (vkProcess(charsName) && (vkText.length() >= 1))
							{
								Ugc.localName = vkText;
								if (messageNextState != STATE_SETTINGS)
								{
									addToHiscore();
								}
								saveOptions();
								if (!smallScreen)
								{
									recordSaving[0] = recordSaving0 + " " + Ugc.localName;
								}
								else
								{
									recordSaving[0] = Ugc.localName;
								}
								if (messageNextState != STATE_SETTINGS)
									setState(STATE_USER_SCORE);
								else
								{
									setState(STATE_SETTINGS);
								}
							}
							break;
						case STATE_USER_SELECT:
							if (menuProcess())
							{
								if (menuText == gameType)
								{
									switch (menuActive)
									{
										case 0:
											timedGame = false;
											setState(STATE_RECORD_COMMANDS);
											break;
										case 1:
											timedGame = true;
											setState(STATE_RECORD_COMMANDS);
											break;
										default:
											setState(STATE_MAIN_MENU);
											break;
									}
								}
								else if (menuText == menuLang)
								{
									// language change
									if (menuActive > -1)
									{
										langID = languages[menuActive];

										StringManager.stringManagerLoad("/text/translate");
										initLocalization(false);
										Ugc.loadLocalization(false);
										StringManager.stringManagerFree();
									}
									if (menuAnswers == okDefault)
									{
										setState(STATE_QUESTION);
										menuInit(soundQ, yesNo);
									}
									else
									{
										setState(STATE_MAIN_MENU);
									}
								}
							}
							break;
						case STATE_RECORD_COMMANDS:
							if (menuProcess())
							{
								processRecordCommands();
							}
							break;
						case STATE_RECORD_UPLOADING:
							if (menuProcess())
							{
								processRecordUploading();
							}
							break;
						case STATE_REGREPEAT_QUESTION: // registration
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									boolean recordSaving = (nextState > -1);
									nextState = -1;
									reg(Ugc.regParams[0], Ugc.regParams[1], Ugc.regParams[2], Ugc.regParams[3], recordSaving);
								}
								else
									switch (nextState)
									{
										case -1:
											setState(STATE_EDITOR);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;

						case STATE_ANIMATED_LOGO: //logo screen
							if (frame >= imLogo.animationFrames(0))
								init2();
							break;
						case STATE_GET_CREDITS_FROM_GAME:
						case STATE_GET_CREDITS:
							if (menuProcess())
								processGetCredits();
							break;
						case STATE_TELL_A_FRIEND: //sms text enter window
							if (vkProcess(null))
							{
								if (vkText.length() > 1)
								{
									String phoneNumber = vkText;
									if (phoneNumber.startsWith("8"))
									{
										phoneNumber = "+7" + phoneNumber.substring(1);
									}
									if (Game.sendSMS(phoneNumber, tfMessage))
										message = SmsOk;
									else
										message = SmsErr;
									messageNextState = STATE_MAIN_MENU;
									setState(STATE_SIMPLE);
								}
								else
									setState(STATE_MAIN_MENU);
							}
							break;

						case STATE_SYNC_AWARDS: //awards menu
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									setState(STATE_HTTP); //sync awards
									if (Ugc.syncAwards(false))
									{
										saveRecordOptions();
									}
									message = Ugc.result();
									switch (nextState)
									{
										case -1:
											messageNextState = STATE_MAIN_MENU;
											break;
										default:
											messageNextState = nextState;
											nextState = -1;
											break;
									}
									setState(STATE_SIMPLE);
								}
								else
									switch (nextState)
									{
										case -1:
											setState(STATE_MAIN_MENU);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;

						case STATE_EDITOR:  //editor menu
							editorProcess();
							break;
						case STATE_SETTINGS: // settings
							if (menuProcess())
							{
								processSettings();
							}
							break;
						case STATE_GAME_TYPE:
							if (menuProcess())
							{
								switch (menuActive)
								{
									case 0:
										timedGame = false;
										break;
									case 1:
										timedGame = true;
										break;
									case 2:
										editorMode = EM_QUESTIONS;
										setState(STATE_EDITOR);
										return;
									case 3:
										editorMode = EM_MAIN;
										setState(STATE_EDITOR);
										return;
									default:
										setState(STATE_MAIN_MENU);
										return;
								}
								timedGame = menuActive != 0;
								if (continueAllowed)
								{
									setState(STATE_QUESTION);
									menuInit(terminate, yesNo);
								}
								else
								{
									newGame();
									setState(STATE_SELECT_LEVEL);
								}
							}
							break;
						case STATE_NEED_BUY_QUESTION:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									buyMsgShown = true;
									Game.download(emCursor);
								}
								else
									setState(STATE_EDITOR);
							}
							break;

						case STATE_NEED_BUY_RANDOM_QUESTION:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									buyMsgShown = true;
									Game.downloadPackage(-1, "", themeids[selectedTheme], false, true);
								}
								else
									setState(STATE_EDITOR);
							}
							break;

						case STATE_GET_FREE_QUESTION:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									Game.downloadPackage(-1, eFreecName, -1, false, false);
								}
								else
								{
									editorMode = EM_MAIN;
									setState(STATE_EDITOR);
								}
							}
							break;

						case STATE_ONE_MORE_FREE_TRY:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									loading();
									loadLevelParams(false);
								}
								else
								{
									inHiScore = highEnough(timedGame ? userTimed : userNormal, currentScore());
									addToHiscore(inHiScore);
									if ((currentLevel > 0) && maxLevel == 0)
										setState(STATE_DIAGRAM);
									else
										setState(diagramNextState);
								}
							}
							break;
						case STATE_ONE_MORE_PAID_TRY:
							if (menuProcess())
							{
								message = null;
								if (menuActive >= 0)
								{
									int idxc = getCountryCodeIndex();
									String msg = getSMSValue(idxc, 0, 1);
									if (Game.sendSMS(getSMSValue(idxc, 1, 1), msg))
									{
										loading();
										loadLevelParams(false);
										break;
									}
									else
									{
										message = SmsErr;
									}
								}
								inHiScore = highEnough(timedGame ? userTimed : userNormal, currentScore());
								addToHiscore(inHiScore);
								if (message != null)
								{
									if (currentLevel > 0 && maxLevel == 0)
										messageNextState = STATE_DIAGRAM;
									else
										messageNextState = diagramNextState;
									setState(STATE_SIMPLE);
								}
								else
								{
									if (currentLevel > 0 && maxLevel == 0)
										setState(STATE_DIAGRAM);
									else
										setState(diagramNextState);
								}
							}
							break;
						case STATE_GLOBAL_SCORE:
							if (menuProcess())
							{
								if (menuActive == -1)
									switch (nextState)
									{
										case -1:
											setState(STATE_MAIN_MENU);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;
						case STATE_ABOUT:
							helpProcess(1, false);
							break;

						case STATE_AWARD_MESSAGE:
							awardProcess();
							break;
						case STATE_DEFENCE_FAIL:
							defaultGameOptions();
							defaultRecordOptions();
							defaultOptions();
							if (smsParams == null && CRC32AndroidDefenceCrashed == 0)
								helpProcess(0, true);
							else
							{
								if (CRC32AndroidDefenceCrashed > 0)
								{
									if (menuProcess())
									{
										// the game is to be stopped
										Main.self.destroyApp(true);
										if (CRC32AndroidDefenceCrashed == 1)
										{
											try
											{
												System.out.println("=========> go WAP");
												if (ddMoreGamesLink != null)
													Main.self.platformRequest(ddMoreGamesLink);
											}
											catch (Exception e)
											{
											}
										}
									}
									break;
								}

								if (menuProcess())
								{
									if ((menuActive > -1) && SMSHandler.isSupported())
									{
										Thread thread = new Thread()
										{
											public void run()
											{
												SMSHandler.sendMessage(Game.smsParams[2], Game.smsParams[3] + " a" + new String(Game.$dcodes));
											}
										};
										thread.start();
									}
									// the game is to be stopped
									Main.self.destroyApp(true);
									try
									{
										if (ddMoreGamesLink != null)
											Main.self.platformRequest(ddMoreGamesLink);
									}
									catch (Exception e)
									{
									}
								}
							}
							break;

						case STATE_NEED_ACTIVATION:
							if (menuProcess())
								proccessActivation();
							break;
					}
			}
			catch (Throwable e)
			{
				throw e;
			}
			finally
			{
				// release the pressed key unless it is still held
				if (key == 6 || key == 7)
				{
					key = 0;
					Keyboard.key = 0;
				}
				else
				{
					if (Keyboard.originalKeyExe == false && Keyboard.originalJoystic == true && Keyboard.keepKey == true && System.currentTimeMillis() - controlJoysticTime > JOYSTIC_DELAY)
					{
						Keyboard.keepKey = false;
					}
					if (Keyboard.originalKeyExe == false && Keyboard.keepKey == false)
					{
						key = 0;
						Keyboard.key = 0;
					}
				}
			}
		}
	}

	private static void processRecordUploading()
	{
		switch (menuActive)
		{
			case 2:
				nextState = STATE_RECORD_UPLOADING;
				setState(STATE_HEROTEXT);
				helpInit(authWarn, 2);
				break;
			case 0:
				if (checkNullString(Ugc.localName))
				{
					setState(STATE_ENTER_NAME);
				}
				else
				{
					addToHiscore();
					setState(STATE_USER_SCORE);
				}
				break;
			case 1:
				checkAuth(false, false, true);
				break;
			default:
				if (!checkNullString(Ugc.localName))
				{
					addToHiscore();
					setState(STATE_USER_SCORE);
				}
				else
				{
					Game.message = howToSubmitRecordsLocally;
					messageNextState = STATE_ENTER_NAME;
					setState(STATE_SIMPLE);
				}
				break;
		}
	}

	private static void processGetCredits()
	{
		if (menuActive >= 0)
		{
			int idxc = getCountryCodeIndex();
			String $msg = getSMSValue(idxc, 0, 0);
			if (!hideYourCraft)
			{
				$msg += Ugc.userid;
			}
			if (Game.sendSMS(getSMSValue(idxc, 1, 0), $msg))
			{
				if (hideYourCraft)
				{
					Ugc.account += creditsForSMS;
					saveOptions();
				}
				message = SmsOk;

				if (!hideYourCraft)
				{
					final Timer timer = new Timer();
					timer.schedule(new TimerTask()
					{
						public void run()
						{
							Ugc.verifyAuth(0);
							Game.setState(STATE_EDITOR);
							timer.cancel();
						}
					}, 3000);
				}
			}
			else
			{
				message = SmsErr;
			}
			messageNextState = STATE_EDITOR;
			setState(STATE_SIMPLE);
		}
		else
			setState(STATE_EDITOR);
	}

	private static void proccessActivation()
	{
		if (menuActive >= 0)
		{
		}
	}


    private static void processRecordCommands() {
        switch (menuActive) {
            case 0: {
                inHiScore = true;
                nextState = STATE_RECORD_COMMANDS;
                overwriteTrack = MUSIC_VICTORY;
                setState(STATE_USER_SCORE);
                return;
            }
            case 1: {
                setState(STATE_QUESTION);
                menuInit(resetq, yesNo);
                return;
            }
            case 2: {
                setState(STATE_QUESTION);
                if (Game.enabledYourCraft && Game.hideYourCraft) {
                    menuInit(Game.httpRecordsWarn, yesNo);
                    return;
                }
                // The HTTP table is used only when YourCraft is both enabled and hidden; otherwise
                // the WAP page is offered.
                menuInit(wapRecordsWarn, yesNo);
                return;
            }
            default: {
                setState(STATE_USER_SELECT);
                menuInit(gameType, okBack, false);
                // gameType must have at least four entries, because entries 2 and 3 are hidden
                // right after menuInit sizes menuHide.
                Game.menuHide[3] = true;
                Game.menuHide[2] = true;
            }
        }
    }

    private static void processSettings() {
        switch (menuActive) {
            case 0: {
                // Presses closer than 500 ms apart are ignored, so one tap cannot step the cycle
                // twice. The cycle is music, then sound (only if soundOn, else off), then off,
                // then music or sound as musicOn and soundOn allow.
                if (System.currentTimeMillis() - Game.lastClickTime >= 500L) {
                    if (music) {
                        music = false;
                        if (soundOn) {
                            sound = true;
                        }
                    } else if (sound) {
                        music = false;
                        sound = false;
                    } else if (musicOn) {
                        music = true;
                        sound = false;
                    } else if (soundOn) {
                        sound = true;
                        music = false;
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            }
            case 2: {
                setState(STATE_USER_SELECT);
                menuInit(menuLang, okBack, true);
                break;
            }
            case 3: {
                messageNextState = STATE_SETTINGS;
                setState(STATE_ENTER_NAME);
                break;
            }
            default: {
                setState(STATE_MAIN_MENU);
            }
        }
        // This runs after every case, so the sound flag and music always match the current
        // settings.
        SoundManager.SoundIsOn = sound || music;
        if (music) changeMusic(MUSIC_PLAY, state);
        else changeMusic(MUSIC_STOP, -1);
    }

    private static void processMainMenu() {
        // Back from the main menu acts like choosing the exit entry.
        if (menuActive < 0) {
            menuActive = 10;
        }
        switch (menuActive) {
            case 0: {
                loading();
                continueGame();
                Game.gameInit(true);
                break;
            }
            case 1: {
                setState(STATE_GAME_TYPE);
                break;
            }
            case 7: {
                setState(STATE_HELP);
                StringManager.stringManagerLoad("/text/help");
                // The help text must be read before stringManagerFree releases the loaded strings.
                String helpText = StringManager.getProperty("HELPTEXT", true);
                helpInit(StringManager.loadTextFromString(helpText), 0);
                StringManager.stringManagerFree();
                break;
            }
            case 6: {
                // Unsynced awards for an authorised user go through state 34 first; nextState
                // brings the flow back to 29.
                if (!awardsIsSync && Game.authOk) {
                    nextState = STATE_SHOW_AWARDS;
                    setState(STATE_SYNC_AWARDS);
                } else {
                    setState(STATE_SHOW_AWARDS);
                }
                break;
            }
            case 3: {
                setState(STATE_SETTINGS);
                break;
            }
            case 8: {
                setState(STATE_QUESTION);
                menuInit(tfQuestion, yesNo);
                break;
            }
            case 4: {
                setState(STATE_USER_SELECT);
                menuInit(gameType, okBack, false);
                Game.menuHide[3] = true;
                Game.menuHide[2] = true;
                // The cursor is forced to the first entry instead of the one restoreCursor
                // returned.
                menuActive = 0;
                break;
            }
            case 9: {
                setState(STATE_ABOUT);
                break;
            }
            case 2: {
                if (moreGamesLink == null) break;
                Game.openWapUrl(moreGamesLink);
                break;
            }
            case 10: {
                setState(STATE_QUESTION);
                menuInit(exitGame, yesNo);
            }
        }
    }

    private static void processQuestion() {
        // Questions are matched by String identity, so menuQuestion must be the very String object
        // passed to menuInit. A question that matches none of them falls through to the last
        // branch, which starts a game.
        if (menuQuestion == wapRecordsWarn) {
            // A negative menuActive is taken as declining; zero or above confirms.
            if (menuActive >= 0) {
                String url;
                if (authOk) setState(STATE_HTTP);
                if (!timedGame) {
                    url = Ugc.getWapScoreUrl("travel1", Game.globalRecordId_Normal);
                } else {
                    url = Ugc.getWapScoreUrl("travel2", Game.globalRecordId_Timed);
                }
                Game.openWapUrl(url);
            }
            setState(STATE_RECORD_COMMANDS);
        } else if (menuQuestion == Game.httpRecordsWarn) {
            if (menuActive >= 0) {
                setState(STATE_HTTP);
                String[][] scores = Ugc.getHttpScore(timedGame, false);
                if (scores != null) {
                    String[] table = new String[0];
                    for (int i = 0; i < scores.length; ++i) {
                        // Each row holds rank, name, numeric score and a marker. parseInt throws
                        // if the score column is not a number. A "*" marker prefixes the line with
                        // "%*%".
                        table = Game.appendScore(table, ("*".equals(scores[i][3]) ? "%*%" : "") + scores[i][0] + ". " + scores[i][1], Integer.parseInt(scores[i][2]), false);
                    }
                    Game.nextState = STATE_RECORD_COMMANDS;
                    Game.setState(STATE_GLOBAL_SCORE);
                    Game.menuInit(table, Game.nullBack, true);
                } else {
                    // A zero result has no text of its own, so a fixed message is shown instead.
                    if (Ugc.result == 0) {
                        message = Ugc.toText(1);
                    } else {
                        message = Ugc.result();
                    }
                    messageNextState = STATE_RECORD_COMMANDS;
                    setState(STATE_SIMPLE);
                }
            } else {
                setState(STATE_RECORD_COMMANDS);
            }
        } else if (menuQuestion == exitGame) {
            if (menuActive == 0) Main.self.destroyApp(false);
            else setState(STATE_MAIN_MENU);
        } else if (menuQuestion == tfQuestion) {
            if (menuActive == 0) setState(STATE_TELL_A_FRIEND);
            else setState(STATE_MAIN_MENU);
        } else if (menuQuestion == ratingQuestion) {
            if (menuActive >= 0) Game.voteInit(2);
            else Game.setState(STATE_EDITOR);
        } else if (menuQuestion == profileQuestion) {
            if (menuActive == 0) {
                Game.simpleInit();
                Game.openWapUrl(Ugc.getProfileUrl());
            }
            Game.setState(STATE_EDITOR);
        } else if (menuQuestion == awardLostq) {
            if (menuActive >= 0) {
                Game.clearAwards();
                Game.checkAuth("1".equals(Ugc.regParams[3]), true, nextState == STATE_RECORD_UPLOADING);
            } else {
                // Declining restores the credentials kept in regParams. nextState -1 means return
                // to the main menu; any other value is consumed and reset.
                Ugc.login = Ugc.regParams[0];
                Ugc.password = Ugc.regParams[1];
                switch (nextState) {
                    case -1: {
                        Game.setState(STATE_MAIN_MENU);
                        break;
                    }
                    default: {
                        Game.setState(nextState);
                        nextState = -1;
                    }
                }
            }
        } else if (menuQuestion == uploadQuestionq) {
            editorMode = menuActive < 0 ? EM_QUESTIONS : EM_AUTH;
            Game.setState(STATE_EDITOR);
        } else if (menuQuestion == inHi) {
            if (menuActive == 0 && key != 5) {
                if (!Game.enabledYourCraft) {
                    Game.uploadHiScore(Ugc.localName, false);
                } else {
                    Game.uploadHiScore(Game.authOk ? Ugc.login : Ugc.localName, false);
                }
            } else {
                Game.setState(STATE_MAIN_MENU);
            }
        } else if (menuQuestion == soundQ) {
            if (menuActive == 0 && musicOn) {
                music = true;
                sound = false;
            } else if (menuActive == 0 && soundOn) {
                music = false;
                sound = true;
            } else {
                music = false;
                sound = false;
            }
            SoundManager.SoundIsOn = sound || music;
            Game.setState(STATE_MAIN_MENU);
        } else if (menuQuestion == terminate) {
            if (menuActive < 0) {
                Game.setState(STATE_GAME_TYPE);
            } else {
                // Clearing the "g" record and continueAllowed together means the old game cannot
                // be resumed.
                Main.clearRecords("g");
                continueAllowed = false;
                Game.newGame();
                Game.setState(STATE_SELECT_LEVEL);
            }
        } else if (menuQuestion == surefav) {
            if (menuActive >= 0) {
                // Favorites are reloaded first, and all three vectors lose the same index, so they
                // stay parallel before saving. Vector throws if emCursor is out of range.
                Game.loadFavorites();
                favName.removeElementAt(emCursor);
                favData.removeElementAt(emCursor);
                favId.removeElementAt(emCursor);
                Game.saveFavorites();
            }
            Game.setState(STATE_EDITOR);
        } else if (menuQuestion == suremy) {
            if (menuActive >= 0) {
                Game.deleteQuestion(selectedQuestion);
            }
            Game.setState(STATE_EDITOR);
        } else if (menuQuestion == forumq) {
            if (menuActive >= 0 && Ugc.forumUrl != null) {
                Game.openWapUrl(Ugc.forumUrl + "/" + gameID + "/");
            }
            Game.setState(STATE_EDITOR);
        } else if (menuQuestion == resetq) {
            if (menuActive >= 0) {
                if (timedGame) {
                    userTimed = Game.defaultScore();
                } else {
                    userNormal = Game.defaultScore();
                }
                Game.saveOptions();
            }
            Game.setState(STATE_RECORD_COMMANDS);
        } else if (menuQuestion == supportq) {
            if (menuActive >= 0) {
                Main.support = true;
                Main.self.destroyApp(true);
            } else {
                Game.setState(STATE_ABOUT);
            }
        } else {
            Game.loading();
            Game.gameInit(false);
        }
    }

    public static int drawText(Graphics g, String s, int x, int y, int w) {
        return Game.drawTextIMG(g, s, 0, s.length(), x, y, w, null, true);
    }

    public static int drawText(Graphics g, String s, int off, int len, int x, int y, int w) {
        return Game.drawTextIMG(g, s, off, len, x, y, w, null, true);
    }

    public static int drawTextIMG(Graphics g, String s, int off, int len, int x, int y, int w, ImageManager im, boolean center) {
        int b = 0;
        int e = 0;
        int i = off;
        int cw = 0;
        int ew = 0;
        int xoff = 0;
        boolean draw = false;
        boolean tab = false;
        int rightColumn = 0;
        if (im != null) {
            // reserve room for the icon of a right-aligned "\t\<id>" entry
            int patch = s.indexOf("\t\\");
            if (patch >= 0) {
                patch += 2;
                rightColumn = im.animationW(Game.parseInt(s, patch)) + (Game.GRAPHICS_ICON_SHIFT_PATCH ? Game.currentFont.stringWidth("W") : 0);
            }
        }
        // Scans characters from off up to index len, wrapping at tabs, newlines, icon escapes,
        // spaces or width overflow. With g null nothing is drawn, so the call only measures
        // height. The returned y is already one line below the last one: three lines with fh 12
        // from y 0 return 36.
        while (i < len) {
            char c = s.charAt(i);
            switch (c) {
                case '\t': 
                case '\n': 
                case '\\': {
                    draw = true;
                    e = i;
                    ew = cw;
                    break;
                }
                // No break here, so a space falls through and its width is still added. The wrap
                // point e lies after the space, but ew holds the width before it, so trailing
                // spaces are drawn yet ignored when centering.
                case ' ': {
                    e = i + 1;
                    ew = cw;
                }
                default: {
                    cw += Game.currentFont.substringWidth(s, i, 1);
                    break;
                }
            }
            ++i;
            if (i == len) {
                draw = true;
                c = 10;
                e = i;
                ew = cw;
            }
            // rightColumn narrows the wrap width so wrapped text stays clear of the right-aligned
            // icon.
            if (cw >= w - rightColumn) {
                draw = true;
                c = 10;
                // No space or control character since the line began, so the word is cut mid-way
                // at the current character.
                if (e == b) {
                    e = i;
                    ew = cw;
                }
            }
            if (draw) {
                draw = false;
                // Lines outside the screen height are skipped but still advance y, so scrolled
                // text keeps its layout.
                if (g != null && Game.fh + y > 0 && y < H) {
                    if (center) {
                        // For example, w 100 and ew 60 give a 20 pixel left offset.
                        xoff = w - ew >> 1;
                    } else if (tab) {
                        xoff = w - ew;
                    } else {
                        xoff = 0;
                    }
                    Game.currentFont.drawSubstring(g, s, b, e - b, x + xoff, y, 0);
                }
                b = e;
                switch (c) {
                    case '\t': {
                        tab = true;
                        break;
                    }
                    case '\n': {
                        tab = false;
                        y += Game.fh;
                        break;
                    }
                    // The icon id is the decimal number just after the backslash. Its digits are
                    // skipped even when nothing is drawn, so they never show as text.
                    case '\\': {
                        int animId = Game.parseInt(s, i);
                        i = Game.skipInt(s, i);
                        if (g == null || im == null) break;
                        if (animId >= im.animationCount()) break;
                        int yoff = Game.fh - im.animationH(animId);
                        // After a tab the icon is anchored at x + w with anchor 8, so it sits at
                        // the right edge.
                        if (tab) {
                            im.drawAnimation(g, animId, x + w, yoff + y - (Game.defaultFont ? 0 : 0), 8, frame);
                        } else {
                            im.drawAnimation(g, animId, x, yoff + y - (Game.defaultFont ? 0 : 0), 0, frame);
                        }
                        b = i;
                        break;
                    }
                }
                // Width carried into the next line is the part already scanned past the break
                // point, not zero.
                cw = Game.currentFont.substringWidth(s, b, i - b);
            }
        }
        return y;
    }

    private static void menuInit(String[] text, String[] answers, boolean simple) {
        Game.menuText = text;
        Game.menuTextTab = null;
        Game.menuQuestion = null;
        Game.menuAnswers = answers;
        Game.menuSimple = simple;
        Game.menuReset();
    }

    private static void menuInit(String question, String[] answers) {
        Game.menuText = null;
        Game.menuTextTab = null;
        Game.menuQuestion = question;
        Game.menuAnswers = answers;
        Game.menuSimple = false;
        Game.menuReset();
    }

    private static void menuReset() {
        // menuHide is rebuilt on every init, so entries hidden by the caller must be set after
        // menuInit.
        menuActive = Game.restoreCursor(menuText);
        menuHide = null;
        if (Game.menuText != null) {
            Game.menuHide = new boolean[Game.menuText.length];
        }
        // Menu images load lazily and stay cached until menuFree drops them.
        if (imMenu == null) {
            imMenu = new ImageManager("/images/Menu");
        }
        if (Game.menuBack == null) {
            Game.menuBack = ImageManager.load("/images/back_menu", 2);
        }
        // 20 pixels are removed only for non-simple menus with the Android shift patch. Simple
        // menus then override the height with one text line, or two for touch control.
        Game.menuPlaneH = imMenu.animationH(8) - (!(Game.menuSimple || !Game.GRAPHICS_ANDROID_SHIFT_PATCH) ? 20 : 0);
        if (Game.menuSimple) {
            Game.menuPlaneH = Game.needFingerTouchControl ? Game.fh * 2 : Game.fh;
        }
        buttonH = imMenu.animationH(5);
        menuYOff = 0;
        menuScroll = 0;
        menuAutoscroll = true;
        if (Game.menuText != null && Game.menuSimple) {
            Game.menuTextTab = new int[Game.menuText.length];
            Game.menuMaxW1 = 0;
            Game.menuMaxW2 = 0;
            int i = 0;
            while (i < Game.menuText.length) {
                String s = Game.menuText[i];
                // menuTextTab holds the tab index, or -1 when there is none. Column 1 width covers
                // the text before the tab; column 2 covers the tab and everything after it.
                int tabIndex = s.indexOf(9);
                int l = s.length();
                Game.menuTextTab[i] = tabIndex;
                int tab = tabIndex >= 0 ? tabIndex : l;
                Game.menuMaxW1 = Math.max(Game.menuMaxW1, Game.currentFont.substringWidth(s, 0, tab));
                Game.menuMaxW2 = Math.max(Game.menuMaxW2, Game.currentFont.substringWidth(s, tab, l - tab));
                ++i;
            }
        }
    }

    private static void menuFree() {
        Game.menuBack = null;
        imMenu = null;
        Game.menuAnswers = null;
        Game.menuText = null;
        Game.menuHide = null;
        Game.menuTextTab = null;
    }

    private static void drawFrame(Graphics g, boolean hasCorners) {
        Game.imMenu.fill(g, 15, 0, 0, W, 0);
        Game.imMenu.fill(g, 4, 0, H - Game.imMenu.animationH(4), W, 0);
        // Corners are drawn when asked for or in landscape. In help states 12 and 16 the left
        // corner appears only when helpX > 0 and the default font is off.
        if (hasCorners || W > H) {
            if (state != STATE_HELP && state != STATE_HEROTEXT) {
                Game.imMenu.drawAnimation(g, 7, 0, 0, 0, frame);
            } else if (helpX > 0 && !Game.defaultFont) {
                Game.imMenu.drawAnimation(g, 7, 0, 0, 0, frame);
            }
            Game.imMenu.drawAnimation(g, 10, W, 0, 8, frame);
        }
    }

    private static void drawScrolledText(Graphics g, String s, int x, int y, int w, int anchor) {
        ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
        int tw = font.stringWidth(s);
        // Text wider than w is clipped and shifted by calcShift. The clip is then reset to the
        // full screen, so any clip the caller set is lost.
        if (tw > w) {
            g.setClip(x, y, w, font.getHeight());
            int shift = Game.calcShift(tw, w);
            font.drawString(g, s, x - shift, y, 0);
            g.setClip(0, 0, W, H);
        } else {
            // Anchor bit 8 right-aligns the text and bit 1 centers it within w.
            if ((anchor & 8) != 0) {
                x += w - tw;
            }
            font.drawString(g, s, (anchor & 1) != 0 ? x + (w - tw >> 1) : x, y, 0);
        }
    }

    private static void drawButtons(Graphics g, String[] text) {
        // With no labels both button frames are drawn without pointer hit tests.
        if (text == null) {
            imMenu.drawAnimation(g, 5, 0, H, 32, frame);
            Game.imMenu.drawAnimation(g, 6, W, H, 40, frame);
        } else {
            Game.imMenu.getObject(5, 0, 0, menuRect);
            int wlim = imMenu.animationW(6) - 3;
            int y = H - Game.imMenu.animationH(5) + menuRect[1];
            ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
            // On the listed layouts the label is raised so it ends at H. For example, H 128, y 120
            // and font height 12 raise y by 4 to 116.
            if ((Game.smallScreen || Game.gr128x_shift || Game.defaultFont && Game.mediumScreen) && font.getHeight() + y > H) {
                y -= font.getHeight() + y - H;
            }
            int x = Game.tinyScreen ? 0 : 2;
            if (text[0] != null) {
                // A pointer hit on a button frame turns into virtualKey 6 for the left button and
                // 7 for the right.
                if (Game.imMenu.drawAnimation(g, 5, 0, H, 32, frame, pX, pY)) {
                    virtualKey = 6;
                }
                // A label fitting within wlim + 2 pixels is drawn directly; longer ones scroll
                // within wlim.
                if (font.stringWidth(text[0]) <= wlim + 2) {
                    font.drawString(g, text[0], x, y, 0);
                } else {
                    Game.drawScrolledText(g, text[0], x, y, wlim, 0);
                }
            }
            if (text[1] != null) {
                if (Game.imMenu.drawAnimation(g, 6, W, H, 40, frame, pX, pY)) {
                    virtualKey = 7;
                }
                if (font.stringWidth(text[1]) <= wlim + 2) {
                    font.drawString(g, text[1], W - x, y, 8);
                } else {
                    Game.drawScrolledText(g, text[1], W - x - wlim, y, wlim, 8);
                }
            }
        }
    }

    private static void drawBC(Graphics g, String s) {
        ImageFont font = Game.smallScreen ? Game.currentFont : ifMenu;
        // The LG shift patch lifts the text 3 pixels higher above the bottom edge.
        int h = font.getHeight() + (Game.GRAPHICS_SHIFT_LG_PATCH ? 3 : 0);
        int x = 2;
        font.drawString(g, s, x, H - h, 0);
    }


	/**
	 * Pointer drags are turned into virtual up/down keys, one per 20 pixels. The rest of the drag
	 * stays in pointerDY, so a 50 pixel drag gives two steps and keeps 10 for the next frame.
	 */
	private static void menuDraw(Graphics g) {
		if (ScreenCanvas.pointerDragged) {
			if (ScreenCanvas.pointerDY > 20) {
				ScreenCanvas.pointerDY -= 20;
				Game.virtualKey = 2;
			}
			if (ScreenCanvas.pointerDY < -20) {
				ScreenCanvas.pointerDY += 20;
				Game.virtualKey = 1;
			}
		}
		drawImageWithBorder(g, Game.menuBack, Game.W2, Game.H2, 3, 0x654004);
		int tb = Game.imMenu.animationH(15);
		int bb = Game.imMenu.animationH(4);
		if (Game.GRAPHICS_SCROLL_SHIFT_PATCH && menuSimple && (Game.state == STATE_USER_SCORE || Game.state == STATE_GLOBAL_SCORE)) {
			bb += (Game.imMenu.animationH(6) >> 1);
		}
		if (Game.menuText != null) {
			Game.imMenu.getObject(8, 0, 0, menuRect);
			int yOff = menuRect[1];
			if (Game.smallScreen || Game.gr128x_shift) {
				yOff = (yOff >> 1) + 1;
			}
			// The list starts at three quarters of the top bar height. A bar of 40 gives 30.
			int listTop = (tb + tb + tb) >> 2;
			int y = listTop - Game.menuYOff;
			int c1, c2;
			int gap = 4;
			// column layout: text column starts at c1, right-aligned part ends at c2 + gap + menuMaxW2
			if (menuMaxW1 + menuMaxW2 + gap > W - 10 - 10) {
				// If both columns plus the gap do not fit within W minus 20, the left column is
				// pinned at 10. Otherwise they are centered. With W=240, widths 100 and 50 and gap
				// 4, c1 is 43 and c2 is 143.
				c1 = 10;
				c2 = (W - 10) - menuMaxW2 - gap;
			} else {
				c1 = (W - menuMaxW1 - menuMaxW2 - gap) >> 1;
				c2 = c1 + menuMaxW1;
			}
			boolean ignoreFirstClipping = true;
			for (int i = 0; i < menuText.length; i++) {
				if (!menuHide[i]) {
					int element = i == menuActive ? 9 : 8;
					// Autoscroll shifts the target by one row per frame until the active row lies
					// between listTop and the bottom bars.
					if (menuAutoscroll && i == menuActive) {
						if (y - menuScroll < listTop) {
							menuScroll -= menuPlaneH;
						}
						if (y - menuScroll > H - tb - bb - bb) {
							menuScroll += menuPlaneH;
						}
					}
					if (y < Game.H) {
						if (menuSimple) {
							String s = menuText[i];
							int rowH, subY;
							int tab = menuTextTab[i];
							// A negative tab means the row has no right part, so the whole string
							// is the left part.
							if (tab < 0) {
								tab = s.length();
							}
							rowH = needFingerTouchControl ? fh * 2 : fh;
							subY = needFingerTouchControl ? fh2 : 0;
							if (defaultFont) {
							}
							if (defaultFont) {
							}
							if (i == menuActive) {
								g.setColor(0x755014);
								g.fillRect(0, y + yOff, W, rowH);
							}
							if (i != menuActive && s.startsWith("%*%")) {
								g.setColor(0x654004);
								g.fillRect(0, y + yOff, W, rowH);
							}
							int tw = currentFont.substringWidth(s, 0, tab);
							int w = c2 - c1;
							// A row with no right part may use the width up to the far edge of the
							// right column.
							if (tab == s.length()) {
								w = c2 + gap - c1;
								w += menuMaxW2;
							}
							int x0 = 0;
							// A row starting with "%*%" gets its own background. The three marker
							// characters are not drawn.
							if (s.startsWith("%*%")) {
								x0 += 3;
							}
							// Text too wide for its area is clipped. Only the active row is
							// shifted by calcShift. forceUpdate keeps frames coming while it is
							// shifted.
							if (tw > w) {
								Game.forceUpdate = true;
								int tw2 = i == menuActive ? calcShift(tw, w) : 0;
								g.setClip(c1, y + yOff, w, rowH);
								currentFont.drawSubstring(g, s, x0, (tab - x0), c1 - tw2, y + yOff + subY, 0);
								g.setClip(0, 0, Game.W, Game.H);
							} else {
								currentFont.drawSubstring(g, s, x0, (tab - x0), c1, y + yOff + subY, 0);
							}
							currentFont.drawSubstring(g, s, tab, s.length() - tab, c2 + gap + menuMaxW2, y + yOff + subY, 8);
							// A tap on the active row selects it as key 5. A tap on another row
							// only moves the cursor. Taps over the bars or during a drag are
							// ignored.
							if (Game.pX >= 0 && Game.pX < Game.W &&
									Game.pY >= y + yOff && Game.pY < y + yOff + rowH
									&& Game.pY > tb && Game.pY < Game.H - bb && !ScreenCanvas.pointerDragged) {
								if (menuActive == i) {
									Game.virtualKey = 5;
								} else {
									play(SOUND_MENU_MOVE);
									menuActive = i;
									Game.forceUpdate = true;
								}
							}
							y += rowH;
						} else {
							if (Game.GRAPHICS_ANDROID_SHIFT_PATCH && !ignoreFirstClipping) {
								g.setClip(0, y + 20, Game.W, Game.menuPlaneH);
							}
							ignoreFirstClipping = false;
							if (Game.imMenu.drawAnimation(g, element, Game.W2, y, 1, Game.frame, Game.pX, Game.pY) &&
									Game.pY > tb && Game.pY < Game.H - bb && !ScreenCanvas.pointerDragged) {
								if (menuActive == i) {
									Game.virtualKey = 5;
								} else {
									play(SOUND_MENU_MOVE);
									menuActive = i;
									Game.forceUpdate = true;
								}
							}
							if (Game.GRAPHICS_ANDROID_SHIFT_PATCH) {
								g.setClip(0, 0, Game.W, Game.H);
							}
							int textYOff = 0;
							if (defaultFont) {
							}
							int tw = Game.currentFont.stringWidth(Game.menuText[i]);
							int wlim = menuRect[2];
							int wlim2 = wlim + 16 + (Game.largeScreen ? 4 : 0);
							if (i != menuActive && !smallScreen) {
								if (tw > wlim2) {
									int tw2 = 0;
									Game.forceUpdate = true;
									int x = menuRect[0] + ((Game.W - Game.imMenu.animationW(element)) >> 1) - (8 + (Game.largeScreen ? 2 : 0)) - tw2;
									g.setClip(x, y + yOff, wlim2, Game.currentFont.getHeight());
									Game.currentFont.drawString(g, Game.menuText[i], x, y + yOff + textYOff, 4);
									g.setClip(0, 0, Game.W, Game.H);
								} else {
									Game.currentFont.drawString(g, Game.menuText[i], Game.W2, y + yOff + textYOff, 1);
								}
							} else {
								if (tw > wlim) {
									Game.forceUpdate = true;
									int tw2 = i == menuActive ? calcShift(tw, wlim) : 0;
									int x = menuRect[0] + ((Game.W - Game.imMenu.animationW(element)) >> 1);
									g.setClip(x, y + yOff, wlim, Game.currentFont.getHeight());
									Game.currentFont.drawString(g, Game.menuText[i], x - tw2, y + yOff + textYOff, 4);
									g.setClip(0, 0, Game.W, Game.H);
								} else {
									Game.currentFont.drawString(g, Game.menuText[i], Game.W2, y + yOff + textYOff, 1);
								}
							}
							y += Game.menuPlaneH;
						}
					}
				}
			}
		}
		if (Game.menuQuestion != null) {
			int shift = correct(Game.imMenu.animationW(10) >> 1);
			// measure the text height first (no graphics), then draw it vertically centered
			int y = Game.drawText(null, Game.menuQuestion, shift >> 1, 0, Game.W - shift);
			Game.drawText(g, Game.menuQuestion, shift >> 1, Game.H2 - (y >> 1), Game.W - shift);
		}
		Game.drawFrame(g, !menuSimple);
		Game.drawButtons(g, menuAnswers);
		if (Game.menuText != null) {
			int me = 0;
			for (int i = 0; i < menuText.length; i++) {
				if (!menuHide[i]) {
					me += menuPlaneH;
				}
			}
			// me is the hidden part of the list, the furthest scroll offset. For example, 10 rows
			// of 30 with 200 visible gives 100.
			me -= (Game.H - tb - bb);

			int s = arrowShift(Game.frame);
			if (!Game.GRAPHICS_ANDROID_SHIFT_PATCH || Game.state != STATE_MAIN_MENU) {
				// Arrows show only when more rows lie above or below. Tapping one scrolls a row
				// and ends autoscroll.
				if (menuYOff + menuScroll > 0) {
					if (Game.imMenu.drawAnimation(g, 3, Game.W2, (tb >> 1) + s, 3, Game.frame, Game.pX, Game.pY)) {
						menuScroll -= menuPlaneH;
						menuAutoscroll = false;
					}
				}
				if (menuYOff + menuScroll < me) {
					if (Game.imMenu.drawAnimation(g, 0, Game.W2, Game.H - (Game.imMenu.animationH(4) >> 1) - s, 3, Game.frame, Game.pX, Game.pY)) {
						menuScroll += menuPlaneH;
						menuAutoscroll = false;
					}
				}
				// Moves menuYOff a step toward the scroll target each frame. A menuScroll of 64
				// moves 8. A positive remainder below 8 shifts to 0 and is not applied.
				int diff = menuScroll >> 3;
				if (diff != 0) {
					menuYOff += diff;
					menuScroll -= diff;
					Game.forceUpdate = true;
				}
			}
		}
	}

	/**
	 * Steps in the direction of off, skipping hidden entries. If it runs past either end,
	 * menuActive is left unchanged.
	 */
	private static void mv(int from, int off) {
		int target = from + off;
		if (target >= 0 && target < Game.menuText.length) {
			if (menuHide[target]) {
				mv(target, off);
			} else {
				menuActive = target;
				play(SOUND_MENU_MOVE);
				menuAutoscroll = true;
				Game.forceUpdate = true;
			}
		}
	}

	private static boolean menuProcess() {
		// Puts the cursor on the first visible entry at or after the current one when none is
		// selected yet or the selected one is hidden.
		if (menuHide != null && (menuActive == -1 || menuHide[menuActive])) {
			mv(menuActive, 1);
		}
		if (Game.key != 0) {
			if (Game.menuText != null) {
				switch (Game.key) {
					case 1:
						mv(Game.menuActive, -1);
						break;
					case 2:
						mv(Game.menuActive, +1);
						break;
				}
			}
			// Keys 5 and 6 confirm and 7 cancels. A cancel leaves menuActive at -1. Both return
			// true so the caller handles the choice.
			switch (Game.key) {
				case 5:
				case 6:
					play(SOUND_MENU_SELECT);
					storeCursor(Game.menuText, Game.menuActive);
					if (menuQuestion != null) {
						menuActive = 0;
					}
					return true;
				case 7:
					play(SOUND_MENU_SELECT);
					storeCursor(Game.menuText, Game.menuActive);
					menuActive = -1;
					return true;
			}
		}
		return false;
	}

	private static String getQuestion(int i) {
		if (Game.questions == null) {
			Game.questions = loadQuestionArray("/text/questions");
		}
		return Game.questions[i];
	}

	/**
	 * The data is a short mapSize, two shorts that are not used, then per answer a count byte and
	 * that many x,y short pairs. answerIndex is 1-based. Returns the flat x,y array, or null on
	 * read errors, and sets mapSize as a side effect.
	 */
	private static int[] getPoints(int answerIndex) {
		int r[];
		if (Game.points == null) {
			Game.points = StringManager.loadData("/text/points.bin");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Game.points));
		try {
			Game.mapSize = in.readShort();
			in.readShort();
			in.readShort();
			int i = answerIndex - 1;
			// skip the point lists of the preceding answers (two shorts per point)
			for (int skip = 0; skip < i; skip++) {
				int pointsCount = in.read();
				// For example, 3 points skip 12 bytes.
				in.skip(pointsCount << 2);
			}
			int pointsCount = in.read();
			r = new int[pointsCount + pointsCount];
			int off = 0;
			for (int j = 0; j < pointsCount; j++) {
				r[off++] = in.readShort();
				r[off++] = in.readShort();
			}
			in.close();
		} catch (IOException e) {
			r = null;
		}
		return r;
	}

	/**
	 * Tour 3 keeps the values already loaded. Keys use the 1-based tour number, so tour 1 reads
	 * "2_POINTS1". Missing keys give 0.
	 */
	private static void getTourParams(int tour) {
		if (tour == 3) {
			return;
		}
		StringManager.stringManagerLoad("/text/tours_params");
		int i = tour + 1;
		Game.POINTS1 = StringManager.getProperty(i + "_POINTS1", 0);
		Game.POINTS2 = StringManager.getProperty(i + "_POINTS2", 0);
		Game.BONUS1 = StringManager.getProperty(i + "_BONUS1", 0);
		Game.BONUS2 = StringManager.getProperty(i + "_BONUS2", 0);
		Game.BONUS3 = StringManager.getProperty(i + "_BONUS3", 0);
		Game.PASS_POINTS = StringManager.getProperty(i + "_PASS_POINTS", 0);
		Game.BONUS_PASS_POINTS = StringManager.getProperty(i + "_BONUS_PASS_POINTS", 0);
		Game.THINKING_TIME = StringManager.getProperty(i + "_THINKING_TIME", 0);
		Game.LOST_POINTS = StringManager.getProperty(i + "_LOST_POINTS", 0);
		Game.MAX_POINTS = StringManager.getProperty(i + "_MAX_POINTS", 0);
		StringManager.stringManagerFree();
	}

	private static void gameFree() {
		ingame = false;
		Game.imSemitr = null;
		Game.imGame = null;
		Game.commonMap = null;
		Game.nextMap = null;
		Game.currentMap = null;
		Game.sea = null;
		Game.detailMaps = null;
		Game.question = null;
		Game.answerXY = null;
		Flag.free();
		freeCellImages();
		Game.TOUR_MAX_POINTS = null;
	}

	private static void continueGame() {
		loadGameOptions();
		loadLevelParams(true);
		Game.externalLevelName = null;
		Game.externalLevelData = null;
		Game.continueAllowed = true;
	}

	/**
	 * The level arrays hold 21 entries and the set arrays 12. timeLeft takes THINKING_TIME as it
	 * is currently loaded.
	 */
	private static void newGame() {
		continueAllowed = false;
		Game.currentLevel = 0;
		Game.maxLevel = 0;
		Game.externalLevelName = null;
		Game.externalLevelData = null;
		score = 0;
		Game.levelScore = new int[21];
		Game.rightAnswers = new int[21];
		Game.iq = 80;
		Game.iqx = 0;
		awardTourCount = 0;
		awardLevelCount = 0;
		Game.passedLevels = new boolean[21];
		Game.passedSets = new boolean[12];
		Game.awardLevels = new boolean[21];
		Game.awardSets = new boolean[12];
		Game.freeTryCount = Game.freeTryCountMax;
		Game.questionNumber = -1;
		key1Right = 0;
		key2Right = 0;
		Game.repeatAvoid = null;
		Game.timeLeft = Game.THINKING_TIME;
		Game.questionIndex = -1;
		Game.dY = 0;
		Game.dX = 0;
		Game.ssY = 0;
		Game.ssX = 0;
	}

	/**
	 * Progress runs through load in order: 0, 30, 45, 60, 85, then 100. The tour loop overwrites
	 * POINTS1 and the other tour fields, so the current tour's call must come after it.
	 */
	private static void gameInit(boolean continueGame) {
		if (continueGame && !questionsRemains(continueGame)) {
			setState(STATE_SELECT_LEVEL);
		} else {
			Game.load = 0;
			Game.redraw();
			if (Game.imGame == null) {
				Game.imGame = new ImageManager("/images/Game");
				Game.load = 25 + 5;
				Game.redraw();
				// Button and border bounds are set only when the game images are first loaded.
				sBB = H - buttonH;
				if (drawBorder) {
					sBU = Game.imGame.animationH(24);
					sBL = Game.imGame.animationW(1);
					sBR = Game.W - Game.imGame.animationW(1);
				} else {
					sBU = 0;
					sBL = 0;
					sBR = Game.W;
				}
			}

			if (Game.imSemitr == null) {
				Game.imSemitr = new ImageManager("/images/semitr");
			}

			if (Game.sea == null) {
				Game.sea = ImageManager.load("/images/back", 2);
			}

			Game.load = 25 + 20;
			Game.redraw();

			if (externalLevelName == null) {
				TOUR_MAX_POINTS = new int[3];
				for (int i = 0; i < 3; i++) {
					getTourParams(i);
					TOUR_MAX_POINTS[i] = MAX_POINTS;
				}
				getTourParams(tour(currentLevel));
			}

			Game.load = 25 + 35;
			Game.redraw();

			if (externalLevelName == null) {
				getQuestion(0);
			}

			// Only a new game resets the score and draws a question. A continued game keeps the
			// restored ones.
			if (!continueGame) {
				score = 0;
				Game.questionNumber = -1;
				key2Right = 0;
				key1Right = 0;
				gameSelectNextQuestion();
			}
			Game.scoreString = Integer.toString(score);
			Game.load = 25 + 60;
			Game.redraw();
			// In a normal game with the question already answered, gameEnd decides. If it returns
			// true, the state is not switched to 6.
			if (answer && Game.externalLevelName == null) {
				if (gameEnd()) {
					Game.load = 25 + 75;
					Game.redraw();
					return;
				}
			} else {
				gameLoadQuestion();
				preinit(continueGame);
				if (!Game.GRAPHICS_PERMANENT_MAP_PATCH) {
					Game.currentMap = gameLoadMap();
				} else {
					Game.currentMap = gameLoadMapExtreme(continueGame);
				}
				scrollToCenter();
			}
			createCellImages(Math.max(Game.W, Game.H));
			if (Game.externalLevelName == null) {
				Game.continueAllowed = true;
			}
			Game.load = 25 + 75;
			Game.redraw();
			Game.ingame = true;
			Game.frame2 = 0;
			Game.setState(STATE_GAME);
		}
	}

	// sets a flag, growing the array by resizeStep when index is out of range
	private static boolean[] changeBit(boolean[] bits, int index, int resizeStep, boolean value) {
		if (bits == null || bits.length <= index) {
			boolean[] old = bits;
			bits = new boolean[index + resizeStep];
			if (old != null) {
				for (int i = 0; i < old.length; i++) {
					bits[i] = old[i];
				}
			}
		}
		bits[index] = value;
		return bits;
	}

	/**
	 * A null array or an index past its end reads as false.
	 */
	private static boolean isSet(boolean[] bits, int index) {
		return bits != null && bits.length > index ? bits[index] : false;
	}

	/**
	 * Makes at most max minus min draws. The first unmarked value is marked and returned. If every
	 * draw hits a marked value, min is returned.
	 */
	private static int randomAvoidRepeat(int min, int max) {
		int range = max - min;
		for (int i = 0; i < range; i++) {
			int r = getRandom(min, max);
			if (!isSet(Game.repeatAvoid, r)) {
				Game.repeatAvoid = changeBit(Game.repeatAvoid, r, 32, true);
				return r;
			}
		}
		return min;
	}

	/**
	 * Clears the marks for min up to max, not including max, so those values can be drawn again.
	 */
	private static void randomZero(int min, int max) {
		for (int i = min; i < max; i++) {
			Game.repeatAvoid = changeBit(Game.repeatAvoid, i, 32, false);
		}
	}

/*-----------------------------------------------------------------------------------------------------------*/
   /* Таймлайн игры.                                                                                            */
   /*-----------------------------------------------------------------------------------------------------------*/

    private static String endMessage(char mode, int add, String zero) {
        // Builds the end-of-round text as lines of "label\tvalue" rows separated by '\n'. Mode 'E'
        // follows the last level, 'O' a failed level, 'L' a passed level and 'X' an external
        // level; any other mode yields only the shared trailing rows.
        StringBuffer stringbuffer = new StringBuffer();
        if (mode == 'E') {
            stringbuffer.append(gameEnd);
            stringbuffer.append("\t\\");
            stringbuffer.append(42);
            stringbuffer.append('\n');
            boolean flag = false;
            // Spanish on small or large screens puts the total on its own row under a "score:"
            // heading instead of one "score\tvalue" row.
            if (langID.compareTo("es") == 0 && (smallScreen || largeScreen))    flag = true;
            if (!flag) {
                stringbuffer.append(sScore);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());
            } else {
                stringbuffer.append(sScore + ":");
                stringbuffer.append('\n');
                stringbuffer.append("" + sTotal);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());
            }
		} else if (mode == 'O') {
            stringbuffer.append(gameOver);
            stringbuffer.append("\t\\");
            stringbuffer.append(41);
            stringbuffer.append('\n');
            if (langID.compareTo("tc") == 0 && (normalScreen || W == 320)) {
                stringbuffer.append(sPassPoints);
                stringbuffer.append('\t');
                stringbuffer.append(PASS_POINTS);
                stringbuffer.append('\n');
                stringbuffer.append(sScore + ": " + sCurrent);
                stringbuffer.append('\t');
                // The caller has already added the bonus to score, so score - add is the score
                // before the bonus. For example, a score of 60 with a bonus of 10 shows 50 here.
                stringbuffer.append(score - add);
                stringbuffer.append('\n');
                stringbuffer.append(sScore + ": " + sTotal);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());
            } else {
                stringbuffer.append(sScore + ":");
                stringbuffer.append('\n');
                boolean flag = false;
                if (langID.compareTo("en") == 0 && smallScreen) flag = true;
                // Without the flag the sub-rows get a leading space as an indent under the
                // "score:" heading.
                stringbuffer.append((flag ? "" : " ") + sPassPoints);
                stringbuffer.append('\t');
                stringbuffer.append(PASS_POINTS);
                stringbuffer.append('\n');
                stringbuffer.append((flag ? "" : " ") + sCurrent);
                stringbuffer.append('\t');
                stringbuffer.append(score - add);
                stringbuffer.append('\n');
                stringbuffer.append((flag ? "" : " ") + sTotal);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());

            }
		} else if (mode == 'L') {
            stringbuffer.append(sLevel);
            stringbuffer.append(' ');
            stringbuffer.append(currentLevel + 1);
            stringbuffer.append("\t\\");
            stringbuffer.append(42);
            stringbuffer.append('\n');
			if (langID.compareTo("tc") == 0 && (normalScreen || W == 320)) {
                stringbuffer.append(sScore + ": " + sCurrent);
                stringbuffer.append('\t');
                stringbuffer.append(score - add);
                stringbuffer.append('\n');
                stringbuffer.append(sScore + ": " + sBonus);
                stringbuffer.append('\t');
                stringbuffer.append(add);
                stringbuffer.append('\n');
                stringbuffer.append(sScore + ": " + sTotal);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());
			} else {
                stringbuffer.append(sScore + ":");
                stringbuffer.append('\n');
                boolean flag = false;
                if (langID.compareTo("es") == 0 && smallScreen) flag = true;
                stringbuffer.append((flag ? "" : " ") + sCurrent);
                stringbuffer.append('\t');
                stringbuffer.append(score - add);
                stringbuffer.append('\n');
                stringbuffer.append((flag ? "" : " ") + sBonus);
                stringbuffer.append('\t');
                stringbuffer.append(add);
                stringbuffer.append('\n');
                stringbuffer.append((flag ? "" : " ") + sTotal);
                stringbuffer.append('\t');
                stringbuffer.append(currentScore());
			}
		} else if (mode == 'X') {
			String externalLevelName = Game.externalLevelName;
			if (Game.GRAPHICS_TESTTEXT_CUT_PATCH && externalTest) {
				final int limit = 64;
				if (externalLevelName.length() > limit) {
					// Keeps the first 60 characters and adds " ...", so the result is exactly 64
					// characters long.
					externalLevelName = externalLevelName.substring(0, limit - 4) + " ...";
				}
			}
            stringbuffer.append(externalLevelName);
            stringbuffer.append("\t\\");
            stringbuffer.append(42);
            stringbuffer.append('\n');
            if (!externalTest) {
                stringbuffer.append(sScore);
                stringbuffer.append('\t');
                stringbuffer.append(score);
            }
        }
        stringbuffer.append('\n');
        // The local name above lives only inside the 'X' block, so this reads the static field.
        // The IQ row appears only for built-in levels, and only when it is non-zero.
        if (externalLevelName == null && (iq + iqx) != 0) {
            stringbuffer.append(sIQ);
            stringbuffer.append('\t');
            stringbuffer.append(iq + iqx);
            stringbuffer.append('\n');
        }
        if (!externalTest) {
            stringbuffer.append('\\');
            stringbuffer.append(smallScreen || Game.gr128x_shift ? 42 : 38);
            stringbuffer.append('\t');
            stringbuffer.append(key2Right);
            stringbuffer.append('\n');
            stringbuffer.append('\\');
            stringbuffer.append(smallScreen || Game.gr128x_shift ? 41 : 40);
            stringbuffer.append('\t');
            // Questions asked minus those answered right on the second key.
            stringbuffer.append(questionNumber - key2Right);
            stringbuffer.append('\n');
        }
        return stringbuffer.toString();
    }

    private static int currentScore() {
        return calcBest(levelScore);
    }

    /**
     * Records under the login only when one is set and authorized, otherwise under the local name.
     * It saves only when the score made the table.
     */
    private static void addToHiscore() {
        if (inHiScore) {
            if (timedGame)  userTimed = appendScore(userTimed, (checkNullString(Ugc.login) || !authOk ? Ugc.localName : Ugc.login), currentScore(), true);
            else            userNormal = appendScore(userNormal, (checkNullString(Ugc.login) || !authOk ? Ugc.localName : Ugc.login), currentScore(), true);
            saveOptions();
        }
    }

    private static int calcIQ(int timedGame, boolean lose, boolean openQuestionSet, int currentLevel) {
		// IQ never starts below 80.
		if (iq < 80) iq = 80;
		if (!lose) {
			// Only the first pass of a question set raises IQ: +5, and +5 more when this completes
			// the tour. A win also clears any consolation bonus from earlier losses.
			if (openQuestionSet) {
				iqx = 0;
				iq += 5;
				if (isTourComplete(currentLevel)) iq += 5;
				// IQ keeps one best value per mode: index 0 is untimed and 1 is timed.
				Game.IQ[timedGame] = Math.max(Game.IQ[timedGame], iq);
			}
		} else {
            int percent = 0;
            int scoresPl = 0;
            int scoresM = 0;
            int score[] = new int[levelScore.length];
            System.arraycopy(levelScore, 0, score, 0, score.length);
            for (int i = 0; i < score.length; i++) {
                int t = tour(i);
                scoresPl += score[i];
                // Maximum points count only for passed levels, while earned points are summed over
                // all levels.
                scoresM += passedLevels[i] ? TOUR_MAX_POINTS[t] : 0;
            }
            // The guard avoids dividing by zero when no level has been passed, which leaves
            // percent at 0.
            if (scoresM > 0) percent = (scoresPl) * 100 / scoresM;
            if (percent == 0) {
                iqx = 0;
            } else {
                // Integer percent maps to a bonus of 1 (0–25), 2 (26–50), 3 (51–75) or 4 (76+).
                // For example, 120 of 300 points is 40%, giving 2. The bonus only grows here and
                // is reset only by a 0% loss or a win.
                iqx = Math.max(iqx, percent < 26 ? 1 : (percent >= 26 && percent < 51) ? 2 : (percent >= 51 && percent < 76) ? 3 : 4);
            }
            Game.IQ[timedGame] = Math.max(Game.IQ[timedGame], iq + iqx);
        }
        return iq + iqx;
	}

	private static void nextLevel() {
		answer = false;
		diaover = false;
		int bonus = 0;
		winAwardIndex = -1;
		winAwardCount = 0;
		// Seven questions per level: all 7 right on the second key gives BONUS3, 6 gives BONUS2,
		// and all 7 right on the first key gives BONUS1.
		if (key2Right == 7) bonus = BONUS3;
		else if (key2Right == 6) bonus = BONUS2;
		else if (key1Right == 7) bonus = BONUS1;
		rightAnswers[currentLevel] = Math.max(key2Right, rightAnswers[currentLevel]);
		// The stored level score is the best ever including the bonus, so a weaker replay never
		// lowers it.
		levelScore[currentLevel] = Math.max((score + bonus), levelScore[currentLevel]);
        int tg = timedGame ? 1 : 0;
        score += bonus;
		String tableScores[] = timedGame ? userTimed : userNormal;
		boolean calcAwards = false;
		if (!hasAllGameAwards()) {
			// Any level without all 7 right resets the all-correct streak counters: 21 levels and
			// 12 sets.
			if (key2Right < 7) {
				awardLevelCount = 0;
				awardLevels = new boolean[21];
				awardTourCount = 0;
				awardSets = new boolean[12];
			} else {
				if (!awardLevels[currentLevel]) {
					awardLevelCount++;
					awardLevels[currentLevel] = true;
					calcAwards = true;
				}
			}
		}
		if (!passedLevels[currentLevel]) passedLevels[currentLevel] = true;
		int tourBase = tour(currentLevel);
		// Falling below PASS_POINTS ends the run, and continuing is disabled.
		if (score < PASS_POINTS) {
            continueAllowed = false;
			diaover = true;
            calcIQ(tg, true, false, currentLevel);
			message = endMessage('O', 0, null);
            // Free tries are used first. The test reads the value before the decrement.
            if (freeTryCount-- > 0) messageNextState = 38;
			else if (gamepay) messageNextState = 39;
			else {
                inHiScore = highEnough(tableScores, currentScore());
                addToHiscore(inHiScore);
                // Goes to state 14 when the player is past level 0 but no level is unlocked yet.
                if (currentLevel > 0 && maxLevel == 0) messageNextState = STATE_DIAGRAM;
				else messageNextState = diagramNextState;
			}
			saveOnGameInter();
			overwriteTrack = MUSIC_OVER;
			setState(STATE_MESSAGE);
		} else {
			boolean isFirstRun = false;
			// isFirstRun is true only the first time this set is passed, so IQ for a set is
			// granted once.
			if (!passedSets[setIndexes[currentLevel]]) passedSets[setIndexes[currentLevel]] = isFirstRun = true;
			boolean lastInTour = isTourComplete(currentLevel);
			if (!hasAllGameAwards()) {
				if (key2Right == 7 && !awardSets[setIndexes[currentLevel]]) {
					awardSets[setIndexes[currentLevel]] = true;
					boolean awardTour = true;
					// A tour counts for awards only when all four of its sets have been cleared
					// with 7 right.
					for (int i = tourBase * 4; i < tourBase * 4 + 4; i++) {
						if (awardSets[i]) continue;
						awardTour = false;
						break;
					}
					if (awardTour) {
						awardTourCount++;
						calcAwards = true;
					}
				}
				if (calcAwards) winAwardCount = calcAwards(currentLevel);
			}
			calcIQ(tg, false, isFirstRun, currentLevel);
			message = endMessage('L', bonus, null);
			currentLevel = nextLevel(currentLevel);
			if (currentLevel < 21) {
				int ml = currentLevel + levelsAccessible(currentLevel);
				// maxLevel only ever grows, so replaying an early level never locks later ones.
				if (ml > maxLevel) maxLevel = ml;
			}
			if (currentLevel >= 21) {
				continueAllowed = false;
				// After the last level the 'E' message replaces the 'L' message built above.
				message = endMessage('E', 0, null);
				if (winAwardCount > 0) {
					if (Game.authOk) {
						// When authorized, the award message leads to state 34, and nextState
						// holds where to go after it.
						messageNextState = STATE_SYNC_AWARDS;
						nextState = STATE_DIAGRAM;
					}
					else messageNextState = STATE_DIAGRAM;
				} else messageNextState = STATE_DIAGRAM;
				inHiScore = highEnough(tableScores, currentScore());
				addToHiscore(inHiScore);
				saveOnGameInter();
				if (MMAPI_SAGEM_LITE_TRACK_PATCH) overwriteTrack = MUSIC_VICTORY;
				else overwriteTrack = MUSIC_HYMN;
				// State 40 shows newly won awards before the message; otherwise the message shows
				// directly.
				if (winAwardCount > 0) setState(STATE_AWARD_MESSAGE);
				else setState(STATE_MESSAGE);
			} else {
				saveOnGameInter();
				overwriteTrack = MUSIC_VICTORY;
				if (winAwardCount > 0) {
					if (Game.authOk) {
						messageNextState = STATE_SYNC_AWARDS;
						nextState = lastInTour ? STATE_DIAGRAM : STATE_SELECT_LEVEL;
					}
					else messageNextState = lastInTour ? STATE_DIAGRAM : STATE_SELECT_LEVEL;
				} else  messageNextState = lastInTour ? STATE_DIAGRAM : STATE_SELECT_LEVEL;
				diagramNextState = STATE_SELECT_LEVEL;
				if (winAwardCount > 0) setState(STATE_AWARD_MESSAGE);
				else setState(STATE_MESSAGE);
			}
		}
	}

	/**
	 * One character per award: '1' means owned. Indices 0–3 are game awards and 4–6 are online
	 * awards.
	 */

	private static boolean hasAward(int award) {
        return awards.charAt(award) == '1';
    }

	private static boolean hasAwards() {
        return awards.indexOf('1') > -1;
    }

    private static boolean hasAllGameAwards() {
        return awards.startsWith("1111");
    }

    private static boolean hasAllOnlineAwards() {
        return awards.endsWith("111");
    }

    private static void clearAwards() {
		Game.awards = "0000000";
        Game.awardsIsSync = false;
    }

	/**
	 * Returns -1 when all game awards are held, otherwise the number newly won. winAwardIndex is
	 * set to the lowest new index. Awards: 0 for one full tour, 1 for more than 6 straight
	 * all-correct levels, 2 for two tours, 3 for three tours.
	 */
	private static int calcAwards(int currentLevel) {
		if (hasAllGameAwards()) return -1;
		winAwardIndex = -1;
		winAwardCount = 0;
		if (awardTourCount > 0 || awardLevelCount > 6) {
			char awards[] = Game.awards.toCharArray();
			if (!hasAward(0) && awardTourCount > 0) {
				winAwardIndex = 0;
				winAwardCount++;
				awards[0] = '1';
			}
			if (!hasAward(1) && awardLevelCount > 6) {
				if (winAwardIndex == -1) winAwardIndex = 1;
				winAwardCount++;
				awards[1] = '1';
			}
			if (!hasAward(2) && awardTourCount > 1) {
				if (winAwardIndex == -1) winAwardIndex = 2;
				winAwardCount++;
				awards[2] = '1';
			}
			if (awardTourCount > 2) {
				if (winAwardIndex == -1) winAwardIndex = 3;
				winAwardCount++;
				awards[3] = '1';
			}
            if (winAwardIndex > -1) {
                Game.awards = new String(awards);
                // Any change clears the sync flag so the new string is sent again.
                Game.awardsIsSync = false;
            }
		}
		return winAwardCount;
	}

    /**
     * Thresholds are 5, 7 and 9 uploaded questions. Returns the highest newly won index, or -1,
     * and saves only when something changed.
     */
    private static int calcOnlineAwards() {
        // Награды за вопросы, добавленные в базу
        if (uploadedQuestionCount < 5 || hasAllOnlineAwards()) return -1;
        int winAwardIndex = -1;
        char awards[] = Game.awards.toCharArray();
        if (uploadedQuestionCount >= 5 && !hasAward(4)) {
            winAwardIndex = 4;
            awards[4] = '1';
        }
        if (uploadedQuestionCount >= 7 && !hasAward(5)) {
            winAwardIndex = 5;
            awards[5] = '1';
        }
        if (uploadedQuestionCount >= 9 && !hasAward(6)) {
            winAwardIndex = 6;
            awards[6] = '1';
        }
        if (winAwardIndex > -1) {
            Game.awards = new String(awards);
            Game.awardsIsSync = false;
            saveRecordOptions();
        }
        return winAwardIndex;
    }

	private static void addToHiscore(boolean inHiScore) {
        // A zero total adds no entry and goes to state 2.
        if (currentScore() > 0) {
            if (!authOk) {
                if (hideNetwork || !enabledYourCraft) {
                    if (checkNullString(Ugc.localName)) {
                        diagramNextState = STATE_SUBMIT_SCORE;
                    } else {
                        addToHiscore();
                        diagramNextState = STATE_USER_SCORE;
                    }
                } else {
                    // With the network available, an unauthorized player goes to state 31 and
                    // nothing is added here. State 28 is used only when no name is known at all.
                    if (checkNullString(Ugc.localName) && checkNullString(Ugc.login)) {
                        diagramNextState = STATE_SUBMIT_SCORE;
                    } else {
                        diagramNextState = STATE_RECORD_UPLOADING;
                    }
                }
            } else {
                addToHiscore();
                diagramNextState = STATE_USER_SCORE;
            }
        } else {
            diagramNextState = STATE_MAIN_MENU;
        }
	}

    private static boolean externalVote = false;

	private static void externalEnd() {
		resetKeyboard();
		// Votes are uploaded only for a played external level, never in test mode.
		if (externalVote && !externalTest) uploadVote();
 		message = endMessage('X', 0, null);
		messageNextState = STATE_EDITOR;
		if (externalTest) {
			editorMode = EM_QCMENU;
			externalTest = false;
 		} else if (!externalVote) {
			editorMode = EM_LEVEL_COMPLETE;
		} else {
 			messageNextState = STATE_GET_FREE_QUESTION;
			externalVote = false;
		}
		setState(STATE_MESSAGE);
	}

	/**
	 * With first set the counter is checked without advancing; otherwise it is pre-incremented.
	 * Test mode allows exactly one question, and built-in levels allow 7.
	 */
	private static boolean questionsRemains(boolean first) {
		return externalLevelName != null ?
			(externalTest ? (++questionNumber < 1) :
				(first ? questionNumber < eQuestions.size() :
					++questionNumber < eQuestions.size())) :
						first ? questionNumber < 7 : ++questionNumber < 7;
	}

	/**
	 * Returns false when the level or external set has just ended and a follow-up state was
	 * entered.
	 */
	private static boolean gameSelectNextQuestion() {
		boolean result = true;
		if (externalLevelName != null) {
			if (!questionsRemains(false)) {
				externalEnd();
				result = false;
			}
		} else {
			if (!questionsRemains(false)) {
				// When the level ends, the randomizer range is cleared before the level is scored.
				randomZero(questionIndexMin, questionIndexMax + 1);
				nextLevel();
				result = false;
			} else {
				questionIndex = randomAvoidRepeat(questionIndexMin, questionIndexMax + 1);
			}
		}
		return result;
	}

	private static void preinit(boolean keyReset) {
		// With keyReset the first key and the remaining time are kept, so a retry within the same
		// question does not refill the timer.
		if (!keyReset) key1 = 0;
		key2 = 0;
		cursorJ = 1;
		cursorI = 1;
		frame = 0;
		// External levels are never timed.
		if (Game.externalLevelName != null) timedGame = false;
		if (!keyReset) timeLeft = THINKING_TIME;
		zoom = false;
		answer = false;
		play(SOUND_QUESTION);
	}

	private static void gameLoadQuestion() {
		if (externalLevelName != null) {
			// Test mode shows the question chosen in the editor instead of the running counter.
			int index = externalTest ? Game.selectedQuestion : Game.questionNumber;
			question = (String) eQuestions.elementAt(index);
			flag = false;
			answerXY = (int[]) eAnswers.elementAt(index);
			mapSize = 14400;
			mapIndex = 1;
		} else {
			question = getQuestion(questionIndex);
			// Questions 280–412 use flag images, loaded by offset 0–132; all others release them.
			flag = questionIndex >= 280 && questionIndex <= 412;
			if (flag) Flag.load(questionIndex - 280);
			else Flag.free();
			answerXY = getPoints(questionIndex);
		}
	}

    private static void loadLevelParams(boolean fromPlay) {
        StringManager.stringManagerLoad("/text/levels");
        // Property keys are one-based, so level 0 reads "B1_CAT", "B1_MAP" and so on.
        String lk = "B" + (currentLevel + 1) + "_";
        String cat = StringManager.getProperty(lk + "CAT");
        mapIndex = StringManager.getProperty(lk + "MAP", 1);
        questionIndexMin = StringManager.getProperty(lk + "L", 0);
        questionIndexMax = StringManager.getProperty(lk + "R", 0);
        // The level table is released before the categories table is loaded.
        StringManager.stringManagerFree();
        if (!fromPlay) {
            StringManager.stringManagerLoad("/text/categories");
            setState(STATE_QUESTION);
            menuInit(
                    sLevel + " " + (currentLevel + 1) + '\n' + sQuestions + " 7\n" + StringManager.getProperty(cat, true),
                    startNull
            );
            StringManager.stringManagerFree();
        }

        if (mapIndex == 5 || mapIndex == 2) {
            try {
                // A missing or unparsable entry throws and is caught, setting the flag the same
                // way a positive value does.
                int i = Integer.parseInt((String) $dprops.get(new String(CRC32_DEFENCE_KEY)));
                if (i > 0) {
                    CRC32AndroidDefenceCrashed = 1;
                }
            } catch (Exception e) {
                CRC32AndroidDefenceCrashed = 1;
            }
        }
    }

	private static void scrollToCenter() {
		sX = W2 - (Q3 >> 1);
        // The shift binds after the sums, so this is (sBB + sBU - Q3) / 2. For example, 300 + 20 -
        // 100 gives 110.
        sY = sBB + sBU - Q3 >> 1;
        shiftMap();
	}


	/**
	 * Tries the nine offsets in shiftTests and keeps the one that puts the fewest answer points
	 * within b pixels of the inner grid lines Q and Q2 on either axis. Ties keep the earlier
	 * offset, so 0,0 wins when nothing is better. Example: with Q=40 the band is 36..44, and a
	 * point at local x=42 leaves it under a +5 shift (47).
	 */
	private static void shiftMap() {
		int b = 5;
		
		int minHits = Integer.MAX_VALUE;
		int bestTT = 0;
		for (int tt = 0; tt < shiftTests.length; tt++, tt++) {
			shiftX = shiftTests[tt];
			shiftY = shiftTests[tt+1];
			
			int onBorder = 0;
			for (int i = 0; i < answerXY.length; i++, i++) {
				int x = toLocalX(answerXY[i]);
				int y = toLocalY(answerXY[i + 1]);
				
				if (x > Q - b && x < Q + b)
					onBorder++;
				if (y > Q - b && y < Q + b)
					onBorder++;
				if (x > Q2 - b && x < Q2 + b)
					onBorder++;
				if (y > Q2 - b && y < Q2 + b)
					onBorder++;
			}
			
			// Strict less-than keeps the earliest of equally good offsets.
			if (onBorder < minHits) {
				minHits = onBorder;
				bestTT = tt;
			}
		}
		
		shiftX = shiftTests[bestTT];
		shiftY = shiftTests[bestTT+1];
	}

	private static void test(Graphics g) {
		buf.setLength(0);
		
		String s = new String($dcodes);
		
		if (ifMenu != null) {
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, W, ifMenu.getHeight());
			g.setColor(0x00FF0000);
			if(s != null) ifMenu.drawString(g, s, 1, 1, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * The whole map is cached in commonMap. mapFile records which mapIndex was loaded and is reset
	 * to -1 after a detail map, so a later call reloads it. Example: a width of 120 gives Q=40,
	 * Q2=80, Q3=120 and q2=20.
	 */
	static private Image gameLoadMap() {
		Image r;
		if (key1 == 0) {
			if (commonMap != null) {
				r = commonMap;
			} else if (mapFile == mapIndex && currentMap != null) {
				r = currentMap;
			} else {
				if (!ImageManager.hasPacked) {
					r = ImageManager.load("/images/maps/"+mapIndex);
				} else {
					r = ImageManager.load("/images/maps", ""+mapIndex);
				}
				mapFile = mapIndex;
			}
			commonMap = r;
		} else {
			if (!ImageManager.hasPacked) {
				r = ImageManager.load("/images/maps/"+mapIndex+"/"+key1);
			} else {
				r = ImageManager.load("/images/maps-"+mapIndex, ""+key1);
			}
			mapFile = -1;
		}
			Q = r.getWidth() / 3;
			Q2 = Q + Q;
			Q3 = Q + Q + Q;
			q2 = Q >> 1;
        return r;
    }

	/**
	 * Same as gameLoadMap, except the nine detail maps are loaded together once and then served
	 * from detailMaps. exceptionDetails records each load step.
	 */
	static private Image gameLoadMapExtreme(boolean continueGame) {
		exceptionDetails += key1 + " " + mapIndex + " ";
		Image r;
		if (key1 == 0) {
			if (commonMap != null) {
				r = commonMap;
			} else if (mapFile == mapIndex && currentMap != null) {
				r = currentMap;
			} else {
				if (!ImageManager.hasPacked) {
					r = ImageManager.load("/images/maps/"+mapIndex);
				} else {
					r = ImageManager.load("/images/maps", ""+mapIndex);
				}
				mapFile = mapIndex;
				exceptionDetails += "CM! ";
			}
			commonMap = r;

			// load all detail maps
			if (detailMaps == null) {
				detailMaps = new Image[9];
				for (int i = 0; i < detailMaps.length; i++) {
					if (!ImageManager.hasPacked) {
						detailMaps[i] = ImageManager.load("/images/maps/"+mapIndex+"/"+(i+1));
					} else {
						detailMaps[i] = ImageManager.load("/images/maps-"+mapIndex, ""+(i+1));
					}
					exceptionDetails += "DM" + (i + 1) + " ";
				}
			}
		} else {
			mapFile = -1;

			// if continue game - load detail maps
			if (continueGame && detailMaps == null) {
				detailMaps = new Image[9];
				for (int i = 0; i < detailMaps.length; i++) {
					if (!ImageManager.hasPacked) {
						detailMaps[i] = ImageManager.load("/images/maps/"+mapIndex+"/"+(i+1));
					} else {
						detailMaps[i] = ImageManager.load("/images/maps-"+mapIndex, ""+(i+1));
					}
					exceptionDetails += "DMc" + (i + 1) + " ";
				}
			}

			// key1 '1'..'9' selects detailMaps[0..8]; for example, '5' gives index 4.
			// Integer.parseInt throws for a non-digit key1.
			r = detailMaps [Integer.parseInt("" + key1) - 1];
		}

			Q = r.getWidth() / 3;
			Q2 = Q + Q;
			Q3 = Q + Q + Q;
			q2 = Q >> 1;
        return r;
    }


	private static void timeout() {
		answer = true;
		rightAnswer = false;		
		getHilight();
		frame = 0;		
	}


	private static int frame = 0;
	private static boolean answer = false;
	private static boolean rightAnswer = false;


	private static void checkAnswer() {
		// The result is 0 to zoom into a cell, greater than 0 when the answer is right, and below
		// 0 when it is wrong.
		int r = checkAnswer(key1, key2);
		if (r == 0) {
			//case: answer has caused zoom
			zoom = true;
			play(SOUND_ENLARGEMAP2);
			
			frame = 0;
			if (!GRAPHICS_PERMANENT_MAP_PATCH) {
				nextMap = gameLoadMap();
			} else {
				nextMap = gameLoadMapExtreme(false);
			}
			gc();
		} else {
			
			answer = true;
			rightAnswer = r > 0;
			getHilight();
			
			frame = 0;

			if (rightAnswer) {
				play(SOUND_RIGHT);
				key1Right++;
				key2Right++;
				score += POINTS1 + POINTS2; // get points
				if (timedGame) {
					score += timeLeft;
				}
				scoreString = Integer.toString(score);
			} else {
				play(SOUND_WRONG2);
				// A wrong answer in a second-level cell still means the first-level cell was
				// right, so it earns POINTS1. Either way play steps back one level.
				if (key2 != 0) {
					key1Right++;
					
					score += POINTS1;
					scoreString = Integer.toString(score);
				}
				
					if (key2 != 0) {
						key2 = 0;
					} else {
						key1 = 0;
					}
			}
			
			scrollToFlags();
		}
	}
	
	/**
	 * Fills with color every part of the screen the image leaves uncovered, after adjusting for
	 * the anchor. l and b are the right and bottom edges. A null image fills the whole screen.
	 */
	private static void drawImageWithBorder(Graphics g, Image i, int x, int y, int anchor, int color) {
		if(i==null) {
			g.setColor(color);
			g.fillRect(0, 0, W, Game.H);
			return;
		}
		int w = i.getWidth();
		int h = i.getHeight();
		int l = x + w;
		int b = y + h;
		
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
			l -= w >> 1;
		}
		
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
			l -= w;
		}
		
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h >> 1;
			b -= h >> 1;
		}
		
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
			b -= h;
		}
		
		g.setColor(color);
		
		if (x > 0) {
			g.fillRect(0, 0, x, Game.H);
		}
		if (y > 0) {
			g.fillRect(0, 0, Game.W, y);
		}
		if (l < W) {
			g.fillRect(l, y, W - l, Game.H - y);
		}
		if (b < Game.H) {
			g.fillRect(x, b, Game.W - x, Game.H - b);
		}
		
		g.drawImage(i, x, y, 0);
	}
	
	private static int toLocalX(int x) {
		int i = 0;
		
		if (key1 != 0) {
			// Inside a cell the map is scaled three times, then shifted left by that cell's
			// column. Example: mapSize 900, width 120, key1 '5', x=450 gives 180-120 = 60.
			i = (currentMap.getWidth() * x * 3 / mapSize -  Q3 * charX(key1));
		} else {
			i = currentMap.getWidth() * x / mapSize;
		}
	
		return shiftX + i;
	}
	
	private static int toLocalY(int y) {
		int i = 0;
		
		if (key1 != 0) {
			i = (currentMap.getHeight() *  y * 3 / mapSize - Q3 * charY(key1));
		} else {
			i = currentMap.getHeight() * y / mapSize;
		}
	
		return shiftY + i;
	}
	
	private static int toGlobalX(int x) {
		// Division binds before the shift. With mapSize 900 and width 120 this is (900/120)>>1 =
		// 3, which lands the result mid-pixel.
		int halfPix = mapSize / currentMap.getWidth() >> 1;
		int i =	0;
		
		if (key1 != 0) {
			i =  (mapSize * (x) / (currentMap.getWidth() * 3) +  mapSize / 3 * charX(key1) + halfPix);
		} else {
			i =  (mapSize * (x) / (currentMap.getWidth()) + halfPix); 
		}
		
		return i;
	}
	
	private static int toGlobalY(int y) {
		int halfPix = mapSize / currentMap.getHeight() >> 1;
		int i =	0;
		
		if (key1 != 0) {
			i =  (mapSize * (y) / (currentMap.getHeight() * 3) +  mapSize / 3 * charY(key1) + halfPix);
		} else {
			i =  (mapSize * (y) / (currentMap.getHeight()) + halfPix); 
		}
		
		return i;
	}
	
	/**
	 * Keys '1'..'9' form a row-major 3x3 grid. Any other char maps to column or row 0.
	 */
	private static int charX(char c) {
		int i = 0;
		switch (c) {
			case '2': case '5': case '8': i = 1; break;
			case '3': case '6': case '9': i = 2; break;
		}
		return i;
	}

	private static int charY(char c) {
		int i = 0;
		switch (c) {
			case '4': case '5': case '6': i = 1; break;
			case '7': case '8': case '9': i = 2; break;
		}
		return i;
	}
	
	private static int checkAnswer(char k1, char k2) {
		int w, h, x, y;
		if (k2 == 0) {
			w = mapSize / 3;
			h = mapSize / 3;
			x = charX(k1) * w;
			y = charY(k1) * h;
		} else {
			w = mapSize / 9;
			h = mapSize / 9;
			x = (charX(k1) * 3 + charX(k2)) * w;
			y = (charY(k1) * 3 + charY(k2)) * h;
		}
		
		int flags = 0;
		for (int i = 0; i < answerXY.length; i++, i++) {
			int fx = answerXY[i];
			int fy = answerXY[i+1];
			
			// The bounds are inclusive, so a point on a shared edge counts for both cells.
			if (fx >= x && fx <= x + w && fy >= y && fy <= y + h) {
				flags++;
			}
		}
        if (k2 == 0) {
			// At the first level, nine or more points in a cell make it a right answer; between
			// one and eight means zoom in.
			return flags == 0 ? -1 : flags >= 9 ? 1 : 0;
		} else {
			return flags == 0 ? -1 : 1;
		}
	}
	
	private static void getHilight() {
		if (key2 == 0) {
			for (int i =0; i < 9; i++) {
				// hiLight[i] marks key i+1 when its cell holds at least one point.
				hiLight[i] = checkAnswer(_1_9.charAt(i), key2) >= 0;
			}
		} else {
			for (int i =0; i < 9; i++) {
				hiLight[i] = checkAnswer(key1, _1_9.charAt(i)) >= 0;
			}
		}
	}
	
	private static void drawBorder(Graphics g) {
        //                                                   	HEADER
		imGame.fill(g, 24, 0, 0, W, 0);
        //                                                   	BOTTOM
		imGame.fill(g, 25, 0,  H, W, 0);
		//                                                   	LEFT
		imGame.fill(g,  1, 0,  0, 0,  H);
		//                                                   	RIGHT 
		int r = imGame.animationW(2);
		imGame.fill(g,  2, W - r, 0, 0,  H);
		imGame.drawAnimation(g,  0,  W2,  0, 1, frame);
		imGame.drawAnimation(g,  23, 0 ,  0, 0, frame);
		if (!timedGame) {
			imGame.drawAnimation(g,  4,  W,   0, 8, frame);
		}
	}
	
	private static void tileFromCenter(Graphics g, Image i, int cx, int cy) {
		final int iw = i.getWidth(), ih = i.getHeight();
		
	    // Steps the start back to zero or less so the tiles cover the screen from the left and top
	    // while staying aligned with cx and cy.
	    for(; cx>0; cx-=iw);
	    for(; cy>0; cy-=ih);
	    
	    for (int x = cx; x < W; x+=iw) {
	    	for (int y = cy; y < H; y+=ih) {
	    		g.drawImage(i, x, y, 0);
	    	}
	    }

	}
	
	private static void tileFromCenter(Graphics g, Image i, int cx, int cy, int w, int h) {
		final int iw = i.getWidth(), ih = i.getHeight();

		// The clip extends one pixel past the left and top edges. It is reset to the full screen
		// afterwards.
		g.setClip(cx - 1, cy - 1, w + 1, h + 1);
		
	    for(; cx>0; cx-=iw);
	    for(; cy>0; cy-=ih);

	    for (int x = cx; x < W; x+=iw) {
	    	for (int y = cy; y < H; y+=ih) {
	    		g.drawImage(i, x, y, 0);
	    	}
	    }

	    g.setClip(0, 0, W, H);
	}


	private static void gameDraw(Graphics g) {
		// a missing key or a value within 0..1000 counts as tampered
		String $p = (String)$dprops.get(new String(Flag.str_bcActivateURL));
		// Integer.parseInt throws NumberFormatException if this value is present but not numeric.
		boolean crashed = true;
		if ($p != null) {
			int k = Integer.parseInt($p);
			if (k > 1000 || k < 0) {
				crashed = false;
			}
		}
		if (crashed) {
			smsParams = Id.parseSmsParams
			(   (String)$dprops.get ( "provLogo" ),
				Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
				SMSHandler.isSupported ()
			);
			// Switching to state 26 ends this frame before anything of the board is drawn.
			setState(26);
			return;
		}

		String $p1 = (String)$dprops.get(new String(activateURLRes));
		boolean crashed1 = true;
		if ($p1 != null) {
			int k = Integer.parseInt($p1);
			if (k > 1000 || k < 0) {
				crashed1 = false;
			}
		}
		if (crashed1) {
			smsParams = Id.parseSmsParams
			(   (String)$dprops.get ( "provLogo" ),
				Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
				SMSHandler.isSupported ()
			);
			setState(26);
			return;
		}

		// The vote screen replaces the board in every state except 11.
		if (vote > 0 && state != STATE_HTTP) {
			voteDraw(g);
		} else {

		if (pX >= 0) {
			// A touch left of or above the grid is ignored (the division truncates toward zero).
			// For example, Q=40, sX=10 and pX=95 give i=2.
			int i = (pX - sX) / Q;
			int j = (pY - sY) / Q;
			if (pX >= sX && pY >= sY && i < 3 && j < 3) {
				if (onlyTouchOnMap) {
					// Maps the cell to the digit at i+3j. For example, i=1 and j=2 give index 7,
					// which is '8'.
					pressed(_1_9.charAt(i + j + j + j));
				} else {
					// The first tap on a cell only moves the cursor; a second tap on the shown
					// cursor sends virtual key 5.
					if (cursorI + cursorJ * 3 == i + j * 3 && showCursor) {
						virtualKey = 5;
					} else {
						cursorI = i;
						cursorJ = j;
					}
					showCursor = true;
					scrollToCursor();
				}
			}
		}

		if(smallScreen) {
			tileFromCenter(g, sea, sX, sY);
		} else {
				g.setColor(0);
				g.fillRect(0, 0, W, H);
				tileFromCenter(g, sea, sX + shiftX, sY + shiftY, currentMap.getWidth(), currentMap.getHeight());
		}
		Animation.drawMap(g, currentMap, sX + shiftX, sY + shiftY);

		if (answer) {
			final int ANIM;
			if (rightAnswer) {
				ANIM = 2;
			} else {
				ANIM = 1;
			}
			if (frame < imSemitr.animationFrames(ANIM)) {
				final int DEPTH = 3;
				// The grid origin is shifted by q2 only for these highlights and restored below;
				// nothing in between may return early.
				sX += q2;
				sY += q2;
				if (!smallScreen) {
					if (hiLight[0]) imSemitr.drawAnimation(g, ANIM,       sX + 1,       sY + 1, DEPTH, frame);
					if (hiLight[1]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1,       sY + 1, DEPTH, frame);
					if (hiLight[2]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1,       sY + 1, DEPTH, frame);
					if (hiLight[3]) imSemitr.drawAnimation(g, ANIM,       sX + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[4]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[5]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1, sY + Q + 1, DEPTH, frame);
					if (hiLight[6]) imSemitr.drawAnimation(g, ANIM,       sX + 1, sY + Q2 + 1, DEPTH, frame);
					if (hiLight[7]) imSemitr.drawAnimation(g, ANIM, sX + Q + 1, sY + Q2 + 1, DEPTH, frame);
					if (hiLight[8]) imSemitr.drawAnimation(g, ANIM, sX + Q2 + 1, sY + Q2 + 1, DEPTH, frame);
				} else {
					if (hiLight[0]) imSemitr.drawAnimation(g, ANIM,       sX, sY, DEPTH, frame);
					if (hiLight[1]) imSemitr.drawAnimation(g, ANIM, sX + Q,       sY, DEPTH, frame);
					if (hiLight[2]) imSemitr.drawAnimation(g, ANIM, sX + Q2,       sY, DEPTH, frame);
					if (hiLight[3]) imSemitr.drawAnimation(g, ANIM,       sX, sY + Q, DEPTH, frame);
					if (hiLight[4]) imSemitr.drawAnimation(g, ANIM, sX + Q, sY + Q, DEPTH, frame);
					if (hiLight[5]) imSemitr.drawAnimation(g, ANIM, sX + Q2, sY + Q, DEPTH, frame);
					if (hiLight[6]) imSemitr.drawAnimation(g, ANIM,       sX, sY + Q2, DEPTH, frame);
					if (hiLight[7]) imSemitr.drawAnimation(g, ANIM, sX + Q, sY + Q2, DEPTH, frame);
					if (hiLight[8]) imSemitr.drawAnimation(g, ANIM, sX + Q2, sY + Q2, DEPTH, frame);
				}
				sX -= q2;
				sY -= q2;
			}
		} else if (showCursor) {
			if (!smallScreen) {
				imSemitr.drawAnimation(g, 0, sX + q2 + cursorI * Q + 1, sY + q2 + cursorJ * Q + 1, 3, frame);
			} else {
				imSemitr.drawAnimation(g, 0, sX + q2 + cursorI * Q, sY + q2 + cursorJ * Q, 3, frame);
			}
		}

		if (!mediumScreen)
			drawCells(g, sX, sY, Q);
		else
			drawSmallCells(g, sX, sY, Q);

		if (!smallScreen) {
			imGame.drawAnimation(g, 26, sX + Q + 1, sY + Q + 1, 40, frame);
			imGame.drawAnimation(g, 27, sX + Q + q2 + 1, sY + Q + 1, 33, frame);
			imGame.drawAnimation(g, 28, sX + Q2 + 1, sY + Q + 1, 36, frame);
			imGame.drawAnimation(g, 29, sX + Q + 1, sY + Q + q2 + 1, 10, frame);
			imGame.drawAnimation(g, 31, sX + Q2 + 1, sY + Q + q2 + 1, 6, frame);
			imGame.drawAnimation(g, 32, sX + Q + 1, sY + Q2 + 1, 24, frame);
			imGame.drawAnimation(g, 33, sX + Q + q2 + 1, sY + Q2 + 1, 17, frame);
			imGame.drawAnimation(g, 34, sX + Q2 + 1, sY + Q2 + 1, 20, frame);
		}

		// answerXY holds x,y pairs, read two entries per step, so an odd length would overrun the
		// array.
		if (answer && answerXY.length <= 16) {
			int ff;
			// Clamped to the last frame so the marker stays on its final image once the animation
			// ends.
			if (frame < imGame.animationFrames(37) - 1)
				ff = frame;
			else
				ff = imGame.animationFrames(37) - 1;
			for (int i = 0; i < answerXY.length; ) {
				final int x = toLocalX(answerXY[i++]); final int y = toLocalY(answerXY[i++]);
				// Points outside 0..Q3 on either axis are not drawn.
				if (x >= 0 && y >= 0 && x < Q3 && y < Q3) {
					imGame.drawAnimation(g, 37, sX + x, sY + y, 0, ff);
				}
			}
		}

			// zoom frame growing from the selected cell towards the screen edges
			if (zoom) {
				int x1 = charX(key1) * Q;
				int y1 = charY(key1) * Q;
				int x2 = x1 + Q;
				int y2 = y1 + Q;
				x1 += sX;
				y1 += sY;
				x2 += sX;
				y2 += sY;
				// Each edge moves frame/6 of the way to the screen edge and reaches it at frame 6.
				// For example, x1=60 at frame 3 becomes 30.
				x1 -= (x1 * frame) / 6;
				y1 -= (y1 * frame) / 6;
				x2 += ((W - x2) * frame) / 6;
				y2 += ((H - y2) * frame) / 6;
				if (!smallScreen) {
					g.setColor(0);
				} else {
					g.setColor(0x654004);
				}
				g.drawRect(x1, y1, x2 - x1, y2 - y1);
			}

			if (drawBorder) {
				drawBorder(g);
			}

			imGame.getObject(0, 0, 0, menuRect);
			currentFont.drawString(g, scoreString, W2, (gr128x_shift||smallScreen)?0:(int)menuRect[1], 1);

			if (timedGame) {
				if (timeLeft <= 5) {
					// Track 12 starts once when five or fewer units remain. The check on
					// currentTrack stops it restarting every frame.
					if (currentTrack != MUSIC_TIME) {
					    overwriteTrack = MUSIC_TIME;
					    changeMusic(MUSIC_PLAY, state);
					}
				} else {
	                // Leaving the low-time range restores the normal music.
	                if (currentTrack == MUSIC_TIME) {
	                    changeMusic(MUSIC_PLAY, state);
	                }
				}

				imGame.drawAnimation(g, 22, W, 0, 8, 0);

				// Halved and clamped to 0..15, which selects frames 6..21. For example, timeLeft=9
				// gives tl=4 and frame 10.
				int tl = timeLeft >> 1;
				if (tl > 15)
					tl = 15;
				if (tl < 0)
					tl = 0;
				imGame.drawAnimation(g, 6 + tl, W, 0, 8, 0);

				imGame.drawAnimation(g, 5, W, 0, 8, 0);
			}

			imGame.drawAnimation(g, 35, W2, H, 33, frame);
			int yOffset = H;
			if (GRAPHICS_SHIFT_LG_PATCH ) yOffset-=3;
			// A hit on the menu button sets virtual key 7, which the bottom-left check further
			// down relies on.
			if (imGame.drawAnimation(g, 36, W, yOffset, 40, frame, pX, pY)) {
				virtualKey = 7;
			}

			imGame.getObject(35, 0, 0, menuRect);
			int y = H + (int)menuRect[1];
			if (flag && !answer) {
				if (GRAPHICS_FLAGDRAW_LG_PATCH) {
				    Flag.draw(g, W2 - (Flag.getWigth() >> 1), y, 20);
                }else if (!mediumScreen && !gr176x_shift) {
					Flag.draw(g, W2, fh2 + y, 17);
				} else if (W == 220 || mediumScreen || gr176x_shift) {
					Flag.draw(g, W2, y - (fh2 >> 1), 17);
				} else {
					Flag.draw(g, W2, y, 17);
				}
			} else {
				int w = W2 - (((int)menuRect[2]) >> 1);
				int h = (int) menuRect[2];
				// The text panel is never wider than the screen.
				if (h > W) {
					w = 0;
					h = W;
				}

				if (externalLevelName != null && (mediumScreen || largeScreen) && W != 320 && !GRAPHICS_NO_TEXTPANEL_PATCH) {
					final int textAreaBorder = 2;
					int x = imGame.animationW(36) + textAreaBorder;
					h = W - (x - textAreaBorder) * 2 - 4;
					w = x;
				} else if (h == W) {
					w += 4;
					h -= 8;
				}
				int availableH;
				if(!defaultFont) {
					availableH = fh * 2;
				} else {
					availableH = fh;
				}
				int h2 = drawText(null, question, w, 0, h);
				y += (!defaultFont||largeScreen||mediumScreen)?0:(fh2 - 2);
				if (GRAPHICS_VIRTKBD_PHILIPS_PATCH) y -= 3;
				// Text taller than the available rows is clipped and scrolled by calcShift2, and
				// forceUpdate keeps the frame repainting while it scrolls.
				if (h2 > availableH) {
					g.setClip(0, y, W, availableH);
					drawText(g, question, w, y - calcShift2(h2, availableH), h);
					// The clip must return to the full screen, or later drawing is cut to the text
					// rows.
					g.setClip(0, 0, W, H);
					forceUpdate = true;
				} else if(defaultFont||mediumScreen||gr176x_shift)
					drawText(g, question, w, y, h);
				else {
					drawText(g, question, w, fh2 + y, h);
				}
			}

			String pp = (String)$dprops.get(new String(CRC32_DEFENCE_KEY));
			boolean pInit = true;
			if (pp != null) {
				int pkk = Integer.parseInt(pp);
				if (pkk > 1000 || pkk < 0) {
					pInit = false;
				}
			}
			// Unlike the two checks at the top, this one does not return. It sets a flag and
			// clears the keyboard, and the frame is already drawn.
			if (pInit) {
				System.out.println("DRAW Android.CRC32[crashed]");
				smsParams = Id.parseSmsParams
				(   (String)$dprops.get ( "provLogo" ),
					Integer.parseInt ( (String)$dprops.get ( "Integer" ) ),
					SMSHandler.isSupported ()
				);
				CRC32AndroidDefenceCrashed = 1;
				resetKeyboard();
			} else if (cheatEnabled) {
				// A tap in the top strip sets cheat mode 1. A tap in the left half of the bottom
				// bar sets mode 2, unless it was the menu button.
				if (pX >= 0 && pY >= 0 && pX < W && pY < imGame.animationH(0)) {
					Keyboard.cheatMode = 1;
				} else if (pX >= 0 && pY >= H - imGame.animationH(35) && pX < W - (W >> 1) && pY < H && virtualKey != 7) {
					Keyboard.cheatMode = 2;		
				}
			}
		}
	}

	/**
	 * A value of 0 marks an empty key slot. The first two presses fill key1 and key2, and later
	 * presses are ignored until the keys are reset.
	 */
	private static void pressed(char ch) {
		if (answer || zoom) {
			return;
		}
		if ((int) key1 == 0) {
			key1 = ch;
			checkAnswer();
		} else if ((int) key2 == 0) {
			key2 = ch;
			checkAnswer();
		}
	}

	/**
	 * Computes the bounding box of the answer points, pads it by 16 on each side and clamps it to
	 * 0..Q3. The result is then stored as position plus width and height.
	 */
	private static void scrollToFlags() {
		showX = W;
		showY = H;
		showW = 0;
		showH = 0;
		for (int i = 0; i < answerXY.length; ) {
			int x = toLocalX(answerXY[i++]);
			int y = toLocalY(answerXY[i++]);
			if (x < showX) {
				showX = x;
			}
			if (y < showY) {
				showY = y;
			}
			if (x > showW) {
				showW = x;
			}
			if (y > showH) {
				showH = y;
			}
		}

		showX -= 16;
		showY -= 16;
		showW += 16;
		showH += 16;

		if (showX < 0) {
			showX = 0;
		}
		if (showY < 0) {
			showY = 0;
		}

		if (showW > Q3) {
			showW = Q3;
		}
		if (showH > Q3) {
			showH = Q3;
		}

		showW -= showX;
		showH -= showY;
	}

	private static void scrollToCursor() {
		showX = cursorI * Q;
		showY = cursorJ * Q;
		showW = Q;
		showH = Q;
	}

	/**
	 * Returns true when no question is left. Otherwise it loads the next question and map and
	 * returns false.
	 */
	private static boolean gameEnd() {
		resetKeyboard();
		
		if (!gameSelectNextQuestion()) {
			return true;
		}
		
		if (GAMESAVE_ON_QUESTION_PATCH && externalLevelName == null) saveGameOptions();
		mapTurning = true;

		// The old map is released before the new one loads, so both images are never held at once.
		currentMap = null;
		System.gc();

		setFont(false);

		gameLoadQuestion();
		preinit(false);

		if (!GRAPHICS_PERMANENT_MAP_PATCH) {
			currentMap = gameLoadMap();
		} else {
			currentMap = gameLoadMapExtreme(false);
		}
		mapTurning = false;
		scrollToCenter();
		frame2 = 0;
		
		return false;
	}


    private static void gameProcess() {
        if (vote > 0) {
            voteProcess();
            return;
        }

        /* patched Android.CRC32 defence */
        int result = Integer
                .parseInt((String) $dprops.get(new String(CRC32_DEFENCE_KEY)));
        if (result > 0) {
            System.out.println("PROCESS " + "Android.CRC32" + "[start]: " + result);
            defenceCrashed++;
            // Values above 1000 drop by 100 per frame and stop once they are 1000 or less; for
            // example 1250 goes to 1150, then 1050, then 950.
            if (result > 1000) {
                $dprops.put(new String(CRC32_DEFENCE_KEY), "" + (result - 100));
            }
        }

        if (Keyboard.cheatMode > 0) {

            // Cheats are ignored on external levels and the request is dropped.
            if (externalLevelName != null) {
                Keyboard.cheatMode = 0;
            } else {
                // unknown cheat codes fall through to the normal processing
                boolean cheatDone = true;
                try {
                    switch (Keyboard.cheatMode) {
                        case 1: // win
                            score = PASS_POINTS;
                            key2Right = 0x07;
                            questionNumber = 7;
                            nextLevel();
                            break;
                        case 2: // Answer
                            if (gameSelectNextQuestion()) {
                                key2Right++;
                                // A timed game earns 5 fewer points per answer, and question 6 is
                                // counted twice.
                                score += POINTS1 + POINTS2 + (timedGame ? -5 : 0);
                                if (questionNumber == 6) {
                                    key2Right++;
                                    score += POINTS1 + POINTS2 + (timedGame ? -5 : 0);
                                }
                                scoreString = Integer.toString(score);
                                gameLoadQuestion();
                                preinit(false);
                                if (!GRAPHICS_PERMANENT_MAP_PATCH) {
                                    currentMap = gameLoadMap();
                                } else {
                                    currentMap = gameLoadMapExtreme(false);
                                }
                                scrollToCenter();
                            }
                            forceUpdate = true;
                            break;
                        case 3: // defence test
                            showDefenceTest = !showDefenceTest;
                            break;
                        default:
                            cheatDone = false;
                            break;
                    }

                } finally {
                    Keyboard.cheatMode = 0;
                }
                if (cheatDone) {
                    return;
                }
            }
        }

        if ($d$items[0] > 1000) {
            $d$items[0] -= 100;
        }

        if ($d$items[4] > 1000) {
            $d$items[4] -= 100;
        }

        if (!answer) {
            scrollToCursor();
        }
        int dx = 0, dy = 0;

        if (answer && externalLevelName == null) {
            // The revealed area must fit inside the scroll borders with a 4-pixel margin, or the
            // checks below would keep pushing both ways.
            showW = StringManager.limit(showW, 0, sBR - sBL - 4);
            showH = StringManager.limit(showH, 0, sBB - sBU - 4);
        }

        // Scroll 4 pixels per frame toward keeping the shown rectangle inside the borders;
        // opposite corrections on one axis cancel out.
        if (sX + showX < sBL) {
            dx += 4;
        }
        if (sX + showX + showW > sBR) {
            dx -= 4;
        }
        if (sY + showY < sBU) {
            dy += 4;
        }
        if (sY + showY + showH > sBB) {
            dy -= 4;
        }
        sX += dx;
        sY += dy;
        update = dx != 0 || dy != 0 || answer || zoom;

        // The answer stays on screen for more than 50 frames before the game moves on.
        if (answer && frame > 50) {
            if (externalLevelName != null && externalVote) {
                voteInit(1);
            } else {
                gameEnd();
            }
        } else if (zoom && frame > 6) {
            frame = 0;
            currentMap = nextMap;
            nextMap = null;
            cursorJ = 1;
            cursorI = 1;
            scrollToCenter();
            zoom = false;
        } else {
            // The clock ticks once every 25 frames. Paused frames still redraw but do not count
            // down. Time runs out only below zero, so a value of 0 allows one more tick.
            if (timedGame && !answer && frame % 25 == 0) {
                if (!Main.statePaused && !Main.stateTimeout) {
                    timeLeft--;
                }
                forceUpdate = true;
                if (timeLeft < 0) {
                    timeout();
                    play(SOUND_WRONG2);
                }
            }
            switch (key) {
                case 3: // влево
                    // The first arrow press only shows the cursor, without moving it.
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorI > 0) {
                        cursorI--;
                        scrollToCursor();
                    }
                    break;
                case 4: // вправо
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorI < 2) {
                        cursorI++;
                        scrollToCursor();
                    }
                    break;
                case 1: // вверх
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorJ > 0) {
                        cursorJ--;
                        scrollToCursor();
                    }
                    break;
                case 2: // вниз
                    if (!showCursor) {
                        showCursor = true;
                        break;
                    }
                    if (cursorJ < 2) {
                        cursorJ++;
                        scrollToCursor();
                    }
                    break;
                case 5: // выбор
                    if (!showCursor) {
                        showCursor = true;
                        scrollToCursor();
                        break;
                    }
                    // The cursor walks a 3x3 grid mapped row by row onto "1".."9"; for example
                    // cursorI = 2, cursorJ = 1 gives index 5, which is '6'.
                    pressed(_1_9.charAt(cursorI + cursorJ * 3));
                    showCursor = false;
                    break;
                case 11: // 1
                    showCursor = false;
                    pressed('1');
                    break;
                case 12: // 2
                    showCursor = false;
                    pressed('2');
                    break;
                case 13: // 3
                    showCursor = false;
                    pressed('3');
                    break;
                case 14: // 4
                    showCursor = false;
                    pressed('4');
                    break;
                case 15: // 5
                    showCursor = false;
                    pressed('5');
                    break;
                case 16: // 6
                    showCursor = false;
                    pressed('6');
                    break;
                case 17: // 7
                    showCursor = false;
                    pressed('7');
                    break;
                case 18: // 8
                    showCursor = false;
                    pressed('8');
                    break;
                case 19: // 9
                    showCursor = false;
                    pressed('9');
                    break;
                case 7: // menu
                    // The menu is blocked while an answer or zoom is playing.
                    if (!answer && !zoom) {
                        play(SOUND_MENU_SELECT);
                        if (externalLevelName == null) {
                            saveOnGameInter();
                            setState(STATE_MAIN_MENU);
                        } else {
                            setState(STATE_EDITOR);
                        }
                    }
                    break;
            }
            /* patched activateURL defence */
            result = Integer
                    .parseInt((String) $dprops.get(new String(Flag.str_bcActivateURL)));
            if (result >= 0) {
                defenceCrashed++;
                if ($dhsh.containsKey(new String(Flag.str_bcActivateURL))
                        && !Ugc.crashed) {
                    String temp = (String) $dhsh
                            .get(new String(Flag.str_bcActivateURL));
                    // This local key hides the key field, which the switch above has already used.
                    int key = Integer.parseInt(temp);
                    // A negative stored value undoes the count and is copied back, so later frames
                    // skip this branch because result is negative.
                    if (key < 0) {
                        defenceCrashed--;
                        $dprops.put(new String(Flag.str_bcActivateURL), key + "");
                    } else {
                        if (result > 1000) {
                            $dprops.put(new String(Flag.str_bcActivateURL),
                                    "" + (result - 100));
                        }
                        $dhsh.remove(new String(Flag.str_bcActivateURL));
                    }
                } else {
                    if (result > 1000) {
                        $dprops.put(new String(Flag.str_bcActivateURL), ""
                                + (result - 100));
                    }
                }
            }
            result = Integer
                    .parseInt((String) $dprops.get(new String(activateURLRes)));
            if (result >= 0) {
                defenceCrashed++;
                if ($dhsh.containsKey(new String(activateURLRes))) {
                    String temp = (String) $dhsh.get(new String(activateURLRes));
                    int key = Integer.parseInt(temp);
                    if (key < 0) {
                        defenceCrashed--;
                        $dprops.put(new String(activateURLRes), key + "");
                    } else {
                        if (result > 1000) {
                            $dprops.put(new String(activateURLRes), "" + (result - 100));
                        }
                        $dhsh.remove(new String(activateURLRes));
                    }
                } else {
                    if (result > 1000) {
                        $dprops.put(new String(activateURLRes), "" + (result - 100));
                    }
                }
            }
        }
    }

    /**
     * This drops the select-screen resources; selectInit must run again before selectDraw.
     */
    private static void selectFree() {
        imCommon = null;
        imTours2 = null;
        imTours = null;
        iconY = null;
        iconX = null;
        levelDescription = null;
        alpha = null;
        starX = null;
        starY = null;
        starF = null;
        levelHilight = null;
    }

    private static void selectInit() {
        // Sparkle arrays are built only when rightAnswers exists, and selectDraw skips sparkles
        // when levelHilight is null.
        minLevel = 0;
        if (rightAnswers != null) {
            // Four spare star slots, plus two for each level up to maxLevel not yet passed; for
            // example 3 unpassed levels give 10 slots.
            int stars = 4;
            levelHilight = new boolean[passedLevels.length];
            for (int i = 0; i <= maxLevel; i++) {
                if (!passedLevels[i]) {
                    levelHilight[i] = true;
                    stars += 2;
                }
            }
            starX = new int[stars];
            starY = new int[stars];
            starF = new int[stars];
            for (int i = 0; i < starF.length; i++) {
                starF[i] = -1;
            }
        }
        imCommon = new ImageManager("/images/common");
        shW = imCommon.animationW(0) * 36;
        shH = imCommon.animationH(0);
        iconX = new int[21];
        iconY = new int[21];
        // level icon positions are stored as "XxY"
        StringManager.stringManagerLoad("/text/levels_menu");
        for (int i = 0; i < 21; i++) {
            String s = StringManager.getProperty("LEVEL_" + (i + 1));
            int sep = s.indexOf('x');
            iconX[i] = Integer.parseInt(s.substring(0, sep));
            iconY[i] = Integer.parseInt(s.substring(sep + 1));
            // Stored positions are scaled to the shelf image: x by animationW(0)/16 and y by
            // animationH(0)/320. For example a stored x of 8 on a 32-pixel-wide piece becomes 16.
            iconX[i] = iconX[i] * imCommon.animationW(0) / 16;
            iconY[i] = iconY[i] * imCommon.animationH(0) / 320;
        }
        StringManager.stringManagerLoad("/text/levels");
        String[] cat = new String[21];
        int[] map = new int[21];
        for (int i = 0; i < cat.length; i++) {
            cat[i] = StringManager.getProperty("B" + (i + 1) + "_CAT");
            map[i] = StringManager.getProperty("B" + (i + 1) + "_MAP", 0);
        }
        StringManager.stringManagerLoad("/text/categories");
        for (int i = 0; i < cat.length; i++) {
            cat[i] = StringManager.getProperty(cat[i] + "_THEME", true) + "\n"
                    + StringManager.getProperty("MAP_" + map[i], true);
        }
        levelDescription = cat;
        StringManager.stringManagerFree();
        autoScroll = true;
        imTours = new ImageManager("/images/Tours");
        imTours2 = new ImageManager("/images/Tours2");
        loadAlpha();
        frame = 0;
        frame2 = 0;
    }

    private static void loadAlpha() {
        DataInputStream in = new DataInputStream(Main.getResourceAsStream(Main.getResourceName("/images/shelf.bin", 1)));
        try {
            alpha = new byte[in.readByte()][];
            for (int i = 0; i < alpha.length; i++) {
                int w = in.readUnsignedByte();
                int h = in.readUnsignedByte();
                // one bit per pixel
                int size = (w * h + 7) >> 3;
                if (size != 0) {
                    alpha[i] = new byte[size];
                    in.readFully(alpha[i]);
                }
            }
        } catch (IOException e) {
        }
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    private static void selectDraw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, W, H);
        int x = -ssX;
        imCommon.drawAnimation(g, 0, x, -ssY, 0, frame);
        x += imCommon.animationW(0);
        int count;
        // This is the number of middle shelf pieces drawn between the two ends.
        if (!normalScreen && W != 320) {
            count = 5;
        } else {
            count = 6;
        }
        for (int i = 0; i < count; i++) {
            imCommon.drawAnimation(g, 1, x, -ssY, 0, frame);
            x += imCommon.animationW(1);
        }
        imCommon.drawAnimation(g, 2, x, -ssY, 0, frame);

        int stickerId = 0;
        for (int i = minLevel; i < 21; i++) {
            x = iconX[i] - ssX;
            int y = iconY[i] - ssY;
            // Level icons start at animation 6 in imTours, so level 0 uses animation 6.
            int o = i + 6;
            int w = imTours.animationW(o);
            int h = imTours.animationH(o);
            if (i > maxLevel) {
                if (imTours2 != null) {
                    imTours2.drawAnimation(g, o, x, y, 0, frame);
                }
            } else if (imTours.drawAnimation(g, o, x, y, 0, frame, pX, pY)) {
                if (i == currentLevel) {
                    virtualKey = 5;
                } else {
                    play(SOUND_MENU_MOVE);
                    currentLevel = i;
                    frame2 = 0;
                }
            }
            // A sticker marks levels with at least 7 right answers.
            if (!smallScreen && !noOkPaper && rightAnswers != null && rightAnswers[i] >= 7) {
                int align = 17;
                int ax = x + (w >> 1);
                int ay = y + h;
                switch (stickerAlignment[i]) {
                    case 1:
                        ay = y + 5;
                        break;
                    case 2:
                        ax = x;
                        ay = y + (h >> 1);
                        align = 6;
                        break;
                    case 3:
                        ax = x + w - (w >> 2);
                        ay = y + (h >> 1);
                        align = 10;
                        break;
                    case 4:
                        ay -= 3;
                        break;
                    case 5:
                        ay -= 3;
                        ax = x + (w >> 2);
                        align = 20;
                        break;
                    case 6:
                        ay = y + 5;
                        ax -= 5;
                        break;
                }
                imTours.drawAnimation(g, stickerId + 1, ax, ay, align, frame);
            }
            // Sticker images cycle through animations 1..5. The counter also advances for locked
            // levels, so each level keeps the same sticker.
            stickerId++;
            if (stickerId > 4) {
                stickerId = 0;
            }
        }

        // sparkles over the levels that are not passed yet
        if (levelHilight != null && alpha != null && !GRAPHICS_LITE_ANIMATION) {
            if (frame % 7 == 0) {
                nextRandom();
            }
            int mx = imCommon.animationW(3) >> 1;
            int my = imCommon.animationH(3) >> 1;
            // The s <= frame check brings one more star slot into use each frame after init, so
            // the sparkles start staggered.
            for (int s = 0; s < starX.length && s <= frame; s++) {
                if (starF[s] >= 0) {
                    imCommon.drawAnimation(g, 3, starX[s] - ssX - mx, starY[s] - ssY - my, 0, starF[s]);
                    // Setting -1 frees the slot, and a later frame picks a new random spot for it.
                    if (++starF[s] > imCommon.animationFrames(3)) {
                        starF[s] = -1;
                    }
                } else {
                    int level = selectRandomBit(levelHilight);
                    int o = level + 6;
                    imTours.animationW(o);
                    if (level >= 0) {
                        int off = selectRandomBit(alpha[o]);
                        int w = imTours.animationW(o);
                        // off is a bit index into the icon's mask, read row by row at the icon
                        // width; for example w = 20, off = 45 gives x offset 5 and y offset 2.
                        starX[s] = iconX[level] + off % w;
                        starY[s] = iconY[level] + off / w;
                        starF[s] = 0;
                    }
                }
            }
        }

        // frame around the current level
        int level = currentLevel;
        int x1 = iconX[level] - ssX;
        int y = iconY[level] - ssY;
        int o = level + 6;
        int w = imTours.animationW(o);
        int h = imTours.animationH(o);
        int f = saw(frame >> 1, 3);
        imCommon.drawAnimation(g, 7, x1 - f, y - f, 0, 0);
        imCommon.drawAnimation(g, 4, x1 + w + f, y - f, 0, 0);
        imCommon.drawAnimation(g, 6, x1 - f, y + h + f, 0, 0);
        imCommon.drawAnimation(g, 5, x1 + w + f, y + h + f, 0, 0);
        // Only horizontal tracking can be turned off; dY always follows the current level.
        if (autoScroll) {
            dX = iconX[level] + (w >> 1);
        }
        dY = iconY[level] + (h >> 1);

        int aY = (H - imTours.animationH(0)) >> 1;
        // The arrows are shown only while the shelf can still scroll that way.
        if (ssX > 1 && imTours.drawAnimation(g, 28, 0, aY, 6, frame, pX, pY)) {
            virtualKey = 3;
        }
        if (ssX < shW - W && imTours.drawAnimation(g, 27, W, aY, 10, frame, pX, pY)) {
            virtualKey = 4;
        }

        imTours.drawAnimation(g, 0, W2, H, 33, frame);
        // menuRect[1] gives how far above the bottom edge the description text starts.
        imTours.getObject(0, 0, 0, menuRect);
        int textY = H - menuRect[1];
        int availH;
        if (!defaultFont) {
            availH = fh + fh;
        } else {
            availH = fh;
        }
        int textH = drawText(null, levelDescription[currentLevel], 0, 0, W);
        textY += !defaultFont ? 0 : fh2;
        if (GRAPHICS_VIRTKBD_PHILIPS_PATCH) {
            textY -= 3;
        }
        // A description taller than the space is clipped and scrolled. forceUpdate keeps frames
        // coming while it scrolls.
        if (textH > availH) {
            g.setClip(0, textY, W, availH);
            drawText(g, levelDescription[currentLevel], 0, textY - calcShift2(textH, availH), W);
            g.setClip(0, 0, W, H);
            forceUpdate = true;
        } else if (!defaultFont && ((!smallScreen && !gr128x_shift && !gr128lvl_shift) || W == 220)) {
            drawText(g, levelDescription[currentLevel], 0, fh2 + textY, W);
        } else if (!defaultFont) {
            drawText(g, levelDescription[currentLevel], 0, textY, W);
        } else {
            drawText(g, levelDescription[currentLevel], 0, textY + 4, W);
        }

        // scrolling of the shelf
        dX -= W2;
        dY -= H2;
        dX = Math.max(dX, 0);
        dY = Math.max(dY, 0);
        dX = Math.min(dX, shW - W);
        dY = Math.min(dY, shH - H);
        // Dragging turns off easing until a key press in selectProcess turns it back on.
        if (ScreenCanvas.pointerDX != 0 && shW >= W) {
            autoScroll2 = false;
            ssX -= ScreenCanvas.pointerDX;
            ScreenCanvas.pointerDX = 0;
            ssX = StringManager.limit(ssX, 0, shW - W);
        }
        // When the shelf is narrower than the screen, the negative offset centres it; for example
        // shW = 200, W = 240 gives -20.
        if (shW < W) {
            dX = (shW - W) >> 1;
        }
        if (shH < H) {
            dY = (shH - H) >> 1;
        }
        if (autoScroll2) {
            // Each frame moves half of the remaining distance; for example from 0 toward 100 the
            // path is 50, 75, 88 and so on.
            ssX -= (ssX - dX) >> 1;
            ssY -= (ssY - dY) >> 1;
        }
        dX += W2;
        dY += H2;

        int menuY = GRAPHICS_SHIFT_LG_PATCH ? H - 3 : H;
        if (imCommon.drawAnimation(g, 8, W, menuY, 40, frame, pX, pY)) {
            virtualKey = 7;
        }
    }

    private static void selectProcess() {
        // The select screen is redrawn on every processed frame.
        update = true;
        switch (key) {
            case 1:
            case 4:
                autoScroll2 = true;
                if (currentLevel < maxLevel) {
                    play(SOUND_MENU_MOVE);
                    currentLevel++;
                    autoScroll = true;
                    frame2 = 0;
                    break;
                }
                // At the last level, the key pans the view by a quarter screen instead. autoScroll
                // is cleared so the next draw does not snap dX back to the icon.
                dX += W4;
                autoScroll = false;
                forceUpdate = true;
                break;
            case 2:
            case 3:
                autoScroll2 = true;
                if (currentLevel > minLevel) {
                    play(SOUND_MENU_MOVE);
                    currentLevel--;
                    autoScroll = true;
                    frame2 = 0;
                    break;
                }
                dX -= W4;
                autoScroll = false;
                forceUpdate = true;
                break;
            case 5:
            case 6:
                play(SOUND_MENU_SELECT);
                loading();
                loadLevelParams(false);
                break;
            case 7:
                play(SOUND_MENU_SELECT);
                setState(STATE_MAIN_MENU);
                break;
        }
    }

    private static void messageInit() {
        messageBack = ImageManager.load("/images/splash_2", 2);
        messagePanel = ImageManager.load("/images/panel");
        frame = 0;
    }

	// ***************
	// GENERAL
	// ***************
	static boolean largeScreen = false, smallScreen = false, hugeScreen = false;

	// *************************
	// RATE OPTIONS
	// **************************
	// *************************
	// ANIMATION
	// **************************
	private static boolean update = false;

	// *********************
	// AWARDS
	// *********************

	// *********************
	// MESSAGE
	// *********************

	// *************************
	// VKEYBOARD
	// **************************

	// ///////////////////
	// AWARDS
	// ///////////////////
	private static void awardInit() {
		if (imMenu == null) {
			imMenu = new ImageManager("/images/Menu");
		}

		if (messageBack == null) {
			messageBack = ImageManager.load("/images/splash_2", 2);
		}

		if (awardsVar != 2) {
			awardHi = ImageManager.load("/images/avard_hi");
		}

		imAwards = new ImageManager("/images/awards", true, 1);
		frame = 0;
	}

	private static void messageFree() {
		message = null;
		messagePanel = messageBack = null;
	}



	private static void awardFree() {
		awardsBack = null;
		imAwards = null;
		awardHi = null;
	}

	// ///////////////////
	// DRAW
	// //////////////////

	private static void messageDraw(Graphics g) {
		drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

		int w;
		if (messagePanel != null) {
			g.drawImage(messagePanel, W2, H2, 3);

			w = messagePanel.getWidth();

			if (smallScreen || largeScreen) {
				// Narrows the text column inside the panel. With a 200 px panel: small screens use
				// 175, large screens 167, and others 150.
				w -= (w >> 3) + (!largeScreen ? 0 : 8);
			} else {
				w -= w >> 2;
			}
		} else {
			w = W2;
		}

		final String msg = message;
		final int l = msg.length();

		// A null Graphics only measures the wrapped height, so the second call can centre the
		// block vertically.
		int h = drawTextIMG(null, msg, 0, l, 0, 0, w, null, false);

		drawTextIMG(g, msg, 0, l, W2 - (w >> 1), H2 - (h >> 1), w, imGame, false);

	}

	private static void awardDraw(final Graphics g) {
		drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

		int l;
		final String msg = winAwardMsg;
		l = msg.length();
		drawTextIMG(g, msg, 0, l, W2 - (currentFont.stringWidth(msg) >> 1), H4 - currentFont.getHeight() - (smallScreen ? fh : 0), W - 4, imGame, false);

		// The highlight image is drawn only behind the first four awards, and only when it was
		// loaded (awardsVar != 2).
		if (awardHi != null && winAwardIndex < 4) {
			g.drawImage(awardHi, W2, H2 - (smallScreen ? fh : 0), 3);
		}

		imAwards.drawAnimation(g, winAwardIndex, W2, H2 - (smallScreen ? fh : 0), 0, frame,
				pX, pY);

		final String msg1 = awardStatuses[winAwardIndex];

		// A status too wide for the screen is split at spaces, and its first two words are drawn
		// on two lines.
		if (currentFont.stringWidth(msg1) > W - 4) {
			String[] words = Ugc.split(msg1, ' ');
			drawTextIMG(g, words[0], 0, words[0].length(), W2 - (currentFont.stringWidth(words[0]) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 - (smallScreen ? fh : 0), W - 4, imGame, false);
			drawTextIMG(g, words[1], 0, words[1].length(), W2 - (currentFont.stringWidth(words[1]) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 + currentFont.getHeight() - (smallScreen ? fh : 0), W - 4, imGame, false);
		} else {
			l = msg1.length();
			drawTextIMG(g, msg1, 0, l, W2 - (currentFont.stringWidth(msg1) >> 1), H2 + imAwards.animationH(winAwardIndex) + 4 - (smallScreen ? fh : 0), W - 4, imGame, false);
		}

		drawButtons(g, okNull);

	}

	// ///////////////////
	// PROCESS
	// ///////////////////

	private static void messageProcess() {
		// Keeps redrawing only for the first 30 frames of the animation.
		update = frame < 30;

		if (key == 5 || key == 6 || pX >= 0) {
			play(SOUND_MENU_SELECT);

			// A queued second message is shown next through state 8 before returning to
			// messageNextState.
			if (!checkNullString(nextMessage)) {
				message = nextMessage;
				nextMessage = null;
				setState(STATE_MESSAGE);
			} else {
				setState(messageNextState);
			}
		}
	}

	private static void awardProcess() {
		update = frame < 30;

		if (key != 0 || pX >= 0) {
			play(SOUND_MENU_SELECT);

			// winAwardCount holds the awards still to show. Each dismissal moves to the next index
			// and re-enters state 40 until none remain.
			if (--winAwardCount > 0) {
				winAwardIndex++;
				setState(STATE_AWARD_MESSAGE);
			} else {
				setState(STATE_MESSAGE);
			}
		}
	}

	/** ************************* SIMPLE MESSAGE ************************** */

	private static void simpleInit() {
		if (menuBack == null) {
			menuBack = ImageManager.load("/images/back_menu", 2);
		}

		if (imEditor == null) {
			imEditor = new ImageManager("/images/Windows");
		}

	}

	private static void simpleFree() {
		menuBack = null;
		imEditor = null;
		message = null;
	}

	private static void simpleDraw(final Graphics g) {
		drawImageWithBorder(g, menuBack, W2, H2, 3, 0x654004);

		if (message != null || screenOut >= 2) {
			final String msg = message;

			final int lr = imEditor.animationW(10), wt = W - lr - lr;
			final int w = smallScreen ? wt : W2 + (W2 >> 1);
			final int h = drawText(null, msg, 0, 0, w);
			final int x = (W - w) >> 1, y = (H - h) >> 1;
			emFrame(g, x, y, w, h, true, true, true);

			if (msg != null) {
				drawText(g, msg, x, H2 - (h >> 1) + (defaultFont ? 0 : 0), w);
			}
		}

	}

	private static void simpleProcess() {
		if (key == 5 || key == 6 || key == 7 || pX >= 0) {
			play(SOUND_MENU_SELECT);
			setState(messageNextState);
		}

	}

	/** ************************* SCROLL ************************** */

	private static int scrollBarW() {
		return imMenu.animationW(11);
	}

	private static void drawScrollBar(final Graphics g, final int x, final int y, final int h, final int n, final int m) {
		final int i = x + (scrollBarW() >> 1);
		final int sb2 = imMenu.animationW(13) >> 1;
		final int uh = imMenu.animationH(14);
		final int dh = imMenu.animationH(12);
		imMenu.fill(g, 13, i - sb2, y + uh, 0, h - uh - dh);
		imMenu.drawAnimation(g, 14, i, y, 1, frame);
		imMenu.drawAnimation(g, 12, i, y + h, 33, frame);
		final int ph = imMenu.animationH(11);
		// The thumb travels over the track left after both caps and the thumb itself, in
		// proportion n / m. For h = 100, ph = 10, uh = 10, dh = 10, n = 35, m = 70 this is 70 * 35
		// / 70 = 35. m must be nonzero; helpDraw calls this only while the text is taller than the
		// view.
		final int px = ((h - ph - uh - dh) * n) / m;
		imMenu.drawAnimation(g, 11, i, y + uh + px, 1, frame);
	}

	/** ********************** HELP ***************************** */
	private static int correct(final int i) {
		// Scales by one and a half with integer shifts: i = 10 gives (20 + 10) >> 1 = 15, and i =
		// 7 gives 21 >> 1 = 10.
		return ((i << 1) + i) >> 1;
	}

	private  static void helpInit(final String text, int style) {

		if(BIG_SCRIPT_IN_HELP_PATCH){
			setFont(true);
		}else{
			setFont((!smallScreen && !largeScreen) || hugeScreen);
		}

		help = text;

		if (imMenu == null) {
			imMenu = new ImageManager("/images/Menu");
		}

		helpSY = 0;

		// First layout leaves half an edge-image margin on each side. If the measured text is
		// taller than the area, the block below re-lays it from x = 0, with the scroll bar width
		// taken off.
		int _helpX = correct(imMenu.animationW(10) >> 1);
		helpW = W - _helpX;
		helpX = _helpX >> 1;
		// For the default font in style 0, a 15 px margin is kept on each side, so 30 px is taken
		// from the width.
		if(defaultFont && style == 0){
			helpX+=15;
			helpW -= 30;
		}
		helpY = correct(imMenu.animationH(15));
		helpH = H - helpY - correct(imMenu.animationH(4));
		helpAH = drawText(null, help, helpX, 0, helpW);

		if (helpAH > helpH) {
			helpX = 0;
			helpW = W - (!smallScreen ? correct(scrollBarW()) : scrollBarW());
			if(defaultFont && style == 0){
				helpX+=15;
				helpW -= 30;
			}
			helpAH = drawText(null, help, helpX, 0, helpW);
		}
	}

	private static void helpFree() {
		help = null;
	}

	private static void helpDraw(final Graphics g, int style) {
		// Drag scrolling applies only to text that overflows. The pointer delta is consumed every
		// frame either way.
		if (helpAH > helpH) {
			helpSY -= ScreenCanvas.pointerDY;
		}

		ScreenCanvas.pointerDY = 0;

		// Key and arrow scrolling in helpProcess can overshoot; the offset is clamped here to [0,
		// helpAH - helpH] before drawing.
		if (helpAH - helpH > 0) {
			helpSY = Math.max(helpSY, 0);
			helpSY = Math.min(helpSY, helpAH - helpH);
		}

		if (!rgbScrPatch) {
			g.setColor(0x654004);
		} else {
			g.setColor(0x453024);
		}

		g.fillRect(0, 0, W, H);

		drawText(g, help, helpX, helpY - helpSY, helpW);
		if (helpAH > helpH) {
			// Adding back the 30 px margin keeps the scroll bar at the right edge when the
			// default-font margins are in use.
			drawScrollBar(g, helpW + (defaultFont&&style==0?30:0), helpY, helpH, helpSY, helpAH - helpH);
		}

		drawFrame(g, true);

		switch (style) {
		case 1:
			if (supportEnabled) {
				drawButtons(g, okSupport);
				break;
			}

		// Style 1 without support falls through to the normal OK buttons. Case 2 is still reached
		// directly by its label.
		default:
			if (helpAH > helpH) {
				drawButtons(g, okDown);
			} else {
				drawButtons(g, okNull);
			}
			break;

		case 2:
			drawButtons(g, yesNo);
			break;
		}

		final int tb = imMenu.animationH(15), bb = imMenu.animationH(4);
		final int s = arrowShift(frame);

		if (helpSY > 0) {
			if (imMenu.drawAnimation(g, 3, W2, (tb >> 1) + s, 3, frame,
					pX, pY)) {
				helpSY -= fh;
				forceUpdate = true;
			}
		}

		if (helpSY < helpAH - helpH) {
			if (imMenu.drawAnimation(g, 0, W2, H - (bb >> 1) - s, 3, frame,
					pX, pY)) {
				helpSY += fh;
				forceUpdate = true;
			}
		}
	}

	private static void helpProcess(final int style, final boolean exit) {
		switch (realtimeKey()) {
		case 1:
		case 3:
			if (helpSY > 0) {
				helpSY -= currentFont.getHeight();
			}

			forceUpdate = true;
			break;

		case 2:
		case 4:
			if (helpSY < helpAH - helpH) {
				helpSY += currentFont.getHeight();
			}

			forceUpdate = true;
			break;
		}

		switch (key) {
		case 5:
		case 6:
			play(SOUND_MENU_SELECT);
			if (exit) {
				// Exit opens the more-games link if one is set, then ends the app. Failures of
				// either call are ignored so the other still runs.
				try {
					if (ddMoreGamesLink != null) {
						Main.self.platformRequest(ddMoreGamesLink);
					}
				} catch (Exception e) {

				}
				try {
					Main.self.destroyApp(true);
				}catch (Exception e){

				}

				return;
			}

			switch (style) {
			case 2:
				switch (nextState) {
				case -1: // registration
					reg(null, null, null, null, false);
					break;
				case STATE_RECORD_UPLOADING:
					nextState = -1;
					reg(null, null, null, null, true);
					break;
				}
				break;
			default:
				switch (nextState) {
				case -1:
					setState(STATE_MAIN_MENU);
					break;
				default:
					setState(nextState);
					nextState = -1;
					break;
				}
				break;
			}
			break;

		case 7:
			play(SOUND_MENU_SELECT);
			switch (style) {
			case 1:
				if (supportEnabled) {
					setState(STATE_QUESTION);
					menuInit(supportq, yesNo);
					break;
				}

			// Style 1 without support falls through to paging down by one view height.
			default:
				if (helpSY < helpAH - helpH) {
					helpSY += helpH;
				}
				break;

			case 2:
				switch (nextState) {
				case -1:
					setState(STATE_EDITOR);
					break;
				default:
					setState(nextState);
					nextState = -1;
					break;
				}
				break;
			}
			break;
		}

	}

	/********************* VK *************************************/
	static private void vkInit(boolean ag, int max, String text, String title) {

		vkAlternativeGraphic = ag;

		// A maximum of 0 means the default limit of 80 characters.
		vkMaxLength = max == 0 ? 80 : max;

		vkTitle = title;

		vkText = (checkNullString(text)) ? "" : text;

		if (!vkAlternativeGraphic) {
			vkBack = ImageManager.load("/images/splash_2", 2);
			vkPanel = ImageManager.load("/images/panel");

			// A null text selects the phone-number keyboard and prefills "+".
			if (text == null) {
				vkChars = charsPhone;
				Keyboard.keyboardType = 2;
				vkText = "+";
			} else {
				vkChars = charsName[0];
				Keyboard.keyboardType = 1;
			}
		} else {
			vkChars = charsLang[0];
			Keyboard.keyboardType = 0;
			if (needFingerTouchControl) {
				vkBack = ImageManager.load("/images/splash_2", 2);
			}
		}

		if (Keyboard.keyboardAvailable) {
			Keyboard.keyboardIndex = 0;
		}

		vkCursor = 0;
		vkBuf = new StringBuffer(vkText);
		vkTextCursor = vkText.length();
		// Initial horizontal scroll of the text inside the field. vkDraw shifts it 2 px per frame
		// to keep the cursor visible.
		vkTextSX = 13;
		imVk = new ImageManager("/images/Vk");
	}

	private static void vkFree() {
		vkPanel = null;
		vkBack = null;
		imVk = null;
	}

	private static void vkDraw(final Graphics g) {
		int itemH;
		if (needFingerTouchControl) {
			// Touch cells are larger. For fh = 10 and fh2 = 5, a cell is 25 px when rows hold at
			// most five keys, 20 px otherwise, and 10 px without touch.
			if (cir <= 5 && !defaultFont) {
				itemH = fh * 2 + fh2;
			} else {
				itemH = fh + fh;
			}
		} else {
			itemH = fh;
		}

		int itemHalf;

		if (needFingerTouchControl) {
			if (cir <= 5 && !defaultFont) {
				itemHalf = (fh * 2 + fh2) >> 1;
			} else {
				itemHalf = (fh + fh) >> 1;
			}

		} else {
			itemHalf = fh2;
		}

		int itemHalfY;
		if (needFingerTouchControl) {
			if (cir <= 5 && !defaultFont) {
				itemHalfY = (fh2 + (fh2 >> 1));
			} else {
				itemHalfY = (fh >> 1);
			}

		} else {
			itemHalfY = 0;
		}

		if(CIR_KBD_PATCH && needFingerTouchControl){
			itemH -= 4;
			itemHalf -= 2;
			itemHalfY -= 2;
		}

		int textFileldH2 = 0;

		if(defaultFont && !needFingerTouchControl){
			itemHalfY += fh >> 2;
			textFileldH2 = fh >> 2;
		}

		if(needFingerTouchControl && defaultFont){
			itemH -= (fh >> 2);
			itemHalf -= (fh >> 2);
			itemHalfY -= (fh >> 2);
			textFileldH2 = fh >> 2;
		}

		// Height covers the text line, an optional title line and ceil(chars / cir) key rows. For
		// 26 chars and cir = 7: (7 + 26 - 1) / 7 = 4 rows, plus two lines with a title, gives 6 *
		// itemH.
		int c, h, w = cir * itemH, cl = vkChars.length(), lr, wt, k, x = W2
				- (w >> 1), y = H2 - ((h = (1 + (vkTitle == null ? 0 : 1) + ((cir
				+ cl - 1) / cir))
				* itemH) >> 1);
		String str;
		char ccc;

		lr = x;

		if (!vkAlternativeGraphic) {

			drawImageWithBorder(g, vkBack, W2, H2, 3, 0x654004);

			if (vkPanel != null && !needFingerTouchControl) {
				g.drawImage(vkPanel, W2, H2, 3);
			}
		} else {
			lr = imEditor.animationW(10);

			if (!needFingerTouchControl) {
				emFrame(g, lr, y, W - lr - lr, (fh2 >> 1) + h, true, true,
						true);
			} else {
				drawImageWithBorder(g, vkBack, W2, H2, 3, 0x654004);
			}

			if (vkTitle != null) {
				str = vkTitle;
				if (!LITE_QUESTION_INPUT_PATCH && langID.compareTo("pt") != 0 && langID.compareTo("fr") != 0){
					currentFont.drawString(g, str, lr, y, 0);
				}
				y += fh;
			}

			lr += 8;
			wt = y;
			if (smallScreen || gr128x_shift) {
				wt++;
			}

			imEditor.fill(g, 4, lr, wt, W - lr - lr, 0);
			imEditor.drawAnimation(g, 3, lr, wt, 8, frame);
			imEditor.drawAnimation(g, 5, W - lr, wt, 0, frame);
			textFileldH2 = imEditor.animationH(4) >> 1;

		}

		wt = W - lr - lr;

		if (vkAlternativeGraphic) {
			if (imVk.drawAnimation(g, 3, 0, y + textFileldH2, 2, frame, pX, pY)) {
				vkMv2(-1);
			}

			if (imVk.drawAnimation(g, 4, W, y + textFileldH2, 10, frame, pX, pY)) {
				vkMv2(1);
			}
		}

		// drawing line
		if (!smallScreen && !gr128x_shift) {
			g.setClip(lr, y, wt, h);
		} else {
			g.setClip(lr, y - 1, wt, h);
		}

		currentFont.drawString(g, vkText, lr + vkTextSX, y + textFileldH2,
				vkAlternativeGraphic ? 2 : 0);

		if (vkCursor < 0) {
			forceUpdate = true;
		}

		// With a negative key cursor, the text cursor blinks on bit 3 of the frame counter, and
		// forceUpdate above keeps frames coming.
		if (vkCursor >= 0 || (frame & 8) == 0) {
			c = currentFont.substringWidth(vkText, 0, vkTextCursor) + vkTextSX
					- 1;

			// The cursor must stay between 12 px from the left and 12 px from the right of the
			// field. Each frame nudges the scroll 2 px and requests another redraw until it fits.
			if (c < 12) {
				vkTextSX += 2;
				forceUpdate = true;
			}

			wt -= 12;
			if (c > wt) {
				vkTextSX -= 2;
				forceUpdate = true;
			}

			g.setColor(0);
			if (smallScreen || gr128x_shift) {
				g.fillRect(lr + c, y - 1, 1, fh);
				c--;
				g.fillRect(lr + c, y - 1, 3, 1);
				g.fillRect(lr + c, fh + y - 1, 3, 1);
			} else {
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? y - fh2
						+ textFileldH2 : y, 1, fh);
				c--;
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? y - fh2
						+ textFileldH2 : y, 3, 1);
				g.fillRect(lr + c, !smallScreen && vkAlternativeGraphic ? fh2 + y
						+ textFileldH2 : fh + y, 3, 1);
			}
		}

		g.setClip(0, 0, W, H);

		y += needFingerTouchControl ? (largeScreen ? fh + fh2 : fh + fh)
				: fh + (fh2 >> 1);

		for (c = 0, k = 0; k < cl; k++) {

			if (k == vkCursor) {
				if (!needFingerTouchControl) {
					g.setColor(0x47463A);
				} else {
					g.setColor(0xFFFFFF);
				}

				// A cell that reaches the right edge has its highlight cut back to end one pixel
				// inside the screen.
				if (x + itemH < W) {
					g.drawRect(x, y, itemH, itemH);
				} else {
					g.drawRect(x, y, itemH - (x + itemH - W) - 1, itemH);
				}
			}

			ccc = vkChars.charAt(k);

			switch (ccc) {

			case '~':
				imVk.drawAnimation(g, 0, x + itemHalf, y + itemHalf, 3, frame);
				break;

			default:
				currentFont.drawSubstring(g, vkChars, k, 1, x + itemHalf, y + itemHalfY,
						Graphics.HCENTER);
				break;
			}

			// A tap inside a cell selects it and acts as the select key (5).
			if (pX >= x && pY >= y && pX <= x + itemH && pY <= y + itemH) {
				vkCursor = k;
				virtualKey = 5;
			}

			x += itemH;

			// After cir cells, move down a row and back to the row's left edge.
			if (++c >= cir) {
				c = 0;
				y += itemH;
				x -= w;
			}
		}

		int screenH;

		if (GRAPHICS_SHIFT_LG_PATCH) {
			screenH = H - (y = 3);
		} else {
			screenH = H;
		}

		if (!vkChars.equals(charsPhone)) {
			if (imVk.drawAnimation(g, 2, W, screenH, 40, frame, pX, pY)) {
				virtualKey = 7;
			}
		} else if (vkChars.equals(charsPhone)) {
			if (imVk.drawAnimation(g, 5, W, screenH, 40, frame, pX, pY)) {
				virtualKey = 7;
			}
		}

		if (imVk.drawAnimation(g, 1, 0, screenH, 32, frame, pX, pY)) {
			virtualKey = 6;
		}
	}

	private static boolean vkOok(final int off) {
		final int c = vkCursor + off;

		// A move is blocked if it would cross a row boundary, or leave the character range.
		return off == 1 && c % cir == 0 ? true
				: off == -1 && vkCursor % cir == 0 ? true
						: (c < -cir || c >= vkChars.length());

	}

	private static void vkMv(final int off) {
		if (!vkOok(off)) {
			vkCursor += off;
			play(SOUND_MENU_MOVE);
		} else {
			// A blocked move wraps to the other end of the same row. With cir = 7, moving right
			// from 6 returns to 0, and moving left from 7 runs to 13 or to the last character.
			int i = -off;
			while (!vkOok(i)) {
				vkCursor += i;
			}
			play(SOUND_MENU_MOVE);
		}
	}

	
	//DIAGRAM
	
	private static void vkMv2(int off) {
		vkTextCursor += off;
		if (vkTextCursor < 0)
			vkTextCursor = 0;
		if (vkTextCursor > vkText.length())
			vkTextCursor = vkText.length();
		
		play(SOUND_MENU_MOVE);
	}
	
	private static void vkDeleteChar() {
		// keyboard type 2 keeps the first character
		if (Keyboard.keyboardType == 2) {
			if (vkTextCursor < 2)
				return;
		}
		
		// The cursor moves left first, so the character before the cursor is removed. At position
		// 0 the character after it is removed instead.
		vkMv2(-1);
		if ((vkBuf.length() > 0) && (vkTextCursor > -1))
			vkBuf.deleteCharAt(vkTextCursor);
		if (vkBuf.length() == 0 && Keyboard.keyboardType == 0)
			vkChars = charsLang[0];
		vkText = vkBuf.toString();
	}
	
	private static void vkInsertChar(char c) {
		if (vkText.length() >= vkMaxLength)
			return;
		
		// On this keyboard nothing can be inserted in front of the first character.
		if (Keyboard.keyboardType == 2 && vkTextCursor < 1) return;
		
		if (vkBuf.length() == 0 && Keyboard.keyboardType == 0 && vkChars.equals(charsLang[0]))
			virtualKey = 7;
		
		vkBuf.insert(vkTextCursor, c);
		
		vkText = vkBuf.toString();
		vkMv2(+1);
	}
	
	/**
	 * Returns true only when input ends: OK with non-empty text, or key 7 with no character sets
	 * (cancel).
	 */
	private static boolean vkProcess(String charsObject[]) {
		switch (key) {
		case 12: // up
		case 1:
			// Moves one row of cir characters. Moving above the first row hands input to the
			// device keyboard when one is available.
			vkMv(-cir);
			if (vkCursor < 0 && Keyboard.keyboardAvailable)
				Keyboard.keyboardInputActive = true;
			break;
		case 18: // down
		case 2:
			vkMv(cir);
			if (Keyboard.keyboardInputActive)
				Keyboard.keyboardInputActive = false;
			break;
		case 14: // left
		case 3:
			if (vkCursor >= 0) {
				vkMv(-1);
			} else {
				vkMv2(-1);
			}
			break;
		case 16: // right
		case 4:
			if (vkCursor >= 0) {
				vkMv(+1);
			} else {
				vkMv2(+1);
			}
			break;
		case 5: // select
		case 15:
			play(SOUND_MENU_SELECT);
			if (vkCursor >= 0) {
				switch (vkChars.charAt(vkCursor)) {
				case '~': // delete
					vkDeleteChar();
					break;
				default:
					if (vkCursor >= 0)
						vkInsertChar(vkChars.charAt(vkCursor));
				}
			}
			break;
		case 6: // ok
			vkText = vkText.trim();
			
			if (Keyboard.keyboardInputActive)
				Keyboard.keyboardInputActive = false;
			
			if (vkText.length() > 0)
				return true;
			
			// Empty input is cleared and falls into backspace, which also resets the character set
			// for keyboard type 0.
			vkBuf.delete(0, vkBuf.length());
			vkTextCursor = 0;
			// falls through
		case 8: // backspace
			vkDeleteChar();
			break;
		case 7: // switch character set
			if (charsObject == null) {
				vkText = "";
				vkTextCursor = 0;
				vkBuf.delete(0, vkBuf.length());
				if (Keyboard.keyboardInputActive)
					Keyboard.keyboardInputActive = false;
				return true;
			}
			
			int i = selectNext(vkChars, charsObject, 1);
			if (i >= 0) {
				vkChars = charsObject[i];
				if (Keyboard.keyboardAvailable)
					Keyboard.keyboardIndex = i;
				// Keeps the grid cursor inside the new, possibly shorter, set. A '?' in the set
				// takes priority as the cursor position.
				if (vkCursor >= vkChars.length())
					vkCursor = vkChars.length() - 1;
				if ((i = vkChars.indexOf('?')) >= 0)
					vkCursor = i;
			}
			break;
		case 20: // character typed on the device keyboard
			play(SOUND_MENU_SELECT);
			if (vkTextCursor >= 0) {
				if (!Keyboard.replace)
					vkInsertChar(Keyboard.letter);
				else {
					vkDeleteChar();
					vkInsertChar(Keyboard.letter);
				}
			}
			// Cleared so the same typed letter is not inserted again.
			Keyboard.letter = 0;
			break;
		}
		
		return false;
	}
	
	private static int pos(String s, String[] list) {
		for (int i = 0; i < list.length; i++) {
			if (s.compareTo(list[i]) == 0)
				return i;
		}
		return Integer.MIN_VALUE;
	}
	
	private static int selectNext(String s, String[] object, int by) {
		int idx = pos(s, object);
		
		// Integer.MIN_VALUE means not found. Callers test for i >= 0.
		if (idx < 0)
			return Integer.MIN_VALUE;
		
		idx += by;
		
		// Wraps the index around. With 3 sets, index 2 moved by +1 gives 0.
		while (idx < 0)
			idx += object.length;
		while (idx >= object.length)
			idx -= object.length;
		
		return idx;
	}
	
	/**
	 * Reads unsigned decimal digits from idx up to the first non-digit. No digits gives 0, and
	 * large values overflow silently. For "12;7" at 0 the result is 12.
	 */
	public static int parseInt(String s, int idx) {
		int ret = 0;
		while (idx < s.length()) {
			char c = s.charAt(idx++);
			if (c < '0' || c > '9')
				break;
			ret = ret * 10 + (c - '0');
		}
		return ret;
	}
	
	public static int skipInt(String s, int idx) {
		while (idx < s.length()) {
			char c = s.charAt(idx);
			if (c < '0' || c > '9')
				break;
			idx++;
		}
		return idx;
	}
	
	/**
	 * One entry per semicolon plus one. "10;20;" gives {10, 20, 0}, and "" gives {0}.
	 */
	private static int[] intArray(String s) {
		final int length = s.length();
		
		int count = 0;
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == ';')
				count++;
		}
		count++;
		
		int[] result = new int[count];
		
		count = 0;
		boolean newEntry = true;
		for (int i = 0; i < length; i++) {
			if (newEntry) {
				newEntry = false;
				result[count++] = parseInt(s, i);
			}
			
			char c = s.charAt(i);
			if (c == ';')
				newEntry = true;
		}
		
		return result;
	}
	
	private static void diaInit() {
		diaBg = ImageManager.load("/images/back_menu", 2);
		
		StringManager.stringManagerLoad("/text/diagram");
		
		line1 = intArray(StringManager.getProperty("beginner"));
		line2 = intArray(StringManager.getProperty("advanced"));
		line3 = intArray(StringManager.getProperty("expert"));
		
		line4 = new int[levelScore.length];
		System.arraycopy(levelScore, 0, line4, 0, line4.length);
		int ct = -1;
		
		for (int i = 0; i < line4.length; i++) {
			// Tour parameters are loaded only when tour(i) changes, so levels of one tour share
			// them.
			int t = tour(i);
			if (t != ct) {
				ct = t;
				getTourParams(ct);
			}
			
			// Multiplying before dividing keeps the percentage exact. A score of 150 with
			// MAX_POINTS 200 gives 75, and anything above 100 is clamped.
			line4[i] = line4[i] * 100 / MAX_POINTS;
			if (line4[i] > 100)
				line4[i] = 100;
		}
		
		line4 = selectBest(line4);
		
		// All properties must be read before the strings are freed.
		StringManager.stringManagerFree();
		
		xAxis = new String[12];
		yAxis = new String[9];
		for (int i = 0; i < xAxis.length; i++)
			xAxis[i] = Integer.toString(i + 1);
		for (int i = 0; i < yAxis.length; i++)
			yAxis[i] = Integer.toString(i * 10 + 20);
	}

	private static void diaFree() {
		diaBg = null;
	}

	private static void drawLine(Graphics g, int[] line, int x0, int y0, int w, int h) {
		int x = x0, y = y0;
		int n, x1, y1;

		int ll = line.length;
		int ydiv = yAxis.length * 10, xdiv = xAxis.length;

		for (int i = 0; i < ll; i++) {
			// Values below 20 are drawn on the baseline. With ydiv 90 and h 90, a value of 65
			// gives n 45 and is drawn 45 pixels up.
			n = line[i] - 20;
			// Zero entries are skipped, except the set of the current level. That set is taken
			// from setIndexes, one level back unless diaover is set.
			if ((line[i] != 0) || (i == setIndexes[diaover ? currentLevel : currentLevel - 1])) {
				x1 = w * i / xdiv + x0;

				if (n < 0)
					y1 = y0;
				else
					y1 = y0 - n * h / ydiv;

				// No segment ends at index 0. Each later point is joined to the previous point
				// that was drawn.
				if (i != 0) {
					// two pixels wide
					g.drawLine(x, y, x1, y1);
					g.drawLine(x + 1, y, x1 + 1, y1);
				}

				x = x1;
				y = y1;
			}
		}
	}

	private static void diaDraw(Graphics g) {
		drawImageWithBorder(g, diaBg, W2, H2, 3, 0x654004);

		int x0, y0, y, x, y01, i, sp, w, h, w3, x1;

		sp = (smallScreen ? 1 : 2);

		// The chart is three quarters of the screen wide and is split into three equal bands.
		w = W2 + W4;
		h = H2;

		w3 = w / 3;

		y = (!smallScreen && hasHeightCut <= 1) ? (defaultFont ? 4 : fh) : 0;
		if (!smallScreen)
			x0 = W2 - (w >> 1);
		else
			x0 = W2 - (w >> 1) + 4;

		if (defaultFont)
			x0 += 4;
		// text
		currentFont.drawString(g, diagram, W2, y, 1);
		y += fh;
		x = x0 - (currentFont.stringWidth(answers) >> 1);
		if (x <= 0)
			x = 2;
		currentFont.drawString(g, answers, x, y, 0);
		currentFont.drawString(g, sIQ, x0 + w3 + w3, y, 1);

		y += fh;
		if (!defaultFont)
			y += fh2;

		// table

		g.setColor(0xFFFBD6);
		g.fillRect(x0, y, w3, h);
		g.setColor(0xF7E7A5);
		g.fillRect(x0 + w3, y, w3, h);
		g.setColor(0xE7BA6B);
		g.fillRect(x0 + w3 + w3, y, w3, h);

		x = x0 + w3;
		for (i = 0; i < IQv.length; i++) {
			currentFont.drawString(g, IQv[i], x, y, 1);
			x += w3;
		}

		y0 = y + h;

		g.setColor(0x000000);
		g.fillRect(x0, y0, w, sp);
		g.fillRect(x0 - sp, y, sp, h);

		if (!defaultFont) {
			currentFont.drawString(g, levels, x0 + w - 4 - (smallScreen ? 4 : 0), y0 - fh, 1);
		} else {
			currentFont.drawString(g, levels, x0 + w + 8, y0 - fh, 8);
		}
		
		y01 = y0 + sp;
		for (i = 0; i < xAxis.length; i++) {
			x1 = x0 + w * i / xAxis.length;
			g.fillRect(x1, y01, sp, sp);
			
			if (smallScreen || defaultFont) {
				// Shifts the two-digit labels 10 to 12 right so they do not run into their
				// neighbours.
				if (i > 8)
					x1 += 3;
				if (i > 9)
					x1 += 6;
				if (i > 10)
					x1 += 3;
			} else {
				if (mediumScreen) {
					if (i > 9)
						x1 += 3;
					if (i > 10)
						x1 += 3;
				}
			}
			
			currentFont.drawString(g, xAxis[i], x1, y01, 1);
		}
		y01 -= sp;

		x1 = sp + sp;
		// The y-axis ticks sit two tick widths left of the axis. x0 is restored below.
		x0 -= x1;
		for (i = 0; i < yAxis.length; i++) {
			// The lowest label would sit on the x axis, so it is not drawn.
			if (i == 0)
				continue;
			y = y01 - h * i / yAxis.length;
			g.fillRect(x0, y, sp, sp);
			currentFont.drawString(g, yAxis[i], x0, y - fh2, 8);
		}
		x1 = sp + sp;
		x0 += x1;

		g.setColor(lineColor[0]);
		drawLine(g, line1, x0, y01, w, h);

		g.setColor(lineColor[1]);
		drawLine(g, line2, x0, y01, w, h);

		g.setColor(lineColor[2]);
		drawLine(g, line3, x0, y01, w, h);

		g.setColor(lineColor[3]);
		drawLine(g, line4, x0, y01, w, h);

		y = y01 + fh;

		if (!smallScreen && hasHeightCut <= 0)
			y += defaultFont ? 0 : fh;

		x1 = (smallScreen || largeScreen) ? W4 : W2;
		
		// legend must have no more entries than lineColor, which has 4 colours.
		for (i = 0; i < legend.length; i++) {
			g.setColor(lineColor[i]);
			g.fillRect(x1 - fh, fh2 + y, fh, sp);
			currentFont.drawString(g, legend[i], x1 + fh2, y, 0);
			
			y += fh;
		}
	}

	private static void diaProcess() {
		// Any select, OK or pointer press leaves the diagram.
		if (key == 5 || key == 6 || pX >= 0) {
			play(SOUND_MENU_SELECT);
			setState(diagramNextState);
		}
	}
	
	private static boolean highEnough(String[] table, int score) {
		if (table == null)
			return true;
		
		// A table with fewer than 10 entries is not full, so any score qualifies.
		if (table.length < 10)
			return true;
		
		String s = table[table.length - 1];
		// Entries have the form "name\tscore". An entry without a tab, such as the default noname,
		// is parsed from its start. It gives 0 unless the name begins with digits.
		int lowest = parseInt(s, s.indexOf('\t') + 1);
		
		// A tie with the lowest entry qualifies only when that score is above 0. A score of 0
		// never enters a full table.
		return (score > lowest || (score == lowest && lowest > 0));
	}
	
	private static String[] appendScore(String[] table, String name, int score, boolean sort) {
		String ss = name + '\t' + score;
		
		String[] ss1 = StringManager.append(table, ss);
		
		if (sort)
			StringManager.sort(ss1);
		
		// Only the first 10 entries are kept, so the sort order decides which entry drops out.
		return StringManager.truncate(ss1, 10);
	}
	
	private static String[] defaultScore() {
		String[] r = new String[10];
		for (int i = 0; i < r.length; i++)
			r[i] = Game.noname;
		
		return r;
	}
	
	private static void defaultOptions() {
		// Both tables start as the same array instance. appendScore builds a new array, so they
		// separate on the first append.
		userNormal = userTimed = defaultScore();
		Ugc.game = "TRAVELGENIUS";
		Ugc.language = Game.langID;
		String mpl = System.getProperty("microedition.platform");
		// The product wraps silently to int. If W or H is 0, the uid is 0.
		Ugc.uid = (int) (System.currentTimeMillis() * W * H * (mpl != null ? mpl.hashCode() : 1));
		Ugc.password = "";
		Ugc.login = "";
		Ugc.localName = "";
		
		if (enabledYourCraft) {
			Ugc.account = 0;
			clearAwards();
			if (themes == null) {
				themes = new String[] { allThemes };
				themeids = new int[] { -1 };
			}
			themeUpdateTime = 0;
			uploadedQuestionCount = 0;
		}
	}
	
	private static void defaultRecordOptions() {
		IQ = new int[] { 80, 80 };
		awards = "0000000";
		awardsIsSync = false;
	}
	
	private static void defaultGameOptions() {
		rightAnswers = null;
		maxLevel = 0;
		continueAllowed = false;
	}
	
	private static void loadGameOptions() {
		defaultGameOptions();
		byte t[] = Main.loadRecord("g");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				continueAllowed = in.readBoolean();
				currentLevel = in.readByte();
				minLevel = in.readByte();
				maxLevel = in.readByte();
				levelScore = StringManager.loadShortArray(in);
				rightAnswers = StringManager.loadShortArray(in);
				questionNumber = in.readByte();
				questionIndex = in.readInt();
				score = in.readInt();
				key1Right = in.readInt();
				key2Right = in.readInt();
				key1 = (char) in.readByte();
				timedGame = in.readBoolean();
				// timeLeft is in the record only when timedGame is true. The load must mirror this
				// condition and the field order of saveGameOptions exactly.
				if (timedGame)
					timeLeft = in.readInt();
				iq = in.readShort();
				iqx = in.readShort();
				awardLevelCount = in.readByte();
				awardTourCount = in.readByte();
				passedLevels = StringManager.loadBooleanArray(in);
				passedSets = StringManager.loadBooleanArray(in);
				awardLevels = StringManager.loadBooleanArray(in);
				awardSets = StringManager.loadBooleanArray(in);
				freeTryCount = in.readByte();
				repeatAvoid = StringManager.loadBooleanArray(in);
				answer = in.readBoolean();
			} catch (Exception e) {
				e.printStackTrace();
				// Only rightAnswers, maxLevel and continueAllowed are reset here. Fields read
				// before the failure keep their loaded values.
				defaultGameOptions();
			}
		}
	}
	
	private static void saveGameOptions() {
		if (Game.defenceCrashed == 0) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			
			try {
				// The field order here is the record format that loadGameOptions reads back.
				// Change both together. Byte-sized fields keep only values from -128 to 127.
				out.writeBoolean(continueAllowed);
				out.writeByte(currentLevel);
				out.writeByte(minLevel);
				out.writeByte(maxLevel);
				StringManager.saveShortArray(out, levelScore);
				StringManager.saveShortArray(out, rightAnswers);
				out.writeByte((byte) questionNumber);
				out.writeInt(questionIndex);
				out.writeInt(score);
				out.writeInt(key1Right);
				out.writeInt(key2Right);
				// Only the low 8 bits of key1 are stored, and readByte sign-extends on load, so
				// only characters 0 to 127 survive. For example, 200 comes back as (char) -56,
				// which is 0xFFC8.
				out.writeByte((byte) key1);
				out.writeBoolean(timedGame);
				if (timedGame)
					out.writeInt(timeLeft);
				out.writeShort(iq);
				out.writeShort(iqx);
				out.writeByte(awardLevelCount);
				out.writeByte(awardTourCount);
				StringManager.saveBooleanArray(out, passedLevels);
				StringManager.saveBooleanArray(out, passedSets);
				StringManager.saveBooleanArray(out, awardLevels);
				StringManager.saveBooleanArray(out, awardSets);
				out.writeByte(freeTryCount);
				StringManager.saveBooleanArray(out, repeatAvoid);
				out.writeBoolean(answer);
				
				Main.saveRecord("g", buffer.toByteArray());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	private static void loadOptions() {
		defaultOptions();
		byte t[] = Main.loadRecord("c");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				userNormal = StringManager.loadStringArray(in);
				userTimed = StringManager.loadStringArray(in);
				Ugc.login = in.readUTF();
				Ugc.password = in.readUTF();
				Ugc.uid = in.readInt();
				Game.authOk = in.readBoolean();
				Ugc.localName = in.readUTF();
				
				// The record layout depends on enabledYourCraft. A record that is shorter than the
				// flag expects throws EOFException, and every option falls back to defaults.
				if (enabledYourCraft) {
					Ugc.account = in.readInt();
					Ugc.userid = in.readInt();
				}
				
				if (enabledYourCraft) {
					themes = StringManager.loadStringArray(in);
					themeids = StringManager.loadShortArray(in);
					themeUpdateTime = in.readLong();
					uploadedQuestionCount = in.readInt();
				}
			} catch (Exception e) {
				e.printStackTrace();
				defaultOptions();
			}
		}
	}
	
	private static void loadRecordOptions() {
		defaultRecordOptions();
		byte t[] = Main.loadRecord("r");
		if (t != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
			try {
				IQ = new int[]{in.readShort(), in.readShort()};
				awards = new String(StringManager.loadCharArray(in));
				if (enabledYourCraft)
					awardsIsSync = in.readBoolean();
			} catch (Exception err) {
				err.printStackTrace();
				defaultRecordOptions();
			}
		}
	}
	
	private static void saveRecordOptions() {
		if (Game.defenceCrashed == 0) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			
			try {
				out.writeShort(IQ[0]);
				out.writeShort(IQ[1]);
				StringManager.saveCharArray(out, awards.toCharArray());
				if (enabledYourCraft)
					out.writeBoolean(awardsIsSync);
				Main.saveRecord("r", buffer.toByteArray());
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}


    // ------------------------------ embedded editor ----------------------------------------------
    

    // ------------------------------ testing client -----------------------------------------------
    
    // ***********************************************************************************************
    // **                                 options
    // ***********************************************************************************************
    
    static void loadOnAppInit(){
        loadOptions();
        loadRecordOptions();
        loadGameOptions();
    }
    
    static void saveOnGameInter(){
        // Game and record options are saved only during a game. Otherwise nothing is written.
        if( ingame == false ){
            return ;
        }
        saveGameOptions();
        saveRecordOptions();
    }
    
    static void saveOnAppClose(){
        saveOnGameInter();
        saveOptions();
    }

    private static void saveOptions(){
        if( defenceCrashed != 0 )
            return ;
        // The write order below is the layout of record "c". The two enabledYourCraft blocks are
        // only present when the flag is set, so the same flag must hold when the record is read
        // back.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( buffer );
        try{
            StringManager.saveStringArray( out, userNormal );
            StringManager.saveStringArray( out, userTimed );
            out.writeUTF( Ugc.login );
            out.writeUTF( Ugc.password );
            out.writeInt( Ugc.uid );
            out.writeBoolean( authOk );
            out.writeUTF( Ugc.localName );
            if (enabledYourCraft){
            out.writeInt( Ugc.account );
            out.writeInt( Ugc.userid );
            }
            if (enabledYourCraft){
            StringManager.saveStringArray( out, themes );
            StringManager.saveShortArray( out, themeids );
            out.writeLong( themeUpdateTime );
            out.writeInt( uploadedQuestionCount );
            }
            Main.saveRecord( "c", buffer.toByteArray() );
        } catch( Exception e ){
            e.printStackTrace();
        }
    }

    // picks a random set bit; 0 for a null array, -1 if no bit is set
    private static int selectRandomBit( byte[] bb ){
        if( bb == null )
            return 0;
        int c = 0;
        int n = bb.length << 3;
        for( int i = 0; i < n; i++ ){
            if( bit( bb, i ) )
                c++;
        }
        if( c == 0 )
            return -1;
        c = getRandom( 0, c );
        for( int i = 0; i < n; i++ ){
            // Returns the set bit whose rank, counting from 0, equals the drawn value. A draw at
            // or above the count falls through to -1.
            if( bit( bb, i ) && --c < 0 )
                return i;
        }
        return -1;
    }

    private static boolean bit( byte[] bb, int n ){
        // The byte is sign-extended before the shift, but the shift is at most 7 and only bit 0 is
        // kept, so the result is still right. Bit n is bit n&7 of byte n>>3; for example n=10 is
        // bit 2 of byte 1.
        return ( bb[n >> 3] >> ( n & 7 ) & 1 ) != 0;
    }

    // picks a random true entry; -1 if there is none
    private static int selectRandomBit( boolean[] bb ){
        int c = 0;
        for( int i = 0; i < bb.length; i++ ){
            if( bb[i] )
                c++;
        }
        if( c == 0 )
            return -1;
        c = getRandom( 0, c );
        for( int i = 0; i < bb.length; i++ ){
            // Returns the true entry whose rank among true entries equals the drawn value.
            if( bb[i] && --c < 0 )
                return i;
        }
        return -1;
    }

    // ------------------------------ server list --------------------------------------------------
    private static int selectedTheme = 0;

    // ------------------------------ embedded editor ----------------------------------------------

    private static void createCellImages(int l){
        hCell = Image.createImage( l, 3 );
        vCell = Image.createImage( 3, l );
        Graphics h = hCell.getGraphics(), v = vCell.getGraphics();
        h.setColor( 0 ); v.setColor( 0 );
        h.fillRect( 0, 0, l, 3 ); v.fillRect( 0, 0, 3, l );
        for( int i = 0; i < l; i++ ){
            // Brightness falls from 255 toward 127 along the length and is copied into R, G and B
            // for a grey. Example: l=64, i=32 gives 191, 0xBFBFBF. Only the middle row or column
            // of the 3-pixel strip gets the gradient; the outer ones stay black.
            int c = 255 - i * 128 / l;
            c |= c << 16 | c << 8;
            h.setColor( c ); v.setColor( c );
            h.fillRect( i, 1, 1, 1 ); v.fillRect( 1, i, 1, 1 );
        }
    }

    private static void drawCells(Graphics g, int sx, int sy, int q) {
        g.drawImage(vCell, sx + q, 0, 0);
        g.drawImage(vCell, sx + q + q, 0, 0);
        g.drawImage(hCell, 0, sy + q, 0);
        g.drawImage(hCell, 0, sy + q + q, 0);
    }
    
    private static void drawSmallCells(Graphics g, int sx, int sy, int q)
    {
        g.setColor( 0x654004);
        g.drawLine( sx + q, 0, sx + q, H );
        g.drawLine( sx + q + q, 0, sx + q + q, H);
        g.drawLine( 0, sy + q , W, sy + q );
        g.drawLine( 0, sy + q + q , W, sy + q + q );
    }

    
    private static void freeCellImages()
    {
        hCell = null; vCell = null;
    }

    private static void emInit(String[] t, String title){
        emText = t;
        if( emText == null || emText.length == 0 )
            emText = new String[0];

        emTitle = title;
        emCursor = restoreCursor( emText );
        emShift = 0;
        emPaged = false;
        emOnlinePaged = false;
        // With the largest int every line counts as left of emLeft, so a line that fits and has no
        // right column is drawn centred.
        emLeft = 0x7fffffff;

        emTextMaxWidth = 0;
        emTLength = new int[emText.length];
        emTWidth = new int[emText.length];

        // emPaged was just cleared, so the hide flags are always allocated here.
        if( !emPaged ){
            emTextHide = new boolean[emText.length];
        }

        for( int i = 0; i < emText.length; i++ ){
            String s = emText[i];
            // A null entry is hidden and keeps length and width 0.
            if( s == null ){
                if( !emPaged )
                    emTextHide[i] = true;
            } else {
                emTLength[i] = s.indexOf( '\t' );
                if( emTLength[i] < 0 )
                    emTLength[i] = s.length();
                // A null Graphics only measures; the width counts everything up to the tab.
                emTWidth[i] = emDrawSpecial( null, s, emTLength[i], 0, 0, false );
                if( emTWidth[i] > emTextMaxWidth )
                    emTextMaxWidth = emTWidth[i];
            }
        }
    }

    private static void emDraw( Graphics g ){
        // a drag of more than 20 pixels moves the cursor one line
        if( ScreenCanvas.pointerDragged ){
            // Each 20 pixels of drag emits one step key, and the rest is kept, so a long drag
            // steps repeatedly.
            if( ScreenCanvas.pointerDY > 20 ){
                ScreenCanvas.pointerDY -= 20;
                virtualKey = 2;
            }
            if( ScreenCanvas.pointerDY < -20 ){
                ScreenCanvas.pointerDY += 20;
                virtualKey = 1;
            }

        }
        int l = imEditor.animationW( 10 );
        int u = imEditor.animationH( 12 );
        int header = ( emTitle == null ) ? 0 : imEditor.animationH( 0 );


        int dh = fh;
        if( !normalScreen || needFingerTouchControl )
            dh = Math.max( fh , imEditor.imageH( 3 ) );

        // The list may use three quarters of the screen minus title and borders. Example: H=320,
        // header 20, u 10, dh 20 gives (160+80-40-20)/20 = 9 lines.
        emLines = ( H2 + H4 - header - u - u ) / dh;
        if( emOnlinePaged )
            emLines -= 2;
        if( !emPaged ){
            int hc = 0;
            for( int i = 0; i < emTextHide.length; i++ ){
                if( emTextHide[i] )
                    hc++;
            }
            // The frame never has more rows than there are visible lines.
            if( emLines > emText.length  - hc )
                emLines = emText.length  - hc;
        }

        int h = u + u + emLines * dh + 4;
        int w = emTextMaxWidth;
        //editor width
        if( w < W2 )
            w = W2;
        w += l + l;
        if( w > W )
            w = W;
        int x1 = ( W - w ) >> 1;
        // Frame and title are centred together as one block.
        int y = ( H - h + header ) >> 1;
        
        if( emTitle != null )
            emTitle( g, y - header, emTitle );

        if( emText.length == 0 ){
            g.setColor( 0x00ffffff );

            // An empty list shows only the part of noname before its tab.
            String empty = noname.substring( 0, noname.indexOf( '\t' ) );

            currentFont.drawString( g, empty, W2, y, 1 );

        } else {
            //draw the frame background
            int y0 = y, h0 = h;
            emFrame( g, x1, y0, w, h0, false, true, false );

            y += u;
            h -= u + u;

            int i = emShift;
            if( emAutosScroll ){
                int emFactCursor = emCursor;

                // Turns the cursor index into an index among visible lines.
                for( int i1 = 0; i1 < emCursor; i1++ )
                    if( emTextHide[i1] )
                        emFactCursor--;
                //keep the cursor line visible
                int cy = ( emFactCursor - emShift ) * dh;
                // emShift moves one line per frame, so a cursor jump is followed over several
                // frames.
                if( cy < 0 )
                    emShift--;
                if( cy + dh > h )
                    emShift++;
                int emCount = 0;
                //find the first visible line
                for( int i1 = 0; i1 < emText.length; i1++ ){
                    if( !emTextHide[i1] )
                        emCount++;
                    if( emCount - 1 == emShift ){
                        i = i1;
                        break;
                    }
                }
            }

            // A row starts only while its top is at least half a font height above the frame
            // bottom.
            int yend = y + h - fh2;
            int rightSideX = -1;
            for( ; y < yend && i < emText.length; i++ ){
                if( emPaged || !emTextHide[i]) {
                    int idx = emText[i].indexOf( '\t' );
                    String s, rightText;

                    if( idx < 0 ){
                        s = emText[i];
                        rightText = null;
                    } else {
                        s = emText[i].substring( 0, idx );
                        // A tab as the last character means no right column.
                        if( idx == emText[i].length()-1 )
                            rightText = null;
                        else
                            rightText = emText[i].substring( idx + 1 );
                    }



                    if( i == emCursor ){
                        //cursor highlight
                        int w2 = ( w >> 1 ) - l;
                        int drawY = y;
                        //small screen fix y
                        if( smallScreen || gr128x_shift )
                            drawY+=3;
                        imEditor.fill( g, 4, W2 - w2, drawY, w2+w2, 0 );
                        imEditor.drawAnimation( g, 3, W2 - w2, drawY, 8, frame );
                        imEditor.drawAnimation( g, 5, W2 + w2, drawY, 0, frame );
                    }

                    if( s != null ){
                        int sl = emTLength[i];
                        int tw = emTWidth[i];
                        int ww = w - l - l;
                        int x = x1 + l;
                        //centre the text vertically in tall rows
                        int fy = y;

                        if( (!normalScreen || needFingerTouchControl) && dh != fh){
                            fy = y + (dh >> 1) - ( fh >> 1 ) ;
                        }
                        
                        // Centred only when the line fits, has no right column and is before
                        // emLeft. Otherwise it is left-aligned and underlined.
                        if( i < emLeft && tw <= ww && rightText == null )
                            x = W2 - ( tw >> 1 );
                        else{
                            g.setColor( 0xa2855f );
                            g.fillRect( x, fy + fh - 2, ww, 1 );
                        }

                        if( rightText!=null ){
                            // The right column takes a fifth of the inner width. Its text is
                            // centred there, or left-aligned when it is wider.
                            int rightW = ww / 5;
                            ww -= rightW;

                            rightText = rightText.trim();

                            int rightX = ( rightW >> 1 ) - ( currentFont.stringWidth( rightText ) >> 1 );
                            emDrawSpecial( g, rightText, rightText.length(), x + ww + ( rightX > 0 ? rightX : 0 ), fy, i == emCursor );
                            g.setColor( 0xa2855f );
                            // The divider runs through the whole frame height, borders included.
                            g.drawLine( x + ww, y0, x + ww, y0+h0 );
                            rightSideX = x + ww +  ( rightW >> 1 ) - ( imEditor.animationW( 17 ) >> 1 );
                        }

                        if( tw <= ww )
                            emDrawSpecial( g, s, sl, x, fy, i == emCursor );
                        else {
                            // Too-long text is clipped to its row. Only the cursor line scrolls,
                            // and forceUpdate keeps it animating.
                            g.setClip( x, y, ww, dh );
                            if( i != emCursor )
                                emDrawSpecial( g, s, sl, x, fy, false );
                            else {
                                int shift = calcShift( tw, ww );                                
                                emDrawSpecial( g, s, sl, x - shift, fy, false );
                                forceUpdate = true;
                            }
                            g.setClip( 0, 0, W, H );
                        }
                        //a tap selects the line, a second tap activates it
                        if( pY >= y && pY < y + dh && pX >= x1 && pX < x1 + w && !ScreenCanvas.pointerDragged ){
                            if( emCursor == i )
                                virtualKey = 5;
                            else {
                                play( SOUND_MENU_MOVE );
                                emCursor = i;
                                forceUpdate = true;                                
                            }
                        }
                        y += dh;
                    }
                }

            }
            emFrame( g, x1, y0, w, h0, false, false, true );

            if( rightSideX > -1 ){
                imEditor.drawAnimation( g, 17, rightSideX, y0 - ( imEditor.animationH( 12 ) >> 1 ), 20, frame );
            }

            String s = null;
            if( emOnlinePaged )
                s = ( currentOffset + 1 ) + "..." + ( currentOffset + RECORDS_ON_PAGE );
            if( emPaged ){
                int page = emShift / emLines + 1;
                // Rounds up. Example: 23 lines, 10 per row block gives "3 / 3" when emShift is 20.
                int pages = ( emText.length + emLines - 1 ) / emLines;
                s = page + " / " + pages;
            }

            if( s != null ){
                y = y0 + h0;
                int sw2 = currentFont.stringWidth( s ) >> 1;

                currentFont.drawString( g, s, W2, y, 1 );
                y += fh2;
                
                //left button
                if( imEditor.drawAnimation( g, 15, W2 - sw2, y, 10, 0, pX, pY ) )
                    virtualKey = 3;
                //right button
                if( imEditor.drawAnimation( g, 16, W2 + sw2, y, 6, 0, pX, pY ) )
                    virtualKey = 4;
            }

            int tb = imMenu.animationH( 15 );
            int bb = imMenu.animationH( 4 );

            int emFactLines = emText.length;
            for( int j = 0; j < emText.length; j++ ){
                if( emTextHide[j] )
                    emFactLines--;
            }
            int arrowOffset = arrowShift( frame );
            //top arrow
            if( emFactLines > 0 && emShift > 0 ){
                if( imMenu.drawAnimation( g, 3, W2, ( tb >> 1 ) + arrowOffset, 3, frame, pX, pY ) ){
                    emShift--;
                    // A manual scroll turns off auto-scroll so the view is not pulled back to the
                    // cursor.
                    emAutosScroll = false;
                    forceUpdate = true;
                }
            }
            //bottom arrow
            if( emFactLines > 0 && emShift < emFactLines - emLines ){
                if( imMenu.drawAnimation( g, 0, W2, H - ( bb >> 1 ) - arrowOffset, 3, frame, pX, pY ) ){
                    emShift++;
                    emAutosScroll = false;
                    forceUpdate = true;
                }
            }
        }
    }    


    private static int calcShift(int tw, int w){
        if( tw <= w )
            return 0;
        int h = tw - w;
        // One cycle is 2h+80 frames: hold at 0 for 40, scroll right by one pixel per frame for h,
        // hold at h for 40, scroll back for h. Example: tw=150, w=100 gives h=50, m=180, and frame
        // 100 returns 50.
        int m = h + 40 + 40 + h;

        // With scrollslow the frame counter is halved, so each phase lasts twice as many frames.
        int n = ( !scrollslow ? frame : frame >> 1 ) % m;

        if( n < 40 )
            return 0;
        n -= 40;
        if( n < h )
            return n;
        n -= h;
        if( n < 40 )
            return h;
        n -= 40;
        return h - n;
    }

    private static int calcShift2(int tw, int w){
        if( tw <= w )
            return 0;
        int h = tw - w;
        // Same cycle as calcShift, but driven by frame2 and never slowed.
        int m = h + 40 + 40 + h; //wait, scroll, wait, scroll back
        
        int n = frame2 % m;
        
        if( n < 40 )
            return 0;
        n -= 40;
        if( n < h )
            return n;
        n -= h;
        if( n < 40 )
            return h;
        n -= 40;
        return h - n;
    }

    // draws text where "\<number>" embeds an editor animation; returns the drawn width
    private static int emDrawSpecial( Graphics g, String s, int l, int x, int y, boolean update ){

        int x0 = x;
        for( int e = 0; e < l; ){
            int b = e;
            e = s.indexOf( '\\', e );
            if( e < 0 )
                e = l;
            if( g != null )
                currentFont.drawSubstring( g, s, b, e - b, x, y, 0 );
            x += currentFont.substringWidth( s, b, e - b );

            e++;
            if( e >= l )
                break;
            b = e;
            int animId = parseInt( s, e );
            e = skipInt( s, e );
                        
            if( b != e ){
                if( g != null ){

                    // Only animations with more than one frame need continuous redraws.
                    if( imEditor.animationFrames( animId ) > 1 && update)
                        forceUpdate |= true;
                    imEditor.drawAnimation( g, animId, x, y, 0, update ? frame : 0 );
                }
                x += imEditor.animationW( animId );
            }
        }
        return x - x0;
    }

    private static void emMv( int w ){
        int dir = w >= 0 ? 1 : -1;
        int steps = w >= 0 ? w : -w;

        int c = emCursor;
        for( int i = 0; i < steps; i++ ){
            c += dir;
            if( c < 0 || c >= emText.length )
                break;
            // Hidden lines do not use up a step. At either end the cursor stays on the last valid
            // line.
            if( emTextHide[c] && !emPaged ) //skip hidden lines
                steps++;
            else
                emCursor = c;
        }
        //keep the page aligned to the cursor
        if( emPaged )
            emShift = emCursor / emLines * emLines;

        play( SOUND_MENU_MOVE );
        emAutosScroll = true;
    }

    private static void emShowCursor(){
        // Moves forward to the first visible line; at least one visible line must follow the
        // cursor.
        while( emTextHide[emCursor] )
            emCursor++;
        if( editorMode == EM_LEVEL_COMPLETE && emCursor == 0 )
            emCursor++;
    }

    private static boolean emProcess(){
        //scroll up/down
        switch( key ){
            case 1:
                if( editorMode != EM_LEVEL_COMPLETE || emCursor > 1 )
                    emMv( -1 );
                break;

            case 2:
                emMv( 1 );
                break;

            case 3:
                if( emPaged || emOnlinePaged ) {
                    if( emOnlinePaged ){
                        if( currentOffset > 0 ){
                            // Back one online page, clamped at 0.
                            currentOffset = Math.max( currentOffset - RECORDS_ON_PAGE, 0 );
                            serverList( themeids[selectedTheme], emCursor, currentSort );
                        }
                        break;
                    }else {
                        emMv( -emLines );
                        break;
                    }
                }
                break;

            case 4:
                if( emPaged || emOnlinePaged ){
                    if( emOnlinePaged ){

                        // Only a full page can have a next one.
                        if( emText.length == RECORDS_ON_PAGE  ){
                            currentOffset += RECORDS_ON_PAGE;
                            serverList( themeids[selectedTheme], emCursor, currentSort );
                        }
                        break;
                    }else {
                        emMv( emLines );
                        break;
                    }
                }
                break;

            // select
            case 5:
            case 6:
                // Only a non-empty, non-null line can be chosen. The cursor is stored so that
                // emInit can restore it.
                if( emText.length != 0 && emText[emCursor] != null ){
                    play( SOUND_MENU_SELECT );
                    storeCursor( emText, emCursor );
                    return true;
                }
                break;

            // back
            case 7:
                play( SOUND_MENU_SELECT );
                storeCursor( emText, emCursor );
                // -1 tells the caller the editor was left without a choice. True means the editor
                // is finished either way.
                emCursor = -1;
                return true;
        }
        return false;
    }    

    private static void emTitle( Graphics g, int y, String text ) {
        int h2 = imEditor.animationH( 1 ) >> 1;
        int w2 = currentFont.stringWidth( text ) >> 1;
        // The middle strip is filled only when the text has a width; the end caps are always
        // drawn.
        if( w2 > 0 )
            imEditor.fill( g, 1, W2 - w2, y, w2 + w2, 0 );
        imEditor.drawAnimation( g, 0, W2 - w2, y, 8, frame );
        imEditor.drawAnimation( g, 2, W2 + w2, y, 0, frame );
        currentFont.drawString( g, text, W2, y + h2, 3 );
    }

    private static void emFrame( Graphics g, int x, int y, int w, int h, boolean inner, boolean bg, boolean fg ) {
        int l = imEditor.animationW( 10 );
        int u = imEditor.animationH( 12 );

        if( inner ) {
            // With inner set, the given rectangle is the interior, and the frame grows outward by
            // one border on each side.
            x -= l; y -= u;
            w += l + l; h += u + u;
        }
        if( bg ){
            g.setColor( 0xd9cab7 );
            g.fillRect( x, y, w, h );
            // The decoration at the bottom is clipped to the frame.
            g.setClip( x, y, w, h );
            imEditor.drawAnimation( g, 14, x + ( w >> 1 ), y + h - l, 33, frame );
            g.setClip( 0, 0, W, H );
        }
        // emDraw calls this a second time after the rows, so the borders cover any text that
        // overruns them.
        if( fg ) {
            imEditor.fill( g, 12, x, y, w, 0 );
            imEditor.fill( g, 10, x, y, 0, h );
            imEditor.fill( g, 13, x, y + h - u, w, 0 );
            imEditor.fill( g, 11, x + w - l, y, 0, h );
            imEditor.drawAnimation( g, 6, x, y, 0, frame );
            imEditor.drawAnimation( g, 7, x + w, y, 8, frame );
            imEditor.drawAnimation( g, 8, x, y + h, 32, frame );
            imEditor.drawAnimation( g, 9, x + w, y + h, 40, frame );
        }
    }

    private static void editorLoadMenu(boolean start) {
        editorMain = loadMenu("EM", 9, true);
        editorMy = loadMenu("EMY", 2, true);
        editorQC = loadMenu("EQC", 6, true);
        editorLC = loadMenu("ELC", 4, true);
        ept = loadMenu("EPT", 2, true);
        eSubcat = loadMenu("ESC", 3, true);
        eqtheme = StringManager.getProperty("EQTHEME", true);
        eqtext = StringManager.getProperty("EQTEXT", true);
        ecatalog = StringManager.getProperty("ECATALOG", true);
        efavadd = StringManager.getProperty("EFAVADD", true);
        efavaa = StringManager.getProperty("EFAVAA", true);
        authWarn = StringManager.loadTextFromString(StringManager.getProperty("AUTHWARN", true));
        authSF = StringManager.getProperty("AUTHSF", true);
        authregSF = StringManager.getProperty("AUTHREGSF", true);
        uploadSF = StringManager.getProperty("UPLOADSF", true);
        wapRecordsWarn = StringManager.getProperty("WAPRECORDSWARN", true);
        surefav = StringManager.getProperty("SUREFAV", true);
        suremy = StringManager.getProperty("SUREMY", true);
        forumq = StringManager.getProperty("FORUMQ", true);
        allThemes = StringManager.getProperty("ALLTHEMES", true);
        {
            // default themes are "id.name" entries separated by '^'
            String[] defaultThemes = Ugc.split(StringManager.getProperty("DEFAULTTHEMES", true), '^');
            themes = new String[defaultThemes.length + 1];
            themeids = new int[defaultThemes.length + 1];
            themes[0] = allThemes;
            themeids[0] = -1;
            for (int i = 0; i < defaultThemes.length; ++i) {
                int idx = defaultThemes[i].indexOf('.');
                themes[i + 1] = defaultThemes[i].substring(idx+1 );
                themeids[i + 1] = Integer.parseInt(defaultThemes[i].substring(0, idx));
            }
        }
        ecNotFound = StringManager.getProperty("ECNOTFOUND", true);
        eFreecName = StringManager.getProperty("EFREECNAME", true);
    }
    private static void voidQuestionList() {
        eQuestions = new Vector();
        eAnswers = new Vector();
        eThemes = new Vector();
    }

    /**
     * Serializes the three parallel question lists as a short count, then per question its text
     * (UTF), its answer array and its theme id as an int. unpackQuestions reads the fields in this
     * same order, so the two must change together. Returns null if writing fails.
     */
    private static byte[] packQuestions() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] bs = null;
        try {
            int n = eQuestions.size();
            out.writeShort(n);
            for (int i = 0; i < n; ++i) {
                out.writeUTF((String) eQuestions.elementAt(i));
                StringManager.saveShortArray(out, (int[]) eAnswers.elementAt(i));
                out.writeInt(((Integer) eThemes.elementAt(i)).intValue());
            }
        } catch (IOException e) {
            return bs;
        }
        bs = bytes.toByteArray();
        return bs;
    }

    /**
     * Replaces all three question lists at once. Null input yields empty lists.
     */
    private static void unpackQuestions(byte[] t) {
        if (t == null) {
            voidQuestionList();
        } else {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(t));
            try {
                int n = in.readShort();
                eQuestions = new Vector(n);
                eAnswers = new Vector(n);
                eThemes = new Vector(n);
                for (int i = 0; i < n; ++i) {                    
                    eQuestions.addElement(in.readUTF());
                    eAnswers.addElement(StringManager.loadShortArray(in));
                    eThemes.addElement(new Integer(in.readInt()));
                }
            } catch (IOException e) {
                voidQuestionList();
            }
        }
    }

    /**
     * Removes the entry from all three vectors so that index i keeps naming the same question in
     * each.
     */
    private static void deleteQuestion(int index) {
        eQuestions.removeElementAt(index);
        eAnswers.removeElementAt(index);
        eThemes.removeElementAt(index);
    }

    /**
     * A question counts as valid only with at least 5 characters of text and at least one answer
     * entry.
     */
    private static boolean isValidQuestion(int index) {
        String text = (String) eQuestions.elementAt(index);
        int answers[] = (int[]) eAnswers.elementAt(index);
        return text.length() >= 5 && answers.length > 0;
    }

    /**
     * Reads record "q" only when no list is held. Mode 0 sets eQuestions to null, so entering mode
     * 1 after it reloads from storage.
     */
    private static void loadUserQuestions() {
        if (eQuestions == null) {
            unpackQuestions(Main.loadRecord("q"));
        }
    }

    private static void saveUserQuestions() {
        Main.saveRecord("q", packQuestions());
    }
    
    private static String[] vectorToArray(Vector v) {
        String[] r = new String[v.size()];
        for (int i = 0; i < r.length; ++i) {
            r[i] = (String) v.elementAt(i);
        }
        return r;
    }

    /**
     * Pairs each name with its id, e.g. "Quiz" and 42 give "Quiz 42"; both vectors are read at the
     * same index.
     */
    private static String[] vectorToArray(Vector v, Vector v0) {
        String[] r = new String[v.size()];
        for (int i = 0; i < r.length; ++i) {
            r[i] = ((String) v.elementAt(i)) + " " + ((Integer) v0.elementAt(i)).intValue();
        }
        return r;
    }

    /**
     * Fetches themes again when the last fetch is older than THEME_AVAILABLE_PERIOD or no themes
     * are held. With themeUpdateTime at 0, the first call always fetches. Ugc.result is restored
     * at the end, so callers never see the result of the fetch.
     */
    static void updateThemes() {
        int savedResult = Ugc.result;
        if (System.currentTimeMillis() - themeUpdateTime > THEME_AVAILABLE_PERIOD || themes.length == 0) {
            setState(STATE_HTTP);
            String[] serverThemes = Ugc.getThemes(false);
            if (Ugc.result == 0 && serverThemes != null && serverThemes.length > 0) {
                // Keeps the current arrays so a malformed server line can't leave half-built ones
                // behind.
                String[] oldThemes = themes;
                int[] oldThemeids = themeids;
                try {                    
                    themes = new String[serverThemes.length + 1];                    
                    themeids = new int[serverThemes.length + 1];
                    // Slot 0 is always the "all themes" entry with id -1. Real themes start at
                    // index 1, as with the default list.
                    themes[0] = allThemes;
                    themeids[0] = -1;
                    // server theme lines are "id<TAB>name"
                    for (int i = 0; i < serverThemes.length; ++i) {
                        int idx = serverThemes[i].indexOf('\t');
                        themeids[i + 1] = Integer.parseInt(serverThemes[i].substring(0, idx));
                        themes[i + 1] = serverThemes[i].substring(idx+1).trim();
                    }
                    // The timestamp and saved options change only after every line has parsed.
                    themeUpdateTime = System.currentTimeMillis();
                    saveOptions();
                } catch (Exception e) {
                    themes = oldThemes;
                    themeids = oldThemeids;
                }
                resetKeyboard();
            }
        }
        Ugc.result = savedResult;
    }

    /**
     * Shortens the title by a quarter of its length per pass and appends "..", until it fits the
     * screen width W. For example, a 20-character title becomes 15 characters plus "..", 17 in
     * all.
     */
    private static String prepareEmTitle(String title) {
        String caption = title;
        int fw = currentFont.stringWidth(caption);
        while (fw > Game.W) {
            caption = caption.substring(0, caption.length() - (caption.length() >> 2)) + "..";
            fw = currentFont.stringWidth(caption);
        }
        return caption;
    }

    private static void setEditorMode(int m) {
        Keyboard.keyNumInAction = true;
        switch (m) {
            case EM_MAIN: {
                {
                    String[] em = copy(editorMain);
                    em[0] = StringManager.replaceInMessage(em[0], "%X%", "" + Ugc.account);
                    emInit(em, prepareEmTitle(gameType[3]));
                    // Without authorization the first five main-menu items are hidden.
                    if (!authOk) {
                        emTextHide[0] = emTextHide[1] = emTextHide[2] = emTextHide[3] = emTextHide[4] = true;
                    }
                    // Item 5 is shown only when authorized, WAP is on and a profile URL exists,
                    // and it is never shown when hideYourCraft is set.
                    if (hideYourCraft || !(authOk && wapOn && !checkNullString(Ugc.profileUrl))) {
                        emTextHide[5] = true;
                    }
                    emShowCursor();
                    eQuestions = null;
                }
            }
            break;
            case EM_QUESTIONS: {
                loadUserQuestions();
                emInit(cat(editorMy, enumerate(vectorToArray(eQuestions), 1)), prepareEmTitle(gameType[2]));
                // The first editorMy.length entries are fixed commands. Question i sits at menu
                // index editorMy.length + i.
                emLeft = editorMy.length;
            }
            break;
            case EM_EDIT_QPOINTS:
            case EM_NEW_QPOINTS: {
                mapIndex = 1;
                // answerXY is the array held in eAnswers, and a new array is stored back only when
                // editing finishes.
                answerXY = (int[]) eAnswers.elementAt(selectedQuestion);
                              
                cInit();
            }
            break;
            case EM_EDIT_QTHEME:
            case EM_NEW_QTHEME: {
                {
                    int cursor;
                    // The theme picker leaves out slot 0 ("all themes"), so menu index k maps to
                    // themeids[k + 1].
                    String[] th = new String[themes.length - 1];
                    {
                        for (int i = 0; i < themes.length; ++i) {
                            if (i > 0) {
                                th[i - 1] = themes[i];
                            }
                        }
                    }
                    {
                        cursor = 1;
                    }
                    emInit(enumerate(th, cursor), eqtheme);
                    // Puts the cursor on the question's current theme: a match at themeids[i]
                    // gives menu index i - 1. Without a match the cursor stays where emInit left
                    // it.
                    cursor = ((Integer) eThemes.elementAt(selectedQuestion)).intValue();
                    {
                        for (int i = 0; i < themeids.length; ++i) {
                            if (themeids[i] == cursor) {
                                {
                                    cursor = 1;
                                }
                                emCursor = i - cursor;
                                break;
                            }
                        }
                    }
                }
                emLeft = 0;
            }
            break;
            case EM_EDIT_QTEXT:
            case EM_NEW_QTEXT: {
                vkInit(true, 0, (String) eQuestions.elementAt(selectedQuestion), eqtext);
            }
            break;
            case EM_QCMENU: {
                emInit(editorQC, null);
            }
            break;
            case EM_CATALOG: {
                emInit(enumerate(themes, 0), ecatalog);
                emLeft = 0;
            }
            break;
            case EM_SUBCAT: {
                emInit(eSubcat, null);
            }
            break;
            case EM_LEVEL_COMPLETE: {
                {
                    String[] em = copy(editorLC);
                    em[0] = externalLevelName;
                    String caption = externalLevelName;
                    int fw = currentFont.stringWidth(caption);
                    while (fw > Game.W) {
                        caption = caption.substring(0, caption.length() - (caption.length() >> 2)) + "..";
                        fw = currentFont.stringWidth(caption);
                    }
                    emInit(em, caption);
                    emShowCursor();
                                        // Item 0 is always hidden here. Item 2 is hidden when the
                                        // forum is unavailable.
                                        emTextHide[0] = true;
                                        emTextHide[2] = hideYourCraft || checkNullString(Ugc.forumUrl) || !wapOn;
                }
            }
            break;
            case EM_FAVORITES: {
                loadFavorites();
                emInit(vectorToArray(favName, favId), editorMain[3]);
            }
            break;
            case EM_AUTH: {
                {
                    String[] eam = new String[]{editorMain[6], editorMain[7]};
                    emInit(eam, prepareEmTitle(gameType[2]));
                }
            }
        }
        // The mode is stored only after its menu has been built.
        editorMode = m;
        forceUpdate = true;
    }

    /**
     * Images load lazily and survive until editorFree. Re-entering the current mode rebuilds its
     * menu.
     */
    private static void editorInit() {
        if (imEditor == null) {
            imEditor = new ImageManager("/images/Windows");
        }
        if (imMenu == null) {
            imMenu = new ImageManager("/images/Menu");
        }
        if (menuBack == null) {
            menuBack = ImageManager.load("/images/back_menu", 2);
        }
        setEditorMode(editorMode);
    }

    private static void editorFree() {
        imEditor = null;
        imMenu = null;
        menuBack = null;
        freeFavorites();
    }

    private static void editorDraw(Graphics g) {
        drawImageWithBorder(g, menuBack, W2, H2, 3, 0x654004);
        drawFrame(g, true);
        switch (editorMode) {
            case EM_EDIT_QTEXT:
            case EM_NEW_QTEXT: {
                vkDraw(g);
            }
            break;
            case EM_EDIT_QPOINTS:
            case EM_NEW_QPOINTS: {
                cDraw(g);
                drawButtons(g, ept);
            }
            break;
            case EM_FAVORITES: {
                emDraw(g);
                // The delete/back buttons appear only when the favorites list has entries.
                if (emText.length > 0) {
                    drawButtons(g, delBack);
                } else {
                    drawButtons(g, nullBack);
                }
                break;
            }
            default: {
                emDraw(g);
                drawButtons(g, okBack);
            }
        }
    }
    
    private static void editorProcess() {
        switch (editorMode) {
            case EM_EDIT_QTEXT: {
                if (vkProcess(charsLang)) {
                    // Empty text reopens the editor with the stored text, so an existing question
                    // never becomes empty.
                    if (vkText.length() <= 0) {
                        setEditorMode(EM_EDIT_QTEXT);
                    } else {
                        eQuestions.setElementAt(vkText, selectedQuestion);
                        saveUserQuestions();
                        setEditorMode(EM_QUESTIONS);
                    }
                }
            }
            break;
            // Mode 14 is part of the new-question flow (13 theme, 14 text, 15 answers). Nothing is
            // saved until mode 15 stores the answers.
            case EM_NEW_QTEXT: {
                if (vkProcess(charsLang)) {
                    // Empty text here drops the half-built question.
                    if (vkText.length() <= 0) {
                        deleteQuestion(selectedQuestion);
                        setEditorMode(EM_QUESTIONS);
                    } else {
                        eQuestions.setElementAt(vkText, selectedQuestion);
                        setEditorMode(EM_NEW_QPOINTS);
                    }
                }
            }
            break;
            case EM_EDIT_QPOINTS:
            case EM_NEW_QPOINTS: {

                // Sets keepKey again once JOYSTIC_DELAY milliseconds have passed since the last
                // time. Key 5 clears it.
                if (Keyboard.keepKey == false && System.currentTimeMillis() - controlJoysticTime > JOYSTIC_DELAY) {
                    controlJoysticTime = System.currentTimeMillis();
                    Keyboard.keepKey = true;
                }
                if(key == 5) Keyboard.keepKey = false;
                if (cProcess()) {
                    // An empty answer set is never stored: in the new-question flow the question
                    // is dropped, and when editing, answer entry starts over.
                    if (answerXY.length == 0) {
                        switch (editorMode) {
                            case EM_NEW_QPOINTS: {
                                deleteQuestion(selectedQuestion);
                                setEditorMode(EM_QUESTIONS);
                            }
                            break;
                            case EM_EDIT_QPOINTS: {
                                setEditorMode(EM_EDIT_QPOINTS);
                            }
                            break;
                        }
                        break;
                    }
                    eAnswers.setElementAt(answerXY, selectedQuestion);
                    saveUserQuestions();
                    setEditorMode(EM_QUESTIONS);
                }
            }
            break;
            case EM_EDIT_QTHEME:
            case EM_NEW_QTHEME: {
                if (emProcess()) {
                    switch (emCursor) {
                        // -1 is back. A new question (mode 13) with no valid text is removed. Back
                        // from mode 4 keeps the question unchanged.
                        case -1: {
                            switch (editorMode) {
                                case EM_NEW_QTHEME: {
                                    if (!isValidQuestion(selectedQuestion)) {
                                        deleteQuestion(selectedQuestion);
                                    }
                                }
                                break;
                            }
                            setEditorMode(EM_QUESTIONS);
                        }
                        break;
                        default: {
                            switch (editorMode) {
                                case EM_EDIT_QTHEME: {
                                    // The +1 skips the "all themes" slot that the picker leaves
                                    // out.
                                    eThemes.setElementAt(new Integer(themeids[emCursor + 1]), selectedQuestion);
                                    saveUserQuestions();
                                    setEditorMode(EM_QUESTIONS);
                                }
                                break;
                                case EM_NEW_QTHEME: {
                                    eThemes.setElementAt(new Integer(themeids[emCursor + 1]), selectedQuestion);
                                    setEditorMode(EM_NEW_QTEXT);
                                }
                            }
                        }
                    }
                }
            }
            break;
            case EM_MAIN: {
                if (emProcess()) {
                    switch (emCursor) {
                        case 0:
                        case 1: {
                            setState(STATE_GET_CREDITS);
                        }
                        break;
                        case 2: {
                            updateThemes();
                            setEditorMode(EM_CATALOG);
                            // Changes state only if not already in 22.
                            if (state != STATE_EDITOR) {
                                setState(STATE_EDITOR);
                            }
                        }
                        break;
                        case 3: {
                            setEditorMode(EM_FAVORITES);
                        }
                        break;
                        case 4: {
                            downloadPackage(-1, eFreecName, -1, false, false);
                        }
                        break;
                        case 5: {
                            setState(STATE_QUESTION);
                            menuInit(profileQuestion, yesNo);
                        }
                        break;
                        case 6: {
                            checkAuth(false, false, false);
                        }
                        break;
                        case 7: {
                            setState(STATE_HEROTEXT);
                            helpInit(authWarn, 2);
                        }
                        break;
                        case 8: {
                            setState(STATE_HELP);
                            StringManager.stringManagerLoad("/text/online");
                            String helpText = StringManager.getProperty("HELPONLINED", true);
                            helpInit(StringManager.loadTextFromString(helpText), 0);
                            StringManager.stringManagerFree();
                            nextState = STATE_EDITOR;

                        }
                        break;
                        default: {
                            setState(STATE_GAME_TYPE);
                        }
                        break;
                    }
                }
            }
            break;
            case EM_QUESTIONS: {
                if (emProcess()) {
                    switch (emCursor) {
                        case -1: {
                            saveUserQuestions();
                            setState(STATE_GAME_TYPE);
                        }
                        break;
                        case 0: {
                            // A new question starts with empty text, no answers and theme 1, then
                            // enters the theme → text → answers flow.
                            eQuestions.addElement(new String());
                            eAnswers.addElement(new int[0]);
                            eThemes.addElement(new Integer(1));
                            selectedQuestion = eQuestions.size() - 1;
                            setEditorMode(EM_NEW_QTHEME);
                        }
                        break;
                        case 1: {
                            setState(STATE_HELP);
                            StringManager.stringManagerLoad("/text/online");
                            String helpText = StringManager.getProperty("HELPONLINEU", true);
                            helpInit(StringManager.loadTextFromString(helpText), 0);
                            StringManager.stringManagerFree();
                            nextState = STATE_EDITOR;
                        }
                        break;
                        default: {
                            // Turns the menu index back into a question index past the fixed
                            // commands.
                            selectedQuestion = emCursor - editorMy.length;
                            setEditorMode(EM_QCMENU);
                        }
                    }
                }
            }
            break;
            case EM_FAVORITES: {
                if (emProcess()) {
                    editorProcess_EM_FAVORITES();
                }
            }
            break;
            case EM_QCMENU: {
                if (emProcess()) {
                    editorProcess_EM_QCMENU();
                }
            }
            break;
            case EM_LEVEL_COMPLETE: {
                if (emProcess()) {
                    editorProcess_EM_LEVEL_COMPLETE();
                }
            }
            break;
            case EM_EXTERNAL_LIST: {
                if (emProcess()) {
                    if (emCursor < 0) {
                        setEditorMode(EM_MAIN);
                    } else {
                        download(emCursor);
                    }
                }
            }
            break;
            case EM_CATALOG: {
                if (emProcess()) {
                    if (emCursor < 0) {
                        setEditorMode(EM_MAIN);
                    } else {
                        {
                            // The catalog lists the full themes array, slot 0 included, so
                            // selectedTheme indexes themes and themeids directly.
                            selectedTheme = emCursor;
                            setEditorMode(EM_SUBCAT);
                        }
                    }
                }
            }
            break;
            case EM_SUBCAT: {
                if (emProcess()) {
                
                    if (emCursor < 0) {
                        setEditorMode(EM_CATALOG);
                    } else {
                        switch (emCursor) {
                            case 0: {
                                if(buyMsgShown){
                                    downloadPackage(-1, "", themeids[selectedTheme], false, true);
                                }else{
                                    saveResources = true;
                                    setState(42);
                                }
                            }
                            break;
                            case 1: {
                                // Each new server listing starts from offset 0.
                                currentOffset = 0;
                                serverList(themeids[selectedTheme], emCursor, "rating");
                            }
                            break;
                            case 2: {
                                currentOffset = 0;
                                serverList(themeids[selectedTheme], emCursor, "create");
                            }
                            break;
                        }
                    
                    }
                }
            }
            break;
            case EM_AUTH: {
                if (emProcess()) {
                    switch (emCursor) {
                        case 0: {
                            checkAuth(false, false, false);
                            
                        }
                        break;                        
                        case 1: {
                            setState(STATE_HEROTEXT);
                            helpInit(authWarn, 2);
                        }
                        break;
                        default: {
                            setEditorMode(EM_QUESTIONS);
                        }
                    }
                }
            }
        }
    }
    static void editorProcess_EM_FAVORITES() {
        if (emCursor < 0) {
            setEditorMode(EM_MAIN);
        } else {
            loadFavorites();
            // With no favorites, selecting does nothing.
            if (favName.size() == 0) {
                return;
            }

            // Key 6 asks for confirmation before removing the selected favorite.
            if (key == 6) {
                setState(STATE_QUESTION);
                menuInit(surefav, yesNo);
            } else {
                externalLevelName = (String) favName.elementAt(emCursor);
                externalLevelData = (byte[]) favData.elementAt(emCursor);
                externalLevelId = ((Integer) favId.elementAt(emCursor)).intValue();
                // The favorites vectors are dropped once the selection is copied. loadFavorites is
                // called again before they are next used.
                favName = null;
                favData = null;
                favId = null;
                // Replaces the held question lists with the favorite's data.
                unpackQuestions(externalLevelData);
                externalGameStart();
            }
        }
    }

    static void editorProcess_EM_LEVEL_COMPLETE() {
        switch (emCursor) {
            case -1: {
                setEditorMode(EM_MAIN);
            }
            break;
            case 1: {
                loadFavorites();
                // A level counts as already saved when its name and id both match an entry. Either
                // way a message is shown, followed by state 22.
                if (contain(favName, favId, externalLevelName, externalLevelId)) {
                    setState(STATE_SIMPLE);
                    message = efavaa;
                    messageNextState = STATE_EDITOR;
                } else {
                    favName.addElement(externalLevelName);
                    favData.addElement(externalLevelData);
                    favId.addElement(new Integer(externalLevelId));
                                        
                    // All three favorites vectors are appended before saving, so they stay
                    // parallel.
                    saveFavorites();

                    setState(STATE_SIMPLE);
                    message = efavadd;
                    messageNextState = STATE_EDITOR;
                }
            }
            break;
            case 2: {
                setState(STATE_QUESTION);
                menuInit(forumq, yesNo);
            }
            break;
            case 3: {
                setState(STATE_QUESTION);
                menuInit(ratingQuestion, yesNo);
            }
            break;
        }
    }
    static void editorProcess_EM_QCMENU() {
        switch (emCursor) {
            case -1: {
                setEditorMode(EM_QUESTIONS);
            }
            break;
            case 0: {
                setEditorMode(EM_EDIT_QTHEME);
            }
            break;
            case 1: {
                setEditorMode(EM_EDIT_QTEXT);                                
            }
            break;
            case 2: {
                setEditorMode(EM_EDIT_QPOINTS);
                
            }
            break;
            case 3: {
                setState(STATE_QUESTION);
                menuInit(suremy, yesNo);
                // Sets the mode directly, so the question list menu is not rebuilt here.
                editorMode = EM_QUESTIONS;
            }
            break;
            case 4: {
                {
                    externalTest = true;
                    externalLevelName = (String) eQuestions.elementAt(selectedQuestion);
                    testGameStart();
                }
            }
            break;
            case 5: {
                String text = (String) eQuestions.elementAt(selectedQuestion);
                int[] answers = (int[]) eAnswers.elementAt(selectedQuestion);
                int theme = ((Integer) eThemes.elementAt(selectedQuestion)).intValue();
                // Uploading requires authorization. Without it the user is asked first.
                if (!authOk) {
                    setState(STATE_QUESTION);
                    menuInit(uploadQuestionq, yesNo);
                } else {
                    uploadQuestion(text, theme, answers);
                }
            }
            break;
        }
    }

  static boolean authOk = false;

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
          play(SOUND_ENLARGEMAP2);
          cZoom();
        } else {
          play(SOUND_MENU_MOVE);
          changeFlag();
        }

        break;

      case 6:
        play(SOUND_MENU_SELECT);
        cFree();
        return true;

      case 7:
        play(SOUND_ENLARGEMAP2);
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
    setState(STATE_QUESTION);
    menuInit(externalLevelName + "\n" + sQuestions + " " + eQuestions.size() + "\n", startNull);
  }

  private static void testGameStart() {
    externalVote = false;
    currentLevel = 0;
    setState(STATE_QUESTION);
    menuInit(externalLevelName, startNull);
  }

  /**
   * Shows the server response state with the given message
   */
  public static void httpState(String msg) {
    state = STATE_HTTP;
    message = msg;
    redraw();
  }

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
            editorMode = (editorMode == EM_AUTH) ? EM_AUTH : EM_MAIN;
            setState(STATE_EDITOR);
          } else {
            setState(STATE_RECORD_UPLOADING);
          }
          Main.setCurrent();
          return;
        }
      }
    }

    // editorMode 16 becomes 1 from here on, and any other mode becomes 0.
    editorMode = (editorMode == EM_AUTH) ? EM_QUESTIONS : EM_MAIN;
    int awardsRequest = 0;
    if (resolveStoredState == false) {
      // Request 1 is used when no previous credentials exist. Request 2 is used when the awards
      // were not synced yet or the login changed.
      if (checkNullString(oldlogin) || checkNullString(oldpasswd)) {
        awardsRequest = 1;
      } else {
        // awards not synchronized yet or another user
        if (awardsIsSync == false || Ugc.login.compareTo(oldlogin) != 0) {
          awardsRequest = 2;
          if (awardsIsSync == false && hasAwards()) {
            // The layout is login, password, awards request and auto flag. Index 2 is parsed back
            // when resolving the stored state.
            Ugc.regParams = new String[]{oldlogin, oldpasswd, "" + awardsRequest, auto ? "1" : "0"};
            nextState = getScore ? STATE_RECORD_UPLOADING : STATE_EDITOR;

            musicForceDelay = false;
            setState(STATE_QUESTION);
            menuInit(awardLostq, yesNo);
            Main.setCurrent();
            return;
          }
        }
      }
    } else {
      awardsRequest = Integer.parseInt(Ugc.regParams[2]);
    }
    Ugc.regParams = null;
    setState(STATE_HTTP);
    Main.setCurrent();
    authOk = (Ugc.verifyAuth(awardsRequest) == 0);
    musicForceDelay = false;
    if (!soundManager.isPlayed()) {
      changeMusic(MUSIC_RESTART, -1);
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
      setState(STATE_SIMPLE);
      messageNextState = STATE_EDITOR;
    } else {
      if (authOk) {
        addToHiscore();
        setState(STATE_USER_SCORE);
      } else {
        message = Ugc.result();
        messageNextState = STATE_RECORD_UPLOADING;
        setState(STATE_SIMPLE);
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
          setState(STATE_RECORD_UPLOADING);
        } else {
          editorMode = (editorMode == EM_AUTH) ? EM_AUTH : EM_MAIN;
          setState(STATE_EDITOR);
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
      editorMode = (editorMode == EM_AUTH) ? EM_QUESTIONS : EM_MAIN;
    } else {
      editorMode = (editorMode == EM_AUTH) ? EM_AUTH : EM_MAIN;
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
        nextState = STATE_RECORD_UPLOADING;
      }
      setState(STATE_REGREPEAT_QUESTION);
      menuInit(sss, yesNo);
      Main.setCurrent();
    } else {
      setState(STATE_HTTP);
      Main.setCurrent();
      int res = Ugc.reg(result[0], result[1], result[3], result[4]);
      resetKeyboard();
      musicForceDelay = false;
      if (!soundManager.isPlayed()) {
        changeMusic(MUSIC_RESTART, -1);
      }
      if (res != 0) {
        message = Ugc.result();
        setState(STATE_SIMPLE);
        if (gs == false) {
          messageNextState = STATE_EDITOR;
        } else {
          messageNextState = STATE_RECORD_UPLOADING;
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
          setState(STATE_EDITOR);
        } else {
          setState(STATE_RECORD_UPLOADING);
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

  private static void uploadQuestion(String name, int themeId, int[] answerXY) {
    setState(STATE_HTTP);
    Ugc.upload(name, themeId, pack(answerXY), false);
    resetKeyboard();
    int awardIndex = -1;
    if (Ugc.result == 0) {
      // The counter stops at Integer.MAX_VALUE instead of wrapping negative.
      if (uploadedQuestionCount < Integer.MAX_VALUE) {
        uploadedQuestionCount++;
      }
      saveOptions();
      awardIndex = calcOnlineAwards();
    }
    if (awardIndex > -1) {
      if (authOk) {
        messageNextState = STATE_SYNC_AWARDS;
        nextState = STATE_EDITOR; // return to online menu
      } else {
        messageNextState = STATE_EDITOR; // return to online menu
      }
      winAwardIndex = awardIndex;
      // uploaded, count is 1
      winAwardCount = 1;

    } else {
      messageNextState = STATE_EDITOR;
    }
    message = (Ugc.result == 0) ? uploadSF : Ugc.result();
    editorMode = EM_QUESTIONS;
    if (awardIndex > -1) {
      setState(STATE_AWARD_MESSAGE);
    } else {
      // no awards, show message
      setState(STATE_SIMPLE);
    }

  }

  private static void serverList(int themeId, int order_mode, String sort) {

    currentSort = sort; // remember sort for load next page
    setState(STATE_HTTP);
    currentList = Ugc.list("name;pid;is_purchased;rating;sid", sort, currentOffset, RECORDS_ON_PAGE, themeId, false);
    resetKeyboard();
    if (currentList == null) {
      message = Ugc.result();
      messageNextState = STATE_EDITOR;
      setState(STATE_SIMPLE);
    } else if (currentList.length == 0) {
      message = ecNotFound;
      messageNextState = STATE_EDITOR;
      editorMode = EM_CATALOG;
      setState(STATE_SIMPLE);
    } else {
      emInit(convert2display(currentList), null);
      emOnlinePaged = true;
      emLeft = 0;
      editorMode = EM_EXTERNAL_LIST;
      setState(STATE_EDITOR);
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


    /*
     * variables
     */
//<editor-fold defaultstate="collapsed" desc="variables">

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Utils">
    /*
     * ********************* Utilities **********************************
     */

    static boolean checkNullString(String s) {
        // Null, empty and whitespace-only strings all count as empty.
        return s == null || "".equals(s.trim());
    }

//</editor-fold>

    private static void voteInit(int type) {
        vote = (byte) type;
        // Rating starts in the middle of the 1..5 range.
        voteValue = 3;

        if (messagePanel == null) {
            messagePanel = ImageManager.load("/images/panel");
        }
        if (messageBack == null) {
            messageBack = ImageManager.load("/images/splash_2", 2);
        }

        setFont(true);

        if (imEditor == null) {
            imEditor = new ImageManager("/images/Windows");
        }

        // Unlike the other images, this set is reloaded on every init.
        imVk = new ImageManager("/images/Vk");

        menuInit(null, null);
    }

    private static void voteDraw(Graphics g) {
        drawImageWithBorder(g, messageBack, W2, H2, 3, 0x654004);

        g.drawImage(messagePanel, W2, H2, 3);

        int starw = imEditor.animationW(34);
        int starh = imEditor.animationH(34);

        // This centres five stars on W2. For example, starw=40 and W2=180 starts the row at x=80.
        int x = W2 - (starw * 5 >> 1),
                ax = x,
                y = H2 - (starh) - fh;

        for (int i = 0; i < 5; i++) {
            imEditor.drawAnimation(g, i >= voteValue ? 34 : 33, x, y, 0, frame);
            // A tap on a star sets the rating. The pointer is then reset so the same tap is not
            // applied again on the next frame.
            if (pY >= y && pY < y + starh && pX >= x && pX < x + starw) {
                starPressed(i);
                pY = pX = Integer.MIN_VALUE;
            }
            x += starw;
        }

        if (!noArrowsVote) {
            y += (starh >> 1) - (imVk.animationH(3) >> 1);
            imVk.drawAnimation(g, 3, ax - imVk.animationW(3) - 4, y, 0, frame);
            imVk.drawAnimation(g, 4, x + 4, y, 0, frame);
        }

        if (voteTitle != null) {
            drawText(g, voteTitle, 0, H2 + fh, W);
        }

        drawButtons(g, okNull);
    }

    /**
     * The rating always ends as i+1, in the range 1..5. The one exception is tapping the first
     * star while the value is already 1, which leaves it unchanged.
     */
    private static void starPressed(int i) {
        int anim = i >= voteValue ? 34 : 33;
        if (anim == 33) {
            if (voteValue > 1) {
                voteValue = i == 0 ? 1 : i + 1;
                forceUpdate = true;
            }
        } else {
            voteValue = i + 1;
            forceUpdate = true;
        }
    }

    private static void voteProcess() {
        switch (key) {
            case 3:
                if (voteValue > 1) {
                    voteValue--;
                }
                break;
            case 4:
                if (voteValue < 5) {
                    voteValue++;
                }
                break;
            case 5:
            case 6:
            case 7:
                switch (vote) {
                    case 1:
                        // mark for the current question of the package
                        if (marks != null) {
                            marks += ";";
                        } else {
                            marks = "";
                        }
                        marks += externalQestionIds[questionNumber] + ":" + voteValue;
                        Game.gameEnd();
                        break;
                    case 2:
                        uploadVote(voteValue);
                        break;
                    default:
                        break;
                }
                // Clearing vote makes a later confirm key do nothing until voteInit runs again.
                vote = 0;
                break;
            case 11:
                starPressed(0);
                break;
            case 12:
                starPressed(1);
                break;
            case 13:
                starPressed(2);
                break;
            case 14:
                starPressed(3);
                break;
            case 15:
                starPressed(4);
                break;
            default:
                break;
        }
    }

    /**
     * Returns -2 when there are no marks to send. The marks are dropped after one send, whatever
     * the result.
     */
    private static int uploadVote() {
        if (marks == null) {
            return -2;
        }

        Game.setState(STATE_HTTP);

        Ugc.vote(marks, false);

        marks = null;
        Game.resetKeyboard();
        return Ugc.result;
    }

    /**
     * On error the message screen is shown first and then leads to state 22, the same state that
     * success goes to.
     */
    private static void uploadVote(int vote) {
        if (Game.externalLevelName != null) {
            Game.setState(STATE_HTTP);

            Ugc.vote(Game.externalLevelId, vote, false);

            Game.resetKeyboard();
            if (Ugc.result != 0) {
                message = Ugc.result();
                messageNextState = STATE_EDITOR;
                Game.setState(STATE_MESSAGE);
                return;
            }

            Game.setState(STATE_EDITOR);
        }
    }

    private static boolean downloadPackage(int id, String levelName, int themeId, boolean isPayed, boolean random) {
        // When hideYourCraft is set, a package that is not yet paid needs the account to cover
        // price. For example, an account of 10 with a price of 15 is refused.
        if (Game.hideYourCraft && (id >= 0 || random) && !isPayed && (Ugc.account - price) < 0) {
            message = Ugc.toText(4);
            messageNextState = 43;
            Game.setState(9);
            return false;
        }

        Game.setState(STATE_HTTP);

        final String[] a = new String[7];
        final byte[][] q = new byte[a.length][];

        // With no id and no random choice, each row comes back as "name\tid" and the ids are kept
        // for voting. A random package brings "name\tsname", and the first row's second field
        // becomes the level name.
        boolean select_id = id < 0 && !random;

        externalQestionIds = select_id ? new int[a.length] : null;
        String selects = select_id ? "name;id" : !random ? "name" : "name;sname";
        if (!random) {
            themeId = -1;
        }
        Ugc.downloadPackage(a, q, selects, id, themeId, random, a.length, false);

        Game.resetKeyboard();

        if (Ugc.result != 0) {
            Game.message = Ugc.result();
            Game.messageNextState = Ugc.result == 4 ? 43 : 22;
            Game.setState(9);
            return false;
        }
        Game.eQuestions = new Vector(a.length);
        Game.eAnswers = new Vector(a.length);
        Game.eThemes = new Vector(a.length);

        Integer noTheme = new Integer(0);

        for (int i = 0; i < a.length; i++) {
            String s[] = Ugc.split(a[i], '\t');

            if (select_id) {
                externalQestionIds[i] = parseInt(s[1], 0);
            } else if (random && i == 0) {
                levelName = s[1];
            }

            eQuestions.addElement(s[0]);
            eAnswers.addElement(unpack(q[i]));
            eThemes.addElement(noTheme);
        }

        Game.externalLevelName = levelName;
        Game.externalLevelData = Game.packQuestions();
        Game.externalLevelId = id;

        Game.externalVote = select_id;
        Game.externalGameStart();
        // True only for a package that was not paid before, so the caller marks it as paid.
        return !isPayed;
    }

    private static void download(int currRow) {
        String s[] = Ugc.split(currentList[currRow], '\t');
        String levelName = s[0];
        // Rows have the form "name\tid\tflag", where flag "0" means not yet bought.
        int id = Integer.parseInt(s[1]);

        // The first attempt on an unbought package shows state 41 instead of downloading.
        if (!buyMsgShown && "0".equals(s[2])) {
            saveResources = true;
            Game.setState(41);
        } else if (downloadPackage(id, levelName, -1, !"0".equals(s[2]), false)) {
            //обновления данных о посуенном уровне
            s[2] = "1";
            currentList[currRow] = "";
            for (int j = 0; j < s.length; j++) {
                currentList[currRow] += s[j];
                if (j < s.length - 1) {
                    currentList[currRow] += "\t";
                }
            }
        }
    }

    private static void uploadHiScore(String name, boolean reback) {
        int score1 = 0, score2 = 0;
        if (timedGame) {
            score2 = currentScore();
        } else {
            score1 = currentScore();
        }
        try {
            Game.setState(STATE_HTTP);
            boolean ok = false;
            int[] records = null;
            // Only non-zero scores are sent, to the normal or the timed table. ok reflects the
            // last submission; with none sent it stays false.
            if (score1 != 0) {
                records = Ugc.submitScore_Reg("travel1", name, score1, false);
                if (records != null) {
                    globalRecordId_Normal = records[0];
                }
                ok = records != null;
            }
            if (score2 != 0) {
                records = Ugc.submitScore_Reg("travel2", name, score2, false);
                if (records != null) {
                    globalRecordId_Timed = records[0];
                }
                ok = records != null;
            }
            if (ok) {
                if (imGame == null) {
                    imGame = new ImageManager("/images/Game");
                }
                message = recordTitle + "\t\\42\n\n";
                if (!hideYourCraft) {
                    // For German on small screens the position lines are not indented.
                    boolean shift = !((smallScreen || gr128x_shift) && langID.compareTo("de") == 0);
                    String indent = shift ? " " : "";
                    message += positionCaption + ":\n";
                    // records[3], [2] and [1] hold the weekly, monthly and global positions.
                    message += indent + weekPos + "\t" + records[3] + "\n"
                            + indent + monthPos + "\t" + records[2] + "\n"
                            + indent + globalPos + "\t" + records[1];
                } else {
                    message += positionCaption + ": " + records[1];
                }
            } else {
                message = httpError;
            }
        } finally {
            // The finally block makes the message screen appear even if the upload throws.
            messageNextState = reback ? STATE_RECORD_UPLOADING : STATE_MAIN_MENU;
            Game.setState(STATE_MESSAGE);
        }
    }

    static boolean sendSMS(String url, String msg) {
        Game.setState(STATE_SMS);
        forceUpdate = true;
        redraw();
        final String smsUrl = url;
        final String smsText = msg;
        SmsSuccessfully = false;
        // commandExecuted is volatile because it is set from the sender thread and the timer
        // thread while this thread polls it.
        commandExecuted = false;
        final Timer timer = new Timer();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Game.SmsSuccessfully = SMSHandler.sendMessage(smsUrl, smsText);
                Game.commandExecuted = true;
                timer.cancel();
            }
        };
        musicForceDelay = true;
        // stop waiting after two minutes even if the sending thread hangs
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Game.commandExecuted = true;
                timer.cancel();
            }
        }, 120000L);
        thread.start();
        // This blocks the caller in 30 ms steps until the send finishes or the two-minute timer
        // fires. Either path cancels the timer.
        while (!commandExecuted) {
            Ugc.pause(30L);
        }
        musicForceDelay = false;
        Game.resetKeyboard();
        // The shared flag is cleared so a later call starts from false.
        boolean result = SmsSuccessfully;
        if (SmsSuccessfully) {
            SmsSuccessfully = false;
        }
        return result;
    }

    public static int getCountryCodeIndex() {
        String countriesCodes = bsmsSMSC;
        // Returns -2 when no country code list is loaded. It returns -1 when the SMSC is unknown
        // or matches no code.
        if (countriesCodes == null) {
            return -2;
        }
        String smsCC = Main.getSmsc();
        System.out.println("cc " + countriesCodes);
        System.out.println("smsc " + smsCC);
        if (smsCC == null) {
            return -1;
        }
        if (smsCC.startsWith("+")) {
            smsCC = smsCC.substring(1);
        }
        String[] countries = Ugc.split(countriesCodes, '|');
        for (int i = 0; i < countries.length; i++) {
            // The first matching prefix wins, so the order in the list matters. For example, SMSC
            // "+7912..." matches a code "7".
            if (smsCC.startsWith(countries[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Type 1 reads the g* settings and any other type reads the b* settings. what selects 0 for
     * message, 1 for number and 2 for cost.
     */
    static final String getSMSValue(int idxc, int what, int type) {
        String values = null;
        String value = null;
        switch (type) {
            case 1:
                switch (what) {
                    case 0:
                        values = gsmsMSG;
                        value = gsmsDMSG;
                        break;
                    case 1:
                        values = gsmsNUM;
                        value = gsmsDNUM;
                        break;
                    case 2:
                        values = gsmsCOST;
                        value = gsmsDCOST;
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (what) {
                    case 0:
                        values = bsmsMSG;
                        value = bsmsDMSG;
                        break;
                    case 1:
                        values = bsmsNUM;
                        value = bsmsDNUM;
                        break;
                    case 2:
                        values = bsmsCOST;
                        value = bsmsDCOST;
                        break;
                    default:
                        break;
                }
                break;
        }
        // Per-country values are '|' separated and indexed by idxc. With no list, or idxc below 0,
        // the default value is used. idxc must be within the list.
        if (values != null && idxc > -1) {
            String[] numbers = Ugc.split(values, '|');
            value = numbers[idxc];
        }
        return value;
    }

    /**
     * Returns false for a null url, a url without the expected prefix, or any failure while
     * decoding the stored property.
     */
    public static boolean needParamsCheck(final String url, final String check, final int r) {
        if (url == null || !url.startsWith(new String(defYCU))) {
            return false;
        }
        try {
            String defPurch = (String) $dprops.get(check);
            defPurch = new String(Main.hexToBytes(defPurch, r, !true));
            return defPurch.equals(new String(defTypeHero));// hero game detector
        } catch (Exception e) {
            return false;
        }
    }

    private static void awardsInit(int awardsVar) {
        if (!onlyGameAwards) {
            // The layout is picked by screen shape. H - W > 30 means a clearly tall portrait
            // screen.
            if (!smallScreen && H - W > 30) {
                awardXY = new short[]{88, 550, 240, 470, 130, 390, 210, 300, 88, 120, 268, 120, 178, 100};
            } else if (!smallScreen && W > H) {
                awardXY = new short[]{120, 550, 230, 490, 100, 400, 200, 350, 88, 135, 268, 135, 178, 120};
            } else if (!smallScreen) {
                awardXY = new short[]{88, 550, 230, 450, 130, 400, 230, 320, 88, 140, 268, 140, 178, 120};
            } else {
                awardXY = new short[]{88, 550, 240, 500, 130, 400, 230, 350, 88, 140, 268, 140, 178, 120};
            }
        } else {
            awardXY = new short[]{88, 500, 240, 400, 130, 280, 180, 140};
            awardsCount = 4;
        }
        awardsBack = ImageManager.load("/images/avard", 2);
        // With awardsVar 2 these images stay null, and awardsDraw skips them.
        if (awardsVar != 2) {
            awardHi = ImageManager.load("/images/avard_hi");
        }
        if (awardsVar != 2) {
            podlozhka = ImageManager.load("/images/iq_podlozhka");
        }
        imAwards = new ImageManager("/images/awards", true, 1);
        // The title shows the higher of the two IQ values.
        awardTitle = sIQ + ": " + Math.max(IQ[0], IQ[1]);
        imCommon = new ImageManager("/images/common");
        if (!hasAwards()) {
            awardMessage = noAwardsMsg;
        }
        showCursor = true;
    }

    private static void awardsFree() {
        podlozhka = null;
        awardsBack = null;
        imAwards = null;
        awardHi = null;
        imCommon = null;
        awardTitle = null;
        awardMessage = null;
        awardXY = null;
    }

    private static void awardsDraw(Graphics g) {
        drawImageWithBorder(g, awardsBack, W2, H2, 3, 0);
        int q = imAwards.animationW(6) >> 1;
        int xs = Integer.MIN_VALUE, ys = Integer.MIN_VALUE;
        for (int i = 0; i < awardsCount; i++) {
            // positions are given for a 360x640 screen
            int x = awardXY[i + i] * W / 360;
            // Both axes scale linearly from the 360x640 layout. For example, y=550 on a
            // 1280-pixel-high screen lands at 550*1280/640 = 1100.
            int y = awardXY[i + i + 1] * H / 640;
            if (i == awardsSelector) {
                xs = x;
                ys = y;
            }
            // An award counts as earned when its character in awards is anything but '0'. A string
            // shorter than awardsCount leaves the remaining awards off.
            boolean on = i < awards.length() && awards.charAt(i) != '0';
            if (awardHi != null && on && i < 4) {
                g.drawImage(awardHi, x, y, 3);
            }
            // Awards that are not earned use the frame seven further on in the sheet.
            imAwards.drawAnimation(g, i + (on ? 0 : 7), x, y, 0, frame, pX, pY);
            // The hit area is a square of side 2q centred on the award. The pointer is reset to
            // MIN_VALUE so one tap opens the award only once, through virtualKey 5.
            if (pX >= x - q && pX < x + q && pY >= y - q && pY < y + q) {
                showCursor = false;
                awardsSelector = i;
                virtualKey = 5;
                pY = pX = Integer.MIN_VALUE;
            }
        }
        int ph = fh;
        if (podlozhka != null) {
            g.drawImage(podlozhka, W2, 0, 17);
            ph = podlozhka.getHeight();
        }
        currentFont.drawString(g, awardTitle, W2, ph > fh ? ph >> 1 : fh >> 1, 3);
        drawButtons(g, nullBack);
        if (showCursor) {
            g.setColor(0xFFFFFF);
            // The corner marks move outward and back with the frame counter. forceUpdate stays set
            // so this animation keeps redrawing.
            int f = saw(frame >> 1, 3);
            imAwards.drawAnimation(g, 26, xs - q - f, ys - q - f, 0, 0);
            imAwards.drawAnimation(g, 23, xs + q + f, ys - q - f, 0, 0);
            imAwards.drawAnimation(g, 25, xs - q - f, ys + q + f, 0, 0);
            imAwards.drawAnimation(g, 24, xs + q + f, ys + q + f, 0, 0);
            forceUpdate = true;
        }
        if (awardMessage != null) {
            int minw = imAwards.animationW(14);
            int margin;
            if (largeScreen) {
                margin = correct(minw);
            } else if (!smallScreen) {
                margin = correct(minw >> 1);
            } else {
                margin = 4;
            }
            // With no Graphics this call is used only to get the text height. That height sizes
            // the frame before anything is drawn.
            int h = drawText(null, awardMessage, 0, 0, W - margin) + fh;
            drawAwardFrame(g, 0, H2 - (h >> 1), W, h);
            // the message is typed out one character per frame
            int l = Math.min(frame, awardMessage.length());
            drawText(g, awardMessage, 0, l, margin > 0 ? margin >> 1 : 0, H2 - (h >> 1) + fh2, W - margin);
            // Redrawing continues until every character of the message is on screen.
            forceUpdate |= l < awardMessage.length();
        }
    }

    private static void awardsProcess() {
        // Any key or any touch (pX >= 0) first closes an open message. Only a further input moves
        // the selection.
        if (key != 0 || pX >= 0) {
            play(SOUND_MENU_SELECT);
            if (awardMessage != null) {
                awardMessage = null;
                forceUpdate = true;
            } else {
                switch (key) {
                    case 1:
                    case 4:
                        // When the cursor is hidden after a touch, the first press only shows it
                        // again without moving.
                        if (awardsSelector < awardsCount - 1 && showCursor) {
                            awardsSelector++;
                        }
                        forceUpdate = true;
                        showCursor = true;
                        break;
                    case 2:
                    case 3:
                        if (awardsSelector > 0) {
                            awardsSelector--;
                        }
                        forceUpdate = true;
                        showCursor = true;
                        break;
                    case 5:
                        if (awardsSelector >= 0) {
                            // A selection outside the award range clears the message rather than
                            // indexing awardStatuses.
                            if (awardsSelector >= awardsCount) {
                                awardMessage = null;
                            } else {
                                awardMessage = awardStatuses[awardsSelector] + "\n\n" + awardDesc[awardsSelector];
                            }
                            frame = 0;
                            forceUpdate = true;
                        }
                        break;
                    case 7:
                        setState(STATE_MAIN_MENU);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void drawAwardFrame(Graphics g, int x, int y, int w, int h) {
        int minw = imAwards.animationW(14) + imAwards.animationW(16);
        int minh = imAwards.animationH(14) + imAwards.animationH(20);
        if (w < minw) {
            // A box smaller than the corner pieces is widened around its centre. For example, w=40
            // and minw=60 shifts x by -10.
            x += (w - minw) >> 1;
            w = minw;
        }
        if (h < minh) {
            y += (h - minh) >> 1;
            h = minh;
        }
        int t = imAwards.animationH(15);
        int b = imAwards.animationH(21);
        int l = imAwards.animationW(17);
        int r = imAwards.animationW(19);
        imAwards.drawAnimation(g, 14, x, y, 0, frame);
        imAwards.drawAnimation(g, 16, x + w, y, 8, frame);
        imAwards.drawAnimation(g, 20, x, y + h, 32, frame);
        imAwards.drawAnimation(g, 22, x + w, y + h, 40, frame);
        // Edges and the middle are filled only when there is space between the corners, so a
        // minimum-size box is drawn from the four corners alone.
        if (w > minw && h > minh) {
            imAwards.fill(g, 18, x + l, y + t, w - l - r, h - t - b);
        }
        if (w > minw) {
            imAwards.fill(g, 15, x + l, y, w - l - r, 0);
        }
        if (w > minw) {
            imAwards.fill(g, 21, x + l, y + h - b, w - l - r, 0);
        }
        if (h > minh) {
            imAwards.fill(g, 17, x, y + t, 0, h - t - b);
        }
        if (h > minh) {
            imAwards.fill(g, 19, x + w - r, y + t, 0, h - t - b);
        }
    }
}
