package app.scene2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.junit.runner.RunWith;

/** The in-game menu, page by page, reached from the first map's buttons. */
@RunWith(GameTestRunner.class)
public class MenuTest {
    private Driver driver;
    private GameCanvas canvas;
    private MainMenuScreen menu;

    /** Title: sound on, tap, "new game"; then frames until the first map runs. */
    private void newGame() {
        driver = new Driver().start();
        Driver.frames(50);
        driver.tap(40, 320);
        Driver.frames(40);
        driver.tap(320, 180);
        Driver.frames(10);
        canvas = MainLet.instance.canvas;
        menu = canvas.menuScreen;
        tap(canvas.mainScene.menuRects[0]);
        tap(canvas.mainScene.menuRects[0]);
        for (int i = 0; i < 400 && canvas.current != canvas.mapScene; i++) {
            Driver.frames(1);
        }
    }

    /** Taps the map's button menuRects[rect] until the menu is up, then lets the page load. */
    private void openMenu(int rect) {
        for (int i = 0; i < 100 && canvas.current != menu; i++) {
            tap(canvas.mapScene.menuRects[rect]);
        }
        Driver.frames(1);
    }

    private void tap(Cell c) {
        driver.tap(GameState.centerX + c.x + c.width / 2, GameState.centerY + c.y + c.height / 2);
    }

    private static Cell[] cells(String sprite, int frame) {
        return new Sprite("/rpg/sprite/" + sprite).frame(frame).cells();
    }

    private static String message() throws Exception {
        java.lang.reflect.Field f = script.SaveManager.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(null);
    }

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
        tap(cells("UI_06", 0)[25]);
        int bonus = GameState.player.attackBonus, attack = GameState.player.attack;
        tap(bag[12]); // an empty cell: nothing to select
        tap(bag[10]);
        tap(bag[10]);
        tap(popup[0]);
        assertEquals(0, Constants.equippedItems[0]);
        assertEquals(0, Constants.itemCounts[6]);
        assertEquals(attack + 12, GameState.player.attack);

        tap(bag[10]);
        tap(bag[10]);
        tap(popup[0]);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f", message());
        assertEquals(0, Constants.equippedItems[0]);

        GameState.player.level = 10;
        tap(popup[0]);
        assertEquals(1, Constants.equippedItems[0]);
        assertEquals(1, Constants.itemCounts[6]);
        assertEquals(0, Constants.itemCounts[7]);
        assertEquals(bonus + 30, GameState.player.attackBonus);

        // exactly one page of kinds: "next page" stays on it
        for (int id = 6; id < 21; id++) {
            Constants.itemCounts[id] = 1;
        }
        tap(bag[32]);
        assertEquals(0, menu.listPage);
    }

    @Test
    public void specialWeaponsKeepDurabilityAndAreRepairedForGold() throws Exception {
        newGame();
        GameState.player.level = 60;
        Constants.itemCounts[46] = 1;
        Constants.itemCounts[47] = 1;
        GameState.unitStatus[1] = 0;
        openMenu(25);
        Cell[] bag = cells("UI_06", 1), popup = cells("UI_09", 1);
        tap(cells("UI_06", 0)[25]);
        tap(bag[10]);
        tap(bag[10]);
        tap(popup[0]);
        assertEquals(40, Constants.equippedItems[0]);
        assertEquals(300, GameState.unitStatus[0]);

        // the broken one is refused, then repaired: first short of gold, then for 20000
        tap(bag[10]);
        tap(bag[10]);
        tap(popup[0]);
        assertEquals(40, Constants.equippedItems[0]);
        tap(popup[1]);
        tap(popup[1]);
        assertPurchaseRequested(1);
        assertEquals(0, GameState.unitStatus[1]);
        GameState.comboCount = 25000;
        tap(popup[1]);
        assertEquals(300, GameState.unitStatus[1]);
        assertEquals(5000, GameState.comboCount);
        tap(popup[0]);
        tap(popup[0]);
        assertEquals(41, Constants.equippedItems[0]);
        assertEquals(1, Constants.itemCounts[46]);
    }

    @Test
    public void shopBuysAndSellsWithTheQuantityDialog() throws Exception {
        newGame();
        GameState.comboCount = 5000;
        openMenu(25);
        tap(cells("UI_06", 0)[4]);
        Cell[] shop = cells("UI_17", 0), qty = cells("UI_09", 7);
        int potions = Constants.itemCounts[0];
        tap(shop[12]); // id 6, 1000 gold
        tap(shop[12]);
        tap(qty[0]);
        tap(qty[0]);
        tap(qty[0]);
        tap(qty[1]);
        tap(qty[4]);
        assertEquals(3, Constants.itemCounts[6]);
        assertEquals(2000, GameState.comboCount);
        tap(qty[0]);
        tap(qty[0]);
        tap(qty[4]);
        assertPurchaseRequested(1);
        assertEquals(3, Constants.itemCounts[6]);
        tap(qty[5]);

        // sell: the weapon comes first; four are more than owned, three are sold at 500
        tap(shop[29]);
        tap(shop[6]);
        for (int i = 0; i < 3; i++) {
            tap(qty[0]);
        }
        tap(qty[4]);
        assertEquals("\u6570\u91cf\u4e0d\u8db3", message());
        tap(qty[0]);
        tap(qty[0]);
        tap(qty[4]);
        assertEquals(0, Constants.itemCounts[6]);
        assertEquals(3500, GameState.comboCount);
        // the sold-out weapon has left the list: its first cell is now the potion
        tap(shop[6]);
        tap(shop[6]);
        tap(qty[4]);
        assertEquals(potions - 1, Constants.itemCounts[0]);
    }

    @Test
    public void opensMeridiansInOrderForLevelAndGold() throws Exception {
        newGame();
        GameState.comboCount = 1000;
        openMenu(25);
        tap(cells("UI_06", 0)[1]);
        Cell[] page = cells("UI_02", 0);
        int hp = GameState.player.hp[1];
        tap(page[8]);
        tap(menu.dialogCells[2]);
        assertEquals(1, MainMenuScreen.meridianLevels[0]);
        assertEquals(0, GameState.comboCount);
        assertEquals(hp + 100, GameState.player.hp[1]);
        assertEquals(4000, MainMenuScreen.meridians[0].cost);
        assertEquals(11, MainMenuScreen.meridians[0].requiredLevel);

        tap(page[10]);
        tap(menu.dialogCells[2]);
        assertEquals("\u8bf7\u5148\u6253\u901a1\u7ea7\u7763\u8109.", message());
        tap(menu.dialogCells[1]);
        tap(page[9]);
        tap(menu.dialogCells[2]);
        assertEquals("\u7b49\u7ea7\u4e0d\u591f,\u9700\u89813\u7ea7.", message());
        GameState.player.level = 3;
        GameState.paymentEnabled = false;
        tap(menu.dialogCells[2]);
        assertEquals("\u91d1\u5e01\u4e0d\u8db3,\u8fd8\u9700\u89812000\u91d1\u5e01.", message());
        assertEquals(0, MainMenuScreen.meridianLevels[1]);
    }

    /** With 1000 gold, opens the first meridian, 任脉, from the map (its cost at level 0), then goes back to the map. */
    private void openFirstMeridian() {
        GameState.comboCount = 1000;
        openMenu(25);
        tap(cells("UI_06", 0)[1]);
        tap(cells("UI_02", 0)[8]);
        tap(menu.dialogCells[2]);
        assertEquals(1, MainMenuScreen.meridianLevels[0]);
        driver.tap(600, 17);
        Driver.frames(3);
    }

    @Test
    public void theMeridianCostsFollowALoadAndANewGame() throws Exception {
        newGame();
        script.SaveManager.saveGame(canvas, 1);
        openFirstMeridian();
        // the slot was saved before 任脉 was opened
        script.SaveManager.loadSlot(canvas, 1);
        assertEquals(1000, MainMenuScreen.meridians[0].cost);
        assertEquals(1, MainMenuScreen.meridians[0].requiredLevel);

        openFirstMeridian();
        // the system page's return to the title, its intro ended, then "new game" over the save
        openMenu(6);
        tap(menu.systemCells[4]);
        tap(menu.dialogCells[2]);
        Driver.frames(40);
        driver.tap(320, 300);
        Driver.frames(10);
        tap(canvas.mainScene.menuRects[0]);
        tap(canvas.mainScene.menuRects[0]);
        driver.tap(210, 252);
        Driver.frames(5);
        assertSame(canvas.mapScene, canvas.current);
        assertEquals(1000, MainMenuScreen.meridians[0].cost);
        assertEquals(1, MainMenuScreen.meridians[0].requiredLevel);
    }

    @Test
    public void achievementsUnlockOnceByTheirConditions() {
        newGame();
        GameState.player.level = 20;
        GameState.killCount = 100;
        GameState.comboCount = 10000;
        openMenu(25);
        Cell[] tabs = cells("UI_06", 0), page = cells("UI_16", 0);
        tap(tabs[2]);
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0 }, StatCounters.killCounts);
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.itemCounts);
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.questCounts);
        assertArrayEquals(new int[6], StatCounters.rewardCounts);
        // no mission is done at the start of a new game
        assertArrayEquals(new int[6], StatCounters.stepCounts);
        assertEquals(40, GameState.achievementPoints);
        assertSame(StatCounters.killCounts, menu.achievements.unlocked);

        tap(page[0]);
        tap(tabs[2]);
        assertEquals(40, GameState.achievementPoints);
        for (int i = 0; i < 4; i++) {
            tap(page[13]);
        }
        assertSame(StatCounters.itemCounts, menu.achievements.unlocked);
    }

    @Test
    public void theStoryFinishesAMissionAndTheMissionsPageAndItsAchievementFollow() {
        newGame();
        openMenu(25);
        Cell[] tabs = cells("UI_06", 0);
        tap(tabs[2]);
        assertArrayEquals(new int[6], StatCounters.stepCounts);
        tap(tabs[3]);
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
            tap(canvas.mapScene.hudRects[26]);
        }
        driver.tap(390, 24);
        Driver.frames(3);

        openMenu(25);
        tap(tabs[2]);
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0 }, StatCounters.stepCounts);
        tap(tabs[3]);
        assertEquals(1, menu.getMission());
    }

    @Test
    public void systemPageSavesToASlotExceptOnSpecialMaps() throws Exception {
        newGame();
        openMenu(6);
        Cell[] slots = cells("UI_09", 4);
        tap(menu.systemCells[1]);
        tap(slots[1]);
        tap(slots[1]);
        assertTrue(GameState.slotExists[1]);
        assertTrue(GameState.hasRecordStore(GameState.savePrefix + 1));
        tap(slots[1]);
        assertTrue(menu.confirming);
        tap(menu.dialogCells[2]);
        assertFalse(menu.confirming);

        String map = canvas.mapScene.mapData.mapName;
        canvas.mapScene.mapData.mapName = "kaichangditu.map";
        tap(slots[2]);
        tap(slots[2]);
        assertEquals("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", message());
        canvas.mapScene.mapData.mapName = map;
        GameState.canSave = false;
        tap(slots[2]);
        assertEquals("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", message());
        assertFalse(GameState.slotExists[2]);

        // the save-only mode (menuMode 3) saves in the same way and goes back to the map
        GameState.canSave = true;
        GameState.menuMode = 3;
        canvas.switchScene(menu, -1, true, true, true);
        tap(slots[0]);
        assertTrue(GameState.slotExists[0]);
        driver.tap(600, 340);
        assertSame(canvas.mapScene, canvas.current);

        openMenu(6);
        tap(menu.systemCells[4]);
        tap(menu.dialogCells[2]);
        assertSame(canvas.mainScene, canvas.current);
        assertEquals(3, MainMenuScene.state);
    }

    @Test
    public void rechargeScreenDrawsTheLuckyBoxAndRequestsPurchases() throws Exception {
        newGame();
        GameState.comboCount = 60000;
        openMenu(7);
        tap(menu.shopCells[0]);
        Cell[] wheel = cells("J_01", 4);
        int items = 0;
        for (int i = 0; i < Constants.itemCounts.length; i++) {
            items += Constants.itemCounts[i];
        }
        tap(wheel[8]);
        Driver.frames(12);
        assertEquals(2, menu.lotteryPhase);
        tap(wheel[8]);
        tap(menu.dialogCells[2]);
        Driver.frames(12);
        assertEquals(4, menu.lotteryPhase);
        int after = 0;
        for (int i = 0; i < Constants.itemCounts.length; i++) {
            after += Constants.itemCounts[i];
        }
        assertTrue(GameState.comboCount >= 10000);
        assertTrue(GameState.comboCount > 10000 ^ after > items);

        // a second draw without the gold asks for a purchase instead
        GameState.comboCount = 0;
        tap(wheel[8]);
        Driver.frames(12);
        tap(wheel[8]);
        tap(menu.dialogCells[2]);
        assertPurchaseRequested(1);
        assertEquals(2, menu.lotteryPhase);

        // back on the recharge screen: purchase requests and the spending reward
        tap(wheel[9]);
        tap(wheel[9]);
        tap(menu.shopCells[1]);
        assertPurchaseRequested(1);
        tap(menu.shopCells[2]);
        assertPurchaseRequested(3);
        GameState.totalSpent = 4;
        int gold = GameState.comboCount, hp = Constants.itemCounts[0], qi = Constants.itemCounts[3];
        tap(menu.shopCells[4]);
        assertEquals(gold + 20000, GameState.comboCount);
        assertEquals(hp + 5, Constants.itemCounts[0]);
        assertEquals(qi + 5, Constants.itemCounts[3]);
        tap(menu.shopCells[4]);
        assertEquals(gold + 20000, GameState.comboCount);
        assertTrue(message().startsWith("\u672a\u8fbe\u5230"));
    }
}
