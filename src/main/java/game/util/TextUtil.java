/*
 * Passes text to Graphics.drawString, giving an empty string in place of null.
 */
package game.util;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a line of text in the current colour and font.
 */
public final class TextUtil {
    public static void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text == null ? "" : text, x, y, anchor);
    }
}
