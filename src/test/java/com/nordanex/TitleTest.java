/*
 * Drives the title scene through touches on the canvas and checks MainMenuScene, GameState and
 * canvas fields, plus sampled screen pixels. Each test starts with toPrompt, which creates the
 * Driver the other helpers tap through, and most then call toMenu. A menu button takes two taps:
 * the first highlights it and the second runs it. Save slots are written before the prompt's tap,
 * because that tap is when the slot summaries are read.
 */
package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import app.rpg.Constants;
import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.scene.MainMenuScene;
import app.scene2.MapLevelLoader;

import cat.platform.j2me.MainLet;

import com.qiyou.sgmjws_MM.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The title scene, driven by touch through the canvas, its sprites and data. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
    static final int HIGHLIGHT = 0xffe0b040, BUTTON = 0xff3c5a8c, MARKER = 0xffffe040;

    /**
     * Set by toPrompt; every helper that taps goes through it, so a test has to call toPrompt
     * first.
     */
    private Driver d;

    private GameCanvas canvas() {
        return MainLet.instance.canvas;
    }

    private MainMenuScene title() {
        return canvas().mainScene;
    }

    private int px(int x, int y) {
        return canvas().screen.getPixel(x, y);
    }

    /** Starts the app and plays the two logos; the sound prompt is up. */
    private void toPrompt() {
        d = new Driver().start();
        // StartTest shows the prompt up by frame 45, so 50 frames leave some margin.
        Driver.frames(50);
    }

    /** The sound prompt's "开启", then a tap past the intro: the six buttons are up. */
    private void toMenu() {
        d.tap(40, 320);
        d.tap(320, 40);
    }

    /** Taps button i of the menu (UI_08 frame 4: 180x36 cells from y 85, 44 apart). */
    private void button(int i) {
        // Taps the centre of cell i: 85 plus half of 36 gives 103, so button 1 is at y 147 and
        // button 5 at y 323.
        d.tap(320, 103 + 44 * i);
    }

    /** A save-slot summary record as the slot list reads it: date, then level. */
    private static void writeSummary(int slot, String date, String level) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF(date);
        o.writeUTF(level);
        // The store is named by the save prefix followed by the slot number and is created if
        // missing. Each call adds a new record to it.
        RecordStore rs = RecordStore.openRecordStore(GameState.savePrefix + slot, true);
        rs.addRecord(b.toByteArray(), 0, b.size());
    }

    @Test
    public void soundPromptSetsTheSoundAndLoadsSettingsDefinitionsAndSlotSummaries() throws Exception {
        toPrompt();
        writeSummary(1, "2024.5.6", "7级");
        d.tap(40, 320);
        assertEquals(3, MainMenuScene.state);
        assertTrue(GameState.isSoundOn && GameState.isMusicOn);
        assertTrue(canvas().music.isPlaying());
        // setting.ini (CRLF lines), the /rpg/def files, MapLv.bin, the A_00 sprites
        assertEquals(4, DebugFlags.initX);
        assertEquals(10, DebugFlags.initY);
        assertTrue(GameState.items.length > 0 && GameState.enemies.length > 0);
        assertTrue(GameState.missions.length > 0 && GameState.npcs.length > 0);
        assertNotNull(MapLevelLoader.levelInfos);
        assertNotNull(GameState.mainSprite);
        assertNotNull(GameState.effectSprite);
        assertNotNull(GameState.spritePool[9]);
        assertFalse(GameState.slotExists[0]);
        assertEquals("无记录", GameState.slotNames[0]);
        assertTrue(GameState.slotExists[1]);
        assertEquals("2024.5.6", GameState.slotNames[1]);
        assertEquals("7级", GameState.slotInfo[1]);

        // Puts the prompt back so its other choice can be tried; the tap at the lower right turns
        // both sound and music off and drops the canvas's player.
        MainMenuScene.state = 2;
        d.tap(600, 340);
        assertEquals(3, MainMenuScene.state);
        assertFalse(GameState.isSoundOn || GameState.isMusicOn);
        assertNull(canvas().music);
    }

    @Test
    public void theMusicPausesWithTheActivityAndGoesOnWhenItResumes() {
        toPrompt();
        d.tap(40, 320);
        d.controller.pause();
        assertFalse(canvas().music.isPlaying());
        d.controller.resume();
        assertTrue(canvas().music.isPlaying());
    }

    @Test
    public void introWaitsForATapThenATapHighlightsAButtonAndASecondRunsIt() {
        toPrompt();
        d.tap(40, 320);
        assertTrue(title().introStarted);
        assertEquals(0xff5a5a5a, px(205, 245));
        d.tap(320, 40);
        // Cell 0 spans y 85 to 121, so y 90 lies inside it; cell 1 spans 129 to 165 and holds y
        // 134.
        assertEquals(HIGHLIGHT, px(235, 90));
        button(1);
        // The first tap on a button only moves the highlight; subState stays 0 until the same
        // button is tapped again.
        assertEquals(0, MainMenuScene.subState);
        assertEquals(HIGHLIGHT, px(235, 134));
        assertEquals(BUTTON, px(235, 90));
        button(1);
        assertEquals(1, MainMenuScene.subState);
    }

    @Test
    public void withASaveInALaterSlotTheMenuOpensOnContinue() throws Exception {
        toPrompt();
        writeSummary(2, "2024.5.6", "3级");
        toMenu();
        assertEquals(HIGHLIGHT, px(235, 134));
        assertEquals(BUTTON, px(235, 90));
        button(1);
        assertEquals(1, MainMenuScene.subState);
    }

    @Test
    public void newGameWithoutSavesStartsTheMapAndKeepsThePurchaseStore() {
        toPrompt();
        // Flag 1 is written to the purchase store with the flag on, then cleared in memory, so the
        // flag seen after the new game must come from the store.
        GameState.unlockedFlags[1] = true;
        GameState.saveToStore();
        GameState.unlockedFlags[1] = false;
        toMenu();
        button(0);
        Driver.frames(5);
        // the init script: the first map at setting.ini's tile, battle map 0 opened
        assertSame(canvas().mapScene, canvas().current);
        assertEquals("kaichang.map", canvas().mapScene.mapData.mapName);
        assertEquals(DebugFlags.initX, GameState.player.tileX);
        assertEquals(DebugFlags.initY, GameState.player.tileY);
        assertEquals(1, GameState.openMaps[0]);
        // the reset cleared the flags; rpg_sms gave the unlocked one back
        assertTrue(GameState.unlockedFlags[1]);
        // Unlocked flag 1 shows as one of item 47, as flag 2 shows as item 48 in SaveTest's store
        // test.
        assertEquals(1, Constants.itemCounts[47]);
    }

    @Test
    public void newGameOverASaveAsksFirstCancelStaysConfirmStarts() throws Exception {
        toPrompt();
        writeSummary(0, "2024.5.6", "3级");
        toMenu();
        button(0);
        // Highlight, then run: with slot 0 in use, running new game asks for confirmation instead
        // of starting.
        button(0);
        assertTrue(title().confirmDelete);
        assertEquals(0xff3c8c3c, px(145, 235));
        // The confirm box's right button cancels; the left one, at x 210, confirms.
        d.tap(430, 252);
        assertFalse(title().confirmDelete);
        assertSame(title(), canvas().current);
        // The highlight is still on button 0, so one tap runs it again.
        button(0);
        assertTrue(title().confirmDelete);
        d.tap(210, 252);
        Driver.frames(5);
        assertSame(canvas().mapScene, canvas().current);
    }

    @Test
    public void continueShowsTheSlotsAnEmptyOneGivesAMessageForAWhileBackReturns() {
        toPrompt();
        toMenu();
        button(1);
        button(1);
        assertEquals(1, MainMenuScene.subState);
        assertEquals(0xffe0c070, px(165, 85));
        assertEquals(0xff5a5a5a, px(565, 325));
        d.tap(600, 340);
        assertEquals(0, MainMenuScene.subState);

        button(1);
        d.tap(320, 120);
        assertEquals(0, MainMenuScene.subState);
        // inside the message box, left of its text
        int x = GameState.centerX - (GameState.font.stringWidth("无记录") + 20) / 2 + 3;
        int shown = px(x, GameState.centerY);
        Driver.frames(25);
        int gone = px(x, GameState.centerY);
        // The low byte is blue and bits 16 to 23 are red. Both are below 0x40 while the box shows,
        // and at least one is above 0x80 after 25 frames, once the box is gone. The hex value is
        // the failure message.
        assertTrue(Integer.toHexString(shown), (shown & 0xff) < 0x40 && (shown >> 16 & 0xff) < 0x40);
        assertTrue(Integer.toHexString(gone), (gone & 0xff) > 0x80 || (gone >> 16 & 0xff) > 0x80);
    }

    @Test
    public void settingsTurnTheSoundOnAndOffAndShowTheState() {
        toPrompt();
        toMenu();
        button(2);
        button(2);
        assertEquals(5, MainMenuScene.subState);
        assertEquals(MARKER, px(180, 214));
        // Kept before the tap because turning the sound off sets canvas().music to null; the
        // shadow then reports the old player in its END state.
        MediaPlayer music = canvas().music;
        d.tap(320, 170);
        assertEquals(0, MainMenuScene.subState);
        assertFalse(GameState.isSoundOn);
        assertNull(canvas().music);
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(music).getState());
        button(2);
        assertEquals(MARKER, px(320, 214));
        assertEquals(0xff000000, px(180, 214));
        d.tap(460, 170);
        assertEquals(0, MainMenuScene.subState);
        assertFalse(GameState.isSoundOn);
        button(2);
        d.tap(180, 170);
        assertEquals(0, MainMenuScene.subState);
        assertTrue(GameState.isSoundOn);
        assertTrue(canvas().music.isPlaying());
    }

    @Test
    public void helpScrollsAboutNamesTheAppBackReturns() throws Exception {
        toPrompt();
        toMenu();
        button(3);
        button(3);
        assertEquals(6, MainMenuScene.subState);
        assertEquals(0xff5a5a5a, px(565, 325));
        int[] before = textArea();
        Driver.frames(5);
        assertFalse(Arrays.equals(before, textArea()));
        d.tap(600, 340);
        assertEquals(0, MainMenuScene.subState);

        button(4);
        button(4);
        assertEquals(7, MainMenuScene.subState);
        // aboutLines is private, so it is read by reflection and checked for the app name from the
        // resources.
        Field f = MainMenuScene.class.getDeclaredField("aboutLines");
        f.setAccessible(true);
        assertTrue(Arrays.asList((String[]) f.get(title())).contains(d.activity().getString(R.string.app_name)));
        d.tap(600, 340);
        assertEquals(0, MainMenuScene.subState);
    }

    private int[] textArea() {
        Bitmap s = canvas().screen;
        int[] p = new int[620 * 240];
        s.getPixels(p, 0, 620, 10, 60, 620, 240);
        return p;
    }

    @Test
    public void exitEndsTheApp() {
        toPrompt();
        toMenu();
        button(5);
        SecurityManager previous = System.getSecurityManager();
        // Installed just before the tap that runs exit, so the exit call surfaces here as an
        // exception carrying its status.
        System.setSecurityManager(new Driver.NoExit());
        try {
            button(5);
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable t = e;
            // The exception can arrive wrapped by the code between the tap and the exit call, so
            // the cause chain is walked down to ExitCalled; status 0 is a normal exit.
            while (t.getCause() != null && !(t instanceof Driver.ExitCalled)) {
                t = t.getCause();
            }
            assertEquals(0, ((Driver.ExitCalled) t).status);
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(d.activity().isFinishing());
    }
}
