/*
 * Maps GoodsChannelItem objects to rows of the _goodsChannel table in the shared database. $values
 * stores the whole item as JSON alongside id, the logged-in user's id and rank. $parse rebuilds
 * the item from the json column alone.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.GoodsChannelItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class GoodsChannelDBAdapter extends SQLiteAdapter<GoodsChannelItem> {

	public static GoodsChannelDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance on the first call, using that call's context.
	 */
	public static GoodsChannelDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new GoodsChannelDBAdapter(context);
		}
		return mAdapter;
	}

	private GoodsChannelDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Uses the same DBHelper singleton as the other adapters, so all of them open one
		// database.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_goodsChannel";
	}

	@Override
	protected String[] $clumns() {

		// rank is a TEXT column in the schema and is not read back by $parse.
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("rank");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(GoodsChannelItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// userId comes from the current login rather than from the item. Together with the (id,
		// userId) key, this keeps each user's rows separate.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("rank", item.rank);
		return values;
	}

	@Override
	protected GoodsChannelItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), GoodsChannelItem.class);
	}
}
