/*
 * load must read exactly what save wrote, in the same order, or the components after it read
 * shifted data.
 */
package app.rpg2.save;

import app.save.SaveWriter;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of the game whose state goes into a save: written after the fixed part of the slot,
 * read back in the same order.
 */
public interface Component {
    void save(SaveWriter out);

    void load(DataInputStream in) throws IOException;
}
