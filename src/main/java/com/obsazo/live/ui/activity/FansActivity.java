/*
 * Lists the fans of the star whose id comes from the "starid" intent extra, under a header showing
 * the total fan count. FansListAsyncTask fetches page mCurpage and appends the returned rows to
 * mItemList, which FansAdapter reads directly. onRefresh goes back to page 1 and empties the list
 * before fetching. onLoad moves to the next page only while mCurpage is below mTotalPage. The
 * totals are read only from a page-1 response. When a later page fails, mCurpage is stepped back
 * so the next load asks for that page again.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.Utils;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

/**
 * 星光粉丝
 */
public class FansActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	private ImageView iv_back;
	private ListView lv_fans_list;//粉丝列表

	private RefreshLayout mRefreshLayout;
	private View mItemView;
	private View heardView;
	private List<FansItem> mItemList;
	private FansAdapter mFansAdapter;
	private FansListAsyncTask mFansListAsyncTask;
	private int mCurpage = 1; //当前页  默认从第一页开始
	/**
	 * Stays 0 until a page-1 response succeeds, so onLoad cannot advance before then.
	 */
	private int mTotalPage; //总的页数
	private int mTotalFans; //总的粉丝数量
	/**
	 * Overwritten in onCreate; getStringExtra gives null when the extra is missing.
	 */
	private String starId="0";
	private TextView tv_fansNum;
	private String mHeadImage,mNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		starId = getIntent().getStringExtra("starid");
		lv_fans_list = (ListView) findViewById(R.id.lv_fans_list);
		heardView = View.inflate(this, R.layout.list_heard, null);

		this.tv_fansNum = (TextView) this.heardView.findViewById(R.id.tv_num);
		this.lv_fans_list.addHeaderView(this.heardView);
		this.iv_back = (ImageView) findViewById(R.id.iv_back);
		
		mItemList = new ArrayList<FansItem>();
		// The task starts before mRefreshLayout is assigned. This works because onPostExecute runs
		// on the main thread, which is still busy with onCreate.
		new FansListAsyncTask().execute();
		iv_back.setOnClickListener(this);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
        		android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	@Override
	public void onClick(View arg0) {
		// Only iv_back registers this listener, so any click closes the screen.
		finish();
	}

	class FansAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			// Inflates a row once and caches its views in the tag, so recycled rows skip the
			// findViewById calls.
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(FansActivity.this, R.layout.item_fans_list, null);
				convertView.setTag(holder);
				holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
				holder.mFansName = (TextView) convertView.findViewById(R.id.tv_fansName);
				//在粉丝列表上显示等级
				holder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
				holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final FansItem mFansItem = mItemList.get(position);
			holder.mFansName.setText(mFansItem.nick);
			// A blank URL cancels any pending load on a recycled row and clears its image, so an
			// earlier row's avatar does not linger.
			if(!StringUtil.isNullOrWhiteSpace(mFansItem.headImage)) {
				holder.mHeadView.loadUrl(mFansItem.headImage, ImageLoaderOptionsHelper.getNewLivePic(0));
			}else{
				holder.mHeadView.cancleLoading();
				holder.mHeadView.setImageDrawable(null);
			}
			//在粉丝列表上显示等级
			Utils.setSmallLevel(holder.tv_level, holder.iv_level, mFansItem.level);
			return convertView;
		}

	}

	class FansListAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			Logggz.d("devuser1","加载粉丝列表当前页"+mCurpage);
			return RequestHelper.reqFansList(FansActivity.this, starId, mCurpage+"" );
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops both indicators, since either a refresh or a load-more may have started this
			// task.
			mRefreshLayout.setRefreshing( false );
			mRefreshLayout.setLoading( false );
			Logggz.d("devuser1","粉丝列表"+result);

			try {
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(FansActivity.this)) {
					Gson gson = GlobalApplication.getGson();
					ArrayList<FansItem> itemList = gson.fromJson(jsonResult.getListJson("rows"), new TypeToken<ArrayList<FansItem>>(){}.getType());
					// Rows are appended; onRefresh has already emptied the list for a reload. If
					// Gson yields null, addAll throws and the catch block rolls back the page.
					mItemList.addAll(itemList);
					// Totals come only from page 1; later pages keep those values.
					if(mCurpage == 1) {
						mTotalPage = jsonResult.getIntListJson("totalPage");
						mTotalFans = jsonResult.getIntListJson("totalFans");
					}
					// The header count is written only when the adapter is first created.
					if(mFansAdapter == null) {
						tv_fansNum.setText("一共有" + mTotalFans + "个粉丝");
						mFansAdapter = new FansAdapter();
						lv_fans_list.setAdapter(mFansAdapter);
					}
					mFansAdapter.notifyDataSetChanged();
					Logggz.d("devuser2", "totalFans=" + mTotalFans);
				}else if(mCurpage > 1) {
					mCurpage--;
				}
			} catch (Exception e) {
				// Same rollback when parsing throws; the exception is then reported through
				// ToastShow.
				if(mCurpage > 1) {
					mCurpage--;
				}
				ToastShow.printStackTrace(FansActivity.this, e);
			}
		}

	}

	class FansItem {
		public String nick; // 昵称
		public String headImage; // 头像缩略图
		public int level;
	}

	class ViewHolder {
		RecyclingImageView mHeadView;
		TextView mFansName;
		public ImageView iv_level;
		public TextView tv_level;
	}

	@Override
	public void onRefresh() {
		mCurpage = 1;
		//如果重新刷新需要清除原有数据
		mItemList.clear();
		if(mFansAdapter != null) {
			mFansAdapter.notifyDataSetChanged();
		}
		new FansListAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// Example: with mTotalPage 3 and mCurpage 3, no request is made and the loading indicator
		// is turned off.
		if(mFansAdapter != null && mCurpage < mTotalPage) {
			mCurpage++;
			new FansListAsyncTask().execute();
		}else {
			mRefreshLayout.setLoading( false );
		}
	}

}
