/*
 * Opens StartLiveFirstActivity, taps its cancel text to show the schedule dialog, and turns the
 * dialog's WheelViews by hand. With the hour or minute wheel set one step before now, the time
 * must be refused with a toast and the dialog must stay open. Moving the date wheel to its second
 * item must close the dialog and switch the texts to 完成 and 取消.
 */
package com.obsazo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.live.ui.activity.StartLiveFirstActivity;
import com.obsazo.schedule.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The star schedules a live for later: a past time is refused, a later day is taken. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDialogTest {

	private static WheelView wheel(Dialog dialog, int picker, int index) {
		return (WheelView) ((ViewGroup) dialog.findViewById(picker)).getChildAt(index);
	}

	@Test
	public void refusesAPastTimeAndTakesALaterDay() {
		Calendar now = Calendar.getInstance();
		// At 00:00 there is no earlier hour or minute on today's wheels, so the test is skipped
		// rather than failed.
		assumeTrue(now.get(Calendar.HOUR_OF_DAY) > 0 || now.get(Calendar.MINUTE) > 0);
		StartLiveFirstActivity activity = Robolectric.buildActivity(StartLiveFirstActivity.class).setup().get();
		TextView start = (TextView) activity.findViewById(R.id.tv_start);
		activity.findViewById(R.id.tv_cancel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// After the first hour, the hour wheel goes back one. In the first hour (00:mm with mm
		// above zero) the minute wheel goes back one instead, so at 00:07 it is set to 6.
		if (now.get(Calendar.HOUR_OF_DAY) > 0) {
			wheel(dialog, R.id.tp_test, 0).setCurrentItem(now.get(Calendar.HOUR_OF_DAY) - 1);
		} else {
			wheel(dialog, R.id.tp_test, 1).setCurrentItem(now.get(Calendar.MINUTE) - 1);
		}
		dialog.findViewById(R.id.tv_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能选择过去的时间"));
		assertTrue(dialog.isShowing());
		assertEquals("发起直播", start.getText().toString());

		wheel(dialog, R.id.dp_test, 0).setCurrentItem(1);
		dialog.findViewById(R.id.tv_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		assertEquals("完成", start.getText().toString());
		assertEquals("取消", ((TextView) activity.findViewById(R.id.tv_cancel)).getText().toString());
	}
}
