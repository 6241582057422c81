/*
 * Stores the death script string exactly as given, the "0" marker included.
 */
package app.rpg2.data;

/**
 * An enemy placed by a map file: the script it runs when it dies ("0" for none).
 */
public final class EnemyInfo {
    public final String script;

    public EnemyInfo(String script) {
        this.script = script;
    }
}
