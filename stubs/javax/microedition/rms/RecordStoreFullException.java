// Stand-in for the J2ME RMS API; only the members this app calls.
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
    public RecordStoreFullException() { }
    public RecordStoreFullException(String message) { super(message); }
}
