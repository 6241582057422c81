/*
 * Starts the game with nothing saved and follows the title scene's opening, both by frame count
 * and by sampling pixels of the canvas bitmap.
 */
package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsTheMidletAndPaintsTheLogoSplash() {
        new Driver().start();
        // Three frames are enough for the canvas to exist and to show the title scene in state 0.
        Driver.frames(3);

        assertNotNull(MainLet.instance.canvas);
        assertTrue(MainLet.instance.canvas.current instanceof MainMenuScene);
        assertEquals(0, MainMenuScene.state);
        Bitmap screen = MainLet.instance.canvas.screen;
        // the splash is white around the first logo, which is drawn at the centre
        assertEquals(0xffffffff, screen.getPixel(5, 5));
        assertEquals(0xff285aaa, screen.getPixel(320, 180));
        // then the second logo, then the sound prompt
        Driver.frames(22);
        assertEquals(0, MainMenuScene.state);
        // After 25 frames in all, the scene is still in state 0, but the first logo's colour has
        // left the centre.
        assertNotEquals(0xff285aaa, screen.getPixel(320, 180));
        assertEquals(0xffffffff, screen.getPixel(320, 20));
        Driver.frames(20);
        // By frame 45 the sound prompt, state 2, is up.
        assertEquals(2, MainMenuScene.state);
    }
}
