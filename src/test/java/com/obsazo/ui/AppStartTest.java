package com.obsazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsazo.GlobalApplication;
import com.obsazo.InitHelper;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.ui.activity.AppSplashActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start: the launcher's intro on a first run, the home screen on later runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void applicationStartsItsPartsAndItsNetworkReceiverTellsTheHomeScreen() {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(app.getIWXAPI());
		assertNotNull(GlobalApplication.getPriseAnimBox());
		assertNotNull(app.getAppCfg());
		// The rule announces the network as the system does when the receiver registers.
		assertTrue(app.getNetworkState().connected());

		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		View neterr = home.getTitleBar().getNeterrLabel();
		assertEquals(View.GONE, neterr.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getNetworkState().connected());
		assertEquals(View.VISIBLE, neterr.getVisibility());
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

	@Test
	public void withTheServerStoppedTheHomeScreenStaysUpWithoutContent() throws Exception {
		server.server.stop();
		// Frames come as the clock moves on: the refresh icon turns for ever here.
		ShadowChoreographer.setPaused(true);
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// The failed requests leave the list with its pull header and footer only, the banner
		// hidden and the refresh icon turning.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.listview)).getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.goods_binner).getVisibility());
		assertNotNull(home.findViewById(R.id.xyh_fragment_home_refresh).getAnimation());
		assertFalse(home.isFinishing());
	}
}
