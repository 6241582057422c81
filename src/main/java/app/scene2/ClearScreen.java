/*
 * Shows the end-of-game screen and waits for a tap to go back to the main scene. paint and tick
 * both branch on state, and only state 0, which the constructor sets, is handled; any other value
 * draws nothing and ignores input. tick hands control back by switching owner to its mainScene,
 * then setting that scene's intro flag, state and sub-state.
 */
package app.scene2;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.Scene;
import app.save.SaveWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ClearScreen implements Scene
{

    public int state;

    private GameCanvas owner;

    private String[] messages;

    public ClearScreen(GameCanvas p)
    {
        owner = p;
        messages = new String[] { "完成任务得分：", "主角等级得分：", "技能升级得分：", "游戏通关得分：","合计："};
        state = 0;
    }

    @Override
    public final void release()
    {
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
        switch (state)
        {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                int x = GameState.centerX;
                // The text's top edge sits one line height plus 10 pixels above the centre.
                // Example: centerY 180 and lineHeight 20 give y = 150.
                int y = GameState.centerY - GameState.lineHeight - 10;
                // The eight yellow copies, each shifted by one pixel around (x, y), form an
                // outline around the red copy drawn last at (x, y).
                g.setColor(0xf6ff00);
                g.drawString("恭喜，游戏已通关", x - 1, y - 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x, y - 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x + 1, y - 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x - 1, y,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x + 1, y,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x - 1, y + 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x, y + 1,
                Graphics.HCENTER | Graphics.TOP);
                g.drawString("恭喜，游戏已通关", x + 1, y + 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xff0000);
                g.drawString("恭喜，游戏已通关", x, y,
                        Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    @Override
    public final void loadAssets()
    {

    }

    @Override
    public final void tick()
    {
        switch (state)
        {
            case 0:
                // A press anywhere in the screen rectangle ends this scene.
                if (GameCanvas.isPressed(GameState.screenRect, GameState.cursor))
                {
                    owner.switchScene(owner.mainScene, -1, true, true, true);
                    // These are set after switchScene returns, so the main scene ends up with
                    // introStarted false, state 3 and subState 0 whatever the switch assigned.
                    owner.mainScene.introStarted = false;
                    owner.mainScene.state = 3;
                    owner.mainScene.subState = 0;
                }
                break;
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
