// Stand-in for the J2ME MIDP API, written on android.graphics; only the members this app calls.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public final class Font {
    public static final int FACE_SYSTEM = 0, FACE_MONOSPACE = 32, FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0, STYLE_BOLD = 1, STYLE_ITALIC = 2, STYLE_UNDERLINED = 4;
    public static final int SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16;

    private static final HashMap<Integer, Font> FONTS = new HashMap<>();

    private final int height, baseline;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int face, int style, int size) {
        // Text sizes for a 640x360 screen: small 16px, medium 20px, large 24px.
        paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
        paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setTextSkewX((style & STYLE_ITALIC) != 0 ? -0.25f : 0);
        paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        baseline = -fm.ascent;
        height = fm.descent - fm.ascent;
    }

    /**
     * Face, style and size are not validated and face does not pick the typeface, whereas MIDP's
     * getFont throws IllegalArgumentException for illegal values.
     */
    public static synchronized Font getFont(int face, int style, int size) {
        int key = face << 16 | style << 8 | size;
        Font f = FONTS.get(key);
        if (f == null) FONTS.put(key, f = new Font(face, style, size));
        return f;
    }

    public static Font getDefaultFont() {
        return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }

    public int getHeight() { return height; }
    public int getBaselinePosition() { return baseline; }

    public int stringWidth(String s) { return Math.round(paint.measureText(s)); }
    public int substringWidth(String s, int off, int len) { return Math.round(paint.measureText(s, off, off + len)); }
    public int charWidth(char c) { return Math.round(paint.measureText(String.valueOf(c))); }

    // Read-only template for Graphics, which copies it; never change it.
    public Paint getPaint() { return paint; }
}
