/*
 * Bottom dialog for choosing a goods package to buy during a live program. The constructor builds
 * a full-width dialog and fires two requests. One loads the goods for this live and program into
 * mList and preselects the first item; the other fills tv_crystal with the user's power value. The
 * grid adapter draws mList and records the tapped item in chargePosition. Confirm hands the chosen
 * goods to LiveCurrentData and opens LivePurchaseActivity for a result.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LivePurchaseActivity;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;

import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class ChargeDialog extends BaseDialog implements View.OnClickListener {
	private Activity mContext;

	private TextView tv_charge;
	private TextView tv_crystal;
	private GridView mGridView;
	private DialogChargeAdapter mAdapter = null;
	private List<LiveGoods> mList = null;
	private int liveId;
	private int programId;
	/**
	 * Starts at 0 to match the first item, which is preselected when the list loads.
	 */
	private int chargePosition = 0;

	public ChargeDialog(Activity context, int liveId, int programId) {
		super();
		mContext = context;
		this.liveId = liveId;
		this.programId = programId;
		mDialog = new Dialog(context, R.style.intro_dialog);
		mDialog.setContentView(View.inflate(context, R.layout.dialog_new_charge,
				null));
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager mWindowManager = mContext.getWindowManager();
		Display d = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Setting the width to the display width makes the bottom dialog span the screen.
		lp.width = d.getWidth();
		mDialog.getWindow().setAttributes(lp);
		mDialog.setCanceledOnTouchOutside(true);
		tv_crystal = (TextView) mDialog.findViewById(R.id.tv_crystal);
		tv_charge = (TextView) mDialog.findViewById(R.id.tv_confirm);
		// Only recolors the label on press and release. Returning false lets the click listener
		// still fire.
		tv_charge.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tv_charge.setTextColor(Color.parseColor("#ffffff"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tv_charge.setTextColor(Color.parseColor("#ab67ff"));
				}
				return false;
			}
		});
		tv_charge.setOnClickListener(this);

		mGridView = (GridView) mDialog.findViewById(R.id.gridview);
		mAdapter = new DialogChargeAdapter();
		mGridView.setAdapter(mAdapter);
		// Both requests are asynchronous. Until the goods arrive the grid is empty and confirm
		// does nothing.
		RequestHelper.liveGoodsListPre(mContext, liveId, programId,
				new LiveGoodsListCallback());
		RequestHelper.getDynamicInfo(mContext, new DanamikCallback());
	}

	private class LiveGoodsListCallback extends
			BaseResultCallback<String> {

		@Override
		public void success(String result) {
			try {
				JsonResult json = new JsonResult(result);
				if (json.isSuccess(mContext)) {
					// Parses the list field into LiveGoods objects with a Gson TypeToken, which
					// keeps the generic element type.
					mList = GlobalApplication.getGson().fromJson(
							json.getListJson("list"),
							new TypeToken<List<LiveGoods>>() {
							}.getType());
					if(mList != null && mList.size() > 0){
						// Preselecting item 0 keeps the highlight in step with chargePosition's
						// starting value.
						mList.get(0).setSelect(true);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// Parse or network-shape errors are reported through ToastShow and leave the list
				// as it was.
				ToastShow.printStackTrace(mContext, e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// 商品列表尚未加载时不处理
			if (mList == null || chargePosition >= mList.size())
				break;
			// The chosen goods travel through LiveCurrentData. The intent carries only the live
			// and program ids.
			LiveCurrentData.setWsLiveGoods(mList.get(chargePosition));
			Intent intent = new Intent();
			intent.setClass(mContext, LivePurchaseActivity.class);
			intent.putExtra("liveid", liveId);
			intent.putExtra("programmeid", programId);
			// Request code 12134 is returned to the host activity's onActivityResult, not to this
			// dialog.
			mContext.startActivityForResult(intent, 12134);
			break;
		default:
			break;
		}
	}

	private class DanamikCallback extends
			BaseResultCallback<String> {

		@Override
		public void success(String result) {
			try {
				JsonResult json = new JsonResult(result);
				if (json.isSuccess(mContext)) {
					// The power value is appended after the label text.
					tv_crystal.setText(mContext
							.getString(R.string.present_dialog_crystal_value)
							+ json.getIntListJson("power"));
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}

	}

	public class DialogChargeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Returns 0 before the list loads, so getView never reads a null list.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the goods object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on each call; convertView is not reused.
			View view = View.inflate(mContext, R.layout.charge_dialog_item,
					null);
			TextView tv_crystal = (TextView) view
					.findViewById(R.id.tv_crystal_value);
			tv_crystal
					.setText(mList.get(position).getStamina()
							+ mContext
									.getString(R.string.charge_crystal_value));
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_price.setText(mContext.getString(R.string.yuan)
					+ mList.get(position).getPrice());
			View parent_view = view.findViewById(R.id.parent);
			// The highlighted background follows each item's isSelect flag set by the tap handler.
			if(mList.get(position).isSelect()){
				parent_view.setBackgroundResource(R.drawable.present_dialog_present_bg_press);
			}else{
				parent_view.setBackgroundResource(R.drawable.present_dialog_present_bg);
			}
			parent_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Makes the tapped item the only selected one and then redraws the grid. For
					// example, tapping position 2 of 4 sets the flags to false, false, true, false
					// and chargePosition to 2.
					chargePosition = position;
					for (int x = 0; x < mList.size(); x++) {
						if (x == position) {
							mList.get(x).setSelect(true);
						} else {
							mList.get(x).setSelect(false);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

	}

}
