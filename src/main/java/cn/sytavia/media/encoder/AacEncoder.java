/*
 * Wraps one system AAC encoder. aacEncoderOpen configures and starts it, aacWrite feeds PCM and
 * drains finished frames, putting an ADTS header before each, and aacEncoderClose stops and
 * releases it. aacWrite returns 0 before a successful open and after close. The sample-rate index
 * and channel count chosen at open drive both the timestamps and the headers.
 */
package cn.sytavia.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * PCM(16 位)编码为 AAC LC, 每帧带 7 字节 ADTS 头; 用系统的 MediaCodec 编码
 */
public class AacEncoder {

	private static final String MIME_AAC = "audio/mp4a-latm";
	private static final int BIT_RATE = 64000;
	/** ADTS 采样率序号表 */
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
			12000, 11025, 8000, 7350 };
	/**
	 * Counts successful opens across all instances, so the opens return the handles 1, 2, 3 in
	 * turn.
	 */
	private static int sOpened = 0;

	/** 每帧输入的采样数(各声道合计) */
	public int inputSamples;

	private MediaCodec mCodec;
	private int mSampleRateIndex;
	private int mChannels;
	private long mPresentationUs;

	/** 返回句柄(>0), 失败时返回 -1 */
	public int aacEncoderOpen(int sampleRate, int channels) {
		try {
			MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, sampleRate, channels);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
			mCodec = MediaCodec.createEncoderByType(MIME_AAC);
			mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mCodec.start();
		} catch (Exception e) {
			mCodec = null;
			return -1;
		}
		// A rate missing from the table falls back to index 4 (44100 Hz), which then goes into
		// headers and timestamps.
		mSampleRateIndex = 4;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				mSampleRateIndex = i;
			}
		}
		mChannels = channels;
		mPresentationUs = 0;
		// AAC LC takes 1024 samples per channel for each frame, so stereo gives 2048.
		inputSamples = 1024 * channels;
		return ++sOpened;
	}

	/** 送入 len 字节的 PCM, 把已编好的 ADTS 帧写入 out, 返回写入的字节数 */
	public int aacWrite(byte[] pcm, int len, byte[] out) {
		if (mCodec == null) {
			return 0;
		}
		int offset = 0;
		while (offset < len) {
			int index = mCodec.dequeueInputBuffer(10000);
			if (index < 0) {
				break;
			}
			ByteBuffer input = mCodec.getInputBuffer(index);
			input.clear();
			int size = Math.min(len - offset, input.remaining());
			input.put(pcm, offset, size);
			mCodec.queueInputBuffer(index, 0, size, mPresentationUs, 0);
			offset += size;
			// Timestamps advance by the samples per channel over the rate: 4096 bytes of stereo at
			// 44100 Hz is 4096/2/2 = 1024 samples, and 1024000000/44100 = 23219 µs.
			mPresentationUs += size / 2 / mChannels * 1000000L / SAMPLE_RATES[mSampleRateIndex];
		}
		int written = 0;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int index;
		// Drains without waiting until the codec has nothing ready; other negative codes, such as
		// a format change, are skipped. Each real buffer is released whether or not it was copied.
		while ((index = mCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (index < 0) {
				continue;
			}
			// 编码器配置数据不是音频帧; 放不下的帧丢弃
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0
					&& written + info.size + 7 <= out.length) {
				ByteBuffer output = mCodec.getOutputBuffer(index);
				output.position(info.offset);
				writeAdtsHeader(out, written, info.size + 7);
				output.get(out, written + 7, info.size);
				written += info.size + 7;
			}
			mCodec.releaseOutputBuffer(index, false);
		}
		return written;
	}

	public void aacEncoderClose() {
		if (mCodec != null) {
			try {
				mCodec.stop();
			} catch (Exception e) {
			}
			mCodec.release();
			mCodec = null;
		}
	}

	/** MPEG-2 ADTS 头, 无 CRC, 帧长含头 */
	private void writeAdtsHeader(byte[] out, int pos, int frameLength) {
		int profile = 2; // AAC LC
		out[pos] = (byte) 0xFF;
		out[pos + 1] = (byte) 0xF9;
		out[pos + 2] = (byte) (((profile - 1) << 6) + (mSampleRateIndex << 2) + (mChannels >> 2));
		// The 13-bit frame length spans this byte and the next two. For 371 bytes this byte's low
		// bits hold 0, the next byte holds 371>>3 = 46, and the last holds ((371&7)<<5)+0x1F =
		// 127.
		out[pos + 3] = (byte) (((mChannels & 3) << 6) + (frameLength >> 11));
		out[pos + 4] = (byte) ((frameLength & 0x7FF) >> 3);
		out[pos + 5] = (byte) (((frameLength & 7) << 5) + 0x1F);
		out[pos + 6] = (byte) 0xFC;
	}
}
