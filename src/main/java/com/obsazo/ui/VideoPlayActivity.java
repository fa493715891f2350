/*
 * Plays a video full screen in a VideoView with a MediaController. initPlay chooses the source
 * from GlobalCurrentData: a media URL, the local recording, or the order's display media. URLs go
 * through NetworkFileHelper; a cached file plays at once, otherwise the file arrives through
 * onCallback. A loading dialog lasts until onPrepared or onError. Completion or any error finishes
 * the activity, and the playback position is kept across pause and resume.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.widget.DialogHelper;

import java.io.File;

import mobi.melviria.common.net.NetworkFileHelper;
import mobi.melviria.common.util.Logggz;

/**
 * 介绍：视频播放
 */
public class VideoPlayActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		NetworkFileHelper.NetworkFileCallback {

	private static final String TAG = VideoPlayActivity.class.getName();
	private NetworkFileHelper mNetworkFileHelper;
	private VideoView mVideoView;
	/**
	 * Saved in onPause and restored in onResume; it starts at 0.
	 */
	private int mPlayPosition;// 暂停时的播放位置
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplay);
		initView();
		initPlay();
	}

	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.videoplay_videoview);
		mVideoView.setMediaController(new MediaController(this));

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.requestFocus();
	}

	public void initPlay() {
		try {
            // A media URL takes priority. Without one, the order status chooses the source: 2
            // plays the local recording, 3 and 4 play the order's display media, other statuses
            // play nothing. The loading dialog is shown only where playback is requested, and it
            // is dismissed only from onPrepared or onError.
            String mUrl =GlobalCurrentData.getMediaUrl();
            if (mUrl!=null){
                startAysncShowByUrl(mUrl);
            }
            else{
                OrderItem mOrderItem=GlobalCurrentData.getOrder();
                if (mOrderItem!=null) {
                    switch (mOrderItem.status()) {
                        //已成交（制作中）
                        case OrderItem.Status.STATUS_PAYMENT:
                            if(GlobalCurrentData.getVideoFile()!=null) {
                                mVideoView.setVideoPath(GlobalCurrentData.getVideoFile().getAbsolutePath());
                                mVideoView.start();
                                mProgressDialog = DialogHelper.showProgress(this,
                                        R.string.dialog_message_await_loading);
                            }
                            break;
                        //已展示
                        case OrderItem.Status.STATUS_SHIPPED:
                            //已完成
                        case OrderItem.Status.STATUS_FINISH:
                            if (GlobalCurrentData.getOrder().getMediaDisplay() != null) {
                                startAysncShowByUrl(GlobalCurrentData.getOrder().getMediaDisplay());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
		} catch (Exception e) {
			Logggz.d(TAG, "e:"+e.getMessage());
			// Any exception while choosing or starting the source closes the player.
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the URL so the next player opened falls back to the order status.
		GlobalCurrentData.setMediaUrl(null);
		super.onDestroy();
		
	}
	
	private void startAysncShowByUrl(String url){
		mNetworkFileHelper = new NetworkFileHelper();
		mNetworkFileHelper.setNetworkFileCallback(this);
		// A non-null result is the cached file and plays at once. With null, playback waits for
		// onCallback, and the dialog shows in both cases.
		File cacheFile = mNetworkFileHelper.getFileForMd5ExtUrl(url);

		if (cacheFile != null) {
			mVideoView.setVideoPath(cacheFile.getAbsolutePath());
			mVideoView.start();
		}
		mProgressDialog = DialogHelper.showProgress(this,
				R.string.dialog_message_await_loading);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Seeks to the end before finishing.
		mVideoView.seekTo(mVideoView.getDuration());
		this.finish();

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		this.finish();
		// Returning true marks the error as handled, so VideoView neither shows its own error
		// dialog nor calls onCompletion.
		return true;
	}

	@Override
	public void onCallback(String md5exturl, File cacheFile) {
		// Starts playback of the file the helper delivers; the URL key is not used.
		mVideoView.setVideoPath(cacheFile.getAbsolutePath());
		mVideoView.start();
	}
	
	@Override
	protected void onPause() {
		// The position must be read before stopPlayback.
		mPlayPosition = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		super.onPause();
	}
	@Override
	protected void onResume() {
	    mVideoView.seekTo(mPlayPosition);
		super.onResume();
	}

}
