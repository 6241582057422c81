/*
 * Immutable: the three strings are fixed by the constructor and never change afterwards.
 */
package app.rpg2.data;

/**
 * A character of the NPC definition file: name, sprite and words.
 */
public final class Npc {
    public final String name, spriteName, words;

    public Npc(String name, String spriteName, String words) {
        this.name = name;
        this.spriteName = spriteName;
        this.words = words;
    }
}
