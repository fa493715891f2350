// Stand-in for the FFmpeg natives' movie view (com.media.ffmpeg.android.FFMpegMovieViewAndroid,
// whose native player cannot be had). It decodes nothing, so the audio recording it is asked for
// is an empty file, and it never reports a video size.
package com.media.ffmpeg.android;

import android.content.Context;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

public class FFMpegMovieViewAndroid extends SurfaceView {

    public interface LiveOnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private FileOutputStream mAudioRecording;

    public FFMpegMovieViewAndroid(Context context) {
        super(context);
    }

    public void startAudioRecording(String file) throws IOException {
        stopAudioRecording();
        mAudioRecording = new FileOutputStream(file);
    }

    public void stopAudioRecording() throws IOException {
        if (mAudioRecording != null) {
            mAudioRecording.close();
            mAudioRecording = null;
        }
    }
}
