/*
 * Interface fields are implicitly static and final: the array references never change, but their
 * elements are shared and writable.
 */
package app.rpg;

/**
 * The item tables: how many of each item the player has (ids 0-5 supplies, 6 and up equipment
 * index + 6, at most 99 each) and which equipment index each of the four slots holds (-1 none).
 */
public interface Constants {
    int[] itemCounts = new int[50];
    int[] equippedItems = { -1, -1, -1, -1 };
}
