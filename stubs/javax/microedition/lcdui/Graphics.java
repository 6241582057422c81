// Stand-in for the J2ME MIDP API, written on android.graphics; only the members this app calls.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

    // drawRegion transforms (Sprite values): 0 NONE, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180,
    // 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90; rotations are clockwise, mirror comes first.
    private static final int[] ROTATION = {0, 180, 0, 180, 270, 90, 270, 90};

    private final Canvas canvas;
    private final Paint paint = new Paint(0); // shapes: no flags, so anti-alias is off
    private Paint textPaint;
    private Font font;
    private int color = 0xFF000000;
    private int tx, ty;
    private int cx, cy, cw, ch; // clip in bitmap coordinates
    private int saveCount;

    public Graphics(Bitmap target) {
        canvas = new Canvas(target);
        saveCount = canvas.save();
        setFont(Font.getDefaultFont());
        applyClip(0, 0, target.getWidth(), target.getHeight());
    }

    public Canvas getCanvas() { return canvas; }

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

    public void clipRect(int x, int y, int w, int h) {
        int x1 = Math.max(cx, x + tx), y1 = Math.max(cy, y + ty);
        applyClip(x1, y1, Math.min(cx + cw, x + tx + w) - x1, Math.min(cy + ch, y + ty + h) - y1);
    }

    public int getClipX() { return cx - tx; }
    public int getClipY() { return cy - ty; }
    public int getClipWidth() { return cw; }
    public int getClipHeight() { return ch; }

    private void applyClip(int x, int y, int w, int h) {
        cx = x;
        cy = y;
        cw = Math.max(0, w);
        ch = Math.max(0, h);
        canvas.restoreToCount(saveCount);
        saveCount = canvas.save();
        canvas.clipRect(cx, cy, cx + cw, cy + ch);
    }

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
    public void drawString1(String str, int x, int y, int charsPerLine, int widthHint, int anchor) {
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

    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.getBitmap();
        canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor) + tx, anchorY(y, b.getHeight(), anchor) + ty, null);
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDst, int yDst, int anchor) {
        boolean swap = transform >= 4;
        int dw = swap ? h : w, dh = swap ? w : h;
        int dx = anchorX(xDst, dw, anchor) + tx, dy = anchorY(yDst, dh, anchor) + ty;
        if (transform == 0) {
            canvas.drawBitmap(src.getBitmap(), new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(dx, dy, dx + w, dy + h), null);
            return;
        }
        Matrix m = new Matrix();
        m.setTranslate(-xSrc, -ySrc);
        if (transform == 1 || transform == 2 || transform == 4 || transform == 7) m.postScale(-1, 1);
        m.postRotate(ROTATION[transform]);
        RectF r = new RectF(xSrc, ySrc, xSrc + w, ySrc + h);
        m.mapRect(r); // where the region landed; move its top-left corner onto the destination
        m.postTranslate(dx - Math.round(r.left), dy - Math.round(r.top));
        canvas.save();
        canvas.clipRect(dx, dy, dx + dw, dy + dh);
        canvas.drawBitmap(src.getBitmap(), m, null);
        canvas.restore();
    }

    public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
        if (w <= 0 || h <= 0) return;
        int[] px = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = rgb[offset + row * scanlength + col];
                px[row * w + col] = processAlpha ? c : c | 0xFF000000;
            }
        }
        canvas.drawBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), x + tx, y + ty, null);
    }

    private static int anchorX(int x, int w, int anchor) {
        return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
