/*
 * Buffers a save in memory through a DataOutputStream and stores it as one record only when
 * close() runs; until then nothing reaches the record store. The write methods wrap IOException in
 * RuntimeException, so callers need no try blocks, but any failure ends the whole save.
 */
package app.save;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The save stream: what is written goes into record 1 of the named record store on close().
 * A failing write throws an unchecked exception.
 */
public final class SaveWriter {
    private final String storeName;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public SaveWriter(String storeName) {
        this.storeName = storeName;
    }

    public void writeString(String s) {
        try {
            out.writeUTF(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeBoolean(boolean v) {
        try {
            out.writeBoolean(v);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // The first record added to a new store gets id 1, so every later save overwrites that
            // same record with setRecord.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
