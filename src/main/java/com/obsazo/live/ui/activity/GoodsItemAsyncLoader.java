/*
 * Fetches a single goods record by id from the network detail request, parses the JSON reply into
 * a GoodsItem and keeps the last parsed item in the goods field. Two private helpers can look an
 * item up instead in an adapter's current list or in the local goods table filtered by the
 * logged-in user.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;

import com.obsazo.GlobalCurrentData;
import com.obsazo.db.GoodsDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.GoodsAdapter;
import com.obsazo.ui.model.GoodsItem;

import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

public class GoodsItemAsyncLoader {
	private GoodsItem goods = null;
	
	/**
	 * Delegates to getItemByNetwork and returns its item, or null when that request or parse
	 * fails.
	 */
	public GoodsItem load(Activity activity, int goodsId, GoodsAdapter goodsAdapter) {
		if ((goods = getItemByNetwork(activity, goodsId)) != null)
			return goods;
		return null;
	}
	
	/**
	 * Linear scan of the adapter's list matching on id; a null adapter or no match gives null.
	 */
	private GoodsItem getItemByMemory(Activity activity, int goodsId, GoodsAdapter goodsAdapter) {
		if (goodsAdapter != null) {
			for (int i = 0; i < goodsAdapter.getItemList().size(); i++) {
				GoodsItem item = goodsAdapter.getItemList().get(i);
				if (item.id == goodsId)
					return item;
			}
		}
		return null;
	}
	private GoodsItem getItemByLocaldb(Activity activity, int goodsId) {
		// Filters on both the goods id and the current login id, so a stored row belonging to
		// another user is not returned.
		Where where = new Where("id", goodsId);
		where.addParam(new Param("userId", GlobalCurrentData.getLoginId()));
		return GoodsDBAdapter.getInstance(activity).get(where);
	}
	
	/**
	 * A reply that JsonResult does not report as success gives null, and any exception from the
	 * request or parsing is logged and also gives null; only on success is the goods field
	 * updated.
	 */
	public GoodsItem getItemByNetwork(Activity activity, int goodsId) {
		try {
			String result = RequestHelper.getGoodsDetails(activity, goodsId);
			JsonResult jsonResult = new JsonResult(result);
			if (jsonResult.isSuccess(activity)) {
				goods = JsonToItemHelper.toGoodsItem(jsonResult);
				return goods;
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		return null;
	}
}
