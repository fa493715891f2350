/*
 * Exposes native methods from the X264EncoderTest library, which loads at class initialisation;
 * initEncoder's long handle feeds encodeframe and destory.
 */
package cn.sytavia.media.encoder;

public class X264Encoder {

    static {
        System.loadLibrary("X264EncoderTest");
    }

    public X264Encoder() {

    }

    public native long    initEncoder(int width, int height);
    public native int  encodeframe(long i, int width, byte[] nv12, int len, byte[] data);
    public native int  destory(long i);

}
