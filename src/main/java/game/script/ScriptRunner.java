/*
 * One static step used by doors and by the script map command: scene, then map data, then heroes,
 * then camera, each in turn building on the one before.
 */
package game.script;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;

import game.scene.MapScene;
import game.scene.map.MapData;

/**
 * Starts play on a named map at a tile position: the map scene is entered if it isn't the current
 * one, the map is loaded, and the heroes are placed on it with the camera on the leader.
 */
public final class ScriptRunner {
    public static void enterMap(GameCanvas game, String mapName, int tileX, int tileY) {
        MapScene scene = game.mapScene;
        if (game.current != scene) {
            game.switchScene(scene, -1, true, true, true);
        }
        MapData map = scene.mapData;
        map.open(mapName);
        // Tile to pixel: tile t becomes t * TILE + TILE / 2, the middle of that tile.
        scene.updateHeroesPos(tileX * MapData.TILE + MapData.TILE / 2, tileY * MapData.TILE + MapData.TILE / 2);
        scene.resetHeroes(map.actorList);
        GameState.player.cameraFocus = true;
        GameState.mapActive = true;
        // Runs last because it centres on the player's new position.
        map.centerOn(GameState.player.posX, GameState.player.posY);
    }
}
