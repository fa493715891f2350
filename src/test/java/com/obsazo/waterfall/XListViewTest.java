/*
 * Drives XListView under Robolectric with an eight-row adapter of fixed heights in a 400 by 300
 * frame. The tests check where rows land in its two 200-wide columns, which position a tap
 * reports, when pulling down calls onRefresh and when pulling up calls onLoadMore. setUp runs
 * before each test and enables pull loading, registers the listener and sets the adapter, all
 * before the first layout. The listener only counts calls in refreshes and loads, which start at
 * zero in each test because JUnit makes a new instance per test.
 */
package com.obsazo.waterfall;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

	private XListView list;
	private int refreshes, loads;
	/**
	 * Row heights by adapter position; the column test's expected tops and lefts follow from
	 * these.
	 */
	private final int[] heights = { 100, 50, 50, 50, 200, 200, 200, 200 };
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() { return heights.length; }
		public Object getItem(int position) { return position; }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view may come back for another position, so the height is set on every
			// call.
			View v = convertView != null ? convertView : new View(parent.getContext());
			v.setMinimumHeight(heights[position]);
			return v;
		}
	};

	@Before
	public void setUp() {
		list = new XListView(RuntimeEnvironment.getApplication(), null);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		list.setAdapter(adapter);
		layout();
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 300);
	}

	/**
	 * Sends a down, ten equal moves and an up, laying out after each move so the list is measured
	 * and placed again between touch events.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
			layout();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
		layout();
	}

	@Test
	public void itemsGoToTheShortestColumnAndATapReportsItsPosition() {
		// 100 left, 50 right; then the right column is shorter twice; then both are 100 high.
		assertEquals(200, list.getChildAt(3).getLeft());
		assertEquals(200, list.getChildAt(4).getLeft());
		assertEquals(50, list.getChildAt(4).getTop());
		assertEquals(0, list.getChildAt(5).getLeft());
		assertEquals(100, list.getChildAt(5).getTop());
		final int[] clicked = { -1 };
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		long t = SystemClock.uptimeMillis();
		// The tap at x 300, y 75 lies in the right column and inside the row asserted above at top
		// 50, which with height 50 spans 50 to 100. The listener must report position 2 for it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 75, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 75, 0));
		assertEquals(2, clicked[0]);
	}

	@Test
	public void pullingDownRefreshesOnceUntilTheDataChanges() {
		// The second pull comes with no data change, so the count must stay at one. After
		// notifyDataSetChanged and a new layout, a third pull counts again.
		drag(10, 400);
		drag(10, 400);
		assertEquals(1, refreshes);
		adapter.notifyDataSetChanged();
		layout();
		drag(10, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void draggingToTheEndLoadsMoreOnceUntilStopped() {
		// A 230-pixel upward drag from 250 must not load. Each 290-pixel drag from 290 to the top
		// can, but only once until stopLoadMore is called.
		drag(250, 20);
		assertEquals(0, loads);
		drag(290, 0);
		drag(290, 0);
		assertEquals(1, loads);
		list.stopLoadMore();
		drag(290, 0);
		assertEquals(2, loads);
	}
}
