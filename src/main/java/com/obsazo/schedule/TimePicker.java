/*
 * Builds an hour wheel (0–23) and a minute wheel (0–59) from DateObject lists, and addWheel sets
 * each to the current time. Each wheel's callback reads the current item of both wheels rather
 * than its own newValue, so every change reports a full hour and minute pair.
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
 * 时、分两个滚轮，初始为当前时间；任一滚轮变化时报出选中的时和分。
 */
public class TimePicker extends LinearLayout {

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	private final WheelView mHours;
	private final WheelView mMinutes;
	private final List<DateObject> mHourList = new ArrayList<DateObject>();
	private final List<DateObject> mMinuteList = new ArrayList<DateObject>();
	private OnChangeListener mOnChangeListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		for (int h = 0; h < 24; h++) {
			mHourList.add(new DateObject(h, -1, true));
		}
		for (int m = 0; m < 60; m++) {
			mMinuteList.add(new DateObject(-1, m, false));
		}
		Calendar calendar = Calendar.getInstance();
		mHours = addWheel(context, mHourList, calendar.get(Calendar.HOUR_OF_DAY));
		mMinutes = addWheel(context, mMinuteList, calendar.get(Calendar.MINUTE));
	}

	private WheelView addWheel(Context context, List<DateObject> list, int current) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new DateObjectAdapter(list));
		// Hour and minute values equal their list indexes, so the Calendar value selects directly.
		// setCurrentItem runs before the listener is attached, so the initial position reports
		// nothing, and mMinutes is still unassigned while the hour wheel is built.
		wheel.setCurrentItem(current);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mOnChangeListener != null) {
					mOnChangeListener.onChange(mHourList.get(mHours.getCurrentItem()).getHour(),
							mMinuteList.get(mMinutes.getCurrentItem()).getMinute());
				}
			}
		});
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}
}
