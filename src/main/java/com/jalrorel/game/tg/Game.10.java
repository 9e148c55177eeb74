package com.jalrorel.game.tg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game
{
	private static boolean zoom;
	public static int W;
	public static int W2;
	public static int H;

	private static Image currentMap, nextMap, commonMap;
	private static Image[] detailMaps;
	private static char key1;
	private static char key2;
	private static int key1Right;
	private static int key2Right;
	
	private static int shiftX, shiftY;

	private static int mapIndex;
	private static int mapSize;
	private static int[] answerXY;

		//total points
	private static int score;

		//points for capital and detail
	private static int POINTS1, POINTS2;
	private static String scoreString;
	private static boolean timedGame;
	private static int timeLeft;
	private static boolean drawBorder;
	private static ImageFont ifMenu;
	private static StringBuffer buf = new StringBuffer();

	static boolean GRAPHICS_PERMANENT_MAP_PATCH = false;

	static char[] $dcodes = {'1', '1', '1', '1', '1', '0'};

	public static String exceptionDetails = "";
	private static boolean[] hiLight = {false, false, false, false, false, false, false, false, false};

	private static int[] shiftTests = {
			0, 0,
			5, 0,
			0, 5,
			-5, 0,
			0, -5,
			5, 5,
			5, -5,
			-5, 5,
			-5, -5,
		};
	private static int Q, Q2, Q3, q2;
	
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


	private static int mapFile = -1;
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
			play(0);
			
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
				play(4);
				key1Right++;
				key2Right++;
				score += POINTS1 + POINTS2; // get points
				if (timedGame) {
					score += timeLeft;
				}
				scoreString = Integer.toString(score);
			} else {
				play(5);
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
	

	
	
	private static ImageManager imGame;
	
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
	
	private static String _1_9 = "123456789";
	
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
}
