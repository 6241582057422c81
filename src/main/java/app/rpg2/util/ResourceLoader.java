/*
 * Gathers static helpers over one shared Random: opening files, splitting and wrapping strings,
 * outlined text and bounded random numbers. openStream reports a missing asset as an IOException
 * that carries the path, so its callers need try/catch, unlike loadImage.
 */
package app.rpg2.util;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's files (opened through the activity's assets), text helpers and random numbers.
 */
public final class ResourceLoader {
    private static final Random rnd = new Random();

    public static DataInputStream openStream(String path) throws IOException {
        InputStream in = ShanZhaiActivity.getInstance().getInputStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return new DataInputStream(in);
    }

    /** The image, or null when the file is absent. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Every separator yields a piece. split("a,,b", ",") gives a, an empty string and b. A
     * trailing separator gives a trailing empty string, and text without the separator comes back
     * as one element.
     */
    public static String[] split(String s, String sep) {
        Vector v = new Vector();
        int from = 0;
        for (int i; (i = s.indexOf(sep, from)) >= 0; from = i + sep.length()) {
            v.addElement(s.substring(from, i));
        }
        v.addElement(s.substring(from));
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /** Breaks text into lines no wider than width, character by character and at '\n'. */
    public static String[] wrapText(Font font, String text, int width) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                v.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                v.addElement(text.substring(start, i));
                start = i;
            }
        }
        // A text ending in a newline adds no empty last line, and an empty text gives an empty
        // array.
        if (start < text.length()) {
            v.addElement(text.substring(start));
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /** Text with a dark outline, right-aligned at x. */
    public static void drawOutlined(String text, int x, int y, Graphics g) {
        // The outline is the text drawn in black at four one-pixel offsets. The text is then drawn
        // in the caller's colour on top, and that colour is left set afterwards.
        int c = g.getColor();
        g.setColor(0);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(c);
        g.drawString(text, x, y, 0);
    }

    /** 0..n-1 */
    public static int random(int n) {
        return n > 0 ? rnd.nextInt(n) : 0;
    }

    /** lo..hi, both included */
    public static int random(int lo, int hi) {
        // hi must not be below lo; otherwise nextInt gets a bound of zero or less and throws
        // IllegalArgumentException.
        return lo + rnd.nextInt(hi - lo + 1);
    }

    /** A random value of 0 or more. */
    public static int nextInt() {
        // The unsigned shift clears the sign bit, giving 0..Integer.MAX_VALUE.
        return rnd.nextInt() >>> 1;
    }

    public static boolean randomBoolean() {
        return rnd.nextBoolean();
    }

    public static int distance(int a, int b) {
        return Math.abs(a - b);
    }

    public static int indexOf(byte value, byte[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
