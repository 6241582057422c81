/*
 * Checks saving and loading through the game's own paths. A full slot save must survive a restart
 * and come back from the title, the map's save point must open the save-only menu, and the
 * purchase store must round-trip its flags. Tests reach the title or the map by taps and set
 * GameState and Constants fields directly. They reach the title's continue through continueFrom,
 * where the first tap of each pair highlights and the second runs.
 */
package game.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.rpg.Constants;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;

import game.scene.MapScene;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import script.value.Variable;

@RunWith(GameTestRunner.class)
public class SaveTest {
    /**
     * JUnit makes a new instance per test, and GameTestRunner makes a new sandbox, so each test
     * has its own Driver and fresh static state.
     */
    private final Driver driver = new Driver();

    /** Taps the title's "continue" and then slot n twice. */
    private void continueFrom(int slot) {
        // Button 1 of the title menu, at y 147, tapped twice: highlight, then run.
        driver.tap(320, 147);
        driver.tap(320, 147);
        Driver.frames(5);
        // Slot n sits at y 122 plus 64 per slot, so slot 1 is tapped at y 186.
        driver.tap(320, 122 + 64 * slot);
        driver.tap(320, 122 + 64 * slot);
        Driver.frames(3);
    }

    @Test
    public void aSavedGameComesBackFromTheTitleAfterARestartAndAnEmptySlotIsRefused() {
        GameCanvas canvas = driver.newGame();
        GameState.player.level = 7;
        GameState.player.recalcStats();
        GameState.comboCount = 1234;
        Constants.itemCounts[2] = 5;
        Constants.equippedItems[1] = 9;
        canvas.mapScene.updateHeroesPos(300, 200);
        ((Variable) GameState.scriptGlobals.get("talked")).setValue(3);
        GameState.missionStates[0] = 0;
        canvas.menuScreen.setMission(1);
        script.SaveManager.saveGame(canvas, 1);
        assertTrue(GameState.slotExists[1]);
        String date = GameState.slotNames[1];
        // The slot name is a date of digit groups joined by dots, and slotInfo adds the level
        // after it.
        assertTrue(date, date.matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2}"));
        assertEquals(date + " 7\u7ea7", GameState.slotInfo[1]);

        driver.restart();
        // a new process reads the slot list from the files again
        GameState.settingsLoaded = false;
        Arrays.fill(GameState.slotNames, null);
        Arrays.fill(GameState.slotInfo, null);
        GameState.loadSettings();
        assertTrue(GameState.slotExists[1]);
        assertEquals(date, GameState.slotNames[1]);
        assertEquals(date + " 7\u7ea7", GameState.slotInfo[1]);
        assertFalse(GameState.slotExists[0]);
        assertEquals("\u65e0\u8bb0\u5f55", GameState.slotNames[0]);

        // the game goes on and changes, then the death screen's "no" goes back to the title
        GameState.comboCount = 0;
        Constants.itemCounts[2] = 0;
        Constants.equippedItems[1] = -1;
        GameState.missionStates[0] = 1;
        canvas.menuScreen.setMission(0);
        canvas.mapScene.updateHeroesPos(100, 100);
        // State 1 is the death screen. Its no button at (600, 340) leads to the title, and a tap
        // at (320, 300) ends the title's intro.
        MapScene.sceneState = 1;
        driver.tap(600, 340);
        Driver.frames(40);
        driver.tap(320, 300);
        Driver.frames(10);
        // an empty slot is refused: the title stays
        continueFrom(2);
        assertSame(canvas.mainScene, canvas.current);
        assertEquals(0, MainMenuScene.subState);
        assertEquals(0, GameState.comboCount);
        // a used slot is loaded, and the purchase store written again
        File store = new File(driver.activity().getFilesDir(), "rms/" + GameState.saveStoreName);
        for (File f : store.listFiles()) {
            f.delete();
        }
        store.delete();
        continueFrom(1);

        assertSame(canvas.mapScene, canvas.current);
        assertEquals(7, GameState.player.level);
        assertEquals(1234, GameState.comboCount);
        assertEquals(5, Constants.itemCounts[2]);
        assertEquals(9, Constants.equippedItems[1]);
        assertEquals(300, GameState.player.posX);
        assertEquals(200, GameState.player.posY);
        assertEquals(3, ((Variable) GameState.scriptGlobals.get("talked")).getValue());
        assertEquals(0, GameState.missionStates[0]);
        assertEquals(1, canvas.menuScreen.getMission());
        assertEquals("kaichang.map", canvas.mapScene.mapData.mapName);
        // The maximum HP must equal the upper value of the HP range recomputed after the load.
        assertEquals(GameState.player.getHpRange()[1], GameState.player.hp[1]);
        assertTrue(GameState.player.sprite != null);
        assertTrue(GameState.hasRecordStore(GameState.saveStoreName));
    }

    @Test
    public void theSavePointOpensTheSaveOnlyScreenWhereASecondTapOnASlotSaves() {
        GameCanvas canvas = driver.newGame();
        // The joystick touches here sit 60 pixels from (80, 280), to the left, above or below;
        // each hold lasts the given number of frames.
        driver.hold(20, 280, 14);           // west
        driver.hold(80, 220, 70);           // north, onto the save point at tile 2,3
        assertSame(canvas.menuScreen, canvas.current);
        // Menu mode 3 is the save-only screen.
        assertEquals(3, GameState.menuMode);
        driver.tap(320, 170);               // slot 2: selected
        assertFalse(GameState.slotExists[1]);
        driver.tap(320, 170);               // again: saved there
        assertTrue(GameState.slotExists[1]);
        driver.tap(600, 340);               // back to the map
        assertSame(canvas.mapScene, canvas.current);

        // the slot saved there, continued from the title, shows the map: a hero placed on the
        // save point has not walked into it
        driver.tap(606, 17);                // system page
        driver.tap(320, 280);               // return to the title
        driver.tap(210, 252);               // yes
        Driver.frames(40);
        driver.tap(320, 300);               // end the title's intro
        Driver.frames(10);
        continueFrom(1);
        assertSame(canvas.mapScene, canvas.current);
        // stepping off and on again opens it
        driver.hold(80, 340, 8);            // south
        assertSame(canvas.mapScene, canvas.current);
        driver.hold(80, 220, 12);           // north, back onto it
        assertSame(canvas.menuScreen, canvas.current);
        assertEquals(3, GameState.menuMode);
    }

    @Test
    public void theSmsStoreKeepsThePurchaseFlags() {
        driver.start();
        // Each field is saved with a set value, then changed in memory, so loadFromStore has to
        // bring each one back.
        GameState.saveVersion = 3;
        GameState.isFirstRun = true;
        GameState.isSmsSent = true;
        GameState.unlockedFlags[2] = true;
        GameState.saveToStore();
        GameState.saveVersion = 0;
        GameState.isFirstRun = false;
        GameState.isSmsSent = false;
        GameState.unlockedFlags[2] = false;
        GameState.loadFromStore();
        assertEquals(3, GameState.saveVersion);
        assertTrue(GameState.isFirstRun);
        assertTrue(GameState.isSmsSent);
        assertTrue(GameState.unlockedFlags[2]);
        // Flag 1 was never set and stays off; item 48 follows flag 2.
        assertFalse(GameState.unlockedFlags[1]);
        assertEquals(1, Constants.itemCounts[48]);
    }
}
