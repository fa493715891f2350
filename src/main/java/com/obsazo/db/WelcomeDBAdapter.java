/*
 * Maps WelcomeItem objects to rows of the _welcome table for SQLiteAdapter. Unlike the JSON-backed
 * adapters, each field has its own column. $values writes six columns and $parse reads the same
 * six back through the item's setters, so $clumns, $values and $parse must keep the same names. No
 * user id is stored, so these rows are not tied to a login.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.ui.model.WelcomeItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class WelcomeDBAdapter extends SQLiteAdapter<WelcomeItem> {
	public static WelcomeDBAdapter mAdapter;

	/**
	 * Creates one shared adapter on the first call. Later calls ignore the passed context.
	 */
	public static WelcomeDBAdapter getInstance(Context context) {
		if (mAdapter == null)
			mAdapter = new WelcomeDBAdapter(context);
		return mAdapter;
	}

	private WelcomeDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected DBHelper $helper() {
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {
		return "_welcome";
	}

	@Override
	protected String[] $clumns() {
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("startTime");
		lstClumns.add("endTime");
		lstClumns.add("logoImage");
		lstClumns.add("backImage");
		lstClumns.add("textLabel");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(WelcomeItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("startTime", item.startTime());
		values.put("endTime", item.endTime());
		values.put("logoImage", item.logoImage());
		values.put("backImage", item.backImage());
		values.put("textLabel", item.textLabel());
		return values;
	}

	@Override
	protected WelcomeItem $parse(Cursor cursor) {
		WelcomeItem item = new WelcomeItem();
		// getColumnIndex returns -1 when a name was not selected by the query, so each name read
		// here must be among the cursor's columns. startTime and endTime are read as longs.
		item.id = cursor.getLong(cursor.getColumnIndex("id"));
		item.startTime(cursor.getLong(cursor.getColumnIndex("startTime")));
		item.endTime(cursor.getLong(cursor.getColumnIndex("endTime")));
		item.logoImage(cursor.getString(cursor.getColumnIndex("logoImage")));
		item.backImage(cursor.getString(cursor.getColumnIndex("backImage")));
		item.textLabel(cursor.getString(cursor.getColumnIndex("textLabel")));
		return item;
	}
	
}
