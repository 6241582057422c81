/*
 * Holds a sprite's action array; Sprite fills at least 128 entries.
 */
package game.sprite;

/**
 * The animations of a sprite, indexed by action number.
 */
public final class ActionTable {
    public Action[] actions;
}
