/*
 * Builds one wheel of DAYS consecutive DateObjects starting today and reports the chosen entry's
 * fields through OnChangeListener. The wheel's change callback maps the new index straight back
 * into mDates, so list order and wheel order must stay the same.
 */
package com.obsazo.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期滚轮：从今天起的 DAYS 天，选中项变化时报出年、月（从 1 起）、日和星期（同 Calendar.DAY_OF_WEEK）。
 */
public class DatePicker extends LinearLayout {

	private static final int DAYS = 7;

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	private final List<DateObject> mDates = new ArrayList<DateObject>();
	private OnChangeListener mOnChangeListener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < DAYS; i++) {
			// Day and weekday are passed as plain sums: on the 30th, i = 3 gives day 33, and this
			// code does no month or week rollover.
			mDates.add(new DateObject(year, month, day + i, week + i));
		}
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new DateObjectAdapter(mDates));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setAdapter puts the wheel at index 0 without firing listeners, so nothing is
				// reported until the user moves the wheel.
				if (mOnChangeListener != null) {
					DateObject d = mDates.get(newValue);
					mOnChangeListener.onChange(d.getYear(), d.getMonth(), d.getDay(), d.getWeek());
				}
			}
		});
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}

	public static String getDayOfWeekCN(int day_of_week) {
		return DateObject.getDayOfWeekCN(day_of_week);
	}
}
