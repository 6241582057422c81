// Stand-in for the J2ME MIDP API, written on android.graphics; only the members this app calls.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics {
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

    private final Canvas canvas;
    private final Paint paint = new Paint(0); // shapes: no flags, so anti-alias is off
    private Paint textPaint;
    private Font font;
    private int color = 0xFF000000;
    private int tx, ty;
    private int saveCount;

    public Graphics(Bitmap target) {
        canvas = new Canvas(target);
        saveCount = canvas.save();
        setFont(Font.getDefaultFont());
        applyClip(0, 0, target.getWidth(), target.getHeight());
    }

    public void setColor(int rgb) { color = 0xFF000000 | rgb; }
    public void setAColor(int argb) { color = argb; }
    public int getColor() { return color & 0xFFFFFF; }

    public void setFont(Font f) {
        font = f != null ? f : Font.getDefaultFont();
        textPaint = new Paint(font.getPaint());
    }

    public Font getFont() { return font; }

    public void translate(int dx, int dy) { tx += dx; ty += dy; }
    public int getTranslateX() { return tx; }
    public int getTranslateY() { return ty; }

    public void setClip(int x, int y, int w, int h) { applyClip(x + tx, y + ty, w, h); }

    // x, y in bitmap coordinates
    private void applyClip(int x, int y, int w, int h) {
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();
        canvas.clipRect(x, y, x + Math.max(0, w), y + Math.max(0, h));
    }

    /**
     * The anchor is not checked here: MIDP's drawString throws IllegalArgumentException for an
     * illegal anchor, while this stub draws with whichever bits are set; 0 acts as TOP | LEFT, as
     * in MIDP.
     */
    public void drawString(String str, int x, int y, int anchor) {
        if ((anchor & (HCENTER | RIGHT)) != 0) {
            int w = font.stringWidth(str);
            x -= (anchor & HCENTER) != 0 ? w / 2 : w;
        }
        int base = font.getBaselinePosition();
        if ((anchor & BASELINE) != 0) base = 0;
        else if ((anchor & BOTTOM) != 0) base -= font.getHeight();
        else if ((anchor & VCENTER) != 0) base -= font.getHeight() / 2;
        textPaint.setColor(color);
        canvas.drawText(str, x + tx, y + ty + base, textPaint);
    }

    public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        drawString(str.substring(offset, offset + len), x, y, anchor);
    }

    // Wraps every charsPerLine characters (at least 1) and at '\n'; each line is drawn with anchor
    // at x, stepping down font height + 2 from y. widthHint is ignored.
    public void drawWrappedString(String str, int x, int y, int charsPerLine, int widthHint, int anchor) {
        int per = Math.max(1, charsPerLine), step = font.getHeight() + 2;
        for (String para : str.split("\n", -1)) {
            int i = 0;
            do {
                drawString(para.substring(i, Math.min(para.length(), i + per)), x, y, anchor);
                y += step;
                i += per;
            } while (i < para.length());
        }
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        shape(Paint.Style.FILL);
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
    }

    // J2ME outlines cover (w + 1) x (h + 1) pixels.
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y + 1, 1, h - 1);
        fillRect(x + w, y + 1, 1, h - 1);
    }

    // Bresenham, both end points included; Skia's own hairlines are off by a pixel at pixel centres.
    public void drawLine(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1), sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx + dy, n = Math.max(dx, -dy) + 1;
        float[] pts = new float[2 * n];
        for (int i = 0; i < n; i++) {
            pts[2 * i] = x1 + tx + .5f;
            pts[2 * i + 1] = y1 + ty + .5f;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x1 += sx; }
            if (e2 <= dx) { err += dx; y1 += sy; }
        }
        shape(Paint.Style.STROKE);
        canvas.drawPoints(pts, paint);
    }

    // J2ME angles start at 3 o'clock and run counter-clockwise; Android's run clockwise.
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        shape(Paint.Style.STROKE);
        float l = x + tx + .5f, t = y + ty + .5f;
        canvas.drawArc(new RectF(l, t, l + w, t + h), -startAngle, -arcAngle, false, paint);
    }

    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        shape(Paint.Style.FILL);
        canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -startAngle, -arcAngle, true, paint);
    }

    private void shape(Paint.Style style) {
        paint.setStyle(style);
        paint.setColor(color);
    }

    /**
     * MIDP's drawImage throws IllegalArgumentException for an illegal anchor, BASELINE included;
     * this stub checks nothing and treats BASELINE like TOP.
     */
    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.getBitmap();
        canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor) + tx, anchorY(y, b.getHeight(), anchor) + ty, null);
    }

    private static int anchorX(int x, int w, int anchor) {
        return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
