/*
 * Runs the game's title flow: a timed logo splash, a prompt to turn sound on or off, and a touch
 * menu that starts or loads a game, changes sound, shows two scrolling text screens or exits.
 * loadAssets() must run first, because tick() and paint() dereference the sprites, images and cell
 * arrays it creates. After that, tick() turns taps into changes of state, subState and the
 * selection, and paint() draws the current screen. paint() also advances the splash, intro and
 * scroll counters, so their speed follows the paint rate. state, subState and menuSelection are
 * static and shared by every instance, while the sprites belong to the instance; release() drops
 * them before a new or saved game takes over.
 */
package app.scene;

import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.Scene;
import app.save.SaveWriter;
import script.SaveManager;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.rpg2.util.DrawUtil;
import app.rpg2.util.ResourceLoader;
import app.rpg.Resources;

import cat.platform.j2me.MainLet;

import com.nordanex.ShanZhaiActivity;
import com.qiyou.sgmjws_MM.R;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu scene. State 0 is the logo splash, state 2 the sound prompt and state 3 the menu,
 * whose screens are chosen by subState. tick() handles input, loadAssets() loads resources, and
 * paint() draws and also advances the timers. The static fields outlive any single instance.
 */
public final class MainMenuScene implements Scene {
    public GameCanvas game;
    /**
     * Static, so it keeps its value when the scene object is recreated; loadAssets() and paint()
     * move it from 0 to 2, and tick() moves it from 2 to 3.
     */
    public static int state;
    /**
     * Static screen id inside state 3, equal to the menu action id that opened it; for example,
     * action 6 sets subState 6. The screens handled in tick() return to 0 through their back or
     * cancel input.
     */
    public static int subState;
    /**
     * Upper bound on the logo_N.png files tried; loadAssets() overwrites it with the number
     * actually found.
     */
    private static int logoCount;
    /**
     * Number of paint() calls a logo waits before the splash advances; with 20, each logo is drawn
     * 21 times, because the timer counts 0 to 20 before resetting.
     */
    private static int logoFrameDelay;
    private int logoTimer;
    /**
     * Index into logoImages of the logo being shown.
     */
    private int logoIndex;
    public Image[] logoImages;
    /**
     * Set to true by paint() once the menu intro animation has finished.
     */
    public static boolean animDone;
    public Sprite mainSprite;
    Cell activeFrame;
    /**
     * Touch areas of the main menu buttons from frame 4 of mainSprite, indexed like frameTable.
     */
    public Cell[] menuRects;
    // [0]: action of the selected button, [2]: index of the selected button
    public static int[] menuSelection;
    public Sprite saveSprite;
    /**
     * Cells of the new-game confirmation dialog from frame 0 of saveSprite: [0] is the text box,
     * [1] cancels and [2] confirms. It is set when the dialog opens and nulled when it closes.
     */
    public Cell[] saveRects;
    /**
     * While true, tick() handles only the confirmation dialog and paint() draws it over the menu.
     */
    public boolean confirmDelete;
    /**
     * Vertical pixel offset of the confirmation text, advanced by paint() and reset to 0 when the
     * dialog opens.
     */
    public int textTick;
    /**
     * Selected slot on the load screen; paint() also uses it to pick frame saveSlot + 4. It
     * returns to 0 whenever that screen closes.
     */
    private int saveSlot;
    /**
     * False until the menu intro animation has finished; until then, tick() ignores all input in
     * state 3.
     */
    public boolean introStarted;
    public Image recImage;
    private Sprite infoSprite;
    public Cell[] helpRects;
    private String[] helpLines;
    /**
     * Pixel offset shared by the two scrolling text screens, advanced by paint().
     */
    private int scrollOffset;
    public Image aboutImage;
    private String[] aboutLines;
    private Sprite slotSprite;
    /**
     * Load screen slots from frame 4 of slotSprite, serving as touch areas in tick() and as the y
     * positions of the slot texts in paint().
     */
    public Cell[] slotRects;
    private Sprite optionSprite;
    /**
     * Sound screen hit areas: [0] turns sound on, [1] turns it off, [2] goes back.
     */
    public Cell[] soundRects;
    private Sprite extraSprite;
    private Cell[] extraRects;
    // Action id for each main menu button index
    public int[] frameTable;
    public int lastChoice;
    /**
     * True from the end of the intro animation until the next screen tap; meanwhile, paint() plays
     * sequence 2 and tick() waits only for that tap.
     */
    boolean introPending;
    public boolean paused;
    boolean firstFrame;

    /**
     * Only stores the canvas and the defaults; sprites, images and cell arrays stay null until
     * loadAssets().
     */
    public MainMenuScene(GameCanvas gameCanvas) {
        this.confirmDelete = false;
        // The entries are button indices 0 to 5 mapped to the action ids handled in tick(). Index
        // 0 starts a new game and index 5 exits.
        this.frameTable = new int[]{0, 1, 5, 6, 7, 8};
        this.lastChoice = -1;
        this.firstFrame = true;
        this.paused = false;
        this.game = gameCanvas;
    }

    @Override
    public final void tick() {
        // Used only by the load screen: it holds the slot tapped when that slot was already
        // selected, or -1.
        int sameSlot = -1;
        switch (MainMenuScene.state) {
            case 2: {
                // buttonRects[0] turns sound on and buttonRects[1] turns it off. isSoundOn is
                // set together with this choice, and the sound screen reads it to pick its frame.
                // Both branches enter the menu with the animation for the current action.
                if (GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                    GameState.isSoundOn = true;
                    this.game.enableSound();
                    MainMenuScene.state = 3;
                    MainMenuScene.subState = 0;
                    this.mainSprite.spawn(this.mainSprite.cells, 0, MainMenuScene.menuSelection[0], 0, 0, 1, 1, -1, this.mainSprite, 0);
                    this.activeFrame = this.mainSprite.frame(3).getCell(0);
                    GameState.loadSettings();
                    break;
                }
                if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                    GameState.isSoundOn = false;
                    this.game.disableSound();
                    MainMenuScene.state = 3;
                    MainMenuScene.subState = 0;
                    this.mainSprite.spawn(this.mainSprite.cells, 0, MainMenuScene.menuSelection[0], 0, 0, 1, 1, -1, this.mainSprite, 0);
                    this.activeFrame = this.mainSprite.frame(3).getCell(0);
                    GameState.loadSettings();
                    break;
                }
                break;
            }
            case 3: {
                // The first tick() call in state 3 repeats the menu setup once. This covers
                // entering state 3 without passing through the sound prompt.
                if (this.firstFrame) {
                    this.mainSprite.spawn(this.mainSprite.cells, 0, MainMenuScene.menuSelection[0], 0, 0, 1, 1, -1, this.mainSprite, 0);
                    this.activeFrame = this.mainSprite.frame(3).getCell(0);
                    GameState.loadSettings();
                    this.firstFrame = false;
                }
                if (this.introStarted) {
                    if (this.introPending) {
                        // This tap only switches to the sequence of the highlighted button (4 for
                        // button 1, 3 otherwise) and is not taken as a menu choice.
                        if (GameCanvas.isPressed(GameState.screenRect, GameState.cursor)) {
                            if (GameState.slotExists.length > 0) {
                                if (MainMenuScene.menuSelection[2] == 1) {
                                    this.mainSprite.spawn(this.mainSprite.cells, 0, 4, 0, 0, 1, 1, -1, this.mainSprite, 0);
                                } else {
                                    this.mainSprite.spawn(this.mainSprite.cells, 0, 3, 0, 0, 1, 1, -1, this.mainSprite, 0);
                                }
                            }
                            this.introPending = false;
                        }
                        return;
                    }
                    if (this.confirmDelete) {
                        // Every other tap is swallowed while the dialog is up. Confirming goes
                        // through resetGame(), whose release() also drops saveSprite and the menu
                        // sprites.
                        if (GameCanvas.isTouched(this.saveRects[2], GameState.cursor, true)) {
                            this.resetGame();
                            this.confirmDelete = false;
                            this.saveRects = null;
                            // Marks slot 2 as empty, using the same text that is shown for a slot
                            // without a save.
                            GameState.slotExists[2] = false;
                            GameState.slotNames[2] = "\u65e0\u8bb0\u5f55";
                            return;
                        }
                        if (GameCanvas.isTouched(this.saveRects[1], GameState.cursor, true)) {
                            this.confirmDelete = false;
                            this.saveRects = null;
                        }
                        return;
                    }
                    switch (MainMenuScene.subState) {
                        case 0: {
                            // Two-tap menu: a tap on another button highlights it by playing
                            // sequence index + 3 and storing its action id, and a tap on the
                            // highlighted button runs the action. For example, tapping button 3
                            // sets menuSelection[2] = 3 and menuSelection[0] = frameTable[3] = 6
                            // and plays sequence 6; tapping it again opens subState 6.
                            final int index = GameCanvas.touchedIndex(this.menuRects, GameState.cursor);
                            if (index == -1) {
                                break;
                            }
                            if (MainMenuScene.menuSelection[2] != index) {
                                MainMenuScene.menuSelection[2] = index;
                                MainMenuScene.menuSelection[0] = this.frameTable[MainMenuScene.menuSelection[2]];
                                this.mainSprite.spawn(this.mainSprite.cells, 0, MainMenuScene.menuSelection[2] + 3, 0, 0, 1, 1, -1, this.mainSprite, 0);
                                GameState.resetCursor();
                            } else {
                                switch (MainMenuScene.menuSelection[0]) {
                                    case 0:
                                        // A new game asks for confirmation if any slot holds a
                                        // save; it starts at once only when all slots are empty.
                                        for (int slot = 0; slot < GameState.slotExists.length; ++slot) {
                                            if (GameState.slotExists[slot]) {
                                                this.confirmDelete = true;
                                                this.saveRects = null;
                                                // The dialog's hit areas are rebuilt each time it
                                                // opens, because closing it sets saveRects to null.
                                                this.saveRects = this.saveSprite.frame(0).cells();
                                                this.textTick = 0;
                                                GameState.resetCursor();
                                                return;
                                            }
                                        }
                                        this.resetGame();
                                        break;
                                    case 1:
                                        MainMenuScene.subState = 1;
                                        this.mainSprite.setSeq(11);
                                        this.mainSprite.setSpeed(-1);
                                        break;
                                    case 2:
                                        MainMenuScene.subState = 2;
                                        break;
                                    case 4:
                                        MainMenuScene.subState = 4;
                                        System.out.println("\u83b7\u53d6\u7684\u4fe1\u606f === " + GameCanvas.receivedInfo);
                                        break;
                                    case 5:
                                        MainMenuScene.subState = 5;
                                        this.mainSprite.setSeq(9);
                                        this.mainSprite.setSpeed(-1);
                                        break;
                                    case 6:
                                        MainMenuScene.subState = 6;
                                        this.mainSprite.setSeq(10);
                                        this.mainSprite.setSpeed(-1);
                                        // The lines are wrapped again on every opening rather than
                                        // kept between visits.
                                        this.helpLines = this.buildHelpLines();
                                        break;
                                    case 7:
                                        MainMenuScene.subState = 7;
                                        this.mainSprite.setSeq(10);
                                        this.mainSprite.setSpeed(-1);
                                        this.aboutLines = this.buildAboutLines();
                                        break;
                                    case 8:
                                        // Leaves through the activity directly; the subState 8
                                        // prompt is not shown on this path.
                                        ShanZhaiActivity.getInstance().exit();
                                        break;
                                }
                                GameState.resetCursor();
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // Starting from saveSlot 0, tapping slot 2 only selects it, and
                            // tapping slot 2 again sets sameSlot to 2, which equals saveSlot, so
                            // the slot loads. A tick without a tap gives tapped = -1 and loads
                            // nothing. Because saveSlot starts at 0, a single tap on slot 0 loads
                            // it at once.
                            final int tapped = GameCanvas.touchedIndex(this.slotRects, GameState.cursor);
                            if (tapped != -1 && this.saveSlot != tapped) {
                                this.saveSlot = tapped;
                            } else {
                                sameSlot = tapped;
                            }
                            // A second tap on the selected slot or the confirm key loads it
                            if (this.saveSlot == sameSlot || GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                                // release() frees the menu resources first. The store is read only
                                // if it exists, but it is always written before SaveManager loads
                                // the slot. An empty slot only shows a message.
                                if (GameState.slotExists[this.saveSlot]) {
                                    this.release();
                                    if (GameState.hasRecordStore(GameState.saveStoreName)) {
                                        GameState.loadFromStore();
                                    }
                                    GameState.saveToStore();
                                    SaveManager.loadSlot(this.game, this.saveSlot);
                                } else {
                                    SaveManager.showMessage("\u65e0\u8bb0\u5f55", true);
                                }
                                // Both outcomes close the load screen and reset the selection.
                                this.saveSlot = 0;
                                MainMenuScene.subState = 0;
                            }
                            // buttonRects[1] closes the load screen without loading.
                            if (!GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                break;
                            }
                            this.saveSlot = 0;
                            MainMenuScene.subState = 0;
                            break;
                        }
                        case 2: {
                            // platformRequest opens the URL from the GameCenterUrl application
                            // property, and the MIDlet then ends itself. If the request throws
                            // ConnectionNotFoundException, the trace is printed, notifyDestroyed()
                            // is skipped, and the screen stays open with sound already off.
                            if (GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                                try {
                                    this.game.disableSound();
                                    MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                                    MainLet.instance.notifyDestroyed();
                                } catch (ConnectionNotFoundException ex2) {
                                    ex2.printStackTrace();
                                }
                                break;
                            }
                            if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                MainMenuScene.subState = 0;
                            }
                            break;
                        }
                        case 5: {
                            // Unlike the sound prompt, this screen does not reload settings or
                            // restart the menu animation; each of its three choices simply returns
                            // to the menu.
                            if (GameCanvas.isTouched(this.soundRects[0], GameState.cursor, true)) {
                                GameState.isSoundOn = true;
                                this.game.enableSound();
                                MainMenuScene.subState = 0;
                                break;
                            }
                            if (GameCanvas.isTouched(this.soundRects[1], GameState.cursor, true)) {
                                GameState.isSoundOn = false;
                                this.game.disableSound();
                                MainMenuScene.subState = 0;
                                break;
                            }
                            if (GameCanvas.isTouched(this.soundRects[2], GameState.cursor, true)) {
                                MainMenuScene.subState = 0;
                                break;
                            }
                            break;
                        }
                        case 6: {
                            // Only the back button is handled here, and paint() keeps the text
                            // scrolling. Resetting scrollOffset makes the next text screen start
                            // at its top.
                            if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                this.scrollOffset = 0;
                                MainMenuScene.subState = 0;
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                this.scrollOffset = 0;
                                MainMenuScene.subState = 0;
                                break;
                            }
                            break;
                        }
                        case 8: {
                            // buttonRects[0] ends the MIDlet and buttonRects[1] returns to the
                            // menu.
                            if (GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                                MainLet.instance.notifyDestroyed();
                                break;
                            }
                            if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                MainMenuScene.subState = 0;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                return;
            }
        }
        // Runs for states 0 and 2, and for state 3 once the intro is over; the returns above,
        // including the one while the intro plays, skip it.
        GameState.resetCursor();
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
        GameState.resetCursor();
    }

    @Override
    public final void release() {
        // Drops every sprite, image, cell array and text array; resetGame() and the slot load call
        // this before the game takes over. Array elements are nulled before the array itself, so
        // anything still holding the same array no longer reaches the cells.
        this.textTick = 0;
        this.logoImages = null;
        if (this.mainSprite != null) {
            this.mainSprite.release();
        }
        this.mainSprite = null;
        if (this.saveSprite != null) {
            this.saveSprite.release();
        }
        this.saveSprite = null;
        if (this.saveRects != null) {
            for (int n = 0; n < this.saveRects.length; ++n) {
                this.saveRects[n] = null;
            }
        }
        this.saveRects = null;
        if (this.helpRects != null) {
            for (int n = 0; n < this.helpRects.length; ++n) {
                this.helpRects[n] = null;
            }
        }
        this.helpRects = null;
        if (this.slotRects != null) {
            for (int n = 0; n < this.slotRects.length; ++n) {
                this.slotRects[n] = null;
            }
        }
        this.slotRects = null;
        if (this.infoSprite != null) {
            this.infoSprite.release();
        }
        this.infoSprite = null;
        if (this.slotSprite != null) {
            this.slotSprite.release();
        }
        this.slotSprite = null;
        if (this.extraSprite != null) {
            this.extraSprite.release();
        }
        this.extraSprite = null;
        if (this.extraRects != null) {
            for (int n = 0; n < this.extraRects.length; ++n) {
                this.extraRects[n] = null;
            }
        }
        this.extraRects = null;
        this.helpLines = null;
        this.aboutLines = null;
        this.recImage = null;
        this.aboutImage = null;
        if (this.optionSprite != null) {
            this.optionSprite.release();
            this.optionSprite = null;
        }
        this.soundRects = null;
    }

    /**
     * Splits the text at '|' and wraps each part to the width of helpRects[1], producing one flat
     * array for the scrolling view. loadAssets() must have set helpRects first.
     */
    private String[] buildHelpLines() {
        final String[] parts = ResourceLoader.split("\u6e38\u620f\u4ecb\u7ecd\uff1a|\u5728\u6e38\u620f\u4e2d\uff0c\u60a8\u5c06\u5316\u8eab\u4e3a\u65e0\u53cc\u6218\u795e\u5415\u5e03\u9a70\u9a8b\u4e8e\u6c99\u573a\u4e4b\u4e0a\uff0c\u5b8c\u6210\u4f60\u4e00\u7edf\u6c5f\u5c71\u7684\u5b8f\u4f1f\u9738\u4e1a\uff0c\u6c5f\u5c71\uff0c\u7f8e\u4eba\uff0c\u4e00\u4e2a\u4e0d\u80fd\u5c11\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u7cfb\u7edf\u952e\uff1a\u786e\u8ba4\u548c\u67e5\u770b\u83dc\u5355\u754c\u9762|\u5546\u57ce\u952e\uff1a\u8fd4\u56de\u548c\u67e5\u770b\u5546\u57ce\u754c\u9762|\u865a\u62df\u6309\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u952e\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8|\u653b\u51fb\u952e\uff1a\u786e\u5b9a\u548c\u91ca\u653e\u666e\u901a\u653b\u51fb|\u5c4f\u5e55\u4e0b\u65b9\u6309\u952e\uff1a\u91ca\u653e\u6280\u80fd||", "|");
        final Vector vector = new Vector<String>();
        for (int i = 0; i < parts.length; ++i) {
            // Each part is wrapped to the width of the area that paint() clips the text to.
            final String[] wrapped = ResourceLoader.wrapText(DebugFlags.font, parts[i], this.helpRects[1].width);
            for (int j = 0; j < wrapped.length; ++j) {
                vector.addElement(wrapped[j]);
            }
        }
        // copyInto fills a String array of exactly the number of lines collected.
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Builds the lines for subState 7 the same way as buildHelpLines(), with the application's
     * name inserted from a string resource. It wraps to helpRects[1] because both text screens
     * draw into that area.
     */
    private String[] buildAboutLines() {
        final String[] parts = ResourceLoader.split("\u6e38\u620f\u540d\u79f0\uff1a|" + ShanZhaiActivity.getInstance().getString(R.string.app_name) + "|\u7248\u672c\u53f7\uff1a| V1.0|\u6e38\u620f\u7c7b\u578b\uff1a|\u52a8\u4f5c\u7c7b|\u516c\u53f8\u540d\u79f0\uff1a|\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u5ba2\u670d\u7535\u8bdd\uff1a|000-00000000|\u514d\u8d23\u58f0\u660e\uff1a|\u672c\u6e38\u620f\u7684\u7248\u6743\u5f52\u793a\u4f8b\u5de5\u4f5c\u5ba4\u6240\u6709\uff0c\u6e38\u620f\u4e2d\u7684\u6587\u5b57\u3001\u56fe\u7247\u7b49\u5185\u5bb9\u5747\u4e3a\u6e38\u620f\u7248\u6743\u6240\u6709\u8005\u7684\u4e2a\u4eba\u6001\u5ea6\u6216\u7acb\u573a\uff0c\u79fb\u52a8MM\u5bf9\u6b64\u4e0d\u627f\u62c5\u4efb\u4f55\u6cd5\u5f8b\u8d23\u4efb\u3002|", "|");
        final Vector vector = new Vector<String>();
        for (int i = 0; i < parts.length; ++i) {
            final String[] wrapped = ResourceLoader.wrapText(DebugFlags.font, parts[i], this.helpRects[1].width);
            for (int j = 0; j < wrapped.length; ++j) {
                vector.addElement(wrapped[j]);
            }
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    private void resetGame() {
        // After this call, this scene's sprites are null, so it needs loadAssets() again before it
        // can be drawn. The record store is read if it exists and is always written back, as on
        // the slot-load path, between preparing the new game and starting its default script.
        this.release();
        this.game.mapScene.prepareNewGame();
        if (GameState.hasRecordStore(GameState.saveStoreName)) {
            GameState.loadFromStore();
        }
        GameState.saveToStore();
        this.game.mapScene.startDefaultScript();
    }

    @Override
    public final void loadAssets() {
        final Vector<Image> vector = new Vector<Image>();
        // Loads logo_0.png, logo_1.png and so on, up to logoCount files. A missing first logo
        // sends state straight to the sound prompt but the loop keeps going, while a later missing
        // logo stops the search. With logoCount 2, if only logo 0 exists, one splash image is
        // kept.
        for (int i = 0; i < MainMenuScene.logoCount; ++i) {
            final Image image = ResourceLoader.loadImage("/rpg/logo_" + i + ".png");
            if (image == null) {
                if (i != 0) {
                    break;
                }
                MainMenuScene.state = 2;
            } else {
                vector.addElement(image);
            }
        }
        // logoCount is static, so later loads on any instance try no more logos than were found
        // here.
        MainMenuScene.logoCount = vector.size();
        this.logoImages = new Image[MainMenuScene.logoCount];
        vector.copyInto(this.logoImages);
        vector.removeAllElements();
        this.mainSprite = new Sprite("/rpg/sprite/UI_08", (byte) 0);
        this.saveSprite = new Sprite("/rpg/sprite/UI_09");
        this.menuRects = this.mainSprite.frame(4).cells();
        this.game.loadResources();
        this.game.loadExtras();
        Resources.load();
        // Loaded only when absent, so a repeated call keeps the existing image.
        if (this.recImage == null) {
            this.recImage = ResourceLoader.loadImage("/rpg/add/imgRec.png");
        }
        // Makes the menu intro animation play again after every load of assets.
        this.introStarted = false;
        this.infoSprite = new Sprite("/rpg/sprite/UI_10");
        this.helpRects = this.infoSprite.frame(0).cells();
        this.slotSprite = new Sprite("/rpg/sprite/UI_09");
        this.slotRects = this.slotSprite.frame(4).cellRange(0, 2);
        this.optionSprite = new Sprite("/rpg/sprite/UI_13");
        this.soundRects = this.optionSprite.frame(0).cells();
        if (this.aboutImage == null) {
            this.aboutImage = ResourceLoader.loadImage("/rpg/add/UI_28.png");
        }
    }

    @Override
    public final void paint(final Graphics g) {
        switch (MainMenuScene.state) {
            case 0: {
                // -1 is opaque white as an RGB int, and anchor 3 (HCENTER | VCENTER) centers the
                // logo.
                g.setColor(-1);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(this.logoImages[this.logoIndex], GameState.centerX, GameState.centerY, 3);
                // With logoFrameDelay 20, the 21st paint of a logo resets the timer and either
                // frees that logo and moves to the next, or, after the last one, drops the array
                // and goes to the sound prompt. Two logos take 42 paints in all.
                if (this.logoTimer < MainMenuScene.logoFrameDelay) {
                    ++this.logoTimer;
                    return;
                }
                this.logoTimer = 0;
                if (this.logoIndex < MainMenuScene.logoCount - 1) {
                    this.logoImages[this.logoIndex] = null;
                    ++this.logoIndex;
                    return;
                }
                this.logoImages = null;
                MainMenuScene.state = 2;
                return;
            }
            case 2: {
                // Black background; the lines use anchor 65 (HCENTER | BASELINE) and are spaced
                // two line heights apart around the center.
                g.setColor(-16777216);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(-1);
                g.drawString("\u5f00\u542f\u6216\u5173\u95ed\u58f0\u97f3", GameState.centerX, GameState.centerY - GameState.lineHeight * 2, 65);
                g.setColor(16711680);
                g.drawString("\u5efa\u8bae\u5173\u95ed\u97f3\u4e50", GameState.centerX, GameState.centerY, 65);
                g.drawString("\u6e38\u620f\u66f4\u6d41\u7545", GameState.centerX, GameState.centerY + GameState.lineHeight * 2, 65);
                g.setColor(-1);
                // Labels at the bottom corners: anchor 36 is LEFT | BOTTOM and 40 is RIGHT |
                // BOTTOM.
                g.drawString("\u5f00\u542f", 0, GameState.screenHeight, 36);
                g.drawString("\u5173\u95ed", GameState.screenWidth, GameState.screenHeight, 40);
                return;
            }
            case 3: {
                switch (MainMenuScene.subState) {
                    case 0: {
                        if (!this.introStarted) {
                            // Until the intro animation is done, every paint calls spawn for
                            // sequence menuSelection[0] + 1 and recomputes the default highlight.
                            if (this.mainSprite.isDone()) {
                                this.introStarted = true;
                                this.introPending = true;
                                MainMenuScene.animDone = true;
                            }
                            // This applies only while button 0 is selected. With slots [false,
                            // true, false], slot 0 keeps button 0, slot 1 switches to button 1
                            // with action frameTable[1] = 1, and slot 2 is skipped because
                            // menuSelection[2] is no longer 0. So any existing save makes button 1
                            // the default.
                            for (int i = 0; i < GameState.slotExists.length; ++i) {
                                if (MainMenuScene.menuSelection[2] == 0) {
                                    if (GameState.slotExists[i]) {
                                        MainMenuScene.menuSelection[2] = 1;
                                        MainMenuScene.menuSelection[0] = this.frameTable[MainMenuScene.menuSelection[2]];
                                    } else {
                                        MainMenuScene.menuSelection[2] = 0;
                                        MainMenuScene.menuSelection[0] = this.frameTable[MainMenuScene.menuSelection[2]];
                                    }
                                }
                            }
                            this.mainSprite.spawn(this.mainSprite.cells, 0, MainMenuScene.menuSelection[0] + 1, 0, 0, 1, 1, -1, this.mainSprite, 0);
                        } else if (this.introPending) {
                            this.mainSprite.draw(g, 2, GameState.centerX, GameState.centerY);
                            this.mainSprite.update();
                        } else {
                            Sprite.drawFrame(this.mainSprite.cells[0], GameState.centerX, GameState.centerY, g, this.mainSprite);
                        }
                        if (this.confirmDelete) {
                            this.saveSprite.frame(0).draw(g, GameState.centerX, GameState.centerY);
                            // The text is clipped to saveRects[0] and moves up one pixel per
                            // paint. Past 50, textTick jumps to -80, so the text comes back in 80
                            // px below the box top; one cycle lasts 131 paints.
                            g.setClip(GameState.centerX + this.saveRects[0].x, GameState.centerY + this.saveRects[0].y, this.saveRects[0].width, this.saveRects[0].height);
                            g.setColor(16777215);
                            final String[] lines = ResourceLoader.wrapText(GameState.font, "\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u53ef\u80fd\u4f1a\u8986\u76d6\u539f\u6709\u5b58\u6863,\u662f\u5426\u7ee7\u7eed\uff01", this.saveRects[0].width);
                            ++this.textTick;
                            if (this.textTick > 50) {
                                this.textTick = -80;
                            }
                            for (int j = 0; j < lines.length; ++j) {
                                g.drawString(lines[j], GameState.centerX + this.saveRects[0].x, GameState.centerY + this.saveRects[0].y + j * GameState.lineHeight - this.textTick, 0);
                            }
                            // The full-screen clip is restored so that later drawing is not
                            // confined to the box.
                            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        // The panel frame follows the selected slot, for example frame 5 for slot
                        // 1. Each slot line is top-centered (anchor 17) and shows slotInfo when a
                        // save exists, otherwise slotNames.
                        this.slotSprite.frame(this.saveSlot + 4).draw(g, GameState.centerX, GameState.centerY);
                        g.setFont(GameState.font);
                        g.setColor(0);
                        for (int k = 0; k < GameState.saveSlotCount; ++k) {
                            if (!GameState.slotExists[k]) {
                                g.drawString(GameState.slotNames[k], GameState.centerX, this.slotRects[k].y + GameState.centerY, 17);
                            } else {
                                g.drawString(GameState.slotInfo[k], GameState.centerX, this.slotRects[k].y + GameState.centerY, 17);
                            }
                        }
                        break;
                    }
                    case 2: {
                        g.setColor(0);
                        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.setFont(GameState.font);
                        g.setColor(16777215);
                        // Wrapped to the screen width minus 20, which leaves 10 px on each side,
                        // and drawn top-centered one line height apart.
                        final String[] lines = ResourceLoader.wrapText(GameState.font, "\u8fdb\u884c\u8054\u7f51\u64cd\u4f5c\u5c06\u81ea\u52a8\u5173\u95ed\u6e38\u620f\u7a0b\u5e8f\uff0c\u662f\u5426\u7ee7\u7eed?", GameState.screenWidth - 20);
                        final int top = (GameState.screenWidth - lines.length * GameState.lineHeight) >> 1;
                        for (int k = 0; k < lines.length; ++k) {
                            g.drawString(lines[k], GameState.centerX, k * GameState.lineHeight + top, 17);
                        }
                        // The two labels sit 5 px in from the bottom corners.
                        g.drawString("\u662f", 5, GameState.screenHeight - 5, 36);
                        g.drawString("\u5426", GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
                        break;
                    }
                    case 4: {
                        // Two fills make a 2 px frame: the whole screen in one color, then an
                        // inset rectangle in another.
                        g.setColor(15196705);
                        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.setColor(8189927);
                        g.fillRect(2, 2, GameState.screenWidth - 4, GameState.screenHeight - 4);
                        g.setColor(0);
                        g.drawString("QQ\u6e38\u620f\u699c\u5355", GameState.screenWidth / 2, 20, 17);
                        g.drawString("QQ\u793e\u533a", 5, GameState.screenHeight - 5, 36);
                        g.drawString("\u8fd4\u56de", GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
                        break;
                    }
                    case 5: {
                        g.setColor(-16777216);
                        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        if (GameState.isSoundOn) {
                            this.optionSprite.frame(0).draw(g, GameState.centerX, GameState.centerY);
                        } else {
                            this.optionSprite.frame(1).draw(g, GameState.centerX, GameState.centerY);
                        }
                        break;
                    }
                    case 6: {
                        // The title is drawn at helpRects[0] and the body is clipped to
                        // helpRects[1], scrolling up 2 px per paint. Past 200, the offset jumps to
                        // -280, so the text comes back in 280 px below the area top; a full cycle
                        // is 241 paints.
                        this.infoSprite.frame(0).draw(g, GameState.centerX, GameState.centerY);
                        g.setFont(GameState.font);
                        g.setColor(16777215);
                        DrawUtil.drawText(g, "\u5e2e\u52a9", GameState.centerX + this.helpRects[0].x, GameState.centerY + this.helpRects[0].y, 14, 14, 10, 0, 0, this.helpRects[1].width);
                        g.setClip(GameState.centerX + this.helpRects[1].x, GameState.centerY + this.helpRects[1].y, this.helpRects[1].width, this.helpRects[1].height);
                        this.scrollOffset += 2;
                        if (this.scrollOffset > 200) {
                            this.scrollOffset = -280;
                        }
                        for (int k = 0; k < this.helpLines.length; ++k) {
                            g.drawString(this.helpLines[k], GameState.centerX + this.helpRects[1].x, GameState.centerY + this.helpRects[1].y + k * GameState.lineHeight - this.scrollOffset, 0);
                        }
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        break;
                    }
                    case 7: {
                        // Same layout and scrolling as subState 6, using aboutLines.
                        this.infoSprite.frame(0).draw(g, GameState.centerX, GameState.centerY);
                        g.setFont(GameState.font);
                        g.setColor(16777215);
                        DrawUtil.drawText(g, "\u5173\u4e8e", GameState.centerX + this.helpRects[0].x, GameState.centerY + this.helpRects[0].y, 14, 14, 10, 0, 0, this.helpRects[1].width);
                        g.setClip(GameState.centerX + this.helpRects[1].x, GameState.centerY + this.helpRects[1].y, this.helpRects[1].width, this.helpRects[1].height);
                        this.scrollOffset += 2;
                        if (this.scrollOffset > 200) {
                            this.scrollOffset = -280;
                        }
                        for (int k = 0; k < this.aboutLines.length; ++k) {
                            g.drawString(this.aboutLines[k], GameState.centerX + this.helpRects[1].x, GameState.centerY + this.helpRects[1].y + k * GameState.lineHeight - this.scrollOffset, 0);
                        }
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        break;
                    }
                    case 8: {
                        // The exit prompt is drawn over the current picture without clearing the
                        // background first.
                        g.setColor(16777215);
                        g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", GameState.centerX, GameState.centerY - GameState.lineHeight, 17);
                        g.drawString("\u662f", 0, GameState.screenHeight, 36);
                        g.drawString("\u5426", GameState.screenWidth, GameState.screenHeight, 40);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * The title keeps nothing in a save.
     */
    @Override
    public final void save(final SaveWriter out) {
    }

    @Override
    public final void load(final DataInputStream dataInputStream) {
    }

    static {
        // menuSelection starts as all zeros, so button 0 and action 0 are selected until paint()
        // picks a default from the saves.
        MainMenuScene.state = 0;
        MainMenuScene.subState = 0;
        MainMenuScene.logoCount = 2;
        MainMenuScene.logoFrameDelay = 20;
        MainMenuScene.menuSelection = new int[3];
    }
}
