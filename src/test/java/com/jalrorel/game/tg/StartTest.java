package com.jalrorel.game.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.tg.stubs.GameServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartGame.DeviceClock.class)
public class StartTest {
    /** Polls Game.getState() while the game thread runs; gives up after ms. */
    private static int awaitState(int state, int ms) throws InterruptedException {
        for (int t = 0; t < ms && Game.getState() != state; t += 100) {
            StartGame.waitMs(100);
        }
        return Game.getState();
    }

    @Test
    public void activityStartsMainAndTheGameReachesTheMainMenu() throws Exception {
        StartGame.start();
        try {
            // logo, splash and loading run on Main's game thread, then the sound question (3)
            assertEquals(3, awaitState(3, 15000));
            assertSame(AppCtrl.midlet, Main.self);
            StartGame.waitMs(500); // init2 drops keys pressed while it finishes
            StartGame.key("DPAD_CENTER");
            assertEquals(2, awaitState(2, 3000));

            // a timeout pause with the N8 patch destroys the player; the host's pause follows
            Game.MMAPI_VIA_CALL_NOKIA_N8_PATCH = true;
            Game.paused(true);
            Game.paused(false);
            assertNull(StartGame.field("soundManager"));
        } finally {
            Game.MMAPI_VIA_CALL_NOKIA_N8_PATCH = false;
            StartGame.stop();
        }
    }

    /** Presses fire once the screen has settled, and waits for the state it leads to. */
    private static int fire(int state) throws Exception {
        StartGame.waitMs(500);
        StartGame.key("DPAD_CENTER");
        return awaitState(state, 10000);
    }

    /** The column (or row) of a 3x3 grid of cells that holds v; the far edge is in the last. */
    private static int part(int v, int cell) {
        return Math.min(v / cell, 2);
    }

    /** Presses the number key of the cell that holds x, y. */
    private static void pick(int x, int y, int cell) throws Exception {
        StartGame.key(Integer.toString(1 + part(x, cell) + 3 * part(y, cell)));
        StartGame.waitMs(400);
    }

    @Test
    public void aNewGameShowsAQuestionOnTheMapAndChecksTheAnswer() throws Exception {
        StartGame.start();
        try {
            assertEquals(3, awaitState(3, 15000));
            assertEquals(2, fire(2)); // sound: yes
            assertEquals(23, fire(23)); // New game
            assertEquals(5, fire(5)); // Normal game
            assertEquals(3, fire(3)); // level 1
            assertEquals(6, fire(6)); // the level intro's Start
            // the first answer point, in map units (0..mapSize): its third of the map, then its
            // ninth inside that third if the game opens it
            int[] xy = (int[]) StartGame.field("answerXY");
            int third = (Integer) StartGame.field("mapSize") / 3;
            pick(xy[0], xy[1], third);
            if (!(Boolean) StartGame.field("answer")) { // the game opened the third: pick inside it
                pick(xy[0] - part(xy[0], third) * third, xy[1] - part(xy[1], third) * third, third / 3);
            }
            assertTrue((Boolean) StartGame.field("answer"));
            assertTrue((Integer) StartGame.field("showH") > 0); // the answer's area fits between the scroll borders
            assertTrue((Boolean) StartGame.field("rightAnswer"));
            assertEquals(15, (int) (Integer) StartGame.field("score")); // 1_POINTS1 + 1_POINTS2
        } finally {
            StartGame.stop();
        }
    }

    @Test
    public void loggingInAgainWithUnsyncedAwardsAsksAndThenTakesTheAccountsAwards() throws Exception {
        GameServer server = GameServer.start(0);
        StartGame.start();
        try {
            assertEquals(3, awaitState(3, 15000));
            assertEquals(2, fire(2)); // sound: yes
            String base = "http://127.0.0.1:" + server.port();
            Ugc.registerUrl = base + "/ugc/register";
            Ugc.authUrl = base + "/ugc/auth";
            // the account holds one award; this device, logged in as bob before, won another since
            Ugc.reg("bob", "pw", "", "");
            Ugc.login = "bob";
            Ugc.password = "pw";
            Game.awards = "0010000";
            Ugc.verifyAuth(1);
            Game.awards = "1000000";
            Game.awardsIsSync = false;
            Game.authOk = false;

            assertEquals(23, fire(23)); // New game
            for (int i = 0; i < 3; i++) StartGame.key("DPAD_DOWN");
            assertEquals(22, fire(22)); // Online questions
            StartGame.key("DPAD_CENTER"); // Log in: the form
            StartGame.waitMs(1500);
            StartGame.type("pw");
            StartGame.button("ok");
            assertEquals(3, awaitState(3, 5000)); // the awards-loss question
            assertEquals(9, fire(9)); // yes: the awards go, and the log-in asks for the account's
            assertTrue(Game.awardsIsSync);
            assertEquals("0010000", Game.awards);
        } finally {
            StartGame.stop();
            server.stop();
            // the next game in this sandbox starts logged out, with its menus' cursors at the top
            Ugc.login = Ugc.password = null;
            Game.authOk = false;
            Field cursors = Game.class.getDeclaredField("prevSelected");
            cursors.setAccessible(true);
            cursors.set(null, null);
        }
    }
}
