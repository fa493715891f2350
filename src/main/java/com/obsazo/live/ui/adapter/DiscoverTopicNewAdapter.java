/*
 * Fills a vertical list whose first rows are rank rows and whose remaining rows are topic rows,
 * treating the two lists as one index space. Every outer row inflates the same layout, which holds
 * both a rank block and a topic block, and hides the block that does not apply. Each row's
 * horizontal inner list is driven by MyGalleryAdapter for a topic's videos or RankAdapter for a
 * rank's stars, and both share the outer Glide request manager and circle transform. Rank rows are
 * collapsed unless their show flag is set, and tapping a collapsed rank sets the flag on that rank
 * alone before rebinding. Other taps open topic, rank, player or star page activities, passing
 * item values as intent extras.
 */
package com.obsazo.live.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnalysisHelper;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.live.ui.activity.ClassifyActivity;
import com.obsazo.live.ui.activity.MultipleRankActivity;
import com.obsazo.live.ui.activity.NewStarActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.live.ui.activity.VideoPlayerActivity;
import com.obsazo.ui.fragment.DiscoverFragment;
import com.obsazo.ui.model.DiscoverRankInfoItem;
import com.obsazo.ui.model.DiscoverRankItem;
import com.obsazo.ui.model.DiscoverTopicInfoItem;
import com.obsazo.ui.model.DiscoverTopicItem;
import com.ixsatro.streamingplayer.PlayerLiveActivity;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

public class DiscoverTopicNewAdapter extends RecyclerView.Adapter<DiscoverTopicNewAdapter.ViewHolder> {

	private Context mContext = null;
	/**
	 * Topic items, shown after every rank row; topic row i sits at adapter position i plus the
	 * rank count.
	 */
	private ArrayList<DiscoverTopicItem> mList = null;
	/**
	 * Rank items; its size is the offset at which topic rows begin, and each item's show flag
	 * decides whether that rank row is expanded.
	 */
	private ArrayList<DiscoverRankItem> mRankList = null;
	/**
	 * Only controlRankShow uses this, to reach rows that are currently attached.
	 */
	private RecyclerView mListView;

	/**
	 * Bound to mContext, and shared by both inner adapters so every image load goes through one
	 * request manager.
	 */
	private RequestManager glideRequest;
	/**
	 * One instance, reused for every avatar loaded by RankAdapter.
	 */
	private GlideCircleTransform mGlideCircleTransform;


	/**
	 * The adapter keeps the caller's list objects themselves, so later changes to them appear once
	 * the caller notifies the adapter.
	 */
	public DiscoverTopicNewAdapter(Context context, ArrayList<DiscoverTopicItem> list, ArrayList<DiscoverRankItem> rankList, RecyclerView listView) {
		this.mContext = context;
		this.mList = list;
		this.mRankList = rankList;
		this.mListView = listView;

		// Starts with the first rank expanded. Only the constructor does this; setmRankList does
		// not.
		if(mRankList != null && mRankList.size() > 0) mRankList.get(0).setShow(true);

		glideRequest = Glide.with(mContext);

		mGlideCircleTransform = new GlideCircleTransform(mContext);

	}

	@Override
	public int getItemCount() {
		// Positions are the sum of both lists. For example, 3 ranks and 5 topics give 8 rows: 0 to
		// 2 are ranks and 3 to 7 are topics. A null in either list empties the whole list.
		if (mList != null && mRankList != null){
			return mList.size() + mRankList.size();
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		
		//没排行
		if(mRankList == null && mRankList.size() == 0) {
			holder.rl_rank_view.setVisibility(View.GONE);
		} else if(position > mRankList.size() - 1) {
			holder.rl_topic_view.setVisibility(View.VISIBLE);
			holder.rl_rank_view.setVisibility(View.GONE);
		} else {
			holder.rl_topic_view.setVisibility(View.GONE);
			holder.rl_rank_view.setVisibility(View.VISIBLE);
		}
		
		// A LayoutManager can be attached to only one RecyclerView, so the gallery and the rank
		// strip each get their own. New ones are made on every bind, replacing those left from the
		// holder's previous row.
		LinearLayoutManager galleryLayoutManager = new LinearLayoutManager(mContext);
		galleryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		LinearLayoutManager rankLayoutManager = new LinearLayoutManager(mContext);
		rankLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		holder.gallery.setLayoutManager(galleryLayoutManager);
		holder.recyclerView.setLayoutManager(rankLayoutManager);
		
		if(mRankList == null && mRankList.size() == 0) {
			
			//第一个主题TITLE
			if(position == 0) {
				holder.tv_label.setVisibility(View.VISIBLE);
			} else {
				holder.tv_label.setVisibility(View.GONE);
			}
			
			holder.tv_topic_name.setText(mList.get(position).getTopic() + "");
			holder.gallery.setAdapter(new MyGalleryAdapter(mList.get(position).getList()));
			
			holder.rl_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ClassifyActivity.class);
					intent.putExtra("name", mList.get(position).getTopic());
					intent.putExtra("keyword", mList.get(position).getKeyword());
					intent.putExtra("description", mList.get(position).getDescription());
					intent.putExtra("type", 1);
					intent.putExtra("color", mList.get(position).getColor());
					mContext.startActivity(intent);
				}
			});
			
		} else {
			
			// The topic index is position minus the rank count. With 3 ranks, position 3 reads
			// topic 0 and position 4 reads topic 1.
			if(position > mRankList.size() - 1) {
				
				// The section label appears only above the first topic row, where position equals
				// the rank count.
				if(position == mRankList.size()) {
					holder.tv_label.setVisibility(View.VISIBLE);
				} else {
					holder.tv_label.setVisibility(View.GONE);
				}
				
				// A new gallery adapter is made on each bind, so the inner list always shows this
				// topic's items and never those of the row the holder last showed.
				holder.tv_topic_name.setText(mList.get(position - mRankList.size()).getTopic() + "");
				holder.gallery.setAdapter(new MyGalleryAdapter(mList.get(position - mRankList.size()).getList()));
				
				holder.rl_title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This listener captures the position from this bind. A row that moves
						// without being rebound would still open the topic at the old index.
						AnalysisHelper.onEvent(mContext, DiscoverFragment.class, "find_topic");
						Intent intent = new Intent(mContext, ClassifyActivity.class);
						intent.putExtra("name", mList.get(position - mRankList.size()).getTopic());
						intent.putExtra("keyword", mList.get(position - mRankList.size()).getKeyword());
						intent.putExtra("description", mList.get(position - mRankList.size()).getDescription());
						intent.putExtra("type", 1);
						intent.putExtra("color", mList.get(position - mRankList.size()).getColor());
						mContext.startActivity(intent);
					}
				});
				
			} else {
				
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				// The rank's colour tints both the left strip and the collapsed header.
				holder.tv_left.setBackgroundColor(Color.parseColor(mRankList.get(position).getColor()));
				
				holder.rl_rank.setBackgroundColor(Color.parseColor(mRankList.get(position).getColor()));
				
				holder.tv_rank_name.setText(mRankList.get(position).getRankName());
				
				holder.tv_rank_info_name.setText(mRankList.get(position).getRankName());
				
				// When collapsed, only the header bar shows. When expanded, the header is hidden
				// and the star strip and left strip show instead.
				if(!mRankList.get(position).isShow()) {
					holder.rl_rank.setVisibility(View.VISIBLE);
					holder.rl_rec.setVisibility(View.GONE);
					holder.tv_left.setVisibility(View.GONE);
				} else {
					holder.rl_rank.setVisibility(View.GONE);
					holder.rl_rec.setVisibility(View.VISIBLE);
					holder.tv_left.setVisibility(View.VISIBLE);
				}
				
				holder.rl_rank_top.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The rank at position 0 opens the new-star screen. Every other rank opens
						// the multiple-rank screen with its description passed as "key", and its
						// analytics event name carries the position, such as "find_rank2" for
						// position 2.
						if(position == 0) {
							AnalysisHelper.onEvent(mContext, NewStarActivity.class, "find_newstar");
							Intent intent = new Intent(mContext, NewStarActivity.class);
							intent.putExtra("keyword", mRankList.get(position).getKeyword() + "");
							intent.putExtra("color", mRankList.get(position).getColor());
							mContext.startActivity(intent);
						} else {
							AnalysisHelper.onEvent(mContext, MultipleRankActivity.class, "find_rank" + position);
							Intent intent = new Intent(mContext, MultipleRankActivity.class);
							intent.putExtra("keyword", mRankList.get(position).getKeyword() + "");
							intent.putExtra("color", mRankList.get(position).getColor());
							intent.putExtra("key", mRankList.get(position).getDescription());
							intent.putExtra("title", mRankList.get(position).getRankName());
							mContext.startActivity(intent);
						}
						
					}
				});
				
				holder.rl_rank.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Sets the show flag on the tapped rank and clears it on all the others.
						// notifyDataSetChanged then rebinds every row, so the previously expanded
						// rank collapses.
						for (int x = 0; x < mRankList.size(); x++) {
							if(x == position) {
								mRankList.get(x).setShow(true);
							} else {
								mRankList.get(x).setShow(false);
							}
						}
						notifyDataSetChanged();
					}
				});
				
				// The strip shows the star list of the rank at this position.
				holder.recyclerView.setAdapter(new RankAdapter(mRankList.get(position).getList()));
				
			}
			
		}
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Both row kinds use this one layout, so only onBindViewHolder's visibility settings tell
		// them apart.
		View view = View.inflate(mContext, R.layout.discover_rank_view, null);
		ViewHolder viewHolder = new ViewHolder(view);

		viewHolder.tv_label = (TextView) view.findViewById(R.id.tv_label);
		viewHolder.tv_topic_name = (TextView) view.findViewById(R.id.tv_topic_name);
		viewHolder.rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		viewHolder.gallery = (RecyclerView) view.findViewById(R.id.gallery);

		viewHolder.rl_rank = view.findViewById(R.id.rl_rank);
		viewHolder.rl_rec = view.findViewById(R.id.rl_recyc);
		viewHolder.tv_left = view.findViewById(R.id.tv_left);
		viewHolder.tv_rank_name = (TextView) view.findViewById(R.id.tv_rank_name);
		viewHolder.tv_rank_info_name = (TextView) view.findViewById(R.id.tv_rank_info_name);
		viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

		viewHolder.tv_label = (TextView) view.findViewById(R.id.tv_label);

		viewHolder.rl_rank_top = view.findViewById(R.id.rl_top);

		viewHolder.rl_rank_view = view.findViewById(R.id.rl_rank_view);
		viewHolder.rl_topic_view = view.findViewById(R.id.rl_topic_view);
		// The holder is stored as the view's tag so that controlRankShow can recover it from a
		// child view.
		view.setTag(viewHolder);

		return viewHolder;
	}

	/**
	 * Holds references into the shared row layout for both the rank block and the topic block.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		View rl_rank;
		View rl_rank_top;
		TextView tv_rank_name;
		TextView tv_rank_info_name;
		RecyclerView recyclerView;
		public LinearLayout ll_container;
		public TextView tv_label;
		public TextView tv_topic_name;
		public RelativeLayout rl_title;
		View tv_left;
		View rl_rec;
		public RecyclerView gallery;
		View rl_rank_view;
		View rl_topic_view;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * Changes the expanded state on screen only. getChildAt counts attached children, so itemIndex
	 * is an index among the rows currently laid out, not an adapter position. The rank's show flag
	 * is left untouched, so the next rebind restores whatever state the flag holds.
	 */
	public void controlRankShow(int itemIndex, boolean isShow) {
		View view = mListView.getChildAt(itemIndex);
		ViewHolder holder = (ViewHolder) view.getTag();
		// The three views are looked up again before the same collapse or expand visibility used
		// in onBindViewHolder is applied.
		holder.rl_rank = view.findViewById(R.id.rl_rank);
		holder.rl_rec = view.findViewById(R.id.rl_recyc);
		holder.tv_left = view.findViewById(R.id.tv_left);

		if(isShow) {
			holder.rl_rank.setVisibility(View.GONE);
			holder.rl_rec.setVisibility(View.VISIBLE);
			holder.tv_left.setVisibility(View.VISIBLE);
		} else {
			holder.rl_rank.setVisibility(View.VISIBLE);
			holder.rl_rec.setVisibility(View.GONE);
			holder.tv_left.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists one topic's videos horizontally. A null list shows nothing.
	 */
	public class MyGalleryAdapter extends RecyclerView.Adapter<MyGalleryAdapter.ViewHolder> {

		private ArrayList<DiscoverTopicInfoItem> mInfoList = null;

		public MyGalleryAdapter(ArrayList<DiscoverTopicInfoItem> list) {
			this.mInfoList = list;
		}

		@Override
		public int getItemCount() {
			return mInfoList != null ? mInfoList.size() : 0;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// The cover image is loaded through the shared request manager, without the circle
			// transform.
			glideRequest
					.load(mInfoList.get(position).getCover())
					.into(holder.iv_star_pic);

			holder.tv_video_name.setText(mInfoList.get(position).getTitle() + "");
			// Status 0 is the only one that shows the live badge. Statuses 1 and higher share the
			// hidden state.
			if (mInfoList.get(position).getStatus() == 0) {
				holder.tv_islive.setVisibility(View.VISIBLE);
			} else if (mInfoList.get(position).getStatus() == 1) {
				holder.tv_islive.setVisibility(View.GONE);
			} else {
				holder.tv_islive.setVisibility(View.GONE);
			}

			holder.iv_star_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//判断直播回放/录播回放
					if (mInfoList.get(position).getStatus() == 0) {

						AnalysisHelper.onEvent(mContext, DiscoverFragment.class, "find_topic_live");

						Intent intent = new Intent(mContext, PlayerLiveActivity.class);
						intent.putExtra("starid", mInfoList.get(position).getStarid() + "");
						intent.putExtra("livename", mInfoList.get(position).getTitle());
						intent.putExtra("liveurl", mInfoList.get(position).getLive_url());
						intent.putExtra("liveid", mInfoList.get(position).getLive_id());
						intent.putExtra("programmeid", mInfoList.get(position).getProgram_id());
						intent.putExtra("starname", mInfoList.get(position).getNick());
						intent.putExtra("headurl", mInfoList.get(position).getHeadImage());
						intent.putExtra("cover", mInfoList.get(position).getCover());
						mContext.startActivity(intent);
					} else if (mInfoList.get(position).getStatus() == 1) {
						Toast.makeText(mContext, "敬请期待", Toast.LENGTH_SHORT).show();
					} else {
						AnalysisHelper.onEvent(mContext, DiscoverFragment.class, "find_topic_playback");
						Intent videointent = new Intent(mContext, VideoPlayerActivity.class);
						videointent.putExtra("starid", mInfoList.get(position).getStarid() + "");
						videointent.putExtra("url", mInfoList.get(position).getLive_url());
						videointent.putExtra("username", mInfoList.get(position).getNick());
						videointent.putExtra("headurl", mInfoList.get(position).getHeadImage());
						videointent.putExtra("programmeid", mInfoList.get(position).getProgram_id());
						videointent.putExtra("cover", mInfoList.get(position).getCover());
						videointent.putExtra("livename", mInfoList.get(position).getTitle());
						mContext.startActivity(videointent);
					}
				}
			});
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(mContext, R.layout.discover_topic_info_item, null);
			ViewHolder viewHolder = new ViewHolder(view);

			viewHolder.iv_star_pic = (RecyclingImageView) view.findViewById(R.id.iv_topic_star_pic);
			viewHolder.tv_video_name = (TextView) view.findViewById(R.id.tv_topic_video_name);
			viewHolder.tv_islive = (TextView) view.findViewById(R.id.tv_isLive);

			return viewHolder;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			public RecyclingImageView iv_star_pic;
			public TextView tv_video_name;
			public TextView tv_islive;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Lists one rank's stars horizontally, with a circular avatar, a live badge and a verification
	 * badge.
	 */
	public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {

		private ArrayList<DiscoverRankInfoItem> mInfoList = null;

		public RankAdapter(ArrayList<DiscoverRankInfoItem> list) {
			this.mInfoList = list;
		}

		@Override
		public int getItemCount() {
			return mInfoList != null ? mInfoList.size() : 0;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			holder.tv_star_name.setText(mInfoList.get(position).getNick());

			// Avatars go through the shared circle transform, unlike topic covers.
			glideRequest
					.load(mInfoList.get(position).getHeadImage())
					.transform(mGlideCircleTransform)
					.into(holder.iv_star_pic);

			// Status 0 shows the live badge; every other status hides it.
			if (mInfoList.get(position).getStatus() == 0) {
				holder.tv_isLive.setVisibility(View.VISIBLE);
			} else {
				holder.tv_isLive.setVisibility(View.GONE);
			}

			//认证
			if (mInfoList.get(position).getStar_type() == 1) {
				holder.iv_user_type.setBackgroundResource(R.drawable.ico_verify_yiren_48);
			} else if (mInfoList.get(position).getStar_type() == 2) {
				holder.iv_user_type.setBackgroundResource(R.drawable.ico_verify_daren_48);
			} else {
				holder.iv_user_type.setBackgroundResource(0);
			}

			// Only stars with a positive type open a star page. For all others the listener is set
			// to null, so a recycled holder cannot keep the listener from a previous row.
			if (mInfoList.get(position).getStar_type() > 0) {
				holder.iv_star_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//个人主页
						Intent intent = new Intent(mContext, StarPageActivity.class);
						intent.putExtra("starid", mInfoList.get(position).getStarid() + "");
						intent.putExtra("starname", mInfoList.get(position).getNick() + "");
						Logggz.d("devlog", "starid:" + mInfoList.get(position).getStarid());
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.iv_star_pic.setOnClickListener(null);
			}

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(mContext, R.layout.discover_rank_gallery_item, null);
			ViewHolder viewHolder = new ViewHolder(view);

			viewHolder.iv_star_pic = (RecyclingImageView) view.findViewById(R.id.iv_star_pic);
			viewHolder.iv_user_type = (ImageView) view.findViewById(R.id.iv_user_type);
			viewHolder.tv_star_name = (TextView) view.findViewById(R.id.tv_star_name);
			viewHolder.tv_isLive = (TextView) view.findViewById(R.id.tv_islive);

			return viewHolder;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			ImageView iv_user_type;
			RecyclingImageView iv_star_pic;
			TextView tv_user_label;
			TextView tv_isLive;
			TextView tv_star_name;

			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	public ArrayList<DiscoverTopicItem> getmList() {
		return mList;
	}

	/**
	 * Swaps the reference without notifying the adapter; the caller must call a notify method for
	 * the list to refresh.
	 */
	public void setmList(ArrayList<DiscoverTopicItem> mList) {
		this.mList = mList;
	}

	public ArrayList<DiscoverRankItem> getmRankList() {
		return mRankList;
	}

	/**
	 * Like setmList, this does not notify the adapter. It also does not mark the first rank as
	 * expanded, so a new list shows all ranks collapsed unless a flag is already set.
	 */
	public void setmRankList(ArrayList<DiscoverRankItem> mRankList) {
		this.mRankList = mRankList;
	}

}
