/*
 * Builds one ListView in which the rank entries come first and the topic entries follow, with
 * every row inflated from a single layout whose rank and topic sections are switched per row.
 * getView maps positions below the rank count to a rank, which shows a colored header, a name and
 * a horizontal RankAdapter strip. Positions from the rank count onward map to topic index position
 * minus rank count, which shows a horizontal MyGalleryAdapter strip. The shown flag on each rank
 * item is shared state: the constructor sets it on the first rank, a header tap moves it, and
 * every bind reads it to choose between the collapsed header and the expanded strip.
 * controlRankShow applies the same toggle directly to on-screen rows through the ListView passed
 * in.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.ui.model.DiscoverRankInfoItem;
import com.obsazo.ui.model.DiscoverRankItem;
import com.obsazo.ui.model.DiscoverTopicInfoItem;
import com.obsazo.ui.model.DiscoverTopicItem;

import java.util.ArrayList;

import mobi.melviria.common.io.BitmapEffects;
import mobi.melviria.common.util.Logggz;

public class DiscoverTopicAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Used only by controlRankShow to reach the row views currently on screen.
	 */
	private ListView mListView;
	private ArrayList<DiscoverTopicItem> mList = null;
	/**
	 * Each item's shown flag decides whether its row displays the collapsed header or the expanded
	 * strip of entries.
	 */
	private ArrayList<DiscoverRankItem> mRankList = null;
	private Drawable rectDrawable;
	private Drawable roundDrawable;//话题封面加载前的占位图
	/**
	 * 一个item的所有组件控件
	 */
	private static class ViewHolder {
		public LinearLayout ll_container;
		public RelativeLayout rl_title;
		public RecyclerView gallery;
		public TextView tv_label;
		public TextView tv_topic_name;
		     View rl_rank;
		View rl_rank_view;
		View rl_topic_view;
	    View rl_rec;
	    View tv_left;
	    TextView tv_rank_name;
	    TextView tv_rank_info_name;
	    RecyclerView recyclerView;
	}

	/**
	 * 一个item的所有组件控件
	 *
	 */
	private static class GalleryHolder {
		public TextView tv_video_name;
		public RecyclingImageView iv_star_pic;
		public TextView tv_islive;
	}


	public DiscoverTopicAdapter(Context context,
			ArrayList<DiscoverTopicItem> list, ArrayList<DiscoverRankItem> rankList,ListView listView) {
		this.mContext = context;
		this.mList = list;
		this.mRankList = rankList;
		mListView=listView;
		// The placeholder is decoded once here, passed through BitmapEffects.getRect and wrapped,
		// and then shared by every topic cover before its URL loads.
		Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.load_pic_fail_13);
		bitmap= BitmapEffects.getRect(bitmap);
		roundDrawable=new BitmapDrawable(bitmap);
		
			// Only index 0 is set to true; the other ranks keep whatever flag they arrived with.
			if (mRankList != null&&mRankList.size()>0) {
			// 默认展开第一个排行榜
			mRankList.get(0).setShow(true);
		}
	}

	@Override
	public int getCount() {
		// The count is the sum of both lists, so 3 ranks and 5 topics give 8 rows; if either list
		// is null the count is 0, which hides the other list too.
		if (mList != null && mRankList != null) {
			return mList.size() + mRankList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data item, and getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; the holder kept in the tag serves
		// recycled rows and is also read back by controlRankShow.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.discover_rank_view, null);
			holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
			holder.tv_topic_name = (TextView) convertView.findViewById(R.id.tv_topic_name);
			holder.rl_title= (RelativeLayout) convertView.findViewById(R.id.rl_title);
			holder.gallery = (RecyclerView) convertView.findViewById(R.id.gallery);
			holder.rl_rank=convertView.findViewById(R.id.rl_rank);
			holder.rl_rec=convertView.findViewById(R.id.rl_recyc);
			holder.tv_left=convertView.findViewById(R.id.tv_left);
			holder.tv_rank_name = (TextView) convertView.findViewById(R.id.tv_rank_name);
			holder.tv_rank_info_name = (TextView) convertView.findViewById(R.id.tv_rank_info_name);
			holder.recyclerView =  (RecyclerView) convertView.findViewById(R.id.recyclerview);
			holder.tv_label=(TextView) convertView.findViewById(R.id.tv_label);
			holder.rl_rank_view=convertView.findViewById(R.id.rl_rank_view);
			holder.rl_topic_view=convertView.findViewById(R.id.rl_topic_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may last have shown the other kind of entry, so the visibility of both
		// sections is set on every bind. With 2 ranks, positions 0 and 1 show the rank section and
		// position 2 onward shows the topic section.
		if(mRankList==null&&mRankList.size()==0){
			holder.rl_rank_view.setVisibility(View.GONE);
		}else if(position>mRankList.size()-1){
			holder.rl_topic_view.setVisibility(View.VISIBLE);
			holder.rl_rank_view.setVisibility(View.GONE);
		}else{
			holder.rl_topic_view.setVisibility(View.GONE);
			holder.rl_rank_view.setVisibility(View.VISIBLE);
		}
		//变为横向滚动
		LinearLayoutManager galleryLayoutManager = new LinearLayoutManager(mContext);
		galleryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		LinearLayoutManager rankLayoutManager = new LinearLayoutManager(mContext);
		rankLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		holder.gallery.setLayoutManager(galleryLayoutManager);
		holder.recyclerView.setLayoutManager(rankLayoutManager);
		

		// 设置数据
		if(mRankList==null&&mRankList.size()==0){
			if(position==0){
				holder.tv_label.setVisibility(View.VISIBLE);
			}else{
				holder.tv_label.setVisibility(View.GONE);
			}
			holder.tv_topic_name.setText(mList.get(position).getTopic() + "");
			holder.gallery.setAdapter(new MyGalleryAdapter(mList.get(position).getList()));
		}else{
			
			if(position>mRankList.size()-1){
				// The label is shown only on the first topic row, as a heading for the topic
				// block: with 2 ranks it appears at position 2, which binds topic index 0.
				if(position==mRankList.size()){
					holder.tv_label.setVisibility(View.VISIBLE);
					}else{
						holder.tv_label.setVisibility(View.GONE);
					}
				holder.tv_topic_name.setText(mList.get(position-mRankList.size()).getTopic() + "");
				holder.gallery.setAdapter(new MyGalleryAdapter(mList.get(position-mRankList.size()).getList()));
			 }else{
				 // The rank's color string goes through Color.parseColor, which throws
				 // IllegalArgumentException on a string it cannot read.
				 holder.tv_left.setBackgroundColor(Color.parseColor(mRankList.get(position).getColor()));
				 holder.rl_rank.setBackgroundColor(Color.parseColor( mRankList.get(position).getColor()));
				 holder.tv_rank_name.setText(mRankList.get(position).getRankName());
				 holder.tv_rank_info_name.setText(mRankList.get(position).getRankName());
				 // A collapsed rank shows only its header; an expanded rank hides the header and
				 // shows the entry strip with the side strip tv_left.
				 if(!mRankList.get(position).isShow()){
					 holder.rl_rank.setVisibility(View.VISIBLE);
					 holder.rl_rec.setVisibility(View.GONE);
					 holder.tv_left.setVisibility(View.GONE);
				 }else{
					 holder.rl_rank.setVisibility(View.GONE);
					 holder.rl_rec.setVisibility(View.VISIBLE);
					 holder.tv_left.setVisibility(View.VISIBLE);
				 }
				 // A new listener is set on each bind so that it captures the position this row
				 // currently holds.
				 holder.rl_rank.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// This sets the shown flag on exactly one rank and clears it on all
						// others. notifyDataSetChanged then rebinds every rank row, which reads
						// isShow again.
						for (int x = 0; x < mRankList.size(); x++) {
							if(x==position){
								mRankList.get(x).setShow(true);
							}else{
								mRankList.get(x).setShow(false);
								}
							}
						notifyDataSetChanged();
					}
				});
				// A new adapter is built on each bind from this rank's own entry list.
				holder.recyclerView.setAdapter(new RankAdapter(mRankList.get(position).getList()));
			 }
		}
		return convertView;
	}
	 /**
	  * Binds one rank's entries into the horizontal strip: nickname, avatar, a live label and a
	  * verification icon. Tapping an avatar opens StarPageActivity for that entry.
	  */
	 public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {

		 	private ArrayList<DiscoverRankInfoItem> mInfoList = null;
		 	
		 	public RankAdapter(ArrayList<DiscoverRankInfoItem> infoList) {
		 	    mInfoList = infoList;
		 	}

	        public class ViewHolder extends RecyclerView.ViewHolder {
	        	RecyclingImageView iv_star_pic;
				ImageView iv_user_type;
				TextView tv_star_name;
				TextView tv_isLive;
				TextView tv_user_label;

	            public ViewHolder(View itemView) {
	                super(itemView);
	            }
	        }

	        @Override
	        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	            View view = View.inflate(mContext, R.layout.discover_rank_gallery_item, null);
	            ViewHolder holder = new ViewHolder(view);
	            holder.iv_star_pic =  (RecyclingImageView) view.findViewById(R.id.iv_star_pic);
				holder.iv_user_type =  (ImageView) view.findViewById(R.id.iv_user_type);
				holder.tv_star_name =  (TextView) view.findViewById(R.id.tv_star_name);
				holder.tv_isLive =  (TextView) view.findViewById(R.id.tv_islive);
	            return holder;
	        }

	        @Override
	        public void onBindViewHolder(ViewHolder holder, final int position) {
	        	holder.tv_star_name.setText(mInfoList.get(position).getNick());
	        	holder.iv_star_pic.loadUrl(mInfoList.get(position).getHeadImage(), ImageLoaderOptionsHelper.getNewLivePic(R.drawable.avatar_default_x168));
				// The live label is visible only when status is 0; any other value hides it.
				if(mInfoList.get(position).getStatus()==0){
	        		holder.tv_isLive.setVisibility(View.VISIBLE);
	        	}else{
	        		holder.tv_isLive.setVisibility(View.GONE);
	        	}
	        	// Star type 1 and star type 2 each pick their own icon. Any other value clears the
	        	// background with resource 0, so a recycled holder does not keep the previous
	        	// entry's icon.
	        	if(mInfoList.get(position).getStar_type()==1){
	        		holder.iv_user_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
	        	}else if(mInfoList.get(position).getStar_type()==2){
	        		holder.iv_user_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
	        	}else{
	        		holder.iv_user_type.setBackgroundResource(0);
	        	}
				// Both extras are built by appending to an empty string, so they are sent as
				// strings even when the values are numbers.
				holder.iv_star_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,StarPageActivity.class);
						intent.putExtra("starid", mInfoList.get(position).getStarid() + "");
						intent.putExtra("starname", mInfoList.get(position).getNick() + "");
						Logggz.d("zhangsan", "starid:" + mInfoList.get(position).getStarid());
						mContext.startActivity(intent);
					}
				});
	        }

	        @Override
	        public int getItemCount() {
	            // A null entry list is shown as an empty strip.
	            return mInfoList != null ? mInfoList.size() : 0;
	        }

	 }

	 /**
	  * Binds one topic's items into the horizontal gallery, showing a cover image, a title and a
	  * live label for each.
	  */
	 public class MyGalleryAdapter extends RecyclerView.Adapter<MyGalleryAdapter.ViewHolder> {
	 	private ArrayList<DiscoverTopicInfoItem> mInfoList = null;
	 	
	 	public MyGalleryAdapter(ArrayList<DiscoverTopicInfoItem> infoList){
	 	    mInfoList = infoList;
	 	}
		    public class ViewHolder extends RecyclerView.ViewHolder {
		        public RecyclingImageView iv_star_pic;
		        public TextView tv_video_name;
		        public TextView tv_islive;
		        public ViewHolder(View itemView) {
		            super(itemView);
		        }
		    }

		    @Override
		    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		        View view =  View.inflate(mContext, R.layout.discover_topic_info_item, null);
		        ViewHolder holder = new ViewHolder(view);
		        holder.iv_star_pic =  (RecyclingImageView) view.findViewById(R.id.iv_topic_star_pic);
		        holder.tv_video_name =  (TextView) view.findViewById(R.id.tv_topic_video_name);
		        holder.tv_islive =  (TextView) view.findViewById(R.id.tv_isLive);
		        return holder;
		    }
		
		    @Override
		    public void onBindViewHolder(ViewHolder holder, final int position) {
		        // The placeholder is set before loadUrl so that a recycled image view does not
		        // show the previous cover while the new one loads.
		        holder.iv_star_pic.setImageDrawable(roundDrawable);
		        holder.iv_star_pic.loadUrl(mInfoList.get(position).getCover(), null);
		        holder.tv_video_name.setText(mInfoList.get(position).getTitle()+"");
		        // Status 0 shows the live label; status 1 and every other value hide it.
		        if(mInfoList.get(position).getStatus()==0){
	        		holder.tv_islive.setVisibility(View.VISIBLE);
	        	}else if(mInfoList.get(position).getStatus()==1){
	        		holder.tv_islive.setVisibility(View.GONE);
	        	}else{
	        		holder.tv_islive.setVisibility(View.GONE);
	        	}
		        holder.iv_star_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
		    }
		
		    @Override
		    public int getItemCount() {
		        return mInfoList != null ? mInfoList.size() : 0;
		    }
		}

	/**
	 * 控制某个item中的rl_recy和rl_rank的展示
	 * 
	 * @param poistion 需要操作的项下标
	 * @param flag 控制的参数
	 */
	public void controlRankShow(int poistion, boolean flag) {
		// Converts the adapter position into a child index of the ListView: if the first visible
		// position is 4, position 6 is child 2. This changes only the views and not the shown
		// flags, so the next getView redraws the row from the flags.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
			if(poistion-firstVisiblePosition>=0){
	    		View v = mListView.getChildAt(poistion-firstVisiblePosition);
	    		ViewHolder holder = (ViewHolder) v.getTag();
				// The views are looked up again and written back into the holder before their
				// visibility is switched.
				holder.rl_rank = v.findViewById(R.id.rl_rank);
				holder.rl_rec = v.findViewById(R.id.rl_recyc);
				holder.tv_left = v.findViewById(R.id.tv_left);
				// When flag is true the rank is drawn expanded; when it is false the rank is drawn
				// collapsed, matching the two cases in getView.
				if (flag) {
					holder.rl_rank.setVisibility(View.GONE);
					holder.rl_rec.setVisibility(View.VISIBLE);
					holder.tv_left.setVisibility(View.VISIBLE);
				} else {
					holder.rl_rank.setVisibility(View.VISIBLE);
					holder.rl_rec.setVisibility(View.GONE);
					holder.tv_left.setVisibility(View.GONE);
				}
			}
	}


}
