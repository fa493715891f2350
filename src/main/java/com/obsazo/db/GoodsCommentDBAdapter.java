/*
 * Maps CommentItem objects to rows of the _comment table. $values stores the item as JSON along
 * with its id, goodsId and the logged-in user's id. $parse restores the item from the json column
 * only, so goodsId serves only as a stored column.
 */
package com.obsazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsazo.GlobalCurrentData;
import com.obsazo.ui.model.BaseItem;
import com.obsazo.ui.model.CommentItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteAdapter;

public class GoodsCommentDBAdapter extends SQLiteAdapter<CommentItem> {

	public static GoodsCommentDBAdapter mAdapter;

	/**
	 * Lazily creates a single shared instance and keeps the context of the first call.
	 */
	public static GoodsCommentDBAdapter getInstance(Context context) {

		if (mAdapter == null) {
			mAdapter = new GoodsCommentDBAdapter(context);
		}
		return mAdapter;
	}

	private GoodsCommentDBAdapter(Context context) {

		super(context);
	}

	@Override
	protected DBHelper $helper() {

		// Shares the DBHelper singleton, and so the same database file, with the other adapters.
		return DBHelper.getInstance(mContext);
	}

	@Override
	protected String $table() {

		return "_comment";
	}

	@Override
	protected String[] $clumns() {

		// Also lists the sysCreate and sysUpdate timestamps, which $values here does not set.
		List<String> lstClumns = new ArrayList<String>();
		lstClumns.add("id");
		lstClumns.add("userId");
		lstClumns.add("goodsId");
		lstClumns.add("json");
		lstClumns.add("sysCreate");
		lstClumns.add("sysUpdate");
		return toArray(lstClumns);
	}

	@Override
	protected ContentValues $values(CommentItem item) {

		ContentValues values = new ContentValues();
		values.put("id", item.id);
		// The row belongs to whoever is logged in when it is written, not to anything stored in
		// the item.
		values.put("userId", GlobalCurrentData.getLoginId());
		values.put("goodsId", item.getGoodsId());
		values.put("json", item.$toJson());
		return values;
	}

	@Override
	protected CommentItem $parse(Cursor cursor) {

		return BaseItem.$fromJson($string(cursor, "json"), CommentItem.class);
	}
}
