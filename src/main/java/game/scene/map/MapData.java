package game.scene.map;

import app.rpg2.GameState;
import app.rpg2.scene.actor.Actor;
import app.rpg2.scene.actor.ActorChain;
import app.save.InputEvent;

import game.scene.MapScene;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map the heroes walk: its tiles, camera, actors and triggers.
 */
public final class MapData {
    public static final int TILE = 32;
    /** A fight is going on on this map. */
    public static boolean inBattle;
    public final MapScene scene;
    public String mapName = "";
    public int x, y;
    public boolean frozen;
    public ActorChain actorList = new ActorChain();
    public Vector triggers = new Vector();
    public int[][] tiles = new int[0][0];

    public MapData(MapScene scene) {
        this.scene = scene;
    }

    public int width() {
        return tiles.length == 0 ? GameState.screenWidth : tiles[0].length * TILE;
    }

    public int height() {
        return tiles.length * TILE;
    }

    public void init() {
    }

    public void release() {
        actorList = new ActorChain();
        triggers.removeAllElements();
    }

    public boolean isTile(int tx, int ty, int type) {
        return ty >= 0 && ty < tiles.length && tx >= 0 && tx < tiles[ty].length && tiles[ty][tx] == type;
    }

    /** Puts the camera so that map point px,py is at the screen centre, kept inside the map. */
    public void centerOn(int px, int py) {
        x = Math.max(0, Math.min(px - GameState.centerX, width() - GameState.screenWidth));
        y = Math.max(0, Math.min(py - GameState.centerY, height() - GameState.screenHeight));
    }

    public void updateCamera() {
        if (GameState.player != null) {
            centerOn(GameState.player.posX, GameState.player.posY);
        }
    }

    /** Holds the camera on a point while an enemy's multi-hit plays; reset() lets it go. */
    public void attachAt(int px, int py) {
        frozen = true;
        centerOn(px, py);
    }

    public void reset() {
        frozen = false;
    }

    public void refresh() {
        updateCamera();
    }

    public void draw(Graphics g, boolean withActors) {
        g.setColor(0x204020);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        for (int ty = 0; ty < tiles.length; ty++) {
            for (int tx = 0; tx < tiles[ty].length; tx++) {
                int t = tiles[ty][tx];
                g.setColor(t == 1 ? 0x606060 : t == 4 ? 0x3a6a8a : 0x2e5a2e);
                g.fillRect(tx * TILE - x, ty * TILE - y, TILE - 1, TILE - 1);
            }
        }
        for (Actor a = actorList.head; withActors && a != null; a = a.next) {
            if (a.visible) {
                a.paint(g, x, y);
            }
        }
    }

    public void save(InputEvent out) {
        out.writeString(mapName);
        out.writeInt(x);
        out.writeInt(y);
    }

    public void load(DataInputStream in) throws IOException {
        mapName = in.readUTF();
        x = in.readInt();
        y = in.readInt();
    }
}
