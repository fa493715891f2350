/*
 * Serves a list of DateObject to a WheelView, using each object's list text as the item; the list
 * is held by reference, not copied.
 */
package com.obsazo.schedule;

import java.util.List;

/**
 * 以 DateObject 的显示文字作为滚轮各项。
 */
class DateObjectAdapter implements WheelAdapter {

	private final List<DateObject> mList;

	DateObjectAdapter(List<DateObject> list) {
		mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		// Null texts are skipped, so an empty list or all-null texts give 0.
		for (DateObject o : mList) {
			if (o.getListItem() != null) {
				max = Math.max(max, o.getListItem().length());
			}
		}
		return max;
	}

	@Override
	public String getItem(int pIndex) {
		return mList.get(pIndex).getListItem();
	}
}
