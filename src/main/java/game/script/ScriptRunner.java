package game.script;

import app.rpg2.GameCanvas;

/**
 * Starts play on a named map at a position.
 */
public final class ScriptRunner {
    public static void startScript(GameCanvas game, String mapName, int x, int y) {
    }
}
