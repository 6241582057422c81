/*
 * Controls the player's hero on a map. It derives the hero's stats from level, bonuses and a
 * boosted mode flagged by GameState.mapIndex == 1, and runs a state machine whose numeric states
 * pick the animation to play and what happens when it ends. Each update counts down the four skill
 * cooldowns kept in GameState.levelTable and flagsTable, plays the pose for the current state,
 * returns finished actions to idle state 0 and strikes enemies on step 1 of an attack. Input entry
 * points such as advanceCombo, the castSkill methods, useEnergyAttack, rest and cancelAction only
 * set the state and spend MP or energy; update and tick then animate and move the hero. comboStep,
 * needsLoad and castTimer are static, so every instance shares them.
 */
package app.rpg;

import app.rpg2.GameState;
import app.rpg2.GameCanvas;
import game.sprite.Sprite;
import game.view.Background;
import app.scene2.GameMessage;
import game.scene.MapScene;
import app.rpg2.scene.actor.Actor;
import game.scene.map.MapData;
import app.rpg2.util.ResourceLoader;

import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends BaseActor {
    /**
     * Position in the four-step combo, or -1 when no combo is running; every return to idle resets
     * it to -1, and advanceCombo starts it at 0 from -1.
     */
    public static int comboStep = -1;
    /**
     * Set when the sprite sheet must be loaded again; loadSprite does nothing unless it is set,
     * and clears it after loading. changeEquipment and init set it.
     */
    public static boolean needsLoad = false;
    /**
     * True only between an advanceCombo call and the end of the next update. While it is set, a
     * finished combo animation is not sent back to idle, so a press during a blow chains into the
     * next one.
     */
    private boolean pressed = false;
    /**
     * Cooldown slot of the last skill used; tick and cancelAction set flagsTable at this index.
     */
    public int skillSlot = 0;
    public boolean dead = false;
    /** The current blow has landed. */
    private boolean struck;
    /**
     * Combo state numbers; advanceCombo plays them in the order 30, 61, 34, 39 because steps 1 and
     * 2 read entries 2 and 1.
     */
    private byte[] comboAnims = { 30, 34, 61, 39 };
    /**
     * Per-step marker compared with frame codes -1 and -2 in advanceCombo; only entries 0 to 3 are
     * reached, since comboStep stays below comboAnims.length.
     */
    private byte[] comboState = { -1, -1, -1, -1, -1, 0 };
    public int[] deltaX = { 0, 1, 0, 0, 1, 0 };
    public int[] deltaY = { 0, 0, 0, 1, 0, 1 };
    public int[] deltaZ = { 0, 0, 0, 1, 0, 1 };
    /**
     * Vertical shake patterns selected by shakeRow; the rows holding a single zero give a
     * one-frame shake with no offset.
     */
    public int[][] shakeOffsets = { new int[1], new int[1], new int[1], { 0, 2, -4, 2 }, new int[1], { 0, 4, -8, 4, -2 } };
    public boolean shaking = false;
    public int shakeStep;
    /**
     * Row of shakeOffsets used by applyShake; it must stay below 6.
     */
    int shakeRow;
    public int baseHp = 500;
    public int baseMp = 300;
    public int baseAttack = 20;
    public int baseDefense = 10;
    public int baseSpeed = 10;
    public int baseEvasion = 2;
    /**
     * Current MP in entry 0 and maximum MP in entry 1.
     */
    public int[] mpValues = new int[2];
    // Per-frame movement offsets: [animation][0 = x, 1 = y][frame]
    private static final int[][][] attributes = { { new int[6], new int[6] }, { new int[6], new int[6] }, { new int[6], new int[6] },
            { new int[6], new int[6] }, { new int[6], new int[6] }, { new int[6], new int[6] },
            { new int[6], new int[6] }, { new int[6], new int[6] }, { new int[4], { 0, -6, -6, -6 } },
            { new int[4], { 0, 6, 6, 6 } }, { { 0, 6, 6, 6 }, new int[4] }, { { 0, -6, -6, -6 }, new int[4] },
            { new int[9], new int[9] }, { new int[9], new int[9] }, { new int[9], new int[9] },
            { new int[9], new int[9] }, { new int[7], new int[7] }, { new int[7], new int[7] },
            { new int[7], new int[7] }, { new int[7], new int[7] }, { new int[6], new int[6] },
            { new int[7], new int[7] }, { new int[6], new int[6] }, { new int[6], new int[6] },
            { new int[7], new int[7] }, { new int[7], new int[7] }, { { 0, 0, -20, 0, 0, 0 }, new int[6] },
            { { 0, 0, -20, 0, 0, 0 }, new int[6] }, { new int[6], new int[6] }, { new int[6], new int[6] },
            { new int[4], { 0, 6, 0, 0 } }, { new int[4], { 0, -6, 0, 0 } }, { { 0, -6, 0, 0 }, new int[4] },
            { { 0, 6, 0, 0 }, new int[4] },
            { new int[10], { 0, 0, 0, 6, 6, 6, 6, 6, 6, 0 } }, { new int[10], { 0, 0, 0, -6, -6, -6, -6, -6, -6, 0 } },
            { { 0, 0, 0, -6, -6, -6, -6, -6, -6, 0 }, new int[10] }, { { 0, 0, 0, 6, 6, 6, 6, 6, 6, 0 }, new int[10] },
            { new int[8], new int[8] }, { new int[14], { 2, 1, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0 } },
            { new int[14], { -2, -1, 0, 0, 0, 0, -7, 0, 0, 0, 0, 0, 0, 0 } },
            { { -2, -1, 0, 0, 0, 0, -7, 0, 0, 0, 0, 0, 0, 0 }, new int[14] },
            { { 2, 1, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0 }, new int[14] }, { new int[21], new int[21] },
            { new int[21], new int[21] }, { new int[21], new int[21] }, { new int[19], new int[19] },
            { new int[26], new int[26] }, { new int[26], new int[26] }, { new int[26], new int[26] },
            { new int[26], new int[26] }, { new int[18], new int[18] }, { new int[18], new int[18] },
            { new int[18], new int[18] }, { new int[15], new int[15] }, { new int[5], new int[5] },
            { new int[5], new int[5] }, { new int[5], new int[5] }, { new int[5], new int[5] },
            { new int[2], new int[2] }, { new int[3], new int[3] }, { new int[8], { 0, 6, 5, 4, 3, 2, 1, 0 } },
            { new int[8], { 0, -6, -5, -4, -3, -2, -1, 0 } }, { { 0, -6, -5, -4, -3, -2, -1, 0 }, new int[8] },
            { { 0, 6, 5, 4, 3, 2, 1, 0 }, new int[8] } };
    /**
     * Energy for the energy attack, current value in entry 0; recalcStats fixes the maximum at
     * 100.
     */
    public int[] energy = new int[2];
    public int hpBonus = 0;
    public int mpBonus = 0;
    public int attackBonus = 0;
    public int defenseBonus = 0;
    public int speedBonus = 0;
    public int evasionBonus = 0;
    public int energyBonus = 0;
    /**
     * Percent multiplier applied to max HP in getHpRange; 100 leaves the maximum unchanged.
     */
    public int hpPercent = 100;
    public int mpPercent = 100;
    public int evasionExtra = 0;
    public int speedExtra = 0;
    public int hitRate;
    public int dodgeRate;
    public int reservedStat;
    public int frameCounter;
    /**
     * Ticks left in skill four's cast; tick counts it down, and while it is positive the idle pose
     * is animation 38.
     */
    public static int castTimer;
    public int shakeOffset = 0;
    public int idleCounter = 0;
    public Sprite currentSprite;
    String spritePath = "";
    // Per skill: level factor, base cost, cooldown
    static int[][] skillCosts = { { 10, 100, 50 }, { 10, 150, 70 }, { 10, 200, 100 }, { 5, 300, 300 }, { 0, 100, 0 } };

    /**
     * Defense grows by 3 per level and is multiplied by 3/2 with integer division in boosted mode;
     * level 4 with no bonus gives 10 + 12 = 22, or 33 when boosted.
     */
    private int calcDefense() {
        int d = baseDefense + level * 3 + defenseBonus;
        if (GameState.mapIndex == 1) {
            d = d * 3 / 2;
        }
        return d;
    }

    /**
     * Evasion does not depend on level; boosted mode multiplies it by 3/2, so the base value 2
     * becomes 3.
     */
    private int calcEvasion() {
        int e = baseEvasion + evasionBonus + evasionExtra;
        if (GameState.mapIndex == 1) {
            e = e * 3 / 2;
        }
        return e;
    }

    /**
     * Speed adds one per level; level 1 with no bonuses gives 11, or 16 when boosted (11 * 3 / 2
     * rounded down).
     */
    private int calcSpeed() {
        int s = baseSpeed + level + speedBonus + speedExtra;
        if (GameState.mapIndex == 1) {
            s = s * 3 / 2;
        }
        return s;
    }

    /**
     * Only type 0 has an effect. It marks the sprite for reloading when ResourceLoader.distance(x,
     * y) is above 30, or when both coordinates are at least 40; the reload itself happens on the
     * next loadSprite call.
     */
    public static void changeEquipment(int type, int x, int y) {
        if (type == 0) {
            if (ResourceLoader.distance(x, y) > 30)
                needsLoad = true;
            if (x >= 40 && y >= 40) {
                needsLoad = true;
            }
        }
    }

    /**
     * MP or energy cost of skill i, reduced by the player's frameCounter taken as a percentage.
     * Skill 1 costs 150, and with frameCounter 20 it costs 150 * 80 / 100 = 120. It reads
     * GameState.player, not this instance.
     */
    private static int skillCost(int i) {
        return skillCosts[i][1] * (100 - GameState.player.frameCounter) / 100;
    }

    /**
     * Stores the state and loads stateTimer with a count for that state. States 0, 88 and any
     * state not listed get 0, while 65 and 66 keep the previous value.
     */
    public final void setState(byte s) {
        state = s;
        switch (state) {
            case 0:
                stateTimer = 0;
                break;
            case 4:
                stateTimer = 1;
                break;
            case 20:
                stateTimer = 3;
                break;
            case 30:
            case 34:
            case 39:
                stateTimer = 10;
                break;
            case 8:
            case 52:
                stateTimer = 20;
                break;
            case 12:
                stateTimer = 100;
                break;
            case 16:
                stateTimer = 99;
                break;
            case 72:
                stateTimer = 100;
                break;
            case 23:
                stateTimer = 3;
                break;
            case 21:
                stateTimer = 3;
                break;
            case 56:
                stateTimer = 2;
                break;
            case 61:
                stateTimer = 16;
                break;
            case 65:
            case 66:
                break;
            case 84:
            case 93:
            case 97:
            case 101:
                stateTimer = 16;
                break;
            case 88:
                stateTimer = 0;
                break;

            default:
                stateTimer = 0;
        }
    }

    /**
     * On each call, shifts the graphics vertically by the next entry of the chosen shake row.
     * After the row's last entry is applied, shaking stops and shakeStep returns to 0, so row 3
     * takes four calls with offsets 0, 2, -4 and 2.
     */
    public final void applyShake(Graphics g) {
        if (shaking) {
            shakeOffset = shakeOffsets[shakeRow][shakeStep];
            g.translate(0, shakeOffset);
            if (shakeStep < shakeOffsets[shakeRow].length - 1) {
                shakeStep++;
            } else {
                shaking = false;
                shakeStep = 0;
            }
        }
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        if (sprite != null) {
            super.paint(g, x, y);
        }
        drawLayer(g, x, y, layer, currentSprite);
        for (int i = 0; i < sprite.cells.length - 1; i++) {
            if (sprite.cells[i][7] > 0 && sprite.cells[i][0] == 0) {
                Sprite.drawFrame(sprite.cells[i], posX - x, posY - y - (GameState.player.height >> 1), g,
                        sprite.sources[i]);
            }
        }
        // A head position of (0, 0) means there is nothing to draw, so cell 21 is skipped.
        int[] t = headPosition();
        if (t[0] != 0 || t[1] != 0) {
            Sprite.drawFrame(sprite.cells[21], t[0] - x, t[1] - y, g, sprite.sources[21]);
        }
        for (int i = 0; i < shapes.length; i++) {
            drawShape(g, shapeType, x, y, shapes[i]);
        }
        // Animations 39..42 hide at
        // step 5 and show again at step 7; 51..54 hide from step 0 until step 14. cancelAction
        // sets it back to true.
        if (sprite.index >= 39 && sprite.index <= 42) {
            if (sprite.step == 5) {
                visible = false;
            } else if (sprite.step == 7) {
                visible = true;
            }
        } else if (sprite.index >= 51 && sprite.index <= 54) {
            if (sprite.step == 0) {
                visible = false;
            } else if (sprite.step == 14) {
                visible = true;
            }
        }
    }

    /**
     * Starts the hero at level 1, with GameState.effectSprite as the ids for spawned effects; init
     * then loads the sprite through loadSprite and sets the derived stats.
     */
    public PlayerCharacter(int classId, Background sheet, MapData parent) {
        super(classId, null, sheet, parent);
        idleCounter = 0;
        level = 1;
        animIds = GameState.effectSprite;
        init();
        // a new hero starts with full HP and MP
        refreshCaps();
    }

    @Override
    public final void init() {
        // A negative index means there is no sprite to load; otherwise needsLoad is forced on so
        // that loadSprite really loads.
        if (index >= 0) {
            needsLoad = true;
            loadSprite();
            placeSprite();
        }
        scale = 1;
        // Only the four skills get a cooldown; the fifth row of skillCosts, the energy attack, is
        // left out.
        for (int i = 0; i < 4; i++) {
            GameState.levelTable[i][1] = skillCosts[i][2];
        }
        recalcStats();
        // update and paint draw currentSprite, so it must follow sprite after loading.
        currentSprite = sprite;
    }

    @Override
    public final boolean tick(MapData c) {
        boolean moving = false;
        if (castTimer > 0) {
            castTimer--;
            if (castTimer <= 0) {
                setState((byte) 0);
                if (!mirrored) {
                    sprite.play(direction() + 0, -1);
                } else {
                    sprite.play(direction() + 4, -1);
                }
                comboStep = -1;
                sprite.spawn(sprite.cells, 1, 8, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
                GameState.flagsTable[skillSlot] = true;
            }
        } else if (state > 4 && state != 20 && state != 23 && state != 56 && state != 72) {
            // Movement runs only while no cast timer is pending, in states above 4 other than 20,
            // 23, 56 and 72. Displacement is read from attributes by animation and step, so every
            // animation reachable here needs a row at least as long as its step count.
            // State 72, the death pose, has no row: the dead don't move.
            moveBy(attributes[sprite.index][0][sprite.step],
                    attributes[sprite.index][1][sprite.step]);
            // Directions 0 and 1 step vertically scaled by stats[1], and 2 and 3 step horizontally
            // scaled by stats[0]; any other value skips the step but still reports moving.
            switch (direction()) {
                case 0:
                    stepDown(c, stepSizes[DOWN] * stats[1]);
                    break;
                case 1:
                    stepUp(c, stepSizes[UP] * stats[1]);
                    break;
                case 2:
                    stepLeft(c, stats[0] * stepSizes[LEFT]);
                    break;
                case 3:
                    stepRight(c, stats[0] * stepSizes[RIGHT]);
                    break;
            }
            moving = true;
        }
        return moving;
    }

    /**
     * Refreshes the maxima and derived stats after a level or bonus change without refilling:
     * current HP is cut down to the new maximum, while current MP and energy stay as they are. At
     * level 1 with no bonuses it gives max HP 550, max MP 350, attack 25, defense 13, dodgeRate 2
     * and hitRate 11.
     */
    public final void recalcStats() {
        int[] hp = getHpRange();
        if (this.hp == null) {
            this.hp = new int[2];
        }
        this.hp[1] = hp[1];
        if (this.hp[0] > this.hp[1]) {
            this.hp[0] = this.hp[1];
        }
        int[] mp = getMpRange();
        if (mpValues == null) {
            mpValues = new int[2];
        }
        if (energy == null) {
            energy = new int[2];
        }
        energy[1] = 100;
        mpValues[1] = mp[1];
        attack = getAttack();
        defense = calcDefense();
        dodgeRate = calcEvasion();
        hitRate = calcSpeed();
    }

    /**
     * Replaces both arrays with fresh ones whose current value equals the maximum, so it fully
     * restores HP and MP; levelUp calls it after recalcStats.
     */
    public final void refreshCaps() {
        hp = getHpRange();
        mpValues = getMpRange();
    }

    @Override
    public final void update(MapData c) {
        if (GameState.mapActive) {
            drawSprite(c, c.x, c.y, currentSprite);
            updateLayer(currentSprite);
            syncSprite(c, currentSprite);
        }
        // A set flag marks a skill as on cooldown. The counter loaded at cast time drops by one
        // per update, and the flag clears on the update after the counter reaches 0, so skill 0's
        // cooldown of 50 keeps it locked for 51 updates.
        if (GameState.flagsTable[0]) {
            if (GameState.levelTable[0][0] > 0)
                GameState.levelTable[0][0]--;
            else
                GameState.flagsTable[0] = false;
        }
        if (GameState.flagsTable[1]) {
            if (GameState.levelTable[1][0] > 0)
                GameState.levelTable[1][0]--;
            else
                GameState.flagsTable[1] = false;
        }
        if (GameState.flagsTable[2]) {
            if (GameState.levelTable[2][0] > 0)
                GameState.levelTable[2][0]--;
            else
                GameState.flagsTable[2] = false;
        }
        if (GameState.flagsTable[3]) {
            if (GameState.levelTable[3][0] > 0)
                GameState.levelTable[3][0]--;
            else
                GameState.flagsTable[3] = false;
        }

        updateMovement(c);

        // The second argument of play is -1 for looping poses and 1 for one-shot actions; one-shot
        // actions finish and are caught by isDone below.
        switch (state) {
            case 0:
                // heroWalking forces the direction()+4 pose for one update and is then cleared. A
                // running castTimer outranks soundOff, which outranks the directional pose.
                if (GameState.heroWalking) {
                    if (castTimer > 0) {
                        sprite.play(38, -1);
                    } else if (GameState.soundOff) {
                        sprite.play(23, -1);
                    } else {
                        sprite.play(direction() + 4, -1);
                    }
                } else if (!mirrored) {
                    if (castTimer > 0) {
                        sprite.play(38, -1);
                    } else if (GameState.soundOff) {
                        sprite.play(23, -1);
                    } else {
                        sprite.play(direction() + 0, -1);
                    }
                } else if (castTimer > 0) {
                    sprite.play(38, -1);
                } else if (GameState.soundOff) {
                    sprite.play(23, -1);
                } else {
                    sprite.play(direction() + 4, -1);
                }
                GameState.heroWalking = false;
                break;
            case 8:
                if (GameState.soundOff) {
                    sprite.play(weaponBase() + 26, 1);
                } else {
                    sprite.play(direction() + 8, 1);
                }
                break;
            case 52:
                sprite.play(direction() + 52, 1);
                break;
            case 12:
                sprite.play(12, 1);
                break;
            case 16:
                sprite.play(16, 1);
                break;
            case 72:
                sprite.play(72, 1);
                break;
            // State 20 shows animation 20 and, unless mirrored, moves on to state 23 within the
            // same update.
            case 20:
                sprite.play(20, -1);
                if (!mirrored) {
                    setState((byte) 23);
                }
                break;
            case 30:
                sprite.play(direction() + 30, 1);
                break;
            case 39:
                sprite.play(direction() + 39, 1);
                break;
            case 61:
                sprite.play(direction() + 61, 1);
                break;
            // Skill states 84, 93, 97 and 101 play animation groups 34, 43, 47 and 51 plus
            // direction(); state 88, skill four, plays animation 38 once.
            case 84:
                sprite.play(direction() + 34, 1);
                break;
            case 93:
                sprite.play(direction() + 43, 1);
                break;
            case 97:
                sprite.play(direction() + 47, 1);
                break;
            case 34:
                sprite.play(direction() + 34, 1);
                break;
            case 101:
                sprite.play(direction() + 51, 1);
                break;
            case 88:
                sprite.play(38, 1);
                break;
            case 56:
                sprite.play(direction() + 56, 1);
                break;
        }
        // Frame code -7 requests a scene change
        if (currentSprite != null && currentSprite.anim.actions[currentSprite.index].codes[currentSprite.step] == -7) {
            GameCanvas.pendingScene = 3;
            GameCanvas.pendingMode = 1;
        }
        // Combo states 30, 34, 39 and 61 go back to idle only when no press came during this
        // update; otherwise advanceCombo has already set the next state.
        if (sprite.isDone()) {
            switch (state) {
                case 8:
                case 52:
                    setState((byte) 0);
                    if (GameState.soundOff) {
                        sprite.play(weaponBase() + 23, 1);
                    } else {
                        sprite.play(direction() + 0, -1);
                    }
                    comboStep = -1;
                    break;
                case 16:
                    dead = false;
                    setState((byte) 0);
                    sprite.play(direction() + 0, -1);
                    comboStep = -1;
                    break;
                case 30:
                    if (!pressed) {
                        setState((byte) 0);
                        if (GameState.soundOff) {
                            sprite.play(weaponBase() + 23, -1);
                        } else {
                            sprite.play(direction() + 0, -1);
                        }
                        comboStep = -1;
                    }
                    break;
                case 39:
                    if (!pressed) {
                        setState((byte) 0);
                        sprite.play(direction() + 0, -1);
                        comboStep = -1;
                    }
                    break;
                case 34:
                    if (!pressed) {
                        setState((byte) 0);
                        sprite.play(direction() + 0, -1);
                        comboStep = -1;
                    }
                    break;
                case 61:
                    if (!pressed) {
                        setState((byte) 0);
                        sprite.play(direction() + 0, -1);
                        comboStep = -1;
                    }
                    break;
                // Skills one to three end with the same closing effect that tick spawns when the
                // cast timer runs out.
                case 84:
                case 93:
                case 97:
                    setState((byte) 0);
                    sprite.play(direction() + 0, -1);
                    comboStep = -1;
                    sprite.spawn(sprite.cells, 1, 8, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
                    break;

                case 12:
                    // State 12 finishing first switches to state 72 with dead set; when 72
                    // finishes while dead, the scene restarts. State 16 finishing clears
                    // dead.
                    if (!dead) {
                        dead = true;
                        sprite.play(72, 1);
                        setState((byte) 72);
                    }
                    break;
                case 72:
                    if (dead) {
                        c.scene.initDeathScreen();
                        MapScene.sceneState = 1;
                    }
                    break;
                // The energy attack ends by switching to boosted mode. mapIndex 1 makes getAttack
                // and the calc methods multiply by 3/2, and refreshStats applies this at once, so
                // an attack of 25 becomes 37. loadSprite sets mapIndex back to 0.
                case 101:
                    setState((byte) 0);
                    sprite.play(direction() + 0, -1);
                    comboStep = -1;
                    sprite.spawn(sprite.cells, 21, 59, 13, 50, 1, 1, -1, sprite, 0);
                    GameState.mapIndex = 1;
                    refreshStats();
                    break;
            }
        }
        // The blow of an attack, skill or energy attack lands once, on its second step.
        if (sprite.step != 1) {
            struck = false;
        } else if (!struck && state >= 30 && state != 56 && state != 72) {
            struck = true;
            strikeEnemies();
        }
        attackPending = false;
        pressed = false;
    }

    /**
     * Starts the hit reaction (phase 1, where the enemy takes the blow) of each living enemy the
     * blow reaches: in front within 48 px for the combo, all around within 140 px for skills and
     * the energy attack. Behaviour 7 is a passing object that takes no blows.
     */
    private void strikeEnemies() {
        // Combo states are below 84, while skills and the energy attack are 84 and above.
        int r = state < 84 ? 48 : 140;
        for (Actor a = stage.actorList.head; a != null; a = a.next) {
            if (a.kind == 3 && a.active && a instanceof Enemy) {
                Enemy e = (Enemy) a;
                int dx = e.posX - posX, dy = e.posY - posY;
                // Distance ahead along the facing: dy for direction 0, -dy for 1, -dx for 2 and dx
                // for 3. A combo blow still reaches enemies up to 8 px behind; facing 3 with the
                // enemy 5 px to the left gives -5, which still hits.
                int ahead = new int[] { dy, -dy, -dx, dx }[direction()];
                if (e.hp[0] > 0 && e.behavior != 7 && hits(e, r, r) && (r > 48 || ahead >= -8)) {
                    e.phase = 1;
                }
            }
        }
    }

    /**
     * Max HP is (500 + 50 per level + hpBonus) scaled by hpPercent, returned with current equal to
     * max; level 3 at 100 percent gives 650 in both entries.
     */
    public final int[] getHpRange() {
        int[] r = new int[2];
        r[1] = (baseHp + level * 50 + hpBonus) * hpPercent / 100;
        r[0] = r[1];
        return r;
    }

    /**
     * Works like getHpRange for MP with a base of 300; level 3 at 100 percent gives 450.
     */
    public final int[] getMpRange() {
        int[] r = new int[2];
        r[1] = (baseMp + level * 50 + mpBonus) * mpPercent / 100;
        r[0] = r[1];
        return r;
    }

    /**
     * Attack adds 5 per level and is multiplied by 3/2 in boosted mode; level 10 gives 70, or 105
     * when boosted.
     */
    public final int getAttack() {
        int a = baseAttack + level * 5 + attackBonus;
        if (GameState.mapIndex == 1) {
            a = a * 3 / 2;
        }
        return a;
    }

    /**
     * Recomputes the same four derived stats as the end of recalcStats but leaves HP, MP and
     * energy alone; used when only the mode changes.
     */
    public final void refreshStats() {
        attack = getAttack();
        defense = calcDefense();
        dodgeRate = calcEvasion();
        hitRate = calcSpeed();
    }

    /**
     * Compares a roll of ResourceLoader.random(100) against half of dodgeRate; a dodgeRate of 7
     * gives an avoidance of 3.
     */
    public final boolean rollDodge() {
        int avoidance = dodgeRate >> 1;
        return ResourceLoader.random(100) <= avoidance;
    }

    /**
     * Compares a roll of ResourceLoader.random(100) directly against hitRate.
     */
    public final boolean rollHit() {
        return ResourceLoader.random(100) <= hitRate;
    }

    /**
     * Experience needed to leave the current level: 2500 at level 1, 5000 at level 2.
     */
    public final int levelCost() {
        return level * 2500;
    }

    /**
     * Spends experience on as many levels as it covers, up to level 99. The comparison is strict,
     * so an exact amount is not enough. Starting with 8000 exp at level 1, it pays 2500 and then
     * 5000, ending at level 3 with 500 left. Each level refills HP and MP, but only one popup is
     * spawned however many levels were gained.
     */
    public final void levelUp() {
        boolean leveled = false;
        while (GameState.exp > levelCost() && level < 99) {
            GameState.exp -= levelCost();
            level++;
            recalcStats();
            refreshCaps();
            leveled = true;
        }
        if (leveled) {
            int[] r = getPopupPos(0);
            sprite.spawn(sprite.cells, popupIndex, 58,
                    r[0] + (r[2] >> 1) + ResourceLoader.random(16) - 8,
                    r[1] + (r[3] >> 1) + 10 + ResourceLoader.random(20),
                    1, 1, 1, animIds, 0);
            // popupIndex cycles through 0 to 5, so successive popups use different slots.
            if (++popupIndex > 5) {
                popupIndex = 0;
            }
        }
    }

    /**
     * With an attack pending, the hero enters state 20 with a delay of 3; otherwise it enters
     * guard state 56 or idle, with a delay of 8.
     */
    public final void rest() {
        if (attackPending) {
            setState((byte) 20);
            setDelay(3);
        } else {
            if (guarding) {
                setState((byte) 56);
            } else {
                setState((byte) 0);
            }
            setDelay(8);
        }
    }

    /**
     * Advances the combo on a press by reading the current frame code of the playing animation.
     * Code -1 moves to the next step when the step's marker is -1. Code -2 alternates: if the
     * marker is -1 it is set to -2 and the combo moves on; if it is already -2 it only goes back
     * to -1. Any other code keeps the step, and setState restarts the same state. Step 3 wraps
     * around to 0.
     */
    public final void advanceCombo() {
        if (comboStep == -1) {
            comboStep = 0;
        } else if (sprite.anim.actions[sprite.index].codes[sprite.step] == -1
                && comboState[comboStep] == -1) {
            comboStep++;
            if (comboStep > comboAnims.length - 1) {
                comboStep = 0;
            }
        } else if (sprite.anim.actions[sprite.index].codes[sprite.step] == -2
                && comboState[comboStep] == -2) {
            comboState[comboStep] = -1;
        } else if (sprite.anim.actions[sprite.index].codes[sprite.step] == -2
                && comboState[comboStep] == -1) {
            comboState[comboStep] = -2;
            if (++comboStep > comboAnims.length - 1) {
                comboStep = 0;
            }
        }

        // Steps 1 and 2 read comboAnims crosswise, so the played sequence is 30, 61, 34, 39.
        if (comboStep == 1) {
            setState(comboAnims[2]);
        } else if (comboStep == 2) {
            setState(comboAnims[1]);
        } else {
            setState(comboAnims[comboStep]);
        }
        pressed = true;
        currentSprite = sprite;
        // skillBonus is cleared so that a plain combo blow gets no skill bonus.
        GameState.skillBonus = 0;
    }

    /**
     * Casts skill 0 when its cooldown flag is clear. Without enough MP it only queues message 110.
     * Otherwise it pays the cost, enters state 84, spawns the start effects, loads the cooldown
     * counter from levelTable[0][1] and sets the flag that update counts down.
     */
    public final void castSkillOne() {
        if (!GameState.flagsTable[0]) {
            if (mpValues[0] < skillCost(0)) {
                MapScene.addMessageToQueue(new GameMessage(110, -1));
            } else {
                mpValues[0] -= skillCost(0);
                if (GameState.isSmsSent == false) {
                    if (mpValues[0] <= mpValues[1] / 2) {
                        mpValues[0] = mpValues[1];
                    }
                }
                if (mpValues[0] <= 0) {
                    mpValues[0] = 0;
                }
                setState((byte) 84);
                skillSlot = 0;
                sprite.spawn(sprite.cells, 0, 5, 0, 0, 1, 1, 1, animIds, 0);
                sprite.spawn(sprite.cells, 1, 6, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
                currentSprite = sprite;
                GameState.levelTable[0][0] = GameState.levelTable[0][1];
                // Skill factor times level: level 10 with skill 0 sets skillBonus to 100.
                // advanceCombo resets it to 0.
                GameState.skillBonus = level * skillCosts[0][0];
                GameState.flagsTable[skillSlot] = true;
            }
        }
    }

    /**
     * Follows the same steps as castSkillOne for slot 1 and state 93; at level 10 skillBonus
     * becomes 100.
     */
    public final void castSkillTwo() {
        if (!GameState.flagsTable[1]) {
            if (mpValues[0] < skillCost(1)) {
                MapScene.addMessageToQueue(new GameMessage(110, -1));
            } else {
                mpValues[0] -= skillCost(1);
                if (GameState.isSmsSent == false) {
                    if (mpValues[0] <= mpValues[1] / 2) {
                        mpValues[0] = mpValues[1];
                    }
                }
                if (mpValues[0] <= 0) {
                    mpValues[0] = 0;
                }
                setState((byte) 93);
                skillSlot = 1;
                sprite.spawn(sprite.cells, 0, 5, 0, 0, 1, 1, 1, animIds, 0);
                sprite.spawn(sprite.cells, 1, 6, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
                currentSprite = sprite;
                GameState.levelTable[1][0] = GameState.levelTable[1][1];
                GameState.skillBonus = level * skillCosts[1][0];
                GameState.flagsTable[skillSlot] = true;
            }
        }
    }

    /**
     * Follows the same steps as castSkillOne for slot 2 and state 97.
     */
    public final void castSkillThree() {
        if (!GameState.flagsTable[2]) {
            if (mpValues[0] < skillCost(2)) {
                MapScene.addMessageToQueue(new GameMessage(110, -1));
            } else {
                mpValues[0] -= skillCost(2);
                if (GameState.isSmsSent == false) {
                    if (mpValues[0] <= mpValues[1] / 2) {
                        mpValues[0] = mpValues[1];
                    }
                }
                if (mpValues[0] <= 0) {
                    mpValues[0] = 0;
                }
                setState((byte) 97);
                skillSlot = 2;
                sprite.spawn(sprite.cells, 0, 5, 0, 0, 1, 1, 1, animIds, 0);
                sprite.spawn(sprite.cells, 1, 6, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
                currentSprite = sprite;
                GameState.levelTable[2][0] = GameState.levelTable[2][1];
                GameState.skillBonus = level * skillCosts[2][0];
                GameState.flagsTable[skillSlot] = true;
            }
        }
    }

    /**
     * Skill four also enters state 88 and starts the 30-tick castTimer. The cast ends in tick when
     * the timer runs out, because the finished-animation switch in update does not handle state
     * 88.
     */
    public final void castSkillFour() {
        if (GameState.flagsTable[3]) {
            return;
        }
        if (mpValues[0] < skillCost(3)) {
            MapScene.addMessageToQueue(new GameMessage(110, -1));
        } else {
            mpValues[0] -= skillCost(3);
            if (GameState.isSmsSent == false) {
                if (mpValues[0] <= mpValues[1] / 2) {
                    mpValues[0] = mpValues[1];
                }
            }
            if (mpValues[0] <= 0) {
                mpValues[0] = 0;
            }
            setState((byte) 88);
            skillSlot = 3;
            currentSprite = sprite;
            sprite.spawn(sprite.cells, 0, 5, 0, 0, 1, 1, 1, animIds, 0);
            sprite.spawn(sprite.cells, 1, 9, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
            GameState.levelTable[3][0] = GameState.levelTable[3][1];
            GameState.skillBonus = level * skillCosts[3][0];
            castTimer = 30;
            GameState.flagsTable[skillSlot] = true;
        }
    }

    /**
     * Spends energy rather than MP, at skillCosts[4][1] scaled by frameCounter, so at frameCounter
     * 0 it needs 100, the whole maximum. Lacking energy queues message 111; in boosted mode it
     * does nothing and shows no message. If energy falls to 0 or below, it is set to energyBonus.
     */
    public final void useEnergyAttack() {
        if (energy[0] < skillCost(4)) {
            MapScene.addMessageToQueue(new GameMessage(111, -1));
        } else if (GameState.mapIndex != 1) {
            energy[0] -= skillCost(4);
            if (energy[0] <= 0) {
                energy[0] = GameState.player.energyBonus;
            }
            setState((byte) 101);
            currentSprite = sprite;
        }
    }

    /**
     * Aborts any action or cast: it clears castTimer, returns to idle, and spawns the end effect
     * if a sprite exists. It then sets the cooldown flag of skillSlot, ends the map's battle,
     * shows the hero again and refreshes the stage.
     */
    public final void cancelAction() {
        castTimer = 0;
        setState((byte) 0);
        if (sprite != null) {

            if (!mirrored) {
                sprite.play(direction() + 0, -1);
            } else {
                sprite.play(direction() + 4, -1);
            }
            comboStep = -1;
            sprite.spawn(sprite.cells, 1, 8, GameState.centerX, GameState.centerY, 1, 0, 1, animIds, 1);
        }
        GameState.flagsTable[skillSlot] = true;
        MapData.inBattle = false;
        visible = true;
        stage.refresh();
    }

    /**
     * Builds the sprite path from the hero's npc entry, using the plain name unless equipped item
     * code 40 to 43 appends variant 4, 3, 2 or 1 in that order. The new Sprite receives the old
     * one, it is placed, and currentSprite follows it.
     */
    public final void loadSprite() {
        if (needsLoad) {
            switch (Constants.equippedItems[0]) {
                default:
                    spritePath = "/rpg/sprite/" + GameState.npcs[index].spriteName;
                    break;
                case 40:
                case 41:
                case 42:
                case 43:
                    // Codes 40..43 select a numbered sprite variant
                    int v1 = Constants.equippedItems[0] - 39;
                    switch (v1) {
                        default:
                            v1 = 1;
                            break;
                        case 1:
                            v1 = 4;
                            break;
                        case 2:
                            v1 = 3;
                            break;
                        case 3:
                            v1 = 2;
                            break;
                    }
                    spritePath = "/rpg/sprite/" + GameState.npcs[index].spriteName + v1;
                    break;
            }
            sprite = new Sprite(sprite, spritePath);
            currentSprite = sprite;
            placeSprite();
            needsLoad = false;
            // Setting mapIndex to 0 leaves boosted mode, but the stats keep their multiplied
            // values until recalcStats or refreshStats runs again.
            GameState.mapIndex = 0;
        }
    }
}
