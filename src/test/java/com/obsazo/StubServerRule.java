package com.obsazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsazo.db.DBHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the back-end stand-in from the seed file on a free port, points the app's server setting
 * at it and tells the app the network is up; stops the server after the test.
 */
public class StubServerRule extends ExternalResource {

	public StubServer server;

	private final File mSeed;

	public StubServerRule() {
		this(new File("stubs/server/seed.json"));
	}

	public StubServerRule(File seed) {
		mSeed = seed;
	}

	@Override
	protected void before() throws Exception {
		server = StubServer.start(mSeed, 0);
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(RequestHelper.PREFS_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(RequestHelper.KEY_SERVER, server.baseUrl()).commit();
		// A device hands a new receiver the last (sticky) connectivity broadcast; Robolectric
		// does not, so the app would count itself offline.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected void after() {
		server.stop();
		// The database helper and adapters are statics that would outlive this test's
		// application (and its files) and hand the next test this one's rows and login.
		try {
			Field helper = DBHelper.class.getDeclaredField("sDBHelper");
			helper.setAccessible(true);
			helper.set(null, null);
			for (String name : new String[] { "GoodsChannel", "GoodsComment", "Goods", "Message", "Order", "Ufans",
					"User", "Ustar", "Welcome", "Wish" }) {
				Class.forName("com.obsazo.db." + name + "DBAdapter").getField("mAdapter").set(null, null);
			}
			// Each test's clock starts anew: a tap time kept from a later moment of the last test
			// would make this test's taps count as double taps.
			Field lastClick = Utils.class.getDeclaredField("sLastClickTime");
			lastClick.setAccessible(true);
			lastClick.set(null, 0L);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds a live's task (json) to the stand-in, published and open for answers now, its answering
	 * time closing after doing seconds and the task after close seconds.
	 */
	public void addTaskOpenNow(String json, long doing, long close) {
		long now = Store.now();
		JsonObject task = JsonParser.parseString(json).getAsJsonObject();
		task.addProperty("time_start", now - 1);
		task.addProperty("time_doing_start", now - 1);
		task.addProperty("time_doing_close", now + doing);
		task.addProperty("time_close", now + close);
		synchronized (server.store()) {
			server.store().list("tasks").add(task);
		}
	}

	/**
	 * Runs the main looper until the condition holds (answers from the server arrive on other
	 * threads); false after about ten seconds.
	 */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
