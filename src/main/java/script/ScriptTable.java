/*
 * Special variable names, in the index order the comment above gives them.
 */
package script;

/**
 * Script variable names with a special meaning: index 1 is the money, 3 always reads 0, 4 the
 * last damage roll, 5 the bonus count (see Variable).
 */
public final class ScriptTable {
    public static final String[] names = { "time", "money", "map", "zero", "damage", "bonus" };
}
