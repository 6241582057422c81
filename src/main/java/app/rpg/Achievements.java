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
        int[][] marks = { StatCounters.killCounts, StatCounters.itemCounts, StatCounters.stepCounts,
                StatCounters.flagCounts, StatCounters.questCounts, StatCounters.rewardCounts };
        unlocked = marks[category];
        names = new String[unlocked.length][1];
        for (int k = 0; k < names.length; k++) {
            names[k][0] = categories[category] + " " + (k + 1);
        }
    }
}
