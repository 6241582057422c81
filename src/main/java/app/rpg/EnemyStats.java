package app.rpg;

/**
 * Base stats of each enemy type (scaled by the map's unit): HP, speed, damage and weight.
 */
public final class EnemyStats {
    public final int maxHp, baseSpeed, baseDamage, weight;

    private EnemyStats(int maxHp, int baseSpeed, int baseDamage, int weight) {
        this.maxHp = maxHp;
        this.baseSpeed = baseSpeed;
        this.baseDamage = baseDamage;
        this.weight = weight;
    }

    public static final EnemyStats[] entries = new EnemyStats[43];

    static {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new EnemyStats(200 + 40 * i, 2 + i % 3, 20 + 4 * i, 1 + i % 3);
        }
    }
}
