/*
 * Base class that gives an Android-hosted game a MIDP-style lifecycle and services. setState calls
 * startApp or pauseApp when the state changes. getAppProperty answers from the package info of
 * AppCtrl.context. notifyDestroyed and platformRequest forward to AppCtrl and its context. The
 * static initializer sets Canvas.defenceMidlet before any instance exists, and the constructor
 * sets Font.gauge and passes an ImageItem to AndroidCanvas.
 */
package com.jalrorel.game.tg;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

public abstract class MIDlet
{
	private String JalroRel = "Example Studio";

	protected static final int STATE_NONE = 0;
	protected static final int STATE_RUN = 1;
	protected static final int STATE_PAUSE = 2;
	protected int state = STATE_NONE;

	/**
	 * Returns null for any unrecognised key, and also when the package lookup throws
	 * NameNotFoundException.
	 */
	public final String getAppProperty(String key)
	{
		String res = null;

		try
		{
			PackageManager pm = AppCtrl.context.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), GET_SIGNATURES);

			if (key.equals("MIDlet-Version") || key.equals("versionName"))
			{
				res = pi.versionName;
			}
			else if (key.equals("versionCode"))
			{
				res = "" + pi.versionCode;
			}
			else if (Canvas.defenceMidlet.equals(key))
			{
				res = "" + pi.packageName;
			}
			else if (key.equals("MIDlet-Vendor"))
			{
				res = JalroRel;
			}
			else if (Font.XORER_KEY.getLabel().equals(key))
			{
				res = new Command(key, 4, 2).dfnc_setSIG(pi, key);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		return res;
	}

	
	/**
	 * A request for the current state does nothing. The new state is recorded in finally, so it
	 * changes even if startApp or pauseApp throws. STATE_NONE calls no lifecycle method.
	 */
	protected void setState(int new_state)
	{
		if (new_state != this.state)
		{
			try
			{
				switch (new_state)
				{
				case STATE_RUN:
					startApp();
					break;
				case STATE_PAUSE:
					pauseApp();
					break;
				case STATE_NONE:
					break;
				}
			}
			finally
			{
				this.state = new_state;
			}
		}
	}

	protected MIDlet()
	{
		Font.gauge = new Gauge(new String(new byte[]
		{ 0, 6, -48, -67, -48, -80, -47, -123 }), false, 2, 1);
		AndroidCanvas.dfnc_set_ii(new ImageItem(AppCtrl.context.getPackageName(), null, 0, AppCtrl.context.getPackageName()));
	}

	public final void notifyDestroyed()
	{
		try
		{
			if (AppCtrl.appcontrol != null)
			{
				AppCtrl.appcontrol.destroy();
			}
		}
		catch (Exception e) {}
	}

	public final void notifyPaused() {}

	/**
	 * The return value is always false, and any failure to start the activity is swallowed, so
	 * callers cannot tell whether the URL was opened.
	 */
	public final boolean platformRequest(String URL) throws ConnectionNotFoundException
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(URL));

			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10);
		}
		catch (Exception ex) {}

		return false;
	}

	public final void resumeRequest() {}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	static
	{
		Canvas.defenceMidlet = new _EMPTY_MIDLET_();
	}

	/**
	 * Returns 1 for every permission, whatever its name.
	 */
	public final int checkPermission(String permission)
	{
		return 1;
	}

	/**
	 * Passed as the flags argument to getPackageInfo in getAppProperty.
	 */
	public static int GET_SIGNATURES = 128;

}
