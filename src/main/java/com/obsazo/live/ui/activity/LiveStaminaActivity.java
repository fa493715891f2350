/*
 * Shows the logged-in user's stamina and a list of purchasable live goods for the live id and
 * programme id passed in the Intent. On create, the cached stamina from the login item is shown at
 * once, and LiveGoodsListAsyncTask fetches the goods list behind a progress dialog and hands it to
 * the adapter. On every resume, and after each successful result with request code 12134,
 * UpdateStaminaAsyncTask fetches dynamic info and writes the "power" value into the login item and
 * the label. Both tasks parse replies through JsonResult and report exceptions with ToastShow.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveSoundsFactory;
import com.obsazo.live.ui.adapter.LiveGoodsPreAcapter;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

/**
 * 开播点击Stamina进入的页面
 *
 */
public class LiveStaminaActivity extends BaseActivity implements View.OnClickListener{
	static String tag = LiveStaminaActivity.class.getSimpleName();

	private UserItem mUserItem;
	RelativeLayout live_activity_stamina_value_layout;
	TextView live_activity_stamina_value;
	LinearLayout live_activity_stamina_list_layout;			//体力购买列表
	ListView live_activity_stamina_list;

	public static final String ARGS_LIVE_ID = "liveid";
	public static final String ARGS_LIVE_PROGRAM_ID = "programmeid";
	private int liveid;
	private int programmeid;

	LiveGoodsPreAcapter mLiveGoodsPreAcapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login item is read before super.onCreate and may be null; every later use checks for
		// null first.
		mUserItem = GlobalCurrentData.getLogin();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live_activity_stamina);
		initView();
		initShow();
	}

	private void initView(){
		try {				//获取主播信息
			// A missing extra falls back to 0 for either id, and that 0 is sent unchanged to the
			// goods request and the adapter.
			liveid = this.getIntent().getIntExtra(ARGS_LIVE_ID, 0);
			programmeid = this.getIntent().getIntExtra(ARGS_LIVE_PROGRAM_ID, 0);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}

		live_activity_stamina_value_layout = (RelativeLayout) findViewById(R.id.live_activity_stamina_value_layout);
		live_activity_stamina_value_layout.setOnClickListener(this);
		live_activity_stamina_value = (TextView) findViewById(R.id.live_activity_stamina_value);
		live_activity_stamina_list = (ListView) findViewById(R.id.live_activity_stamina_list);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * 商品列表
	 */
	private void showLiveGoodsList(List<LiveGoods> lstLiveGoods){
		// The stamina layout is made visible here, only after a goods reply has been parsed
		// successfully.
		live_activity_stamina_value_layout.setVisibility(View.VISIBLE);
		mLiveGoodsPreAcapter = new LiveGoodsPreAcapter(this,R.layout.live_listitem_livegoodspre);
		// Both ids are set on a new adapter before its items are attached, and the adapter is
		// rebuilt on each call.
		mLiveGoodsPreAcapter.setLiveid(liveid);
		mLiveGoodsPreAcapter.setProgrammeid(programmeid);
		mLiveGoodsPreAcapter.setItemList(lstLiveGoods);
		live_activity_stamina_list.setAdapter(mLiveGoodsPreAcapter);
		mLiveGoodsPreAcapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate, so on launch this
		// request and the goods request run side by side.
		new UpdateStaminaAsyncTask().execute();
		super.onResume();
	}

	private void initShow(){
		if (mUserItem != null) {
			// The cached value is shown immediately; UpdateStaminaAsyncTask later overwrites it
			// with the server's value.
			live_activity_stamina_value.setText(""+mUserItem.getStamina());
		}
		new LiveGoodsListAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is matched here; other views registered with this listener fall
		// through the switch.
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 12134 is acted on: OK is passed on to this
		// activity's caller, a charge sound plays, and stamina is fetched again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 12134: {		//直播购买
					setResult(Activity.RESULT_OK);
					LiveSoundsFactory.play(R.raw.live15_charge_success);
					new UpdateStaminaAsyncTask().execute();
				}
				break;
			}
		}
	}
	
	/**
	 * 直播商品列表
	 */
	private class LiveGoodsListAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in a field so onPostExecute can dismiss it before the reply is
			// parsed.
			mProgressDialog = DialogHelper.showProgress(LiveStaminaActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.liveGoodsListPre(LiveStaminaActivity.this,liveid,programmeid);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(LiveStaminaActivity.this)) {
					// The "list" array is deserialized through a TypeToken, because a generic List
					// type cannot be passed to Gson as a plain class.
					List<LiveGoods> lstLiveGoods = GlobalApplication.getGson().fromJson(
							jsonResult.getListJson("list"), new TypeToken<List<LiveGoods>>() {}.getType());
					showLiveGoodsList(lstLiveGoods);
				}
			} catch (Exception e) {
				// A parse failure is only reported as a toast, and the list and stamina layout
				// stay as they were.
				ToastShow.printStackTrace(LiveStaminaActivity.this, e);
			}
		}
	}

	/**
	 * 直播页面更新动态信息：体力，虚拟币
	 */
	private class UpdateStaminaAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getDynamicInfo(LiveStaminaActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(LiveStaminaActivity.this)) {
					// Stamina is taken from the reply's "power" field.
					int stamina = jsonResult.getIntListJson("power");
					if (mUserItem != null) {
						mUserItem.setStamina(stamina);
						// The changed login item is handed to GlobalCurrentData so the stored
						// login data carries the new stamina too.
						GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					}
					// The label is updated even when there is no login item to store the value in.
					live_activity_stamina_value.setText(""+stamina);
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(LiveStaminaActivity.this, e);
			}
		}
	}

}
