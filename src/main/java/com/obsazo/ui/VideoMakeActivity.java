/*
 * Records a short camera clip with a first-frame photo, then offers playback, re-recording or
 * handing both files on. Creating the surface builds an Mp4StreamTest and starts the preview.
 * Checking the make toggle starts a timer thread and recording, and the thread posts messages to
 * mHandler on the main thread. Unchecking it, or passing 61 s, runs DelayStopRecording, which
 * waits, releases the stream and shows the photo with the play, done and remake buttons.
 * mp4Stream, mIsStop and mDateTime are shared across these paths, and mDateTime must be set by
 * START before CLOCK or STOP read it.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sytavia.streaming.video.Mp4StreamTest;
import cn.sytavia.streaming.video.VideoQuality;
import cn.sytavia.utils.Utils;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.SF;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.io.IOException;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class VideoMakeActivity extends BaseActivity implements View.OnClickListener, Runnable {

	public static final String TAG = VideoMakeActivity.class.getName();

	// 外置存储地址
	private static final String BAST_PATH = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * 视频、照片 界面展示、相应操作
	 */
	private Button mButtonDone, mButtonPlay, mButtonRemk;

	/**
	 * 相应照片、视频
	 */
	private File mPhotoFile, mVideoFile;

	/**
	 * 照片 界面展示
	 */
	private ImageView mImageFrame;

	/**
	 * 界面计时展示
	 */
	private TextView mTextTimer;

	/**
	 * Null until the first surfaceCreated; initCamera replaces it on each surface creation and on
	 * reRecord. If the constructor throws, the field keeps its previous value.
	 */
	private Mp4StreamTest mp4Stream;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Set by the START message; CLOCK and STOP read it as the start of the elapsed time.
	 */
	private DateTime mDateTime;

	/**
	 * When mButtonSwitch is checked camera id 1 is used, otherwise CAMERA_FACING_BACK; mButtonMake
	 * is checked while recording.
	 */
	private ToggleButton mButtonSwitch, mButtonFlashLight, mButtonMake;
	private int mCameraCount;
	/**
	 * Volatile because the main thread writes it (DelayStopRecording, onDestroy) while the timer
	 * thread in run reads it.
	 */
	private volatile boolean mIsStop;


	/**
	 * 屏幕唤醒
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.videorecord);
		mCameraCount = Camera.getNumberOfCameras();
		// With no camera only the dialog is shown; the views and the surface callback are never
		// set up, so mp4Stream stays null.
		if (mCameraCount == 0) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_camera_not_detected);

		} else {
			/**
			 * 照相机 界面控件初始化管理
			 */
			mSurfaceView = (SurfaceView) findViewById(R.id.videorecord_camera);
			mImageFrame = (RecyclingImageView) findViewById(R.id.videorecord_frame);
			mTextTimer = (TextView) findViewById(R.id.videorecord_timer);
			mTextTimer.setVisibility(View.GONE);

			mButtonMake = (ToggleButton) findViewById(R.id.videorecord_make);
			mButtonMake.setOnClickListener(this);

			mButtonSwitch = (ToggleButton) findViewById(R.id.videorecord_switch);
			// One camera: the switch stays unchecked and hidden, so every camera-id choice
			// resolves to the back camera. Several: it starts checked, selecting camera 1.
			if (mCameraCount == 1) {
				mButtonSwitch.setChecked(false);
				mButtonSwitch.setVisibility(View.GONE);

			} else {
				mButtonSwitch.setChecked(true);
				mButtonSwitch.setOnClickListener(this);

			}

			mButtonFlashLight = (ToggleButton) findViewById(R.id.videorecord_flashlight);
			mButtonFlashLight.setOnClickListener(this);

			mButtonPlay = (Button) findViewById(R.id.videorecord_play);
			mButtonPlay.setOnClickListener(this);

			mButtonDone = (Button) findViewById(R.id.videorecord_done);
			mButtonDone.setOnClickListener(this);

			mButtonRemk = (Button) findViewById(R.id.voicemake_remake);
			mButtonRemk.setOnClickListener(this);

			mSurfaceHolder = mSurfaceView.getHolder();
			// 设置Surface类型
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// The surface callback creates or tears down the stream. A new surface starts the
					// preview too, unless the made clip is shown; reRecord starts it then.
					stopRecording();
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					initCamera();
					if (mButtonMake.getVisibility() == View.VISIBLE) {
						starPreview();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 唤醒屏幕
		try {
			// A full wake lock keeps the screen on while the activity is started; it is released
			// in onStop, and any failure to get it is ignored.
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK,getPackageName());
			mWakeLock.acquire();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		// The stream is released before the wake lock. The release is wrapped because mWakeLock
		// may be null if acquiring it failed.
		stopRecording();
		super.onStop();

		try {
			mWakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// REQUEST_CODE_CLICK_FINISH_RECORD：OrderFinishActivity 的请求码
		if (Activity.RESULT_OK == resultCode && UserCommon.REQUEST_CODE_CLICK_FINISH_RECORD == requestCode) {
			// Passes the OK result on to this activity's own caller.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/***
	 * 按当前时间创建照片、视频文件
	 */
	private void initFile() {
		// The photo and video share one base name at second precision, so two recordings started
		// in the same second get the same names.
		String nowtimestr = DateTime.now().toString("yyyyMMddHHmmss");
		mPhotoFile = new File(
				GlobalApplication.getInstance().getAppCfg().getPhotoDirectory(),
				nowtimestr + ".jpg");
		mVideoFile = new File(
				GlobalApplication.getInstance().getAppCfg().getVideoDirectory(),
				nowtimestr + ".mp4");
	}


	/**
	 * 响应按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videorecord_switch:
			rePreview();
			break;
			// 回放功能
		case R.id.videorecord_play:
			// Play and done hand over the files from the last startRecording; these buttons are
			// only made visible after a recording has stopped.
			GlobalCurrentData.setVideoFile(mVideoFile);
			GlobalCurrentData.setImageFile(mPhotoFile);
			IntentCommon.startReOrderToFront(this, VideoPlayActivity.class);
			break;
			// 重制视频采集
		case R.id.voicemake_remake:
			reRecord();
			break;
		case R.id.videorecord_done:
			GlobalCurrentData.setVideoFile(mVideoFile);
			GlobalCurrentData.setImageFile(mPhotoFile);
			IntentCommon.startForResult(this, OrderFinishActivity.class, UserCommon.REQUEST_CODE_CLICK_FINISH_RECORD);
			break;
		case R.id.videorecord_make:
			// The toggle has already flipped when the click arrives, so checked means start and
			// unchecked means stop.
			makeOrStop(mButtonMake.isChecked());
			break;
		default:
			break;
		}
	}

	private void makeOrStop(boolean isMake) {
		if (isMake) {
			// 开始录制
			mButtonMake.setVisibility(View.VISIBLE);
			mImageFrame.setVisibility(View.GONE);
			mButtonPlay.setVisibility(View.GONE);
			mButtonDone.setVisibility(View.GONE);
			mButtonRemk.setVisibility(View.GONE);
			mButtonSwitch.setVisibility(View.GONE);
			this.startRecording();

		} else {
			// 停止录制
			new DelayStopRecording().execute();
		}
	}

	/**
	 * 重新录制
	 */
	private void reRecord() {
		// The switch returns only when more than one camera exists.
		mButtonSwitch.setVisibility(mCameraCount > 1 ? View.VISIBLE : View.GONE);
		mButtonMake.setVisibility(View.VISIBLE);
		mButtonDone.setVisibility(View.GONE);
		mButtonRemk.setVisibility(View.GONE);
		mImageFrame.setVisibility(View.GONE);
		mButtonPlay.setVisibility(View.GONE);

		// The surface still exists here, so surfaceCreated will not fire; a new stream and preview
		// must be started directly, because stopRecording released the old one.
		initCamera();
		starPreview();
	}

	private void initCamera() {
		try {
			// Same id rule as starPreview and rePreview: checked gives 1, unchecked gives
			// CAMERA_FACING_BACK.
			mp4Stream = new Mp4StreamTest(
					mButtonSwitch.isChecked() ? 1 : Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
	}

	private void starPreview() {

		try {
			// The display rotation feeds both the preview orientation in VideoQuality (fixed
			// 320x240) and the camera rotation for the recorded file; both must be set before
			// prepare and start.
			int mOrientation = Utils.getDisplayRotation(this);
			int mDisplayOrientation = Utils.getDisplayOrientation(mOrientation,
					mButtonSwitch.isChecked() ? 1 : Camera.CameraInfo.CAMERA_FACING_BACK);
			// 配置视频Quality
			VideoQuality mQuality = new VideoQuality(320, 240,
					mDisplayOrientation);
			mp4Stream.setVideoQuality(mQuality);
			// 配置录制视频时的照相机旋转角度
			int RecordOrientation = Utils.getCameraRotation(
					mButtonSwitch.isChecked() ? 1 : Camera.CameraInfo.CAMERA_FACING_BACK,
					mOrientation);
			mp4Stream.setCameraRotation(RecordOrientation);
			// 设置预览界面
			mp4Stream.setPreviewDisplay(mSurfaceHolder);
			// 配置录制视频
			mp4Stream.prepare();
			// 启动视频及预览
			mp4Stream.start();
		} catch (IOException e) {
			// On failure the preview is not running, but mp4Stream stays set, so startRecording
			// would still proceed.
			Logggz.printStackTrace(e);

		}
	}

	private void rePreview() {
		// 切換摄像头时候，首先必须将当前预览停止，并释放Camera对象

		// Before the surface is created there is no stream; surfaceCreated then opens the camera
		// that the switch selects.
		if (mp4Stream == null) {
			return;
		}
		// The camera must be stopped before setCamera selects the other one; starPreview then
		// reconfigures rotation for the new id.
		mp4Stream.stopCamera();
		// 根据选择设置当前Camera对象
		mp4Stream.setCamera(
				mButtonSwitch.isChecked() ? 1 : Camera.CameraInfo.CAMERA_FACING_BACK);

		// 重新设置 预览、视频流
		starPreview();
	}

	/****************************************************************************************************
	 * 启动录制 只能在预览完成 调用
	 */
	public void startRecording() {

		// Does nothing before a stream exists. The timer thread starts first so START is queued
		// ahead of any recording work, and the photo path is set before startRecording so the
		// first frame lands in mPhotoFile.
		if (mp4Stream != null) {
			// 开始计时
			new Thread(this).start();
			/*** 初始化，录制时创建文件 */
			initFile();
			// 开启摄像头并保存第一张照片功能
			mp4Stream.shouldFirstTakePicture(true);
			mp4Stream.setFirstPictureLocation(mPhotoFile.getAbsolutePath());
			// 开始录像功能
			mp4Stream.startRecording(mVideoFile.getAbsolutePath());
		}

	}

	/**
	 * 结束录制
	 */
	private void stopRecording() {
		// Called from surfaceDestroyed, onStop, onDestroy and DelayStopRecording, so it can run
		// more than once on one stream; exceptions are only logged.
		try {
			if (mp4Stream != null) {
				mp4Stream.release();
				mp4Stream.stopCamera();
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	@Override
	public void onDestroy() {
		// Lets the timer thread leave its loop if a recording is still running.
		mIsStop = true;
		stopRecording();
		super.onDestroy();

	}

	// START：开始计时，STOP：结束计时，CLOCK：计时中
	private Handler mHandler = new Handler() {
		// The Handler is built without a Looper on the main thread, so these cases run on the UI
		// thread and can touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SF.What.START:
				mTextTimer.setVisibility(View.VISIBLE);
				mDateTime = DateTime.now();
				break;
			case SF.What.STOP:
				mTextTimer.setVisibility(View.GONE);
				// Stores element 0 of the elapsed time, the value the CLOCK case compares against
				// 61000, as the media track length.
				GlobalCurrentData
						.setMediaTracks(mDateTime.getMinuteSecondTime()[0]);
				break;
			case SF.What.CLOCK:

				long[] times = mDateTime.getMinuteSecondTime();
				// 视频长度超过61秒时自动停止录制
				if (times[0]>61000) {
					// Unchecking the toggle first keeps its state in line with the stop that
					// makeOrStop starts.
					mButtonMake.setChecked(false);
					makeOrStop(mButtonMake.isChecked());
				}else{
					String timerStr = StringFormat.getInteger2(times[1]) + ":"
							+ StringFormat.getInteger2(times[2]);
					mTextTimer.setText(timerStr);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void run() {
		// Cleared here so a new recording after an earlier stop loops again.
		mIsStop = false;
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.START));
		try {
			do {
				// The loop runs at least once, so at least one CLOCK follows START. After the flag
				// is set, the thread can take up to one 500 ms tick to notice it.
				Message msg = mHandler.obtainMessage(SF.What.CLOCK);
				// Ticks every 500 ms, so the mm:ss text is refreshed twice per displayed second.
				Thread.sleep(500);
				mHandler.sendMessage(msg);
			} while (!mIsStop);
		} catch (InterruptedException e) {
			Logggz.printStackTrace(e);
		}

		// Sent only after the loop ends. Handler messages keep their send order, so STOP is always
		// handled after START has set mDateTime.
		mHandler.sendMessage(mHandler.obtainMessage(SF.What.STOP));
	}

	/** 介绍：延迟结束录制视频 */
	private class DelayStopRecording extends
			AsyncTask<Integer, Integer, Integer> {
		/**
		 * Non-cancelable, so the user cannot act during the stop delay; it is dismissed in
		 * onPostExecute.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButtonMake.setVisibility(View.GONE);
			// The flag is set before the delay so the timer loop exits and sends STOP while the
			// stream is still open.
			mIsStop = true;
			mProgressDialog = DialogHelper.showProgressNoCancel(
					VideoMakeActivity.this,
					R.string.dialog_message_await_loading_no_cancel);

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Runs off the main thread, so the UI and handler keep working during the wait;
				// the result is unused.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				Logggz.printStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 结束录制并展示照片
			stopRecording();
			mImageFrame.setVisibility(View.VISIBLE);
			mImageFrame.setImageDrawable(Drawable.createFromPath(mPhotoFile.getAbsolutePath()));
			mButtonPlay.setVisibility(View.VISIBLE);

			mButtonDone.setVisibility(View.VISIBLE);
			mButtonRemk.setVisibility(View.VISIBLE);
			mProgressDialog.dismiss();
			mProgressDialog = null;

		}
	}

	/** 当前手机横竖屏幕状态 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation and keyboard state; the camera, preview and recording are
		// left unchanged.
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		Logggz.e("onConfigurationChanged(Configuration newConfig)",
				"onConfigurationChanged(Configuration newConfig) newConfig.orientation:" + newConfig.orientation);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
			Logggz.e("onConfigurationChanged(Configuration newConfig)", "当前为横屏， 在此处添加额外的处理代码 this.getResources().getConfiguration().orientation:" + this.getResources().getConfiguration().orientation);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
			Logggz.e("onConfigurationChanged(Configuration newConfig)", "当前为竖屏， 在此处添加额外的处理代码");
		}
		// 检测实体键盘的状态：推出或者合上
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			// 实体键盘处于推出状态
			Logggz.e("onConfigurationChanged(Configuration newConfig)", "实体键盘处于推出状态，在此处添加额外的处理代码");
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			// 实体键盘处于合上状态
			Logggz.e("onConfigurationChanged(Configuration newConfig)", "实体键盘处于合上状态，在此处添加额外的处理代码");
		}
	}

}
