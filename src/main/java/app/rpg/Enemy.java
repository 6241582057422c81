/*
 * Drives one map enemy. The constructor picks a behavior number and three byte tables from the
 * enemy type: movement offsets, action rows and per-action frame data. It then loads the sprite
 * and stats, and registers behaviors 1 to 5 with the scene. Each update call ticks effects and
 * draws and syncs the sprite; while GameState.mapActive holds, it also counts down skill cooldowns
 * and runs a phase machine, inline for behaviors 0, 6, 7, 8 and 9 and through updateAi for
 * behaviors 1 to 5. Phase 0 picks an action from the HP band, a random roll and range checks;
 * phase 4 waits for it to end, phase 3 idles waitLimit calls, phase 5 handles death and an
 * optional script, and phase 6 leaves the machine idle. Afterwards update chooses sprite playback
 * and sends finished sequences back to the facing sequence or hides the enemy, while paint draws
 * health bars, layers, cells, shapes and effects, and tick moves the enemy on marked frames.
 */
package app.rpg;

import app.rpg2.GameState;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.rpg2.util.ResourceLoader;
import game.view.Background;
import app.rpg2.data.EnemyInfo;
import script.ScriptEngine;
import game.scene.MapScene;
import game.scene.map.MapData;
import app.rpg2.scene.actor.Actor;
import app.scene2.MapLevelLoader;


import javax.microedition.lcdui.Graphics;

public final class Enemy extends BaseActor
{
    /**
     * Shared by every enemy because it is static. It is set at death when GameState.isInitialized
     * is true, and while it is true phase 5 in updateAi neither runs the death script nor advances
     * to phase 6.
     */
    public static boolean stopped = false;

    /**
     * Per-enemy data whose script name is read at death; the value "0" means no script is run.
     */
    public EnemyInfo scene;
    /**
     * Counts calls spent in phase 3, reset to 0 when it reaches waitLimit and the phase returns to
     * 0.
     */
    public byte waitCount;
    /**
     * Length of the phase 3 idle in update calls. Phase 4 drops into phase 3 within the same call,
     * so that call already counts as 1 and the twelfth call sends the enemy back to phase 0.
     */
    public final byte waitLimit = 12;

    /**
     * Per-action frame rows chosen by enemy type: tick reads frameData[actionId][frameIndex] to
     * decide whether to move, alignTo receives the whole table, and behavior 5 reads
     * frameData[3][5] as its layer during a volley.
     */
    byte[][] frameData;
    /**
     * Cells of the current sprite frame, refilled on each paint call to place the health bar.
     */
    Cell[] frames;

    /**
     * Both HP entries for enemy types 42 and above, indexed by type minus 42; type 44 gets
     * levelHp[2], which is 2.
     */
    int[] levelHp = { 1, 1, 2, 5, 1, 1};

    /**
     * Created on first need by paint or update: lightSprite for behavior 6, arrowSprite for
     * behaviors 8 and 9.
     */
    Sprite lightSprite, arrowSprite;

    /**
     * Movement offsets read by tick as offsets[sprite.index][0][sprite.step] for x and
     * offsets[sprite.index][1][sprite.step] for y.
     */
    byte[][][] offsets;
    /**
     * Action rows chosen by enemy type. In the updateAi choices, columns 0 and 1 of a row go to
     * triggerIfNear, column 4 is taken when that check passes, and row 0 supplies column 3 when it
     * fails and column 2 when off screen; the inline machine in update and startAttack read the
     * rows differently.
     */
    byte[][] actions;

    /**
     * Action odds per HP band, one row each for above 70%, above 40%, above 20% and the rest of
     * max HP. A roll at or below the first entry picks the basic action; in the lower three rows a
     * roll below the second entry picks skill 0 and anything else skill 1, while in the top row
     * any roll above 70 tries skill 0. Example: row {30, 50, 20} with roll 42 gives skill 0.
     */
    private final byte[][] chanceTable =
    {
        {70, 30},
        {30, 50, 20},
        {20, 30, 50},
        {10, 20, 70}
    };

    // {remaining cooldown, cooldown length} per skill
    private final byte[][] cooldowns = { {0, 30}, {0, 50} };

    /**
     * Counts update calls during a behavior 5 volley; each time it reaches actions[2][6] a shot is
     * flagged and it restarts at 0.
     */
    int attackTimer;

    /**
     * Aim sequence chosen from dir for behavior 8; being static, the last enemy to aim sets it for
     * all.
     */
    static byte aimSequence;

    /**
     * Shots fired in the current behavior 5 volley; the volley ends once it exceeds actions[2][5].
     */
    int hitCount;

    /**
     * Builds the enemy for one map: finds the map's unit, picks behavior and tables by type, then
     * loads sprite and stats. The unit lookup must come before loadType, which multiplies max HP,
     * speed and damage by unit.
     */
    public Enemy(MapScene mapScene, int enemyType, Background background, Actor actor, MapData canvas, EnemyInfo info)
    {
        super(-1, actor, background, canvas);

        // Scans level infos for the one whose name plus ".map" equals the map name; the first
        // match sets unit and ends the scan, and with no match unit keeps its prior value.
        for (int i = 0; i < MapLevelLoader.levelInfos.length; i++)
        {
            if ((MapLevelLoader.levelInfos[i].name + ".map").equals(canvas.mapName))
            {
                unit = MapLevelLoader.levelInfos[i].unit;

                break;
            }
        }

        this.enemyType = enemyType;

        // Types sharing a case share behavior and tables; types 7, 10, 12, 20 and 21 all become
        // behavior 5, for example. Types 0 and 2 both get behavior 0 but with different tables.
        switch (this.enemyType)
        {
            case 0:
                behavior = 0;
                offsets = GameTables.tileMasks;
                actions = GameTables.pickupValues;
                frameData = GameTables.wallPatterns;
                break;

            case 1:
                behavior = 9;
                offsets = GameTables.tileMasksAlt;
                actions = GameTables.pickupValuesAlt;
                frameData = GameTables.wallPatternsAlt;
                break;

            case 2:
                behavior = 0;
                offsets = GameTables.hitboxes;
                actions = GameTables.pickupValuesB;
                frameData = GameTables.wallPatternsB;
                break;

            case 3:
                behavior = 2;
                offsets = GameTables.collisionBoxes;
                actions = GameTables.spriteCoords;
                frameData = GameTables.ropeShapes;
                break;

            // Types 4, 18 and 19 share behavior 3, the behavior whose skills use cooldownA and
            // cooldownB timers in startAttack and update.
            case 4:
            case 18:
            case 19:
                behavior = 3;
                offsets = GameTables.collisionBoxesB;
                actions = GameTables.spriteCoordsB;
                frameData = GameTables.ropeShapesB;
                break;

            case 5:
            case 15:
            case 16:
            case 17:
                behavior = 4;
                offsets = GameTables.collisionBoxesC;
                actions = GameTables.spriteCoordsC;
                frameData = GameTables.ropeShapesC;
                break;

            case 6:
            case 11:
            case 13:
            case 14:
                behavior = 1;
                offsets = GameTables.hitboxesB;
                actions = GameTables.spriteCoordsD;
                frameData = GameTables.ropeShapesD;
                break;

            case 7:
            case 10:
            case 12:
            case 20:
            case 21:
                behavior = 5;
                offsets = GameTables.hitboxesC;
                actions = GameTables.projectileSprites;
                frameData = GameTables.ropeShapesE;
                break;

            case 8:
                behavior = 6;
                offsets = GameTables.tinyHitboxes;
                actions = GameTables.shortSprites;
                frameData = GameTables.chainShapes;
                break;

            case 9:
                behavior = 8;
                offsets = GameTables.thinHitboxes;
                actions = GameTables.shortSpritesB;
                frameData = GameTables.bladeShapes;
                break;

            case 22:
                behavior = 7;
                offsets = GameTables.singleHitbox;
                actions = GameTables.singleTile;
                frameData = GameTables.dashShapes;
                break;

            // Any other type prints a console message and leaves behavior at its inherited value
            // and the three tables unassigned.
            default:
                System.out.println("未找到匹配敌人.");
                break;
        }

        // Loads sprite, stats and HP for this type; it reads unit, so it has to run after the
        // lookup above.
        loadType(enemyType);
        // Kept for the death step, which reads its script name.
        scene = info;
        this.background = background;

        // Kind 3 is the value disableEnemies matches, so this enemy is hidden along with every
        // other kind 3 actor when a death script runs.
        kind = 3;

        // loadType fills hp only for types below 42, so higher types take both current and max HP
        // from levelHp.
        if (this.enemyType >= 42)
        {
            hp[0] = levelHp[this.enemyType - 42];
            hp[1] = hp[0];
        }

        // Behaviors 1 to 5 are added to the scene's actor list; behaviors 0, 6, 7, 8 and 9 are not
        // added here.
        if (behavior == 2 || behavior == 3  || behavior == 4 || behavior == 1 || behavior == 5)
        {
            mapScene.addActor(this);
        }
    }

    /**
     * Phase machine for behaviors 1 to 5, called from update with GameState.player on each call
     * while the map is active. The phase blocks are separate ifs rather than else-ifs, so a block
     * that moves to a later phase lets that later block run in the same call: phase 0 flows into
     * 4, and 4 into 3 or 5. Phase 3 returning to 0 waits for the next call, since phase 0 is
     * tested first.
     */
    private void updateAi(PlayerCharacter trainer) 
    {
        // Inactive enemies make no decisions; disableEnemies clears active on every kind 3 actor.
        if (!active) 
        {
            return;
        }

        // Behavior 2 manages its skill cooldowns directly in the cooldowns table and never calls
        // startAttack.
        if (behavior == 2)
        {
            // 行为 2
            if (phase == 0) 
            {
                // 初始阶段
                if (isOnScreen()) 
                {
                    // HP band test by integer percentage: with max 5, 5 * 70 / 100 is 3, so 4 or 5
                    // HP counts as above 70%.
                    if (hp[0] > (hp[1] * 70) / 100) 
                    {
                        // The top band has two outcomes: a roll up to 70 is the basic action,
                        // anything higher tries skill 0.
                        int roll = ResourceLoader.random(100);
                        if (roll <= chanceTable[0][0]) 
                        {
                            // triggerIfNear checks the player against range with the row's first
                            // two entries; in range takes column 4 of that row, otherwise row 0's
                            // column 3.
                            if (triggerIfNear(range, actions[0][0], actions[0][1]))
                            {
                                actionId = (int)actions[0][4]; 
                            }
                            else
                            {
                                actionId = (int)actions[0][3]; 
                            }
                        } 
                        else 
                        {
                            if (triggerIfNear(range, actions[1][0], actions[1][1])) 
                            {
                                // Skill 0 fires only when its remaining cooldown is 0; it then
                                // reloads to its full length, and update counts it down by 1 on
                                // each active call.
                                if (cooldowns[0][0] == 0) 
                                {
                                    actionId = (int)actions[1][4]; 
                                    cooldowns[0][0] = cooldowns[0][1]; 
                                } 
                                else
                                {
                                    // With the cooldown still running, the basic in-range action
                                    // is used instead, so the turn is not wasted.
                                    actionId = (int)actions[0][4]; 
                                }
                            }
                            else
                            {
                                actionId = (int)actions[0][3]; 
                            }
                        }
                    }
                    else if (hp[0] > (hp[1] * 40) / 100) 
                    {
                        int roll = ResourceLoader.random(100);
                        // Middle bands split three ways: a roll up to chanceTable[1][0] is the
                        // basic action, below chanceTable[1][1] is skill 0, the rest is skill 1.
                        // With this row, roll 30 is basic, 42 is skill 0 and 50 is skill 1.
                        if (roll <= chanceTable[1][0]) 
                        {
                            if (triggerIfNear(range, actions[0][0], actions[0][1]))
                            {
                                actionId = (int)actions[0][4]; 
                            }
                            else
                            {
                                actionId = (int)actions[0][3]; 
                            }
                        } 
                        else if (roll < chanceTable[1][1])
                        {
                            if (triggerIfNear(range, actions[1][0], actions[1][1]))
                            {
                                if (cooldowns[0][0] == 0) 
                                {
                                    actionId = (int)actions[1][4]; 
                                    cooldowns[0][0] = cooldowns[0][1]; 
                                }
                                else
                                {
                                    actionId = (int)actions[0][4]; 
                                }
                            } 
                            else
                            {
                                actionId = (int)actions[0][3]; 
                            }
                        }
                        else
                        {
                            // Skill 1 uses row 2 for its range check and action, and the second
                            // cooldowns entry.
                            if (triggerIfNear(range, actions[2][0], actions[2][1]))
                            {
                                if (cooldowns[1][0] == 0) 
                                {
                                    actionId = (int)actions[2][4]; 
                                    cooldowns[1][0] = cooldowns[1][1]; 
                                }
                                else
                                {
                                    actionId = (int)actions[0][4]; 
                                }
                            } 
                            else
                            {
                                actionId = (int)actions[0][3]; 
                            }
                        }
                    } 
                    else
                    {
                        // Above 20% uses row 2 of chanceTable; at or below 20% row 3 sends any
                        // roll of 20 or more to skill 1, so skill 1 grows more likely as HP falls.
                        if (hp[0] > (hp[1] * 20) / 100) 
                        {
                            int roll = ResourceLoader.random(100);
                            if (roll <= chanceTable[2][0]) 
                            {
                                if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                {
                                    actionId = (int)actions[0][4]; 
                                }
                                else
                                {
                                    actionId = (int)actions[0][3]; 
                                }
                            }
                            else if (roll < chanceTable[2][1])
                            {
                                if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                {
                                    if (cooldowns[0][0] == 0) 
                                    {
                                        actionId = (int)actions[1][4]; 
                                        cooldowns[0][0] = cooldowns[0][1]; 
                                    } 
                                    else
                                    {
                                        actionId = (int)actions[0][4]; 
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3]; 
                                }
                            }
                            else
                            {
                                if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                {
                                    if (cooldowns[1][0] == 0) 
                                    {
                                        actionId = (int)actions[2][4]; 
                                        cooldowns[1][0] = cooldowns[1][1]; 
                                    } 
                                    else
                                    {
                                        actionId = (int)actions[0][4]; 
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3]; 
                                }
                            }
                        }
                        else
                        {
                            // Lowest band: a roll up to 10 is basic, 11 to 19 is skill 0 and 20 or
                            // more is skill 1.
                            int roll = ResourceLoader.random(100);
                            if (roll <= chanceTable[3][0]) 
                            {
                                if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                {
                                    actionId = (int)actions[0][4];
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                            else if (roll < chanceTable[3][1])
                            {
                                if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                {
                                    if (cooldowns[0][0] == 0)
                                    {
                                        actionId = (int)actions[1][4];
                                        cooldowns[0][0] = cooldowns[0][1];
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                            else
                            {
                                if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                {
                                    if (cooldowns[1][0] == 0)
                                    {
                                        actionId = (int)actions[2][4];
                                        cooldowns[1][0] = cooldowns[1][1];
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Off screen, isOnScreen has already cleared target, and the enemy takes row
                    // 0's column 2 action.
                    actionId = (int)actions[0][2];
                }

                // Restart the chosen action from its first frame and mark it for redraw.
                frameIndex = 0;
                dirty = true;
                // Phase 4 runs later in this same call, facing the player and checking whether the
                // action has ended.
                phase = 4;
            }

            // Phase 1 clears the target, spawns one effect, plays row 5's first action, halts
            // movement and rolls damage.
            if (phase == 1)
            {
                clearTarget();
                spawnEffects();
                actionId = (int)actions[5][0];
                moving = false;

                // The roll goes into a shared static, so the last enemy to pass through phase 1
                // sets it; the inline death step in update tests it for the value 1.
                GameState.atkBonus = rollDamage();

                frameIndex = 0;
                dirty = true;

                phase = 4;
            }

            // Phase 2 picks from row 4 by subPhase: 0 takes column 0, 1 and 2 take column 1, and
            // any other value leaves actionId as it was.
            if (phase == 2) 
            {
                clearTarget();

                switch (subPhase)
                {
                case 0:
                    actionId = (int)actions[4][0];
                    break;
                case 1:
                case 2:
                    actionId = (int)actions[4][1];
                    break;
                }

                frameIndex = 0;
                dirty = true;

                phase = 4;
            }

            // Phase 3 idles while facing the player; waitCount carries over between calls.
            if (phase == 3) 
            {
                // 等待阶段
                alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                waitCount++;

                if (waitCount >= waitLimit) 
                {
                    waitCount = 0;
                    phase = 0;
                }
            }

            // Phase 4 keeps facing the player until the action ends.
            if (phase == 4)
            {
                // 朝向和播放动画
                alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                // actionId -1 together with busy false means the current action has finished;
                // until then the enemy stays in phase 4.
                if (actionId == -1 && !busy) 
                {
                    if (hp[0] > 0) 
                    {
                        // Still alive: row 6's first action starts and the enemy waits in phase 3,
                        // which runs in this same call.
                        actionId = (int)actions[6][0];

                        frameIndex = 0;
                        dirty = true;

                        phase = 3;
                    } 
                    else 
                    {
                        frameIndex = 0;
                        dirty = true;

                        // Dead: phase 5 follows, and also runs in this same call.
                        phase = 5;

                        // With the game initialized, the static stopped flag holds every enemy's
                        // updateAi phase 5 in place.
                        if (GameState.isInitialized) 
                        {
                            stopped = true;
                        }
                    }
                }
            }

            if (phase == 5)
            {
                // 清理角色
                alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                // Skipped while stopped is true, so the enemy stays in phase 5 and retries on each
                // call.
                if (!stopped) 
                {
                    // A script name of "0" means no script; the enemy still moves on to phase 6.
                    if (!scene.script.equals("0")) 
                    {
                        // reviveHero acts only if the player's HP is 0 or less, and it runs before
                        // the script starts.
                        reviveHero();
                        String scriptName = scene.script;
                        // Compiles the script found under /rpg/script/ with this enemy and the
                        // flag true, then executes it at once.
                        ScriptEngine.execute(ScriptEngine.compile(("/rpg/script/" + scriptName), this, true));
                        // Hides, halts and deactivates every kind 3 actor in the stage list.
                        disableEnemies();
                    }

                    // No block handles phase 6, so the machine idles from here.
                    phase = 6;
                }
            }
        } 
        else if (behavior == 1 || behavior == 3 || behavior == 4) 
        {
            // 行为 1, 3, 4
            if (attacking) 
            {
                // While a startAttack skill is running the enemy only faces the player; the phase
                // machine resumes once update clears attacking.
                alignTo(frameData, enemyType, trainer.posX, trainer.posY);
            } 
            else
            {
                // Same band and roll decision as behavior 2, but skills go through startAttack and
                // also need cooldownA or cooldownB to have run out.
                if (phase == 0) 
                {
                    // 初始阶段
                    if (isOnScreen()) 
                    {
                        if (hp[0] > (hp[1] * 70) / 100) 
                        {
                            int roll = ResourceLoader.random(100);
                            if (roll <= chanceTable[0][0]) 
                            {
                                if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                {
                                    actionId = (int)actions[0][4]; 
                                }
                                else
                                {
                                    actionId = (int)actions[0][3]; 
                                }
                            }
                            else
                            {
                                if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                {
                                    // Both counters must be clear. For behavior 3 the table entry
                                    // is reloaded only after cooldownA expires in update, so skill
                                    // 0 stays out for the cooldownA span plus 30 more calls.
                                    if (cooldowns[0][0] == 0 && cooldownA <= 0)
                                    {
                                        actionId = (int)actions[1][4];

                                        // For behavior 3 this triples attackBase and starts
                                        // cooldownA; for behaviors 1 and 4 startAttack changes
                                        // nothing.
                                        startAttack(0);
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                        }
                        else
                        {
                            if (hp[0] > (hp[1] * 40) / 100) 
                            {
                                int roll = ResourceLoader.random(100);
                                if (roll <= chanceTable[1][0]) 
                                {
                                    if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][3];
                                    }
                                }
                                else if (roll < chanceTable[1][1])
                                {
                                    if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                    {
                                        if (cooldowns[0][0] == 0 && cooldownA <= 0)
                                        {
                                            actionId = (int)actions[1][4];

                                            startAttack(0);
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][3];
                                    }
                                }
                                else if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                {
                                    if (cooldowns[1][0] == 0 && cooldownB <= 0)
                                    {
                                        actionId = (int)actions[2][4];

                                        // For behavior 3 this starts the timed attack that sets
                                        // attacking, so later calls skip straight to facing the
                                        // player.
                                        startAttack(1);
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                            else
                            {
                                if (hp[0] > (hp[1] * 20) / 100) 
                                {
                                    int roll = ResourceLoader.random(100);
                                    if (roll <= chanceTable[2][0]) 
                                    {
                                        if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else
                                    {
                                        if (roll < chanceTable[2][1])
                                        {
                                            if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                            {
                                                if (cooldowns[0][0] == 0 && cooldownA <= 0)
                                                {
                                                    actionId = (int)actions[1][4];
                                                    startAttack(0);
                                                }
                                                else
                                                {
                                                    actionId = (int)actions[0][4];
                                                }
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][3];
                                            }
                                        }
                                        else
                                        {
                                            if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                            {
                                                if (cooldowns[1][0] == 0 && cooldownB <= 0)
                                                {
                                                    actionId = (int)actions[2][4];
                                                    startAttack(1);
                                                }
                                                else
                                                {
                                                    actionId = (int)actions[0][4];
                                                }
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][3];
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    int roll = ResourceLoader.random(100);
                                    if (roll <= chanceTable[3][0])
                                    {
                                        if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else if (roll < chanceTable[3][1])
                                    {
                                        if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                        {
                                            if (cooldowns[0][0] == 0 && cooldownA <= 0)
                                            {
                                                actionId = (int)actions[1][4];

                                                startAttack(0);
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][4];
                                            }
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                    {
                                        if (cooldowns[1][0] == 0 && cooldownB <= 0)
                                        {
                                            actionId = (int)actions[2][4];

                                            startAttack(1);
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][3];

                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Off screen: row 0's column 2 action, with target already cleared by
                        // isOnScreen.
                        actionId = (int)actions[0][2];
                    }

                    frameIndex = 0;
                    dirty = true;

                    // Falls through to phase 4 in this same call.
                    phase = 4;
                }

                if (phase == 1) 
                {
                    clearTarget();
                    spawnEffects();
                    // This group plays row 4 in phase 1, where behaviors 2 and 5 use row 5.
                    actionId = (int)actions[4][0];
                    moving = false;

                    GameState.atkBonus = rollDamage();

                    frameIndex = 0;
                    dirty = true;

                    phase = 4;
                }

                if (phase == 2)
                {
                    clearTarget();

                    switch (subPhase)
                    {
                    case 0:
                        // Phase 2 here reads row 3, one row lower than behaviors 2 and 5.
                        actionId = (int)actions[3][0];
                        break;
                    case 1:
                    case 2:
                        actionId = (int)actions[3][1];
                        break;
                    }

                    frameIndex = 0;
                    dirty = true;

                    phase = 4;
                }

                if (phase == 3)
                {
                    // 等待阶段
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    waitCount++;

                    if (waitCount >= waitLimit)
                    {
                        waitCount = 0;
                        phase = 0;
                    }
                }

                if (phase == 4) 
                {
                    // 朝向和播放动画
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    if (actionId == -1 && !busy) 
                    {
                        if (hp[0] > 0) 
                        {
                            // This group sets row 5's action before the phase 3 wait, where
                            // behaviors 2 and 5 use row 6.
                            actionId = (int)actions[5][0];

                            frameIndex = 0;
                            dirty = true;

                            phase = 3;
                        } 
                        else 
                        {
                            frameIndex = 0;
                            dirty = true;

                            phase = 5;

                            // Clearing attacking keeps later calls in the phase machine rather
                            // than the attacking branch, and stops update from looping sequence 20
                            // for behavior 3.
                            attacking = false;

                            if (GameState.isInitialized) 
                            {
                                stopped = true;
                            }
                        }
                    }
                }

                if (phase == 5) 
                {
                    // 死亡和清理角色
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    if (!stopped) 
                    {
                        if (!scene.script.equals("0")) 
                        {
                            reviveHero();
                            String scriptName = scene.script;
                            // This group passes false as the compile flag, where behaviors 2 and 5
                            // pass true.
                            ScriptEngine.execute(ScriptEngine.compile(("/rpg/script/" + scriptName), this, false));
                            disableEnemies();
                        }

                        phase = 6;
                    }
                }
            }
        } 
        else if (behavior == 5) 
        {
            // 行为 5
            if (attacking) 
            {
                // 攻击中
            } 
            else 
            {
                // Behavior 5 follows behavior 2's bands and rows but starts skills with
                // startAttack, checking only the cooldowns table.
                if (phase == 0) 
                {
                    // 初始阶段
                    if (isOnScreen()) 
                    {
                        if (hp[0] > (hp[1] * 70) / 100) 
                        {
                            int roll = ResourceLoader.random(100);
                            if (roll <= chanceTable[0][0]) 
                            {
                                if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                {
                                    actionId = (int)actions[0][4];
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                            else
                            {
                                if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                {
                                    if (cooldowns[0][0] == 0)
                                    {
                                        actionId = (int)actions[1][4];
                                        // startAttack makes no change for skill 0 under behavior
                                        // 5, so only the action is set here.
                                        startAttack(0);
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                        }
                        else
                        {
                            if (hp[0] > (hp[1] * 40) / 100)
                            {
                                int roll = ResourceLoader.random(100);
                                if (roll <= chanceTable[1][0])
                                {
                                    if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][3];
                                    }
                                }
                                else if (roll < chanceTable[1][1])
                                {
                                    if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                    {
                                        if (cooldowns[0][0] == 0)
                                        {
                                            actionId = (int)actions[1][4];
                                            startAttack(0);
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][3];
                                    }
                                }
                                else if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                {
                                    if (cooldowns[1][0] == 0)
                                    {
                                        // Skill 1 starts the volley without setting actionId, and
                                        // this band falls through to reset frameIndex and enter
                                        // phase 4 with the previous actionId.
                                        startAttack(1);
                                    }
                                    else
                                    {
                                        actionId = (int)actions[0][4];
                                    }
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                }
                            }
                            else
                            {
                                if (hp[0] > (hp[1] * 20) / 100)
                                {
                                    int roll = ResourceLoader.random(100);
                                    if (roll <= chanceTable[2][0])
                                    {
                                        if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else if (roll < chanceTable[2][1])
                                    {
                                        if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                        {
                                            if (cooldowns[0][0] == 0)
                                            {
                                                actionId = (int)actions[1][4];
                                                startAttack(0);
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][4];
                                            }
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else
                                    {
                                        if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                        {
                                            if (cooldowns[1][0] == 0)
                                            {
                                                // In the two lowest bands skill 1 returns at once,
                                                // skipping the frame reset and phase change; phase
                                                // stays 0, and since attacking is now set, updateAi
                                                // does nothing for this enemy until the volley ends.
                                                startAttack(1);
                                                return;
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][4];
                                                // Cooldown not ready: the action is set but phase
                                                // stays 0, so the next call rolls again and replaces
                                                // it.
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                }
                                else
                                {
                                    int roll = ResourceLoader.random(100);
                                    if (roll <= chanceTable[3][0])
                                    {
                                        if (triggerIfNear(range, actions[0][0], actions[0][1]))
                                        {
                                            actionId = (int)actions[0][4];
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else if (roll < chanceTable[3][1])
                                    {
                                        if (triggerIfNear(range, actions[1][0], actions[1][1]))
                                        {
                                            if (cooldowns[0][0] == 0)
                                            {
                                                actionId = (int)actions[1][4];
                                                startAttack(0);
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][4];
                                            }
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                    else
                                    {
                                        if (triggerIfNear(range, actions[2][0], actions[2][1]))
                                        {
                                            if (cooldowns[1][0] == 0)
                                            {
                                                startAttack(1);
                                                return;
                                            }
                                            else
                                            {
                                                actionId = (int)actions[0][4];
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            actionId = (int)actions[0][3];
                                        }
                                    }
                                }
                            }
                        }
                    } 
                    else
                    {
                        // Off screen: row 0's column 2 action.
                        actionId = (int)actions[0][2];
                    }

                    frameIndex = 0;
                    dirty = true;

                    // Phase 4 follows in this same call.
                    phase = 4;
                }

                if (phase == 1) 
                {
                    clearTarget();
                    spawnEffects();
                    // Same row as behavior 2's phase 1.
                    actionId = (int)actions[5][0];
                    moving = false;

                    GameState.atkBonus = rollDamage();

                    frameIndex = 0;
                    dirty = true;

                    phase = 4;
                }

                if (phase == 2) 
                {
                    clearTarget();

                    switch (subPhase) 
                    {
                        case 0:
                            actionId = (int)actions[4][0];
                            break;
                        case 1:
                        case 2:
                            actionId = (int)actions[4][1];
                            break;
                    }

                    frameIndex = 0;
                    dirty = true;

                    phase = 4;
                }

                if (phase == 3) 
                {
                    // 等待阶段
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    waitCount++;

                    if (waitCount >= waitLimit) 
                    {
                        waitCount = 0;
                        phase = 0;
                    }
                }

                if (phase == 4) 
                {
                    // 朝向和播放动画
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    if (actionId == -1 && !busy) 
                    {
                        if (hp[0] > 0) 
                        {
                            // Row 6, as for behavior 2.
                            actionId = (int)actions[6][0];

                            frameIndex = 0;
                            dirty = true;

                            phase = 3;
                        }
                        else 
                        {
                            frameIndex = 0;
                            dirty = true;

                            phase = 5;

                            if (GameState.isInitialized) 
                            {
                                stopped = true;
                            }
                        }
                    }
                }

                if (phase == 5) 
                {
                    // 清理角色
                    alignTo(frameData, enemyType, trainer.posX, trainer.posY);

                    if (!stopped) 
                    {
                        if (!scene.script.equals("0")) 
                        {
                            reviveHero();
                            String scriptName = scene.script;
                            // Compiled with true, as for behavior 2.
                            ScriptEngine.execute(ScriptEngine.compile(("/rpg/script/" + scriptName), this, true));
                            disableEnemies();
                        }
                        phase = 6;
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier effects with one Effect at the enemy's current position, configured
     * from unit: with unit 2 the values are 10 and 80. The array is new on each call, so effects
     * from earlier calls are dropped.
     */
    private void spawnEffects() 
    {
        effects = new Effect[1];
        for (int i = 0; i < effects.length; i++) 
        {
            effects[i] = new Effect(posX, posY);
            effects[i].configure(unit * 5, unit * 40);
        }
    }

    /**
     * Acts only when the player's current HP is 0 or below: it flags the revival in GameState,
     * unlocks the player, sets state 16 and restores HP to exactly 10, whatever the maximum.
     */
    private static void reviveHero() 
    {
        if (GameState.player.hp[0] <= 0) 
        {
            GameState.playerRevived = true;
            GameState.player.locked = false;
            GameState.player.setState((byte) 16);
            GameState.player.hp[0] = 10;
        }
    }

    /**
     * True when the enemy position minus stage.x and stage.y lies within 0 to screenWidth and 0 to
     * screenHeight, edges included; with stage.x 100, posX 340 and width 240 the offset is 240,
     * which still counts. As a side effect it clears target whenever it returns false.
     */
    private boolean isOnScreen()
    {
        int i = ((posX - stage.x) >= 0 && (posX - stage.x) <= GameState.screenWidth && (posY - stage.y) >= 0 && (posY - stage.y) <= GameState.screenHeight) ? 1 : 0;

        if (i == 0)
        {
            target = null;
        }

        return (i == 1);
    }

    /**
     * Walks the stage's linked actor list from head through next, hiding, halting and deactivating
     * each actor whose kind is 3. The attacking flag cleared inside the loop belongs to this
     * enemy, not to the visited actor.
     */
    private void disableEnemies() 
    {
        for (Actor actor = stage.actorList.head; actor != null; actor = actor.next) 
        {
            if (actor.kind == 3) 
            {
                actor.visible = false;
                actor.moving = false;
                actor.active = false;

                attacking = false;
            }
        }
    }

    /**
     * Loads everything that depends on enemy type i, which indexes both GameState.enemies and
     * EnemyStats.entries. unit must already be set, because HP, maxBase and attackBase are unit
     * times the table values.
     */
    private void loadType(int i) 
    {
        // The previous sprite is released before its replacement is loaded.
        if (sprite != null) 
        {
            sprite.release();
            sprite = null;
        }

        // The sprite path is the type's spriteName under /rpg/sprite/.
        sprite = new Sprite("/rpg/sprite/" + GameState.enemies[i].spriteName);
        spriteOffset = GameState.enemies[i].offset;
        name = GameState.enemies[i].name;

        // Starts sequence 0 with -1 as the second argument, the same call update uses for behavior
        // 7 and for attacking sequences.
        sprite.play(0, -1);

        dirty = true;
        placeSprite();

        moving = true;
        active = true;

        // Base stats come from the same index i; scale is fixed at 100.
        maxHp = EnemyStats.entries[i].maxHp;
        baseSpeed = EnemyStats.entries[i].baseSpeed;
        baseDamage = EnemyStats.entries[i].baseDamage;
        scale = 100;
        weight = EnemyStats.entries[i].weight;

        // The speed tier follows the entry's weight, which is also stored in weight above.
        setSpeedTier(EnemyStats.entries[i].weight);

        // Action slots 0 to 6 receive buffers; any actionTable row past index 6 keeps a null slot.
        byte[] indices = {0, 1, 2, 3, 4, 5, 6};
        slots = new int[actionTable.length][][];

        for (int i2 = 0; i2 < slots.length; i2++) 
        {
            if (ResourceLoader.indexOf((byte) i2, indices) >= 0) 
            {
                // Each buffer has actionTable[i2][4] rows of 15 ints, so a row whose entry 4 is 3
                // gets int[3][15].
                slots[i2] = new int[actionTable[i2][4]][15];
            }
        }

        // Types 42 and above skip this, and the constructor then sets hp from levelHp. With unit 3
        // and maxHp 20, hp becomes {60, 60}.
        if (i < 42) 
        {
            hp = new int[]{unit * maxHp, unit * maxHp};
            maxBase = unit * baseSpeed;
            attackBase = unit * baseDamage;
        }

        // Action frame 0 is selected last, once slots exist.
        setActionFrame(0);
    }

    /**
     * Starts a skill's side effects; only behaviors 3 and 5 have any, and update undoes them when
     * their timers run out.
     */
    private void startAttack(int skill) 
    {
        if (behavior == 3) 
        {
            if (skill == 0)
            {
                // attackBase is tripled for the span of cooldownA and divided by 3 when that
                // expires, which restores it exactly: 10 becomes 30, then 10 again. The caller's
                // cooldownA check keeps the tripling from stacking.
                attackBase *= 3;
                cooldownA = actions[1][5];
            }

            if (skill == 1) 
            {
                // cooldownB sets how many active update calls the attack lasts; while attacking,
                // updateAi only faces the player and update loops sequence 20.
                cooldownB = actions[2][5];

                attacking = true;
                setActionFrame(1);
                busy = true;

                // frameIndex advances one step and dirty is cleared, unlike the phase 0 path,
                // which resets to frame 0 and sets dirty.
                frameIndex++;
                dirty = false;
                skillReady = true;
                finishedA = false;
            }
        }
        else if (behavior == 5)
        {
            if (skill == 1)
            {
                attacking = true;
                // Behavior 5's skill 1 starts a volley: update flags a shot every actions[2][6]
                // calls and calls stage.releaseHold when it ends, pairing with this attachAt.
                stage.attachAt(posX, posY);
            }
        }
    }

    /**
     * Draws the base actor, then health bars for behaviors 0, 6, 8 and 9 while HP is above 0, then
     * the layer sprite, flagged sprite cells, shapes and effects, each offset by _x and _y.
     */
    @Override
    public final void paint(Graphics g, int _x, int _y) 
    {
        int i2 = 0;

        if (sprite != null && visible)
        {
            // The base actor is painted first, so bars and layers drawn after it land on top.
            super.paint(g, _x, _y);

            // Behaviors 1 to 5 and 7 get no bar here.
            if ((behavior == 0 || behavior == 8 || behavior == 6 || behavior == 9) && hp[0] > 0) 
            {
                frames = null;
                frames = sprite.getCurrent().cells();

                for (int i = 0; i < frames.length; i++) 
                {
                    // A bar is drawn for each cell of kind 0 in the current frame, placed 4 pixels
                    // above the cell's y.
                    if (frames[i].kind == 0) 
                    {
                        g.setColor(0x000000);
                        // A 24 by 4 outline starting 12 pixels left of posX.
                        g.drawRect(posX - 12 - _x, (posY + frames[i].y) - 4 - _y, 24, 4);

                        g.setColor(0xFF0000); //red

                        // The fill is 23 pixels at full HP and shrinks by integer division: 30 of
                        // 60 HP gives 690 / 60 = 11 pixels.
                        int barWidth = (hp[0] * 23) / hp[1];
                        g.fillRect(posX - 11 - _x, (posY + frames[i].y) - 3 - _y, barWidth, 3);
                    }
                }
            }
        }

        // The layer sprite choice matches update: LS for behavior 6, gongjian for 8 and 9, the
        // enemy's own sprite otherwise, with each extra sprite created on first use.
        if (behavior == 6) 
        {
            if(lightSprite == null)
            {
                lightSprite = new Sprite("/rpg/sprite/LS");
            }

            drawLayer(g, _x, _y, layer, lightSprite);
        } 
        else if (behavior != 8 && behavior != 9) 
        {
            drawLayer(g, _x, _y, layer, sprite);
        }
        else 
        {
            if(arrowSprite == null)
            {
                arrowSprite = new Sprite("/rpg/sprite/gongjian");
            }

            drawLayer(g, _x, _y, layer, arrowSprite);
        }

        // Draws each sprite cell entry whose index 7 value is above 0 and index 0 value is 0, at
        // the enemy position, with the matching source.
        for (int i = 0; i < sprite.cells.length; i++) 
        {
            if (sprite.cells[ i ][ 7 ] > 0 && sprite.cells[ i ][ 0 ] == 0) 
            {
                Sprite.drawFrame(sprite.cells[ i ], posX - _x, posY - _y, g, sprite.sources[ i ]);
            }
        }

        // Every shape is drawn with the same shapeType.
        for (int i = 0; i < shapes.length; i++)
        {
            drawShape(g, shapeType, _x, _y, shapes[i]);
        }

        // effects stays null until the first spawnEffects call, and single entries are checked as
        // well.
        if (effects != null) 
        {
            for (i2 = 0; i2 < effects.length; i2++) 
            {
                if (effects[i2] != null) 
                {
                    effects[i2].draw(g, _x, _y);
                }
            }
        }
    }

    /**
     * Moves only on frames whose frameData value is outside 0 to 4: by the offsets for the current
     * sprite sequence and step, then one step the way it faces. Returns true only on such frames.
     */
    @Override
    public final boolean tick(MapData map)
    {
        boolean ret = false;
        if (actionId != -1)
        {
            // Frame values 0 to 4 leave the enemy in place and tick returns false. actionId and
            // frameIndex must index inside frameData for the chosen action.
            if (frameData[actionId][frameIndex] < 0 || frameData[actionId][frameIndex] > 4) 
            {
                if(sprite != null)
                {
                    // The sprite offset is skipped when there is no sprite, but the facing step
                    // still happens.
                    moveBy(offsets[sprite.index][0][sprite.step], offsets[sprite.index][1][sprite.step]);
                }

                // direction() values 0 to 3 step down, up, left and right; any other value takes
                // no step, yet tick still returns true.
                switch (direction())
                {
                    case 0:
                        // Down and up steps scale by stats[1], while left and right steps
                        // scale by stats[0].
                        stepDown(map, stepSizes[DOWN] * stats[1]);
                        break;

                    case 1:
                        stepUp(map, stepSizes[UP] * stats[1]);
                        break;

                    case 2:
                        stepLeft(map, stats[0] * stepSizes[LEFT]);
                        break;

                    case 3:
                        stepRight(map, stats[0] * stepSizes[RIGHT]);
                        break;
                }

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Runs once per call with the map passed as trainer: effects update first, then, if a sprite
     * exists, drawing, the layer update, the active-map logic and sprite playback. The inline
     * phase machine for behaviors 0, 6, 7, 8 and 9 runs before updateAi, which acts only for
     * behaviors 1 to 5, so at most one of the two drives a given enemy.
     */
    @Override
    public final void update(MapData trainer) 
    {
        // Effects update even when the map is inactive or the sprite is null.
        if(effects != null)
        {
            for(int i = 0; i < effects.length; i ++)
            {
                if(effects[i] != null)
                {
                    effects[i].update();
                }
            }
        }

        // Without a sprite nothing else happens, the AI included.
        if (sprite != null) 
        {
            // Draws the enemy sprite against the map and its x and y.
            drawSprite(trainer, trainer.x, trainer.y, sprite);

            // Same layer sprite choice as paint, so both work on the same sprite.
            if (behavior == 6) 
            { 
                if(lightSprite == null)
                {
                    lightSprite = new Sprite("/rpg/sprite/LS");
                }
                updateLayer(lightSprite);
            } 
            else if (behavior != 8 && behavior != 9) 
            {
                updateLayer(sprite);
            } 
            else 
            {
                if(arrowSprite == null)
                {
                    arrowSprite = new Sprite("/rpg/sprite/gongjian");
                }

                updateLayer(arrowSprite);
            }

            // Everything from here through the updateAi call runs only while GameState.mapActive is
            // true. That covers cooldown ticking, the skill timers and both AI state machines.
            // When it is false, effects still update and the sprite is still drawn and synced, but
            // the enemy makes no decisions and no cooldown counts down.
            if (GameState.mapActive) 
            {
                // Each skill's remaining cooldown drops by 1 per active call and stops at 0; an
                // entry reloaded to 30 is free again 30 calls later.
                for (int i = 0; i < cooldowns.length; i++) 
                {
                    if (cooldowns[i][0] > 0)
                    {
                        cooldowns[i][0]--;
                    }
                }

                // Behavior 3 skill timers: when one ends, its effect is undone and only then is
                // the matching table cooldown reloaded, so the skill is out for the timer plus the
                // table length.
                if (behavior == 3) 
                {
                    if (cooldownA > 0)
                    {
                        cooldownA--;

                        if (cooldownA <= 0) 
                        {
                            // Undoes the tripling from startAttack.
                            attackBase /= 3;

                            cooldowns[0][0] = cooldowns[0][1];
                        }
                    }

                    if (cooldownB > 0)
                    {
                        cooldownB--;

                        if (cooldownB <= 0)
                        {
                            // Ends the timed attack and returns the sprite to the facing sequence
                            // at speed 1.
                            attacking = false;

                            sprite.setSeq(direction());
                            sprite.setSpeed(1);

                            cooldowns[1][0] = cooldowns[1][1];
                        }
                    }
                }
                else if (behavior == 5 && attacking && ++attackTimer >= actions[2][6])
                {
                    // attackTimer only advances for an attacking behavior 5 enemy, because the &&
                    // stops before the increment otherwise. With actions[2][6] at 4 and
                    // actions[2][5] at 3, a shot comes every 4 calls and the volley ends on the
                    // fourth shot, 16 calls in.
                    hitCount++;
                    attackTimer = 0;

                    // Both flags are raised for each shot.
                    needsSync = true;
                    shotPending = true;

                    // The layer switches to frameData[3][5] on each shot.
                    layer = frameData[3][5];

                    if (hitCount > actions[2][5]) 
                    {
                        attacking = false;
                        hitCount = 0;

                        sprite.setSeq(direction());
                        sprite.setSpeed(1);

                        // Pairs with the attachAt call in startAttack.
                        stage.releaseHold();

                        // Skill 1's table cooldown starts only once the volley is over.
                        cooldowns[1][0] = cooldowns[1][1];
                    }
                }

                PlayerCharacter player = GameState.player;

                // Inline phase machine for behaviors 0, 6, 7, 8 and 9, using the same phase
                // numbers as updateAi but its own rows: row 3 for idle and off screen, row 4 for
                // death, row 2 in phase 1 and row 1 in phase 2.
                if (active && (behavior == 0 || behavior == 7 || behavior == 6 || behavior == 8 || behavior == 9)) 
                {
                    if (phase == 0) 
                    {
                        // Behavior 7 ignores range and screen and restarts row 0's first action.
                        if (behavior == 7) 
                        {
                            actionId = (int)actions[0][0];
                            frameIndex = 0;
                        } 
                        else if (behavior == 6)
                        {
                            // Behavior 6 checks range with 300 added to the distance entry and
                            // does not test the screen.
                            if (isNear(range, actions[0][1] + 300))
                            {
                                actionId = (int)actions[0][4];
                                frameIndex = 0;
                            }
                            else
                            {
                                actionId = (int)actions[0][2];
                                frameIndex = 0;
                            }
                        } 
                        else
                        {
                            // Behaviors 0, 8 and 9 need to be on screen and then in range; off
                            // screen they fall back to row 3's action.
                            if (isOnScreen()) 
                            {
                                if (isNear(range, actions[0][1])) 
                                {
                                    if (behavior == 8) 
                                    {
                                        // Behavior 8 maps the signs of dir to one of eight aim
                                        // sequences, and a dir of (0, 0) leaves aimSequence unchanged.
                                        // aimSequence is static, so every enemy shares it.
                                        selectDirection(stage);

                                        // Examples: dir (-3, 0) picks 3, (2, 5) picks 7 and (0,
                                        // -1) picks 0.
                                        if (dir[0] < 0 && dir[1] == 0) 
                                        {
                                            aimSequence = 3;
                                        }
                                        else if (dir[0] < 0 && dir[1] < 0) 
                                        {
                                            aimSequence = 2;
                                        }
                                        else if (dir[0] == 0 && dir[1] < 0) 
                                        {
                                            aimSequence = 0;
                                        }
                                        else if (dir[0] > 0 && dir[1] < 0) 
                                        {
                                            aimSequence = 5;
                                        }
                                        else if (dir[0] > 0 && dir[1] == 0) 
                                        {
                                            aimSequence = 6;
                                        }
                                        else if (dir[0] > 0 && dir[1] > 0) 
                                        {
                                            aimSequence = 7;
                                        }
                                        else if (dir[0] == 0 && dir[1] > 0) 
                                        {
                                            aimSequence = 1;
                                        }
                                        else if (dir[0] < 0 && dir[1] > 0) 
                                        {
                                            aimSequence = 4;
                                        }
                                    }

                                    // In range, every behavior here takes row 0's column 4 action.
                                    actionId = (int)actions[0][4];
                                    frameIndex = 0;
                                }
                                else
                                {
                                    actionId = (int)actions[0][3];
                                    frameIndex = 0;
                                }
                            }
                            else
                            {
                                actionId = (int)actions[3][0];
                                frameIndex = 0;
                            }
                        }

                        // Phase 4 follows in this same call.
                        dirty = true;
                        phase = 4;
                    }

                    // Phase 1 uses row 2 and, unlike updateAi, leaves moving unchanged.
                    if (phase == 1)
                    {
                        clearTarget();
                        spawnEffects();
                        actionId = (int)actions[2][0];

                        // Sets the same shared atkBonus that this machine's death step tests.
                        GameState.atkBonus = rollDamage();

                        frameIndex = 0;
                        dirty = true;

                        phase = 4;
                    }

                    if (phase == 2) 
                    {
                        clearTarget();

                        // subPhase 0 to 2 all take row 1; other values keep the old actionId.
                        switch (subPhase) 
                        {
                            case 0:
                            case 1:
                            case 2:
                                actionId = (int)actions[1][0];
                                break;
                        }

                        frameIndex = 0;
                        dirty = true;

                        phase = 4;
                    }

                    // Same 12-call idle as updateAi, facing GameState.player.
                    if (phase == 3) 
                    {
                        alignTo(frameData, enemyType, player.posX, player.posY);

                        waitCount++;
                        if (waitCount >= waitLimit) 
                        {
                            waitCount = 0;
                            phase = 0;
                        }
                    }

                    if (phase == 4) 
                    {
                        alignTo(frameData, enemyType, player.posX, player.posY);

                        if (actionId == -1 && !busy)
                        {
                            // Behavior 7 skips the HP check here: each finished action repeats row
                            // 0 and bumps timer, and once timer passes 10 the enemy hides and
                            // deactivates.
                            if (behavior == 7) 
                            {
                                actionId = (int)actions[0][0];
                                phase = 3;
                                frameIndex = 0;
                                dirty = true;

                                timer++;
                                if (timer > 10) 
                                {
                                    active = false;
                                    moving = false;
                                    visible = false;
                                }
                            } 
                            else if (hp[0] > 0) 
                            {
                                // Still alive: row 3's action and a phase 3 wait, which runs in
                                // this same call.
                                actionId = (int)actions[3][0];
                                phase = 3;
                                frameIndex = 0;
                                dirty = true;
                            } 
                            else 
                            {
                                actionId = (int)actions[4][0];
                                frameIndex = 0;
                                dirty = true;

                                phase = 5;

                                // Energy gains 2 only while below its maximum and is clamped to
                                // 100: 99 becomes 101, then 100.
                                if(GameState.player.energy[0] < GameState.player.energy[1])
                                {
                                    GameState.player.energy[0] += 2;
                                    if(GameState.player.energy[0] > 100)
                                    {
                                        GameState.player.energy[0] = 100;
                                    }
                                }
                                // The kill is counted in the same call that enters phase 5.
                                GameState.killCount += 1;
                            }
                        }
                    }

                    // Unlike updateAi, this death step ignores stopped and runs the script only
                    // when GameState.atkBonus is 1, moving to phase 6 either way.
                    if (phase == 5) 
                    {
                        alignTo(frameData, enemyType, player.posX, player.posY);

                        if (GameState.atkBonus == 1 && !scene.script.equals("0")) 
                        {
                            reviveHero();
                            String scriptName = scene.script;
                            ScriptEngine.execute(ScriptEngine.compile(("/rpg/script/" + scriptName), this, true));
                            disableEnemies();
                        }

                        phase = 6;
                    }
                }

                // updateAi returns at once when the enemy is inactive and only acts for behaviors
                // 1 to 5.
                updateAi(GameState.player);
            }

            if (sprite != null)
            {
                // Syncing runs even when the map is inactive, as drawing above does.
                syncSprite(trainer, sprite);

                // Behavior 7 loops sequence 0; attacking behaviors 3 and 5 loop sequence 20, and
                // behavior 5 also drops its target on every call.
                if (behavior == 7) 
                {
                    sprite.play(0, -1);
                }
                else if (attacking)
                {
                    if (behavior == 5)
                    {
                        clearTarget();
                        sprite.play(20, -1);
                    }
                    else if (behavior == 3)
                    {
                        sprite.play(20, -1);
                    }
                }
                else
                {
                    // Otherwise the current sequence plays with 1, and isDone below tells when it
                    // has ended. Each behavior then resets a finished flag and either returns to
                    // the facing sequence at speed 1 or, for one range per behavior, clears
                    // visible.
                    sprite.play(sprite.index, 1);

                    // Behaviors 0 and 9 share the same sequence ranges.
                    if (behavior == 0 || behavior == 9)
                    {
                        if (sprite.index >= 8 && sprite.index <= 11)
                        {
                            if (sprite.isDone())
                            {
                                finishedA = false;

                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= 16 && sprite.index <= 19)
                        {
                            if (sprite.isDone()) 
                            {
                                finishedB = false;

                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= (1 * 4 + 8) && sprite.index <= (1 * 4 + 11))
                        { 
                            // This range covers sequences 12 to 15; when it finishes only visible
                            // is cleared, and active is left as it was.
                            if (sprite.isDone()) 
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                    else if (behavior == 6)
                    {
                        // Behavior 6 returns sequences 0 to 7 to the facing sequence.
                        if (sprite.index >= 4 && sprite.index <= 7) 
                        {
                            if (sprite.isDone())
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 0 && sprite.index <= 3) 
                        {
                            if (sprite.isDone())
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 8 && sprite.index <= 11) 
                        {
                            if (sprite.isDone()) 
                            {
                                finishedC = false;
                                // Sequences 8 to 11 hand over to direction() plus 12 at speed -1,
                                // so direction 2 gives sequence 14.
                                sprite.setSeq(direction() + 12);
                                sprite.setSpeed(-1);
                            }
                        }
                    }
                    else if (behavior == 8)
                    {
                        // Behavior 8's aim sequences 0 to 7 and sequence 10 settle on 11, and
                        // sequence 8 moves to 9 at speed -1.
                        if (sprite.index >= 0 && sprite.index <= 7)
                        {
                            if (sprite.isDone())
                            {
                                finishedA = false;
                                sprite.setSeq(11);
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index == 10)
                        {
                            if (sprite.isDone())
                            {
                                finishedB = false;
                                sprite.setSeq(11);
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index == 8)
                        {
                            if (sprite.isDone())
                            {
                                finishedC = false;
                                sprite.setSeq(9);
                                sprite.setSpeed(-1);
                            }
                        }
                    }
                    else if (behavior == 2)
                    {
                        // Behavior 2 returns sequences 8 to 15 and 22 to 25 to facing.
                        if (sprite.index >= 8 && sprite.index <= 15) 
                        {
                            if (sprite.isDone()) 
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= 22 && sprite.index <= 25)
                        {
                            if (sprite.isDone())
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= (2 * 4 + 8) && sprite.index <= (2 * 4 + 11))
                        {
                            // This range covers sequences 16 to 19.
                            if (sprite.isDone())
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                    else if (behavior == 3)
                    {
                        // Behavior 3 returns sequences 8 to 15, 20 and 21 to 24 to facing, and
                        // hides on 16 to 19.
                        if ((sprite.index >= 8 && sprite.index <= 15) || (sprite.index == 20)) 
                        {
                            if (sprite.isDone())
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= 21 && sprite.index <= 24)
                        {
                            if (sprite.isDone()) 
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= 16 && sprite.index <= 19)
                        {
                            if (sprite.isDone())
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                    else if (behavior == 4)
                    {
                        // Behavior 4 returns sequences 8 to 19 and 24 to 27 to facing.
                        if (sprite.index >= 8 && sprite.index <= 19)
                        {
                            if (sprite.isDone()) 
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 24 && sprite.index <= 27)
                        {
                            if (sprite.isDone()) 
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= (4 * 5 + 0) && sprite.index <= (4 * 5 + 3))
                        {
                            // This range covers sequences 20 to 23.
                            if (sprite.isDone()) 
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                    else if (behavior == 1)
                    {
                        // Behavior 1 returns 8 to 15, 20 to 27 to facing and hides on 16 to 19.
                        if ((sprite.index >= 8 && sprite.index <= 15) || (sprite.index >= 20 && sprite.index <= 23)) 
                        {
                            if (sprite.isDone()) 
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 24 && sprite.index <= 27)
                        {
                            if (sprite.isDone()) 
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 16 && sprite.index <= 19) 
                        {
                            if (sprite.isDone()) 
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                    else if (behavior == 5)
                    {
                        // Behavior 5 returns 8 to 11, 17 to 20 and 21 to 25 to facing.
                        if ((sprite.index >= 8 && sprite.index <= 11) || (sprite.index >= 17 && sprite.index <= 20)) 
                        {
                            if (sprite.isDone()) 
                            {
                                finishedA = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        }
                        else if (sprite.index >= 21 && sprite.index <= 25)
                        {
                            if (sprite.isDone())
                            {
                                finishedB = false;
                                sprite.setSeq(direction());
                                sprite.setSpeed(1);
                            }
                        } 
                        else if (sprite.index >= (6 * 2 + 0) && sprite.index <= (6 * 2 + 3))
                        {
                            // This range covers sequences 12 to 15.
                            if (sprite.isDone()) 
                            {
                                finishedC = false;
                                visible = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
