/*
 * Holds either a calendar day with its weekday or an hour or minute, plus the listItem label built
 * for it. The first constructor handles day overflow and normalises the weekday; the second brings
 * an hour or minute into range. Fields that neither constructor sets stay 0, and the label may
 * stay null.
 */
package com.obsazo.schedule;

import java.util.Calendar;

public class DateObject {
	private int year;
	private int month;
	private int day;
	private int week;
	private int hour, minute;
	private String listItem;

	public DateObject(int pYear, int pMonth, int pDay, int pWeek) {
		year = pYear;
		// The bound is the length of the current month in today's calendar, not of pYear/pMonth.
		// With 30 days, pDay 33 becomes day 3 of month pMonth+1.
		int max = Calendar.getInstance().getActualMaximum(
				Calendar.DAY_OF_MONTH);
		if (pDay > max) {
			month = pMonth + 1;
			day = pDay % max;
		} else {
			month = pMonth;
			day = pDay;
		}
		// Maps any week count onto 1..7, with multiples of 7 giving 7: 8 gives 1 and 14 gives 7.
		week = pWeek % 7 == 0 ? 7 : pWeek % 7;
		// Only the day of month is compared with today; a match leaves the weekday name out of the
		// label.
		if (day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			listItem = new StringBuilder(String.format("", month)).append("")
					.append(String.format("", day)).append("").append("")
					.toString();
		} else {
			listItem = new StringBuilder(String.format("", month)).append("")
					.append(String.format("", day)).append("")
					.append(getDayOfWeekCN(week)).toString();
		}
	}

	public DateObject(int pHourFrom, int pMinuteFrom, boolean isHour) {
		// A value of -1 means "not set" and leaves listItem null.
		if (isHour && pHourFrom != -1) {
			// 24 stays as it is and 25 becomes 1; minutes work the same way, keeping 60 and
			// turning 61 into 1.
			if (pHourFrom > 24) {
				hour = pHourFrom % 24;
			} else {
				hour = pHourFrom;
			}
			listItem = new StringBuilder().append(hour).append("").toString();
		} else if (!isHour && pMinuteFrom != -1){
			if (pMinuteFrom > 60) {
				minute = pMinuteFrom % 60;
			} else {
				minute = pMinuteFrom;
			}
			listItem = new StringBuilder().append(minute).append("")
					.toString();
		}
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getListItem() {
		return listItem;
	}

	public void setListItem(String listItem) {
		this.listItem = listItem;
	}

	/**
	 * Any value outside 1..7 returns null.
	 */
	public static String getDayOfWeekCN(int pWeek) {
		String week = null;
		switch (pWeek) {
		case 1:
			week = "";
			break;
		case 2:
			week = "";
			break;
		case 3:
			week = "";
			break;
		case 4:
			week = "";
			break;
		case 5:
			week = "";
			break;
		case 6:
			week = "";
			break;
		case 7:
			week = "";
			break;
		}
		return week;
	}
}
