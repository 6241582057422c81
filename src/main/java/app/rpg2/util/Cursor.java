/*
 * A mutable pair of public coordinates with no checks; callers set both fields directly.
 */
package app.rpg2.util;

/**
 * A touch point in game coordinates; -1,-1 when there is none.
 */
public final class Cursor {
    public int x, y;

    public Cursor(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
