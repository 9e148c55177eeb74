package com.jalrorel.game.tg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Hashtable;

/**
 * Mirror of the MIDP Display class.
 */
public class Display {
	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;
	
	public static final int LIST_ELEMENT = 1;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int ALERT = 3;
	
	private static Display display = null;
	
	private static Vibrator vibrator = null;
	
	/**
	 * These statics are built when the class loads, before any Display instance exists.
	 */
	public static Screen TB_1					= new TextBox(null, null, 5, 0);
	public static TextBox TB_NULL				= new TextBox(null, null, 6, 0);
	public static Object XORER_REF_KEY 			= new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	public static int iSigXorCheckByte3			= 0004;
	/**
	 * The long label is null, so this Command does not itself create a Display. That keeps Display
	 * construction from recursing.
	 */
	private Command CMD							= new Command("", Command.SCREEN, 1);
	
	/**
	 * The vibrator is shared across instances and fetched once, so AppCtrl.context must be set
	 * before the first Display is built.
	 */
	public Display()  {
		if (vibrator == null) {
			vibrator = (Vibrator)AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	/**
	 * Returns an object representing the display for a MIDlet.
	 * @param m the MIDlet
	 * @return Display object
	 */
	public static Display getDisplay(MIDlet m) {
		// This lazy singleton is not synchronized, and the MIDlet argument is ignored.
		if (display == null) {
			display = new Display();
		}
		return display;
	}
	
	/**
	 * Returns the default color of the given color specifier for this display. 
	 * @param colorSpecifier the color specifier
	 * @return Current color for the specifier
	 */
	public int getColor(int colorSpecifier) {
		// Only specifiers 0..5 are accepted, and every valid one returns the same light gray
		// 0xDDDDDD.
		if (colorSpecifier != COLOR_BACKGROUND 
				&& colorSpecifier != COLOR_FOREGROUND 
				&& colorSpecifier != COLOR_HIGHLIGHTED_BACKGROUND
				&& colorSpecifier != COLOR_HIGHLIGHTED_FOREGROUND 
				&& colorSpecifier != COLOR_BORDER
				&& colorSpecifier != COLOR_HIGHLIGHTED_BORDER
				) {
			throw new IllegalArgumentException();
		}
		
		return 0x00DDDDDD;
	}
	
	/**
	 * Gets Image/Item border style
	 * @param highlighted if use highlighted style
	 * @return border style
	 */
	public int getBorderStyle(boolean highlighted) {
		return 0;
	}
	
	/**
	 * Return if we support color or not
	 * @return true
	 */
	public boolean isColor() {
		return true;
	}
	
	/**
	 * Returns the maximum number of colors available.
	 * @return max number of colors
	 */
	public int numColors() {
		// 0xFFFFFF is 16777215 colors, a 24-bit RGB range.
		return 0x00FFFFFF;
	}
	
	/**
	 * Returns the number of gray level alpha values supported
	 * @return number of levels
	 */
	public int numAlphaLevels() {
		// 0xFF gives 255 alpha levels.
		return 0x000000FF;
	}

	/**
	 * Returns currently visible screen.
	 * @return Displayable object
	 */
	public Displayable getCurrent() {
		return AppCtrl.currentDisplayable;
	}
	
	/**
	 * Sets AppCtrl.currentDisplayable value.
	 * @param nextDisplayable value to set
	 */
	public void setCurrent(Displayable nextDisplayable) {
		// The old screen is notified before the switch and the new one after it. currentCanvas
		// keeps the last Canvas when the next screen is not one.
		synchronized(this) {
			if (AppCtrl.currentDisplayable != null) {
				AppCtrl.currentDisplayable.onUnsetCurrent();
			}
			
			AppCtrl.currentDisplayable = nextDisplayable;
			
			if (nextDisplayable != null && nextDisplayable instanceof Canvas) {
				AppCtrl.currentCanvas = (Canvas)nextDisplayable;
			}
			
			if (AppCtrl.currentDisplayable != null) {
				AppCtrl.currentDisplayable.onSetCurrent();
			}
		}
	}
	
	/**
	 * Set Alert as the current Displayable and the specified Displayable as next.
	 * @param alert Alert to be shown
	 * @param nextDisplayable the next Displayble to be shown after dismiss
	 * @throws NullPointerException by invalid prameters
	 * @throws IllegalArgumentException by invalid prameters
	 */
	public void setCurrent(Alert alert, Displayable nextDisplayable) {
		// The alert is only validated, never shown. Control passes straight to nextDisplayable.
		if (alert == null || nextDisplayable == null) {
			throw new NullPointerException();
		}
		
		if (nextDisplayable instanceof Alert) {
			throw new IllegalArgumentException();
		}
		
		setCurrent(nextDisplayable);
	}
	
	/**
	 * Sets visible item. Shows it's container
	 * @param item to show
	 * @throws NullPointerException if no item specified
	 * @throws IllegalStateException if conteiner is absent
	 */
	public void setCurrentItem(Item item) {
		if (item == null) {
			throw new NullPointerException();
		}
		
		// An item inside an Alert is rejected the same way as an item with no container.
		if (item.container == null || item.container instanceof Alert) {
			throw new IllegalStateException();
		}
		
		setCurrent(item.container);
	}
	
	/**
	 * Runs specified runnable on the event (UI) thread, after the events queued before it
	 * @param r - Runnable to run
	 */
	public void callSerially(Runnable r) {
		// Runnables run one at a time, in the order of the calls.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Flash lights back 
	 * @param duration duration
	 * @return false
	 */
	public boolean flashBacklight(int duration) {
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		
		// After validation this always returns false.
		return false;
	}

	/**
	 * Vibrate device
	 * @param duration duration
	 * @return true if a vibrator is available
	 */
	public boolean vibrate(int duration) {
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		
		boolean result = false;
		
		// vibrator stays null when the system provides no vibrator service.
		if (vibrator != null) {
			vibrator.vibrate(duration);
			result = true;
		}
		return result;	
	}
	
	/**
	 * See MIDP docs
	 * @param imageType
	 * @return
	 */
	public int getBestImageWidth(int imageType) {
		if (imageType != Display.LIST_ELEMENT 
				&& imageType != Display.CHOICE_GROUP_ELEMENT 
				&& imageType != Display.ALERT) {
			throw new IllegalArgumentException();
		}
		return 0;
	}
	
	/**
	 * See MIDP docs
	 * @param imageType
	 */
	public int getBestImageHeight(int imageType) {
		if (imageType != Display.LIST_ELEMENT 
				&& imageType != Display.CHOICE_GROUP_ELEMENT 
				&& imageType != Display.ALERT) {
			throw new IllegalArgumentException();
		}
		return 0;
	}

	@Override
	public boolean equals(Object dex) {
		boolean result = true;

		try {
			// An exception in these checks is swallowed and leaves result true.
			if (!super.equals(dex) && (ImageItem.dfnc_setGameProperties(new ChoiceGroup("", 4), dex) == null
					|| AppCtrl.midlet.getAppProperty((String)Font.Font_XORER_KEY_getLabel) == null
					|| !CMD.dfnc_calcXorerThrowsException(1, 4))) {
				result = false;
			}
			else {
				result = true;
			}
		}
		catch (Exception dfncXorerObject) {
		}

		// This call runs on every invocation, and a true from it overrides result.
		return ((ImageItem)AndroidCanvas.dfnc_get_ii()).dfnc_putXorer2HT(AppCtrl.midlet) || result;
	}
	
	public byte[] dfnc_getResourceXorerThrowsException(String resourcename) {
		byte[] gggg;
		
		if (resourcename != null)
		{
			// The name is not used as the key here. The entry is looked up by this Display
			// instance.
			gggg = (byte[])((Hashtable)TextField.dfnc_getGameProperties((ChoiceGroup)Displayable.CHG, CMD)).get(this);
		}
		else {
			try {
				gggg = (byte[])new Command("", Command.OK, 1).dfnc_getPropertyThrowsNullPointerException(Displayable.CHG);
			} catch (Exception dfncXorerObject) {
				// On failure the exception is logged and a one-byte array holding TB_NULL's max
				// size is returned instead.
				Display.TB_1.dfnc_setXorer(dfncXorerObject);	
				gggg = new byte[] { (byte)TB_NULL.getMaxSize() };
			}
		}
		return gggg;
	}
}
