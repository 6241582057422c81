package app.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.scene.MainMenuScene;

import cat.platform.j2me.MainLet;

import com.nordanex.Driver;
import com.nordanex.GameTestRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import script.ScriptEngine;
import script.SaveManager;

@RunWith(GameTestRunner.class)
public class WorldMapTest {

    /** A new game started as the title does, then the world map opened by its script. */
    static GameCanvas worldMap(Driver d) {
        d.start();
        GameCanvas game = MainLet.instance.canvas;
        GameState.loadSettings();
        game.mapScene.prepareNewGame();
        game.mapScene.startDefaultScript();
        run("to_world");
        Driver.frames(12);
        return game;
    }

    static void run(String script) {
        ScriptEngine.execute(ScriptEngine.compile("/rpg/script/" + script, GameState.player, true));
    }

    /** Taps the middle of map i of the world map. */
    static void tapMap(Driver d, int i) {
        d.tap(70 + 124 * (i % 5), 115 + 150 * (i / 5));
        Driver.frames(12);
    }

    static String message() throws Exception {
        Field f = SaveManager.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void aSecondTapOnASelectedOpenedMapEntersIt() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);
        assertSame(game.battleScene, game.current);
        GameState.levelCounts[3] = 1;

        tapMap(d, 3);
        assertSame(game.battleScene, game.current);
        tapMap(d, 3);

        assertSame(game.mapScene, game.current);
        assertEquals("chengneizhandou5.map", game.mapScene.mapData.mapName);
        assertEquals(8, GameState.player.tileX);
        assertEquals(37, GameState.player.tileY);
        assertEquals(1, GameState.player.facing);
    }

    @Test
    public void aClosedMapAndTheFlayersOwnMapAreRefused() throws Exception {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        tapMap(d, 2);
        tapMap(d, 2);
        assertEquals("\u5730\u56fe\u672a\u5f00\u542f", message());
        GameState.activeSpeeds[2] = 0;
        tapMap(d, 2);
        assertEquals("\u4e0d\u80fd\u653b\u6253\u81ea\u5df1", message());
        assertSame(game.battleScene, game.current);
    }

    @Test
    public void aWonMapIsOwnedUntilTheNextNewGame() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        run("won0");
        assertEquals(0, GameState.activeSpeeds[0]);
        assertEquals(0, GameState.levelCounts[0]);
        assertEquals(1, GameState.levelCounts[1]);
        game.mapScene.prepareNewGame();
        assertEquals(1, GameState.activeSpeeds[0]);
    }

    @Test
    public void theLastWonMapClearsTheGameAndATapReturnsToTheTitle() {
        Driver d = new Driver();
        GameCanvas game = worldMap(d);

        run("won9");
        assertSame(game.clearScreen, game.current);
        d.tap(320, 180);
        assertSame(game.mainScene, game.current);
        assertEquals(3, MainMenuScene.state);
        assertEquals(0, MainMenuScene.subState);
    }
}
