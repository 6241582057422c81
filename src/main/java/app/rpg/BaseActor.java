package app.rpg;

import app.rpg2.GameState;
import app.rpg2.scene.actor.Actor;

import game.scene.map.MapData;
import game.sprite.Sprite;
import game.view.Background;

import javax.microedition.lcdui.Graphics;

/**
 * What the hero and the enemies share: position and size on the map, facing and movement per
 * direction with the map's bounds and blocking tiles, HP, level, attack and defense, the action
 * state with its timer, the body sprite with its effect slots, and drawing.
 */
public abstract class BaseActor extends Actor {
    /** Facing: 0 down (+y), 1 up (-y), 2 left (-x), 3 right (+x). */
    public static final int DOWN = 0, UP = 1, LEFT = 2, RIGHT = 3;
    /** Tile type that blocks walking. */
    public static final int WALL = 1;
    public int index;
    public Actor leader;
    public Background background;
    /** The map the actor lives on. */
    public MapData stage;
    public int[] hp = new int[2];
    public int maxHp;
    public int level = 1;
    public int attack, defense;
    public byte state;
    public int stateTimer;
    public boolean mirrored;
    public Sprite sprite;
    /** The sprite the effect animations come from. */
    public Sprite animIds;
    public int scale = 1;
    public int width = 32, height = 48;
    public int tileX, tileY;
    public int speedX, speedY;
    public int facing;
    public boolean pendingRest;
    public boolean locked;
    public int unit = 1;
    public int layer = -1;
    public int shapeType;
    public int[][] shapes = new int[0][];
    /** Step per facing, and the x and y scale it is multiplied with. */
    public int[] attackValues = { 4, 4, 4, 4 };
    public int[] stats = { 1, 1 };
    /** Enemy definition index and AI family (0-9). */
    public int enemyType, behavior;
    /** AI state: 0 decide, 1 and 2 hit reactions, 3 wait, 4 play action, 5 death script, 6 gone. */
    public int phase, subPhase;
    /** How far the actor reaches, the first argument of the nearness tests. */
    public int range;
    /** Row of the action scripts being played (-1 none) and the position in it. */
    public int actionId = -1, frameIndex;
    public boolean dirty, busy, attacking, skillReady, finishedA, finishedB, finishedC, needsSync, needsRedraw;
    public int cooldownA, cooldownB, timer;
    public int baseSpeed, baseDamage, weight, maxBase, attackBase, spriteOffset;
    public Effect[] effects;
    public Actor target;
    public int[] dir = new int[2];
    public int[][] actionTable = GameTables.stageStats;
    public int[][][] slots;
    public int actionFrame;
    /** Hero: the level-up popup's step, a pending attack, guard, and the delay before the next action. */
    public int popupIndex;
    public boolean attackPending, guarding;
    public int delay;

    protected BaseActor(int index, Actor leader, Background background, MapData stage) {
        this.index = index;
        this.leader = leader;
        this.background = background;
        this.stage = stage;
    }

    public void init() {
    }

    /** Whether the player is within dx,dy of this actor (reach is added to both). */
    public boolean triggerIfNear(int reach, int dx, int dy) {
        BaseActor p = GameState.player;
        return p != null && p != this && hits(p, dx + reach, dy + reach);
    }

    public boolean isNear(int reach, int dist) {
        return triggerIfNear(reach, dist, dist);
    }

    public void clearTarget() {
        target = null;
        attacking = false;
    }

    /** Rolls a hit on the player: 1 a hit, 0 a miss (the player's dodge). */
    public int rollDamage() {
        BaseActor p = GameState.player;
        if (p == null || app.rpg2.util.ResourceLoader.random(100) < ((PlayerCharacter) p).dodgeRate / 2) {
            return 0;
        }
        p.hp[0] = Math.max(0, p.hp[0] - Math.max(1, attackBase - p.defense));
        return 1;
    }

    /** Faces tx,ty and steps the action script frameData[actionId]; -2 ends it. */
    public void alignTo(byte[][] frameData, int type, int tx, int ty) {
        int dx = tx - posX, dy = ty - posY;
        facing = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN);
        if (actionId >= 0) {
            if (dirty) {
                dirty = false;
                frameIndex = 0;
            }
            if (actionId >= frameData.length || frameIndex >= frameData[actionId].length || frameData[actionId][frameIndex] == -2) {
                actionId = -1;
                busy = false;
            } else {
                busy = true;
                frameIndex++;
            }
        }
    }

    /** dir gets the signs of the way to the player. */
    public void selectDirection(MapData map) {
        BaseActor p = GameState.player;
        dir[0] = p == null ? 0 : Integer.signum(p.posX - posX);
        dir[1] = p == null ? 0 : Integer.signum(p.posY - posY);
    }

    /** Heavier actors step less far. */
    public void setSpeedTier(int w) {
        for (int i = 0; i < attackValues.length; i++) {
            attackValues[i] = Math.max(1, 6 - w);
        }
    }

    public void setActionFrame(int f) {
        actionFrame = f;
    }

    /** The base animation of the special weapon's stance. */
    public int weaponBase() {
        return direction();
    }

    public void setDelay(int d) {
        delay = d;
    }

    /** Where effects over the head are drawn, or 0,0 for none. */
    public int[] headPosition() {
        return new int[] { posX, posY - height };
    }

    /** Screen area x, y, w, h where popup i of the actor shows. */
    public int[] getPopupPos(int i) {
        return new int[] { posX - stage.x - width / 2, posY - stage.y - height - 20 * i, width, 20 };
    }

    public void updateMovement(MapData map) {
        tileX = posX / MapData.TILE;
        tileY = posY / MapData.TILE;
    }

    public int direction() {
        return facing;
    }

    public void setFacing(int d) {
        facing = d;
    }

    public void setLeader(Actor a) {
        leader = a;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        tileX = x / MapData.TILE;
        tileY = y / MapData.TILE;
    }

    public void setState(byte s) {
        state = s;
    }

    /** Puts the actor back to standing, for a map it enters. */
    public void reset() {
        speedX = speedY = 0;
    }

    /** Moves by dx,dy unless that leaves the map or enters a blocking tile. */
    public boolean moveBy(int dx, int dy) {
        int nx = posX + dx, ny = posY + dy;
        if (stage != null && stage.tiles.length > 0) {
            if (nx < 0 || ny < 0 || nx >= stage.width() || ny >= stage.height()
                    || stage.isTile(nx / MapData.TILE, ny / MapData.TILE, WALL)) {
                return false;
            }
        }
        setPosition(nx, ny);
        return true;
    }

    public boolean strikeFront(MapData map, int amount) {
        return moveBy(0, amount);
    }

    public boolean strikeBack(MapData map, int amount) {
        return moveBy(0, -amount);
    }

    public boolean strikeRight(MapData map, int amount) {
        return moveBy(-amount, 0);
    }

    public boolean strikeLeft(MapData map, int amount) {
        return moveBy(amount, 0);
    }

    public void moveDown(MapData map) {
        setFacing(DOWN);
        strikeFront(map, attackValues[DOWN] * stats[1]);
    }

    public void moveUp(MapData map) {
        setFacing(UP);
        strikeBack(map, attackValues[UP] * stats[1]);
    }

    public void moveLeft(MapData map) {
        setFacing(LEFT);
        strikeRight(map, attackValues[LEFT] * stats[0]);
    }

    public void moveRight(MapData map) {
        setFacing(RIGHT);
        strikeLeft(map, attackValues[RIGHT] * stats[0]);
    }

    /** Whether other lies within dx,dy of this actor. */
    public boolean hits(BaseActor other, int dx, int dy) {
        return Math.abs(other.posX - posX) <= dx && Math.abs(other.posY - posY) <= dy;
    }

    /** The per-frame movement step; true when the actor moved. */
    public boolean tick(MapData map) {
        return false;
    }

    public void update(MapData map) {
        tick(map);
        if (sprite != null) {
            sprite.update();
        }
    }

    /** Places the body sprite after it was loaded: standing, facing down. */
    public void placeSprite() {
        if (sprite != null) {
            sprite.play(direction(), -1);
        }
    }

    /** Draws the body for a camera at x,y. */
    public void paint(Graphics g, int x, int y) {
        sprite.draw(g, posX - x, posY - y);
    }

    /** Draws sequence layer of the overlay sprite over the body. */
    public void drawLayer(Graphics g, int x, int y, int layer, Sprite s) {
        if (layer >= 0 && s != null) {
            s.draw(g, layer, posX - x, posY - y);
        }
    }

    /** Draws a child part {dx, dy, w, h, colour} relative to the actor. */
    public void drawShape(Graphics g, int type, int x, int y, int[] shape) {
        g.setColor(shape[4]);
        g.fillRect(posX - x + shape[0], posY - y + shape[1], shape[2], shape[3]);
    }

    /** Keeps the tile position of the sprite in step with the map view. */
    public void drawSprite(MapData map, int x, int y, Sprite s) {
        tileX = posX / MapData.TILE;
        tileY = posY / MapData.TILE;
    }

    /** Advances the animation of s by one tick. */
    public void updateLayer(Sprite s) {
        if (s != null) {
            s.update();
        }
    }

    /** After the actor's logic: its per-frame movement step, and the tile position it ends on. */
    public void syncSprite(MapData map, Sprite s) {
        tick(map);
        updateMovement(map);
    }
}
