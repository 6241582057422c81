/*
 * A mutable record of one equipment definition, with public fields and no behaviour.
 */
package app.scene2;

/**
 * An equipment of /rpg/def/Equipment.bin.
 */
public final class EquipmentItem {
    public int id;
    public String name, description;
    public int slot, quality, buyPrice, sellPrice, requiredLevel, attack, defense, crit;
}
