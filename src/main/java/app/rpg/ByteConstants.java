package app.rpg;

/**
 * Byte constants of the enemy action tables.
 */
public interface ByteConstants {
    /** Ticks the blade overlay of the archer's shot is shown. */
    byte bladeLength = 8;
}
