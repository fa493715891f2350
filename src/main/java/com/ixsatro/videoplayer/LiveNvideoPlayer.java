/*
 * Connects a LiveActivity's layout to a StreamingPlayer. onCreate must run first: it looks up the
 * views, creates the player inside the live_activity_nvideo_player frame and installs the
 * listener. The activity's lifecycle calls go to pause, stop and onDestroy. startPlayback stores a
 * URL and plays it as live, using the external storage root as the cache path, and onResume
 * replays that stored URL. The inner listener hides the program background and loading indicator
 * once playing starts, and calls play again after a connection failure.
 */
package com.ixsatro.videoplayer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obsazo.android.R;
import com.obsazo.live.ui.activity.LiveActivity;
import com.ixsatro.streamingplayer.StreamingPlayer;
import com.ixsatro.streamingplayer.StreamingPlayerListener;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class LiveNvideoPlayer {

	public static final String TAG = "MainPlayerActivity";

	private static final String TAG_PROGRESS = TAG + "_PROGRESS";

	public static final String ARGS_PATH = "path";

	public static final String ARGS_MODE = "playmode";

	public static final int PLAYMODE_FILE = 1;

	public static final int PLAYMODE_STREAM = 2;

	private LiveActivity mLiveActivity;

	/**
	 * When true, the first onPlaying callback pauses the player and clears the flag; onResume
	 * resets it to false.
	 */
	private boolean mPauseOnLoaded = false;

	private RelativeLayout mControlPannel;

	private FrameLayout videoFrame = null;

	private boolean mCanSeek = true;

	private boolean mDragging;

	// a long time
	private long mResumeTime;

	private int mPlayMode = PLAYMODE_STREAM;

	private StreamingPlayer mStreamingPlayer = null;

	private boolean bFirstPlay = false;

	private String mVideoUrl;

	/**
	 * Passed as the live flag on every play call in this class.
	 */
	private boolean isLive = true;// tag whether is video on play or live;

	private ImageView iv_program_bg = null;

	/**
	 * Static, so one settings object with its defaults is shared by every instance.
	 */
	public static SettingOption mSettingOption = new SettingOption();
	// Player Info
	private Button live_layout_videolayer_back;
	private Button live_layout_videolayer_share;
	private TextView live_layout_videolayer_title;
	private ToggleButton live_layout_videolayer_barrageswitch;
	private TextView live_layout_videolayer_infoleft, live_layout_videolayer_inforigh;
	RelativeLayout live_layout_videolayer_titlebar;
	RelativeLayout live_layout_videolayer_statebar;

	/**
	 * Must come before any other method, since they use the views and the player created here.
	 */
	public void onCreate(LiveActivity liveActivity) {
		mLiveActivity = liveActivity;
		initNVideoViews();
		mResumeTime = 0;
	}

	public void onResume() {
		mPauseOnLoaded = false;
		// Replays only when a URL was stored earlier; startPlayback also skips whitespace-only
		// URLs.
		if (mVideoUrl != null && !mVideoUrl.equals(""))
			startPlayback();
	}

	/**
	 * 
	 * @return true if is playing
	 */
	public boolean isPlaying() {
		// Null-safe, so it returns false once onDestroy or onDestroyOnUIThread has dropped the
		// player.
		return mStreamingPlayer != null ? mStreamingPlayer.isPlaying() : false;
	}

	/**
	 * 
	 * @return the streaming player
	 */
	public StreamingPlayer getVideoView() {
		return mStreamingPlayer;
	}

	public void onPause() {
		if (mStreamingPlayer != null) {
			mStreamingPlayer.pause();
		}
	}

	public void onStop() {
		if (mStreamingPlayer != null) {
			mStreamingPlayer.stop();
		}
	}

	/**
	 * Calls stop before onDestroy, which stops again. After the player is nulled, onPause and
	 * onStop do nothing.
	 */
	public void onDestroyOnUIThread() {
		if (mStreamingPlayer != null) {
			mStreamingPlayer.stop();
			mStreamingPlayer.onDestroy();
			mStreamingPlayer = null;
		}
	}

	public void onDestroy() {
		if (mStreamingPlayer != null) {
			mStreamingPlayer.onDestroy();
			mStreamingPlayer = null;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initNVideoViews() {

		videoFrame = (FrameLayout) mLiveActivity
				.findViewById(R.id.live_activity_nvideo_player);

		// The player adds its own render view into videoFrame.
		mStreamingPlayer = new StreamingPlayer(mLiveActivity,
				videoFrame);

		mStreamingPlayer
				.setStreamingPlayerListener(new MyStreamPlayerLisner());

		// Mode 1 is also applied again after each play in startPlayback.
		mStreamingPlayer.setViewRatio(1);

		mControlPannel = (RelativeLayout) mLiveActivity.findViewById(R.id.live_activity_nvideo_control);
		
		iv_program_bg = (ImageView) mLiveActivity
				.findViewById(R.id.iv_program_bg_normal);
		
		live_layout_videolayer_title = (TextView) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_title);
		live_layout_videolayer_back = (Button) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_back);
		live_layout_videolayer_share = (Button) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_share);
		live_layout_videolayer_barrageswitch = (ToggleButton) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_barrageswitch);
		live_layout_videolayer_infoleft = (TextView) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_infoleft);
		live_layout_videolayer_inforigh = (TextView) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_inforigh);
		live_layout_videolayer_titlebar = (RelativeLayout) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_titlebar);

		live_layout_videolayer_statebar = (RelativeLayout) mLiveActivity
				.findViewById(R.id.live_layout_videolayer_statebar);
		
		// The activity itself handles clicks for back, share and the barrage toggle.
		live_layout_videolayer_back.setOnClickListener(mLiveActivity);
		live_layout_videolayer_share.setOnClickListener(mLiveActivity);
		live_layout_videolayer_barrageswitch.setOnClickListener(mLiveActivity);

	}

	public boolean isShowBarrage() {
		return live_layout_videolayer_barrageswitch.isChecked();
	}

	/**
	 * Reports position 0 to the activity and returns it; if there is no player, it returns 0
	 * without reporting.
	 */
	private int setProgress() {
		if (mStreamingPlayer == null)
			return 0;

		int position = 0;
		int duration = 0;

		duration = (int) mStreamingPlayer.getDuration();

		mLiveActivity.updatePlaytime(position);

		return position;
	}

	public void setNvideoTitle(String title) {
		live_layout_videolayer_title.setText(title);
	}

	/**
	 * INVISIBLE and GONE both count as not showing.
	 */
	public boolean controlsIsShowing() {
		if (mControlPannel.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	private void stopLoadingAnimation() {
		mLiveActivity.postVideoPlayProgressBarVisibility(View.GONE);
	}

	public void showControls(boolean value) {
		// INVISIBLE keeps the panel's layout space while hidden.
		int visibility = value ? View.VISIBLE : View.INVISIBLE;
		mControlPannel.setVisibility(visibility);
	}

	public View getControlPannel() {
		return mControlPannel;
	}

	private void showOverlay() {
		updateOverlayPausePlay();
	}

	private void updateOverlayPausePlay() {
		if (mStreamingPlayer == null)
			return;

		if (mStreamingPlayer.isPlaying()) {
		} else {
		}
	}

	private void showInfoLeft(String text) {
		live_layout_videolayer_infoleft.setVisibility(View.VISIBLE);
		live_layout_videolayer_infoleft.setText(text);
	}

	private void showInfoRigh(String text) {
		live_layout_videolayer_inforigh.setVisibility(View.VISIBLE);
		live_layout_videolayer_inforigh.setText(text);
	}

	private void fadeOutInfo() {
	}

	private void fadeOutInfoLeft() {
		// Fades out only if currently visible, then sets INVISIBLE either way.
		if (live_layout_videolayer_infoleft.getVisibility() == View.VISIBLE) {
			live_layout_videolayer_infoleft
					.startAnimation(AnimationUtils.loadAnimation(mLiveActivity,
							android.R.anim.fade_out));
		}
		live_layout_videolayer_infoleft.setVisibility(View.INVISIBLE);
	}

	private void fadeOutInfoRigh() {
		if (live_layout_videolayer_inforigh.getVisibility() == View.VISIBLE) {
			live_layout_videolayer_inforigh
					.startAnimation(AnimationUtils.loadAnimation(mLiveActivity,
							android.R.anim.fade_out));
		}
		live_layout_videolayer_inforigh.setVisibility(View.INVISIBLE);
	}

	private boolean canShowProgress() {
		// Needs a non-null player; after onDestroy this call would fail.
		return !mDragging && mStreamingPlayer.isPlaying();
	}

	public void startPlayback(String videoUrl) {
		mVideoUrl = videoUrl;
		startPlayback();
	}

	public void startPlayback() {
		// The loading indicator is shown before the URL check. onPlaying hides it through
		// stopLoadingAnimation.
		mLiveActivity.postVideoPlayProgressBarVisibility(View.VISIBLE);
		if (!StringUtil.isNullOrWhiteSpace(mVideoUrl)) {
			// The external storage root with a trailing slash becomes the cache argument to play.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/";
			// play returns early while already connecting or playing, so repeated calls don't
			// restart the stream.
			mStreamingPlayer.play(mVideoUrl, isLive, path);
			mStreamingPlayer.setViewRatio(1);
		}

	}

	private class MyStreamPlayerLisner implements StreamingPlayerListener {

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnected() {

		}

		@Override
		public void onBuffering(int percent) {

		}

		@Override
		public void onPlaying() {
			// The background image is changed through runOnUiThread, so it runs on the UI thread
			// whichever thread delivers this callback.
			mLiveActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					iv_program_bg.setVisibility(View.GONE);
				}
			});
			

			if (mPauseOnLoaded) {
				mPauseOnLoaded = false;
				mStreamingPlayer.pause();
			}

			// Hides the indicator through the activity's post method rather than touching the view
			// directly.
			stopLoadingAnimation();
			showOverlay();
			Logggz.d(TAG_PROGRESS, "VideoEventHander onVlcEventPlaying");
		}

		@Override
		public void onSeekFinished() {

		}

		@Override
		public void onSeekFailed() {

		}

		@Override
		public void onTimeout() {

		}

		@Override
		public void onReconnecting() {

		}

		@Override
		public void onConnectionFailed() {
			// Retries right away with the same URL. State 11 is neither connecting nor playing, so
			// play's guard lets this call through and every failure triggers another attempt.
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/";
			mStreamingPlayer.play(mVideoUrl, isLive, path);
		}

		@Override
		public void onStoppedByEOF() {

		}

		@Override
		public void onStoppedByError() {

		}

		@Override
		public void onPlayTimeChanged(float second) {

		}
	}
}
