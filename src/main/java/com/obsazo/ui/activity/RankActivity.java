/*
 * Shows a ranking list fetched for the "keyword" extra of the starting intent. onCreate starts
 * RankAsyncTask, which fetches the rank JSON in the background and then, on the main thread, fills
 * mItemList, mIcon and mColor, sets RankAdapter and builds the header from the first entry. The
 * header's follow button toggles mIsFollow and sends the new state through FollowTimerTask on a
 * Timer that onDestroy cancels. Tapping a row opens StarPageActivity for that entry, shifting the
 * position by one to skip the header.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

/**
 * 排行榜
 * 
 */
public class RankActivity extends Activity implements OnClickListener, OnItemClickListener{

	private ImageView iv_back;
	private ListView mRankList;
	private List<RankItem> mItemList;
	private View mListHead;
	private Button btn_follow;
	/**
	 * Only 0 and 1 are handled; any other value from the server leaves the button background unset
	 * and is not toggled by clicks.
	 */
	private int mIsFollow=0;//是否关注0表示未关注，1表示已关注
	private String mStarId;//主播的id
	private String mKeyWord;//关键字
	private String mIcon;//花的图标
	private String mColor;//花数量的颜色
	/**
	 * Created lazily on the first follow click, so it can still be null in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Time of the previous follow click in milliseconds. Starting at 0 makes the first click send
	 * at once.
	 */
	private long lastTime = 0;
	/**
	 * The follow request not yet run. Holding it lets a quicker click cancel it.
	 */
	private TimerTask mPendingFollow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_rank);
		
		//set views
		iv_back = (ImageView) findViewById(R.id.iv_back);
        mRankList = (ListView) findViewById(R.id.lv_rank);
        // Inflated once here and attached to the list only after the data arrives, in
        // initHeadView.
        mListHead = View.inflate(this, R.layout.item_head_rank, null);
        mKeyWord = getIntent().getStringExtra("keyword");
        //执行异步任务
        new RankAsyncTask().execute();
        //set listeuer
        iv_back.setOnClickListener(this);
        mRankList.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if(mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}


	/**
	 * 初始化头部试图
	 */
	private void initHeadView() {
		RecyclingImageView topHeadView = (RecyclingImageView) mListHead.findViewById(R.id.iv_headView);
		TextView nick = (TextView) mListHead.findViewById(R.id.tv_nick);
		TextView identification = (TextView) mListHead.findViewById(R.id.tv_identification);
		RecyclingImageView flowers = (RecyclingImageView) mListHead.findViewById(R.id.iv_flowers);
		TextView flowersNum = (TextView) mListHead.findViewById(R.id.tv_flowersNum);
		btn_follow = (Button) mListHead.findViewById(R.id.btn_follow);
		
		// Entry 0 fills the header. An empty ranks list makes get(0) throw, and the catch in
		// onPostExecute then reports it.
		if(!StringUtil.isNullOrWhiteSpace(mItemList.get(0).headImage)) {
			topHeadView.loadUrl(mItemList.get(0).headImage, ImageLoaderOptionsHelper.getNewLivePic(0));
		}
		nick.setText(mItemList.get(0).nick);
		identification.setText(mItemList.get(0).identification);
		if(!StringUtil.isNullOrWhiteSpace(mIcon)) {
			flowers.loadUrl(mIcon, ImageLoaderOptionsHelper.getNewLivePic(0));
		}
		// Integer division by 10000 truncates, so a count of 25999 shows as "2W" and anything
		// under 10000 shows as "0W".
		flowersNum.setText(String.valueOf(mItemList.get(0).count/10000)+"W");
		
		//set listener
		btn_follow.setOnClickListener(this);
		// The follow state and star id come from entry 0, so the follow button always acts on the
		// top entry.
		mIsFollow = mItemList.get(0).isFollow;
		mStarId = mItemList.get(0).userid;
		
		if(mIsFollow==0){
			btn_follow.setBackgroundResource(R.drawable.btn_follow_small_normal_68);
		}
		else if(mIsFollow==1){
			btn_follow.setBackgroundResource(R.drawable.btn_follow_small_click_68);
		}
		mRankList.addHeaderView(mListHead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.btn_follow://关注
			if(mIsFollow==0){
				btn_follow.setBackgroundResource(R.drawable.btn_follow_small_click_68);
				mIsFollow = 1;
			}else if(mIsFollow==1){
				btn_follow.setBackgroundResource(R.drawable.btn_follow_small_normal_68);
				mIsFollow = 0;
			}
			if(mTimer==null) {
				mTimer = new Timer();
			}
			// A request goes out at once when more than 1000 ms have passed since the previous click.
			// lastTime is refreshed on every click, so in a quick burst the later clicks replace one
			// pending request that sends the latest state after 1000 ms.
			if(mPendingFollow != null) {
				mPendingFollow.cancel();
			}
			mPendingFollow = new FollowTimerTask(mIsFollow);
			// Example: clicks at 0, 400 and 900 ms. The first is sent at once. The second is
			// scheduled for 1400 ms, but the third cancels it and schedules for 1900 ms, sending
			// only the last state.
			if(System.currentTimeMillis() - lastTime > 1000){
				mTimer.schedule(mPendingFollow, 0);

			}else {
				mTimer.schedule(mPendingFollow, 1000);
			}
			lastTime = System.currentTimeMillis();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Sends one follow request on the Timer's background thread. The constructor copies the follow
	 * flag, so the task sends the state from the time of its click even if mIsFollow changes
	 * later.
	 */
	class FollowTimerTask extends TimerTask {

		private int follow;
		public FollowTimerTask(int isFollow) {
			follow = isFollow;
		}
		@Override
		public void run() {
			// The request goes out only when isLoggedForword returns true; otherwise the click's
			// state change stays local.
			if(UserCommon.isLoggedForword(RankActivity.this, 0)) {
				RequestHelper.reqFollow(RankActivity.this, mStarId, String.valueOf(GlobalCurrentData.getLogin().id), follow);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header, which has no matching list entry
		if(position < 1) {
			return;
		}
		if(UserCommon.isLoggedForword(this, 0)) {
			//传入的值starid,starname
			Intent intent = new Intent(this,StarPageActivity.class);
			// Header taps were already filtered out, so position 1 maps to mItemList entry 0.
			intent.putExtra("starid", String.valueOf(mItemList.get(position-1).userid));
			intent.putExtra("starname", mItemList.get(position-1).nick);
			startActivity(intent);
		}
	}
	
	/**
	 * rank适配器
	 */
	class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the rank data arrives the list reports no rows.
			return mItemList!=null?mItemList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList!=null?mItemList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = View.inflate(RankActivity.this, R.layout.item_rank, null);
				convertView.setTag(holder);
				holder.mHeadView = (RecyclingImageView) convertView.findViewById(R.id.iv_headView);
				holder.mRankNum = (TextView) convertView.findViewById(R.id.tv_rankNum);
				holder.mNick= (TextView) convertView.findViewById(R.id.tv_nick);
				holder.mIdentification = (TextView) convertView.findViewById(R.id.tv_identification);
				holder.mFlowers = (RecyclingImageView) convertView.findViewById(R.id.iv_flowers);
				holder.mFlowersNum = (TextView) convertView.findViewById(R.id.tv_flowersNum);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Unlike the header, the adapter shows every entry, including entry 0.
			RankItem mRankItem = mItemList.get(position);
			
			if(!StringUtil.isNullOrWhiteSpace(mRankItem.headImage)) {
				holder.mHeadView.loadUrl(mRankItem.headImage, ImageLoaderOptionsHelper.getNewLivePic(0));
			}else{
				// A row with no head image cancels any load and clears the image, so a recycled
				// row does not keep the previous entry's picture.
				holder.mHeadView.cancleLoading();
				holder.mHeadView.setImageDrawable(null);
			}
			holder.mRankNum.setText(String.valueOf(mRankItem.rank));
			holder.mNick.setText(mRankItem.nick);
			holder.mIdentification.setText(mRankItem.identification);
			holder.mFlowers.loadUrl(mIcon,null);
			holder.mFlowersNum.setText(String.valueOf(mRankItem.count/10000)+"W");
			// mColor must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
			// binding a row throws.
			holder.mFlowersNum.setTextColor(Color.parseColor(mColor));
			return convertView;
		}
		
	}
	
	/**
	 * 每一条信息的Holder
	 */
	class ViewHolder {
		RecyclingImageView mHeadView;
		TextView mRankNum;
		TextView mNick;
		TextView mIdentification;
		RecyclingImageView mFlowers;
		TextView mFlowersNum;
	}
	
	/**
	 * Gson fills these fields from the "ranks" JSON array by name, so the field names must match
	 * the server's keys.
	 */
	class RankItem {
		 String headImage;
		 int rank;
		 String nick;
		 String identification;
		 String userid;
		 int isFollow;
		 int count;
	}
	
	class RankAsyncTask extends AsyncTask<String, Integer, String> {
		private RankAdapter mRankAdapter;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getDiscoverRank(RankActivity.this, mKeyWord);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.e("rankdebug", "RankAsyncTask"+result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if(jsonResult.isSuccess(RankActivity.this)) {
					// The header is built after setAdapter, and it reads the fields set in the
					// lines above, so this order must stay.
					mItemList = GlobalApplication.getGson().fromJson(
							jsonResult.getListJson("ranks"),
							new TypeToken<ArrayList<RankItem>>() {
							}.getType());
					mIcon = jsonResult.getListJson("icon");
					mColor = jsonResult.getListJson("color");
					mRankAdapter = new RankAdapter();
					mRankList.setAdapter(mRankAdapter);
					initHeadView();
				}
			} catch (Exception e) {
				// Any parse or setup failure, including an empty list, is only reported; the list
				// stays as it was.
				ToastShow.printStackTrace(RankActivity.this, e);
			}
		}
		
	}
	
}
