/*
 * Runs the game loop on the Android main looper and turns touches and keys into input that every
 * frame gets to see. run() calls frame() into the off-screen bitmap, applies a touch lift or key
 * release that came before any frame saw it, asks the activity's view to redraw, and posts itself
 * again. The view delivers input callbacks on the same main thread, so they never run in the
 * middle of a frame.
 */
package cat.platform.j2me;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.rpg2.DebugFlags;
import app.rpg2.GameState;

import com.nordanex.ShanZhaiActivity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The platform side of the game canvas: the 640x360 game screen, the frame loop re-posted on the
 * main Handler every DebugFlags.frameInterval ms, and touches and keys in game coordinates.
 */
public abstract class MyGameCanvas implements MIDlet.DisplayAccess, Runnable {
    public final Bitmap screen = Bitmap.createBitmap(GameState.screenWidth, GameState.screenHeight, Bitmap.Config.ARGB_8888);
    protected final Graphics graphics = new Graphics(screen);
    public boolean pause;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean released;
    /** A frame has run since the touch went down. */
    private boolean seen;
    /** A scene switch has dropped the held touch: until it is lifted, its moves no longer set the cursor. */
    protected boolean dropped;
    /** The key last pressed, whether a frame has seen it, and its release waiting for a frame. */
    private int key;
    private boolean keySeen, keyUp;

    /** One frame of game logic, then its paint into the game screen. */
    protected abstract void frame(Graphics g);

    public void start() {
        if (!running) {
            running = true;
            // The running flag guards this, so a second start() does not post a second loop.
            handler.post(this);
        }
    }

    public void run() {
        if (!pause) {
            // The clip is reset so that a clip left by the last frame's painting does not cut into
            // the next one.
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            frame(graphics);
            seen = true;
            // A tap that went down and up between two frames kept its cursor for exactly the frame
            // just run. For example, press and release before run(): x and y stay set, frame()
            // sees them, and only now are they set to -1,-1.
            if (released) {
                released = false;
                GameState.cursor.x = GameState.cursor.y = -1;
            }
            // keySeen is set before the deferred release, so that keyReleased(key) below passes
            // its own check and really releases the key.
            keySeen = true;
            if (keyUp) {
                keyUp = false;
                keyReleased(key);
            }
            ShanZhaiActivity a = ShanZhaiActivity.getInstance();
            if (a != null && a.view != null) {
                a.view.postInvalidate();
            }
        }
        // The loop is re-posted even while paused, so it keeps ticking and resumes as soon as
        // showNotify clears pause. The delay is counted from the end of the frame, so it adds to
        // the frame's own time.
        handler.postDelayed(this, DebugFlags.frameInterval);
    }

    public void hideNotify() {
        pause = true;
    }

    public void showNotify() {
        pause = false;
    }

    /** A touch goes down: the cursor and the joystick see it until it is lifted. */
    public void pointerPressed(int x, int y) {
        // A new touch clears dropped and starts unseen, so its lift is deferred if no frame runs
        // first.
        released = seen = dropped = false;
        GameState.cursor.x = x;
        GameState.cursor.y = y;
        GameState.platformDevice.touch(x, y, true);
    }

    /**
     * The held touch moves (a device reports this steadily while a finger is down): the cursor is
     * set again, unless a scene switch has dropped the touch.
     */
    public void pointerDragged(int x, int y) {
        if (!dropped) {
            released = false;
            GameState.cursor.x = x;
            GameState.cursor.y = y;
        }
        // The joystick gets every move, even those of a dropped touch.
        GameState.platformDevice.touch(x, y, false);
    }

    /** The touch is lifted: a touch no frame has seen yet stays for the next frame. */
    public void pointerReleased(int x, int y) {
        if (seen) {
            GameState.cursor.x = GameState.cursor.y = -1;
        } else {
            released = true;
        }
        GameState.platformDevice.release();
    }

    /** A J2ME key code (-1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys) while held. */
    public void keyPressed(int keyCode) {
        key = keyCode;
        keySeen = keyUp = false;
        // The menu state comes from filterKeyCode and goes back to 0 when the key is released.
        GameState.menuState = GameState.filterKeyCode(keyCode);
        GameState.platformDevice.key(keyCode, true);
    }

    /** A key no frame has seen yet stays down for the next frame. */
    public void keyReleased(int keyCode) {
        if (!keySeen) {
            keyUp = true;
            return;
        }
        GameState.menuState = 0;
        GameState.platformDevice.key(keyCode, false);
    }
}
