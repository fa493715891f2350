/*
 * Maps OrderItem objects to rows of the _order table. The whole item is stored as JSON beside its
 * status and the logged-in user's id. $parse restores the item from the json column only.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class OrderDBAdapter extends SQLiteAdapter<OrderItem> {

	public static OrderDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static OrderDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new OrderDBAdapter(context);
		}
		return mAdapter;
	}

	private OrderDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_order";
	}

	@Override
	protected String[] $clumns() {

		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("orderStatusId");

		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(OrderItem item) {

		ContentValues values = new ContentValues();
		// Rows are keyed by item id plus the current login id, matching the table's composite
		// primary key.
		values.put("id", item.id);
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		// orderStatusId is filled from item.status() and is not read back by $parse.
		values.put("orderStatusId", item.status());
		return values;
	}

	@Override
	protected OrderItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), OrderItem.class);
	}
}
