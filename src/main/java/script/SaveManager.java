/*
 * Static helpers the scenes call: one shared on-screen message with a frame countdown,
 * pass-throughs to the canvas's save manager, and an Android alert that pauses the game while it
 * is open. showMessage sets the countdown and paintMessage spends one tick per call, so the
 * message lasts as many paints as the countdown allows.
 */
package script;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;

import com.nordanex.ShanZhaiActivity;

import javax.microedition.lcdui.Graphics;

/**
 * The scenes' helpers for saves and for what they tell the player: a message shown for a while
 * over the screen, and a dialog.
 */
public final class SaveManager {
    private static final int MESSAGE_FRAMES = 25;
    private static String message;
    private static int messageFrames;

    /** Shows text over the screen for a while; with replace unset an earlier message stays. */
    public static void showMessage(String text, boolean replace) {
        // With replace unset, a message still showing is kept and the new one is dropped.
        if (replace || messageFrames == 0) {
            message = text;
            messageFrames = MESSAGE_FRAMES;
        }
    }

    public static void paintMessage(Graphics g) {
        if (messageFrames > 0) {
            // Counted down before drawing, so 25 paints show the message 25 times.
            messageFrames--;
            int w = GameState.font.stringWidth(message) + 20;
            g.setFont(GameState.font);
            g.setAColor(0xc0000000);
            // The box is 20 px wider than the text and two lines tall, centred on the screen
            // centre.
            g.fillRect(GameState.centerX - w / 2, GameState.centerY - GameState.lineHeight, w, GameState.lineHeight * 2);
            g.setColor(0xffffff);
            g.drawString(message, GameState.centerX, GameState.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static void saveGame(GameCanvas game, int slot) {
        game.saveManager.saveSlot(slot);
    }

    public static void loadSlot(GameCanvas game, int slot) {
        game.saveManager.loadSlot(slot);
    }

    /** Shows an Android dialog over the game, which stands still until its button closes it. */
    public static void showDialog(final GameCanvas game, final String title, final String text, final String button) {
        final ShanZhaiActivity a = ShanZhaiActivity.getInstance();
        // Android views must be built on the UI thread, so the pause is also set there rather than
        // in the caller.
        a.runOnUiThread(new Runnable() {
            public void run() {
                game.pause = true;
                // A null listener still lets the button close the dialog, which then fires the
                // dismiss listener below.
                AlertDialog d = new AlertDialog.Builder(a).setTitle(title).setMessage(text).setPositiveButton(button, null).create();
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        game.pause = false;
                    }
                });
                d.show();
            }
        });
    }
}
