/*
 * Names the entries of one achievement category: loadCategory points unlocked at that category's
 * saved StatCounters array itself, not a copy, and fills names with one formatted string per
 * entry, built from a number derived from the entry index.
 */
package app.rpg;

/**
 * The six achievement categories; each has six entries whose unlocked marks are kept in the
 * StatCounters array of that category, so they are saved with the game.
 */
public final class Achievements {
    public final String[] categories = { "\u7b49\u7ea7", "\u6740\u654c", "\u4efb\u52a1", "\u6536\u96c6", "\u8d22\u5bcc", "\u5145\u503c" };
    public String[][] names;
    public int[] unlocked;

    public void loadCategory(int category) {
        int[][] marks = { StatCounters.levelMarks, StatCounters.killMarks, StatCounters.missionMarks,
                StatCounters.collectionMarks, StatCounters.wealthMarks, StatCounters.spendingMarks };
        unlocked = marks[category];
        // entry k of each category, named after the condition the menu unlocks it by
        String[] forms = { "\u7b49\u7ea7\u8fbe\u5230%d\u7ea7", "\u51fb\u8d25%d\u4e2a\u654c\u4eba", "\u5b8c\u6210\u4efb\u52a1%d",
                "\u6536\u96c6%d\u4ef6\u5b9d\u7269", "\u62e5\u6709%d\u4e07\u91d1\u5e01", "\u6d88\u8d39\u6ee1%d\u5143" };
        // Each entry's number is (k + 1) * first + second: category 0 gives 10, 20, ..., 60, and
        // category 5 gives 4, 6, ..., 14.
        int[][] steps = { { 10, 0 }, { 100, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 2, 2 } };
        names = new String[unlocked.length][1];
        for (int k = 0; k < names.length; k++) {
            names[k][0] = String.format(forms[category], (k + 1) * steps[category][0] + steps[category][1]);
        }
    }
}
