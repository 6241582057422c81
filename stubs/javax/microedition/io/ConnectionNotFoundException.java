// Stand-in for the J2ME Generic Connection Framework API; only the members this app calls.
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException() { }
    public ConnectionNotFoundException(String message) { super(message); }
}
