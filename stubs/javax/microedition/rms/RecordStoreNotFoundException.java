// Stand-in for the J2ME RMS API; only the members this app calls.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException() { }
    public RecordStoreNotFoundException(String message) { super(message); }
}
