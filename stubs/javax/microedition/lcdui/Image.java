// Stand-in for the J2ME MIDP API, written on android.graphics; only the members this app calls.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordanex.ShanZhaiActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike MIDP, images come from the activity's assets rather than jar resources, are kept as
 * unscaled ARGB_8888 Android Bitmaps, and can be read back through getBitmap, which MIDP lacks.
 */
public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // path is an asset path such as "/rpg/logo_0.png".
    public static Image createImage(String path) throws IOException {
        try (InputStream in = ShanZhaiActivity.getInstance().getInputStream(path)) {
            return read(in, path);
        }
    }

    private static Image read(InputStream in, String what) throws IOException {
        Image img = decoded(BitmapFactory.decodeStream(in, null, options()));
        if (img == null) throw new IOException("cannot decode image " + what);
        return img;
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
        return new Image(b);
    }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public Bitmap getBitmap() { return bitmap; }
}
