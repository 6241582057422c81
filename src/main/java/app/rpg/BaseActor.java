/*
 * Base of the hero and the enemies: subclasses override tick for their per-frame step, which
 * update runs before advancing the sprite and syncSprite runs before recomputing the tile. Moves
 * go from moveX to stepX to moveBy, which checks the map's bounds and wall tiles before
 * setPosition updates pixel and tile position together. Blows go through the static
 * GameState.player: rollDamage applies the player's blow to this actor, and hitPlayer applies this
 * actor's blow to the player. alignTo runs a byte action script across calls, keeping frameIndex,
 * waiting and nextIndex between them, until busy clears.
 */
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
    /**
     * hp[0] is the current HP; both blow methods clamp it at 0, which is what triggers the kill
     * rewards and the player's fall.
     */
    public int[] hp = new int[2];
    public int maxHp;
    public int level = 1;
    public int attack, defense;
    /**
     * These are the player states the blows test: 56 turns an enemy blow into a recoil, a blow
     * sets 8 (flinch) on states below 8, and 12 is set when HP runs out.
     */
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
    public int[] stepSizes = { 4, 4, 4, 4 };
    /**
     * Index 0 scales the left and right steps and index 1 the up and down ones; with the defaults
     * a move goes 4 * 1 = 4 pixels.
     */
    public int[] stats = { 1, 1 };
    /** Enemy definition index and AI family (0-9). */
    public int enemyType, behavior;
    /** AI state: 0 decide, 1 and 2 hit reactions, 3 wait, 4 play action, 5 death script, 6 gone. */
    public int phase, subPhase;
    /** How far the actor reaches, the first argument of the nearness tests. */
    public int range;
    /** Row of the action scripts being played (-1 none) and the position in it. */
    public int actionId = -1, frameIndex;
    public boolean dirty, busy, attacking, skillReady, finishedA, finishedB, finishedC, needsSync, shotPending;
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
    /** The knockback sequence of each behaviour (plus facing but for behaviour 8). */
    public static final int[] HURT = { 16, 24, 22, 21, 24, 21, 0, 0, 10, 16 };
    /** Action scripts: waiting on the instruction at frameIndex, the next instruction, walk ticks; overlay tick. */
    public boolean waiting;
    public int nextIndex, stepTicks, layerStep;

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
        // This is never true without a player or for the player itself. Example: reach 8, dx 16,
        // dy 4 accepts the player up to 24 px across and 12 px up or down.
        return p != null && p != this && hits(p, dx + reach, dy + reach);
    }

    public boolean isNear(int reach, int dist) {
        return triggerIfNear(reach, dist, dist);
    }

    public void clearTarget() {
        target = null;
    }

    /**
     * The player's blow on this actor: the player's attack plus the skill bonus
     * (GameState.skillBonus) less defense, at least 1, doubled when the player's hit roll comes
     * up. The blow that empties HP gives the player the definition's gold and EXP. Each landed
     * blow counts a hit on the map's counter (MapScene.drawNumbers), which shows for 4 s after the
     * last one, its label coming in (A_00 action 59) as it starts. Returns 1, the landed blow.
     */
    public int rollDamage() {
        PlayerCharacter p = GameState.player;
        // Example: attack 50 with skillBonus 10 against defense 70 still deals 1, or 2 on a hit
        // roll; HP never drops below 0.
        int d = Math.max(1, p.attack + GameState.skillBonus - defense);
        hp[0] = Math.max(0, hp[0] - (p.rollHit() ? d * 2 : d));
        GameState.hitCount++;
        GameState.startTime = System.currentTimeMillis();
        // -1 means the counter is hidden: the first blow of a run sets it to 0 and plays the label
        // once, and later blows only raise hitCount and the time stamp.
        if (GameState.hitCounterPhase == -1) {
            GameState.hitCounterPhase = 0;
            GameState.mainSprite.play(59, 1);
        }
        if (hp[0] == 0) {
            // The gold total is capped, so 9999990 + 30 gives 9999999.
            GameState.comboCount = Math.min(9999999, GameState.comboCount + GameState.enemies[enemyType].gold);
            GameState.exp += GameState.enemies[enemyType].exp;
            p.levelUp();
        }
        return 1;
    }

    /**
     * This actor's blow on the player within reach: a guarding player makes it recoil (phase 2),
     * a dodge roll avoids it, else the player loses attackBase less defense (at least 1), flinches
     * when standing or walking, and falls at 0 HP, whatever he was doing (skill 4's cast ends).
     */
    public void hitPlayer(int reach) {
        PlayerCharacter p = GameState.player;
        // A missing or fallen player, or one outside the reach box, takes nothing, so a fallen
        // player is never hit again.
        if (p == null || p.hp[0] <= 0 || !hits(p, reach, reach)) {
            return;
        }
        if (p.state == 56) {
            // The recoil is this actor's second hit reaction, starting from its first sub-step;
            // the player loses nothing.
            phase = 2;
            subPhase = 0;
        } else if (!p.rollDodge()) {
            // Example: attackBase 40 against defense 45 still costs 1 HP.
            p.hp[0] = Math.max(0, p.hp[0] - Math.max(1, attackBase - p.defense));
            if (p.hp[0] == 0) {
                PlayerCharacter.castTimer = 0;
                p.setState((byte) 12);
            } else if (p.state < 8) {
                p.setState((byte) 8);
            }
        }
    }

    /** Turns to face tx,ty. */
    public void face(int tx, int ty) {
        int dx = tx - posX, dy = ty - posY;
        // The larger axis wins and ties go vertical: dx 5, dy -5 gives UP, while dx 6, dy -5 gives
        // RIGHT.
        facing = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN);
    }

    /**
     * Steps the action script frameData[actionId] toward target tx,ty (dirty restarts it); busy
     * until the script ends at -2, which sets actionId to -1. Instructions, run until one waits:
     * -3 face tx,ty; S N (S 0 or more) play sequence S + facing N times (-1 for ever, not waited
     * for); -11 S N the same as an attack, which steps forward and lands a blow at its end; -12 L
     * show overlay L, a ranged blow; -13 [S N] flinch (play S + facing); -14 S N play the death
     * sequence S + facing once HP is gone, else the knockback sequence HURT; -22 walk toward
     * tx,ty for up to 12 ticks; -16 vanish; -1 nothing. The tick's step runs while the script
     * waits on an instruction (-11, -14 knockback, -22), not on an argument. Behaviours 7 and 8
     * play sequences without facing; 8 aims its shot with Enemy.aimSequence.
     */
    public void alignTo(byte[][] frameData, int type, int tx, int ty) {
        // A restart rewinds to the first instruction and drops any wait in progress.
        if (dirty) {
            dirty = false;
            frameIndex = 0;
            waiting = false;
        }
        if (actionId < 0 || actionId >= frameData.length) {
            actionId = -1;
            busy = false;
            return;
        }
        byte[] s = frameData[actionId];
        busy = true;
        while (frameIndex < s.length) {
            // at is the first argument's cell; next defaults to the cell after the instruction,
            // which suits instructions without arguments.
            int op = s[frameIndex], at = frameIndex + 1, next = frameIndex + 1;
            // d (0-3) is added to every sequence number so each facing has its own sequence;
            // behaviours 7 and 8 add nothing.
            int d = behavior == 7 || behavior == 8 ? 0 : direction();
            if (waiting) {
                // A walk waits until 12 ticks have passed or the player comes within 40 px; any
                // other wait lasts until the sprite's sequence is done.
                if (op == -22 ? ++stepTicks < 12 && !hits(GameState.player, 40, 40) : !sprite.isDone()) {
                    if (op == -22) {
                        face(tx, ty);
                    }
                    return;
                }
                waiting = false;
                // The attack's blow lands only when its sequence has finished, and only on a
                // player within 56 px.
                if (op == -11) {
                    hitPlayer(56);
                }
                frameIndex = nextIndex;
                continue;
            }
            if (op == -2) {
                break;
            } else if (op == -3) {
                face(tx, ty);
            } else if (op == -12) {
                layer = s[at];
                layerStep = 0;
                hitPlayer(200);
                next++;
            } else if (op == -16) {
                visible = false;
            } else if (op == -22) {
                sprite.setSeq(behavior == 7 ? 0 : 4 + d);
                sprite.setSpeed(-1);
                stepTicks = 0;
                nextIndex = next;
                waiting = true;
                // A -13 whose next cell is negative has no arguments, so that cell is read as the
                // next instruction.
                return;
            } else if (op >= 0 || op == -11 || op == -14 || op == -13 && s[at] >= 0) {
                // the sequence, its loop count, and the cell the script waits on
                int seq = (op >= 0 ? op : s[at]) + d, n = op >= 0 ? s[at] : s[at + 1];
                // park is what frameIndex holds during the wait, and the wait test reads that cell
                // as op: parking on -11 lands the blow at the end, while parking on an argument
                // adds nothing. Example: {5, 2, -2} plays 5 + d twice parked on cell 1, then
                // reaches -2.
                int park = op >= 0 ? at : op == -11 ? frameIndex : at + 1;
                next = op >= 0 ? at + 1 : at + 2;
                // While HP remains, -14 plays the knockback instead, once, parked on the -14
                // itself.
                if (op == -14 && hp[0] > 0) {
                    seq = HURT[behavior] + d;
                    n = 1;
                    park = frameIndex;
                } else if (op == -11 && behavior == 8) {
                    seq = Enemy.aimSequence;
                }
                sprite.setSeq(seq);
                sprite.setSpeed(n);
                // A count of 0 or -1 (for ever) is not waited for, so the script goes straight on.
                if (n > 0) {
                    waiting = true;
                    nextIndex = next;
                    frameIndex = park;
                    return;
                }
            }
            frameIndex = next;
        }
        actionId = -1;
        busy = false;
    }

    /** dir gets the signs of the way to the player. */
    public void selectDirection(MapData map) {
        BaseActor p = GameState.player;
        // Example: a player to the left and below gives {-1, 1}, and no player gives {0, 0}.
        dir[0] = p == null ? 0 : Integer.signum(p.posX - posX);
        dir[1] = p == null ? 0 : Integer.signum(p.posY - posY);
    }

    /** Heavier actors step less far. */
    public void setSpeedTier(int w) {
        for (int i = 0; i < stepSizes.length; i++) {
            // Weight 0 gives 6, weight 3 gives 3, and weight 5 or more gives the floor of 1, the
            // same on all four facings.
            stepSizes[i] = Math.max(1, 6 - w);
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

    /** Area x, y, w, h, relative to where the actor's effect slots are drawn, where popup i shows. */
    public int[] getPopupPos(int i) {
        // Popups stack upward 20 px apart: with the default 32 x 48 size, popup 0 is {-16, -48,
        // 32, 20} and popup 1 starts at y -68.
        return new int[] { -width / 2, -height - 20 * i, width, 20 };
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
        // With no stage or an empty tile array every move succeeds; only the destination point is
        // tested, not the actor's width and height.
        if (stage != null && stage.tiles.length > 0) {
            if (nx < 0 || ny < 0 || nx >= stage.width() || ny >= stage.height()
                    || stage.isTile(nx / MapData.TILE, ny / MapData.TILE, WALL)) {
                return false;
            }
        }
        setPosition(nx, ny);
        return true;
    }

    public boolean stepDown(MapData map, int amount) {
        return moveBy(0, amount);
    }

    public boolean stepUp(MapData map, int amount) {
        return moveBy(0, -amount);
    }

    public boolean stepLeft(MapData map, int amount) {
        return moveBy(-amount, 0);
    }

    public boolean stepRight(MapData map, int amount) {
        return moveBy(amount, 0);
    }

    public void moveDown(MapData map) {
        // Facing turns even when the step is refused.
        setFacing(DOWN);
        stepDown(map, stepSizes[DOWN] * stats[1]);
    }

    public void moveUp(MapData map) {
        setFacing(UP);
        stepUp(map, stepSizes[UP] * stats[1]);
    }

    public void moveLeft(MapData map) {
        setFacing(LEFT);
        stepLeft(map, stepSizes[LEFT] * stats[0]);
    }

    public void moveRight(MapData map) {
        setFacing(RIGHT);
        stepRight(map, stepSizes[RIGHT] * stats[0]);
    }

    /** Whether other lies within dx,dy of this actor. */
    public boolean hits(BaseActor other, int dx, int dy) {
        // Both axes are inclusive: with dx 40, an actor 40 px away hits and one 41 px away does
        // not.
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

    /** Draws the body, unless hidden, for a camera at x,y. */
    public void paint(Graphics g, int x, int y) {
        if (visible) {
            sprite.draw(g, posX - x, posY - y);
        }
    }

    /** Draws frame layer of the overlay sprite s, moving out from the actor in its facing as it plays. */
    public void drawLayer(Graphics g, int x, int y, int layer, Sprite s) {
        if (layer >= 0 && s != null) {
            // The overlay moves 24 px per step in the facing, so at layerStep 3 facing RIGHT it is
            // drawn 72 px right of the actor.
            int k = 24 * layerStep;
            s.draw(g, layer, posX - x + (facing == LEFT ? -k : facing == RIGHT ? k : 0), posY - y + (facing == UP ? -k : facing == DOWN ? k : 0));
        }
    }

    /** Draws a child part {dx, dy, w, h, colour} relative to the actor. */
    public void drawShape(Graphics g, int type, int x, int y, int[] shape) {
        g.setColor(shape[4]);
        g.fillRect(posX - x + shape[0], posY - y + shape[1], shape[2], shape[3]);
    }

    /** Advances the animation and the effect slots of the body sprite s by one tick. */
    public void drawSprite(MapData map, int x, int y, Sprite s) {
        if (s != null) {
            s.update();
        }
    }

    /** Shows the overlay for 8 ticks; shotPending starts it again as a new ranged blow. */
    public void updateLayer(Sprite s) {
        if (shotPending) {
            // A pending shot restarts the overlay from step 0 and lands a ranged blow within 200
            // px, as instruction -12 does.
            shotPending = false;
            layerStep = 0;
            hitPlayer(200);
        }
        // Starting from 0, the 9th call takes layerStep to 9 and hides the overlay, so it shows
        // for 8 calls.
        if (layer >= 0 && ++layerStep > 8) {
            layer = -1;
        }
    }

    /** After the actor's logic: its per-frame movement step, and the tile position it ends on. */
    public void syncSprite(MapData map, Sprite s) {
        // The tile is recomputed after the step so it matches where the actor ended up.
        tick(map);
        updateMovement(map);
    }
}
