/*
 * Holds one enemy definition: construction fixes its index, and read then fills every other field
 * from the stream.
 */
package app.rpg2.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One enemy definition of /rpg/def/&lt;enemy&gt;.bin: name, sprite, three ints (gold, EXP, sprite
 * draw offset), the death script and a description.
 */
public final class Enemy {
    public final int index;
    public String name;
    public String spriteName;
    public int gold;
    public int exp;
    public int offset;
    public String deathScript;
    public String description;

    public Enemy(int index) {
        this.index = index;
    }

    public void read(DataInputStream in) throws IOException {
        // The order must match the file: two UTF strings, three ints, then two strings; a short
        // stream throws and leaves the earlier fields already set.
        name = in.readUTF();
        spriteName = in.readUTF();
        gold = in.readInt();
        exp = in.readInt();
        offset = in.readInt();
        deathScript = in.readUTF();
        description = in.readUTF();
    }
}
