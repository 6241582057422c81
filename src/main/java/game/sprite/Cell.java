/*
 * A rectangle with a colour and an optional word, drawn at an offset from a given point; Frame
 * draws lists of them.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

/**
 * One rectangle of a sprite frame, relative to the point the frame is drawn at. It is drawn as
 * a solid placeholder shape in its colour, with its word centred on it; a cell without colour
 * is only a touch area.
 */
public final class Cell {
    public int x, y, width, height;
    public int color;
    /** 0 for a plain cell. */
    public int kind;
    public String text;

    public Cell(int x, int y, int width, int height, int color, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.color = color;
        this.text = text;
    }

    public void draw(Graphics g, int px, int py) {
        // Colour 0 fills nothing, leaving only the rectangle for touches and the word.
        if (color != 0) {
            g.setAColor(color);
            g.fillRect(px + x, py + y, width, height);
        }
        if (text != null) {
            // dark words on light cells, light words on dark ones
            int c = color;
            // The weights 3, 6 and 1 give at most 2550: white scores 2550 and gets black words,
            // while pure red scores 765 and gets white ones; the alpha byte is masked off.
            int lum = ((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff);
            g.setColor(color != 0 && lum > 1280 ? 0 : 0xffffff);
            g.drawString(text, px + x + width / 2, py + y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
