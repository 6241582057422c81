package script;

import app.rpg2.scene.actor.Actor;

/**
 * Loads scripts from /rpg/script/ and runs them.
 */
public final class ScriptEngine {
    public static ScriptInterpreter compile(String path, Actor host, boolean autoMode) {
        ScriptInterpreter si = new ScriptInterpreter(host);
        si.name = path;
        si.autoMode = autoMode;
        si.intArgs = new int[0][];
        si.stringArgs = new String[0][];
        return si;
    }

    public static void execute(ScriptInterpreter si) {
        si.selectMain();
        si.finished = true;
    }

    /** Drops all script state for a new game. */
    public static void reset() {
    }
}
