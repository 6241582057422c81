/*
 * Runs the in-game menu scene, whose behaviour depends on GameState.menuMode: mode 0 holds six
 * pages (status and bags, shop, meridians, mission, achievements, system), mode 2 the recharge
 * screen with its lottery wheel, and mode 3 a save-slot screen, while tick and paint do nothing
 * for mode 1. loadAssets prepares sprites and cell layouts, then each frame tick reads the touch
 * cursor and changes state, and paint draws that state; GameState.resetCursor ends every tick so
 * one touch acts in one frame only. Changing page only clears pageLoaded, and the next tick loads
 * that page's sprite and data before any of its input is handled. Supply, equipment, mission and
 * meridian records are static tables read from binary resources. Buying, selling, equipping,
 * meridians and prizes all edit the shared itemCounts and equippedItems arrays, the gold in
 * GameState.comboCount and the player's bonus fields.
 */
package app.scene2;

import app.rpg.Achievements;
import app.rpg.Constants;
import app.rpg.PlayerCharacter;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.Scene;
import app.rpg2.data.Mission;
import app.save.SaveWriter;
import game.scene.MapScene;
import script.SaveManager;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.scene.MainMenuScene;
import app.rpg2.util.DrawUtil;
import app.rpg2.util.ResourceLoader;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Constants, Scene {
    /**
     * Filled by loadSupplies with one int per byte of the count-prefixed block that opens
     * Supply.bin; equipmentCodes, missionCodes and meridianCodes are filled the same way by their
     * own loaders.
     */
    public static int[] supplyCodes;
    /**
     * Supply records in file order. An item id below supplyCount (6) indexes this array directly.
     * The array is static, so every instance shares one copy, read only when the constructor finds
     * it null.
     */
    public static SupplyItem[] supplies;
    public static int[] equipmentCodes;
    /**
     * Equipment records in file order, indexed by item id minus 6 (supplyCount and equipmentOffset
     * are both 6). equippedItems stores these indices, not item ids, and paint adds 6 back to find
     * the icon.
     */
    public static EquipmentItem[] equipments;
    public static int[] missionCodes;
    /**
     * Mission records; currentMission picks the one drawMission shows, and save and load carry
     * that index.
     */
    public static Mission[] missions;
    public static int[] meridianCodes;
    /**
     * Rebuilt in full by each loadMeridians call. requiredLevel and cost are computed from
     * meridianLevels at load time, so they describe the next level to open, and updateMeridian
     * reloads after each level rises.
     */
    public static Meridian[] meridians;
    /**
     * Levels opened so far, one per meridian. loadMeridians indexes it by the record id, and
     * updateMeridian by the touched node 0..7.
     */
    public static int[] meridianLevels = new int[8];
    // amount the player must have spent before the next recharge reward can be claimed
    public static int rewardThreshold = 4;
    /**
     * Reset to 0 after each equip attempt in updateStatus.
     */
    int equipAction;
    int achievementCategory;
    int listCursor;
    int listOffset;
    /**
     * Index of the first of the three achievement rows drawn. updateAchievements keeps it between
     * 0 and names.length - 3, moving to a neighbouring category when it passes either end.
     */
    int achievementRow;
    /**
     * Snapshots taken when the status page loads: statCurrent holds hp[0], mpValues[0] and
     * energy[0]; statMax holds hp[1], mpValues[1] and a fixed 100; statValues holds level, attack,
     * defense and hitRate. Values that change while the page is open are not redrawn until the
     * page reloads.
     */
    int[] statCurrent;
    int[] statMax;
    int[] statValues;
    /**
     * Wheel position, advanced by spinSpeed each frame. paint lights lottery cell wheelAngle % 79
     * / 10, which maps it to cells 0..7: 157 % 79 = 78 gives cell 7, and 85 % 79 = 6 gives cell 0.
     */
    int wheelAngle;
    /**
     * Set to 0 when the system page returns to the title scene.
     */
    public int resultCode;
    /**
     * Shared confirm flag. It is read by the meridian dialog, the overwrite-save dialog on the
     * system page and in menuMode 3, and the lottery cost and shortage dialogs. loadAssets clears
     * it on entry.
     */
    boolean confirming;
    private Sprite lotterySprite;
    private Sprite lotteryBackground;
    private Sprite dialogSprite;
    private Sprite popupSprite;
    private Cell[] popupCells;
    private Cell[] quantityCells;
    private Cell[] helpCells;
    private Cell[] saveSlotCells;
    /**
     * Item ids, which are indices into itemCounts, for the list shown now. filterItems and
     * collectInventory rebuild it. When nothing is owned it is a zero-length array rather than
     * null.
     */
    private Integer[] listItems;
    /**
     * Price per unit for the open quantity dialog. drawShop writes it during paint, not tick, so a
     * buy or sell confirmed in tick charges the price drawn for the current selection on an
     * earlier frame.
     */
    private int unitPrice;
    public Image fogImage;
    public Cell[] hudCells;
    public Sprite shopSprite;
    public Cell[] shopCells;
    public Sprite systemSprite;
    public Cell[] systemCells;
    public Sprite meridianSprite;
    public Cell[] meridianCells;
    public Cell[] meridianButtonCells;
    public Sprite soundSprite;
    public Cell[] soundCells;
    private Sprite baseSprite;
    private Sprite helpSprite;
    private Sprite saveSprite;
    private Cell[] panelCells;
    private Cell[] lotteryCells;
    private Cell[] bagCells;
    private Cell[] infoCells;
    private Sprite pageSprite;
    private Sprite rechargeSprite;
    /**
     * Catalogue item ids supplyCount..totalItems-1 (6..43), built by collectShopEquipment. Entry k
     * holds k + 6, so the buy code's shopEquipIds[pos - 6] gives pos back.
     */
    private Integer[] shopEquipIds;
    /**
     * Filled by rollPrizes with the index of each qualifying entry of prizeTable's first row.
     */
    private Integer[] prizeIndices;
    private String[] helpLines;
    private int helpScroll;
    /**
     * Prize rows moved out of pendingPrizes by applyPrizes before they are added to gold or items.
     */
    private Integer[] claimedPrizes;
    /**
     * Save slot highlighted on both save screens. drawSaveSlots shows saveSprite frame
     * selectedSlot + 4, so slot 0 is frame 4.
     */
    private int selectedSlot;
    Achievements achievements;
    /**
     * Current page: 0 status and bags, 1 shop, 2 meridians, 3 mission, 4 achievements, 5 system.
     * paint and tick switch on these literals; the pageStatus..pageSystem fields hold the same
     * numbers.
     */
    public int page;
    /**
     * False after a page change until the next tick loads that page's sprite and data. While it is
     * false, paint draws only a frame of the sprite already held and tick handles no page input.
     */
    public boolean pageLoaded;
    /**
     * While true, tick sends shop input to the quantity dialog instead of updateShop, and drawShop
     * draws the dialog and sets unitPrice.
     */
    boolean quantityDialog;
    boolean waiting;
    boolean selecting;
    public boolean active;
    /**
     * Meaning depends on the page: the chosen meridian node 0..7 on page 2, the chosen option 0..4
     * on the system page, and the frame drawn on the mission and achievement pages.
     */
    public int subIndex;
    public Cell[] dialogCells;
    public final int pageStatus;
    public final int pageShop;
    public final int pageMeridian;
    public final int pageMission;
    public final int pageAchievement;
    public final int pageSystem;
    int[] tabIds;
    /**
     * Sub-screen inside the current mode. On the system page 0 is the option menu and 1 the chosen
     * option; in menuMode 2, 0 is the recharge menu and 1 the lottery. loadAssets and release both
     * set it to 0.
     */
    public byte subState;
    private int overlayState;
    /**
     * 2 lists the whole catalogue for buying, 1 lists owned items for selling. It starts at 2 and
     * goes back to 2 whenever the shop is left.
     */
    private int shopMode;
    private int gridSize;
    /**
     * First equipment id in itemCounts; ids 0..5 below it are supplies.
     */
    private int equipmentOffset;
    private int supplyStart;
    // id ranges of equipment and supplies inside the item count table
    public int[][] itemRanges;
    /**
     * Status page tab: 0 stats, 1 equipment bag, 2 supply bag. paint draws frames 0 and 1 for the
     * first two tabs and frame 5 for the supply bag.
     */
    public int statusTab;
    /**
     * Zero-based page of the current list. Grid cell i on page p shows list entry p * pageSize +
     * i.
     */
    public int listPage;
    /**
     * 21 grid cells, three rows of seven columns, which are panelCells 6..26 on the shop page.
     */
    public int shopPageSize;
    public int defaultPageSize;
    /**
     * Cell index within the current page, or -1 for none. Across the shop and bags, the first
     * touch on a cell selects it and a second touch on the same cell acts on it.
     */
    public int selection;
    public int bagPageSize;
    /**
     * Bag overlay state: 0 none; 1 the action popup for equipment or the use prompt for supplies;
     * 2 the equipment info panel.
     */
    public int popupState;
    /**
     * Highlighted popup entry. updateStatus runs equip for 0, repair for 1 and info for 2 once the
     * entry is touched a second time.
     */
    public int popupChoice;
    boolean achievementScrollable;
    String[] lifeLabels;
    String[] statLabels;
    private int textScroll;
    private String[] popupLabels;
    private int currentMission;
    /**
     * Shop grid width. The bags use columns - 2, that is five cells per row.
     */
    private byte columns;
    /**
     * Supplies occupy item ids 0..5, and equipment starts at this id.
     */
    private byte supplyCount;
    /**
     * Catalogue size. Ids 0..43 are sold, which fills three shop pages of 21, with two ids on the
     * last page.
     */
    private byte totalItems;
    /**
     * Rows scrolled off the top of a grid. updateScrollRow derives it from selection, and the
     * drawing code shifts cells up by scrollRow cell heights.
     */
    private byte scrollRow;
    private int visibleRows;
    /**
     * Row count of the whole catalogue, set by collectShopEquipment.
     */
    private int rowCount;
    /**
     * Count in the quantity dialog, kept in 1..maxQuantity (99) and reset to 1 after each confirm
     * or cancel.
     */
    private int quantity;
    private int maxQuantity;
    private int[] colors;
    /**
     * Only mode 0 is handled by paint and tick.
     */
    private int lotteryMode;
    private String[] prizeLabels;
    /**
     * Three prize rows: gold, supply and equipment. Column 0 is the item id, with -1 marking gold,
     * and column 1 is the amount. rollPrizes fills them for each spin.
     */
    int[][] prizeTable;
    /**
     * Wheel phase: 0 idle, 1 spinning up, 2 full speed awaiting payment, 3 slowing, 4 stopped with
     * a prize, 6 asking to pay, 7 short of gold.
     */
    public int lotteryPhase;
    /**
     * The lottery input and dialog code use the literal 50000 rather than this field.
     */
    public final int lotteryCost;
    /**
     * Added to wheelAngle each frame. It rises to 10 in phase 1 and falls to 1 in phase 3.
     */
    int spinSpeed;
    /**
     * Prize rows drawn by the wheel but not yet added. applyPrizes empties it.
     */
    private Vector pendingPrizes;
    /**
     * Guard set just before applyPrizes runs. applyPrizes clears it again at its end, so each
     * wheel stop applies its prize once.
     */
    private boolean prizesApplied;
    // maps on which saving is not allowed
    private final String[] specialMaps;
    /**
     * Reward text for the four recharge tiers, shown by claimRechargeReward in tier order with a
     * fixed message appended.
     */
    String[] rechargeRewards;
    public GameCanvas controller;

    /**
     * Sets the fixed layout and list sizes and stores the controller. It then loads each static
     * table only if it is still null, so later instances reuse the tables read by the first one. A
     * loader that failed before allocating its array leaves the array null, and the next
     * construction tries again.
     */
    public MainMenuScreen(GameCanvas controller) {
        pageStatus = 0;
        pageShop = 1;
        pageMeridian = 2;
        pageMission = 3;
        pageAchievement = 4;
        pageSystem = 5;
        tabIds = new int[]{2, 3, 4, 5, 6, 7};
        subState = 0;
        overlayState = 0;
        shopMode = 2;
        gridSize = 8;
        equipmentOffset = 6;
        supplyStart = 0;
        // Built after equipmentOffset and supplyStart are assigned, so row 0 spans equipment ids
        // 6..itemCounts.length-1 and row 1 spans supplies 0..5. Placed above those assignments it
        // would read the default zeros.
        itemRanges = new int[][]{{equipmentOffset, itemCounts.length}, {supplyStart, equipmentOffset}};
        statusTab = 0;
        listPage = 0;
        shopPageSize = 21;
        defaultPageSize = 15;
        selection = -1;
        bagPageSize = 15;
        popupState = 0;
        popupChoice = 0;
        achievementScrollable = true;
        lifeLabels = new String[]{"\u751f\u547d\u503c", "\u6c14\u529b\u503c", "\u6012\u6c14\u503c"};
        statLabels = new String[]{"\u7b49\u7ea7", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b", "\u66b4\u51fb\u7387"};
        textScroll = 0;
        popupLabels = new String[]{"\u88c5\u5907 ", "\u4fee\u7406", "\u7b80\u4ecb"};
        currentMission = 0;
        columns = 7;
        supplyCount = 6;
        totalItems = 44;
        scrollRow = 0;
        visibleRows = 3;
        rowCount = 0;
        quantity = 1;
        maxQuantity = 99;
        colors = new int[]{16777215, 393024, 215046, 450553, 2702312, 16711896, 8061585, 5837587, 16777215};
        lotteryMode = 0;
        prizeLabels = new String[]{"\u91d1\u5e01 ", "\u836f\u54c1", "\u88c5\u5907"};
        // Starting prize rows. rollPrizes overwrites the gold amount, the supply id and amount,
        // and the equipment id, but keeps the -1 gold marker and the single-item equipment amount
        // of 1.
        prizeTable = new int[][]{{-1, 0}, {0, 0}, {0, 1}};
        lotteryPhase = 0;
        lotteryCost = 50000;
        spinSpeed = 0;
        pendingPrizes = new Vector();
        prizesApplied = false;
        specialMaps = new String[]{"bingyingzhandou3", "bingyingzhandou4", "bingyingzhandou7", "chengneizhandou13",
                "chengneizhandou14", "chengneizhandou18", "chengneizhandou4", "chengneizhandou9", "chengqiangzhandou2",
                "chengqiangzhandou5", "chengqiangzhandou6", "kaichangditu", "shanlingzhandou3", "xuanyazhandou"};
        rechargeRewards = new String[]{"\u91d1\u5e01\u4e24\u4e07\uff0c\u884c\u519b\u4e39\u3001\u6e05\u795e\u6db2\u5404\u4e94\u74f6\u3002",
                "\u91d1\u5e01\u4e94\u4e07\uff0c\u5f53\u524d\u7b49\u7ea7\u6b66\u5668\u3001\u94e0\u7532\u5404\u4e00\u4ef6\u3002",
                "\u91d1\u5e01\u516b\u4e07\uff0c\u8d8a\u7ea7\u88c5\u5907\u4e00\u5957\u3002",
                "\u91d1\u5e01\u5341\u4e07\uff0c\u8d8a\u7ea7\u88c5\u5907\u4e00\u5957\uff0c\u9020\u5316\u4e39\u3001\u9f99\u6d8e\u6db2\u5404\u4e94\u74f6\u3002"};
        this.controller = controller;
        // Each table is read only once per run, because the arrays are static and checked for null
        // here.
        if (supplies == null) {
            loadSupplies();
        }
        if (equipments == null) {
            loadEquipment();
        }
        if (missions == null) {
            loadMissions();
        }
        if (meridians == null) {
            loadMeridians();
        }
    }

    /**
     * Takes an equipment index, not an item id. It adds that item's attack, defense and crit to
     * the player's bonus fields, with crit going into speedExtra, then recalculates stats and
     * reloads the player sprite.
     */
    public static void applyEquipment(int index) {
        GameState.player.attackBonus += equipments[index].attack;
        GameState.player.defenseBonus += equipments[index].defense;
        GameState.player.speedExtra += equipments[index].crit;
        GameState.player.recalcStats();
        GameState.player.loadSprite();
    }

    /**
     * Resets the clip to the whole screen before drawing, so a clip left by an earlier text box
     * cannot cut the frame.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int frame, Sprite sprite) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        sprite.frame(frame).draw(graphics, x, y);
    }

    /**
     * Subtracts the same three bonuses that applyEquipment adds but does not recalculate. In
     * updateStatus it is followed by applyEquipment for the new item, and that item's recalcStats
     * covers both changes.
     */
    public static void removeEquipment(int index) {
        GameState.player.attackBonus -= equipments[index].attack;
        GameState.player.defenseBonus -= equipments[index].defense;
        GameState.player.speedExtra -= equipments[index].crit;
    }

    /**
     * Draws the current mission's title and its wrapped text scrolling upward inside panelCells[6]
     * by one pixel per frame, clipped to that box.
     */
    private void drawMission(Graphics graphics) {
        pageSprite.frame(subIndex).draw(graphics, GameState.centerX, GameState.centerY);
        graphics.drawString(missions[currentMission].title, panelCells[5].x + GameState.centerX,
                panelCells[5].y + GameState.centerY, 0);
        graphics.setClip(panelCells[6].x + GameState.centerX, panelCells[6].y + GameState.centerY, panelCells[6].width,
                panelCells[6].height);
        String[] lines = ResourceLoader.wrapText(GameState.font, missions[currentMission].text, panelCells[6].width);
        // Centers the block by the first line's width. Subtraction binds before >>, so a 200-wide
        // box with a 150-wide first line gives (200 - 150) >> 1 = 25.
        int indent = panelCells[6].width - GameState.font.stringWidth(lines[0]) >> 1;
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], panelCells[6].x + GameState.centerX + indent,
                    panelCells[6].y + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        textScroll++;
        // Once the text has scrolled its whole height, for example 4 lines of 16 pixels at
        // textScroll 64, it restarts at minus the box height so it re-enters from the bottom edge.
        if (textScroll >= lines.length * GameState.lineHeight) {
            textScroll = -panelCells[6].height;
        }
    }

    /**
     * Draws three achievement rows starting at achievementRow, taking each name from column 0 of
     * achievements.names. A mark (frame 2) is placed at offset 45, 25 in cells 9..11 beside each
     * unlocked row, and all three branches draw the same mark.
     */
    private void drawAchievements(Graphics graphics) {
        pageSprite.frame(subIndex).draw(graphics, GameState.centerX, GameState.centerY);
        for (int i = 0; i < 3; i++) {
            graphics.drawString(achievements.names[achievementRow + i][0], panelCells[i + 6].x + GameState.centerX,
                    panelCells[i + 6].y + GameState.centerY, 0);
            if (achievements.unlocked[achievementRow + i] != 0) {
                if (i == 0) {
                    pageSprite.frame(2).draw(graphics, GameState.centerX + panelCells[i + 9].x + 45,
                            GameState.centerY + panelCells[i + 9].y + 25);
                } else if (i == 1) {
                    pageSprite.frame(2).draw(graphics, GameState.centerX + panelCells[i + 9].x + 45,
                            GameState.centerY + panelCells[i + 9].y + 25);
                } else if (i == 2) {
                    pageSprite.frame(2).draw(graphics, GameState.centerX + panelCells[i + 9].x + 45,
                            GameState.centerY + panelCells[i + 9].y + 25);
                }
            }
        }
    }

    /**
     * Lists the ids in itemRanges[range] (0 for equipment, 1 for supplies) whose count is above
     * zero, in ascending id order. If nothing is owned the result is an empty array.
     */
    private void filterItems(int range) {
        listItems = null;
        Vector vector = new Vector();
        for (int i = itemRanges[range][0]; i < itemRanges[range][1]; i++) {
            if (itemCounts[i] > 0) {
                vector.addElement(new Integer(i));
            }
        }
        listItems = new Integer[vector.size()];
        vector.copyInto(listItems);
    }

    /**
     * With subState 0, draws option frame subIndex of the system sprite. With subState 1, draws
     * the chosen option: the save slots, the sound toggle, the scrolling help or the
     * return-to-title prompt.
     */
    private void drawSystem(Graphics graphics) {
        if (subState == 0) {
            pageSprite.frame(subIndex).draw(graphics, GameState.centerX, GameState.centerY);
        } else if (subState == 1) {
            switch (subIndex) {
                case 1:
                    drawSaveSlots(graphics);
                    break;
                case 2:
                    // MIDP setColor ignores the top byte, so this fills black behind the sound
                    // sprite.
                    graphics.setColor(-16777216);
                    graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    if (GameState.isMusicOn) {
                        soundSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
                        break;
                    }
                    soundSprite.frame(1).draw(graphics, GameState.centerX, GameState.centerY);
                    break;
                case 3:
                    {
                        helpSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
                        graphics.setFont(GameState.font);
                        graphics.setColor(16777215);
                        DrawUtil.drawText(graphics, "\u5e2e\u52a9", GameState.centerX + helpCells[0].x,
                                GameState.centerY + helpCells[0].y, 14, 14, 10, 0, 0, helpCells[1].width);
                        graphics.setClip(helpCells[1].x + GameState.centerX, helpCells[1].y + GameState.centerY,
                                helpCells[1].width, helpCells[1].height);
                        // Help text moves two pixels a frame. Past 200 it jumps to -280 and
                        // scrolls back in from below the box.
                        helpScroll += 2;
                        if (helpScroll > 200) {
                            helpScroll = -280;
                        }
                        for (int i = 0; i < helpLines.length; i++) {
                            graphics.drawString(helpLines[i], helpCells[1].x + GameState.centerX,
                                    helpCells[1].y + GameState.centerY + GameState.lineHeight * i - helpScroll, 0);
                        }
                        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        break;
                    }
                case 4:
                    {
                        dialogSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
                        String[] lines = ResourceLoader.wrapText(GameState.font, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", dialogCells[0].width);
                        for (int i = 0; i < lines.length; i++) {
                            // Anchor 3 is HCENTER|VCENTER; each line is centered on a point a
                            // quarter of the box width in from its left edge.
                            graphics.drawString(lines[i], dialogCells[0].x + GameState.centerX + dialogCells[0].width / 4,
                                    dialogCells[0].y + GameState.centerY + GameState.lineHeight * i
                                            + dialogCells[0].height / 2, 3);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Draws the shop grid: catalogue icons in buy mode 2, or owned items with their counts in sell
     * mode 1. It then draws the selected item's details, the quantity dialog if open, and the
     * player's gold in panelCells[27].
     */
    private void drawShop(Graphics graphics) {
        if (shopMode == 2) {
            pageSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
            // Starts at the first visible row and stops after visibleRows + 1 rows, at totalItems,
            // at the page size, or at the catalogue end. On listPage 2 the last test allows only
            // 42 + i < 44, so two icons are drawn.
            for (int i = scrollRow * columns; i < (scrollRow * columns + (visibleRows + 1) * columns > totalItems
                    ? totalItems : scrollRow * columns + (visibleRows + 1) * columns) && i < shopPageSize
                    && listPage * shopPageSize + i < totalItems; i++) {
                // Cell i sits in column i % 7 and row i / 7. Cells are spaced width + width/3 + 2
                // across and one and a half heights down, and each icon is centered in its cell.
                // The frame is the catalogue id, so iconSprite frames follow item id order.
                drawFrame(graphics,
                        panelCells[6].x + i % columns * (panelCells[6].width + panelCells[6].width / 3 + 2)
                                + GameState.centerX + panelCells[6].width / 2,
                        panelCells[6].y + i / columns * (panelCells[6].height + panelCells[6].height / 2)
                                + GameState.centerY - scrollRow * panelCells[6].height + panelCells[6].height / 2,
                        listPage * shopPageSize + i, controller.mapScene.iconSprite);
            }
        } else if (shopMode == 1) {
            pageSprite.frame(1).draw(graphics, GameState.centerX, GameState.centerY);
            if (listItems != null) {
                for (int i = 0; i < listItems.length && i < shopPageSize
                        && listPage * shopPageSize + i < listItems.length; i++) {
                    drawFrame(graphics,
                            panelCells[6].x + i % columns * (panelCells[6].width + panelCells[6].width / 3 + 2)
                                    + GameState.centerX + panelCells[6].width / 2,
                            panelCells[6].y + i / columns * (panelCells[6].height + panelCells[6].height / 2)
                                    + GameState.centerY - scrollRow * panelCells[6].height + panelCells[6].height / 2,
                            listItems[listPage * shopPageSize + i].intValue(), controller.mapScene.iconSprite);
                    graphics.setColor(16777215);
                    // Count of the owned item, drawn 10 pixels left of the cell's center.
                    graphics.drawString("" + itemCounts[listItems[listPage * shopPageSize + i].intValue()],
                            panelCells[i + 6].x + GameState.centerX + panelCells[i + 6].width / 2 - 10,
                            panelCells[i + 6].y + GameState.centerY + panelCells[i + 6].height / 2, 0);
                }
            }
        }
        // Buy mode resolves the selected catalogue id from the page position, sell mode through
        // listItems. Ids under supplyCount read supplies, others read equipments at id - 6. The
        // description scrolls like drawMission's but restarts 25 pixels lower.
        if (selection != -1) {
            if (shopMode == 2) {
                pageSprite.frame(2).draw(graphics,
                        panelCells[selection + 6].x + GameState.centerX + panelCells[selection + 6].width / 2,
                        panelCells[selection + 6].y + GameState.centerY + panelCells[selection + 6].height / 2);
                if (listPage * shopPageSize + selection < supplyCount) {
                    graphics.setColor(16711680);
                    System.out.println("cccccccccccccccccccccccccc" + supplies[listPage * shopPageSize + selection].name);
                    graphics.drawString(supplies[listPage * shopPageSize + selection].name,
                            panelCells[32].x + GameState.centerX, panelCells[32].y + GameState.centerY, 0);
                    graphics.setColor(16777215);
                    String[] lines = ResourceLoader.wrapText(GameState.font,
                            supplies[listPage * shopPageSize + selection].description, panelCells[33].width);
                    for (int i = 0; i < lines.length; i++) {
                        graphics.drawString(lines[i], panelCells[33].x + GameState.centerX,
                                panelCells[33].y - 20 + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
                    }
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    textScroll++;
                    if (textScroll >= lines.length * GameState.lineHeight) {
                        textScroll = -panelCells[33].height + 25;
                    }
                } else {
                    graphics.setColor(16711680);
                    graphics.drawString(equipments[listPage * shopPageSize + selection - supplyCount].name,
                            panelCells[32].x + GameState.centerX, panelCells[32].y + GameState.centerY, 0);
                    graphics.setColor(16777215);
                    String[] lines = ResourceLoader.wrapText(GameState.font,
                            equipments[listPage * shopPageSize + selection - supplyCount].description,
                            panelCells[33].width);
                    for (int i = 0; i < lines.length; i++) {
                        graphics.drawString(lines[i], panelCells[33].x + GameState.centerX,
                                panelCells[33].y - 20 + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
                    }
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    textScroll++;
                    if (textScroll >= lines.length * GameState.lineHeight) {
                        textScroll = -panelCells[33].height + 25;
                    }
                }
            } else if (shopMode == 1) {
                pageSprite.frame(2).draw(graphics,
                        panelCells[selection + 6].x + GameState.centerX + panelCells[selection + 6].width / 2,
                        panelCells[selection + 6].y + GameState.centerY + panelCells[selection + 6].height / 2);
                if (listItems[listPage * shopPageSize + selection].intValue() < supplyCount) {
                    graphics.setColor(16711680);
                    graphics.drawString(supplies[listItems[listPage * shopPageSize + selection].intValue()].name,
                            panelCells[32].x + GameState.centerX, panelCells[32].y + GameState.centerY, 0);
                    graphics.setColor(16777215);
                    String[] lines = ResourceLoader.wrapText(GameState.font,
                            supplies[listItems[listPage * shopPageSize + selection].intValue()].description,
                            panelCells[33].width);
                    for (int i = 0; i < lines.length; i++) {
                        graphics.drawString(lines[i], panelCells[33].x + GameState.centerX,
                                panelCells[33].y - 20 + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
                    }
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    textScroll++;
                    if (textScroll >= lines.length * GameState.lineHeight) {
                        textScroll = -panelCells[33].height + 25;
                    }
                } else {
                    graphics.setColor(16711680);
                    graphics.drawString(
                            equipments[listItems[listPage * shopPageSize + selection].intValue() - supplyCount].name,
                            panelCells[32].x + GameState.centerX, panelCells[32].y + GameState.centerY, 0);
                    graphics.setColor(16777215);
                    String[] lines = ResourceLoader.wrapText(GameState.font,
                            equipments[listItems[listPage * shopPageSize + selection].intValue() - supplyCount].description,
                            panelCells[33].width);
                    for (int i = 0; i < lines.length; i++) {
                        graphics.drawString(lines[i], panelCells[33].x + GameState.centerX,
                                panelCells[33].y - 20 + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
                    }
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    textScroll++;
                    if (textScroll >= lines.length * GameState.lineHeight) {
                        textScroll = -panelCells[33].height + 25;
                    }
                }
            }
        }
        // Besides drawing the dialog, this sets unitPrice. Supplies use price for both buying and
        // selling; equipment uses sellPrice when selling and buyPrice when buying.
        if (quantityDialog) {
            switch (shopMode) {
                case 1:
                    {
                        dialogSprite.frame(7).draw(graphics, GameState.centerX, GameState.centerY);
                        DrawUtil.drawText(graphics, "" + quantity, GameState.centerX + quantityCells[0].x,
                                GameState.centerY + quantityCells[2].y, 9, 13, 12, 2, 0, quantityCells[2].width);
                        if (listItems[listPage * shopPageSize + selection].intValue() < supplyCount) {
                            unitPrice = supplies[listItems[listPage * shopPageSize + selection].intValue()].price;
                            DrawUtil.drawText(graphics, "" + unitPrice, GameState.centerX + quantityCells[3].x,
                                    GameState.centerY + quantityCells[3].y, 9, 13, 12, 2, 0, quantityCells[3].width);
                            break;
                        }
                        unitPrice = equipments[listItems[listPage * shopPageSize + selection].intValue() - supplyCount].sellPrice;
                        DrawUtil.drawText(graphics, "" + unitPrice, GameState.centerX + quantityCells[3].x,
                                GameState.centerY + quantityCells[3].y, 9, 13, 12, 2, 0, quantityCells[3].width);
                        break;
                    }
                case 2:
                    {
                        dialogSprite.frame(7).draw(graphics, GameState.centerX, GameState.centerY);
                        DrawUtil.drawText(graphics, "" + quantity, GameState.centerX + quantityCells[0].x,
                                GameState.centerY + quantityCells[2].y, 9, 13, 12, 2, 0, quantityCells[2].width);
                        if (listPage * shopPageSize + selection < supplyCount) {
                            unitPrice = supplies[listPage * shopPageSize + selection].price;
                            DrawUtil.drawText(graphics, "" + unitPrice, GameState.centerX + quantityCells[3].x,
                                    GameState.centerY + quantityCells[3].y, 9, 13, 12, 2, 0, quantityCells[3].width);
                            break;
                        }
                        // For buy position 10, shopEquipIds[4] is 10, so the price comes from
                        // equipments[4].
                        unitPrice = equipments[shopEquipIds[listPage * shopPageSize + selection - supplyCount].intValue()
                                - supplyCount].buyPrice;
                        DrawUtil.drawText(graphics, "" + unitPrice, GameState.centerX + quantityCells[3].x,
                                GameState.centerY + quantityCells[3].y, 9, 13, 12, 2, 0, quantityCells[3].width);
                        break;
                    }
                default:
                    break;
            }
        }
        // The player's gold, which every shop action edits.
        DrawUtil.drawText(graphics, "" + GameState.comboCount, GameState.centerX + panelCells[27].x,
                GameState.centerY + panelCells[27].y, 9, 13, 12, 2, 0, panelCells[27].width);
    }

    /**
     * Equipment bag: owned equipment ids in a five-column grid of up to 15 cells starting at
     * bagCells[10], then the selected item's name and scrolling description in bagCells 29 and 30.
     * On top of that it draws the action popup (popupState 1) or the info panel (popupState 2 with
     * choice 2).
     */
    private void drawEquipmentBag(Graphics graphics) {
        if (listItems != null) {
            for (int i = 0; i < listItems.length && i < bagPageSize
                    && listPage * bagPageSize + i <= listItems.length - 1; i++) {
                drawFrame(graphics,
                        bagCells[10].x + i % (columns - 2) * (bagCells[10].width + bagCells[10].width / 3 + 2)
                                + GameState.centerX + bagCells[10].width / 2,
                        bagCells[10].y + i / (columns - 2) * (bagCells[10].height + bagCells[10].height / 2)
                                + GameState.centerY - scrollRow * bagCells[10].height + bagCells[10].height / 2,
                        listItems[listPage * bagPageSize + i].intValue(), controller.mapScene.iconSprite);
                graphics.setColor(16711680);
            }
        }
        if (selection != -1) {
            pageSprite.frame(2).draw(graphics,
                    bagCells[selection + 10].x + GameState.centerX + bagCells[selection + 10].width / 2,
                    bagCells[selection + 10].y + GameState.centerY + bagCells[selection + 10].height / 2);
            graphics.setColor(16711680);
            graphics.drawString(equipments[listItems[listPage * bagPageSize + selection].intValue() - supplyCount].name,
                    bagCells[29].x + GameState.centerX, bagCells[29].y + GameState.centerY, 0);
            graphics.setColor(16777215);
            String[] lines = ResourceLoader.wrapText(GameState.font,
                    equipments[listItems[listPage * bagPageSize + selection].intValue() - supplyCount].description,
                    bagCells[30].width);
            graphics.setClip(bagCells[30].x + GameState.centerX, bagCells[30].y + GameState.centerY, bagCells[30].width,
                    bagCells[30].height);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], bagCells[30].x + GameState.centerX,
                        bagCells[30].y + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
            }
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            textScroll++;
            // Restarts after lines * (lineHeight + 10) pixels, a longer run than the other
            // scrolling boxes use.
            if (textScroll >= lines.length * (GameState.lineHeight + 10)) {
                textScroll = -bagCells[30].height;
            }
        }
        // Popup frame popupChoice + 1 highlights the chosen entry. The return stops the info panel
        // from drawing in the same frame.
        if (popupState == 1) {
            popupSprite.frame(popupChoice + 1).draw(graphics, GameState.centerX, GameState.centerY);
            for (int i = 0; i < popupLabels.length; i++) {
                graphics.drawString(popupLabels[i], GameState.centerX + popupCells[i].x + popupCells[i].width / 2,
                        GameState.centerY + popupCells[i].y + popupCells[i].height / 2, 3);
            }
            return;
        }
        // The info panel shows the selected item's name and full description centered in infoCells
        // 0 and 1, with no wrapping.
        if (popupState == 2 && popupChoice == 2) {
            pageSprite.frame(4).draw(graphics, GameState.centerX, GameState.centerY);
            String name = equipments[listItems[listPage * bagPageSize + selection].intValue() - supplyCount].name;
            int x = GameState.centerX + infoCells[0].x + infoCells[0].width / 2;
            int y = GameState.centerY + infoCells[0].y;
            graphics.drawString(name, x, infoCells[0].height / 2 + y, 3);
            graphics.drawString(
                    equipments[listItems[listPage * bagPageSize + selection].intValue() - supplyCount].description,
                    GameState.centerX + infoCells[1].x + infoCells[1].width / 2,
                    GameState.centerY + infoCells[1].y + infoCells[1].height / 2, 3);
        }
    }

    /**
     * Draws each slot's label centered at its cell's y (anchor 17 is HCENTER|TOP): the slot name
     * for an empty slot, or slotInfo for a used one. The overwrite prompt is drawn on top while
     * confirming.
     */
    private void drawSaveSlots(Graphics graphics) {
        if (saveSprite != null) {
            saveSprite.frame(selectedSlot + 4).draw(graphics, GameState.centerX, GameState.centerY);
        }
        graphics.setFont(GameState.font);
        graphics.setColor(16777215);
        for (int i = 0; i < GameState.saveSlotCount; i++) {
            if (!GameState.slotExists[i]) {
                graphics.drawString(GameState.slotNames[i], GameState.centerX, saveSlotCells[i].y + GameState.centerY, 17);
            } else {
                graphics.drawString(GameState.slotInfo[i], GameState.centerX, saveSlotCells[i].y + GameState.centerY, 17);
            }
        }
        if (confirming) {
            drawDialog(graphics, "\u662f\u5426\u8986\u76d6\u5b58\u6863");
        }
    }

    /**
     * Supply bag: owned supplies with their counts in the same five-column layout as the equipment
     * bag, then the selected supply's name and description, and a use prompt while popupState is
     * 1.
     */
    private void drawSupplyBag(Graphics graphics) {
        if (listItems != null) {
            for (int i = 0; i < listItems.length && i < shopPageSize
                    && listPage * shopPageSize + i <= listItems.length; i++) {
                drawFrame(graphics,
                        bagCells[10].x + i % (columns - 2) * (bagCells[10].width + bagCells[10].width / 3 + 2)
                                + GameState.centerX + bagCells[10].width / 2,
                        bagCells[10].y + i / (columns - 2) * (bagCells[10].height + bagCells[10].height / 2)
                                + GameState.centerY - scrollRow * bagCells[10].height + bagCells[10].height / 2,
                        listItems[listPage * bagPageSize + i].intValue(), controller.mapScene.iconSprite);
                graphics.setColor(16777215);
                graphics.drawString("" + itemCounts[listItems[listPage * bagPageSize + i].intValue()],
                        bagCells[i + 10].x + GameState.centerX + bagCells[i + 10].width / 2 - 10,
                        bagCells[i + 10].y + GameState.centerY + bagCells[i + 10].height / 2, 0);
            }
        }
        if (selection != -1) {
            pageSprite.frame(2).draw(graphics,
                    bagCells[selection + 10].x + GameState.centerX + bagCells[selection + 10].width / 2,
                    bagCells[selection + 10].y + GameState.centerY + bagCells[selection + 10].height / 2);
            graphics.setColor(16711680);
            graphics.drawString(supplies[listItems[listPage * shopPageSize + selection].intValue()].name,
                    bagCells[29].x + GameState.centerX, bagCells[29].y + GameState.centerY, 0);
            graphics.setColor(16777215);
            String[] lines = ResourceLoader.wrapText(GameState.font,
                    supplies[listItems[listPage * shopPageSize + selection].intValue()].description, bagCells[30].width);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], bagCells[30].x + GameState.centerX,
                        bagCells[30].y + GameState.centerY + GameState.lineHeight * i - textScroll, 0);
            }
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            textScroll++;
            if (textScroll >= lines.length * GameState.lineHeight) {
                textScroll = -bagCells[30].height;
            }
        }
        if (popupState == 1) {
            drawDialog(graphics, "\u662f\u5426\u4f7f\u7528"
                    + supplies[listItems[listPage * shopPageSize + selection].intValue()].name);
        }
    }

    /**
     * Touch handling for the status page. With no popup, it handles page tabs (cells 1..4),
     * closing (cell 5), the three status tabs and bag selection. The popup states are handled
     * after that, one per call.
     */
    private void updateStatus() {
        if (popupState == 0) {
            for (int index = 1; index < 5; index++) {
                // Tab cells map 1 to meridians (2), 2 to achievements (4), 3 to mission (3) and 4
                // to shop (1). Clearing pageLoaded makes the next tick load the new page.
                if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                    pageLoaded = false;
                    statCurrent = null;
                    switch (index) {
                        case 0:
                            page = 0;
                            break;
                        case 1:
                            page = 2;
                            break;
                        case 2:
                            page = 4;
                            break;
                        case 3:
                            page = 3;
                            break;
                        case 4:
                            page = 1;
                            break;
                        default:
                            break;
                    }
                    statusTab = 0;
                }
            }
            // Closing releases the page sprite and returns to the map scene. pageLoaded false
            // makes the next visit load the page again.
            if (GameCanvas.isTouched(panelCells[5], GameState.cursor, true)) {
                pageLoaded = false;
                statCurrent = null;
                if (pageSprite != null) {
                    pageSprite.release();
                    pageSprite = null;
                }
                statusTab = 0;
                controller.switchScene(controller.mapScene, -1, true, false, true);
            } else if (GameCanvas.isTouched(panelCells[24], GameState.cursor, true)) {
                statusTab = 0;
                selection = -1;
            } else if (GameCanvas.isTouched(panelCells[25], GameState.cursor, true)) {
                statusTab = 1;
                selection = -1;
            } else if (GameCanvas.isTouched(panelCells[28], GameState.cursor, true)) {
                statusTab = 2;
                listPage = 0;
                selection = -1;
            }
            switch (statusTab) {
                case 1:
                    {
                        // The bag list is rebuilt every tick, so counts changed elsewhere show at
                        // once. The back and forward buttons (bagCells 31 and 32) reset selection
                        // to 0 only when the list needs more than one page.
                        filterItems(0);
                        if (GameCanvas.isTouched(bagCells[31], GameState.cursor, true)) {
                            listPage--;
                            if (listPage < 0) {
                                listPage = 0;
                            }
                            if (listItems.length <= bagPageSize) {
                                return;
                            }
                            selection = 0;
                        }
                        if (GameCanvas.isTouched(bagCells[32], GameState.cursor, true)) {
                            if (listItems.length > bagPageSize * (listPage + 1)) {
                                listPage++;
                            }
                            if (listItems.length <= bagPageSize) {
                                return;
                            }
                            selection = 0;
                        }
                        // Bag cells 10..24 are the 15 slots. A touch past the end of the list is
                        // ignored, and a repeat touch on the selected slot opens the popup.
                        for (int index = 10; index <= 24; index++) {
                            if (GameCanvas.isTouched(bagCells[index], GameState.cursor, true)) {
                                if (listPage * bagPageSize + index - 10 > listItems.length - 1) {
                                    return;
                                }
                                if (selection != index - 10) {
                                    selection = index - 10;
                                    return;
                                }
                                popupState = 1;
                            }
                        }
                        return;
                    }
                case 2:
                    filterItems(1);
                    // Supply tab: touches whose list position exceeds supplyCount are ignored;
                    // otherwise the same select-then-open rule applies.
                    for (int index = 0; index < listItems.length; index++) {
                        if (GameCanvas.isTouched(bagCells[index + 10], GameState.cursor, true)) {
                            if (listItems == null || listPage * bagPageSize + index > supplyCount) {
                                return;
                            }
                            if (selection != index) {
                                selection = index;
                                return;
                            }
                            popupState = 1;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
        // Equipment popup: the first touch highlights an entry, and a second touch on it runs
        // equip (0), repair (1) or info (2). bagCells[5] closes the popup.
        if (popupState == 1 && statusTab == 1) {
            for (int index = 0; index < 3; index++) {
                if (GameCanvas.isTouched(popupCells[index], GameState.cursor, true)) {
                    if (popupChoice != index) {
                        popupChoice = index;
                        return;
                    }
                    switch (popupChoice) {
                        case 0:
                            filterItems(0);
                            // Equipping needs the player's level to reach the item's
                            // requiredLevel. Equipment indices 40 and up keep a durability in
                            // weaponDurability[index - 40], and at 0 they cannot be equipped.
                            if (GameState.player.level >= equipments[listItems[listPage * bagPageSize + selection].intValue()
                                    - equipmentOffset].requiredLevel) {
                                if (listItems[listPage * bagPageSize + selection].intValue() - equipmentOffset >= 40
                                        && GameState.weaponDurability[listItems[listPage * bagPageSize + selection].intValue()
                                                - equipmentOffset - 40] == 0) {
                                    filterItems(0);
                                    subState = 1;
                                    textScroll = 0;
                                    SaveManager.showMessage("\u6b64\u6b66\u5668\u8010\u4e45\u4e3a0,\u8bf7\u4fee\u7406\u540e\u518d\u88c5\u5907.",
                                            true);
                                    waiting = false;
                                    return;
                                }
                                // Takes one copy out of the bag before the swap.
                                if (itemCounts[listItems[listPage * bagPageSize + selection].intValue()] > 0) {
                                    itemCounts[listItems[listPage * bagPageSize + selection].intValue()]--;
                                }
                                // The slot is the equipment index divided by 10, and indices
                                // 40..49 share slot 0. Item id 20 gives index 14 and slot 1; item
                                // id 52 gives index 46, slot 4, and then slot 0.
                                int slot = (listItems[listPage * bagPageSize + selection].intValue() - equipmentOffset) / 10;
                                if (slot == 4) {
                                    slot = 0;
                                }
                                // The item already in the slot goes back into the bag, and its
                                // bonuses come off before the new item's bonuses are added.
                                if (equippedItems[slot] != -1) {
                                    itemCounts[equippedItems[slot] + equipmentOffset]++;
                                    removeEquipment(equippedItems[slot]);
                                }
                                // Called before equippedItems[slot] is overwritten, so it receives
                                // both the old and the new index.
                                PlayerCharacter.changeEquipment(slot, equippedItems[slot],
                                        listItems[listPage * bagPageSize + selection].intValue() - equipmentOffset);
                                equippedItems[slot] = listItems[listPage * bagPageSize + selection].intValue() - equipmentOffset;
                                applyEquipment(equippedItems[slot]);
                                // Clears the selection when the last copy was just equipped.
                                if (itemCounts[listItems[listPage * bagPageSize + selection].intValue()] <= 0) {
                                    selection = -1;
                                }
                                // If the equipped weapon's durability is -101, it is set to 300
                                // and a message is shown.
                                if (equippedItems[0] >= 40 && GameState.weaponDurability[equippedItems[0] - 40] == -101) {
                                    GameState.weaponDurability[equippedItems[0] - 40] = 300;
                                    SaveManager.showMessage("\u88c5\u5907\u7279\u6b8a\u6b66\u5668\u6210\u529f,\u653b\u51fb\u529b\u5927\u5e45\u5ea6\u589e\u5f3a\u3002",
                                            true);
                                }
                                filterItems(0);
                                subState = 1;
                                textScroll = 0;
                                waiting = false;
                                selecting = false;
                                equipAction = 0;
                                SaveManager.showMessage("\u88c5\u5907\u6210\u529f", true);
                                popupState = 0;
                                selection = -1;
                                popupChoice = 0;
                                break;
                            }
                            // Level too low: show the message and leave the popup open.
                            subState = 1;
                            textScroll = 0;
                            waiting = false;
                            selecting = false;
                            equipAction = 0;
                            SaveManager.showMessage("\u7b49\u7ea7\u4e0d\u591f", true);
                            break;
                        case 1:
                            filterItems(0);
                            // Repair applies only to indices 40 and up whose durability is 0. It
                            // costs 20000 gold and restores durability to 300. Without enough gold
                            // it either reports the shortfall or, when payments are enabled, calls
                            // MapScene.setFeeChoice(2).
                            if (listItems[listPage * bagPageSize + selection].intValue() - equipmentOffset >= 40) {
                                if (GameState.weaponDurability[listItems[listPage * bagPageSize + selection].intValue()
                                        - equipmentOffset - 40] == 0) {
                                    if (GameState.comboCount >= 20000) {
                                        GameState.comboCount -= 20000;
                                        GameState.weaponDurability[listItems[listPage * bagPageSize + selection].intValue()
                                                - equipmentOffset - 40] = 300;
                                        filterItems(0);
                                        SaveManager.showMessage("\u4fee\u7406\u6210\u529f", true);
                                        waiting = false;
                                        break;
                                    }
                                    if (!GameState.paymentEnabled) {
                                        SaveManager.showMessage("\u91d1\u5e01\u4e0d\u8db3", true);
                                        break;
                                    }
                                    MapScene.setFeeChoice(2);
                                    break;
                                }
                                SaveManager.showMessage("\u6b66\u5668\u8010\u4e45\u4e0d\u4e3a0", true);
                                break;
                            }
                            SaveManager.showMessage("\u666e\u901a\u88c5\u5907\u65e0\u6cd5\u4fee\u7406", true);
                            break;
                        case 2:
                            filterItems(0);
                            popupState = 2;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (GameCanvas.isTouched(bagCells[5], GameState.cursor, true)) {
                popupState = 0;
                selection = -1;
                popupChoice = 0;
            }
            return;
        }
        if (popupState == 2 && statusTab == 1) {
            if (GameCanvas.isTouched(bagCells[5], GameState.cursor, true)) {
                popupState = 1;
                popupChoice = 0;
            }
        } else if (popupState == 1 && statusTab == 2) {
            if (GameCanvas.isTouched(bagCells[5], GameState.cursor, true)) {
                popupState = 0;
                selection = -1;
                popupChoice = 0;
            } else if (GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                int itemId = listItems[selection].intValue();
                System.out.println("tempid === " + itemId);
                if (itemId < 3) {
                    controller.mapScene.potionSlotA = itemId;
                    waiting = false;
                    selection = 0;
                    textScroll = 0;
                    popupState = 0;
                    SaveManager.showMessage("\u81ea\u52a8\u5403\u8840\u8bbe\u7f6e\u6210\u529f", true);
                } else if (itemId < 6) {
                    controller.mapScene.potionSlotB = itemId;
                    waiting = false;
                    selection = 0;
                    textScroll = 0;
                    SaveManager.showMessage("\u81ea\u52a8\u5403\u84dd\u8bbe\u7f6e\u6210\u529f", true);
                    popupState = 0;
                }
            }
        }
    }

    /**
     * Shop input. Tabs 0..4 leave for other pages; panelCells 28 and 29 switch to the buy and sell
     * lists; 30 and 31 page back and forward; cells 6..26 select and, on a repeat touch, open the
     * quantity dialog; cell 5 closes the menu.
     */
    private void updateShop() {
        for (int index = 0; index < 5; index++) {
            if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                pageLoaded = false;
                statCurrent = null;
                switch (index) {
                    case 0:
                        page = 0;
                        break;
                    case 1:
                        page = 2;
                        break;
                    case 2:
                        page = 4;
                        break;
                    case 3:
                        page = 3;
                        break;
                    case 4:
                        page = 1;
                        break;
                    default:
                        break;
                }
                selection = -1;
                shopMode = 2;
                listPage = 0;
            }
        }
        // Buy tab: refreshes the catalogue ids and selects the first cell.
        if (GameCanvas.isTouched(panelCells[28], GameState.cursor, true)) {
            shopMode = 2;
            collectShopEquipment();
            textScroll = 0;
            listPage = 0;
            selection = 0;
        }
        // The sell tab lists owned equipment first, then supplies. With nothing owned it returns
        // with no cell selected.
        if (GameCanvas.isTouched(panelCells[29], GameState.cursor, true)) {
            shopMode = 1;
            collectInventory();
            textScroll = 0;
            listPage = 0;
            selection = -1;
            if (listItems.length <= 0) {
                return;
            }
            selection = 0;
        }
        if (shopMode == 1) {
            // Sell paging mirrors the bag: selection resets to 0 only when the owned list spans
            // more than one page.
            if (GameCanvas.isTouched(panelCells[30], GameState.cursor, true)) {
                listPage--;
                if (listPage < 0) {
                    listPage = 0;
                }
                if (listItems.length <= shopPageSize) {
                    return;
                }
                selection = 0;
            }
            if (GameCanvas.isTouched(panelCells[31], GameState.cursor, true)) {
                if (listItems.length > shopPageSize * (listPage + 1)) {
                    listPage++;
                }
                if (listItems.length <= shopPageSize) {
                    return;
                }
                selection = 0;
            }
            // Sell grid. A touch past the last owned item is ignored.
            for (int index = 6; index < shopPageSize + 6; index++) {
                if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                    if (listPage * shopPageSize + index - 6 > listItems.length - 1) {
                        return;
                    }
                    if (selection != index - 6) {
                        selection = index - 6;
                        return;
                    }
                    textScroll = 0;
                    quantityDialog = true;
                    if (shopMode == 1) {
                        subState = 1;
                    }
                }
            }
        }
        if (shopMode == 2) {
            // Buy paging sets selection back to 0 even when the page did not move.
            if (GameCanvas.isTouched(panelCells[30], GameState.cursor, true)) {
                listPage--;
                if (listPage < 0) {
                    listPage = 0;
                }
                selection = 0;
            }
            if (GameCanvas.isTouched(panelCells[31], GameState.cursor, true)) {
                // Moves forward while totalItems > 21 * (listPage + 1) - 1. 44 > 20 and 44 > 41
                // allow pages 1 and 2, and 44 > 62 stops there.
                if (totalItems > shopPageSize * (listPage + 1) - 1) {
                    listPage++;
                }
                selection = 0;
            }
            for (int index = 6; index < shopPageSize + 6; index++) {
                if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                    if (listPage * shopPageSize + index - 6 > totalItems - 1) {
                        return;
                    }
                    if (selection != index - 6) {
                        selection = index - 6;
                        return;
                    }
                    textScroll = 0;
                    quantityDialog = true;
                    if (shopMode == 2) {
                        subState = 1;
                    }
                }
            }
        }
        // Closing puts the shop back in buy mode on page 0 and releases its sprite before
        // switching to the map.
        if (GameCanvas.isTouched(panelCells[5], GameState.cursor, true)) {
            shopMode = 2;
            if (pageSprite != null) {
                pageSprite.release();
                pageSprite = null;
            }
            listPage = 0;
            selection = -1;
            controller.switchScene(controller.mapScene, -1, true, false, true);
            pageLoaded = false;
        }
    }

    /**
     * Sell list: owned equipment ids (range 0) first, then owned supplies (range 1), each in
     * ascending order.
     */
    private void collectInventory() {
        listItems = null;
        Vector vector = new Vector();
        for (int i = itemRanges[0][0]; i < itemRanges[0][1]; i++) {
            if (itemCounts[i] > 0) {
                vector.addElement(new Integer(i));
            }
        }
        for (int i = itemRanges[1][0]; i < itemRanges[1][1]; i++) {
            if (itemCounts[i] > 0) {
                vector.addElement(new Integer(i));
            }
        }
        listItems = new Integer[vector.size()];
        vector.copyInto(listItems);
    }

    /**
     * Meridian page input. Tab cells are 3..7 here. Node cells 8..15 pick meridian 0..7 and open
     * the confirm dialog, where dialog cell 1 cancels and cell 2 tries to open the next level.
     * panelCells[2] leaves the page.
     */
    private void updateMeridian() {
        for (int index = 3; index < 8; index++) {
            if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                pageLoaded = false;
                switch (index) {
                    case 3:
                        page = 0;
                        break;
                    case 4:
                        page = 2;
                        break;
                    case 5:
                        page = 4;
                        break;
                    case 6:
                        page = 3;
                        break;
                    case 7:
                        page = 1;
                        break;
                    default:
                        break;
                }
            }
        }
        if (!confirming) {
            for (int index = 8; index < 16; index++) {
                if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                    this.subIndex = index - 8;
                    confirming = true;
                    break;
                }
            }
        } else {
            if (GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                confirming = false;
            }
            if (GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                // Meridians open in chain order: meridian n may not reach the level of meridian
                // n-1. With levels 2 and 2, meridian 1 is refused until meridian 0 reaches 3.
                if (this.subIndex > 0 && meridianLevels[this.subIndex] >= meridianLevels[this.subIndex - 1]) {
                    SaveManager.showMessage("\u8bf7\u5148\u6253\u901a" + (meridianLevels[this.subIndex - 1] + 1) + "\u7ea7"
                            + meridians[this.subIndex - 1].name + ".", true);
                } else if (GameState.player.level < meridians[this.subIndex].requiredLevel) {
                    SaveManager.showMessage("\u7b49\u7ea7\u4e0d\u591f,\u9700\u8981" + meridians[this.subIndex].requiredLevel
                            + "\u7ea7.", true);
                } else if (GameState.comboCount < meridians[this.subIndex].cost) {
                    if (!GameState.paymentEnabled) {
                        SaveManager.showMessage("\u91d1\u5e01\u4e0d\u8db3,\u8fd8\u9700\u8981"
                                + (meridians[this.subIndex].cost - GameState.comboCount) + "\u91d1\u5e01.", true);
                    } else {
                        MapScene.setFeeChoice(2);
                    }
                } else {
                    // On success: pay, raise the level, add each stat of the meridian's record to
                    // the player and recalculate. The table is then reloaded so requiredLevel and
                    // cost describe the following level, which is why the level must rise before
                    // loadMeridians.
                    GameState.comboCount -= meridians[this.subIndex].cost;
                    SaveManager.showMessage("\u6253\u901a" + meridians[this.subIndex].name
                            + (meridianLevels[this.subIndex] + 1) + "\u7ea7.", true);
                    meridianLevels[this.subIndex]++;
                    int opened = this.subIndex;
                    GameState.player.attackBonus += meridians[opened].attack;
                    GameState.player.hpBonus += meridians[opened].hp;
                    GameState.player.defenseBonus += meridians[opened].defense;
                    GameState.player.energyBonus += meridians[opened].anger;
                    GameState.player.speedExtra += meridians[opened].crit;
                    GameState.player.mpBonus += meridians[opened].qi;
                    GameState.player.speedBonus += meridians[opened].hit;
                    GameState.player.evasionBonus += meridians[opened].dodge;
                    System.out.println("addanger ==== " + meridians[opened].anger);
                    GameState.player.recalcStats();
                    loadMeridians();
                    confirming = false;
                }
            }
        }
        // Releasing here and clearing pageLoaded makes the next visit reload the meridian sprite.
        if (GameCanvas.isTouched(panelCells[2], GameState.cursor, true)) {
            pageLoaded = false;
            if (pageSprite != null) {
                pageSprite.release();
                pageSprite = null;
            }
            controller.switchScene(controller.mapScene, -1, true, false, true);
        }
    }

    /**
     * Mission page input: tab cells 0..4 switch pages and reset the scroll, so the text starts
     * over on return.
     */
    private void updateMission() {
        for (int index = 0; index < 5; index++) {
            if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                pageLoaded = false;
                switch (index) {
                    case 0:
                        page = 0;
                        break;
                    case 1:
                        page = 2;
                        break;
                    case 2:
                        page = 4;
                        break;
                    case 3:
                        page = 3;
                        break;
                    case 4:
                        page = 1;
                        break;
                    default:
                        break;
                }
                textScroll = 0;
            }
        }
        // buttonRects[1] releases the page sprite and returns to the map.
        if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
            pageLoaded = false;
            if (pageSprite != null) {
                pageSprite.release();
                pageSprite = null;
            }
            textScroll = 0;
            controller.switchScene(controller.mapScene, -1, true, false, true);
        }
    }

    /**
     * Achievement list input: panelCells 12 and 13 move one row up or down, and panelCells[5]
     * closes the page. Tab cells reset all list positions to 0.
     */
    private void updateAchievements() {
        for (int index = 0; index < 5; index++) {
            if (GameCanvas.isTouched(panelCells[index], GameState.cursor, true)) {
                pageLoaded = false;
                statCurrent = null;
                switch (index) {
                    case 0:
                        page = 0;
                        break;
                    case 1:
                        page = 2;
                        break;
                    case 2:
                        page = 4;
                        break;
                    case 3:
                        page = 3;
                        break;
                    case 4:
                        page = 1;
                        break;
                    default:
                        break;
                }
                listCursor = 0;
                listOffset = 0;
                achievementRow = 0;
                listCursor = 0;
            }
        }
        // Moving above row 0 loads the previous category and shows its last window; at category 0
        // it stays at row 0. Moving past names.length - 3 loads the next category at row 0, and at
        // the last category it stays on the last window. With 8 names, rows run 0..5.
        if (GameCanvas.isTouched(panelCells[12], GameState.cursor, true)) {
            if (achievementScrollable) {
                achievementRow--;
                if (achievementRow < 0) {
                    achievementCategory--;
                    if (achievementCategory < 0) {
                        achievementCategory = 0;
                        achievementRow = 0;
                    } else {
                        // Loaded before reading names.length, so the row is computed from the new
                        // category's size.
                        achievements.loadCategory(achievementCategory);
                        achievementRow = achievements.names.length - 3;
                    }
                }
            }
        } else if (GameCanvas.isTouched(panelCells[13], GameState.cursor, true) && achievementScrollable) {
            achievementRow++;
            if (achievementRow > achievements.names.length - 3) {
                achievementCategory++;
                if (achievementCategory > achievements.categories.length - 1) {
                    achievementCategory = achievements.categories.length - 1;
                    achievementRow = achievements.names.length - 3;
                } else {
                    achievements.loadCategory(achievementCategory);
                    achievementRow = 0;
                }
            }
        }
        if (GameCanvas.isTouched(panelCells[5], GameState.cursor, true)) {
            pageLoaded = false;
            statCurrent = null;
            if (pageSprite != null) {
                pageSprite.release();
                pageSprite = null;
            }
            listCursor = 0;
            listOffset = 0;
            achievementRow = 0;
            listCursor = 0;
            controller.switchScene(controller.mapScene, -1, true, false, true);
        }
    }

    /**
     * Fills shopEquipIds with catalogue ids 6..43 (38 entries) and computes the grid row count as
     * ceil((supplies.length + 38) / 7), at least 1.
     */
    private void collectShopEquipment() {
        Vector vector = new Vector();
        for (int id = this.supplyCount; id < totalItems; id++) {
            vector.addElement(new Integer(id));
        }
        shopEquipIds = new Integer[vector.size()];
        vector.copyInto(shopEquipIds);
        // With 6 supplies, 44 / 7 is 6 with remainder 2, so rowCount is 7.
        int fullRows = (supplies.length + shopEquipIds.length) / columns;
        rowCount = ((supplies.length + shopEquipIds.length) % columns == 0 ? 0 : 1) + fullRows;
        if (rowCount <= 0) {
            rowCount = 1;
        }
    }

    /**
     * scrollRow = selection / columns - visibleRows, floored at 0. Selection 20 gives 2 - 3 = -1,
     * so 0.
     */
    private void updateScrollRow() {
        scrollRow = (byte) (selection / columns - visibleRows);
        if (scrollRow <= 0) {
            scrollRow = 0;
        }
    }

    /**
     * Sets this spin's prize values: a gold amount, a supply id from ResourceLoader.random(0, 5) with an
     * amount from ResourceLoader.random(1, 10), and equipment id level/10 + 6 + r × 10 with r from
     * ResourceLoader.random(0, 3). Example: level 37 with r = 2 → 3 + 6 + 20 = 29.
     */
    private void rollPrizes() {
        // The four random values are drawn fresh on each call, once on entering the lottery and
        // again on each paid spin.
        Vector vector = new Vector();
        int goldAmount = ResourceLoader.random(5000, 100000);
        int supplyId = ResourceLoader.random(0, 5);
        int supplyAmount = ResourceLoader.random(1, 10);
        int equipmentId = GameState.player.level / 10 + 6 + ResourceLoader.random(0, 3) * 10;
        prizeTable[0][1] = goldAmount;
        prizeTable[1][0] = supplyId;
        prizeTable[1][1] = supplyAmount;
        prizeTable[2][0] = equipmentId;
        // Collects each index i over prizeTable[0]'s two entries whose value exceeds -2. With the
        // -1 marker and a positive gold amount, both pass and prizeIndices is {0, 1}.
        for (int i = 0; i < prizeTable[0].length; i++) {
            if (prizeTable[0][i] > -2) {
                vector.addElement(new Integer(i));
            }
        }
        prizeIndices = new Integer[vector.size()];
        vector.copyInto(prizeIndices);
    }

    /**
     * Applies each pending prize. Gold rows (item id -1) add to comboCount, capped at 9999999.
     * Other rows add to that item's count, capped at 99. pendingPrizes is emptied first, so a
     * later call cannot add the same prize again.
     */
    private void applyPrizes() {
        claimedPrizes = null;
        claimedPrizes = new Integer[pendingPrizes.size()];
        pendingPrizes.copyInto(claimedPrizes);
        pendingPrizes.removeAllElements();
        for (int i = 0; i < claimedPrizes.length; i++) {
            // Turns the stored Integer back into the prize row index through its string form.
            int prize = Integer.parseInt("" + claimedPrizes[i]);
            if (prizeTable[prize][0] == -1) {
                int gold = GameState.comboCount;
                if ((GameState.comboCount = prizeTable[prize][1] + gold) >= 9999999) {
                    GameState.comboCount = 9999999;
                }
            } else {
                Constants.itemCounts[prizeTable[prize][0]] += prizeTable[prize][1];
                if (Constants.itemCounts[prizeTable[prize][0]] >= 99) {
                    Constants.itemCounts[prizeTable[prize][0]] = 99;
                }
            }
        }
        // Cleared at the end so the next wheel stop can apply its prize.
        prizesApplied = false;
    }

    /**
     * Splits the help text on '|' and wraps each paragraph to helpCells[1].width, joining all
     * lines in order. helpCells must be set first, which tick does on the line just before the
     * call.
     */
    private String[] buildHelpLines() {
        String[] paragraphs = ResourceLoader.split("\u6e38\u620f\u4ecb\u7ecd\uff1a|\u5728\u6e38\u620f\u4e2d\uff0c\u60a8\u5c06\u5316\u8eab\u4e3a\u65e0\u53cc\u6218\u795e\u5415\u5e03\u9a70\u9a8b\u4e8e\u6c99\u573a\u4e4b\u4e0a\uff0c\u5b8c\u6210\u4f60\u4e00\u7edf\u6c5f\u5c71\u7684\u5b8f\u4f1f\u9738\u4e1a\uff0c\u6c5f\u5c71\uff0c\u7f8e\u4eba\uff0c\u4e00\u4e2a\u4e0d\u80fd\u5c11\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u7cfb\u7edf\u952e\uff1a\u786e\u8ba4\u548c\u67e5\u770b\u83dc\u5355\u754c\u9762|\u5546\u57ce\u952e\uff1a\u8fd4\u56de\u548c\u67e5\u770b\u5546\u57ce\u754c\u9762|\u865a\u62df\u6309\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u952e\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8|\u653b\u51fb\u952e\uff1a\u786e\u5b9a\u548c\u91ca\u653e\u666e\u901a\u653b\u51fb|\u5c4f\u5e55\u4e0b\u65b9\u6309\u952e\uff1a\u91ca\u653e\u6280\u80fd||",
                "|");
        Vector vector = new Vector();
        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = ResourceLoader.wrapText(GameState.font, paragraphs[i], helpCells[1].width);
            for (int k = 0; k < wrapped.length; k++) {
                vector.addElement(wrapped[k]);
            }
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * Supply.bin layout: int n, n bytes, int count, then for each record an int id, UTF name and
     * description, and ints effectType, effectValue, duration, price and requiredLevel. Any
     * exception is printed, which can leave the array null or with null entries.
     */
    private static void loadSupplies() {
        try {
            DataInputStream stream = ResourceLoader.openStream("/rpg/def/Supply.bin");
            supplyCodes = new int[stream.readInt()];
            for (int i = 0; i < supplyCodes.length; i++) {
                supplyCodes[i] = stream.readByte();
            }
            int count = stream.readInt();
            supplies = new SupplyItem[count];
            for (int i = 0; i < count; i++) {
                SupplyItem item = new SupplyItem();
                item.id = stream.readInt();
                item.name = stream.readUTF();
                item.description = stream.readUTF();
                item.effectType = stream.readInt();
                item.effectValue = stream.readInt();
                item.duration = stream.readInt();
                item.price = stream.readInt();
                item.requiredLevel = stream.readInt();
                supplies[i] = item;
            }
            stream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Equipment.bin uses the same header as Supply.bin. Each record is an int id, UTF name and
     * description, then ints slot, quality, buyPrice, sellPrice, requiredLevel, attack, defense
     * and crit.
     */
    private static void loadEquipment() {
        try {
            DataInputStream stream = ResourceLoader.openStream("/rpg/def/Equipment.bin");
            equipmentCodes = new int[stream.readInt()];
            for (int i = 0; i < equipmentCodes.length; i++) {
                equipmentCodes[i] = stream.readByte();
            }
            int count = stream.readInt();
            equipments = new EquipmentItem[count];
            for (int i = 0; i < count; i++) {
                EquipmentItem item = new EquipmentItem();
                item.id = stream.readInt();
                item.name = stream.readUTF();
                item.description = stream.readUTF();
                item.slot = stream.readInt();
                item.quality = stream.readInt();
                item.buyPrice = stream.readInt();
                item.sellPrice = stream.readInt();
                item.requiredLevel = stream.readInt();
                item.attack = stream.readInt();
                item.defense = stream.readInt();
                item.crit = stream.readInt();
                equipments[i] = item;
            }
            stream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * MissionGuild.bin uses the same header. Each record is an int id, then the text before the
     * title.
     */
    private static void loadMissions() {
        try {
            DataInputStream stream = ResourceLoader.openStream("/rpg/def/MissionGuild.bin");
            missionCodes = new int[stream.readInt()];
            for (int i = 0; i < missionCodes.length; i++) {
                missionCodes[i] = stream.readByte();
            }
            int count = stream.readInt();
            missions = new Mission[count];
            for (int i = 0; i < count; i++) {
                Mission mission = new Mission();
                mission.id = stream.readInt();
                mission.text = stream.readUTF();
                mission.title = stream.readUTF();
                missions[i] = mission;
            }
            stream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Public and re-read after every meridian level-up, so the same file gives new requirements as
     * meridianLevels changes. After the base level and cost, the remaining stats are read as
     * defense, attack, anger, hp, qi, crit, dodge, then hit.
     */
    public static void loadMeridians() {
        try {
            DataInputStream stream = ResourceLoader.openStream("/rpg/def/Meridian.bin");
            meridianCodes = new int[stream.readInt()];
            for (int i = 0; i < meridianCodes.length; i++) {
                meridianCodes[i] = stream.readByte();
            }
            int count = stream.readInt();
            meridians = new Meridian[count];
            for (int i = 0; i < count; i++) {
                Meridian meridian = new Meridian();
                meridian.id = stream.readInt();
                meridian.name = stream.readUTF();
                meridian.description = stream.readUTF();
                // requirement and cost grow with the level already opened
                meridian.requiredLevel = meridianLevels[meridian.id] * 10 + stream.readInt();
                // With a base level of 15 and a base cost of 1000: level 0 needs 15 and costs
                // 1000, level 1 needs 25 and costs 1000 * 2 * 2 = 4000, and level 2 needs 35 and
                // costs 6000.
                if (meridianLevels[meridian.id] == 0) {
                    meridian.cost = stream.readInt();
                } else {
                    meridian.cost = stream.readInt() * (meridianLevels[meridian.id] + 1) * 2;
                }
                meridian.defense = stream.readInt();
                meridian.attack = stream.readInt();
                meridian.anger = stream.readInt();
                meridian.hp = stream.readInt();
                meridian.qi = stream.readInt();
                meridian.crit = stream.readInt();
                meridian.dodge = stream.readInt();
                meridian.hit = stream.readInt();
                meridians[i] = meridian;
            }
            stream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Spending-reward tiers are keyed by rewardThreshold: 4, 6 and 8, with the last tier for
     * anything else. Each claim adds 2, so claims go 4, 6, 8 and then repeat the last tier at 10,
     * 12 and on, each needing totalSpent at that threshold. Gold is capped at 9999999 and item
     * counts at 99.
     */
    private void claimRechargeReward() {
        if (GameState.totalSpent >= rewardThreshold) {
            switch (rewardThreshold) {
                case 4:
                    if ((GameState.comboCount += 20000) >= 9999999) {
                        GameState.comboCount = 9999999;
                    }
                    Constants.itemCounts[0] += 5;
                    if (Constants.itemCounts[0] >= 99) {
                        Constants.itemCounts[0] = 99;
                    }
                    Constants.itemCounts[3] += 5;
                    if (Constants.itemCounts[3] >= 99) {
                        Constants.itemCounts[3] = 99;
                    }
                    SaveManager.showMessage(rechargeRewards[0]
                            + "\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01",
                            true);
                    break;
                case 6:
                    {
                        if ((GameState.comboCount += 50000) >= 9999999) {
                            GameState.comboCount = 9999999;
                        }
                        // The 6-tier gives item ids level/10 + 6 and level/10 + 16. At level 35
                        // those are 9 and 19.
                        int weapon = GameState.player.level / 10 + 6 + 0;
                        Constants.itemCounts[weapon]++;
                        if (Constants.itemCounts[weapon] >= 99) {
                            Constants.itemCounts[weapon] = 99;
                        }
                        int armor = GameState.player.level / 10 + 6 + 10;
                        Constants.itemCounts[armor]++;
                        if (Constants.itemCounts[armor] >= 99) {
                            Constants.itemCounts[armor] = 99;
                        }
                        SaveManager.showMessage(rechargeRewards[1]
                                + "\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01",
                                true);
                        break;
                    }
                case 8:
                    if ((GameState.comboCount += 80000) >= 9999999) {
                        GameState.comboCount = 9999999;
                    }
                    // Four items ten ids apart. Below level 90 the base is level/10 + 7, so level
                    // 35 gives 10, 20, 30 and 40; from 90 up it is level/10 + 6, so level 95 gives
                    // 15, 25, 35 and 45.
                    for (int i = 0; i < 4; i++) {
                        int itemId;
                        if (GameState.player.level >= 90) {
                            itemId = GameState.player.level / 10 + 6 + i * 10;
                        } else {
                            itemId = GameState.player.level / 10 + 7 + i * 10;
                        }
                        Constants.itemCounts[itemId]++;
                        if (Constants.itemCounts[itemId] >= 99) {
                            Constants.itemCounts[itemId] = 99;
                        }
                    }
                    SaveManager.showMessage(rechargeRewards[2]
                            + "\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01",
                            true);
                    break;
                default:
                    if ((GameState.comboCount += 100000) >= 9999999) {
                        GameState.comboCount = 9999999;
                    }
                    Constants.itemCounts[2] += 5;
                    if (Constants.itemCounts[2] >= 99) {
                        Constants.itemCounts[2] = 99;
                    }
                    Constants.itemCounts[5] += 5;
                    if (Constants.itemCounts[5] >= 99) {
                        Constants.itemCounts[5] = 99;
                    }
                    for (int i = 0; i < 4; i++) {
                        int itemId;
                        if (GameState.player.level >= 90) {
                            itemId = GameState.player.level / 10 + 6 + i * 10;
                        } else {
                            itemId = GameState.player.level / 10 + 7 + i * 10;
                        }
                        Constants.itemCounts[itemId]++;
                        if (Constants.itemCounts[itemId] >= 99) {
                            Constants.itemCounts[itemId] = 99;
                        }
                    }
                    SaveManager.showMessage(rechargeRewards[3]
                            + "\u5c0a\u656c\u7684\u73a9\u5bb6\uff0c\u5f53\u60a8\u4e3a\u672c\u6e38\u620f\u6d88\u8d39\u6bcf\u591a\u589e\u52a02\u5143\u65f6\uff0c\u53ef\u6765\u6b64\u518d\u6b21\u9886\u53d6\u5c5e\u4e8e\u60a8\u7684\u5956\u52b1\uff01",
                            true);
                    break;
            }
            // Raised only after a successful claim, so an early attempt keeps the same tier.
            rewardThreshold += 2;
        } else {
            // The message reports the current spending and the threshold still needed.
            SaveManager.showMessage("\u672a\u8fbe\u5230\uff0c\u76ee\u524d\u6d88\u8d39" + GameState.totalSpent
                    + "\u5143\uff0c\u4e0b\u7ea7\u6d88\u8d39\u6ee1" + rewardThreshold + "\u5143\u3002", true);
        }
    }

    /**
     * Resets subState, active and overlayState and releases the sprites this screen keeps loaded.
     * Cell arrays read from them stay in their fields.
     */
    @Override
    public final void release() {
        subState = 0;
        active = false;
        overlayState = 0;
        if (lotterySprite != null) {
            lotterySprite.release();
            lotterySprite = null;
        }
        if (lotteryBackground != null) {
            lotteryBackground.release();
            lotteryBackground = null;
        }
        if (helpSprite != null) {
            helpSprite.release();
            helpSprite = null;
        }
        if (popupSprite != null) {
            popupSprite.release();
            popupSprite = null;
        }
        if (saveSprite != null) {
            saveSprite.release();
            saveSprite = null;
        }
        if (baseSprite != null) {
            baseSprite.release();
            baseSprite = null;
        }
        if (dialogSprite != null) {
            dialogSprite.release();
            dialogSprite = null;
        }
        if (pageSprite != null) {
            pageSprite.release();
            pageSprite = null;
        }
        if (rechargeSprite != null) {
            rechargeSprite.release();
            rechargeSprite = null;
        }
        if (soundSprite != null) {
            soundSprite.release();
            soundSprite = null;
        }
    }

    /** The save's part for the missions (the current one, which are done) and the collected treasures. */
    @Override
    public final void save(SaveWriter out) {
        // Written in the order load reads back: the mission index, one int per missionStates
        // entry, then one boolean per collectedFlags entry.
        out.writeInt(currentMission);
        for (int i = 0; i < GameState.missionStates.length; i++) {
            out.writeInt(GameState.missionStates[i]);
        }
        for (int i = 0; i < GameState.collectedFlags.length; i++) {
            out.writeBoolean(GameState.collectedFlags[i]);
        }
    }

    /**
     * Reads in the same order save writes. The array lengths come from GameState on both sides, so
     * they must match between saving and loading or every later field is misread.
     */
    @Override
    public final void load(DataInputStream stream) throws java.io.IOException {
        currentMission = stream.readInt();
        for (int i = 0; i < GameState.missionStates.length; i++) {
            GameState.missionStates[i] = stream.readInt();
        }
        for (int i = 0; i < GameState.collectedFlags.length; i++) {
            GameState.collectedFlags[i] = stream.readBoolean();
        }
    }

    /**
     * For menuMode 0 draws the current page, for mode 2 the recharge menu or lottery, and for mode
     * 3 the save slots.
     */
    @Override
    public final void paint(Graphics graphics) {
        if (GameState.menuMode == 0) {
            // Before tick has loaded the page, draws frame page of whatever pageSprite is still
            // held, if there is one.
            if (!pageLoaded) {
                if (pageSprite != null) {
                    pageSprite.frame(page).draw(graphics, GameState.centerX, GameState.centerY);
                }
            } else {
                switch (page) {
                    case 0:
                        // Tabs 0 and 1 use frames 0 and 1, and the supply tab uses frame 5.
                        if (statusTab == 2) {
                            pageSprite.frame(5).draw(graphics, GameState.centerX, GameState.centerY);
                        } else {
                            pageSprite.frame(statusTab).draw(graphics, GameState.centerX, GameState.centerY);
                        }
                        // Equipped icons go in cells 6 upward. Adding 6 turns the stored equipment
                        // index back into an item id for the icon frame.
                        for (int i = 0; i < equippedItems.length; i++) {
                            if (equippedItems[i] != -1) {
                                drawFrame(graphics, panelCells[i + 6].x + GameState.centerX + panelCells[i + 6].width / 2,
                                        panelCells[i + 6].y + GameState.centerY + panelCells[i + 6].height / 2,
                                        equippedItems[i] + equipmentOffset, controller.mapScene.iconSprite);
                            }
                        }
                        switch (statusTab) {
                            case 0:
                                {
                                    for (int i = 0; i < lifeLabels.length; i++) {
                                        DrawUtil.drawText(graphics, lifeLabels[i], GameState.centerX + panelCells[i * 2 + 10].x,
                                                GameState.centerY + panelCells[i * 2 + 10].y, 14, 14, 10, 0, 0,
                                                panelCells[i * 2 + 10].width);
                                        // Cells 10..15 pair each of the three labels with
                                        // "current-max" text from the snapshot taken at page load.
                                        DrawUtil.drawText(graphics, statCurrent[i] + "-" + statMax[i],
                                                GameState.centerX + panelCells[i * 2 + 11].x,
                                                panelCells[i * 2 + 11].y + GameState.centerY + 2, 9, 13, 12, 2, 0,
                                                panelCells[i * 2 + 11].width);
                                    }
                                    DrawUtil.drawText(graphics, "\u7ecf\u9a8c\u503c", GameState.centerX + panelCells[16].x,
                                            GameState.centerY + panelCells[16].y, 14, 14, 10, 0, 0, panelCells[16].width);
                                    DrawUtil.drawText(graphics, GameState.exp + "-", GameState.centerX + panelCells[17].x,
                                            panelCells[17].y + GameState.centerY + 2, 9, 13, 12, 2, 0, panelCells[17].width);
                                    // Experience is drawn as "exp-", followed by
                                    // player.levelCost() in a box shifted one width to the right
                                    // of cell 19.
                                    DrawUtil.drawText(graphics, "" + GameState.player.levelCost(),
                                            panelCells[17].width + (panelCells[19].x + GameState.centerX),
                                            panelCells[17].y + GameState.centerY + 2, 9, 13, 12, 2, 0, panelCells[17].width);
                                    for (int i = 0; i < statLabels.length; i++) {
                                        // The fourth stat uses cells 26 and 27, because the i * 2
                                        // + 18 pattern would give 24 and 25, which updateStatus
                                        // uses as tab buttons.
                                        if (i == 3) {
                                            DrawUtil.drawText(graphics, statLabels[i], GameState.centerX + panelCells[26].x,
                                                    GameState.centerY + panelCells[26].y, 14, 14, 10, 0, 0,
                                                    panelCells[26].width);
                                            DrawUtil.drawText(graphics, "" + statValues[i], GameState.centerX + panelCells[27].x,
                                                    panelCells[27].y + GameState.centerY + 2, 9, 13, 12, 2, 0,
                                                    panelCells[27].width);
                                        } else {
                                            DrawUtil.drawText(graphics, statLabels[i],
                                                    GameState.centerX + panelCells[i * 2 + 18].x,
                                                    GameState.centerY + panelCells[i * 2 + 18].y, 14, 14, 10, 0, 0,
                                                    panelCells[i * 2 + 18].width);
                                            DrawUtil.drawText(graphics, "" + statValues[i],
                                                    GameState.centerX + panelCells[i * 2 + 19].x,
                                                    panelCells[i * 2 + 19].y + GameState.centerY + 2, 9, 13, 12, 2, 0,
                                                    panelCells[i * 2 + 19].width);
                                        }
                                    }
                                    break;
                                }
                            case 1:
                                {
                                    drawEquipmentBag(graphics);
                                    DrawUtil.drawText(graphics, "" + GameState.comboCount, GameState.centerX + bagCells[27].x,
                                            bagCells[27].height / 2 + (bagCells[27].y + GameState.centerY), 9, 13, 12, 2, 0,
                                            bagCells[27].width);
                                    break;
                                }
                            case 2:
                                {
                                    drawSupplyBag(graphics);
                                    DrawUtil.drawText(graphics, "" + GameState.comboCount, GameState.centerX + bagCells[27].x,
                                            bagCells[27].height / 2 + (bagCells[27].y + GameState.centerY), 9, 13, 12, 2, 0,
                                            bagCells[27].width);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 1:
                        drawShop(graphics);
                        break;
                    case 2:
                        {
                            pageSprite.frame(this.subIndex).draw(graphics, GameState.centerX, GameState.centerY);
                            // A requiredLevel above 99 is shown as the maxed text instead of the
                            // description, level and cost.
                            if (meridians[this.subIndex].requiredLevel > 99) {
                                DrawUtil.drawText(graphics, "\u5df2\u6ee1\u7ea7", GameState.centerX + panelCells[0].x,
                                        GameState.centerY + panelCells[0].y, 14, 14, 6, 0, 0, panelCells[0].width);
                            } else {
                                String text = meridians[this.subIndex].description + "\uff0c\u9700\u8981"
                                        + meridians[this.subIndex].requiredLevel + "\u7ea7,\u82b1\u8d39"
                                        + meridians[this.subIndex].cost + "\u91d1\u5e01\u3002";
                                DrawUtil.drawText(graphics, text, GameState.centerX + panelCells[0].x,
                                        GameState.centerY + panelCells[0].y, 14, 14, 6, 0, 0, panelCells[0].width);
                            }
                            DrawUtil.drawText(graphics, "" + GameState.comboCount, GameState.centerX + panelCells[1].x,
                                    panelCells[1].height / 2 + (panelCells[1].y + GameState.centerY), 9, 13, 12, 2, 0,
                                    panelCells[1].width);
                            // The confirm prompt names the meridian, the level it would reach and
                            // its cost.
                            if (confirming) {
                                drawDialog(graphics,
                                        "\u662f\u5426\u6253\u901a" + meridians[this.subIndex].name
                                        + (meridianLevels[this.subIndex] + 1) + "\u7ea7,\u82b1\u8d39:"
                                        + meridians[this.subIndex].cost + "\u91d1\u5e01.");
                            }
                            break;
                        }
                    case 3:
                        drawMission(graphics);
                        break;
                    case 4:
                        drawAchievements(graphics);
                        break;
                    case 5:
                        drawSystem(graphics);
                        break;
                    default:
                        break;
                }
            }
        } else if (GameState.menuMode != 1) {
            if (GameState.menuMode == 2) {
                if (subState == 0) {
                    rechargeSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
                } else if (subState == 1) {
                    switch (lotteryMode) {
                        case 0:
                            drawFrame(graphics, GameState.centerX, GameState.centerY, 4, lotteryBackground);
                            // Highlights the wheel cell chosen by wheelAngle % 79 / 10, one of
                            // cells 0..7.
                            lotterySprite.frame(5).draw(graphics, lotteryCells[wheelAngle % 79 / 10].x + GameState.centerX,
                                    lotteryCells[wheelAngle % 79 / 10].y + GameState.centerY);
                            // Button cell 8 shows frame 6 in phases 0 and 4, and frame 7 in phases
                            // 2, 6 and 7. Phases 6 and 7 also draw a dialog, and phases 1 and 3
                            // draw no button.
                            if (lotteryPhase == 0) {
                                lotterySprite.frame(6).draw(graphics,
                                        lotteryCells[8].x + GameState.centerX + lotteryCells[8].width / 4,
                                        lotteryCells[8].y + GameState.centerY);
                                break;
                            }
                            if (lotteryPhase == 2) {
                                lotterySprite.frame(7).draw(graphics,
                                        lotteryCells[8].x + GameState.centerX + lotteryCells[8].width / 4,
                                        lotteryCells[8].y + GameState.centerY);
                                break;
                            }
                            if (lotteryPhase == 4) {
                                lotterySprite.frame(6).draw(graphics,
                                        lotteryCells[8].x + GameState.centerX + lotteryCells[8].width / 4,
                                        lotteryCells[8].y + GameState.centerY);
                                break;
                            }
                            if (lotteryPhase == 6) {
                                drawDialog(graphics,
                                        "\u662f\u5426\u82b1\u8d395\u4e07\u91d1\u5e01,\u5f00\u542f\u5e78\u8fd0\u5b9d\u7bb1\uff01");
                                lotterySprite.frame(7).draw(graphics,
                                        lotteryCells[8].x + GameState.centerX + lotteryCells[8].width / 4,
                                        lotteryCells[8].y + GameState.centerY);
                                break;
                            }
                            if (lotteryPhase == 7) {
                                drawDialog(graphics, "\u91d1\u5e01\u4e0d\u8db3,\u662f\u5426\u8d2d\u4e70\u91d1\u5e01?");
                                lotterySprite.frame(7).draw(graphics,
                                        lotteryCells[8].x + GameState.centerX + lotteryCells[8].width / 4,
                                        lotteryCells[8].y + GameState.centerY);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (GameState.menuMode == 3) {
                drawSaveSlots(graphics);
            }
        }
    }

    /**
     * Draws the dialog background, then the text wrapped to dialogCells[0] and centered, clipped
     * to that box, and restores the full-screen clip afterwards.
     */
    public final void drawDialog(Graphics graphics, String text) {
        dialogSprite.frame(0).draw(graphics, GameState.centerX, GameState.centerY);
        graphics.setClip(dialogCells[0].x + GameState.centerX, dialogCells[0].y + GameState.centerY, dialogCells[0].width,
                dialogCells[0].height);
        String[] lines = ResourceLoader.wrapText(GameState.font, text, dialogCells[0].width);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], dialogCells[0].x + GameState.centerX + dialogCells[0].width / 2,
                    dialogCells[0].y + GameState.centerY + GameState.lineHeight * i + dialogCells[0].height / 2, 3);
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Loads shared sprites on first use and picks panelCells for the current menuMode, then resets
     * the page state so the next tick loads page 0. Several sprites are opened only to copy a
     * frame's cell layout and are released at once; soundSprite stays because drawSystem draws it.
     */
    @Override
    public final void loadAssets() {
        if (baseSprite == null) {
            baseSprite = new Sprite("/rpg/sprite/UI_01");
        }
        if (dialogSprite == null) {
            dialogSprite = new Sprite("/rpg/sprite/UI_09");
            dialogCells = dialogSprite.frame(0).cells();
            quantityCells = dialogSprite.frame(7).cells();
        }
        if (popupSprite == null) {
            popupSprite = new Sprite("/rpg/sprite/UI_09");
            // popupCells come from dialogSprite's frame 1. popupSprite, loaded from the same
            // resource, is used only for drawing.
            popupCells = dialogSprite.frame(1).cells();
        }
        // menuMode 1 also prepares the catalogue ids. Mode 2 loads the recharge sprite, and mode 3
        // the save-slot sprite and its layout.
        if (GameState.menuMode == 0) {
            panelCells = baseSprite.frame(0).cells();
        } else if (GameState.menuMode == 1) {
            panelCells = baseSprite.frame(4).cells();
            collectShopEquipment();
        } else if (GameState.menuMode == 2) {
            subState = 0;
            rechargeSprite = new Sprite("/rpg/sprite/UI_03");
            panelCells = baseSprite.frame(0).cells();
        } else if (GameState.menuMode == 3) {
            saveSprite = new Sprite("/rpg/sprite/UI_09");
            saveSlotCells = saveSprite.frame(4).cells();
            textScroll = 0;
            subState = 1;
            selectedSlot = 0;
        }
        // Fresh state for each visit. subState is 0 after this line whatever the mode set above.
        overlayState = 0;
        page = 0;
        subIndex = 0;
        subState = 0;
        confirming = false;
        pageLoaded = false;
        // A new Achievements object for each visit; page 4 then loads and scores its categories.
        achievements = new Achievements();
        fogImage = ResourceLoader.loadImage("/rpg/add/fog.png");
        hudCells = baseSprite.frame(2).cells();
        // Only the layouts of these three sprites are kept; each sprite is released right after
        // its cells are copied.
        meridianSprite = new Sprite("/rpg/sprite/UI_02");
        meridianCells = meridianSprite.frame(0).cells();
        meridianButtonCells = meridianSprite.frame(1).cells();
        if (meridianSprite != null) {
            meridianSprite.release();
            meridianSprite = null;
        }
        systemSprite = new Sprite("/rpg/sprite/UI_04");
        systemCells = systemSprite.frame(0).cells();
        if (systemSprite != null) {
            systemSprite.release();
            systemSprite = null;
        }
        shopSprite = new Sprite("/rpg/sprite/UI_03");
        // The cells of UI_03's frame 0 that tick matches as the five recharge buttons.
        shopCells = shopSprite.frame(0).cellRange(0, 4);
        if (shopSprite != null) {
            shopSprite.release();
            shopSprite = null;
        }
        // Kept loaded: drawSystem draws its frames 0 and 1 for the sound toggle.
        soundSprite = new Sprite("/rpg/sprite/UI_13");
        soundCells = soundSprite.frame(0).cells();
    }

    @Override
    public final void tick() {
        // The input label lets the recharge branches leave with break input and still reach
        // resetCursor at the end.
        input: {
            if (GameState.menuMode == 0) {
                // First tick after a page change: builds the page's data and sprite and handles no
                // input this frame.
                if (!pageLoaded) {
                    pageLoaded = true;
                    String spriteName = "";
                    switch (page) {
                        case 0:
                            baseSprite.spawn(baseSprite.cells, 0, 0, 0, 0, 0, 1, -1, GameState.player.animIds, 0);
                            // Snapshot read by paint, taken once per page load.
                            statCurrent = new int[]{GameState.player.hp[0], GameState.player.mpValues[0], GameState.player.energy[0]};
                            statMax = new int[]{GameState.player.hp[1], GameState.player.mpValues[1], 100};
                            statValues = new int[]{GameState.player.level, GameState.player.attack, GameState.player.defense,
                                    GameState.player.hitRate};
                            spriteName = "UI_06";
                            break;
                        case 1:
                            spriteName = "UI_17";
                            collectShopEquipment();
                            break;
                        case 2:
                            spriteName = "UI_02";
                            break;
                        case 3:
                            spriteName = "UI_05";
                            break;
                        case 4:
                            achievements.loadCategory(0);
                            // Scores every category 0..5: level ≥ (k+1)*10, killCount ≥ (k+1)*100,
                            // missionStates[k] == 0, collected flags ≥ k+1, gold ≥ (k+1)*10000,
                            // and totalSpent ≥ (k+1)*2 + 2. Only rows still at 0 are tested, and
                            // each unlock adds 10 achievementPoints. At level 35 rows 0..2 of
                            // category 0 unlock.
                            for (int category = 0; category <= 5; category++) {
                                achievements.loadCategory(category);
                                for (int k = 0; k < achievements.unlocked.length; k++) {
                                    if (achievements.unlocked[k] == 0) {
                                        switch (category) {
                                            case 0:
                                                if (GameState.player.level >= (k + 1) * 10) {
                                                    achievements.unlocked[k] = 1;
                                                    GameState.achievementPoints += 10;
                                                }
                                                break;
                                            case 1:
                                                if (GameState.killCount >= (k + 1) * 100) {
                                                    achievements.unlocked[k] = 1;
                                                    GameState.achievementPoints += 10;
                                                }
                                                break;
                                            case 2:
                                                if (GameState.missionStates[k] == 0) {
                                                    achievements.unlocked[k] = 1;
                                                    GameState.achievementPoints += 10;
                                                }
                                                break;
                                            case 3:
                                                {
                                                    int collected = 0;
                                                    for (int j = 0; j < GameState.collectedFlags.length; j++) {
                                                        if (GameState.collectedFlags[j]) {
                                                            collected++;
                                                        }
                                                    }
                                                    if (collected >= k + 1) {
                                                        achievements.unlocked[k] = 1;
                                                        GameState.achievementPoints += 10;
                                                    }
                                                    break;
                                                }
                                            case 4:
                                                if (GameState.comboCount >= (k + 1) * 10000) {
                                                    achievements.unlocked[k] = 1;
                                                    GameState.achievementPoints += 10;
                                                }
                                                break;
                                            case 5:
                                                if (GameState.totalSpent >= (k + 1) * 2 + 2) {
                                                    achievements.unlocked[k] = 1;
                                                    GameState.achievementPoints += 10;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Reloads the category on display, since the loop left category 5
                            // loaded.
                            achievements.loadCategory(achievementCategory);
                            spriteName = "UI_16";
                            break;
                        case 5:
                            spriteName = "UI_04";
                            break;
                        default:
                            break;
                    }
                    // Every page, including an unmatched one, builds the sprite path from
                    // spriteName, and panelCells becomes that page's frame-0 layout.
                    pageSprite = new Sprite("/rpg/sprite/" + spriteName);
                    panelCells = pageSprite.frame(0).cells();
                    // Only the status page has bag and info layouts, in frames 1 and 4.
                    if (page == 0) {
                        bagCells = pageSprite.frame(1).cells();
                        infoCells = pageSprite.frame(4).cells();
                    }
                    this.subIndex = 0;
                } else {
                    switch (page) {
                        case 0:
                            updateStatus();
                            break;
                        case 1:
                            if (!quantityDialog) {
                                updateShop();
                                break;
                            }
                            switch (shopMode) {
                                case 1:
                                    {
                                        // The minus and plus cells step quantity by one and clamp
                                        // it to 1..99.
                                        if (GameCanvas.isTouched(quantityCells[1], GameState.cursor, false)) {
                                            quantity--;
                                            if (quantity <= 0) {
                                                quantity = 1;
                                            }
                                            break;
                                        }
                                        if (GameCanvas.isTouched(quantityCells[0], GameState.cursor, false)) {
                                            quantity++;
                                            if (quantity > maxQuantity) {
                                                quantity = maxQuantity;
                                            }
                                            break;
                                        }
                                        // Cancel closes the dialog, resets quantity and selects
                                        // cell 0.
                                        if (GameCanvas.isTouched(quantityCells[5], GameState.cursor, true)) {
                                            quantity = 1;
                                            quantityDialog = false;
                                            quantity = 1;
                                            selection = 0;
                                            break;
                                        }
                                        // Sell confirm: allowed when quantity is at most the owned
                                        // count. It pays quantity * unitPrice, rebuilds the sell
                                        // list and closes the dialog; with too few owned the
                                        // dialog stays open. The supply and equipment branches run
                                        // the same steps.
                                        if (GameCanvas.isTouched(quantityCells[4], GameState.cursor, true)) {
                                            if (listItems[listPage * shopPageSize + selection].intValue() < supplyCount) {
                                                if (quantity <= itemCounts[listItems[listPage * shopPageSize + selection].intValue()]) {
                                                    itemCounts[listItems[listPage * shopPageSize + selection].intValue()] -= quantity;
                                                    GameState.comboCount += quantity * unitPrice;
                                                    collectInventory();
                                                    SaveManager.showMessage("\u51fa\u552e\u6210\u529f", true);
                                                    quantity = 1;
                                                    quantityDialog = false;
                                                    quantity = 1;
                                                    selection = -1;
                                                } else {
                                                    SaveManager.showMessage("\u6570\u91cf\u4e0d\u8db3", true);
                                                }
                                            } else if (quantity <= itemCounts[listItems[listPage * shopPageSize + selection].intValue()]) {
                                                itemCounts[listItems[listPage * shopPageSize + selection].intValue()] -= quantity;
                                                GameState.comboCount += quantity * unitPrice;
                                                collectInventory();
                                                SaveManager.showMessage("\u51fa\u552e\u6210\u529f", true);
                                                quantity = 1;
                                                quantityDialog = false;
                                                quantity = 1;
                                                selection = -1;
                                            } else {
                                                SaveManager.showMessage("\u6570\u91cf\u4e0d\u8db3", true);
                                            }
                                            updateScrollRow();
                                            waiting = false;
                                            quantity = 1;
                                        }
                                        break;
                                    }
                                case 2:
                                    {
                                        if (GameCanvas.isTouched(quantityCells[1], GameState.cursor, false)) {
                                            quantity--;
                                            if (quantity <= 0) {
                                                quantity = 1;
                                            }
                                            break;
                                        }
                                        if (GameCanvas.isTouched(quantityCells[0], GameState.cursor, false)) {
                                            quantity++;
                                            if (quantity > maxQuantity) {
                                                quantity = maxQuantity;
                                            }
                                            break;
                                        }
                                        if (GameCanvas.isTouched(quantityCells[5], GameState.cursor, true)) {
                                            quantity = 1;
                                            quantityDialog = false;
                                            quantity = 1;
                                            selection = 0;
                                            break;
                                        }
                                        // Buy confirm: needs comboCount ≥ quantity * unitPrice, so
                                        // 3 at 1200 needs 3600. After a purchase the dialog stays
                                        // open with quantity back at 1, so the same item can be
                                        // bought again.
                                        if (GameCanvas.isTouched(quantityCells[4], GameState.cursor, true)) {
                                            if (GameState.comboCount >= quantity * unitPrice) {
                                                if (listPage * shopPageSize + selection < supplyCount) {
                                                    itemCounts[listPage * shopPageSize + selection] += quantity;
                                                } else {
                                                    itemCounts[shopEquipIds[listPage * shopPageSize + selection - supplyCount]
                                                            .intValue()] += quantity;
                                                }
                                                // Gold is deducted after the counts change, using
                                                // the unitPrice set during the last paint.
                                                collectShopEquipment();
                                                GameState.comboCount -= quantity * unitPrice;
                                                updateScrollRow();
                                                SaveManager.showMessage("\u8d2d\u4e70\u6210\u529f", true);
                                                quantity = 1;
                                            } else {
                                                textScroll = 0;
                                                // With payments enabled, a shortage calls
                                                // MapScene.setFeeChoice(2) instead of showing a
                                                // message.
                                                if (!GameState.paymentEnabled) {
                                                    SaveManager.showMessage("\u91d1\u5e01\u4e0d\u8db3", true);
                                                    quantity = 1;
                                                } else {
                                                    MapScene.setFeeChoice(2);
                                                }
                                            }
                                            waiting = false;
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            updateMeridian();
                            break;
                        case 3:
                            updateMission();
                            break;
                        case 4:
                            updateAchievements();
                            break;
                        case 5:
                            // System page input. With no dialog open it handles the option menu or
                            // the chosen option; while confirming, only the overwrite dialog of
                            // option 1 reacts.
                            if (!confirming) {
                                if (subState == 0) {
                                    if (GameCanvas.isTouched(systemCells[5], GameState.cursor, true)) {
                                        controller.switchScene(controller.mapScene, -1, true, false, true);
                                        page = 0;
                                        this.subIndex = 0;
                                        break;
                                    }
                                    // Options 0..4: 0 returns to the map, 1 opens the save slots,
                                    // 2 the sound toggle, 3 the help (loading its sprite and
                                    // wrapping its text), and 4 the return-to-title prompt. Cell 5
                                    // also returns to the map.
                                    int touched = GameCanvas.touchedIndex(systemCells, GameState.cursor);
                                    if (touched != -1 && touched < 5) {
                                        this.subIndex = touched;
                                        GameState.resetCursor();
                                        switch (this.subIndex) {
                                            case 0:
                                                controller.switchScene(controller.mapScene, -1, true, false, true);
                                                break;
                                            case 1:
                                                saveSprite = new Sprite("/rpg/sprite/UI_09");
                                                saveSlotCells = saveSprite.frame(4).cellRange(0, 2);
                                                textScroll = 0;
                                                subState = 1;
                                                selectedSlot = 0;
                                                break;
                                            case 2:
                                                textScroll = 0;
                                                subState = 1;
                                                break;
                                            case 3:
                                                helpSprite = new Sprite("/rpg/sprite/UI_10");
                                                helpCells = helpSprite.frame(0).cells();
                                                helpLines = buildHelpLines();
                                                subState = 1;
                                                break;
                                            case 4:
                                                subState = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                }
                                if (subState == 1) {
                                    if (this.subIndex == 1) {
                                        // The first touch on another slot selects it. touched is
                                        // then set to -1 so the same touch cannot also save.
                                        int touched = GameCanvas.touchedIndex(saveSlotCells, GameState.cursor);
                                        if (touched != -1 && selectedSlot != touched) {
                                            selectedSlot = touched;
                                            touched = -1;
                                        }
                                        // a second tap on the selected slot, or the confirm key, saves
                                        slotPick: {
                                            if (selectedSlot != touched) {
                                                if (!GameCanvas.isPressed(GameState.buttonRects[0], GameState.cursor)) {
                                                    break slotPick;
                                                }
                                            }
                                            // A used slot asks to confirm overwriting. An empty
                                            // one saves at once unless the current map is special
                                            // or GameState.canSave is false.
                                            if (GameState.slotExists[selectedSlot]) {
                                                confirming = true;
                                            } else {
                                                if (isSpecialMap()) {
                                                    SaveManager.showMessage("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
                                                    break;
                                                }
                                                if (!GameState.canSave) {
                                                    SaveManager.showMessage("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", true);
                                                    break;
                                                }
                                                SaveManager.saveGame(controller, selectedSlot);
                                                SaveManager.showMessage("\u5b58\u6863\u6210\u529f", true);
                                            }
                                        }
                                        // buttonRects[1] goes back to the option menu from the
                                        // slot list.
                                        if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                            subState = 0;
                                            confirming = false;
                                            this.subIndex = 0;
                                        }
                                        break;
                                    }
                                    if (this.subIndex == 2) {
                                        // Cells 0 and 1 turn sound on or off through the
                                        // controller and record the choice in isMusicOn; cell 2
                                        // goes back.
                                        if (GameCanvas.isTouched(soundCells[0], GameState.cursor, true)) {
                                            GameState.isMusicOn = true;
                                            controller.enableSound();
                                            subState = 1;
                                            break;
                                        }
                                        if (GameCanvas.isTouched(soundCells[1], GameState.cursor, true)) {
                                            GameState.isMusicOn = false;
                                            controller.disableSound();
                                            subState = 1;
                                            break;
                                        }
                                        if (GameCanvas.isTouched(soundCells[2], GameState.cursor, true)) {
                                            subState = 0;
                                            confirming = false;
                                            this.subIndex = 0;
                                        }
                                        break;
                                    }
                                    if (this.subIndex == 3) {
                                        // Leaving help drops helpLines and resets its scroll;
                                        // helpSprite stays until release.
                                        if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                                            helpLines = null;
                                            helpScroll = 0;
                                            subState = 0;
                                            confirming = false;
                                            this.subIndex = 0;
                                        }
                                        break;
                                    }
                                    if (this.subIndex == 4) {
                                        if (GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                                            // Confirmed return to the title scene.
                                            // MainMenuScene.state and selection are set after the
                                            // switch.
                                            panelCells = null;
                                            overlayState = 0;
                                            subState = 0;
                                            resultCode = 0;
                                            controller.switchScene(controller.mainScene, -1, true, true, true);
                                            controller.mainScene.introStarted = false;
                                            MainMenuScene.state = 3;
                                            MainMenuScene.subState = 0;
                                            break;
                                        }
                                        if (GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                                            subState = 0;
                                            confirming = false;
                                            this.subIndex = 0;
                                        }
                                    }
                                }
                                break;
                            }
                            // Overwrite confirm on the system save applies the same special-map
                            // and canSave checks before saving. Cancel only closes the dialog.
                            if (this.subIndex == 1) {
                                if (GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                                    if (isSpecialMap()) {
                                        SaveManager.showMessage("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
                                        break;
                                    }
                                    if (!GameState.canSave) {
                                        SaveManager.showMessage("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", true);
                                        break;
                                    }
                                    SaveManager.saveGame(controller, selectedSlot);
                                    confirming = false;
                                    SaveManager.showMessage("\u5b58\u6863\u6210\u529f", true);
                                    break;
                                }
                                if (GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                                    confirming = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (GameState.menuMode != 1) {
                if (GameState.menuMode == 2) {
                    if (subState == 0) {
                        // Recharge screen cells 0-4: lottery, gold purchase, level purchase, the
                        // awakening (isFirstRun), and the spending reward. The first four
                        // need paymentEnabled. The gold purchase also stops at 9999999 gold, and
                        // the level purchase at level 99.
                        switch (GameCanvas.touchedIndex(shopCells, GameState.cursor)) {
                            case 0:
                                if (!GameState.paymentEnabled) {
                                    SaveManager.showMessage("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
                                    break input;
                                }
                                // Opens the lottery: two sprites from J_01, whose frame 4 supplies
                                // the cell layout, and a first roll of prizes.
                                overlayState = 3;
                                subState = 1;
                                lotteryBackground = new Sprite("/rpg/sprite/J_01");
                                lotteryCells = lotteryBackground.frame(4).cells();
                                lotterySprite = new Sprite("/rpg/sprite/J_01");
                                rollPrizes();
                                baseSprite.spawn(baseSprite.cells, 0, 0, 0, 0, 0, 1, -1, GameState.player.animIds, 0);
                                break;
                            case 1:
                                {
                                    if (!GameState.paymentEnabled) {
                                        SaveManager.showMessage("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
                                        break input;
                                    }
                                    if (GameState.comboCount >= 9999999) {
                                        SaveManager.showMessage("\u91d1\u5e01\u5df2\u6ee1", true);
                                        break input;
                                    }
                                    MapScene.setFeeChoice(2);
                                    break;
                                }
                            case 2:
                                {
                                    if (!GameState.paymentEnabled) {
                                        SaveManager.showMessage("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
                                        break input;
                                    }
                                    if (GameState.player.level >= 99) {
                                        SaveManager.showMessage("\u5df2\u6ee1\u7ea7", true);
                                        break input;
                                    }
                                    MapScene.setFeeChoice(4);
                                    break;
                                }
                            case 3:
                                {
                                    if (!GameState.paymentEnabled) {
                                        SaveManager.showMessage("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
                                        break input;
                                    }
                                    if (GameState.isFirstRun) {
                                        SaveManager.showMessage("\u5df2\u5f00\u542f", true);
                                        break input;
                                    }
                                    MapScene.setFeeChoice(3);
                                    break;
                                }
                            case 4:
                                claimRechargeReward();
                                break;
                            default:
                                break;
                        }
                        // buttonRects[1] leaves the recharge screen for the map.
                        if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                            controller.switchScene(controller.mapScene, -1, true, false, true);
                            overlayState = 0;
                            lotteryMode = 0;
                        }
                    } else if (subState == 1) {
                        switch (lotteryMode) {
                            case 0:
                                lotteryInput: {
                                    // Without a dialog: in phase 0, button 8 starts the spin and
                                    // button 9 goes back to the recharge menu. In phase 2, button
                                    // 8 asks to pay and button 9 stops the wheel (phase 0). In
                                    // phase 4, button 8 spins again.
                                    if (!confirming) {
                                        if (lotteryPhase == 0) {
                                            if (GameCanvas.isTouched(lotteryCells[8], GameState.cursor, true)) {
                                                lotteryPhase = 1;
                                            } else if (GameCanvas.isTouched(lotteryCells[9], GameState.cursor, true)) {
                                                subState = 0;
                                            }
                                        } else if (lotteryPhase == 2) {
                                            if (GameCanvas.isTouched(lotteryCells[8], GameState.cursor, true)) {
                                                lotteryPhase = 6;
                                                confirming = true;
                                                textScroll = 0;
                                            } else if (GameCanvas.isTouched(lotteryCells[9], GameState.cursor, true)) {
                                                lotteryPhase = 0;
                                                spinSpeed = 0;
                                            }
                                        } else if (lotteryPhase == 4) {
                                            if (GameCanvas.isTouched(lotteryCells[8], GameState.cursor, true)) {
                                                lotteryPhase = 1;
                                            } else if (GameCanvas.isTouched(lotteryCells[9], GameState.cursor, true)) {
                                                lotteryPhase = 0;
                                                spinSpeed = 0;
                                            }
                                        }
                                    } else if (lotteryPhase == 6) {
                                        if (!GameCanvas.isTouched(lotteryCells[8], GameState.cursor, true)) {
                                            if (!GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                                                if (!GameCanvas.isTouched(lotteryCells[9], GameState.cursor, true)) {
                                                    if (!GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                                                        break lotteryInput;
                                                    }
                                                }
                                                lotteryPhase = 2;
                                                confirming = false;
                                                break lotteryInput;
                                            }
                                        }
                                        if (GameState.comboCount >= 50000) {
                                            GameState.comboCount -= 50000;
                                            lotteryPhase = 3;
                                            rollPrizes();
                                            confirming = false;
                                        } else {
                                            lotteryPhase = 7;
                                            textScroll = 0;
                                            lotteryPhase = 2;
                                            confirming = false;
                                            MapScene.setFeeChoice(2);
                                        }
                                    } else if (lotteryPhase == 7) {
                                        if (!GameCanvas.isTouched(lotteryCells[8], GameState.cursor, true)) {
                                            if (!GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                                                if (!GameCanvas.isTouched(lotteryCells[9], GameState.cursor, true)) {
                                                    if (!GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                                                        break lotteryInput;
                                                    }
                                                }
                                                lotteryPhase = 2;
                                                confirming = false;
                                                break lotteryInput;
                                            }
                                        }
                                        MapScene.setFeeChoice(2);
                                        confirming = false;
                                        lotteryPhase = 2;
                                    }
                                }
                                // Spin-up: speed rises by 1 a frame. After ten frames the angle
                                // has gained 0+1+...+9 = 45, and phase 2 holds speed 10.
                                if (lotteryPhase == 1) {
                                    if (spinSpeed < 10) {
                                        wheelAngle += spinSpeed;
                                        spinSpeed++;
                                        break;
                                    }
                                    lotteryPhase = 2;
                                    wheelAngle += spinSpeed;
                                    break;
                                }
                                // Full speed continues until the player pays, which moves to phase
                                // 3, or stops the wheel.
                                if (lotteryPhase == 2) {
                                    wheelAngle += spinSpeed;
                                    break;
                                }
                                if (lotteryPhase == 3) {
                                    // The wheel slows by one per frame. At speed 1 it stops and
                                    // the prize is drawn with ResourceLoader.random, regardless of where
                                    // the wheel stands.
                                    if (spinSpeed > 1) {
                                        wheelAngle += spinSpeed;
                                        spinSpeed--;
                                        break;
                                    }
                                    lotteryPhase = 4;
                                    // The message shows the gold amount, the supply's name and
                                    // count, or the equipment name at id - 6. The prize is applied
                                    // in the same frame, because applyPrizes clears prizesApplied
                                    // each time it runs.
                                    int prize = ResourceLoader.random(0, 2);
                                    pendingPrizes.addElement(new Integer(prize));
                                    switch (prize) {
                                        case 0:
                                            SaveManager.showMessage(prizeLabels[prize] + ":" + prizeTable[prize][1], true);
                                            break;
                                        case 1:
                                            SaveManager.showMessage(prizeLabels[prize] + ":" + supplies[prizeTable[prize][0]].name
                                                    + "," + prizeTable[prize][1] + "\u4e2a", true);
                                            break;
                                        case 2:
                                            SaveManager.showMessage(prizeLabels[prize] + ":"
                                                    + equipments[prizeTable[prize][0] - equipmentOffset].name, true);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Sets the guard, then applies the single prize just added.
                                    if (!prizesApplied) {
                                        prizesApplied = true;
                                        applyPrizes();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (GameState.menuMode == 3) {
                    // Save screen (menuMode 3). While confirming, dialog cell 2 saves after the
                    // same checks and cell 1 cancels. dialogCells is nulled on leaving the dialog
                    // and read again from dialogSprite's frame 0 before the next one.
                    if (confirming) {
                        if (GameCanvas.isTouched(dialogCells[2], GameState.cursor, true)) {
                            if (isSpecialMap()) {
                                SaveManager.showMessage("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
                            } else if (!GameState.canSave) {
                                SaveManager.showMessage("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", true);
                            } else {
                                SaveManager.saveGame(controller, selectedSlot);
                                dialogCells = null;
                                confirming = false;
                                SaveManager.showMessage("\u5b58\u6863\u6210\u529f", true);
                            }
                        } else if (GameCanvas.isTouched(dialogCells[1], GameState.cursor, true)) {
                            dialogCells = null;
                            confirming = false;
                            selectedSlot = 0;
                        }
                    } else {
                        if (GameCanvas.isPressed(GameState.buttonRects[1], GameState.cursor)) {
                            controller.switchScene(controller.mapScene, -1, true, false, true);
                        } else {
                            // Touches on cells at or beyond saveSlotCount are ignored.
                            int touched = GameCanvas.touchedIndex(saveSlotCells, GameState.cursor);
                            if (touched != -1 && touched < GameState.saveSlotCount && selectedSlot != touched) {
                                selectedSlot = touched;
                                touched = -1;
                            }
                            // touched is -1 after a new selection, so here only a second touch on
                            // the selected slot saves; there is no confirm-key path as on the
                            // system page.
                            if (touched != -1 && selectedSlot == touched) {
                                if (GameState.slotExists[selectedSlot]) {
                                    dialogCells = dialogSprite.frame(0).cells();
                                    confirming = true;
                                } else if (isSpecialMap()) {
                                    SaveManager.showMessage("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
                                } else if (!GameState.canSave) {
                                    SaveManager.showMessage("\u6559\u5b66\u5173\u5361\u4e0d\u80fd\u4fdd\u5b58", true);
                                } else {
                                    SaveManager.saveGame(controller, selectedSlot);
                                    SaveManager.showMessage("\u5b58\u6863\u6210\u529f", true);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clears the cursor every tick, so a touch is handled in only one frame.
        GameState.resetCursor();
    }

    /**
     * Sets the mission index that drawMission shows and that save writes.
     */
    public final void setMission(int mission) {
        this.currentMission = mission;
    }

    @Override
    public final void pause() {}

    @Override
    public final void resume() {}

    public final int getMission() {
        return currentMission;
    }

    /**
     * Loads the dialog sprite and its frame-0 layout if absent; quantityCells are left to
     * loadAssets.
     */
    public final void loadDialog() {
        if (dialogSprite == null) {
            dialogSprite = new Sprite("/rpg/sprite/UI_09");
            dialogCells = dialogSprite.frame(0).cells();
        }
    }

    /**
     * Releases only the dialog sprite; dialogCells stays as it was.
     */
    public final void releaseDialog() {
        if (dialogSprite != null) {
            dialogSprite.release();
            dialogSprite = null;
        }
    }

    /**
     * True when the current map's mapName equals one of specialMaps plus ".map", compared exactly
     * with String.equals.
     */
    public final boolean isSpecialMap() {
        boolean special = false;
        for (int i = 0; i < specialMaps.length; i++) {
            if ((specialMaps[i] + ".map").equals(controller.mapScene.mapData.mapName)) {
                special = true;
                break;
            }
        }
        return special;
    }
}
