/*
 * Creates the canvas once and starts its loop; the static instance is how view and payment code
 * reach that canvas.
 */
package cat.platform.j2me;

import app.rpg2.GameCanvas;

import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: it creates the main canvas and runs its frame loop.
 */
public final class MainLet extends MIDlet {
    public static MainLet instance;
    public GameCanvas canvas;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can run again after a pause. The canvas is made only once, and start() ignores
        // repeat calls.
        if (canvas == null) {
            canvas = new GameCanvas();
            setDisplayAccess(canvas);
        }
        canvas.start();
    }
}
