package com.jalrorel.game.tg;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	private static Object waitFor(java.util.concurrent.Callable<Object> c) throws Exception {
		for (int i = 0; i < 750; i++) {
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

	/**
	 * Tell a friend through the game: menu row, yes, "+12" on the game's keyboard, OK. The SMS
	 * goes to SmsManager; the game waits until the platform reports it sent (given here by the
	 * test) and then shows its SMSOK message.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = StartGame.DeviceClock.class)
	public void tellAFriendSendsTheTypedNumberAndCountsItSentOnlyWhenReported() throws Exception {
		StartGame.start();
		try {
			assertEquals(3, awaitState(3, 15000));
			StartGame.waitMs(500); // init2 drops keys pressed while it finishes
			StartGame.key("DPAD_CENTER");
			assertEquals(2, awaitState(2, 3000));
			StartGame.tap(160, 248); // marks "Tell a friend"
			StartGame.waitMs(300);
			StartGame.tap(160, 248); // chooses it: the question
			StartGame.waitMs(500);
			StartGame.key("DPAD_CENTER");
			assertEquals(33, awaitState(33, 3000));
			StartGame.tap(157, 213); // "1"; the keyboard drops a touch within 500 ms of the last
			StartGame.waitMs(600);
			StartGame.tap(187, 213); // "2"
			StartGame.waitMs(600);
			StartGame.tap(34, 454); // OK
			final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
			ShadowSmsManager.TextSmsParams p = (ShadowSmsManager.TextSmsParams)waitFor(() -> sms.getLastSentTextMessageParams());
			assertEquals("+12", p.getDestinationAddress());
			assertEquals(StartGame.field("tfMessage"), p.getText());
			StartGame.waitMs(500);
			assertEquals(37, Game.getState()); // handed over is not sent
			p.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
			assertEquals(9, awaitState(9, 3000));
			assertEquals(StartGame.field("SmsOk"), Game.message);
		} finally {
			StartGame.stop();
		}
	}

	private static int awaitState(int state, int ms) throws InterruptedException {
		for (int t = 0; t < ms && Game.getState() != state; t += 100) {
			StartGame.waitMs(100);
		}
		return Game.getState();
	}
}
