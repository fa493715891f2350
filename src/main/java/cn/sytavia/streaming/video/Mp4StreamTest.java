/*
 * Captures NV21 camera preview frames and microphone PCM, encodes them with an x264 encoder and an
 * AAC encoder, and writes them as video and audio tracks through a Media muxer handle. The call
 * order is: prepare opens and configures the camera with this object as preview callback, start
 * begins preview, and startRecording builds the encoders and muxer and then raises the volatile
 * recording flag. Each preview frame is rotated, encoded, split into NAL units at start codes and
 * handed to processFrame. processFrame waits for SPS and PPS, then creates the video track, starts
 * the audio thread and writes length-prefixed units. stop clears the flag, release joins the audio
 * thread and destroys the native handles, and stopCamera frees the camera.
 */
package cn.sytavia.streaming.video;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.sytavia.media.encoder.X264Encoder;
import cn.sytavia.streaming.Media;
import cn.sytavia.streaming.Stream;
import cn.sytavia.utils.Utils;

import com.todoroo.aacenc.AACEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Serves as its own preview callback, so encoding, file writes and the pacing sleep all run on the
 * thread that delivers camera frames.
 */
public class Mp4StreamTest implements Stream, Camera.PreviewCallback {

	private final static String TAG = "Mp4Stream";
	
	private static final int IGNORE_START_FLAG = 6;
	/**
	 * Compared against the first byte of each NAL unit that splitFrameData extracts; I_FRAME also
	 * decides the flag passed with each video write.
	 */
	private static final byte I_FRAME = 101;
	private static final byte PPS_START_FLAG = 104;
	private static final byte SPS_START_FLAG = 103;
	
	private int mCameraId = 0;
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();
	private boolean mFlashState;
	/**
	 * Sliding four-byte window over the encoded stream, seeded with -1 so the seed can never look
	 * like a start code; as a field it keeps the last bytes of one packet into the next call.
	 */
	private byte[] videoFrameStartFlags = new byte[] { -1, -1, -1, -1 };
	/**
	 * Shared by the camera callback thread, the audio thread and the callers of startRecording and
	 * stop, hence volatile.
	 */
	private volatile boolean isRecordingStart = false;
	private int DEC_1 = 18;
	private int DEC_2 = 8;
	/**
	 * Two-byte sliding window for splitAudioData, seeded the same way as the video window.
	 */
	private byte[] audioFrameStartFlags = new byte[] {-1, 0};
	private int audioBufferSize;
	private AudioRecord audioRecord;

	boolean hasAudio = true;
	boolean hasVideo = true;
	
	boolean isShouldFirstTakePicture = false;
	boolean isShouldLastTakePicture = false;
	private String firstPictureLocation;
	private String lastPictureLocation;
	
	/**
	 * Debug switches that append raw encoder output to fixed files; both are off unless changed
	 * here.
	 */
	boolean VIDEO_WRITE_TO_FILE = false;
	boolean AUDIO_WRITE_TO_FILE = false;
	private int mCameraRotation = 0;
	int previewFrameCount = 0;
	
	/**
	 * Milliseconds by which frames have overrun their budget, not yet paid back by a duplicated
	 * frame.
	 */
	private long mTotalWaitTime = 0;
	/**
	 * Per-frame budget at 15 fps: 1000 / 15 truncates to 66 ms.
	 */
	int FRAME_PRE_USE_TIME = 1000 / 15;
	
	private static final int AUDIO_SAMPLE_RATE_IN_HZ = 44100;
	
	
	public Mp4StreamTest(int camera) throws IOException {
		setCamera(camera);
		// A fresh Media instance replaces this one in initEncoders, and release sets the field to
		// null.
		mp4Utils = new Media();
	}

	public Mp4StreamTest() throws IOException {
		this(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/** Selects a camera. Must be called before prepare(). */
	public void setCamera(int camera) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		// The first camera whose facing matches wins; if none matches, mCameraId keeps its
		// previous value (0 at first).
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == camera) {
				this.mCameraId = i;
				break;
			}
		}
	}

	/**
	 * Sets the quality of the stream.
	 * 
	 * @param quality The quality of the stream
	 */
	public void setVideoQuality(VideoQuality quality) {
		this.mQuality = quality;
	}

	/** Sets the SurfaceView to display the preview. */
	public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		this.mSurfaceHolder = surfaceHolder;
	}

	public void setCameraRotation(int rotation) {
		this.mCameraRotation = rotation;
	}
	
	public void setAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}
	
	public void setVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	private long mRecordTime = 0;
	public long getRecordTime() {
		return mRecordTime;
	}
	
	public void shouldFirstTakePicture(boolean taked) {
		isShouldFirstTakePicture = taked;
	}
	
	public void setFirstPictureLocation(String path) {
		firstPictureLocation = path;
	}
	
	public void shouldLastTakePicture(boolean taked) {
		isShouldLastTakePicture = taked;
	}
	
	public void setLastPictureLocation(String path) {
		lastPictureLocation = path;
	}
	
	/** Prepares the stream. */
	@Override
	public void prepare() throws IllegalStateException, IOException {
		// Only video is prepared here; the audio thread runs prepareAudio itself when it starts.
		if (hasVideo) {
			prepareVideo();
		}
	}
	
	private void prepareAudio() {
		
		// 获得缓冲区字节大小
		audioBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// The audio thread stops early when this recorder is null or the buffer size is not
		// positive.
		audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				audioBufferSize);
	}

	private void prepareVideo() throws IOException {

		// The preview needs a real surface, so preparing without one fails before the camera is
		// opened.
		if (mSurfaceHolder == null
				|| mSurfaceHolder.getSurface() == null) {
			throw new IllegalStateException("Invalid surface holder !");
		}

		// The camera is opened only once, so a repeated prepare reconfigures the existing
		// instance.
		if (mCamera == null) {
			checkVideoParams(mCameraId);
			mCamera = Camera.open(mCameraId);
			mCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					// Losing the media server ends recording by clearing the flag, which also ends
					// the audio thread loop.
					if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
						Log.e(TAG, "Media server died !");
						Mp4StreamTest.this.stop();
					} else {
						Log.e(TAG,
								"Error unknown with the camera: " + error);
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

			if (mFlashState) {
				// Requesting flash fails when the camera reports no flash mode at all.
				if (parameters.getFlashMode() == null) {
					throw new IllegalStateException(
							"Can't turn the flash on !");
				} else {
					parameters.setFlashMode(mFlashState ? Camera.Parameters.FLASH_MODE_TORCH
							: Camera.Parameters.FLASH_MODE_OFF);
				}
			}
			mDefaultVideoFrameRate = parameters.getPreviewFrameRate(); // 获取帧率
			mCamera.setParameters(parameters);
			mCamera.setDisplayOrientation(mQuality.orientation);

			// From here on, every preview frame goes to onPreviewFrame.
			mCamera.setPreviewCallback(this);
						
		} catch (RuntimeException e) {
			// Releasing and clearing the camera on any failure makes the next prepare open it
			// again.
			mCamera.release();
			mCamera = null;
			throw e;
		} catch (IOException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		}
	}
	
	private void checkVideoParams(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
				&& info.orientation == 270 && mCameraRotation == 270
				&& mQuality.orientation == 270) {
			// A back camera mounted at 270 is handled as 90.
			mCameraRotation = 90;
			mQuality.orientation = 90;
		}
	}
	
	private boolean takePicture(byte[] buffer, String location) {
		if (buffer == null) {
			return false;
		}
		YuvImage yuvImage = null;
		// After a 90 or 270 degree rotation the buffer is transposed, so width and height swap.
		if (mCameraRotation % 180 == 0) {
			yuvImage = new YuvImage(buffer,
				ImageFormat.NV21, mQuality.resX, mQuality.resY, null);  
		} else {
			yuvImage = new YuvImage(buffer,
					ImageFormat.NV21, mQuality.resY, mQuality.resX, null);
		}
		ByteArrayOutputStream baos = null;
		FileOutputStream outStream = null;
		try {  
		    baos = new java.io.ByteArrayOutputStream();
		    Rect rect = new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight());  
		    // Compresses the whole image at JPEG quality 100 into memory before writing it to the
		    // file.
		    yuvImage.compressToJpeg(rect, 100, baos);  
		    outStream = new FileOutputStream(location);
		    outStream.write(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	@Override
	public void onPreviewFrame(byte[] buffer, Camera camera) {
		long time;
		// Outside recording, frames are only used for the one-shot last picture.
		if (!isRecordingStart) {
			// previewFrameCount is reset only by startRecording, so the first idle frame after a
			// recording yields the last picture, and the flag is cleared so it happens once.
			if (previewFrameCount > 0 && isShouldLastTakePicture) {
				isShouldLastTakePicture = !isShouldLastTakePicture;
				buffer = rotationData(buffer);
				takePicture(buffer, lastPictureLocation);
			}
			return;
		}
		// Rotating first makes the snapshot match the orientation of the encoded video.
		buffer = rotationData(buffer);
		if (isShouldFirstTakePicture) {
			isShouldFirstTakePicture = !isShouldFirstTakePicture;
			takePicture(buffer, firstPictureLocation);
		}
		++previewFrameCount;
		
		time = System.currentTimeMillis();
		// encodeVideo may return null; splitFrameData and combineVideo both return early on null.
		byte[] endodeData = encodeVideo(buffer);
		
		
		if (VIDEO_WRITE_TO_FILE && endodeData != null) {
			
			try { 
				RandomAccessFile file_out = new RandomAccessFile(
						"/sdcard/x264_.264", "rw");
				// The debug file is truncated while no video track exists yet, so each recording
				// starts it fresh.
				if (videoId <= 0) {
					file_out.setLength(0);
				}
	            file_out.seek(file_out.length());  
	            file_out.write(endodeData, 0, endodeData.length); 
				file_out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Example: a packet 00 00 00 01 67 .. with a second 00 00 00 01 at bytes 10 to 13 yields
		// [4, 10, 14, length], that is, units 4..10 and 14..length.
		ArrayList<Integer> posinfo = splitFrameData(endodeData);
		combineVideo(endodeData, posinfo);
		
		// Example: encoding took 90 ms, so waitTime = 66 - 90 = -24 and no sleep happens; three
		// such frames bring the overrun to 72, which exceeds 66, so the same buffer is encoded
		// once more and 6 ms carry over.
		long waitTime = FRAME_PRE_USE_TIME - (System.currentTimeMillis() - time);
			 
		// Pacing starts only once SPS and PPS have been seen, since frames before that are dropped
		// anyway.
		if (null != sps && null != pps) {
			if (waitTime > 0) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				mTotalWaitTime += -waitTime;
				// A duplicate frame keeps the frame count near 15 per second when encoding runs
				// slow.
				if (mTotalWaitTime - FRAME_PRE_USE_TIME > 0) {
					endodeData = encodeVideo(buffer);
					
					posinfo = splitFrameData(endodeData);
					combineVideo(endodeData, posinfo);
					System.out.println("previewCountVideo. Fill one frame.");
					mTotalWaitTime -= FRAME_PRE_USE_TIME;
				}			
			}
		}
		
		System.out.println("previewCountVideo:" + previewFrameCount + ", waitTime = " + (waitTime));
	}
		
	
	private byte[] rotationData(byte[] buffer) {
		// Only 90 and 270 rotate the buffer; 0, 180 and any other value pass it through unchanged.
		if (mCameraRotation == 270) {
			buffer = Utils.rotateYUV420Degree270(buffer, mQuality.resX, mQuality.resY);
		} else if (mCameraRotation == 90) {
			buffer = Utils.rotateYUV420Degree90(buffer, mQuality.resX, mQuality.resY);
		}
		return buffer;
	}
	
	private int onProcessAudio(byte[] rawData) {
		int frameCount = 0;
		if (null == rawData) {
			return frameCount;
		}
		byte[] endodeData = encodeAudio(rawData);
		
		ArrayList<Integer> posinfo = splitAudioData(endodeData);
		if (null != posinfo && posinfo.size() > 0) {
			System.out.println("=========================audio encode end. Frame size = " + posinfo.size());
		}
		
		// When recording, the split result is discarded and the whole encoded buffer is written as
		// a single audio sample.
		if (isRecordingStart) {
			posinfo = new ArrayList<Integer>();
			posinfo.add(0);
			posinfo.add(endodeData.length);
			combineAudio(endodeData, posinfo);
		}
		
		if (AUDIO_WRITE_TO_FILE) {
			try { 
				RandomAccessFile file_out = new RandomAccessFile(
						"/sdcard/aac_j.aac", "rw");
	            file_out.seek(file_out.length());  
	            file_out.write(endodeData, 0, endodeData.length); 
				file_out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (null != posinfo) {
			// Pairs of positions make one frame each, so a recorded buffer counts as one frame.
			frameCount = posinfo.size() / 2;
		}
		return frameCount;
	}
	
	//  尝试分析aac编码后的帧
	private ArrayList<Integer> splitAudioData(byte[] packet) {
		if (null == packet) {
			return null;
		}
		
		// Reads the first two bytes, so the packet must hold at least two.
		byte[] frameFirstByte = new byte[] { packet[0], packet[1] };
		System.out.println("splitAudioData header = " + Utils.bytes2String(frameFirstByte));
		
		ArrayList<Integer> pos = null;
		int end = packet.length;
		for (int i = 0; i < end; ++i) {
			audioFrameStartFlags[0] = audioFrameStartFlags[1];
			audioFrameStartFlags[1] = packet[i];

			// The first match records only 0; each later match closes the previous frame and opens
			// a new one at the same index, and the packet length closes the last. Example: matches
			// at 0 and 300 in 500 bytes give [0, 299, 299, 500].
			if (audioFrameStartFlags[0] == -1 && audioFrameStartFlags[1] == -7) {
				if (null == pos) {
					pos = new ArrayList<Integer>();
					pos.add(0);
				} else {
					pos.add(i - 1);
					pos.add(i - 1);
				}
			}
		}
		if (null != pos) {
			pos.add(end);
		}
		return pos;
	}
	
	private int combineAudioCount = 0;
	private void combineAudio(byte[] buf, ArrayList<Integer> posinfo) {
		if (null == posinfo || null == buf) {
			return;
		}

		// Positions come in start/end pairs; a trailing odd entry is ignored.
		for (int i = 0; i < posinfo.size() - 1; i += 2) {
			int start = posinfo.get(i);
			int end = posinfo.get(i + 1);

			// Unlike the video path, a start of 0 is accepted, because audio frames begin at
			// offset 0.
			if (start < 0 || end <= start) {
				continue;
			}
			
			byte[] data = new byte[end - start];
			System.arraycopy(buf, start, data, 0, data.length);
			byte[] frameFirstByte = new byte[] { data[0], data[1] };
			System.out.println("audio frame header(2 bytes)" + Utils.bytes2String(frameFirstByte));
			//  尝试合成视频
			mp4Utils.encode(mp4Handle, audioId, data, data.length, true, 1, 0);
			++combineAudioCount;
			System.out.println("combineAudioCount = " + combineAudioCount);
		}
	}
	
	private void combineVideo(byte[] buf, ArrayList<Integer> posinfo) {
		if (null == posinfo || null == buf) {
			return;
		}

		for (int i = 0; i < posinfo.size() - 1; i += 2) {
			int start = posinfo.get(i);
			int end = posinfo.get(i + 1);

			// Starts of 0 or less and empty ranges are skipped; video starts always follow a start
			// code.
			if (start <= 0 || end <= start) {
				continue;
			}
			
			byte[] data = new byte[end - start];
			System.arraycopy(buf, start, data, 0, data.length);
			//  尝试合成视频
			processFrame(data);
		}
	}
	
	private ArrayList<Integer> splitFrameData(byte[] packet) {
		if (null == packet) {
			return null;
		}
		
		ArrayList<Integer> pos = null;
		int end = packet.length;
		for (int i = 0; i < end; ++i) {
			videoFrameStartFlags[0] = videoFrameStartFlags[1];
			videoFrameStartFlags[1] = videoFrameStartFlags[2];
			videoFrameStartFlags[2] = videoFrameStartFlags[3];
			videoFrameStartFlags[3] = packet[i];
			
			// NAL start code: 00 00 01 (or 00 00 00 01)
			if (videoFrameStartFlags[1] == 0 && videoFrameStartFlags[2] == 0
					&& videoFrameStartFlags[3] == 1) {
				// The first start code only opens a unit, because nothing precedes it.
				if (null == pos) {
					pos = new ArrayList<Integer>();
					pos.add(i + 1);
				} else {
					// The previous unit ends before the start code: four bytes back when a zero
					// precedes 00 00 01, otherwise three.
					pos.add(videoFrameStartFlags[0] == 0 ? i - 3 : i - 2);
					pos.add(i + 1);
				}
			}
		}
		if (null != pos) {
			// The packet length closes the last open unit.
			pos.add(end);
		}
		return pos;
	}
	
	private Media mp4Utils;
	private long mp4Handle;
	private byte[] sps; 
	private byte[] pps;
	private long audioId;
	private long videoId;
	private AACEncoder aacEncoder;
	
	public void processFrame(byte[] buf) {
		if (null == buf || buf.length == 0) {
			return;
		}
		byte[] frameFirstByte = new byte[] { buf[0] };
		System.out.println("videoFrameFirstByte = " + Utils.bytes2String(frameFirstByte));
		
		// Only the first SPS and PPS are kept; later copies are written as ordinary units.
		if (buf[0] == SPS_START_FLAG) {
			if (null == sps) {
				sps = buf;
			}
		} else if (buf[0] == PPS_START_FLAG) {
			if (null == pps) {
				pps = buf;
			}
		} else if (buf[0] == I_FRAME) {

		}
		// Before recording, units only feed SPS and PPS capture.
		if (!isRecordingStart) {
			return;
		}
		// Units are dropped until both parameter sets are known, because the video track needs
		// them.
		if (null == sps || null == pps) {
			return;
		}
		
		//  尝试合成视频
		byte[] data = new byte[buf.length + 4];
		System.arraycopy(buf, 0, data, 4, buf.length);
		// The first writable unit of a recording creates the video track, with dimensions swapped
		// for 90 and 270 degree rotation.
		if (videoId <= 0) {
			System.out.println("mp4Utils.getVideoId1");
			if (mCameraRotation % 180 == 0) {
				videoId = mp4Utils.getVideoId(mp4Handle, sps, pps,
						mQuality.resX, mQuality.resY, 15);
			} else {
				videoId = mp4Utils.getVideoId(mp4Handle, sps, pps,
						mQuality.resY, mQuality.resX, 15);
			}
			// Audio starts with the video track, so the audio thread starts only once the track
			// exists and the audio id is created once per recording.
			if (hasAudio) {
				if (audioRecordThead != null && audioId <= 0) {
					System.out.println("getAudioId1");
					audioId = mp4Utils.getAudioId(mp4Handle,
							AUDIO_SAMPLE_RATE_IN_HZ, 1024, DEC_1, DEC_2);
					audioRecordThead.start();
				}
			}
			// Record time is measured from the moment the video track exists.
			mRecordTime = System.currentTimeMillis();
		}
		// The prefix holds the unit length without the prefix itself.
		byte[] dataLen = Utils.int2Byte(buf.length);
		data[0] = dataLen[0];
		data[1] = dataLen[1];
		data[2] = dataLen[2];
		data[3] = dataLen[3];
		if (videoId > 0) {
			System.out.println("mp4Utils encode video.");
			// A unit whose first payload byte equals I_FRAME is flagged differently from all
			// others.
			mp4Utils.encode(mp4Handle, videoId, data, data.length,
					data[4] == 101, 0, 0);
		}
	}
	
	class AudioRecoderThread extends Thread {

		@Override
		public void run() {
			int frameCount = 0;
			// The audio recorder is created on this thread, just before use.
			prepareAudio();
			
			if (audioRecord == null || audioBufferSize <= 0) {
				return;
			}
			
			byte[] rawData = new byte[audioBufferSize];
			byte[] audio;
			audioRecord.startRecording();
			
			while (isRecordingStart) {
				// 从bufferl中读取字节。
				try {
					// Each read takes at most 2048 bytes, even when the minimum buffer is larger.
					int size = audioRecord.read(rawData, 0, Math.min(rawData.length, DEFAULT_AUDIO_BUFFER_SIZE));
					if (size > 0) {
						audio = new byte[size];
						System.arraycopy(rawData, 0, audio, 0, size);
						if (audioId > 0) {
							frameCount += onProcessAudio(audio);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs once stop clears the flag, freeing the recorder on the thread that used it.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			
			// Only used for logging.
			int expectFrameCount = previewFrameCount / 15 * 43;
			System.out.println("previewCountAudio:" + expectFrameCount + ", frameCount = " + frameCount);
			
			// Once started, this thread owns the AAC encoder's teardown; release handles the
			// never-started case.
			if (null != aacEncoder) {
				aacEncoder.uninit();
				aacEncoder = null;
			}
		}
		
	}
	
	private static final int DEFAULT_AUDIO_BUFFER_SIZE = 2048;
	
	/** Starts the camera preview. Call {@link #prepare()} first. */
	@Override
	public void start() throws IllegalStateException {
		// Preview only starts if prepare opened the camera.
		if (hasVideo && mCamera != null) {
			mCamera.startPreview();
		}
	}
	
	/** Starts recording to the given file. */
	public void startRecording(String fileName) {
		// Counters are reset so pacing, snapshots and record time begin anew for each recording.
		mRecordTime = 0;
		mTotalWaitTime = 0;
		previewFrameCount = 0;
		
		// Encoders are built before the volatile flag is set, so any thread that sees the flag
		// true also sees the encoders.
		initEncoders(fileName);
		
		isRecordingStart = true;
		
		if (hasAudio) {
			// With no video, no frame will start audio in processFrame, so the audio track and
			// thread start here.
			if (!hasVideo) {
				if (audioRecordThead != null && audioId <= 0) {
					System.out.println("getAudioId1");
					audioId = mp4Utils.getAudioId(mp4Handle,
							AUDIO_SAMPLE_RATE_IN_HZ, 1024, DEC_1, DEC_2);
					audioRecordThead.start();
				}
			}
		}
	}

	private X264Encoder x264Encoder;
	private long x264Handle;
	private int mDefaultVideoFrameRate;
	private AudioRecoderThread audioRecordThead;
	
	private void initEncoders(String fileName) {
		if (null == fileName) {
			throw new IllegalStateException("Invalid output fileName !");
		}
		File file = new File(fileName); 
		// Any existing file is replaced by an empty one; a failure to create it is reported as an
		// invalid name.
		if (file.exists())
        {
			file.delete();
        }
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("Invalid output fileName !");
		}
		
		mp4Utils = new Media();
		mp4Handle = mp4Utils.init(fileName);
		
		if (hasVideo) {
			x264Encoder = new X264Encoder();
			// The encoder size matches the rotated frame, swapping width and height for 90 and 270
			// degrees.
			if (mCameraRotation % 180 == 0) {
				x264Handle = x264Encoder.initEncoder(mQuality.resX, mQuality.resY);
			} else {
				x264Handle = x264Encoder.initEncoder(mQuality.resY, mQuality.resX);
			}
		}
		if (hasAudio) {
			aacEncoder = new AACEncoder();
			aacEncoder.init(352800, 1, 44100, 16, "/sdcard/aac_.aac");
			// Created here but started only after the audio track exists.
			audioRecordThead = new AudioRecoderThread();
		}
	}

	/** Stops the stream. */
	@Override
	public void stop() {
		// Only clears the flag: the audio loop ends, and later preview frames take the idle path.
		isRecordingStart = false;
	}
	
	public void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() != null ? e.getMessage()
						: "unknown error");
			}
            // Clearing the callback before stopping preview keeps further frames from reaching
            // onPreviewFrame.
            mCamera.setPreviewCallback(null);  
            mCamera.stopPreview();      
            try {
                mCamera.release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() != null ? e.getMessage()
						: "unknown error");
            }
            mCamera = null;
    	}
	}

	/**
	 * Stops the stream and releases the encoders.
	 * 
	 */
	@Override
	public void release() {
		stop();
		if (null != audioRecordThead) {
			// A thread that never started will not tear down the AAC encoder, so that is done
			// here.
			if (audioRecordThead.getState() == Thread.State.NEW) {
				if (null != aacEncoder) {
					aacEncoder.uninit();
					aacEncoder = null;
				}
			} else {
				try {
					// Waits until the audio thread has released the recorder and encoder, before
					// the muxer is destroyed below.
					audioRecordThead.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		if (null != x264Encoder) {
			if (x264Handle > 0) {
				x264Encoder.destory(x264Handle);
			}
			x264Handle = -1;
			x264Encoder = null;
		}
		if (null != mp4Utils) {
			if (mp4Handle > 0) {
				mp4Utils.destroy(mp4Handle);
			}
			// Ids at -1 make the next recording create its tracks again, since processFrame and
			// startRecording test for values of 0 or less.
			audioId = -1;
			videoId = -1;
			mp4Handle = -1;
			mp4Utils = null;
		}
	}
	
	private byte[] encodeAudio(byte[] rawData) {
		byte[] data = null;
		if (null == aacEncoder) {
			throw new IllegalStateException("invoke prepare() first.");
		}
		// Outside recording, this returns null without encoding.
		if (isRecordingStart) {
			if (rawData == null) {
				rawData = new byte[8];
			}
			// The output buffer has the recorder's minimum buffer size.
			byte[] encoded = new byte[audioBufferSize];
			int coded_len = aacEncoder.encode(rawData, encoded);
			data = new byte[coded_len];
			System.arraycopy(encoded, 0, data, 0, coded_len);
			encoded = null;
		}
		
		return data;
	}
	
	private byte[] encodeVideo(byte[] rawData) {
		byte[] data = null;
		if (null == x264Encoder || x264Handle <= 0) {
			throw new IllegalStateException("invoke prepare() first.");
		}
		// The output buffer is as large as the raw NV21 frame.
		byte[] encoded = new byte[rawData.length];
		int coded_len = x264Encoder.encodeframe(x264Handle, -1, rawData, rawData.length, encoded);
		// A non-positive length means no output for this frame, and null is returned.
		if (coded_len > 0) {
			data = new byte[coded_len];
			System.arraycopy(encoded, 0, data, 0, coded_len);
			encoded = null;
		}
		
		return data;
	}
}
