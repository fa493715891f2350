/*
 * Confirms a naming purchase at a fixed price and type (1 bidding, 2 all day) and sends it to the
 * server. The constructor builds the view, wires clicks, prepares a ChargeDialog for top-ups, and
 * at once requests the user's balance, which DanamikCallback stores on the global login record and
 * shows. Confirm hides the keyboard, closes this dialog and posts the naming text, and
 * NamingChangeCallback then either opens GoldNamingBuyoutDialog for an all-day success or warns
 * that the price changed. The change link re-queries naming status, and NamingStatusCallback
 * reopens either the buyout notice or GoldNamingDialog with fresh prices.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.AlertDialog;

import org.json.JSONObject;

import mobi.melviria.common.util.Logggz;

public class GoldNamingConfirmDialog extends BaseDialog implements View.OnClickListener {


	private Activity mContext;

	private View view;

    /**
     * Built once in the constructor and reused each time the crystal label or charge link is
     * tapped.
     */
    private ChargeDialog chargeDialog;


    private TextView tv_title;
	private EditText et_naming_content;
	private TextView tv_price;
	private TextView tv_crystal;
	private TextView tv_send;

	private String starId;
	private int liveId;
	private int programId;
    /**
     * Shown in tv_price and sent unchanged with the naming request; GoldNamingDialog passes the
     * price of the option the user picked.
     */
    private int price;
    private int titleType;//冠名类型1竞价冠名2全天冠名




	public GoldNamingConfirmDialog(Activity context, String starId, int liveId, int programId, int price, int titleType){
		this.mContext = context;
		this.starId = starId;
		this.liveId = liveId;
		this.programId = programId;
        this.price = price;
        this.titleType = titleType;
		// initView must run before setListener, because the listeners attach to views that
		// initView looks up.
		initView();
		setListener();

        chargeDialog = new ChargeDialog(mContext, liveId, programId);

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


        // The balance request starts as soon as the object is built, before it is shown; the reply
        // fills tv_crystal whenever it arrives.
        RequestHelper.getDynamicInfo(mContext, new DanamikCallback());
	}


	private void initView() {
		view = View.inflate(mContext, R.layout.gold_naming_confirm_dialog, null);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
        et_naming_content = (EditText)view.findViewById(R.id.et_naming_content);
        tv_price = (TextView)view.findViewById(R.id.tv_price);
        tv_crystal = (TextView)view.findViewById(R.id.tv_crystal);
        tv_send = (TextView)view.findViewById(R.id.tv_confirm);


		// Any titleType other than 1 or 2 leaves the layout's default title text.
		if(titleType == 1){
			tv_title.setText("你选择了竞价冠名，消耗");
		}else if(titleType == 2){
			tv_title.setText("你选择了全天冠名，消耗");
		}

        tv_price.setText(price+"");
    }

	private void setListener() {
		view.findViewById(R.id.tv_change).setOnClickListener(this);
		view.findViewById(R.id.tv_charge).setOnClickListener(this);
		tv_crystal.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// Only swaps the text color while a finger is down, white on press and the other color on
		// release.
		tv_send.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					tv_send.setTextColor(Color.parseColor("#ffffff"));
				}else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
					tv_send.setTextColor(Color.parseColor("#ab67ff"));
				}

				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap.
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {


			case R.id.tv_confirm:
                // The keyboard is hidden using the confirm button's window token before the dialog
                // closes, since the naming text field may still have focus.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                mDialog.dismiss();

                // The text is sent exactly as typed, including an empty string; no check is made
                // here.
                RequestHelper.reqNamingChange(mContext, starId, liveId, programId, titleType, et_naming_content.getText().toString(), price,
                        new NamingChangeCallback());

				break;


			// The balance label and the charge link both lead to the same prebuilt top-up dialog.
			case R.id.tv_crystal:
            case R.id.tv_charge:
                mDialog.dismiss();
                chargeDialog.show();
				break;
			case R.id.tv_change:
				mDialog.dismiss();
                // This dialog closes first; which dialog opens next depends on the status reply.
                RequestHelper.getNamingStatus(mContext, starId, liveId, programId, new NamingStatusCallback());
				break;

			default:
				break;
		}
	}




    /**
     * Balance reply: on success the power value becomes the logged-in user's stamina and is saved
     * through GlobalCurrentData, where GoldNamingDialog reads it for price checks, and is appended
     * to the crystal label. Parse errors are logged and the label keeps its text.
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
                }
            }catch (Exception e){
                Logggz.printStackTrace(e);
            }
        }
    }

	//冠名变更返回
	private class NamingChangeCallback extends BaseResultCallback<String>{
		@Override
		public void success(String result) {
            Logggz.e("hexiaofan", result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(mContext)){
					JSONObject data = jsonResult.getDataJson();
					// A missing modify key makes getBoolean throw JSONException, which is caught
					// below, so nothing is shown.
					boolean modify = data.getBoolean("modify");
					if(modify){//冠名变更
						// A successful bidding naming (type 1) shows nothing further.
						if(titleType == 2){//全天冠名返回成功
                            // The notice uses the current user's own avatar and nickname, since
                            // that user now holds the all-day naming.
                            new GoldNamingBuyoutDialog(mContext, GlobalCurrentData.getLogin().getHeadImage(), GlobalCurrentData.getLogin().getNick()).show();
                        }
                    }else{//冠名变更失败
                        // The button only closes the alert; the user has to start naming again to
                        // see the new price.
                        new AlertDialog(mContext).builder().setTitle("提示").setMsg("价格已更新，请重新冠名。")
                                .setNegativeButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }

				}
			}catch (Exception e){
                Logggz.printStackTrace(e);
			}

		}
	}

	//查询冠名状态返回
	private class NamingStatusCallback extends BaseResultCallback<String>{

		@Override
		public void success(String result) {
            Logggz.e("hexiaofan", "冠名__"+result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(mContext)){
					int status = jsonResult.getIntListJson("status");
					int singlePrice = jsonResult.getIntListJson("singlePrice");//1竞价冠名单价
					int dayPrice = jsonResult.getIntListJson("dayPrice");//2全天冠名单价
					jsonResult.getListJson("roomName");
					String roomHead = jsonResult.getListJson("roomHead");
					String nick = jsonResult.getListJson("nick");
                    // Status 2 means all-day naming is taken, so only the buyout notice appears.
                    // Every other status reopens the choice dialog with the server's current
                    // prices; for example, singlePrice 100 and dayPrice 1000 become the two option
                    // labels.
                    if(status == 2){//已被全天冠名
                        new GoldNamingBuyoutDialog(mContext, roomHead, nick).show();
                    }else{//未冠名和竞价冠名
                        new GoldNamingDialog(mContext, starId, liveId, programId, singlePrice, dayPrice).show();
                    }

				}
            }catch (Exception e){
                Logggz.printStackTrace(e);
            }


		}
	}


}
