// Stand-in for LibVLC's LibVlcException (not served as a library): LibVLC could not start.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
    public LibVlcException(String message) {
        super(message);
    }
}
