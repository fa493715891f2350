// Stand-in for LibVLC's IVideoPlayer (not served as a library): the view that LibVLC tells the
// size of the video it draws.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
