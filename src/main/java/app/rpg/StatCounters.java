/*
 * Six static arrays of six marks each; Achievements.loadCategory uses them directly rather than
 * copies, so changes made there land here.
 */
package app.rpg;

/**
 * The unlocked marks of the achievements, one array per category in Achievements' order, saved
 * with the game.
 */
public final class StatCounters {
    public static int[] levelMarks = new int[6];
    public static int[] killMarks = new int[6];
    public static int[] missionMarks = new int[6];
    public static int[] collectionMarks = new int[6];
    public static int[] wealthMarks = new int[6];
    public static int[] spendingMarks = new int[6];
}
