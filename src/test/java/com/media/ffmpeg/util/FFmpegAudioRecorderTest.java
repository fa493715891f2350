/*
 * Checks that an FFmpegAudioRecorder stops when the shadowed microphone throws on every read, and
 * that the player it writes to is left with no open recording. Robolectric's AudioRecord shadow
 * takes a static source, so it is cleared in finally to keep it out of later tests.
 */
package com.media.ffmpeg.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.media.ffmpeg.android.FFMpegMovieViewAndroid;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FFmpegAudioRecorderTest {

	@Test
	public void failedMicrophoneEndsTheRecording() throws Exception {
		// The microphone fails on its first read, as a device's does when it is taken away.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				throw new IllegalStateException("microphone unavailable");
			}
		});
		try {
			FFMpegMovieViewAndroid player = new FFMpegMovieViewAndroid(RuntimeEnvironment.getApplication());
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r.pcm");
			FFmpegAudioRecorder recorder = new FFmpegAudioRecorder(RuntimeEnvironment.getApplication(),
					file.getAbsolutePath(), player, 44100);
			recorder.start();
			// Polls up to 50 times at 100 ms, about five seconds, for the recording to stop; the
			// assert after the loop fails if it has not.
			for (int i = 0; i < 50 && recorder.isRecording(); i++) {
				Thread.sleep(100);
			}
			assertFalse(recorder.isRecording());
			// The player's recording is closed, not left open.
			assertNull(ReflectionHelpers.getField(player, "mAudioRecording"));
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}
}
