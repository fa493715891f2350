/*
 * Drives the home list of live, upcoming and replay programmes. getView binds each HomePageItem
 * with Glide, loading the cover as is and circle-cropping the head image. It also wires clicks:
 * the head opens the star page, and the cover opens the live room, shows a toast or opens the
 * replay player, depending on status. loadMore raises currentPage and requests the next page, and
 * RequestHomeCallback appends the parsed items to the same list. For live items, starLive either
 * fills shared current-live state and starts LiveActivity, or passes a stream URL to the player
 * activity.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.fragment.HomeNew2Fragment;
import com.obsazo.ui.model.HomePageItem;
import com.obsazo.widget.RefreshLayout;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;

/**
 * 首页 adapter
 * 
 */
public class HomePageAdapter extends BaseAdapter {

	private  Activity mActivity;
	/**
	 * Held by reference from the constructor; pages fetched later are appended to this same list.
	 */
	private ArrayList<HomePageItem> mList = null;
	/**
	 * These are the paging bounds: currentPage starts at 1, and loadMore stops once it reaches
	 * totalPage.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	private RefreshLayout mLayout;
	/**
	 * Created from the activity, so Glide loads follow that activity's lifecycle.
	 */
	private RequestManager glideRequest;

	/**
	 * One transform instance is reused for every head image.
	 */
	private GlideCircleTransform circleTransform;

	public HomePageAdapter(Activity context, ArrayList<HomePageItem> list,
			int totalPage, RefreshLayout layout) {
		super();
		mActivity = context;
		mList = list;
		this.totalPage = totalPage;
		mLayout = layout;
		glideRequest=Glide.with(context);
		circleTransform=new GlideCircleTransform(context);

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View lookups happen once per inflated row; recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.home_page_item, null);
			holder.iv_head = (RecyclingImageView) convertView
					.findViewById(R.id.iv_head_pic);
			holder.iv_item_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_item_pic);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.iv_star_type=(ImageView) convertView.findViewById(R.id.iv_star_type);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind starts a new load into the same ImageView, and Glide replaces any load still
		// pending for the recycled row.
		glideRequest.load(mList.get(position).getCover()).into(holder.iv_item_pic);

		glideRequest.load(mList.get(position).getHeadImage()).transform(circleTransform).into(holder.iv_head);

		// Star type 0 hides the badge, while types 1 and 2 show two different verification badges.
		if (mList.get(position).getStar_type()==0) {
			holder.iv_star_type.setVisibility(View.GONE);
		}else if (mList.get(position).getStar_type()==1) {
			holder.iv_star_type.setVisibility(View.VISIBLE);
			holder.iv_star_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		}else if (mList.get(position).getStar_type()==2) {
			holder.iv_star_type.setVisibility(View.VISIBLE);
			holder.iv_star_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}
		// 点击主播头像
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the final position and reads mList when it is clicked, not
				// when it is bound.
				AnalysisHelper.onEvent(mActivity, HomePageAdapter.class, "recommend_starpage");

				Intent intent = new Intent(mActivity, StarPageActivity.class);

				// starid is passed as a String, made by appending an empty string.
				intent.putExtra("starid", mList.get(position).getStarid() + "");
				intent.putExtra("starname", mList.get(position).getName());
				mActivity.startActivity(intent);

			}
		});

		holder.tv_name.setText(mList.get(position).getName());

		holder.tv_title.setText(mList.get(position).getTitle());

		// 状态，0直播，1预告，其他回放
		if (mList.get(position).getStatus() == 0) {
			holder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_onair_small);
		} else if (mList.get(position).getStatus() == 1) {
			holder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_notice_small);

		} else {
			holder.iv_type.setBackgroundResource(R.drawable.ico_hotlist_replay_small);
		}

		// The cover click depends on status: 0 enters the live room, 1 only shows a coming-soon
		// toast, and any other status opens the replay player with the URL, names, images and
		// programme id as extras.
		holder.iv_item_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mList.get(position).getStatus() == 0) {// 直播状态，直接进入直播间
					// On first entry the live room opens directly; otherwise it opens only when
					// UserCommon.isLoggedForword returns true for this activity.
					if (GlobalApplication.isFirstIn()) {
						starLive(position);
					} else {
						if (UserCommon.isLoggedForword(mActivity, 0)) {
							starLive(position);
						}
					}
				} else if (mList.get(position).getStatus() == 1) {
					Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();

				} else {
					AnalysisHelper.onEvent(mActivity, HomePageAdapter.class, "recommend_playback");
					Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
					intent.putExtra("starid", mList.get(position).getStarid() + "");
					intent.putExtra("url", mList.get(position).getLive_url());
					intent.putExtra("username", mList.get(position).getName());
					intent.putExtra("headurl", mList.get(position).getHeadImage());
					intent.putExtra("cover", mList.get(position).getCover());
					intent.putExtra("programmeid", mList.get(position).getProgram_id());
					intent.putExtra("livename", mList.get(position).getTitle());
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		RecyclingImageView iv_head;
		RecyclingImageView iv_item_pic;
		TextView tv_name;
		TextView tv_title;
		ImageView iv_type;
		public ImageView iv_star_type;
	}

	/**
	 * 加载下一页
	 */
	public boolean loadMore() {
		Logggz.d("shiwanjun", "loadmore");
		AnalysisHelper.onEvent(mActivity, HomeNew2Fragment.class, "recommend_load");
		// Example: with totalPage 3 and currentPage 1, page 2 is requested and true is returned;
		// at currentPage 3 nothing is requested and false is returned.
		if(currentPage<totalPage){
			currentPage++;
			RequestHelper.requestHomePage(mActivity, currentPage, new RequestHomeCallback());
			return true;
		}
		return false;
	}


	/**
	 * live_type 0 goes through shared state to LiveActivity; any other type plays the item's live
	 * URL in PlayerLiveActivity.
	 */
	public void starLive(int position) {// 立即进入直播间
		if (mList.get(position).getLive_type() == 0) {

			// Only the id is set on the LiveInfo. It is stored along with the websocket current
			// live id, the programme id and the cover before LiveActivity starts with request code
			// 0.
			LiveInfo liveinfo = new LiveInfo();
			liveinfo.setId(mList.get(position).getLive_id());
			LiveCurrentData.setLiveInfo(liveinfo);
			WsReqBase.setCurrentLiveId(liveinfo.getId());

			GlobalCurrentData.setProgrammeId(mList.get(position).getProgram_id());
			GlobalCurrentData.setProgrammeImg(mList.get(position).getCover());

			IntentCommon.startForResult(mActivity, LiveActivity.class, 0);

		} else {
			AnalysisHelper.onEvent(mActivity, HomePageAdapter.class, "recommend_live");
			// Every value travels as an extra; starid is sent as a String, while liveid and
			// programmeid keep their getters' types.
			Intent intent = new Intent(mActivity, PlayerLiveActivity.class);
			intent.putExtra("isLive", true);
			intent.putExtra("liveurl", mList.get(position).getLive_url());
			intent.putExtra("starid", mList.get(position).getStarid() + "");
			intent.putExtra("livename", mList.get(position).getTitle());
			intent.putExtra("liveid", mList.get(position).getLive_id());
			intent.putExtra("programmeid",mList.get(position).getProgram_id());
			intent.putExtra("starname", mList.get(position).getName());
			intent.putExtra("headurl", mList.get(position).getHeadImage());
			intent.putExtra("cover", mList.get(position).getCover());
			mActivity.startActivity(intent);
		}
	}


	/** 请求首页数据 **/
	private class RequestHomeCallback extends BaseResultCallback<String> {
		@Override
		public void success(String result) {
			try {
				Logggz.d("shiwanjun", "首页-->"+result);
				JsonResult jsonResult = new JsonResult(result);

				// Parsed items go to the end of the shared list and the view then refreshes; any
				// exception during this is logged.
				if(jsonResult.isSuccess(mActivity)){
					ArrayList<HomePageItem> items = GlobalApplication.getGson().fromJson(jsonResult.getListJson("items"),
							new TypeToken<ArrayList<HomePageItem>>() {}.getType());
					mList.addAll(items);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}

	}

}
