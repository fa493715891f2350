package com.obsazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A programme's details page, reached from the list of ended lives, and its three panes. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailsActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/** The system's connectivity broadcast, which tells the app it is online. */
	@Before
	public void online() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The shown view whose text is the given text, or null. */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the list row holding the text. */
	static void clickRow(View root, String text) {
		View v = findText(root, text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		return activity;
	}

	@Test
	public void opensAnEndedProgrammeAndPagesThroughItsPanes() throws Exception {
		LiveendActivity liveend = open(LiveendActivity.class, null);
		View list = liveend.findViewById(R.id.xyh_activity_liveend_list);
		assertTrue(StubServerRule.idleUntil(() -> findText(list, "新歌首唱") != null));
		clickRow(list, "新歌首唱");
		Intent next = shadowOf(liveend).getNextStartedActivity();
		assertEquals(ProgrammeDetailsActivity.class.getName(), next.getComponent().getClassName());

		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, next);
		View pages = details.findViewById(R.id.xyh_activity_programmedetails_viewpager);
		// the middle pane first: the synopsis, the ranking and the latest comments
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "林夏首次唱出她的新歌。") != null));
		assertEquals("新歌首唱", details.getTitleBar().getTextTitle().getText().toString());
		assertNotNull(findText(pages, "什么时候出专辑"));
		assertNotNull(findText(pages, "积分第一名得演唱会门票"));

		// left: the star's past programmes
		((ViewPager) pages).setCurrentItem(0);
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "夏夜歌会 第一期") != null));
		// right: all comments
		((ViewPager) pages).setCurrentItem(2);
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "新歌太好听了") != null));

		// a past programme opens its own details
		((ViewPager) pages).setCurrentItem(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		clickRow(pages, "夏夜歌会 第一期");
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(ProgrammeDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, GlobalCurrentData.getProgrammeId());
	}
}
