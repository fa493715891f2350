/*
 * Describes the app's SQLite database for DBHelper: the file name, the schema version, and the
 * CREATE TABLE scripts run on first creation. Apart from _welcome, every table is built by one
 * template keyed on (id, userId).
 */
package com.obsazo.db;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.sqlite.SQLiteConfig;

public class DBConfig extends SQLiteConfig {

	@Override
	public int getVersion() {

		// Raising this number makes DBHelper.onUpgrade drop every table and rebuild from
		// getTables, which loses all stored rows.
		return 2;
	}

	@Override
	public String getName() {

		return "xyh2.db";
	}

	@Override
	public List<String> getTables() {

		// Each entry is one complete CREATE TABLE statement, executed in list order.
		List<String> lstScript = new ArrayList<String>();
		String sql = "";
		sql += "CREATE TABLE [_welcome] (";
		sql += "[id] INTEGER NOT NULL PRIMARY KEY,";
		sql += "[startTime] INTEGER NOT NULL, ";
		sql += "[endTime] INTEGER,";
		sql += "[logoImage] TEXT,";
		sql += "[backImage] TEXT NOT NULL,";
		sql += "[textLabel] TEXT);";
		lstScript.add(sql);

		lstScript.add(createTableScript("_user", "verified", "session"));
		lstScript.add(createTableScript("_goodsChannel", "rank"));
		lstScript.add(createTableScript("_ustar", "nick", "isInterest", "followersCount"));
		lstScript.add(createTableScript("_ufans", "nick", "isInterest"));
		lstScript.add(createTableScript("_wish", "actorId"));
		lstScript.add(createTableScript("_order", "orderStatusId"));
		lstScript.add(createTableScript("_goods", "channelId", "goodsTypeId", "actorId"));
		lstScript.add(createTableScript("_comment", "goodsId"));
		lstScript.add(createTableScript("_message", "messageTypeId", "readFlag"));
		return lstScript;
	}

	/**
	 * For example, createTableScript("_wish", "actorId") yields CREATE TABLE [_wish]([id] INTEGER
	 * NOT NULL,[userId] INTEGER NOT NULL,[actorId] TEXT,[json] TEXT NOT NULL,[sysCreate] INTEGER
	 * NOT NULL,[sysUpdate] INTEGER,CONSTRAINT [] PRIMARY KEY ([id],[userId])). Extra columns are
	 * always TEXT, and the composite key lets the same id exist once per user.
	 */
	private static String createTableScript(String table, String... columns) {

		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE [").append(table).append("](");
		builder.append("[id] INTEGER NOT NULL");
		builder.append(",[userId] INTEGER NOT NULL");
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				builder.append(",[").append(columns[i]).append("] TEXT");
			}
		}
		builder.append(",[json] TEXT NOT NULL");
		builder.append(",[sysCreate] INTEGER NOT NULL");
		builder.append(",[sysUpdate] INTEGER");
		builder.append(",CONSTRAINT [] PRIMARY KEY ([id],[userId]));");
		return builder.toString();
	}

}
