/*
 * A jump target that compile sets to the next command's index.
 */
package game.script.value;

/**
 * A script label: the index of the command it stands before.
 */
public final class Label {
    public int index;

    public Label(int index) {
        this.index = index;
    }
}
