/*
 * Maps UserItem objects to rows of the _user table. The item is stored as JSON along with a
 * verified flag, its session and the logged-in user's id. $parse rebuilds the item from the json
 * column only.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.UserItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class UserDBAdapter extends SQLiteAdapter<UserItem> {

	public static UserDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static UserDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new UserDBAdapter(context);
		}
		return mAdapter;
	}

	private UserDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_user";
	}

	@Override
	protected String[] $clumns() {

		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("verified");
		lstClumns.add("session");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(UserItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// userId is the current login id, so a user record stored under one login is kept apart
		// from the same record under another.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		// The verified column is filled from isStar(), not from a field named verified.
		values.put("verified", item.isStar());
		values.put("session", item.session);
		return values;
	}

	@Override
	protected UserItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), UserItem.class);
	}
}
