/*
 * Binds to native methods in the Mp4Utils library, loaded at class initialisation; init returns a
 * long handle that getVideoId, getAudioId, encode and destroy take first.
 */
package cn.sytavia.streaming;

public class Media {

    static {
        System.loadLibrary("Mp4Utils");
    }

    public Media() {

    }

    public native long init(String filename);
    public native long getVideoId(long jlong, byte[] sps, byte[] pps, int width, int height, int timescale);
    public native long getAudioId(long jlong, int sampleRate, int channel, int sampleSize, int sampleTime);
    public native void encode(long jlong, long trackId, byte[] data, int STime, boolean keyFrame, int length, long duration);
    public native void destroy(long jlong);
}
