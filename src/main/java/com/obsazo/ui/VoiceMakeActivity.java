/*
 * Records a voice clip from the microphone into an AAC file, plays it back, and hands it to
 * OrderFinishActivity for submission. The class is its own click listener and its own Runnable. A
 * single run loop serves both recording and playback, choosing its mode on each pass by mIsPlay.
 * Every 100 ms it posts clock and volume messages to mHandler, and it also posts an automatic stop
 * when the maximum recording time is reached or playback has run for the recorded length. The
 * mIsMake and mIsPlay flags toggle each mode, and neither mode can start while the other is
 * active.
 */
package com.obsazo.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class VoiceMakeActivity extends BaseActivity implements Runnable, View.OnClickListener {

	/**
	 * Kept apart from the codes 1 and SF.What.CLOCK that the handler also uses.
	 */
	private final static int WHAT_PLAY_STOP = 123112;
	
	private MediaPlayer mPlayer = null;
	private MediaRecorder mMediaRecorder = null;

	/**
	 * mIsMake is true while recording and mIsPlay while playing back; mIsStop tells the run loop
	 * to exit after its current sleep.
	 */
	private boolean mIsMake;
	private boolean mIsPlay;
	private boolean mIsStop;

	private ImageView mImageVolume;
	private ProgressBar mProgressBar;
	private TextView mTextViewTime;

	private ToggleButton mButtonMake;
	private Button mButtonReMake;
	private Button mButtonSubmit;
	private Button mButtonPlay;

	/**
	 * Chosen once in init, so a re-recording writes to the same path.
	 */
	private File mVoiceFile;
	private DateTime mDateTime;
	/**
	 * Length of the last recording in the units of getMinuteSecondTime()[0]; it also bounds
	 * playback and sets the progress bar maximum.
	 */
	private long mRecordTimeLength;

	private static final String LOG_TAG = "AudioRecordTest";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicemake);
		setTitleBar(R.id.voicemake_titlebar);
		init();
	}

	private void init() {
		mImageVolume = (RecyclingImageView) findViewById(R.id.voicemake_volume);
		mTextViewTime = (TextView) findViewById(R.id.voicemake_time);
		mButtonMake = (ToggleButton) findViewById(R.id.voicemake_make);
		mButtonPlay = (Button) findViewById(R.id.voicemake_play);
		mButtonReMake = (Button) findViewById(R.id.voicemake_remake);
		mButtonSubmit = (Button) findViewById(R.id.voicemake_submit);
		mProgressBar = (ProgressBar) findViewById(R.id.voicemake_progress);
		mButtonMake.setOnClickListener(this);
		mButtonPlay.setOnClickListener(this);
		mButtonReMake.setOnClickListener(this);
		mButtonSubmit.setOnClickListener(this);
		mVoiceFile = getVoiceFile();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.voicemake_submit:
			// The file is stored in GlobalCurrentData before the next screen opens; that screen's
			// result is handled in onActivityResult.
			GlobalCurrentData.setVoiceFile(mVoiceFile);
			IntentCommon.startForResult(this, OrderFinishActivity.class, UserCommon.REQUEST_CODE_CLICK_FINISH_RECORD);
			break;
		// Only resets the screen; a new recording begins when the make button is pressed again.
		case R.id.voicemake_remake:
			mTextViewTime.setText(R.string.voicemake_time);
			mButtonMake.setVisibility(View.VISIBLE);
			mButtonReMake.setVisibility(View.GONE);
			mButtonSubmit.setVisibility(View.GONE);
			mButtonPlay.setVisibility(View.GONE);
			break;
		case R.id.voicemake_play:
			play();
			break;
		case R.id.voicemake_make:
			make();
			break;
		default:
			break;
		}
	}

	private void make() {
		if (!mIsPlay) {
			mProgressBar.setVisibility(View.VISIBLE);
			// Toggles, so the first call starts recording and the second stops it; the handler's
			// code 1 makes the second call when the time limit is reached.
			mIsMake = !mIsMake;
			if (mIsMake) {
				mProgressBar.setMax(SF.Count.RECORD_MAX_TIME);
				new Thread(this).start();
				startVioceMake();
			} else {
				mIsStop = true;
				GlobalCurrentData.setMediaTracks(mRecordTimeLength);
				// Unchecks the toggle for the automatic stop, where no click changed it.
				mButtonMake.setChecked(false);
				stopVioceMake();
				mImageVolume.setImageDrawable(null);
				// Clips under 1000 are rejected with a dialog, and the make button stays in place
				// for a retry.
				if (mRecordTimeLength < 1000) {
					DialogHelper.showDialog(this, R.string.dialog_message_valid_record_audio_too_short);
				} else {
					mButtonMake.setVisibility(View.GONE);
					mButtonReMake.setVisibility(View.VISIBLE);
					mButtonSubmit.setVisibility(View.VISIBLE);
					mButtonPlay.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void play() {
		if (!mIsMake) {
			mIsPlay = !mIsPlay;
			if (mIsPlay) {
				startPlayAll();
			} else {
				stopPlayAll();
			}
		}
	}

	private void startPlayAll() {
		mIsPlay = true;
		mIsStop = false;
		mButtonPlay.setVisibility(View.GONE);
		mButtonReMake.setEnabled(false);
		mButtonSubmit.setEnabled(false);
		// Sets the bar maximum to the recorded length, so the bar fills exactly as playback ends.
		mProgressBar.setMax((int) mRecordTimeLength);
		new Thread(this).start();
		startViocePlay();
	}

	private void stopPlayAll() {
		mIsPlay = false;
		mIsStop = true;
		stopViocePlay();
		mButtonPlay.setVisibility(View.VISIBLE);
		mButtonReMake.setEnabled(true);
		mButtonSubmit.setEnabled(true);
	}

	/**
	 * Restarts the clock on each start. During playback, it stops once elapsed time reaches
	 * mRecordTimeLength; during recording, it updates mRecordTimeLength and stops at
	 * RECORD_MAX_TIME. Each pass posts a CLOCK message, and for a recording this carries the
	 * amplitude in arg1.
	 */
	@Override
	public void run() {
		mIsStop = false;
		mDateTime = DateTime.now();
		while (true) {
			long[] datediff = mDateTime.getMinuteSecondTime();
			if (mIsPlay) {
				if (datediff[0] >= mRecordTimeLength) {
					mHandler.sendMessage(mHandler.obtainMessage(WHAT_PLAY_STOP));
					break;
				}
			} else {
				mRecordTimeLength = datediff[0];
				// 录音最长30秒，到时自动停止
				if (mRecordTimeLength >= SF.Count.RECORD_MAX_TIME) {
					mHandler.sendMessage(mHandler.obtainMessage(1));
					break;
				}
			}
			// Reads the field once, so a main-thread release that nulls it cannot strike between
			// the check and the call; a recorder that throws IllegalStateException is reported
			// without an amplitude.
			MediaRecorder recorder = mMediaRecorder;
			if (recorder != null) {
				try {
					mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK, recorder.getMaxAmplitude(), recorder.getMaxAmplitude()));
				} catch (IllegalStateException e) {
					mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
				}
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(SF.What.CLOCK));
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Logggz.printStackTrace(e);
			}
			// Checked after the sleep, so a stop takes effect within about 100 ms.
			if (mIsStop) {
				break;
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case WHAT_PLAY_STOP:
				stopPlayAll();
				break;
			case 1:
				make();
				break;
			case SF.What.CLOCK:
				long[] datediff = mDateTime.getMinuteSecondTime();
				// Formats datediff[1] and datediff[2] as two-digit minutes and seconds, and skips
				// ticks whose datediff[0] is still 0.
				if (datediff[0] > 0) {
					mTextViewTime.setText(StringFormat.getInteger2(datediff[1]) + ":" + StringFormat.getInteger2(datediff[2]));
					mProgressBar.setProgress((int) datediff[0]);
					updateVolumeDisplay(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	private void updateVolumeDisplay(final int vol) {
		// Maps the amplitude to 0 to 99 and takes its square root: 8000 gives 24, which yields
		// level 4 and image 02, while 32767 gives 99, which yields level 9 and the default image
		// 05; level 0 falls through to image 01.
		int percent = vol * 100 / 32768;
		int level = (int) Math.sqrt(percent);
		switch (level) {
		case 0:
			mImageVolume.setImageDrawable(null);
			//$FALL-THROUGH$
		case 1:
		case 2:
			mImageVolume.setImageResource(R.drawable.voice_volume_01);
			break;
		case 3:
		case 4:
			mImageVolume.setImageResource(R.drawable.voice_volume_02);
			break;
		case 5:
		case 6:
			mImageVolume.setImageResource(R.drawable.voice_volume_03);
			break;
		case 7:
		case 8:
			mImageVolume.setImageResource(R.drawable.voice_volume_04);
			break;
		default:
			mImageVolume.setImageResource(R.drawable.voice_volume_05);
			break;
		}
	}

	private void startViocePlay() {
		// Creates a new player on each start; stopViocePlay or onPause releases it.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mVoiceFile.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Logggz.e(LOG_TAG, "prepare() failed");
		}
	}

	private void stopViocePlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void startVioceMake() {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mVoiceFile.getAbsolutePath());

		try {
			// On failure the recorder is released and nulled, so the run loop and stopVioceMake
			// see no recorder.
			mMediaRecorder.prepare();
		} catch (IOException e) {
			Logggz.e(LOG_TAG, "prepare() failed");
			mMediaRecorder.release();
			mMediaRecorder = null;
			return;
		}

		mMediaRecorder.start();
	}

	private File getVoiceFile() {
		// Names the file after the current time to the second, with an .aac extension.
		return new File(GlobalApplication.getInstance().getAppCfg().getVoiceDirectory(), DateTime.now().toString("yyyyMMddHHmmss") + ".aac");
	}

	private void stopVioceMake() {
		if (mMediaRecorder == null) {
			return;
		}
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured;
			// release still follows.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			Logggz.e(LOG_TAG, "stop() failed");
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases without touching the mode flags.
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from the submit screen (REQUEST_CODE_CLICK_FINISH_RECORD) is passed
		// on, and this screen closes.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case UserCommon.REQUEST_CODE_CLICK_FINISH_RECORD:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
