package com.jalrorel.game.tg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
        } finally {
            StartGame.stop();
        }
    }
}
