/*
 * Backs a discover list whose first row is a grid layout and whose remaining rows each show an
 * image for one Topic2Item. getCount adds one for the grid row, and only when both lists are
 * present. Two view types keep recycled grid rows and image rows apart. Tapping an image opens
 * ClassifyActivity for type 2 or RankActivity for type 4, and other types are ignored.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.ClassifyActivity;
import com.obsazo.ui.activity.RankActivity;
import com.obsazo.widget.NoScrollGridView;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

	private List<Topic1Item> mItem1List;
	private List<Topic2Item> mItem2List;
	private Context mContext;
	/**
	 * Holds the holder of the row most recently created or recycled in getView, and is reassigned
	 * on every call.
	 */
	private ViewHolder holder;
	private static final int TYPE_GRIDVIEW_MORE = 0;
	private static final int TYPE_NORMAL_ITEM = 1;

	/**
	 * Topic1Item entries are handed back whole as the grid row's item.
	 */
	public class Topic1Item {
		int type;
		String name;
		String keyword;
		String description;
		String color;
	}

	public class Topic2Item {
		int type;
		String name;
		String keyword;
		String description;
		String url;
	}

	class ViewHolder {
		NoScrollGridView mGridLayout;
		RecyclingImageView btn;
	}
	
	/**
	 * Both subclasses add no fields and only mark which layout a holder came from.
	 */
	class GridViewHolder extends ViewHolder {
		
	}
	
	class NormalHolder extends ViewHolder {
		
	}

	public TopicAdapter(Context context, List<Topic1Item> item1List,
			List<Topic2Item> item2List) {
		super();
		this.mContext = context;
		this.mItem1List = item1List;
		this.mItem2List = item2List;
	}

	@Override
	public int getCount() {
		// If either list is null the adapter shows no rows, even when the other list has data;
		// otherwise 3 topic items give 4 rows.
		if (mItem2List != null && mItem1List != null) {
			return mItem2List.size() + 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		if (mItem2List != null && mItem1List != null) {
			// position 0 is the grid row, so normal items are shifted by one
			return getItemViewType(position) == TYPE_GRIDVIEW_MORE ? mItem1List
					: mItem2List.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type, so this returns 2, one per type constant, and both
		// constants stay below that count as the ListView requires.
		return super.getViewTypeCount() + 1;
	}
	
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_GRIDVIEW_MORE : TYPE_NORMAL_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			View gridItemView = View.inflate(mContext, R.layout.item_listview_discover,
					null);
			View normalItemView = View.inflate(mContext, R.layout.item2_listview_discover,
					null);
			
			// The row's view type picks which of the two inflated layouts is kept, and the holder
			// records only that layout's view.
			if (getItemViewType(position) == TYPE_GRIDVIEW_MORE) {
				convertView = gridItemView;
				NoScrollGridView mGrid = (NoScrollGridView) convertView.findViewById(R.id.item_listview_gridview);
				holder = new GridViewHolder();
				holder.mGridLayout = mGrid;
			} else {
				convertView = normalItemView;
				RecyclingImageView btn = (RecyclingImageView) convertView
						.findViewById(R.id.btn_listview);
				holder = new NormalHolder();
				holder.btn = btn;
			}
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Normal rows index the second list one step back, e.g. row 3 shows mItem2List.get(2).
		if (getItemViewType(position) != TYPE_GRIDVIEW_MORE) {

			final Topic2Item mTopic2Item = mItem2List.get(position - 1);
			holder.btn.loadUrl(mTopic2Item.url, null);
			holder.btn
					.setOnClickListener(new android.view.View.OnClickListener() {
						private Intent intent;

						@Override
						public void onClick(View v) {
							// Only types 2 and 4 start an activity; the type is also passed on to
							// ClassifyActivity.
							switch (mTopic2Item.type) {
							case 2:
								intent = new Intent(mContext,
										ClassifyActivity.class);
								intent.putExtra("name", mTopic2Item.name);
								intent.putExtra("keyword",
										mTopic2Item.keyword);
								intent.putExtra("type", mTopic2Item.type);
								mContext.startActivity(intent);
								break;
							case 4:
								intent = new Intent(mContext, RankActivity.class);
								intent.putExtra("keyword",
										mTopic2Item.keyword);
								mContext.startActivity(intent);
								break;
							default:
								break;
							}
						}

					});
		}

		return convertView;
	}
}
