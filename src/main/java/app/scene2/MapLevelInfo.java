/*
 * A mutable record of public fields with no behaviour; the fields start at zero or null.
 */
package app.scene2;

/**
 * One level of /rpg/def/MapLv.bin: its id, its name (the map file is name + ".map") and its unit,
 * the strength multiplier of the enemies on it.
 */
public final class MapLevelInfo {
    public int id;
    public String name;
    public int unit;
}
