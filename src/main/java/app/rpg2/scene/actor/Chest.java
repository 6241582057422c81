/*
 * Keeps a chest actor that checks the current hero's tile on every update. Its paint and its
 * prompt both depend on canInteract, so once its flag is set or active is cleared it disappears
 * and stops offering at the same moment.
 */
package app.rpg2.scene.actor;

import app.rpg2.DebugFlags;
import app.rpg2.GameState;

import game.scene.map.MapData;
import game.sprite.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * A chest on a map (a "chest" line of the map file), drawn with the sprite setting.ini's boxSpr
 * names. Walking into its tile opens the map's chest prompt with its reward, cost and id; it is
 * gone once its treasure flag (GameState.collectedFlags) is set or the prompt hid it.
 */
public final class Chest extends Actor {
    private final Sprite sprite = new Sprite("/rpg/sprite/" + DebugFlags.boxSprite);
    private final int type, amount, cost;
    /** The entry of GameState.collectedFlags that opening it sets. */
    public final int flag;
    /** Starts set: a hero placed on the map standing on its tile has not stepped onto it. */
    private boolean inside = true;

    /** The reward type (-1 gold, 0-5 a supply, 6+ equipment), its amount and the cost in gold, as MapScene.setPrompt takes them. */
    public Chest(int type, int amount, int cost, int flag) {
        this.type = type;
        this.amount = amount;
        this.cost = cost;
        this.flag = flag;
    }

    /** Opens the prompt once each time the current hero steps onto the chest's tile. */
    public void update(MapData map) {
        Actor hero = map.scene.currentHero();
        // Positions are in pixels, so dividing by TILE compares tiles. A hero at 100,70 is on tile
        // 3,2, which is the same tile as a chest placed at 112,80.
        boolean in = hero.posX / MapData.TILE == posX / MapData.TILE && hero.posY / MapData.TILE == posY / MapData.TILE;
        if (in && !inside && canInteract() && hero.canInteract()) {
            // The prompt is given the actor id, not the flag.
            map.scene.setPrompt(type, amount, cost, id);
        }
        // This is updated even while the chest cannot be opened. A hero already standing on it
        // when it becomes available must step off and back on.
        inside = in;
    }

    public void paint(Graphics g, int x, int y) {
        if (canInteract()) {
            sprite.draw(g, posX - x, posY - y);
        }
    }

    public boolean canInteract() {
        return active && !GameState.collectedFlags[flag];
    }
}
