/*
 * Fetches a slide list as XML over HTTP, caches each slide image in a numbered record store, and
 * animates the current slide so it slides onto the screen, stays there, then slides off before the
 * next one appears. Two worker threads share the static state. The server thread syncs the list
 * and the images. The store thread loads the chosen slide's image whenever next() raises a pending
 * counter and wakes it through oSyncWait. init must be called first, and draw is then called each
 * frame to drive a four-state animation through process; play and stop toggle a pause flag that
 * the animation honors.
 */
package com.jalrorel.game.tg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance is only a thread body: the constructor flag decides whether run performs the
 * server sync or the store-loading loop, and all real state is static, so one slideshow exists per
 * process.
 */
public class ServerAd implements Runnable {
	
	private static final int		AD_ALIGN_LEFT = 0;
	private static final int		AD_ALIGN_RIGHT = 1;
	private static final int		AD_ALIGN_CENTER = 2;
	
	/**
	 * Set to center, so prepareMove aims the move-in at the horizontally centered position.
	 */
	private static final int		AD_ALIGN = 2;
	
	private static final int		AD_MOVE_TYPE_FROM_TOP = 0;
	private static final int		AD_MOVE_TYPE_FROM_BOTTOM = 1;
	private static final int		AD_MOVE_TYPE_FROM_LEFT_TOP = 2;
	private static final int		AD_MOVE_TYPE_FROM_LEFT_BOTTOM = 3;
	private static final int		AD_MOVE_TYPE_FROM_RIGHT_TOP = 4;
	private static final int		AD_MOVE_TYPE_FROM_RIGHT_BOTTOM = 5;	

	/**
	 * prepareMove's switch has cases only for the four left/right types; this one moves along X
	 * from off the left edge at the top.
	 */
	private static final int		AD_MOVE_TYPE = AD_MOVE_TYPE_FROM_LEFT_TOP;
	private static final int		AD_MOVE_SPEED = 1;
	/**
	 * The step is 1 + accumulator/10 and the accumulator grows by 5 per frame, so steps run 1, 1,
	 * 2, 2, 3, 3 and so on.
	 */
	private static final int		AD_MOVE_ACCELERATION = 5;
	/**
	 * Seconds, compared against millisecond clock differences after multiplying by 1000; a slide
	 * stays shown 7 s after arriving, and the banner stays hidden 2 s between slides.
	 */
	private static final long		AD_HIDE_TIME = 2;
	private static final long		AD_SHOW_TIME = AD_HIDE_TIME+5;
	private static final boolean	AD_SINGLE_BANNER_KEEP = true;
	private static final boolean	AD_HORIZONTAL_MOVE_BACK = false;
	
	/// xml attr/tag staff
	private static final String TAG_SLIDESHOW = "slideshow";
	private static final String TAG_SLIDE = "slide";
	private static final String ATTR_GAMEID = "game_id";
	private static final String ATTR_LINK = "link";
	private static final String ATTR_SRC = "src";
	private static final String ATTR_TIMESTAMP = "timestamp";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";

	/// stored in rms data index
	private static final int IND_GAMEID = 0;
	/**
	 * Indices into each String[4] slide record. The image source holds the server URL until the
	 * image is cached, then the store slot number as text.
	 */
	private static final int IND_LINK = 1;
	private static final int IND_IMG_SRC = 2;
	private static final int IND_TIMESTAMP = 3;
	
	/**
	 * Once the state is NONE, setState refuses changes, so only reinit can leave NONE.
	 */
	public static final int STATE_FAIL = 2;
	public static final int STATE_OK = 1;
	public static final int STATE_INIT = 0;
	public static final int STATE_NONE = -1;

	/// internal img states
	private static final int IMG_STATE_HIDDEN = 0;
	private static final int IMG_STATE_SHOWN = 1;
	private static final int IMG_STATE_MOVE_2_SHOW = 2;
	private static final int IMG_STATE_MOVE_2_HIDE = 3;
	
	// rms staff
	private static final String RMS_IMG_SUF = "i";
	/**
	 * Image slots run 0 to 14; each is a store named base name + "i" + slot, while the base name
	 * alone holds the slide list.
	 */
	private static final int MAX_RMS_IMG = 15;
	
	/// bounds indices
	private static final int W = 2;
	private static final int H = 3;
	private static final int X = 0;
	private static final int Y = 1;
	
	/**
	 * Written by the store thread and read by the drawing thread, hence volatile.
	 */
	private static volatile Image imgCurrentImage = null; /// current slide info
	private static volatile String strCurrentURL = null; /// current slide info
	private static volatile boolean bCurrentReady = false; /// current slide info is ready

	/// img draw params
	private static int imgState = IMG_STATE_HIDDEN;
	/**
	 * Holds X, Y, W, H of the banner; process also uses it as the lock for the animation step.
	 */
	private static final int[] iiImgBounds = new int[] {0, 0, 0, 0};
	private static int iImgDrawDX = 0; /// overall draw shift, set by outside
	private static int iImgDrawDY = 0; /// overall draw shift, set by outside
	private static long lImgTime = 0;
	/**
	 * Current per-frame step and the accumulator it is derived from.
	 */
	private static long iDeltaCurrentMove = 0;
	private static long iDeltaCurrentMoveA = 0;
	/**
	 * Move-in target (aligned position) and move-out target (just past the screen edge), both on
	 * iImgMoveAxis.
	 */
	private static int iImgMoveTarget = 0;
	private static int iImgMoveTargetBack = 0;
	private static int iImgMoveAxis = X;
	private static boolean bImgMoveForward = false;
	
	private static String strURL = null;
	private static String strRmsName = null;
	
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	
	/**
	 * Width at index 0 and height at index 1, read from the slideshow tag; stays -1 if absent or
	 * unparsable, and getImagesSize returns this live array.
	 */
	private static final int slideSize[] = new int[] {-1, -1};
	
	private static int state = STATE_NONE;
	private static volatile boolean bRun = false;
	
	/// used to sleep thread
	private static volatile int iPrepareNext = 0;
	private static final Object oSyncWait = new Object();
	
	/**
	 * Starts at -1 so the first advance lands on slide 0.
	 */
	private static int iCurrentAd = -1;
	/**
	 * String[4] records of slides whose images are cached; also the lock that guards list and
	 * store changes between threads.
	 */
	private static final Vector vCurrentDataInfo = new Vector();
	
	/**
	 * Lets reinit start the server sync only once per init, since only init clears it.
	 */
	private static boolean bServerThreadStarted = false;
	private static boolean bServerThreadEnded = false;
	private static final Object oSyncServerThread = new Object();
	private static final Object oSyncRMSThread = new Object();
	
	/**
	 * Starts paused, so nothing is shown until play is called.
	 */
	private static boolean bShowPaused = true;
	private static boolean bForceNext = false;
	
	/**
	 * Request base used when init receives a null url; turned into a String in init.
	 */
	private static final byte[] DEFAULT_URL = {'h','t','t','p',':','/','/','w','a','p','.','g','a','m','e','s','.','e','x','a','m','p','l','e','/','e','x','t','e','r','n','a','l','/','a','p','i','/','g','e','t','_','s','l','i','d','e','s','h','o','w'};
	
	/////////////////////////////////////////
	
	private boolean bThreadTypeServerSynch = false;
	
	private ServerAd(boolean server_synch) {
		bThreadTypeServerSynch = server_synch;
	}
	
	/// call this first
	public static final void init(String url, String rms_name, int screen_width, int screen_height, int port_id, int prod_id, int draw_dx, int draw_dy) {
		// Stores the screen size and draw shift, builds the request URL, clears the slide list and
		// server flags under the shared lock, then calls reinit to start the threads.
		screenWidth = screen_width;
		screenHeight = screen_height;
		
		strURL = (url != null)?(url):(new String(DEFAULT_URL));
		
		strURL = strURL + (((strURL.indexOf("?") == -1))?("?"):("&")) + ATTR_WIDTH + '=' + screenWidth;
		strURL = strURL + '&' + "port" + '=' + port_id;
		strURL = strURL + '&' + "prod" + '=' + prod_id;
		
		strRmsName = rms_name;
		
		iImgDrawDX = draw_dx;
		iImgDrawDY = draw_dy;

		synchronized (vCurrentDataInfo) {
			vCurrentDataInfo.removeAllElements();
			bServerThreadStarted = false;
			bServerThreadEnded = false;
		}

		reinit();
	}

	/// starts the loading threads again if deinitialized
	public static final void reinit() {
		// No-op unless the state is NONE, which it is at class load and after deinit.
		if (state != STATE_NONE)
			return;

		deinit();
		// Set directly, because setState would refuse to leave NONE.
		state = STATE_INIT;

		if (bServerThreadStarted == false) {
			bServerThreadStarted = true;
			(new Thread(new ServerAd(true))).start();
			Thread.yield();
		}
		
		// A running store loop holds oSyncRMSThread for its whole run, so this waits until any
		// earlier store thread has exited before the new one starts.
		synchronized (oSyncRMSThread)
		{
			bRun = true;
		}
		(new Thread(new ServerAd(false))).start();
		Thread.yield();
	}
	
	/**
	 * Polls every 40 ms while loading is in progress, then returns true only if a slide became
	 * available.
	 */
	public static boolean waitInit() {
		while (getState() == STATE_INIT) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
		return (getState() == STATE_OK);
	}
	
	public static final synchronized int getState() {
		return state;
	}
	
	/// stops loading and resets the current slide
	public static final void deinit() {
		// Resets the shared state so a later reinit starts clean; the wake-up at the end lets a
		// waiting store thread see bRun false and return.
		setState(STATE_NONE);
		bRun = false;
		iPrepareNext = 0;
		iCurrentAd = -1;
		bCurrentReady = false;
		imgCurrentImage = null;
		strCurrentURL = null;
		imgState = IMG_STATE_HIDDEN;
		lImgTime = 0;
		bShowPaused = true;
		bForceNext = false;
		
		wakeUpThread();
	}

	/// requests the next slide
	public static final void next() {
		// Hides the current slide from getImage and getURL until the store thread loads the next
		// one, and restarts the hidden-state timer.
		bCurrentReady = false;
		lImgTime = System.currentTimeMillis();
		
		++iPrepareNext;
		wakeUpThread();
	}
	
	public static final Image getImage() {
		return (bCurrentReady)?(imgCurrentImage):(null);
	}
	
	public static final String getURL() {
		return (bCurrentReady)?(strCurrentURL):(null);
	}
	
	public static final int[] getImagesSize() {
		return slideSize;
	}
	
	/// call draw every frame
	public static final void draw(Graphics g) {
		// process returns true only when the banner should be drawn and its image is ready.
		if (process())
		{
			try {
				g.drawImage(imgCurrentImage, iiImgBounds[X] + iImgDrawDX, iiImgBounds[Y] + iImgDrawDY, Graphics.LEFT | Graphics.TOP);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	public static String testTouchPoint(int x, int y) {
		String ret_val = null;
		
		try {
			// Inclusive hit test against the shifted banner bounds; any exception yields null,
			// which means no hit.
			if (getState() == STATE_OK && bCurrentReady &&
				strCurrentURL != null && strCurrentURL.trim().length() > 0 &&
				imgState != IMG_STATE_HIDDEN &&	x >= iiImgBounds[X] + iImgDrawDX && x <= iiImgBounds[X] + iImgDrawDX + iiImgBounds[W] &&
				y >= iiImgBounds[Y] + iImgDrawDY && y <= iiImgBounds[Y] + iImgDrawDY + iiImgBounds[H]) 
			{
				ret_val = strCurrentURL;
			}
		} catch (Exception exc) {
		}
		
		return ret_val;
	}
	
	private static boolean process() {
		boolean ret_val = false;
		
		// The animation runs only in OK, under the iiImgBounds lock.
		if (state == STATE_OK)
		synchronized (iiImgBounds) {
			try {
				switch (imgState)
				{
				case IMG_STATE_HIDDEN:
					ret_val = processStateHidden();
					break;
				case IMG_STATE_SHOWN:
					ret_val = processStateShown();
					break;
				case IMG_STATE_MOVE_2_SHOW:
					ret_val = processStateMove(true);
					break;
				case IMG_STATE_MOVE_2_HIDE:
					ret_val = processStateMove(false);
					break;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		
		return (ret_val && bCurrentReady);
	}
	
	private static final boolean processStateHidden() {
		// Stays hidden until 2 s have passed since lImgTime, unless bForceNext skips the wait, and
		// only while an image is ready and play is active.
		if (((Math.abs(System.currentTimeMillis() - lImgTime) < AD_HIDE_TIME*1000) && bForceNext == false) ||
				bCurrentReady == false || bShowPaused)
			return false;
		bForceNext = false;
		prepareMove();
		iDeltaCurrentMoveA = 0;
		imgState = IMG_STATE_MOVE_2_SHOW;
		return true;
	}
	
	private static final boolean processStateShown() {
		// Leaves after 7 s only if there is more than one slide, so a single slide stays shown;
		// pausing leaves at once and keeps the accumulated speed.
		if (((Math.abs(System.currentTimeMillis() - lImgTime) >= AD_SHOW_TIME*1000) && vCurrentDataInfo.size() > 1) || 
						bShowPaused) {
			iImgMoveTarget = iImgMoveTargetBack;
			if (!bShowPaused)
				iDeltaCurrentMoveA = 0;
			// The move-out always runs toward increasing coordinates.
			bImgMoveForward = true;
			imgState = IMG_STATE_MOVE_2_HIDE;
		}
		return true;
	}

	private static final boolean processStateMove(boolean move2show) {
		// Example: accumulator 15 gives step 1 + 1 = 2, and the accumulator becomes 20.
		iDeltaCurrentMove = 1 + iDeltaCurrentMoveA / 10;
		iDeltaCurrentMoveA += AD_MOVE_ACCELERATION;
		
		// While paused the accumulator grows by 10 per frame, so the step grows by one every
		// frame.
		if (bShowPaused)
			iDeltaCurrentMoveA += AD_MOVE_ACCELERATION;

		iiImgBounds[iImgMoveAxis] += (bImgMoveForward)?iDeltaCurrentMove:-iDeltaCurrentMove;
		/// target reached
		if (bImgMoveForward && iiImgBounds[iImgMoveAxis] >= iImgMoveTarget
			  || !bImgMoveForward && iiImgBounds[iImgMoveAxis] <= iImgMoveTarget) {
			lImgTime = System.currentTimeMillis();
			
			// A paused move-in is not clamped, because processStateShown immediately turns it into
			// a move-out.
			if (!move2show || !bShowPaused)
				iiImgBounds[iImgMoveAxis] = iImgMoveTarget;
			
			if (!move2show) {
				imgState  = IMG_STATE_HIDDEN;
				// After leaving the screen, next() restarts the timer and requests the next slide;
				// returning false skips drawing this frame.
				next();
				return false;
			} else {
				imgState = IMG_STATE_SHOWN;
				if (bShowPaused)
					processStateShown();
			}
		}
		
		return true;
	}
	
	private static final void prepareMove() {
		// Example for LEFT_TOP with screen 240 and image 200: X starts at -201, the move-in target
		// is (240-200)>>1 = 20, and the move-out target is 241.
		iiImgBounds[W] = imgCurrentImage.getWidth();
		iiImgBounds[H] = imgCurrentImage.getHeight();
		iImgMoveAxis = X;
		
		switch (AD_MOVE_TYPE)
		{
		case AD_MOVE_TYPE_FROM_LEFT_TOP:
			iiImgBounds[X] = -(1+iiImgBounds[W]);
			iiImgBounds[Y] = 0;
			iImgMoveTargetBack = screenWidth+1;
			bImgMoveForward = true;
			break;
		case AD_MOVE_TYPE_FROM_LEFT_BOTTOM:
			iiImgBounds[X] = -(1+iiImgBounds[W]);
			iiImgBounds[Y] = screenHeight - iiImgBounds[H];
			iImgMoveTargetBack = screenWidth+1;
			bImgMoveForward = true;
			break;
		case AD_MOVE_TYPE_FROM_RIGHT_TOP:
			iiImgBounds[X] = screenWidth+1;
			iiImgBounds[Y] = 0;
			iImgMoveTargetBack = -(1+iiImgBounds[W]);
			bImgMoveForward = false;
			break;
		case AD_MOVE_TYPE_FROM_RIGHT_BOTTOM:
			iiImgBounds[X] = screenWidth+1;
			iiImgBounds[Y] = screenHeight - iiImgBounds[H];
			iImgMoveTargetBack = -(1+iiImgBounds[W]);
			bImgMoveForward = false;
			break;
		}
		
		switch (AD_ALIGN)
		{
		case AD_ALIGN_LEFT:
			iImgMoveTarget = 0;
			break;
		case AD_ALIGN_RIGHT:
			iImgMoveTarget = screenWidth - iiImgBounds[W];
			break;
		case AD_ALIGN_CENTER:
			iImgMoveTarget = (screenWidth - iiImgBounds[W]) >> 1;
			break;
		}
	}
	
	public static final void stop() {
		// Only sets the flag; on the next frames the shown banner moves off and stays hidden.
		bShowPaused = true;
	}
	
	public static final void play() {
		if (bShowPaused) {
			// Forces the next show to skip the 2 s hidden wait.
			bForceNext = true;
			bShowPaused = false;
		}
	}

	public static final boolean isPlayed()
	{
		return !bShowPaused;
	}
	
	private static void wakeUpThread() {
		// Notifies under the lock that the store thread waits on.
		synchronized (oSyncWait) {
			oSyncWait.notify();
		}
		Thread.yield();
	}
	
	private static void synchServerData(boolean force_reload_images) {
		////// time to sync data with server
		try {
			// A failed fetch or empty list returns without touching the stores.
			Vector vServerDataInfo = serverLoadInfo();
			if (vServerDataInfo == null) // error retrieving data from server, return
				return;
			
			/// load data info from rms
			Vector vRmsDataInfo = rmsLoadInfo();
			
			/// delete all rms staff if it's way outdated and will not be used
			if (force_reload_images || vRmsDataInfo == null)
			{
				// When a reload is forced or no stored list is readable, every store is wiped, so
				// every image gets downloaded again.
				synchronized (vCurrentDataInfo) {
					rmsDeleteAll();
					vRmsDataInfo = null;
					vCurrentDataInfo.removeAllElements();
				}
			}
			
			/// download not found images
			Vector v2Downloads = new Vector();
			
			// A server slide reuses a cached image when game id and timestamp match a stored
			// record whose slot number is non-negative; the server's link stays in the record
			// because stored links are empty.
			for (int i_serv = 0; i_serv < vServerDataInfo.size(); ++i_serv)
			{
				boolean bImgUpToDate = false;
				String[] servCur = (String[])vServerDataInfo.elementAt(i_serv);
				
				for (int i_rms = 0; vRmsDataInfo != null && i_rms < vRmsDataInfo.size(); ++i_rms)
				{
					try {
						String[] rmsCur = (String[])vRmsDataInfo.elementAt(i_rms);
						if (rmsCur[IND_GAMEID].equals(servCur[IND_GAMEID]) && 
							rmsCur[IND_TIMESTAMP].equals(servCur[IND_TIMESTAMP]) && 
							Integer.parseInt(rmsCur[IND_IMG_SRC]) >= 0)
						{
							servCur[IND_IMG_SRC] = rmsCur[IND_IMG_SRC];
							bImgUpToDate = true; /// image is matched and up to date
							break;
						}
					} catch (Exception exc) {
					}
				}

				// Matched slides are published at once, so the first one switches INIT to OK and
				// requests a slide that shows without the 2 s wait, before any download finishes.
				if (bImgUpToDate) { /// info up to date, set info to rms
					synchronized (vCurrentDataInfo) {
						vCurrentDataInfo.addElement(servCur);
						rmsSaveInfo(vCurrentDataInfo);
						if (getState() == STATE_INIT)
						{
							setState(STATE_OK);
							next();
							bForceNext = true;
						}
					}
				} else {
					v2Downloads.addElement(servCur); /// add for download
				}
			}
			
			/// delete exceeded images
			for (int i = 0; i < MAX_RMS_IMG; ++i)
			{
				boolean bDel = true;
				for (int i_serv = 0; i_serv < vCurrentDataInfo.size(); ++i_serv)
				{
					String[] servCur = (String[])vCurrentDataInfo.elementAt(i_serv);
					if (i == Integer.parseInt(servCur[IND_IMG_SRC]))
					{
						bDel = false;
						break;
					}
				}
				if (bDel)
				{
					synchronized (vCurrentDataInfo) {
						rmsDeleteData(i);
					}
				}
				Thread.yield();
			}
			
			/// download not founded info
			for (int i_dld = 0; i_dld < v2Downloads.size(); ++i_dld)
			{
				String[] servCur = (String[])v2Downloads.elementAt(i_dld);

				/// load image
				byte[] dataImg = null;
				// Each image is tried twice; an exception or a null body counts as a failed try.
				final int TRY = 2;
				for (int t = 0; t < TRY; ++t) {
					try {
						dataImg = httpRequest(servCur[IND_IMG_SRC], "GET", null);
						if (dataImg != null)
							break;
					} catch (Exception exc) {
						Thread.yield();
					}
				}
				
				if (dataImg != null) {
					/// we have image and data
					servCur[IND_IMG_SRC] = "" + rmsSaveData(dataImg);
					synchronized (vCurrentDataInfo) {
						vCurrentDataInfo.addElement(servCur);
						rmsSaveInfo(vCurrentDataInfo);
						if (getState() == STATE_INIT)
						{
							setState(STATE_OK);
							next();
							bForceNext = true;
						}
					}
					Thread.yield();
				}
			}
		} catch (Exception exc) {
			// Any failure wipes every store and the list, so stored info and image slots cannot
			// stay out of step.
			synchronized (vCurrentDataInfo) {
				/// so delete rms on catch, in rare case when read info, but not data
				rmsDeleteAll();
				vCurrentDataInfo.removeAllElements();
				exc.printStackTrace();
			}
		}
	}
	
	private static Vector serverLoadInfo() {
		try {
			byte[] dataXML = null;
			try {
				// Returns null if the fetch fails, the XML cannot be parsed, or no slide tags are
				// found.
				dataXML = httpRequest(strURL, "GET", null);
			} catch (Exception exc) {
			}
			if (dataXML == null)
				return null;
			
			KXmlParser parser = new KXmlParser();
			parser.setInput(new InputStreamReader(new ByteArrayInputStream(dataXML)));
			
			String[] curAd = null;
			Vector vAds = new Vector();
			
			int event = XmlPullParser.START_DOCUMENT;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (TAG_SLIDESHOW.equals(parser.getName())) {
						try {
							slideSize[W-2] = Integer.parseInt(parser.getAttributeValue(null, ATTR_WIDTH));
							slideSize[H-2] = Integer.parseInt(parser.getAttributeValue(null, ATTR_HEIGHT));
						} catch (Exception exc) {}
					} else if (TAG_SLIDE.equals(parser.getName())) {
						// Missing attributes become null entries; the record is added only at the
						// matching end tag.
						curAd = new String[] {parser.getAttributeValue(null, ATTR_GAMEID), parser.getAttributeValue(null, ATTR_LINK), parser.getAttributeValue(null, ATTR_SRC), parser.getAttributeValue(null, ATTR_TIMESTAMP)};
					}
				} else if (event == XmlPullParser.END_TAG && curAd != null && TAG_SLIDE.equals(parser.getName())) {
					vAds.addElement(curAd);
					curAd = null;
				}
			}
			
			if (vAds.size() > 0)
			{
				return vAds;
			}
		} catch (Exception exc) {}

		return null;
	}
	
	private static boolean setCurrentAd(int num) {
		try {
			// Returns false for an index past the list or any load or decode error.
			if (vCurrentDataInfo.size() <= num)
				return false;

			String[] cur = (String[])vCurrentDataInfo.elementAt(num);
			byte[] dataImg = rmsLoadData(Integer.parseInt(cur[IND_IMG_SRC]));
			imgCurrentImage = Image.createImage(dataImg, 0, dataImg.length);
			strCurrentURL = cur[IND_LINK];
			return (imgCurrentImage != null && strCurrentURL != null);
		} catch (Exception exc) {
			return false;
		}
	}
	
	private static Vector rmsLoadInfo() {
		try {
			// -1 selects the base store holding the list, encoded as an int count followed by four
			// UTF strings per slide.
			final byte[] data = rmsLoadData(-1);
			final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			final int info_size = dis.readInt();
			// A zero count returns null, the same as a read error.
			if (info_size > 0)
			{
				final Vector vRet = new Vector(info_size);
				for (int i = 0; i < info_size; ++i)
				{
					final String[] cur = new String[4];
					for (int j = 0; j < cur.length; ++j)
					{
						cur[j] = dis.readUTF();
					}
					vRet.addElement(cur);
				}
				dis.close();
				return vRet;
			}
		} catch (Exception exc) {
		}
		return null;
	}
	
	private static void rmsSaveInfo(Vector info) throws Exception {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			int size = info.size();
			dos.writeInt(size);
			
			String[] cur = null;
			for (int i = 0; i < size; ++i)
			{
				cur = (String[])info.elementAt(i);
				for (int j = 0; j < cur.length; ++j)
				{
					/// the link is not stored to rms
					dos.writeUTF((j == IND_LINK)?(""):(cur[j]));
				}
			}
			
			baos.flush();
			final byte[] data = baos.toByteArray();
			baos.close();
			
			/// save data
			rmsDeleteData(-1); /// erase data
			rs = RecordStore.openRecordStore(strRmsName, true); /// now open it again
			rs.addRecord(data, 0, data.length);
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception exc) {}
		}
	}
	
	private static int rmsSaveData(byte[] data) throws Exception {
		RecordStore rs = null;
		/// find the first empty image store
		for (int i = 0; i < MAX_RMS_IMG; ++i)
		{
			try {
				// Opens each slot in order, creating it if needed, writes into the first empty one
				// and returns its number; throws when all 15 are full.
				rs = RecordStore.openRecordStore(strRmsName + RMS_IMG_SUF + i, true);
				if (rs.getNumRecords() == 0)
				{
					rs.addRecord(data, 0, data.length);
					
					return i;
				}
			} finally {
				if (rs != null)
					try {
						rs.closeRecordStore();
					} catch (Exception exc) {}
			}
		}
		
		throw new Exception();
	}
	
	private static byte[] rmsLoadData(int num) throws Exception {
		RecordStore rs = null;
		try {
			// A negative num selects the base store; each store holds a single record, read as its
			// first.
			rs = RecordStore.openRecordStore(strRmsName + ((num >= 0)?(RMS_IMG_SUF+num):("")), false);
			return rs.getRecord(1);
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception exc) {}
		}
	}
	
	private static void rmsDeleteData(int num) {
		try {
			// Errors such as a store that does not exist are ignored.
			RecordStore.deleteRecordStore(strRmsName + ((num >= 0)?(RMS_IMG_SUF+num):("")));
		} catch (Exception exc) {}
	}
	
	private static final void rmsDeleteAll() {
		// -1 through 14 covers the list store and every image slot.
		for (int i = -1; i < MAX_RMS_IMG; ++i)
			rmsDeleteData(i);
	}
	
	private static synchronized void setState(int new_state) {
		if (state != STATE_NONE)
			state = new_state;
	}
	
	private void runServerSychThread() {
		// Afterwards the state becomes OK if any slide is cached, else FAIL, and the ended flag
		// tells a later store thread not to wait for slides.
		synchServerData(false);
		
		setState((vCurrentDataInfo.size() > 0)?(STATE_OK):(STATE_FAIL));
		bServerThreadEnded = true;
	}

	private void runRMSLoadThread() {
		// Sets the start state from what the server thread has produced so far, and requests the
		// first slide if nothing is pending yet.
		synchronized (vCurrentDataInfo) {
			if (bServerThreadEnded && vCurrentDataInfo.size() < 1)
			{
				setState(STATE_FAIL);
			} else if (getState() == STATE_INIT && vCurrentDataInfo.size() > 0) {
				setState(STATE_OK);
			}
			if (getState() == STATE_OK && iPrepareNext == 0)
			{
				next();
				bForceNext = true;
			}
		}
		
		for (;(state == STATE_INIT || state == STATE_OK) && bRun;) {
			// The thread only waits when nothing is pending, and checks that under the lock that
			// next() notifies on, so a next() that arrived before the wait is not lost.
			synchronized (oSyncWait) {
				// Waits only when nothing is pending; bRun is checked after waking, so deinit ends
				// the loop.
				if (iPrepareNext <= 0)
				try {
					oSyncWait.wait();
					if (!bRun)
					{
						return;
					}
				} catch (InterruptedException e) {
				}
			}
			
			synchronized (vCurrentDataInfo) {
				// Advances once per pending request with wraparound; for example, 3 slides, index
				// 1 and 2 pending gives index 0.
				if (iPrepareNext > 0) {
					bCurrentReady = false;
					/// skip steps
					while (iPrepareNext > 0) {
						++iCurrentAd;
						if (iCurrentAd >= vCurrentDataInfo.size())
							iCurrentAd = 0;
						--iPrepareNext;
					}
					
					// The slide is marked ready only if no new request arrived; on failure one
					// request is put back so the next pass tries the following slide without
					// waiting.
					if (setCurrentAd(iCurrentAd)) {
						if (iPrepareNext <= 0)
							bCurrentReady = true;
					} else {
						++iPrepareNext;
					}
				}
			}
			Thread.yield();
		}
	}
	
	@Override
	public void run() {
		// Each thread body holds its own lock for its whole run, so at most one thread of each
		// kind runs at a time.
		if (bThreadTypeServerSynch)
		{
			synchronized (oSyncServerThread)
			{
				runServerSychThread();
			}
		} else {
			synchronized (oSyncRMSThread)
			{
				runRMSLoadThread();
			}
		}
	}
	
	private static byte[] httpRequest(String url, String method, byte[] data) throws Exception
	{
		byte[] ret_val = null;
		HttpConnection hc = null;
		DataInputStream in = null;
		
		try
		{
			// Returns the body only for HTTP 200: an unknown length is read byte by byte to the
			// end, a known length is read fully, and a zero length or other status gives null;
			// streams close in finally.
			hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
			hc.setRequestMethod(method);
			if (method == "POST")
				hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			
			hc.setRequestProperty("Connection", "close");
			
			// transmit request
			if ( data != null ) {
				DataOutputStream out = hc.openDataOutputStream();
				out.write(data);
				out.close();
			}
			
			// get response
			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
				int len = (int)hc.getLength();
				in = hc.openDataInputStream();
				
				if (len < 0) {
					int c = 0;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					for (;(c = in.read()) >= 0;) {
						dos.write(c);
					}
					ret_val = baos.toByteArray();
				} else if (len > 0) {
					ret_val = new byte[len];
					in.readFully(ret_val);
				}
			}
		} catch (Exception th) {
			throw th;
		} finally {
			if (in != null)
				in.close();
			if (hc != null)
				hc.close();
		}
		
		return ret_val;
	}

}
