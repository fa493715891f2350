/*
 * Each test starts a StubServer in-process from the seed file and writes its base URL into the
 * app's settings so RequestHelper talks to it; tearDown stops it. RequestHelper's blocking getters
 * are called straight from the test thread. Its callback variants deliver their answers on the
 * main looper, so awaitMain sleeps and idles that looper until a reference is set. One test checks
 * that the seeded banners and home items parse into the expected statuses and counts. The other
 * stops the server first and expects a null from the blocking call and an onError from the
 * callback.
 */
package com.obsazo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.obsazo.ui.model.BannerItem;
import com.obsazo.ui.model.HomeItem;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** RequestHelper against the back-end stand-in, started in-process from the seed file. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	/**
	 * A new server for each test, started in setUp and stopped in tearDown.
	 */
	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start(new File("stubs/server/seed.json"), 0);
		mContext = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the base URL is in place before the first request reads
		// the setting.
		mContext.getSharedPreferences(RequestHelper.PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(RequestHelper.KEY_SERVER, mServer.baseUrl()).commit();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Waits for OkHttp's answer to be delivered on the main thread. */
	private static void awaitMain(AtomicReference<?> done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds; it returns either way, so callers assert
		// on the value afterwards.
		for (int i = 0; i < 200 && done.get() == null; i++) {
			Thread.sleep(50);
			// Idling runs the callbacks OkHttp posted to the main looper; without it the reference
			// would never be set.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void callersParseTheSeededItems() throws Exception {
		JsonResult banners = new JsonResult(RequestHelper.getBannerList(mContext));
		assertTrue(banners.isOnlySuccess());
		List<BannerItem> bannerList = JsonToItemHelper.toBannerList(banners);
		assertEquals(3, bannerList.size());
		// The banners lead to the seeded live that is on now, the upcoming one and an ended one.
		assertEquals(1, bannerList.get(0).getStatus());
		assertEquals(3, bannerList.get(1).getStatus());
		assertEquals(5, bannerList.get(2).getStatus());

		JsonResult home = new JsonResult(RequestHelper.getHomeItemList(mContext, 1));
		List<HomeItem> items = JsonToItemHelper.fromJson(home.getListJson(), new TypeToken<List<HomeItem>>() {
		}.getType());
		// Five seeded programmes, one past its pull-off time: live, upcoming, two ended.
		assertEquals(4, items.size());
		assertEquals(HomeItem.STATUS_LIVEING, items.get(0).getStatus());
		assertEquals(HomeItem.STATUS_LIVEPRE, items.get(1).getStatus());
		assertEquals(HomeItem.STATUS_LIVEEND, items.get(2).getStatus());
		// The page info's old total is checked apart from the list size: 2 here, while the list
		// holds 4.
		assertEquals(2, home.getListPageInfo().getOldTotalnum());

		final AtomicReference<String> page = new AtomicReference<String>();
		// The answer comes only through success on the main thread, so page stays null until
		// awaitMain has idled the looper.
		RequestHelper.requestHomePage(mContext, 1, new BaseResultCallback<String>() {
			@Override
			public void success(String response) {
				page.set(response);
			}
		});
		awaitMain(page);
		JsonResult homePage = new JsonResult(page.get());
		// The home page response holds two lists, read by key from the same JSON: items and main.
		assertEquals(4, new JSONArray(homePage.getListJson("items")).length());
		assertEquals(1, new JSONArray(homePage.getListJson("main")).length());
	}

	@Test
	public void withTheServerStoppedRequestsFailWithoutACrash() throws Exception {
		// Stopped before any request: the blocking getter must give null rather than throw.
		mServer.stop();
		assertNull(RequestHelper.getBannerList(mContext));

		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Only onError should run here; success fails the test with the body as its message.
		RequestHelper.getBannerList(mContext, new BaseResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				error.set(e);
			}

			@Override
			public void success(String response) {
				fail(response);
			}
		});
		awaitMain(error);
		assertNotNull(error.get());
	}
}
