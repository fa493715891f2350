// Stand-in for the Sonic audio speed library (org.vinuxproject.sonic.Sonic, not served anywhere),
// for 16-bit PCM. At speed 1 the bytes pass through unchanged; at a higher speed it keeps about
// 10 ms of sound and skips what the speed leaves out, so the pitch stays but joins may click.
package org.vinuxproject.sonic;

import java.io.ByteArrayOutputStream;

public class Sonic {
    private final int mFrameBytes;
    private final int mBlockBytes;
    private float mSpeed = 1f;
    /** Input bytes still to be skipped. */
    private float mSkip;
    private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();

    public Sonic(int sampleRate, int numChannels) {
        mFrameBytes = 2 * numChannels;
        mBlockBytes = Math.max(1, sampleRate / 100) * mFrameBytes;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void putBytes(byte[] buffer, int lenBytes) {
        mInput.write(buffer, 0, lenBytes);
        byte[] data = mInput.toByteArray();
        int pos = 0;
        if (mSpeed <= 1f) {
            mOutput.write(data, 0, data.length);
            pos = data.length;
        }
        while (data.length - pos >= mBlockBytes) {
            int skip = Math.min((int) (mSkip / mFrameBytes) * mFrameBytes, data.length - pos);
            pos += skip;
            mSkip -= skip;
            if (mSkip >= mFrameBytes || data.length - pos < mBlockBytes) {
                break;
            }
            mOutput.write(data, pos, mBlockBytes);
            pos += mBlockBytes;
            mSkip += (mSpeed - 1f) * mBlockBytes;
        }
        mInput.reset();
        mInput.write(data, pos, data.length - pos);
    }

    public int availableBytes() {
        return mOutput.size();
    }

    /** Moves up to lenBytes of the processed sound into buffer and returns how many it moved. */
    public int receiveBytes(byte[] buffer, int lenBytes) {
        byte[] data = mOutput.toByteArray();
        int n = Math.min(lenBytes, data.length);
        System.arraycopy(data, 0, buffer, 0, n);
        mOutput.reset();
        mOutput.write(data, n, data.length - n);
        return n;
    }
}
