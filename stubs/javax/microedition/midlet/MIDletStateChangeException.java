// Stand-in for the J2ME MIDP API; only the members this app calls.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
    public MIDletStateChangeException() { }
    public MIDletStateChangeException(String message) { super(message); }
}
