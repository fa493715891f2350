/*
 * Records camera preview frames and microphone audio, encodes them to H.264 and AAC through native
 * encoder wrappers, and writes both tracks into one MP4 file through a Media handle. Callers set
 * the output file (which must already exist) and a preview surface, then call prepare(), start(),
 * and finally release(). Video runs on the camera preview callback: each NV21 frame is encoded,
 * cut at Annex B start codes, and each NAL unit is rewritten with a 4-byte length prefix before it
 * is written. Audio runs on its own thread. The mp4Handle, the track ids and the volatile
 * isAudioStart flag are shared between the two threads.
 */
package cn.sytavia.streaming.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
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

public class Mp4Stream implements Stream, Camera.PreviewCallback {
	private static final String TAG = "Mp4Stream";
	private static final int AUDIO_SAMPLE_RATE_IN_HZ = 44100;

	private int mCameraId = 0;
	private Camera mCamera;
	private AudioRecord audioRecord;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Native handles and track ids; a value of zero or below is treated as not open, and release()
	 * sets them to -1.
	 */
	private long mp4Handle, audioId, videoId, x264Handle;
	private int aacHandle;
	private int audioBufferSize;
	private boolean mFlashState;
	private int mDefaultVideoFrameRate;
	/**
	 * Starts as a clone of the default, but setVideoQuality stores the caller's object as given.
	 */
	protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();
	private String outputFileName;
	// sps,pps扫描开始标记， I/P帧标记
	private static final byte SPS_START_FLAG = 0x67;
	private static final byte PPS_START_FLAG = 0x68;
	private static final byte I_FRAME = 0x65;
	/**
	 * Standard H.264 NAL header bytes: 0x67 SPS, 0x68 PPS, 0x65 IDR slice, and 6 is an SEI unit
	 * with nal_ref_idc 0, which processFrame drops.
	 */
	private static final int IGNORE_START_FLAG = 6;
	// 用于扫描是否包含sps,pps和I/P帧
	private byte[] videoFrameStartFlags = new byte[] { -1, -1, -1, -1 };
	private byte[] sps, pps;
	private volatile boolean isAudioStart = false;
	private AudioRecoderThread audioRecordThead;
	// aac编码
	private AacEncoder aacEncoder;
	// x264编码
	private X264Encoder x264Encoder;
	// mp4文件合并
	private Media mp4Utils;
	// aac profile 和 Sampling Frequency index 默认是LC profile and 44100 Hz
	private int DEC_1 = 18, DEC_2 = 8;

	// 是否混合音视频列表
	boolean hasAudio = true;
	boolean hasVideo = true;
	// 是否将264写入文件
	boolean WRITE_TO_FILE = false;
	// 计数
	int previewFrameCount = 0;

	public Mp4Stream() throws IOException {
		this(0);
	}

	public Mp4Stream(int cameraId) throws IOException {
		setCamera(cameraId);
		mp4Utils = new Media();
	}

	/**
	 * The argument is compared with CameraInfo.facing, so it is a facing value, not an index. The
	 * first camera with that facing wins; if none matches, mCameraId keeps its previous value (0
	 * at construction).
	 */
	public void setCamera(int camera) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == camera) {
				mCameraId = i;
				break;
			}
		}
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public void setVideoQuality(VideoQuality quality) {
		this.mQuality = quality;
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		this.mSurfaceHolder = holder;
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		prepareMp4Util();
		if (hasAudio)
			prepareAudio();
		if (hasVideo)
			prepareVideo();
	}

	/**
	 * Replaces the Media made in the constructor. It runs before prepareVideo checks
	 * outputFileName, so init may receive null.
	 */
	private void prepareMp4Util() {
		mp4Utils = new Media();
		mp4Handle = mp4Utils.init(outputFileName);
	}

	/**
	 * The minimum buffer size is used three ways: as the recorder buffer, as the size of each
	 * read, and as the AAC output buffer. The thread is created here but only started in start();
	 * a Thread can be started once, so each start needs a fresh prepare().
	 */
	private void prepareAudio() {
		this.audioBufferSize = AudioRecord.getMinBufferSize(
				AUDIO_SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(AudioSource.MIC,
				AUDIO_SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
		aacEncoder = new AacEncoder();
		aacHandle = aacEncoder.aacEncoderOpen(AUDIO_SAMPLE_RATE_IN_HZ, 1);
		audioRecordThead = new AudioRecoderThread();
	}

	/**
	 * The camera is opened once and reused on later prepares. Any failure while configuring
	 * releases and nulls it, so the next prepare reopens it.
	 */
	private void prepareVideo() throws IOException {
		if (mSurfaceHolder == null || mSurfaceHolder.getSurface() == null)
			throw new IllegalStateException("Invalid surface holder !");
		if (outputFileName == null)
			throw new IllegalStateException("Invalid output fileName !");
		File file = new File(outputFileName);
		if (!file.exists())
			throw new IllegalStateException("Invalid output fileName !");
		if (mCamera == null) {
			mCamera = Camera.open(mCameraId);
			mCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, android.hardware.Camera camera) {
					if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
						Log.e(TAG, "Media server died !");
						stop();
					} else {
						Log.e(TAG, "Error unknown with the camera: " + error);
					}
				}
			});

		}
		try {
			mSurfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(mQuality.resX, mQuality.resY);
			parameters.setPreviewFormat(ImageFormat.NV21);
			// When mFlashState is set and the camera reports no flash mode, the exception goes to
			// the catch below, which releases the camera.
			if (mFlashState) {
				if (parameters.getFlashMode() == null) {
					throw new IllegalStateException("Can't turn the flash on !");
				} else {
					parameters
							.setFlashMode(mFlashState ? Camera.Parameters.FLASH_MODE_TORCH
									: Camera.Parameters.FLASH_MODE_OFF);
				}
			}
			mDefaultVideoFrameRate = parameters.getPreviewFrameRate();
			mCamera.setParameters(parameters);
			mCamera.setDisplayOrientation(mQuality.orientation);
			mCamera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		} catch (IOException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		}
		// 初始化x264编码
		x264Encoder = new X264Encoder();
		// The encoder uses the same resolution as the preview size, so each NV21 callback buffer
		// is one whole frame for it.
		x264Handle = x264Encoder.initEncoder(mQuality.resX, mQuality.resY);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Pipeline per preview frame: encode, find NAL boundaries, then write each unit. When the
		// encoder returns null, the later steps do nothing.
		previewFrameCount++;
		byte[] h264 = encodeVideo(data);
		ArrayList<Integer> splitedFrames = splitFrameData(h264);
		combineVideo(h264, splitedFrames);
		System.out.println("previewFrameCount:" + previewFrameCount);
	}

	private void onProcessAudio(byte[] audioData) {
		if (audioData != null) {
			System.out
					.println("=========================audio encode start");
			byte[] aacData = encodeAudio(audioData);
			System.out
					.println("=========================audio encode end. size = "
							+ (aacData != null ? aacData.length : 0));
			combineAudio(aacData);
		}
	}

	private void combineAudio(byte[] aacData) {
		if (aacData != null && isAudioStart) {
			mp4Utils.encode(mp4Handle, audioId, aacData, aacData.length, true,
					1, 0L);
			System.out
					.println("=========================audio combine to mp4 file.");
		}
	}

	/**
	 * The list holds [start, end) pairs, so the loop steps by two. For example, with NAL units at
	 * bytes 4 to 19 and 24 to 40, the list (4, 20, 24, 41) gives two copies.
	 */
	private void combineVideo(byte[] h264, ArrayList<Integer> splitedFrames) {
		if (splitedFrames != null && h264 != null) {
			for (int i = 0; i < splitedFrames.size() - 1; i = i + 2) {
				int start = splitedFrames.get(i);
				int end = splitedFrames.get(i + 1);
				if (start > 0 && end > start) {
					byte[] frame = new byte[end - start];
					System.arraycopy(h264, start, frame, 0, frame.length);
					processFrame(frame);
				}
			}
		}
	}

	/**
	 * 拆分视频
	 */
	private ArrayList<Integer> splitFrameData(byte[] h264) {
		if (h264 != null) {
			ArrayList<Integer> splitedVideoFrameList = null;
			int len = h264.length;
			for (int i = 0; i < len; i++) {
				videoFrameStartFlags[0] = videoFrameStartFlags[1];
				videoFrameStartFlags[1] = videoFrameStartFlags[2];
				videoFrameStartFlags[2] = videoFrameStartFlags[3];
				videoFrameStartFlags[3] = h264[i];
				// A start code is 00 00 01 in the last three bytes. If the byte before it is also
				// 0, it is the 4-byte form, and the previous unit ends at i-3; otherwise it ends
				// at i-2. For example, a 4-byte code ending at i=23 closes the prior unit at 20
				// and opens the next at 24.
				if (videoFrameStartFlags[1] == 0 && videoFrameStartFlags[2] == 0
						&& videoFrameStartFlags[3] == 1) {
					if (splitedVideoFrameList == null) {
						splitedVideoFrameList = new ArrayList<Integer>();
						splitedVideoFrameList.add(i + 1);
					} else {
						splitedVideoFrameList
								.add(videoFrameStartFlags[0] == 0 ? i - 3 : i
										- 2);
						splitedVideoFrameList.add(i + 1);
					}
				}
			}
			if (splitedVideoFrameList != null) {
				// The last unit runs to the end of the buffer. The method returns null when no
				// start code was found.
				splitedVideoFrameList.add(len);
			}
			return splitedVideoFrameList;
		}
		return null;
	}

	/**
	 * 处理I、P帧数据
	 */
	public void processFrame(byte[] frame) {
		if (frame == null || frame.length == 0)
			return;
		// Only the first SPS and the first PPS are kept, and neither is written as a sample; they
		// are only passed to getVideoId.
		if (frame[0] == SPS_START_FLAG) {
			if (sps == null)
				sps = frame;
		} else if (frame[0] == PPS_START_FLAG) {
			if (pps == null)
				pps = frame;
		} else {
			// Slices that arrive before both parameter sets are known are dropped.
			if (frame[0] == IGNORE_START_FLAG || sps == null || pps == null)
				return;
			// The video track is created lazily on the first slice that can be written, because it
			// needs the SPS and PPS.
			if (videoId <= 0) {
				videoId = mp4Utils.getVideoId(mp4Handle, sps, pps,
						mQuality.resX, mQuality.resY, 0x0F);
			}
			// MP4 samples hold length-prefixed NAL units rather than start codes, so the 4-byte
			// length from Utils.int2Byte goes in front of the NAL bytes. nalu[4] is the NAL header
			// and marks IDR frames as sync samples.
			byte[] nalu = new byte[frame.length + 4];
			// 包装nalu头
			System.arraycopy(frame, 0, nalu, 4, frame.length);
			byte[] lengthBytes = Utils.int2Byte(frame.length);
			nalu[0] = lengthBytes[0];
			nalu[1] = lengthBytes[1];
			nalu[2] = lengthBytes[2];
			nalu[3] = lengthBytes[3];
			mp4Utils.encode(mp4Handle, videoId, nalu, nalu.length, nalu[4] == I_FRAME,
					0, 0L);
		}
	}

	private byte[] encodeAudio(byte[] audioData) {
		// Calling this before prepare(), or after release() sets the handle to -1, throws. It
		// returns null while audio is not started.
		if (aacEncoder == null || aacHandle <= 0)
			throw new IllegalStateException("invoke prepare() first.");
		byte[] result = null;
		if (isAudioStart) {
			if (audioData == null)
				audioData = new byte[8];
			// Assumes the AAC output for one read fits in audioBufferSize bytes.
			byte[] outPut = new byte[audioBufferSize];
			int size = aacEncoder.aacWrite(audioData, audioData.length, outPut);
			result = new byte[size];
			System.arraycopy(outPut, 0, result, 0, size);
			outPut = null;
		}
		return result;
	}

	private byte[] encodeVideo(byte[] videoData) {
		if (x264Encoder == null || x264Handle <= 0)
			throw new IllegalStateException("invoke prepare() first.");
		byte[] h264 = null;
		// The output buffer is the size of the raw frame, on the assumption that an encoded frame
		// is never larger.
		byte[] outPut = new byte[videoData.length];
		int size = x264Encoder.encodeframe(x264Handle, -1, videoData,
				videoData.length, outPut);
		// A size of zero or below means the encoder produced no output for this frame, and null is
		// returned.
		if (size > 0) {
			h264 = new byte[size];
			System.arraycopy(outPut, 0, h264, 0, size);
			// 释放数据
			outPut = null;

			/**
			 * 将数据写入文件
			 */
			if (WRITE_TO_FILE) {
				try {
					// 用于测试
					RandomAccessFile file_out = new RandomAccessFile(
							"/sdcard/x264_.264", "rw");
					file_out.seek(file_out.length());
					file_out.write(h264, 0, size);
					file_out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return h264;
	}

	@Override
	public void start() throws IllegalStateException {
		// Audio and video start independently; each starts only if prepare() created its
		// resources.
		if (hasAudio && audioRecord != null && audioRecordThead != null) {
			audioRecordThead.start();
		}
		if (hasVideo && mCamera != null) {
			mCamera.startPreview();
		}
	}

	@Override
	public void stop() {
		if (audioRecord != null) {
			// Clearing the flag ends the audio loop after its current read and blocks combineAudio
			// from writing. The thread itself releases the AudioRecord.
			isAudioStart = false;
		}
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (Exception e) {
				Log.e(TAG,
						e.getMessage() != null ? e.getMessage()
								: "unknown error");
			}
			// The callback is cleared before stopPreview so that no frame reaches encodeVideo
			// after this point. stop() is also called from the camera error callback.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			try {
				mCamera.release();
			} catch (Exception e) {
				Log.e(TAG,
						e.getMessage() != null ? e.getMessage()
								: "unknown error");
			}
			mCamera = null;
		}
	}

	class AudioRecoderThread extends Thread {

		@Override
		public void run() {
			// The audio track is created only after recording begins. Reads are forwarded only
			// once audioId is positive, and any exception ends the loop.
			if (audioRecord == null || audioBufferSize <= 0)
				return;
			byte[] buffer = new byte[audioBufferSize];
			audioRecord.startRecording();
			isAudioStart = true;
			if (hasAudio)
				audioId = mp4Utils.getAudioId(mp4Handle,
						AUDIO_SAMPLE_RATE_IN_HZ, 1024, DEC_1, DEC_2);
			while (isAudioStart) {
				try {
					int bufferReadResult = audioRecord.read(buffer, 0,
							audioBufferSize);
					if (bufferReadResult > 0 && audioId > 0) {
						byte[] audio = new byte[bufferReadResult];
						System.arraycopy(buffer, 0, audio, 0, bufferReadResult);
						onProcessAudio(audio);
					}
				} catch (Exception e) {
					isAudioStart = false;
				}
			}
			// The thread owns the recorder from this point; it stops it, releases it and nulls the
			// shared field.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			return;
		}
	}

	@Override
	public void release() {
		// The join waits for the audio thread to finish its use of the AAC encoder and mp4Utils
		// before they are closed below. The handles are then set to -1 so that later encode calls
		// throw instead of using closed resources.
		stop();
		if (audioRecordThead != null) {
			try {
				audioRecordThead.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (aacEncoder != null) {
			if (aacHandle > 0) {
				aacEncoder.aacEncoderClose();
			}
			aacHandle = -1;
			aacEncoder = null;
		}
		if (x264Encoder != null) {
			if (x264Handle > 0) {
				x264Encoder.destory(x264Handle);
			}
			x264Handle = -1;
			x264Encoder = null;
		}
		if (mp4Utils != null) {
			if (mp4Handle > 0) {
				mp4Utils.destroy(mp4Handle);
			}
			audioId = -1;
			videoId = -1;
			mp4Handle = -1;
			mp4Utils = null;
		}
	}
}
