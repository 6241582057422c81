/*
 * Builds the 43-entry table once, in a static block, from two parallel arrays of 23 values,
 * deriving speed and weight from HP.
 */
package app.rpg;

/**
 * Base stats of each enemy type (scaled by the map's unit): HP, speed, damage and weight. The
 * ordinary enemies (types 0-2, 8, 9) are weak, the bosses (behaviours 1-5) strong, and
 * type 22, a passing object, has no blow; types 23 and up are not placed.
 */
public final class EnemyStats {
    public final int maxHp, baseSpeed, baseDamage, weight;

    private EnemyStats(int maxHp, int baseSpeed, int baseDamage, int weight) {
        this.maxHp = maxHp;
        this.baseSpeed = baseSpeed;
        this.baseDamage = baseDamage;
        this.weight = weight;
    }

    private static final int[] HP = { 100, 80, 130, 500, 600, 650, 550, 700, 120, 90, 750, 600, 800, 650, 700,
            700, 750, 800, 650, 700, 850, 900, 1 };
    private static final int[] DAMAGE = { 35, 30, 40, 35, 50, 50, 45, 55, 40, 35, 60, 50, 65, 55, 60, 55, 60, 65,
            55, 60, 70, 75, 0 };

    public static final EnemyStats[] entries = new EnemyStats[43];

    static {
        for (int i = 0; i < entries.length; i++) {
            // HP of 500 or more marks a boss: type 3 (500 HP) gets speed 2 and weight 3, type 0
            // (100 HP) gets speed 3 and weight 2, and type 22 gets weight 1.
            boolean boss = i < HP.length && HP[i] >= 500;
            // Types 23 to 42 all get 200 HP, speed 2, damage 40 and weight 2.
            entries[i] = i < HP.length ? new EnemyStats(HP[i], boss ? 2 : 3, DAMAGE[i], i == 22 ? 1 : boss ? 3 : 2)
                    : new EnemyStats(200, 2, 40, 2);
        }
    }
}
