/*
 * Maps WishItem objects to rows of the _wish table for SQLiteAdapter. Each row holds the item as
 * JSON, its id, its actorId and the current login id. $parse rebuilds the item only from the json
 * column, so actorId and userId are written here but not read back.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.WishItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class WishDBAdapter extends SQLiteAdapter<WishItem> {
	public static WishDBAdapter mAdapter;

	public static WishDBAdapter getInstance(Context context) {
		if (mAdapter == null)
			mAdapter = new WishDBAdapter(context);
		return mAdapter;
	}

	private WishDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected DBHelper $helper() {
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {
		return "_wish";
	}

	@Override
	protected String[] $clumns() {
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("actorId");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(WishItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// The login id at write time tags the row, not any id carried by the item.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("actorId", item.actorId);
		return values;
	}

	@Override
	protected WishItem $parse(Cursor cursor) {
		return BaseItem.$fromJson($string(cursor, "json"),
				WishItem.class);
	}
}
