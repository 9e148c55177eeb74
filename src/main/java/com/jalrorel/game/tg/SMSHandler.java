package com.jalrorel.game.tg;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * Sends the game's SMS (tell a friend, credits, paid retry) through Android's SmsManager.
 * sendMessage blocks until the platform reports the message as sent; an SMS that is only handed
 * over, or that the platform never reports, counts as not sent.
 */
public class SMSHandler
{
	private static final String ACTION_SENT = "com.jalrorel.game.tg.SMS_SENT";

	/** How long sendMessage waits for the platform's report, in ms. */
	static long sentTimeout = 30000;

	private static HandlerThread receiverThread = null;

	/**
	 * True when the device can send SMS. Before AppCtrl has a context (Game reads this while its
	 * class loads) the answer is false.
	 */
	static boolean isSupported()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager)AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null && tm.isSmsCapable();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Game passes the $dprops key of the coded property REQS and its xor key. This class decodes
	 * nothing, and sending needs nothing from it (no REQS is shipped), so nothing is kept.
	 */
	static void init(String key, int xor)
	{
	}

	/**
	 * Sends text to number and waits up to sentTimeout for the platform's sent report. True only
	 * when that report is RESULT_OK.
	 */
	static boolean sendMessage(String number, String text)
	{
		final Context context = AppCtrl.context;
		final boolean[] sent = { false };
		final Object lock = new Object();
		final boolean[] reported = { false };
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				synchronized (lock)
				{
					sent[0] = (getResultCode() == Activity.RESULT_OK);
					reported[0] = true;
					lock.notifyAll();
				}
			}
		};
		try
		{
			synchronized (SMSHandler.class)
			{
				if (receiverThread == null)
				{
					receiverThread = new HandlerThread("SMSHandler");
					receiverThread.start();
				}
			}
			String action = ACTION_SENT + System.nanoTime();
			Handler handler = new Handler(receiverThread.getLooper());
			if (Build.VERSION.SDK_INT >= 33)
				context.registerReceiver(receiver, new IntentFilter(action), null, handler, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(receiver, new IntentFilter(action), null, handler);
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(action).setPackage(context.getPackageName()),
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);
			long end = System.currentTimeMillis() + sentTimeout;
			synchronized (lock)
			{
				while (!reported[0] && System.currentTimeMillis() < end)
				{
					lock.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				return sent[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try
			{
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}
}
