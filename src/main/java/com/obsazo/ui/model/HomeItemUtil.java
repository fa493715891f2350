/*
 * Sorts home items by status into pre, live and ended lists and gathers the timestamps at which
 * items change state into a sorted set. setTimestamp first records the offset between the server
 * and device clocks. classify then fills the lists and strips from the source every item it does
 * not keep there. clockCheck later compares server time with the earliest gathered timestamp and,
 * once that time has passed, re-sorts the adapter's items. The returned lists are the live fields,
 * and the next classify empties them.
 */
package com.obsazo.ui.model;

import com.obsazo.ui.adapter.HomeLivepreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class HomeItemUtil {
	private List<HomeItem> mHomeItemLivepre = new ArrayList<HomeItem>();
	private List<HomeItem> mHomeItemLiveing = new ArrayList<HomeItem>();
	private List<HomeItem> mHomeItemLiveend = new ArrayList<HomeItem>();
	private TreeSet<Long> mTreeSet = new TreeSet<Long>();
	private long timediff;
	
	public void classify(List<HomeItem> homeItemSrc) {
		clear();
		classifyItemList(homeItemSrc);
	}

	/**
	 * Removing shifts later items down one place, so the index is stepped back. With items A, B
	 * and C, removing B at i = 1 moves C to index 1, and C is checked next.
	 */
	private void classifyItemList(List<HomeItem> homeItemSrc) {
		for (int i=0; i<homeItemSrc.size(); i++) {
			HomeItem item = homeItemSrc.get(i);
			if (!classifyItem(item)) {
				homeItemSrc.remove(i);		// 重要：如果删除元素，则必须对索引进行操作
				i--;						// 使索引保持一致
			}
		}
	}

	/**
	 * 
	 * @param item
	 * @return 如果返回false，则需要在Source中删除item，true则隶属于Source
	 */
	private boolean classifyItem(HomeItem item) {
		// Only pre items and items of an unlisted status stay in the source. Pull statuses are
		// dropped, and live and ended items are moved out into their own lists.
		boolean result = false;
		// The offset is stored in seconds but handed to the item in milliseconds, so 10 becomes
		// 10000.
		item.setTimediff(timediff * 1000);
		switch (item.getStatus()) {
		case HomeItem.STATUS_PULLPRE:
		case HomeItem.STATUS_PULLEND:
			break;
		case HomeItem.STATUS_LIVEPRE:
			mHomeItemLivepre.add(item);
			mTreeSet.add(item.getTimestampPlay());
			mTreeSet.add(item.getTimestampStop());
			mTreeSet.add(item.getTimestampHide());
			result = true;
			break;
		case HomeItem.STATUS_LIVEING:
			mHomeItemLiveing.add(item);
			mTreeSet.add(item.getTimestampStop());
			mTreeSet.add(item.getTimestampHide());
			break;
		case HomeItem.STATUS_LIVEEND:
			mHomeItemLiveend.add(item);
			mTreeSet.add(item.getTimestampHide());
			break;
		default:
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Puts the live and ended items back into the adapter's list, which still holds the pre items,
	 * then re-sorts it all. Items are regrouped by whatever status they now report, and the
	 * timestamp set is refilled.
	 */
	private void classify(HomeLivepreAdapter adapter) {
		List<HomeItem> lstHomeItem = adapter.getItemList();
		for (int i=0; i<mHomeItemLiveing.size(); i++) {
			lstHomeItem.add(mHomeItemLiveing.get(i));
		}
		for (int i=0; i<mHomeItemLiveend.size(); i++) {
			lstHomeItem.add(mHomeItemLiveend.get(i));
		}
		classify(lstHomeItem);
	}
	
	public void clear() {
		mHomeItemLivepre.clear();
		mHomeItemLiveing.clear();
		mHomeItemLiveend.clear();
	}
	
	public void clearTreeSet() {
		mTreeSet.clear();
	}
	
	public void setTimestamp(long timestamp) {
		// Seconds by which the server clock leads the device; a server time of 1000 and a device
		// time of 990 give 10.
		timediff = timestamp - System.currentTimeMillis()/1000;
	}
	
	private long getSvrCurrentTimeS() {
		return System.currentTimeMillis()/1000 + timediff;
	}
	
	/**
	 * 是否下一个时间点到了
	 * @param adapter
	 * @return true to refresh needed
	 */
	public boolean clockCheck(HomeLivepreAdapter adapter) {
		boolean result = false;
		// TreeSet keeps timestamps sorted and unique, so first() is the next change point.
		if (mTreeSet.size() > 0 && getSvrCurrentTimeS() >= mTreeSet.first()) {
			mTreeSet.clear();
			clearTreeSet();
			classify(adapter);
			result = true;
		}
		return result;
	}
	
	public List<HomeItem> getmHomeItemLivepre() {
		return mHomeItemLivepre;
	}

	public List<HomeItem> getmHomeItemLiveing() {
		return mHomeItemLiveing;
	}
	
	public void setmHomeItemLiveing(List<HomeItem> mHomeItemLiveing) {
		this.mHomeItemLiveing = mHomeItemLiveing;
	}

	public List<HomeItem> getmHomeItemLiveend() {
		return mHomeItemLiveend;
	}
	
	public void setmHomeItemLiveend(List<HomeItem> mHomeItemLiveend) {
		this.mHomeItemLiveend = mHomeItemLiveend;
	}

}
