/*
 * A mutable record: the no-argument constructor leaves id and kind at 0 and the strings null,
 * while the other sets all four.
 */
package app.rpg2.data;

/**
 * A mission: id, kind, title and text (from the mission definition file or MissionGuild.bin).
 */
public final class Mission {
    public int id, kind;
    public String title, text;

    public Mission() {
    }

    public Mission(int id, int kind, String title, String text) {
        this.id = id;
        this.kind = kind;
        this.title = title;
        this.text = text;
    }
}
