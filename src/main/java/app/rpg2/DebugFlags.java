/*
 * Holds the game's global settings as mutable static fields with built-in defaults, plus the fonts
 * and metrics created once when the class loads.
 */
package app.rpg2;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Settings read from /rpg/setting.ini (file names of the definition tables, the start script and
 * position, debug switches), the frame interval, and the fonts with their metrics.
 */
public class DebugFlags {
    public static String itemFile = "item";
    public static String enemyFile = "enemy";
    public static String missionFile = "mission";
    public static String npcFile = "npc";
    public static String boxFile = "box";
    public static String taskFile = "task";
    public static String mapLinkFile = "mapLink";
    public static String roleEmoFile = "roleEmo";
    public static String mapFile = "map";
    public static String initScript = "init";
    public static String boxSprite = "box";
    public static int initX;
    public static int initY;
    /** Milliseconds per frame. */
    public static int frameInterval = 85;
    public static boolean debugOn;
    public static boolean debugTrace;
    public static boolean debugVerbose;
    public static boolean verbose;
    public static boolean showTriggers;
    public static boolean logSaves;
    public static boolean usePng;
    public static boolean forceBattle;
    /**
     * A raw Hashtable, so keys and values come back as Object and need casts.
     */
    public static Hashtable settings = new Hashtable();
    public static String dialogTitle;
    public static String dialogText;
    public static String dialogButton;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Both metrics are measured once, from the medium font, at class load; assigning another font
     * later leaves them unchanged.
     */
    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('\u4e2d');
}
