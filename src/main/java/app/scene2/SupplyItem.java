/*
 * A mutable record of public fields with no behaviour or checks.
 */
package app.scene2;

/**
 * A supply of /rpg/def/Supply.bin (potions): effectValue is what it restores.
 */
public final class SupplyItem {
    public int id;
    public String name, description;
    public int effectType, effectValue, duration, price, requiredLevel;
}
