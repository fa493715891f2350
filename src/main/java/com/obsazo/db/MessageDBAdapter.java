/*
 * Maps MessageItem objects to rows of the _message table. The item is stored as JSON along with
 * its type id, read state and the logged-in user's id. Unlike the other adapters, reading goes
 * through JsonToItemHelper.toMessageItem instead of BaseItem.$fromJson.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class MessageDBAdapter extends SQLiteAdapter<MessageItem> {

	public static MessageDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static MessageDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new MessageDBAdapter(context);
		}
		return mAdapter;
	}

	private MessageDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_message";
	}

	@Override
	protected String[] $clumns() {

		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("json");
		lstClumns.add("messageTypeId");
		lstClumns.add("readFlag");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(MessageItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("json", item.$toJson());
		values.put("messageTypeId", item.getTypeId());
		// A boolean put into ContentValues is stored by SQLite as 1 or 0 in this TEXT column.
		values.put("readFlag", item.isRead());
		return values;
	}

	@Override
	protected MessageItem $parse(Cursor cursor) {

		// Messages are rebuilt only from the json column. messageTypeId and readFlag are not read
		// back here.
		return JsonToItemHelper.toMessageItem($string(cursor, "json"));
	}

}
