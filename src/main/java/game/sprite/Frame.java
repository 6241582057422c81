/*
 * An ordered cell array drawn at one shared origin, so later cells cover earlier ones.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

/**
 * One still picture of a sprite: its cells in drawing order.
 */
public final class Frame {
    final Cell[] list;

    Frame(Cell[] list) {
        this.list = list;
    }

    /**
     * Hands out the array itself, not a copy.
     */
    public Cell[] cells() {
        return list;
    }

    public Cell getCell(int i) {
        return list[i];
    }

    /** Cells from..to, both included. */
    public Cell[] cellRange(int from, int to) {
        // from 2 and to 4 give three cells; the Cell objects are shared with this frame.
        Cell[] r = new Cell[to - from + 1];
        System.arraycopy(list, from, r, 0, r.length);
        return r;
    }

    public void draw(Graphics g, int x, int y) {
        for (int i = 0; i < list.length; i++) {
            list[i].draw(g, x, y);
        }
    }
}
