/*
 * Parses a line-based sprite file into Frames of Cells and an ActionTable, then animates it. play
 * or setSeq picks an action, update advances it one tick at a time, and draw shows the current
 * step's frame. Alongside this, SLOTS effect rows each replay an action of a source sprite: spawn
 * fills a row, update steps it, and draw or drawFrame shows it. The done and ended flags together
 * decide whether asking for the current action again restarts it.
 */
package game.sprite;

import app.rpg2.util.ResourceLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite read from a text file: frames made of cells and actions made of steps.
 * <pre>
 * f                          starts a frame
 * c x y w h color [word]     a cell of the frame (colour hex RRGGBB or AARRGGBB, 0 = touch area only)
 * a                          starts an action
 * s frame ticks [code]       a step of the action
 * </pre>
 * An action number the file doesn't define shows the frame of that number (or the last one)
 * for one tick. Besides its own action the sprite keeps a table of effect slots ({@link #cells}),
 * each playing an action of a source sprite ({@link #sources}).
 */
public final class Sprite {
    /** Slot row: layer flag, action, x, y, two spare values, step, loops left, tick. */
    public static final int SLOTS = 22;
    /**
     * A row runs while its index 7 is above 0; release and a spent loop count both set it to 0.
     */
    public int[][] cells = new int[SLOTS][9];
    public Sprite[] sources = new Sprite[SLOTS];
    public ActionTable anim = new ActionTable();
    public int index;
    public int step;
    private int tick;
    private int loops;
    /**
     * Starts set while ended is unset, so the first setSeq of the constructor's action still
     * starts it.
     */
    private boolean done = true;
    /** The current action was played its count of times (it stays on its last step until another action is played). */
    private boolean ended;
    private Frame[] pics;

    public Sprite(String path) {
        Vector frames = new Vector(), actions = new Vector(), cellList = null, steps = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(ResourceLoader.openStream(path), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                // The limit of 7 keeps a cell's word, spaces and all, in p[6].
                String[] p = line.trim().split("\\s+", 7);
                if (p[0].equals("f")) {
                    frames.addElement(cellList = new Vector());
                } else if (p[0].equals("c")) {
                    // Parsed as a long so eight-digit colours above 0x7fffffff fit. Six or fewer
                    // digits get full alpha, so ff0000 becomes 0xffff0000, while 80ff0000 stays
                    // half transparent.
                    int color = (int) Long.parseLong(p[5], 16);
                    cellList.addElement(new Cell(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]),
                            Integer.parseInt(p[4]), p[5].length() <= 6 && color != 0 ? color | 0xff000000 : color, p.length > 6 ? p[6] : null));
                } else if (p[0].equals("a")) {
                    actions.addElement(steps = new Vector());
                } else if (p[0].equals("s")) {
                    steps.addElement(p);
                }
            }
            in.close();
        } catch (Exception e) {
            // A bad line or a missing file ends reading, and the sprite keeps what was read before
            // it; a c or s line before any f or a fails the same way.
            System.out.println("sprite " + path + ": " + e);
        }
        // Always at least one frame, with the empty one at index 0 when the file gave none.
        pics = new Frame[Math.max(1, frames.size())];
        pics[0] = new Frame(new Cell[0]);
        for (int i = 0; i < frames.size(); i++) {
            Vector v = (Vector) frames.elementAt(i);
            Cell[] c = new Cell[v.size()];
            v.copyInto(c);
            pics[i] = new Frame(c);
        }
        // At least 128 actions. An undefined or stepless action shows frame min(i, last) for one
        // tick, so with 5 frames action 10 shows frame 4.
        anim.actions = new Action[Math.max(actions.size(), 128)];
        for (int i = 0; i < anim.actions.length; i++) {
            Action a = new Action();
            Vector v = i < actions.size() ? (Vector) actions.elementAt(i) : null;
            int n = v == null || v.isEmpty() ? 1 : v.size();
            a.frameIds = new int[n];
            a.delays = new int[n];
            a.codes = new byte[n];
            // Set before the loop and overwritten by the file's steps when there are any.
            a.frameIds[0] = Math.min(i, pics.length - 1);
            a.delays[0] = 1;
            for (int k = 0; v != null && k < v.size(); k++) {
                String[] s = (String[]) v.elementAt(k);
                a.frameIds[k] = Integer.parseInt(s[1]);
                a.delays[k] = Integer.parseInt(s[2]);
                a.codes[k] = s.length > 3 ? Byte.parseByte(s[3]) : 0;
            }
            anim.actions[i] = a;
        }
    }

    /** Loads the sprite and stands it on the given action, not yet playing. */
    public Sprite(String path, byte action) {
        this(path);
        index = action;
    }

    /** Loads another sprite in place of old, which is released. */
    public Sprite(Sprite old, String path) {
        this(path);
        if (old != null) {
            old.release();
        }
    }

    public void release() {
        // Frames are dropped but actions stay, so frame() clamps every lookup to the single empty
        // frame.
        pics = new Frame[] { new Frame(new Cell[0]) };
        for (int i = 0; i < SLOTS; i++) {
            cells[i][7] = 0;
            sources[i] = null;
        }
    }

    public Frame frame(int i) {
        // Clamps only from above: frame 9 of a 5-frame sprite gives frame 4.
        return pics[Math.min(i, pics.length - 1)];
    }

    /** Plays action loopCount times (-1 for ever); the action already current goes on. */
    public void play(int action, int loopCount) {
        setSeq(action);
        setSpeed(loopCount);
    }

    /** Makes action the current one, from its start unless it already is (or has just ended). */
    public void setSeq(int action) {
        // A different action restarts; the same action still playing goes on; the same action
        // ended stays on its last step; the same action never started starts.
        if (action != index || done && !ended) {
            index = action;
            step = 0;
            tick = 0;
            done = ended = false;
        }
    }

    /** How many times the current action plays: -1 for ever. */
    public void setSpeed(int loopCount) {
        // Both 0 and -1 play for ever, because update counts down only loops above 0.
        loops = loopCount;
    }

    public Frame getCurrent() {
        return frame(anim.actions[index].frameIds[step]);
    }

    public boolean isDone() {
        return done;
    }

    /** Draws the frame the current action shows, then the slots that are placed on the screen. */
    public void draw(Graphics g, int x, int y) {
        frame(anim.actions[index].frameIds[step]).draw(g, x, y);
        for (int i = 0; i < SLOTS; i++) {
            // Only flagged rows are drawn here, at screen coordinates since the origin passed is
            // 0,0; unflagged rows are left for the owner to draw with drawFrame and its own
            // offset.
            if (cells[i][7] > 0 && cells[i][0] != 0) {
                drawFrame(cells[i], 0, 0, g, sources[i]);
            }
        }
    }

    public void draw(Graphics g, int frameId, int x, int y) {
        frame(frameId).draw(g, x, y);
    }

    /** Advances the current action and every running slot by one tick. */
    public void update() {
        if (!done) {
            Action a = anim.actions[index];
            // A delay of 3 holds a step for three updates; a delay of 0 or 1 holds it for one.
            if (++tick >= a.delays[step]) {
                tick = 0;
                if (++step >= a.frameIds.length) {
                    // With loopCount 2, the first pass end takes loops to 1 and wraps, and the
                    // second takes it to 0 and holds the last step.
                    if (loops > 0 && --loops == 0) {
                        step = a.frameIds.length - 1;
                        done = ended = true;
                    } else {
                        step = 0;
                    }
                }
            }
        }
        for (int i = 0; i < SLOTS; i++) {
            int[] r = cells[i];
            if (r[7] > 0 && sources[i] != null) {
                Action a = sources[i].anim.actions[r[1]];
                if (++r[8] >= a.delays[r[6]]) {
                    r[8] = 0;
                    // A slot wraps to step 0 at each pass end and stops once its count reaches 0.
                    if (++r[6] >= a.frameIds.length) {
                        r[6] = 0;
                        r[7]--;
                    }
                }
            }
        }
    }

    /**
     * Starts action of src in slot of table, at x,y (screen position when flag is not 0, else an
     * offset from where the owner draws it), played loopCount times (-1 for ever). A slot that
     * already plays that action goes on.
     */
    public void spawn(int[][] table, int slot, int action, int x, int y, int a, int b, int loopCount, Sprite src, int flag) {
        int[] r = table[slot];
        // The same action from the same source already running is left alone rather than
        // restarted.
        if (r[7] > 0 && r[1] == action && sources[slot] == src) {
            return;
        }
        r[0] = flag;
        r[1] = action;
        r[2] = x;
        r[3] = y;
        r[4] = a;
        r[5] = b;
        r[6] = 0;
        // A negative count runs for ever; 0 leaves the slot idle.
        r[7] = loopCount < 0 ? Integer.MAX_VALUE : loopCount;
        r[8] = 0;
        // Sources are recorded only for this sprite's own table.
        if (table == cells) {
            sources[slot] = src;
        }
    }

    /** Draws the current step of a slot row from its source sprite. */
    public static void drawFrame(int[] row, int x, int y, Graphics g, Sprite src) {
        if (src != null && row[7] > 0) {
            Action a = src.anim.actions[row[1]];
            // The step is clamped to the action's last one before drawing.
            src.frame(a.frameIds[Math.min(row[6], a.frameIds.length - 1)]).draw(g, x + row[2], y + row[3]);
        }
    }
}
