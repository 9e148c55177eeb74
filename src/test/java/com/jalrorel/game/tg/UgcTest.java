/*
 * Runs Ugc's online calls end to end against an in-memory GameServer on a free local port, with
 * every Ugc URL pointed at it. Before each test, the static state of Ugc and Game is reset, and
 * the server is stopped afterwards, so no account, score or upload leaks between tests. The dialog
 * test drives Ugc's blocking login form from a separate thread. The last test checks ServerAd
 * against AdServer.
 */
package com.jalrorel.game.tg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.jalrorel.game.tg.stubs.AdServer;
import com.jalrorel.game.tg.stubs.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcTest {
    /**
     * A new server per test, so the users, scores and uploads held in its memory start empty each
     * time.
     */
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        Ugc.registerUrl = base + "/ugc/register";
        Ugc.authUrl = base + "/ugc/auth";
        Ugc.awardsUrl = base + "/ugc/awards";
        Ugc.apiUrl = base + "/ugc/api";
        Ugc.SCORES_SEND_URL_REG = base + "/scores/send";
        Ugc.SCORES_GET_URL_REG = base + "/scores/get";
        // These are static fields, so without this reset a previous test's awards, login flag or
        // credits would carry over.
        Game.awards = "0000000";
        Game.authOk = false;
        Game.awardsIsSync = false;
        Ugc.account = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only sets the static credentials; nothing goes to the server until a Ugc call reads them.
     */
    private static void logIn(String login, String password) {
        Ugc.login = login;
        Ugc.password = password;
    }

    @Test
    public void registerLogInAndSyncAwards() {
        // The server answers 0 for a new login and 5 for one already taken. A wrong password gives
        // 3 at auth.
        assertEquals(0, Ugc.reg("bob", "pw", "", ""));
        assertEquals(5, Ugc.reg("bob", "other", "", ""));
        logIn("bob", "wrong");
        assertEquals(3, Ugc.verifyAuth(0));

        // first login on the device: the local awards join the account
        Game.awards = "1000000";
        logIn("bob", "pw");
        assertEquals(0, Ugc.verifyAuth(1));
        // A new account holds START_CREDITS, and nothing has been bought yet.
        assertEquals(GameServer.START_CREDITS, Ugc.account);
        assertTrue(Ugc.userid > 0);
        assertTrue(Game.awardsIsSync);

        Game.awards = "1010000";
        Game.awardsIsSync = false;
        // The server ORs the sent awards into the account's, so "1000000" OR "1010000" leaves
        // "1010000" on the account.
        assertTrue(Ugc.syncAwards(true));
        assertTrue(Game.awardsIsSync);
        // another device takes the account's awards
        Game.awards = "0000000";
        assertEquals(0, Ugc.verifyAuth(2));
        assertEquals("1010000", Game.awards);
    }

    @Test
    public void submittedScoresShowInTheGlobalTable() {
        Ugc.reg("bob", "pw", "", "");
        logIn("bob", "pw");
        Game.authOk = true;
        // The second value is the position over all time. Alice's 900 is the only score yet, so
        // she is 1.
        assertEquals(1, Ugc.submitScore_Reg("travel1", "alice", 900, true)[1]);
        int[] mine = Ugc.submitScore_Reg("travel1", "bob", 500, true);
        // The second, third and fourth values are the positions over all time, 30 days and 7 days.
        // Bob's 500 is beaten once in each window by alice's 900, so each is 2. mine[0] is the
        // score's id.
        assertArrayEquals(new int[] {2, 2, 2}, new int[] {mine[1], mine[2], mine[3]});

        // The fourth column is "*" only on rows whose name matches the name the request sends,
        // here bob's.
        String[][] table = Ugc.getHttpScore(false, true);
        assertArrayEquals(new String[] {"1", "alice", "900", "-"}, table[0]);
        assertArrayEquals(new String[] {"2", "bob", "500", "*"}, table[1]);
        assertTrue(Ugc.getWapScoreUrl("travel1", mine[0]).contains("id=" + mine[0]));
        // an empty table: null with result 0
        assertNull(Ugc.getHttpScore(true, true));
        assertEquals(0, Ugc.result);
    }

    @Test
    public void catalogListDownloadRateAndBuy() {
        Ugc.reg("bob", "pw", "", "");
        logIn("bob", "pw");
        Ugc.verifyAuth(0);
        // Each returned row joins these fields with tabs in this order: name, package id,
        // purchased flag, rating, theme id.
        String sel = "name;pid;is_purchased;rating;sid";
        String[] europe = Ugc.list(sel, "create", 0, 50, 1, true);
        // The server sorts "create" newest first by creation value, and that value equals the id,
        // so 1002 comes before 1001. The free 1001 counts as purchased, while 1002, at PRICE and
        // not bought, shows 0.
        assertArrayEquals(new String[] {"Big cities of Europe\t1002\t0\t0\t1", "European capitals\t1001\t1\t0\t1"}, europe);
        // An offset of 1 with a count of 1 returns only the second row.
        assertEquals(1, Ugc.list(sel, "create", 1, 1, 1, true).length);

        String[] a = new String[7];
        byte[][] q = new byte[7][];
        Ugc.downloadPackage(a, q, "name", 1001, -1, false, 7, true);
        assertEquals(0, Ugc.result);
        assertEquals("Where is Paris?", a[0]);
        // The seventh question's answer arrives as eight bytes.
        assertEquals(8, q[6].length);
        assertEquals(GameServer.START_CREDITS, Ugc.account);
        Ugc.vote(1001, 5, true);
        assertEquals(0, Ugc.result);
        // One vote of 5 gives 1001 a rating of 5. The other package has none and rates 0, so 1001
        // leads the "rating" sort.
        assertEquals("European capitals\t1001\t1\t5\t1", Ugc.list(sel, "rating", 0, 1, 1, true)[0]);

        Ugc.downloadPackage(a, q, "name", 1002, -1, false, 7, true);
        assertEquals(0, Ugc.result);
        // 1002 costs PRICE: 20 - 15 leaves 5 credits, and the package then lists as purchased.
        assertEquals(GameServer.START_CREDITS - GameServer.PRICE, Ugc.account);
        assertEquals("Big cities of Europe\t1002\t1\t0\t1", Ugc.list(sel, "create", 0, 1, 1, true)[0]);
        // 15 credits with 5 left
        Ugc.downloadPackage(a, q, "name", 1003, -1, false, 7, true);
        // The server checks the credits before taking any, so the refusal (result 4) leaves the
        // balance at 5.
        assertEquals(4, Ugc.result);
        assertEquals(GameServer.START_CREDITS - GameServer.PRICE, Ugc.account);
    }

    @Test
    public void uploadedQuestionComesAmongTheFreeOnesToVote() {
        Ugc.reg("bob", "pw", "", "");
        logIn("bob", "pw");
        byte[] answers = {0, 0, 29, -112, 0, 0, 9, 96};
        Ugc.upload("Where is Oslo?", 1, answers, true);
        assertEquals(0, Ugc.result);

        String[] a = new String[7];
        byte[][] q = new byte[7][];
        // With no package id and no random set, the server lists the newest uploads first, then
        // the free packages' questions, so the upload comes first.
        Ugc.downloadPackage(a, q, "name;id", -1, -1, false, 7, true);
        String[] first = Ugc.split(a[0], '\t');
        assertEquals("Where is Oslo?", first[0]);
        assertArrayEquals(answers, q[0]);
        // A mark is sent as question id and vote, joined by a colon.
        Ugc.vote(first[1] + ":4", true);
        assertEquals(0, Ugc.result);
    }

    @Test
    public void splitKeepsEmptyFields() {
        // Unlike String.split, trailing empty fields stay, and an empty string gives no fields
        // rather than one empty field.
        assertArrayEquals(new String[] {"a", "", ""}, Ugc.split("a\t\t", '\t'));
        assertEquals(0, Ugc.split("", '^').length);
    }

    /**
     * Runs the main looper each pass so the dialog the game thread asks for gets shown. It skips
     * the previous dialog so a second wait does not return the first form. There is no timeout:
     * the test hangs if no new dialog appears.
     */
    private static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        for (;;) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) return (AlertDialog) d;
            Thread.sleep(10);
        }
    }

    @Test
    public void authorizationFormBlocksUntilConfirmedOrCancelled() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        logIn("", "");
        // authorizationForm blocks its caller until the form is confirmed or cancelled, so it runs
        // off the test thread.
        Thread game = new Thread(() -> new Ugc().authorizationForm());
        game.start();
        AlertDialog form = awaitDialog(null);
        assertTrue(Keyboard.standardInput);
        List<EditText> f = StartGame.fields(form.getWindow().getDecorView(), new ArrayList<>());
        f.get(0).setText("carol");
        f.get(1).setText("secret");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's handler run on the main looper before the game thread is joined.
        shadowOf(Looper.getMainLooper()).idle();
        game.join(5000);
        assertEquals("carol", Ugc.login);
        assertEquals("secret", Ugc.password);

        // cancelled (as Game.started does on resume): the very same strings stay
        String login = Ugc.login;
        game = new Thread(() -> new Ugc().authorizationForm());
        game.start();
        awaitDialog(form);
        new Ugc().cancelForm();
        game.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isAlive());
        // The same object, not just equal text: cancelling writes nothing back into Ugc.login.
        assertSame(login, Ugc.login);
        assertFalse(Keyboard.standardInput);
    }

    @Test
    public void serverAdShowsTheBannerOfTheSlideList() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        AdServer ads = AdServer.start(0);
        try {
            ServerAd.init("http://127.0.0.1:" + ads.port() + "/ads", "TestAd", 320, 470, 0, 0, 0, 0);
            assertTrue(ServerAd.waitInit());
            // Polls for at most 250 x 20 ms, about 5 s.
            for (int i = 0; i < 250 && ServerAd.getImage() == null; i++) Thread.sleep(20);
            // AdServer gives 240 in both cases it handles: three quarters of a width of 320, or
            // its default when the request names no width.
            assertEquals(240, ServerAd.getImage().getWidth());
            assertTrue(ServerAd.getURL().endsWith("/ads/landing1"));
        } finally {
            // Sits in finally so the ad state is torn down even when an assertion fails.
            ServerAd.deinit();
            ads.stop();
        }
    }
}
