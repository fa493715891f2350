/*
 * Binds fan rows through BaseListAdapter: getHolder looks up the avatar and name views of a row
 * once, and setHolderView fills them for each position. The avatar uses the item's 48dp head URL
 * with options chosen by gender. The row, avatar and name each get an OnItemButtonClickListener
 * tagged "item", "head" or "nick" with the row's position. onItemButtonClick here does nothing.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.model.UfansItem;

/**
 * 
 * @descr: 粉丝 Adapter
 * @package com.obsazo.ui.adapter
 * 
 */
public class UfansAdapter extends BaseListAdapter<UfansAdapter.Holder, UfansItem> {
	
	public class Holder {
		View allView;
		RecyclingImageView head;
		TextView nick;
	}

	public UfansAdapter(Activity activity, int resourceId) {
		super(activity, resourceId);
	}

	public UfansAdapter(Fragment fragment, int resourceId) {
		super(fragment, resourceId);
	}

	@Override
	protected Holder getHolder(View v) {
		final Holder hold = new Holder();
		hold.allView = v;
		hold.head = (RecyclingImageView) v.findViewById(R.id.fans_item_head);
		hold.nick = (TextView) v.findViewById(R.id.fans_item_name);
		return hold;
	}

	@Override
	protected void setHolderView(int position, Holder holder, UfansItem item) {
		// Clears any background left on a recycled view before the new avatar loads.
		holder.head.setBackgroundDrawable(null);
		holder.head.loadUrl(item.getHead048dp(), ImageLoaderOptionsHelper.getOptionsHead048dp(item.isMale()));
		holder.nick.setText(item.nick);
		holder.allView.setOnClickListener(new OnItemButtonClickListener("item", position));
		holder.head.setOnClickListener(new OnItemButtonClickListener("head", position));
		holder.nick.setOnClickListener(new OnItemButtonClickListener("nick", position));
	}

	@Override
	protected void onItemButtonClick(int position, View v) {
	}

}
