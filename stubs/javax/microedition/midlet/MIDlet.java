// Stand-in for the J2ME MIDP API, driven by com.nordanex.ShanZhaiActivity; only the members this app calls.
package javax.microedition.midlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nordanex.ShanZhaiActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Unlike MIDP, this class declares no pauseApp or destroyApp and never calls either; the only
 * life-cycle call it makes into the MIDlet is startApp, through MidletAccess.
 */
public abstract class MIDlet {
    // The activity forwards its pause/resume here; the MIDlet registers its display with setDisplayAccess.
    public interface DisplayAccess {
        void hideNotify();
        void showNotify();
    }

    // The activity's handle for driving the MIDlet's life cycle.
    public final class MidletAccess {
        public void startApp() {
            try {
                MIDlet.this.startApp();
            } catch (MIDletStateChangeException e) {
                // MIDP treats this exception from startApp as a transient failure that leaves the
                // MIDlet paused; here it becomes an unchecked IllegalStateException thrown back to
                // the caller.
                throw new IllegalStateException(e);
            }
        }

        public DisplayAccess getDisplayAccess() { return displayAccess; }
    }

    private static final DisplayAccess NO_DISPLAY = new DisplayAccess() {
        public void hideNotify() { }
        public void showNotify() { }
    };
    private static Properties appProperties;

    private final MidletAccess access = new MidletAccess();
    private DisplayAccess displayAccess = NO_DISPLAY;

    protected abstract void startApp() throws MIDletStateChangeException;

    public final MidletAccess getMidletAccess() { return access; }

    public void setDisplayAccess(DisplayAccess d) { displayAccess = d != null ? d : NO_DISPLAY; }

    // Values come from the asset /rpg/app.properties (UTF-8); null when it or the key is missing.
    public String getAppProperty(String key) {
        synchronized (MIDlet.class) {
            if (appProperties == null) {
                Properties p = new Properties();
                try (InputStream in = ShanZhaiActivity.getInstance().getInputStream("/rpg/app.properties")) {
                    p.load(new InputStreamReader(in, "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                appProperties = p;
            }
            return appProperties.getProperty(key);
        }
    }

    // Opens url with ACTION_VIEW; a null or empty url does nothing. Never asks the MIDlet to exit first.
    public boolean platformRequest(String url) throws ConnectionNotFoundException {
        if (url == null || url.isEmpty()) return false;
        try {
            ShanZhaiActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            throw new ConnectionNotFoundException("no activity for " + url);
        }
        return false;
    }

    public final void notifyDestroyed() {
        ShanZhaiActivity.getInstance().exit();
    }
}
