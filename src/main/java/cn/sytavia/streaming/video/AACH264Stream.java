/*
 * Records camera video and microphone audio into mOutputFileName, using a high-quality camcorder
 * profile overridden with mono AAC and mQuality's size and bitrate. prepare opens the camera if
 * needed, sets torch flash on request and hands the unlocked camera to the recorder, with the
 * holder's surface as preview. On failure the camera is released and nulled, so the next prepare
 * reopens it.
 */
package cn.sytavia.streaming.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class AACH264Stream extends VideoStream {

    public AACH264Stream() throws IOException {
        this(0);
    }

    public AACH264Stream(int cameraId) throws IOException {
        super(cameraId);
    }

    @Override
    public void prepare() throws IllegalStateException,
            IOException {
        // Resetting first returns the recorder to its initial state, so it can be configured again
        // after an earlier prepare or stop.
        mMediaRecorder.reset();

        SurfaceHolder holder = mSurfaceHolder;
        // Checked before the camera is opened, so this failure leaves nothing to release.
        if (holder == null || holder.getSurface() == null
                || !holder.getSurface().isValid()) {
            throw new IllegalStateException("Invalid surface holder !");
        }

        /* Open camera */
        if (mCamera == null) {
            // Opened only when mCamera is null, so later prepare calls reuse the same camera.
            mCamera = Camera.open(mCameraId);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                        Log.e("VideoStream", "Media server died !");
                        // Runs this stream's stop to tear down recording once the media server has
                        // died.
                        stop();
                    } else {
                        Log.e("VideoStream", "Error unknown with the camera: " + error);
                    }
                }
            });
        }

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (mFlashState) {
                // A null flash mode means the camera has no flash, so a torch request throws here
                // and the catch below releases the camera.
                if (parameters.getFlashMode() == null) {
                    throw new IllegalStateException("Can't turn the flash on !");
                }
                parameters.setFlashMode(mFlashState ? Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
            /* Recorder preparation */
            // You have to lock/unlock the camera before/after giving it to Mediarecorder
            mCamera.setDisplayOrientation(mQuality.orientation);
            mCamera.unlock();

            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);

            // Fields are overwritten after CamcorderProfile.get, so setProfile applies mono 24000
            // Hz AAC plus mQuality's bitrate and resolution in place of the profile's own values.
            profile.audioChannels = 1;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.audioSampleRate=24000;
            profile.videoBitRate = mQuality.bitrate;
            profile.videoCodec = 2;
            profile.videoFrameWidth = mQuality.resX;
            profile.videoFrameHeight = mQuality.resY;
            profile.fileFormat = 2;

            mMediaRecorder.setProfile(profile);
            // Not all android phone supports following method call.
            // so we add try catch here to support all devices.
            try {
                mMediaRecorder.setMaxDuration(0);
                mMediaRecorder.setMaxFileSize(Integer.MAX_VALUE);
            } catch (RuntimeException ex) {
                Log.e("VideoStream", "setMaxDuration or setMaxFileSize failed !");
            }
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.setOutputFile(mOutputFileName);
            mMediaRecorder.prepare();
            // Cleared only after prepare succeeds, so a failed prepare leaves the flag as it was.
            mQualityHasChanged = false;
        } catch (RuntimeException e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            throw e;
        } catch (IOException e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            throw e;
        }
    }
}
