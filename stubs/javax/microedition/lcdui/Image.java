// Stand-in for the J2ME MIDP API, written on android.graphics; only the members this app calls.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordanex.ShanZhaiActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image {
    private final Bitmap bitmap;
    private final boolean mutable;

    private Image(Bitmap bitmap, boolean mutable) {
        this.bitmap = bitmap;
        this.mutable = mutable;
    }

    // path is an asset path such as "/rpg/logo_0.png".
    public static Image createImage(String path) throws IOException {
        try (InputStream in = ShanZhaiActivity.getInstance().getInputStream(path)) {
            return read(in, path);
        }
    }

    public static Image createImage(InputStream in) throws IOException {
        return read(in, "stream");
    }

    private static Image read(InputStream in, String what) throws IOException {
        Image img = decoded(BitmapFactory.decodeStream(in, null, options()));
        if (img == null) throw new IOException("cannot decode image " + what);
        return img;
    }

    public static Image createImage(byte[] data, int off, int len) {
        Image img = decoded(BitmapFactory.decodeByteArray(data, off, len, options()));
        if (img == null) throw new IllegalArgumentException("cannot decode image");
        return img;
    }

    // Mutable and white-filled, as in J2ME.
    public static Image createImage(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return new Image(b, true);
    }

    public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
        boolean swap = transform >= 4;
        Bitmap b = Bitmap.createBitmap(swap ? h : w, swap ? w : h, Bitmap.Config.ARGB_8888);
        new Graphics(b).drawRegion(src, x, y, w, h, transform, 0, 0, 0);
        return new Image(b, false);
    }

    public static Image createRGBImage(int[] rgb, int w, int h, boolean processAlpha) {
        int[] px = rgb;
        if (!processAlpha) {
            px = new int[w * h];
            for (int i = 0; i < px.length; i++) px[i] = rgb[i] | 0xFF000000;
        }
        return new Image(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), false);
    }

    private static BitmapFactory.Options options() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inScaled = false;
        return o;
    }

    private static Image decoded(Bitmap b) {
        if (b == null) return null;
        if (b.getConfig() != Bitmap.Config.ARGB_8888) b = b.copy(Bitmap.Config.ARGB_8888, false);
        return new Image(b, false);
    }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public boolean isMutable() { return mutable; }
    public Bitmap getBitmap() { return bitmap; }

    public Graphics getGraphics() {
        if (!mutable) throw new IllegalStateException("image is immutable");
        return new Graphics(bitmap);
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
        bitmap.getPixels(rgb, offset, scanlength, x, y, w, h);
    }
}
