/*
 * Parses a map file line by line into tile rows, triggers and the actor chain, then draws what the
 * camera shows and writes or reads back a save record. open() always starts from release(), so
 * nothing of the previous map survives in the chain, the triggers or the scene's actor list.
 * save() and load() must keep the same field order, and load() relies on the same file giving the
 * same ids. The camera x,y is the map pixel at the screen's top-left.
 */
package game.scene.map;

import app.rpg.Enemy;
import app.rpg2.GameState;
import app.rpg2.data.EnemyInfo;
import app.rpg2.scene.actor.Actor;
import app.rpg2.scene.actor.ActorChain;
import app.rpg2.scene.actor.Chest;
import app.rpg2.util.ResourceLoader;
import app.save.SaveWriter;

import game.scene.MapScene;
import game.scene.trigger.Trigger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map the heroes walk, read from /rpg/map/&lt;name&gt;.map:
 * <pre>
 * tiles                     then one line of digits per tile row (0 ground, 1 wall, 4 grass), then
 * end
 * door X Y W H MAP TX TY    an area (in tiles) that takes the hero to tile TX,TY of another map
 * script X Y W H NAME       an area that runs /rpg/script/NAME (an NPC's words, an event)
 * enemy TYPE TX TY [SCRIPT] an enemy of the definition TYPE; SCRIPT overrides its death script
 * effect TYPE LEVEL PARAM   the map's weather (MapScene.setEffect: 1 rain, 3 fog)
 * chest TX TY TYPE AMOUNT COST FLAG   a chest: walking into it offers TYPE (-1 gold, 0-5 a supply,
 *                           6+ equipment item TYPE-6) times AMOUNT for COST gold (0 free); opening it
 *                           sets GameState.collectedFlags[FLAG], and a chest whose flag is set is gone
 * </pre>
 * It keeps the camera, the actors in drawing order and the triggers. The enemies and chests get
 * the ids 1, 2, ... in the order of their lines; a saved map remembers which of them are gone.
 */
public final class MapData {
    public static final int TILE = 32;
    /**
     * The table is indexed by tile value modulo its length, so values past the last colour wrap
     * around; a tile value of 7 draws like 2.
     */
    private static final int[] TILE_COLORS = { 0x2e5a2e, 0x6a6a6a, 0x8a7a4a, 0x3a3a6a, 0x4a8a3a };
    /** A fight is going on on this map. */
    public static boolean inBattle;
    public final MapScene scene;
    /** The file name, "&lt;level name&gt;.map". */
    public String mapName = "";
    public int x, y;
    public boolean frozen;
    /** The camera is held on a point (an enemy's multi-hit); unlike frozen, every actor goes on. */
    public boolean held;
    public ActorChain actorList = new ActorChain();
    public Vector triggers = new Vector();
    public int[][] tiles = new int[0][0];
    /** How many actors the map file placed (ids 1..placed). */
    private int placed;

    public MapData(MapScene scene) {
        this.scene = scene;
    }

    public int width() {
        return tiles.length == 0 ? 0 : tiles[0].length * TILE;
    }

    public int height() {
        return tiles.length * TILE;
    }

    /** Gets the map ready for the scene: nothing is loaded until a map is opened. */
    public void init() {
        // frozen is reset here and not in release(), so it carries over when another map is
        // opened.
        frozen = false;
    }

    public void release() {
        held = false;
        actorList = new ActorChain();
        triggers.removeAllElements();
        // The scene's own actor list is emptied too, so it never keeps actors of the previous map.
        scene.actors.removeAllElements();
    }

    /** Loads the named map in place of the current one; the heroes are added by the caller. */
    public void open(String name) {
        release();
        mapName = name + ".map";
        placed = 0;
        // Weather is switched off before parsing, so a map without an effect line has none.
        scene.setEffect(0, 0, 0);
        Vector rows = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ResourceLoader.openStream("/rpg/map/" + mapName), "UTF-8"));
            boolean inTiles = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank and # lines are skipped before the tile check, so they may also sit
                // between tile rows.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\s+");
                if (inTiles) {
                    // Inside a tiles block every other line is a row, even one that starts with a
                    // keyword; only end closes the block.
                    if (line.equals("end")) {
                        inTiles = false;
                    } else {
                        rows.addElement(line);
                    }
                } else if (p[0].equals("tiles")) {
                    inTiles = true;
                } else if (p[0].equals("door")) {
                    triggers.addElement(new Trigger(area(p), p[5], Integer.parseInt(p[6]), Integer.parseInt(p[7])));
                } else if (p[0].equals("script")) {
                    triggers.addElement(new Trigger(area(p), null, 0, 0).runs(p[5]));
                } else if (p[0].equals("enemy")) {
                    int type = Integer.parseInt(p[1]);
                    // Without a SCRIPT field the enemy uses the death script of its definition in
                    // GameState.enemies.
                    String script = p.length > 4 ? p[4] : GameState.enemies[type].deathScript;
                    Enemy e = new Enemy(scene, type, scene.screenHelper, null, this, new EnemyInfo(script));
                    // The enemy is placed at the centre of its tile, so tile 3,2 becomes 112,80.
                    e.setPosition(Integer.parseInt(p[2]) * TILE + TILE / 2, Integer.parseInt(p[3]) * TILE + TILE / 2);
                    // The pre-increment makes the first placed actor id 1, which matches the
                    // 1..placed loop in save().
                    e.id = ++placed;
                    actorList.add(e);
                } else if (p[0].equals("chest")) {
                    Chest c = new Chest(Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]), Integer.parseInt(p[6]));
                    c.posX = Integer.parseInt(p[1]) * TILE + TILE / 2;
                    c.posY = Integer.parseInt(p[2]) * TILE + TILE / 2;
                    c.id = ++placed;
                    actorList.add(c);
                } else if (p[0].equals("effect")) {
                    scene.setEffect(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                }
            }
            in.close();
        } catch (IOException e) {
            // A missing or unreadable file is only logged. The map keeps the triggers and actors
            // read before the failure and builds the tile rows collected so far.
            System.out.println("map " + name + ": " + e);
        }
        tiles = new int[rows.size()][];
        for (int r = 0; r < tiles.length; r++) {
            String row = (String) rows.elementAt(r);
            // Rows may differ in length. width() uses only the first row, while isTile checks each
            // row's own length.
            tiles[r] = new int[row.length()];
            for (int c = 0; c < row.length(); c++) {
                // Each character becomes its digit value, so the row 0141 gives 0, 1, 4, 1.
                tiles[r][c] = row.charAt(c) - '0';
            }
        }
    }

    private static int[] area(String[] p) {
        // Tile units become pixels, so door 2 3 1 2 gives an area at 64,96 of size 32 by 64.
        return new int[] { Integer.parseInt(p[1]) * TILE, Integer.parseInt(p[2]) * TILE, Integer.parseInt(p[3]) * TILE, Integer.parseInt(p[4]) * TILE };
    }

    public boolean isTile(int tx, int ty, int type) {
        // A point outside the map counts as no match instead of failing, so callers may probe past
        // the edges.
        return ty >= 0 && ty < tiles.length && tx >= 0 && tx < tiles[ty].length && tiles[ty][tx] == type;
    }

    /** Puts the camera so that map point px,py is at the screen centre, kept inside the map. */
    public void centerOn(int px, int py) {
        // Clamped to 0 and width - screenWidth. On a map narrower than the screen that upper bound
        // is negative and max sets the camera to 0; draw() leaves the uncovered part black.
        x = Math.max(0, Math.min(px - GameState.centerX, width() - GameState.screenWidth));
        y = Math.max(0, Math.min(py - GameState.centerY, height() - GameState.screenHeight));
    }

    /** Follows the player unless the camera is held on a point. */
    public void updateCamera() {
        if (!frozen && !held && GameState.player != null) {
            centerOn(GameState.player.posX, GameState.player.posY);
        }
    }

    /** Holds the camera on a point while an enemy's multi-hit plays; releaseHold() lets it go. */
    public void attachAt(int px, int py) {
        held = true;
        centerOn(px, py);
    }

    public void releaseHold() {
        held = false;
    }

    public void refresh() {
        updateCamera();
    }

    /** Draws the tiles in view, the NPC and event areas, the actors, then the scene's weather and HUD when withHud is set. */
    public void draw(Graphics g, boolean withHud) {
        g.setColor(0);
        // Clearing to black first covers whatever lies outside the map, as on maps smaller than
        // the screen.
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Only visible tiles are filled. With camera y 100 the rows start at 3 and go on while
        // ty*32 is below 460, so up to row 14.
        for (int ty = Math.max(0, y / TILE); ty < tiles.length && ty * TILE < y + GameState.screenHeight; ty++) {
            for (int tx = Math.max(0, x / TILE); tx < tiles[ty].length && tx * TILE < x + GameState.screenWidth; tx++) {
                g.setColor(TILE_COLORS[tiles[ty][tx] % TILE_COLORS.length]);
                // Filling one pixel less than TILE leaves a dark grid line between tiles.
                g.fillRect(tx * TILE - x, ty * TILE - y, TILE - 1, TILE - 1);
            }
        }
        for (int i = 0; i < triggers.size(); i++) {
            ((Trigger) triggers.elementAt(i)).draw(g, x, y);
        }
        // each actor paints itself, hidden or not (the hero shows itself again from paint)
        for (Actor a = actorList.head; a != null; a = a.next) {
            // Chain order is drawing order, so actors later in the chain are painted over earlier
            // ones.
            a.paint(g, x, y);
        }
        if (withHud) {
            scene.drawEffect(g);
            scene.drawHUD(g);
        }
    }

    /** Writes which map, the camera, where the player stands and the ids of the placed actors that are gone. */
    public void save(SaveWriter out) {
        // The field order here is the record layout that load() reads back: name, camera x and y,
        // player x, y and facing, the count of gone ids, then the ids.
        out.writeString(mapName);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(GameState.player.posX);
        out.writeInt(GameState.player.posY);
        out.writeInt(GameState.player.facing);
        Vector gone = new Vector();
        for (int id = 1; id <= placed; id++) {
            Actor a = actorList.find(id);
            // An id is gone when the chain no longer holds it or its actor is inactive. With
            // placed 5, a removed chest 2 and an inactive enemy 4, the count written is 2,
            // followed by 2 and 4.
            if (a == null || !a.active) {
                gone.addElement(Integer.valueOf(id));
            }
        }
        out.writeInt(gone.size());
        for (int i = 0; i < gone.size(); i++) {
            out.writeInt(((Integer) gone.elementAt(i)).intValue());
        }
    }

    /** Opens the saved map again without what is gone from it, and puts the heroes and the camera back. */
    public void load(DataInputStream in) throws IOException {
        String name = in.readUTF();
        // The fields are read in save()'s order. The gone ids follow and are applied only after
        // open() has rebuilt the actors they refer to.
        int camX = in.readInt(), camY = in.readInt(), px = in.readInt(), py = in.readInt(), facing = in.readInt();
        // open() appends .map again, so the saved suffix is cut off first; town.map is opened as
        // town.
        open(name.substring(0, name.length() - ".map".length()));
        for (int n = in.readInt(); n > 0; n--) {
            Actor a = actorList.find(in.readInt());
            if (a != null) {
                // The actor is removed from both the chain and the scene's list, and unknown ids
                // are skipped. A removed actor is no longer found, so the next save() still writes
                // it as gone.
                actorList.remove(a);
                scene.actors.removeElement(a);
            }
        }
        scene.updateHeroesPos(px, py);
        scene.resetHeroes(actorList);
        GameState.player.setFacing(facing);
        GameState.player.cameraFocus = true;
        GameState.mapActive = true;
        // The saved camera is put back last, rather than recentred on the player.
        x = camX;
        y = camY;
    }
}
