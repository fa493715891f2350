/*
 * Records from the microphone on a worker thread while telling a movie player to record audio to a
 * file. start() sets the volatile isRecording flag and launches a RecordTask. stop() only clears
 * the flag, and the worker then stops the player's recording and the AudioRecord and releases it.
 * Workers lock the recorder instance, so a task started right after stop() waits until the
 * previous one has freed the microphone.
 */
package com.media.ffmpeg.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.media.ffmpeg.android.FFMpegMovieViewAndroid;

import mobi.melviria.common.util.Logggz;

public class FFmpegAudioRecorder
{

    private Context mCtx;
    FFMpegMovieViewAndroid mvideoPlayer;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int frequence = 48000;
    private String mRecordFile;
    public FFmpegAudioRecorder(Context ctx, String recordFile, FFMpegMovieViewAndroid videoPlayer, int sampleRate)
    {
        mCtx = ctx;
        mRecordFile= recordFile;
        mvideoPlayer = videoPlayer;
        frequence = sampleRate;
    }

    private volatile boolean isRecording;
    /**
     * Identifies the current worker. A loop whose task is no longer this one exits, so stop()
     * followed by start() never leaves two readers running.
     */
    private volatile RecordTask recorder;

    public void start()
    {
        if (!isRecording)
        {
            isRecording = true;
            recorder = new RecordTask();
            new Thread(recorder).start();
        }
    }

    public void stop()
    {
        if (isRecording)
        {
            // Only signals the worker, which tears down after its current read returns, so capture
            // may continue briefly.
            isRecording = false;
        }
    }

    public boolean isRecording()
    {
        return isRecording;
    }

    class RecordTask implements Runnable
    {
        @Override
        public void run()
        {
            // Serializes workers: a new task blocks here until an older one has left its loop and
            // released its AudioRecord.
            synchronized (FFmpegAudioRecorder.this)
            {
            AudioRecord record = null;
            try
            {
                // With no player, the worker returns at once and never opens the microphone.
                if (mvideoPlayer != null)
                {
                	// recording always runs at 48 kHz, whatever rate was passed in
                	frequence = 48000;
	                mvideoPlayer.startAudioRecording(mRecordFile);
	                int bufferSize = AudioRecord.getMinBufferSize(frequence,
	                        channelConfig, audioEncoding);
	                Logggz.d("ktv", "bufferSize: " + bufferSize + " frequence: "
	                        + frequence);
	                // round up to a multiple of 4096
	                bufferSize = (bufferSize+0xFFF)&0x7FFFF000;
	                // getMinBufferSize returns a negative error code such as -2 for unsupported
	                // parameters, and (-2+0xFFF)&0x7FFFF000 is 0, so the size falls back to 8192.
	                // A normal result such as 7680 rounds up to 8192.
	                if(bufferSize<=0)
	                {
	                	bufferSize=8192;
	                }
	                Logggz.d("ktv", "bufferSize: " + bufferSize + " frequence: "
	                        + frequence);
	                record = new AudioRecord(MediaRecorder.AudioSource.MIC,
	                        frequence, channelConfig, audioEncoding, bufferSize);
	
	                byte[] buffer = new byte[bufferSize];
	                record.startRecording();
	
	                int r = 0;
	                // The loop keeps the capture running until stop() or a newer worker takes
	                // over; the samples read are not kept.
	                while (isRecording && recorder == this)
	                {
	                    record.read(buffer, 0, buffer.length);
	                    r++;
	
	                }
	     
	                mvideoPlayer.stopAudioRecording();
	                record.stop();
	            }
            }
            catch(Exception e)
            {
            	// On a failure the player's recording stops and the flag is reset, unless a newer
            	// worker has taken over, so callers see that nothing records.
            	Logggz.printStackTrace(e);
            	Logggz.e("error", e.toString());
            	try
            	{
            		mvideoPlayer.stopAudioRecording();
            	}
            	catch (Exception ignored)
            	{
            	}
            	if (recorder == this)
            	{
            		isRecording = false;
            	}
            }
            finally
            {
                // Runs on success and on failure, so the microphone is freed even if
                // startRecording throws.
                if (record != null)
                {
                    record.release();
                }
            }
            }
        }

    }

    private void processRecodedData(byte[] data, int offsetInBytes,
            int sizeInBytes)
    {
        // bytes move right
        for (int i = 0; i < sizeInBytes; i++)
        {
            // >> on a byte is an arithmetic shift, so each byte is divided by 4 rounding down: 7
            // becomes 1 and -7 becomes -2.
            int num = data[i + offsetInBytes] >> 2;
            data[i + offsetInBytes] = (byte) num;
        }
    }
}
