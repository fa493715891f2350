/*
 * Records camera video through the MediaRecorder held by MediaStream. The caller sets a preview
 * holder and, optionally, a quality and flash state. prepare then opens the camera if it is not
 * already open and configures both the camera and the recorder. stop releases the camera, so the
 * next prepare opens it again. A failed prepare also releases the camera before rethrowing.
 */
package cn.sytavia.streaming.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.sytavia.streaming.MediaStream;

import java.io.IOException;

/**
 * 用 MediaRecorder 从摄像头录制视频; 编码器由子类用 setVideoEncoder 指定
 */
public abstract class VideoStream extends MediaStream {

	protected SurfaceHolder mSurfaceHolder;
	protected Camera mCamera;
	protected int mCameraId = 0;
	protected boolean mFlashState = false;
	protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();
	protected boolean mQualityHasChanged = true;
	protected int mVideoEncoder;

	/** cameraId 为 CameraInfo.facing 的值, 找不到对应摄像头时用 0 号 */
	public VideoStream(int cameraId) throws IOException {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		// Takes the first camera whose facing matches; when none matches, index 0 stays.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraId) {
				mCameraId = i;
				break;
			}
		}
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void setVideoQuality(VideoQuality quality) {
		// Stores the caller's object without copying it; it is read at the next prepare.
		mQuality = quality;
		mQualityHasChanged = true;
	}

	public void setFlashState(boolean state) {
		mFlashState = state;
	}

	protected void setVideoEncoder(int videoEncoder) {
		mVideoEncoder = videoEncoder;
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		// Resets first so that a recorder left over from an earlier prepare can be configured
		// again.
		mMediaRecorder.reset();
		if (mSurfaceHolder == null || mSurfaceHolder.getSurface() == null
				|| !mSurfaceHolder.getSurface().isValid()) {
			throw new IllegalStateException("Invalid surface holder !");
		}
		if (mCamera == null) {
			mCamera = Camera.open(mCameraId);
		}
		try {
			if (mFlashState) {
				Camera.Parameters parameters = mCamera.getParameters();
				// A null flash mode means the camera reports no flash support.
				if (parameters.getFlashMode() == null) {
					throw new IllegalStateException("Can't turn the flash on !");
				}
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
			}
			mCamera.setDisplayOrientation(mQuality.orientation);
			// The camera must be unlocked before MediaRecorder.setCamera so that the recorder can
			// use it.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			// MediaRecorder needs the source before the output format, and both before the
			// encoder, size and bit rate.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(mVideoEncoder);
			mMediaRecorder.setVideoSize(mQuality.resX, mQuality.resY);
			mMediaRecorder.setVideoEncodingBitRate(mQuality.bitrate);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			super.prepare();
			mQualityHasChanged = false;
		} catch (RuntimeException e) {
			releaseCamera();
			throw e;
		} catch (IOException e) {
			releaseCamera();
			throw e;
		}
	}

	/** 停止录制并释放摄像头 */
	@Override
	public void stop() {
		super.stop();
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.release();
			} catch (Exception e) {
				Log.e("VideoStream", e.getMessage() != null ? e.getMessage() : "unknown error");
			}
			mCamera = null;
		}
	}
}
