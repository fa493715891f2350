/*
 * Plays a video passed in the intent, either straight from a local path or, for a network URL,
 * from a cache file that a background thread fills while the VideoView plays it. The thread
 * resumes a partial download with a Range header and shares readSize, mediaLength, isready,
 * iserror and mVideoCacheFile with the main thread. It signals progress through mHandler:
 * CACHE_VIDEO_READY once enough bytes exist, CACHE_VIDEO_UPDATE as more arrive, and
 * CACHE_VIDEO_END at the end of the stream; the handler then opens or reopens the file. Player
 * errors pause playback and wait for more data, and onDestroy sets isdestroyed, which stops both
 * the download loop and the handler.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.melviria.common.io.FileHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

public class VideoPlayProActivity extends BaseActivity {

	/**
	 * Intent extra holding the video URL or path; when it is missing, init finishes the activity.
	 */
	public final static String ARGS_VIDEO_WEBSVR_URL = "args_video_websvr_url";
	public final static String ARGS_VIDEO_CACHE_FILE = "args_video_cache_file";

	/**
	 * Message codes for mHandler: a once-a-second cache label refresh, the first start from the
	 * cache, a reopen after an error, and the end of the download.
	 */
	private static final int VIDEO_STATE_UPDATE = 0;
	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	/**
	 * 缓存区大小1MB
	 */
	private static final int BUFF_READY_SIZE = 256 * 0x400 * 4;
	/**
	 * 16 KiB. Once playback has started, an update is sent after each (errorCnt + 1) × 16 KiB of
	 * new data, so every player error widens the step; after 2 errors it is 48 KiB.
	 */
	private static final int BUFF_CACHE_SIZE = 16 * 0x400;

	private VideoView mVideoView;
	private ProgressDialog progressDialog = null;
	private MediaController mMediaController;
	private String mVideoWebSvrFileUrl;
	private File mVideoCacheFile;
	/**
	 * Set by onPause so that the next onPrepared restores the position without starting playback;
	 * it is cleared after that single use.
	 */
	private boolean isstop = false;
	private TextView mTextView;

	/**
	 * isready is set on the main thread when the cache first starts playing; the download thread
	 * reads it to choose between the 1 MiB and the 16 KiB thresholds.
	 */
	private boolean isready = false;
	private boolean iserror = false;
	/**
	 * Volatile because the download thread polls it between reads.
	 */
	private volatile boolean isdestroyed = false;

	private int errorCnt = 0;

	/**
	 * Playback position in milliseconds; onPrepared seeks here after every reopen of the file.
	 */
	private int mPlayPosition = 0;

	/**
	 * Expected final size of the cache file, which is the bytes already cached plus
	 * Content-Length, or Long.MAX_VALUE when the length is unknown; the download thread writes it
	 * and the handler reads it.
	 */
	private long mediaLength = 0;
	private long readSize = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 在这里处理使用者从直向改成横向的动作
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 在这里处理使用者从横向改成直向的动作
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplaypro);
		findViews();
		init();
		playvideo();
	}

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.videoplaypro_videoview);
		mTextView = (TextView) findViewById(R.id.videoplaypro_textview);
	}

	private void init() {
		mVideoWebSvrFileUrl = getIntent().getStringExtra(ARGS_VIDEO_WEBSVR_URL);
		if (mVideoWebSvrFileUrl == null) {
			finish();
		} else {
			mMediaController = new MediaController(this);
			mVideoView.setMediaController(mMediaController);
			// 视频准备事件
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(final MediaPlayer mediaPlayer) {
					dismissProgressDialog();
					mVideoView.seekTo(mPlayPosition);
					if (!isstop) {
						mediaPlayer.start();
					}
					isstop = false;
				}
			});
			// 视频播放完成事件
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(final MediaPlayer mediaPlayer) {
					mPlayPosition = 0;
					mVideoView.pause();
				}
			});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				// Returning true marks the error as handled, so VideoView raises neither its own
				// dialog nor the completion callback. If the download is finished, the file is
				// reopened at once; otherwise the position is saved and a loading dialog waits for
				// an update message.
				public boolean onError(final MediaPlayer mp, final int what, final int extra) {
					iserror = true;
					errorCnt++;
					if (isready && readSize >= mediaLength) {
						mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
					} else {
						mPlayPosition = mVideoView.getCurrentPosition();
						mVideoView.pause();
						showProgressDialog();
					}
					return true;
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgressDialog() {
		// Posting to the handler lets this be called from the listeners and from the download
		// thread; the null check keeps it to one dialog.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = DialogHelper.showProgress(VideoPlayProActivity.this, R.string.toast_loadding_pro);

				}
			}
		});
	}

	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Final cache name built from the URL hash and extension; partial downloads use the "tmp"
	 * prefixed name below, and a rename marks completion.
	 */
	public File getFileForMd5ExtUrl(final String url) {
		return new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory(), FileHelper.getUrl2MD5FileName(url)
				+ FileHelper.getFileExtName(url));
	}

	public File getTempForMd5ExtUrl(final String url) {
		return new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory(), "tmp" + FileHelper.getUrl2MD5FileName(url)
				+ FileHelper.getFileExtName(url));
	}

	private void playvideo() {
		// Non-network paths are played directly with no caching.
		if (!URLUtil.isNetworkUrl(mVideoWebSvrFileUrl)) {
			mVideoView.setVideoPath(mVideoWebSvrFileUrl);
			mVideoView.start();
		} else {
			showProgressDialog();
			new Thread(new Runnable() {

				@Override
				public void run() {
					FileOutputStream out = null;
					InputStream is = null;
					try {
						mVideoCacheFile = getFileForMd5ExtUrl(mVideoWebSvrFileUrl);
						// A completed cache file skips the download entirely and is played through
						// the CACHE_VIDEO_READY sent further down.
						if (!mVideoCacheFile.exists()) {
							mVideoCacheFile = getTempForMd5ExtUrl(mVideoWebSvrFileUrl);
							if (!mVideoCacheFile.exists()) {
								mVideoCacheFile.getParentFile().mkdirs();
								mVideoCacheFile.createNewFile();
							} else {
								mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
							}

							// Resumes from the cached length; with 300000 bytes already in the
							// file, the request asks for "bytes=300000-".
							readSize = mVideoCacheFile.length();
							out = new FileOutputStream(mVideoCacheFile, true);
							try {
								URL url = new URL(mVideoWebSvrFileUrl);
								HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
								httpConnection.setRequestProperty("User-Agent", "NetFox");
								// 断点续传：从已缓存的长度开始请求
								httpConnection.setRequestProperty("RANGE", "bytes=" + readSize + "-");
								is = httpConnection.getInputStream();
								// A full body instead of the requested range replaces the cached bytes.
								if (readSize > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
									out.close();
									out = new FileOutputStream(mVideoCacheFile, false);
									readSize = 0;
								}
								int contentLength = httpConnection.getContentLength();
								// An unknown length gives no total to compare against, so the file
								// is taken as complete at the end of the stream.
								if (contentLength == -1) {
									mediaLength = Long.MAX_VALUE;
								} else {
									// For example, 300000 cached bytes plus a Content-Length of
									// 700000 gives 1000000.
									mediaLength = readSize + contentLength;
								}
								byte[] buf = new byte[0x1000];
								int size = 0;
								long readyLastSize = 0;
								// Starts the cache percentage label, which reschedules itself
								// until it reaches 100.
								mHandler.sendEmptyMessage(VIDEO_STATE_UPDATE);
								while (true) {
									// Returning here still runs the finally block, which closes
									// both streams.
									if (isdestroyed) {
										return;
									}
									size = is.read(buf);
									if (size == -1) {
										break;
									}
									try {
										out.write(buf, 0, size);
										readSize += size;
									} catch (Exception e) {
										Logggz.printStackTrace(e);
										// Rethrown to the catch below, which closes the screen if
										// playback never started.
										throw e;
									}
									// When the expected total is reached, the temp file is renamed
									// to the final name; continue skips the threshold checks, and
									// the next read ends the loop.
									if (readSize == mediaLength) {
										File tagart = getFileForMd5ExtUrl(mVideoWebSvrFileUrl);
										mVideoCacheFile.renameTo(tagart);
										mVideoCacheFile = tagart;
										continue;
									}
									if (!isready) {
										// readyLastSize starts at 0, so a resumed file that
										// already holds more than 1 MiB triggers playback on the
										// first chunk read.
										if (readSize - readyLastSize > BUFF_READY_SIZE) {
											readyLastSize = readSize;
											mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
										}
									} else if (readSize - readyLastSize > (errorCnt + 1) * BUFF_CACHE_SIZE) {
										readyLastSize = readSize;
										mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
									}
								}
								// Without a known length, completion is only known here: the file
								// is renamed and mediaLength is set to the real size so the label
								// reaches 100 %.
								if (contentLength == -1) {
									File tagart = getFileForMd5ExtUrl(mVideoWebSvrFileUrl);
									mVideoCacheFile.renameTo(tagart);
									mVideoCacheFile = tagart;
									mediaLength = readSize;
								}
								mHandler.sendEmptyMessage(CACHE_VIDEO_END);
							} catch (Exception e) {
								Logggz.printStackTrace(e);
								// Nothing plays without data, so the screen closes instead of waiting.
								if (!isready) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											dismissProgressDialog();
											finish();
										}
									});
								}
							}
						} else {
							mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
						}
					} catch (Exception e) {
						// Errors creating or opening the cache file are only logged.
						Logggz.printStackTrace(e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		// The position is saved before stopPlayback releases the player, and isstop makes the next
		// onPrepared seek without starting.
		mPlayPosition = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		mVideoView.pause();
		isstop = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the download loop at its next check; removeCallbacksAndMessages(null) drops pending
		// refreshes and posted runnables.
		isdestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (isdestroyed) {
				return;
			}
			switch (msg.what) {
			case VIDEO_STATE_UPDATE:
				// For example, 500000 of 1000000 bytes gives 50; with the unknown length of
				// Long.MAX_VALUE, the value stays near 0 until the stream ends.
				double cachepercent = readSize * 100.0 / mediaLength * 1.0;
				if (mVideoView.isPlaying()) {
					mPlayPosition = mVideoView.getCurrentPosition();
					int duration = mVideoView.getDuration();
					duration = duration == 0 ? 1 : duration;
					@SuppressWarnings("unused")
					double percent = mPlayPosition * 100.0 / duration * 1.0;
				}

				String text;
				// Below 100 the label refreshes again in one second; at 100 it is cleared and the
				// loop stops.
				if (cachepercent < 100) {
					text = StringFormat.format(VideoPlayProActivity.this, R.string.format_videoplaypro_cache_label, (int) cachepercent);
					mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000L);
				} else {
					text = "";
				}
				mTextView.setText(text);
				break;
			case CACHE_VIDEO_READY:
				isready = true;
				// Plays the cache file while it may still be growing; onPrepared seeks to
				// mPlayPosition.
				mVideoView.setVideoPath(mVideoCacheFile.getAbsolutePath());
				mVideoView.start();
				break;
			case CACHE_VIDEO_UPDATE:
				if (iserror) {
					// Reopens the grown file after an error; onPrepared seeks back to the saved
					// position.
					mVideoView.setVideoPath(mVideoCacheFile.getAbsolutePath());
					mVideoView.start();
					iserror = false;
				}
				break;
			case CACHE_VIDEO_END:
				// A video shorter than BUFF_READY_SIZE was never started: it starts once whole.
				if (iserror || !isready) {
					mVideoView.setVideoPath(mVideoCacheFile.getAbsolutePath());
					mVideoView.start();
					iserror = false;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
