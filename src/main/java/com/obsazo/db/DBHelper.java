package com.obsazo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper is shared by all adapters through getInstance.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper sDBHelper;
	private static DBConfig sDBConfig = new DBConfig();

	private DBHelper(Context ctx) {

		super(ctx, sDBConfig.getName(), null, sDBConfig.getVersion());
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper.
	 */
	public synchronized static DBHelper getInstance(Context ctx) {

		if (sDBHelper == null) {
			sDBHelper = new DBHelper(ctx);
		}
		return sDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs each DBConfig script in list order on a fresh database.
		for (int i = 0; i < sDBConfig.getTables().size(); i++) {
			db.execSQL(sDBConfig.getTables().get(i));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + sDBConfig.getName());
		this.onCreate(db);
	}

}
