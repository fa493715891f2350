/*
 * Shows a full-width bottom dialog of share targets plus report and cancel buttons, and forwards
 * each share to ShareUtils. There are two showDialog entry points. The first stores programme and
 * user ids for building a share URL per platform; the second stores a ready-made URL. In onClick,
 * isVideo picks between them: when it is true, a URL is built through getNewShareUrl with a scene
 * string for each target, and otherwise the stored shareUrl is sent unchanged. Every click, cancel
 * included, ends by dismissing the dialog.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.obsazo.android.R;
import com.obsazo.util.ShareUtils;

import mobi.melviria.common.util.Logggz;

/**
 * 分享弹出框类
 * 
 * 
 */
public class ShareDialog implements View.OnClickListener {

	private Activity mContext;
	private Dialog dialog;
	private View view;
	private Button btn_cancel, btn_share_friend, btn_share_wechat,
			btn_share_weibo, btn_share_qzone, btn_share_qq,btn_report;

	private String mProgramName, mProgramDetails, mImgurl;

	private ShareUtils mShareUtils;

	private long mProgramId, mId;
	private String mUserId, mType;

	private String shareUrl;
	/**
	 * Boxed, but both showDialog overloads assign it before any button can be clicked.
	 */
	private Boolean isVideo;
	private boolean flag;

	/**
	 * 分享视频
	 * 
	 * @param context
	 */
	public void showDialog(Activity context, String programName,
			String programDetails, String imgurl, long programId, long id,
			String userid, String type, boolean isVideo) {
		mContext = context;
		initView();
		// Listeners are attached before the dialog is built, so initView must have filled every
		// button field by this point.
		setListener();
		dialog = new Dialog(context, R.style.intro_dialog);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialog.show();

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		mProgramName = programName;
		mProgramDetails = programDetails;
		mImgurl = imgurl;
		mProgramId = programId;
		mId = id;
		mUserId = userid;
		this.isVideo = isVideo;

		// This entry point passes true to ShareUtils, while the URL-based overload passes false.
		mShareUtils = new ShareUtils(context, true);

		// Any type other than exactly "programme", null included, is stored as "feed", so mType
		// holds only one of these two values after this call.
		if ("programme".equals(type)) {
			this.mType = "programme";
		} else
			this.mType = "feed";
	}

	/**
	 * 分享用
	 * 
	 * @param context
	 * @param url
	 * @param programName
	 * @param programDetails
	 * @param imgurl
	 */
	public void showDialog(Activity context, String url, String programName,
			String programDetails, String imgurl, boolean isVideo) {
		mContext = context;
		initView();
		setListener();
		dialog = new Dialog(context, R.style.intro_dialog);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);

		dialog.show();

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		// shareUrl is set only here. The isVideo branches in onClick instead read mProgramId, mId,
		// mUserId and mType, which only the other overload assigns.
		this.shareUrl = url;
		mProgramName = programName;
		mProgramDetails = programDetails;
		mImgurl = imgurl;
		this.isVideo = isVideo;
		mShareUtils = new ShareUtils(context, false);
	}

	private void initView() {
		view = View.inflate(mContext, R.layout.share_dialog, null);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_share_friend = (Button) view.findViewById(R.id.btn_share_friend);
		btn_share_wechat = (Button) view.findViewById(R.id.btn_share_wechat);
		btn_share_weibo = (Button) view.findViewById(R.id.btn_share_weibo);
		btn_share_qzone = (Button) view.findViewById(R.id.btn_share_qzone);
		btn_share_qq = (Button) view.findViewById(R.id.btn_share_qq);
		btn_report = (Button) view.findViewById(R.id.btn_report);
	}

	private void setListener() {
		btn_cancel.setOnClickListener(this);
		btn_share_friend.setOnClickListener(this);
		btn_share_wechat.setOnClickListener(this);
		btn_share_weibo.setOnClickListener(this);
		btn_share_qzone.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		btn_report.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null unless a video branch builds it; the non-video branches pass shareUrl
		// instead.
		String url = null;
		switch (v.getId()) {
		case R.id.btn_share_friend:
			if (isVideo) {// 是视频
				// Each target passes its own scene string to getNewShareUrl: wxscenetimeline here,
				// then wxscenesession, weibo, qzone and qq. The extra arguments are always mType,
				// mId, 0 and mUserId.
				url = mShareUtils.getNewShareUrl(mContext,
						mProgramId + "", "wxscenetimeline", mType, mId, 0,
						mUserId);
				mShareUtils.shareToWXCircle(url, mProgramName, mImgurl,
						mProgramDetails);
			} else {
				Logggz.e("devlog", "share" + shareUrl + mProgramName + mImgurl
						+ mProgramDetails);
				mShareUtils.shareToWXCircle(shareUrl, mProgramName, mImgurl,
						mProgramDetails);
			}

			break;
		case R.id.btn_share_wechat:
			if (isVideo) {// 是视频
				url = mShareUtils.getNewShareUrl(mContext,
						mProgramId + "", "wxscenesession", mType,
						mId, 0, mUserId);
				mShareUtils.shareToWX(url, mProgramName, mImgurl,
						mProgramDetails);
			} else {
				mShareUtils.shareToWX(shareUrl, mProgramName, mImgurl,
						mProgramDetails);
			}

			break;
		case R.id.btn_share_weibo:
			if (isVideo) {// 是视频
				url = mShareUtils
						.getNewShareUrl(mContext, mProgramId + "",
								"weibo", mType,mId, 0,
								mUserId);
				// Weibo is the only target whose share call also receives mType.
				mShareUtils.shareToWB(url, mProgramName, mImgurl,
						mProgramDetails,mType);
			} else {
				mShareUtils.shareToWB(shareUrl, mProgramName,
						mImgurl, mProgramDetails,mType);
			}

			break;
		case R.id.btn_share_qzone:
			if (isVideo) {// 是视频
				url = mShareUtils.getNewShareUrl(mContext,
						mProgramId + "", "qzone", mType,
						mId, 0, mUserId);
				mShareUtils.shareToQZone(url, mProgramName, mImgurl,
						mProgramDetails);
			} else {
				mShareUtils.shareToQZone(shareUrl,
						mProgramName, mImgurl, mProgramDetails);
			}

			break;
		case R.id.btn_share_qq:
			if (isVideo) {// 是视频
				url = mShareUtils
						.getNewShareUrl(mContext, mProgramId + "",
								"qq", mType, mId, 0,
								mUserId);
				mShareUtils.shareToQ(url, mProgramName, mImgurl,
						mProgramDetails);
			} else {
				mShareUtils.shareToQ(shareUrl,
						mProgramName, mImgurl, mProgramDetails);
			}

			break;
		// For a video, this opens a confirmation alert. Otherwise the report button is hidden, but
		// the dismiss below closes the dialog anyway.
		case R.id.btn_report:
			if (isVideo) {
				btn_report.setVisibility(View.VISIBLE);
				showReportDialog();
			}else{
				btn_report.setVisibility(View.GONE);
			}
			
			break;
		}

		// Runs after every case, including cancel, which has no case of its own.
		dialog.dismiss();
	}
	
	private void showReportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// setCancelable(false) means the back key does not close the alert; only the two buttons
		// do.
		builder.setMessage("你确认要举报该视频吗?")
				.setCancelable(false)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								// Confirming closes the alert and shows a success toast.
								Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT)
										.show();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
