package mobi.melviria.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the items of one table. A subclass names the helper, the table, the columns
 * to read, and how an item becomes a row and back. A table that has sysCreate and sysUpdate
 * columns gets the time of the insert, and of the last write, in them.
 */
public abstract class SQLiteAdapter<T> {

	protected Context mContext;
	private List<String> mTableClumns;

	public SQLiteAdapter(Context context) {
		mContext = context;
	}

	protected abstract SQLiteOpenHelper $helper();

	protected abstract String $table();

	protected abstract String[] $clumns();

	protected abstract ContentValues $values(T item);

	protected abstract T $parse(Cursor cursor);

	protected String[] toArray(List<String> list) {
		return list.toArray(new String[list.size()]);
	}

	protected String $string(Cursor cursor, String clumn) {
		return cursor.getString(cursor.getColumnIndex(clumn));
	}

	public List<T> select(Where where) {
		return query(where, where.orderBy(), where.limit());
	}

	/**
	 * The first row that matches, or null.
	 */
	public T get(Where where) {
		return first(query(where, where.orderBy(), "1"));
	}

	/**
	 * The matching row with the largest value in clumn, or null.
	 */
	public T max(Where where, String clumn) {
		return first(query(where, clumn + " DESC", "1"));
	}

	public T max(String clumn) {
		return max(new Where(), clumn);
	}

	public void insert(T item) {
		ContentValues values = $values(item);
		long now = System.currentTimeMillis();
		stamp(values, "sysCreate", now);
		stamp(values, "sysUpdate", now);
		$helper().getWritableDatabase().insertOrThrow($table(), null, values);
	}

	public void update(T item, Where where) {
		ContentValues values = $values(item);
		stamp(values, "sysUpdate", System.currentTimeMillis());
		$helper().getWritableDatabase().update($table(), values, where.selection(), where.selectionArgs());
	}

	public void delete(Where where) {
		$helper().getWritableDatabase().delete($table(), where.selection(), where.selectionArgs());
	}

	/**
	 * Updates the rows that match where, or inserts the item when none does.
	 */
	public void existsUpdateOrInsert(T item, Where where) {
		if (DatabaseUtils.queryNumEntries($helper().getReadableDatabase(), $table(), where.selection(),
				where.selectionArgs()) > 0) {
			update(item, where);
		} else {
			insert(item);
		}
	}

	private List<T> query(Where where, String orderBy, String limit) {
		Cursor cursor = $helper().getReadableDatabase().query($table(), $clumns(), where.selection(),
				where.selectionArgs(), null, null, orderBy, limit);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add($parse(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Puts the time in clumn when the table has that column; a handwritten table may lack it.
	 */
	private void stamp(ContentValues values, String clumn, long time) {
		if (mTableClumns == null) {
			Cursor cursor = $helper().getReadableDatabase().query($table(), null, null, null, null, null, null, "0");
			mTableClumns = Arrays.asList(cursor.getColumnNames());
			cursor.close();
		}
		if (mTableClumns.contains(clumn)) {
			values.put(clumn, time);
		}
	}
}
