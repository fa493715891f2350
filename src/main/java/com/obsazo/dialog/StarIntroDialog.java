/*
 * Shows a popup with a star's profile fetched from the server and lets the user toggle following
 * that star. showDialog inflates the view and starts an AsyncTask. The task's result fills the
 * fields and only then shows the dialog. Follow clicks change the button and fan count at once,
 * while requests go through a shared Timer: a click after a quiet second is sent at once, and
 * quicker clicks leave one delayed task carrying the latest state. Dismissing the dialog sends any
 * still-pending state and stops the timer.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.MelviriaSocketService;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class StarIntroDialog implements View.OnClickListener {

	private Dialog dialog;
	private Button btn_close;
	private Button btn_follow;
	private TextView tv_star_intro, tv_star_nick, tv_star_verify,
			tv_flowers, tv_fans, tv_zan;
	/**
	 * Static, so the timer tasks and every other instance read whatever the most recent showDialog
	 * call stored here.
	 */
	public static Activity mContext;
	public static String mStarId;
	private String mUserId = null;

	private String mHeadImage, mRemark, mVerify, mNick;
	private ImageView mStar_type;
	/**
	 * isFollow holds the current follow state as 0 or 1, while op keeps the server's original
	 * value so onClick can show the fan count relative to it.
	 */
	private int star_type, isFollow, mFans, mFlowers, mSupports, op;

	private RecyclingImageView iv_headView;
	private View view;

	/**
	 * Epoch milliseconds of the last follow click; it starts at 0, so the first click is always
	 * sent at once.
	 */
	private long lastTime;
	private Timer mTimer;
	/**
	 * Delayed task from the latest quick click, replaced on each quick click so only the final
	 * state goes out.
	 */
	private FollowTimerTask mPendingTask;

	/**
	 * The dialog is built here but shown only by initData after a successful fetch, so a failed
	 * request shows nothing; the user id comes from the current login.
	 */
	public void showDialog(Activity context, String starId) {
		
		mContext = context;
		mStarId = starId;
		mUserId = GlobalCurrentData.getLogin().id + "";
		initView();
		setListener();
		new StarIntroAsyncTask().execute();
		dialog = new Dialog(context, R.style.intro_dialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// A delayed follow request still waiting is cancelled; if that cancel stopped it before it
		// ran, the current state is sent at once on the same timer, which then cancels itself.
		// Clearing mTimer first makes a later click create a fresh timer.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mTimer != null) {
					final Timer timer = mTimer;
					mTimer = null;
					final boolean flush = mPendingTask != null && mPendingTask.cancel();
					final int follow = isFollow;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (flush) {
								RequestHelper.reqFollow(mContext, mStarId, mUserId, follow);
							}
							timer.cancel();
						}
					}, 0);
				}
			}
		});

	}

	private void initView() {
		view = View.inflate(mContext, R.layout.starintro_dialog, null);
		btn_close = (Button) view.findViewById(R.id.btn_close);
		iv_headView = (RecyclingImageView) view.findViewById(R.id.iv_headView);
		mStar_type = (ImageView) view.findViewById(R.id.iv_star_type);
		tv_star_nick = (TextView) view.findViewById(R.id.tv_star_nick);

		tv_star_intro = (TextView) view.findViewById(R.id.tv_star_intro);
		tv_star_verify = (TextView) view.findViewById(R.id.tv_star_verify);

		tv_fans = (TextView) view.findViewById(R.id.tv_fans);
		tv_flowers = (TextView) view.findViewById(R.id.tv_flowers);
		tv_zan = (TextView) view.findViewById(R.id.tv_zan);
		btn_follow = (Button) view.findViewById(R.id.btn_follow);
		
		if (!tv_star_nick.getText().toString().trim().equals("")) {
			btn_follow.setClickable(true);
		}

	}

	private void setListener() {
		btn_close.setOnClickListener(this);
		btn_follow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			
			dialog.dismiss();
			
			break;
		case R.id.btn_follow:
			// Flips between 0 and 1; any other value is left as is and only the request logic
			// below runs.
			if (isFollow == 0) {
				btn_follow.setBackgroundResource(R.drawable.btn_follow_big_click);
				isFollow = 1;
			} else if (isFollow == 1) {
				btn_follow.setBackgroundResource(R.drawable.btn_follow_big_normal);
				isFollow = 0;
			}
			
			// Created lazily and reused across clicks until the dialog is dismissed.
			if (mTimer == null) {
				mTimer = new Timer();
			}

			// Send follow requests at once if the last click was more than a second ago; otherwise
			// send the final follow state a second later
			if ((System.currentTimeMillis() - lastTime) > 1000) {
				// The socket focus message goes out only on immediate clicks, for a logged-in user
				// with a live id set through setLiveId; a non-numeric star id is caught, and the
				// HTTP request below is still scheduled.
				if(UserCommon.isLogged() && liveId!=-1){
					try {
						if(isFollow ==0){
							MelviriaSocketService.reqFocus(liveId,(int)GlobalCurrentData.getLogin().id, (Integer.parseInt(mStarId)), false);
						}else{
							MelviriaSocketService.reqFocus(liveId,(int)GlobalCurrentData.getLogin().id, (Integer.parseInt(mStarId)), true);
						}
					
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mTimer.schedule(
						new FollowTimerTask(isFollow), 0);
			} else {
				// Cancelling the previous pending task leaves only the newest state to be sent one
				// second later.
				if (mPendingTask != null) {
					mPendingTask.cancel();
				}
				mPendingTask = new FollowTimerTask(isFollow);
				mTimer.schedule(mPendingTask, 1000);
			}
			// This is updated on every click, including suppressed ones. So a click sends requests
			// at once only after at least a second without clicks.
			lastTime = System.currentTimeMillis();
			
			// Example: with mFans 10 and op 1 (already following), unfollowing shows 9 and
			// following again shows 10; with op 0, following shows 11.
			if (op == 0) {
				if (isFollow == 0) {
					tv_fans.setText(mFans + "");
				} else {
					tv_fans.setText((mFans + 1) + "");
				}
			} else if(op==1){
				if (isFollow == 0) {
					tv_fans.setText((mFans - 1) + "");
				} else {
					tv_fans.setText((mFans) + "");
				}
			}
			

			break;

		default:
			break;
		}
	}

	/**
	 * Captures the follow state when created, so later toggles don't change what this task sends;
	 * it runs on the timer's thread.
	 */
	class FollowTimerTask extends TimerTask {
		private int follow;

		public FollowTimerTask(int follow) {
			this.follow = follow;
		}

		@Override
		public void run() {

				RequestHelper.reqFollow(mContext, mStarId, mUserId,
						follow);
		}
	}

	/**
	 * Runs on the main thread from onPostExecute after the fields are filled; a star_type or
	 * isFollow outside the handled values leaves the icon or button as the layout set it.
	 */
	private void initData() {

		if(!StringUtil.isNullOrWhiteSpace(mHeadImage)){
		iv_headView.loadUrl(mHeadImage,ImageLoaderOptionsHelper.getNewLivePic(0));
		}
		
		tv_star_nick.setText(mNick);
		tv_star_intro.setText(mRemark);
		tv_star_verify.setText(mVerify);
		tv_fans.setText(mFans + "");
		tv_flowers.setText(Utils.getCount(mFlowers));
		tv_zan.setText(mSupports + "");

		if (star_type == 0) {
			mStar_type.setVisibility(View.GONE);
		} else if (star_type == 1) {
			mStar_type.setVisibility(View.VISIBLE);
			mStar_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		} else if (star_type == 2) {
			mStar_type.setVisibility(View.VISIBLE);
			mStar_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}

		if (isFollow == 0) {
			btn_follow.setBackgroundResource(R.drawable.btn_follow_big_normal);
		} else if (isFollow == 1) {
			btn_follow.setBackgroundResource(R.drawable.btn_follow_big_click);
		}

		dialog.show();
	}

	class StarIntroAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getStarIntroInfo(mContext, mStarId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// On failure no field is set and the dialog stays hidden; the raw result is logged
				// either way, and any parse exception is reported through ToastShow.
				if (jsonResult.isSuccess(mContext)) {
					mHeadImage = jsonResult.getListJson("headImage");
					mRemark = jsonResult.getListJson("remark");
					mVerify = jsonResult.getListJson("verify");
					mNick = jsonResult.getListJson("nick");
					star_type = jsonResult.getIntListJson("star_type");
					mFans = jsonResult.getIntListJson("fans");
					mFlowers = jsonResult.getIntListJson("flowers");
					mSupports = jsonResult.getIntListJson("supports");
					isFollow = jsonResult.getIntListJson("isFollow");
					// Keeps the initial state for the fan count arithmetic in onClick.
					op = isFollow;
					initData();
				}
				Logggz.e("StarIntroDialog","StarIntroAsyncTask"+ result);
			} catch (Exception e) {
				ToastShow.printStackTrace(mContext, e);
			}
		}
	}
	
	/**
	 * -1 means no live room, which turns off the socket focus message in onClick.
	 */
	private int liveId=-1;
	
	public void setLiveId(int liveId){
		this.liveId = liveId;
	}

}
