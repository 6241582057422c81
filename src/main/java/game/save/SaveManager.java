/*
 * Writes the game's state to a numbered record-store slot and reads it back. saveSlot writes a
 * fixed sequence: date and summary strings, player and world fields, array contents without their
 * lengths, script globals as name/value pairs, then each registered Component in turn. loadSlot
 * must read exactly the same sequence, so a field added to one method needs the same place in the
 * other. Both methods walk the shared components vector by index. After a save, the slot's exists
 * flag, name and info in GameState are updated.
 */
package game.save;

import app.rpg.Constants;
import app.rpg.PlayerCharacter;
import app.rpg.StatCounters;
import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.save.Component;
import app.rpg2.util.ErrorLog;
import app.save.SaveWriter;
import app.scene2.MainMenuScreen;
import script.value.Variable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{

    /**
     * Holds Component objects; their order is part of the save layout, since each one writes and
     * reads its own block in turn.
     */
    public Vector components;

    public GameCanvas game;

    public SaveManager(GameCanvas m)
    {
        components = new Vector();
        game = m;
    }

    public final void saveSlot(int slot)
    {
        // The record is named by savePrefix followed by the slot number, the same name loadSlot
        // opens.
        SaveWriter os = new SaveWriter(GameState.savePrefix + slot);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar months start at 0, hence the + 1: a MONTH of 0 is written as 1. The date is
        // taken in the GMT+8 zone whatever the device zone is.
        String time = String.valueOf(c.get(Calendar.YEAR)) + "." + String.valueOf(c.get(Calendar.MONTH) + 1) + "." + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        os.writeString(time);
        String info = time + " " + GameState.player.level + "级";
        os.writeString(info);
        os.writeString(GameState.player.name);
        // comboCount and exp are written here and again in the stat block below; loadSlot reads
        // both copies, and the later one wins.
        os.writeInt(GameState.comboCount);
        os.writeInt(GameState.exp);
        os.writeInt(game.mapScene.potionSlotA);
        os.writeInt(game.mapScene.potionSlotB);
        os.writeBoolean(GameState.canSave);
        if (DebugFlags.logSaves) {
         System.out.println("put money"+GameState.comboCount);
        }
        os.writeInt(this.game.playTime);
        // Arrays are written without a length, so loadSlot reads as many ints as its own arrays
        // hold; their lengths must not change between saving and loading.
        for (int i = 0; i < Constants.equippedItems.length; i++)
        {
            os.writeInt(Constants.equippedItems[i]);
        }
        for (int i = 0; i < Constants.itemCounts.length; i++)
        {
            os.writeInt(Constants.itemCounts[i]);
        }
        os.writeInt(GameState.killCount);
        for (int i = 0; i < GameState.mapOwners.length; i++)
        {
            os.writeInt(GameState.mapOwners[i]);
        }
        for (int i = 0; i < GameState.openMaps.length; i++)
        {
            os.writeInt(GameState.openMaps[i]);
        }
        for (int i = 0; i < GameState.weaponDurability.length; i++)
        {
            os.writeInt(GameState.weaponDurability[i]);
        }
        os.writeInt(GameState.player.level);
        os.writeInt(GameState.exp);
        os.writeInt(GameState.player.hp[0]);
        os.writeInt(GameState.player.hp[1]);
        os.writeInt(GameState.player.attack);
        os.writeInt(GameState.player.defense);
        os.writeInt(GameState.comboCount);
        os.writeInt(GameState.player.mpValues[0]);
        os.writeInt(GameState.player.mpValues[1]);
        os.writeInt(GameState.player.energy[0]);
        os.writeInt(GameState.player.energy[1]);
        os.writeInt(GameState.player.hpBonus);
        os.writeInt(GameState.player.mpBonus);
        os.writeInt(GameState.player.attackBonus);
        os.writeInt(GameState.player.defenseBonus);
        os.writeInt(GameState.player.speedBonus);
        os.writeInt(GameState.player.evasionBonus);
        os.writeInt(GameState.player.energyBonus);
        os.writeInt(GameState.player.speedExtra);
        // levelTable is written column by column: all four rows of column 0, then all four of
        // column 1.
        os.writeInt(GameState.levelTable[0][0]);
        os.writeInt(GameState.levelTable[1][0]);
        os.writeInt(GameState.levelTable[2][0]);
        os.writeInt(GameState.levelTable[3][0]);
        os.writeInt(GameState.levelTable[0][1]);
        os.writeInt(GameState.levelTable[1][1]);
        os.writeInt(GameState.levelTable[2][1]);
        os.writeInt(GameState.levelTable[3][1]);
        os.writeBoolean(GameState.flagsTable[0]);
        os.writeBoolean(GameState.flagsTable[1]);
        os.writeBoolean(GameState.flagsTable[2]);
        os.writeBoolean(GameState.flagsTable[3]);
        os.writeInt(GameState.steps);
        for (int i = 0; i < StatCounters.levelMarks.length; i++)
        {
            os.writeInt(StatCounters.levelMarks[i]);
        }
        for (int i = 0; i < StatCounters.killMarks.length; i++)
        {
            os.writeInt(StatCounters.killMarks[i]);
        }
        for (int i = 0; i < StatCounters.missionMarks.length; i++)
        {
            os.writeInt(StatCounters.missionMarks[i]);
        }
        for (int i = 0; i < StatCounters.collectionMarks.length; i++)
        {
            os.writeInt(StatCounters.collectionMarks[i]);
        }
        for (int i = 0; i < StatCounters.wealthMarks.length; i++)
        {
            os.writeInt(StatCounters.wealthMarks[i]);
        }
        for (int i = 0; i < StatCounters.spendingMarks.length; i++)
        {
            os.writeInt(StatCounters.spendingMarks[i]);
        }
        for (int i = 0; i < MainMenuScreen.meridianLevels.length; i++)
        {
            os.writeInt(MainMenuScreen.meridianLevels[i]);
        }
        os.writeInt(GameState.totalSpent);
        int stringCount = GameState.scriptGlobals.size();
        if (DebugFlags.logSaves)
        {
            System.out.println("saved const = " + stringCount);
        }
        // Each global is written as its name and getValue(), so a variable whose getValue reads a
        // GameState field saves that field's current value.
        os.writeInt(stringCount);
        Enumeration e = GameState.scriptGlobals.elements();
        Variable v = null;
        while (e.hasMoreElements())
        {
            v = (Variable) e.nextElement();
            os.writeString(v.name);
            os.writeInt(v.getValue());
        }
        // The components' data follows the fixed part in registration order. Reading must follow the
        // same order.
        for (int i = 0; i < components.size(); i++)
        {
            ((Component) components.elementAt(i)).save(os);
        }
        os.close();
        // The slot tables change only after close, so a save that throws earlier leaves them as
        // they were.
        GameState.slotExists[slot] = true;
        GameState.slotNames[slot] = time;
        GameState.slotInfo[slot] = info;
    }

    /**
     * Reads back what saveSlot wrote, in its order, and goes on with the game where it was saved.
     * The heroes are made first, since the player's fields and the map scene's data go into them.
     */
    public final void loadSlot(int slot)
    {
        try
        {
            // With false, openRecordStore throws if the slot does not exist; the catch below then
            // logs it before any game state has changed.
            RecordStore rs = RecordStore.openRecordStore(GameState.savePrefix + slot, false);
            // The whole save is record 1; it is copied into memory, so the store can be closed
            // before parsing.
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            game.mapScene.initMap();
            PlayerCharacter p = GameState.player;
            // The date and summary strings are skipped here; saveSlot also keeps them in
            // GameState.slotNames and slotInfo.
            is.readUTF();
            is.readUTF();
            p.name = is.readUTF();
            GameState.comboCount = is.readInt();
            GameState.exp = is.readInt();
            game.mapScene.potionSlotA = is.readInt();
            game.mapScene.potionSlotB = is.readInt();
            GameState.canSave = is.readBoolean();
            game.playTime = is.readInt();
            readInts(is, Constants.equippedItems);
            readInts(is, Constants.itemCounts);
            GameState.killCount = is.readInt();
            readInts(is, GameState.mapOwners);
            readInts(is, GameState.openMaps);
            readInts(is, GameState.weaponDurability);
            p.level = is.readInt();
            GameState.exp = is.readInt();
            // Current HP is held back and applied only after recalcStats at the end.
            int hp = is.readInt();
            // maximum HP, attack and defense: recalcStats works them out again below
            is.readInt();
            is.readInt();
            is.readInt();
            GameState.comboCount = is.readInt();
            // Current MP is held back the same way, and the second MP value after it is dropped.
            int mp = is.readInt();
            is.readInt();
            p.energy[0] = is.readInt();
            p.energy[1] = is.readInt();
            p.hpBonus = is.readInt();
            p.mpBonus = is.readInt();
            p.attackBonus = is.readInt();
            p.defenseBonus = is.readInt();
            p.speedBonus = is.readInt();
            p.evasionBonus = is.readInt();
            p.energyBonus = is.readInt();
            p.speedExtra = is.readInt();
            // Column-outer loops match saveSlot's order: rows 0 to 3 of column 0, then of column
            // 1.
            for (int col = 0; col < 2; col++)
            {
                for (int row = 0; row < 4; row++)
                {
                    GameState.levelTable[row][col] = is.readInt();
                }
            }
            for (int i = 0; i < 4; i++)
            {
                GameState.flagsTable[i] = is.readBoolean();
            }
            GameState.steps = is.readInt();
            readInts(is, StatCounters.levelMarks);
            readInts(is, StatCounters.killMarks);
            readInts(is, StatCounters.missionMarks);
            readInts(is, StatCounters.collectionMarks);
            readInts(is, StatCounters.wealthMarks);
            readInts(is, StatCounters.spendingMarks);
            readInts(is, MainMenuScreen.meridianLevels);
            // Called only once meridianLevels holds the saved values.
            MainMenuScreen.loadMeridians();
            GameState.totalSpent = is.readInt();
            // Cleared first, so globals absent from the save do not survive from the running game.
            GameState.scriptGlobals.clear();
            for (int n = is.readInt(); n > 0; n--)
            {
                String name = is.readUTF();
                GameState.scriptGlobals.put(name, new Variable(name, is.readInt()));
            }
            // Same order as saveSlot, so each component reads exactly the block it wrote.
            for (int i = 0; i < components.size(); i++)
            {
                ((Component) components.elementAt(i)).load(is);
            }
            // Fetched again after the components have loaded, so stats are rebuilt on whatever
            // GameState.player holds now.
            p = GameState.player;
            p.recalcStats();
            // Set after recalcStats, so the saved current HP and MP are what remain whatever
            // recalcStats assigns.
            p.hp[0] = hp;
            p.mpValues[0] = mp;
            PlayerCharacter.needsLoad = true;
            p.loadSprite();
            // the map scene's data reopened the saved map with the heroes on it
            if (game.current != game.mapScene)
            {
                game.switchScene(game.mapScene, -1, true, true, true);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; fields read before the failure keep their loaded values
            // and nothing is rolled back.
            ErrorLog.log(e);
        }
    }

    /**
     * Fills every element of a, so the stream must hold a.length ints at this point; a short
     * stream raises EOFException.
     */
    private static void readInts(DataInputStream is, int[] a) throws IOException
    {
        for (int i = 0; i < a.length; i++)
        {
            a[i] = is.readInt();
        }
    }

}
