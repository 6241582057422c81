package game.scene;

import com.nordanex.ShanZhaiActivity;

import java.util.HashMap;

import mm.sms.purchasesdk.OnPurchaseListener;

/**
 * Receives the billing SDK's answers for the fee dialog.
 */
public final class PurchaseListener implements OnPurchaseListener {
    private final ShanZhaiActivity activity;
    private final PayContext context;

    public PurchaseListener(ShanZhaiActivity activity, PayContext context) {
        this.activity = activity;
        this.context = context;
    }

    public void onInitFinish(int code) {
    }

    public void onBillingFinish(int code, HashMap result) {
    }
}
