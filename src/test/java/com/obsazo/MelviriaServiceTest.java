/*
 * Runs the home screen against the stub server of StubServerRule. The message test fetches one new
 * message through MelviriaService and follows it from the notification and from the menu list to
 * the goods details screen. The network tests set wifi or mobile state on the shadow
 * ConnectivityManager and broadcast CONNECTIVITY_ACTION before reading the title bar's offline
 * label. startedService drains the shadow application's queue of started services, so each call
 * sees only the starts made since the last one.
 */
package com.obsazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.android.R;
import com.obsazo.db.WelcomeDBAdapter;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.GoodsDetailsActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home screen starts the background service, whose tasks bring messages and welcome pages. */
@RunWith(RobolectricTestRunner.class)
public class MelviriaServiceTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void aMessageAddedOnTheStandInShowsInTheMenuAndAsANotification() throws Exception {
		// Sets the current user to id 1001, matching the userid of the message added to the stub
		// below.
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUfansItem(
				"{\"id\":1001,\"nick\":\"小鱼\",\"session\":\"s1001\"}"));
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		// Setting up the home screen is what starts MelviriaService. Its intent is kept to build
		// the service by hand below, since Robolectric only records the start.
		Intent started = startedService(MelviriaService.class);
		assertNotNull(started);

		// the seeded messages were fetched by an earlier run; one new message names a goods item
		synchronized (server.server.store()) {
			// Clearing the seeded messages leaves the one added next as the only message the
			// service can fetch.
			server.server.store().list("messages").clear();
		}
		// The stub's addmessage endpoint stores a message of type 2 for goods 201 named new, and a
		// 200 response shows it was added.
		HttpURLConnection c = (HttpURLConnection) new URL(server.server.baseUrl()
				+ "/stub/addmessage?userid=1001&messageTypeId=2&goodsid=201&name=new").openConnection();
		assertEquals(200, c.getResponseCode());

		ServiceController<MelviriaService> service = Robolectric.buildService(MelviriaService.class, started).create();
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected: the message's name becomes its ticker text, and
		// its tap opens the goods details screen.
		assertTrue(StubServerRule.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("new", n.tickerText);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GoodsDetailsActivity.class.getName(), tap.getComponent().getClassName());
		// Goods 201 is already the current goods before anything is tapped. It is cleared further
		// down, so the menu row's click must set it again.
		assertEquals(201, GlobalCurrentData.getGoods().id);
		// the welcome task keeps the seeded welcome page
		assertTrue(StubServerRule.idleUntil(() -> WelcomeDBAdapter.getInstance(mApp).max("id") != null));

		GlobalCurrentData.setGoods(null);
		home.showMenu();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.navi_msglist)).getRefreshableView();
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The menu list wraps its adapter with header views, so the message count is read from the
		// wrapped adapter. getView(0, null, list) builds a row outside the layout only so it can
		// be clicked.
		assertTrue(StubServerRule.idleUntil(() -> adapter.getWrappedAdapter().getCount() == 1));
		View row = adapter.getWrappedAdapter().getView(0, null, list);
		row.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(201, GlobalCurrentData.getGoods().id);
		// a read message leaves the list
		assertEquals(0, adapter.getWrappedAdapter().getCount());
		service.destroy();
	}

	@Test
	public void theHomeTitleBarShowsTheNetworkLabelWhileOffline() {
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		View label = home.getTitleBar().getNeterrLabel();

		connect(false);
		assertEquals(View.VISIBLE, label.getVisibility());
		startedService(MelviriaSocketService.class); // drops the earlier starts
		connect(true);
		assertEquals(View.GONE, label.getVisibility());
		// once on line the socket service is started again
		assertNotNull(startedService(MelviriaSocketService.class));
	}

	@Test
	public void aDeviceWithoutWifiGoingOnLineHidesTheNetworkLabel() {
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		View label = home.getTitleBar().getNeterrLabel();
		connect(false);
		assertEquals(View.VISIBLE, label.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Wifi is reported absent and the active network is mobile, so the label must hide for an
		// active connection that is not wifi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, label.getVisibility());
	}

	/** The device's wifi goes on or off, and the system tells the app. */
	private void connect(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Going offline leaves no active network at all, while the wifi entry stays as a
		// disconnected NetworkInfo.
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last start of the service of that class since the last call, or null. */
	private Intent startedService(Class<?> cls) {
		Intent last = null;
		// Reads the shadow's queue to its end, which empties it, and keeps the last intent whose
		// component matches cls; starts of other services are dropped as well.
		for (Intent i = shadowOf(mApp).getNextStartedService(); i != null; i = shadowOf(mApp).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				last = i;
			}
		}
		return last;
	}
}
