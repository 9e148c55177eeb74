package com.jalrorel.game.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	private static Object waitFor(java.util.concurrent.Callable<Object> c) throws Exception {
		for (int i = 0; i < 250; i++) {
			Object o = c.call();
			if (o != null) return o;
			Thread.sleep(20);
		}
		return null;
	}

	/** init2's call: the stand-in refuses, AndroidDefence warns, arms the countdown to state 26 and ends the app. */
	@Test
	public void refusedLicenceWarnsArmsDefenceAndEndsApp() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AppCtrl(activity);
		final String act = new String(Game.activateURLRes);
		Game.$dprops.put(act, "430597");

		assertTrue(Ugc.activateURL(Game.$dhsh, "STATE_ANIMATED_LOGO_3", 252) < 0);
		assertSame(SoundManager.LICENSE_CHECK_RESULT_DONTALLOW, SoundManager.license_check_result);

		// No internet on this host, so the warning shows; by then the verdict is in Game's table.
		AlertDialog warning = (AlertDialog)waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(warning);
		// gameProcess counts values >= 0 down to 1000, then gameDraw switches to state 26
		assertTrue(Integer.parseInt((String)Game.$dprops.get(act)) >= 0);
		assertNull(Game.$dprops.get(new String(Flag.str_beContentTypeValue)));

		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(waitFor(() -> activity.isFinishing() ? "" : null));
	}

	/** The SMS goes to SmsManager; only the platform's sent report (given here by the test) counts as sent. */
	@Test
	public void smsIsSentAndCountsOnlyWhenReported() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AppCtrl(activity);
		SMSHandler.sentTimeout = 300;
		assertTrue(SMSHandler.isSupported());
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		assertFalse(SMSHandler.sendMessage("+100", "unreported"));
		assertEquals("unreported", sms.getLastSentTextMessageParams().getText());

		SMSHandler.sentTimeout = 10000;
		final boolean[] sent = new boolean[1];
		Thread sender = new Thread(() -> sent[0] = SMSHandler.sendMessage("+79001234567", "tell a friend"));
		sender.start();
		ShadowSmsManager.TextSmsParams p = (ShadowSmsManager.TextSmsParams)waitFor(
				() -> "+79001234567".equals(sms.getLastSentTextMessageParams().getDestinationAddress()) ? sms.getLastSentTextMessageParams() : null);
		assertEquals("tell a friend", p.getText());
		p.getSentIntent().send(activity, Activity.RESULT_OK, null);
		sender.join();
		assertTrue(sent[0]);
	}
}
