/*
 * Holds the game's global state as public static fields, plus the startup, save and reset routines
 * that fill them. The static initializer sets screen geometry, counters and save-slot arrays.
 * loadSettings then runs once: it reads setting.ini into DebugFlags, loads the item, mission, NPC
 * and enemy tables from the .bin files those settings name, reads each save slot's header and
 * creates the shared sprites. saveToStore and loadFromStore write and read one small flag record,
 * and loadFromStore copies the unlocked flags into Constants.itemCounts. The reset methods clear
 * player, inventory and map state, and the menuState predicates report which mode is active.
 */
package app.rpg2;

import app.rpg.Constants;
import app.rpg.PlayerCharacter;
import app.rpg.StatCounters;

import app.rpg2.data.Enemy;
import app.rpg2.data.Item;
import app.rpg2.data.Mission;
import app.rpg2.data.Npc;
import app.rpg2.scene.actor.Actor;
import app.scene2.MainMenuScreen;
import app.scene2.MapLevelLoader;
import game.sprite.Cell;
import game.sprite.Sprite;
import app.rpg2.util.Cursor;
import app.rpg2.util.ErrorLog;
import app.rpg2.util.ResourceLoader;

import cat.platform.j2me.PlatformDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class GameState extends DebugFlags {
    public static boolean paused;
    public static boolean repaintPending;

    /**
     * Read by isTitleMode, isModeTwo, isBattleMode and isSpecialMode, each of which compares it
     * with fixed values.
     */
    public static int menuState;
    public static int selectedIndex;
    public static int selectedCount;

    /**
     * resetPlayerState clears the bonuses on this object only when it is non-null.
     */
    public static PlayerCharacter player;

    public static Sprite bgSprite;
    public static Sprite iconSprite;
    public static Sprite cursorSprite;
    public static Cell[] itemFrames;

    public static Mission[] missions;
    public static Item[] items;

    public static int tickStart;
    public static int tickElapsed;
    public static int tickLimit;

    public static boolean useFastMode;
    public static Npc[] npcs;
    public static int npcWidth;
    public static int npcHeight;
    public static int npcCount;
    public static long startTime;
    public static long lastTime;

    /**
     * Set by loadSettings to cell 0 of frame 134 of mainSprite, on the run that creates
     * mainSprite.
     */
    public static Cell frameImage;
    public static Sprite mainSprite;
    public static Sprite effectSprite;
    public static String currentMap;
    /**
     * Ten slots, filled by loadSettings with separate sprites loaded from the same resource as
     * mainSprite.
     */
    public static Sprite[] spritePool;
    public static Enemy[] enemies;

    public static boolean settingsLoaded;
    public static boolean soundOff;
    public static boolean heroWalking;

    public static PlatformDevice platformDevice;
    public static int screenDelay;

    public static int gameMode;
    public static String[] sectionNames;
    public static int[] playerStats;
    public static int[] playerMp;

    public static boolean isRunning;
    public static int frameCounter;
    public static boolean isLocked;
    public static String[] labels;
    public static int sceneIndex;
    public static String playerName;
    public static String mapName;
    public static String dialogText;
    public static boolean hasItem;

    public static boolean hasSave;
    public static int hpLimit;
    public static int mpLimit;
    public static boolean battleMode;
    public static int gold;
    public static boolean mapActive;

    public static short keyState;
    public static short prevKeyState;

    public static long lastSaveTime;
    public static int selectedSlot;

    public static int selectedItem;
    public static int selectedSkill;
    public static int selectedEquip;
    public static int selectedMenu;
    public static int selectedTarget;

    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static boolean isSmsSent;

    public static boolean[] unlockedFlags;
    /** The awakening was bought: MapScene keeps the attack boost on. */
    public static boolean isFirstRun;
    public static Vector messageQueue;
    public static int rewardCount;

    public static int mpDelta;
    public static int atkBonus;
    public static int defBonus;
    public static int spdBonus;
    public static int[] bonusTable;
    public static int bonusCount;
    public static Vector eventQueue;
    public static boolean eventActive;
    public static boolean canSave;
    public static int hitCount;

    public static int hitCounterPhase;

    public static boolean isPlayingBgm;
    public static int musicId;
    public static boolean isBattle;
    public static int encounterRate;
    public static int lastEvent;
    public static int currentMapIndex;
    public static int stepsSinceBattle;
    public static int fleeCount;
    public static int dropCount;
    public static int steps;
    public static int comboCount;
    public static int saveVersion;
    public static Hashtable scriptGlobals;

    public static int exp;
    public static int skillBonus;
    public static int[][] levelTable;
    public static boolean[] flagsTable;
    public static int[] openMaps;
    public static int[] mapOwners;
    public static int[] defaultMapOwners;

    public static int[] weaponDurability;
    public static int mapIndex;
    public static int stageIndex;
    public static int offset;
    public static boolean isMusicOn;

    public static boolean isSoundOn;

    public static byte[] rawBuffer;
    /**
     * loadSettings opens each slot's store as savePrefix plus the slot number, so slots 0 to 2
     * read rpg_0, rpg_1 and rpg_2.
     */
    public static String savePrefix;
    /**
     * A separate store holding the single flag record that saveToStore writes and loadFromStore
     * reads.
     */
    public static String saveStoreName;
    public static int saveSlotCount;
    /**
     * Indexed by slot and filled by loadSettings through loadSlotInfo; an entry is true only when
     * that slot's first record was read in full.
     */
    public static boolean[] slotExists;
    public static String[] slotNames;
    public static String[] slotInfo;
    public static boolean isInitialized;
    public static Cursor cursor;
    public static int[] screenRect;
    public static int[][] buttonRects;
    /** Enemies killed. */
    public static int killCount;
    public static int achievementPoints;
    /** Spending through the fee dialog; the recharge rewards are reached by it. */
    public static int totalSpent;
    /** Each mission of MissionGuild.bin: 0 once done (script "done"), 1 from a new game until then. */
    public static int[] missionStates = new int[6];
    /** The treasures collected: a chest on a map sets the flag its map line names. */
    public static boolean[] collectedFlags = new boolean[6];
    /** Purchases may be offered. */
    public static boolean paymentEnabled = true;
    /** The in-game menu's mode: 0 tabbed pages, 2 recharge, 3 save only. */
    public static int menuMode;
    /** 1 hides the map's HUD. */
    public static int uiMode;
    /** Frames of screen shake left. */
    public static int shakeFrames;
    public static boolean playerRevived;


    static {
        // Sized here once; loadSettings fills every entry, but only on the run where mainSprite is
        // still null.
        spritePool = new Sprite[10];
        keyState = 0;
        prevKeyState = 0;
        lastSaveTime = 0;
        // The selection indexes start at -1, below any valid array index.
        selectedSlot = -1;
        selectedItem = -1;
        selectedSkill = -1;
        selectedEquip = -1;
        selectedMenu = -1;
        selectedTarget = -1;
        screenWidth = 640;
        screenHeight = 360;
        // Derived once from the initial 640x360 size, giving centerX 320 and centerY 180. Changing
        // screenWidth or screenHeight later does not update these values, screenRect or
        // buttonRects.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        isSmsSent = false;
        unlockedFlags = new boolean[4];
        isFirstRun = false;
        messageQueue = new Vector();
        rewardCount = 0;
        mpDelta = 0;
        atkBonus = 0;
        defBonus = 0;
        spdBonus = 0;
        bonusTable = new int[4];
        bonusCount = 0;
        eventQueue = new Vector();
        eventActive = false;
        canSave = true;
        hitCount = 0;
        hitCounterPhase = -1;
        isPlayingBgm = false;
        musicId = 0;
        isBattle = false;
        encounterRate = 0;
        lastEvent = 0;
        currentMapIndex = 0;
        stepsSinceBattle = 0;
        fleeCount = 0;
        dropCount = 0;
        steps = 0;
        comboCount = 0;
        saveVersion = 0;
        scriptGlobals = new Hashtable();
        exp = 0;
        skillBonus = 0;
        levelTable = new int[][]{{0, 50}, {0, 70}, {0, 100}, {0, 150}};
        flagsTable = new boolean[]{false, false, false, false};
        openMaps = new int[13];
        // mapOwners and defaultMapOwners start as two separate arrays with the same values.
        mapOwners = new int[]{1, 1, 2, 2, 3, 3, 3, 1, 1, 1};
        defaultMapOwners = new int[]{1, 1, 2, 2, 3, 3, 3, 1, 1, 1};
        weaponDurability = new int[]{-101, -101, -101, -101};
        mapIndex = 0;
        stageIndex = 0;
        offset = 0;
        isMusicOn = true;
        isSoundOn = true;
        rawBuffer = new byte[2];
        savePrefix = "rpg_";
        saveStoreName = "rpg_sms";
        saveSlotCount = 3;
        // The three slot arrays take their length from saveSlotCount here. loadSettings loops up
        // to saveSlotCount, so the count must not grow past these lengths afterwards.
        slotExists = new boolean[saveSlotCount];
        slotNames = new String[saveSlotCount];
        slotInfo = new String[saveSlotCount];
        isInitialized = true;
        // Starts at -1,-1, the same position that resetCursor restores.
        cursor = new Cursor(-1, -1);
        screenRect = new int[]{0, 0, screenWidth, screenHeight};
        // With the 640x360 screen these come out as {0, 280, 80, 360} and {560, 320, 640, 360}.
        buttonRects = new int[][]{{0, screenHeight - 80, 80, screenHeight}, {screenWidth - 80, screenHeight - 40, screenWidth, screenHeight}};
    }

    /**
     * Reads the header of one save slot: record 1 of store usr holds two UTF strings, the slot
     * name and then its info line. Returns true only when both were read. Any failure, including a
     * missing store, logs the exception and leaves the slot with a fixed no-record label and empty
     * info.
     */
    private static boolean loadSlotInfo(int slot, String usr) {
        try {
            // Opening with createIfNecessary false throws RecordStoreNotFoundException when the
            // store is absent, so a missing slot falls through to the catch rather than creating
            // an empty store. This handle is closed at once and the store is reopened below.
            RecordStore.openRecordStore(usr, false).closeRecordStore();
            RecordStore usrRs = RecordStore.openRecordStore(usr, true);
            byte[] usrRd = usrRs.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(usrRd));
            slotNames[slot] = stream.readUTF();
            slotInfo[slot] = stream.readUTF();

            if (DebugFlags.debugOn) {
                System.out.println(usr + " exists:" + slotNames[slot]);
            }

            usrRs.closeRecordStore();
            return true;
        } catch (Exception exc) {
            ErrorLog.log(exc);
            slotNames[slot] = "无记录";
            slotInfo[slot] = "";
            return false;
        }
    }

    /**
     * Scans the names from RecordStore.listRecordStores from last to first. listRecordStores
     * returns null when the suite has no stores, and that case counts as not found.
     */
    public static boolean hasRecordStore(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            int i = names.length;
            while (--i >= 0) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the listed key codes unchanged and maps every other code to 0. Codes 48 to 57 are
     * the MIDP Canvas digit keys and 42 and 35 are star and pound; the negative codes -1 to -7 are
     * passed through as they are.
     */
    public static int filterKeyCode(int keyCode) {
        switch (keyCode) {
            case -7:
                return -7;
            case -6:
                return -6;
            case -5:
                return -5;
            case -4:
                return -4;
            case -3:
                return -3;
            case -2:
                return -2;
            case -1:
                return -1;
            case 35:
                return 35;
            case 42:
                return 42;
            case 48:
                return 48;
            case 49:
                return 49;
            case 50:
                return 50;
            case 51:
                return 51;
            case 52:
                return 52;
            case 53:
                return 53;
            case 54:
                return 54;
            case 55:
                return 55;
            case 56:
                return 56;
            case 57:
                return 57;
        }
        return 0;
    }

    /**
     * Reads one enemy without building the whole table. It opens the file named by
     * DebugFlags.enemyFile, skips the UTF header, reads the entry count and steps past the earlier
     * entries. Returns null when index is not below the count, or when reading fails, in which
     * case the failure is also logged.
     */
    public static Enemy loadEnemy(int index) {
        Enemy obj = null;
        try (DataInputStream dis = ResourceLoader.openStream("/rpg/def/" + DebugFlags.enemyFile + ".bin")) {
            dis.readUTF();
            int count = dis.readInt();
            if (index < count) {
                // Skip the entries before the requested one
                for (int i = 0; i < index; ++i) {
                    // Each earlier entry is read as two UTF strings, 12 raw bytes and two more UTF
                    // strings. loadEnemies reads entries back to back with Enemy.read, so this
                    // skip has to match what Enemy.read consumes. For example, index 2 skips
                    // entries 0 and 1, then reads the third entry.
                    dis.readUTF();
                    dis.readUTF();
                    dis.skip(12);
                    dis.readUTF();
                    dis.readUTF();
                }
                obj = new Enemy(index);
                obj.read(dis);
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        return obj;
    }

    /**
     * steps, comboCount and exp are always cleared. The player bonuses and all the
     * counter arrays are cleared only when a player exists.
     */
    public static void resetPlayerState() {
        steps = 0;
        if (player != null) {
            player.hpBonus = 0;
            player.mpBonus = 0;
            player.attackBonus = 0;
            player.defenseBonus = 0;
            player.speedBonus = 0;
            player.evasionBonus = 0;
            player.energyBonus = 0;
            for (int i = 0; i < StatCounters.levelMarks.length; ++i) {
                StatCounters.levelMarks[i] = 0;
            }
            for (int i = 0; i < StatCounters.killMarks.length; ++i) {
                StatCounters.killMarks[i] = 0;
            }
            for (int i = 0; i < StatCounters.missionMarks.length; ++i) {
                StatCounters.missionMarks[i] = 0;
            }
            for (int i = 0; i < StatCounters.collectionMarks.length; ++i) {
                StatCounters.collectionMarks[i] = 0;
            }
            for (int i = 0; i < StatCounters.wealthMarks.length; ++i) {
                StatCounters.wealthMarks[i] = 0;
            }
            for (int i = 0; i < StatCounters.spendingMarks.length; ++i) {
                StatCounters.spendingMarks[i] = 0;
            }
            for (int i = 0; i < MainMenuScreen.meridianLevels.length; ++i) {
                MainMenuScreen.meridianLevels[i] = 0;
            }
            // Called after meridianLevels has been zeroed, so it works from the cleared levels.
            MainMenuScreen.loadMeridians();
            totalSpent = 0;
        }
        comboCount = 0;
        exp = 0;
        // every mission starts not done (0 is done) and no treasure is collected
        java.util.Arrays.fill(missionStates, 1);
        java.util.Arrays.fill(collectedFlags, false);
    }

    public static void loadSettings() {
        // settingsLoaded is set before any work is done, so the body runs at most once and a
        // failed load is not retried.
        if (!settingsLoaded) {
            settingsLoaded = true;
            try (DataInputStream dis = ResourceLoader.openStream("/rpg/setting.ini")) {
                // read to the end: available() may count less than the whole file
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b; (b = dis.read()) != -1; ) {
                    bytes.write(b);
                }
                String str = new String(bytes.toByteArray());
                // The text is split into lines on CR LF and each line is split on spaces. Only
                // lines with at least two parts are used, with the first part as the key and the
                // second as the value.
                String[] lines = ResourceLoader.split(str, "\r\n");
                for (int i = 0; i < lines.length; ++i) {
                    String[] parts = ResourceLoader.split(lines[i], " ");
                    if (parts.length >= 2) {
                        if (parts[0].equals("item")) {
                            DebugFlags.itemFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("enemy")) {
                            DebugFlags.enemyFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("mission")) {
                            DebugFlags.missionFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("npc")) {
                            DebugFlags.npcFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("box")) {
                            DebugFlags.boxFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("task")) {
                            DebugFlags.taskFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("mapLink")) {
                            DebugFlags.mapLinkFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("roleEmo")) {
                            DebugFlags.roleEmoFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("map")) {
                            DebugFlags.mapFile = parts[1];
                            continue;
                        }
                        if (parts[0].equals("initScript")) {
                            DebugFlags.initScript = parts[1];
                            continue;
                        }
                        if (parts[0].equals("initX")) {
                            DebugFlags.initX = Integer.parseInt(parts[1]);
                            continue;
                        }
                        if (parts[0].equals("initY")) {
                            DebugFlags.initY = Integer.parseInt(parts[1]);
                            continue;
                        }
                        if (parts[0].equals("boxSpr")) {
                            DebugFlags.boxSprite = parts[1];
                            continue;
                        }
                        // Any value other than true turns all three debug flags off.
                        if (parts[0].equals("debug")) {
                            if (parts[1].equals("true")) {
                                DebugFlags.debugOn = true;
                                DebugFlags.debugTrace = true;
                                DebugFlags.debugVerbose = true;
                            } else {
                                DebugFlags.debugOn = false;
                                DebugFlags.debugTrace = false;
                                DebugFlags.debugVerbose = false;
                            }
                            continue;
                        }
                        if (parts[0].equals("usePng")) {
                            DebugFlags.usePng = parts[1].equals("true");
                            continue;
                        }
                        // Keys not matched above are stored in DebugFlags.settings only when the
                        // line has exactly two parts, so a longer line with an unknown key is
                        // dropped. A known key takes parts[1] and ignores the rest of the line.
                        if (parts.length == 2) {
                            DebugFlags.settings.put(parts[0], parts[1]);
                        }
                    }
                }
            } catch (IOException e) {
                ErrorLog.log(e);
            }
            // The table loaders run after the parse because each one builds its file path from the
            // DebugFlags name just read. If setting.ini could not be read, they use whatever names
            // DebugFlags already holds.
            loadItems();
            loadMissions();
            loadNpcs();
            loadEnemies();
            MapLevelLoader.load();
            for (int i = 0; i < saveSlotCount; ++i) {
                slotExists[i] = loadSlotInfo(i, savePrefix + i);
            }
            // Sprites are created only when still null, so any set before this call are kept.
            // spritePool is refilled only together with mainSprite.
            if (mainSprite == null) {
                mainSprite = new Sprite("/rpg/sprite/A_00");
                frameImage = mainSprite.frame(134).getCell(0);
                for (int i = 0; i < spritePool.length; ++i) {
                    spritePool[i] = new Sprite("/rpg/sprite/A_00");
                }
            }
            if (effectSprite == null) {
                effectSprite = new Sprite("/rpg/sprite/A_00");
            }
            if (bgSprite == null) {
                bgSprite = new Sprite("/rpg/sprite/A_00");
            }
        }
    }

    /**
     * Writes one record in this order: saveVersion, isSmsSent, isFirstRun, then one boolean per
     * unlockedFlags entry. With the initial four flags that is 4 + 1 + 1 + 4 = 10 bytes.
     * loadFromStore reads the same order, so the two methods must change together.
     */
    public static void saveToStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(saveStoreName, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(saveVersion);
            dos.writeBoolean(isSmsSent);
            dos.writeBoolean(isFirstRun);
            for (int i = 0; i < unlockedFlags.length; ++i) {
                dos.writeBoolean(unlockedFlags[i]);
            }
            byte[] data = bos.toByteArray();
            // A store that already has a record gets record 1 overwritten. An empty store gets its
            // first record added, which MIDP numbers 1, the id loadFromStore reads.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            dos.close();
            bos.close();
            rs.closeRecordStore();
            if (DebugFlags.debugOn) {
                System.out.println("savesms");
            }
        } catch (Exception exc) {
            // Failures are only printed and are not passed to the caller.
            exc.printStackTrace();
        }
    }

    /**
     * Reads record 1 of saveStoreName field by field, in the order saveToStore writes it. When the
     * store has no record, getRecord throws and the exception is printed with the fields
     * unchanged; with a short record, fields read before the failure keep their new values.
     */
    public static void loadFromStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(saveStoreName, true);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            saveVersion = dis.readInt();
            isSmsSent = dis.readBoolean();
            isFirstRun = dis.readBoolean();
            for (int i = 0; i < unlockedFlags.length; ++i) {
                unlockedFlags[i] = dis.readBoolean();
            }
            // Each unlocked flag sets one of the flag slots 46..49
            for (int i = 0; i < unlockedFlags.length; ++i) {
                // A false flag leaves its itemCounts slot untouched. For example, unlockedFlags[2]
                // being true sets Constants.itemCounts[48] to 1.
                if (!unlockedFlags[i]) continue;
                int flagIdx = -1;
                switch (i) {
                    case 0: {
                        flagIdx = 46;
                        break;
                    }
                    case 1: {
                        flagIdx = 47;
                        break;
                    }
                    case 2: {
                        flagIdx = 48;
                        break;
                    }
                    case 3: {
                        flagIdx = 49;
                    }
                }
                if (flagIdx == -1) continue;
                Constants.itemCounts[flagIdx] = 1;
            }
            rs.closeRecordStore();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Sets every equippedItems entry to -1 and every itemCounts entry to 0. This includes slots 46
     * to 49, so running it after loadFromStore clears the unlocked-flag marks that method set.
     */
    public static void resetFlags() {
        int i;
        i = 0;
        while (i < Constants.equippedItems.length) {
            Constants.equippedItems[i] = -1;
            ++i;
        }
        i = 0;
        while (i < Constants.itemCounts.length) {
            Constants.itemCounts[i] = 0;
            ++i;
        }
    }

    public static void resetStats() {
        for (int i = 0; i < openMaps.length; ++i) {
            openMaps[i] = 0;
        }
        // The clone gives mapOwners its own array, so later writes to it leave defaultMapOwners
        // intact for the next reset.
        mapOwners = defaultMapOwners.clone();
    }

    public static void resetCursor() {
        cursor.x = -1;
        cursor.y = -1;
    }

    /**
     * All four table loaders read the same framing: a skipped UTF header, an int count, then count
     * entries. The array is created at the full count before any entry is read, so a failure
     * midway leaves the remaining slots null. Here each entry is one UTF string, passed along with
     * its index.
     */
    private static void loadItems() {
        try (DataInputStream dis = ResourceLoader.openStream("/rpg/def/" + DebugFlags.itemFile + ".bin")) {
            dis.readUTF();
            int count = dis.readInt();
            items = new Item[count];
            for (int i = 0; i < count; ++i) {
                items[i] = new Item(i, dis.readUTF());
            }
        } catch (Exception exc) {
            ErrorLog.log(exc);
        }
    }

    private static void loadNpcs() {
        try (DataInputStream dis = ResourceLoader.openStream("/rpg/def/" + DebugFlags.npcFile + ".bin")) {
            dis.readUTF();
            int count = dis.readInt();
            npcs = new Npc[count];
            for (int i = 0; i < count; ++i) {
                // Each NPC entry is three UTF strings. Java evaluates constructor arguments left
                // to right, which fixes the order they are read in.
                npcs[i] = new Npc(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }
        } catch (Exception exc) {
            ErrorLog.log(exc);
        }
    }

    /**
     * Reads every enemy back to back with Enemy.read, so each call must consume exactly one entry;
     * loadEnemy relies on the same layout when it skips entries.
     */
    private static void loadEnemies() {
        try (DataInputStream dis = ResourceLoader.openStream("/rpg/def/" + DebugFlags.enemyFile + ".bin")) {
            dis.readUTF();
            int count = dis.readInt();
            enemies = new Enemy[count];
            for (int i = 0; i < count; ++i) {
                enemies[i] = new Enemy(i);
                enemies[i].read(dis);
            }
        } catch (Exception exc) {
            ErrorLog.log(exc);
        }
    }

    private static void loadMissions() {
        try (DataInputStream dis = ResourceLoader.openStream("/rpg/def/" + DebugFlags.missionFile + ".bin")) {
            dis.readUTF();
            int count = dis.readInt();
            missions = new Mission[count];
            for (int i = 0; i < count; ++i) {
                // Each mission entry is two ints followed by two UTF strings, read left to right
                // in argument order.
                missions[i] = new Mission(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
            }
        } catch (Exception exc) {
            ErrorLog.log(exc);
        }
    }

    public static void setFrameRate(int fps) {
        // Integer division gives the frame interval in milliseconds: 12 fps gives 83 ms and 30 fps
        // gives 33 ms. An fps of 0 throws ArithmeticException.
        DebugFlags.frameInterval = 1000 / fps;
    }

    public static void useDefaultFrameRate() {
        // 85 ms per frame, just under 12 frames per second.
        DebugFlags.frameInterval = 85;
    }

    public static final boolean isTitleMode() {
        return menuState == -1 || menuState == 50;
    }

    public static final boolean isModeTwo() {
        return menuState == -2 || menuState == 56;
    }

    public static final boolean isBattleMode() {
        // Also true whenever DebugFlags.forceBattle is set, whatever menuState holds.
        return DebugFlags.forceBattle || menuState == -5 || menuState == 53;
    }

    public static final boolean isSpecialMode() {
        return menuState == -7;
    }

    public static void setSoundOff(boolean off) {
        // Keeps soundOff and Actor.soundEnabled opposite; setting either field directly breaks
        // that pairing.
        GameState.soundOff = off;
        Actor.soundEnabled = !off;
    }
}
