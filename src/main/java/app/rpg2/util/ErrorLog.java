/*
 * Prints the exception's string form after a fixed label; nothing is rethrown.
 */
package app.rpg2.util;

/**
 * Reports a caught exception on the console.
 */
public final class ErrorLog {
    public static void log(Exception e) {
        System.out.println("error: " + e);
    }
}
