/*
 * Maps UstarItem objects to rows of the _ustar table through the hooks that SQLiteAdapter calls
 * for the helper, table, columns, row values and row parsing. Each row stores the whole item as
 * JSON, a few copied fields and the login id of the current user. $parse rebuilds the item from
 * the json column alone, so the other columns are never read back here.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.UstarItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class UstarDBAdapter extends SQLiteAdapter<UstarItem> {
	public static UstarDBAdapter mAdapter;

	/**
	 * Creates one shared adapter on the first call. Later calls return that adapter and ignore the
	 * context they pass.
	 */
	public static UstarDBAdapter getInstance(Context context) {
		if (mAdapter == null)
			mAdapter = new UstarDBAdapter(context);
		return mAdapter;
	}

	private UstarDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected DBHelper $helper() {
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {
		return "_ustar";
	}

	@Override
	protected String[] $clumns() {
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("nick");
		lstClumns.add("isInterest");
		lstClumns.add("followersCount");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(UstarItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// userId comes from the current login, not from the item, so a row is tagged with whoever
		// was logged in when it was written.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("nick", item.nick);
		// The item's followed state is stored under the column name isInterest.
		values.put("isInterest", item.isFollowed());
		values.put("followersCount", item.followersCount);
		return values;
	}

	@Override
	protected UstarItem $parse(Cursor cursor) {
		return BaseItem.$fromJson($string(cursor, "json"),
				UstarItem.class);
	}
}
