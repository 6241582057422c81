/*
 * Tests the in-game menu by driving the real game with taps: the bag, shop, meridian, achievement,
 * mission, system and recharge pages, each reached from a button on the first map. Every test
 * calls newGame first, which builds a fresh Driver and canvas and caches the canvas's menu screen.
 * Only then can openMenu run, because it reads canvas and menu. Button positions come from sprite
 * frames through cells, and Driver.tap(Cell) taps a cell's middle. Tests write static game state
 * such as Constants.itemCounts and GameState fields straight before or between taps, then assert
 * on the same statics and on the menu's public fields.
 */
package app.scene2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.rpg.BaseActor;
import app.rpg.Constants;
import app.rpg.Enemy;
import app.rpg.StatCounters;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.scene.actor.Actor;
import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;
import com.nordanex.ShanZhaiActivity;

import game.sprite.Cell;
import game.sprite.Sprite;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu, page by page, reached from the first map's buttons. */
@RunWith(GameTestRunner.class)
public class MenuTest {
    /**
     * Replaced by newGame at the start of every test, so no test sees another test's activity.
     */
    private Driver driver;
    private GameCanvas canvas;
    /**
     * openMenu compares canvas.current to this reference by identity, so it must be read after
     * newGame has built the canvas.
     */
    private MainMenuScreen menu;

    /** Title: sound on, tap, "new game": the first map. */
    private void newGame() {
        driver = new Driver();
        canvas = driver.newGame();
        menu = canvas.menuScreen;
    }

    /** Taps the map's button menuRects[rect] until the menu is up, then lets the page load. */
    private void openMenu(int rect) {
        // The loop stops as soon as the menu is current, so no extra tap lands on the menu page at
        // the map button's spot; the cap of 100 ends the loop if the menu never opens.
        for (int i = 0; i < 100 && canvas.current != menu; i++) {
            driver.tap(canvas.mapScene.menuRects[rect]);
        }
        Driver.frames(1);
    }

    /**
     * Returns the cell layout of one frame of a sprite under /rpg/sprite/; the tests index the
     * array by cell number to find each button, for example cells("UI_06", 1)[10] is the first bag
     * cell.
     */
    private static Cell[] cells(String sprite, int frame) {
        return new Sprite("/rpg/sprite/" + sprite).frame(frame).cells();
    }

    /**
     * Shared check for a gold shortage that ends in a purchase request: the shop flag is up and
     * the fee index matches, and closeFee dismisses it so that later taps reach the menu again.
     */
    private void assertPurchaseRequested(int feeIndex) {
        assertTrue(GameCanvas.shopOpen);
        assertEquals(feeIndex, ShanZhaiActivity.feeIndex);
        canvas.closeFee();
    }

    @Test
    public void equipsFromTheBagAtTheItemsLevelAndSwapsTheSlot() throws Exception {
        newGame();
        Constants.itemCounts[6] = 1; // level 1, attack 12
        Constants.itemCounts[7] = 1; // level 10, attack 30
        openMenu(25);
        Cell[] bag = cells("UI_06", 1), popup = cells("UI_09", 1);
        // Cell 25 of the tab frame opens the bag page that the following taps use.
        driver.tap(cells("UI_06", 0)[25]);
        // Baselines read once the page is open, so the asserts below measure only what the equips
        // add.
        int bonus = GameState.player.attackBonus, attack = GameState.player.attack;
        driver.tap(bag[12]); // an empty cell: nothing to select
        // The first tap on a bag cell selects it, the second on the same cell opens the item
        // popup, and popup cell 0 equips; the same three taps recur throughout.
        driver.tap(bag[10]);
        driver.tap(bag[10]);
        driver.tap(popup[0]);
        // The weapon slot holds the item id less 6: id 6 is stored as 0 here, id 7 as 1 below, and
        // id 46 as 40 in the next test.
        assertEquals(0, Constants.equippedItems[0]);
        assertEquals(0, Constants.itemCounts[6]);
        assertEquals(attack + 12, GameState.player.attack);

        // With id 6 equipped, its count is 0 and it leaves the bag, so bag cell 10 now holds id 7.
        driver.tap(bag[10]);
        driver.tap(bag[10]);
        driver.tap(popup[0]);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f", Driver.message());
        // The player is still level 1, under id 7's level 10, so the equip is refused and the slot
        // keeps id 6.
        assertEquals(0, Constants.equippedItems[0]);

        GameState.player.level = 10;
        // The popup is still open, so one tap of cell 0 equips once the level is 10; swapping puts
        // id 6 back in the bag (count 0 to 1) and uses up id 7 (1 to 0).
        driver.tap(popup[0]);
        assertEquals(1, Constants.equippedItems[0]);
        assertEquals(1, Constants.itemCounts[6]);
        assertEquals(0, Constants.itemCounts[7]);
        assertEquals(bonus + 30, GameState.player.attackBonus);

        // exactly one page of kinds: "next page" stays on it
        for (int id = 6; id < 21; id++) {
            Constants.itemCounts[id] = 1;
        }
        // listPage counts from 0, so 0 means the page did not turn.
        driver.tap(bag[32]);
        assertEquals(0, menu.listPage);
    }

    @Test
    public void specialWeaponsKeepDurabilityAndAreRepairedForGold() throws Exception {
        newGame();
        // Level 60 clears the level check for both special weapons, so only durability can refuse
        // the second one.
        GameState.player.level = 60;
        Constants.itemCounts[46] = 1;
        Constants.itemCounts[47] = 1;
        // Entry 1 belongs to id 47 and entry 0 to id 46: id 47 starts broken.
        GameState.weaponDurability[1] = 0;
        openMenu(25);
        Cell[] bag = cells("UI_06", 1), popup = cells("UI_09", 1);
        driver.tap(cells("UI_06", 0)[25]);
        driver.tap(bag[10]);
        driver.tap(bag[10]);
        driver.tap(popup[0]);
        assertEquals(40, Constants.equippedItems[0]);
        // Equipping id 46 leaves its durability entry at 300.
        assertEquals(300, GameState.weaponDurability[0]);

        // the broken one is refused, then repaired: first short of gold, then for 20000
        driver.tap(bag[10]);
        driver.tap(bag[10]);
        driver.tap(popup[0]);
        // With durability 0, id 47 is refused and the slot still holds id 46 (40).
        assertEquals(40, Constants.equippedItems[0]);
        // Popup cell 1 is the repair button; with no gold for the repair it ends in a purchase
        // request, and the durability stays 0.
        driver.tap(popup[1]);
        driver.tap(popup[1]);
        assertPurchaseRequested(1);
        assertEquals(0, GameState.weaponDurability[1]);
        GameState.comboCount = 25000;
        // Worked cost: 25000 less the 20000 repair leaves 5000, and durability is restored to 300.
        driver.tap(popup[1]);
        assertEquals(300, GameState.weaponDurability[1]);
        assertEquals(5000, GameState.comboCount);
        driver.tap(popup[0]);
        driver.tap(popup[0]);
        assertEquals(41, Constants.equippedItems[0]);
        // Swapping in id 47 (stored as 41) puts id 46 back in the bag, its count going from 0 to
        // 1.
        assertEquals(1, Constants.itemCounts[46]);
    }

    @Test
    public void shopBuysAndSellsWithTheQuantityDialog() throws Exception {
        newGame();
        GameState.comboCount = 5000;
        openMenu(25);
        // Tab cell 4 opens the shop; in its frame, cell 28 is the buy tab and cell 29 the sell
        // tab.
        driver.tap(cells("UI_06", 0)[4]);
        Cell[] shop = cells("UI_17", 0), qty = cells("UI_09", 7);
        int potions = Constants.itemCounts[0];
        // with nothing owned, the sell tab keeps no cell selected from the buy grid
        int[] owned = Constants.itemCounts.clone();
        Arrays.fill(Constants.itemCounts, 0);
        driver.tap(shop[12]);
        driver.tap(shop[29]);
        // -1 means no cell is selected: a selection made on the buy grid does not carry over to an
        // empty sell list.
        assertEquals(-1, menu.selection);
        System.arraycopy(owned, 0, Constants.itemCounts, 0, owned.length);
        driver.tap(shop[28]);
        // A first tap selects the buy cell and a second opens the quantity dialog; qty[4] confirms
        // and qty[5] leaves.
        driver.tap(shop[12]); // id 6, 1000 gold
        driver.tap(shop[12]);
        driver.tap(qty[0]);
        driver.tap(qty[0]);
        driver.tap(qty[0]);
        driver.tap(qty[1]);
        driver.tap(qty[4]);
        assertEquals(3, Constants.itemCounts[6]);
        // Worked cost: three of id 6 at 1000 each take 3000 gold, so 5000 falls to 2000.
        assertEquals(2000, GameState.comboCount);
        driver.tap(qty[0]);
        driver.tap(qty[0]);
        driver.tap(qty[4]);
        assertPurchaseRequested(1);
        // The second order costs more than the 2000 left, so nothing is added and a purchase is
        // requested instead.
        assertEquals(3, Constants.itemCounts[6]);
        driver.tap(qty[5]);

        // sell: the weapon comes first; four are more than owned, three are sold at 500
        driver.tap(shop[29]);
        driver.tap(shop[6]);
        for (int i = 0; i < 3; i++) {
            driver.tap(qty[0]);
        }
        driver.tap(qty[4]);
        assertEquals("\u6570\u91cf\u4e0d\u8db3", Driver.message());
        driver.tap(qty[0]);
        driver.tap(qty[0]);
        driver.tap(qty[4]);
        assertEquals(0, Constants.itemCounts[6]);
        // Worked sale: three sold at 500 each, half the 1000 buy price, add 1500, so 2000 rises to
        // 3500.
        assertEquals(3500, GameState.comboCount);
        // the sold-out weapon has left the list: its first cell is now the potion
        driver.tap(shop[6]);
        driver.tap(shop[6]);
        driver.tap(qty[4]);
        // The dialog opens at a quantity of one, so confirming right away sells a single potion.
        assertEquals(potions - 1, Constants.itemCounts[0]);

        // exactly one page of kinds to sell: "next page" stays on it
        Arrays.fill(Constants.itemCounts, 0);
        // After the first fill clears every count, ids 0 to 20 each hold one: 21 kinds to sell.
        Arrays.fill(Constants.itemCounts, 0, 21, 1);
        driver.tap(shop[29]);
        driver.tap(shop[31]);
        assertEquals(0, menu.listPage);
    }

    @Test
    public void opensMeridiansInOrderForLevelAndGold() throws Exception {
        newGame();
        GameState.comboCount = 1000;
        openMenu(25);
        // Tab cell 1 opens the meridian page; page cells 8, 9 and 10 are the first three
        // meridians, and dialogCells[2] confirms, dialogCells[1] cancels.
        driver.tap(cells("UI_06", 0)[1]);
        Cell[] page = cells("UI_02", 0);
        // hp[1] is read as the maximum HP that a meridian raises.
        int hp = GameState.player.hp[1];
        driver.tap(page[8]);
        driver.tap(menu.dialogCells[2]);
        assertEquals(1, MainMenuScreen.meridianLevels[0]);
        assertEquals(0, GameState.comboCount);
        assertEquals(hp + 100, GameState.player.hp[1]);
        assertEquals(4000, MainMenuScreen.meridians[0].cost);
        // Worked costs: at level 0 the first meridian costs 1000 gold and needs level 1 (see the
        // next test); opened once, it costs 4000 and needs level 11.
        assertEquals(11, MainMenuScreen.meridians[0].requiredLevel);

        // The third meridian is refused while the one before it is unopened.
        driver.tap(page[10]);
        driver.tap(menu.dialogCells[2]);
        assertEquals("\u8bf7\u5148\u6253\u901a1\u7ea7\u7763\u8109.", Driver.message());
        // The refusal dialog is cancelled before the second meridian is tried.
        driver.tap(menu.dialogCells[1]);
        driver.tap(page[9]);
        driver.tap(menu.dialogCells[2]);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f,\u9700\u89813\u7ea7.", Driver.message());
        // Level 3 is what the second meridian needs: with it set, the refusal moves on to the
        // gold, of which none is left.
        GameState.player.level = 3;
        GameState.paymentEnabled = false;
        driver.tap(menu.dialogCells[2]);
        assertEquals("\u91d1\u5e01\u4e0d\u8db3,\u8fd8\u9700\u89812000\u91d1\u5e01.", Driver.message());
        // Neither refusal opened the second meridian.
        assertEquals(0, MainMenuScreen.meridianLevels[1]);
    }

    /** With 1000 gold, opens the first meridian, 任脉, from the map (its cost at level 0), then goes back to the map. */
    private void openFirstMeridian() {
        GameState.comboCount = 1000;
        openMenu(25);
        driver.tap(cells("UI_06", 0)[1]);
        driver.tap(cells("UI_02", 0)[8]);
        driver.tap(menu.dialogCells[2]);
        assertEquals(1, MainMenuScreen.meridianLevels[0]);
        // This top-right point closes the menu, and three frames let the map come back before the
        // caller goes on.
        driver.tap(600, 17);
        Driver.frames(3);
    }

    @Test
    public void theMeridianCostsFollowALoadAndANewGame() throws Exception {
        newGame();
        // Slot 1 holds the state before any meridian is opened.
        script.SaveManager.saveGame(canvas, 1);
        openFirstMeridian();
        // the slot was saved before 任脉 was opened
        script.SaveManager.loadSlot(canvas, 1);
        // After the load, the cost and level are back to level 0's 1000 and 1, so they follow the
        // loaded levels rather than the run.
        assertEquals(1000, MainMenuScreen.meridians[0].cost);
        assertEquals(1, MainMenuScreen.meridians[0].requiredLevel);

        openFirstMeridian();
        // the system page's return to the title, its intro ended, then "new game" over the save
        openMenu(6);
        driver.tap(menu.systemCells[4]);
        driver.tap(menu.dialogCells[2]);
        Driver.frames(40);
        driver.tap(320, 300);
        Driver.frames(10);
        // As in Driver.newGame, the first tap on the title entry highlights it and the second runs
        // it.
        driver.tap(canvas.mainScene.menuRects[0]);
        driver.tap(canvas.mainScene.menuRects[0]);
        driver.tap(210, 252);
        Driver.frames(5);
        assertSame(canvas.mapScene, canvas.current);
        // A new game also resets the first meridian to its level 0 cost and level.
        assertEquals(1000, MainMenuScreen.meridians[0].cost);
        assertEquals(1, MainMenuScreen.meridians[0].requiredLevel);
    }

    @Test
    public void achievementsUnlockOnceByTheirConditions() {
        newGame();
        // Level 20, 100 kills and 10000 gold are the conditions the marks below are checked
        // against.
        GameState.player.level = 20;
        GameState.killCount = 100;
        GameState.comboCount = 10000;
        openMenu(25);
        Cell[] tabs = cells("UI_06", 0), page = cells("UI_16", 0);
        // Tab cell 2 opens the achievement page, where the conditions are checked as it opens.
        driver.tap(tabs[2]);
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0 }, StatCounters.levelMarks);
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.killMarks);
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.wealthMarks);
        assertArrayEquals(new int[6], StatCounters.spendingMarks);
        // no mission is done at the start of a new game
        assertArrayEquals(new int[6], StatCounters.missionMarks);
        // Four marks are set across the categories, worth 40 points in all.
        assertEquals(40, GameState.achievementPoints);
        // The page shows a category's live StatCounters array, not a copy, and starts on the level
        // marks.
        assertSame(StatCounters.levelMarks, menu.achievements.unlocked);

        driver.tap(page[0]);
        driver.tap(tabs[2]);
        // Leaving and reopening checks the conditions again, but the points stay 40: a mark is
        // unlocked and paid once.
        assertEquals(40, GameState.achievementPoints);
        for (int i = 0; i < 4; i++) {
            driver.tap(page[13]);
        }
        // Four taps on page cell 13 move the page from the level category to the kill category.
        assertSame(StatCounters.killMarks, menu.achievements.unlocked);
    }

    @Test
    public void theStoryFinishesAMissionAndTheMissionsPageAndItsAchievementFollow() {
        newGame();
        openMenu(25);
        Cell[] tabs = cells("UI_06", 0);
        driver.tap(tabs[2]);
        assertArrayEquals(new int[6], StatCounters.missionMarks);
        driver.tap(tabs[3]);
        // Tab cell 3 is the missions page; getMission reports 0 before any mission is done.
        assertEquals(0, menu.getMission());
        driver.tap(600, 340);
        // the first general falls; the reward wheel's 返回 closes it and his death script runs
        GameState.player.setFacing(BaseActor.RIGHT);
        for (Actor a = canvas.mapScene.mapData.actorList.head; a != null; a = a.next) {
            if (a instanceof Enemy && ((Enemy) a).enemyType == 3) {
                ((Enemy) a).setPosition(GameState.player.posX + 30, GameState.player.posY);
                ((Enemy) a).hp[0] = 1;
            }
        }
        for (int i = 0; i < 20 && !Enemy.stopped; i++) {
            // HUD rect 26 is tapped until Enemy.stopped turns true, at most 20 times.
            driver.tap(canvas.mapScene.hudRects[26]);
        }
        driver.tap(390, 24);
        Driver.frames(3);

        openMenu(25);
        driver.tap(tabs[2]);
        // Mission 0's mark is set by the story alone, and the missions page moves on to 1.
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.missionMarks);
        driver.tap(tabs[3]);
        assertEquals(1, menu.getMission());
    }

    @Test
    public void systemPageSavesToASlotExceptOnSpecialMaps() throws Exception {
        newGame();
        openMenu(6);
        Cell[] slots = cells("UI_09", 4);
        // systemCells[1] opens the save page; a first tap selects a slot and a second saves to it.
        driver.tap(menu.systemCells[1]);
        driver.tap(slots[1]);
        driver.tap(slots[1]);
        assertTrue(GameState.slotExists[1]);
        // A save is a record store named savePrefix plus the slot number.
        assertTrue(GameState.hasRecordStore(GameState.savePrefix + 1));
        driver.tap(slots[1]);
        // Saving over an existing slot asks first; dialogCells[2] confirms and ends the question.
        assertTrue(menu.confirming);
        driver.tap(menu.dialogCells[2]);
        assertFalse(menu.confirming);

        String map = canvas.mapScene.mapData.mapName;
        // The map name is swapped only to reach the special-scene check, then put back.
        canvas.mapScene.mapData.mapName = "kaichangditu.map";
        driver.tap(slots[2]);
        driver.tap(slots[2]);
        assertEquals("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", Driver.message());
        canvas.mapScene.mapData.mapName = map;
        // With canSave off, a normal map is refused too, with a different message, and slot 2 is
        // never written.
        GameState.canSave = false;
        driver.tap(slots[2]);
        assertEquals("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", Driver.message());
        assertFalse(GameState.slotExists[2]);

        driver.tap(600, 340);
        driver.tap(menu.systemCells[4]);
        driver.tap(menu.dialogCells[2]);
        assertSame(canvas.mainScene, canvas.current);
        // Returning to the title leaves MainMenuScene in state 3, the same state the world map's
        // clear screen leads to.
        assertEquals(3, MainMenuScene.state);
    }

    @Test
    public void theSystemPageTurnsTheMusicOffAndOnAndItsHelpScrolls() {
        newGame();
        openMenu(6);
        // systemCells[2] opens the sound page; soundCells[1] turns music off (the player is
        // dropped), soundCells[0] turns it on, and soundCells[2] leaves.
        driver.tap(menu.systemCells[2]);
        driver.tap(menu.soundCells[1]);
        assertFalse(GameState.isSoundOn);
        assertNull(canvas.music);
        driver.tap(menu.soundCells[0]);
        assertTrue(canvas.music.isPlaying());
        driver.tap(menu.soundCells[2]);

        // systemCells[3] opens the help page.
        driver.tap(menu.systemCells[3]);
        Cell text = cells("UI_10", 0)[1];
        // The help text's cell is read from the screen before and after five frames; different
        // pixels show that it scrolled. Cell offsets are relative to the screen centre, like
        // Driver.tap(Cell).
        int[] before = new int[text.width * text.height], after = new int[before.length];
        canvas.screen.getPixels(before, 0, text.width, GameState.centerX + text.x, GameState.centerY + text.y, text.width, text.height);
        Driver.frames(5);
        canvas.screen.getPixels(after, 0, text.width, GameState.centerX + text.x, GameState.centerY + text.y, text.width, text.height);
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    public void theSupplyBagSetsTheAutoPotionThatIsDrunkBelowHalfHp() throws Exception {
        newGame();
        Constants.itemCounts[2] = 5;
        openMenu(25);
        // Tab cell 28 opens the supply bag.
        driver.tap(cells("UI_06", 0)[28]);
        Cell[] bag = cells("UI_06", 1);
        // the kinds in stock are listed in order: 0, 2, 4; the second is picked, then the left soft key
        driver.tap(bag[11]);
        driver.tap(bag[11]);
        driver.tap(40, 320);
        // The auto-potion slot holds the item id, 2, and not its place in the list.
        assertEquals(2, canvas.mapScene.potionSlotA);
        driver.tap(600, 17);
        Driver.frames(3);
        assertSame(canvas.mapScene, canvas.current);

        // below half HP, after half a second, one is drunk by itself
        int hp = GameState.player.hp[0] = GameState.player.hp[1] / 4;
        Driver.frames(1);
        // One frame is too soon: the count is still 5.
        assertEquals(5, Constants.itemCounts[2]);
        // A real sleep of 600 ms, over the half second, comes before the frame in which one of the
        // five is drunk.
        Thread.sleep(600);
        Driver.frames(1);
        assertEquals(4, Constants.itemCounts[2]);
        assertTrue(GameState.player.hp[0] > hp);
    }

    @Test
    public void rechargeScreenDrawsTheLuckyBoxAndRequestsPurchases() throws Exception {
        newGame();
        GameState.comboCount = 60000;
        // Button 7 of the map opens the recharge screen; shopCells[0] opens the lucky box.
        openMenu(7);
        driver.tap(menu.shopCells[0]);
        Cell[] wheel = cells("J_01", 4);
        int items = 0;
        for (int i = 0; i < Constants.itemCounts.length; i++) {
            items += Constants.itemCounts[i];
        }
        driver.tap(wheel[8]);
        Driver.frames(12);
        // wheel[8] starts the box; after 12 frames it waits at phase 2, and a draw confirmed with
        // dialogCells[2] ends at phase 4.
        assertEquals(2, menu.lotteryPhase);
        driver.tap(wheel[8]);
        driver.tap(menu.dialogCells[2]);
        Driver.frames(12);
        assertEquals(4, menu.lotteryPhase);
        int after = 0;
        for (int i = 0; i < Constants.itemCounts.length; i++) {
            after += Constants.itemCounts[i];
        }
        assertTrue(GameState.comboCount >= 10000);
        // Worked: the draw costs 50000, so 60000 falls to 10000; a gold prize lifts it above
        // 10000, while an item prize leaves exactly 10000 and raises the item total. The XOR
        // requires exactly one of the two.
        assertTrue(GameState.comboCount > 10000 ^ after > items);

        // a second draw without the gold asks for a purchase instead
        GameState.comboCount = 0;
        driver.tap(wheel[8]);
        Driver.frames(12);
        driver.tap(wheel[8]);
        driver.tap(menu.dialogCells[2]);
        assertPurchaseRequested(1);
        // The refused draw leaves the box waiting at phase 2.
        assertEquals(2, menu.lotteryPhase);

        // back on the recharge screen: purchase requests and the spending reward
        driver.tap(wheel[9]);
        // wheel[9] is tapped twice to get back to the recharge screen.
        driver.tap(wheel[9]);
        driver.tap(menu.shopCells[1]);
        assertPurchaseRequested(1);
        driver.tap(menu.shopCells[2]);
        assertPurchaseRequested(3);
        // Spending is set high enough for the reward on shopCells[4].
        GameState.totalSpent = 4;
        int gold = GameState.comboCount, hp = Constants.itemCounts[0], qi = Constants.itemCounts[3];
        driver.tap(menu.shopCells[4]);
        // The reward gives 20000 gold and five each of items 0 and 3.
        assertEquals(gold + 20000, GameState.comboCount);
        assertEquals(hp + 5, Constants.itemCounts[0]);
        assertEquals(qi + 5, Constants.itemCounts[3]);
        driver.tap(menu.shopCells[4]);
        // A second claim gives nothing and shows a message instead: the reward is paid once.
        assertEquals(gold + 20000, GameState.comboCount);
        assertTrue(Driver.message().startsWith("\u672a\u8fbe\u5230"));
    }
}
