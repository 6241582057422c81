/*
 * Carries the activity a purchase reports to. finish() ends every purchase, whether it succeeded
 * or failed.
 */
package game.scene;

import cat.platform.j2me.MainLet;

import com.nordanex.ShanZhaiActivity;

/**
 * What a purchase works with: the activity that shows the fee dialog and its messages.
 */
public final class PayContext {
    public final ShanZhaiActivity activity;

    public PayContext(ShanZhaiActivity activity) {
        this.activity = activity;
    }

    /** Ends a purchase: the progress and fee dialogs close and the result is told. */
    public void finish(String text) {
        activity.dismissProgressDialog();
        MainLet.instance.canvas.closeFee();
        activity.showDialog("\u63d0\u793a", text);
    }
}
