/*
 * Shows a full-width dialog pinned to the bottom of the screen with a date picker and a time
 * picker, and hands the chosen moment to a SelectTimeListener. The constructor takes one Calendar
 * snapshot, and selectSchedule seeds both the current and the select fields from it. The two
 * picker listeners then overwrite only the select fields, and the OK handler checks them against
 * the snapshot. showSchedule must run first, because selectSchedule looks up widgets inside the
 * view that showSchedule inflates.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.android.R;
import com.obsazo.schedule.DatePicker;
import com.obsazo.schedule.TimePicker;
import com.obsazo.util.Utils;

import java.util.Calendar;

import mobi.melviria.common.util.Logggz;

/**
 * 选择预告时间
 */
public class ScheduleDialog {

	private Context mContext;
	private PopupWindow pw;

	private DatePicker dp_test;
	private TimePicker tp_test;

	private TextView tv_ok, tv_cancel;

	private Dialog dialog;
	private Calendar calendar;
	private int currentDay, currentHour,
			currentMinute;
	private View view;
	private String selectTime, selectDate, selectDate2;

	private int selectDay, selectHour, selectMinute;

	private SelectTimeListener selectTimeListener;

	public ScheduleDialog(Context context) {
		mContext = context;
		// Read once here and never refreshed, so every opening of the same instance judges the
		// past against the moment this object was built.
		calendar = Calendar.getInstance();

	}

	public void showSchedule() {

		view = View.inflate(mContext, R.layout.dialog_select_time, null);
		dialog = new Dialog(mContext, R.style.intro_dialog);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);

		// The Context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		// Runs after the view is inflated and shown; calling selectSchedule on its own before this
		// would dereference a null view.
		selectSchedule();
	}

	public void selectSchedule() {
		// Calendar.MONTH is zero-based, hence the +1. selectDate2 keeps the weekday suffix, and
		// the next statement rebuilds selectDate without it for the OK time string.
		selectDate2 = selectDate = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DATE) + "日"
				+ DatePicker.getDayOfWeekCN(calendar.get(Calendar.DAY_OF_WEEK));
		selectDate = calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DATE) + "日";
		selectDay = currentDay = calendar.get(Calendar.DATE);
		selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
		selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// Minutes under 10 get a leading zero, so hour 9 minute 7 gives 9时07分; hours are not
		// padded.
		selectTime = currentHour + "时"
				+ (currentMinute < 10 ? ("0" + currentMinute) : currentMinute)
				+ "分";

		dp_test = (DatePicker) view.findViewById(R.id.dp_test);
		tp_test = (TimePicker) view.findViewById(R.id.tp_test);

		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		dp_test.setOnChangeListener(dp_onchanghelistener);
		tp_test.setOnChangeListener(tp_onchanghelistener);

		tv_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String time = Utils.getTime(selectDate + selectTime);
				// Only the day of month is compared. When it equals the snapshot day, an earlier
				// hour, or the same hour with an earlier minute, shows a toast and keeps the
				// dialog open. Any other day passes with no time check.
				if (selectDay == currentDay) {
					if (selectHour < currentHour) {
						Toast.makeText(mContext,
								"不能选择过去的时间\n        请重新选择",
								Toast.LENGTH_SHORT).show();
					} else if (selectHour == currentHour
							&& selectMinute < currentMinute) {
						Toast.makeText(mContext,
								"不能选择过去的时间\n        请重新选择",
								Toast.LENGTH_SHORT).show();
					} else {
						Logggz.e("devlog",
								"预告时间" + Utils.getStrTime(time));
						// The listener is used without a null check, so setOnSelectTimeListener
						// must be called before OK is tapped.
						selectTimeListener.checkTime(time);
						dialog.dismiss();
					}
				} else {
					selectTimeListener.checkTime(time);
					dialog.dismiss();
				}

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
		@Override
		/**
		 * 日期变化事件
		 */
		public void onChange(int year, int month, int day, int day_of_week) {
			selectDay = day;
			// The month is written as the picker reports it, without the +1 that selectSchedule
			// applies to the Calendar value.
			selectDate = year + "年" + month + "月" + day + "日";
			selectDate2 = year + "年" + month + "月" + day + "日"
					+ DatePicker.getDayOfWeekCN(day_of_week);
		}
	};
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

		public void onChange(int hour, int minute) {
			selectTime = hour + "时" + (minute < 10 ? ("0" + minute) : minute)
					+ "分";
			selectHour = hour;
			selectMinute = minute;
		}
	};

	public void setOnSelectTimeListener(SelectTimeListener listener) {
		this.selectTimeListener = listener;
	}

	public interface SelectTimeListener {
		void checkTime(String time);
	}
}
