/*
 * Shows a ranking of users who sent beans to the star whose id comes from the "starid" intent
 * extra, under a header showing the total received. The title depends on whether that id is the
 * logged-in user's own. GetFlowersAsyncTask fetches page mCurpage and appends the "ranks" rows to
 * mItemList, which GetFlowersAdapter reads. The isRefreshing flag links onRefresh to the task in
 * two ways. The list is emptied only when the refresh response arrives, so old rows stay visible
 * meanwhile. The flag also tells the failure path whether to roll back mCurpage or only clear the
 * flag.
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
import com.obsazo.GlobalCurrentData;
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
 * 	星光收到的鲜花(星豆)
 */
public class GetFlowersActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{
	
	private ImageView iv_back;
	private ListView lv_getflowers_list;
	private RefreshLayout mRefreshLayout;
	private View heardView;
	private List<FlowersItem> mItemList;
	private GetFlowersAdapter mGetFlowersAdapter;
	private int mCurpage = 1;
	private int mTotalPage;
	private int mTotal;
	private String starId="0";
	private TextView tv_flowersNum;
	
	private TextView tv_title;
	/**
	 * Set by onRefresh and cleared by the task on both success and failure, so a new refresh can
	 * start once a response has been handled.
	 */
	private boolean isRefreshing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getflowers);
		
		starId = getIntent().getStringExtra("starid");
		
		lv_getflowers_list = (ListView) findViewById(R.id.lv_getflowers_list);
		
		heardView = View.inflate(this, R.layout.list_heard, null);
		lv_getflowers_list.addHeaderView(heardView);
		tv_flowersNum = (TextView) heardView.findViewById(R.id.tv_num);
		
		this.tv_title = (TextView)findViewById(R.id.tv_title);
		
		this.iv_back = (ImageView)findViewById(R.id.iv_back);
		
		
		
		// The title is set only when both starId and a login exist; otherwise the layout's own
		// title stays. Example: login id 42 is compared as the string "42".
		if(starId!=null&&GlobalCurrentData.getLogin() !=null) {
			if(starId.equals(GlobalCurrentData.getLogin().id+"")){
				tv_title.setText("我收到的星豆");
			}else{
				tv_title.setText("星豆贡献榜");
			}
		}
		
		mItemList = new ArrayList<FlowersItem>();
		
		// First fetch, with isRefreshing false, so rows are appended to the empty list.
		new GetFlowersAsyncTask().execute();
		
		iv_back.setOnClickListener(this);
		
		mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
        		android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}
	
	@Override
	public void onClick(View arg0) {
		finish();
	}
	
	/**
	 * 条目内容
	 */
	class FlowersItem {
		public String nick; // 昵称
		public String headImage; // 头像缩略图
		public int userid;
		public int verified;
		int level;
		public int flowers;
	}

	class ViewHolder {
		RecyclingImageView mHeadView;
		TextView mNick;
		TextView mFlowers; 
		public TextView mLevel;
		public ImageView iv_level;
	}

	/**
	 * 适配器
	 */
	class GetFlowersAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mItemList!=null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList!=null? mItemList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Standard holder reuse: views are looked up only when a row is first inflated.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GetFlowersActivity.this, R.layout.item_getflowers_list, null);
				convertView.setTag(holder);
				holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
				holder.mNick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.mFlowers = (TextView) convertView.findViewById(R.id.tv_flowers);
				holder.mLevel = (TextView) convertView.findViewById(R.id.tv_level);
				holder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			FlowersItem mFlowersItem = mItemList.get(position);
			// A blank URL cancels any pending load and clears the image, so a recycled row does
			// not keep an earlier avatar.
			if(!StringUtil.isNullOrWhiteSpace(mFlowersItem.headImage)) {
				holder.mHeadView.loadUrl(mFlowersItem.headImage, ImageLoaderOptionsHelper.getNewLivePic(0));
			}else{
				holder.mHeadView.cancleLoading();
				holder.mHeadView.setImageDrawable(null);
			}
			
			holder.mNick.setText(mFlowersItem.nick);
			
			Utils.setSmallLevel(holder.mLevel, holder.iv_level, mFlowersItem.level);
			
			holder.mFlowers.setText(Utils.getCount(mFlowersItem.flowers));
			return convertView;
		}
		
	}

	/**
	 * 请求网络获取鲜花排行
	 */
	class GetFlowersAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Belongs to each task instance; it reaches the screen only through the header text on the
		 * first successful load.
		 */
		private int mTotalFlower;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return RequestHelper.reqFlowersTop(GetFlowersActivity.this, starId,mCurpage+"");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setLoading(false);
			Logggz.e("devuser2", "GetFlowersAsyncTask"+result);
			// Becomes true only after the rows are added. A failed isSuccess check or any
			// exception leaves it false for the rollback below.
			boolean ok = false;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(GetFlowersActivity.this)) {
					Gson gson = GlobalApplication.getGson();
					ArrayList<FlowersItem> itemList = gson.fromJson(jsonResult.getListJson("ranks"), new TypeToken<ArrayList<FlowersItem>>(){}.getType());
					// Clearing here, not in onRefresh, keeps the old rows on screen until the
					// fresh page is in hand.
					if(isRefreshing){
						mItemList.clear();
						isRefreshing = false;
					}
					mItemList.addAll(itemList);
					ok = true;
					// The totals are refreshed from every successful page, not only page 1.
					mTotalPage = jsonResult.getIntListJson("totalPage");
					mTotal = jsonResult.getIntListJson("total");
					mTotalFlower = jsonResult.getIntListJson("totalFlower");
					if(mGetFlowersAdapter == null) {
						// The header text is written only when the adapter is first created.
						tv_flowersNum.setText("收到 "+ mTotalFlower+" 星豆");
						mGetFlowersAdapter = new GetFlowersAdapter();
						lv_getflowers_list.setAdapter(mGetFlowersAdapter);
					}
					mGetFlowersAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(GetFlowersActivity.this, e);
			}
			// A failed refresh only clears the flag, since mCurpage is already 1. A failed
			// load-more steps back. Example: page 2 fails, mCurpage returns to 1, and the next
			// onLoad asks for 2 again.
			if(!ok) {
				if(isRefreshing) {
					isRefreshing = false;
				}else if(mCurpage > 1) {
					mCurpage--;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// isRefreshing stops a second refresh while one is pending. It is reset when the response
		// arrives.
		if(!isRefreshing){
			mCurpage = 1;
			isRefreshing = true;
			// Turns the spinner on here; the task turns it off when the response arrives.
			mRefreshLayout.setRefreshing(true);
			new GetFlowersAsyncTask().execute();
		}
	}

	@Override
	public void onLoad() {
		// When no further page exists, nothing is started and the loading state is left as it is.
		if(mGetFlowersAdapter != null && mCurpage<mTotalPage) {
			mCurpage++;
			mRefreshLayout.setLoading(true);
			new GetFlowersAsyncTask().execute();
		}
	}
}
