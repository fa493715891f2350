/*
 * Checks how DiscoverTopicAdapter shows its rank rows, using Robolectric. The adapter gets an
 * empty topic list and two ranks, the ListView is laid out at a fixed size, and one rank row is
 * tapped. The test then reads the visibility of the rl_rank and rl_recyc views in the first two
 * rows.
 */
package com.obsazo.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obsazo.android.R;
import com.obsazo.ui.model.DiscoverRankItem;
import com.obsazo.ui.model.DiscoverTopicItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover list's rank rows: one expanded at a time. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTopicAdapterTest {

	/**
	 * A ListView creates its child rows only in a layout pass. This helper measures with EXACTLY
	 * specs and lays out at 480 by 4000, which is tall enough for both rows.
	 */
	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	@Test
	public void tappingACollapsedRankExpandsItAndCollapsesTheOpenOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		ArrayList<DiscoverRankItem> ranks = new ArrayList<DiscoverRankItem>();
		for (String name : new String[] { "新星榜", "人气榜" }) {
			DiscoverRankItem rank = new DiscoverRankItem();
			rank.setRankName(name);
			rank.setColor("#ff6600");
			ranks.add(rank);
		}
		list.setAdapter(new DiscoverTopicAdapter(activity, new ArrayList<DiscoverTopicItem>(), ranks, list));
		activity.setContentView(list);
		layout(list);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.rl_rank).getVisibility());

		// The click acts on a row built by the first layout. The list is laid out again so the
		// assertions read the rows after the tap.
		list.getChildAt(1).findViewById(R.id.rl_rank).performClick();
		layout(list);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.rl_recyc).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_rank).getVisibility());
	}
}
