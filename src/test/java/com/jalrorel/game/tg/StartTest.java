package com.jalrorel.game.tg;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void applicationCreatesAppCtrl() {
        Robolectric.buildActivity(Application.class).setup();
        assertNotNull(AppCtrl.context);
    }
}
