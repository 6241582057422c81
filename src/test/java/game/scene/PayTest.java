/*
 * Robolectric tests that drive the game from its first map through the fee dialog, paid and unpaid
 * orders and the back-key exit dialog, then check the game's static fields. Input goes through the
 * shared Driver as screen taps and keys, and Driver.frames advances the game so it handles them
 * and repaints. c_2.setPaidForTest decides whether an order counts as paid. The exit test installs
 * Driver.NoExit so the app's exit call surfaces as a Driver.ExitCalled carrying its status.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;


import com.nordanex.Driver;
import com.nordanex.GameTestRunner;
import com.nordanex.ShanZhaiActivity;


import mm.sms.purchasesdk.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
    private final Driver driver = new Driver();

    /** From the logo splash through the title's "new game" to the first map. */
    private GameCanvas toFirstMap() {
        GameCanvas canvas = driver.newGame();
        Driver.frames(25);
        return canvas;
    }

    /**
     * Gives an empty string unless the latest dialog is still showing, so a dismissed dialog never
     * passes a contains check; it doubles as the assertion message.
     */
    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(Shadows.shadowOf(d).getMessage()) : "";
    }

    /**
     * (200, 282) is the point the last test also taps to confirm the fee dialog; one frame passes
     * after setFeeChoice before the tap.
     */
    private void buy(int choice) {
        MapScene.setFeeChoice(choice);
        Driver.frames(1);
        driver.tap(200, 282);
    }

    @Test
    public void theDeathScreenOpensTheFeeDialogAndCancelClosesIt() {
        GameCanvas canvas = toFirstMap();
        // Scene state 1 is what this test treats as the death screen, where a tap at (40, 320)
        // opens the fee dialog with fee index 4.
        MapScene.sceneState = 1;
        driver.tap(40, 320);
        assertTrue(GameCanvas.shopOpen);
        assertEquals(4, ShanZhaiActivity.feeIndex);
        Driver.frames(1);
        // the dialog is painted over the game: the confirm button and the panel, also between the buttons
        assertEquals(0xff3c8c3c, canvas.screen.getPixel(130, 270));
        assertEquals(0xff202a3a, canvas.screen.getPixel(90, 240));
        assertEquals(0xff202a3a, canvas.screen.getPixel(320, 282));
        // playTime must not move while the dialog is open, and must move again once the tap at
        // (440, 282) cancels it.
        int time = canvas.playTime;
        Driver.frames(3);
        assertEquals(time, canvas.playTime);
        driver.tap(440, 282);
        assertFalse(GameCanvas.shopOpen);
        Driver.frames(3);
        assertTrue(canvas.playTime > time);
        assertEquals(1, MapScene.sceneState);
    }

    @Test
    public void anUnpaidOrderGrantsNothingAndSaysSo() {
        toFirstMap();
        // comboCount is the field these tests read as money.
        int money = GameState.comboCount;
        buy(2);
        assertFalse(GameCanvas.shopOpen);
        assertEquals(money, GameState.comboCount);
        assertEquals(0, GameState.totalSpent);
        assertTrue(lastMessage(), lastMessage().contains("\u5931\u8d25"));
    }

    @Test
    public void aPaidOrderGrantsEachProduct() {
        toFirstMap();
        c_2.setPaidForTest(true);
        int money = GameState.comboCount;
        buy(2);
        assertEquals(money + 50000, GameState.comboCount);
        assertTrue(lastMessage(), lastMessage().contains("\u6210\u529f"));

        buy(4);
        assertEquals(6, GameState.player.level);
        assertEquals(GameState.player.getHpRange()[1], GameState.player.hp[0]);

        // After the reload and 250 frames, attack must be half as high again with integer
        // division: 40 gives 60, 41 gives 61.
        int attack = GameState.player.getAttack();
        buy(3);
        // Clearing isFirstRun first makes the assertion show that loadFromStore set it.
        GameState.isFirstRun = false;
        GameState.loadFromStore();
        assertTrue(GameState.isFirstRun);
        Driver.frames(250);
        assertEquals(attack * 3 / 2, GameState.player.attack);

        // Confirming the fee dialog on the death screen must revive the player: scene state 0,
        // full hp and player state 16.
        GameState.player.hp[0] = 0;
        MapScene.sceneState = 1;
        driver.tap(40, 320);
        driver.tap(200, 282);
        assertEquals(0, MapScene.sceneState);
        assertEquals(16, GameState.player.state);
        assertEquals(GameState.player.hp[1], GameState.player.hp[0]);
        assertEquals(8, GameState.totalSpent);
        assertFalse(GameCanvas.shopOpen);
    }

    @Test
    public void theExitDialogCancelledLetsTheGameGoOn() {
        GameCanvas canvas = toFirstMap();
        driver.key("back");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(canvas.pause);
        driver.key("back");
        assertFalse(d.isShowing());
        int time = canvas.playTime;
        Driver.frames(3);
        assertTrue(canvas.playTime > time);
    }

    @Test
    public void theBackKeyAsksBeforeTheAppEnds() {
        GameCanvas canvas = toFirstMap();
        driver.key("back");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lastMessage(), lastMessage().startsWith("\u786e\u8ba4\u9000\u51fa"));
        assertTrue(canvas.pause);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        int time = canvas.playTime;
        Driver.frames(3);
        assertFalse(d.isShowing());
        assertTrue(canvas.playTime > time);

        driver.key("back");
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The caught exception's cause chain must hold the ExitCalled, or the cast fails the test;
        // fail throws an AssertionError, which this catch does not take, so a click that never
        // exits also fails.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new Driver.NoExit());
        try {
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Driver.frames(1);
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (!(t instanceof Driver.ExitCalled) && t.getCause() != null) {
                t = t.getCause();
            }
            assertEquals(0, ((Driver.ExitCalled) t).status);
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(driver.activity().isFinishing());
    }
}
