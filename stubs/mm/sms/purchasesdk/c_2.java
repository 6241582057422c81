// Stand-in for the SMS billing SDK: it never charges; it answers unpaid unless a test sets it to paid.
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class c_2 {
    public static final int INIT_OK = 100, ORDER_OK = 102, AUTH_OK = 104, BILL_CANCEL_FAIL = 401;
    public static final String PAYCODE = "Paycode", ORDER_ID = "OrderId";

    private static final c_2 INSTANCE = new c_2();
    private static volatile boolean paid;

    private String appId, appKey;
    private int lastOrder;

    public static c_2 a() { return INSTANCE; }

    // Only tests call this; main code never does.
    public static void setPaidForTest(boolean p) { paid = p; }

    // Sets the app info.
    public void a(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    // Init: answers INIT_OK at once, on the calling thread.
    public void a(Context ctx, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    // Order: answers on the calling thread with the paycode, plus a made-up OrderId when paid.
    public synchronized void a(Context ctx, String paycode, OnPurchaseListener listener) {
        boolean isPaid = paid;
        HashMap<String, String> result = new HashMap<>();
        result.put(PAYCODE, paycode);
        if (isPaid) result.put(ORDER_ID, "TEST" + ++lastOrder);
        listener.onBillingFinish(isPaid ? ORDER_OK : BILL_CANCEL_FAIL, result);
    }
}
