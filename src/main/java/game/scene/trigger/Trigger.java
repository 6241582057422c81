/*
 * Map-pixel rectangles that fire when the current hero moves from outside to inside them. A door
 * sends him to another map through ScriptRunner.enterMap; a script area compiles and runs a named
 * script through ScriptEngine. check is called with the scene and keeps the previous in-or-out
 * answer in a flag, so it fires once per entry and only again after the hero has left. draw paints
 * each area at a camera offset, and picks its look from the target map or the script name.
 */
package game.scene.trigger;

import app.rpg2.GameState;
import app.rpg2.scene.actor.Actor;

import game.scene.MapScene;
import game.script.ScriptRunner;
import game.sprite.Cell;

import javax.microedition.lcdui.Graphics;

import script.ScriptEngine;

/**
 * An area of a map (in map pixels) that fires once each time the current hero walks into it: a
 * door takes him to another map, a script area runs its script (an NPC's words, an event).
 */
public final class Trigger {
    /**
     * Only its x, y, width and height are read; it is built without colour or word.
     */
    public Cell bounds;
    private final String target;
    private final int targetX, targetY;
    private String script;
    /** Starts set: a hero placed on the map standing in the area has not walked into it. */
    private boolean inside = true;

    /**
     * area holds x, y, width and height in that order; a null target makes a script area, whose
     * script comes from runs.
     */
    public Trigger(int[] area, String target, int targetX, int targetY) {
        bounds = new Cell(area[0], area[1], area[2], area[3], 0, null);
        this.target = target;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Returns this, so construction and the script name chain in one expression.
     */
    public Trigger runs(String scriptName) {
        script = scriptName;
        return this;
    }

    /** Fires when the current hero has just entered the area; returns whether it fired. */
    public boolean check(MapScene scene) {
        Actor hero = scene.currentHero();
        // Half-open test: with x 100 and width 40 the hero is inside for posX 100 to 139.
        boolean in = hero.posX >= bounds.x && hero.posX < bounds.x + bounds.width
                && hero.posY >= bounds.y && hero.posY < bounds.y + bounds.height;
        boolean entered = in && !inside;
        // Updated even when nothing fires, so leaving the area arms it again.
        inside = in;
        if (!entered) {
            return false;
        }
        // A target wins over a script, so a door never runs one.
        if (target != null) {
            ScriptRunner.enterMap(scene.game, target, targetX, targetY);
        } else {
            ScriptEngine.execute(ScriptEngine.compile("/rpg/script/" + script, hero, true));
        }
        return true;
    }

    /**
     * Doors show as dark openings. A script area shows as what its script makes it: the way to the
     * world map (to_world) as a sand-coloured road patch, a battle map's camp (won0..won9) as a
     * purple block, the save point (save_point) as a teal block, each with its word; any other (an
     * NPC's words) as a figure with a mark.
     */
    public void draw(Graphics g, int camX, int camY) {
        // Map to screen: x 500 with camX 480 is drawn at 20.
        int px = bounds.x - camX, py = bounds.y - camY;
        if (target != null) {
            g.setColor(0x201008);
            g.fillRect(px, py, bounds.width, bounds.height);
        } else if (script.equals("to_world") || script.startsWith("won") || script.equals("save_point")) {
            boolean camp = script.startsWith("won"), save = script.equals("save_point");
            g.setColor(camp ? 0x6a2a8a : save ? 0x1a7a7a : 0xd8b060);
            g.fillRect(px + 2, py + 2, bounds.width - 4, bounds.height - 4);
            g.setColor(camp || save ? 0xffffff : 0);
            g.drawString(camp ? "敌营" : save ? "存档" : "大地图", px + bounds.width / 2, py + bounds.height / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(0x3070c0);
            // A body 20 by 36 centred on the area, with a head 6 by 10 above it.
            g.fillRect(px + bounds.width / 2 - 10, py + bounds.height / 2 - 20, 20, 36);
            g.setColor(0xffe040);
            g.fillRect(px + bounds.width / 2 - 3, py + bounds.height / 2 - 34, 6, 10);
        }
    }
}
