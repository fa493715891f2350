/*
 * Maps GoodsItem objects to rows of the _goods table. The full item is kept as JSON, with
 * channelId, goodsTypeId and the owner's id copied into their own columns. $parse restores items
 * from the json column alone.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.GoodsItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class GoodsDBAdapter extends SQLiteAdapter<GoodsItem> {

	public static GoodsDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static GoodsDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new GoodsDBAdapter(context);
		}
		return mAdapter;
	}

	private GoodsDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_goods";
	}

	@Override
	protected String[] $clumns() {

		// channelId, goodsTypeId and actorId are all TEXT columns in the schema.
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("channelId");
		lstClumns.add("goodsTypeId");
		lstClumns.add("actorId");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(GoodsItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// Rows are keyed by item id together with the current login id, so one goods item can
		// appear once per user.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("channelId", item.channelId);
		values.put("goodsTypeId", item.goodsTypeId);
		// item.owner must be non-null, or building the values throws before anything is written.
		values.put("actorId", item.owner.id);
		return values;
	}

	@Override
	protected GoodsItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), GoodsItem.class);
	}
}
