/*
 * Actors are chained through prev and next into a doubly linked list; subclasses supply update and
 * paint, and the flags default to an active, visible, moving actor.
 */
package app.rpg2.scene.actor;

import game.scene.map.MapData;

import javax.microedition.lcdui.Graphics;

/**
 * Something that lives on a map: a link in the map's actor chain, with its kind (3 = enemy),
 * position in map pixels, and per-frame update and paint.
 */
public abstract class Actor {
    /** Sound effects may play (the inverse of GameState.soundOff). */
    public static boolean soundEnabled = true;
    public Actor prev, next;
    public int id;
    public int kind;
    public String name = "";
    public boolean active = true;
    public boolean visible = true;
    public boolean moving = true;
    public boolean cameraFocus;
    public int posX, posY;

    public abstract void update(MapData map);

    /** Paints the actor for a camera at x,y. */
    public abstract void paint(Graphics g, int x, int y);

    /** Whether the actor may fire triggers now. */
    public boolean canInteract() {
        // Here active alone decides; subclasses may override this to add conditions.
        return active;
    }
}
