// Stand-in for the J2ME RMS API; only the members this app calls.
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
    public InvalidRecordIDException() { }
    public InvalidRecordIDException(String message) { super(message); }
}
