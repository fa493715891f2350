/*
 * Binds a ranking list for a ListView, where each row shows a rank badge, a head image, a
 * verification icon, a nickname, a level and a flower count taken from a NowRankItem. setListData
 * supplies the rows, and getView builds or recycles a row, keeping its child views in a ViewHolder
 * stored as the view tag. The first three positions get a medal-style front badge and the rest get
 * a plain back badge with the rank number. itemNum decides whether the first two rows show the
 * labels set through setActorNick.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.android.R;
import com.obsazo.image.GlideCircleTransform;
import com.obsazo.util.Utils;

import java.util.List;

public class FlowerRankAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Reassigned at the start of every getView call, from a new holder or from the recycled view's
	 * tag, so it always refers to the row being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Default labels for the first and second rows when itemNum is 1; setActorNick can replace
	 * them.
	 */
	private String left_nick = "左护法";
	private String right_nick = "右护法";
	private List<NowRankItem> mList;
	/**
	 * Selects how the first two rows treat their label: 1 shows it and 2 hides it.
	 */
	private int itemNum;
	private RequestManager glideRequest;
	private GlideCircleTransform circleTransform;

	public FlowerRankAdapter(Context context, int itemNum) {
		this.mContext = context;
		this.itemNum = itemNum;
		// Glide requests made through this manager follow the lifecycle of the given context.
		glideRequest = Glide.with(context);
		circleTransform = new GlideCircleTransform(context);
	}

	@Override
	public int getCount() {
		// With no list set yet the adapter reports zero rows, so getView is never asked for a row.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_live_list, null);
			viewHolder.rl_front = (RelativeLayout) convertView
					.findViewById(R.id.rl_front);
			viewHolder.iv_front = (ImageView) convertView
					.findViewById(R.id.iv_front);
			viewHolder.tv_frontNum = (TextView) convertView
					.findViewById(R.id.tv_frontNum);
			viewHolder.rl_back = (RelativeLayout) convertView
					.findViewById(R.id.rl_back);
			viewHolder.tv_backNum = (TextView) convertView
					.findViewById(R.id.tv_backNum);
			viewHolder.iv_headView = (RecyclingImageView) convertView
					.findViewById(R.id.iv_headView);
			viewHolder.iv_star_type = (ImageView) convertView
					.findViewById(R.id.iv_star_type);
			viewHolder.tv_nick = (TextView) convertView
					.findViewById(R.id.tv_nick);
			viewHolder.rl_vipfans = (RelativeLayout) convertView
					.findViewById(R.id.rl_vipfans);
			viewHolder.tv_vipfans = (TextView) convertView
					.findViewById(R.id.tv_vipfans);
			viewHolder.iv_level = (ImageView) convertView
					.findViewById(R.id.iv_level);
			viewHolder.tv_level = (TextView) convertView
					.findViewById(R.id.tv_level);
			viewHolder.tv_flowersNum = (TextView) convertView
					.findViewById(R.id.tv_flowersNum);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions are zero-based and the shown rank is one-based, so position 0 shows 1 and
		// position 4 shows 5 in the back badge.
		switch (position) {
		case 0:
			viewHolder.rl_front.setVisibility(View.VISIBLE);
			viewHolder.rl_back.setVisibility(View.GONE);
			viewHolder.iv_front
					.setBackgroundResource(R.drawable.ico_ranking_num01);
			viewHolder.tv_frontNum.setText((position + 1) + "");
			// Only the first two rows carry a label: position 0 gets the left one and position 1
			// gets the right one.
			if (itemNum == 1) {
				viewHolder.rl_vipfans.setVisibility(View.VISIBLE);
				viewHolder.tv_vipfans.setText(left_nick);
			} else if (itemNum == 2) {
				viewHolder.rl_vipfans.setVisibility(View.GONE);
			}
			break;
		case 1:
			viewHolder.rl_front.setVisibility(View.VISIBLE);
			viewHolder.rl_back.setVisibility(View.GONE);
			viewHolder.iv_front
					.setBackgroundResource(R.drawable.ico_ranking_num02);
			viewHolder.tv_frontNum.setText((position + 1) + "");
			if (itemNum == 1) {
				viewHolder.rl_vipfans.setVisibility(View.VISIBLE);
				viewHolder.tv_vipfans.setText(right_nick);
			} else if (itemNum == 2) {
				viewHolder.rl_vipfans.setVisibility(View.GONE);
			}
			break;
		case 2:
			viewHolder.rl_front.setVisibility(View.VISIBLE);
			viewHolder.rl_back.setVisibility(View.GONE);
			viewHolder.iv_front
					.setBackgroundResource(R.drawable.ico_ranking_num03);
			viewHolder.tv_frontNum.setText((position + 1) + "");
			viewHolder.rl_vipfans.setVisibility(View.GONE);
			break;
		// From the fourth row on, the medal layout is hidden and only the plain rank number is
		// shown.
		default:
			viewHolder.rl_back.setVisibility(View.VISIBLE);
			viewHolder.rl_front.setVisibility(View.GONE);
			viewHolder.tv_backNum.setText((position + 1) + "");
			viewHolder.rl_vipfans.setVisibility(View.GONE);
			break;
		}
		// The head image is loaded asynchronously and drawn through circleTransform into the row's
		// image view.
		glideRequest.load(mList.get(position).headImage).transform(circleTransform).into(viewHolder.iv_headView);
		// star_type 0 hides the badge, while 1 and 2 each pick one of two verification drawables.
		if (mList.get(position).star_type == 0) {
			viewHolder.iv_star_type.setVisibility(View.GONE);
		} else if (mList.get(position).star_type == 1) {
			viewHolder.iv_star_type.setVisibility(View.VISIBLE);
			viewHolder.iv_star_type
					.setBackgroundResource(R.drawable.ico_verify_yiren_48);
		} else if (mList.get(position).star_type == 2) {
			viewHolder.iv_star_type.setVisibility(View.VISIBLE);
			viewHolder.iv_star_type
					.setBackgroundResource(R.drawable.ico_verify_daren_48);
		}
		viewHolder.tv_nick.setText(mList.get(position).nick);
		// flowers is held as text, so it is parsed to an int before Utils.getCount formats it.
		viewHolder.tv_flowersNum.setText(Utils.getCount(Integer
				.parseInt(mList.get(position).flowers)));
		Utils.setSmallLevel(viewHolder.tv_level, viewHolder.iv_level,
				mList.get(position).level);
		return convertView;
	}

	/**
	 * An empty string keeps the current label, so either side can be changed on its own.
	 */
	public void setActorNick(String left, String right) {
		if (!left.equals("")) {
			left_nick = left;
		}
		if (!right.equals("")) {
			right_nick = right;
		}
	}

	class ViewHolder {
		RelativeLayout rl_front;
		ImageView iv_front;
		TextView tv_frontNum;
		RelativeLayout rl_back;
		TextView tv_backNum;
		RecyclingImageView iv_headView;
		ImageView iv_star_type;
		TextView tv_nick;
		RelativeLayout rl_vipfans;
		TextView tv_vipfans;
		ImageView iv_level;
		TextView tv_level;
		TextView tv_flowersNum;
	}

	/**
	 * Stores the given list itself rather than a copy; the view shows the new data the next time
	 * it asks the adapter for rows.
	 */
	public void setListData(List<NowRankItem> nowList) {
		mList = nowList;
	}

	/**
	 * Data for one ranking row; flowers is kept as a string and is parsed only when the row is
	 * bound.
	 */
	public class NowRankItem {
		String headImage;
		int star_type;
		String nick;
		int userid;
		int verified;
		String flowers;
		int level;
	}

}
