package game.scene;

import com.nordanex.ShanZhaiActivity;

/**
 * What a purchase works with: the activity that shows the fee dialog and its messages.
 */
public final class PayContext {
    public final ShanZhaiActivity activity;

    public PayContext(ShanZhaiActivity activity) {
        this.activity = activity;
    }
}
