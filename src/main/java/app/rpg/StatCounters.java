package app.rpg;

/**
 * Progress counters kept for the achievements and saved with the game.
 */
public final class StatCounters {
    public static int[] killCounts = new int[6];
    public static int[] itemCounts = new int[6];
    public static int[] stepCounts = new int[6];
    public static int[] flagCounts = new int[6];
    public static int[] questCounts = new int[6];
    public static int[] rewardCounts = new int[6];
}
