package com.jalrorel.game.tg;
import java.util.Timer;
import java.util.TimerTask;

public final class Game
{
	public static String langID = null;

	private static boolean showDefenceTest = false;

	public static volatile byte screenOut = 0;


	// localizable strings
	private static String recordSaving0 = "";
	private static String SmsErr;
	private static String SmsOk;
	private static String vkText;
	private static String[] charsName;

	private static String inHi;
	private static String authWarn;
	private static String howToSubmitRecordsLocally;
	private static String terminate;
	private static String eFreecName;

	private static String loading;

	private static String[] yesNo;
	private static String[] gameType;
	private static String[] recordSaving;

	private static String[] menuLang;
	private static String[] userNormal;
	private static String[] userTimed;

	private static String soundQ;
	private static String[] menuText;
	private static String[] menuAnswers;
	private static String[] okDefault;

	private static int maxLevel;

	private static int currentLevel;
	public static String message;
	private static int messageNextState;

	private static int diagramNextState;
	private static boolean inHiScore;
	private static boolean timedGame;
	private static boolean hideNetwork;

	private static boolean continueAllowed;

	private static int selectedTheme;
	private static int[] themeids = null;

	private static byte vote;

	static boolean hideYourCraft = false;
	private static int creditsForSMS = 0;

	static boolean serverAdEnabled = false;
	private static String serverAdBannerURL = null;

	private static int frame;
	public static int nextState = -1;
	private static int state = 0;
	private static String tfMessage = null;
	private static int menuActive;
	private static int key;
	static boolean forceUpdate;
	private static int editorMode;
	private static int emCursor;
	private static ImageManager imLogo;

	public static String[] languages = null;

	static boolean smallScreen;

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
				case 2:
				case 12:
				case 15:
				case 16:
				case 17:
				case 20:
				case 22:
				case 23:
				case 24:
				case 27:
				case 30:
				case 31:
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
						case 29:
							awardsProcess();
							break;
						case 5:
							selectProcess();
							break;
						case 6:
							gameProcess();
							break;
						case 3:
							if (menuProcess())
							{
								processQuestion();
							}
							break;
						case 15:
							if (menuProcess() && menuActive == -1)
							{
								if (nextState == -1 && inHiScore && !hideNetwork && Ugc.SCORES_SEND_URL_REG != null)
								{
									setState(3);
									menuInit(inHi, yesNo);
								}
								else
									switch (nextState)
									{
										case -1:
											setState(2);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;
						case 9:
						case 28:
						case 10:
							simpleProcess();
							break;
						case 8:
							messageProcess();
							break;
						case 2:
							if (menuProcess())
							{
								processMainMenu();
							}
							break;
						case 14:
							diaProcess();
							break;
						case 12: // help
							helpProcess(0, false);
							break;
						case 16:
							helpProcess(2, false);
							break;
						case 13: // name entry
							if (vkProcess(charsName) && (vkText.length() >= 1))
							{
								Ugc.localName = vkText;
								if (messageNextState != 20)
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
								if (messageNextState != 20)
									setState(15);
								else
								{
									setState(20);
								}
							}
							break;
						case 17:
							if (menuProcess())
							{
								if (menuText == gameType)
								{
									switch (menuActive)
									{
										case 0:
											timedGame = false;
											setState(30);
											break;
										case 1:
											timedGame = true;
											setState(30);
											break;
										default:
											setState(2);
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
										setState(3);
										menuInit(soundQ, yesNo);
									}
									else
									{
										setState(2);
									}
								}
							}
							break;
						case 30:
							if (menuProcess())
							{
								processRecordCommands();
							}
							break;
						case 31:
							if (menuProcess())
							{
								processRecordUploading();
							}
							break;
						case 32: // registration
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
											setState(22);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;

						case 21: //logo screen
							if (frame >= imLogo.animationFrames(0))
								init2();
							break;
						case 43:
						case 35:
							if (menuProcess())
								processGetCredits();
							break;
						case 33: //sms text enter window
							if (vkProcess(null))
							{
								if (vkText.length() > 1)
								{
									String $url = vkText;
									if ($url.startsWith("8"))
									{
										$url = "+7" + $url.substring(1);
									}
									if (Game.sendSMS($url, tfMessage))
										message = SmsOk;
									else
										message = SmsErr;
									messageNextState = 2;
									setState(9);
								}
								else
									setState(2);
							}
							break;

						case 34: //awards menu
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									setState(11); //sync awards
									if (Ugc.syncAwards(false))
									{
										saveRecordOptions();
									}
									message = Ugc.result();
									switch (nextState)
									{
										case -1:
											messageNextState = 2;
											break;
										default:
											messageNextState = nextState;
											nextState = -1;
											break;
									}
									setState(9);
								}
								else
									switch (nextState)
									{
										case -1:
											setState(2);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;

						case 22:  //editor menu
							editorProcess();
							break;
						case 20: // settings
							if (menuProcess())
							{
								processSettings();
							}
							break;
						case 23:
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
										editorMode = 1;
										setState(22/* editor */);
										return;
									case 3:
										editorMode = 0;
										setState(22/* editor */);
										return;
									default:
										setState(2);
										return;
								}
								timedGame = menuActive != 0;
								if (continueAllowed)
								{
									setState(3);
									menuInit(terminate, yesNo);
								}
								else
								{
									newGame();
									setState(5);
								}
							}
							break;
						case 41:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									buyMsgShown = true;
									Game.download(emCursor);
								}
								else
									setState(22/* editor */);
							}
							break;

						case 42:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									buyMsgShown = true;
									Game.downloadPackage(-1, "", themeids[selectedTheme], false, true);
								}
								else
									setState(22/* editor */);
							}
							break;

						case 36:
							if (menuProcess())
							{
								if (menuActive >= 0)
								{
									Game.downloadPackage(-1, eFreecName, -1, false, false);
								}
								else
								{
									editorMode = 0;
									setState(22/* editor */);
								}
							}
							break;

						case 38:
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
										setState(14);
									else
										setState(diagramNextState);
								}
							}
							break;
						case 39:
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
										messageNextState = 14;
									else
										messageNextState = diagramNextState;
									setState(9);
								}
								else
								{
									if (currentLevel > 0 && maxLevel == 0)
										setState(14);
									else
										setState(diagramNextState);
								}
							}
							break;
						case 27:
							if (menuProcess())
							{
								if (menuActive == -1)
									switch (nextState)
									{
										case -1:
											setState(2);
											break;
										default:
											setState(nextState);
											nextState = -1;
											break;
									}
							}
							break;
						case 24:
							helpProcess(1, false);
							break;

						case 40:
							awardProcess();
							break;
						case 26:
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

						case 44:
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

	private static int JOYSTIC_DELAY = 1000;
	private static long controlJoysticTime = 0;

	private static boolean buyMsgShown = false;
	static char $dcodes[] = {(char) 0x31, (char) 0x31, (char) 0x31, (char) 0x31, (char) 0x31, (char) 0x30};
	static int CRC32AndroidDefenceCrashed = 0; // 1 - check fails, add links, 2 - check fails, don't add links, 0 - check ok
	static String ddMoreGamesLink = null;
	static String[] smsParams = null;

	private static void processRecordUploading()
	{
		switch (menuActive)
		{
			case 2:
				nextState = 31;
				setState(16);
				helpInit(authWarn, 2);
				break;
			case 0:
				if (checkNullString(Ugc.localName))
				{
					setState(13);
				}
				else
				{
					addToHiscore();
					setState(15);
				}
				break;
			case 1:
				checkAuth(false, false, true);
				break;
			default:
				if (!checkNullString(Ugc.localName))
				{
					addToHiscore();
					setState(15);
				}
				else
				{
					Game.message = howToSubmitRecordsLocally;
					messageNextState = 13;
					setState(9);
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
							Game.setState(22);
							timer.cancel();
						}
					}, 3000);
				}
			}
			else
			{
				message = SmsErr;
			}
			messageNextState = 22;
			setState(9);
		}
		else
			setState(22 /* editor*/);
	}

	private static void proccessActivation()
	{
		if (menuActive >= 0)
		{
		}
	}
}
