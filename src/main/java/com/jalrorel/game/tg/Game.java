package com.jalrorel.game.tg;

import java.util.Hashtable;
import java.util.Vector;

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
	static boolean hugeScreen;
	static boolean largeScreen;
	static boolean normalScreen;
	static boolean mediumScreen;
	static boolean smallScreen;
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
	 */
	private static String levelAccess="02++1+002++1+002++1+0";
	/**
	 * One digit per level, LEVELS (21) characters in all. Levels 0-5 are tour 0, levels 6-12 are
	 * tour 1 and levels 13-19 are tour 2. Only the last level, 20, carries 3, which lies outside
	 * the TOURS (3) range 0..2.
	 */
	private static String tour="000000111111122222223";

	private static int score;

	private static byte points[];

	private static final int SETS=12;
	private static final int SETS_IN_TOUR=4;

	// question set of each level
	private static byte setIndexes[]={
		0, 1, 1, 1, 2, 2, 3, 4, 5, 5, 5, 6, 6, 7, 8, 9, 9, 9, 10, 10, 11};
	/**
	 * Indexed by set number, 0..SETS-1 (0..11). setIndexes maps each level onto a set, so several
	 * levels can share one entry; for example, levels 1, 2 and 3 all use set 1.
	 */
	private static boolean passedSets[];
	private static boolean awardSets[];

	private static String exitGame, startNull[];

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
	private static boolean externalVote, externalTest;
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

	private static boolean answer;
	private static int[] answerXY;
	static boolean authOk;
	private static Image awardHi;
	private static String awardMessage;
	private static String awardTitle;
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
	static boolean forceUpdate;
	private static String forumq;
	private static int frame;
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
	private static boolean rightAnswer;
	private static int[] rightAnswers;
	private static String scoreString;
	private static Image sea;
	private static int selectedQuestion;
	private static int selectedTheme;
	private static int shH;
	private static int shW;
	private static SoundManager soundManager;
	private static Image splash;
	private static int[] starF;
	private static int[] starX;
	private static int[] starY;
	private static int timeLeft;
	private static boolean timedGame;
	private static boolean update;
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
	private static final int[] playlist={2, 10, 23, 10, 20, 10, 17, 10, 30, 10, 5, 14, 29, 13, 6, 7, 22, 10, 99, 10};
	/**
	 * Starts at STATE_NONE. The playlist pairs above give a state its track, for example
	 * STATE_MAIN_MENU (2) with MUSIC_MENU (10), STATE_SELECT_LEVEL (5) with MUSIC_MAP (14) and
	 * STATE_GAME (6) with MUSIC_GAME1 (7). STATE_NONE has no pair there. Any new pair must add
	 * both values to keep the array of even length.
	 */
	private static int state=0;
	private static long lastTouchTime=0L;
	private static long lastClickTime=0L;
	private static boolean needPointerDelay=false;
}
