package com.jalrorel.game.tg;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Класс игры.
 */

public final class Game {
	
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
                if (currentLevel > 0 && maxLevel == 0) messageNextState = 14;
				else messageNextState = diagramNextState;
			}
			saveOnGameInter();
			overwriteTrack = 11;
			setState(8);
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
						messageNextState = 34;
						nextState = 14;
					}
					else messageNextState = 14;
				} else messageNextState = 14;
				inHiScore = highEnough(tableScores, currentScore());
				addToHiscore(inHiScore);
				saveOnGameInter();
				if (MMAPI_SAGEM_LITE_TRACK_PATCH) overwriteTrack = 13;
				else overwriteTrack = 6;
				// State 40 shows newly won awards before the message; otherwise the message shows
				// directly.
				if (winAwardCount > 0) setState(40);
				else setState(8);
			} else {
				saveOnGameInter();
				overwriteTrack = 13;
				if (winAwardCount > 0) {
					if (Game.authOk) {
						messageNextState = 34;
						nextState = lastInTour ? 14 : 5;
					}
					else messageNextState = lastInTour ? 14 : 5;
				} else  messageNextState = lastInTour ? 14 : 5;
				diagramNextState = 5;
				if (winAwardCount > 0) setState(40);
				else setState(8);
			}
		}
	}

    private static int winAwardIndex = -1;
    private static int winAwardCount = 0;

	/**
	 * One character per award: '1' means owned. Indices 0–3 are game awards and 4–6 are online
	 * awards.
	 */
	static String awards = "0000000";
	static boolean awardsIsSync = false;
	private static byte awardTourCount = 0;
    private static byte awardLevelCount = 0;
    private static boolean[] awardLevels;
	private static boolean[] awardSets;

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

	private static int uploadedQuestionCount = 0;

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
                        diagramNextState = 28;
                    } else {
                        addToHiscore();
                        diagramNextState = 15;
                    }
                } else {
                    // With the network available, an unauthorized player goes to state 31 and
                    // nothing is added here. State 28 is used only when no name is known at all.
                    if (checkNullString(Ugc.localName) && checkNullString(Ugc.login)) {
                        diagramNextState = 28;
                    } else {
                        diagramNextState = 31;
                    }
                }
            } else {
                addToHiscore();
                diagramNextState = 15;
            }
        } else {
            diagramNextState = 2;
        }
	}

    private static boolean externalVote = false;

	private static void externalEnd() {
		resetKeyboard();
		// Votes are uploaded only for a played external level, never in test mode.
		if (externalVote && !externalTest) uploadVote();
 		message = endMessage('X', 0, null);
		messageNextState = 22;
		if (externalTest) {
			editorMode = 5;
			externalTest = false;
 		} else if (!externalVote) {
			editorMode = 10;
		} else {
 			messageNextState = 36;
			externalVote = false;
		}
		setState(8);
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
		play(3);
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
            setState(3);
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

	private static int timeLeft;
	private static int load;

    static int CRC32AndroidDefenceCrashed = 0;
    static boolean authOk;
    private static boolean continueAllowed;

    private static int diagramNextState;

    private static int messageNextState;
    private static String gameEnd;
    private static String gameOver;

    public static String message;

	private static int questionIndexMin;
	private static int questionIndexMax;

    private static boolean gamepay = false;
    private static byte freeTryCount = 0;
	private static boolean timedGame;
    private static boolean answer;
    private static boolean zoom;

    private static int[] levelScore;
    private static int currentLevel;

    static Hashtable $dprops = new Hashtable(7);
	private static byte[] CRC32_DEFENCE_KEY = { 'C', 'R', 'C', '3', '2', '_', 'A', 'I', '_', 'B', 'O', 'L', 'I', 'T' };
    public static int nextState = -1;

    public static String langID = null;

	private static String question;
    private static boolean flag;
    private static int[] answerXY;
    private static int questionNumber;
    private static int questionIndex;

    private static char key2;
    private static int key2Right;
    private static char key1;
    private static int key1Right;
    private static int cursorI;
    private static int cursorJ;
    private static int frame;

    private static String[] userNormal;
    private static String[] userTimed;
    private static String tour = "000000111111122222223";
    /**
     * One set index per level (21 levels into sets 0–11), used with passedSets and awardSets.
     */
    private static byte setIndexes[] = { 0, 1, 1,1, 2, 2,3, 4, 5, 5,5, 6, 6,7, 8, 9, 9,9, 10,10, 11 };

    private static int[] IQ = new int[2];

    private static boolean diaover = false;

	private static int selectedQuestion;

	private static String externalLevelName;
	private static int mapIndex;
	public static int W, W2;
	private static int overwriteTrack;

	private static boolean externalTest;

    private static Vector eQuestions, eAnswers;

	private static int sX, sY, sBU, sBB;

	private static String sScore;
    private static String sCurrent;
    private static String sBonus;
    private static String sTotal;
    private static String sLevel;
    private static String sPassPoints;
    private static String sQuestions;
    private static String sIQ;

	private static int iq;
	private static int iqx;
	private static boolean inHiScore;

    static boolean smallScreen;
    static boolean normalScreen;
    static boolean largeScreen;

    static boolean MMAPI_SAGEM_LITE_TRACK_PATCH = false;
    static boolean GRAPHICS_TESTTEXT_CUT_PATCH = false;
	static boolean enabledYourCraft = false;
	private static boolean gr128x_shift = false;

    private static int PASS_POINTS;
    private static int THINKING_TIME;
    private static int BONUS1, BONUS2, BONUS3;
    private static int[] TOUR_MAX_POINTS;
    private static int Q3;

    private static boolean[] passedLevels;
    private static boolean[] passedSets;
    private static int[] rightAnswers;
    private static int score;

    private static int mapSize;

	private static int maxLevel;

	private static int editorMode;

	private static String[] startNull;

	private static boolean hideNetwork;
}
