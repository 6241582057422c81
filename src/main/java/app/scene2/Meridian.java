/*
 * A mutable record of public fields with no behaviour or checks.
 */
package app.scene2;

/**
 * A meridian of /rpg/def/Meridian.bin and the bonuses opening it gives.
 */
public final class Meridian {
    public int id;
    public String name, description;
    public int requiredLevel, cost, defense, attack, anger, hp, qi, crit, dodge, hit;
}
