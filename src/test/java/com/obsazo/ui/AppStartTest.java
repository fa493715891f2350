package com.obsazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.obsazo.InitHelper;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.ui.activity.AppSplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher's intro on a first run, the home screen on later runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/** Drags the pager from its page to the next one, as a finger does. */
	static void swipe(ViewPager pager) {
		int w = pager.getWidth();
		pager.beginFakeDrag();
		pager.fakeDragBy(-w / 2f);
		pager.fakeDragBy(-w / 2f);
		pager.endFakeDrag();
	}

	@Test
	public void firstRunShowsTheIntroAndItsLastSwipeOpensHome() {
		AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			swipe(pager);
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
		swipe(pager);
		assertEquals(4, pager.getCurrentItem());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppsHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunOpensHomeDirectly() {
		InitHelper.setInited(RuntimeEnvironment.getApplication());
		AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppsHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNull(splash.findViewById(R.id.viewpager));
	}
}
