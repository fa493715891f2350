/*
 * A VideoStream that selects the H.264 encoder when constructed; the no-argument constructor uses
 * camera 0.
 */
package cn.sytavia.streaming.video;

import android.media.MediaRecorder;

import java.io.IOException;

public class H264Stream extends VideoStream {

    public H264Stream() throws IOException {
        this(0);
    }

    public H264Stream(int cameraId) throws IOException {
        super(cameraId);
        setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    }
}
