/*
 * Robolectric tests that start the app against a stub server held by a JUnit rule, and check its
 * startup state, the splash screen's jump to home, a home screen whose server is down, and what
 * the menu sections show. Tests reach a section with choose, which opens the menu and clicks the
 * row whose label matches. shown and texts flatten the visible text of the content area into one
 * string. assertShows waits on that string until every expected text is in it. The expected texts
 * come from the server's own store through field or direct queries, so they match the data the
 * server sends.
 */
package com.obsazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.InitHelper;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.activity.AppSplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Programmes;

/** The start after the first run, the application's parts, the menu's sections and a stopped server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough for every seeded row
public class AppStartTest {

	/**
	 * A new rule for each test gives it its own server and store, which tests read, change or
	 * stop.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void applicationStartsItsPartsAndItsNetworkReceiverTellsTheHomeScreen() {
		// Robolectric creates the application before each test, so the checks below see what its
		// startup already set up.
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
		// Changing the shadow's active network to a disconnected mobile one and then broadcasting
		// the connectivity action makes the receiver read the new state.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver through the main looper, so without idling, both
		// asserts below would still see the connected state.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getNetworkState().connected());
		assertEquals(View.VISIBLE, neterr.getVisibility());
	}

	@Test
	public void laterRunOpensHomeDirectly() {
		// Marking the app as already set up makes the splash screen go straight to home instead of
		// building its first-run pages.
		InitHelper.setInited(RuntimeEnvironment.getApplication());
		AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppsHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// A missing view pager shows that the splash screen never built its first-run pages.
		assertNull(splash.findViewById(R.id.viewpager));
	}

	@Test
	public void withTheServerStoppedTheHomeScreenStaysUpWithoutContent() throws Exception {
		// Stopped before the activity starts, so every request the home screen makes fails.
		server.server.stop();
		// Frames come as the clock moves on: the refresh icon turns for ever here.
		ShadowChoreographer.setPaused(true);
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		// Each pass moves the looper clock 50 ms and also waits 50 ms in real time, 1 s of each in
		// all. This gives requests on other threads time to fail and post their results back.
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

	/** Opens the menu and taps the row that carries the label. */
	private static void choose(AppsHomeActivity home, int label) {
		home.showMenu();
		ListView menu = (ListView) home.findViewById(R.id.navi_list);
		// Only rows the list has already laid out are searched, which is why the class config asks
		// for a screen tall enough for every row.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			// contentEquals compares the label string with the row's CharSequence text without
			// converting either one.
			if (home.getString(label).contentEquals(((TextView) row.findViewById(R.id.navi_item_name)).getText())) {
				row.performClick();
				return;
			}
		}
		// Reached only when no laid-out row carries the label.
		fail("no menu row " + home.getString(label));
	}

	/** The text the content area shows. */
	private static String shown(AppsHomeActivity home) {
		StringBuilder out = new StringBuilder();
		texts(home.findViewById(R.id.slidingmenu_frame_center), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// A view that is gone or invisible is skipped along with its whole subtree, so hidden text
		// never counts as shown.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				// Each text is wrapped in pipes so that a search for "|t|" matches a whole text
				// only: "Li" does not match "|Lin|".
				out.append('|').append(((TextView) v).getText()).append('|');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Waits until the content area shows each text. */
	private static void assertShows(AppsHomeActivity home, List<String> texts) throws Exception {
		// An empty list would make allMatch true at once, and the test would pass without checking
		// anything.
		assertFalse(texts.isEmpty());
		// The result of the wait is ignored; the loop below fails on the first missing text and
		// reports what the screen did show.
		StubServerRule.idleUntil(() -> texts.stream().allMatch(t -> shown(home).contains("|" + t + "|")));
		for (String t : texts) {
			assertTrue(t + " in " + shown(home), shown(home).contains("|" + t + "|"));
		}
	}

	private List<String> field(String collection, String field, Predicate<JsonObject> which) {
		List<String> out = new ArrayList<String>();
		// Every record of the collection is tested against the predicate, and the named field is
		// read as a string.
		for (JsonObject o : server.server.store().list(collection)) {
			if (which.test(o)) {
				out.add(o.get(field).getAsString());
			}
		}
		return out;
	}

	@Test
	public void theMenuShowsTheWishesStarsAndHomeWithTheSeededData() throws Exception {
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		choose(home, R.string.navi_item_havewish);
		assertShows(home, field("stars", "nick", o -> true));

		choose(home, R.string.navi_item_fanshome);
		List<String> titles = new ArrayList<String>();
		// The expected titles are the store's programmes in the live, preview and ended phases.
		for (JsonObject p : Programmes.shown(server.server.store(), Programmes.Phase.LIVING,
				Programmes.Phase.PREVIEW, Programmes.Phase.ENDED)) {
			titles.add(p.get("title").getAsString());
		}
		assertShows(home, titles);
	}

	@Test
	public void aStarsMenuShowsItsGoodsWishesAndOrders() throws Exception {
		// Signed in as the app keeps a login: the user's item saved as the current login.
		JsonObject user = server.server.store().find("users", "verified", 1);
		final long id = user.get("id").getAsLong();
		// The user is saved as the current login before the activity is built, so the home screen
		// starts signed in as this star.
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUstarItem(user.toString()));
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();

		choose(home, R.string.title_starhome);
		assertShows(home, field("goods", "name", g -> g.get("ownerid").getAsLong() == id));
		// Switches the star page to its wishes tab.
		home.findViewById(R.id.ustardetails_wish_radio).performClick();
		assertShows(home, field("wishes", "summary", w -> w.get("actorId").getAsLong() == id));

		choose(home, R.string.navi_item_untreated);
		List<String> ordered = new ArrayList<String>();
		for (JsonObject o : server.server.store().list("orders")) {
			// Each order is linked to its goods item through goodsid. An owned item with two
			// orders therefore adds its name twice.
			JsonObject goods = server.server.store().find("goods", "id", o.get("goodsid").getAsLong());
			if (goods.get("ownerid").getAsLong() == id) {
				ordered.add(goods.get("name").getAsString());
			}
		}
		assertShows(home, ordered);
	}
}
