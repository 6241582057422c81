/*
 * Runs the game under Robolectric the way a player would. start registers the music's length,
 * builds and resumes the activity, and gives the view a size. frames advances the main looper one
 * frame interval at a time, and every tap, hold and key runs frames so the game loop sees each
 * event. Touches are given in game coordinates and scaled to the view, and Cell taps are placed
 * from the screen centre. message reads the game's on-screen text by reflection, and NoExit turns
 * System.exit into an exception.
 */
package com.nordanex;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;

import cat.platform.j2me.MainLet;

import java.io.IOException;
import java.io.UncheckedIOException;
import game.sprite.Cell;

import java.lang.reflect.Field;
import java.security.Permission;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the app as a player would, for the tests and the play command: it starts the activity,
 * runs frames of the game loop, and touches and presses keys in game coordinates.
 */
public final class Driver {
    /**
     * Set by start and replaced by each restart; activity() reads the activity from it.
     */
    public ActivityController<ShanZhaiActivity> controller;

    public Driver start() {
        // the host's media: Robolectric's MediaPlayer plays a data source only when told its length.
        // Told an hour, not the clip's two seconds: at each end of a looping clip ShadowMediaPlayer posts
        // the next end twice, so the posted events double with every loop and, after some twenty
        // loops, the main looper never goes idle again.
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("rpg/music.ogg")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ShanZhaiActivity.class).setup();
        View view = controller.get().view;
        // touch scales by the view's size, so a view laid out at zero would squeeze every touch to
        // 0; twice the game size keeps each game pixel two view pixels wide.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.layout(0, 0, 2 * GameState.screenWidth, 2 * GameState.screenHeight);
        }
        return this;
    }

    /** Finishes the activity and starts it again (the app's files stay). */
    public Driver restart() {
        controller.pause().stop().destroy();
        return start();
    }

    public ShanZhaiActivity activity() {
        return controller.get();
    }

    /** From the logo splash by touch: sound on, "tap to start", "new game" (highlight, then run): the first map. */
    public GameCanvas newGame() {
        start();
        // Fifty frames let the logo splash finish before the first touch, at the point that turns
        // sound on.
        frames(50);
        tap(40, 320);
        frames(30);
        tap(320, 180);
        frames(10);
        tap(320, 103);
        frames(2);
        tap(320, 103);
        frames(5);
        // The canvas is read from the static MainLet instance that the running activity set.
        return MainLet.instance.canvas;
    }

    /** Thrown instead of ending the JVM when the app calls System.exit under NoExit. */
    public static final class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            // Kept so a caller can tell which exit status the app asked for.
            this.status = status;
        }
    }

    /** Allows everything but System.exit, which becomes ExitCalled. */
    public static final class NoExit extends SecurityManager {
        /**
         * Both permission checks are empty, so only the exit check differs from allowing
         * everything.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Runtime.exit calls checkExit before ending the JVM, so throwing here stops the exit.
            throw new ExitCalled(status);
        }
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // idleFor moves the looper's clock forward and runs what falls due: n frames are n
            // times DebugFlags.frameInterval milliseconds of game time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DebugFlags.frameInterval));
        }
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A frame between press and release lets the game see the press and the release in
        // separate frames.
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** Taps the middle of a cell placed relative to the screen centre (a sprite's button). */
    public void tap(Cell c) {
        // Worked: a cell at x -100, 40 wide, is tapped at centerX - 80.
        tap(GameState.centerX + c.x + c.width / 2, GameState.centerY + c.y + c.height / 2);
    }

    /** The text shown over the screen for a while (script.SaveManager.showMessage). */
    public static String message() {
        try {
            // The field is private and static: setAccessible opens it, and get(null) reads it with
            // no instance.
            Field f = script.SaveManager.class.getDeclaredField("message");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds a touch at x,y for n frames. */
    public void hold(int x, int y, int n) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < n; i++) {
            // The first frame has only the press; each later frame repeats the point as a MOVE, so
            // the game keeps seeing a touch held down.
            if (i > 0) {
                touch(MotionEvent.ACTION_MOVE, x, y);
            }
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** A touch at game coordinates, sent to the view in view coordinates. */
    public void touch(int action, int gx, int gy) {
        View view = activity().view;
        // the pixel centre, so that the view's x * 640 / width truncates back to gx
        float x = (gx + 0.5f) * view.getWidth() / GameState.screenWidth;
        float y = (gy + 0.5f) * view.getHeight() / GameState.screenHeight;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        try {
            view.dispatchTouchEvent(e);
        } finally {
            // The event is recycled even when dispatch throws.
            e.recycle();
        }
    }

    /** Presses and releases back, up, down, left, right, center (fire) or menu; back with a dialog showing goes to the dialog. */
    public void key(String name) {
        int code;
        switch (name) {
            case "back": code = KeyEvent.KEYCODE_BACK; break;
            case "up": code = KeyEvent.KEYCODE_DPAD_UP; break;
            case "down": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case "left": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case "right": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case "center": case "fire": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
            case "menu": code = KeyEvent.KEYCODE_MENU; break;
            default: throw new IllegalArgumentException("unknown key: " + name);
        }
        ShanZhaiView view = activity().view;
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        Dialog shown = ShadowDialog.getLatestDialog();
        if (code == KeyEvent.KEYCODE_BACK && shown != null && shown.isShowing()) {
            // a dialog on screen takes the back key, which cancels it
            shown.onBackPressed();
            return;
        }
        // Back never takes this branch; for other keys, when the view cannot take focus, the
        // activity's dispatch would not reach it.
        if (code != KeyEvent.KEYCODE_BACK && !view.isFocused() && !view.requestFocus()) {
            // not focusable now: hand the key to the view itself
            view.onKeyDown(code, down);
            view.onKeyUp(code, up);
            return;
        }
        // Dispatched through the activity, the key reaches the focused view as a device key would.
        activity().dispatchKeyEvent(down);
        activity().dispatchKeyEvent(up);
    }
}
