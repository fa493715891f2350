/*
 * Plays one video stream, whose URL and presenter details come from the launching intent, in a
 * screen with a connecting overlay, a control bar and a finish page. onCreate reads the extras,
 * then builds the views and starts the StreamingPlayer, then wires the click and seek listeners.
 * Player callbacks post their view updates to the UI thread to show the duration, the progress,
 * and which overlay is visible. The time between onResume and onStop is sent through
 * RequestHelper.reqFeedInfo, and onDestroy releases the player and nulls its field, which the
 * posted callbacks check.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.dialog.StarIntroDialog;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.Utils;
import com.obsazo.widget.PercentageLayout;
import com.ixsatro.streamingplayer.StreamingPlayer;
import com.ixsatro.streamingplayer.StreamingPlayerListener;

import mobi.melviria.common.util.Logggz;

public class VideoPlayerActivity extends Activity implements OnClickListener {
	private StreamingPlayer mStreamingPlayer = null;
	private FrameLayout videoLayout = null;
	private Button btn_video_exit, btn_video_play_pause, btn_video_share;
	private Uri uri;
	private TextView tv_video_currenttime, tv_video_duration;
	private SeekBar seekbar_vidoe;
	private Utils utils;
	private String videoUrl = null;
	private boolean isPlaying = false;
	private RecyclingImageView iv_head, iv_presenter_big,
			iv_connect_page;
	RecyclingImageView iv_head_big;
	RelativeLayout rl_finish_page;
	private RelativeLayout rl_connect_page;
	private String userName, headUrl, livename, cover;
	private boolean isDestroyed = false;
	private ImageView iv_shadom1, iv_shadom2;
	private boolean isBuffering = false;
	private String mStarId = "";
	TextView tv_finish_name, tv_finish_time;
	private TextView tv_username;
	private boolean isFirstIn = true;
	private PercentageLayout pl_parent, pl_control;
	protected static final int PROGRESS = 0;
	private boolean isHide = false;
	private int startTime;
	private int programmeid;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads userName, headUrl and videoUrl to fill views and
		// to start playback.
		initData();
		initView();

		// Must come after initView, because the buttons, seek bar and pl_parent it binds are only
		// assigned there; called earlier they would be null.
		setListener();
	}

	private void initData() {
		utils = new Utils();
		mStarId = getIntent().getStringExtra("starid");
		userName = getIntent().getStringExtra("username");
		headUrl = getIntent().getStringExtra("headurl");
		videoUrl = getIntent().getStringExtra("url");
		programmeid = getIntent().getIntExtra("programmeid", -1);
		cover = getIntent().getStringExtra("cover");
		livename = getIntent().getStringExtra("livename");
		Logggz.d("playerlog", "新播放器地址" + videoUrl);

	}

	private void setListener() {
		btn_video_exit.setOnClickListener(mClickListener);
		btn_video_play_pause.setOnClickListener(mClickListener);
		pl_parent.setOnClickListener(this);
		seekbar_vidoe.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logggz.d("playertest",
						"停止的时候seekBar的进度" + seekBar.getProgress());
				// The seek bar's max is the duration in whole seconds (set in onConnected), so the
				// progress is passed to seek as seconds. The label needs milliseconds, so progress
				// 75 becomes 75000 for stringForTime.
				mStreamingPlayer.seek(seekBar.getProgress());
				tv_video_currenttime.setText(Utils.stringForTime(seekBar
						.getProgress() * 1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logggz.d("playertest", "拖动到的进度" + seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		btn_video_share.setOnClickListener(mClickListener);

	}

	private void initView() {
		setContentView(R.layout.activity_videoplayer);
		// Keeps the display awake while this window is shown, so long playback is not cut off by
		// the screen timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.live_pic_small).setOnClickListener(this);
		iv_shadom1 = (ImageView) findViewById(R.id.iv_shadom);
		iv_shadom1.clearAnimation();
		iv_shadom1.startAnimation(AnimationUtils
				.loadAnimation(this, R.anim.new_live_connect_translate));
		iv_shadom2 = (ImageView) findViewById(R.id.iv_shadom2);
		iv_shadom2.clearAnimation();
		iv_shadom2.startAnimation(AnimationUtils
				.loadAnimation(this, R.anim.new_live_connect_translate2));
		iv_head_big = (RecyclingImageView) findViewById(R.id.iv_head_big);
		iv_head_big.loadUrl(headUrl,
				ImageLoaderOptionsHelper.getNewLivePic(R.drawable.df_head48_m));
		rl_finish_page = (RelativeLayout) findViewById(R.id.rl_finish_page);
		tv_finish_name = (TextView) findViewById(R.id.live_name);
		tv_finish_time = (TextView) findViewById(R.id.tv_video_time);
		tv_finish_name.setText("你好，我是" + userName);
		findViewById(R.id.btn_resee).setOnClickListener(this);
		tv_username = (TextView) findViewById(R.id.tv_name);
		tv_username.setText(userName);
		iv_head = (RecyclingImageView) findViewById(R.id.live_pic_small);
		iv_head.loadUrl(headUrl,
				ImageLoaderOptionsHelper.getNewLivePic(R.drawable.df_head48_m));
		pl_parent = (PercentageLayout) findViewById(R.id.pl_parent);
		pl_control = (PercentageLayout) findViewById(R.id.pl_control);

		// Connecting page stays visible until playback starts
		rl_connect_page = (RelativeLayout) findViewById(R.id.rl_connect_page);
		rl_connect_page.setVisibility(View.VISIBLE);
		videoLayout = (FrameLayout) findViewById(R.id.videoView);
		mStreamingPlayer = new StreamingPlayer(this, videoLayout);
		mStreamingPlayer.setStreamingPlayerListener(new MyStreamPlayer());
		// Playback starts here, before the buttons and seek bar are looked up, so listener
		// callbacks can arrive while onCreate is still running.
		mStreamingPlayer.play(videoUrl, false, Environment
				.getExternalStorageDirectory().getPath() + "/");
		// The ratio is set again after every play call, including the replay in onClick.
		mStreamingPlayer.setViewRatio(1);

		btn_video_exit = (Button) findViewById(R.id.btn_video_exit);
		btn_video_play_pause = (Button) findViewById(R.id.btn_video_play_pause);
		tv_video_currenttime = (TextView) findViewById(R.id.tv_video_currenttime);

		seekbar_vidoe = (SeekBar) findViewById(R.id.seekbar_vidoe);
		((TextView) findViewById(R.id.finish_live_name)).setText(userName + "");
		tv_video_duration = (TextView) findViewById(R.id.tv_video_duration);
		iv_presenter_big = (RecyclingImageView) findViewById(R.id.iv_presenter_big);
		iv_presenter_big.loadUrl(headUrl,
				ImageLoaderOptionsHelper.getNewLivePic(R.drawable.df_head48_m));
		iv_connect_page = (RecyclingImageView) findViewById(R.id.iv_connect_page);
		btn_video_share = (Button) findViewById(R.id.btn_video_share);
	}

	/**
	 * Handles exit, play/pause and share. The activity's own onClick handles the tap on pl_parent,
	 * the replay button and the presenter avatar.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_video_exit:
				GlobalApplication.setActivity(null);
				finish();
				break;
			case R.id.btn_video_play_pause:
				// isPlaying is flipped on every press, whichever branch of onPlayPause ran, so it
				// can drift from the player's real state.
				onPlayPause();
				isPlaying = !isPlaying;
				break;
			case R.id.btn_video_share:
				ShareDialog dialog = new ShareDialog();
				dialog.showDialog(VideoPlayerActivity.this, userName, livename,
						cover, programmeid, 0, "0", null, true);
				Logggz.e("uilog", programmeid + "");
				break;
			}
		}
	};

	protected void onResume() {
		super.onResume();
		GlobalApplication.setActivity(this);
		// The same time conversion runs in onStop, so their difference measures one visible
		// session in the unit getMill returns. Each resume starts a new session.
		startTime = Utils.getMill(Utils.getTime2(System.currentTimeMillis() / 1000 + ""));
		if (mStreamingPlayer != null) {
			// Also runs on the first resume, right after play in onCreate, and always shows the
			// pause icon.
			mStreamingPlayer.resume();
			btn_video_play_pause.setBackgroundResource(R.drawable.liverstream_ico_pause);

		}
	}

	protected void onPause() {
		super.onPause();
		// No null check is needed here because the field is only nulled in onDestroy, which runs
		// after onPause. The pause branch of onPlayPause also swaps in the replay icon.
		if (mStreamingPlayer.isPlaying()) {
			onPlayPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.setActivity(this);
		int endTime = Utils.getMill(Utils.getTime2(System.currentTimeMillis() / 1000 + ""));
		int totalTime = endTime - startTime;
		// One report per stop, passing type 2 and the session length. Its reply is only logged by
		// FeedInfoCallback.
		RequestHelper.reqFeedInfo(this, programmeid, totalTime, 2, new FeedInfoCallback());
	}

	/**
	 * Paused is tested before playing, so a paused player resumes. A finished player only gets its
	 * icon reset and is not restarted; replay goes through btn_resee.
	 */
	private void onPlayPause() {
		if (mStreamingPlayer.isPaused()) {
			mStreamingPlayer.resume();
			btn_video_play_pause
					.setBackgroundResource(R.drawable.liverstream_ico_pause);
		} else if (mStreamingPlayer.isPlaying()) {
			mStreamingPlayer.pause();
			btn_video_play_pause
					.setBackgroundResource(R.drawable.liverstream_ico_replay);
		} else if (mStreamingPlayer.isFinished()) {
			btn_video_play_pause
					.setBackgroundResource(R.drawable.liverstream_ico_pause);
		}
	}

	/**
	 * Callbacks that change views wrap the change in runOnUiThread. The callbacks with empty
	 * bodies ignore their events.
	 */
	private class MyStreamPlayer implements StreamingPlayerListener {

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// onDestroy nulls the player, and a runnable posted just before that could
					// otherwise hit a null reference.
					if (mStreamingPlayer == null) {
						return;
					}
					// The duration is a float in seconds. For 90.5, the labels get 90500 ms, while
					// the seek bar max below truncates to 90.
					int totalTime = (int) (mStreamingPlayer.getDuration() * 1000);
					Logggz.d("playerlog",
							"视频时长" + mStreamingPlayer.getDuration() + "---"
									+ totalTime);
					tv_video_duration.setText(Utils.stringForTime(totalTime));
					tv_finish_time.setText("节目时长  "
							+ Utils.stringForTime(totalTime));
					seekbar_vidoe
							.setMax((int) mStreamingPlayer.getDuration());
					handler.sendEmptyMessage(PROGRESS);
				}
			});

		}

		@Override
		public void onBuffering(int percent) {

		}

		@Override
		public void onPlaying() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The connecting overlay shown in initView stays up until the player reports
					// it is playing.
					rl_connect_page.setVisibility(View.GONE);
				}
			});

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

		}

		@Override
		public void onStoppedByEOF() {
			Logggz.d("anrtest", "播放结束onStoppedByEOF");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The finish page holds the replay button, and onClick hides it again when
					// that button is tapped.
					rl_finish_page.setVisibility(View.VISIBLE);
				}
			});

		}

		@Override
		public void onStoppedByError() {
			Logggz.d("anrtest", "播放结束onStoppedByError");

		}

		@Override
		public void onPlayTimeChanged(final float currentTime) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv_video_currenttime
							.setText(Utils.stringForTime((int) (currentTime * 1000)));
					// Progress is truncated to whole seconds to match the seek bar max set in
					// onConnected.
					seekbar_vidoe.setProgress((int) currentTime);
					// Exact float equality: the finish page shows only when a reported time equals
					// the duration, for example 90.5 against 90.5. onStoppedByEOF can show it as
					// well.
					if (mStreamingPlayer != null
							&& currentTime == mStreamingPlayer.getDuration()) {
						rl_finish_page.setVisibility(View.VISIBLE);
					}
				}
			});

		}

	}

	private class FeedInfoCallback extends BaseResultCallback<String> {
		@Override
		public void success(String result) {
			Logggz.e("uilog", "feed_info" + result);
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy and before the player is released.
		isDestroyed = true;
		super.onDestroy();
		if (mStreamingPlayer != null) {
			// The player is released and then nulled, so the null checks in the posted callbacks
			// see that it is gone.
			mStreamingPlayer.onDestroy();
			mStreamingPlayer = null;
			Logggz.d("playerlog", "destroy streamplayer");
		}
	}

	/**
	 * Returns false when there is no active network, and otherwise the active network's
	 * availability.
	 */
	public boolean isConnectInternet() {
		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}

	private boolean netSataus;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		};
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pl_parent:
			// isHide starts false, so the first tap on the video area hides the controls and the
			// next tap shows them.
			if (isHide) {
				Logggz.e("uilog", "show");
				showControl();
				isHide = false;
			} else {
				Logggz.e("uilog", "hide");
				hideControl();
				isHide = true;

			}
			break;
		case R.id.btn_resee:
			rl_finish_page.setVisibility(View.GONE);
			if (mStreamingPlayer != null) {
				// Replays the same URL on the existing player instance, with the same arguments as
				// the first start.
				mStreamingPlayer.play(videoUrl, false, Environment
						.getExternalStorageDirectory().getPath() + "/");
				mStreamingPlayer.setViewRatio(1);
			}
			break;
		case R.id.live_pic_small:
			// Only logged-in users get the presenter dialog, and for anyone else the tap does
			// nothing.
			if (UserCommon.isLogged()) {
				StarIntroDialog dialog = new StarIntroDialog();
				Logggz.d("playerlog", "弹框传递的starid:" + mStarId);
				dialog.showDialog(this, mStarId);
			}
		}
	}

	protected void hideControl() {
		// INVISIBLE keeps the bar's layout space, so the views around it do not shift when it
		// hides.
		pl_control.setVisibility(View.INVISIBLE);
	}

	protected void showControl() {
		pl_control.setVisibility(View.VISIBLE);
	}
}
