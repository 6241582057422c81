// Stand-in for the J2ME RMS API; only the members this app calls. Stores live in the app's private
// storage as files/rms/<encoded store name>/<record id>, so they survive the activity restarting.
package javax.microedition.rms;

import com.nordanex.ShanZhaiActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Unlike MIDP, each open returns a new object over the same folder, and a store is never in a
 * closed state, so calls made after closeRecordStore still work and never throw
 * RecordStoreNotOpenException.
 */
public class RecordStore {
    private static final Object LOCK = new Object();

    private final File dir;

    private RecordStore(File dir) {
        this.dir = dir;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
        synchronized (LOCK) {
            File dir = storeDir(name);
            if (!dir.isDirectory()) {
                if (!createIfNecessary) throw new RecordStoreNotFoundException(name);
                // MIDP throws RecordStoreFullException when there is no room to create a store;
                // here any failure to create the folder is a plain RecordStoreException.
                if (!dir.mkdirs()) throw new RecordStoreException("cannot create " + dir);
            }
            return new RecordStore(dir);
        }
    }

    public static String[] listRecordStores() {
        synchronized (LOCK) {
            File[] dirs = root().listFiles(File::isDirectory);
            if (dirs == null || dirs.length == 0) return null;
            String[] names = new String[dirs.length];
            for (int i = 0; i < dirs.length; i++) names[i] = decode(dirs[i].getName());
            return names;
        }
    }

    public int addRecord(byte[] data, int offset, int len) throws RecordStoreException {
        synchronized (LOCK) {
            int id = getNextRecordID();
            write(id, data, offset, len);
            return id;
        }
    }

    public void setRecord(int id, byte[] data, int offset, int len) throws RecordStoreException {
        synchronized (LOCK) {
            if (!new File(dir, String.valueOf(id)).isFile()) throw new InvalidRecordIDException("no record " + id);
            write(id, data, offset, len);
        }
    }

    // As in J2ME, a record without data reads as null.
    public byte[] getRecord(int id) throws RecordStoreException {
        synchronized (LOCK) {
            File f = new File(dir, String.valueOf(id));
            if (!f.isFile()) throw new InvalidRecordIDException("no record " + id);
            try (FileInputStream in = new FileInputStream(f)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.size() == 0 ? null : out.toByteArray();
            } catch (IOException e) {
                throw new RecordStoreException(e.toString());
            }
        }
    }

    public int getNumRecords() {
        synchronized (LOCK) {
            return ids().size();
        }
    }

    // Record ids start at 1; records are never deleted here, so the next id is the highest + 1.
    public int getNextRecordID() {
        synchronized (LOCK) {
            int max = 0;
            for (int id : ids()) max = Math.max(max, id);
            return max + 1;
        }
    }

    // Every call reads and writes the files directly, so there is nothing to flush or release.
    public void closeRecordStore() { }

    private void write(int id, byte[] data, int offset, int len) throws RecordStoreException {
        // MIDP throws this when the store has no room left; here the only check is that the
        // partition holding the folder has at least len bytes free.
        if (dir.getUsableSpace() < len) throw new RecordStoreFullException("no space for record " + id);
        File tmp = new File(dir, id + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            if (len > 0) out.write(data, offset, len);
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
        if (!tmp.renameTo(new File(dir, String.valueOf(id)))) throw new RecordStoreException("cannot write record " + id);
    }

    private ArrayList<Integer> ids() {
        ArrayList<Integer> ids = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                if (n.matches("[0-9]+")) ids.add(Integer.parseInt(n));
            }
        }
        return ids;
    }

    private static File root() {
        return new File(ShanZhaiActivity.getInstance().getFilesDir(), "rms");
    }

    private static File storeDir(String name) {
        if (name == null || name.isEmpty() || name.length() > 32) throw new IllegalArgumentException("bad store name: " + name);
        return new File(root(), encode(name));
    }

    // Store names become safe folder names: ASCII letters, digits, '_' and '-' stay, others become %xxxx.
    private static String encode(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-')) sb.append(c);
            else sb.append('%').append(Integer.toHexString(0x10000 | c).substring(1));
        }
        return sb.toString();
    }

    private static String decode(String file) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < file.length(); i++) {
            char c = file.charAt(i);
            if (c == '%' && i + 5 <= file.length()) {
                sb.append((char) Integer.parseInt(file.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
