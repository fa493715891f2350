/*
 * initPlay picks the audio source, either directly as a file or through the network file cache.
 * play replaces any earlier player and prepares the new one asynchronously. onPrepared starts
 * playback and the run() loop, which moves the seek bar every 500 ms, and dragging the bar seeks
 * the player. Completion or an error closes the screen. onPause and onResume pause and restart the
 * player, and onDestroy releases it.
 */
package com.obsazo.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.model.OrderItem;

import java.io.File;

import mobi.melviria.common.net.NetworkFileHelper;
import mobi.melviria.common.util.Logggz;

/**
 * 语音播放: 有语音地址时播放它(配图为 ImageUrl); 否则按订单状态播放本地录音(2)或订单的展示语音(3、4)
 */
public class VoicePlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, NetworkFileHelper.NetworkFileCallback,
		SeekBar.OnSeekBarChangeListener, Runnable {

	private static final String TAG = VoicePlayActivity.class.getName();

	private RecyclingImageView mImageView;
	private SeekBar mSeekBar;
	private MediaPlayer mPlayer;
	/**
	 * True only from onPrepared until the next release. onPause and onResume check it first
	 * because mPlayer may be null or still preparing.
	 */
	private boolean mPrepared;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voiceplay);
		setTitleBar(R.id.voiceplay_titlebar);
		mImageView = (RecyclingImageView) findViewById(R.id.voiceplay_image);
		mSeekBar = (SeekBar) findViewById(R.id.voiceplay_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		initPlay();
	}

	private void initPlay() {
		String mediaUrl = GlobalCurrentData.getMediaUrl();
		if (mediaUrl != null) {
			mImageView.loadUrl(GlobalCurrentData.getImageUrl(), ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
			startAysncShowByUrl(mediaUrl);
			return;
		}
		OrderItem order = GlobalCurrentData.getOrder();
		// With neither a media URL nor an order, nothing plays and the screen stays open.
		if (order == null) {
			return;
		}
		mImageView.loadUrl(order.getImageDisplay(), ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
		switch (order.status()) {
		// 已成交（制作中）: 播放刚录的语音
		case OrderItem.Status.STATUS_PAYMENT:
			if (GlobalCurrentData.getVoiceFile() != null) {
				play(GlobalCurrentData.getVoiceFile());
			}
			break;
		// 已展示、已完成
		case OrderItem.Status.STATUS_SHIPPED:
		case OrderItem.Status.STATUS_FINISH:
			if (order.getMediaDisplay() != null) {
				startAysncShowByUrl(order.getMediaDisplay());
			}
			break;
		default:
			break;
		}
	}

	/** 有缓存时立即播放, 否则下载完成后在 onCallback 中播放 */
	private void startAysncShowByUrl(String url) {
		NetworkFileHelper networkFileHelper = new NetworkFileHelper();
		networkFileHelper.setNetworkFileCallback(this);
		File cacheFile = networkFileHelper.getFileForMd5ExtUrl(url);
		if (cacheFile != null) {
			play(cacheFile);
		}
	}

	private void play(File file) {
		// Releasing first keeps one player at a time and stops the progress loop, so a later play,
		// such as from onCallback, replaces an earlier one.
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Logggz.e(TAG, "play failed: " + e.getMessage());
			// A source that cannot be set closes the screen.
			finish();
		}
	}

	@Override
	public void onCallback(String md5ExtUrl, File file) {
		// A callback for a file that does not exist is ignored.
		if (file.exists()) {
			play(file);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Duration and current position are both in milliseconds, so the bar's max and progress
		// share units.
		mSeekBar.setMax(mp.getDuration());
		mp.start();
		run();
	}

	/** 每 500 毫秒刷新进度 */
	@Override
	public void run() {
		// The loop ends by itself once playback stops, e.g. at completion or pause.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mSeekBar.setProgress(mPlayer.getCurrentPosition());
			mHandler.postDelayed(this, 500);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mSeekBar.setProgress(mSeekBar.getMax());
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser keeps run()'s own setProgress calls from seeking the player.
		if (fromUser && mPlayer != null) {
			mPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void releasePlayer() {
		mHandler.removeCallbacks(this);
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(this);
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts playback paused in onPause, along with the progress loop.
		if (mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
			run();
		}
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		// 清掉地址, 以后从订单打开时不再沿用
		GlobalCurrentData.setMediaUrl(null);
		super.onDestroy();
	}
}
