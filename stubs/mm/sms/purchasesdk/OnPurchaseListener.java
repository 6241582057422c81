// Stand-in for the SMS billing SDK: it never charges; it answers unpaid unless a test sets it to paid.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(int code);
    void onBillingFinish(int code, HashMap result);
}
