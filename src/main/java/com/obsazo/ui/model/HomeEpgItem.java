/*
 * Read-only schedule entry for the home page: a date-time pair, a label, names, ids and a url. It
 * has no setters, so its values are filled from outside the class, for example by JSON parsing.
 */
package com.obsazo.ui.model;

// 首页-编排表
public class HomeEpgItem extends BaseItem {
	/** 编排表日期与时间 */
	public class DateTimeStr {
		/**
		 * Date and time stay as separate strings; nothing here parses them.
		 */
		private String date;
		private String time;

		public String getDate() {
			return date;
		}

		public String getTime() {
			return time;
		}
	}

	private DateTimeStr date_time;
	private String label;
	private int live_id;
	private String name;
	private int program_id;
	private String subject;
	private String url;

	public String getUrl() {
		return url;
	}

	public DateTimeStr getDate_time() {
		return date_time;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public int getLive_id() {
		return live_id;
	}

	public int getProgram_id() {
		return program_id;
	}
}
