/*
 * Creates the effect sprite on the first call only; later calls keep the one already in
 * GameState.effectSprite.
 */
package app.rpg;

import app.rpg2.GameState;
import game.sprite.Sprite;

/**
 * Loads what the map screens share: the sprite of the level-up and hit effects.
 */
public final class Resources {
    public static void load() {
        if (GameState.effectSprite == null) {
            GameState.effectSprite = new Sprite("/rpg/sprite/A_00");
        }
    }
}
