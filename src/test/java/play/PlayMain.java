/*
 * Replays a steps file against the app, one command per line, and saves numbered PNGs. play
 * resolves the file, clears old PNGs, starts the game and installs Driver.NoExit, then splits each
 * line into words for step, which maps them to Driver calls, dialog button clicks or shot. An exit
 * found in a thrown exception's causes ends the run quietly; any other failure, a bad step
 * included, stops it with the error. shot draws a showing AlertDialog over the game screen so
 * dialogs appear in the images.
 */
package play;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;

import app.rpg2.GameState;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The play command: plays the app from a steps file and writes screenshots to target/play/.
 * Not a test (its name is outside Surefire's patterns); run it with
 * {@code mvn -B -q test -Dtest=PlayMain -Dsurefire.failIfNoSpecifiedTests=false -Dplay.steps=FILE}
 * (or the environment variable PLAY_STEPS=FILE). See README.md for the steps syntax.
 */
@RunWith(GameTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayMain {

    private final Driver game = new Driver();
    private File outDir;
    private int shots;

    @Test
    public void play() throws Exception {
        // The system property wins over PLAY_STEPS, and an empty value counts as not given.
        String steps = System.getProperty("play.steps");
        if (steps == null || steps.isEmpty()) {
            steps = System.getenv("PLAY_STEPS");
        }
        if (steps == null || steps.isEmpty()) {
            throw new IllegalArgumentException("no steps file: give -Dplay.steps=FILE or PLAY_STEPS=FILE");
        }
        // Relative steps paths and the output folder are taken from Maven's basedir when it is
        // set, else from the working directory.
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        File stepsFile = new File(steps);
        if (!stepsFile.isAbsolute()) {
            stepsFile = new File(base, steps);
        }
        outDir = new File(base, "target/play");
        outDir.mkdirs();
        // Deleting earlier PNGs leaves only this run's shots; listFiles gives null when the folder
        // cannot be listed, hence the empty-array fallback.
        File[] old = outDir.listFiles((dir, n) -> n.endsWith(".png"));
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        System.out.println("play: steps " + stepsFile);

        game.start();
        System.out.println("play: view " + game.activity().view.getWidth() + "x" + game.activity().view.getHeight());
        // The finally puts the previous manager back however the loop ends.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new Driver.NoExit());
        try (BufferedReader in = Files.newBufferedReader(stepsFile.toPath(), StandardCharsets.UTF_8)) {
            String line;
            int lineNo = 0;
            while ((line = in.readLine()) != null) {
                // Counting skipped lines too keeps the printed numbers equal to the file's line
                // numbers.
                lineNo++;
                // A '#' anywhere starts a comment: "tap 100 50 # start" becomes tap, 100 and 50.
                int hash = line.indexOf('#');
                String text = (hash >= 0 ? line.substring(0, hash) : line).trim();
                if (text.isEmpty()) {
                    continue;
                }
                System.out.println("play: " + lineNo + ": " + text);
                try {
                    step(text.split("\\s+"));
                } catch (Throwable t) {
                    // Rethrows anything without an ExitCalled among its causes; an exit instead
                    // skips the remaining lines and returns normally.
                    Driver.ExitCalled exit = exitIn(t);
                    if (exit == null) {
                        throw t;
                    }
                    System.out.println("play: app exited (code " + exit.status + "); remaining steps not played");
                    return;
                }
            }
        } finally {
            System.setSecurityManager(previous);
        }
        System.out.println("play: done");
    }

    private static Driver.ExitCalled exitIn(Throwable t) {
        // Stopping at 20 causes bounds the walk even on a looping cause chain.
        for (int depth = 0; t != null && depth < 20; t = t.getCause(), depth++) {
            if (t instanceof Driver.ExitCalled) {
                return (Driver.ExitCalled) t;
            }
        }
        return null;
    }

    private void step(String[] a) throws IOException {
        // a[0] always exists, since blank lines are skipped before a trimmed line is split. key
        // and dialog add one frame so the game reacts before the next step.
        switch (a[0]) {
            case "tap":
                game.tap(num(a, 1), num(a, 2));
                break;
            case "hold":
                game.hold(num(a, 1), num(a, 2), num(a, 3));
                break;
            case "key":
                game.key(arg(a, 1));
                Driver.frames(1);
                break;
            case "dialog":
                dialog(num(a, 1));
                Driver.frames(1);
                break;
            case "wait":
                Driver.frames(num(a, 1));
                break;
            case "shot":
                shot(arg(a, 1));
                break;
            case "restart":
                System.out.println("play: restart (note: the game's static fields are kept, as in one process)");
                game.restart();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + a[0]);
        }
    }

    /**
     * a[0] is the step name, so index i is the i-th argument: "hold 10 20" asks for a[3] and fails
     * with "needs 3 argument(s)".
     */
    private static String arg(String[] a, int i) {
        if (i >= a.length) {
            throw new IllegalArgumentException("step '" + a[0] + "' needs " + i + " argument(s)");
        }
        return a[i];
    }

    /**
     * A word that is not an integer throws NumberFormatException, ending the run.
     */
    private static int num(String[] a, int i) {
        return Integer.parseInt(arg(a, i));
    }

    private static AlertDialog shownDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * 1 clicks the positive button, 2 the negative and any other number the neutral one; no dialog
     * is only reported, but a missing button ends the run.
     */
    private static void dialog(int n) {
        AlertDialog d = shownDialog();
        if (d == null) {
            System.out.println("play: no dialog is showing");
            return;
        }
        View button = d.getButton(n == 1 ? AlertDialog.BUTTON_POSITIVE
                : n == 2 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
        if (button == null) {
            throw new IllegalArgumentException("the dialog has no button " + n);
        }
        button.performClick();
    }

    private void shot(String name) throws IOException {
        Bitmap screen = MainLet.instance.canvas.screen;
        Bitmap out = screen;
        AlertDialog d = shownDialog();
        if (d != null) {
            ShadowAlertDialog s = Shadows.shadowOf(d);
            System.out.println("play: dialog showing: title \"" + s.getTitle() + "\", message \"" + s.getMessage() + "\"");
            // If drawing the dialog fails, the plain screen is saved, so the shot is not lost.
            try {
                out = withDialog(screen, d);
            } catch (RuntimeException e) {
                System.out.println("play: could not draw the dialog: " + e);
            }
        }
        // The counter prefix keeps files in play order and distinct when names repeat: the third
        // shot named title is 03-title.png.
        File f = new File(outDir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream o = new FileOutputStream(f)) {
            if (!out.compress(Bitmap.CompressFormat.PNG, 100, o)) {
                throw new IOException("PNG compression failed for " + f);
            }
        }
        System.out.println("play: wrote " + f.getPath());
        MediaPlayer music = MainLet.instance.canvas.music;
        System.out.println("play: music " + (music == null ? "off" : music.isPlaying() ? "playing" : "paused"));
    }

    /** The game screen scaled to 1280x720, dimmed, with the dialog's window drawn centred on it. */
    private static Bitmap withDialog(Bitmap screen, AlertDialog d) {
        int w = 2 * GameState.screenWidth, h = 2 * GameState.screenHeight;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawBitmap(screen, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        c.drawColor(Color.argb(128, 0, 0, 0));
        View decor = d.getWindow().getDecorView();
        // AT_MOST h - 40 keeps the centred window at least 20 pixels from the top and bottom;
        // layout then fixes its size and children so draw can paint it. With h = 720 and a
        // measured height of 300, the window starts at y = 210.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h - 40, View.MeasureSpec.AT_MOST));
        int dw = decor.getMeasuredWidth(), dh = decor.getMeasuredHeight();
        decor.layout(0, 0, dw, dh);
        c.save();
        c.translate((w - dw) / 2f, (h - dh) / 2f);
        decor.draw(c);
        c.restore();
        return out;
    }
}
