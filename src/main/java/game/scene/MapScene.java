/*
 * Runs the field map as a Scene: tick turns touch and joystick input into hero movement, skills,
 * potion use and menu switches, and paint draws the map, queued messages, enemy HP bars, the chest
 * prompt and the fade overlay. While Enemy.stopped is set, both methods hand the screen to a
 * reward wheel that spins, rolls a reward row from choiceTable and applies it through applyChoices
 * until three draws are used. A static sceneState chooses between the map (0) and the death screen
 * (1), and much of the shared state lives in GameState and MainMenuScreen statics. The constructor
 * builds the Background and MapData, loadAssets loads the HUD sprites, and initMap or
 * startDefaultScript must create the heroes array before tick, paint, save or load use it.
 */
package game.scene;

import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.Scene;
import app.scene.MainMenuScene;
import app.save.SaveWriter;
import app.rpg2.scene.actor.Actor;
import app.rpg2.scene.actor.ActorChain;
import app.rpg2.scene.actor.Chest;
import game.scene.map.MapData;
import game.scene.trigger.Trigger;
import script.SaveManager;
import script.ScriptEngine;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.scene2.GameMessage;
import app.scene2.MainMenuScreen;
import app.rpg2.util.Cursor;
import app.rpg2.util.DrawUtil;
import app.rpg2.util.ResourceLoader;
import game.util.TextUtil;
import game.view.Background;
import app.rpg.BaseActor;
import app.rpg.Constants;
import app.rpg.Enemy;
import app.rpg.PlayerCharacter;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is per instance, but sceneState, messageQueue and feeChoice are static and shared by
 * every MapScene and by addMessageToQueue, which is called without an instance.
 */
public final class MapScene
  implements Scene
{
  /**
   * 0 is map play (the reward wheel also runs under it while Enemy.stopped is set) and 1 is the
   * death screen; any other value makes both paint and tick do nothing. The constructor and the
   * death screen's return button set it back to 0.
   */
  public static int sceneState = 0;
  
  /**
   * Holds at most three GameMessage objects as long as messages are only added through
   * addMessageToQueue; drawMessages ticks them and removes the ones that have expired.
   */
  public static Vector messageQueue = new Vector();
  /**
   * Drawn by drawDeathScreen 80 px below the screen centre with anchor 65, which is BASELINE |
   * HCENTER in MIDP Graphics.
   */
  private static String fightLabel = "\u7EE7\u7EED\u6218\u6597";
  /**
   * Set only through setFeeChoice: tick passes 2 when a paid chest costs more than the gold
   * balance and 5 from the first death-screen button.
   */
  public static int feeChoice = 0;
  /**
   * Number of living enemies on screen as counted by updateBoss; it is written only when that
   * count is above zero, so otherwise it keeps its last value.
   */
  int bossCount;
  /**
   * Index in actors of the last living on-screen enemy that updateBoss found; paint draws a single
   * bar for it when bossCount is 1.
   */
  int bossIndex;
  
  /**
   * The final fields below are initialised in declaration order after this one, so frameA through
   * frameG hold 8 through 14.
   */
  int frameBase = 8;
  final int frameA = frameBase;
  final int frameB = frameA + 1;
  final int frameC = frameB + 1;
  final int frameD = frameC + 1;
  final int frameE = frameD + 1;
  final int frameF = frameE + 1;
  final int frameG = frameF + 1;
  
  /**
   * drawBossBar and updateBoss cast every element to Enemy, so anything added through addActor
   * must be an Enemy, or those casts throw ClassCastException.
   */
  public Vector actors = new Vector();
  /**
   * Length of the heroes array that initMap builds; mainHeroIndex must stay below it.
   */
  public int heroCount = 1;
  /**
   * Copy of GameState.cursor taken each tick; (-1, -1) means no touch, and the skill buttons are
   * checked only when both coordinates are set.
   */
  private Cursor touchPoint = new Cursor(-1, -1);
  public int unused = -1;
  public int[] levelThresholds = { 100, 103, 106, 109, 112, 114, 116 };
  /**
   * Shown line by line on the death screen; initDeathScreen centres the whole block on the widest
   * line.
   */
  private String[] titleLines = { 
    "\u8FD9\u91CC\u4E0D\u5E94\u8BE5\u5C5E\u4E8E\u9A84\u50B2\u7684\u60A8", 
    "\u6218\u795E\u662F\u6C38\u8FDC\u4E0D\u6B7B\u7684", 
    "\u8D76\u5FEB\u56DE\u5230\u5C5E\u4E8E\u60A8\u7684\u6218\u573A", 
    "\u7EB5\u6A2A\u5929\u4E0B\uFF0C\u4E00\u7EDF\u6C5F\u5C71\u5427" };
  /**
   * Chooses the drawFade direction: 0 draws fewer fog layers each frame, any other value draws
   * more and then leaves the screen black.
   */
  public int flashMode = 0;
  /**
   * setFlash sets this to 4 and drawFade decrements it once per painted frame.
   */
  public int flashFrames = 0;
  /**
   * Loaded when the object is created, before the constructor body runs, and tiled by drawFade;
   * setEffect loads the same path again into fogSprite for its own use.
   */
  public Image fogImage = ResourceLoader.loadImage("/rpg/add/fog.png");
  /**
   * Index into Constants.itemCounts of the HP supply in use, taken from slots 0 to 2; -1 means
   * none is chosen, and it returns to -1 when that stock reaches zero.
   */
  public int potionSlotA = -1;
  /**
   * Index of the MP supply in use, taken from slots 3 to 5, with the same -1 rule as potionSlotA.
   */
  public int potionSlotB = -1;
  /**
   * Time at which HP was seen below half, or 0 when no automatic dose is pending; mpLowTime does
   * the same for MP.
   */
  private long hpLowTime = 0L;
  private long mpLowTime = 0L;
  private boolean hpLow = false;
  private boolean mpLow = false;
  /**
   * Set once the low-HP wait has reached tickDelay; the next updatePotions call drinks one dose
   * and clears it.
   */
  private boolean hpPotionReady = false;
  private boolean mpPotionReady = false;
  /**
   * Delay in milliseconds that HP or MP must stay below half before updatePotions drinks a potion.
   */
  private final int tickDelay = 500;
  /**
   * Set when the main menu button is touched; while it is set drawHUD stops blinking the
   * indicator, and nothing in this class clears it.
   */
  public boolean menuOpen = false;
  /**
   * drawHUD increments this each frame and draws the indicator while it is 11 to 16, then resets
   * it to 0 after 16, so the indicator shows in 6 of every 16 frames.
   */
  int blinkCounter = 0;
  
  /**
   * Spin speed of the reward wheel: it is added to spinAngle each tick, rises from 0 to 10 while
   * spinning up and falls back to 1 while slowing down.
   */
  int drawCount = 0;
  /**
   * Message prefixes for the three reward rows, in the same order as the rows of choiceTable.
   */
  private String[] rewardLabels = { "\u91D1\u5E01 ", "\u836F\u54C1", "\u88C5\u5907" };
  // Reward rows for gold, supplies and equipment: { item index, or -1 for gold, amount }
  int[][] choiceTable = { { -1, 0 }, { 0, 0 }, { 0, 1 } };
  /**
   * Rows rolled by the wheel that are waiting for applyChoices, which copies them into
   * pendingChoices and empties the queue.
   */
  private Vector choiceQueue = new Vector();
  /**
   * Guards applyChoices against a second run in the same stop; applyChoices clears it again at its
   * end.
   */
  private boolean choicesApplied = false;
  private Integer[] choiceIndices;
  private Integer[] pendingChoices;
  /**
   * Set while the confirmation panel (treasureState 6) is shown, so the usual wheel buttons are
   * ignored and only the panel's two buttons are read.
   */
  private boolean choiceLocked;
  /**
   * Reward wheel state: 0 idle, 1 spinning up, 2 spinning, 3 slowing down, 4 stopped with a
   * reward, 6 confirmation panel shown.
   */
  public int treasureState = 0;
  public GameCanvas game;

  /**
   * The wheel sprites are created in paint when uiSprite is null and released by
   * releaseWheelSprites once the wheel closes.
   */
  private Sprite bossSprite;
  private Sprite uiSprite;
  private Sprite bossBarSprite;
  private Cell[] uiRects;
  private Sprite treasureSprite;
  private Cell[] treasureRects;
  /**
   * Grows by drawCount each tick; paint turns it into a marker cell with spinAngle % 79 / 10, so
   * 85 gives cell 0 and 150 gives 71 / 10 = 7, which keeps the marker on uiRects 0 to 7.
   */
  int spinAngle;
  /**
   * Draws left on the current wheel: paint sets it to 3 when it builds the wheel, and applyChoices
   * closes the wheel once it reaches zero.
   */
  int remainingDraws;
  /**
   * While set, paint draws the chest dialog and tick handles only its buttons, skipping all other
   * map input.
   */
  public boolean showingPrompt;
  /**
   * -1 grants gold, values below 6 grant that supply, and larger values name equipment as
   * promptType - 6; only values below 50 are added to itemCounts.
   */
  int promptType;
  int promptAmount;
  /**
   * A value of zero or less makes the chest free; a positive value is taken from
   * GameState.comboCount, which this class treats as the gold balance.
   */
  int promptCost;
  /**
   * Id looked up in mapData.actorList after the reward is granted; the actor found must be a
   * Chest, because of the cast that reads its flag.
   */
  int promptActorId;
  
   /**
    * Passes this scene to the Background and MapData it creates, so both exist before loadAssets
    * calls mapData.init.
    */
   public MapScene(GameCanvas game)
  {
    this.game = game;
    screenHelper = new Background(this);
    mapData = new MapData(this);
    // Resets the shared state, so a new scene always starts on the map and not on the death
    // screen.
    sceneState = 0;
  }

	public Background screenHelper;
	public MapData mapData;
	/**
	 * Filled from mainSprite frame 0 by loadAssets, the same frame that hudRects comes from; the
	 * cells it uses are 6, 7, 19, 20, 25 and 26.
	 */
	public Cell[] menuRects;
	/**
	 * Index into heroes of the hero under control; save and load store it, and setMainHero makes
	 * that hero the leader.
	 */
	private int mainHeroIndex;
	/**
	 * Cell layout for the enemy HP bars: frame 0 of bossHpSprite for one enemy and frame 1 for two
	 * or more, chosen each frame by updateBoss.
	 */
	private Cell[] bossHpRect;
	/**
	 * Joystick angle in degrees copied each tick from GameState.platformDevice; tick maps it to
	 * one of four directions.
	 */
	private float stickAngle;

	/**
	 * Layout of the death screen text, set by initDeathScreen; until that runs these are 0 and the
	 * lines are drawn at the top-left.
	 */
	private int titleX;
	private int titleY;
	private int titleLineHeight;
	private Image fogSprite;
	private Image fogSpriteBig;
	private Image fogSpriteSmall;
	/**
	 * Positions and sizes of the drifting fog patches of effect type 3, one entry per patch
	 * (effectLevel * 2 of them).
	 */
	private int[] fogXs;
	private int[] fogYs;
	private boolean[] fogBig;
	private int fogSpeed;
	public PlayerCharacter[] heroes;
	public Sprite mainSprite;
	public Sprite dialogSprite;
	public Sprite itemSprite;
	public Sprite bossHpSprite;
	public Cell[] hudRects;
	public Image hpImage;
	public Image mpImage;
	public Image expImage;
	public Image bossHpImage;
	public Image skillCdImage;
	
	public int effectType;
	public int effectLevel;
	public int effectParam;
	int effectCount;
	int effectMinLen;
	int effectSpeed;
	int effectDirection;
	public Sprite iconSprite;
	
	int effectXs[];
	int effectYs[];
	int effectStates[];
	
	int hintScroll;
	
	/**
	 * Drops the oldest entries first, so a full queue of three keeps its two newest messages and
	 * the new one goes at the end.
	 */
	public static void addMessageToQueue(GameMessage message)
	{
		while (messageQueue.size() >= 3)
		{
			messageQueue.removeElementAt(0);
		}
		messageQueue.addElement(message);
	}
   
   /**
    * index selects the enemy in actors; bgImg is the bossHpSprite frame drawn behind the bar only
    * when isBoss is set, and barImg and textImg index the cells of bossHpRect.
    */
   private void drawBossBar(Graphics g, int index, int bgImg, int barImg, int textImg, boolean isBoss)
   {
     int hp = ((Enemy)this.actors.elementAt(index)).hp[0];
     int maxhp = ((Enemy)this.actors.elementAt(index)).hp[1];
     if (isBoss) {
       this.bossHpSprite.frame(bgImg).draw(g, GameState.centerX, GameState.centerY);
     }
     g.setColor(0);
     // The name is first drawn once in black, then four more black copies shifted by one pixel
     // each way and a white copy on top give an outlined label; anchor 17 is TOP | HCENTER.
     TextUtil.drawString(g, ((Enemy)this.actors.elementAt(index)).name, this.bossHpRect[textImg].x + GameState.centerX, this.bossHpRect[textImg].y + GameState.centerY, 17);
     String name = ((Enemy)this.actors.elementAt(index)).name;
     Cell[] rects = this.bossHpRect;
     g.setColor(0);
     TextUtil.drawString(g, name, rects[textImg].x + GameState.centerX + 1, rects[textImg].y + GameState.centerY, 17);
     TextUtil.drawString(g, name, rects[textImg].x + GameState.centerX, rects[textImg].y + 1 + GameState.centerY, 17);
     TextUtil.drawString(g, name, rects[textImg].x + GameState.centerX - 1, rects[textImg].y + GameState.centerY, 17);
     TextUtil.drawString(g, name, rects[textImg].x + GameState.centerX, rects[textImg].y - 1 + GameState.centerY, 17);
     g.setColor(16777215);
     TextUtil.drawString(g, name, rects[textImg].x + GameState.centerX, rects[textImg].y + GameState.centerY, 17);
     // The clip width is the bar width scaled by current over max HP, multiplied before dividing
     // so integer division keeps precision: 30 of 120 HP on an 80 px bar shows 20 px. A max HP of
     // 0 would throw ArithmeticException.
     g.setClip(this.bossHpRect[barImg].x + GameState.centerX, this.bossHpRect[barImg].y + GameState.centerY, hp * this.bossHpRect[barImg].width / maxhp, this.bossHpRect[barImg].height);
     this.bossHpSprite.frame(2).draw(g, this.bossHpRect[barImg].x + GameState.centerX + this.bossHpRect[barImg].width / 2, this.bossHpRect[barImg].y + GameState.centerY + this.bossHpRect[barImg].height / 2);
     // The clip is reset to the full screen so that later drawing is not cut to the bar.
     g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   }
   
   /**
    * Draws the treasure panel and its wrapped text inside cell 0, one line per
    * GameState.lineHeight; lines past the cell's height are cut off by the clip.
    */
   private void drawText(Graphics g, String text)
   {
     this.treasureSprite.frame(0).draw(g, GameState.centerX, GameState.centerY);
     g.setClip(this.treasureRects[0].x + GameState.centerX, this.treasureRects[0].y + GameState.centerY, this.treasureRects[0].width, this.treasureRects[0].height);
     String[] lines = ResourceLoader.wrapText(GameState.font, text, this.treasureRects[0].width);
     for (int i = 0; i < lines.length; i++) {
       g.drawString(lines[i], this.treasureRects[0].x + GameState.centerX, this.treasureRects[0].y + GameState.centerY + GameState.lineHeight * i, 0);
     }
     g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   }

   // Draws the cooldown overlay of a skill slot, its height scaled by the remaining cooldown
   private void drawClippedImage(Graphics g, Cell[] cells, int cellIndex, int skillIndex)
   {
     // levelTable[skillIndex] holds a remaining and a full count, and the overlay keeps that
     // fraction of the cell height from the top: a 40 px cell with 3 of 6 left shows 20 px. A zero
     // full count would divide by zero.
     int clippedHeight = cells[cellIndex].height * GameState.levelTable[skillIndex][0] / GameState.levelTable[skillIndex][1];
     g.setClip(cells[cellIndex].x + GameState.centerX, cells[cellIndex].y + GameState.centerY, cells[cellIndex].width, clippedHeight);
     g.drawImage(this.skillCdImage, cells[cellIndex].x + GameState.centerX, cells[cellIndex].y + GameState.centerY, 0);
     g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
   }
  
  @Override
  public final void release()
  {
    this.game.resetInput();
    this.mapData.release();
    if (this.mainSprite != null)
    {
      this.mainSprite.release();
      this.mainSprite = null;
    }
    if (this.itemSprite != null)
    {
      this.itemSprite.release();
      this.itemSprite = null;
    }
    if (this.bossHpSprite != null)
    {
      this.bossHpSprite.release();
      this.bossHpSprite = null;
    }
    
    if (this.hpImage != null) {
      this.hpImage = null;
    }
    if (this.expImage != null) {
      this.expImage = null;
    }
    if (this.mpImage != null) {
      this.mpImage = null;
    }
    if (this.bossHpImage != null) {
      this.bossHpImage = null;
    }
    if (this.bossHpRect != null) {
      this.bossHpRect = null;
    }
    
    iconSprite.release();
    iconSprite = null;
  }
   
   /**
    * The loop limit is read again on each pass, so removing an expired message (with i-- so the
    * next one moves into the same index) also shortens the loop.
    */
   private static void drawMessages(Graphics g)
   {
     for (int i = 0; i < (messageQueue.size() >= 3 ? 3 : messageQueue.size()); i++)
     {
       GameMessage msg = (GameMessage)messageQueue.elementAt(i);
       msg.tick();
       if (msg.isAlive())
       {
         String text = msg.getText();
         int tw = GameState.font.stringWidth(text);
         // Rows are right-aligned to the screen edge and stack upward from 200 px above the
         // bottom: with a line height of 20, row 1 sits 221 px above screenHeight.
         int th = GameState.lineHeight + 1;
         ResourceLoader.drawOutlined(text, GameState.screenWidth - tw, GameState.screenHeight - th * i - 200, g);
       }
       else
       {
         messageQueue.removeElementAt(i--);
       }
     }
   }
   
   /**
    * The chosen hero leads with state 0, and every other hero follows the one before it in array
    * order with state 4: for three heroes and index 1, hero 0 follows hero 1 and hero 2 follows
    * hero 0.
    */
   public final void setMainHero(int index)
   {
     if (DebugFlags.verbose) System.out.println("==================setMainHero " + index);
     this.mainHeroIndex = index;
     int i = 0;
     PlayerCharacter prev = this.heroes[index];
     prev.active = true;
     prev.setState((byte) 0);
     prev.setLeader(null);
     PlayerCharacter leader = prev;
     while (i < this.heroes.length) {
       if (index != i) {
         if (DebugFlags.verbose) System.out.println(new StringBuilder().append(this.heroes[i].name).append(" follow ").append(leader.name).toString());
         this.heroes[i].setState((byte) 4);
         this.heroes[i].setLeader(leader);
         leader = this.heroes[i];
       }
       i++;
     }
     // Besides GameState.player, the chosen index is also written to GameState.npcWidth.
     GameState.npcWidth = index;
     GameState.player = this.heroes[index];
   }
   
   /**
    * Puts every hero on the same point, so followers start stacked on the leader.
    */
   public final void updateHeroesPos(int x, int y)
   {
     for (int i = 0; i < this.heroes.length; i++) {
       this.heroes[i].setPosition(x, y);
     }
   }
   
   /**
    * First drops the arrays of the current effect, then stores the new type, level and param and
    * builds that type's data; types other than 1 and 3 only store the values and drawEffect draws
    * nothing for them.
    */
   public final void setEffect(int type, int level, int param)
   {
     switch (this.effectType)
     {
     case 1: 
       this.effectXs = null;
       this.effectYs = null;
       this.effectStates = null;
       break;
     case 3:
       this.fogXs = null;
       this.fogYs = null;
       this.fogBig = null;
       this.fogSprite = null;
       this.fogSpriteBig = null;
       this.fogSpriteSmall = null;
       break;
     }
     this.effectType = type;
     this.effectLevel = level;
     this.effectParam = param;
     switch (this.effectType)
     {
     case 1: 
       // Rain: level 2 with param -2 gives 20 streaks, a length spread of 30 - 2 * 5 = 20 and a
       // slant of -2. effectSpeed is used as a modulus in drawEffect, so the absolute value of
       // param must stay below 6.
       this.effectCount = (this.effectLevel * 10);
       this.effectMinLen = 10;
       this.effectSpeed = (30 - Math.abs(this.effectParam) * 5);
       this.effectDirection = this.effectParam;
       this.effectXs = new int[this.effectCount];
       this.effectYs = new int[this.effectCount];
       this.effectStates = new int[this.effectCount];
       for (int i = 0; i < this.effectCount; i++) {
         this.effectStates[i] = (ResourceLoader.nextInt() % 3);
       }
       break;
     // Fog: level 3 gives 6 patches at random positions, each randomly big or small, moving param
     // pixels per frame.
     case 3: 
       this.fogSprite = ResourceLoader.loadImage("/rpg/add/fog.png");
       this.fogSpriteBig = ResourceLoader.loadImage("/rpg/add/fog01.png");
       this.fogSpriteSmall = ResourceLoader.loadImage("/rpg/add/fog02.png");
       this.effectCount = (this.effectLevel * 2);
       this.fogSpeed = this.effectParam;
       this.fogXs = new int[this.effectCount];
       this.fogYs = new int[this.effectCount];
       this.fogBig = new boolean[this.effectCount];
       for (int i = 0; i < this.effectCount; i++)
       {
         this.fogXs[i] = ResourceLoader.random(GameState.screenWidth);
         this.fogYs[i] = ResourceLoader.random(GameState.screenHeight);
         this.fogBig[i] = ResourceLoader.randomBoolean();
       }
     }
   }
   
   /**
    * Stores the chest offer and opens the menu screen's dialog; tick then waits for the confirm or
    * cancel cell before doing anything else on the map.
    */
   public final void setPrompt(int type, int amount, int cost, int actorId)
   {
     this.promptType = type;
     this.promptAmount = amount;
     this.promptCost = cost;
     this.promptActorId = actorId;
     this.showingPrompt = true;
     this.game.menuScreen.loadDialog();
   }
   
   private void drawDeathScreen(Graphics g)
   {
     // A screen shake still running is ended, and its counters are cleared.
     if (GameState.shakeFrames > 0)
     {
       GameCanvas.endShake(g);
       GameState.shakeFrames = 0;
       GameState.offset = 0;
     }
     g.setColor(0);
     g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
     g.setFont(GameState.font);
     g.setColor(16777215);
     
     for (int i = 0; i < this.titleLines.length; i++) {
       g.drawString(titleLines[i], titleX, titleY + titleLineHeight * i, Graphics.TOP | Graphics.LEFT);
     }
     
     // With titleY 15, four lines and a line height of 20 (spacing 23), the hero frame is drawn at
     // y 15 + 92 + 100 = 207.
     int titleCenterY = titleY + titleLines.length * titleLineHeight + 100;

     GameState.player.sprite.frame(72).draw(g, GameState.centerX, titleCenterY);
     g.drawString(fightLabel, GameState.centerX, GameState.centerY + 80, 65);
     // Two single-glyph labels are pinned to the bottom-left and bottom-right corners with BOTTOM
     // anchors.
     g.drawString("\u662F", 0, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
     g.drawString("\u5426", GameState.screenWidth, GameState.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
   }
   
   // Fog overlay fading in or out over the remaining flash frames
   private void drawFade(Graphics g)
   {
     // The fog tiles are placed 60 by 80 px apart while the counts divide by 50 and 70, so on a
     // 480 by 800 screen 9 by 11 tiles cover 540 by 880 px.
     int cols = GameState.screenWidth / 50;
     int rows = GameState.screenHeight / 70;
     // Mode 0 draws flashFrames layers, giving 4, 3, 2 and 1 layers over four frames, so the fog
     // thins out.
     if (this.flashMode == 0)
     {
       if (this.flashFrames > 0)
       {
         for (int pass = 0; pass < this.flashFrames; pass++) {
           for (int y = 0; y < rows; y++) {
             for (int x = 0; x < cols; x++) {
               g.drawImage(this.fogImage, x * 60, y * 80, 0);
             }
           }
         }
         this.flashFrames -= 1;
       }
     }
     else if (this.flashFrames > 0)
     {
       // Other modes draw 4 - flashFrames layers, giving 0, 1, 2 and 3, so the fog thickens, and
       // once the counter reaches 0 the screen is filled black on every frame until setFlash runs
       // again.
       for (int pass = 0; pass < 4 - this.flashFrames; pass++) {
         for (int y = 0; y < rows; y++) {
           for (int x = 0; x < cols; x++) {
             g.drawImage(this.fogImage, x * 60, y * 80, 0);
           }
         }
       }
       this.flashFrames -= 1;
     }
     else
     {
       g.setColor(0);
       g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
     }
   }
   
   private static void drawNumbers(Graphics g)
   {
     // The digits are placed against the right edge of GameState.frameImage and centred on its
     // height.
     int startX = GameState.frameImage.x + GameState.centerX;
     int endX = GameState.frameImage.width + startX;
     int startY = GameState.frameImage.y + GameState.centerY;
     int centerY = GameState.frameImage.height / 2 + startY;
     // Each decimal digit of hitCount is drawn right-aligned, 17 px apart. For "125" the digits
     // sit at endX - 51, - 34 and - 17. hitCount must not be negative, because each character is
     // parsed as a digit.
     String s = "" + GameState.hitCount;
     int i;
     Character ch;
     int digit;
     if (GameState.hitCounterPhase == 0)
     {
       GameState.mainSprite.draw(g, GameState.centerX, GameState.centerY);
       GameState.mainSprite.update();
       // Repeated digits share one spritePool entry, so in 112 the sprite for 1 is drawn twice and
       // advanced twice per frame.
       for (i = 0; i < s.length(); i++)
       {
         ch = new Character(s.charAt(i));
         digit = Integer.parseInt(ch.toString());
         GameState.spritePool[digit].draw(g, endX - (s.length() - i) * 17, centerY);
         GameState.spritePool[digit].update();
         // After its intro sequence ends, each digit sprite switches to sequence digit + 47 and
         // the main sprite to 57, and phase 1 then only draws and advances them.
         if (GameState.spritePool[digit].isDone())
         {
           GameState.spritePool[digit].setSeq(digit + 47);
           GameState.spritePool[digit].setSpeed(-1);
         }
       }
       if (GameState.mainSprite.isDone())
       {
         GameState.mainSprite.setSeq(57);
         GameState.mainSprite.setSpeed(-1);
         GameState.hitCounterPhase = 1;
       }
     }
     else if (GameState.hitCounterPhase == 1)
     {
       GameState.mainSprite.draw(g, GameState.centerX, GameState.centerY);
       GameState.mainSprite.update();
       for (i = 0; i < s.length(); i++)
       {
         ch = new Character(s.charAt(i));
         digit = Integer.parseInt(ch.toString());
         GameState.spritePool[digit].draw(g, endX - (s.length() - i) * 17, centerY);
         GameState.spritePool[digit].update();
       }
     }
     GameState.lastTime = System.currentTimeMillis();
     // The counter hides itself 4 seconds after GameState.startTime; a startTime of 0 makes the
     // difference large, so it is cleared on the first frame.
     if (GameState.lastTime - GameState.startTime > 4000L)
     {
       GameState.hitCounterPhase = -1;
       GameState.hitCount = 0;
       GameState.startTime = 0L;
       GameState.lastTime = 0L;
     }
   }
   
   // Counts living enemies on screen to choose the boss HP bar layout
   private void updateBoss()
   {
     int bossCount = 0;
     for (int i = 0; i < this.actors.size(); i++)
     {
       Enemy en = (Enemy)this.actors.elementAt(i);
       // An enemy counts only when it is active, alive and inside the screen rectangle measured
       // from the map's camera origin.
       if ((en.active) && (en.hp[0] > 0) && (en.posX - this.mapData.x >= 0) && (en.posX - this.mapData.x <= GameState.screenWidth) && (en.posY - this.mapData.y >= 0) && (en.posY - this.mapData.y <= GameState.screenHeight))
       {
         bossCount++;
         this.bossIndex = i;
       }
       // Dead enemies are removed here inside paint; i-- keeps the next element from being skipped
       // after the shift.
       if (en.hp[0] <= 0) {
    	   this.actors.removeElementAt(i--);
      }
     }
     if (bossCount > 0)
     {
       // The bar image is loaded only on the first frame that has an enemy on screen and is then
       // kept until release.
       if (this.bossHpImage == null) {
         this.bossHpImage = ResourceLoader.loadImage("/rpg/add/UI_BossHp.png");
       }
       if (bossCount == 1) {
         this.bossHpRect = this.bossHpSprite.frame(0).cells();
       } else {
         // With two or more enemies paint draws bars for actors 0 and 1, by their position in the
         // list, using the frame 1 layout.
         this.bossHpRect = this.bossHpSprite.frame(1).cells();
       }
       this.bossCount = bossCount;
       GameState.isBattle = true;
     }
     else
     {
       GameState.isBattle = false;
     }
   }
   
   /**
    * A frozen map updates only the current hero; otherwise each actor in the linked list updates
    * once per tick.
    */
   private void updateActors()
   {
     if (this.mapData.frozen) {
       currentHero().update(this.mapData);
     } else {
       Actor cc = this.mapData.actorList.head;
       while (cc != null)
       {
         cc.update(this.mapData);
         cc = cc.next;
         // enemies of kind 3 with rank 6 are taken out of the actor list
         if ((cc != null) && (cc.kind == 3) && (((Enemy)cc).phase == 6))
         {
           Actor nextActor = cc.next;
           this.mapData.actorList.remove(cc);
           System.out.println("KING      111111111111111111");
           cc = nextActor;
         }
       }
     }
   }
   
   // Drinks potions automatically once HP or MP has stayed below half for the tick delay
   private void updatePotions()
   {
     // A dead player clears both timers, so no potion is drunk and no stale wait carries over to a
     // revive.
     if (GameState.player.hp[0] <= 0)
     {
       hpLow = false;
       hpPotionReady = false;
       hpLowTime = 0L;
       mpLow = false;
       mpPotionReady = false;
       mpLowTime = 0L;
     }
     else
     {
       // When no HP supply is chosen, the first of slots 0 to 2 that is in stock is taken.
       if (this.potionSlotA == -1)
       {
         for (int i = 0; i <= 2; i++) {
           if (Constants.itemCounts[i] > 0)
           {
             this.potionSlotA = i;
             break;
           }
         }
       }
       if (this.potionSlotA != -1)
       {
         // HP below half (max 250 gives a limit of 125) starts a timer. After 500 ms one potion is
         // drunk. If HP is still below half, the timer restarts for another dose; HP back at half
         // or more stops it.
         if ((GameState.player.hp[0] < GameState.player.hp[1] >> 1) && (!hpLow))
         {
           hpLow = true;
           hpLowTime = System.currentTimeMillis();
         }
         else if (GameState.player.hp[0] >= GameState.player.hp[1] >> 1)
         {
           hpLow = false;
           hpPotionReady = false;
           hpLowTime = 0L;
         }
         if ((hpLowTime != 0L) && (System.currentTimeMillis() - hpLowTime >= tickDelay) && (!hpPotionReady)) {
           hpPotionReady = true;
         }
         if ((hpPotionReady) && (Constants.itemCounts[this.potionSlotA] > 0))
         {
           // A potion worth 80 at HP 100 of 250 gives 180, which is at least 125, so the timer
           // stops; the value is clamped to the maximum after the check.
           GameState.player.hp[0] += MainMenuScreen.supplies[this.potionSlotA].effectValue;
           Constants.itemCounts[this.potionSlotA] -= 1;
           if (Constants.itemCounts[this.potionSlotA] == 0) {
             this.potionSlotA = -1;
           }
           if (GameState.player.hp[0] >= GameState.player.hp[1] >> 1)
           {
             hpLow = false;
             hpPotionReady = false;
             hpLowTime = 0L;
           }
           else
           {
             hpPotionReady = false;
             hpLowTime = System.currentTimeMillis();
           }
           if (GameState.player.hp[0] >= GameState.player.hp[1]) {
             GameState.player.hp[0] = GameState.player.hp[1];
           }
           addMessageToQueue(new GameMessage(103, -1));
         }
       }
       // MP uses the same steps with slots 3 to 5 and mpValues instead of hp.
       if (this.potionSlotB == -1) {
         for (int i = 3; i <= 5; i++) {
           if (Constants.itemCounts[i] > 0)
           {
             this.potionSlotB = i;
             break;
           }
         }
       }
       if (this.potionSlotB != -1)
       {
         if ((GameState.player.mpValues[0] < GameState.player.mpValues[1] >> 1) && (!mpLow))
         {
           mpLow = true;
           mpLowTime = System.currentTimeMillis();
         }
         else if (GameState.player.mpValues[0] >= GameState.player.mpValues[1] >> 1)
         {
           mpLow = false;
           mpPotionReady = false;
           mpLowTime = 0L;
         }
         if ((mpLowTime != 0L) && (System.currentTimeMillis() - mpLowTime >= tickDelay) && (!mpPotionReady)) {
           mpPotionReady = true;
         }
         if ((mpPotionReady) && (Constants.itemCounts[this.potionSlotB] > 0) && (this.potionSlotB != -1))
         {
           GameState.player.mpValues[0] += MainMenuScreen.supplies[this.potionSlotB].effectValue;
           Constants.itemCounts[this.potionSlotB] -= 1;
           if (Constants.itemCounts[this.potionSlotB] == 0) {
             this.potionSlotB = -1;
           }
           if (GameState.player.mpValues[0] >= GameState.player.mpValues[1] >> 1)
           {
             mpLow = false;
             mpPotionReady = false;
             mpLowTime = 0L;
           }
           else
           {
             mpPotionReady = false;
             mpLowTime = System.currentTimeMillis();
           }
           if (GameState.player.mpValues[0] >= GameState.player.mpValues[1]) {
             GameState.player.mpValues[0] = GameState.player.mpValues[1];
           }
           addMessageToQueue(new GameMessage(103, -1));
         }
       }
     }
   }
   
   /**
    * Nulling uiSprite makes paint rebuild the whole wheel the next time Enemy.stopped is set;
    * treasureRects is kept.
    */
   private void releaseWheelSprites()
   {
     if (this.uiSprite != null)
     {
       this.uiSprite.release();
       this.uiSprite = null;
     }
     if (this.bossSprite != null)
     {
       this.bossSprite.release();
       this.bossSprite = null;
     }
     if (this.bossBarSprite != null)
     {
       this.bossBarSprite.release();
       this.bossBarSprite = null;
     }
     if (this.treasureSprite != null)
     {
       this.treasureSprite.release();
       this.treasureSprite = null;
     }
   }
   
   private void buildChoices()
   {
     Vector list = new Vector();
     // Gold is level * 100, and the supply row always grants 5; the equipment row keeps the amount
     // 1 from its initialiser.
     int gold = GameState.player.level * 100;
     int itemIdx = ResourceLoader.random(0, 5);
     // The equipment index is level / 10 + 6 plus a multiple of 10: at level 25 with a roll of 1
     // it is 2 + 6 + 10 = 18, which the reward message reads as equipments[12].
     int eqIdx = GameState.player.level / 10 + 6 + ResourceLoader.random(0, 3) * 10;
     this.choiceTable[0][1] = gold;
     this.choiceTable[1][0] = itemIdx;
     this.choiceTable[1][1] = 5;
     this.choiceTable[2][0] = eqIdx;
     for (int i = 0; i < this.choiceTable[0].length; i++) {
       if (this.choiceTable[0][i] > -2) {
         list.addElement(new Integer(i));
       }
     }
     this.choiceIndices = new Integer[list.size()];
     list.copyInto(this.choiceIndices);
   }
   
   private void applyChoices()
   {
     // The queue is copied and then emptied, so each rolled row is granted once.
     this.pendingChoices = null;
     this.pendingChoices = new Integer[this.choiceQueue.size()];
     this.choiceQueue.copyInto(this.pendingChoices);
     this.choiceQueue.removeAllElements();
     for (int i = 0; i < this.pendingChoices.length; i++)
     {
       int idx = this.pendingChoices[i].intValue();
       if (this.choiceTable[idx][0] == -1)
       {
         // Gold goes to GameState.comboCount, capped at 9,999,999; items are capped at 99 in
         // itemCounts.
         GameState.comboCount += this.choiceTable[idx][1];
         if (GameState.comboCount >= 9999999) {
           GameState.comboCount = 9999999;
         }
       }
       else
       {
         Constants.itemCounts[this.choiceTable[idx][0]] += this.choiceTable[idx][1];
         if (Constants.itemCounts[this.choiceTable[idx][0]] >= 99) {
           Constants.itemCounts[this.choiceTable[idx][0]] = 99;
         }
       }
     }
     this.choicesApplied = false;
     // The third applied roll of a wheel brings the counter to 0, which ends the wheel by clearing
     // Enemy.stopped and freeing its sprites.
     if (--this.remainingDraws <= 0)
     {
       this.remainingDraws = 0;
       Enemy.stopped = false;
       releaseWheelSprites();
     }
   }
   
   public final void addActor(Actor cc)
   {
     this.actors.addElement(cc);
   }
   
   /**
    * Both links of every hero are cleared before any are added, so chain.add does not see links
    * from an earlier chain; heroes are reset and added in array order.
    */
   public final void resetHeroes(ActorChain chain)
   {
     for (int i = 0; i < this.heroes.length; i++)
     {
       this.heroes[i].prev = null;
       this.heroes[i].next = null;
     }
     for (int i = 0; i < this.heroes.length; i++)
     {
       this.heroes[i].reset();
       chain.add(this.heroes[i]);
     }
   }
   
   /**
    * Passes choice - 1 to send_fee on the activity instance, so the calls in this class send 1 and
    * 4.
    */
   public static void setFeeChoice(int choice)
   {
     feeChoice = choice;
     ShanZhaiActivity.getInstance().send_fee(feeChoice - 1);
   }
   
   @Override
   public final void save(SaveWriter es)
   {
     // The order written here (hero index, one active flag per hero, then the map) is the order
     // load reads back, so both need the same hero count.
     es.writeInt(this.mainHeroIndex);
     for (int i = 0; i < this.heroes.length; i++) {
       es.writeBoolean(this.heroes[i].active);
     }
     this.mapData.save(es);
   }
   
   @Override
   public final void load(DataInputStream dis)
     throws IOException
   {
     this.mainHeroIndex = dis.readInt();
     for (int i = 0; i < this.heroes.length; i++) {
       this.heroes[i].active = dis.readBoolean();
     }
     // setMainHero runs after the flags are read and marks the main hero active no matter what was
     // stored for it; heroes must already exist, for example from initMap.
     setMainHero(this.mainHeroIndex);
     this.mapData.load(dis);
   }
   
   @Override
   public final void paint(Graphics g)
   {
     switch (MapScene.sceneState)
     {
     case 0: 
       g.setColor(0);
       g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
       if (Enemy.stopped)
       {
         // The chest screen is built on its first painted frame. releaseWheelSprites nulls uiSprite, so
         // the next chest rebuilds it with three fresh draws.
         if (this.uiSprite == null)
         {
           this.uiSprite = new Sprite("/rpg/sprite/J_01");
           this.uiRects = this.uiSprite.frame(4).cells();
           this.bossSprite = new Sprite("/rpg/sprite/J_01");
           this.bossBarSprite = new Sprite("/rpg/sprite/UI_01");
           buildChoices();
           this.bossBarSprite.spawn(this.bossBarSprite.cells, 0, 0, 0, 0, 0, 1, -1, GameState.player.sprite, 0);
           if (this.treasureSprite == null)
           {
             this.treasureSprite = new Sprite("/rpg/sprite/UI_09");
             this.treasureRects = this.treasureSprite.frame(0).cells();
           }
           this.remainingDraws = 3;
         }
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         this.uiSprite.frame(4).draw(g, GameState.centerX, GameState.centerY);
         // The hint text is clipped to cell 10 and scrolls up one pixel per frame from y offset
         // 100 to -120 before wrapping.
         g.setClip(this.uiRects[10].x + GameState.centerX, this.uiRects[10].y + GameState.centerY, this.uiRects[10].width, this.uiRects[10].height);
         // scrolls the hint text upwards and wraps it around
         this.hintScroll -= 1;
         if (this.hintScroll < -120) {
           this.hintScroll = 100;
         }
         int x = this.uiRects[10].x + GameState.centerX;
         int y = this.uiRects[10].y + GameState.centerY + this.hintScroll;
         int width = this.uiRects[10].width;
         DrawUtil.drawText(g, 
          "\u5728\u6BCF\u6B21BOSS\u6218\u7ED3\u675F\u540E\uFF0C\u4F1A\u7ED9\u4E88\u60A8\u4E09\u6B21\u62BD\u53D6\u5B9D\u7BB1\u7684\u673A\u4F1A\uFF0C\u70B9\u51FB\u5F00\u542F\uFF0C\u7136\u540E\u518D\u6B21\u70B9\u51FB\u505C\u6B62\u3002                        ", 
          x, y, 14, 
          14, 10, 
          0, 0, width);
         
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         this.bossSprite.frame(5).draw(g, this.uiRects[(this.spinAngle % 79 / 10)].x + GameState.centerX, this.uiRects[(this.spinAngle % 79 / 10)].y + GameState.centerY);
         // States 0 and 4 show the button in frame 6, 2 and 6 in frame 7, and during 1 and 3 no
         // button is drawn.
         if (this.treasureState == 0)
         {
           this.bossSprite.frame(6).draw(g, this.uiRects[8].x + GameState.centerX + this.uiRects[8].width / 4, this.uiRects[8].y + GameState.centerY);
         }
         else if (this.treasureState == 2)
         {
           this.bossSprite.frame(7).draw(g, this.uiRects[8].x + GameState.centerX + this.uiRects[8].width / 4, this.uiRects[8].y + GameState.centerY);
         }
         else if (this.treasureState == 4)
         {
           this.bossSprite.frame(6).draw(g, this.uiRects[8].x + GameState.centerX + this.uiRects[8].width / 4, this.uiRects[8].y + GameState.centerY);
         }
         else if (this.treasureState == 6)
         {
           drawText(g, new StringBuilder().append("\u5F00\u542F\u5956\u52B1\u5B9D\u7BB1,\u5269\u4F59").append(this.remainingDraws).append("\u6B21\u673A\u4F1A.").toString());
           this.bossSprite.frame(7).draw(g, this.uiRects[8].x + GameState.centerX + this.uiRects[8].width / 4, this.uiRects[8].y + GameState.centerY);
         }
       }
       else
       {
         // The map view draws the map, messages, debug trigger boxes, the encounter effect, the
         // hit counter, enemy bars and the chest dialog in that order, with drawFade last so it
         // covers everything.
         this.mapData.draw(g, true);
         drawMessages(g);
         if (DebugFlags.showTriggers) {
           for (int i = 0; i < this.mapData.triggers.size(); i++)
           {
             Trigger gm = (Trigger)this.mapData.triggers.elementAt(i);
             int sx = this.mapData.x;
             int sy = this.mapData.y;
             g.setColor(-16776961);
             g.drawRect(gm.bounds.x - sx, gm.bounds.y - sy, gm.bounds.width, gm.bounds.height);
           }
         }
         // The encounter effect plays once and clears GameState.encounterRate when its animation
         // ends.
         if ((GameState.encounterRate != 0) && (GameState.encounterRate == 1))
         {
           GameState.effectSprite.draw(g, GameState.centerX, GameState.centerY);
           GameState.effectSprite.update();
           if (GameState.effectSprite.isDone()) {
             GameState.encounterRate = 0;
           }
         }
         if (GameState.hitCounterPhase != -1) {
           drawNumbers(g);
         }
         // updateBoss runs here, so the enemy list is trimmed and GameState.isBattle is updated
         // once per painted frame.
         updateBoss();
         if (GameState.isBattle)
         {
           if (this.bossCount == 1) {
             drawBossBar(g, this.bossIndex, 0, 0, 1, true);
           } else {
             drawBossBar(g, 0, 1, 0, 1, true);
             drawBossBar(g, 1, 1, 2, 3, false);
           }
         }
         if (showingPrompt)
         {
           // A cost of zero or less shows the free prompt; otherwise the cost is put into the
           // question text.
           if (promptCost <= 0) {
             game.menuScreen.drawDialog(g, "\u662F\u5426\u5F00\u542F\u5B9D\u7BB1?");
           } else {
             game.menuScreen.drawDialog(g, new StringBuilder().append("\u662F\u5426\u5F00\u82B1\u8D39").append(promptCost).append("\u91D1\u5E01\u5F00\u542F\u5B9D\u7BB1?").toString());
           }
         }
         drawFade(g);
       }
       break;
     case 1: 
       drawDeathScreen(g);
       break;
     }
   }
   
   @Override
   public final void loadAssets()
   {
     // mainSprite and dialogSprite load the same sprite file, and hudRects and menuRects both come
     // from its frame 0; mapData.init runs last, after the HUD is ready.
     this.mainSprite = new Sprite("/rpg/sprite/UI_01");
     this.dialogSprite = new Sprite("/rpg/sprite/UI_01");
     this.bossHpSprite = new Sprite("/rpg/sprite/BOSS_HP");
     this.hudRects = this.mainSprite.frame(0).cells();
     this.hpImage = ResourceLoader.loadImage("/rpg/add/UI_hp.png");
     this.mpImage = ResourceLoader.loadImage("/rpg/add/UI_mp.png");
     this.expImage = ResourceLoader.loadImage("/rpg/add/UI_exp.png");
     this.skillCdImage = ResourceLoader.loadImage("/rpg/add/skillCD.png");
     this.iconSprite = new Sprite("/rpg/sprite/icon");
     this.menuRects = this.mainSprite.frame(0).cells();
     this.mapData.init();
   }
   
   /**
    * Starts a four-frame fade; drawFade counts it down and uses the mode to pick its direction.
    */
   public final void setFlash(int i)
   {
     this.flashMode = i;
     this.flashFrames = 4;
   }
   
   public final void drawEffect(Graphics g)
   {
     switch (this.effectType)
     {
     case 1: 
       g.setColor(-1);
       
       for (int i = 0; i < this.effectCount; i++)
       {
         // Rain is random each frame; length is the remainder modulo effectSpeed plus 10, and the
         // streak runs from its start to length px below, shifted sideways by direction * length /
         // 10, so length 20 with direction 2 starts 4 px to the left.
         int startX = ResourceLoader.nextInt() % GameState.screenWidth;
         int startY = ResourceLoader.nextInt() % GameState.screenHeight;
         int length = ResourceLoader.nextInt() % this.effectSpeed + this.effectMinLen;
         g.drawLine(startX - this.effectDirection * length / 10, startY, startX, startY + length);
         // A streak whose counter reaches 0 records a splash at its lower end and restarts the
         // counter at 3; otherwise the counter drops by one each frame.
         if (this.effectStates[i] == 0)
         {
           this.effectXs[i] = startX;
           this.effectYs[i] = (startY + length);
           this.effectStates[i] = 3;
         }
         else
         {
           this.effectStates[i] -= 1;
         }
       }
       for (int i = 0; i < this.effectCount; i++)
       {
         if (this.effectStates[i] > 1)
         {
           g.drawLine(this.effectXs[i] - 3 - this.effectStates[i], this.effectYs[i] - 3, this.effectXs[i] - 3 - this.effectStates[i], this.effectYs[i] - 3);
           g.drawLine(this.effectXs[i] + 3 + this.effectStates[i], this.effectYs[i] - 3, this.effectXs[i] + 3 + this.effectStates[i], this.effectYs[i] - 3);
         }
         int x = this.effectXs[i] - this.effectStates[i];
         int y = this.effectYs[i];
         // As the counter goes 3, 2, 1, 0 the splash ellipse is 10, 7, 4 and 1 px wide and 6, 4, 2
         // and 0 px high; the side dashes are drawn only while it is above 1.
         int width = 10 - (3 - this.effectStates[i]) * 3;
         int height = 6 - (3 - this.effectStates[i]) * 2;
         g.drawArc(x, 6 - this.effectStates[i] + y, width, height, 0, 360);
       }
       break;
     case 3: 
       // One extra row and column of the base fog covers the remainder when the screen size is not
       // a multiple of the image size; anchor 20 is TOP | LEFT.
       for (int i = 0; i < GameState.screenWidth / this.fogSprite.getWidth() + 1; i++) {
         for (int j = 0; j < GameState.screenHeight / this.fogSprite.getHeight() + 1; j++) {
           g.drawImage(this.fogSprite, this.fogSprite.getWidth() * i, this.fogSprite.getHeight() * j, 20);
         }
       }
       for (int i = 0; i < this.effectCount; i++)
       {
         g.drawImage(this.fogBig[i] ? this.fogSpriteBig : this.fogSpriteSmall, this.fogXs[i], this.fogYs[i], 20);
         this.fogXs[i] += this.fogSpeed;
         // A patch that has fully left one side re-enters from the other at a new random height:
         // past the right edge it restarts at minus its own width.
         if (this.fogXs[i] > GameState.screenWidth)
         {
           this.fogXs[i] = (-(this.fogBig[i] ? this.fogSpriteBig.getWidth() : this.fogSpriteSmall.getWidth()));
           this.fogYs[i] = ResourceLoader.random(GameState.screenHeight);
         }
         else if (this.fogXs[i] + (this.fogBig[i] ? this.fogSpriteBig.getWidth() : this.fogSpriteSmall.getWidth()) < 0)
         {
           this.fogXs[i] = GameState.screenWidth;
           this.fogYs[i] = ResourceLoader.random(GameState.screenHeight);
         }
       }
     }
   }
   
   @Override
   public final void tick()
   {
     switch (MapScene.sceneState)
     {
     case 0: 
       // While the wheel is up, only the wheel runs; the break at the end of this block skips all
       // map logic for the tick.
       if (Enemy.stopped) {
         if (!this.choiceLocked)
         {
           if (this.treasureState == 0)
           {
             // Cell 8 starts a spin and cell 9 closes the wheel; closing from state 0 gives up any
             // draws that are left.
             if (GameCanvas.isTouched(this.uiRects[8], GameState.cursor, true)) {
               this.treasureState = 1;
             } else if (GameCanvas.isTouched(this.uiRects[9], GameState.cursor, true)) {
               Enemy.stopped = false;
               releaseWheelSprites();
             }
           }
           else if (this.treasureState == 2)
           {
             // While spinning, cell 8 opens the confirmation panel and locks the wheel buttons,
             // and cell 9 stops at once with the speed reset to 0 and no reward.
             if (GameCanvas.isTouched(this.uiRects[8], GameState.cursor, true))
             {
               this.treasureState = 6;
               this.choiceLocked = true;
             }
             else if (GameCanvas.isTouched(this.uiRects[9], GameState.cursor, true))
             {
               this.treasureState = 0;
               this.drawCount = 0;
             }
           }
           else if (this.treasureState == 4)
           {
             if (GameCanvas.isTouched(this.uiRects[8], GameState.cursor, true))
             {
               this.treasureState = 1;
             }
             else if (GameCanvas.isTouched(this.uiRects[9], GameState.cursor, true))
             {
               this.treasureState = 0;
               this.drawCount = 0;
             }
           }
         }
         else if (this.treasureState == 6)
         {
           // In the panel, treasureRects[2] rebuilds the reward table and starts slowing down, and
           // treasureRects[1] goes back to spinning.
           if (GameCanvas.isTouched(this.treasureRects[2], GameState.cursor, true))
           {
             this.treasureState = 3;
             buildChoices();
             this.choiceLocked = false;
           }
           else if (GameCanvas.isTouched(this.treasureRects[1], GameState.cursor, true))
           {
             this.treasureState = 2;
             this.choiceLocked = false;
           }
         }
         // 1: spinning up, 2: spinning, 3: slowing down, 4: stopped with a reward
         if (this.treasureState == 1)
         {
           // Spin-up adds 0 through 9 over ten ticks (45 in total), then state 2 adds 10 per tick;
           // slowing down adds 10, 9 and so on down to 2 before stopping.
           if (this.drawCount < 10)
           {
             this.spinAngle += this.drawCount;
             this.drawCount += 1;
           }
           else
           {
             this.treasureState = 2;
             this.spinAngle += this.drawCount;
           }
         }
         else if (this.treasureState == 2)
         {
           this.spinAngle += this.drawCount;
         }
         else if (this.treasureState == 3)
         {
           if (this.drawCount > 1)
           {
             this.spinAngle += this.drawCount;
             this.drawCount -= 1;
           }
           else
           {
             this.treasureState = 4;
             
             // The reward row comes from this roll, not from where the marker stops: the lowest
             // values give gold, the middle band a supply, the rest equipment.
             int roll = ResourceLoader.random(0, 10);
             
             int j;
             if (roll <= 5) {
               j = 0;
             } else if (roll > 5 && roll <= 8) {
               j = 1;
             } else {
               j = 2;
             }
             
             this.choiceQueue.addElement(new Integer(j));
             switch (j)
             {
             case 1: 
               SaveManager.showMessage(new StringBuilder()
                 .append(this.rewardLabels[1])
                 .append(":")
                 .append(MainMenuScreen.supplies[this.choiceTable[1][0]].name)
                 .append(",")
                 .append(this.choiceTable[1][1])
                 .append("\u4E2A")
                 .toString(), true);
               break;
             case 2: 
               SaveManager.showMessage(new StringBuilder()
                 .append(this.rewardLabels[2])
                 .append(":")
                 .append(MainMenuScreen.equipments[(this.choiceTable[2][0] - 6)].name)
                 .toString(), true);
               break;
             default: 
               SaveManager.showMessage(new StringBuilder()
                 .append(this.rewardLabels[0])
                 .append(":")
                 .append(this.choiceTable[0][1])
                 .toString(), true);
               break;
             }
             // With choicesApplied clear this applies the roll once; applyChoices clears the
             // guard, so the next stop applies again.
             if (!this.choicesApplied)
             {
               this.choicesApplied = true;
               applyChoices();
             }
           }
         }
         break;
       }
       if (this.showingPrompt)
       {
         // dialogCells[2] confirms and dialogCells[1] cancels; a confirm the player cannot afford
         // shows a message and leaves the prompt open.
         if (GameCanvas.isTouched(this.game.menuScreen.dialogCells[2], GameState.cursor, true))
         {
           if (this.promptCost > 0)
           {
             if (GameState.comboCount < this.promptCost)
             {
               SaveManager.showMessage("\u91D1\u5E01\u4E0D\u8DB3", true);
               setFeeChoice(2);
               break;
             }
             GameState.comboCount -= this.promptCost;
           }
           switch (this.promptType)
           {
           case -1: 
             GameState.comboCount += this.promptAmount;
             if (GameState.comboCount >= 9999999) {
               GameState.comboCount = 9999999;
             }
             SaveManager.showMessage(new StringBuilder().append("\u91D1\u5E01:").append(this.promptAmount).toString(), true);
             break;
           default: 
             if (this.promptType < 50)
             {
               // Supplies and equipment both go into itemCounts capped at 99, but only types below
               // 50; the message uses supplies for types below 6 and equipments[type - 6] for the
               // rest.
               Constants.itemCounts[this.promptType] += this.promptAmount;
               if (Constants.itemCounts[this.promptType] >= 99) {
                 Constants.itemCounts[this.promptType] = 99;
               }
             }
             if (this.promptType < 6) {
               SaveManager.showMessage(new StringBuilder()
                 .append("\u83B7\u5F97:")
                 .append(MainMenuScreen.supplies[this.promptType].name)
                 .append(",")
                 .append(this.promptAmount)
                 .append("\u4E2A").toString(), true);
               break;
             }
             SaveManager.showMessage(new StringBuilder()
               .append("\u83B7\u5F97:")
               .append(MainMenuScreen.equipments[(this.promptType - 6)].name)
               .toString(), true);
             break;
           }
           this.showingPrompt = false;
           this.game.menuScreen.releaseDialog();
           // The chest actor is looked up by id and set inactive, so the same chest cannot be
           // opened twice.
           this.mapData.actorList.find(this.promptActorId).active = false;
           // and its treasure counts as collected (the collection achievements; kept in the save)
           GameState.collectedFlags[((Chest) this.mapData.actorList.find(this.promptActorId)).flag] = true;
           break;
         }
         if (GameCanvas.isTouched(this.game.menuScreen.dialogCells[1], GameState.cursor, true))
         {
           this.showingPrompt = false;
           this.game.menuScreen.releaseDialog();
         }
         break;
       }
       // broken weapon: swap in the best spare weapon, or unequip
       if ((MainMenuScreen.equippedItems[0] >= 40) && (GameState.weaponDurability[(MainMenuScreen.equippedItems[0] - 40)] == 0))
       {
         if (MainMenuScreen.equippedItems[0] != -1)
         {
           Constants.itemCounts[(MainMenuScreen.equippedItems[0] + 6)] += 1;
           MainMenuScreen.removeEquipment(MainMenuScreen.equippedItems[0]);
         }
         int bestItem = -1;
         // Picks the highest stocked weapon slot from 6 to 15 whose level rule is met: at level 25
         // slots 6, 7 and 8 qualify (level above 1, 11 and 21) but not 9.
         for (int i = 6; i <= 15; i++)
         {
           if ((Constants.itemCounts[i] > 0) && (GameState.player.level > (i - 6) * 10 + 1)) {
             bestItem = i;
           }
         }
         if (bestItem != -1)
         {
           PlayerCharacter.changeEquipment(0, MainMenuScreen.equippedItems[0], bestItem - 6);
           MainMenuScreen.equippedItems[0] = bestItem - 6;
           MainMenuScreen.applyEquipment(MainMenuScreen.equippedItems[0]);
           Constants.itemCounts[bestItem] -= 1;
         }
         else
         {
           PlayerCharacter.changeEquipment(0, MainMenuScreen.equippedItems[0], -1);
           MainMenuScreen.equippedItems[0] = -1;
           GameState.player.recalcStats();
           GameState.player.loadSprite();
         }
         SaveManager.showMessage("\u6B66\u5668\u635F\u574F,\u8BF7\u4FEE\u7406\u6B66\u5668", true);
       }
       // The music flag is cleared after 50 ticks by counting GameState.musicId up.
       if (GameState.isPlayingBgm)
       {
         GameState.musicId += 1;
         if (GameState.musicId >= 50)
         {
           GameState.isPlayingBgm = false;
           GameState.musicId = 0;
         }
       }
       if (GameState.isFirstRun)
       {
         if (GameState.mapIndex == 0)
         {
           // On a first run with mapIndex 0 this resets energy and state, starts a spawn on the
           // player sprite and moves mapIndex to 1, so it runs once.
           GameState.player.energy[0] = 100;
           GameState.player.setState((byte)0);
           GameState.player.sprite.play(GameState.player.direction() + 0, -1);
           PlayerCharacter.comboStep = -1;
           GameState.player.sprite.spawn(GameState.player.sprite.cells, 21, 59, 13, 50, 1, 1, -1, GameState.player.sprite, 1);
           GameState.mapIndex = 1;
           GameState.player.refreshStats();
         }
       }
       else if (GameState.mapIndex == 1)
       {
         // Outside a first run, mapIndex 1 counts stageIndex up to 200 ticks, then clears a sprite
         // cell value and returns mapIndex to 0.
         GameState.stageIndex += 1;
         if (GameState.stageIndex >= 200)
         {
           GameState.stageIndex = 0;
           GameState.player.sprite.cells[21][7] = 0;
           GameState.mapIndex = 0;
           GameState.player.refreshStats();
         }
       }
       // The camera follows only while both GameState.npcHeight and GameState.npcCount are zero.
       if ((GameState.npcHeight == 0) && (GameState.npcCount == 0)) {
         this.mapData.updateCamera();
       }
       updateActors();
       if (GameState.mapActive)
       {
         for (int i = 0; i < this.mapData.triggers.size(); i++)
         {
           Trigger gm = (Trigger)this.mapData.triggers.elementAt(i);
           // Only the first trigger that passes its check while the hero can interact is handled
           // each tick; a pending rest is taken only on tile types 0 or 4.
           if ((currentHero().canInteract()) && (gm.check(this)))
           {
             if ((GameState.player.pendingRest) && ((this.mapData.isTile(GameState.player.tileX, GameState.player.tileY, 0)) || (this.mapData.isTile(GameState.player.tileX, GameState.player.tileY, 4))))
             {
               GameState.player.pendingRest = false;
               GameState.player.rest();
             }
             break;
           }
         }
         Actor cc2 = GameState.player;
         if (cc2.cameraFocus) {
           this.mapData.centerOn(cc2.posX, cc2.posY);
         }
         // While GameState.soundOff is set the main hero is pushed right every tick, and most
         // buttons and the left and right joystick moves are blocked.
         if (GameState.soundOff)
         {
           GameState.heroWalking = true;
           this.heroes[this.mainHeroIndex].moveRight(this.mapData);
         }
         if (GameState.canSave) {
           updatePotions();
         }
         
         this.stickAngle = GameState.platformDevice.angle;
         this.touchPoint.x = GameState.cursor.x;
         this.touchPoint.y = GameState.cursor.y;
         // Each early break below leaves the whole case, so the joystick, menu and potion buttons
         // are not read on that tick.
         if ((this.touchPoint.x != -1) && (this.touchPoint.y != -1))
         {
           if (GameCanvas.isTouched(this.menuRects[26], this.touchPoint, false))
           {
             // The combo area (menuRects[26]) ignores input while stateTimer is 2, 3 or above 16,
             // or while PlayerCharacter.castTimer is running.
             if ((GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer > 16) || (PlayerCharacter.castTimer > 0) || (GameState.soundOff)) {
               break;
             }
             this.heroes[this.mainHeroIndex].advanceCombo();
           }
           else if (GameCanvas.isTouched(this.hudRects[8], this.touchPoint, true))
           {
             if ((GameState.soundOff) || (GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer >= 10)) {
               break;
             }
             this.heroes[this.mainHeroIndex].castSkillOne();
           }
           else if (GameCanvas.isTouched(this.hudRects[9], this.touchPoint, true))
           {
             if ((GameState.soundOff) || (GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer >= 10)) {
               break;
             }
             this.heroes[this.mainHeroIndex].castSkillTwo();
           }
           else if (GameCanvas.isTouched(this.hudRects[10], this.touchPoint, true))
           {
             if ((GameState.soundOff) || (GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer >= 10)) {
               break;
             }
             this.heroes[this.mainHeroIndex].castSkillThree();
           }
           else if (GameCanvas.isTouched(this.hudRects[11], this.touchPoint, true))
           {
             if ((GameState.soundOff) || (GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer >= 10) || (PlayerCharacter.castTimer > 0)) {
               break;
             }
             this.heroes[this.mainHeroIndex].castSkillFour();
           }
           else if (GameCanvas.isTouched(this.hudRects[4], this.touchPoint, true))
           {
             if ((GameState.soundOff) || (GameState.player.stateTimer == 2) || (GameState.player.stateTimer == 3) || (GameState.player.stateTimer >= 10)) {
               break;
             }
             this.heroes[this.mainHeroIndex].useEnergyAttack();
           }
         }
         // joystick direction by angle in degrees
         if (GameState.platformDevice.pressed)
         {
           // Screen y grows downward, so angles from -135 to -45 mean up; an angle of exactly -180
           // matches none of the four ranges, and touching the combo area while steering only
           // turns the hero.
           if ((this.stickAngle >= -135.0F) && (this.stickAngle <= -45.0F))
           {
             if (GameCanvas.isTouched(this.menuRects[26], this.touchPoint, false)) {
               this.heroes[this.mainHeroIndex].setFacing(BaseActor.UP);
             } else {
               if (GameState.player.stateTimer > 3) {
                 break;
               }
               this.heroes[this.mainHeroIndex].moveUp(this.mapData);
             }
             GameState.heroWalking = true;
           }
           else if ((this.stickAngle >= 45.0F) && (this.stickAngle <= 135.0F))
           {
             if (GameCanvas.isTouched(this.menuRects[26], this.touchPoint, false)) {
               this.heroes[this.mainHeroIndex].setFacing(BaseActor.DOWN);
             } else {
               if (GameState.player.stateTimer > 3) {
                 break;
               }
               this.heroes[this.mainHeroIndex].moveDown(this.mapData);
             }
             GameState.heroWalking = true;
           }
           else if ((this.stickAngle >= -45.0F) && (this.stickAngle <= 45.0F))
           {
             if (GameCanvas.isTouched(this.menuRects[26], this.touchPoint, false)) {
               this.heroes[this.mainHeroIndex].setFacing(BaseActor.RIGHT);
             } else {
               if ((GameState.player.stateTimer > 3) || (GameState.soundOff)) {
                 break;
               }
               this.heroes[this.mainHeroIndex].moveRight(this.mapData);
             }
             GameState.heroWalking = true;
           }
           else if (((this.stickAngle >= 135.0F) && (this.stickAngle <= 180.0F)) || ((this.stickAngle > -180.0F) && (this.stickAngle <= -135.0F)))
           {
             if (GameCanvas.isTouched(this.menuRects[26], this.touchPoint, false)) {
               this.heroes[this.mainHeroIndex].setFacing(BaseActor.LEFT);
             } else {
               if ((GameState.player.stateTimer > 3) || (GameState.soundOff)) {
                 break;
               }
               this.heroes[this.mainHeroIndex].moveLeft(this.mapData);
             }
             GameState.heroWalking = true;
           }
         }
         if (GameState.soundOff)
         {
           // A speed above 12 in either direction is halved each tick: 30 becomes 15 and then 7,
           // which is kept.
           this.heroes[this.mainHeroIndex].speedX = (Math.abs(this.heroes[this.mainHeroIndex].speedX) > 12 ? this.heroes[this.mainHeroIndex].speedX / 2 : this.heroes[this.mainHeroIndex].speedX);
           this.heroes[this.mainHeroIndex].speedY = (Math.abs(this.heroes[this.mainHeroIndex].speedY) > 12 ? this.heroes[this.mainHeroIndex].speedY / 2 : this.heroes[this.mainHeroIndex].speedY);
         }
         // The menu buttons are ignored while stateTimer is 99 or above; the menu page is set
         // after switchScene, so it overrides whatever the switch leaves there.
         if (GameCanvas.isTouched(this.menuRects[25], this.touchPoint, true))
         {
           if (GameState.player.stateTimer >= 99) {
             break;
           }
           this.menuOpen = true;
           GameState.menuMode = 0;
           this.game.switchScene(this.game.menuScreen, -1, false, true, true);
           this.game.menuScreen.page = 0;
         }
         else if (GameCanvas.isTouched(this.menuRects[7], this.touchPoint, true))
         {
           if (GameState.player.stateTimer >= 99) {
             break;
           }
           if (!GameState.isInitialized)
           {
             SaveManager.showMessage("\u6682\u65F6\u4E0D\u80FD\u4F7F\u7528\u6B64\u529F\u80FD", true);
             break;
           }
           GameState.menuMode = 2;
           this.game.switchScene(this.game.menuScreen, -1, false, true, true);
         }
         else if (GameCanvas.isTouched(this.menuRects[6], this.touchPoint, true))
         {
           if (GameState.player.stateTimer >= 99) {
             break;
           }
           GameState.menuMode = 0;
           this.game.switchScene(this.game.menuScreen, -1, false, true, true);
           this.game.menuScreen.page = 5;
         }
         // The HP potion button ends the tick whether or not a potion is drunk, so the MP button
         // is not checked on the same tick.
         if (GameCanvas.isTouched(this.menuRects[19], this.touchPoint, true)) {
           if (GameState.player.stateTimer < 99)
           {
             // At full HP, message 101 is queued and no potion is used; MP uses message 102 in the
             // same way.
             if (GameState.player.hp[0] >= GameState.player.hp[1])
             {
               addMessageToQueue(new GameMessage(101, -1));
               break;
             }
             if (this.potionSlotA == -1) {
               for (int i = 0; i <= 2; i++) {
                 if (Constants.itemCounts[i] > 0)
                 {
                   this.potionSlotA = i;
                   break;
                 }
               }
             }
             if (this.potionSlotA == -1)
             {
               SaveManager.showMessage("\u884C\u56CA\u91CC\u6CA1\u6709\u8840\u74F6\u4E86", true);
               break;
             }
             GameState.player.hp[0] += MainMenuScreen.supplies[this.potionSlotA].effectValue;
             Constants.itemCounts[this.potionSlotA] -= 1;
             if (Constants.itemCounts[this.potionSlotA] == 0) {
               this.potionSlotA = -1;
             }
             if (GameState.player.hp[0] >= GameState.player.hp[1]) {
               GameState.player.hp[0] = GameState.player.hp[1];
             }
           }
           break;
         }
         if (GameCanvas.isTouched(this.menuRects[20], this.touchPoint, true) && (GameState.player.stateTimer < 99))
         {
           if (GameState.player.mpValues[0] >= GameState.player.mpValues[1])
           {
             addMessageToQueue(new GameMessage(102, -1));
             break;
           }
           if (this.potionSlotB == -1) {
             for (int i = 3; i <= 5; i++) {
               if (Constants.itemCounts[i] > 0)
               {
                 this.potionSlotB = i;
                 break;
               }
             }
           }
           if (this.potionSlotB == -1)
           {
             SaveManager.showMessage("\u884C\u56CA\u91CC\u6CA1\u6709\u84DD\u74F6\u4E86", true);
             break;
           }
           GameState.player.mpValues[0] += MainMenuScreen.supplies[this.potionSlotB].effectValue;
           Constants.itemCounts[this.potionSlotB] -= 1;
           if (Constants.itemCounts[this.potionSlotB] == 0) {
             this.potionSlotB = -1;
           }
           if (GameState.player.mpValues[0] >= GameState.player.mpValues[1]) {
             GameState.player.mpValues[0] = GameState.player.mpValues[1];
           }
         }
       }
       break;
     case 1: 
       // The death screen still moves the camera and actors behind it; the first button only calls
       // setFeeChoice(5) and stays here, the second returns to the main scene and resets
       // sceneState.
       if ((GameState.npcHeight == 0) && (GameState.npcCount == 0)) {
         this.mapData.updateCamera();
       }
       updateActors();
       if (GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor))
       {
         setFeeChoice(5);
         break;
       }
       if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor))
       {
         this.game.switchScene(this.game.mainScene, -1, true, true, true);
         this.game.mainScene.introStarted = false;
         MainMenuScene.state = 3;
         MainMenuScene.subState = 0;
         sceneState = 0;
       }
       break;
     default:
       break;
     }
   }

   public final void drawHUD(Graphics g)
   {
     // The HUD is drawn for every uiMode except 1.
     if (GameState.uiMode != 1)
     {
       this.mainSprite.draw(g, 0, GameState.centerX, GameState.centerY);
       this.mainSprite.update();
       // The energy gauge uses frames 12 down to 7 with thresholds 100, 80, 60, 40 and 10: energy
       // 65 picks frame 10.
       if (GameState.player.energy[0] >= 100) {
         this.mainSprite.frame(12).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       } else if (GameState.player.energy[0] >= 80) {
         this.mainSprite.frame(11).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       } else if (GameState.player.energy[0] >= 60) {
         this.mainSprite.frame(10).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       } else if (GameState.player.energy[0] >= 40) {
         this.mainSprite.frame(9).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       } else if (GameState.player.energy[0] >= 10) {
         this.mainSprite.frame(8).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       } else {
         this.mainSprite.frame(7).draw(g, GameState.centerX + this.hudRects[4].x + this.hudRects[4].width / 2, GameState.centerY + this.hudRects[4].y + this.hudRects[4].height / 2);
       }
       // Each bar is clipped to its fraction of the cell width; the experience bar uses
       // GameState.exp over levelCost(), and a maximum of 0 would divide by zero.
       g.setClip(this.hudRects[0].x + GameState.centerX, this.hudRects[0].y + GameState.centerY, this.hudRects[0].width * GameState.player.hp[0] / GameState.player.hp[1], this.hudRects[0].height);
       g.drawImage(this.hpImage, this.hudRects[0].x + GameState.centerX, this.hudRects[0].y + GameState.centerY, 0);
       g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
       g.setClip(this.hudRects[1].x + GameState.centerX, this.hudRects[1].y + GameState.centerY, this.hudRects[1].width * GameState.player.mpValues[0] / GameState.player.mpValues[1], this.hudRects[1].height);
       g.drawImage(this.mpImage, this.hudRects[1].x + GameState.centerX, this.hudRects[1].y + GameState.centerY, 0);
       g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
       g.setClip(this.hudRects[2].x + GameState.centerX, this.hudRects[2].y + GameState.centerY, this.hudRects[2].width * GameState.exp / GameState.player.levelCost(), this.hudRects[2].height);
       g.drawImage(this.expImage, this.hudRects[2].x + GameState.centerX, this.hudRects[2].y + GameState.centerY, 0);
       g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
       String level = "" + GameState.player.level;
       int x = GameState.centerX + this.hudRects[3].x;
       int y = GameState.centerY + this.hudRects[3].y;
       int width = this.hudRects[3].width;
       DrawUtil.drawText(g, level, x, y, 9, 13, 12, 2, 0, width);
       // Cells 14 to 17 get the cooldown overlays of skills 0 to 3.
       drawClippedImage(g, this.hudRects, 14, 0);
       drawClippedImage(g, this.hudRects, 15, 1);
       drawClippedImage(g, this.hudRects, 16, 2);
       drawClippedImage(g, this.hudRects, 17, 3);
       if (!this.menuOpen)
       {
         this.blinkCounter++;
         if (this.blinkCounter > 10) {
           this.dialogSprite.frame(13).draw(g, GameState.centerX, GameState.centerY);
         }
         if (this.blinkCounter > 15) {
           this.blinkCounter = 0;
         }
       }
       // The joystick is drawn last so it sits above the HUD.
       GameState.platformDevice.draw(g);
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
   
   public final void clearActors()
   {
     this.actors.removeAllElements();
   }
   
   public final Actor currentHero()
   {
     // Returns null before initMap has built the heroes.
     return this.heroes == null ? null : this.heroes[this.mainHeroIndex];
   }
   
   public final void initDeathScreen()
   {
     int maxLineWidth = 0;
     
     for (int i = 0; i < this.titleLines.length; i++) {
       if (maxLineWidth < GameState.font.stringWidth(this.titleLines[i])) {
         maxLineWidth = GameState.font.stringWidth(this.titleLines[i]);
       }
     }
     // Shift binds looser than minus, so this is half the free width: 480 px with a 300 px widest
     // line gives x 90.
     this.titleX = (GameState.screenWidth - maxLineWidth >> 1);
     this.titleY = 15;
     this.titleLineHeight = (GameState.lineHeight + 3);
     GameState.mapIndex = 0;
   }
   
   /**
    * A new game: the progress, the item tables and the map owners go back to their start.
    */
   public final void prepareNewGame()
   {
     GameState.resetPlayerState();
     GameState.resetFlags();
     GameState.resetStats();
   }
   
   /**
    * Builds fresh heroes, then compiles and runs the script named by DebugFlags.initScript with
    * the current hero.
    */
   public final void startDefaultScript()
   {
     if (DebugFlags.verbose) System.out.println("MapManager.initDefaultStart()");
     initMap();
     ScriptEngine.execute(ScriptEngine.compile(new StringBuilder().append("/rpg/script/").append(DebugFlags.initScript).toString(), this.heroes[this.mainHeroIndex], true));
   }
   
   public final void initMap()
   {
     // A new map starts with 10 of supply 0 and 10 of supply 4 and selects them as the HP and MP
     // potion slots.
     Constants.itemCounts[0] = 10;
     this.potionSlotA = 0;
     Constants.itemCounts[4] = 10;
     this.potionSlotB = 4;
     GameState.scriptGlobals.clear();
     ScriptEngine.reset();
     // Every hero starts inactive; setMainHero then activates the hero at mainHeroIndex, which
     // must be below heroCount, and rebuilds the follow chain.
     this.heroes = new PlayerCharacter[this.heroCount];
     for (int i = 0; i < this.heroCount; i++)
     {
       this.heroes[i] = new PlayerCharacter(i, this.screenHelper, this.mapData);
       this.heroes[i].setState((byte) 0);
       this.heroes[i].active = false;
     }
     GameState.player = this.heroes[0];
     for (int i = 0; i < this.heroes.length; i++) {
       this.heroes[i].active = false;
     }
     setMainHero(this.mainHeroIndex);
     // The gold balance (GameState.comboCount) starts at zero.
     GameState.comboCount = 0;
   }
   
   public final void showDialog()
   {
     SaveManager.showDialog(this.game, DebugFlags.dialogTitle, DebugFlags.dialogText, DebugFlags.dialogButton);
   }
   
   public final void stopHeroes()
   {
     // Safe to call before initMap, because a null heroes array is skipped.
     if (this.heroes != null) {
       for (int i = 0; i < this.heroes.length; i++) {
         this.heroes[i].cancelAction();
       }
     }
   }
}
