/*
 * Records microphone audio, and camera preview frames when video is enabled, by spooling raw
 * capture data to a cache file and encoding it on a separate thread. The preview callback and the
 * audio thread each append records made of one type byte, a four-byte length and the raw bytes,
 * holding mFileLock while they write. CombineThread reads those records back in order through its
 * own handle and passes each one to AacEncoder or X264Encoder and then to Media. The expected call
 * order is the setters, then prepare(), start() and stop(). stop() appends a zero-length record,
 * which makes CombineThread leave its loop, release the encoders and the Media handle, and empty
 * the spool file.
 */
package cn.sytavia.streaming.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.ConditionVariable;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.sytavia.media.encoder.AacEncoder;
import cn.sytavia.media.encoder.X264Encoder;
import cn.sytavia.streaming.Media;
import cn.sytavia.streaming.Stream;
import cn.sytavia.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Mp4StreamFileMode implements Stream, Camera.PreviewCallback {

    private static final String TAG = "Mp4Stream";

    /**
     * Type tags written as the first byte of each spool record; 0 is kept for the end marker that
     * stop() writes.
     */
    private static final int AUDIO = 1;
    private static final int VIDEO = 2;

    /** 用来进行H264编码的类 */
    private X264Encoder x264Encoder;
    /** 用来进行AAC编码的类 */
    private AacEncoder aacEncoder;

    /** 最终的视频mp4文件路径 */
    private String outputFileName;

    /**
     * Set by prepareAudio(); the audio thread stops, releases and nulls it when its loop ends.
     */
    private AudioRecord audioRecord;
    private AudioRecoderThread audioRecordThead;
    private int audioBufferSize;
    /**
     * Mono 16-bit PCM at this rate is 88200 bytes per second, which is the divisor used when audio
     * timestamps are computed.
     */
    private static final int AUDIO_SAMPLE_RATE_IN_HZ = 44100;
    private static final byte I_FRAME = 0x65;
    private static final byte SPS_START_FLAG = 0x67;
    private static final byte PPS_START_FLAG = 0x68;
    private static final int IGNORE_START_FLAG = 0x06;
    /**
     * Track ids returned by Media; values of zero or below mean the track is not yet created, so
     * frames for it are dropped or never spooled.
     */
    private long audioId;
    private long videoId;
    private long mp4Handle;
    private long x264Handle;
    private int aacHandle;
    private int mCameraId = 0;
    private int mDefaultVideoFrameRate;
    private boolean mFlashState;
    private SurfaceHolder mSurfaceHolder;
    protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();
    private Camera mCamera;
    /**
     * Sliding window over the last four encoded bytes, used to find start codes. Because it is a
     * field, its contents carry over from one encoded buffer to the next.
     */
    private byte[] videoFrameStartFlags = new byte[]{-1, -1, -1, -1};
    /**
     * The first SPS and PPS frames seen are kept here, and the video track is created once both
     * exist.
     */
    private byte[] sps;
    private byte[] pps;
    private int DEC_1 = 0x12;
    private int DEC_2 = 0x08;

    private CombineThread mCombineThread;
    private Media mp4Utils;
    private volatile boolean isAudioStart = false;

    /**
     * With these defaults only audio is prepared and started; the camera path runs only when
     * hasVideo is true.
     */
    boolean hasAudio = true;
    boolean hasVideo = false;

    /**
     * When true, encoded output is also appended to fixed paths under /sdcard.
     */
    boolean X264_WRITE_TO_FILE = false;
    boolean AAC_WRITE_TO_FILE = false;

    /**
     * Count of PCM bytes already encoded, not a time value; audio_split converts it to
     * milliseconds.
     */
    long timestamp = 0;
    private RandomAccessFile mTmpFile = null;
    private String tmpFilePath;
    /**
     * Serialises appends to mTmpFile between the preview callback, the audio thread and stop().
     */
    private ReentrantLock mFileLock = null;

    int previewFrameCount = 0;

    ConditionVariable conditionVariable = new ConditionVariable();

    /**
     * Creates or truncates mp4.raw in the cache directory so every session starts with an empty
     * spool. Only the directory path is kept, because CombineThread opens the same file again by
     * name.
     */
    public Mp4StreamFileMode(final Context context, int cameraId) throws IOException {
        setCamera(cameraId);

        mp4Utils = new Media();

        File cacheDir = context.getCacheDir();
        mTmpFile = new RandomAccessFile(new File(cacheDir, "mp4.raw"), "rw");
        mTmpFile.setLength(0);
        mTmpFile.seek(0);
        tmpFilePath = cacheDir.getPath();
        mFileLock = new ReentrantLock();
    }

    public Mp4StreamFileMode(final Context context) throws IOException {
        this(context, 0);
    }

    /**
     * Treats the argument as a CameraInfo facing value and picks the first camera facing that way.
     * If no camera matches, mCameraId keeps its previous value, which starts at 0.
     */
    public void setCamera(int camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == camera) {
                this.mCameraId = i;
                break;
            }
        }
    }

    /**
     * 直接设置输出视频的路径，可以通过Environment.getExternalStorageDirectory()方法获取外部sdcard存储路径，录制完成直接填充在这个给定路径
     */
    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public void setVideoQuality(VideoQuality quality) {
        mQuality = quality;
    }

    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        if(hasAudio) {
            prepareAudio();
        }
        if(hasVideo) {
            prepareVideo();
        }
    }

    private void prepareMp4Util() {
        // 创建一个Mp4封装类进行封装
        mp4Utils = new Media();
        // mp4Handle is used as the handle in every later Media call, and releaseEncoders() treats
        // a value above zero as open.
        mp4Handle = mp4Utils.init(outputFileName);
    }

    private void prepareAudioEncoder() {
        // 创建一个AAC的编码器进行音频编码
        aacEncoder = new AacEncoder();
        // The returned handle must be positive, or encodeAudio() throws.
        aacHandle = aacEncoder.aacEncoderOpen(AUDIO_SAMPLE_RATE_IN_HZ, 1);
        System.out.println("aacEncoder.inputSamples :"+aacEncoder.inputSamples);
    }

    private void prepareVideoEncoder() {
        // 创建一个H264的编码器进行视频编码
        x264Encoder = new X264Encoder();
        x264Handle = x264Encoder.initEncoder(mQuality.resX, mQuality.resY);
    }

    /**
     * Uses the platform minimum buffer size both for the AudioRecord and for each read, so every
     * audio spool record holds at most that many bytes.
     */
    private void prepareAudio() {
        audioBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        System.out.println("audioBufferSize :" + audioBufferSize);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
        audioRecordThead = new AudioRecoderThread();

        // Resetting this makes the first audio sample of a new recording start at time 0.
        timestamp = 0;
    }

    /**
     * Fails fast without a usable surface, without an output path, or when the output file does
     * not already exist on disk.
     */
    private void prepareVideo() throws IOException {

        // If the user does not set a surface
        if (mSurfaceHolder == null || mSurfaceHolder.getSurface() == null)
            throw new IllegalStateException("Invalid surface holder !");

        if (outputFileName == null)
            throw new IllegalStateException("Invalid output fileName !");
        File file = new File(outputFileName);
        if(!file.exists())
            throw new IllegalStateException("Invalid output fileName !");

        if (mCamera == null) {
            mCamera = Camera.open(mCameraId);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {

                @Override
                public void onError(int error, Camera camera) {
                    // When the media server dies, stop() releases the camera and writes the end
                    // marker, so CombineThread finishes as well.
                    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                        // In this case the application must release the camera and instantiate a new one
                        Log.e(TAG, "Media server died !");
                        stop();
                    } else {
                        Log.e(TAG, "Error unknown with the camera: "+error);
                    }
                }

            });
        }

        try {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mCamera.setPreviewDisplay(mSurfaceHolder);

            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mQuality.resX, mQuality.resY);
            parameters.setPreviewFormat(ImageFormat.NV21);

            // The flash is configured only when it has been requested. Because of this guard, the
            // torch branch is the one that always applies.
            if (mFlashState) {
                if (parameters.getFlashMode() == null) {
                    // The phone has no flash or the choosen camera can not toggle the flash
                    throw new IllegalStateException("Can't turn the flash on !");
                } else {
                    parameters.setFlashMode(mFlashState ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            // Stored only so it can be logged next to the frame count.
            mDefaultVideoFrameRate = parameters.getPreviewFrameRate();

            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(mQuality.orientation);

            // From this point every preview frame reaches onPreviewFrame(), which spools it.
            mCamera.setPreviewCallback(this);
        }
        catch (RuntimeException e) {
            // Releasing and nulling the camera lets a later prepare() open it again instead of
            // reusing a half-configured instance.
            mCamera.release();
            mCamera = null;
            throw e;
        }
        catch (IOException e) {
            mCamera.release();
            mCamera = null;
            throw e;
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        previewFrameCount++;
        long now = System.currentTimeMillis();

        // 原始帧追加写入临时文件，由合成线程读取后编码
        try {
            mFileLock.lock();
            int size = data.length;
            // Seeking to the current length before each write keeps records contiguous, even
            // though the audio thread appends to the same file.
            mTmpFile.seek(mTmpFile.length());
            mTmpFile.writeByte(VIDEO);
            mTmpFile.writeInt(size);
            mTmpFile.write(data, 0, size);
        } catch (IOException e) {

        } finally {
            mFileLock.unlock();
        }

        long use = (System.currentTimeMillis() - now);
        // Pads each callback to at least 66 ms. For example, if the append took 10 ms, the thread
        // sleeps 56 ms; if it took 70 ms, it does not sleep.
        long sleep = 66 - use;
        if(sleep > 0) {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("encodeVideo use time = " + (System.currentTimeMillis() - now));
        System.out.println("encodeVideo and combineVideo use time = " + (System.currentTimeMillis() - now));

        System.out.println("previewFrameCount:" + previewFrameCount + ", mDefaultVideoFrameRate:" + mDefaultVideoFrameRate);
    }

    /**
     * Encodes one raw frame, locates each unit inside the encoded bytes, then passes the units to
     * processFrame() one by one.
     */
    private void onProcessVideo(byte[] videoData) {
        byte[] encodedVideo = encodeVideo(videoData);
        ArrayList<Integer> frameArr = splitFrameData(encodedVideo);
        combineVideo(encodedVideo, frameArr);
    }

    private void onProcessAudio(byte[] audioData) {
        if (audioData != null) {
            System.out.println("=========================audio encode start");
            byte[] encodedFrame = encodeAudio(audioData);
            if (AAC_WRITE_TO_FILE) {
                try {
                    String fileName = "/sdcard/x264_.aac";
                    RandomAccessFile file_out = new RandomAccessFile(fileName, "rw");
                    if(!isAacFileRecorded) {
                        file_out.setLength(0);
                        isAacFileRecorded = true;
                    }
                    file_out.seek(file_out.length());
                    file_out.write(encodedFrame, 0, encodedFrame.length);
                    file_out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("=========================audio encode end. size = " + (encodedFrame == null ? 0 : encodedFrame.length));
            audio_split(encodedFrame);
            // Advanced after audio_split(), so each sample is stamped with the bytes that came
            // before it, not including its own.
            timestamp += audioData.length;
        }
    }

    boolean isAacFileRecorded = false;
    /**
     * Worked example: after 88200 PCM bytes, the timestamp is 88200 * 1000 / (44100 * 2) = 1000
     * ms.
     */
    private void audio_split(byte[] test) {
         if(test == null || test.length < 7) {
            test = new byte[10];
         }
        if(test != null) {
            // timestamp counts the PCM bytes captured before this sample, and each sample carries
            // the milliseconds of audio they hold. prepareAudio resets timestamp to 0 so each
            // recording starts fresh.
            mp4Utils.encode(mp4Handle, audioId, test, test.length, true, AUDIO, timestamp * 1000 / (AUDIO_SAMPLE_RATE_IN_HZ * 2));
            System.out.println("=========================audio combine to mp4 file.");
        }
    }

    /**
     * frameArr holds start and end offsets in pairs. A pair is skipped when its start is 0 or when
     * it would produce an empty frame.
     */
    private void combineVideo(byte[] videoData, ArrayList<Integer> frameArr) {
        if( frameArr == null || videoData == null) {
            return;
        }

        for (int i = 0; i < frameArr.size() - 1; i+=2) {
            int startPos = frameArr.get(i);
            int endPos = frameArr.get(i + 1);
            if (startPos > 0 && endPos > startPos) {
                byte[] oneFrame = new byte[endPos - startPos];
                System.arraycopy(videoData, startPos, oneFrame, 0, oneFrame.length);
                processFrame(oneFrame);
            }
        }
    }

    /**
     * Returns the offsets [start1, end1, start2, end2, ..., lastEnd], or null when no 00 00 01
     * start code is found. For example, with 00 00 00 01 67 AA 00 00 01 68 BB, the first match at
     * i=3 gives start 4. The match at i=8 has AA before it, so it gives end 6 and start 9, and the
     * final end is 11. That yields the frames 67 AA and 68 BB.
     */
    private ArrayList<Integer> splitFrameData(byte[] videoRaw) {
        if(videoRaw != null) {
            ArrayList<Integer> retArr = null;
            int nLen = videoRaw.length;
            // 按照00 00 01 的标志区分帧头
            for (int i = 0; i < videoRaw.length; i++) {
                videoFrameStartFlags[0] = videoFrameStartFlags[1];
                videoFrameStartFlags[1] = videoFrameStartFlags[2];
                videoFrameStartFlags[2] = videoFrameStartFlags[3];
                videoFrameStartFlags[3] = videoRaw[i];
                if (videoFrameStartFlags[1] == 0x00 && videoFrameStartFlags[2] == 0x00 && videoFrameStartFlags[3] == 0x01) {

                    if (retArr == null) {
                        retArr = new ArrayList<Integer>();
                        retArr.add(i + 1);
                    } else {
                        // 插入帧末尾
                        int endPos = i;
                        // A fourth zero just before 00 00 01 belongs to a four-byte start code, so
                        // the previous frame ends one byte earlier.
                        if (videoFrameStartFlags[0] == 0x00) {
                            // 在帧头录入之前就已经有一个0x00
                            endPos = i - 3;
                        } else {
                            // 在帧头录入中间
                            endPos = i - 2;
                        }
                        retArr.add(endPos);
                        // 插入新帧的开头
                        retArr.add(i + 1);
                    }
                }
            }
            if (retArr != null) {
                retArr.add(nLen);
            }
            return retArr;
        }
        return null;
    }

    /**
     * Sorts each unit by its first byte. Units that are neither SPS, PPS nor IGNORE_START_FLAG are
     * written only after the video track exists, so units that arrive earlier are dropped.
     */
    public void processFrame(byte[] frame) {
        if(frame == null || frame.length == 0)
            return;
        if (frame[0] == SPS_START_FLAG) {
            if (sps == null) {
                sps = frame;
            }
        } else if (frame[0] == PPS_START_FLAG) {
            if (pps == null) {
                pps = frame;
            }
        } else if (frame[0] == IGNORE_START_FLAG) {

        } else {
            if (videoId > 0) {
                // The payload is moved four bytes right, and those first four bytes are filled
                // with Utils.int2Byte of the frame length. The keyframe flag then tests the unit's
                // first byte, which is now at index 4.
                byte[] data = new byte[frame.length + 4];
                System.arraycopy(frame, 0, data, 4, frame.length);
                byte[] head = Utils.int2Byte(frame.length);
                data[0] = head[0];
                data[1] = head[1];
                data[2] = head[2];
                data[3] = head[3];
                mp4Utils.encode(mp4Handle, videoId, data, data.length, data[4] == I_FRAME, 0, 0);
            }
        }
        if (sps != null && pps != null) {
            if (videoId <= 0) {
                // Runs at most once per session, as soon as both parameter sets have been seen, so
                // the unit that completes the pair is itself not written.
                videoId = mp4Utils.getVideoId(mp4Handle, sps, pps, mQuality.resX, mQuality.resY, 15);
            }
        }
    }

    private byte[] encodeAudio(byte[] audioData) {
        byte[] encodedAudio = null;
        if(aacEncoder == null || aacHandle <= 0) {
            throw new IllegalStateException(
                    "invoke prepare() first.");
        }
        if (audioData != null) {
            // The encoder output is assumed to fit in one capture buffer; the result is trimmed to
            // the byte count that aacWrite returns.
            byte[] audioOut = new byte[audioBufferSize];
            int size = aacEncoder.aacWrite(audioData, audioData.length, audioOut);
            System.out.println("aacEncoder.aacWrite.size = " + size);
            encodedAudio = new byte[size];
            System.arraycopy(audioOut, 0, encodedAudio, 0, size);
            audioOut = null;
        }
        return encodedAudio;
    }

    private byte[] encodeVideo(byte[] videoData) {
        byte[] encodedVideo = null;
        if(x264Encoder == null || x264Handle <= 0) {
            throw new IllegalStateException(
                    "invoke prepare() first.");
        }
        if (videoData != null) {
            // The output buffer is the same size as the raw frame. A return value of zero or below
            // yields null, which combineVideo then ignores.
            byte[] out = new byte[videoData.length];
            int ret = x264Encoder.encodeframe(x264Handle, -1, videoData,
                    videoData.length, out);
            if (ret > 0) {
                encodedVideo = new byte[ret];
                System.arraycopy(out, 0, encodedVideo, 0, ret);
                out = null;
                if (X264_WRITE_TO_FILE) {
                    try {
                        String fileName = "/sdcard/x264_.264";
                        RandomAccessFile file_out = new RandomAccessFile(
                                fileName, "rw");
                        file_out.seek(file_out.length());
                        file_out.write(encodedVideo, 0, ret);
                        file_out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return encodedVideo;
    }

    @Override
    public void start() throws IllegalStateException {
        if(hasAudio && audioRecord != null && audioRecordThead != null) {
            audioRecordThead.start();
        }
        if(hasVideo && mCamera != null) {
            mCamera.startPreview();
        }

        mCombineThread = new CombineThread();
        // One step above normal priority, so draining the spool tends to keep pace with the
        // capture threads.
        mCombineThread.setPriority(Thread.NORM_PRIORITY + 1);
        mCombineThread.start();
    }

    @Override
    public void stop() {
        // Stop recording audio
        if (audioRecord != null) {
            // Clearing this flag ends the audio loop on that loop's own thread, which then stops
            // and releases the AudioRecord.
            isAudioStart = false;
        }

        // Stop camera
        if (mCamera != null) {
            try {
                mCamera.reconnect();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage()!=null?e.getMessage():"unknown error");
            }
            // The callback is removed before the preview stops, so no frame can be appended after
            // the end marker below.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();

            try {
                mCamera.release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage()!=null?e.getMessage():"unknown error");
            }

            mCamera = null;
        }
        // 写入结束标记（类型0、长度0），合成线程读到后结束
        if (mTmpFile != null) {
            mFileLock.lock();
            try {
                System.out.println("mTmpFile.size" + mTmpFile.length());
                // The type 0, length 0 record is the sentinel: CombineThread skips past it and
                // processData() returns false, which ends the loop.
                mTmpFile.seek(mTmpFile.length());
                mTmpFile.writeByte(0);
                mTmpFile.writeInt(0);
                System.out.println("mTmpFile-end size = " + mTmpFile.length());
                mTmpFile.close();
                mTmpFile = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                mFileLock.unlock();
            }
        }

    }

    @Override
    public void release() {
        stop();
    }

    /**
     * Each handle is set to -1 so that the "<= 0" checks in the encode methods and in this method
     * reject later use.
     */
    private void releaseEncoders() {
        if(aacEncoder != null) {
            aacEncoder.aacEncoderClose();
            aacHandle = -1;
            aacEncoder = null;
        }

        if(x264Encoder != null) {
            if (x264Handle > 0) {
                x264Encoder.destory(x264Handle);
            }
            x264Handle = -1;
            x264Encoder = null;
        }
        if(mp4Utils != null) {
            if(mp4Handle > 0) {
                mp4Utils.destroy(mp4Handle);
            }
            videoId = audioId = -1;
            mp4Handle = -1;
            mp4Utils = null;
        }
        if (mTmpFile != null) {
            try {
                mTmpFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning false is how CombineThread learns to stop, so a type of 0, null data or an unknown
     * type all end the session.
     */
    public boolean processData(byte type, byte[] data) {
        if (type == 0 || data == null) {
            return false;
        }
        switch (type) {
            case AUDIO:
                onProcessAudio(data);
                break;
            case VIDEO:
                onProcessVideo(data);
                break;
            default:
                return false;
        }
        return true;
    }

    class AudioRecoderThread extends Thread {

        @Override
        public void run() {
            if (audioRecord != null && audioBufferSize > 0) {
                byte[] buffer = new byte[audioBufferSize];
                audioRecord.startRecording();
                isAudioStart = true;
                // Each pass reads at most one buffer and spools it, then pads the pass to at least
                // 23 ms. Audio is spooled only after CombineThread has created the audio track, so
                // samples read before that are discarded.
                while (isAudioStart) {
                    long now = System.currentTimeMillis();
                    try {
                        int bufferReadResult = audioRecord.read(buffer, 0, audioBufferSize);
                        if (audioId > 0 && bufferReadResult > 0) {
                            mFileLock.lock();
                            try {
                                mTmpFile.seek(mTmpFile.length());
                                mTmpFile.writeByte(AUDIO);
                                mTmpFile.writeInt(bufferReadResult);
                                mTmpFile.write(buffer, 0, bufferReadResult);
                            } catch (IOException e) {

                            } finally {
                                mFileLock.unlock();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any read or spool failure ends the capture loop, but it does not write
                        // an end marker.
                        isAudioStart = false;
                    }
                    long use = System.currentTimeMillis() - now;
                    long sleep = 23 - use;
                    if(sleep > 0) {
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Resetting this flag makes the next debug AAC dump truncate its file again.
                isAacFileRecorded = false;
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    class CombineThread extends Thread {

        @Override
        public void run() {
            // The Media handle, the encoders and the audio track id must exist before the first
            // record is processed, because processData() uses all of them.
            prepareMp4Util();
            if(hasAudio) {
                prepareAudioEncoder();
            }
            if(hasVideo) {
                prepareVideoEncoder();
            }
            if(hasAudio) {
                audioId = mp4Utils.getAudioId(mp4Handle, AUDIO_SAMPLE_RATE_IN_HZ, 1024, DEC_1, DEC_2);
            }
            RandomAccessFile tmpFile = null;

            try {
                tmpFile = new RandomAccessFile(new File(
                        tmpFilePath, "mp4.raw"), "rw");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            long position = 0;

            while (true) {

                byte[] data = null;

                byte type = 0;

                boolean atEnd = false;

                try {
                    // 每条记录：1字节类型 + 4字节长度 + 数据
                    if (tmpFile.length() >= (position + 1 + 4)) {
                        tmpFile.seek(position);
                        type = tmpFile.readByte();
                        int length = tmpFile.readInt();
                        if (length > 0) {
                            if (tmpFile.length() < position + (1 + 4) + length) {
                                atEnd = true;
                            } else {
                                data = new byte[length];
                                tmpFile.readFully(data, 0, length);
                                position += ((1 + 4) + length);
                            }
                        } else {
                            // A zero-length record is skipped, and type is forced to 0, so
                            // processData() ends the loop whatever type byte it carried.
                            position += (1 + 4);
                            data = null;
                            type = 0;
                        }
                        System.out.println("type = " + type + ", length = " + length);
                    } else {
                        atEnd = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("position = " + position);

                if (atEnd) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (!processData(type, data)) {
                    break;
                }

            }

            // Runs only after the loop ends, so the encoders and Media are closed after the last
            // spooled record has been handled.
            releaseEncoders();

            try {
                // Truncating the shared spool leaves mp4.raw empty for the next session.
                tmpFile.setLength(0);
                tmpFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("position = end");
        }
    }

}
