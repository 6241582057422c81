/*
 * Immutable: both the index and the name are fixed at construction.
 */
package app.rpg2.data;

/**
 * An item name of the item definition file.
 */
public final class Item {
    public final int index;
    public final String name;

    public Item(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
