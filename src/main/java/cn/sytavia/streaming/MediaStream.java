/*
 * Implements the Stream lifecycle over one MediaRecorder created with each instance, which
 * subclasses configure further. setOutputFileName must be called before prepare. stop ignores
 * recorder errors so that teardown continues even on a recorder that never started.
 */
package cn.sytavia.streaming;

import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.IOException;

public abstract class MediaStream implements Stream {

    protected static final String TAG = "MediaStream";

    protected MediaRecorder mMediaRecorder;
    protected String mOutputFileName;

    public MediaStream() {
        mMediaRecorder = new MediaRecorder();
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // A null or empty name fails here, before the recorder is given any output.
        if (TextUtils.isEmpty(mOutputFileName)) {
            throw new RuntimeException("mOutputFileName is null");
        }
        mMediaRecorder.setOutputFile(mOutputFileName);
        mMediaRecorder.prepare();
    }

    public void setOutputFileName(String fileName) {
        mOutputFileName = fileName;
    }

    @Override
    public void start() throws IllegalStateException {
        mMediaRecorder.start();
    }

    @Override
    public void stop() {
        // Errors are ignored so reset still runs, for example when stop is called on a recorder
        // that was never started.
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
        }
        try {
            mMediaRecorder.reset();
        } catch (Exception e) {
        }
    }

    @Override
    public void release() {
        stop();
        mMediaRecorder.release();
    }
}
