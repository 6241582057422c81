package app.scene2;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.Scene;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.save.SaveWriter;
import game.script.ScriptRunner;
import script.SaveManager;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BattleScene implements Scene
{

    public static Sprite[] sprites;

    public Cell[] hitBoxes;

    boolean animationDone;

    /**
     * For each map, this gives the cell drawn once its animation has finished. restFrames, mapNames
     * and mapParams are all indexed by selected and must stay the same length (10).
     */
    int[] restFrames = { 0, 6, 9, 13, 17, 20, 22, 23, 30, 33 };

    private static final String[] mapNames = { "shineichangjing",
            "chengneizhandou", "wuguozhandou", "chengneizhandou5",
            "caodizhandou", "shineichangjing2", "chengneizhandou10",
            "kaichangzhandou2", "chengqiangzhandou6", "chengneizhandou15" };

    /**
     * Per map: [0] and [1] go to enterMap, and [2] goes to enterBattle.
     */
    private static final int[][] mapParams = { { 21, 4, 0 }, { 8, 37, 1 },
            { 3, 19, 1 }, { 8, 37, 1 }, { 2, 10, 3 }, { 20, 5, 1 },
            { 8, 37, 1 }, { 4, 25, 3 }, { 37, 10, 2 }, { 37, 10, 1 } };

    private int selected;

    private int initialSelected;

    public GameCanvas game;

    private Sprite mapSprite;

    private Sprite cursorSprite;

    private Cell[] unitRects;

    private Cell[] heroRects;

    private int screenWidth = 640;

    private int screenHeight = 360;

    private int offsetX = 0;

    private int offsetY = 0;

    private int targetX = 0;

    private int targetY = 0;

    /**
     * 地图界面
     * @param m 游戏主画布
     */
    public BattleScene(GameCanvas m)
    {
        game = m;

    }

    @Override
    public final void release()
    {
        // Releases what loadAssets() allocated. Every step checks for null, so calling release() again
        // with nothing loaded does nothing.
        if (sprites != null){
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null){
                    sprites[i].release();
                    sprites[i] = null;
                }
            }
            sprites = null;
        }
        if(mapSprite != null){
            mapSprite.release();
            mapSprite = null;
        }
        if(cursorSprite != null){
            cursorSprite.release();
            cursorSprite = null;
        }

        if(unitRects != null){
            for(int i = 0; i < unitRects.length; i++) unitRects[i] = null;
            unitRects = null;
        }
    }

    @Override
    public final void save(SaveWriter os)
    {
    }

    @Override
    public final void load(DataInputStream is)
    {
    }

    @Override
    public final void paint(Graphics g)
    {
        // Overwrites the offsets computed in loadAssets(), so the map is always drawn at the screen
        // centre. Example: centerX 320 gives x = 320.
        offsetX = -GameState.centerX;
        offsetY = -GameState.centerY;
        int x = -offsetX;
        int y = -offsetY;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // While animationDone is false, the selected map's frame animation plays. Afterwards its
        // static cell is drawn.
        if(!animationDone){
            mapSprite.draw(g, x, y);
            mapSprite.play(selected, 1);
            mapSprite.update();
        }
        else mapSprite.frame(restFrames[selected]).draw(g, x, y);
        // Requires loadAssets() to have run. sprites has 10 entries, and unitRects and mapOwners
        // must not be longer.
        for (int i = 0; i < unitRects.length; i++)
        {
            sprites[i].setSeq(GameState.mapOwners[i]);
            sprites[i].setSpeed(-1);
            // Each unit is anchored at the horizontal centre of its rect's bottom edge.
            sprites[i].draw(g, unitRects[i].x + unitRects[i].width / 2 - offsetX,
                    unitRects[i].y + unitRects[i].height - offsetY);
        }
        // The cursor marks initialSelected, the first opened map, not the map currently selected.
        cursorSprite.draw(g, heroRects[initialSelected].x - offsetX
                + heroRects[initialSelected].width / 2, heroRects[initialSelected].y
                - offsetY + heroRects[initialSelected].height);

    }

    @Override
    public final void loadAssets()
    {
        // This allocates new sprites on every call; release() releases them.
        sprites = new Sprite[mapNames.length];
        mapSprite = new Sprite("/rpg/sprite/daditu");
        hitBoxes = mapSprite.frame(0).cellRange(30, 39);
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i] = new Sprite("/rpg/sprite/xiaoqi");
        }
        unitRects = mapSprite.frame(0).cellRange(10, 19);
        heroRects = mapSprite.frame(0).cellRange(20, 29);
        // The first map with openMaps equal to 1 is selected. If there is none, selected keeps
        // its previous value, which is 0 at first.
        for (int i = 0; i < mapNames.length; i++)
        {
            if (GameState.openMaps[i] == 1)
            {
                selected = i;
                initialSelected = i;
                break;
            }
        }
        // This centres the selected unit rect on screen. Example: x 400, width 40 and centerX 320
        // give 100.
        offsetX = unitRects[selected].x - GameState.centerX + unitRects[selected].width / 2;
        offsetY = unitRects[selected].y - GameState.centerY + unitRects[selected].height / 2;
        targetX = unitRects[selected].x - GameState.centerX + unitRects[selected].width / 2;
        targetY = unitRects[selected].y - GameState.centerY + unitRects[selected].height / 2;
        cursorSprite = new Sprite("/rpg/sprite/anjian");
    }

    @Override
    public final void tick()
    {
        // 再次点击已选中的地图时才进入
        int chosen = -1;
        // Taps are ignored until the map animation finishes. animationDone then stays true until a
        // different map is tapped.
        if(mapSprite.isDone()) animationDone=true;
        if(animationDone){
            int hit = GameCanvas.touchedIndex(hitBoxes, GameState.cursor);
            // Tapping another map selects it and replays its animation. Tapping the map already
            // selected confirms it. A miss sets chosen to -1, which never equals selected.
            if (hit != -1 && selected != hit) // 切换地图
            {
                selected = hit;
                animationDone=false;
                GameState.resetCursor();
            }
            else chosen=hit;
            if (selected == chosen) // 使用选定的地图
            {
                // A mapOwners value of 0 marks the player's own map. An openMaps value of 1
                // marks an opened map.
                if (GameState.mapOwners[selected] != 0)
                {
                    if (GameState.openMaps[selected] == 1)
                    {
                        ScriptRunner.enterMap(game, mapNames[selected], mapParams[selected][0], mapParams[selected][1]);
                        GameState.player.setFacing(mapParams[selected][2]);
                    }
                    else
                    {
                        SaveManager.showMessage("地图未开启", true);
                    }
                }
                else
                {
                    SaveManager.showMessage("不能攻打自己", true);
                }
                GameState.resetCursor();
            }
            return;
        }
    }

    @Override
    public final void pause()
    {
    }

    @Override
    public final void resume()
    {
    }

}
