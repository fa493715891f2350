/*
 * Maps UfansItem objects to rows of the _ufans table. The item is stored as JSON with its
 * nickname, its follow state and the logged-in user's id. $parse restores the item from the json
 * column alone.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.UfansItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class UfansDBAdapter extends SQLiteAdapter<UfansItem> {

	public static UfansDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static UfansDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new UfansDBAdapter(context);
		}
		return mAdapter;
	}

	private UfansDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_ufans";
	}

	@Override
	protected String[] $clumns() {

		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("nick");
		lstClumns.add("isInterest");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(UfansItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// The row is scoped to whoever is logged in when it is written.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("nick", item.nick);
		// isInterest is filled from isFollowed() and lands in a TEXT column as 1 or 0.
		values.put("isInterest", item.isFollowed());
		return values;
	}

	@Override
	protected UfansItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), UfansItem.class);
	}
}
