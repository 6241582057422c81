/*
 * Holds the bound activity and the display size, both set from outside; notifyDestroyed forwards
 * to the activity's exit().
 */
package com.nordanex.achieve;

import com.nordanex.ShanZhaiActivity;

/**
 * The Android side the game runs on: the activity it is bound to and the size of the display.
 */
public final class AndroidSystem {
    private ShanZhaiActivity activity;
    public int screenWidth, screenHeight;

    public void setActivity(ShanZhaiActivity activity) {
        this.activity = activity;
    }

    public void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Ends the app. */
    public void notifyDestroyed() {
        // setActivity must have run first, because activity starts null.
        activity.exit();
    }
}
