// Stand-in for the AAC encoder natives (com.todoroo.aacenc.AACEncoder, which cannot be had). It
// encodes nothing: each encode gives 0 bytes and no file is written.
package com.todoroo.aacenc;

public class AACEncoder {

    public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outputFile) {
        // No native encoder to set up.
    }

    /** Returns how many bytes of AAC were written to out. */
    public int encode(byte[] in, byte[] out) {
        return 0;
    }

    public void uninit() {
        // No native encoder to release.
    }
}
