/*
 * Opens the database described by DBConfig through a single shared SQLiteOpenHelper. On first
 * creation it runs every DBConfig script. On any version change it drops all user tables and
 * recreates them from those scripts.
 */
package com.obsazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily by the synchronized getInstance, so the Context of the first call is the one
	 * kept.
	 */
	private static DBHelper sDBHelper;
	private static DBConfig sDBConfig = new DBConfig();

	private DBHelper(Context ctx) {

		super(ctx, sDBConfig.getName(), null, sDBConfig.getVersion());
	}

	public synchronized static DBHelper getInstance(Context ctx) {

		if (sDBHelper == null) {
			sDBHelper = new DBHelper(ctx);
		}
		return sDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// getTables builds a fresh list on each call, and the scripts run in that list's order.
		for (int i = 0; i < sDBConfig.getTables().size(); i++) {
			db.execSQL(sDBConfig.getTables().get(i));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Collects every table except SQLite's internal ones and android_metadata. This drops
		// tables even when they are no longer listed in DBConfig.
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String table : tables) {
			// Double quotes in a name are doubled so the quoted identifier stays valid.
			db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
		}
		this.onCreate(db);
	}

}
