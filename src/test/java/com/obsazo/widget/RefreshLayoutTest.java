/*
 * Inflates the activity_new_star page, gives its ListView three rows and counts the
 * RefreshLayout's onLoad calls while touch pulls go to the layout. The test expects a downward
 * pull not to load and an upward pull to load once. It also expects further upward pulls to do
 * nothing until setLoading(false) and a new layout.
 */
package com.obsazo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsazo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLayoutTest {

	/**
	 * Counts onLoad calls; a new test instance starts it at zero.
	 */
	private int loads;

	@Test
	public void pullingUpAtTheEndLoadsOncePerPullUntilLoadingEnds() {
		Context context = RuntimeEnvironment.getApplication();
		View page = LayoutInflater.from(context).inflate(R.layout.activity_new_star, null);
		RefreshLayout layout = (RefreshLayout) page.findViewById(R.id.swipe);
		ListView list = (ListView) page.findViewById(R.id.lv_newStar_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		layout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
		// Lays the page out before any pull, since the list has no child rows until then.
		layout(page);

		// A downward pull from 200 to 400, which must not count as a load.
		pull(layout, 200, 400);
		assertEquals(0, loads);
		pull(layout, 400, 200);
		assertEquals(1, loads);
		// 上一次还没加载完
		pull(layout, 400, 200);
		assertEquals(1, loads);
		layout.setLoading(false);
		// 加上的尾部在下一次布局时显示出来
		layout(page);
		pull(layout, 400, 200);
		assertEquals(2, loads);
	}

	private static void layout(View page) {
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 480, 800);
	}

	/**
	 * One down, one move and one up with the same start time, so the whole drag is a single
	 * gesture of one step.
	 */
	private static void pull(View view, float fromY, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
