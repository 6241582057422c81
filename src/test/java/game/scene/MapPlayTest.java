/*
 * Plays the first map of a new game through touches, keys and frames. It checks walking, triggers,
 * chests, the HUD buttons and saving of map state. newGame fills the scene and hero fields every
 * test uses. HUD and dialog cells hold offsets from the screen centre, which the tap helpers add
 * back. Tests set GameState, Constants or MainMenuScreen fields directly to build a case, then
 * step frames and read back the result.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.rpg.Constants;
import app.rpg.PlayerCharacter;
import app.rpg.StatCounters;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.save.SaveWriter;
import app.scene.MainMenuScene;
import app.scene2.EquipmentItem;
import app.scene2.GameMessage;
import app.scene2.MainMenuScreen;
import app.scene2.MapLevelLoader;
import app.scene2.SupplyItem;


import com.nordanex.Driver;
import com.nordanex.GameTestRunner;

import game.script.ScriptRunner;
import game.sprite.Cell;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPlayTest {
    private static final int TILE = 32;
    private Driver game;
    private GameCanvas canvas;
    private MapScene scene;
    private PlayerCharacter hero;

    /** From the title by touch: sound on, the menu, "new game" (highlight, then run): the first map. */
    private void newGame() {
        game = new Driver();
        canvas = game.newGame();
        scene = canvas.mapScene;
        hero = GameState.player;
        assertEquals("kaichang.map", scene.mapData.mapName);
    }

    private void tapHud(int cell) {
        game.tap(scene.hudRects[cell]);
    }

    /** One frame of map logic with a touch on a HUD cell, without painting (for the switches to the menu scene). */
    private void touchHud(int cell) {
        Cell c = scene.hudRects[cell];
        // hudRects are offsets from the screen centre, so the cursor goes to centerX plus the
        // cell's x plus half its width.
        GameState.cursor.x = GameState.centerX + c.x + c.width / 2;
        GameState.cursor.y = GameState.centerY + c.y + c.height / 2;
        scene.tick();
        // Cleared after the tick so the touch is not seen again on the next frame.
        GameState.resetCursor();
    }

    private static int lastMessageId() {
        return ((GameMessage) MapScene.messageQueue.lastElement()).id;
    }

    private static void supplies(int effect) {
        // Six supplies, all with the same effect value, so the amount a potion restores is known.
        MainMenuScreen.supplies = new SupplyItem[6];
        for (int i = 0; i < 6; i++) {
            MainMenuScreen.supplies[i] = new SupplyItem();
            MainMenuScreen.supplies[i].name = "s" + i;
            MainMenuScreen.supplies[i].effectValue = effect;
        }
    }

    @Test
    public void theJoystickAndTheDpadWalkTheHeroAndTheCameraFollowsUntilAWall() {
        newGame();
        int x = hero.posX, y = hero.posY;
        game.hold(140, 280, 10);
        // Ten frames of the right-hand joystick touch move the hero 40 pixels, 4 per frame, and
        // one frame of the up key moves him 4.
        assertEquals(x + 40, hero.posX);
        assertEquals(y, hero.posY);
        assertEquals(app.rpg.BaseActor.RIGHT, hero.facing);
        game.key("up");
        Driver.frames(1);
        assertEquals(y - 4, hero.posY);

        // below the wall of columns 12-13, rows 3-8
        hero.setPosition(12 * TILE + 16, 9 * TILE + 12);
        game.hold(80, 220, 10);
        assertEquals(9 * TILE, hero.posY);
        assertEquals(hero.posX - GameState.centerX, scene.mapData.x);
        assertEquals(hero.posY - GameState.centerY, scene.mapData.y);
    }

    @Test
    public void aTriggerFiresOnceWhenTheHeroEntersAndADoorTakesHimToAnotherMap() throws Exception {
        newGame();
        // walking into the villager at tile 8,8 shows his words in a dialog that holds the game
        hero.setPosition(8 * TILE + 16, 9 * TILE + 2);
        Driver.frames(1);
        game.key("up");
        Driver.frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(canvas.pause);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.frames(1);
        assertFalse(canvas.pause);
        // staying inside fires nothing; out and in again, his short word
        game.key("down");
        Driver.frames(1);
        game.key("up");
        Driver.frames(2);
        // Still only the first dialog is shown: the second entry shows his word as a message
        // instead.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("\u4e00\u8def\u5c0f\u5fc3", Driver.message());

        // a pending rest is taken when the hero walks into an area on ground (tile type 0)
        game.key("down");
        Driver.frames(2);
        // Set by hand so that entering the area on ground takes the rest, which leaves a delay of
        // 8.
        hero.pendingRest = true;
        game.key("up");
        Driver.frames(2);
        assertFalse(hero.pendingRest);
        assertEquals(8, hero.delay);

        // the door at column 28: four steps right from column 27 reach it
        hero.setPosition(27 * TILE + 16, 10 * TILE + 16);
        // From x 880, four steps of 4 pixels reach x 896, the left edge of column 28; the extra
        // frame lets the map change happen.
        for (int i = 0; i < 4; i++) {
            game.key("right");
            Driver.frames(1);
        }
        Driver.frames(1);
        // MapLv.bin lists the first map, then the world map's battle maps in its order: the door
        // reaches none that the world map hasn't opened (openMaps 1)
        for (int i = 1; i < MapLevelLoader.levelInfos.length; i++) {
            if (GameState.openMaps[i - 1] != 1) {
                assertNotEquals(MapLevelLoader.levelInfos[i].name + ".map", scene.mapData.mapName);
            }
        }
        assertEquals("kaichang2.map", scene.mapData.mapName);
        assertEquals(2 * TILE + 16, hero.posX);
        assertEquals(10 * TILE + 16, hero.posY);
    }

    @Test
    public void theMenuSystemAndMallButtonsOpenTheInGameMenu() throws Exception {
        newGame();
        touchHud(25);
        assertSame(canvas.menuScreen, canvas.current);
        assertEquals(0, GameState.menuMode);
        assertEquals(0, canvas.menuScreen.page);
        assertTrue(scene.menuOpen);

        // Makes the map the current scene again directly, without closing the menu, before the
        // next button is tried.
        canvas.current = scene;
        touchHud(6);
        assertSame(canvas.menuScreen, canvas.current);
        assertEquals(0, GameState.menuMode);
        assertEquals(5, canvas.menuScreen.page);

        canvas.current = scene;
        // Button 7 works only once the game is initialized; before that it leaves the map current
        // and shows a message.
        GameState.isInitialized = false;
        touchHud(7);
        assertSame(scene, canvas.current);
        assertEquals("\u6682\u65F6\u4E0D\u80FD\u4F7F\u7528\u6B64\u529F\u80FD", Driver.message());
        GameState.isInitialized = true;
        touchHud(7);
        assertSame(canvas.menuScreen, canvas.current);
        assertEquals(2, GameState.menuMode);
    }

    @Test
    public void thePotionButtons() throws Exception {
        newGame();
        supplies(100);
        tapHud(19);
        // At the start of a game each potion button only queues a message, 101 and then 102, and
        // item 0 keeps its count of 10.
        assertEquals(101, lastMessageId());
        tapHud(20);
        assertEquals(102, lastMessageId());
        assertEquals(10, Constants.itemCounts[0]);
        Driver.frames(21);
        assertTrue(MapScene.messageQueue.isEmpty());

        // used: one of the first stocked kind, HP at most the maximum
        int max = hero.hp[1];
        // With HP 30 below the maximum and an effect of 100, HP stops at the maximum and one
        // potion of item 0 is used.
        hero.hp[0] = max - 30;
        tapHud(19);
        assertEquals(max, hero.hp[0]);
        assertEquals(9, Constants.itemCounts[0]);
        hero.mpValues[0] = 0;
        tapHud(20);
        assertEquals(100, hero.mpValues[0]);
        assertEquals(9, Constants.itemCounts[4]);

        // the last one drunk, none left
        Constants.itemCounts[0] = 1;
        hero.hp[0] = 10;
        tapHud(19);
        assertEquals(0, Constants.itemCounts[0]);
        hero.hp[0] = 10;
        tapHud(19);
        assertEquals(10, hero.hp[0]);
        assertEquals("\u884C\u56CA\u91CC\u6CA1\u6709\u8840\u74F6\u4E86", Driver.message());
    }

    @Test
    public void theDeathScreensNoLeadsBackToTheTitle() {
        newGame();
        MapScene.sceneState = 1;
        // (630, 350) is inside the death screen's no button, as (600, 340) is in SaveTest.
        game.tap(630, 350);
        assertSame(canvas.mainScene, canvas.current);
        assertEquals(3, MainMenuScene.state);
        assertEquals(0, MainMenuScene.subState);
        assertEquals(0, MapScene.sceneState);
    }

    /** Taps the chest prompt's button: 1 cancel, 2 confirm. */
    private void tapPrompt(int button) {
        Cell c = canvas.menuScreen.dialogCells[button];
        // dialogCells are offsets from the screen centre; 5 pixels in from the cell's corner lands
        // inside the button.
        game.tap(GameState.centerX + c.x + 5, GameState.centerY + c.y + 5);
    }

    /** Opens the menu's achievements page (its load unlocks what is due), then closes the menu. */
    private void visitAchievements() {
        // Opens the menu, then its achievements page, page 4, then closes the menu, with three
        // frames after each tap for the page to load.
        game.tap(474, 17);
        Driver.frames(3);
        game.tap(250, 16);
        Driver.frames(3);
        assertEquals(4, canvas.menuScreen.page);
        game.tap(600, 17);
        Driver.frames(3);
    }

    @Test
    public void walkingIntoAChestOpensItsPromptAndConfirmingGivesItsRewardForGood() throws Exception {
        newGame();
        // up from tile 4,10 into the free gold chest at 4,7; the prompt holds the hero there
        game.hold(80, 220, 25);
        assertTrue(scene.showingPrompt);
        assertEquals(7, hero.posY / TILE);
        tapPrompt(2);
        assertFalse(scene.showingPrompt);
        // The chest's 200 gold lands in comboCount, and collectedFlags[0] marks the chest as
        // taken.
        assertEquals(200, GameState.comboCount);
        assertTrue(GameState.collectedFlags[0]);
        // stepping off and on again, and coming back to the map onto its tile, opens nothing
        game.hold(80, 340, 3);
        game.hold(80, 220, 3);
        assertFalse(scene.showingPrompt);
        // Leaves for another map and comes back onto the chest's tile.
        ScriptRunner.enterMap(canvas, "kaichangzhandou2", 2, 10);
        ScriptRunner.enterMap(canvas, "kaichang", 4, 7);
        Driver.frames(2);
        assertFalse(scene.showingPrompt);

        // a saved game keeps it opened, also when the flags were cleared as a new game clears them
        script.SaveManager.saveGame(canvas, 0);
        // resetPlayerState clears the flags as a new game does, so the slot load must bring
        // collectedFlags[0] back.
        GameState.resetPlayerState();
        script.SaveManager.loadSlot(canvas, 0);
        ScriptRunner.enterMap(canvas, "kaichang", 4, 7);
        Driver.frames(2);
        assertFalse(scene.showingPrompt);
        assertEquals(200, GameState.comboCount);
    }

    @Test
    public void aChestCostingMoreThanTheGoldAsksForGoldAndGivesNothing() throws Exception {
        newGame();
        int weapons = Constants.itemCounts[7];
        // the equipment chest at tile 10,3 costs 5000 gold; a new game has none
        hero.setPosition(10 * TILE + 16, 4 * TILE + 16);
        game.hold(80, 220, 6);
        assertTrue(scene.showingPrompt);
        tapPrompt(2);
        // With no gold, the confirm keeps the prompt, shows a message and opens the fee screen
        // with choice 2. closeFee shuts that screen before cancel closes the prompt.
        assertTrue(scene.showingPrompt);
        assertEquals("\u91D1\u5E01\u4E0D\u8DB3", Driver.message());
        assertEquals(2, MapScene.feeChoice);
        assertTrue(GameCanvas.shopOpen);
        canvas.closeFee();
        tapPrompt(1);
        assertFalse(scene.showingPrompt);
        assertEquals(0, GameState.comboCount);
        assertEquals(weapons, Constants.itemCounts[7]);
        assertFalse(GameState.collectedFlags[2]);
    }

    @Test
    public void theCollectionAchievementUnlocksOnceAChestIsOpened() {
        newGame();
        visitAchievements();
        assertEquals(0, StatCounters.collectionMarks[0]);
        game.hold(80, 220, 25);
        tapPrompt(2);
        visitAchievements();
        assertEquals(1, StatCounters.collectionMarks[0]);
    }

    @Test
    public void aBrokenSpecialWeaponIsSwappedForTheBestSpareOne() throws Exception {
        newGame();
        MainMenuScreen.equipments = new EquipmentItem[44];
        for (int i = 0; i < 44; i++) {
            MainMenuScreen.equipments[i] = new EquipmentItem();
            MainMenuScreen.equipments[i].name = "e" + i;
        }
        hero.level = 15;
        // Equipment e is counted in itemCounts[6 + e]: the swap below takes weapon 1 from index 7
        // and returns the broken 40 to index 46.
        Constants.equippedItems[0] = 40;
        GameState.weaponDurability[0] = 0;
        Constants.itemCounts[6] = 1;
        Constants.itemCounts[7] = 1;
        Constants.itemCounts[8] = 1;
        Driver.frames(1);
        // At level 15, weapon 1 is chosen, while weapon 2's count at index 8 is left as it was.
        assertEquals(1, Constants.equippedItems[0]);
        assertEquals(0, Constants.itemCounts[7]);
        assertEquals(1, Constants.itemCounts[8]);
        assertEquals(1, Constants.itemCounts[46]);
        assertEquals("\u6B66\u5668\u635F\u574F,\u8BF7\u4FEE\u7406\u6B66\u5668", Driver.message());

        Constants.equippedItems[0] = 41;
        GameState.weaponDurability[1] = 0;
        hero.level = 1;
        Driver.frames(1);
        // At level 1 the broken weapon 41 goes back to index 47, and none is equipped.
        assertEquals(-1, Constants.equippedItems[0]);
        assertEquals(1, Constants.itemCounts[47]);
    }

    @Test
    public void theAwakeningBoostEndsAfter200Updates() {
        newGame();
        GameState.mapIndex = 1;
        // mapIndex and cell [21][7] of the hero sprite are both set; after 199 frames the boost
        // holds, and after 201 both are back to 0.
        hero.sprite.cells[21][7] = 1;
        Driver.frames(199);
        assertEquals(1, GameState.mapIndex);
        Driver.frames(2);
        assertEquals(0, GameState.mapIndex);
        assertEquals(0, hero.sprite.cells[21][7]);
    }

    @Test
    public void aSavedMapComesBackWithWhatIsGoneFromItAndWhereTheHeroStood() throws Exception {
        newGame();
        // The first map starts with effect type 3 and actor 1 present; the actor is removed so its
        // absence can be checked after the load.
        assertEquals(3, scene.effectType);
        assertNotNull(scene.mapData.actorList.find(1));
        scene.mapData.actorList.remove(scene.mapData.actorList.find(1));
        hero.setPosition(20 * TILE, 5 * TILE);
        hero.setFacing(1);
        scene.mapData.updateCamera();
        int camX = scene.mapData.x, camY = scene.mapData.y;
        // SaveWriter writes into the record store named maptest; scene.load reads its record 1,
        // the first record ID in a MIDP record store.
        SaveWriter out = new SaveWriter("maptest");
        scene.save(out);
        out.close();

        // Standing on the door tile moves the hero to kaichang2, whose effect type is 0, so
        // everything checked below has changed before the load.
        hero.setPosition(28 * TILE + 16, 10 * TILE + 16);
        Driver.frames(1);
        assertEquals("kaichang2.map", scene.mapData.mapName);
        assertEquals(0, scene.effectType);

        RecordStore rs = RecordStore.openRecordStore("maptest", false);
        scene.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
        assertEquals("kaichang.map", scene.mapData.mapName);
        assertEquals(3, scene.effectType);
        assertNull(scene.mapData.actorList.find(1));
        assertNotNull(scene.mapData.actorList.find(2));
        assertSame(hero, GameState.player);
        assertEquals(20 * TILE, hero.posX);
        assertEquals(5 * TILE, hero.posY);
        assertEquals(1, hero.facing);
        assertEquals(camX, scene.mapData.x);
        assertEquals(camY, scene.mapData.y);
        // One more frame must leave the loaded hero where he stood.
        Driver.frames(1);
        assertEquals(20 * TILE, hero.posX);
    }
}
