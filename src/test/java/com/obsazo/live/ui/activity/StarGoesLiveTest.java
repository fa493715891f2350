/*
 * Drives a star's path from the home menu through the speed test and the going-live screen to the
 * publishing player, and checks each step against the programme records kept by the stub server
 * rule. Robolectric only records the activities that are started, so each test builds the next
 * activity itself from the intent the previous one recorded. Every read or write of the store
 * holds the store's monitor, as LiveRoomTest's helpers do. The choreographer is paused, so
 * animations advance only as runUntil steps time.
 */
package com.obsazo.live.ui.activity;

import static com.obsazo.live.ui.activity.LiveFromHomeTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.model.UserItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Programmes;
import stubserver.Store;

/**
 * A star drops her preview from the menu and goes live: the upload speed test against the
 * stand-in, the going-live screen, then the publishing player, whose IP camera pushes to the
 * live's address until she closes it and her live ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StarGoesLiveTest {

	@Rule
	public StubServerRule mServer = new StubServerRule();

	/**
	 * Returns a deep copy of the first programme with a matching title, so callers get a snapshot
	 * taken under the lock instead of a record the server may change while they read it; with no
	 * match it returns null, and the callers' chained get then throws.
	 */
	private JsonObject programme(String title) {
		synchronized (mServer.server.store()) {
			for (JsonObject p : mServer.server.store().list("programmes")) {
				if (title.equals(p.get("title").getAsString())) {
					return p.deepCopy();
				}
			}
		}
		return null;
	}

	@Test
	public void starDropsHerPreviewGoesLiveAndEnds() throws Exception {
		// Signs in as user 11 with verified set to 1, the star whose programmes the store holds.
		GlobalCurrentData.updateCurrentLocalInfo(GlobalApplication.getGson().fromJson(
				"{\"id\":11,\"nick\":\"林夏\",\"session\":\"s11\",\"verified\":1}", UserItem.class));
		GlobalApplication.putToCanSp(1);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Paused before any activity is built, so their animations can only advance in runUntil's
		// timed steps.
		ShadowChoreographer.setPaused(true);
		// her live is previewed for ten minutes from now
		synchronized (mServer.server.store()) {
			// Moving programme 1's start 600 seconds ahead and clearing started turns it into the
			// preview that the menu's going live offers to drop.
			JsonObject p = mServer.server.store().find("programmes", "program_id", 1);
			p.addProperty("starttime", Store.now() + 600);
			p.addProperty("started", false);
		}

		// The menu's going live finds the preview; she drops it for a new live.
		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		home.showMenu();
		home.findViewById(R.id.rl_iv_start_live).performClick();
		// The dialog is looked up afresh on each check, because it may only appear after the
		// click's request returns.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos2) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos2).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveNetActiviy.class.getName(), next.getComponent().getClassName());
		// Dropping the preview changes the server's record, so this polls a fresh copy until the
		// old programme reads as hidden.
		assertTrue(runUntil(() -> Programmes.phase(programme("夏夜歌会")) == Programmes.Phase.HIDDEN));

		// The speed test runs for the stand-in's second; fast enough, the going-live screen follows.
		LiveNetActiviy net = Robolectric.buildActivity(LiveNetActiviy.class, next).setup().get();
		// The retry button stays hidden while the test runs; the second test shows it appearing on
		// failure.
		assertEquals(View.GONE, net.findViewById(R.id.bt_restart).getVisibility());
		assertTrue(runUntil(() -> shadowOf(net).peekNextStartedActivity() != null));
		next = shadowOf(net).getNextStartedActivity();
		assertEquals(StartLiveFirstActivity.class.getName(), next.getComponent().getClassName());

		StartLiveFirstActivity start = Robolectric.buildActivity(StartLiveFirstActivity.class, next).setup().get();
		((EditText) start.findViewById(R.id.et_name)).setText("今晚唱歌");
		start.findViewById(R.id.tv_start).performClick();
		assertTrue(runUntil(() -> shadowOf(start).peekNextStartedActivity() != null));
		next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainPlayerActivity.class.getName(), next.getComponent().getClassName());
		// The ispublish extra set to true makes the player publish rather than play.
		assertTrue(next.getBooleanExtra("ispublish", false));

		// Publishing: the IP camera's stream to the live's address is open until she closes the
		// player, which ends her live.
		ActivityController<MainPlayerActivity> player = Robolectric.buildActivity(MainPlayerActivity.class, next)
				.setup();
		// The new programme is found by the name typed into et_name, so these two strings must
		// stay the same.
		assertTrue(runUntil(() -> programme("今晚唱歌").get("publishing").getAsBoolean()));
		// Asked once while publishing and again after the live has ended, findLive's status goes
		// from 2 to 0.
		assertEquals(2, new JsonResult(RequestHelper.findLive(home, "11")).getIntListJson("status"));
		player.get().findViewById(R.id.iv_close).performClick();
		// Robolectric does not carry a finishing activity through its lifecycle, so the controller
		// drives pause, stop and destroy, and the publishing then stops.
		player.pause().stop().destroy();
		assertTrue(runUntil(() -> !programme("今晚唱歌").get("publishing").getAsBoolean()));
		assertTrue(runUntil(() -> Programmes.phase(programme("今晚唱歌")) == Programmes.Phase.ENDED));
		assertEquals(0, new JsonResult(RequestHelper.findLive(home, "11")).getIntListJson("status"));
	}

	@Test
	public void aSpeedTestWhoseAddressCannotBeFetchedOffersARetryAndTheWayBack() throws Exception {
		GlobalCurrentData.updateCurrentLocalInfo(GlobalApplication.getGson().fromJson(
				"{\"id\":11,\"nick\":\"林夏\",\"session\":\"s11\",\"verified\":1}", UserItem.class));
		ShadowChoreographer.setPaused(true);
		// nothing answers at the server's address
		RuntimeEnvironment.getApplication().getSharedPreferences(RequestHelper.PREFS_SETTINGS, Context.MODE_PRIVATE)
				.edit().putString(RequestHelper.KEY_SERVER, "http://127.0.0.1:1").commit();
		// Built with no intent, unlike the first test, which passes on the home screen's intent.
		LiveNetActiviy net = Robolectric.buildActivity(LiveNetActiviy.class).setup().get();
		assertTrue(runUntil(() -> net.findViewById(R.id.bt_restart).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, net.findViewById(R.id.iv_back).getVisibility());
	}
}
