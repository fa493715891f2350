/*
 * Exposes a native call that combines an audio file and a video file into an output file using a
 * millisecond offset. The static initializer creates an FFMpeg instance once at class load and
 * only logs any exception.
 */
package com.media.ffmpeg;

import mobi.melviria.common.util.Logggz;

public class FFMpegEncoder {
    private static FFMpeg mFFMpeg;

    private static final String TAG = FFMpegEncoder.class.getSimpleName();

    static {
        try {
            mFFMpeg = new FFMpeg();
        } catch (Exception e) {
            Logggz.w(TAG, "", e);
        }
    }

    private native void native_av_transcode(String audioFile, String videoFile, int offsetInMS, String outFile);

    public void transcode(String audioFile, String videoFile, int offsetInMS, String outFile) {
        native_av_transcode(audioFile, videoFile, offsetInMS, outFile);
    }

}
