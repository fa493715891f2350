/*
 * Lets the viewer choose between bidding naming at singlePrice and all-day naming at dayPrice, and
 * routes the confirm tap by balance. checkBuyout records the choice in isBuyout, restyles both
 * options and labels the confirm view with either the shortfall or the send text; it reads stamina
 * from GlobalCurrentData, which DanamikCallback refreshes after construction. On confirm, a
 * stamina below the selected price opens ChargeDialog, otherwise GoldNamingConfirmDialog with that
 * price and type 2 or 1. This dialog is dismissed either way.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;

import mobi.melviria.common.util.Logggz;

public class GoldNamingDialog extends BaseDialog implements View.OnClickListener {

	private Activity mContext;

	private View view;

	private RelativeLayout rl_bidding;//竞价冠名
	private ImageView iv_bidding;
	private TextView tv_singlePrice;
	private RelativeLayout rl_buyout;//全天冠名
	private ImageView iv_buyout;
	private TextView tv_dayPrice;
	private TextView tv_crystal;
	private TextView tv_send;


	private String starId;
	private int liveId;
	private int programId;

	private int singlePrice;
	private int dayPrice;


	/**
	 * Starts false, so a confirm tap before either option is tapped is handled as bidding at
	 * singlePrice.
	 */
	private boolean isBuyout = false;



	public GoldNamingDialog(Activity context, String starId, int liveId, int programId, int singlePrice, int dayPrice){
		this.mContext = context;
		this.starId = starId;
		this.liveId = liveId;
		this.programId = programId;

        this.singlePrice = singlePrice;
        this.dayPrice = dayPrice;



		initView();
		setListener();


		mDialog = new Dialog(context, R.style.intro_dialog);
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


		// Until this reply returns, price checks use whatever stamina is already stored on the
		// login record.
		RequestHelper.getDynamicInfo(mContext, new DanamikCallback());
	}


	private void initView() {
		view = View.inflate(mContext, R.layout.gold_naming_dialog, null);
		rl_bidding = (RelativeLayout)view.findViewById(R.id.rl_bidding);
		iv_bidding = (ImageView)view.findViewById(R.id.iv_bidding);
		tv_singlePrice = (TextView)view.findViewById(R.id.tv_singlePrice);
		rl_buyout = (RelativeLayout)view.findViewById(R.id.rl_buyout);
		iv_buyout = (ImageView)view.findViewById(R.id.iv_buyout);
		tv_dayPrice = (TextView)view.findViewById(R.id.tv_dayPrice);
		tv_crystal = (TextView)view.findViewById(R.id.tv_crystal);
		tv_send = (TextView)view.findViewById(R.id.tv_confirm);

		// Prices are shown as bare integers.
		tv_singlePrice.setText(singlePrice+"");
		tv_dayPrice.setText(dayPrice+"");
	}

	private void setListener() {
		rl_bidding.setOnClickListener(this);
		rl_buyout.setOnClickListener(this);
		view.findViewById(R.id.tv_charge).setOnClickListener(this);
		tv_crystal.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_send.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					tv_send.setTextColor(Color.parseColor("#ffffff"));
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					tv_send.setTextColor(Color.parseColor("#ab67ff"));
				}

				return false;
			}
		});

	}


	/**
	 * Shortfall example: all-day selected, dayPrice 500 and stamina 320 put 180 into the
	 * not-enough-crystal string. With stamina of 500 or more the label becomes the send text,
	 * since an equal balance counts as enough.
	 */
	private void checkBuyout(boolean isCheck){
		isBuyout = isCheck;
		if(isCheck){//全天冠名被选中
			rl_bidding.setBackgroundResource(R.drawable.goldnaming_dialog_bg);
			rl_buyout.setBackgroundResource(R.drawable.goldnaming_dialog_bg_press);
			iv_bidding.setBackgroundResource(R.drawable.btn_font_01_normal);
			iv_buyout.setBackgroundResource(R.drawable.btn_font_02_check);
            if(dayPrice > GlobalCurrentData.getLogin().getStamina()){
                tv_send.setText(String.format(mContext.getString(R.string.present_dialog_nomore_crystal), dayPrice - GlobalCurrentData.getLogin().getStamina()));
            }else{
                tv_send.setText(mContext.getString(R.string.send_present));
            }
		}else{//竞价冠名被选中
			// Mirrors the branch above, with the pressed background and check icon moved to the
			// bidding row.
			rl_bidding.setBackgroundResource(R.drawable.goldnaming_dialog_bg_press);
			rl_buyout.setBackgroundResource(R.drawable.goldnaming_dialog_bg);
			iv_bidding.setBackgroundResource(R.drawable.btn_font_01_check);
			iv_buyout.setBackgroundResource(R.drawable.btn_font_02_normal);
            if(singlePrice > GlobalCurrentData.getLogin().getStamina()){
                tv_send.setText(String.format(mContext.getString(R.string.present_dialog_nomore_crystal), singlePrice - GlobalCurrentData.getLogin().getStamina()));
            }else{
                tv_send.setText(mContext.getString(R.string.send_present));
            }
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_bidding:
				checkBuyout(false);
				break;
			case R.id.rl_buyout:
				checkBuyout(true);
				break;
			case R.id.tv_confirm:
				// A balance equal to the price counts as enough and goes on to confirmation,
				// matching the rule in checkBuyout.
				if(isBuyout){
                    Logggz.e("hexiaofan", "headimage"+GlobalCurrentData.getLogin().getHeadImage());
					if(GlobalCurrentData.getLogin().getStamina()<dayPrice){//余额不足
                        // A new top-up dialog is built on each tap here, whereas
                        // GoldNamingConfirmDialog keeps one.
                        new ChargeDialog(mContext, liveId, programId).show();
					}else{//余额足够，进入冠名确认
						// Type 2 marks all-day naming; on success the confirm dialog's callback
						// shows the buyout notice.
						new GoldNamingConfirmDialog(mContext, starId, liveId, programId, dayPrice, 2).show();
					}
                    // The dismiss runs after the next dialog has been shown, in both branches.
                    mDialog.dismiss();

				}else{
					if(singlePrice > GlobalCurrentData.getLogin().getStamina()){//余额不足
                        new ChargeDialog(mContext, liveId, programId).show();
					}else{//余额足够，进入冠名确认
						new GoldNamingConfirmDialog(mContext, starId, liveId, programId, singlePrice, 1).show();
					}
                    mDialog.dismiss();

				}
				break;


			// The balance label and the charge link both close this dialog and open a fresh top-up
			// dialog.
			case R.id.tv_crystal:
            case R.id.tv_charge:
                mDialog.dismiss();
                new ChargeDialog(mContext, liveId, programId).show();
				break;
			default:
				break;
		}
	}




	/**
	 * Same balance refresh as in GoldNamingConfirmDialog, but this one also recomputes the confirm
	 * label against the new stamina. Parse errors are logged and the labels stay as they were.
	 */
	private class DanamikCallback extends BaseResultCallback<String> {

		@Override
		public void success(String result) {
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(mContext)) {
					int stamina = jsonResult.getIntListJson("power");
					UserItem mUserItem = GlobalCurrentData.getLogin();
					mUserItem.setStamina(stamina);
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					tv_crystal.setText(mContext.getString(R.string.present_dialog_crystal_value)+jsonResult.getIntListJson("power"));
					// Compares against the price of the option currently selected when the reply
					// arrives.
					int price = isBuyout ? dayPrice : singlePrice;
					// For example, with bidding selected, singlePrice 100 and a refreshed stamina
					// of 40, the label shows a shortfall of 60.
					if(price > GlobalCurrentData.getLogin().getStamina()){
						tv_send.setText(String.format(mContext.getString(R.string.present_dialog_nomore_crystal), price - GlobalCurrentData.getLogin().getStamina()));
					}else{
						tv_send.setText(mContext.getString(R.string.send_present));
					}
				}
			}catch (Exception e){
                Logggz.printStackTrace(e);
			}
		}
	}

}
