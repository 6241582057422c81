/*
 * A named script integer. A name found in ScriptTable.names is tied to a GameState field by its
 * position in that table; any other name uses the stored value.
 */
package script.value;

import app.rpg2.GameState;
import script.ScriptTable;

public final class Variable implements Valued
{

    public String name;

    int value;

    public Variable(String n, int v)
    {
        name = n;
        value = v;
    }

    public final int getValue()
    {
        for (int i = 0; i < ScriptTable.names.length; i++)
        {
            if (name.equals(ScriptTable.names[i]))
            {
                // Index 1, 4 and 5 read GameState and 3 always reads 0; a match at any other index
                // falls through to value.
                switch (i)
                {
                    case 1:
                        return GameState.comboCount;
                    case 3:
                        return 0;
                    case 4:
                        return GameState.atkBonus;
                    case 5:
                        return GameState.bonusCount;
                }
            }
        }
        return value;
    }

    @Override
    public final void setValue(int i)
    {
        // value is always stored, but only index 1 is written through to GameState; for 4 and 5
        // getValue keeps returning the GameState field.
        value = i;
        for (int s = 0; s < ScriptTable.names.length; s++)
        {
            if (name.equals(ScriptTable.names[s]))
            {
                switch (s)
                {
                    case 1:
                        GameState.comboCount = i;
                        break;
                }
            }
        }
    }

    @Override
    public final String toString()
    {
        // Uses the stored field, not getValue(), so a linked variable can print a different
        // number.
        return name + " " + value;
    }
}
