/*
 * Shows a bottom-anchored, screen-wide dialog telling the viewer that the live show already
 * carries an all-day naming by a given user, with that user's avatar cropped to a circle and the
 * nickname in the message. The constructor sets up the Glide manager and circle transform, then
 * builds the view, then hands the view to the Dialog in mDialog. Callers then call show(),
 * inherited from BaseDialog, which works on mDialog.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;

public class GoldNamingBuyoutDialog extends BaseDialog {


	private Activity mContext;

	private View view;

	private RecyclingImageView iv_headView;
	private TextView tv_naming_nick;

	private String userImage;
	private String userName;



	private RequestManager glideRequest;
	private GlideCircleTransform circleTransform;


	public GoldNamingBuyoutDialog(Activity context, String userImage, String userName){
		this.mContext = context;
		this.userImage = userImage;
		this.userName = userName;
		// glideRequest and circleTransform must be assigned before initView runs, because initView
		// starts the avatar load with both of them.
		glideRequest = Glide.with(mContext);
		circleTransform = new GlideCircleTransform(mContext);
		initView();
		mDialog = new Dialog(context, R.style.intro_dialog);
		// The view must already be inflated by initView at this point, or the dialog would get a
		// null content view.
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager wm = mContext.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		mDialog.getWindow().setAttributes(lp);
		mDialog.setCanceledOnTouchOutside(true);

	}


	private void initView() {
		view = View.inflate(mContext, R.layout.gold_naming_buyout_dialog, null);
		iv_headView = (RecyclingImageView)view.findViewById(R.id.iv_headView);
		tv_naming_nick = (TextView)view.findViewById(R.id.tv_naming_nick);


		// If the image address fails to load, the default avatar drawable is shown instead.
		glideRequest.load(userImage).error(R.drawable.avatar_default_x168).transform(circleTransform).into(iv_headView);
		// The message says this broadcast has been named all day by the given nickname, which is
		// inserted as passed.
		tv_naming_nick.setText("本直播已被 "+userName+" 全天冠名播出");
	}
}
