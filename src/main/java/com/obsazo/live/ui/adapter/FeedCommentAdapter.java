/*
 * Shows the comments of one feed in a list and pages in more of them. getView fills each row from
 * the FeedComment list, reusing row views through ViewHolder tags. loadMore starts
 * getCommentListTask only while pages remain. The task raises page, fetches that page for feedId,
 * ends the RefreshLayout loading state, parses the "comments" array with Gson, and appends the
 * result to the same list before refreshing.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.CommentActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.FeedComment;
import com.obsazo.util.Utils;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

/**
 * Feed评论Adapter
 * 
 */
public class FeedCommentAdapter extends BaseAdapter  {
	
	private Activity mActivity;
	/**
	 * The constructor stores the caller's reference rather than a copy, so comments appended by
	 * loadMore also appear in the caller's list.
	 */
	private ArrayList<FeedComment> mList=null;
	
	
	/**
	 * The last page requested. It starts at 1 and the task raises it before each request, so the
	 * first loadMore fetches page 2.
	 */
	private int page=1;
	private int totalPage;
	private int feedId;
	private RefreshLayout swipeRefreshLayout;

	public FeedCommentAdapter(ArrayList<FeedComment> list,Activity activity,int totalPage,int feed_id,
			RefreshLayout refreshLayout) {
		this.mList = list;
		this.mActivity=activity;
		this.totalPage=totalPage;
		Logggz.d("bug", "评论总页数:"+totalPage);
		this.feedId=feed_id;//feed的id
		this.swipeRefreshLayout=refreshLayout;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FeedComment, so callers read the data from the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Row views are inflated and looked up only for new rows; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.feed_comment_item, null);
			holder.iv_head = (RecyclingImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.iv_level=(ImageView) convertView.findViewById(R.id.iv_level);
			holder.tv_level=(TextView) convertView.findViewById(R.id.tv_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Logggz.d("shiwanjun", mList.get(position).getHeadImage()+"");
		// Loading is skipped when the URL is null, empty or the literal text "null"; then the
		// default head image is shown in iv_head for this row.
		if(mList.get(position).getHeadImage()!=null&&!mList.get(position).getHeadImage().equals("")&&!mList.get(position).getHeadImage().equals("null")){
			holder.iv_head.loadUrl(mList.get(position).getHeadImage(), ImageLoaderOptionsHelper.getNewLivePic(R.drawable.df_head48_m));	
		} else {
			holder.iv_head.setImageResource(R.drawable.df_head48_m);
		}
		Utils.setSmallLevel(holder.tv_level, holder.iv_level, mList.get(position).getLevel());
		holder.tv_time.setText(Utils.getStandardDate(mList.get(position).getDate()));
		// Appending "" turns a null nick into the text "null" instead of passing null to setText.
		holder.tv_username.setText(mList.get(position).getNick() + "");
		holder.tv_comment.setText(mList.get(position).getComment());
		return convertView;
	}

	public static class ViewHolder {
		RecyclingImageView iv_head;
		TextView tv_username;
		TextView tv_time;
		TextView tv_comment;
		public ImageView iv_level;
		public TextView tv_level;
	}
	
	 /**
     * 加载下一页评论
     */
    public void loadMore() {
    	Logggz.d("shiwanjun", "loadMore");
		AnalysisHelper.onEvent(mActivity, CommentActivity.class, "feed_comment_load");
		// Example: with totalPage 3, calls at page 1 and page 2 start a task, fetching pages 2 and
		// 3; at page 3 nothing is requested.
		if (page<totalPage) {
			Logggz.d("shiwanjun", "加载更多:"+page);
			new getCommentListTask().execute();
		}
    }
    
    private class getCommentListTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// This is incremented on the worker thread before the request, so the page number sent
			// is the new one.
			page++;
			return RequestHelper.getCommentList(mActivity,feedId,page);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Loading ends before parsing, so it also ends when the response is not a success or
			// when parsing throws.
			swipeRefreshLayout.setLoading(false);
			Logggz.d("shiwanjun", result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(mActivity)) {
					ArrayList<FeedComment> itemList = GlobalApplication.getGson().fromJson(
							jsonResult.getListJson("comments"), new TypeToken<ArrayList<FeedComment>>() {}.getType());
					// A missing or empty comments list leaves the rows unchanged.
					if (itemList != null && itemList.size() > 0) {
						mList.addAll(itemList);
						notifyDataSetChanged();
						}
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}
	}

}
