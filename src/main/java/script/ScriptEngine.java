/*
 * compile reads a script file once into a ScriptInterpreter: parallel arrays of command numbers,
 * integer operands and string operands, plus labels and compile-time locals. execute starts at the
 * main label, and run steps through commands until one ends, pauses or waits the script. A waiting
 * script sits in a static list that update counts down once per frame and then resumes. Variables
 * are looked up by name at run time: the interpreter's locals, then si.findVariable, then
 * GameState.scriptGlobals, and a new global at 0 when none matches. reset empties both the waiting
 * list and the globals.
 */
package script;

import app.rpg.Constants;
import app.rpg2.DebugFlags;
import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import app.rpg2.scene.actor.Actor;
import app.rpg2.util.ResourceLoader;

import cat.platform.j2me.MainLet;

import game.script.ScriptRunner;
import game.script.value.Label;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import script.value.Variable;

/**
 * Loads scripts from /rpg/script/ and runs them. A script is one command per line, its words
 * split by spaces (so a TEXT is one word); "name:" is a label, "main:" the entry (command 0
 * without it), '#' starts a comment. A number argument N may be a literal or $name: a local
 * ("local NAME N", N a literal; it is declared when the script is compiled, wherever its line
 * stands) or a variable of the current block ("var" between "block" and "endblock"). A VAR is a
 * local, else a block variable, else a global
 * (GameState.scriptGlobals; the names in ScriptTable.names read and write the game's values, e.g.
 * "money"). Commands:
 * <pre>
 * map NAME [TX TY]     enter map NAME at tile TX,TY (setting.ini's initX, initY without them)
 * msg TEXT             show TEXT for a while
 * dialog TITLE TEXT    show a dialog with an OK button
 * set VAR N / add VAR N        set or add to a variable
 * if VAR OP N LABEL    jump when VAR OP N (OP one of = != &lt; &gt; &lt;= &gt;=)
 * goto LABEL
 * gold N / item ID N   give money or N of item ID (counts at most 99)
 * open N               open battle map N of the world map (GameState.openMaps[N] = 1)
 * own N                map N becomes the player's and is no longer open to attack
 * scene world|clear    switch to the world map or the game-cleared screen
 * mission N            mission N of MissionGuild.bin becomes the one the missions page shows
 * done N               mission N is done (GameState.missionStates[N] = 0)
 * save                 open the save-only screen (the menu scene's menuMode 3)
 * local NAME N / block / var NAME N / endblock
 * wait N               go on after N frames
 * end
 * </pre>
 */
public final class ScriptEngine {
    /**
     * A command's number is its position here, and the cases in run's switch use those numbers, so
     * entries must not be reordered or inserted.
     */
    private static final String[] COMMANDS = { "map", "msg", "dialog", "set", "add", "if", "goto", "gold", "item",
            "open", "scene", "local", "block", "var", "endblock", "wait", "end", "own", "mission", "done", "save" };
    /** Operands from here on name a variable (ScriptInterpreter.resolveArg). */
    private static final int VAR_BASE = 0x100000;
    /** Scripts waiting for frames to pass. */
    private static final Vector waiting = new Vector();

    public static ScriptInterpreter compile(String path, Actor host, boolean autoMode) {
        ScriptInterpreter si = new ScriptInterpreter(host);
        si.name = path;
        si.autoMode = autoMode;
        Vector cmds = new Vector(), ints = new Vector(), strings = new Vector();
        Vector locals = new Vector(), blockNames = new Vector(), outerBlocks = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ResourceLoader.openStream(path), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Only blank lines and whole-line comments are skipped; a # after a command is
                // read as more words.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.endsWith(":")) {
                    // The label stores the count of commands so far, which is the index of the
                    // next command.
                    si.labels.put(line.substring(0, line.length() - 1), new Label(cmds.size()));
                    continue;
                }
                String[] p = line.split("\\s+");
                int op = indexOf(p[0]);
                // Unknown commands are reported and skipped, so later labels still point right.
                if (op < 0) {
                    System.out.println(path + ": unknown command " + p[0]);
                    continue;
                }
                Vector is = new Vector(), ss = new Vector();
                // Words are sorted by form: $name and all-digit words become ints, and everything
                // else becomes a string. 'if money >= 100 done' gives the strings money, >= and
                // done and the int 100, so a TEXT made only of digits would land among the ints.
                for (int i = 1; i < p.length; i++) {
                    if (p[i].startsWith("$")) {
                        String n = p[i].substring(1);
                        int k = locals.indexOf(n), b = blockNames.indexOf(n);
                        if (k < 0 && b < 0) {
                            System.out.println(path + ": unknown variable " + p[i] + ", read as 0");
                        }
                        // A local k encodes as VAR_BASE + k and a block variable b after all
                        // locals, so with 2 locals block variable 0 becomes VAR_BASE + 2; an
                        // unknown name compiles as the literal 0.
                        is.addElement(Integer.valueOf(k >= 0 ? VAR_BASE + k : b >= 0 ? VAR_BASE + locals.size() + b : 0));
                    } else if (p[i].matches("-?\\d+")) {
                        is.addElement(Integer.valueOf(p[i]));
                    } else {
                        ss.addElement(p[i]);
                    }
                }
                // local lines stop here and never become commands; the variable exists from
                // compile time, starting at its literal or at 0.
                if (p[0].equals("local")) {
                    locals.addElement(p[1]);
                    si.variables.addElement(new Variable(p[1], is.isEmpty() ? 0 : ((Integer) is.elementAt(0)).intValue()));
                    continue;
                } else if (p[0].equals("block")) {
                    // block and var only track names here so later $names resolve; their commands
                    // still run to create the values.
                    outerBlocks.addElement(blockNames);
                    blockNames = new Vector();
                } else if (p[0].equals("var")) {
                    blockNames.addElement(p[1]);
                } else if (p[0].equals("endblock")) {
                    // endblock restores the names of the enclosing block.
                    blockNames = (Vector) outerBlocks.remove(outerBlocks.size() - 1);
                }
                cmds.addElement(Integer.valueOf(op));
                int[] ia = new int[is.size()];
                for (int i = 0; i < ia.length; i++) {
                    ia[i] = ((Integer) is.elementAt(i)).intValue();
                }
                ints.addElement(ia);
                String[] sa = new String[ss.size()];
                ss.copyInto(sa);
                strings.addElement(sa);
            }
            in.close();
        } catch (IOException e) {
            // A read error keeps the commands compiled up to that point.
            System.out.println("script " + path + ": " + e);
        }
        // Index i of commands, intArgs and stringArgs always comes from the same line.
        si.commands = new short[cmds.size()];
        for (int i = 0; i < si.commands.length; i++) {
            si.commands[i] = ((Integer) cmds.elementAt(i)).shortValue();
        }
        si.intArgs = new int[ints.size()][];
        ints.copyInto(si.intArgs);
        si.stringArgs = new String[strings.size()][];
        strings.copyInto(si.stringArgs);
        return si;
    }

    /**
     * Linear search; returns -1 when the word is not a command.
     */
    private static int indexOf(String command) {
        for (int i = 0; i < COMMANDS.length; i++) {
            if (COMMANDS[i].equals(command)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the script from its main label until it ends, waits or is paused. */
    public static void execute(ScriptInterpreter si) {
        si.selectMain();
        run(si);
    }

    private static void run(ScriptInterpreter si) {
        GameCanvas game = MainLet.instance.canvas;
        // Each command sets next, by default the following one, and a jump replaces it; running
        // past the last command also finishes the script.
        while (!si.finished && !si.paused && !si.waiting) {
            if (si.current >= si.commands.length) {
                si.finished = true;
                break;
            }
            int at = si.current;
            String[] s = si.stringArgs[at];
            int next = at + 1;
            switch (si.commands[at]) {
                case 0:
                    boolean noTile = si.intArgs[at].length < 2;
                    // Without two tile numbers the map is entered at DebugFlags.initX and initY.
                    ScriptRunner.enterMap(game, s[0], noTile ? DebugFlags.initX : si.resolveArg(0), noTile ? DebugFlags.initY : si.resolveArg(1));
                    break;
                case 1:
                    SaveManager.showMessage(s[0], true);
                    break;
                case 2:
                    // The dialog's texts are left in DebugFlags before showDialog is called.
                    DebugFlags.dialogTitle = s[0];
                    DebugFlags.dialogText = s[1];
                    DebugFlags.dialogButton = "\u786e\u5b9a";
                    game.mapScene.showDialog();
                    break;
                case 3:
                    variable(si, s[0]).setValue(si.resolveArg(0));
                    break;
                case 4:
                    // add reads and writes the same resolved variable, creating a global at 0 if
                    // the name is unknown.
                    variable(si, s[0]).setValue(variable(si, s[0]).getValue() + si.resolveArg(0));
                    break;
                case 5:
                    if (compare(variable(si, s[0]).getValue(), s[1], si.resolveArg(0))) {
                        // A missing label gives commands.length, which ends the script on the next
                        // pass.
                        next = label(si, s[2]);
                    }
                    break;
                case 6:
                    next = label(si, s[0]);
                    break;
                case 7:
                    // The money is kept in GameState.comboCount.
                    GameState.comboCount += si.resolveArg(0);
                    break;
                case 8:
                    // Counts are capped at 99: 95 plus 10 gives 99.
                    Constants.itemCounts[si.resolveArg(0)] = Math.min(99, Constants.itemCounts[si.resolveArg(0)] + si.resolveArg(1));
                    break;
                case 9:
                    GameState.openMaps[si.resolveArg(0)] = 1;
                    break;
                case 10:
                    // Any argument other than world goes to the game-cleared screen.
                    game.switchScene(s[0].equals("world") ? game.battleScene : game.clearScreen, -1, true, true, true);
                    break;
                case 12:
                    si.pushBlock();
                    break;
                case 13:
                    si.block.addElement(new Variable(s[0], si.resolveArg(0)));
                    break;
                case 14:
                    si.popBlock();
                    break;
                case 15:
                    // current still moves past the wait below, so a resumed script carries on with
                    // the next command.
                    si.waiting = true;
                    si.waitFrames = si.resolveArg(0);
                    waiting.addElement(si);
                    break;
                case 16:
                    si.finished = true;
                    break;
                case 17:
                    GameState.mapOwners[si.resolveArg(0)] = 0;
                    GameState.openMaps[si.resolveArg(0)] = 0;
                    break;
                case 18:
                    game.menuScreen.setMission(si.resolveArg(0));
                    break;
                case 19:
                    GameState.missionStates[si.resolveArg(0)] = 0;
                    break;
                case 20:
                    GameState.menuMode = 3;
                    game.switchScene(game.menuScreen, -1, false, true, true);
                    break;
            }
            si.current = next;
        }
    }

    /** One frame passes for the waiting scripts; those whose time is up go on. */
    public static void update() {
        // Walks backward so removing entry i leaves the lower, unvisited entries in place; a
        // script that waits again is appended above i and is not counted twice in one frame.
        for (int i = waiting.size() - 1; i >= 0; i--) {
            ScriptInterpreter si = (ScriptInterpreter) waiting.elementAt(i);
            // The count drops before the test, so wait 1 and wait 0 both resume on the first
            // update, and wait 3 on the third.
            if (--si.waitFrames <= 0) {
                waiting.removeElementAt(i);
                si.waiting = false;
                run(si);
            }
        }
    }

    private static Variable variable(ScriptInterpreter si, String name) {
        // Locals are searched first, so a local hides a block or global variable of the same name.
        for (int i = 0; i < si.variables.size(); i++) {
            Variable v = (Variable) si.variables.elementAt(i);
            if (v.name.equals(name)) {
                return v;
            }
        }
        Variable v = si.findVariable(name);
        if (v == null) {
            v = (Variable) GameState.scriptGlobals.get(name);
        }
        // Unknown names become new globals at 0, so set, add and if all work on a fresh name.
        if (v == null) {
            v = new Variable(name, 0);
            GameState.scriptGlobals.put(name, v);
        }
        return v;
    }

    private static int label(ScriptInterpreter si, String name) {
        Label l = (Label) si.labels.get(name);
        return l == null ? si.commands.length : l.index;
    }

    private static boolean compare(int a, String op, int b) {
        // Any operator not listed is read as >=.
        switch (op) {
            case "=": return a == b;
            case "!=": return a != b;
            case "<": return a < b;
            case ">": return a > b;
            case "<=": return a <= b;
            default: return a >= b;
        }
    }

    /** Drops all script state for a new game: waiting scripts and global variables. */
    public static void reset() {
        // This also clears globals that scripts created, so a new game starts with none.
        waiting.removeAllElements();
        GameState.scriptGlobals.clear();
    }
}
