package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsTheMidletAndPaintsTheLogoSplash() {
        Robolectric.buildActivity(ShanZhaiActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(85 * 3));

        assertNotNull(MainLet.instance.canvas);
        assertTrue(MainLet.instance.canvas.current instanceof MainMenuScene);
        assertEquals(0, MainMenuScene.state);
        Bitmap screen = MainLet.instance.canvas.screen;
        // the splash is white around the first logo, which is drawn at the centre
        assertEquals(0xffffffff, screen.getPixel(5, 5));
        assertEquals(0xff285aaa, screen.getPixel(320, 180));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(85 * 45));
        assertEquals(2, MainMenuScene.state);
    }
}
