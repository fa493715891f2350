/*
 * A drop-down filter selector. A title view shows the current item's name next to a toggle
 * CheckBox, and a PppwDialog, created on first use, lists the items through FilterAdapter.
 * Clicking the label or checkbox shows or hides the list. Picking a row updates the selection,
 * notifies the OnChangedListener and hides the list. Closing the popup from outside unchecks the
 * toggle. setShowAnchor should be called before the first show, and the list needs at least one
 * item, since init selects index 0.
 */
package com.obsazo.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.ui.adapter.FilterAdapter;
import com.obsazo.ui.model.FilterItem;

import java.util.List;

public class FilterWidget {
	
	public interface OnChangedListener {
		void onChanged(FilterItem filterItem);
	}
	
	private FilterAdapter mFilterAdapter;
	
	private List<FilterItem> mItemList;
	
	/**
	 * Starting at -1 makes init's setCheckedItemIndex(0) differ, so the label is filled in.
	 */
	private int mCurrentCheckedItemIndex = -1;
	
	private Context mContext;
	private View mTitleView;
	private TextView mLabel;
	private CheckBox mStatus;
	private OnChangedListener mOnChangedListener;
	
	/**
	 * A listener registered after construction does not hear about the initial selection of item
	 * 0.
	 */
	public void setOnChangedLIstener(OnChangedListener listener) {
		mOnChangedListener = listener;
	}
	
	private void onChanged(FilterItem filterItem) {
		if (mOnChangedListener != null) {
			mOnChangedListener.onChanged(filterItem);
		}
	}
	
	public FilterWidget(Activity activity, List<FilterItem> lstItem) {
		mFilterAdapter = new FilterAdapter(activity, R.layout.filter_item);
		mFilterAdapter.setItemList(lstItem);
		init(activity, lstItem);
	}
	
	public FilterWidget(Fragment fragment, List<FilterItem> lstItem) {
		mFilterAdapter = new FilterAdapter(fragment, R.layout.filter_item);
		init(fragment.getActivity(), lstItem);
	}
	
	private void init(Context context, List<FilterItem> lstItem) {
		mFilterAdapter.setItemList(mItemList = lstItem);
		mFilterAdapter.setOnItemClickListener(mOnItemClickListener);
		
		mContext = context;
		mTitleView = LayoutInflater.from(context).inflate(R.layout.filter_title, null);
		mLabel = (TextView) mTitleView.findViewById(R.id.filter_label);
		mStatus = (CheckBox) mTitleView.findViewById(R.id.filter_status);
		mLabel.setOnClickListener(mOnClickListener);
		mStatus.setOnClickListener(mOnClickListener);
		
		setCheckedItemIndex(0);
	}
	
	private View mShowAnchor;
	public void setShowAnchor(View anchor) {
		mShowAnchor = anchor;
	}
	
	public View getTitleView() {
		return mTitleView;
	}
	
	public FilterItem getSelectedItem() {
		return mItemList.get(mCurrentCheckedItemIndex);
	}
	
	/**
	 * Does nothing when the index is unchanged, so choosing the current row again fires no event;
	 * an out-of-range index throws from List.get.
	 */
	public void setCheckedItemIndex(int index) {
		
		if (mCurrentCheckedItemIndex != index) {
			mCurrentCheckedItemIndex = index;
			FilterItem item = mItemList.get(index);
			mLabel.setText(item.getName());
			onChanged(item);
		}
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
			
			setCheckedItemIndex(pos);
			
			hide();
		}
	};
	
	private PppwDialog mPppwDialog;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Falls through on purpose: a label click forces the box checked and then opens the
			// list, while a checkbox click opens or closes the list by its new state.
			case R.id.filter_label:
				if (!mStatus.isChecked()) {
					mStatus.setChecked(true);
				}
				// 继续执行下一分支，弹出列表
			case R.id.filter_status:
				if (mStatus.isChecked()) {
					show(mShowAnchor, v.getResources().getDimensionPixelOffset(R.dimen.TitleBarCorrectionMargin));
				} else {
					hide();
				}
				break;
			}
		}
	};
	
	private void show(View anchor, int dy) {
		
		// Built once; later calls reuse the popup, and its list shares mFilterAdapter.
		if (mPppwDialog == null) {
			mPppwDialog = new PppwDialog(mContext, R.layout.filter);
			ListView lstView = (ListView) mPppwDialog.getContentView().findViewById(R.id.filter_list);
			lstView.setAdapter(mFilterAdapter);
			
			mPppwDialog.setOnOutsideListener(new PppwDialog.OnHideListener() {
				
				@Override
				public boolean onHide() {
					if (mStatus != null) {
						mStatus.setChecked(false);
					}
					return false;
				}
			});
		}
		
		mPppwDialog.showAsDropDown(anchor, 0, dy);
	}
	
	/**
	 * Relies on mPppwDialog having been created by show.
	 */
	private void hide() {
		mPppwDialog.hide();
	}
}
