/*
 * Lets the logged-in user title a live broadcast, pick a cover image and a topic, share a link,
 * and then either start at once or publish a notice for a later time. The two bottom text views
 * act as a small state machine keyed on their own labels: "稍后直播" opens a time picker whose choice
 * switches them to "完成" and "取消", and tapping "完成" posts the notice through LiveTimeTask in the
 * background. Cover picking and the immediate start go to ChangeHeadDialogHelper, which also gets
 * every activity result except the topic one.
 */
package com.obsazo.live.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.dialog.ChangeHeadDialogHelper;
import com.obsazo.dialog.ScheduleDialog;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.activity.TopicActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.util.ShareUtils;
import com.obsazo.util.TaskUtils;
import com.obsazo.util.Utils;
import com.obsazo.widget.AlertDialog;

import java.io.File;

import mobi.melviria.common.photo.PickPhotoHelper;
import mobi.melviria.common.util.Logggz;

public class StartLiveFirstActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_pic;
	private TextView tv_start, tv_cancel, tv_topic;
	private EditText et_name;
	private ChangeHeadDialogHelper mChangeHeadDialogHelper;
	private Button btn_share_friend, btn_share_wechat, btn_share_weibo, btn_share_qzone, btn_share_qq;
	private File mHeadFile;
	private UserItem userItem;
	private TextView tv_time;
	/**
	 * time is compared with currtenTime in onCreate, so it is read in the same unit, seconds since
	 * the epoch; status 1 marks a screen opened with a scheduled start.
	 */
	private int time, status;
	private PickPhotoHelper mTakePhotoHelper;
	private ShareUtils mShareUtils;
	private ScheduleDialog mScheduleUtils;
	/**
	 * Holds the time string chosen in the schedule dialog; it is set before the labels switch to
	 * "完成", so LiveTimeTask always receives a picked value.
	 */
	private String mTime;

	private Handler mHandler = new Handler();
	/**
	 * Captured once when the activity object is built, in seconds, so the comparison in onCreate
	 * uses that moment and not the current time.
	 */
	private long currtenTime = System.currentTimeMillis() / 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_live);
		tv_time = findViewById(R.id.tv_time);
		tv_time.setVisibility(View.GONE);
		Intent mIntent = getIntent();
		status = mIntent.getIntExtra("status", 0);
		// Only status 1 with a start time still in the future shows the time line; for example,
		// time 100 with currtenTime 200 leaves it hidden.
		if (status == 1) {
			time = mIntent.getIntExtra("time", 0);
			if (currtenTime < time) {
				Utils.getStrTime(currtenTime + "");
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText("开播时间：" + Utils.getStrTime(time + ""));
			}
		}
		iv_pic = findViewById(R.id.iv_pic);
		iv_pic.setOnClickListener(this);
		tv_start = findViewById(R.id.tv_start);
		tv_cancel = findViewById(R.id.tv_cancel);
		et_name = findViewById(R.id.et_name);
		tv_topic = findViewById(R.id.tv_topic);
		tv_topic.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		mTakePhotoHelper = new PickPhotoHelper(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mChangeHeadDialogHelper = new ChangeHeadDialogHelper(this, iv_pic);

		btn_share_friend = findViewById(R.id.btn_share_friend);
		btn_share_wechat = findViewById(R.id.btn_share_wechat);
		btn_share_weibo = findViewById(R.id.btn_share_weibo);
		btn_share_qzone = findViewById(R.id.btn_share_qzone);
		btn_share_qq = findViewById(R.id.btn_share_qq);
		btn_share_friend.setOnClickListener(this);
		btn_share_wechat.setOnClickListener(this);
		btn_share_weibo.setOnClickListener(this);
		btn_share_qzone.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		userItem = GlobalCurrentData.getLogin();
		mShareUtils = new ShareUtils(this, true);
		mScheduleUtils = new ScheduleDialog(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1001 carries the chosen topic, which is put before the typed title and
		// the cursor moved to the end; any other result is left to the cover helper.
		if(resultCode == 1001) {
			String topic = data.getStringExtra("topic") + et_name.getText();
			et_name.setText(topic);
			et_name.setSelection(topic.length());
		} else {
			mChangeHeadDialogHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			// The branch depends on the label text, so changing these strings here without
			// changing them in checkTime and onPostExecute breaks the schedule flow.
			if (tv_cancel.getText().equals("稍后直播")) {
				mScheduleUtils.showSchedule();

				mScheduleUtils.setOnSelectTimeListener(new ScheduleDialog.SelectTimeListener() {
					@Override
					public void checkTime(String time) {
						mTime = time;
						// The labels are set through runOnUiThread so they change on the main
						// thread whatever thread calls checkTime.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_start.setText("完成");
								tv_cancel.setText("取消");
							}
						});
					}
				});
			} else if(tv_cancel.getText().equals("取消")) {
				tv_start.setText("发起直播");
				tv_cancel.setText("稍后直播");
			}
			break;
		case R.id.btn_share_friend: {
			// Each share button builds a link from the user id, a channel tag and "user", then
			// passes the nickname, head image and current title as the shared content.
			mShareUtils.shareToWXCircle(
					mShareUtils.getFirstLiveShareUrl(this, userItem.id + "","wxscenetimeline","user"),
					userItem.nick, userItem.getHeadImage(),
					et_name.getText().toString());
		}
			break;
		case R.id.btn_share_wechat: {
			mShareUtils.shareToWX(
					mShareUtils.getFirstLiveShareUrl(this, userItem.id + "","wxscenesession","user"),
					userItem.nick, userItem.getHeadImage(),
					et_name.getText().toString());
		}
			break;
		case R.id.btn_share_weibo: {
			// Weibo sharing also takes "user" as an extra argument after the title.
			String url = mShareUtils.getFirstLiveShareUrl(this, userItem.id + "","weibo","user");
			mShareUtils.shareToWB(url,
					userItem.nick, userItem.getHeadImage(),
					et_name.getText().toString(),"user");
		}
			break;
		case R.id.btn_share_qzone: {
			mShareUtils.shareToQZone(
					mShareUtils.getFirstLiveShareUrl(this, userItem.id + "","qzone","user"),
					userItem.nick, userItem.getHeadImage(),
					et_name.getText().toString());
		}
			break;
		case R.id.btn_share_qq: {
			mShareUtils.shareToQ(
					mShareUtils.getFirstLiveShareUrl(this, userItem.id + "","qq","user"),
					userItem.nick, userItem.getHeadImage(),
					et_name.getText().toString());
		}
			break;
		case R.id.iv_pic:
			mChangeHeadDialogHelper.showChangeHeadDialog();
			break;
		case R.id.tv_topic:
			// Request code 1000 opens the topic list; its reply is matched by result code in
			// onActivityResult.
			startActivityForResult(new Intent(this, TopicActivity.class), 1000);
			break;
		case R.id.tv_start:
			// "发起直播" starts the broadcast at once through the helper, while "完成" publishes the
			// scheduled notice instead.
			if (tv_start.getText().equals("发起直播")) {
				mChangeHeadDialogHelper.startLive(et_name.getText().toString());
			} else if (tv_start.getText().equals("完成")) {
				new LiveTimeTask(mTime).execute();
				// Both buttons are disabled so the notice cannot be submitted twice; they are
				// enabled again if the notice fails.
				tv_start.setClickable(false);
				tv_cancel.setClickable(false);
			}
			break;
		}
	}

	/**
	 * Posts the scheduled notice and returns the raw server reply; the Integer parameters are not
	 * read.
	 */
	private class LiveTimeTask extends AsyncTask<Integer, Integer, String> {
		private String time;

		public LiveTimeTask(String time) {
			this.time = time;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			// A cover picked on this screen is uploaded when present; otherwise the account's
			// stored head file is sent with the same time and title.
			if (mChangeHeadDialogHelper.getheadFile() != null) {
				result = RequestHelper.startLive(
						StartLiveFirstActivity.this, userItem.id + "",
						mChangeHeadDialogHelper.getheadFile(),
						time, et_name.getText().toString());
			} else {
				result = RequestHelper.startLive(
						StartLiveFirstActivity.this, userItem.id + "",
						userItem.headFile,time,
						et_name.getText().toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.e("liveuser","LiveTimeTask" + result);
			// A failed or unreadable reply shows a toast and enables the buttons again; success
			// shows the notice dialog, whose button then closes the screen.
			try {
				// Building JsonResult from a null or malformed reply throws, which the catch below
				// treats like a failed notice.
				JsonResult jsonResult = new JsonResult(result);
				if (!jsonResult.isSuccess(StartLiveFirstActivity.this)) {
					Toast.makeText(StartLiveFirstActivity.this, "预告失败",
							Toast.LENGTH_SHORT).show();
					tv_start.setClickable(true);
					tv_cancel.setClickable(true);
					return;
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
				Toast.makeText(StartLiveFirstActivity.this, "预告失败",
						Toast.LENGTH_SHORT).show();
				tv_start.setClickable(true);
				tv_cancel.setClickable(true);
				return;
			}
			// On success the labels return to their starting pair, so the user can also start at
			// once, and the scheduled time is shown.
			TaskUtils.openTips(time);
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText("开播时间：" + Utils.getStrTime(time));
			tv_start.setText("发起直播");
			tv_cancel.setText("稍后直播");
			new AlertDialog(StartLiveFirstActivity.this)
					.builder()
					.setTitle("预告发布成功")
					.setMsg(String.format(getString(R.string.hint_dialog_prelive_ok),Utils.getStrTime(time + "").trim()))
					.setPositiveButton("我知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
		}
	}
}
