// Stand-in for LibVLC's Media (not served as a library): one entry of the media list, by location.
package org.videolan.libvlc;

public class Media {
    final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }
}
