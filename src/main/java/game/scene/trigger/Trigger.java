package game.scene.trigger;

import game.scene.MapScene;
import game.sprite.Cell;

/**
 * An area of a map (in map coordinates) that does something when the current hero enters it.
 */
public final class Trigger {
    public Cell bounds;

    public Trigger(int x, int y, int w, int h) {
        bounds = new Cell(x, y, w, h, 0, null);
    }

    /** Fires when the current hero stands in the area; returns whether it fired. */
    public boolean check(MapScene scene) {
        return false;
    }
}
