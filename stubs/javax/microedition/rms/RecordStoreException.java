// Stand-in for the J2ME RMS API; only the members this app calls.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
    public RecordStoreException() { }
    public RecordStoreException(String message) { super(message); }
}
