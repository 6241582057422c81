/*
 * Get and set access to an int value that scripts use.
 */
package script.value;

/**
 * A named script value.
 */
public interface Valued {
    int getValue();

    void setValue(int value);
}
