/*
 * Connects an Android View to the game canvas, reached through MainLet.instance. That canvas is
 * null until the MIDlet has started, so every callback checks for it first. onDraw stretches the
 * canvas bitmap over the whole view. Touches are scaled from view pixels to game coordinates, and
 * keys are mapped to J2ME codes, before being passed on.
 */
package com.nordanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;

import cat.platform.j2me.MainLet;

/**
 * Shows the game screen scaled to the view, and hands touches (in game coordinates) and keys
 * (as J2ME key codes) to the game canvas.
 */
public final class ShanZhaiView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public ShanZhaiView(Context context) {
        super(context);
        // Focus, including focus in touch mode, is what lets the view receive key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private static GameCanvas canvas() {
        return MainLet.instance == null ? null : MainLet.instance.canvas;
    }

    protected void onDraw(Canvas c) {
        GameCanvas g = canvas();
        if (g != null) {
            dst.set(0, 0, getWidth(), getHeight());
            // The bitmap fills the view without keeping its aspect ratio; FILTER_BITMAP_FLAG
            // smooths the scaling.
            c.drawBitmap(g.screen, null, dst, paint);
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        GameCanvas g = canvas();
        if (g == null || getWidth() == 0) {
            return false;
        }
        // With a 1280x720 view and a 640x360 game screen, a touch at 640,360 becomes 320,180.
        int x = (int) (e.getX() * GameState.screenWidth / getWidth());
        int y = (int) (e.getY() * GameState.screenHeight / getHeight());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                g.pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                g.pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture counts as a lift, so the cursor and the joystick are let go.
            case MotionEvent.ACTION_CANCEL:
                g.pointerReleased(x, y);
                break;
        }
        // Returning true, for every action, keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private static int j2meKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER: return -5;
            case KeyEvent.KEYCODE_MENU: return -6;
            default: return 0;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int k = j2meKey(keyCode);
        if (k == 0 || canvas() == null) {
            // Keys with no J2ME code go to the default handling, so system keys such as back keep
            // working.
            return super.onKeyDown(keyCode, event);
        }
        canvas().keyPressed(k);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int k = j2meKey(keyCode);
        if (k == 0 || canvas() == null) {
            return super.onKeyUp(keyCode, event);
        }
        canvas().keyReleased(k);
        return true;
    }
}
