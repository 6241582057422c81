/*
 * Drives the game: the constructor builds every scene and the save manager, registers the map
 * scene and menu screen as save components, and opens the main menu. Each frame, unless the fee
 * dialog is open, play time, the script engine and the current scene's tick advance; then the
 * scene, the script message and the open dialog are painted in that order. While the dialog is
 * open it takes the taps instead of the scene. The sound methods own one looping MediaPlayer,
 * which the hide and show notifications pause and resume.
 */
package app.rpg2;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.rpg2.util.Cursor;
import app.scene.MainMenuScene;
import app.scene2.BattleScene;
import app.scene2.ClearScreen;
import app.scene2.MainMenuScreen;

import cat.platform.j2me.MyGameCanvas;

import com.nordanex.ShanZhaiActivity;

import game.save.SaveManager;
import game.scene.MapScene;
import game.sprite.Cell;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The game's main canvas: it holds the scenes and switches between them, runs the current
 * scene each frame (its tick() then its paint()), paints the fee dialog over the game while it
 * is open, and offers the touch tests the scenes use.
 */
public final class GameCanvas extends MyGameCanvas {
    /** The fee dialog is open: it is painted over the game and takes the taps. */
    public static boolean shopOpen;
    public static String receivedInfo = "";
    /** Set by PlayerCharacter on an action frame with code -7 (no sprite has one); nothing reads them. */
    public static int pendingScene, pendingMode;
    public final MainMenuScene mainScene;
    public final MapScene mapScene;
    public final MainMenuScreen menuScreen;
    public final BattleScene battleScene;
    public final ClearScreen clearScreen;
    public final SaveManager saveManager;
    public Scene current;
    /** Milliseconds of play, counted by the frames that ran. */
    public int playTime;
    /** The game's music (the asset rpg/music.ogg), looped while sound is on; null while it is off. */
    public MediaPlayer music;

    public GameCanvas() {
        GameState.platformDevice = new cat.platform.j2me.PlatformDevice();
        mainScene = new MainMenuScene(this);
        mapScene = new MapScene(this);
        menuScreen = new MainMenuScreen(this);
        battleScene = new BattleScene(this);
        clearScreen = new ClearScreen(this);
        saveManager = new SaveManager(this);
        // the heroes and the map follow the fixed part of a save, then the missions and treasures
        saveManager.components.addElement(mapScene);
        saveManager.components.addElement(menuScreen);
        // The game starts on the main menu scene with no transition and nothing to release yet.
        switchScene(mainScene, -1, false, true, true);
    }

    /**
     * Makes next the current scene; releases the old one (its release()) when release is set, loads
     * the new one (its loadAssets()) when load is set, and drops pending touches when resetInput is
     * set. The second argument is the transition, -1 for none.
     */
    public void switchScene(Scene next, int transition, boolean release, boolean load, boolean resetInput) {
        // The first call, from the constructor, has no current scene to release.
        if (release && current != null) {
            current.release();
        }
        current = next;
        if (load) {
            next.loadAssets();
        }
        if (resetInput) {
            resetInput();
        }
    }

    protected void frame(Graphics g) {
        if (!shopOpen) {
            // Play time counts frames at the nominal interval, so time spent in the dialog is not
            // counted; for example, 12 frames at 85 ms add 1020 ms.
            playTime += DebugFlags.frameInterval;
            script.ScriptEngine.update();
            current.tick();
        }
        // The scene is painted even while the dialog is open, so it stays visible under it.
        current.paint(g);
        script.SaveManager.paintMessage(g);
        if (shopOpen) {
            ShanZhaiActivity.getInstance().paintJifei(g);
        }
    }

    public void pointerPressed(int x, int y) {
        if (shopOpen) {
            ShanZhaiActivity.getInstance().pointerPressed(x, y);
            // Returning here keeps the tap from reaching the scene.
            return;
        }
        super.pointerPressed(x, y);
    }

    /** Closes the fee dialog; the game goes on. */
    public void closeFee() {
        shopOpen = false;
        GameState.resetCursor();
    }

    public void resetInput() {
        dropped = true;
        GameState.resetCursor();
        GameState.platformDevice.release();
        GameState.menuState = 0;
    }

    public void enableSound() {
        GameState.isSoundOn = GameState.isMusicOn = true;
        // The flags are set first; an existing player means the music is already running, so no
        // second player is created.
        if (music != null) {
            return;
        }
        MediaPlayer m = new MediaPlayer();
        // The descriptor is closed when the block ends, after prepare. On an IOException the new
        // player is released and music stays null, so the next enableSound tries again.
        try (AssetFileDescriptor fd = ShanZhaiActivity.getInstance().getAssets().openFd("rpg/music.ogg")) {
            m.setDataSource(fd);
            m.setLooping(true);
            m.prepare();
            m.start();
            music = m;
        } catch (IOException e) {
            e.printStackTrace();
            m.release();
        }
    }

    public void disableSound() {
        GameState.isSoundOn = GameState.isMusicOn = false;
        if (music != null) {
            music.release();
            // Clearing the field lets a later enableSound build a fresh player.
            music = null;
        }
    }

    /** The activity pauses (or the exit dialog is up): the game and its music wait. */
    public void hideNotify() {
        super.hideNotify();
        if (music != null) {
            // The player is only paused, not released, so showNotify resumes the same one.
            music.pause();
        }
    }

    public void showNotify() {
        super.showNotify();
        if (music != null) {
            music.start();
        }
    }

    /**
     * Loads the combo counter the map draws from GameState (MapScene.drawNumbers): the counter
     * sprite, its frame (cell 0 of frame 134) and the ten digit sprites, each standing on its
     * digit (action 47 + digit). loadSettings skips them once loaded.
     */
    public void loadResources() {
        // All of these load together on the first call only, guarded by mainSprite. Digit i gets
        // action 47 + i, so digit 3 stands on action 50.
        if (GameState.mainSprite == null) {
            GameState.mainSprite = new game.sprite.Sprite("/rpg/sprite/A_00");
            GameState.frameImage = GameState.mainSprite.frame(134).getCell(0);
            for (int i = 0; i < GameState.spritePool.length; i++) {
                GameState.spritePool[i] = new game.sprite.Sprite("/rpg/sprite/A_00", (byte) (47 + i));
            }
        }
    }

    /**
     * Nothing more is shared: the later screens load their own sprites and images (MapScene,
     * MainMenuScreen, BattleScene and ClearScreen in their loaders).
     */
    public void loadExtras() {
    }

    /** Ends a screen shake: the painting offset goes back to none. */
    public static void endShake(Graphics g) {
        // Translating by minus the current offset returns the origin to 0,0; after a shake left
        // the offset at 3,-2, it translates by -3,2.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /** Whether p lies in cell r, which is placed relative to the screen centre; a hit is used up when consume is set. */
    public static boolean isTouched(Cell r, Cursor p, boolean consume) {
        // A negative x marks no touch, including one already consumed.
        if (r == null || p.x < 0) {
            return false;
        }
        // Example: centerX 120 and a tap at x 130 give x 10, which is inside a cell at x 0 with
        // width 20; the right and bottom edges count as outside.
        int x = p.x - GameState.centerX, y = p.y - GameState.centerY;
        boolean hit = x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height;
        if (hit && consume) {
            // Clearing the cursor makes later tests see no touch.
            p.x = p.y = -1;
        }
        return hit;
    }

    /** Whether p lies in rect {left, top, right, bottom}. */
    public static boolean isPressed(int[] rect, Cursor p) {
        // The right and bottom edges are exclusive.
        return p.x >= rect[0] && p.x < rect[2] && p.y >= rect[1] && p.y < rect[3];
    }

    /** The index of the cell that p lies in, or -1. */
    public static int touchedIndex(Cell[] cells, Cursor p) {
        // A null array gives -1; the first matching cell wins, and the touch is not consumed.
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (isTouched(cells[i], p, false)) {
                return i;
            }
        }
        return -1;
    }
}
