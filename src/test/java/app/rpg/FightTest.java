/*
 * Plays fights through the real game. A Driver starts a new game, taps HUD rectangles or screen
 * points and advances frames; the tests then read the hero, enemies, GameState, sprite slot rows
 * and screen pixels. Every test first calls enterFirstMap, which fills the shared fields, and then
 * uses enemy() to move an existing foe beside the hero so blows can land. Because GameState is
 * static, each test begins by starting a new game.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.rpg2.GameState;
import app.rpg2.data.EnemyInfo;
import app.rpg2.scene.actor.Actor;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;

import game.scene.MapScene;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class FightTest {
    /**
     * Set by enterFirstMap and null until a test calls it.
     */
    Driver driver;
    MapScene scene;
    PlayerCharacter hero;

    /** Title, sound prompt, "new game" twice: the hero stands on the first map. */
    void enterFirstMap() {
        driver = new Driver();
        scene = driver.newGame().mapScene;
        hero = GameState.player;
        // Facing right matters, because enemy() offsets are measured to the hero's right.
        hero.setFacing(BaseActor.RIGHT);
    }

    /** Taps a HUD button: 8 skill 1, 4 the energy attack, 26 attack. */
    void tap(int cell) {
        driver.tap(scene.hudRects[cell]);
    }

    /** The map's first enemy of the type, put dx px right of the hero. */
    Enemy enemy(int type, int dx) {
        // Walks the map's actor list through its next links and takes the first match.
        for (Actor a = scene.mapData.actorList.head; a != null; a = a.next) {
            if (a instanceof Enemy && ((Enemy) a).enemyType == type) {
                Enemy e = (Enemy) a;
                e.setPosition(hero.posX + dx, hero.posY);
                return e;
            }
        }
        throw new AssertionError("no enemy of type " + type);
    }

    @Test
    public void anAttackHitsAndHurtsTheEnemyInFront() {
        enterFirstMap();
        // 30 px to the right of a right-facing hero, within attack reach as the damage check
        // shows.
        Enemy e = enemy(0, 30);
        // hitRate -1 keeps the hit roll from multiplying the blow, as the rollDamage checks
        // further down show.
        hero.hitRate = -1;
        tap(26);
        Driver.frames(4);
        assertEquals(30, hero.state);
        // one blow, no critical one: the attack less the enemy's defense
        assertEquals(e.hp[1] - Math.max(1, hero.attack - e.defense), e.hp[0]);
        assertTrue(e.effects != null);
    }

    @Test
    public void landedBlowsShowTheHitCounterUntilItsTimeRunsOut() {
        enterFirstMap();
        enemy(0, 30);
        tap(26);
        Driver.frames(6);
        // Placed again before the second blow so that one lands as well.
        enemy(0, 30);
        tap(26);
        Driver.frames(6);
        assertEquals(2, GameState.hitCount);
        assertEquals("2", GameState.spritePool[2].getCurrent().getCell(0).text);
        // the label (once it came in) and one digit, right-aligned in the number box
        Bitmap screen = MainLet.instance.canvas.screen;
        assertEquals(0xffc04020, screen.getPixel(526, 68));
        assertEquals(0xffe0a020, screen.getPixel(621, 68));
        // 4 s (of the clock) after the last blow it clears
        GameState.startTime -= 4001;
        Driver.frames(2);
        assertEquals(-1, GameState.hitCounterPhase);
        assertEquals(0, GameState.hitCount);
        assertFalse(screen.getPixel(621, 68) == 0xffe0a020);
    }

    @Test
    public void aSkillSpendsMpStartsItsCooldownAndIsRefusedWithoutMp() {
        enterFirstMap();
        int mp = hero.mpValues[0];
        // Skill 1 costs 100 MP and sets cooldown flag 0 with a count above 40.
        tap(8);
        assertEquals(84, hero.state);
        assertEquals(mp - 100, hero.mpValues[0]);
        assertTrue(GameState.flagsTable[0]);
        assertTrue(GameState.levelTable[0][0] > 40);
        // the skill's effects play from the effect sprite
        assertEquals(6, hero.sprite.cells[1][1]);
        assertTrue(hero.sprite.cells[1][7] > 0);
        Driver.frames(20);
        // Tapped again 20 frames in, while still cooling down: no MP is taken.
        tap(8);
        assertEquals(mp - 100, hero.mpValues[0]);
        // the cooldown runs out one per frame
        Driver.frames(40);
        assertFalse(GameState.flagsTable[0]);
        // 99 MP is one short of the cost: the skill is refused, state stays 0 and message 110 is
        // queued.
        hero.mpValues[0] = 99;
        tap(8);
        assertEquals(0, hero.state);
        assertEquals(99, hero.mpValues[0]);
        assertEquals(110, ((app.scene2.GameMessage) MapScene.messageQueue.lastElement()).id);
    }

    @Test
    public void theEnergyAttackSpendsEnergyHitsAllRoundAndBoostsTheHero() {
        enterFirstMap();
        // 100 px behind the hero, so a hit shows the attack ignores facing.
        Enemy e = enemy(0, -100);
        int attack = hero.attack;
        // 50 energy is not enough, giving message 111 and no state change; 100 is spent in full.
        hero.energy[0] = 50;
        tap(4);
        assertEquals(0, hero.state);
        assertEquals(111, ((app.scene2.GameMessage) MapScene.messageQueue.lastElement()).id);
        hero.energy[0] = 100;
        tap(4);
        assertEquals(101, hero.state);
        assertEquals(0, hero.energy[0]);
        Driver.frames(8);
        assertFalse(hero.visible);
        assertTrue(e.hp[0] < e.hp[1]);
        Driver.frames(30);
        assertTrue(hero.visible);
        assertEquals(1, GameState.mapIndex);
        // The boost multiplies attack by 3/2, so 40 becomes 60.
        assertEquals(attack * 3 / 2, hero.attack);
        assertTrue(hero.sprite.cells[21][7] > 0);
    }

    @Test
    public void aKilledEnemyGivesGoldExpEnergyAndAKillThenLeaves() {
        enterFirstMap();
        Enemy e = enemy(0, 30);
        // With one HP left, the single attack kills.
        e.hp[0] = 1;
        int gold = GameState.comboCount;
        tap(26);
        Driver.frames(30);
        // The money is kept in GameState.comboCount.
        assertEquals(gold + GameState.enemies[0].gold, GameState.comboCount);
        assertEquals(GameState.enemies[0].exp, GameState.exp);
        assertEquals(2, hero.energy[0]);
        assertEquals(1, GameState.killCount);
        assertEquals(6, e.phase);
        assertFalse(e.visible);
    }

    @Test
    public void theKillThatPassesTheLevelCostLevelsUp() {
        enterFirstMap();
        Enemy e = enemy(0, 30);
        e.hp[0] = 1;
        hero.hp[0] = 10;
        // With level cost C and enemy exp E, setting exp to C - E + 1 gives C + 1 after the kill;
        // levelling takes C and leaves 1.
        GameState.exp = hero.levelCost() - GameState.enemies[0].exp + 1;
        tap(26);
        Driver.frames(3);
        assertEquals(2, hero.level);
        assertEquals(1, GameState.exp);
        assertEquals(hero.hp[1], hero.hp[0]);
        // Slot row 0 plays action 58 on levelling.
        assertEquals(58, hero.sprite.cells[0][1]);
        // the cost must be passed, not met
        GameState.exp = hero.levelCost();
        hero.levelUp();
        assertEquals(2, hero.level);
    }

    @Test
    public void aBossDeathOpensTheRewardWheelWithThreeDraws() {
        enterFirstMap();
        Enemy boss = enemy(3, 30);
        boss.hp[0] = 1;
        // the player goes on tapping attack and skill 1 as the boss falls: no wheel button is there
        for (int i = 0; i < 10; i++) {
            // Every third frame taps skill 1; the others tap attack.
            tap(i % 3 == 2 ? 8 : 26);
            Driver.frames(1);
        }
        assertTrue(Enemy.stopped);
        assertEquals(0, scene.treasureState);
        assertEquals(5, boss.phase);
        int before = GameState.comboCount + sum(Constants.itemCounts);
        for (int draw = 0; draw < 3; draw++) {
            // Each draw is start, 15 frames, stop into confirm state 6, confirm, then 15 frames
            // back to state 4.
            driver.tap(178, 174);                       // start
            Driver.frames(15);
            driver.tap(178, 174);                       // stop: the confirm dialog
            assertEquals(6, scene.treasureState);
            driver.tap(320 - 110, 180 + 72);            // confirm
            Driver.frames(15);
            assertEquals(4, scene.treasureState);
        }
        assertFalse(Enemy.stopped);
        // The three draws added to the money or the items.
        assertTrue(GameState.comboCount + sum(Constants.itemCounts) > before);
        // then its death script runs (boss_dead gives 1000 gold) and every enemy leaves
        Driver.frames(2);
        assertEquals(6, boss.phase);
        assertTrue(GameState.comboCount >= GameState.enemies[3].gold + 1000);
        // The map's type-0 enemy is gone as well.
        assertFalse(enemy(0, 60).visible);
    }

    /**
     * Sums an array, here all the item counts.
     */
    static int sum(int[] a) {
        int s = 0;
        for (int v : a) {
            s += v;
        }
        return s;
    }

    @Test
    public void aBossPicksItsActionByHpBandAndFallsBackWhileASkillCoolsDown() {
        enterFirstMap();
        Enemy boss = enemy(3, 30);
        GameState.mapActive = true;
        Set<Integer> high = decisions(boss, boss.hp[1]), low = decisions(boss, boss.hp[1] / 10);
        // near the hero: basic action 1, skill 1 action 2, skill 2 action 3 (none above 70 % HP)
        assertEquals(Set.of(1, 2), high);
        assertEquals(Set.of(1, 2, 3), low);
        // off screen it plays its far action
        boss.setPosition(hero.posX + 2000, hero.posY);
        assertEquals(Set.of(0), decisions(boss, boss.hp[1]));
    }

    Set<Integer> decisions(Enemy e, int hp) {
        Set<Integer> seen = new HashSet<>();
        // Decisions vary, so 300 are sampled, each made from phase 0 at the given HP.
        for (int i = 0; i < 300; i++) {
            e.hp[0] = hp;
            e.phase = 0;
            e.update(scene.mapData);
            seen.add(e.actionId);
        }
        return seen;
    }

    @Test
    public void everyEnemyTypeDecidesActsTakesBlowsAndDies() {
        enterFirstMap();
        GameState.mapActive = true;
        // Types 0 to 22, each a new enemy added to the map list and removed at the end.
        for (int type = 0; type <= 22; type++) {
            Enemy e = new Enemy(scene, type, scene.screenHelper, null, scene.mapData, new EnemyInfo("0"));
            scene.mapData.actorList.add(e);
            e.setPosition(hero.posX + 40, hero.posY);
            Set<Integer> phases = new HashSet<>();
            // Runs until the enemy is gone or 400 frames pass: behaviour 7 ends by turning
            // inactive, the others by reaching phase 6.
            for (int f = 0; f < 400 && (e.behavior == 7 ? e.active : e.phase != 6); f++) {
                // At frames 10, 50, 90 and so on the enemy is put in phase 1, and past frame 300
                // its HP is also set to 1.
                if (f % 40 == 10 && e.behavior != 7) {
                    e.hp[0] = f > 300 ? 1 : e.hp[0];
                    e.phase = 1;
                }
                // Stopped is cleared and the hero's HP refilled every frame, so the enemy keeps
                // acting and the hero stays up.
                Enemy.stopped = false;
                hero.hp[0] = hero.hp[1];
                e.update(scene.mapData);
                phases.add(e.phase);
            }
            assertTrue(type + " " + phases, phases.containsAll(Set.of(0, 3, 4)));
            assertFalse(type + " stays", e.visible);
            assertTrue(type + " " + phases, e.behavior == 7 ? !e.active : e.phase == 6);
            scene.mapData.actorList.remove(e);
        }
    }

    @Test
    public void blowsAreDodgedGuardedOrHurtAndTheLastOneFellsTheHero() {
        enterFirstMap();
        Enemy e = enemy(0, 30);
        int hp = hero.hp[0];
        // dodgeRate 400 makes this blow miss; -2 lets the later blows through.
        hero.dodgeRate = 400;
        e.hitPlayer(56);
        assertEquals(hp, hero.hp[0]);
        hero.dodgeRate = -2;
        // In state 56 the hero guards: no damage is taken and the enemy goes to phase 2.
        hero.setState((byte) 56);
        e.hitPlayer(56);
        assertEquals(hp, hero.hp[0]);
        assertEquals(2, e.phase);
        hero.setState((byte) 0);
        e.hitPlayer(56);
        // Unguarded, the hero takes attackBase less defense and enters state 8.
        assertEquals(hp - (e.attackBase - hero.defense), hero.hp[0]);
        assertEquals(8, hero.state);
        // out of reach nothing lands
        e.setPosition(hero.posX + 100, hero.posY);
        e.hitPlayer(56);
        assertEquals(hp - (e.attackBase - hero.defense), hero.hp[0]);
        // the hero's blow: attack plus skill bonus less defense, doubled by the hit roll
        hero.hitRate = -1;
        GameState.skillBonus = 10;
        int ehp = e.hp[0] = 1000;
        // rollDamage returns the multiplier, 1 here, so attack + 10 is taken.
        assertEquals(1, e.rollDamage());
        assertEquals(ehp - hero.attack - 10, e.hp[0]);
        hero.hitRate = 200;
        e.rollDamage();
        // At hitRate 200 the second roll doubles: 1x plus 2x makes 3x in all.
        assertEquals(ehp - 3 * (hero.attack + 10), e.hp[0]);
        // a fallen hero dies and the death screen opens
        e.setPosition(hero.posX + 30, hero.posY);
        hero.hp[0] = 1;
        e.hitPlayer(56);
        // State 12 is the fall, and 40 frames later sceneState 1 is the death screen.
        assertEquals(12, hero.state);
        Driver.frames(40);
        assertEquals(1, MapScene.sceneState);
    }

    @Test
    public void aHeroFelledDuringSkillFoursCastDies() {
        enterFirstMap();
        Enemy e = enemy(0, 30);
        // Tap 11 starts skill 4 in state 88; a hero felled during its cast still reaches the death
        // screen.
        tap(11);
        assertEquals(88, hero.state);
        Driver.frames(12);
        hero.hp[0] = 1;
        hero.dodgeRate = -2;
        e.hitPlayer(56);
        Driver.frames(40);
        assertEquals(1, MapScene.sceneState);
    }
}
