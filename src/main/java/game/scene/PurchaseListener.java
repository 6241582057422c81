/*
 * Handles the billing SDK's callbacks for the fee dialog. onBillingFinish reads the product's
 * display name from activity.xinxi at ShanZhaiActivity.feeIndex, which must still hold the index
 * of the product being bought. It then either reports failure, or grants the product, counts the
 * spend, saves and reports success, always through PayContext.finish.
 */
package game.scene;

import app.rpg2.GameState;

import com.nordanex.ShanZhaiActivity;

import java.util.HashMap;

import mm.sms.purchasesdk.OnPurchaseListener;
import mm.sms.purchasesdk.c_2;

/**
 * Receives the billing SDK's answers for the fee dialog: a paid order grants the product of
 * ShanZhaiActivity.feeIndex, as its text in xinxi says; any other answer grants nothing.
 */
public final class PurchaseListener implements OnPurchaseListener {
    private final ShanZhaiActivity activity;
    private final PayContext context;

    public PurchaseListener(ShanZhaiActivity activity, PayContext context) {
        this.activity = activity;
        this.context = context;
    }

    public void onInitFinish(int code) {
        System.out.println("billing init: " + code);
    }

    public void onBillingFinish(int code, HashMap result) {
        String name = activity.xinxi[ShanZhaiActivity.feeIndex][0];
        if (code != c_2.ORDER_OK && code != c_2.AUTH_OK) {
            context.finish("\u8d2d\u4e70\u5931\u8d25\uff1a" + name);
            return;
        }
        grant(ShanZhaiActivity.feeIndex);
        // each purchase is 2 yuan of spending, the step of the recharge rewards
        GameState.totalSpent += 2;
        // The save comes right after the grant, so the purchase and the new total survive a
        // restart.
        GameState.saveToStore();
        context.finish("\u8d2d\u4e70\u6210\u529f\uff1a" + name);
    }

    /** The fee indexes the game requests: 1 gold, 2 awakening, 3 five levels, 4 revive in place. */
    private static void grant(int feeIndex) {
        switch (feeIndex) {
            case 1:
                // Capped at 9999999: 9980000 becomes 9999999, not 10030000.
                GameState.comboCount = Math.min(GameState.comboCount + 50000, 9999999);
                break;
            case 2:
                // MapScene keeps the attack boost on for good while this is set
                GameState.isFirstRun = true;
                break;
            case 3:
                // Capped at 99, so level 97 becomes 99. recalcStats and refreshCaps run after the
                // change, so they work from the new level.
                GameState.player.level = Math.min(GameState.player.level + 5, 99);
                GameState.player.recalcStats();
                GameState.player.refreshCaps();
                break;
            case 4:
                GameState.player.recalcStats();
                GameState.player.refreshCaps();
                GameState.player.locked = false;
                GameState.player.setState((byte) 16);
                MapScene.sceneState = 0;
                break;
        }
    }
}
