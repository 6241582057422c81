/*
 * Draws a string anchored at its horizontal centre and top edge, shifted by the gap values.
 */
package app.rpg2.util;

import javax.microedition.lcdui.Graphics;

/**
 * Text in a title box: the text is centred over width, below the box's top border.
 */
public final class DrawUtil {
    public static void drawText(Graphics g, String text, int x, int y, int left, int top, int charWidth, int gapX, int gapY, int width) {
        // With x 10, width 100, top 20, y 0 and both gaps 0, the text is centred at 60 with its
        // top at 10.
        g.drawString(text, x + width / 2 + gapX, y + top / 2 + gapY, Graphics.HCENTER | Graphics.TOP);
    }
}
