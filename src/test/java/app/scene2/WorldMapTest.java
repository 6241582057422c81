/*
 * Tests the world map: choosing and entering maps, refusing a closed map and the player's own map,
 * taking a map by winning it, and clearing the game after the last one. The static helpers build
 * on one another: worldMap starts a new game and walks to the world map, tapMap taps a map's
 * middle from its index, and winMap enters a map and walks into its camp. Static game state such
 * as GameState.openMaps and GameState.mapOwners is set straight before tapping. In mapOwners, an
 * owner of 0 marks a map the player holds.
 */
package app.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;


import org.junit.Test;
import org.junit.runner.RunWith;

import script.SaveManager;

@RunWith(GameTestRunner.class)
public class WorldMapTest {

    /** A new game from the title, then south from the start into the first map's way to the world map. */
    static GameCanvas worldMap(Driver d) {
        GameCanvas game = d.newGame();
        // Thirty frames of holding the lower-left point walk the player south onto the world map,
        // which is the canvas's battleScene.
        d.hold(80, 340, 30);
        Driver.frames(12);
        return game;
    }

    /** Enters map i of the world map (selected, then entered) and walks right (or left) into its camp. */
    static void winMap(Driver d, int i, boolean left) {
        tapMap(d, i);
        tapMap(d, i);
        // A held touch low on the left or right walks that way for 40 frames into the camp.
        d.hold(left ? 20 : 140, 280, 40);
        Driver.frames(12);
    }

    /** Taps the middle of map i of the world map. */
    static void tapMap(Driver d, int i) {
        // Worked: the maps form rows of five, 124 pixels apart from x 70 and 150 apart from y 115.
        // Map 3 is at (442, 115) and map 9 at (566, 265).
        d.tap(70 + 124 * (i % 5), 115 + 150 * (i / 5));
        Driver.frames(12);
    }

    @Test
    public void aSecondTapOnASelectedOpenedMapEntersIt() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);
        assertSame(game.battleScene, game.current);
        GameState.openMaps[3] = 1;

        // The first tap only selects map 3; the world map stays current.
        tapMap(d, 3);
        assertSame(game.battleScene, game.current);
        tapMap(d, 3);

        assertSame(game.mapScene, game.current);
        assertEquals("chengneizhandou5.map", game.mapScene.mapData.mapName);
        assertEquals(8, GameState.player.tileX);
        assertEquals(37, GameState.player.tileY);
        // Map 3 starts the player at tile (8, 37), facing 1.
        assertEquals(1, GameState.player.facing);
    }

    @Test
    public void aClosedMapAndTheFlayersOwnMapAreRefused() throws Exception {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        tapMap(d, 2);
        tapMap(d, 2);
        assertEquals("\u5730\u56fe\u672a\u5f00\u542f", Driver.message());
        GameState.mapOwners[2] = 0;
        // Map 2 is already selected, so one tap is enough to reach the own-map refusal.
        tapMap(d, 2);
        assertEquals("\u4e0d\u80fd\u653b\u6253\u81ea\u5df1", Driver.message());
        assertSame(game.battleScene, game.current);
    }

    @Test
    public void aWonMapIsOwnedUntilTheNextNewGame() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        winMap(d, 0, false);
        assertSame(game.battleScene, game.current);
        assertEquals(0, GameState.mapOwners[0]);
        assertEquals(0, GameState.openMaps[0]);
        // Winning gives map 0 to the player and opens map 1.
        assertEquals(1, GameState.openMaps[1]);
        // the touch held into the camp stays off the world map: map 2, marked, is entered at one tap
        tapMap(d, 1);
        assertSame(game.mapScene, game.current);
        game.mapScene.prepareNewGame();
        // prepareNewGame hands map 0 back to owner 1.
        assertEquals(1, GameState.mapOwners[0]);
    }

    @Test
    public void theLastWonMapClearsTheGameAndATapReturnsToTheTitle() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        GameState.openMaps[9] = 1;
        // Map 9's camp lies to the left; winning it, as the last map, shows the clear screen.
        winMap(d, 9, true);
        assertSame(game.clearScreen, game.current);
        d.tap(320, 180);
        assertSame(game.mainScene, game.current);
        assertEquals(3, MainMenuScene.state);
        assertEquals(0, MainMenuScene.subState);
    }
}
